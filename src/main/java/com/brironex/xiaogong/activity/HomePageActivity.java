/*
 * Hosts the main screen as three tabs (statistic, metering, user) whose fragments share the
 * container R.id.fl. Each tab switch hides every fragment created so far, then adds the chosen one
 * on first use or shows the cached instance. The statistic and metering tabs pick their fragment
 * from the role id held in DataPool, while the user tab always uses one fragment. On API 23 and
 * later it also requests runtime permissions and hands any denied ones to PermissionUtils. The
 * back key needs two presses within 1.5 seconds to finish, and destruction disconnects Commander.
 */
package com.brironex.xiaogong.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brironex.xiaogong.R;
import com.brironex.xiaogong.base.BaseActivity;
import com.brironex.xiaogong.entity.userInfo.UserInfo;
import com.brironex.xiaogong.fragment.HomePageUserFragment;
import com.brironex.xiaogong.fragment.administrators.CalculateAdministratorsFragment;
import com.brironex.xiaogong.fragment.administrators.HomePageAdministratorsFragment;
import com.brironex.xiaogong.fragment.digger.DiggerCalculateFragment;
import com.brironex.xiaogong.fragment.digger.HomePageDiggerFragment;
import com.brironex.xiaogong.fragment.driver.DriverCalculateFragment;
import com.brironex.xiaogong.fragment.driver.HomepageDriverFragment;
import com.brironex.xiaogong.fragment.overseer.HomePageOverseerFragment;
import com.brironex.xiaogong.fragment.overseer.OverseerCalculateFragment;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.utils.DataPool;
import com.brironex.xiaogong.utils.Logger;
import com.brironex.xiaogong.utils.rxpermissions2.Permission;
import com.brironex.xiaogong.utils.rxpermissions2.PermissionUtils;
import com.brironex.xiaogong.utils.rxpermissions2.RxPermissions;
import com.hjq.toast.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomePageActivity extends BaseActivity {
    /**
     * Tab indexes passed to setTabSelection and stored in mCurrentSelection.
     */
    private static final int STATISTIC = 0;
    private static final int METERAGE = 1;
    private static final int USER = 2;
    /**
     * Starts at -1 so the first setTabSelection(STATISTIC) call in initView never takes the
     * same-index early return.
     */
    private int mCurrentSelection = -1;
    private FragmentManager mFragmentManager;
    private HomepageDriverFragment mHomepageDriverFragment;//司机主页
    private HomePageDiggerFragment mHomePageDiggerFragment;//挖机主页
    private HomePageUserFragment mHomePageUserFragment;//用户我的主页
    private HomePageOverseerFragment mHomePageOverseerFragment;//监工主页
    private HomePageAdministratorsFragment mHomePageAdministratorsFragment;//管理员主页
    private DriverCalculateFragment mDriverCalculateFragment;//司机计量主页
    private DiggerCalculateFragment mDiggerCalculateFragment;//挖机计量主页
    private OverseerCalculateFragment mOverseerCalculateFragment;//监工计量主页
    private CalculateAdministratorsFragment mCalculateAdministratorsFragment;//管理员计量主页
    private LinearLayout mLlStatistic;//统计
    private LinearLayout mLlMeterage;//计量
    private LinearLayout mLlUser;//我的
    /**
     * What value mHandler watches for; it only needs to differ from any other message this handler
     * gets.
     */
    private static final int EXIT_APP = -1;//退出app
    /**
     * True only in the 1500 ms after a first back press; a second press while it is true finishes
     * the activity.
     */
    private boolean isExit = false;
    /**
     * Built with the no-argument constructor during field setup, so it is bound to the looper of
     * the thread that creates the activity; it only resets isExit when the delayed EXIT_APP
     * message arrives.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == EXIT_APP) {
                isExit = false;
            }
        }
    };
    private UserInfo mUserInfo;

    //初始化布局
    @Override
    public void initView(Bundle savedInstanceState) {
        // Keeps the screen on for as long as this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_home_page);
        // Must be set before setTabSelection, which begins its transactions on this manager.
        mFragmentManager = getSupportFragmentManager();
        initViews();
        setListener();
        //获取当前用户的信息
        mUserInfo = DataPool.getUserInfo();
        // Shows the role-based statistic fragment as the starting tab; the tabs' click listeners
        // are already attached by setListener above.
        setTabSelection(STATISTIC);
        // Runtime permission requests only exist from API 23 (M), so older devices skip the whole
        // request flow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mPermissionUtils == null) {
                mPermissionUtils = new PermissionUtils();
            }
            checkPermissionRequest(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    //退出app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are always consumed here, so the system never gets the default back
        // handling; exitApp decides whether to finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        Logger.i("unBindService--");
        // Closes the connection opened through Commander (LoginActivity calls connectMQTT before
        // opening this screen).
        Commander.getInstance().disConnect();
        // A null token removes every pending message, so a queued EXIT_APP cannot reach the
        // handler after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //初始化控件
    private void initViews() {
        mLlStatistic = findViewById(R.id.ll_statistics);
        mLlMeterage = findViewById(R.id.ll_meterage);
        mLlUser = findViewById(R.id.ll_user);
    }

    //设置监听器
    private void setListener() {
        // All three tabs share one listener, which tells them apart by comparing the clicked view
        // to each field.
        preventRepeateClick(mLlStatistic, mListener);
        preventRepeateClick(mLlMeterage, mListener);
        preventRepeateClick(mLlUser, mListener);
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mLlStatistic) {
                setTabSelection(STATISTIC);
            } else if (v == mLlMeterage) {
                setTabSelection(METERAGE);
            } else if (v == mLlUser) {
                setTabSelection(USER);
            }
        }
    };

    //设置fragment
    private void setTabSelection(int index) {
        // Re-tapping the current tab does nothing, so its transaction is never rebuilt.
        if (index == mCurrentSelection) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Hiding everything first means only the fragment added or shown below is visible;
        // fragments are hidden, never removed, so their state is kept.
        hideFragments(transaction);
        switch (index) {
            case STATISTIC://首页
                setStatistic(transaction);
                break;
            case METERAGE://计量
                setMetering(transaction);
                break;
            case USER://用户
                // Created lazily on first selection and kept in the field, so later selections
                // just show the same instance.
                if (null == mHomePageUserFragment) {
                    mHomePageUserFragment = new HomePageUserFragment();
                    transaction.add(R.id.fl, mHomePageUserFragment);
                } else {
                    transaction.show(mHomePageUserFragment);
                }
                break;
            default:
                break;
        }
        // Allowing state loss lets the switch go through even after the activity state has been
        // saved, instead of throwing.
        transaction.commitAllowingStateLoss();
        // Runs the commit at once, so the chosen fragment is attached and visible before this
        // method returns.
        mFragmentManager.executePendingTransactions();
        // Updated even when setStatistic or setMetering returned without adding anything, as
        // happens with an empty role id.
        mCurrentSelection = index;
        Logger.i("setTabSelection-mCurrentSelection:" + mCurrentSelection);
    }

    //显示计量的界面
    private void setMetering(FragmentTransaction transaction) {
        //获取当前用户的角色类型
        String roleId = DataPool.getRoleId();
        // With no role id nothing is added or shown, so after hideFragments the container stays
        // blank for this tab.
        if (TextUtils.isEmpty(roleId)) return;
        // The role id is matched by exact string; any value other than these four shows nothing on
        // the metering tab.
        if (roleId.equals("100001")) {
            if (null == mDriverCalculateFragment) {
                mDriverCalculateFragment = new DriverCalculateFragment();
                transaction.add(R.id.fl, mDriverCalculateFragment);
            } else {
                transaction.show(mDriverCalculateFragment);
            }
        } else if (roleId.equals("100002")) {
            if (null == mDiggerCalculateFragment) {
                mDiggerCalculateFragment = new DiggerCalculateFragment();
                transaction.add(R.id.fl, mDiggerCalculateFragment);
            } else {
                transaction.show(mDiggerCalculateFragment);
            }
        } else if (roleId.equals("100003")) {
            if (null == mOverseerCalculateFragment) {
                mOverseerCalculateFragment = new OverseerCalculateFragment();
                transaction.add(R.id.fl, mOverseerCalculateFragment);
            } else {
                transaction.show(mOverseerCalculateFragment);
            }
        } else if (roleId.equals("100004")) {
            if (null == mCalculateAdministratorsFragment) {
                mCalculateAdministratorsFragment = new CalculateAdministratorsFragment();
                transaction.add(R.id.fl, mCalculateAdministratorsFragment);
            } else {
                transaction.show(mCalculateAdministratorsFragment);
            }
        }
    }

    //显示统计的界面
    private void setStatistic(FragmentTransaction transaction) {
        //获取当前用户的角色类型
        String roleId = DataPool.getRoleId();
        // Same guard as in setMetering: an empty role id leaves the statistic tab blank.
        if (TextUtils.isEmpty(roleId)) return;
        // Same four role ids as setMetering, each mapped to its own home fragment, cached in a
        // separate field from its metering counterpart.
        if (roleId.equals("100001")) {
            if (null == mHomepageDriverFragment) {
                mHomepageDriverFragment = new HomepageDriverFragment();
                transaction.add(R.id.fl, mHomepageDriverFragment);
            } else {
                transaction.show(mHomepageDriverFragment);
            }
        } else if (roleId.equals("100002")) {
            if (null == mHomePageDiggerFragment) {
                mHomePageDiggerFragment = new HomePageDiggerFragment();
                transaction.add(R.id.fl, mHomePageDiggerFragment);
            } else {
                transaction.show(mHomePageDiggerFragment);
            }
        } else if (roleId.equals("100003")) {
            if (null == mHomePageOverseerFragment) {
                mHomePageOverseerFragment = new HomePageOverseerFragment();
                transaction.add(R.id.fl, mHomePageOverseerFragment);
            } else {
                transaction.show(mHomePageOverseerFragment);
            }
        } else if (roleId.equals("100004")) {
            if (null == mHomePageAdministratorsFragment) {
                mHomePageAdministratorsFragment = new HomePageAdministratorsFragment();
                transaction.add(R.id.fl, mHomePageAdministratorsFragment);
            } else {
                transaction.show(mHomePageAdministratorsFragment);
            }
        }
    }

    /**
     * Queues hide operations for all nine fragment fields that are non-null; fields never created
     * are skipped, and the transaction is not committed here.
     */
    public void hideFragments(FragmentTransaction transaction) {
        if (null == transaction) return;
        if (null != mHomePageOverseerFragment) {
            transaction.hide(mHomePageOverseerFragment);
        }
        if (null != mOverseerCalculateFragment) {
            transaction.hide(mOverseerCalculateFragment);
        }
        if (null != mCalculateAdministratorsFragment) {
            transaction.hide(mCalculateAdministratorsFragment);
        }
        if (null != mHomePageAdministratorsFragment) {
            transaction.hide(mHomePageAdministratorsFragment);
        }
        if (null != mHomePageUserFragment) {
            transaction.hide(mHomePageUserFragment);
        }
        if (null != mHomePageDiggerFragment) {
            transaction.hide(mHomePageDiggerFragment);
        }
        if (null != mDriverCalculateFragment) {
            transaction.hide(mDriverCalculateFragment);
        }
        if (null != mDiggerCalculateFragment) {
            transaction.hide(mDiggerCalculateFragment);
        }
        if (null != mHomepageDriverFragment) {
            transaction.hide(mHomepageDriverFragment);
        }
    }


    /**
     * Maps each requested permission name to a label suffix, passed to openAppDetails along with
     * the denied names.
     */
    private HashMap<String, String> mPermissions;
    private PermissionUtils mPermissionUtils;

    //权限的请求
    public void checkPermissionRequest(AppCompatActivity context) {
        //缓存
        if (null == mPermissions) {
            // Reused between calls and cleared, so a second call starts from just the six entries
            // below.
            mPermissions = new HashMap<>();
        } else {
            mPermissions.clear();
        }
        mPermissions.put("android.permission.WRITE_EXTERNAL_STORAGE", "--文件写入");
        mPermissions.put("android.permission.READ_EXTERNAL_STORAGE", "--文件读取");
        mPermissions.put("android.permission.CAMERA", "--相机/拍照");
        mPermissions.put("android.permission.READ_PHONE_STATE", "--获取手机状态");
        mPermissions.put("android.permission.CALL_PHONE", "--拨打电话");
        mPermissions.put("android.permission.ACCESS_FINE_LOCATION", "--定位");
        // Collects denied permission names across the separate results of requestEach; it is
        // captured by the consumer below, one list per call.
        List<String> permissionhasBeenApplys = new ArrayList<>();
        RxPermissions rxPermissions = new RxPermissions(context);
        rxPermissions.setLogging(true);
        // requestEach emits one Permission result per name, so accept runs once for each of these
        // six permissions.
        rxPermissions.requestEach("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.CAMERA",
                "android.permission.READ_PHONE_STATE",
                "android.permission.CALL_PHONE",
                "android.permission.ACCESS_FINE_LOCATION")
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // Each call only acts when the result's name matches, so for any one
                        // result at most one of these lines adds to the list.
                        cachePermission(permissionhasBeenApplys, permission, "android.permission.WRITE_EXTERNAL_STORAGE");
                        cachePermission(permissionhasBeenApplys, permission, "android.permission.READ_EXTERNAL_STORAGE");
                        cachePermission(permissionhasBeenApplys, permission, "android.permission.CAMERA");
                        cachePermission(permissionhasBeenApplys, permission, "android.permission.READ_PHONE_STATE");
                        cachePermission(permissionhasBeenApplys, permission, "android.permission.CALL_PHONE");
                        // The location result is the one that triggers the check; only names
                        // already added to the list by the time it arrives are passed on. Example:
                        // CAMERA denied and the rest granted gives a list of [CAMERA], size 1, so
                        // openAppDetails is called.
                        if (permission.name.equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION")) {
                            if (!permission.granted) {
                                if (permission.shouldShowRequestPermissionRationale) {
                                    permissionhasBeenApplys.add(permission.name);
                                } else {
                                    permissionhasBeenApplys.add(permission.name);
                                }
                            }
                            // When every result seen so far was granted the list is empty and
                            // nothing is opened.
                            if (permissionhasBeenApplys.size() > 0) {
                                mPermissionUtils.openAppDetails(HomePageActivity.this, permissionhasBeenApplys, mPermissions);
                            }
                        }
                    }
                });
    }


    /**
     * Adds the permission's name to the list whenever this result is for permissionName and was
     * not granted, whatever its rationale flag is.
     */
    private void cachePermission(List<String> permissionhasBeenApplys, Permission permission, String permissionName) {
        // Names are compared ignoring case.
        if (permission.name.equalsIgnoreCase(permissionName)) {
            if (!permission.granted) {
                if (permission.shouldShowRequestPermissionRationale) {
                    permissionhasBeenApplys.add(permission.name);
                } else {
                    permissionhasBeenApplys.add(permission.name);
                }
            }
        }
    }


    //双击退出app
    private void exitApp() {
        // First press: show the hint, set the flag and schedule its reset in 1500 ms; a press
        // after the reset starts over.
        if (!isExit) {
            ToastUtils.show("再按一次退出");
            isExit = true;
            mHandler.sendEmptyMessageDelayed(EXIT_APP, 1500);
        } else {
            // Second press inside the window; onDestroy then disconnects Commander and clears the
            // handler.
            finish();
        }
    }
}
