/*
 * Shows one driver's orders for a single day, using the same extras, 20-row offset paging, refresh
 * and load-more flow as the digger detail screen. Each row shows dumping time, digger, dump site
 * name, minutes taken, distance and two confirmation ticks. The Handler here is an anonymous inner
 * class that reads mAdapter and mRefreshLayout from the activity directly. Tapping a picture opens
 * the photo along with its order id. Tapping the distance opens TrajectoryActivity for that order.
 */
package com.brironex.xiaogong.activity.calculateDetail;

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
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brironex.xiaogong.R;
import com.brironex.xiaogong.activity.PreviewPictureActivity;
import com.brironex.xiaogong.activity.TrajectoryActivity;
import com.brironex.xiaogong.base.BaseActivity;
import com.brironex.xiaogong.entity.daystate.DayStateInfo;
import com.brironex.xiaogong.entity.daystate.DayStateOrderInfo;
import com.brironex.xiaogong.entity.daystate.OverseerDayStateInfo;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdministratorCalculateDriverDetailActivity extends BaseActivity {

    /**
     * Message codes for mHandler. The response callback and the 5-second fallback timers both post
     * them.
     */
    private static final int MODIFY_LIST = 1;
    private static final int FINISH_REFRESH = 2;
    private static final int FINISH_LOADMORE = 3;
    private OverseerDayStateInfo.UserStatBean userStat;
    private String date;

    private RecyclerView recyclerView;
    private TextView time;
    private TextView name;
    private TextView plateNumber;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * The adapter's backing list, edited only in initData's callback, with redraws posted through
     * mHandler.
     */
    private ArrayList<DayStateOrderInfo> mList = new ArrayList<>();
    private GlobalAdapter mAdapter;
    /**
     * Redraws the list or stops a spinner for each message code. Every view access is
     * null-checked.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MODIFY_LIST:
                    if (null != mAdapter) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case FINISH_REFRESH:
                    if (null != mRefreshLayout) {
                        mRefreshLayout.finishRefresh();
                    }
                    break;
                case FINISH_LOADMORE:
                    if (null != mRefreshLayout) {
                        mRefreshLayout.finishLoadMore();
                    }
                    break;
            }
        }
    };

    @Override
    public void initView(Bundle savedInstanceState) {
        userStat = (OverseerDayStateInfo.UserStatBean) getIntent().getSerializableExtra("data");
        date = getIntent().getStringExtra("date");
        // A missing worker record or date ends the screen before any view or request is set up.
        if (null == userStat || TextUtils.isEmpty(date)) {
            UIUtils.showToast("传入错误参数");
            this.finish();
            return;
        }
        setContentView(R.layout.activity_administrator_calculate_driver_detail);
        initViews();
        // First page at offset 0, which clears mList when the response arrives.
        initData(false, 0);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.construction_recycler);
        time = findViewById(R.id.construction_car_detail_time);
        name = findViewById(R.id.construction_car_detail_name);
        plateNumber = findViewById(R.id.construction_car_detail_plate_number);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setEnableRefresh(true);
        time.setText(String.format("时间：%s", date));
        name.setText(String.format("司机：%s", userStat.getUser_name()));
        plateNumber.setText(String.format("车辆：%s", userStat.getEquip_name()));

        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The offset equals the current row count, so each load-more asks for the rows
                // after those already shown.
                initData(true, mList.size());
                ((View) refreshLayout).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(FINISH_LOADMORE);
                    }
                }, 5000);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts at offset 0 and replaces the list.
                initData(false, 0);
                ((View) refreshLayout).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(FINISH_REFRESH);
                    }
                }, 5000);
            }
        });
        setAdapter();
    }

    private void initData(boolean isLoadMore, int index) {

        Commander.getInstance().dayState(DataPool.getSiteId(), date, userStat.getUser_id(), 20, index, new HttpResponseCallback<DayStateInfo>() {
            @Override
            public void onResponse(int code, DayStateInfo info) {
                Logger.i("dayState--code:" + code + ",type:" + info);
                //刷新时先清空旧列表，没有数据或请求失败时也不再显示旧数据
                if (!isLoadMore) {
                    mList.clear();
                }
                // Only a code 0 response with orders adds rows. On refresh the list is already
                // cleared, so a failed refresh leaves it empty.
                if (code == 0 && null != info) {
                    List<DayStateOrderInfo> orders = info.getOrders();
                    if (null != orders && orders.size() > 0) {
                        mList.addAll(orders);
                    }
                }
                // Redraw, then stop the spinner that matches the request type.
                mHandler.sendEmptyMessage(MODIFY_LIST);
                if (isLoadMore) {
                    mHandler.sendEmptyMessage(FINISH_LOADMORE);
                } else {
                    mHandler.sendEmptyMessage(FINISH_REFRESH);
                }
            }
        });
    }

    private void setAdapter() {

        mAdapter = RecyclerViewUtils.initLiner(mActivity, recyclerView, R.layout.item_administrator_calculate_driver_detail, mList,
                new OnGlobalListener() {

                    @Override
                    public <T> void logic(BaseViewHolder helper, T item) {
                        DayStateOrderInfo d = (DayStateOrderInfo) item;
                        String dis = d.getDistance();
                        // Distance text is divided by 1000 for display. For example, "1234" gives
                        // 1.234, shown as 1.2. Null or empty text shows 0.0. Non-numeric text
                        // makes Float.parseFloat throw NumberFormatException.
                        float disNum = 0;
                        if (!TextUtils.isEmpty(dis)) {
                            disNum = Float.parseFloat(dis) / 1000;
                        }
                        // Use time is measured from begin time to dumping time, and dumping time
                        // is also the row's time column.
                        helper.setText(R.id.construction_car_detail_item_time, DateTimeUtils.parseTime2Hour(d.getDumping_time()))
                                .setText(R.id.construction_car_detail_item_excavator, d.getDigger())
                                .setText(R.id.construction_car_detail_item_address, d.getDs_name())
                                .setText(R.id.construction_car_detail_item_use_time, getUseTime(d.getBegin_time(), d.getDumping_time()))
                                .setText(R.id.construction_car_detail_item_mileage, Html.fromHtml("<u>" + String.format(Locale.getDefault(), "%.1f", disNum) + "</u>"));

                        String photo_s_url = d.getPhoto_s_url();
                        // Decodes the thumbnail at a fixed 30 dp square, center-cropped, with the
                        // card icon used as both placeholder and error image.
                        RequestOptions options = new RequestOptions().override(UIUtils.dip2px(30), UIUtils.dip2px(30))
                                .error(R.drawable.swipe_card_icon_nomal)
                                .placeholder(R.drawable.swipe_card_icon_nomal)
                                .centerCrop();
                        Glide.with(mActivity).load(photo_s_url).apply(options).into((ImageView) helper.getView(R.id.construction_car_detail_item_picture));
                        // A tick appears only when a confirmation time is present. The else branch
                        // clears the image because a recycled holder would otherwise keep the
                        // previous row's tick.
                        if (d.getTruck_confirm_time() != null) {
                            helper.setImageDrawable(R.id.iv_driver_confirm, UIUtils.getDrawable(R.drawable.select));
                        } else {
                            helper.setImageDrawable(R.id.iv_driver_confirm, null);
                        }
                        if (d.getConfirm_time() != null) {
                            helper.setImageDrawable(R.id.iv_overseer_confirm, UIUtils.getDrawable(R.drawable.select));
                        } else {
                            helper.setImageDrawable(R.id.iv_overseer_confirm, null);
                        }

                        // The picture and the distance are child-click targets handled in
                        // onItemChildClick.
                        helper.addOnClickListener(R.id.construction_car_detail_item_picture);
                        helper.addOnClickListener(R.id.construction_car_detail_item_mileage);

                        // Even layout positions get solid #EFD9D5 and odd ones get list_item_bg.
                        // Every cell is set in both branches so recycled holders lose their old
                        // background.
                        if (helper.getLayoutPosition() % 2 == 0) {
                            helper.setBackgroundColor(R.id.construction_car_detail_item_time, Color.parseColor("#EFD9D5"));
                            helper.setBackgroundColor(R.id.construction_car_detail_item_excavator, Color.parseColor("#EFD9D5"));
                            helper.setBackgroundColor(R.id.construction_car_detail_item_address, Color.parseColor("#EFD9D5"));
                            helper.setBackgroundColor(R.id.construction_car_detail_item_use_time, Color.parseColor("#EFD9D5"));
                            helper.setBackgroundColor(R.id.construction_car_detail_item_mileage, Color.parseColor("#EFD9D5"));
                            helper.setBackgroundColor(R.id.iv_driver_confirm_layout, Color.parseColor("#EFD9D5"));
                            helper.setBackgroundColor(R.id.iv_overseer_confirm_layout, Color.parseColor("#EFD9D5"));
                            helper.setBackgroundColor(R.id.construction_car_detail_item_picture, Color.parseColor("#EFD9D5"));
                        } else {
                            helper.setBackgroundRes(R.id.construction_car_detail_item_time, R.drawable.list_item_bg);
                            helper.setBackgroundRes(R.id.construction_car_detail_item_excavator, R.drawable.list_item_bg);
                            helper.setBackgroundRes(R.id.construction_car_detail_item_address, R.drawable.list_item_bg);
                            helper.setBackgroundRes(R.id.construction_car_detail_item_use_time, R.drawable.list_item_bg);
                            helper.setBackgroundRes(R.id.construction_car_detail_item_mileage, R.drawable.list_item_bg);
                            helper.setBackgroundRes(R.id.iv_driver_confirm_layout, R.drawable.list_item_bg);
                            helper.setBackgroundRes(R.id.iv_overseer_confirm_layout, R.drawable.list_item_bg);
                            helper.setBackgroundRes(R.id.construction_car_detail_item_picture, R.drawable.list_item_bg);
                        }
                    }
                }, new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                    }
                });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped view's id decides the action: the picture opens the photo preview,
                // and the distance opens the trajectory for the whole order object.
                switch (view.getId()) {
                    case R.id.construction_car_detail_item_picture:
                        showPhoto(position);
                        break;
                    case R.id.construction_car_detail_item_mileage:
                        TrajectoryActivity.startActivity(mActivity, mList.get(position));
                        break;
                }
            }
        });

    }

    /**
     * Returns the minutes from startTime to endTime as text, or "" when either time is null or
     * empty.
     */
    private String getUseTime(String startTime, String endTime) {
        String useTime = "";
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return useTime;
        }
        long start = DateTimeUtils.parseTime(startTime);
        long end = DateTimeUtils.parseTime(endTime);
        // The millisecond difference becomes minutes. For example, 760000 ms gives 12.67, which is
        // returned as "13".
        float minutes = (end - start) / 1000f / 60;

        // positive values are shown rounded as a whole number
        if (minutes > 0) {
            return Math.round(minutes) + "";
        }
        // Zero or negative spans are returned unrounded as float text: equal times give "0.0", and
        // an end 30 seconds before the start gives "-0.5".
        return minutes + "";
    }

    private void showPhoto(int position) {
        DayStateOrderInfo info = mList.get(position);
        String photo_url = info.getPhoto_url();
        String order_id = info.getOrder_id();
        // Without a full-size URL only a toast appears. The order id is passed on even if it is
        // null.
        if (TextUtils.isEmpty(photo_url)) {
            UIUtils.showToast("不支持大图展示");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("photo_url", photo_url);
        bundle.putSerializable("order_id", order_id);
        gotoActivity(PreviewPictureActivity.class, bundle, false, false);
    }

}
