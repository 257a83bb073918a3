package com.brironex.xiaogong.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.brironex.xiaogong.base.SampleApplicationLike;
import com.hjq.toast.ToastUtils;

public class UIUtils {

    public static Context getAppContext() {
        return SampleApplicationLike.getAppContext();
    }

    //在主线程执行
    public static void runInMainThread(Runnable runnable) {
        if (android.os.Process.myTid() == SampleApplicationLike.getMainThreadId()) {
            runnable.run();
        } else {
            SampleApplicationLike.getMainThreadHandler().post(runnable);
        }
    }

    //ToastUtils.show 内部切到主线程，任意线程可调用
    public static void showToast(String msg) {
        ToastUtils.show(msg);
    }

    public static String getString(int resId) {
        return getAppContext().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(getAppContext(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getAppContext(), resId);
    }

    public static int dip2px(int dp) {
        float density = getAppContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
