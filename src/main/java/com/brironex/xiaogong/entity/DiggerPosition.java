/*
 * Holds one digger's equipment id and coordinates, parsed from a JSON object by fromString; the
 * coordinates stay as the strings the server sends.
 */
package com.brironex.xiaogong.entity;

import com.brironex.xiaogong.base.BaseEntity;

import org.json.JSONObject;

public class DiggerPosition extends BaseEntity {

    //{ equip_id:”DIG001”, longitude:”123.111”, latitude:”123.111” }
    private String equip_id;
    /**
     * Kept as text such as "123.111"; callers parse it to a number themselves.
     */
    private String longitude;
    private String latitude;

    /**
     * Acts only when type is "DiggerPosition"; type must not be null. Each call overwrites all
     * three fields, so a key absent from json resets its field to null.
     */
    @Override
    public void fromString(JSONObject json, String type) {
        if (json != null && type.equals("DiggerPosition")) {
            this.equip_id = getString(json, "equip_id");
            this.longitude = getString(json, "longitude");
            this.latitude = getString(json, "latitude");
        }
    }

    public String getEquip_id() {
        return equip_id;
    }

    public void setEquip_id(String equip_id) {
        this.equip_id = equip_id;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public String toString() {
        return "DiggerPosition{" +
                "equip_id='" + equip_id + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                '}';
    }
}
