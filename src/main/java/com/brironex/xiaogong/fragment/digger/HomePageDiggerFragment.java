/*
 * Shows a digger operator's daily totals and the most recent capture photo, and lets the operator
 * request a new photo. initView registers the fragment with EventBus, binds views, adds an MQTT
 * listener and registers a broadcast receiver; onDestroy undoes all three. Resume, becoming
 * visible, MQTT message type "1" with payload "1", and an EventBus event of type 0 and code 0 all
 * call initData. Its request callback stores the result and posts MODIFY_DIGGER_DATA to mHandler,
 * where the text views are filled. A click on the status text starts a single capture, and the
 * take-photo broadcast makes mHandler show the stored photo bytes for ten seconds.
 */
package com.brironex.xiaogong.fragment.digger;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brironex.xiaogong.R;
import com.brironex.xiaogong.base.BaseFragment;
import com.brironex.xiaogong.entity.DriverStatisticInfo;
import com.brironex.xiaogong.entity.Equip;
import com.brironex.xiaogong.entity.EventInfo;
import com.brironex.xiaogong.entity.UndecidedOrderInfo;
import com.brironex.xiaogong.entity.daystate.OverseerDayStateInfo;
import com.brironex.xiaogong.entity.userInfo.Site;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.sdk.mqtt.MQTTReciveListener;
import com.brironex.xiaogong.utils.DataPool;
import com.brironex.xiaogong.utils.ImageDispose;
import com.brironex.xiaogong.utils.Logger;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePageDiggerFragment extends BaseFragment{

    private TextView mTvTruckDriver;//司机名称
    private TextView mTvCarNumber;//车牌号
    private TextView mTvTime;//上班时间
    private TextView mTvDailyTotal;//今日累计
    private TextView mTvDayUseTime;//天用时
    private TextView mTvTotal;//总量
    ImageView truck_photo;//车辆照片展示

    private static final String TAG = "DiggerStatisticFragment";

    private TextView mBleBlueToothStatus;
    private DriverStatisticInfo mDriverStatisticInfo;

    private View mView;
    /**
     * Message codes handled by mHandler; MODIFY_DIGGER_DATA follows a successful day-stat response
     * and SHOW_DIGGER_CAPTURE follows the take-photo broadcast.
     */
    private static final int MODIFY_CAR_DATA = 1;
    private static final int MODIFY_DIGGER_DATA=2;
    private static final int SHOW_DIGGER_CAPTURE=3;
    private UndecidedOrderInfo mUndecidedOrderInfo;
    /**
     * Last successful day-stat response; it is written in the request callback before
     * MODIFY_DIGGER_DATA is posted, so modifyMyState reads a set value.
     */
    private OverseerDayStateInfo mOverseerDayStateInfo;
    Context context;
    private BroadcastReceiver broadcastReceiver=null;
    private IntentFilter intentFilter = null;
    public static final String ACTION_INTENT_FILTER_TAKE_PHOTO = "com.acoolie.TAKE_PHOTO";
    /**
     * Static so the static startCapture can read it; initViews sets it, and every instance shares
     * the latest value.
     */
    private static String digger_id;
    /**
     * Pending clear task for the shown photo, kept so a newer photo can cancel it before
     * scheduling its own.
     */
    private Runnable mClearPhoto;//清除照片的延时任务
    @Override
    public View initView() {
        // Registration here is paired with the unregister call in onDestroy; the receiver and MQTT
        // listener added below are released there too.
        mView = inflate(R.layout.fragment_home_page_digger);
        EventBus.getDefault().register(this);
        initViews();
        setListener();
        initBroadcast();
        return mView;

    }
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
            //强加获得焦点
            mBleBlueToothStatus.setFocusable(true);
            mBleBlueToothStatus.setFocusableInTouchMode(true);
            mBleBlueToothStatus.requestFocus();
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Commander.getInstance().removeListener(mqttReciveListener);
        uninitBroadcast();
        EventBus.getDefault().unregister(this);
    }
    private void initViews() {
        mTvTruckDriver = mView.findViewById(R.id.tv_truck_driver);
        mTvCarNumber = mView.findViewById(R.id.car_number);
        mTvTime = mView.findViewById(R.id.tv_time);
        mBleBlueToothStatus = mView.findViewById(R.id.tv_ble_bluetooth_status);
        //强加获得焦点
        mBleBlueToothStatus.setFocusable(true);
        mBleBlueToothStatus.setFocusableInTouchMode(true);
        mBleBlueToothStatus.requestFocus();
        mTvDailyTotal = mView.findViewById(R.id.tv_daily_cumulative);
        mTvDayUseTime = mView.findViewById(R.id.tv_day_use_time);
        mTvTotal = mView.findViewById(R.id.tv_total_cumulative);
        truck_photo = mView.findViewById(R.id.truck_photo);
        // Must be set before any click reaches startCapture, which sends this value as the
        // digger_id extra.
        digger_id= getDiggerId();
        // Kept for the click observer, which calls the static startCapture and needs a Context to
        // start the service.
        context=getActivity();
        // throttleFirst passes the first click and drops further clicks for 30 seconds; clicks at
        // 0 s, 10 s and 35 s start captures only at 0 s and 35 s.
        RxView.clicks(mBleBlueToothStatus)
                .throttleFirst(30, TimeUnit.SECONDS)//30秒内，只处理第一次点击事件
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        /* single shot*/
                        startCapture(context);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }
    //获取挖机id
    private String getDiggerId(){
        String id="";
        List<Site> site_list = DataPool.getUserInfo().getSites();
        int s_count = site_list.size();
        if (s_count>0){
            Site site = site_list.get(0);
            List<Equip> equips=site.getEquips();
            for (Equip equip:equips){
                if (equip.getEquip_type().equals("2")){
                    id=equip.getEquip_id();
                }
            }

        }
        return id;
    }
    private void setListener() {
        Commander.getInstance().addListener(mqttReciveListener);
    }

    /**
     * 发送CaptureService拍照事件通知
     * @param context
     */
    private static void startCapture(Context context) {
        // An explicit component plus the action addresses the capture service in this app's
        // package directly; the service gets the digger id as an extra.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.brironex.xiaogong", "com.brironex.xiaogong.service.CaptureService"));
        intent.setAction("com.brironex.acoolie.SINGLE_PIC");
        intent.putExtra("digger_id",digger_id);
        context.startService(intent);

    }

    //BroadcastReceiver
    private void initBroadcast(){

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //catch action
                if (intent.getAction().equals(ACTION_INTENT_FILTER_TAKE_PHOTO)) {
                    //获取接收的消息
                    System.out.println("*****weihe*****************data");
                    // The receiver only posts a message; the photo is drawn in mHandler together
                    // with its clear timer.
                    mHandler.sendEmptyMessage(SHOW_DIGGER_CAPTURE);

                }

            }
        };

        //catch ACTION,in BroadcastReceiver
        intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_INTENT_FILTER_TAKE_PHOTO);
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

    }
    //BroadcastReceiver
    private void uninitBroadcast(){
        if (broadcastReceiver!=null){
            getActivity().unregisterReceiver(broadcastReceiver);
        }

    }
    private void initData() {

        getDiggerDayInfo();

    }

    private void getDiggerDayInfo() {

        // stat_day is the device's current day as eight digits, year then month then day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        String stat_day = sdf.format(date);
        Logger.i("getDiggerDayInfo --- stat_day:" + stat_day);

        Commander.getInstance().diggeruserdaystat(stat_day,new HttpResponseCallback<OverseerDayStateInfo>(){
            @Override
            public void onResponse(int code, OverseerDayStateInfo info){
                Logger.i("getDiggerDayInfo --- code:" + code + ",type:" + info);
                // A failed code or null body leaves the previous figures on screen.
                if(code==0 && info!=null){
                    mOverseerDayStateInfo = info;
                    mHandler.sendEmptyMessage(MODIFY_DIGGER_DATA);
                }
            }
        });

    }

    /**
     * Created without an explicit Looper, so messages run on the thread that constructed the
     * fragment; the network callback and the receiver hand UI work to it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MODIFY_CAR_DATA:

                    break;
                case MODIFY_DIGGER_DATA:
                    modifyMyState();

                    break;
                case SHOW_DIGGER_CAPTURE:
                    // Photo bytes are read from DataPool here; the broadcast intent's extras are
                    // not read.
                    byte[] photo_data= DataPool.getDiggerPhotoData();
                    truck_photo.setImageBitmap(ImageDispose.getPicFromBytes(photo_data,null));
                    //清除照片，保证只显示10秒钟；先取消上一张照片的清除任务
                    truck_photo.removeCallbacks(mClearPhoto);
                    mClearPhoto = new Runnable() {
                        @Override
                        public void run() {
                            truck_photo.setImageBitmap(null);
                        }
                    };
                    truck_photo.postDelayed(mClearPhoto, 10000);//延时10s执行
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private void modifyMyState(){
        //总量
        String day_count=mOverseerDayStateInfo.getDay_count();
        mTvDailyTotal.setText(day_count);
        List<OverseerDayStateInfo.UserStatBean> user_stat=mOverseerDayStateInfo.getUser_stat();
        // A null or empty list, or a null first entry, leaves mTvTotal with its previous text.
        if (user_stat != null && !user_stat.isEmpty()){
            OverseerDayStateInfo.UserStatBean bean =user_stat.get(0);
            if (bean!=null){
                //我的累计
                String count=bean.getUser_count();
                mTvTotal.setText(count);
            }

        }
    }




    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private MQTTReciveListener mqttReciveListener = new MQTTReciveListener() {
        @Override
        public void listener(String msg_type, String id, Object obj) {
            Logger.i("digger statistic--msg_type:" + msg_type + ",id:" + id + ",obj:" + obj);
            // Only message type "1" is acted on; the payload is treated as a String code and only
            // code "1" triggers a reload.
            if(TextUtils.isEmpty(msg_type)){return;}
            if(!msg_type.equals("1")){
                return;
            }
            String msg_code = (String) obj;
            if(TextUtils.isEmpty(msg_code)){
                return;
            }
            if (msg_code.equals("1")){
                initData();
            }

        }
    };

    //EventBus 接收处理任务调度逻辑
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventInfo event) {
        // Runs on the main thread; only type 0 with code 0 reloads the day figures.
        if (event == null) return;
        if (event.getType() == 0 && event.getCode() == 0) {
            initData();
        }
    }

}
