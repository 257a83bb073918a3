/*
 * Decides at startup whether the user goes to the login screen or straight to the home screen. It
 * binds the MQTT service. With no saved "ticket" it opens LoginActivity after a two-second timer;
 * with a ticket it logs in again using the stored account and password. The login and user-info
 * callbacks post message codes to a main-looper Handler, which chains the steps: login success
 * fetches user info, user-info success connects MQTT and opens HomePageActivity, user-info status
 * 1002 repeats the login, and other failures open LoginActivity.
 */
package com.brironex.xiaogong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.brironex.xiaogong.R;
import com.brironex.xiaogong.base.BaseActivity;
import com.brironex.xiaogong.entity.userInfo.UserInfo;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.utils.SharedpreferencesUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {

    /**
     * These are message codes consumed by mHandler, each naming the next step of the auto-login
     * chain.
     */
    private static final int MODIFY_TICKET = 1;
    private static final int MODIFY_USERINFO = 2;
    private static final int LOGIN_SUCCESS = 3;
    private static final int LOGIN_FAIL = 4;

    /**
     * These are kept after the first non-empty read from shared preferences, so a repeated login
     * after status 1002 reuses them.
     */
    private String mAccount;
    private String mPasswd;

    /**
     * The timer is created only on the no-ticket path and is null otherwise, which is why
     * onDestroy checks it before cancelling.
     */
    private Timer mTimer;


    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);

        Commander.getInstance().bindMQTTService();

        // Only the presence of a saved ticket is checked; its value is not used, and a fresh login
        // with account and password is made instead.
        String ticket = SharedpreferencesUtil.getString(mActivity, "ticket", null);

        if (ticket == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread after 2000 ms; cancelling the timer in onDestroy
                    // stops it if the activity closes first.
                    gotoActivity(LoginActivity.class, null, false, true);
                }
            }, 2000);
        } else {
            getTicket();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued chain steps so none of them runs after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * The handler is bound to the main looper, so the follow-up step for each network callback
     * runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MODIFY_TICKET: {
                    getTicket();
                    break;
                }
                case MODIFY_USERINFO: {
                    getUserInfo();
                    break;
                }
                case LOGIN_SUCCESS: {
                    Commander.getInstance().connectMQTT();
                    gotoActivity(HomePageActivity.class, null, false, true);
                    break;
                }
                case LOGIN_FAIL: {
                    //自动登录失败，转到登录界面
                    gotoActivity(LoginActivity.class, null, false, true);
                    break;
                }
            }
        }
    };

    private void getUserInfo() {
        Commander.getInstance().getUserInfo(new HttpResponseCallback<UserInfo>() {
            @Override
            public void onResponse(int status, UserInfo userInfo) {
                // Status 1002 starts a new login instead of failing, for example: login ok, then
                // user info 1002, then login again, then user info 0, then the home screen.
                if (status == 0) {
                    mHandler.sendEmptyMessage(LOGIN_SUCCESS);
                } else if (status == 1002) {
                    mHandler.sendEmptyMessage(MODIFY_TICKET);
                } else {
                    mHandler.sendEmptyMessage(LOGIN_FAIL);
                }

            }
        });
    }


    private void getTicket() {
        //如果启动没有保存account，去读取文件
        if (TextUtils.isEmpty(mAccount)) {
            mAccount = SharedpreferencesUtil.getString(mActivity, "account", null);
        }
        //如果启动没有保存密码，去读取文件
        if (TextUtils.isEmpty(mPasswd)) {
            mPasswd = SharedpreferencesUtil.getString(mActivity, "pwd", null);
        }
        Commander.getInstance().login(mAccount, mPasswd, new HttpResponseCallback<String>() {
            @Override
            public void onResponse(int status, String ticket) {
                // The returned ticket string is not stored here; success only moves on to the
                // user-info request.
                if (status == 0) {
                    mHandler.sendEmptyMessage(MODIFY_USERINFO);
                } else {
                    mHandler.sendEmptyMessage(LOGIN_FAIL);
                }
            }
        });
    }

}
