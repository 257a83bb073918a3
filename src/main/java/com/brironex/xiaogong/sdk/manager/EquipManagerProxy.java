/*
 * Wraps the equipment endpoints behind one lazily created shared instance: listing a site's
 * equipment by type, and selecting an excavator either by equipment id or by rfId. Each method
 * checks its id and the DataPool ticket, calling back with -1 and returning -1 if either is empty;
 * otherwise it queues the request through RetrofitClient.postIO and returns 0. On err_code 0, the
 * list call builds Equip objects from the equips array, while both selection calls read order_id,
 * save it in DataPool as the work order id and pass it to the callback.
 */
package com.brironex.xiaogong.sdk.manager;

import android.text.TextUtils;

import com.brironex.xiaogong.entity.Equip;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.retrofit.RetrofitClient;
import com.brironex.xiaogong.utils.DataPool;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class EquipManagerProxy extends BaseManagerProxy{
    private static EquipManagerProxy mInstance;

    private EquipManagerProxy () {

    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls share a single
     * instance.
     */
    public static EquipManagerProxy getInstance() {
        if (mInstance == null) {
            synchronized (EquipManagerProxy.class) {
                if (mInstance == null) {
                    mInstance = new EquipManagerProxy ();
                }
            }
        }

        return mInstance;
    }


    /**
     * Only siteId and the ticket are validated; equipType is forwarded to the server as given,
     * with no range check.
     */
    public int getEquips(final String siteId, int equipType,final HttpResponseCallback callback) {

        String ticket = DataPool.getTicket();

        if (TextUtils.isEmpty(siteId)
                || TextUtils.isEmpty(ticket)) {
            callback(-1, null, callback);
            return -1;
        }

        RetrofitClient retrofit = RetrofitClient.getInstance();

        Observable<ResponseBody> abservable = retrofit.getApiService().getEquips(ticket, siteId, equipType);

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

                ArrayList<Equip> equips = null;
                try {
                    String str = responseBody.string();

                    JSONObject jsonObject = new JSONObject(str);

                    requestCode = getInt(jsonObject, "err_code");

                    if (requestCode == 0) {

                        JSONArray array = getJSONArray(jsonObject, "equips");

                        // A missing equips array leaves the list null, while an empty array gives
                        // an empty list.
                        if (array != null) {
                            equips = new ArrayList<>();

                            for (int i = 0; i < array.length(); i++) {
                                Equip equip = new Equip();
                                equip.fromString(array.getJSONObject(i), "Equip");
                                equips.add(equip);
                            }
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The data argument is an ArrayList of Equip or null, so callers must test for
                // null even when the code is 0.
                callback(requestCode, equips, callback);
            }
        });

        return 0;
    }


    /**
     * 选择挖掘机，并保存返回的工单号
     */
    public int selectExcavator(String equipId, final HttpResponseCallback callback) {
        // Returns -1 after a synchronous -1 callback when equipId or the ticket is empty;
        // otherwise it returns 0, and the code and order id arrive later through the callback.
        String ticket = DataPool.getTicket();

        if (TextUtils.isEmpty(equipId)
                || TextUtils.isEmpty(ticket)) {
            callback(-1, null, callback);
            return -1;
        }
        RetrofitClient retrofit = RetrofitClient.getInstance();

        Observable<ResponseBody> abservable = retrofit.getApiService().selectExcavator(ticket, equipId);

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

                String workOrderId = null;

                try {
                    String str = responseBody.string();

                    JSONObject jsonObject = new JSONObject(str);

                    requestCode = getInt(jsonObject, "err_code");

                    if (requestCode == 0) {
                        workOrderId = getString(jsonObject, "order_id");
                        // Saved before the callback runs, so code inside the callback already sees
                        // the new work order id; a non-zero err_code leaves the previously saved
                        // id in place.
                        DataPool.setWorkOrderId(workOrderId);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }



                callback(requestCode, workOrderId, callback);
            }
        });

        return 0;
    }

    /**
     * 自动选择挖掘机，并保存返回的工单号
     */
    public int autoSelectExcavator(String rfId,final HttpResponseCallback callback) {
        // Same flow as selectExcavator, but it sends rfId to the autoSelectExcavator endpoint in
        // place of an equipment id.
        String ticket = DataPool.getTicket();

        if (TextUtils.isEmpty(rfId)
                || TextUtils.isEmpty(ticket)) {
            callback(-1, null, callback);
            return -1;
        }
        RetrofitClient retrofit = RetrofitClient.getInstance();

        Observable<ResponseBody> abservable = retrofit.getApiService().autoSelectExcavator(ticket, rfId);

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

                String workOrderId = null;

                try {
                    String str = responseBody.string();

                    JSONObject jsonObject = new JSONObject(str);

                    requestCode = getInt(jsonObject, "err_code");

                    if (requestCode == 0) {
                        workOrderId = getString(jsonObject, "order_id");
                        // As in selectExcavator, the id is stored in DataPool before the callback,
                        // so both ways of selecting leave the same shared state behind.
                        DataPool.setWorkOrderId(workOrderId);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }



                callback(requestCode, workOrderId, callback);
            }
        });

        return 0;
    }
}
