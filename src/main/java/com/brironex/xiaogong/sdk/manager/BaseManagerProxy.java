/*
 * Null-tolerant JSON readers shared by the manager proxies, plus a callback dispatcher that skips
 * null callbacks. Each reader returns a fallback when the object is null, the key is empty or
 * absent, or conversion throws: null for objects, arrays and strings, and -1 for ints. A
 * conversion error prints a stack trace instead of throwing.
 */
package com.brironex.xiaogong.sdk.manager;

import android.text.TextUtils;

import com.brironex.xiaogong.retrofit.HttpResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseManagerProxy {

    protected String getString(JSONObject jsonObject, String key) {
        String value = null;
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return value;
        }

        if (jsonObject.has(key)) {
            try {
                value = jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    protected int getInt(JSONObject jsonObject, String key) {
        // -1 is the fallback, so a missing err_code cannot be told apart from a server that really
        // sends -1.
        int value = -1;
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return value;
        }

        if (jsonObject.has(key)) {
            try {
                value = jsonObject.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    protected JSONObject getJSONObject(JSONObject jsonObject, String key) {
        JSONObject value = null;
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return value;
        }

        // The isNull check makes an explicit JSON null return null quietly, rather than through a
        // caught exception and a printed trace.
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            try {
                value = jsonObject.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    protected JSONArray getJSONArray(JSONObject jsonObject, String key) {
        JSONArray jsonArray = null;
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return jsonArray;
        }

        // Same null handling as getJSONObject, so a key mapped to JSON null yields null with no
        // trace.
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            try {
                jsonArray = jsonObject.getJSONArray(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Lets proxies be called with a null callback: the result is then dropped instead of causing a
     * NullPointerException.
     */
    protected void callback(int errCode, Object data, HttpResponseCallback callback) {
        if (callback != null)
            callback.onResponse(errCode, data);
    }
}
