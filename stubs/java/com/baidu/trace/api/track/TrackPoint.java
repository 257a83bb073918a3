// Stand-in for the Baidu Trace (Yingyan) SDK (not served by any registry here): one point of a history track.
package com.baidu.trace.api.track;

import com.baidu.trace.model.LatLng;

public class TrackPoint {
    private final LatLng mLocation;
    private final long mLocTime;

    public TrackPoint(LatLng location, long locTime) {
        mLocation = location;
        mLocTime = locTime;
    }

    public LatLng getLocation() {
        return mLocation;
    }

    /** 定位时间，单位秒 */
    public long getLocTime() {
        return mLocTime;
    }
}
