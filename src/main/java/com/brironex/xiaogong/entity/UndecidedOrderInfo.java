/*
 * Holds a pending order as read from JSON: its id, step, start time, vehicles, drivers and
 * thumbnail URL. fromString fills the fields as strings, and the getters and setters pass them
 * through unchanged without parsing or checking.
 */
package com.brironex.xiaogong.entity;

import com.brironex.xiaogong.base.BaseEntity;

import org.json.JSONObject;

public class UndecidedOrderInfo extends BaseEntity {
    private String begin_time;       // 领单时间
    private String truck_driver;     // 渣车驾驶员
    private String cur_step;         // 当前进度，begin_time | confirm_time  ( 挖车已经开始接单，挖车的驾驶员未操作 )
    private String order_id;         // 唯一码-初始化生成，方便管理
    private String truck;            // 渣车设备编号
    private String digger;           // 挖机设备编号
    private String digger_driver;    // 挖机操作驾驶员
    private String photo_s_url;      // 缩略图uri
    private String photo_url;        // 原始图片uri

    /**
     * Acts only when type is "UndecidedOrderInfo"; type must not be null, and a null json or
     * another type leaves the object unchanged. It reassigns the time, driver, step, id, vehicle
     * and thumbnail fields, each becoming null when its key is absent.
     */
    @Override
    public void fromString(JSONObject json, String type) {
        if (json != null && type.equals("UndecidedOrderInfo")) {
            this.begin_time = getString(json, "begin_time");
            this.truck_driver = getString(json, "truck_driver");
            // Stored as the raw step string; no mapping to a state happens here.
            this.cur_step = getString(json, "cur_step");
            // order_id is read like the other fields, as a string; its presence is not checked, so
            // getOrder_id can return null.
            this.order_id = getString(json, "order_id");
            this.truck = getString(json, "truck");
            this.digger = getString(json, "digger");
            this.digger_driver = getString(json, "digger_driver");
            this.photo_s_url = getString(json, "photo_s_url");
        }
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getTruck_driver() {
        return truck_driver;
    }

    public void setTruck_driver(String truck_driver) {
        this.truck_driver = truck_driver;
    }

    public String getCur_step() {
        return cur_step;
    }

    public void setCur_step(String cur_step) {
        this.cur_step = cur_step;
    }

    /**
     * Null until a parse supplies order_id or setOrder_id is called.
     */
    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getTruck() {
        return truck;
    }

    public void setTruck(String truck) {
        this.truck = truck;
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

    public String getPhoto_s_url() {
        return photo_s_url;
    }

    public void setPhoto_s_url(String photo_s_url) {
        this.photo_s_url = photo_s_url;
    }

    /**
     * Prints the fields fromString fills, in the same order; unset ones appear as null.
     */
    @Override
    public String toString() {
        return "UndecidedOrderInfo{" +
                "begin_time='" + begin_time + '\'' +
                ", truck_driver='" + truck_driver + '\'' +
                ", cur_step='" + cur_step + '\'' +
                ", order_id='" + order_id + '\'' +
                ", truck='" + truck + '\'' +
                ", digger='" + digger + '\'' +
                ", digger_driver='" + digger_driver + '\'' +
                ", photo_s_url='" + photo_s_url + '\'' +
                '}';
    }
}
