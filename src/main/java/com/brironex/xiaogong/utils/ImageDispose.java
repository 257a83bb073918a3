package com.brironex.xiaogong.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageDispose {

    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        if (opts != null) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
