/*
 * Shows the user page. initView inflates the layout, looks up the views, attaches one shared click
 * handler, then loads the stored account and password and requests the agent list. The stored
 * password reaches the edit box through a message to a main-looper Handler. Save sends the typed
 * password to Commander.modifyPasswd, and Logout calls Commander.logout, going to LoginActivity on
 * code 0. The technology entry phones the first agent, using mAgentTel, which only getAgents
 * fills.
 */
package com.brironex.xiaogong.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brironex.xiaogong.R;
import com.brironex.xiaogong.activity.LoginActivity;
import com.brironex.xiaogong.base.BaseFragment;
import com.brironex.xiaogong.entity.Agent;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.utils.SharedpreferencesUtil;
import com.brironex.xiaogong.utils.UIUtils;

import java.util.List;

/**
 *@description 首页用户的Frgment
 */

public class HomePageUserFragment extends BaseFragment {
    private View mView;
    /**
     * Message code that makes mHandler copy mPwd into the password box.
     */
    private static final int MODIFY_PWD = 101;
    private TextView mTvAccountNumber;
    private EditText mEtPwdNumber;
    private TextView mTvSave;
    private TextView mTvLogout;
    private TextView mTvComplain;
    private TextView mTvIdea;
    private TextView mTvTechnology;
    private TextView mTvVersion;
    private String mPwd;
    /**
     * Stays null until getAgents returns code 0 with a non-empty list. Until then, tapping the
     * technology entry does nothing.
     */
    private String mAgentTel = null;

    @Override
    public View initView() {
        mView = inflate(R.layout.fragment_home_page_user);
        // initViews must run first, because setListener and getData both use the view fields it
        // assigns.
        initViews();
        setListener();
        getData();
        return mView;
    }

    private void initViews() {
        mTvAccountNumber = mView.findViewById(R.id.tv_account_number);
        mEtPwdNumber = mView.findViewById(R.id.et_pwd_number);
        mTvSave = mView.findViewById(R.id.tv_save);
        mTvLogout = mView.findViewById(R.id.tv_logout);
        mTvComplain = mView.findViewById(R.id.tv_complain);
        mTvIdea = mView.findViewById(R.id.tv_idea);
        mTvTechnology = mView.findViewById(R.id.tv_technology);
        mTvVersion = mView.findViewById(R.id.tv_version);
        // The version label is a fixed literal and is not read from the installed package.
        mTvVersion.setText("当前版本:" + "1.0.7.1.7");
    }

    private void setListener() {
        // All five views share mListener, which tells the clicks apart by comparing view identity.
        preventRepeateClick(mTvSave, mListener);
        preventRepeateClick(mTvLogout, mListener);
        preventRepeateClick(mTvComplain, mListener);
        preventRepeateClick(mTvIdea, mListener);
        preventRepeateClick(mTvTechnology, mListener);
    }

    private void getData() {
        // Both lookups default to an empty string, so a missing stored account shows blank text
        // and a missing password leaves the box empty.
        String account = SharedpreferencesUtil.getString(mActivity, "account", "");
        mPwd = SharedpreferencesUtil.getString(mActivity, "pwd", "");
        mTvAccountNumber.setText(account);
        // The message is queued, so the password is written into the box on the main looper after
        // getData has already returned.
        mHandler.sendEmptyMessage(MODIFY_PWD);
        getAgents();
    }
    private void modifyPwd() {
        String pwd = mEtPwdNumber.getText().toString();
        // TextUtils.isEmpty only rejects null or zero length, so a password made only of spaces is
        // still sent.
        if(TextUtils.isEmpty(pwd)){
            UIUtils.showToast("密码不能为空!");
            return ;
        }
        Commander.getInstance().modifyPasswd(pwd, new HttpResponseCallback() {
            @Override
            public void onResponse(int code, Object result) {
                // Only code 0 produces feedback. Any other code ends silently with no message.
                if(code ==0){
                    UIUtils.showToast("密码修改成功!");
                }
            }
        });
    }
    private void logout() {
        Commander.getInstance().logout(new HttpResponseCallback() {
            @Override
            public void onResponse(int code, Object result) {
                if(code ==0){
                    gotoActivity(LoginActivity.class,null,false,true);
                }
            }
        });
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // MODIFY_PWD is the only message handled; any other code falls through with no action.
            switch (msg.what){
                case MODIFY_PWD:
                    mEtPwdNumber.setText(mPwd);
                    break;
            }
        }
    };
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks on the complain and idea entries reach empty branches and have no effect.
            if(v == mTvSave){
                //修改密码
                modifyPwd();
            }else if(v == mTvLogout){
                //注销
                logout();
            }else if(v == mTvComplain){
                //投诉

            }else if(v == mTvIdea){
                //意见

            }else if(v == mTvTechnology){
                //联系技术
                callAgentPhone();
            }
        }
    };

    private void getAgents() {
        Commander.getInstance().getAgents(new HttpResponseCallback<List<Agent>>() {
            @Override
            public void onResponse(int code, List<Agent> result) {
                if(code ==0){
                    if(result !=null && !result.isEmpty()){
                        // Only the first agent in the list is used; any later agents are ignored.
                        Agent agent = result.get(0);
                        //联系技术电话
                        mAgentTel = agent.getAgent_tel();
                    }
                }
            }
        });
    }
    /**
     * 跳转的电话app
     */
    private void callAgentPhone() {
        // With no number loaded yet, the tap is ignored, and no call or dialer is started.
        if (!TextUtils.isEmpty(mAgentTel)) {
            //未授予拨打电话权限时打开拨号界面，由用户拨出
            boolean canCall = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED;
            // ACTION_CALL places the call directly when the CALL_PHONE permission is granted.
            // Otherwise ACTION_DIAL opens the dialer with the number filled in, and the user
            // starts the call.
            Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
            // The tel: scheme is what lets the dialer or call action take the number from the
            // intent data.
            intent.setData(Uri.parse("tel:" + mAgentTel));
            startActivity(intent);
        }

    }
}
