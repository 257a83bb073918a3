/*
 * Static fields hold one location fix for the whole process; each write replaces the last.
 */
package com.brironex.xiaogong.entity.baidu;

public class CurrentLocation {
    public static long locTime;
    public static double latitude;
    public static double longitude;
}
