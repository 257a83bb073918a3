// Stand-in for the Baidu Map SDK (not served by any registry here): keeps the overlays added and the last map status update.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final List<Overlay> mOverlays = new ArrayList<>();
    private MapStatusUpdate mMapStatusUpdate;

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        return overlay;
    }

    public void clear() {
        mOverlays.clear();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mMapStatusUpdate = update;
    }

    /** 测试用：当前地图上的覆盖物 */
    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    /** 测试用：最后一次 animateMapStatus 的参数 */
    public MapStatusUpdate getMapStatusUpdate() {
        return mMapStatusUpdate;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
    }
}
