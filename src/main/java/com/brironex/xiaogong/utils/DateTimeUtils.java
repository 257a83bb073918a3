package com.brironex.xiaogong.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    //"yyyy-MM-dd HH:mm:ss" -> 毫秒，空或格式错误返回0
    public static long parseTime(String time) {
        Date date = parse(time);
        return date == null ? 0 : date.getTime();
    }

    //"yyyy-MM-dd HH:mm:ss" -> "HH:mm:ss"
    public static String parseTime2Hour(String time) {
        Date date = parse(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(date);
    }

    private static Date parse(String time) {
        if (time == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
