// Stand-in for the Baidu Map SDK (not served by any registry here): a polyline overlay made from PolylineOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {
    private final PolylineOptions mOptions;

    Polyline(PolylineOptions options) {
        mOptions = options;
    }

    public List<LatLng> getPoints() {
        return mOptions.getPoints();
    }

    public int getColor() {
        return mOptions.getColor();
    }

    public int getWidth() {
        return mOptions.getWidth();
    }
}
