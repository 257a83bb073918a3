/*
 * Signs the user in with an account and password, then loads the user's info before opening the
 * home screen. When the activity resumes, both fields are filled from saved preferences, but only
 * if both stored values are non-empty. A login tap checks that both inputs are non-empty, calls
 * Commander.login, and on success calls getUserInfo, which connects MQTT and opens
 * HomePageActivity.
 */
package com.brironex.xiaogong.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brironex.xiaogong.R;
import com.brironex.xiaogong.base.BaseActivity;
import com.brironex.xiaogong.entity.userInfo.UserInfo;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.utils.Logger;
import com.brironex.xiaogong.utils.SharedpreferencesUtil;
import com.brironex.xiaogong.utils.UIUtils;

public class LoginActivity extends BaseActivity {

    private EditText mEtAccount;
    private EditText mEtPwd;
    private TextView mTvLogin;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        initViews();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lookups default to an empty string, so a missing key counts as empty.
        String account = SharedpreferencesUtil.getString(UIUtils.getAppContext(), "account", "");
        String pwd = SharedpreferencesUtil.getString(UIUtils.getAppContext(), "pwd", "");
        // Runs on every resume, so stored values overwrite whatever is typed whenever both exist.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            return;
        } else {
            mEtAccount.setText(account);
            mEtPwd.setText(pwd);
        }
    }

    private void initViews() {
        mEtAccount = findViewById(R.id.et_account);
        mEtPwd = findViewById(R.id.et_pwd);
        mTvLogin = findViewById(R.id.tv_login);
    }

    private void setListener() {
        preventRepeateClick(mTvLogin, mListener);
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mTvLogin) {
                doClickLogin();
            }
        }
    };


    private void doClickLogin() {
        final String account = mEtAccount.getText().toString();
        String pwd = mEtPwd.getText().toString();
        // Each empty field gets its own toast and no request is sent.
        if (TextUtils.isEmpty(account)) {
            UIUtils.showToast(UIUtils.getString(R.string.tips_account_is_null));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            UIUtils.showToast(UIUtils.getString(R.string.tips_passwd_is_null));
            return;
        }
        Commander.getInstance().login(account, pwd, new HttpResponseCallback<String>() {
            @Override
            public void onResponse(int code, String ticket) {
                Logger.i("doClickLogin--code:" + code + ",ticket:" + ticket);
                // Only code 0 with a non-null ticket moves on; 1001 shows the login-failed toast,
                // and any other code is ignored silently.
                if (code == 0 && ticket != null) {
                    getUserInfo();
                } else if (code == 1001) {
                    UIUtils.showToast(UIUtils.getString(R.string.tips_login_fail));
                }
            }
        });
    }


    /**
     * 得到当前登录用户的信息
     */
    private void getUserInfo() {
        // Success needs code 0 and a non-null UserInfo; everything else shows the failure toast
        // and stays on this screen.
        Commander.getInstance().getUserInfo(new HttpResponseCallback<UserInfo>() {
            @Override
            public void onResponse(int code, UserInfo userInfo) {
                if (code == 0 && userInfo != null) {
                    // The MQTT connection is opened before HomePageActivity starts; that activity
                    // disconnects it in onDestroy.
                    Commander.getInstance().connectMQTT();
                    gotoActivity(HomePageActivity.class, null, false, true);
                } else {
                    UIUtils.showToast(UIUtils.getString(R.string.get_user_info_fail));
                }
            }
        });

    }
}
