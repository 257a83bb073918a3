/*
 * Wraps five endpoints: the owner's statistics for a site, the owner confirming an order, the user
 * confirming an order, setting an order's distance, and looking up a truck by RF id. Every method
 * reads the ticket from DataPool, rejects empty arguments by reporting -1 through the inherited
 * callback helper, and returns -1. Otherwise it posts the call through RetrofitClient and returns
 * 0, and the result arrives later through the callback. The response's err_code is the reported
 * code. The two lookup methods build their data object only when err_code is 0, and the three
 * action methods report the code alone.
 */
package com.brironex.xiaogong.sdk.manager;

import android.text.TextUtils;

import com.brironex.xiaogong.entity.DriverStatisticInfo;
import com.brironex.xiaogong.entity.TruckInfo;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.retrofit.RetrofitClient;
import com.brironex.xiaogong.utils.DataPool;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * 车主
 */
public class TruckManagerProxy extends BaseManagerProxy {
    /**
     * Shared instance created on first getInstance call; no other state is kept.
     */
    private static TruckManagerProxy mInstance;

    private TruckManagerProxy() {
    }

    /**
     * The second null check under the class lock keeps a thread that waited on the lock from
     * creating another instance.
     */
    public static TruckManagerProxy getInstance() {
        if (mInstance == null) {
            synchronized (TruckManagerProxy.class) {
                if (mInstance == null) {
                    mInstance = new TruckManagerProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * 车主信息
     * [site_id] 工地id
     */
    public int myState(String site_id, final HttpResponseCallback callback) {
        // Reads the ticket per call, so a call made with no stored ticket fails locally.
        String ticket = DataPool.getTicket();
        if (TextUtils.isEmpty(site_id) ||
                TextUtils.isEmpty(ticket)) {
            callback(-1, null, callback);
            return -1;
        }
        RetrofitClient mRetrofitClient = RetrofitClient.getInstance();
        mRetrofitClient.postIO(mRetrofitClient.getApiService().myState(ticket, site_id), new Subscriber<ResponseBody>() {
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
                DriverStatisticInfo obj = null;
                // Starts at -1, so a body that cannot be read or parsed as JSON reports -1, unless
                // err_code was already read before the failure.
                int errorCode = -1;
                try {
                    String string = responseBody.string();
                    JSONObject jsonObject = new JSONObject(string);
                    errorCode = getInt(jsonObject, "err_code");
                    // Statistics are built only for err_code 0; for example, err_code 3 is
                    // reported as (3, null).
                    if (errorCode == 0) {
                        obj = new DriverStatisticInfo();
                        obj.fromString(jsonObject, "DriverStatisticInfo");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback(errorCode, obj, callback);
            }
        });
        return 0;
    }

    /**
     * 车主确认
     * [order_id] 订单ID
     */
    public int truckConfirm(String order_id, final HttpResponseCallback callback) {
        // Same checks as myState, with order_id in place of site_id.
        String ticket = DataPool.getTicket();
        if (TextUtils.isEmpty(order_id) ||
                TextUtils.isEmpty(ticket)) {
            callback(-1, null, callback);
            return -1;
        }
        RetrofitClient mRetrofitClient = RetrofitClient.getInstance();
        mRetrofitClient.postIO(mRetrofitClient.getApiService().truckConfirm(ticket, order_id), new Subscriber<ResponseBody>() {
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
                int errorCode = -1;
                try {
                    String string = responseBody.string();
                    JSONObject jsonObject = new JSONObject(string);
                    errorCode = getInt(jsonObject, "err_code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A confirmation reports only the server code; each path here passes null data.
                callback(errorCode, null, callback);
            }
        });
        return 0;
    }

    /**
     * 用户确认
     * [order_id] 订单ID
     */
    public int confirmOrder(String order_id, final HttpResponseCallback callback) {
        // Same checks and reporting as truckConfirm, but a different API call is posted.
        String ticket = DataPool.getTicket();
        if (TextUtils.isEmpty(order_id) ||
                TextUtils.isEmpty(ticket)) {
            callback(-1, null, callback);
            return -1;
        }
        RetrofitClient mRetrofitClient = RetrofitClient.getInstance();
        mRetrofitClient.postIO(mRetrofitClient.getApiService().confirmOrder(ticket, order_id), new Subscriber<ResponseBody>() {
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
                int errorCode = -1;
                try {
                    String string = responseBody.string();
                    JSONObject jsonObject = new JSONObject(string);
                    errorCode = getInt(jsonObject, "err_code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reports only err_code; the response carries no data object here.
                callback(errorCode, null, callback);
            }
        });
        return 0;
    }

    /**
     * [distance] 距离
     * [order_id] 订单ID
     */
    public int setDistance(String distance, String order_id, final HttpResponseCallback callback) {
        String ticket = DataPool.getTicket();
        // Distance is checked only for emptiness, not parsed as a number, so any non-empty string
        // is sent as given.
        if (TextUtils.isEmpty(distance) ||
                TextUtils.isEmpty(order_id) ||
                TextUtils.isEmpty(ticket)) {
            callback(-1, null, callback);
            return -1;
        }
        RetrofitClient mRetrofitClient = RetrofitClient.getInstance();
        // The API takes order_id before distance, which is the reverse of this method's parameter
        // order.
        mRetrofitClient.postIO(mRetrofitClient.getApiService().setDistance(ticket, order_id, distance), new Subscriber<ResponseBody>() {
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
                int errorCode = -1;
                try {
                    String string = responseBody.string();
                    JSONObject jsonObject = new JSONObject(string);
                    errorCode = getInt(jsonObject, "err_code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reports only err_code, with null data.
                callback(errorCode, null, callback);
            }
        });
        return 0;
    }

    /**
     * 刷卡车辆信息
     * [rf_id]
     */
    public int getRFInfo(String rf_id, final HttpResponseCallback callback) {
        // The rf_id is checked only for emptiness before it is sent.
        String ticket = DataPool.getTicket();
        if (TextUtils.isEmpty(rf_id) ||
                TextUtils.isEmpty(ticket)) {
            callback(-1, null, callback);
            return -1;
        }
        RetrofitClient mRetrofitClient = RetrofitClient.getInstance();
        mRetrofitClient.postIO(mRetrofitClient.getApiService().getRFInfo(ticket, rf_id), new Subscriber<ResponseBody>() {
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
                TruckInfo obj = null;
                int errorCode = -1;
                try {
                    String string = responseBody.string();
                    JSONObject jsonObject = new JSONObject(string);
                    errorCode = getInt(jsonObject, "err_code");
                    // TruckInfo is parsed from the same top-level object that holds err_code, and
                    // only when that code is 0.
                    if (errorCode == 0) {
                        obj = new TruckInfo();
                        obj.fromString(jsonObject, "TruckInfo");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback(errorCode, obj, callback);
            }
        });
        return 0;
    }
}
