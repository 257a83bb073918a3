package com.brironex.xiaogong.entity;

import com.brironex.xiaogong.base.BaseEntity;

import org.json.JSONObject;

/**
 * 设备：equip_type 1 渣车，2 挖机
 */
public class Equip extends BaseEntity {

    private String equip_id;
    private String equip_name;
    private String equip_type;
    private String latitude;
    private String longitude;
    private double distance;     // 运行时计算的距离，不在JSON中

    @Override
    public void fromString(JSONObject json, String tag) {
        if (json != null && tag.equals("Equip")) {
            this.equip_id = getString(json, "equip_id");
            this.equip_name = getString(json, "equip_name");
            this.equip_type = getString(json, "equip_type");
            this.latitude = getString(json, "latitude");
            this.longitude = getString(json, "longitude");
        }
    }

    public String getEquip_id() {
        return equip_id;
    }

    public String getEquip_name() {
        return equip_name;
    }

    public String getEquip_type() {
        return equip_type;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    @Override
    public String toString() {
        return "Equip{" +
                "equip_id='" + equip_id + '\'' +
                ", equip_name='" + equip_name + '\'' +
                ", equip_type='" + equip_type + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                '}';
    }
}
