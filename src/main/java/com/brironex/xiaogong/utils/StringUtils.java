package com.brironex.xiaogong.utils;

public class StringUtils {

    //保留两位小数
    public static String GetTheLastTwoDecimalPoints(double value) {
        return String.format("%.2f", value);
    }
}
