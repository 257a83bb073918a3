/*
 * Shows the current site's dumping sites in a list and lets the user overwrite a site's stored
 * coordinates with the device's position. Tapping the current-location view starts a one-shot
 * Baidu location request. Its listener stores longitude and latitude in fields and posts a message
 * so the handler fills the two coordinate text views. Tapping a row's update view sends those
 * stored coordinates with the site's id, and a success reloads the list. The list also loads when
 * the view is built and whenever the fragment is shown again. Network and location callbacks
 * change only fields or the shared list, and leave redraws to the handler.
 */
package com.brironex.xiaogong.fragment.overseer;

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
import com.brironex.xiaogong.entity.DumpingSite;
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

public class DumpSiteLocationFragment extends BaseFragment {

    /**
     * Message codes for mHandler: 1 copies the stored coordinates into the text views, 2 refreshes
     * the adapter after mDumpingSiteList was refilled.
     */
    private static final int MODIFY_LOCATION_INFO = 1;
    private static final int MODIFY_DETINATION = 2;


    private View mView;
    private TextView mTvCurrentLoction,mTvLongitude,mTvLatitude;
    private RecyclerView mRcv;
    private GlobalAdapter<DumpingSite>mLocationAdapter;

    /**
     * -1 in either field means no fix has arrived yet; setDumpSite sends nothing while either
     * field still holds it.
     */
    private double mLongitude=-1,mLatitude=-1;

    private LocationClient mLocationClient;
    /**
     * Backing list passed to the adapter and read by the bind code and click handler by position;
     * it is cleared and refilled in place, so the object handed to the adapter never changes.
     */
    private List<DumpingSite>mDumpingSiteList=new ArrayList<>();


    /**
     * Runs the view updates that location and network callbacks ask for; returning false lets the
     * message fall through to Handler.handleMessage, which adds nothing here.
     */
    private Handler mHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){

                case MODIFY_LOCATION_INFO:
                    modifyLocationInfo();
                    break;
                case MODIFY_DETINATION:
                    // The adapter is still null only if a message arrives before findViews has
                    // built it.
                    if(mLocationAdapter!=null){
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

        // Initial load; onHiddenChanged covers only later show and hide switches.
        getDumpingSites();

        return mView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Reload each time the fragment becomes visible, so coordinates changed elsewhere appear
        // without rebuilding the view.
        if(!hidden){
            getDumpingSites();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stopping and unregistering the client keeps a late fix from reaching the listener after
        // the fragment is gone.
        if(mLocationClient!=null){

            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(mBDLocationListener);
            mLocationClient=null;
        }

        // Drops queued redraw messages so none runs against views of a destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void findViews(){

        mTvCurrentLoction= mView.findViewById(R.id.tv_location_dump_site);
        mTvLongitude = mView.findViewById(R.id.tv_longitude);
        mTvLatitude = mView.findViewById(R.id.tv_latitude);
        mRcv = mView.findViewById(R.id.rcv_location);

        // Needs mRcv, so it must run after the view lookups above.
        initAdapter();
    }

    private void initAdapter(){

        mLocationAdapter=RecyclerViewUtils.initLiner(mActivity, mRcv, R.layout.item_update_location, mDumpingSiteList,
                new OnGlobalListener() {
                    @Override
                    public <T> void logic(BaseViewHolder holder, T t) {

                        final int position = holder.getLayoutPosition();
                        // The row's site is taken from mDumpingSiteList by layout position, not
                        // from the bound item t.
                        final DumpingSite site = mDumpingSiteList.get(position);
                        if(site==null){return;}

                        String ds_name = site.getDs_name();
                        String ds_latitude = site.getDs_latitude();
                        String ds_longitude = site.getDs_longitude();

                        // Every text is set, even to an empty string, so a recycled row never
                        // keeps another site's values.
                        if(!TextUtils.isEmpty(ds_name)){
                            holder.setText(R.id.tv_ds_name,ds_name);
                        }else{
                            holder.setText(R.id.tv_ds_name,"");
                        }

                        if(!TextUtils.isEmpty(ds_longitude)){
                            holder.setText(R.id.tv_longitude,"经度："+ds_longitude);
                        }else{
                            holder.setText(R.id.tv_longitude,"");
                        }

                        if(!TextUtils.isEmpty(ds_latitude)){
                            holder.setText(R.id.tv_latitude,"纬度："+ds_latitude);
                        }else{
                            holder.setText(R.id.tv_latitude,"");
                        }

                        // Registers the update view so its taps reach the child-click listener set
                        // below.
                        holder.addOnClickListener(R.id.tv_update);
                    }
                }, new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                    }
                });
        mLocationAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                switch (view.getId()){
                    case R.id.tv_update:
                        DumpingSite site = mDumpingSiteList.get(position);
                        if(site==null){return;}
                        // Sends this site's id with whatever coordinates the last location fix
                        // stored.
                        setDumpSite(site.getDs_id());
                        break;
                    default:
                        break;
                }
            }
        });

    }

    private void initListener(){

        preventRepeateClick(mTvCurrentLoction,mClckListener);
    }

    private View.OnClickListener mClckListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Each tap starts a new location request; the coordinates shown stay until the new fix
            // arrives.
            if(v==mTvCurrentLoction){
                startLocation();

            }
        }
    };

    private void getDumpingSites() {

        String site_id = DataPool.getSiteId();
        // Without a site id there is nothing to query, so the list keeps its current entries.
        if(TextUtils.isEmpty(site_id)){Logger.i("site_id is null");return;}

        Commander.getInstance().getDumpingSites(site_id, new HttpResponseCallback<List<DumpingSite>>() {
            @Override
            public void onResponse(int state, List<DumpingSite> response) {
                // Only state 0 with a body replaces the list; on any other result the previous
                // entries stay on screen.
                if(state==0&&response!=null){

                    mDumpingSiteList.clear();
                    mDumpingSiteList.addAll(response);
                    // The adapter is notified through mHandler, so the redraw runs on the
                    // handler's thread instead of the callback's.
                    mHandler.sendEmptyMessage(MODIFY_DETINATION);
                }
            }
        });

    }

    private void startLocation(){

        // A previous client is stopped and unregistered first, so repeated taps never leave two
        // clients delivering fixes.
        if (null != mLocationClient) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(mBDLocationListener);
            mLocationClient=null;
        }

        //百度定位
        mLocationClient =new LocationClient(mActivity.getApplicationContext());
        mLocationClient.registerLocationListener(mBDLocationListener);

        //设置定位参数
        LocationClientOption option = new LocationClientOption();

        // 设置定位模式
        // Battery_Saving 低功耗模式
        // Device_Sensors 仅设备(Gps)模式
        // Hight_Accuracy 高精度模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        // 设置坐标类型
        // gcj02 国测局加密经纬度坐标
        // bd09ll 百度加密经纬度坐标
        // bd09 百度加密墨卡托坐标
        option.setCoorType("bd09ll");

        // 巡检模式
        // 设置 0 则为单次定位,
        // 设置大于等于1000 则为定时定位
        option.setScanSpan(0);

        // 设置是否在定位结果中附加地址信息
        option.setIsNeedAddress(true);

        // 设置是否使用 GPS 定位,尤其是在室外和空旷地带,卫星定位的精度和效果会更好
        option.setOpenGps(true);

        // 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setLocationNotify(true);

        // 可选，定位SDK内部是一个service，并放到了独立进程。
        // 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.setIgnoreKillProcess(false);

        // 可选，设置是否收集Crash信息，默认收集，即参数为false
        option.SetIgnoreCacheException(false);

        // 可选，设置是否需要过滤GPS仿真结果，默认需要，
        // 即参数为false
        option.setEnableSimulateGps(false);

        //设置是否需要返回位置描述
        option.setIsNeedLocationDescribe(true);
        //设置是否需要返回位置POI信息
        option.setIsNeedLocationPoiList(true);

        // Options are applied before start; the result arrives in mBDLocationListener.
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    private BDAbstractLocationListener mBDLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {

            // The listener unregisters itself on its first callback, so only one result is handled
            // per request even with GPS notifications on; the next tap registers it again with a
            // new client.
            mLocationClient.unRegisterLocationListener(this);
            Logger.i("定位type = "+location.getLocType());
            Logger.i("定位时间 = "+location.getTime());
            Logger.i("定位纬度 = "+location.getLatitude());
            Logger.i("定位经度 = "+location.getLongitude());
            Logger.i("定位精准度 = "+location.getRadius());

            // Server, network and criteria errors are only logged; any other result type
            // overwrites the coordinates, so after a failure the fields keep the last good fix.
            if (location.getLocType() != BDLocation.TypeServerError &&
                    location.getLocType() != BDLocation.TypeNetWorkException &&
                    location.getLocType() != BDLocation.TypeCriteriaException) {

                mLongitude = location.getLongitude();
                mLatitude = location.getLatitude();

                mHandler.sendEmptyMessage(MODIFY_LOCATION_INFO);

            }
        }
    };

    private void modifyLocationInfo() {

        // The doubles use Java's default string conversion, so a longitude of 116.404 prints as
        // "116.404".
        mTvLongitude.setText(mLongitude+"");
        mTvLatitude.setText(mLatitude+"");
    }

    /**
     * Does nothing, and shows no message, until a location fix has set both coordinates; on
     * success the list is fetched again so the row shows its new position.
     */
    private void setDumpSite(String dumpSiteId){

        if(mLongitude!=-1&&mLatitude!=-1){

            Commander.getInstance().setdspos(dumpSiteId, mLongitude, mLatitude, new HttpResponseCallback() {
                @Override
                public void onResponse(int code, Object response) {

                    if(code==0){

                        getDumpingSites();
                        ToastUtils.show("更新成功");
                    }else{

                        Logger.i("setDumpSite---code:"+code);
                        ToastUtils.show("更新失败");

                    }
                }
            });
        }
    }
}
