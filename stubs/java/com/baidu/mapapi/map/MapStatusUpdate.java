// Stand-in for the Baidu Map SDK (not served by any registry here): a requested map move: a MapStatus or a LatLngBounds.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    private final MapStatus mMapStatus;
    private final LatLngBounds mBounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        mMapStatus = status;
        mBounds = bounds;
    }

    public MapStatus getMapStatus() {
        return mMapStatus;
    }

    public LatLngBounds getBounds() {
        return mBounds;
    }
}
