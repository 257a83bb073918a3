/*
 * Holds one site with its equipment and roles, parsed from a JSON object tagged "Site". fromString
 * reads site_id and site_name as strings. It then rebuilds both lists, parsing each element of
 * "equips" with Equip.fromString under the tag "Equip", and each element of "roles" with
 * Role.fromString under the tag "Role". Getters and setters expose the fields, and toString prints
 * both nested lists.
 */
package com.brironex.xiaogong.entity.userInfo;

import com.brironex.xiaogong.base.BaseEntity;
import com.brironex.xiaogong.entity.Equip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Site extends BaseEntity {

    private String site_id;
    private String site_name;
    private List<Equip> equips;
    private List<Role> roles;

    @Override
    public void fromString(JSONObject jsonObject, String tag) {
        // Only a non-null object with the tag "Site" is parsed. Otherwise site_id, site_name and
        // both lists keep their earlier values.
        if (null == jsonObject || !tag.equals("Site")) {
            return;
        }
        site_id = getString(jsonObject,"site_id");
        site_name = getString(jsonObject,"site_name");
        JSONArray installationList = getJSONArray(jsonObject, "equips");
        // equips is replaced by a new list even when the array is missing, so after a successful
        // parse it is empty rather than null. This differs from MonthStateInfo.day_stat.
        equips = new ArrayList<>();
        if (null != installationList) {
            for (int i = 0; i < installationList.length(); i++) {
                try {
                    JSONObject operateJsonObject = installationList.getJSONObject(i);
                    Equip equip = new Equip();
                    equip.fromString(operateJsonObject,"Equip");
                    equips.add(equip);
                } catch (JSONException e) {
                    // An element that is not a JSON object is logged and skipped, so equips can
                    // hold fewer entries than the JSON array.
                    e.printStackTrace();
                }
            }
        }
        JSONArray rolesList = getJSONArray(jsonObject, "roles");
        // roles follows the same rule as equips: it is always a new list after a successful parse,
        // empty when "roles" is absent, and bad elements are skipped.
        roles = new ArrayList<>();
        if (null != rolesList) {
            for (int i = 0; i < rolesList.length(); i++) {
                try {
                    JSONObject operateJsonObject = rolesList.getJSONObject(i);
                    Role role = new Role();
                    role.fromString(operateJsonObject,"Role");
                    roles.add(role);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getSite_id() {
        return site_id;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public String getSite_name() {
        return site_name;
    }

    public void setSite_name(String site_name) {
        this.site_name = site_name;
    }

    public List<Equip> getEquips() {
        return equips;
    }

    public void setEquips(List<Equip> equips) {
        this.equips = equips;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    @Override
    public String toString() {
        return "Site{" +
                "site_id='" + site_id + '\'' +
                ", site_name='" + site_name + '\'' +
                ", equips=" + equips +
                ", roles=" + roles +
                '}';
    }
}
