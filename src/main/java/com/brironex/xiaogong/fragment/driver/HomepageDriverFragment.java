/*
 * Runs the driver's home screen, which alternates between assigning a digger and reporting arrival
 * at a dumping site. The Baidu LocationClient delivers a fix about every 30 seconds, and the
 * siwtchStatus gate lets only one fix be handled at a time. While mOrderId is empty, a fix makes
 * the fragment fetch the site's equipment and measure each digger's distance; it then asks the
 * server to assign the nearest digger within 30 m and keeps the returned order id. While an order
 * id exists, a fix measures the distance to each dumping site and reports any site within 30 m; a
 * successful report clears the order id and starts the cycle again. MQTT pushes can also set the
 * order id, open the completion screen or replace the photo, and mHandler carries that work into
 * UI updates.
 */
package com.brironex.xiaogong.fragment.driver;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.trace.api.fence.CreateFenceResponse;
import com.baidu.trace.api.track.DistanceResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.bumptech.glide.Glide;
import com.brironex.xiaogong.R;
import com.brironex.xiaogong.activity.CarCompleteMissionActivity;
import com.brironex.xiaogong.base.BaseFragment;
import com.brironex.xiaogong.entity.DiggerPosition;
import com.brironex.xiaogong.entity.DriverStatisticInfo;
import com.brironex.xiaogong.entity.DumpingSite;
import com.brironex.xiaogong.entity.Equip;
import com.brironex.xiaogong.entity.OrderInfo;
import com.brironex.xiaogong.entity.mqtt.PhotographNotify;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.sdk.mqtt.MQTTReciveListener;
import com.brironex.xiaogong.utils.DataPool;
import com.brironex.xiaogong.utils.DateTimeUtils;
import com.brironex.xiaogong.utils.Logger;
import com.brironex.xiaogong.utils.StringUtils;
import com.brironex.xiaogong.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 司机端首页
 */

public class HomepageDriverFragment extends BaseFragment {
    /**
     * Distance limit in metres, compared against DistanceUtil results. It is used both for
     * choosing diggers and for detecting arrival at a dumping site.
     */
    private static final long MINI_DUMPING_SITE_DISTANCE = 30; //最短的车辆到倒土点的距离：30米

    /**创建工单*/
    private static final int CREATE_ORDER = 1;
    /**创建电子围栏*/
    private static final int CREATE_FENCE = 2;
    /**挖土完成*/
    private static final int DIG_DONE = 3;
    /**更新拍照信息*/
    private static final int MODIFY_PHOTO = 4;
    /**获取车辆运行里程*/
    private static final int GET_MILEAGE = 5;
    /**更新司机基本数据信息*/
    private static final int UPDATE_DATA_UI = 6;
    /**更新司机位置相关定位信息*/
    private static final int UPDATE_LOCATION_UI = 7;
    /**更新页面中的定位信息*/
    private static final int MODIFY_LOCATION_INFO = 8;
    /**更新当前页面中的挖土机设备到当前司机的距离*/
    private static final int MODIFY_DIGGER_INFO = 9;

    /**
     * Root of the inflated layout; findViews reads every widget from it, so it must be set first.
     */
    private View mView;
    private ImageView mIvSwipeCard;
    private TextView mTvManual;
    private TextView mTvTime;
    private TextView mTvExcavator;
    private TextView mTvDailyCumulative;
    private TextView mTvDumpingSite;
    private TextView mTvTotalCumulative;
    private TextView mTvSpendingTime;
    private TextView mTvDumpingSiteDistance; //司机距离倒土点的距离
    private TextView mTvDiggerSiteDistance; //司机距离挖土机的距离

    /**
     * Refilled on each onResume when the server answers with code 0; if a request fails, the
     * previous list stays. Both modifyLocationInfo and uploadDumpingSite read it.
     */
    private List<DumpingSite> mDumpingSiteList = new ArrayList<>();// 存放从服务器获取到的倒土点信息集合
    private List<CreateFenceResponse> mCreateFenceResponseList = new CopyOnWriteArrayList<>();// 存放创建电子围栏回馈信息
    /**
     * Ids of the diggers found within range in the current selection round; getEquipPosInfo clears
     * it at the start of each round.
     */
    private List<String> equipIdList = new ArrayList<>(); //存放有挖土设备集合
    /**
     * In-range Equip objects, each with its distance already set. createOrder and minDistance use
     * this list to choose a digger.
     */
    private List<Equip> mEquipList = new ArrayList<>(); //存放所有设备中距离人的中心点小于30米的集合（筛选去掉了大于30米距离）

    /**
     * Set by an MQTT "create order" push or by the selectExcavator response, and cleared by
     * GET_MILEAGE. Whether it is empty decides which branch the next location fix takes.
     */
    private String mOrderId;// 工单ID
    private long mStartTime; // 工单开始时间
    private String mPhotosUrl;// 缩略图地址
    private String mPhotoUrl;// 车辆拍照地址
    private String mDsName; // 车辆所在的倒土点的名称
    /**
     * Number of devices finished in the current round, whether skipped, answered or failed.
     * createOrder runs when it equals the list size; for example, with 3 devices where one is
     * null, the count is 1 at once and the two responses raise it to 3.
     */
    private int mCount = 0; //已处理的设备数

    private boolean isCreateOrder = false; //用于判断当前是否创建了工单
    private boolean isCompleteOrder = false; //用于判断当前是否完成工单

    /**
     * Gate set to false when a fix starts processing and set back to true by createOrder,
     * modifyLocationInfo or a failed equipment fetch. While it is false, later fixes only update
     * the coordinates.
     */
    private boolean siwtchStatus = true;// 开关状态

    /**
     * A Handler built without a Looper argument binds to the looper of the thread that constructs
     * the fragment. The callbacks below post messages here so that view updates run on that
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CREATE_ORDER:
                    getOrderInfo(); //通过工单id查询工单信息
                    break;
                case MODIFY_PHOTO:
                    modifyPhoto();
                    break;
                // Despite the constant's name, this case only clears the order id, so the next
                // location fix goes back to digger selection.
                case GET_MILEAGE:
                    mOrderId = null;
                    break;
                // Sent after setDistance succeeds, and refreshes the dumping-site name, the
                // counters and the order details.
                case UPDATE_DATA_UI:
                    if(!TextUtils.isEmpty(mDsName)) {
                        mTvDumpingSite.setText(mDsName);
                    }
                    getDriverState(); //获取司机今日及累计车数
                    getOrderInfo();  //通过工单id查询工单信息
                    break;
                case MODIFY_LOCATION_INFO:
                    modifyLocationInfo();
                    break;
                case MODIFY_DIGGER_INFO:
                    // Text built by createOrder that lists the distance to each digger.
                    String textInfo = (String) msg.obj;
                    modifyDiggerInfo(textInfo);
                default:
                    break;
            }
            return false;
        }
    });

    private View.OnClickListener mlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Handles MQTT pushes of two kinds. Type "1" carries a String command: "1" starts an order
     * with the pushed id, and "2" opens the completion screen. Type "2" carries a PhotographNotify
     * with the capture URLs.
     */
    private MQTTReciveListener mqttReciveListener = new MQTTReciveListener() {
        @Override
        public void listener(String msg_type, String id, Object obj) {
            Logger.i("mqttReciveListener--msg_type:" + msg_type + ",id:" + id + ",obj:" + obj);
            if (msg_type.equals("1")) { // 通知消息
                if (obj == null) {
                    return;
                }

                if (((String)obj).equals("1")) {
                    Logger.i("mqttReciveListener --- 创建工单");
                    performOrder(id); // 创建工单
                } else if (((String)obj).equals("2")) {
                    // Passes the current site name and photo URLs, which were set earlier by
                    // uploadDumpingSite and by photo pushes, to the completion screen.
                    Bundle bundle = new Bundle(); // 倒土完成，进入完成工单页面
                    bundle.putString("order_id", id);
                    bundle.putString("ds_name", mDsName);
                    bundle.putString("photo_s_url", mPhotosUrl);
                    bundle.putString("photo_url", mPhotoUrl);
                    gotoActivity(CarCompleteMissionActivity.class, bundle, true, false);
                }
            } else if (msg_type.equals("2")) { // 车辆拍照推送
                if (obj == null) { // 如果返回为空，则不更新界面，继续显示上次图片
                    return;
                }
                Logger.i("mqttReciveListener --- 车辆经过拍照点");

                PhotographNotify photographNotify = (PhotographNotify) obj;
                // These fields are written on the MQTT callback and rendered later by modifyPhoto
                // through the handler.
                mPhotosUrl = photographNotify.getPhoto_s_url(); // 获取当前车辆抓拍图片缩略图地址
                mPhotoUrl = photographNotify.getPhoto_url(); // 获取当前车辆抓拍图片地址

                mHandler.sendEmptyMessage(MODIFY_PHOTO);
            }
        }
    };

    /**
     * Receives trace distance results and uploads them formatted to two decimals against the
     * current order; a response is ignored when there is no order id.
     */
    private OnTrackListener mTrackListener = new OnTrackListener() {

        /**
         * 行驶里程回调
         * @param response：里程响应
         */
        @Override
        public void onDistanceCallback(DistanceResponse response) {
            Logger.i2file("getMileage--response:" + response.toString());
            if (null != response && !TextUtils.isEmpty(mOrderId)) {
                String distance = StringUtils.GetTheLastTwoDecimalPoints(response.getDistance()); //获取行驶距离
                setDistance(distance, mOrderId); // 将数据上传到服务器
            }
        }
    };

    @Override
    public View initView() {
        // 初始化布局
        mView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_driver_homepage, null, false);
        // Widgets are looked up before the listeners are attached.
        findViews(); // 初始化布局中的控件
        initListener(); // 为控件添加监听器
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; startLocation reuses the existing client and only reapplies the
        // options before starting.
        startLocation();
        getDumpingSites(); // 获取倒土点信息
        getDriverState(); // 获取司机当日及累计车数
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) { // 隐藏时为true
            getDriverState(); // 获取司机当日及累计车数
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i("onDestroy------");
        // Drops pending messages so no handler case touches the views of a destroyed fragment. The
        // MQTT and location listeners are then detached.
        mHandler.removeCallbacksAndMessages(null);
        Commander.getInstance().removeListener(mqttReciveListener);
        mLocationClient.stop();
        mLocationClient.unRegisterLocationListener(mBDLocationListener);
    }

    /**
     * 初始化布局中的控件
     */
    private void findViews() {
        mTvManual = mView.findViewById(R.id.tv_manual_order); // 手动挑选挖掘机按钮
        // The underline is drawn by setting a flag on the TextView's own paint rather than by
        // using a styled string.
        TextPaint paint = mTvManual.getPaint(); // 用于设置字体下划线
        paint.setColor(UIUtils.getColor(R.color.color_1073B9));
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);// 画线
        paint.setAntiAlias(true); // 抗锯齿
        mTvTime = mView.findViewById(R.id.tv_time); // 装车时间
        mTvExcavator = mView.findViewById(R.id.tv_excavator); // 挖掘机编号
        mTvDailyCumulative = mView.findViewById(R.id.tv_daily_cumulative); // 当日累计
        mTvDumpingSite = mView.findViewById(R.id.tv_dumping_site); // 倒土点
        mTvTotalCumulative = mView.findViewById(R.id.tv_total_cumulative); // 总计
        mTvSpendingTime = mView.findViewById(R.id.tv_spending_time); // 耗时
        mIvSwipeCard = mView.findViewById(R.id.iv_swipe_card); // 拍照缩略图
        mTvDumpingSiteDistance = mView.findViewById(R.id.tv_dump_site_distance); //司机距离倒土点的距离
        mTvDiggerSiteDistance = mView.findViewById(R.id.tv_digger_site_distance); //司机距离挖土机的距离
    }

    /**
     * 为控件添加监听器
     */
    private void initListener() {
        preventRepeateClick(mTvManual, mlistener);
        // Registered once per view inflation and removed in onDestroy.
        Commander.getInstance().addListener(mqttReciveListener); // MQTT监听器
    }

    /**
     * 创建工单
     */
    private void performOrder(String order_id) {
        Logger.i("performOrder---order_id:" + order_id);
        // Stored in seconds since the epoch, for example 1,700,000,000,123 ms becomes
        // 1,700,000,000.
        mStartTime = System.currentTimeMillis() / 1000; // 工单开始时间：系统当前时间的毫秒数 / 1000
        mOrderId = order_id; // 获取工单号
        // The CREATE_ORDER case calls getOrderInfo so the new order's digger and times fill the
        // screen.
        mHandler.sendEmptyMessage(CREATE_ORDER);
    }

    /**
     * 获取倒土点信息
     */
    private void getDumpingSites() {
        final String site_id = DataPool.getSiteId();
        if (TextUtils.isEmpty(site_id)) {
            Logger.i("site_id is null");
            return;
        }
        Commander.getInstance().getDumpingSites(site_id, new HttpResponseCallback<List<DumpingSite>>() {
            @Override
            public void onResponse(int code, List<DumpingSite> data) {
                if (code == 0 && null != data) {
                    mDumpingSiteList.clear(); // 先清空旧数据
                    mDumpingSiteList.addAll(data);
                }
            }
        });
    }

    /**
     * 修改拍照缩略图
     */
    private void modifyPhoto() {
        // An empty URL shows the default icon. A URL that fails to load falls back to the same
        // icon through error().
        if (!TextUtils.isEmpty(mPhotosUrl)) {
            Glide.with(mActivity).load(mPhotosUrl).error(R.drawable.swipe_card_icon_nomal).into(mIvSwipeCard);
        } else {
            Glide.with(mActivity).load(R.drawable.swipe_card_icon_nomal).into(mIvSwipeCard);
        }
    }

    /**
     * 设置运输行驶距离
     *
     * @param distance：行驶里程
     * @param order_id：工单ID
     */
    private void setDistance(String distance, String order_id) {
        Commander.getInstance().setDistance(distance, order_id, new HttpResponseCallback() {
            @Override
            public void onResponse(int code, Object data) {
                // Only success refreshes the UI; failures are silently dropped.
                if (0 == code) {
                    mHandler.sendEmptyMessage(UPDATE_DATA_UI); // 更新底部数据
                }
            }
        });
    }

    /**
     * 获取司机累计装载情况
     */
    private void getDriverState() {
        String siteId = DataPool.getSiteId();
        if (TextUtils.isEmpty(siteId)) {
            Logger.e("getDriverState--siteId is null");
            return;
        }

        Commander.getInstance().myState(siteId, new HttpResponseCallback<DriverStatisticInfo>() {
            @Override
            public void onResponse(int code, final DriverStatisticInfo data) {
                if (0 == code && null != data) {
                    // Views are changed only inside UIUtils.runInMainThread, not directly in the
                    // network callback.
                    UIUtils.runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            String count_today = data.getCount_today(); //当日累计
                            String count_total = data.getCount_total(); //总累计
                            if (!TextUtils.isEmpty(count_today)) {
                                // Appends the unit "车" to each counter; an empty value leaves the
                                // previous text in place.
                                mTvDailyCumulative.setText(count_today + "车");
                            }
                            if (!TextUtils.isEmpty(count_total)) {
                                mTvTotalCumulative.setText(count_total + "车");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取装车工单信息
     */
    private void getOrderInfo() {
        if (TextUtils.isEmpty(mOrderId)) {
            Logger.e("getOrderInfo--mOrderId is null");
            return;
        }
        Commander.getInstance().getOrderInfo(mOrderId, new HttpResponseCallback<OrderInfo>() {
            @Override
            public void onResponse(int code, final OrderInfo data) {
                if (0 == code && null != data) {
                    UIUtils.runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            String digger = data.getDigger(); //挖机编号
                            String begin_time = data.getBegin_time(); //工单创建时间
                            String dumping_time = data.getDumping_time(); //倾倒时间
                            data.getDistance();

                            if (!TextUtils.isEmpty(digger)) {
                                mTvExcavator.setText(digger);
                            }

                            if (!TextUtils.isEmpty(dumping_time)) {
                                mTvTime.setText(dumping_time); // 倾倒时间
                            }
                            // Always written, so missing times show "0 分".
                            int spendTime = getUseTime(begin_time, dumping_time); //工单用时，单位：分钟
                            mTvSpendingTime.setText(spendTime + " 分"); // 耗时
                        }
                    });
                }
            }
        });
    }

    /**
     * 装车用时
     */
    private int getUseTime(String begin_time, String dumping_time) {
        // Returns 0 when either time is missing, so the UI never parses an empty string.
        if (TextUtils.isEmpty(begin_time) || TextUtils.isEmpty(dumping_time)) {
            return 0;
        }

        long begin = DateTimeUtils.parseTime(begin_time);
        long dumping = DateTimeUtils.parseTime(dumping_time);
        // Treats the parsed values as milliseconds. For example, a begin time of 10:00:00 and a
        // dumping time of 10:12:40 differ by 760000 ms, which is 12.67 minutes and rounds to 13. A
        // dumping time earlier than the begin time gives a negative result.
        float time = (dumping - begin) / 1000f / 60;

        return Math.round(time);
    }

    /*************************************设备定位****************************************/
    private double mLongitude = -1;
    private double mLatitude = -1;
    private LocationClient mLocationClient;

    /**
     * 启动百度SDK的定位
     */
    private void startLocation() {
        Logger.i("startLocation --- ");
        // The client is created and its listener registered only once. Later calls only reapply
        // the options and restart the client.
        if(null == mLocationClient) {
            mLocationClient = new LocationClient(getActivity().getApplicationContext());
            mLocationClient.registerLocationListener(mBDLocationListener);
        }
        LocationClientOption option = new LocationClientOption();

        /**高精度定位模式：同时使用网络定位和GPS定位*/
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        /**返回百度经纬度坐标*/
        option.setCoorType("bd09ll");

        /**发起定位请求的间隔，单位ms*/
        option.setScanSpan(30000);

        /**使用gps*/
        option.setOpenGps(true);

        /**需要地址信息*/
        option.setIsNeedAddress(true);

        /**GPS有效时不按1S/1次频率输出GPS结果*/
        option.setLocationNotify(false);

        /**stop的时候杀死定位进程*/
        option.setIgnoreKillProcess(false);

        option.SetIgnoreCacheException(false);

        /**过滤GPS仿真结果*/
        option.setEnableSimulateGps(false);

        /**需要位置描述*/
        option.setIsNeedLocationDescribe(true);

        /**需要位置POI信息*/
        option.setIsNeedLocationPoiList(true);

        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * Entry point for every location fix. Fixes that are not one of the three error types replace
     * the stored coordinates, and at most one round of processing starts per open gate.
     */
    private BDAbstractLocationListener mBDLocationListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //获取定位类型、定位错误返回码
            Logger.i("定位type = " + location.getLocType());
            //获取定位时间
            Logger.i("定位时间 = " + location.getTime());
            //获取纬度信息
            Logger.i("定位纬度 = " + location.getLatitude());
            //获取经度信息
            Logger.i("定位经度 = " + location.getLongitude());
            //获取精度信息
            Logger.i("定位精准度 = " + location.getRadius());

            // 服务器错误、网络异常、无法获取有效定位点时不处理
            if (location.getLocType() != BDLocation.TypeServerError
                    && location.getLocType() != BDLocation.TypeNetWorkException
                    && location.getLocType() != BDLocation.TypeCriteriaException) {
                mLongitude = location.getLongitude();
                mLatitude = location.getLatitude();

                if (siwtchStatus) { // 接收当前定位信息
                    // Closed before any work starts, so overlapping fixes cannot start a second
                    // round until the current path reopens it.
                    siwtchStatus = false;
                    if(TextUtils.isEmpty(mOrderId)) {
                        selectEquip();
                    } else {
                        // Dumping-site checking runs through the handler, while digger selection
                        // starts directly from this callback.
                        mHandler.sendEmptyMessage(MODIFY_LOCATION_INFO); // 修改司机距离倒土点的位置信息
                    }
                }
            }
        }
    };

    /**
     * 分配挖掘机：在车辆半径为30米的范围内分配挖土设备
     */
    private void selectEquip() {
        Logger.i("selectEquip --- ");
        // Checks for the -1 sentinel so no distance is computed from a missing position.
        if (mLongitude == -1 || mLatitude == -1) {
            return;
        }
        String siteId = DataPool.getSiteId();
        if(TextUtils.isEmpty(siteId)) {
            Logger.e("siteId is null");
            return ;
        }
        // The 2 is forwarded to the server unchanged.
        Commander.getInstance().getEquips(siteId, 2, new HttpResponseCallback<List<Equip>>() {
            @Override
            public void onResponse(int code, List<Equip> data) {
                if(code == 0 && null != data && !data.isEmpty()) {
                    getEquipPosInfo(data);
                } else {
                    // An empty or failed result reopens the gate so the next fix retries.
                    siwtchStatus = true; // 未获取到挖掘机，等待下次定位
                }
            }
        });
    }

    /**
     * 根据设备ID查询设备距离司机所在的位置，然后筛选出所有设备中距离人的中心点不大于30米的集合
     * @param equips：所有设备集合
     */
    private void getEquipPosInfo(final List<Equip> equips) {
        Logger.i("getEquipPosInfo --- equips:" + equips.size());

        // Clears the results of the previous round, because responses from this round are added
        // into these lists.
        equipIdList.clear();
        mEquipList.clear(); //使用前先要清除数据
        mCount = 0;
        // Null devices and devices without an id count as processed at once, so the count can
        // still reach the list size. If every device is skipped, createOrder runs from inside this
        // loop.
        for(Equip equip : equips) {
            if(equip == null) {
                mCount ++ ;
                if(mCount == equips.size()) { // 没有可查询的设备时，直接校验数据
                    createOrder();
                }
                continue;
            }
            final String equip_id = equip.getEquip_id();

            if(TextUtils.isEmpty(equip_id)) {
                mCount ++ ;
                if(mCount == equips.size()) { // 没有可查询的设备时，直接校验数据
                    createOrder();
                }
                continue;
            }

            // One request is sent per device, and the requests may complete in any order. Only the
            // shared counter tells the fragment when the last one has returned.
            Commander.getInstance().getdiggerpos(equip_id, new HttpResponseCallback<DiggerPosition>() {
                @Override
                public void onResponse(int code, DiggerPosition data) {
                    if(code == 0 && null != data && !TextUtils.isEmpty(data.getLatitude()) && !TextUtils.isEmpty(data.getLongitude())) {
                        String diggerEquipId = data.getEquip_id(); //获取设备ID
                        String latitude = data.getLatitude(); //纬度
                        String longitude = data.getLongitude(); //经度
                        // Uses the coordinates held when the response arrives, which a newer fix
                        // may already have replaced.
                        LatLng personLocation = new LatLng(mLatitude, mLongitude); // 司机当前位置
                        LatLng diggerLocation = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                        final double distance = DistanceUtil.getDistance(personLocation, diggerLocation);

                        Logger.i("distance --- " + distance);
                        // Keeps a digger only if it is at most 30 m away; for example, 29.8 m is
                        // kept and 30.2 m is dropped.
                        if (Math.abs(distance) <= MINI_DUMPING_SITE_DISTANCE) { //将距离大于30米的设备排除
                            equipIdList.add(diggerEquipId); //将满足条件的设备ID保存在一个集合中
                            // Writes the distance into the Equip object from the request list,
                            // which is the object added to mEquipList.
                            equip.setDistance(Math.abs(distance)); //设置司机与挖土机的距离
                            mEquipList.add(equip);
                        }
                    }
                    // Failed requests and responses without coordinates still count, so one bad
                    // device cannot stop the round from finishing.
                    mCount ++; // 请求失败或没有位置的设备也算已处理
                    if(mCount == equips.size()) { // 当遍历完所有设备后，开始校验数据
                        createOrder();
                    }
                }
            });
        }
    }

    /**
     * 创建工单：根据mEquipList集合中的设备分配挖掘机
     */
    private void createOrder() {
        // Chooses a digger from the in-range list. With several diggers it shows all their
        // distances and picks the nearest; with one it picks that digger; with none it sends no
        // request and only reopens the gate.
        Logger.i("createOrder --- mEquipList:" + mEquipList.size());
        String equip_id = null;
        String textInfo = "";
        Message msg = Message.obtain();
        if (mEquipList.size() > 1) {
            Logger.e("createOrder --- 30米范围内有多台挖机设备");
            for(Equip equip : mEquipList) {
                double distance = equip.getDistance();
                String equipName = equip.getEquip_name();

                if(TextUtils.isEmpty(textInfo)) {
                    // Builds text such as "A: 12.5 米 | B: 20.1 米", placing the separator only
                    // between entries.
                    textInfo += (equipName + ": " + distance + " 米");
                } else {
                    textInfo += (" | " + equipName + ": " + distance + " 米");
                }
            }

            // 更新界面上的司机距离挖土机设备的距离
            msg.what = MODIFY_DIGGER_INFO;
            msg.obj = textInfo;
            mHandler.sendMessage(msg);

            // The nearest digger is chosen by minDistance.
            equip_id = minDistance(); //从距离中心点最近的设备分配给到当前待工的司机
        } else if(mEquipList.size() == 1) { // 只有一台设备时，则直接分配设备给当前车辆
            textInfo = mEquipList.get(0).getDistance() + " 米";
            // 更新界面上的司机距离挖土机设备的距离
            msg.what = MODIFY_DIGGER_INFO;
            msg.obj = textInfo;
            mHandler.sendMessage(msg);

            String ticket = DataPool.getTicket();
            Logger.e("createOrder --- ticket:" + ticket);
            // This check exists only in the single-digger branch. When DataPool holds no value,
            // the method reopens the gate and returns without assigning a digger.
            if (TextUtils.isEmpty(ticket)) {
                siwtchStatus = true;
                return;
            }

            equip_id = mEquipList.get(0).getEquip_id();
        }

        if(!TextUtils.isEmpty(equip_id)) {
            // The server returns the new order id as a String. Storing it moves the next location
            // fix to the dumping-site branch.
            Commander.getInstance().selectExcavator(equip_id, new HttpResponseCallback() { // 分配挖掘机
                @Override
                public void onResponse(int code, Object data) {
                    if (code == 0 && null != data) {
                        mOrderId = (String) data;
                    }
                }
            });
        }

        // Reopened before selectExcavator answers, so a fix arriving in that window can start
        // another selection.
        siwtchStatus = true;
    }


    /**
     * 修改界面上的司机距离挖土机的信息
     * @param textInfo
     */
    private void modifyDiggerInfo(String textInfo) {
        Logger.i("modifyDiggerInfo --- textInfo:" + textInfo);
        // Prefixes the text with "挖掘机距离: ".
        mTvDiggerSiteDistance.setText("挖掘机距离: "+textInfo);
    }


    /**
     * 获取距离中心点最近的设备ID
     * @return
     */
    public String minDistance() {
        // Performs a linear scan for the smallest distance. The strict comparison keeps the
        // earliest of any tied entries; for example, distances of 12, 8 and 8 select the second
        // entry.
        if (mEquipList.isEmpty()) {
            return null;
        }
        double distance = mEquipList.get(0).getDistance();
        String equipId = mEquipList.get(0).getEquip_id();
        for (Equip equip : mEquipList) {
            double equipDistance = equip.getDistance();
            String equip_id = equip.getEquip_id();
            if (distance > equipDistance) {
                distance = equipDistance;
                equipId = equip_id;
            }
        }
        return equipId;
    }

    /**
     * 更新司机距离各倒土点的距离，距离不大于30米时上报倒土点
     */
    private void modifyLocationInfo() {
        Logger.i("modifyLocationInfo --- ");
        // Measures the driver's distance to each dumping site with stored coordinates and builds
        // text such as "北区:45米 | ". Every site within range is reported, so two nearby sites would
        // both be reported.
        LatLng personLocation = new LatLng(mLatitude, mLongitude);
        String textInfo = "";
        for (DumpingSite site : mDumpingSiteList) {
            if (site == null) {
                continue;
            }
            String ds_latitude = site.getDs_latitude();
            String ds_longitude = site.getDs_longitude();
            String ds_id = site.getDs_id();
            if (!TextUtils.isEmpty(ds_longitude) && !TextUtils.isEmpty(ds_latitude)) {
                double latitude = Double.parseDouble(ds_latitude);
                double longitude = Double.parseDouble(ds_longitude);
                LatLng siteLocation = new LatLng(latitude, longitude);
                textInfo += site.getDs_name() + ":" + Math.round(DistanceUtil.getDistance(personLocation, siteLocation)) + "米 | ";
                // The distance is rounded before the comparison, so 30.4 m counts as 30 and is
                // reported, while 30.5 m rounds to 31 and is not.
                if (Math.round(DistanceUtil.getDistance(personLocation, siteLocation)) <= MINI_DUMPING_SITE_DISTANCE) {
                    uploadDumpingSite(ds_id);
                }
            }
        }
        // Reopens the gate before the upload requests answer.
        siwtchStatus = true;
        mTvDumpingSiteDistance.setText(textInfo);
    }

    /**
     * 上报车辆到达的倒土点
     * @param dsId：倒土点ID
     */
    private void uploadDumpingSite(String dsId) {
        // Reporting requires an active order; without one, a site that is in range is only
        // displayed.
        if (mDumpingSiteList.isEmpty() || TextUtils.isEmpty(mOrderId)) {
            Logger.e("uploadDumpingSite --- 数据为空");
            return;
        }
        // Looks up the site again by id in the same list to get its name and coordinates.
        DumpingSite site = null;
        for (DumpingSite dumpingSite : mDumpingSiteList) {
            if (dumpingSite == null) {
                continue;
            }
            String ds_id = dumpingSite.getDs_id();
            Logger.i("uploadDumpingSite --- ds_id:" + ds_id + ",fenceName:" + dsId);
            if (ds_id.equals(dsId)) {
                site = dumpingSite;
                break;
            }
        }
        if (site == null) {
            Logger.i("未找到倒土点");
            return;
        }
        String ds_id = site.getDs_id();
        String ds_longitude = site.getDs_longitude();
        String ds_latitude = site.getDs_latitude();
        // Stored before the request, so the completion screen and UPDATE_DATA_UI show this site
        // even if the report fails.
        mDsName = site.getDs_name();
        Commander.getInstance().dumpingSiteComplete(mOrderId, ds_id, ds_longitude, ds_latitude, new HttpResponseCallback() {
            @Override
            public void onResponse(int code, Object data) {
                Logger.i("dumpingSiteComplete-----code:" + code);
                // On success, GET_MILEAGE clears the order id and the cycle returns to digger
                // selection. Code 1009 shows a message, and other codes keep the order id, so the
                // next fix reports the site again.
                if (code == 0) {
                    mHandler.sendEmptyMessage(GET_MILEAGE);
                } else if (code == 1009) {
                    UIUtils.showToast(UIUtils.getString(R.string.work_state_controler_mismatch));
                }
            }
        });
    }
}
