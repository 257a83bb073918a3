// Stand-in for the Baidu Trace (Yingyan) SDK (not served by any registry here): mileage supplement modes.
package com.baidu.trace.api.track;

public enum SupplementMode {
    driving
}
