// Stand-in for the Baidu Trace (Yingyan) SDK (not served by any registry here): transport modes.
package com.baidu.trace.model;

public enum TransportMode {
    driving
}
