/*
 * Sends statistics queries and batch order confirmations to the HTTP API through a singleton. Each
 * public method reads the stored ticket from DataPool. If required arguments or the ticket are
 * empty, it calls back with -1 and returns -1; otherwise it submits the call via
 * RetrofitClient.postIO and returns 0 at once. A Subscriber later reads err_code from the JSON
 * body. Only monthState and dayState build a MonthStateInfo or DayStateInfo, and only when
 * err_code is 0. Transport errors, a null body or a body that cannot be read as JSON report -1.
 */
package com.brironex.xiaogong.sdk.manager;

import android.text.TextUtils;

import com.brironex.xiaogong.entity.daystate.DayStateInfo;
import com.brironex.xiaogong.entity.monthstate.MonthStateInfo;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.retrofit.RetrofitClient;
import com.brironex.xiaogong.utils.DataPool;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class CalculateManagerProxy extends BaseManagerProxy {

    private static CalculateManagerProxy mInstance = null;

    /**
     * Private so that getInstance is the only way to obtain the proxy.
     */
    private CalculateManagerProxy() {
    }

    /**
     * Creates the proxy lazily under a class lock, with a second null check so that concurrent
     * first calls build only one instance.
     */
    public static CalculateManagerProxy getInstance() {
        if (mInstance == null) {
            synchronized (CalculateManagerProxy.class) {
                if (mInstance == null) {
                    mInstance = new CalculateManagerProxy();
                }
            }
        }
        return mInstance;
    }


    /**
     * 月统计
     */
    public int monthState(String siteId,String month, HttpResponseCallback callback) {
        // The ticket is read fresh on every call, so the request uses whatever DataPool holds at
        // that moment.
        String token = DataPool.getTicket();
        if (TextUtils.isEmpty(siteId) || TextUtils.isEmpty(month) ||TextUtils.isEmpty(token)) {
            // The callback fires synchronously before the -1 return, so a caller sees the failure
            // both ways.
            callback(-1, null, callback);
            return -1;
        }

        RetrofitClient client = RetrofitClient.getInstance();
        // postIO takes the request together with the subscriber. The 0 returned below means only
        // that the request was submitted, not that it succeeded.
        client.postIO(client.getApiService().monthState(token,siteId, month), new Subscriber<ResponseBody>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any transport or stream error reaches the caller as -1 with no data, the same as
                // a precondition failure.
                callback(-1, null, callback);
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                if (responseBody == null) {
                    callback(-1, null, callback);
                    return;
                }

                // Stays -1 if reading the body or parsing the JSON throws before err_code is read,
                // or if err_code is absent.
                int errCode = -1;
                MonthStateInfo info = null;
                try {
                    String content = responseBody.string();
                    JSONObject jsonObject = new JSONObject(content);
                    errCode = getInt(jsonObject, "err_code");
                    // Only code 0 builds a result. For example, a body with err_code 3 calls back
                    // with (3, null).
                    if (errCode == 0) {
                        info = new MonthStateInfo();
                        // If fromString throws, the catch leaves errCode at 0 and the partly
                        // filled info is still delivered.
                        info.fromString(jsonObject,"MonthStateInfo");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback(errCode, info, callback);
            }
        });

        return 0;
    }


    /**
     * 日统计
     */
    public int dayState(String siteId,String orderDate, int limit,int offset, HttpResponseCallback callback) {
        String token = DataPool.getTicket();
        if (TextUtils.isEmpty(siteId) || TextUtils.isEmpty(orderDate) ||TextUtils.isEmpty(token)) {
            callback(-1, null, callback);
            return -1;
        }

        RetrofitClient client = RetrofitClient.getInstance();
        // Same flow as monthState, except that limit and offset are added to the request and the
        // result is a DayStateInfo.
        client.postIO(client.getApiService().dayState(token,siteId, orderDate,limit,offset), new Subscriber<ResponseBody>() {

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

                int errCode = -1;
                DayStateInfo info = null;
                try {
                    String content = responseBody.string();
                    JSONObject jsonObject = new JSONObject(content);
                    errCode = getInt(jsonObject, "err_code");
                    if (errCode == 0) {
                        info = new DayStateInfo();
                        info.fromString(jsonObject,"DayStateInfo");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback(errCode, info, callback);
            }
        });

        return 0;
    }

    /**
     * 日统计
     */
    public int dayState(String siteId,String orderDate, String userId, int limit,int offset,
                        HttpResponseCallback callback) {
        String token = DataPool.getTicket();
        // userId is not validated, so an empty or null userId is still passed to the API service.
        if (TextUtils.isEmpty(siteId) || TextUtils.isEmpty(orderDate) ||TextUtils.isEmpty(token)) {
            callback(-1, null, callback);
            return -1;
        }

        RetrofitClient client = RetrofitClient.getInstance();
        client.postIO(client.getApiService().dayState(token,siteId, orderDate,userId, limit,offset), new Subscriber<ResponseBody>() {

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

                int errCode = -1;
                DayStateInfo info = null;
                try {
                    String content = responseBody.string();
                    JSONObject jsonObject = new JSONObject(content);
                    errCode = getInt(jsonObject, "err_code");
                    if (errCode == 0) {
                        info = new DayStateInfo();
                        info.fromString(jsonObject,"DayStateInfo");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback(errCode, info, callback);
            }
        });

        return 0;
    }


    /**
     * Sends every order id in one JSON body and reports only the server's err_code.
     */
    public int multiconfirm(List<String> orderids, HttpResponseCallback callback){

        String token = DataPool.getTicket();
        // A null or empty list fails before any JSON is built, with -1 delivered both to the
        // callback and as the return value.
        if (orderids == null ||orderids.size() ==0 ||TextUtils.isEmpty(token)) {
            callback(-1, null, callback);
            return -1;
        }

        JSONObject pairs = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            // For example, ["A","B"] becomes {"orders":[{"order_id":"A"},{"order_id":"B"}]},
            // keeping the list order.
            for(int i =0;i< orderids.size();i++){
                JSONObject obj = new JSONObject();
                obj.put("order_id", orderids.get(i));
                jsonArray.put(obj);
            }
            pairs.put("orders", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON travels as the request body with an application/json type, while the ticket
        // goes as a separate argument.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), pairs.toString());
        RetrofitClient client = RetrofitClient.getInstance();
        client.postIO(client.getApiService().multiconfirm(token,body), new Subscriber<ResponseBody>() {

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
                int errCode = -1;
                try {
                    String content = responseBody.string();
                    JSONObject jsonObject = new JSONObject(content);
                    errCode = getInt(jsonObject, "err_code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The data is always null here. Success or failure is carried only by the err_code
                // value, or -1 if it could not be read.
                callback(errCode, null, callback);

            }
        });
        return 0;
    }
}
