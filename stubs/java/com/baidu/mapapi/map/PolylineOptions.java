// Stand-in for the Baidu Map SDK (not served by any registry here): polyline settings, kept as given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
    private int mWidth = 5;
    private int mColor = 0xFF000000;
    private List<LatLng> mPoints;

    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        mPoints = points;
        return this;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getColor() {
        return mColor;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    @Override
    Overlay createOverlay() {
        return new Polyline(this);
    }
}
