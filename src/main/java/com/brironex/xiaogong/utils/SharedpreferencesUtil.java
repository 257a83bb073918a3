package com.brironex.xiaogong.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedpreferencesUtil {
    private static final String SP_NAME = "xiaogong";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static void clearByKey(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }

    //按用户(tag)区分保存
    public static void saveStringWithTag(Context context, String tag, String key, String value) {
        saveString(context, tag + "_" + key, value);
    }

    public static String getStringWithTag(Context context, String tag, String key, String defValue) {
        return getString(context, tag + "_" + key, defValue);
    }
}
