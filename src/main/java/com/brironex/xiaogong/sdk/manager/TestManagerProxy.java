/*
 * Posts one test request through RetrofitClient and logs each subscriber event. The callback
 * receives code 0 with null data only after a non-null body has been read. Errors and null bodies
 * are logged or dropped without invoking the callback.
 */
package com.brironex.xiaogong.sdk.manager;

import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.retrofit.RetrofitClient;
import com.brironex.xiaogong.utils.Logger;

import java.io.IOException;

import okhttp3.ResponseBody;

import rx.Subscriber;

/**
 * Does not extend BaseManagerProxy, so it calls the callback's onResponse directly instead of
 * using the shared helper.
 */
public class TestManagerProxy {
    private static TestManagerProxy mInstance;

    private TestManagerProxy() {
    }

    public static TestManagerProxy getInstance() {
        if (mInstance == null) {
            synchronized (TestManagerProxy.class) {
                if (mInstance == null) {
                    mInstance = new TestManagerProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns 0 as soon as the request is posted; no input is checked.
     */
    public int testUrl(final HttpResponseCallback<Integer> callback) {
        RetrofitClient mRetrofitClient = RetrofitClient.getInstance();
        mRetrofitClient.postIO(mRetrofitClient.getApiService().testUrl("YOUR_API_KEY", "北京"), new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {
                Logger.e("testUrl--onCompleted:" + "");
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("testUrl--onError-e:" + e);
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // A null body ends here without calling the callback.
                if (responseBody == null) {
                    return;
                }
                try {
                    String string = responseBody.string();
                    Logger.e("testUrl--onNext-string:" + string);
                    // The body is only logged, not parsed, so the code is 0 whatever the body
                    // contains.
                    callback.onResponse(0,null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return 0;
    }
}
