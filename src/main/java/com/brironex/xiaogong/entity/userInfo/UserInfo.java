package com.brironex.xiaogong.entity.userInfo;

import com.brironex.xiaogong.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends BaseEntity {

    private String user_id;
    private String mqtt_topic;
    private List<Site> sites;

    @Override
    public void fromString(JSONObject jsonObject, String tag) {
        if (null == jsonObject || !tag.equals("UserInfo")) {
            return;
        }
        user_id = getString(jsonObject, "user_id");
        mqtt_topic = getString(jsonObject, "mqtt_topic");
        JSONArray siteList = getJSONArray(jsonObject, "sites");
        sites = new ArrayList<>();
        if (null != siteList) {
            for (int i = 0; i < siteList.length(); i++) {
                try {
                    JSONObject siteJsonObject = siteList.getJSONObject(i);
                    Site site = new Site();
                    site.fromString(siteJsonObject, "Site");
                    sites.add(site);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getUser_id() {
        return user_id;
    }

    public String getMqtt_topic() {
        return mqtt_topic;
    }

    public List<Site> getSites() {
        return sites;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "user_id='" + user_id + '\'' +
                ", mqtt_topic='" + mqtt_topic + '\'' +
                ", sites=" + sites +
                '}';
    }
}
