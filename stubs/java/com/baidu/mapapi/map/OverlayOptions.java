// Stand-in for the Baidu Map SDK (not served by any registry here): base of the overlay options.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
