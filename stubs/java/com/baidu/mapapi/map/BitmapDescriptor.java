// Stand-in for the Baidu Map SDK (not served by any registry here): an icon, identified by its resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int mResId;

    BitmapDescriptor(int resId) {
        mResId = resId;
    }

    public int getResId() {
        return mResId;
    }
}
