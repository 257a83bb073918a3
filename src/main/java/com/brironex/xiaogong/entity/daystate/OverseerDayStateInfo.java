/*
 * Groups day-level totals as strings (a count, two confirmation values, a time, a distance and
 * dig_cubic), along with an error code, an error message and a list of per-user rows. Each member
 * is a plain getter or setter with no parsing or checking, so values come back exactly as they
 * were set. The nested UserStatBean holds the same kinds of figures for one user, plus equipment
 * name and note.
 */
package com.brironex.xiaogong.entity.daystate;

import com.brironex.xiaogong.base.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class OverseerDayStateInfo extends BaseEntity {

    private String day_count;
    private String day_overseer_confirm;
    private String day_user_confirm;
    private String day_user_time;
    private String day_distance;
    private String day_dig_cubic;
    private List<UserStatBean> user_stat;

    public String getDay_dig_cubic() {
        return day_dig_cubic;
    }

    public void setDay_dig_cubic(String day_dig_cubic) {
        this.day_dig_cubic = day_dig_cubic;
    }
    /**
     * The error fields are declared further down, after their accessors; Java lets methods use a
     * field declared later in the class, so this placement has no effect.
     */
    public String getErr_code() {
        return err_code;
    }

    public void setErr_code(String err_code) {
        this.err_code = err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    /**
     * Nothing here ties these to the data fields, so one object can hold an error code and totals
     * at the same time.
     */
    private String err_code;
    private String err_msg;
    public String getDay_count() {
        return day_count;
    }

    public void setDay_count(String day_count) {
        this.day_count = day_count;
    }

    public String getDay_overseer_confirm() {
        return day_overseer_confirm;
    }

    public void setDay_overseer_confirm(String day_overseer_confirm) {
        this.day_overseer_confirm = day_overseer_confirm;
    }

    public String getDay_user_confirm() {
        return day_user_confirm;
    }

    public void setDay_user_confirm(String day_user_confirm) {
        this.day_user_confirm = day_user_confirm;
    }

    public String getDay_user_time() {
        return day_user_time;
    }

    public void setDay_user_time(String day_user_time) {
        this.day_user_time = day_user_time;
    }

    public String getDay_distance() {
        return day_distance;
    }

    public void setDay_distance(String day_distance) {
        this.day_distance = day_distance;
    }

    public List<UserStatBean> getUser_stat() {
        return user_stat;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through getUser_stat.
     */
    public void setUser_stat(List<UserStatBean> user_stat) {
        this.user_stat = user_stat;
    }

    /**
     * Being a static nested class, a row can be created without an outer instance. It implements
     * Serializable and every field is a String, so a row can go through Java serialization on its
     * own.
     */
    public static class UserStatBean implements Serializable {

        private String user_id;
        private String user_name;
        private String equip_name;
        private String equip_note;
        private String user_count;
        private String overseer_confirm;
        private String user_confirm;
        private String user_time;
        private String distance;
        private String digger_name;
        private String dig_cubic;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getEquip_name() {
            return equip_name;
        }

        /**
         * These accessors sit between getEquip_name and setEquip_name; accessor order in a class
         * has no effect on behaviour.
         */
        public String getDig_cubic() {
            return dig_cubic;
        }

        public void setDig_cubic(String dig_cubic) {
            this.dig_cubic = dig_cubic;
        }

        public void setEquip_name(String equip_name) {
            this.equip_name = equip_name;
        }

        public String getEquip_note() {
            return equip_note;
        }

        public void setEquip_note(String equip_note) {
            this.equip_note = equip_note;
        }

        public String getUser_count() {
            return user_count;
        }

        public void setUser_count(String user_count) {
            this.user_count = user_count;
        }

        public String getOverseer_confirm() {
            return overseer_confirm;
        }

        public void setOverseer_confirm(String overseer_confirm) {
            this.overseer_confirm = overseer_confirm;
        }

        public String getUser_confirm() {
            return user_confirm;
        }

        public void setUser_confirm(String user_confirm) {
            this.user_confirm = user_confirm;
        }

        public String getUser_time() {
            return user_time;
        }

        public void setUser_time(String user_time) {
            this.user_time = user_time;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getDigger_name() {
            return digger_name;
        }

        public void setDigger_name(String digger_name) {
            this.digger_name = digger_name;
        }
    }
}
