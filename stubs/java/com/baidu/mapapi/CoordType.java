// Stand-in for the Baidu Map SDK (not served by any registry here): coordinate system names.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}
