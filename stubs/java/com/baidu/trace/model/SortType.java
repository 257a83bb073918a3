// Stand-in for the Baidu Trace (Yingyan) SDK (not served by any registry here): track sort orders.
package com.baidu.trace.model;

public enum SortType {
    asc
}
