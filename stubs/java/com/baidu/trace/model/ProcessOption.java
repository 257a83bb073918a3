// Stand-in for the Baidu Trace (Yingyan) SDK (not served by any registry here): track processing settings, kept as given (the stand-in does no processing).
package com.baidu.trace.model;

public class ProcessOption {
    private boolean mNeedDenoise;
    private boolean mNeedVacuate;
    private boolean mNeedMapMatch;
    private int mRadiusThreshold;
    private TransportMode mTransportMode = TransportMode.driving;

    public void setNeedDenoise(boolean needDenoise) {
        mNeedDenoise = needDenoise;
    }

    public void setNeedVacuate(boolean needVacuate) {
        mNeedVacuate = needVacuate;
    }

    public void setNeedMapMatch(boolean needMapMatch) {
        mNeedMapMatch = needMapMatch;
    }

    public void setRadiusThreshold(int radiusThreshold) {
        mRadiusThreshold = radiusThreshold;
    }

    public void setTransportMode(TransportMode transportMode) {
        mTransportMode = transportMode;
    }
}
