/*
 * Holds one role's statistics for a month, including a list of per-day entries, all read from a
 * JSON object. fromString accepts only the tag "MonthStateInfo". It fills the monthly totals as
 * strings, then turns each element of the "day_stat" array into a MonthDayStateInfo by calling
 * that class's fromString with its own tag. Getters and setters expose each field, and toString
 * prints the nested day list through the day entries' own toString.
 */
package com.brironex.xiaogong.entity.monthstate;

import com.brironex.xiaogong.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@description 每月的统计信息
 */

public class MonthStateInfo extends BaseEntity {

    /**
     * Identifier and display name of the role whose totals these are, read from role_id and
     * role_name.
     */
    private String role_id;
    private String role_name;
    //签确认数量
    private String mon_overseer_confirm;
    //卡车签确认数量
    private String mon_truck_confirm;
    //挖机签确认数量
    private String mon_digger_confirm;
    //卡车工作时间
    private String mon_truck_time;
    //挖机工作时间
    private String mon_digger_time;
    //行驶公里数
    private String mon_distance;
    //月
    private String stat_month;
    //挖方量
    private String mon_dig_cubic;
    //设备月工作时间
    private String mon_count;
    //每一天的信息
    private List<MonthDayStateInfo> day_stat;


    @Override
    public void fromString(JSONObject jsonObject, String tag) {
        // Returns early on a null object or a different tag, leaving day_stat and every total as
        // they were before the call.
        if(null == jsonObject || !tag.equals("MonthStateInfo")){
            return;
        }
        role_id = getString(jsonObject,"role_id");
        role_name = getString(jsonObject,"role_name");
        // mon_count is read first, ahead of the confirmation counts, although it is declared last.
        // Read order has no effect because each key is looked up independently.
        mon_count = getString(jsonObject,"mon_count");
        mon_overseer_confirm = getString(jsonObject,"mon_overseer_confirm");
        mon_truck_confirm = getString(jsonObject,"mon_truck_confirm");
        mon_digger_confirm = getString(jsonObject,"mon_digger_confirm");
        mon_truck_time = getString(jsonObject,"mon_truck_time");
        mon_digger_time = getString(jsonObject,"mon_digger_time");
        mon_distance = getString(jsonObject,"mon_distance");
        stat_month = getString(jsonObject, "stat_month");
        mon_dig_cubic = getString(jsonObject,"mon_dig_cubic");
        // When getJSONArray gives null, day_stat is not assigned. It therefore stays null on a new
        // instance, so callers of getDay_stat must check for null, not just for an empty list.
        JSONArray dayStatArray = getJSONArray(jsonObject, "day_stat");
        if (dayStatArray != null) {
            // A new list is built on each successful parse, so calling fromString twice replaces
            // the days instead of appending to them.
            day_stat = new ArrayList<>();
            for (int i = 0; i < dayStatArray.length(); i++) {
                MonthDayStateInfo monthDayStateInfo = new MonthDayStateInfo();
                try {
                    // The literal tag must match the string MonthDayStateInfo checks for,
                    // otherwise every day entry would be added with all fields null.
                    monthDayStateInfo.fromString(dayStatArray.getJSONObject(i),"MonthDayStateInfo");
                    day_stat.add(monthDayStateInfo);
                } catch (JSONException e) {
                    // An element that is not a JSON object makes getJSONObject throw before add
                    // runs, so it is logged and skipped. With 3 elements where one is bad,
                    // day_stat ends up holding 2 entries, in their original order.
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

    public String getMon_count() {
        return mon_count;
    }

    public void setMon_count(String mon_count) {
        this.mon_count = mon_count;
    }

    public String getMon_overseer_confirm() {
        return mon_overseer_confirm;
    }

    public void setMon_overseer_confirm(String mon_overseer_confirm) {
        this.mon_overseer_confirm = mon_overseer_confirm;
    }

    public String getMon_truck_confirm() {
        return mon_truck_confirm;
    }

    public void setMon_truck_confirm(String mon_truck_confirm) {
        this.mon_truck_confirm = mon_truck_confirm;
    }

    public String getMon_digger_confirm() {
        return mon_digger_confirm;
    }

    public void setMon_digger_confirm(String mon_digger_confirm) {
        this.mon_digger_confirm = mon_digger_confirm;
    }

    public String getMon_truck_time() {
        return mon_truck_time;
    }

    public void setMon_truck_time(String mon_truck_time) {
        this.mon_truck_time = mon_truck_time;
    }

    public String getMon_digger_time() {
        return mon_digger_time;
    }

    public void setMon_digger_time(String mon_digger_time) {
        this.mon_digger_time = mon_digger_time;
    }

    public String getMon_distance() {
        return mon_distance;
    }

    public void setMon_distance(String mon_distance) {
        this.mon_distance = mon_distance;
    }

    public List<MonthDayStateInfo> getDay_stat() {
        return day_stat;
    }

    public void setDay_stat(List<MonthDayStateInfo> day_stat) {
        this.day_stat = day_stat;
    }

    public String getStat_month() {
        return stat_month;
    }

    public void setStat_month(String stat_month) {
        this.stat_month = stat_month;
    }

    public String getMon_dig_cubic() {
        return mon_dig_cubic;
    }

    public void setMon_dig_cubic(String mon_dig_cubic) {
        this.mon_dig_cubic = mon_dig_cubic;
    }

    @Override
    public String toString() {
        // day_stat is printed without quotes, as the list's own text of each day's toString, or as
        // null when the array was missing.
        return "MonthStateInfo{" +
                "role_id='" + role_id + '\'' +
                ", role_name='" + role_name + '\'' +
                ", mon_overseer_confirm='" + mon_overseer_confirm + '\'' +
                ", mon_truck_confirm='" + mon_truck_confirm + '\'' +
                ", mon_digger_confirm='" + mon_digger_confirm + '\'' +
                ", mon_truck_time='" + mon_truck_time + '\'' +
                ", mon_digger_time='" + mon_digger_time + '\'' +
                ", mon_distance='" + mon_distance + '\'' +
                ", day_stat=" + day_stat +
                ", stat_month='" + stat_month + '\'' +
                ", mon_count='" + mon_count + '\'' +
                ", mon_dig_cubic='" + mon_dig_cubic + '\'' +
                '}';
    }
}
