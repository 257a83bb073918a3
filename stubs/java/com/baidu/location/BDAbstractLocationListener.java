// Stand-in for the Baidu Location SDK (not served by any registry here): receives the locations of a LocationClient.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
