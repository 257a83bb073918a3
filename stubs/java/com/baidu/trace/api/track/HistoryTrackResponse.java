// Stand-in for the Baidu Trace (Yingyan) SDK (not served by any registry here): a history track answer.
package com.baidu.trace.api.track;

import java.util.List;

public class HistoryTrackResponse {
    private final int mStatus;
    private final String mMessage;
    private final int mTotal;
    private final List<TrackPoint> mTrackPoints;

    public HistoryTrackResponse(int status, String message, int total, List<TrackPoint> trackPoints) {
        mStatus = status;
        mMessage = message;
        mTotal = total;
        mTrackPoints = trackPoints;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    /** 符合条件的轨迹点总数（不是本页的点数） */
    public int getTotal() {
        return mTotal;
    }

    public List<TrackPoint> getTrackPoints() {
        return mTrackPoints;
    }
}
