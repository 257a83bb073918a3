package com.brironex.xiaogong.utils;

import com.baidu.mapapi.model.LatLng;

public class MapUtils {

    public static boolean isZeroPoint(double latitude, double longitude) {
        return Math.abs(latitude) < 1e-6 && Math.abs(longitude) < 1e-6;
    }

    //两点连线的方向角(度)，用于Marker逆时针旋转：正北为0，正东为-90
    public static double getAngle(LatLng fromPoint, LatLng toPoint) {
        double dLat = toPoint.latitude - fromPoint.latitude;
        double dLng = toPoint.longitude - fromPoint.longitude;
        return Math.toDegrees(Math.atan2(dLat, dLng)) - 90;
    }
}
