// Stand-in for the Baidu Trace (Yingyan) SDK (not served by any registry here): a mileage answer.
package com.baidu.trace.api.track;

public class DistanceResponse {
    private final double mDistance;

    public DistanceResponse(double distance) {
        mDistance = distance;
    }

    /** 里程，单位米 */
    public double getDistance() {
        return mDistance;
    }

    @Override
    public String toString() {
        return "DistanceResponse [distance=" + mDistance + "]";
    }
}
