/*
 * Carries the reply to a photo request. fromString copies the keys order_id, photo_url and
 * photo_s_url into string fields, but only when the tag is "PhotographNotify". The getters and
 * setters expose those values unchanged.
 */
package com.brironex.xiaogong.entity.mqtt;

import com.brironex.xiaogong.base.BaseEntity;

import org.json.JSONObject;

/**
 * @description 拍照操作的返回
 */

public class PhotographNotify extends BaseEntity {
    private String order_id;
    private String photo_url;
    private String photo_s_url;

    @Override
    public void fromString(JSONObject jsonObject, String tag) {
        // A null object or another tag leaves all three fields unchanged. When the object is
        // non-null, tag itself must be non-null.
        if (null == jsonObject || !tag.equals("PhotographNotify")) {
            return;
        }
        order_id = getString(jsonObject,"order_id");
        photo_url = getString(jsonObject,"photo_url");
        photo_s_url = getString(jsonObject,"photo_s_url");
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public String getPhoto_s_url() {
        return photo_s_url;
    }

    public void setPhoto_s_url(String photo_s_url) {
        this.photo_s_url = photo_s_url;
    }

    @Override
    public String toString() {
        // A field that was never filled prints as 'null' inside the quotes.
        return "PhotographNotify{" +
                "order_id='" + order_id + '\'' +
                ", photo_url='" + photo_url + '\'' +
                ", photo_s_url='" + photo_s_url + '\'' +
                '}';
    }
}
