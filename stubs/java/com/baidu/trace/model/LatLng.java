// Stand-in for the Baidu Trace (Yingyan) SDK (not served by any registry here): a track point coordinate.
package com.baidu.trace.model;

public class LatLng {
    public double latitude;
    public double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
