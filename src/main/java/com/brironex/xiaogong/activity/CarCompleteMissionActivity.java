package com.brironex.xiaogong.activity;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brironex.xiaogong.R;
import com.brironex.xiaogong.base.BaseActivity;
import com.brironex.xiaogong.entity.DriverStatisticInfo;
import com.brironex.xiaogong.entity.OrderInfo;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.utils.DataPool;
import com.brironex.xiaogong.utils.DateTimeUtils;
import com.brironex.xiaogong.utils.Logger;
import com.brironex.xiaogong.utils.SharedpreferencesUtil;
import com.brironex.xiaogong.utils.UIUtils;

/**
 * 车辆端完成卖土任务界面
 * 显示一些统计信息，以及取消或确定按钮
 */
public class CarCompleteMissionActivity extends BaseActivity {

    public static final String CONFIRM = "confirm";
    public static final String CANCEL = "cancel";
    public static final int SENSOR_SHAKE = 1;
    //两次摇动的最小间隔(毫秒)，一次摇动的多个采样只触发一次
    private static final long SHAKE_INTERVAL = 2000;

    private TextView mTvTime;
    private TextView mTvMileage;
    private TextView mTvExcavator;
    private TextView mTvDailyCumulative;
    private TextView mTvDumpingSite;
    private TextView mTvTotalCumulative;
    private TextView mTvSpendingTime;
    private ImageView mIvSwipeCard;
    private TextView mTvCancel;
    private TextView mTvSure;
    private ImageView mIvBack;

    private String mDigger;
    private String mDsName;
    private String mOrderId;
    private String mPhotoUrl;
    private String mPhotosUrl;

    private SensorManager mSensorManager;
    private Vibrator mVibrator;
    private String mUserId;
    private long mLastShakeTime;

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == SENSOR_SHAKE) {
                processSensorEvent();
            }
            return false;
        }
    });

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mTvCancel) {
                finish();
            } else if (v == mTvSure) {
                confirm();
            } else if (v == mIvBack) {
                SharedpreferencesUtil.saveStringWithTag(mActivity, mUserId, "sp_confirm_cancel", CANCEL);
                finish();
            } else if (v == mIvSwipeCard) {
                Bundle bundle = new Bundle();
                bundle.putString("photo_url", mPhotoUrl);
                gotoActivity(PreviewPictureActivity.class, bundle, false, false);
            }
        }
    };

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_car_complete_mission);
        Bundle extras = getIntent().getExtras();
        mOrderId = extras.getString("order_id");
        mDsName = extras.getString("ds_name");
        mPhotosUrl = extras.getString("photo_s_url");
        mPhotoUrl = extras.getString("photo_url");
        mUserId = DataPool.getUserId();
        mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        mVibrator = (Vibrator) mActivity.getSystemService(Activity.VIBRATOR_SERVICE);

        initViews();
        setListener();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerSensorListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterSensorListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        mTvTime = findViewById(R.id.tv_time);
        mTvMileage = findViewById(R.id.tv_mileage);
        mTvExcavator = findViewById(R.id.tv_excavator);
        mTvDailyCumulative = findViewById(R.id.tv_daily_cumulative);
        mTvDumpingSite = findViewById(R.id.tv_dumping_site);
        mTvTotalCumulative = findViewById(R.id.tv_total_cumulative);
        mTvSpendingTime = findViewById(R.id.tv_spending_time);
        mIvSwipeCard = findViewById(R.id.iv_swipe_card);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvSure = findViewById(R.id.tv_sure);
        mIvBack = findViewById(R.id.iv_back);

        if (!TextUtils.isEmpty(mDsName)) {
            mTvDumpingSite.setText(mDsName);
        }
        Glide.with(mActivity).load(mPhotosUrl).error(R.drawable.swipe_card_icon_nomal)
                .into(mIvSwipeCard);
    }

    private void setListener() {
        preventRepeateClick(mTvCancel, mListener);
        preventRepeateClick(mTvSure, mListener);
        preventRepeateClick(mIvBack, mListener);
        preventRepeateClick(mIvSwipeCard, mListener);
    }

    /**
     * 获取一些统计信息
     */
    private void initData() {
        getDriverState();
        getOrderInfo();
    }

    /**
     * 获取司机统计信息
     */
    private void getDriverState() {
        String siteId = DataPool.getSiteId();
        if (TextUtils.isEmpty(siteId)) {
            Logger.e("getDriverState--siteId is null");
        } else {
            Commander.getInstance().myState(siteId, new HttpResponseCallback<DriverStatisticInfo>() {
                @Override
                public void onResponse(int code, final DriverStatisticInfo info) {
                    if (code == 0 && info != null) {
                        UIUtils.runInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                String count_today = info.getCount_today();
                                String count_total = info.getCount_total();

                                if (!TextUtils.isEmpty(count_today)) {
                                    mTvDailyCumulative.setText(count_today + "车");
                                }
                                if (!TextUtils.isEmpty(count_total)) {
                                    mTvTotalCumulative.setText(count_total  + "车");
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 获取订单信息
     */
    private void getOrderInfo() {
        if (TextUtils.isEmpty(mOrderId)) {
            Logger.e("getOrderInfo--mOrderId is null");
        } else {
            Commander.getInstance().getOrderInfo(mOrderId, new HttpResponseCallback<OrderInfo>() {
                @Override
                public void onResponse(int code, final OrderInfo info) {
                    if (code == 0 && info != null) {
                        UIUtils.runInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                String digger = info.getDigger();
                                mDigger = digger;

                                String beginTime = info.getBegin_time();
                                String dumpingTime = info.getDumping_time();
                                String distance = info.getDistance();

                                if (!TextUtils.isEmpty(digger)) {
                                    mTvExcavator.setText(digger);
                                }
                                if (!TextUtils.isEmpty(dumpingTime)) {
                                    mTvTime.setText(dumpingTime);
                                }
                                if (!TextUtils.isEmpty(distance)) {
                                    mTvMileage.setText(distance + " m");
                                }

                                int useTime = getUseTime(beginTime, dumpingTime);
                                mTvSpendingTime.setText(useTime + " 分");
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 返回相差多少分钟
     */
    private int getUseTime(String beginTime, String dumpingTime) {
        if (TextUtils.isEmpty(beginTime) || TextUtils.isEmpty(dumpingTime)) {
            return 0;
        }
        long begin = DateTimeUtils.parseTime(beginTime);
        long dumping = DateTimeUtils.parseTime(dumpingTime);
        long elapsedMillis = dumping - begin;
        return Math.round(elapsedMillis / 1000f / 60);
    }

    private void confirm() {
        Commander.getInstance().truckConfirm(mOrderId, new HttpResponseCallback() {
            @Override
            public void onResponse(int code, Object data) {
                if (code == 0) {
                    UIUtils.showToast(UIUtils.getString(R.string.successful_operation));
                    cacheOrderInfo();
                    finish();
                } else if (code == 1009) {
                    UIUtils.showToast(UIUtils.getString(R.string.work_state_controler_mismatch));
                }
            }
        });
    }

    /**
     * 缓存挖掘机和卸土地信息，并记录确认操作
     */
    private void cacheOrderInfo() {
        if (!TextUtils.isEmpty(mDigger) && !TextUtils.isEmpty(mDsName)) {
            SharedpreferencesUtil.saveStringWithTag(mActivity, mUserId, "sp_digger", mDigger);
            SharedpreferencesUtil.saveStringWithTag(mActivity, mUserId,  "sp_dump_site", mDsName);
            SharedpreferencesUtil.saveStringWithTag(mActivity, mUserId, "sp_confirm_cancel", CONFIRM);
        }
    }

    /**
     * 摇动手机时重复上次的确定或取消操作
     */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            float x = values[0];
            float y = values[1];
            float z = values[2];
            int threshold = 15;
            if ((Math.abs(x) > threshold || Math.abs(y) > threshold || Math.abs(z) > threshold)
                    && System.currentTimeMillis() - mLastShakeTime > SHAKE_INTERVAL) {
                mLastShakeTime = System.currentTimeMillis();
                mVibrator.vibrate(200);
                Message message = new Message();
                message.what = SENSOR_SHAKE;
                mHandler.sendMessage(message);
            }
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            
        }
    };

    private void registerSensorListener() {
        if (null != mSensorManager) {
            mSensorManager.registerListener(mSensorEventListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void unRegisterSensorListener() {
        if (null != mSensorManager) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    /**
     * 处理触发事件
     */
    private void processSensorEvent() {
        String confirmOrCancel = SharedpreferencesUtil.getStringWithTag(mActivity, mUserId,
                                    "sp_confirm_cancel", "");
        if (TextUtils.isEmpty(confirmOrCancel)) {
            return;
        }
        if (confirmOrCancel.equals(CONFIRM)) {
            confirm();
        } else if (confirmOrCancel.equals(CANCEL)) {
            finish();
        }
    }
}
