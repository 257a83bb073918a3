/*
 * Tinker shell that names SampleApplicationLike as the delegate for the app's real startup, with
 * TinkerLoader as its loader.
 */
package com.brironex.xiaogong.base;

import com.tencent.tinker.loader.app.TinkerApplication;

public class SampleApplication extends TinkerApplication {

    public SampleApplication() {
        super(15, "com.brironex.xiaogong.base.SampleApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
