package com.brironex.xiaogong.utils;

import com.brironex.xiaogong.entity.userInfo.Role;
import com.brironex.xiaogong.entity.userInfo.Site;
import com.brironex.xiaogong.entity.userInfo.UserInfo;

import java.util.List;

/**
 * 运行时数据缓存
 */
public class DataPool {
    private static String mTicket;
    private static UserInfo mUserInfo;
    private static String mWorkOrderId;
    private static byte[] mDiggerPhotoData;

    public static String getTicket() {
        return mTicket;
    }

    public static void setTicket(String ticket) {
        mTicket = ticket;
    }

    public static UserInfo getUserInfo() {
        return mUserInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public static void setWorkOrderId(String workOrderId) {
        mWorkOrderId = workOrderId;
    }

    public static byte[] getDiggerPhotoData() {
        return mDiggerPhotoData;
    }

    //CaptureService 拍照后写入
    public static void setDiggerPhotoData(byte[] data) {
        mDiggerPhotoData = data;
    }

    public static String getUserId() {
        return mUserInfo == null ? null : mUserInfo.getUser_id();
    }

    public static String getSiteId() {
        Site site = getFirstSite();
        return site == null ? null : site.getSite_id();
    }

    public static String getRoleId() {
        Site site = getFirstSite();
        if (site == null) {
            return null;
        }
        List<Role> roles = site.getRoles();
        if (roles == null || roles.isEmpty()) {
            return null;
        }
        return roles.get(0).getRole_id();
    }

    private static Site getFirstSite() {
        if (mUserInfo == null) {
            return null;
        }
        List<Site> sites = mUserInfo.getSites();
        if (sites == null || sites.isEmpty()) {
            return null;
        }
        return sites.get(0);
    }
}
