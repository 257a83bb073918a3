/*
 * Fetches daily statistics twice over: once for a given site, day and role, and once for the
 * current user on a given day. Both decode the whole response with Gson into OverseerDayStateInfo.
 * Each method reads the ticket from DataPool, rejects empty arguments with -1, and otherwise posts
 * the request and returns 0. Unlike the JSONObject-based proxies, the decoded object is handed to
 * the callback alongside whatever err_code it carries, not only on success.
 */
package com.brironex.xiaogong.sdk.manager;

import android.text.TextUtils;

import com.brironex.xiaogong.entity.daystate.OverseerDayStateInfo;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.retrofit.RetrofitClient;
import com.brironex.xiaogong.utils.DataPool;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import rx.Subscriber;

/**
 * 监工相关
 */
public class OrverseerManagerProxy extends BaseManagerProxy {
    /**
     * Shared instance created on first getInstance call; no other state is kept.
     */
    private static OrverseerManagerProxy mInstance;

    private OrverseerManagerProxy() {
    }

    /**
     * The second null check under the class lock keeps a waiting thread from creating another
     * instance.
     */
    public static OrverseerManagerProxy getInstance() {
        if (mInstance == null) {
            synchronized (OrverseerManagerProxy.class) {
                if (mInstance == null) {
                    mInstance = new OrverseerManagerProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * [ticket] Ticket
     * [site_id] 工地ID
     * [stat_day] 统计日期
     * [role_id] 角色ID
     */
    public int dayState(String site_id, String stat_day, String role_id, final HttpResponseCallback callback) {
        // All four values must be non-empty; if any is missing, no request is sent.
        String ticket = DataPool.getTicket();
        if (TextUtils.isEmpty(site_id) ||
                TextUtils.isEmpty(stat_day) ||
                TextUtils.isEmpty(role_id) ||
                TextUtils.isEmpty(ticket) ) {
            callback(-1, null, callback);
            return -1;
        }
        RetrofitClient mRetrofitClient = RetrofitClient.getInstance();
        // The API takes the ticket first and then site, day and role, which differs from this
        // method's parameter order.
        mRetrofitClient.postIO(mRetrofitClient.getApiService().userDayState(ticket, site_id, stat_day, role_id), new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Transport failures report -1 with null data.
                callback(-1, null, callback);
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                if (responseBody == null) {
                    callback(-1, null, callback);
                    return;
                }
                OverseerDayStateInfo mOverseerDayStateInfo = null;
                int errorCode = -1;
                try {
                    String string = responseBody.string();
                    // Gson maps the entire body onto the object, so it is passed to the callback
                    // even when err_code is non-zero.
                    Gson gson = new Gson();
                    mOverseerDayStateInfo = gson.fromJson(string, OverseerDayStateInfo.class);
                    // Gson returns null for an empty body, in which case the code stays -1 and the
                    // data is null.
                    if (mOverseerDayStateInfo != null) {
                        // The reported code is taken from the decoded object; a failure converting
                        // it is caught below and leaves -1 with the decoded object still passed
                        // along.
                        errorCode = Integer.valueOf(mOverseerDayStateInfo.getErr_code());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback(errorCode, mOverseerDayStateInfo, callback);
            }
        });
        return 0;
    }

    /**
     * [ticket] Ticket
     * [stat_day] 统计日期
     */
    public int diggeruserdaystat(String stat_day, final HttpResponseCallback callback) {
        // Only the day and the session ticket are sent; no site or role is involved.
        String ticket = DataPool.getTicket();
        if (TextUtils.isEmpty(stat_day) ||
                TextUtils.isEmpty(ticket)) {
            callback(-1, null, callback);
            return -1;
        }
        RetrofitClient mRetrofitClient = RetrofitClient.getInstance();
        mRetrofitClient.postIO(mRetrofitClient.getApiService().diggeruserdaystat(ticket, stat_day), new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                callback(-1, null, callback);
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                if (responseBody == null) {
                    callback(-1, null, callback);
                    return;
                }
                OverseerDayStateInfo mOverseerDayStateInfo = null;
                int errorCode = -1;
                try {
                    String string = responseBody.string();
                    Gson gson = new Gson();
                    // Decoded into the same type as dayState, so both methods hand callers the
                    // same shape of data.
                    mOverseerDayStateInfo = gson.fromJson(string, OverseerDayStateInfo.class);
                    if (mOverseerDayStateInfo != null) {
                        errorCode = Integer.valueOf(mOverseerDayStateInfo.getErr_code());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback(errorCode, mOverseerDayStateInfo, callback);
            }
        });
        return 0;
    }
}
