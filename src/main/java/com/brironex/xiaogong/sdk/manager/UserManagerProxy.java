/*
 * Wraps the account endpoints (login, token refresh, logout, user info, password change and agent
 * list) behind one shared instance. Each asynchronous method posts a request through
 * RetrofitClient.postIO, returns 0 at once and later reports the parsed err_code and payload to
 * the caller's HttpResponseCallback. The methods share state through DataPool and shared
 * preferences. login and getToken store the ticket, account and password. logout, getUserInfo,
 * modifyPasswd and getAgents read the ticket back, so a successful login or getToken must come
 * first.
 */
package com.brironex.xiaogong.sdk.manager;

import android.text.TextUtils;

import com.brironex.xiaogong.entity.Agent;
import com.brironex.xiaogong.entity.userInfo.UserInfo;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.retrofit.RetrofitClient;
import com.brironex.xiaogong.utils.DataPool;
import com.brironex.xiaogong.utils.Logger;
import com.brironex.xiaogong.utils.SharedpreferencesUtil;
import com.brironex.xiaogong.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 用户相关接口代理
 */
public class UserManagerProxy extends BaseManagerProxy{
    /**
     * Lazily created single instance, handed out by getInstance.
     */
    private static UserManagerProxy mInstance;

    private UserManagerProxy() {}

    /**
     * Builds the instance on first call, checking for null again inside the class lock so two
     * threads racing here create only one object.
     */
    public static UserManagerProxy getInstance() {
        if (mInstance == null) {
            synchronized (UserManagerProxy.class) {
                if (mInstance == null)
                    mInstance = new UserManagerProxy();
            }
        }
        return mInstance;
    }

    /**
     * The return value only means the request was queued; the real outcome arrives in callback
     * with err_code and, on success, the ticket.
     */
    public int login(final String userName, final String pwd, final HttpResponseCallback<String> callback) {
        RetrofitClient instance = RetrofitClient.getInstance();
        instance.postIO(instance.getApiService().login(userName, pwd), new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {


            }

            @Override
            public void onError(Throwable e) {
                // Unlike the other handlers, this path skips the callback helper and calls
                // onResponse directly, guarded so a null callback is tolerated.
                if (callback != null)
                    callback.onResponse(-1, null);

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                if (responseBody == null) {
                    callback(-1, null, callback);
                    return;
                }

                // Starts at -1 so an unreadable body or bad JSON reports failure: the exception is
                // caught below and -1 is still passed on.
                int err_code = -1;
                String ticket = null;
                try {
                    String responsStr = responseBody.string();
                    Logger.e("login--onNext-string:" + responsStr);
                    JSONObject json = new JSONObject(responsStr);
                    err_code = getInt(json, "err_code");
                    // Only err_code 0 counts as success; any other code is forwarded with a null
                    // ticket and nothing is saved.
                    if (err_code == 0) {
                        ticket = getString(json, "ticket");
                        // Persisting the credentials here is what lets getToken later log in again
                        // without user input.
                        saveTicket(ticket, userName, pwd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback(err_code, ticket, callback);
            }
        });

        return 0;
    }

    /**
     * Logs in again synchronously with the stored account and password and returns the new ticket.
     * It returns null when the body is null or empty, and "" when err_code is non-zero or reading
     * or parsing throws.
     */
    public String getToken() {
        String ticket = "";
        try {
            String userName = SharedpreferencesUtil.getString(UIUtils.getAppContext(), "account", "");
            String pwd = SharedpreferencesUtil.getString(UIUtils.getAppContext(), "pwd", "");
            // execute() blocks the calling thread until the server answers, so this must not run
            // on Android's main thread.
            ResponseBody responseBody = RetrofitClient.getInstance().getApiService().getToken(userName, pwd).execute().body();
            if (responseBody == null) {
                return null;
            }
            String response = responseBody.string();
            if (TextUtils.isEmpty(response)) {
                return null;
            } else {
                JSONObject json = new JSONObject(response);
                int err_code = this.getInt(json, "err_code");
                if (err_code == 0) {
                    ticket = this.getString(json, "ticket");
                    this.saveTicket(ticket, userName, pwd);
                }

                // On a non-zero err_code this returns the initial "", not null, so callers must
                // treat both as failure.
                return ticket;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ticket;
    }

    /**
     * An empty ticket is only logged, and nothing is stored. Otherwise the ticket goes to DataPool
     * and the ticket, account and password go to the preference keys that getToken and
     * modifyPasswd read back.
     */
    private void saveTicket(String ticket, String userName, String pwd) {
        if (TextUtils.isEmpty(ticket)) {
            Logger.e("ticket is null");
        } else {
            DataPool.setTicket(ticket);
            SharedpreferencesUtil.saveString(UIUtils.getAppContext(), "ticket", ticket);
            SharedpreferencesUtil.saveString(UIUtils.getAppContext(), "account", userName);
            SharedpreferencesUtil.saveString(UIUtils.getAppContext(), "pwd", pwd);
        }
    }

    /**
     * Drops the in-memory ticket and user info and the stored ticket, but keeps the "account" and
     * "pwd" keys, so getToken can still log in again afterwards.
     */
    private void cleanTicket() {
        Logger.i("cleanTicket--清除缓存");
        DataPool.setTicket(null);
        DataPool.setUserInfo(null);
        SharedpreferencesUtil.clearByKey(UIUtils.getAppContext(), "ticket");
    }


    /**
     * Sends the current ticket to the server and clears local login state only when the server
     * answers with err_code 0. A failed logout leaves the ticket in place.
     */
    public int logout(final HttpResponseCallback callback) {
        String ticket = DataPool.getTicket();
        RetrofitClient instance = RetrofitClient.getInstance();
        instance.postIO(instance.getApiService().logout(ticket), new Subscriber<ResponseBody>() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
                callback(-1, null, callback);
            }

            public void onNext(ResponseBody responseBody) {
                if (responseBody == null) {
                    callback(-1, null, callback);
                } else {
                    int err_code = -1;

                    try {
                        String responsStr = responseBody.string();
                        JSONObject json = new JSONObject(responsStr);
                        err_code = getInt(json, "err_code");
                        if (err_code == 0) {
                            cleanTicket();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    callback(err_code, null, callback);
                }
            }
        });
        return 0;
    }



    /**
     * On success, builds a UserInfo from the response and caches it in DataPool.
     * MQTTService.connect reads it from there for its user id, topic and password. Without it,
     * connect keeps its default client id and empty credentials.
     */
    public int getUserInfo(final HttpResponseCallback callback) {
        String ticket = DataPool.getTicket();
        RetrofitClient instance = RetrofitClient.getInstance();
        instance.postIO(instance.getApiService().getUserInfo(ticket), new Subscriber<ResponseBody>() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
                callback(-1, null, callback);
            }

            public void onNext(ResponseBody responseBody) {
                if (responseBody == null) {
                    callback(-1, null, callback);
                } else {
                    int err_code = -1;
                    UserInfo userInfo = null;

                    try {
                        String responsStr = responseBody.string();
                        JSONObject json = new JSONObject(responsStr);
                        err_code = getInt(json, "err_code");
                        if (err_code == 0) {
                            userInfo = new UserInfo();
                            userInfo.fromString(json, "UserInfo");
                            DataPool.setUserInfo(userInfo);
                        }
                        // Logs null when err_code is non-zero, since userInfo is only built on
                        // success.
                        Logger.i("getUserInfo--userInfo:" + userInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The callback receives null data on any failure, and the parsed object only
                    // when err_code was 0 and parsing finished.
                    callback(err_code, userInfo, callback);
                }
            }
        });
        return 0;
    }

    /**
     * Returns -1 synchronously, without calling the callback, when no password is stored or the
     * new one is empty. Otherwise it returns 0 and reports the result asynchronously.
     */
    public int modifyPasswd(final String passwd_new, final HttpResponseCallback callback) {
        String ticket = DataPool.getTicket();
        // The old password comes from preferences, not from the user, so it must have been saved
        // by a successful login or getToken.
        final String passwd_old = SharedpreferencesUtil.getString(UIUtils.getAppContext(), "pwd", "");
        if (TextUtils.isEmpty(passwd_old)) {
            return -1;
        } else if (TextUtils.isEmpty(passwd_new)) {
            return -1;
        } else {
            JSONObject json = new JSONObject();

            try {
                json.put("passwd_new", passwd_new);
                json.put("passwd_old", passwd_old);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The body is JSON of the form {"passwd_new": ..., "passwd_old": ...}, sent with the
            // current ticket.
            RequestBody requestBody = RequestBody.create(json.toString(), MediaType.parse("application/json"));
            RetrofitClient instance = RetrofitClient.getInstance();
            instance.postIO(instance.getApiService().modifyPasswd(ticket, requestBody), new Subscriber<ResponseBody>() {
                public void onCompleted() {
                }

                public void onError(Throwable e) {
                    callback(-1, null, callback);
                }

                public void onNext(ResponseBody responseBody) {
                    if (responseBody == null) {
                        callback(-1, null, callback);
                    } else {
                        int err_code = -1;

                        try {
                            String responsStr = responseBody.string();
                            JSONObject json = new JSONObject(responsStr);
                            err_code = getInt(json, "err_code");
                            if (err_code == 0) {
                                // Updating the stored password on success keeps the next getToken
                                // call logging in with the new password.
                                SharedpreferencesUtil.saveString(UIUtils.getAppContext(), "pwd", passwd_new);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        callback(err_code, null, callback);
                    }
                }
            });
            return 0;
        }
    }

    /**
     * Fetches the agent list for the current ticket. It returns -1 without a request when no
     * ticket is held.
     */
    public int getAgents(final HttpResponseCallback callback) {
        String ticket = DataPool.getTicket();
        if (TextUtils.isEmpty(ticket)) {
            return -1;
        } else {
            RetrofitClient instance = RetrofitClient.getInstance();
            instance.postIO(instance.getApiService().getAgents(ticket), new Subscriber<ResponseBody>() {
                public void onCompleted() {
                }

                public void onError(Throwable e) {
                    callback(-1, null, callback);
                }

                public void onNext(ResponseBody responseBody) {
                    if (responseBody == null) {
                        callback(-1, null, callback);
                    } else {
                        int err_code = -1;
                        List<Agent> agentList = null;

                        try {
                            String responsStr = responseBody.string();
                            JSONObject json = new JSONObject(responsStr);
                            err_code = getInt(json, "err_code");
                            if (err_code == 0) {
                                // The list is created before parsing, so a missing "agents" array
                                // yields an empty list, not null, together with err_code 0.
                                agentList = new ArrayList();
                                JSONArray jsonArray = getJSONArray(json, "agents");
                                if (jsonArray != null) {
                                    for(int i = 0; i < jsonArray.length(); ++i) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        Agent agent = new Agent();
                                        // If one element fails to parse, the exception is caught
                                        // below and the callback still gets err_code 0 with the
                                        // agents parsed so far.
                                        agent.fromString(jsonObject, "Agent");
                                        agentList.add(agent);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        callback(err_code, agentList, callback);
                    }
                }
            });
            return 0;
        }
    }




}
