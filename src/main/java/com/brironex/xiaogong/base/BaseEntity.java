/*
 * Base for JSON-backed model objects: subclasses override fromString and pull each field through
 * these readers, which return a default (null or -1) instead of throwing when the object, the
 * field name or the key is missing or the value cannot be converted.
 */
package com.brironex.xiaogong.base;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseEntity {

    /**
     * Empty by default; each subclass fills its fields only when type names that subclass.
     */
    protected void fromString(JSONObject json, String type){

    }

    protected String getString(JSONObject json, String field) {
        String str = null;
        // Unlike the object and array readers, there is no isNull test here, so a JSON null value
        // still reaches getString.
        if (json != null && !TextUtils.isEmpty(field) && json.has(field)) {
            try {
                str = json.getString(field);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    protected int getInt(JSONObject json, String field) {
        // -1 is returned for a missing key and for a conversion failure alike, so a stored -1
        // cannot be told apart from either.
        int result = -1;
        if (json != null && !TextUtils.isEmpty(field) && json.has(field)) {
            try {
                result = json.getInt(field);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    protected JSONObject getJSONObject(JSONObject json, String field) {
        JSONObject obj = null;
        if (json != null && !TextUtils.isEmpty(field) && json.has(field) && !json.isNull(field)) {
            try {
                obj = json.getJSONObject(field);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    protected JSONArray getJSONArray(JSONObject json, String field) {
        JSONArray array = null;
        if (json != null && !TextUtils.isEmpty(field) && json.has(field) && !json.isNull(field)) {
            try {
                array = json.getJSONArray(field);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }
}
