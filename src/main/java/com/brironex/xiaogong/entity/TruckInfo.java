package com.brironex.xiaogong.entity;

import com.brironex.xiaogong.base.BaseEntity;

import org.json.JSONObject;

/**
 * 渣车刷卡信息（cgi/svr/getrfinfo）
 */
public class TruckInfo extends BaseEntity {

    private String equip_id;
    private String equip_name;
    private String rf_id;

    @Override
    public void fromString(JSONObject json, String tag) {
        if (json != null && tag.equals("TruckInfo")) {
            this.equip_id = getString(json, "equip_id");
            this.equip_name = getString(json, "equip_name");
            this.rf_id = getString(json, "rf_id");
        }
    }

    @Override
    public String toString() {
        return "TruckInfo{" +
                "equip_id='" + equip_id + '\'' +
                ", equip_name='" + equip_name + '\'' +
                ", rf_id='" + rf_id + '\'' +
                '}';
    }
}
