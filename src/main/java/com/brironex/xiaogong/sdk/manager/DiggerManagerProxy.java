/*
 * Wraps the digger HTTP endpoints of the API service behind one lazily created shared instance.
 * Each public method reads the session ticket, and sometimes the user or site id, from DataPool.
 * If a required value is empty it calls back with -1 at once; otherwise it builds an Observable
 * from the API service and hands it to RetrofitClient.postIO with an anonymous Subscriber. The
 * subscriber reads the reply as text, parses it as JSON, takes err_code as the result code and,
 * when that code is 0, builds the matching entity from the same JSON. Results reach the caller
 * through the inherited callback helper; the int most methods return only says whether the request
 * was queued (0) or rejected up front (-1).
 */
package com.brironex.xiaogong.sdk.manager;

import android.text.TextUtils;

import com.brironex.xiaogong.entity.DiggerPosition;
import com.brironex.xiaogong.entity.daystate.DayRecordInfo;
import com.brironex.xiaogong.entity.monthstate.MonthStateInfo;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.retrofit.RetrofitClient;
import com.brironex.xiaogong.utils.DataPool;
import com.brironex.xiaogong.utils.Logger;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class DiggerManagerProxy extends BaseManagerProxy{

    /**
     * Shared instance, created on the first getInstance call and never reset afterwards.
     */
    private static DiggerManagerProxy mInstance;

    private DiggerManagerProxy() {

    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the second test under the class lock stops two threads that both saw null from each building
     * an instance.
     */
    public static DiggerManagerProxy getInstance() {
        if (mInstance == null) {
            synchronized (DiggerManagerProxy.class) {
                if (mInstance == null) {
                    mInstance = new DiggerManagerProxy();
                }
            }
        }

        return mInstance;
    }

    /**
     * Reports an order as done. It returns -1 when orderId or the stored ticket is empty.
     * Otherwise it returns 0 as soon as the request is queued, and the server's err_code arrives
     * later through the callback with null data.
     */
    public int diggerDone(String orderId, final HttpResponseCallback callback) {
        String ticket = DataPool.getTicket();

        if (TextUtils.isEmpty(orderId)
                || TextUtils.isEmpty(ticket)) {
            // The callback fires synchronously here, before the method returns, so callers must
            // not assume it only ever runs after the return.
            callback(-1, null, callback);
            return -1;
        }

        RetrofitClient retrofit = RetrofitClient.getInstance();

        Observable<ResponseBody> abservable = retrofit.getApiService().diggerDone(ticket, orderId);

        retrofit.postIO(abservable, new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Transport and stream errors map to -1 with no data, the same code used for
                // rejected input, so the caller cannot tell the two cases apart.
                callback(-1, null, callback);
            }


            @Override
            public void onNext(ResponseBody responseBody) {

                if (responseBody == null) {
                    callback(-1, null, callback);
                    return;
                }

                // Starts at -1 so that an unreadable body, invalid JSON or any other exception
                // inside the try block still reports failure rather than success.
                int requestCode = -1;

                try {
                    // OkHttp's string() reads the whole body into memory and closes it, so the
                    // body can be consumed only this once.
                    String str = responseBody.string();

                    JSONObject jsonObject = new JSONObject(str);

                    requestCode = getInt(jsonObject, "err_code");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after the try block, so a parse failure still produces exactly one callback
                // on this path.
                callback(requestCode, null, callback);
            }
        });

        return 0;
    }

    /**
     * Fetches the stored position of the digger with the given equipment id. When err_code is 0,
     * the callback receives a DiggerPosition filled from the reply JSON; otherwise it receives
     * null with the code.
     */
    public int getdiggerpos(String equipId, final HttpResponseCallback callback) {
        String ticket = DataPool.getTicket();

        if (TextUtils.isEmpty(equipId)
                || TextUtils.isEmpty(ticket)) {
            callback(-1, null, callback);
            return -1;
        }

        RetrofitClient retrofit = RetrofitClient.getInstance();

        Observable<ResponseBody> abservable = retrofit.getApiService().getdiggerpos(ticket, equipId);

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

                // Stays null when err_code is non-zero or parsing fails before this point, so null
                // data comes with every non-zero code.
                DiggerPosition diggerPosition = null;
                try {
                    String str = responseBody.string();

                    JSONObject jsonObject = new JSONObject(str);

                    requestCode = getInt(jsonObject, "err_code");

                    if (requestCode == 0) {
                        diggerPosition = new DiggerPosition();
                        diggerPosition.fromString(jsonObject, "DiggerPosition");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The data argument is a DiggerPosition or null, so callers cast it according to
                // the code they receive.
                callback(requestCode, diggerPosition, callback);
            }
        });

        return 0;
    }

    /**
     * Saves a digger's coordinates. equipId, longitude, latitude and the ticket must all be
     * non-empty. The three values go in a JSON body while the ticket is passed separately, and the
     * coordinates are sent as the caller's strings without any parsing.
     */
    public int setdiggerpos(String equipId, String longitude, String latitude,
                            final HttpResponseCallback callback) {

        String ticket = DataPool.getTicket();

        if (TextUtils.isEmpty(equipId)
                || TextUtils.isEmpty(longitude)
                || TextUtils.isEmpty(latitude)
                || TextUtils.isEmpty(ticket)) {

            callback(-1, null, callback);
            return -1;
        }

        // The body uses the keys equip_id, longitude and latitude, for example
        // {"equip_id":"E1","longitude":"113.9","latitude":"22.5"}.
        JSONObject object = new JSONObject();

        try {
            object.put("equip_id", equipId);
            object.put("longitude", longitude);
            object.put("latitude", latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RetrofitClient retrofit = RetrofitClient.getInstance();

        MediaType MEDIA_TYPE = MediaType.parse("application/json");

        // The JSON text becomes an application/json request body for the API call below.
        RequestBody body = RequestBody.create(MEDIA_TYPE, object.toString());

        Observable<ResponseBody> abservable = retrofit.getApiService().setdiggerpos(ticket, body);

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

                // Only the result code is reported; a successful save carries no data.
                callback(requestCode, null, callback);
            }
        });

        return 0;
    }

    //设备上传装运完成图片
    public int diggerCount(String diggerId, String photoType, byte[] photoBytes,
                          final HttpResponseCallback<String> callback) {

        // Uploads photo bytes as an image/jpeg body together with diggerId and photoType. Unlike
        // the other methods here, it reads no ticket and makes no up-front input check, so it has
        // no -1 return path. On err_code 0 the callback receives the photo_url string from the
        // reply.
        MediaType MEDIA_TYPE = MediaType.parse("image/jpeg");

        RequestBody body = RequestBody.create(MEDIA_TYPE, photoBytes);

        RetrofitClient retrofit = RetrofitClient.getInstance();

        Observable<ResponseBody> abservable = retrofit.getApiService().diggercount(diggerId, photoType, body);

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
                // Stays null unless err_code is 0; when it is 0, the value comes from the
                // photo_url key of the reply.
                String photoUrl = null;

                try {
                    String str = responseBody.string();

                    JSONObject jsonObject = new JSONObject(str);

                    requestCode = getInt(jsonObject, "err_code");

                    if (requestCode == 0) {
                        photoUrl = getString(jsonObject, "photo_url");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The data argument is a String here, matching the HttpResponseCallback<String>
                // parameter.
                callback(requestCode, photoUrl, callback);
            }
        });

        return 0;
    }

    /**
     * Fetches a month of daily statistics for statMonth. statMonth and the ticket must be
     * non-empty, and on err_code 0 the callback receives a MonthStateInfo built from the whole
     * reply object.
     */
    public int diggerdaystat(String statMonth, final HttpResponseCallback callback) {
        String ticket = DataPool.getTicket();

        if (TextUtils.isEmpty(statMonth)
                || TextUtils.isEmpty(ticket)) {
            callback(-1, null, callback);
            return -1;
        }

        RetrofitClient retrofit = RetrofitClient.getInstance();

        Observable<ResponseBody> abservable = retrofit.getApiService().diggerdaystat(ticket, statMonth);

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

                MonthStateInfo monthStateInfo = null;
                try {
                    String str = responseBody.string();

                    // Logs the raw reply before parsing, so the text is still in the log when it
                    // turns out not to be valid JSON.
                    Logger.i("diggerdaystat str --- " + str);

                    JSONObject jsonObject = new JSONObject(str);

                    requestCode = getInt(jsonObject, "err_code");

                    if (requestCode == 0) {
                        monthStateInfo = new MonthStateInfo();
                        // The whole reply object is handed to fromString, not a nested member, so
                        // MonthStateInfo reads its own keys from the top level.
                        monthStateInfo.fromString(jsonObject, "MonthStateInfo");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                callback(requestCode, monthStateInfo, callback);
            }
        });

        return 0;
    }

    /**
     * Requests one page of a day's records for the logged-in user. userId, day and the ticket must
     * all be non-empty, while limit and offset are forwarded to the server with no range check, so
     * zero or negative values reach it unchanged.
     */
    public int diggerdayrecords(String day, int limit, int offset, final HttpResponseCallback callback) {

        String userId = DataPool.getUserId();
        String ticket = DataPool.getTicket();

        if (TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(day)
                || TextUtils.isEmpty(ticket)) {
            callback(-1, null, callback);
            return -1;
        }

        RetrofitClient retrofit = RetrofitClient.getInstance();

        Observable<ResponseBody> abservable = retrofit.getApiService().diggerdayrecords(
                ticket, day, userId, limit, offset);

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


                DayRecordInfo dayRecordInfo = null;

                try {
                    String str = responseBody.string();

                    // An empty reply skips parsing and leaves the code at -1, instead of letting
                    // JSONObject throw on empty text.
                    if (!TextUtils.isEmpty(str)) {
                        JSONObject jsonObject = new JSONObject(str);

                        requestCode = getInt(jsonObject, "err_code");

                        if (requestCode == 0) {
                            dayRecordInfo = new DayRecordInfo();
                            dayRecordInfo.fromString(jsonObject, "DayRecordInfo");
                        }
                    }

                } catch (IOException e) {
                    // Only IO and JSON exceptions are caught here, unlike the catch-all used
                    // elsewhere, so any other exception thrown while parsing leaves onNext before
                    // the callback below runs.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callback(requestCode, dayRecordInfo, callback);
            }
        });

        return 0;
    }

    /**
     * Uses the same paging and parsing as diggerdayrecords, but also sends the site id stored in
     * DataPool, and reads the reply into a DayRecordInfo as well.
     */
    public int dayorders(String day, int limit, int offset, final HttpResponseCallback callback) {

        String userId = DataPool.getUserId();
        String ticket = DataPool.getTicket();
        // The site id is read from DataPool, so the call is rejected until DataPool holds one.
        String siteId = DataPool.getSiteId();

        if (TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(day)
                || TextUtils.isEmpty(ticket)
                || TextUtils.isEmpty(siteId)) {
            callback(-1, null, callback);
            return -1;
        }

        RetrofitClient retrofit = RetrofitClient.getInstance();

        Observable<ResponseBody> abservable = retrofit.getApiService().dayorders(
                ticket, siteId, day, userId, limit, offset);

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


                DayRecordInfo dayRecordInfo = null;

                try {
                    String str = responseBody.string();

                    if (!TextUtils.isEmpty(str)) {
                        JSONObject jsonObject = new JSONObject(str);

                        requestCode = getInt(jsonObject, "err_code");

                        if (requestCode == 0) {
                            dayRecordInfo = new DayRecordInfo();
                            dayRecordInfo.fromString(jsonObject, "DayRecordInfo");
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callback(requestCode, dayRecordInfo, callback);
            }
        });

        return 0;
    }

    /**
     * Month statistics scoped to the stored site. The method returns void, so an empty statMonth,
     * ticket or siteId is reported only through the synchronous -1 callback.
     */
    public void dayStat(String statMonth, final HttpResponseCallback callback) {
        String siteId = DataPool.getSiteId();
        String ticket = DataPool.getTicket();

        if (TextUtils.isEmpty(statMonth)
                || TextUtils.isEmpty(ticket)
                || TextUtils.isEmpty(siteId)) {
            callback(-1, null, callback);
            return;
        }

        RetrofitClient retrofit = RetrofitClient.getInstance();

        Observable<ResponseBody> abservable = retrofit.getApiService().dayStat(ticket, siteId, statMonth);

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

                MonthStateInfo monthStateInfo = null;
                try {
                    String str = responseBody.string();

                    Logger.i("dayStat str --- " + str);

                    JSONObject jsonObject = new JSONObject(str);

                    requestCode = getInt(jsonObject, "err_code");

                    if (requestCode == 0) {
                        monthStateInfo = new MonthStateInfo();
                        monthStateInfo.fromString(jsonObject, "MonthStateInfo");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same result shape as diggerdaystat: a MonthStateInfo on code 0, otherwise null.
                callback(requestCode, monthStateInfo, callback);
            }
        });
    }
}
