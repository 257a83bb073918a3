// Stand-in for the Baidu Map SDK (not served by any registry here): SDK start-up, nothing to initialise.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
    }
}
