package com.brironex.xiaogong.utils.rxpermissions2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.List;

public class PermissionUtils {

    public PermissionUtils() {
    }

    //提示被拒绝的权限，引导到应用详情页开启
    public void openAppDetails(final Activity activity, List<String> denied, HashMap<String, String> descriptions) {
        StringBuilder message = new StringBuilder("应用需要以下权限，请到 “应用信息 -> 权限” 中开启：\n");
        for (String permission : denied) {
            String description = descriptions == null ? null : descriptions.get(permission);
            message.append("\n").append(permission).append(description == null ? "" : description);
        }
        new AlertDialog.Builder(activity)
                .setMessage(message.toString())
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
