// Stand-in for MPAndroidChart (not served by any registry here): one chart point.
package com.github.mikephil.charting.data;

public class Entry {
    private float mX;
    private float mY;

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
    }
}
