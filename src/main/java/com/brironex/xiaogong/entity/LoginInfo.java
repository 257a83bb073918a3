/*
 * Holds the login ticket string, read by fromString when type is "LoginInfo".
 */
package com.brironex.xiaogong.entity;

import android.text.TextUtils;

import com.brironex.xiaogong.base.BaseEntity;

import org.json.JSONObject;

public class LoginInfo extends BaseEntity {

    /*{
                "func" : "LoginInfo",
                "detail" : {
            "ticket" : "<ticket>"
        }
    }*/

    private String ticket;

    @Override
    public void fromString(JSONObject json, String type) {
        // The only fromString in these entities that tolerates a null or empty type; either leaves
        // ticket unchanged.
        if (json != null && !TextUtils.isEmpty(type) && type.equals("LoginInfo")) {
            this.ticket = getString(json, "ticket");
        }
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    @Override
    public String toString() {
        return "LoginInfo{" +
                "ticket='" + ticket + '\'' +
                '}';
    }
}
