/*
 * Lets a user record the device's current location as the stored position of each piece of
 * equipment at the active site. The equipment list for DataPool's site id is fetched, then each
 * item's stored position is requested separately and merged into the shared mEquipList, with
 * redraws going through mHandler. Tapping the location text starts a single Baidu location
 * request, whose coordinates land in mLongitude and mLatitude. Tapping a row's update button sends
 * those coordinates for that equipment and, on success, copies them into the local row. Updates
 * are not sent until a location has arrived, since both coordinates start at -1.
 */
package com.brironex.xiaogong.fragment.digger;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brironex.xiaogong.R;
import com.brironex.xiaogong.base.BaseFragment;
import com.brironex.xiaogong.entity.DiggerPosition;
import com.brironex.xiaogong.entity.Equip;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.utils.DataPool;
import com.brironex.xiaogong.utils.Logger;
import com.brironex.xiaogong.utils.adapter.GlobalAdapter;
import com.brironex.xiaogong.utils.adapter.OnGlobalListener;
import com.brironex.xiaogong.utils.adapter.RecyclerViewUtils;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DiggerLocationFragment extends BaseFragment {


    /**
     * Handler codes: MODIFY_LOCATION_INFO shows the latest location, and MODIFY_DETINATION redraws
     * the equipment rows.
     */
    private static final int MODIFY_LOCATION_INFO = 1;
    private static final int MODIFY_DETINATION = 2;
    private View mView;
    private TextView mTvCurrentLoction;
    private TextView mTvLongitude;
    private TextView mTvLatitude;

    private GlobalAdapter<Equip> mLocationAdapter;
    private RecyclerView mRcv;

    /**
     * -1 means no location yet; setDiggerSite sends nothing while either coordinate still equals
     * -1.
     */
    private double mLongitude = -1;
    private double mLatitude = -1;

    /**
     * Recreated on each location request and torn down in onDestroy; the listener unregisters
     * itself after its first result.
     */
    private LocationClient mLocationClient;


    /**
     * Shared by the adapter, the position merge and updateLocalData; Equip objects are changed in
     * place, so rows show new coordinates after a notify.
     */
    private List<Equip> mEquipList = new ArrayList<>();


    /**
     * Network and location callbacks post here instead of touching views; returning false also
     * lets Handler's own handleMessage run, which does nothing here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MODIFY_LOCATION_INFO:
                    modifyLocationInfo();
                    break;
                case MODIFY_DETINATION:
                    if (mLocationAdapter != null) {
                        mLocationAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public View initView() {
        mView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_dumpsite_location, null);
        findViews();
        initListener();
        // Equipment is fetched when the view is created and again whenever the fragment is shown.
        getEquips();
        return mView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getEquips();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the locator and unregisters the listener so no result arrives after destruction,
        // then clears pending view updates.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(mBDLocationListener);
            mLocationClient = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    private void findViews() {
        mTvCurrentLoction = mView.findViewById(R.id.tv_location_dump_site);
        mTvLongitude = mView.findViewById(R.id.tv_longitude);
        mTvLatitude = mView.findViewById(R.id.tv_latitude);
        mRcv = mView.findViewById(R.id.rcv_location);
        initAdapter();

    }

    private void initAdapter() {
        mLocationAdapter = RecyclerViewUtils.initLiner(mActivity, mRcv, R.layout.item_update_digger_location,
                mEquipList, new OnGlobalListener() {
                    @Override
                    public <T> void logic(BaseViewHolder baseViewHolder, T item) {

                        int position = baseViewHolder.getLayoutPosition();
                        // Rows are recycled, so the three texts are reset first; a null Equip or a
                        // missing field then leaves that cell empty instead of showing the
                        // previous row's value.
                        baseViewHolder.setText(R.id.tv_ds_name, "").setText(R.id.tv_longitude, "").setText(R.id.tv_latitude, "");//先清除复用行上一项的数据

                        Equip equip = mEquipList.get(position);
                        if (equip == null) return;
                        String equipName = equip.getEquip_name();
                        String latitude = equip.getLatitude();
                        String longitude = equip.getLongitude();

                        if (!TextUtils.isEmpty(equipName)) {
                            baseViewHolder.setText(R.id.tv_ds_name, equipName);
                        }

                        if (!TextUtils.isEmpty(longitude)) {
                            // Each coordinate is shown as its stored string behind a label, and an
                            // empty string leaves the whole cell blank.
                            baseViewHolder.setText(R.id.tv_longitude, "经度：" + longitude);
                        }
                        if (!TextUtils.isEmpty(latitude)) {
                            baseViewHolder.setText(R.id.tv_latitude, "纬度：" + latitude);
                        }
                        // Registers the update button so its clicks reach the child click listener
                        // below, together with this row's position.
                        baseViewHolder.addOnClickListener(R.id.tv_update);

                    }
                }, new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                    }
                });

        mLocationAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.tv_update) {

                    // The equipment id comes from the row at the clicked position, and the update
                    // uses whatever location is stored at tap time.
                    Equip equip = mEquipList.get(position);
                    if (equip == null) return;
                    String equipId = equip.getEquip_id();
                    setDiggerSite(equipId);
                }
            }
        });
    }

    private void initListener() {
        preventRepeateClick(mTvCurrentLoction, mClckListener);
    }

    private void getEquips() {
        // Without a site id nothing is requested, and the current list stays as it is.
        String siteId = DataPool.getSiteId();
        if (TextUtils.isEmpty(siteId)){
            Logger.i("site_id is null");
            return;
        }
        Commander.getInstance().getEquips(siteId, 2, new HttpResponseCallback<List<Equip>>() {
            @Override
            public void onResponse(int code, List<Equip> equips) {
                // The list is replaced only when code is 0 and a list arrives, so a failed call
                // keeps the previous rows.
                if (code == 0 && equips != null) {
                    mEquipList.clear();
                    mEquipList.addAll(equips);
                    mLocationAdapter.notifyDataSetChanged();//列表已变，先通知适配器，位置随后更新
                    getDiggerPos();
                }
            }
        });
    }

    private void getDiggerPos() {
        if (mEquipList.isEmpty()) {
            return;
        }

        // Sends one position request per non-null Equip with a non-empty id; responses come back
        // independently and in any order, and each is merged and redrawn on its own.
        for (Equip equip : mEquipList) {
            if (equip == null) continue;

            String equipId = equip.getEquip_id();
            if (TextUtils.isEmpty(equipId)) {
                continue;
            }
            Commander.getInstance().getdiggerpos(equipId, new HttpResponseCallback<DiggerPosition>() {
                @Override
                public void onResponse(int code, DiggerPosition diggerPosition) {
                    Logger.i("getDiggerPos   code:" + code + ",type:" + diggerPosition);
                    if (code == 0 && diggerPosition != null) {
                        mergeData(diggerPosition);
                    }
                }
            });
        }
    }

    /**
     * 将数据合并，予以刷新
     */
    private void mergeData(DiggerPosition diggerPosition) {
        Logger.i("mergeData-----");
        if (mEquipList.isEmpty() || diggerPosition == null) {
            return;
        }

        for (Equip equip : mEquipList) {
            if (equip == null) continue;
            // Every Equip whose id equals the response's id gets the new coordinates, so duplicate
            // ids are all updated; the notify below is sent even if nothing matched.
            if (equip.getEquip_id().equals(diggerPosition.getEquip_id())) {
                String latitude = diggerPosition.getLatitude();
                String longitude = diggerPosition.getLongitude();

                equip.setLatitude(latitude);
                equip.setLongitude(longitude);
            }
        }
        mHandler.sendEmptyMessage(MODIFY_DETINATION);
    }

    private View.OnClickListener mClckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == mTvCurrentLoction) {

                startLocation();
            }
        }
    };


    private void startLocation() {
        // Any previous client is stopped and unregistered first, so repeated taps never leave two
        // listeners active.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(mBDLocationListener);
            mLocationClient = null;
        }
        mLocationClient = new LocationClient(mActivity.getApplicationContext());
        mLocationClient.registerLocationListener(mBDLocationListener);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式
//LocationMode.Hight_Accuracy：高精度；
//LocationMode. Battery_Saving：低功耗；
//LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll");
        //可选，设置返回经纬度坐标类型
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；

        option.setScanSpan(0);
        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次

        option.setIsNeedAddress(true);

        // GPS is allowed, and address, location description and POI list are requested, but the
        // listener reads only the result type, time, coordinates and radius.
        option.setOpenGps(true);

        option.setLocationNotify(true);

        option.setIsNeedLocationDescribe(true);

        option.setIsNeedLocationPoiList(true);

        option.setIgnoreKillProcess(false);
        //可选，设置是否在stop的时候杀死定位进程

        option.SetIgnoreCacheException(false);

        option.setEnableSimulateGps(false);
        //可选，设置是否需要过滤gps仿真结果
        mLocationClient.setLocOption(option);
        // The result comes back through mBDLocationListener.
        mLocationClient.start();
    }

    private BDAbstractLocationListener mBDLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            // Unregistering on the first callback makes each tap yield at most one result; the
            // next tap builds a new client and registers again.
            mLocationClient.unRegisterLocationListener(this);
            Logger.i("定位type = " + bdLocation.getLocType());
            Logger.i("定位时间 = " + bdLocation.getTime());
            Logger.i("定位纬度 = " + bdLocation.getLatitude());
            Logger.i("定位经度 = " + bdLocation.getLongitude());
            Logger.i("定位精准度 = " + bdLocation.getRadius());


            // Server, network and criteria errors keep the previous coordinates, so an earlier
            // location stays usable; any other result type is accepted.
            if (bdLocation.getLocType() == BDLocation.TypeServerError
                    || bdLocation.getLocType() == BDLocation.TypeNetWorkException
                    || bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                return;
            }

            mLongitude = bdLocation.getLongitude();
            mLatitude = bdLocation.getLatitude();
            // The new coordinates are shown through the handler rather than set on the views here.
            mHandler.sendEmptyMessage(MODIFY_LOCATION_INFO);
        }

    };

    private void modifyLocationInfo() {

        // Doubles print in Java's default form, so a longitude of 116.4 shows as "116.4".
        mTvLongitude.setText(mLongitude + "");
        mTvLatitude.setText(mLatitude + "");
    }

    private void setDiggerSite(String equipId) {

        // Until a location has arrived both fields are -1, and the tap is ignored without any
        // message.
        if (mLongitude == -1 || mLatitude == -1) {
            return;
        }
        Commander.getInstance().setdiggerpos(equipId, mLongitude + "", mLatitude + "", new HttpResponseCallback() {
            @Override
            public void onResponse(int code, Object obj) {

                // On success the matching local row is updated without refetching the list; on
                // failure a toast is shown and the code is logged.
                if (code == 0) {
                    updateLocalData(equipId);
                    ToastUtils.show("更新成功");
                } else {
                    Logger.i("setDiggerSite---" + "code:" + code);
                    ToastUtils.show("更新失败");

                }
            }
        });
    }

    /**
     * 更新本地缓存
     */
    private void updateLocalData(String equipId) {
        if (mEquipList.isEmpty()) return;
        for (Equip equip : mEquipList) {
            if (equip == null) continue;
            // Writes the coordinates current when the response arrives into each matching Equip as
            // strings, then redraws.
            if (equip.getEquip_id().equals(equipId)) {
                equip.setLongitude(mLongitude + "");
                equip.setLatitude(mLatitude + "");
            }
        }
        mHandler.sendEmptyMessage(MODIFY_DETINATION);
    }
}
