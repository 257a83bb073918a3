/*
 * Describes one dumping site (id, name, address, coordinates), parsed from JSON by fromString,
 * plus a local status flag that the JSON never sets.
 */
package com.brironex.xiaogong.entity;

import com.brironex.xiaogong.base.BaseEntity;

import org.json.JSONObject;

public class DumpingSite extends BaseEntity {
   /* {
        ds_id:”D001”,
            ds_addr:”某某某某某”,
            ds_longitude:”121.xxx”,
            ds_latitude:”31.xxx”,
            ds_name:”D001”
    }*/

    private String ds_id;
    private String ds_addr;
    /**
     * Coordinates stay as the server's text; convert them before using them as numbers.
     */
    private String ds_longitude;
    private String ds_latitude;
    private String ds_name;
    /**
     * Filled only through setStatus; fromString leaves it untouched and toString does not print
     * it, so it starts false.
     */
    private boolean isStatus;

    /**
     * Acts only when type is "DumpingSite", and type must not be null; otherwise nothing changes.
     * Every JSON field is reassigned on each call, so absent keys null out earlier values.
     */
    @Override
    public void fromString(JSONObject json, String type) {
        if (json != null && type.equals("DumpingSite")) {
            this.ds_addr = getString(json, "ds_addr");
            this.ds_id = getString(json, "ds_id");
            this.ds_latitude = getString(json, "ds_latitude");
            this.ds_longitude = getString(json, "ds_longitude");
            this.ds_name = getString(json, "ds_name");
        }
    }

    public String getDs_addr() {
        return ds_addr;
    }

    public void setDs_addr(String ds_addr) {
        this.ds_addr = ds_addr;
    }

    public String getDs_id() {
        return ds_id;
    }

    public void setDs_id(String ds_id) {
        this.ds_id = ds_id;
    }

    public String getDs_latitude() {
        return ds_latitude;
    }

    public void setDs_latitude(String ds_latitude) {
        this.ds_latitude = ds_latitude;
    }

    public String getDs_longitude() {
        return ds_longitude;
    }

    public void setDs_longitude(String ds_longitude) {
        this.ds_longitude = ds_longitude;
    }

    public String getDs_name() {
        return ds_name;
    }

    public void setDs_name(String ds_name) {
        this.ds_name = ds_name;
    }

    public boolean isStatus() {
        return isStatus;
    }

    /**
     * Setter and getter follow the JavaBean boolean naming, status and isStatus, for the same
     * field.
     */
    public void setStatus(boolean status) {
        isStatus = status;
    }

    @Override
    public String toString() {
        return "DumpingSite{" +
                "ds_addr='" + ds_addr + '\'' +
                ", ds_id='" + ds_id + '\'' +
                ", ds_latitude='" + ds_latitude + '\'' +
                ", ds_longitude='" + ds_longitude + '\'' +
                ", ds_name='" + ds_name + '\'' +
                '}';
    }
}
