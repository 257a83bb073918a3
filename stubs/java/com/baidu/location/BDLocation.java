// Stand-in for the Baidu Location SDK (not served by any registry here): one location result.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeServerError = 167;

    int mLocType = TypeCriteriaException;
    String mTime;
    double mLatitude;
    double mLongitude;
    float mRadius;

    public int getLocType() {
        return mLocType;
    }

    public String getTime() {
        return mTime;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getRadius() {
        return mRadius;
    }
}
