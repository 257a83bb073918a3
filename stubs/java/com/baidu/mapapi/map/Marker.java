// Stand-in for the Baidu Map SDK (not served by any registry here): a marker overlay made from MarkerOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final MarkerOptions mOptions;

    Marker(MarkerOptions options) {
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return mOptions.getIcon();
    }

    public float getRotate() {
        return mOptions.getRotate();
    }
}
