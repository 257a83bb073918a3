package com.brironex.xiaogong.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
    private static final String TAG = "xiaogong";
    private static final String LOG_FILE = "xiaogong_log.txt";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    //打印并追加写入 files/xiaogong_log.txt
    public static synchronized void i2file(String msg) {
        Log.i(TAG, msg);
        Context context = UIUtils.getAppContext();
        if (context == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), LOG_FILE), true)) {
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
