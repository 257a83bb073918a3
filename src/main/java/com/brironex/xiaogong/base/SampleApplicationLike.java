/*
 * Runs the app's real startup under Tinker: onBaseContextAttached installs MultiDex and Tinker
 * first, then onCreate stores the application context and main-thread handles in static fields and
 * initialises toasts, the Retrofit client, Baidu Map and Bugly. The static getters expose those
 * handles to the rest of the app.
 */
package com.brironex.xiaogong.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.multidex.MultiDex;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.brironex.xiaogong.retrofit.RetrofitClient;
import com.hjq.toast.ToastUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.entry.DefaultApplicationLike;

public class SampleApplicationLike extends DefaultApplicationLike {
    /**
     * These statics are set only in onCreate; before it runs the getters return null, or 0 for the
     * thread id.
     */
    private static Context mAppContext;
    private static Thread mainThread;
    private static long mainThreadId;
    private static Handler mainThreadHandler;

    public SampleApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplication().getApplicationContext();
        mainThread = Thread.currentThread();
        // Process.myTid gives the kernel thread id, which is a different number from
        // mainThread.getId().
        mainThreadId = android.os.Process.myTid();
        mainThreadHandler = new Handler(Looper.getMainLooper());
        ToastUtils.init(getApplication());
        RetrofitClient.getInstance().setContext(mAppContext);

        //初始化百度地图
        SDKInitializer.initialize(mAppContext);
        // The coordinate type is set only after SDKInitializer.initialize has run on the line
        // above.
        SDKInitializer.setCoordType(CoordType.BD09LL);
        initBugly();
        CrashReport.initCrashReport(mAppContext, "YOUR_BUGLY_APP_ID", false);
    }

    private void initBugly() {
        // These three flags are assigned before Bugly.init runs at the end of this method.
        Beta.autoInit = true;//自动初始化
        Beta.autoCheckUpgrade = true;//自动检查更新
        Beta.enableHotfix = true;//热修复开关

        //Bugly初始化
        Bugly.init(getApplication(),"YOUR_BUGLY_APP_ID",false);
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public static Thread getMainThread() {
        return mainThread;
    }

    public static long getMainThreadId() {
        return mainThreadId;
    }

    public static Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed here, before any class from a secondary dex is loaded and before
        // Tinker is installed.
        MultiDex.install(base);
        //安装tinker
        Beta.installTinker(this);
    }

    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks){
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }
}
