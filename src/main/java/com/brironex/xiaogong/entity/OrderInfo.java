/*
 * Holds one haul order: the digger and truck with their drivers, the site overseer, the time of
 * each step, the current step, a photo's time and URLs, and a distance. fromString copies each
 * value out of a JSON object as a string, and the getters and setters expose them one to one; no
 * field is parsed or checked, so times, URLs and the distance stay in the text form the server
 * sends.
 */
package com.brironex.xiaogong.entity;

import com.brironex.xiaogong.base.BaseEntity;

import org.json.JSONObject;

public class OrderInfo extends BaseEntity {

    /*{
            "func": "OrderInfo",
            "detail": {
                "digger": "WJ004",
                    "truck": "PC078",
                    "digger_driver": "张三",
                    "truck_driver": "李四",
                    "overseer": "王五",
                    "begin_time": "yyyy-MM-dd HH:mm:ss",
                    "confirm_dig_time": "yyyy-MM-dd HH:mm:ss",
                    "dig_done_time": "yyyy-MM-dd HH:mm:ss"，
                    "dumping_time": "yyyy-MM-dd HH:mm:ss",
                    "confirm_time": "yyyy-MM-dd HH:mm:ss",
                    "cur_step": "confirm_dig_time",
                    "photo_time": “yyyy-MM-dd HH:mm:ss",
                    "photo_url" : “http://images.example/123.jpg”,
                    "photo_s_url" : “http://images.example/s123.jpg”,
                    "distance" : “12.3km"
            }
    }*/

    private String begin_time;        // 挖机领单时间
    private String confirm_dig_time;  // 装车驾驶员确认时间
    private String confirm_time;      // 卸货确认完成时间
    private String cur_step;          // 订单状态,begin_time | confirm_time | confirm_dig | dig_done | dumping_time
    private String dig_done_time;     // 装货完成时间
    private String digger;            // 挖机设备编号
    private String digger_driver;     // 挖机操作驾驶员
    private String dumping_time;      // 计划卸货时间
    private String overseer;          // 倾卸点管理员
    private String photo_s_url;       // 缩略图uri
    private String photo_time;        // 拍照时间
    private String photo_url;         // 原始图片uri
    private String truck;             // 渣车设备编号
    private String truck_driver;      // 渣车驾驶员
    private String distance;          // 与当前定位距离


    /**
     * Acts only when type is "OrderInfo"; type must not be null, and a null json or another type
     * leaves the object unchanged. When it acts it reassigns all fifteen fields, so reusing an
     * object for a newer payload clears any field whose key is missing. Example: a payload
     * carrying begin_time and confirm_dig_time but no dumping_time or confirm_time leaves those
     * last two null.
     */
    @Override
    public void fromString(JSONObject json, String type) {
        if (json != null && type.equals("OrderInfo")) {
            // getString returns null for a missing key, so each assignment below can store null
            // without throwing; numbers in json are stored in their string form.
            this.begin_time = getString(json, "begin_time");
            this.confirm_dig_time = getString(json, "confirm_dig_time");
            this.confirm_time = getString(json, "confirm_time");
            // Stored verbatim, e.g. "confirm_dig_time" in the sample payload; nothing here maps it
            // to a state, so callers compare the raw string.
            this.cur_step = getString(json, "cur_step");
            this.dig_done_time = getString(json, "dig_done_time");
            this.digger = getString(json, "digger");
            this.digger_driver = getString(json, "digger_driver");
            this.dumping_time = getString(json, "dumping_time");
            this.overseer = getString(json, "overseer");
            this.truck = getString(json, "truck");
            this.truck_driver = getString(json, "truck_driver");
            this.photo_time = getString(json, "photo_time");
            // Both photo URLs are kept as given; no URL is built or validated here.
            this.photo_url = getString(json, "photo_url");
            this.photo_s_url = getString(json, "photo_s_url");
            // Distance arrives as text with its unit, such as "12.3km", and is not split into
            // number and unit.
            this.distance = getString(json, "distance");

        }
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getConfirm_dig_time() {
        return confirm_dig_time;
    }

    public void setConfirm_dig_time(String confirm_dig_time) {
        this.confirm_dig_time = confirm_dig_time;
    }

    public String getConfirm_time() {
        return confirm_time;
    }

    public void setConfirm_time(String confirm_time) {
        this.confirm_time = confirm_time;
    }

    /**
     * Returns the raw step string; null when the last parse lacked cur_step or no parse has run.
     */
    public String getCur_step() {
        return cur_step;
    }

    public void setCur_step(String cur_step) {
        this.cur_step = cur_step;
    }

    public String getDig_done_time() {
        return dig_done_time;
    }

    public void setDig_done_time(String dig_done_time) {
        this.dig_done_time = dig_done_time;
    }

    public String getDigger() {
        return digger;
    }

    public void setDigger(String digger) {
        this.digger = digger;
    }

    public String getDigger_driver() {
        return digger_driver;
    }

    public void setDigger_driver(String digger_driver) {
        this.digger_driver = digger_driver;
    }

    public String getDumping_time() {
        return dumping_time;
    }

    public void setDumping_time(String dumping_time) {
        this.dumping_time = dumping_time;
    }

    public String getOverseer() {
        return overseer;
    }

    public void setOverseer(String overseer) {
        this.overseer = overseer;
    }

    public String getTruck() {
        return truck;
    }

    public void setTruck(String truck) {
        this.truck = truck;
    }

    public String getTruck_driver() {
        return truck_driver;
    }

    public void setTruck_driver(String truck_driver) {
        this.truck_driver = truck_driver;
    }

    public String getPhoto_time() {
        return photo_time;
    }

    public void setPhoto_time(String photo_time) {
        this.photo_time = photo_time;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public String getPhoto_s_url() {
        return photo_s_url;
    }

    public void setPhoto_s_url(String photo_s_url) {
        this.photo_s_url = photo_s_url;
    }

    /**
     * Returns text like "12.3km", or null if unset.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Lists all fifteen fields in the order fromString reads them; string concatenation prints an
     * unset field as null.
     */
    @Override
    public String toString() {
        return "OrderInfo{" +
                "begin_time='" + begin_time + '\'' +
                ", confirm_dig_time='" + confirm_dig_time + '\'' +
                ", confirm_time='" + confirm_time + '\'' +
                ", cur_step='" + cur_step + '\'' +
                ", dig_done_time='" + dig_done_time + '\'' +
                ", digger='" + digger + '\'' +
                ", digger_driver='" + digger_driver + '\'' +
                ", dumping_time='" + dumping_time + '\'' +
                ", overseer='" + overseer + '\'' +
                ", truck='" + truck + '\'' +
                ", truck_driver='" + truck_driver + '\'' +
                ", photo_time='" + photo_time + '\'' +
                ", photo_url='" + photo_url + '\'' +
                ", photo_s_url='" + photo_s_url + '\'' +
                ", distance='" + distance + '\'' +
                '}';
    }
}
