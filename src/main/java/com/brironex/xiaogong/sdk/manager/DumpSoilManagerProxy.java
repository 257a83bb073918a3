/*
 * Wraps the dumping-site endpoints behind one lazily created shared instance: setting a site's
 * coordinates, listing the sites of a work site, and reporting an order finished at a site. Each
 * method reads the ticket from DataPool and, when required input is empty, calls back with -1 and
 * returns -1. Otherwise it builds the request (JSON bodies for the two writes), queues the
 * Observable through RetrofitClient.postIO and returns 0. The subscriber takes err_code from the
 * JSON reply, and for the list call it turns the dumping_sites array into DumpingSite objects;
 * transport errors become -1 with null data.
 */
package com.brironex.xiaogong.sdk.manager;

import android.text.TextUtils;

import com.brironex.xiaogong.entity.DumpingSite;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.retrofit.RetrofitClient;
import com.brironex.xiaogong.utils.DataPool;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class DumpSoilManagerProxy extends BaseManagerProxy {

    private static DumpSoilManagerProxy mInstance;

    private DumpSoilManagerProxy() {

    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls end up with one
     * instance.
     */
    public static DumpSoilManagerProxy getInstance() {
        if (mInstance == null) {
            synchronized (DumpSoilManagerProxy.class) {
                if (mInstance == null) {
                    mInstance = new DumpSoilManagerProxy();
                }
            }
        }

        return mInstance;
    }

    /**
     * Only the ticket is checked here; dsId is put into the body as given, and the two doubles are
     * turned into strings before sending.
     */
    public int setdspos(String dsId, double longitude, double latitude, final HttpResponseCallback callback) {

        String ticket = DataPool.getTicket();

        if (TextUtils.isEmpty(ticket)) {
            callback(-1, null, callback);
            return -1;
        }


        JSONObject object = new JSONObject();

        try {
            // If dsId is null, the ds_id key is left out, because JSONObject.put with a null value
            // removes the mapping.
            object.put("ds_id", dsId);
            // Concatenating with "" uses Double.toString, so 113.25 is sent as "113.25", while a
            // value below 0.001, such as 0.00001, comes out in exponent form as "1.0E-5".
            object.put("ds_longitude", longitude+"");
            object.put("ds_latitude", latitude+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MediaType MEDIA_TYPE = MediaType.parse("application/json");

        RequestBody body = RequestBody.create(MEDIA_TYPE, object.toString());

        RetrofitClient retrofit = RetrofitClient.getInstance();

        Observable<ResponseBody> abservable = retrofit.getApiService().setdspos(ticket, body);

        retrofit.postIO(abservable, new Subscriber<ResponseBody>() {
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

                int requestCode = -1;

                try {
                    String str = responseBody.string();

                    JSONObject jsonObject = new JSONObject(str);

                    requestCode = getInt(jsonObject, "err_code");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only the result code is reported; nothing is parsed beyond err_code.
                callback(requestCode, null, callback);
            }
        });
        return 0;
    }

    /**
     * Lists the dumping sites of siteId. On err_code 0 with a dumping_sites array, the callback
     * gets an ArrayList of DumpingSite in array order; an empty array gives an empty list.
     */
    public int getDumpingSites(String siteId, final HttpResponseCallback callback) {
        String ticket = DataPool.getTicket();

        if (TextUtils.isEmpty(siteId)
                || TextUtils.isEmpty(ticket)) {
            callback(-1, null, callback);
            return -1;
        }


        RetrofitClient retrofit = RetrofitClient.getInstance();

        Observable<ResponseBody> abservable = retrofit.getApiService().getDumpingSites(ticket, siteId);

        retrofit.postIO(abservable, new Subscriber<ResponseBody>() {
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

                int requestCode = -1;

                ArrayList<DumpingSite> dumpingSites = null;

                try {
                    String str = responseBody.string();

                    JSONObject jsonObject = new JSONObject(str);

                    requestCode = getInt(jsonObject, "err_code");

                    if (requestCode == 0) {

                        JSONArray array = getJSONArray(jsonObject, "dumping_sites");

                        // A missing array leaves the list null rather than empty, so callers must
                        // handle both null and an empty list on code 0.
                        if (array != null) {

                            dumpingSites = new ArrayList<>();

                            for (int i = 0; i < array.length(); i++) {
                                DumpingSite dumpingSite = new DumpingSite();
                                dumpingSite.fromString(array.getJSONObject(i), "DumpingSite");
                                dumpingSites.add(dumpingSite);
                            }

                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                callback(requestCode, dumpingSites, callback);
            }
        });

        return 0;
    }

    /**
     * Reports an order finished at a dumping site. Only orderId and the ticket are checked; dsId
     * and the coordinate strings go into the body as given.
     */
    public int dumpingSiteComplete(String orderId, String dsId, String longitude,
                                   String latitude, final HttpResponseCallback callback) {

        String ticket = DataPool.getTicket();

        if (TextUtils.isEmpty(orderId)
                || TextUtils.isEmpty(ticket)) {
            callback(-1, null, callback);
            return -1;
        }


        // The body keys are order_id, ds_id, ds_longitude and ds_latitude; a null value among them
        // drops that key from the body.
        JSONObject object = new JSONObject();

        try {
            object.put("order_id", orderId);
            object.put("ds_id", dsId);
            object.put("ds_longitude", longitude);
            object.put("ds_latitude", latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RetrofitClient retrofit = RetrofitClient.getInstance();

        MediaType MEDIA_TYPE = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(MEDIA_TYPE, object.toString());


        Observable<ResponseBody> abservable = retrofit.getApiService().dumpingSiteComplete(ticket, body);

        retrofit.postIO(abservable, new Subscriber<ResponseBody>() {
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

                int requestCode = -1;

                try {
                    String str = responseBody.string();

                    JSONObject jsonObject = new JSONObject(str);

                    requestCode = getInt(jsonObject, "err_code");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                callback(requestCode, null, callback);
            }
        });

        return 0;
    }

}
