/*
 * Holds one work record as plain strings read from a JSON object, with getters, setters and a
 * debug string. fromString copies 23 named keys into fields of the same name, but only when the
 * caller passes the tag "DayRecords"; any other tag leaves the object as it was. The fields
 * record_id, record_time, digger_id and digger_name are not touched by fromString and get values
 * only through their setters. No value is parsed or checked, so times, coordinates and amounts
 * stay exactly as the JSON text gave them.
 */
package com.brironex.xiaogong.entity.daystate;

import com.brironex.xiaogong.base.BaseEntity;

import org.json.JSONObject;

public class DayRecords extends BaseEntity {

        /**
         * This field and the next three are not assigned by fromString, so they stay null until a
         * setter runs, and toString then prints them as 'null'.
         */
        private String record_id;
        private String record_time;
        private String digger_id;
        private String digger_name;
        /**
         * Two photo addresses come from separate keys, photo_url and photo_s_url; both are kept
         * exactly as given, and neither is checked or resolved here.
         */
        private String photo_url;
        private String photo_s_url;
        private String begin_time;
        private String confirm_time;
        /**
         * Kept as raw text; this class never compares or interprets it.
         */
        private String cur_step;
        /**
         * dig_cubic and distance stay strings, so any arithmetic on them needs a parse first, and
         * Double.parseDouble on a blank or non-numeric value throws NumberFormatException.
         */
        private String dig_cubic;
        private String dig_done_time;
        private String digger;
        private String digger_confirm_time;
        private String digger_driver;
        private String distance;
        /**
         * Read from the JSON key ds_latitude, while DayStateOrderInfo reads its latitude from the
         * key ds_lantitude, so the two classes do not take the coordinate from the same property.
         */
        private String ds_latitude;
        private String ds_longitude;
        private String ds_name;
        private String dumping_time;
        private String order_id;
        private String overseer;
        private String photo_time;
        private String truck;
        private String truck_confirm_time;
        private String truck_driver;
        private String truck_driver_id;
        private String truck_no;

    /**
     * Fills this record from one JSON object, using the key argument as a type tag that must be
     * exactly "DayRecords". If jsonObject is null, the check short-circuits and a null key does no
     * harm; if jsonObject is non-null, a null key throws NullPointerException from key.equals.
     */
    @Override
        public void fromString(JSONObject jsonObject, String key) {
            // Example: fromString(obj, "DayStateInfo") fails this check and returns with every
            // field unchanged, and since there is no else branch the mismatch is silent. A second
            // matching call overwrites all 23 JSON-backed fields and leaves the four setter-only
            // fields alone.
            if (jsonObject!= null&& key.equals("DayRecords")){
                // Each line reads one key into the field of the same name; no field depends on
                // another, so the order of these lines carries no meaning.
                this.begin_time = getString(jsonObject,"begin_time");
                this.confirm_time = getString(jsonObject,"confirm_time");
                this.cur_step = getString(jsonObject,"cur_step");
                this.dig_cubic = getString(jsonObject,"dig_cubic");
                this.dig_done_time = getString(jsonObject,"dig_done_time");
                this.digger = getString(jsonObject,"digger");
                this.digger_confirm_time = getString(jsonObject,"digger_confirm_time");
                this.digger_driver = getString(jsonObject,"digger_driver");
                this.distance = getString(jsonObject,"distance");
                this.ds_latitude = getString(jsonObject,"ds_latitude");
                this.ds_longitude = getString(jsonObject,"ds_longitude");
                this.ds_name = getString(jsonObject,"ds_name");
                this.dumping_time = getString(jsonObject,"dumping_time");
                this.order_id = getString(jsonObject,"order_id");
                this.overseer = getString(jsonObject,"overseer");
                this.photo_time = getString(jsonObject,"photo_time");
                this.truck = getString(jsonObject,"truck");
                this.truck_confirm_time = getString(jsonObject,"truck_confirm_time");
                this.truck_driver = getString(jsonObject,"truck_driver");
                this.truck_driver_id = getString(jsonObject,"truck_driver_id");
                this.truck_no = getString(jsonObject,"truck_no");
                this.photo_url = getString(jsonObject,"photo_url");
                this.photo_s_url = getString(jsonObject,"photo_s_url");
            }
        }
        /**
         * fromString does not fill this field, so it holds whatever setRecord_id last stored, or
         * null before that.
         */
        public String getRecord_id() {
            return record_id;
        }

        /**
         * This setter is the only path in this class that gives record_id a value, and a later
         * fromString call leaves it unchanged.
         */
        public void setRecord_id(String record_id) {
            this.record_id = record_id;
        }

        public String getRecord_time() {
            return record_time;
        }

        public void setRecord_time(String record_time) {
            this.record_time = record_time;
        }

        public String getDigger_id() {
            return digger_id;
        }

        public void setDigger_id(String digger_id) {
            this.digger_id = digger_id;
        }

        public String getDigger_name() {
            return digger_name;
        }

        public void setDigger_name(String digger_name) {
            this.digger_name = digger_name;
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
         * Returns the text exactly as it was read from begin_time, with no date parsing or time
         * zone applied.
         */
        public String getBegin_time() {
            return begin_time;
        }

        public void setBegin_time(String begin_time) {
            this.begin_time = begin_time;
        }

        public String getConfirm_time() {
            return confirm_time;
        }

        public void setConfirm_time(String confirm_time) {
            this.confirm_time = confirm_time;
        }

        public String getCur_step() {
            return cur_step;
        }

        public void setCur_step(String cur_step) {
            this.cur_step = cur_step;
        }

        public String getDig_cubic() {
            return dig_cubic;
        }

        public void setDig_cubic(String dig_cubic) {
            this.dig_cubic = dig_cubic;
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

        public String getDigger_confirm_time() {
            return digger_confirm_time;
        }

        public void setDigger_confirm_time(String digger_confirm_time) {
            this.digger_confirm_time = digger_confirm_time;
        }

        public String getDigger_driver() {
            return digger_driver;
        }

        public void setDigger_driver(String digger_driver) {
            this.digger_driver = digger_driver;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        /**
         * Returns the raw string, or null if no matching fromString call or setter has run;
         * callers that need a number must parse it themselves.
         */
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

        public String getDumping_time() {
            return dumping_time;
        }

        public void setDumping_time(String dumping_time) {
            this.dumping_time = dumping_time;
        }

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getOverseer() {
            return overseer;
        }

        public void setOverseer(String overseer) {
            this.overseer = overseer;
        }

        public String getPhoto_time() {
            return photo_time;
        }

        public void setPhoto_time(String photo_time) {
            this.photo_time = photo_time;
        }

        public String getTruck() {
            return truck;
        }

        public void setTruck(String truck) {
            this.truck = truck;
        }

        public String getTruck_confirm_time() {
            return truck_confirm_time;
        }

        public void setTruck_confirm_time(String truck_confirm_time) {
            this.truck_confirm_time = truck_confirm_time;
        }

        public String getTruck_driver() {
            return truck_driver;
        }

        public void setTruck_driver(String truck_driver) {
            this.truck_driver = truck_driver;
        }

        public String getTruck_driver_id() {
            return truck_driver_id;
        }

        public void setTruck_driver_id(String truck_driver_id) {
            this.truck_driver_id = truck_driver_id;
        }

        public String getTruck_no() {
            return truck_no;
        }

        public void setTruck_no(String truck_no) {
            this.truck_no = truck_no;
        }

    /**
     * Lists all 27 fields in declaration order, each value wrapped in single quotes, so an unset
     * field reads record_id='null' and an empty one reads record_id=''.
     */
    @Override
    public String toString() {
        return "DayRecords{" +
                "record_id='" + record_id + '\'' +
                ", record_time='" + record_time + '\'' +
                ", digger_id='" + digger_id + '\'' +
                ", digger_name='" + digger_name + '\'' +
                ", photo_url='" + photo_url + '\'' +
                ", photo_s_url='" + photo_s_url + '\'' +
                ", begin_time='" + begin_time + '\'' +
                ", confirm_time='" + confirm_time + '\'' +
                ", cur_step='" + cur_step + '\'' +
                ", dig_cubic='" + dig_cubic + '\'' +
                ", dig_done_time='" + dig_done_time + '\'' +
                ", digger='" + digger + '\'' +
                ", digger_confirm_time='" + digger_confirm_time + '\'' +
                ", digger_driver='" + digger_driver + '\'' +
                ", distance='" + distance + '\'' +
                ", ds_latitude='" + ds_latitude + '\'' +
                ", ds_longitude='" + ds_longitude + '\'' +
                ", ds_name='" + ds_name + '\'' +
                ", dumping_time='" + dumping_time + '\'' +
                ", order_id='" + order_id + '\'' +
                ", overseer='" + overseer + '\'' +
                ", photo_time='" + photo_time + '\'' +
                ", truck='" + truck + '\'' +
                ", truck_confirm_time='" + truck_confirm_time + '\'' +
                ", truck_driver='" + truck_driver + '\'' +
                ", truck_driver_id='" + truck_driver_id + '\'' +
                ", truck_no='" + truck_no + '\'' +
                '}';
    }
}
