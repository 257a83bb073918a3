package com.brironex.xiaogong.utils;

import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class MobileUtils {
    private static MobileUtils mInstance;
    private String mUniqueId;

    private MobileUtils() {
    }

    public static MobileUtils getInstance() {
        if (mInstance == null) {
            synchronized (MobileUtils.class) {
                if (mInstance == null) {
                    mInstance = new MobileUtils();
                }
            }
        }
        return mInstance;
    }

    //设备唯一id：ANDROID_ID，取不到时用本进程内固定的随机UUID
    public synchronized String getUniqueId() {
        if (TextUtils.isEmpty(mUniqueId)) {
            String androidId = Settings.Secure.getString(UIUtils.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            mUniqueId = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId;
        }
        return mUniqueId;
    }
}
