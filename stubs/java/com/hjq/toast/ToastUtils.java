// Stand-in for com.hjq:toast ToastUtils (not served by any registry here): shows a short android.widget.Toast on the main thread.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static void show(final CharSequence text) {
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sApplication, text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
