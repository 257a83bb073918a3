package com.brironex.xiaogong.entity.daystate;

import com.brironex.xiaogong.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayRecordInfo extends BaseEntity {

    private List<DayRecords> orders;

    @Override
    public void fromString(JSONObject jsonObject, String key) {
        if (jsonObject != null && key.equals("DayRecordInfo")) {
            JSONArray orders = getJSONArray(jsonObject, "orders");
            this.orders = new ArrayList<>();
            if (orders != null) {
                try {
                    for (int i = 0; i < orders.length(); i++) {
                        JSONObject obj = orders.getJSONObject(i);
                        DayRecords info = new DayRecords();
                        info.fromString(obj, "DayRecords");
                        this.orders.add(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public List<DayRecords> getOrders() {
        return orders;
    }

    @Override
    public String toString() {
        return "DayRecordInfo{" +
                "orders=" + orders +
                '}';
    }
}
