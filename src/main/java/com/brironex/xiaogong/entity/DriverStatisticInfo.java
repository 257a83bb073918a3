/*
 * Holds a driver's role and trip counts for a day, parsed from a JSON object by fromString; every
 * value, the numeric ones included, is stored as a string.
 */
package com.brironex.xiaogong.entity;

import com.brironex.xiaogong.base.BaseEntity;

import org.json.JSONObject;

public class DriverStatisticInfo extends BaseEntity{

    /*"role_id":1,                  // 角色, 1:挖机司机
    "role_name":"挖机司机",
    "count_tody":23,            // 今日完成车次
    "count_total":1456,         // 累计完成车次
    "day_time":"yyyy-MM-dd"     // 领单时间，和信息主动推送的时间一致*/

    private String role_id;
    private String role_name;
    private String count_today;
    private String count_total;
    /**
     * Day the order was taken, yyyy-MM-dd per the sample, kept as unparsed text.
     */
    private String day_time;

    /**
     * Runs only when type is "DriverStatisticInfo", and type must not be null; each call reassigns
     * every field, absent keys becoming null. Numeric values such as role_id 1 or count_total 1456
     * come back from getString as "1" and "1456".
     */
    @Override
    public void fromString(JSONObject json, String type) {
        if (json != null && type.equals("DriverStatisticInfo")) {
            this.role_id = getString(json, "role_id");
            this.role_name = getString(json, "role_name");
            // The JSON key is spelled count_tody, as in the payload sample above, while the field
            // is count_today.
            this.count_today = getString(json, "count_tody");
            this.count_total = getString(json, "count_total");
            this.day_time = getString(json, "day_time");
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

    public String getCount_today() {
        return count_today;
    }

    public void setCount_today(String count_today) {
        this.count_today = count_today;
    }

    public String getCount_total() {
        return count_total;
    }

    public void setCount_total(String count_total) {
        this.count_total = count_total;
    }

    public String getDay_time() {
        return day_time;
    }

    public void setDay_time(String day_time) {
        this.day_time = day_time;
    }

    @Override
    public String toString() {
        return "DriverStatisticInfo{" +
                "role_id='" + role_id + '\'' +
                ", role_name='" + role_name + '\'' +
                ", count_today='" + count_today + '\'' +
                ", count_total='" + count_total + '\'' +
                ", day_time='" + day_time + '\'' +
                '}';
    }
}
