// Stand-in for the Baidu Map SDK (not served by any registry here): marker settings, kept as given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private int mZIndex;
    private boolean mDraggable;
    private boolean mFlat;
    private float mAnchorX = 0.5f, mAnchorY = 1.0f;
    private float mRotate;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        mDraggable = draggable;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        mFlat = flat;
        return this;
    }

    public MarkerOptions anchor(float x, float y) {
        mAnchorX = x;
        mAnchorY = y;
        return this;
    }

    public MarkerOptions rotate(float rotate) {
        mRotate = rotate;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public int getZIndex() {
        return mZIndex;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public boolean isFlat() {
        return mFlat;
    }

    public float getAnchorX() {
        return mAnchorX;
    }

    public float getAnchorY() {
        return mAnchorY;
    }

    public float getRotate() {
        return mRotate;
    }

    @Override
    Overlay createOverlay() {
        return new Marker(this);
    }
}
