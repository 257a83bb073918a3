/*
 * Parses a role and its list of orders from JSON, handing each array element to
 * DayStateOrderInfo.fromString with that class's tag. The tag "DayStateInfo" gates the whole
 * parse, and orders is replaced only when the JSON holds an orders array.
 */
package com.brironex.xiaogong.entity.daystate;

import com.brironex.xiaogong.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayStateInfo extends BaseEntity {

    private String role_id;
    private String role_name;
    private List<DayStateOrderInfo> orders;

    @Override
    public void fromString(JSONObject jsonObject, String key) {
        // With a non-null object, a null key throws NullPointerException; any other tag leaves all
        // three fields unchanged.
        if (jsonObject != null&&key.equals("DayStateInfo")){
            this.role_id = getString(jsonObject,"role_id");
            this.role_name = getString(jsonObject,"role_name");
            JSONArray orders = getJSONArray(jsonObject,"orders");
            if (orders!= null){
                try {
                    // A fresh list is created before the loop, so if getJSONObject throws at index
                    // 2, orders keeps just the two entries parsed before the failure.
                    this.orders = new ArrayList<DayStateOrderInfo>();
                    for (int i = 0;i<orders.length();i++){
                        JSONObject obj = orders.getJSONObject(i);
                        DayStateOrderInfo info = new DayStateOrderInfo();
                       // This tag must match DayStateOrderInfo's own check, or each entry would
                       // stay empty.
                       info.fromString(obj,"DayStateOrderInfo");
                        this.orders.add(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public List<DayStateOrderInfo> getOrders() {
        return orders;
    }

    public void setOrders(List<DayStateOrderInfo> orders) {
        this.orders = orders;
    }

    @Override
    public String toString() {
        return "DayStateInfo{" +
                "role_id='" + role_id + '\'' +
                ", role_name='" + role_name + '\'' +
                ", orders=" + orders +
                '}';
    }
}
