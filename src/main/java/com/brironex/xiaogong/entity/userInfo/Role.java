package com.brironex.xiaogong.entity.userInfo;

import com.brironex.xiaogong.base.BaseEntity;

import org.json.JSONObject;

/**
 * 角色：100001 渣车司机，100002 挖机司机，100003 监理，100004 管理员
 */
public class Role extends BaseEntity {

    private String role_id;
    private String role_name;

    @Override
    public void fromString(JSONObject jsonObject, String tag) {
        if (null == jsonObject || !tag.equals("Role")) {
            return;
        }
        role_id = getString(jsonObject, "role_id");
        role_name = getString(jsonObject, "role_name");
    }

    public String getRole_id() {
        return role_id;
    }

    @Override
    public String toString() {
        return "Role{" +
                "role_id='" + role_id + '\'' +
                ", role_name='" + role_name + '\'' +
                '}';
    }
}
