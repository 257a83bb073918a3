/*
 * Wraps three order endpoints: fetch one order, list a site's undecided orders, and delete an
 * order. Every method follows the same path. It reads the session ticket from DataPool, rejects
 * empty arguments before any request, then posts the call through RetrofitClient and reports
 * through the inherited callback helper. A return of -1 means input was rejected and -1 was
 * already reported. A return of 0 only means a request was posted, so the server outcome arrives
 * solely through the callback. The body's err_code becomes the reported code, and data objects are
 * built only when it is 0.
 */
package com.brironex.xiaogong.sdk.manager;

import android.text.TextUtils;

import com.brironex.xiaogong.entity.OrderInfo;
import com.brironex.xiaogong.entity.UndecidedOrderInfo;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.retrofit.RetrofitClient;
import com.brironex.xiaogong.utils.DataPool;
import com.brironex.xiaogong.utils.sort.UndecidedOrderInfoSortUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 订单相关
 */
public class OrderManagerProxy extends BaseManagerProxy {
    /**
     * Shared instance created on first getInstance call; the class keeps no other state.
     */
    private static OrderManagerProxy mInstance;

    private OrderManagerProxy() {
    }

    /**
     * The null check is repeated under the class lock so that a thread that waited on the lock
     * does not create a second instance.
     */
    public static OrderManagerProxy getInstance() {
        if (mInstance == null) {
            synchronized (OrderManagerProxy.class) {
                if (mInstance == null) {
                    mInstance = new OrderManagerProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取当前订单信息
     * [ticket] Ticket<br>
     * [order_id] 订单ID<br>
     */
    public int getOrderInfo(String order_id, final HttpResponseCallback callback) {
        // The ticket is read on every call, so a call made while no ticket is stored fails locally
        // and sends no request.
        String ticket = DataPool.getTicket();
        if (TextUtils.isEmpty(order_id) ||
                TextUtils.isEmpty(ticket)) {
            // Rejected input is reported with -1 through the callback helper as well as returned,
            // so a caller that checks both sees the same failure twice.
            callback(-1, null, callback);
            return -1;
        }
        RetrofitClient mRetrofitClient = RetrofitClient.getInstance();
        // The result is reported from onError or onNext; onCompleted adds nothing.
        mRetrofitClient.postIO(mRetrofitClient.getApiService().getOrderInfo(ticket, order_id), new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                callback(-1, null, callback);
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // A null body is reported as -1 with no data.
                if (responseBody == null) {
                    callback(-1, null, callback);
                    return;
                }
                OrderInfo mOrderInfo = null;
                // Starts at -1, so a failure while reading the body or parsing its JSON reports
                // -1, unless err_code was already read before the failure.
                int errorCode = -1;
                try {
                    // ResponseBody.string() reads the whole body, and a body can be consumed only
                    // once.
                    String string = responseBody.string();
                    JSONObject jsonObject = new JSONObject(string);
                    errorCode = getInt(jsonObject, "err_code");
                    // The OrderInfo is built only when err_code is 0; any other code is passed
                    // through with null data, e.g. err_code 5 is reported as (5, null).
                    if (errorCode == 0) {
                        mOrderInfo = new OrderInfo();
                        mOrderInfo.fromString(jsonObject, "OrderInfo");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback(errorCode, mOrderInfo, callback);
            }
        });
        return 0;
    }

    /**
     * 获取未决订单列表
     * [site_id] 工地id
     * [ticket] Ticket
     */
    public int getCurOrders(String site_id, final HttpResponseCallback callback) {
        // Same ticket and argument checks as getOrderInfo, with site_id in place of order_id.
        String ticket = DataPool.getTicket();
        if (TextUtils.isEmpty(site_id) ||
                TextUtils.isEmpty(ticket)) {
            callback(-1, null, callback);
            return -1;
        }
        RetrofitClient mRetrofitClient = RetrofitClient.getInstance();
        mRetrofitClient.postIO(mRetrofitClient.getApiService().getCurOrders(ticket, site_id), new Subscriber<ResponseBody>() {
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
                ArrayList<UndecidedOrderInfo> mUndecidedOrderInfos = null;
                int errorCode = -1;
                try {
                    String string = responseBody.string();
                    JSONObject jsonObject = new JSONObject(string);
                    errorCode = getInt(jsonObject, "err_code");
                    if (errorCode == 0) {
                        // If getJSONArray yields null, the list stays null even on success. An
                        // empty orders array instead yields an empty list, so callers can tell
                        // these two cases apart.
                        JSONArray array = getJSONArray(jsonObject, "orders");
                        if (array != null) {
                            mUndecidedOrderInfos = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                // org.json throws JSONException here if an element is not an
                                // object, and the catch below only prints it.
                                JSONObject object = array.getJSONObject(i);
                                UndecidedOrderInfo mUndecidedOrderInfo = new UndecidedOrderInfo();
                                mUndecidedOrderInfo.fromString(object, "UndecidedOrderInfo");
                                mUndecidedOrderInfos.add(mUndecidedOrderInfo);
                            }
                            UndecidedOrderInfoSortUtils mUndecidedOrderInfoSortUtils = new UndecidedOrderInfoSortUtils();
                            // Sorted before reporting, so the callback gets the order that
                            // sortByUnixTime produces rather than the server's order.
                            mUndecidedOrderInfoSortUtils.sortByUnixTime(mUndecidedOrderInfos);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On a non-zero err_code the list is null; on success it is the sorted list or
                // null, as above.
                callback(errorCode, mUndecidedOrderInfos, callback);
            }
        });
        return 0;
    }

    /**
     * 删除指定订单
     * [order_id] 订单ID
     * [ticket] Ticket
     */
    public int delorder(String order_id, final HttpResponseCallback callback) {
        // Same checks as the other order calls; an empty order_id or a missing ticket sends no
        // request.
        String ticket = DataPool.getTicket();
        if (TextUtils.isEmpty(order_id) ||
                TextUtils.isEmpty(ticket)) {
            callback(-1, null, callback);
            return -1;
        }
        RetrofitClient mRetrofitClient = RetrofitClient.getInstance();
        mRetrofitClient.postIO(mRetrofitClient.getApiService().delorder(ticket, order_id), new Subscriber<ResponseBody>() {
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
                // Deletion reports only the code; every path in this method passes null data.
                callback(errorCode, null, callback);
            }
        });
        return 0;
    }
}
