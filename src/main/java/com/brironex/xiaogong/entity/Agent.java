package com.brironex.xiaogong.entity;

import com.brironex.xiaogong.base.BaseEntity;

import org.json.JSONObject;

/**
 * 代理商（技术支持电话）
 */
public class Agent extends BaseEntity {

    private String agent_tel;

    @Override
    public void fromString(JSONObject json, String tag) {
        if (json != null && tag.equals("Agent")) {
            this.agent_tel = getString(json, "agent_tel");
        }
    }

    public String getAgent_tel() {
        return agent_tel;
    }

    @Override
    public String toString() {
        return "Agent{" +
                "agent_tel='" + agent_tel + '\'' +
                '}';
    }
}
