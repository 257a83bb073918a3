/*
 * Lists today's unconfirmed work orders for the current site and lets the user confirm all of them
 * at once. Orders are fetched 20 per request with an offset. A refresh replaces the list from
 * offset 0, while load-more appends from mAnsweredCount, which counts every order returned so far,
 * including confirmed ones that are filtered out. Only orders without a confirm time are kept,
 * both as rows in mDayStateOrderInfo and as ids in mUnConfirmOrders, which the batch confirm
 * sends. Network callbacks pass list redraws and the ending of refresh or load-more to a handler.
 * Row taps open the photo preview or the trajectory screen, and data reloads on every resume.
 */
package com.brironex.xiaogong.fragment.overseer;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brironex.xiaogong.R;
import com.brironex.xiaogong.activity.LocationDumpsiteActivity;
import com.brironex.xiaogong.activity.PreviewPictureOverseerActivity;
import com.brironex.xiaogong.activity.TrajectoryActivity;
import com.brironex.xiaogong.base.BaseFragment;
import com.brironex.xiaogong.entity.daystate.DayStateInfo;
import com.brironex.xiaogong.entity.daystate.DayStateOrderInfo;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.utils.DataPool;
import com.brironex.xiaogong.utils.DateTimeUtils;
import com.brironex.xiaogong.utils.Logger;
import com.brironex.xiaogong.utils.UIUtils;
import com.brironex.xiaogong.utils.adapter.GlobalAdapter;
import com.brironex.xiaogong.utils.adapter.OnGlobalListener;
import com.brironex.xiaogong.utils.adapter.RecyclerViewUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * description: 卸点主管端首页工单的fragemnt
 */

public class HomePageOverseerFragment extends BaseFragment {

    /**
     * Message codes for mHandler: redraw the list, end the refresh animation, end the load-more
     * animation.
     */
    private static final int MODIFY_LIST = 1;
    private static final int FINISH_REFRESH=2;
    private static final int FINISH_LOADMORE = 3;



    private View mView;
    private SmartRefreshLayout mRefreshLayout;

    private RecyclerView recyclerView;
    private View carHeader;
    private View excavatorHeader;
    private TextView time;
    private TextView batchConfirm;
    private TextView mTvLocationDumpsite;
    private GlobalAdapter mAdapter;

    /**
     * Rows bound by the adapter; only orders whose confirm time is empty, in the order the server
     * returned them.
     */
    private List<DayStateOrderInfo> mDayStateOrderInfo=new ArrayList<>();
    /**
     * Ids of the same orders, added and cleared together with mDayStateOrderInfo so both stay in
     * step; multiConfirm sends this list as is.
     */
    private List<String> mUnConfirmOrders=new ArrayList<>();
    private int mAnsweredCount;//服务器已返回的工单数（含已确认的），加载更多的偏移量

    /**
     * Selects the truck row layout and header when true, the excavator ones when false; read only
     * in update().
     */
    private boolean isCarMode = true;

    @Override
    public View initView() {

        mView = inflate(R.layout.fragment_home_page_orverseer);
        initViews();
        setListener();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads from offset 0, so coming back from another screen shows the current
        // confirmation state.
        getData(false,0);
    }

    private void initViews(){

        time = mView.findViewById(R.id.tv_time);
        batchConfirm = mView.findViewById(R.id.tv_batch_confirm);
        recyclerView = mView.findViewById(R.id.overseer_recycler);
        mRefreshLayout = mView.findViewById(R.id.refreshLayout);
        mTvLocationDumpsite = mView.findViewById(R.id.tv_location_dump_site);

        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setEnableRefresh(true);

        // 表头
        carHeader = mView.findViewById(R.id.overseer_recycler_car_header);
        excavatorHeader = mView.findViewById(R.id.overseer_recycler_excavator_header);
        setDate();
        // update() creates mAdapter, so it must run before setListener attaches the child-click
        // listener to it.
        update();

    }

    private void setListener(){

        preventRepeateClick(batchConfirm,mListener);
        preventRepeateClick(mTvLocationDumpsite,mListener);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_swipe_card:
                        showPhoto(position);
                        break;
                    case R.id.tv_truck_mileage:
                        // The position indexes mDayStateOrderInfo, the same list the adapter
                        // binds.
                        TrajectoryActivity.startActivity(mActivity, mDayStateOrderInfo.get(position));
                        break;
                    default:
                        break;
                }
            }
        });

        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Continues after every order returned so far, not after the kept rows, because
                // confirmed orders are dropped locally. For example, a first page of 20 orders
                // with 5 already confirmed shows 15 rows, and the next request uses offset 20.
                getData(true,mAnsweredCount);
                ((View) refreshLayout).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Fallback that ends the load-more animation after 5 seconds even if the
                        // request never answers.
                        mHandler.sendEmptyMessage(FINISH_LOADMORE);
                    }
                }, 5000);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData(false,0);
                ((View) refreshLayout).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Same 5-second fallback for the pull-to-refresh animation.
                        mHandler.sendEmptyMessage(FINISH_REFRESH);
                    }
                }, 5000);
            }
        });
    }

    /**
     * Created with the looper of the thread that constructs the fragment; every adapter and
     * refresh-layout call asked for by network callbacks and delayed runnables runs here.
     */
    private Handler mHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){

                case MODIFY_LIST:
                    if(mAdapter!=null){
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case FINISH_REFRESH:
                    if(mRefreshLayout!=null){
                        mRefreshLayout.finishRefresh();
                    }
                    break;
                case FINISH_LOADMORE:
                    if(mRefreshLayout!=null){
                        mRefreshLayout.finishLoadMore();
                    }
                    break;
                default:
                    break;

            }
        }
    };

    private View.OnClickListener mListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(v==batchConfirm){
                multiConfirm();

            }else if(v==mTvLocationDumpsite){

                intoLocationDumpSitePage();
            }
        }
    };

    private void showPhoto(int position){

        DayStateOrderInfo orderInfo = mDayStateOrderInfo.get(position);
        String photo_url = orderInfo.getPhoto_url();
        String order_id = orderInfo.getOrder_id();

        // Without a full-size photo URL the preview is not opened and only a toast appears.
        if (TextUtils.isEmpty(photo_url)) {

            UIUtils.showToast("不支持大图展示");
            return;
        }

        Bundle bundle = new Bundle();
        // Both values go to the preview activity as serializable extras under the keys photo_url
        // and order_id.
        bundle.putSerializable("photo_url", photo_url);
        bundle.putSerializable("order_id", order_id);
        gotoActivity(PreviewPictureOverseerActivity.class, bundle, false,false);
    }

    /**
     * Fetches one page of today's orders; isGotoLoadMore decides whether the page is appended or
     * replaces the list, and which animation is ended. Every path, including missing parameters
     * and failed responses, ends the matching animation.
     */
    private void getData(boolean isGotoLoadMore,int offset) {

        // Today's date from the device clock as eight digits: year, month, day.
        String get_data_date = getCurrentDate();
        String site_id = DataPool.getSiteId();
        String user_id = DataPool.getUserId();
        int limit=20;

        if(TextUtils.isEmpty(site_id)||TextUtils.isEmpty(get_data_date)){

            Logger.i("initDatas--params is null");

            if(isGotoLoadMore){
                mHandler.sendEmptyMessage(FINISH_LOADMORE);
            }else{
                mHandler.sendEmptyMessage(FINISH_REFRESH);
            }

            return;
        }

        Commander.getInstance().dayState(site_id, get_data_date,user_id,limit,offset, new HttpResponseCallback<DayStateInfo>() {
            @Override
            public void onResponse(int code, DayStateInfo dayStateInfo) {

                if(code==0&&dayStateInfo!=null){

                    List<DayStateOrderInfo> orders = dayStateInfo.getOrders();
                    // The list, ids and offset are reset only after a successful response, so a
                    // failed refresh keeps the old rows.
                    if(!isGotoLoadMore){
                        mDayStateOrderInfo.clear();
                        mUnConfirmOrders.clear();
                        mAnsweredCount=0;
                    }
                    // An empty page leaves mAnsweredCount unchanged, so the next load-more repeats
                    // the same offset.
                    if(orders!=null&&orders.size()>0){

                        mAnsweredCount+=orders.size();
                        for (DayStateOrderInfo orderInfo:orders){

                            String confirm_time = orderInfo.getConfirm_time();
                            // Orders with a confirm time count toward the offset but are neither
                            // shown nor sent for confirmation.
                            if(TextUtils.isEmpty(confirm_time)){
                                mDayStateOrderInfo.add(orderInfo);
                                mUnConfirmOrders.add(orderInfo.getOrder_id());
                            }
                        }

                    }
                    // Redraw even when the page was empty, since a refresh may just have cleared
                    // the list.
                    mHandler.sendEmptyMessage(MODIFY_LIST);
                }

                if(isGotoLoadMore){
                    mHandler.sendEmptyMessage(FINISH_LOADMORE);
                }else{
                    mHandler.sendEmptyMessage(FINISH_REFRESH);
                }
            }
        });

    }

    private String getCurrentDate(){

        SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
        String dateStr = format.format(new Date());
        return dateStr;
    }

    private void setDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String dateStr = sdf.format(new Date());
        time.setText(dateStr);
    }


    private void update() {

        carHeader.setVisibility(isCarMode ? View.VISIBLE : View.INVISIBLE);
        excavatorHeader.setVisibility(isCarMode ? View.INVISIBLE : View.VISIBLE);

        // Builds the adapter over mDayStateOrderInfo with the row layout that matches the header
        // made visible above.
        mAdapter = RecyclerViewUtils.initLiner(getActivity(), recyclerView,
                (isCarMode?R.layout.item_overseer_confirm_car:R.layout.item_overseer_confirm_excavator)
                , mDayStateOrderInfo, new OnGlobalListener() {
                    @Override
                    public <T> void logic(BaseViewHolder holder, T t) {

                        int position = holder.getLayoutPosition();
                        // The row's order is taken from mDayStateOrderInfo by layout position, not
                        // from the bound item t.
                        DayStateOrderInfo orderInfo = mDayStateOrderInfo.get(position);
                        if(orderInfo==null){return;}

                        setItem(orderInfo, holder);

                        // Registers the photo and mileage views so their taps reach the
                        // child-click listener set in setListener.
                        holder.addOnClickListener(R.id.iv_swipe_card);
                        holder.addOnClickListener(R.id.tv_truck_mileage);

                        //单双行 不同背景颜色
                        if (position % 2 == 0) {
                            // Even positions get a solid tint and odd ones the list drawable; both
                            // branches set all five cells, so recycled rows never keep the other
                            // colour.
                            holder.setBackgroundColor(R.id.tv_truck_number,Color.parseColor("#EFD9D5"));
                            holder.setBackgroundColor(R.id.tv_driver_use_time,Color.parseColor("#EFD9D5"));
                            holder.setBackgroundColor(R.id.tv_truck_mileage,Color.parseColor("#EFD9D5"));
                            holder.setBackgroundColor(R.id.tv_digger_dumping,Color.parseColor("#EFD9D5"));

                            holder.setBackgroundColor(R.id.iv_swipe_card_layout,Color.parseColor("#EFD9D5"));
                        } else {
                            holder.setBackgroundRes(R.id.tv_truck_number,R.drawable.list_item_bg);
                            holder.setBackgroundRes(R.id.tv_driver_use_time,R.drawable.list_item_bg);
                            holder.setBackgroundRes(R.id.tv_truck_mileage,R.drawable.list_item_bg);
                            holder.setBackgroundRes(R.id.tv_digger_dumping,R.drawable.list_item_bg);

                            holder.setBackgroundRes(R.id.iv_swipe_card_layout,R.drawable.list_item_bg);
                        }
                    }}, new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    private void setItem(DayStateOrderInfo orderInfo,BaseViewHolder holder){

        String truck_driver = orderInfo.getTruck_driver();
        String truck = orderInfo.getTruck();

        // Shows the driver, the truck number in brackets and, on a second line, the truck; if
        // driver or truck is null the cell is blanked.
        if(truck_driver!=null&&truck!=null){
            holder.setText(R.id.tv_truck_number,truck_driver+"["+orderInfo.getTruck_no()+"]"+"\n"+truck);
        }else{
            holder.setText(R.id.tv_truck_number,"");
        }

        String begin_time = orderInfo.getBegin_time();
        String dumping_time = orderInfo.getDumping_time();
        String useTime = getUseTime(begin_time, dumping_time);

        String strBeginTime=getStrBeginTime(begin_time);
        // Only the time part of the dumping timestamp is shown, on the line above the duration in
        // minutes.
        String strDumpingTime=getStrBeginTime(dumping_time);

        holder.setText(R.id.tv_driver_use_time,strDumpingTime+"\n"+useTime);

        String strDistance = orderInfo.getDistance();
        // The distance string is divided by 1000 and shown with one decimal inside an underline,
        // e.g. "2360" becomes 2.36 and prints as "2.4"; an empty value prints 0.0.
        float distanceKM=!TextUtils.isEmpty(strDistance)?Float.parseFloat(strDistance)/1000:0;
        holder.setText(R.id.tv_truck_mileage,Html.fromHtml("<u>" +
                String.format(Locale.getDefault(),"%.1f",distanceKM)
                + "</u>"));

        holder.setText(R.id.tv_digger_dumping,orderInfo.getDigger()+"\n"+orderInfo.getDs_name());

        String photo_s_url = orderInfo.getPhoto_s_url();

        // Loads the small photo into the swipe-card icon; the default icon shows while loading and
        // when the load fails.
        Glide
                .with(mActivity)
                .load(photo_s_url)
                .error(R.drawable.swipe_card_icon_nomal)
                .placeholder(R.drawable.swipe_card_icon_nomal)
                .into(((ImageView) holder.getView(R.id.iv_swipe_card)));

    }

    /**
     * Minutes between the two timestamps as read by DateTimeUtils.parseTime, rounded to a whole
     * number; a 450000 ms gap is 7.5 minutes and prints "8". If either value is empty the result
     * is an empty string.
     */
    private String getUseTime(String begin_time,String end_time){

        if(TextUtils.isEmpty(begin_time)||TextUtils.isEmpty(end_time)){

            return "";
        }

        long beginTime = DateTimeUtils.parseTime(begin_time);
        long endTime = DateTimeUtils.parseTime(end_time);

        long msec = endTime - beginTime;

        float min = msec/1000f/60;
        StringBuilder builder = new StringBuilder();
        if(min>0){

            long round = Math.round(min);
            builder.append(round);

        }else{

            builder.append(Math.round(min));
        }

        builder.append("");
        return builder.toString();
    }

    private String getStrBeginTime(String begin_time){

        if(TextUtils.isEmpty(begin_time)){

            return "";
        }

        // Returns the part after the first space, e.g. a value with a date, a space and 08:15:30
        // yields "08:15:30"; a value without a space yields an empty string.
        String[] split = begin_time.split(" ");
        if(split!=null&&split.length>=2){

            return split[1];
        }

        return "";
    }

    // 批量确认卸点统计单
    private void multiConfirm(){

        // Nothing is sent when the loaded pages hold no unconfirmed orders.
        if(mUnConfirmOrders.isEmpty()){
            UIUtils.showToast("无工单需要确认!");
            return;
        }

        // Sends every unconfirmed id loaded so far, including pages added by load-more; on success
        // the list is reloaded from offset 0, and the orders confirmed now are filtered out.
        Commander.getInstance().multiconfirm(mUnConfirmOrders, new HttpResponseCallback() {
            @Override
            public void onResponse(int code, Object response) {

                if(code==0){

                    getData(false,0);
                    UIUtils.showToast(UIUtils.getString(R.string.successful_operation));
                }else{

                    UIUtils.showToast(UIUtils.getString(R.string.operation_fail));
                }
            }
        });
    }

    private void intoLocationDumpSitePage(){

        // Opens the dumping-site location screen with no extras.
        gotoActivity(LocationDumpsiteActivity.class,null,false,false);
    }
}
