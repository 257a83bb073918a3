/*
 * Holds one day's statistics as parsed from a JSON object. fromString copies nine same-named keys
 * into string fields through BaseEntity.getString, and only when the caller passes the tag
 * "MonthDayStateInfo". MonthStateInfo.fromString creates one of these for each element of its
 * day_stat array and passes that tag. Every value stays a string: times, counts, distance and dig
 * volume are never converted to numbers here.
 */
package com.brironex.xiaogong.entity.monthstate;

import com.brironex.xiaogong.base.BaseEntity;

import org.json.JSONObject;

/**
 *@description 每月每天的统计信息
 */

public class MonthDayStateInfo extends BaseEntity {

    /**
     * Day label exactly as it appears under the "day" key. It is kept as text and never parsed
     * into a date.
     */
    private String day;
    //设备当天工作时间
    private String day_count;
    //班长签确认数量
    private String overseer_confirm;
    //卡车签确认数量
    private String truck_confirm;
    //挖机签确认数量
    private String digger_confirm;
    //卡车当天工作时间
    private String truck_time;
    //挖机当天工作时间
    private String digger_time;
    //行驶公里数
    private String distance;
    //挖方量
    private String dig_cubic;

    @Override
    public void fromString(JSONObject jsonObject, String tag) {
        // A null object or any other tag returns before any field is touched, so a new instance
        // keeps all-null fields. When the object is non-null, tag must not be null, because
        // tag.equals is called on it.
        if(null == jsonObject || !tag.equals("MonthDayStateInfo")){
            return;
        }
        // Each JSON key is spelled exactly like its field, so renaming a field does not change
        // which key is read. The keys are also passed to getString in the same order the fields
        // are declared.
        day = getString(jsonObject,"day");
        day_count = getString(jsonObject,"day_count");
        overseer_confirm = getString(jsonObject,"overseer_confirm");
        truck_confirm = getString(jsonObject,"truck_confirm");
        digger_confirm = getString(jsonObject,"digger_confirm");
        truck_time = getString(jsonObject,"truck_time");
        digger_time = getString(jsonObject,"digger_time");
        distance = getString(jsonObject,"distance");
        dig_cubic = getString(jsonObject,"dig_cubic");

    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDay_count() {
        return day_count;
    }

    public void setDay_count(String day_count) {
        this.day_count = day_count;
    }

    public String getOverseer_confirm() {
        return overseer_confirm;
    }

    public void setOverseer_confirm(String overseer_confirm) {
        this.overseer_confirm = overseer_confirm;
    }

    public String getTruck_confirm() {
        return truck_confirm;
    }

    public void setTruck_confirm(String truck_confirm) {
        this.truck_confirm = truck_confirm;
    }

    public String getDigger_confirm() {
        return digger_confirm;
    }

    public void setDigger_confirm(String digger_confirm) {
        this.digger_confirm = digger_confirm;
    }

    public String getTruck_time() {
        return truck_time;
    }

    public void setTruck_time(String truck_time) {
        this.truck_time = truck_time;
    }

    public String getDigger_time() {
        return digger_time;
    }

    public void setDigger_time(String digger_time) {
        this.digger_time = digger_time;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDig_cubic() {
        return dig_cubic;
    }

    public void setDig_cubic(String dig_cubic) {
        this.dig_cubic = dig_cubic;
    }

    @Override
    public String toString() {
        // Every value is wrapped in single quotes, so a field that was never set prints as
        // day='null' rather than being left out.
        return "MonthDayStateInfo{" +
                "day='" + day + '\'' +
                ", day_count='" + day_count + '\'' +
                ", overseer_confirm='" + overseer_confirm + '\'' +
                ", truck_confirm='" + truck_confirm + '\'' +
                ", digger_confirm='" + digger_confirm + '\'' +
                ", truck_time='" + truck_time + '\'' +
                ", digger_time='" + digger_time + '\'' +
                ", distance='" + distance + '\'' +
                ", dig_cubic='" + dig_cubic + '\'' +
                '}';
    }
}
