// Stand-in for the Baidu Trace (Yingyan) SDK (not served by any registry here): track query callbacks (a class: callers override one and call super).
package com.baidu.trace.api.track;

public class OnTrackListener {
    public void onHistoryTrackCallback(HistoryTrackResponse response) {
    }

    public void onDistanceCallback(DistanceResponse response) {
    }
}
