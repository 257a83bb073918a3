/*
 * Shows one worker's order list for a single day, opened with a worker record ("data") and a date
 * string. initView checks both extras, fills the header, attaches the list to mList and requests
 * the first page. Each page of 20 orders comes from Commander.dayState with an offset: refresh
 * replaces mList, load-more appends to it. The response callback only edits mList and posts
 * messages. MyHandler passes those messages to handleMsg, which redraws the adapter and stops the
 * refresh or load-more spinners. Tapping a row's picture opens the full-size photo in
 * PreviewPictureActivity.
 */
package com.brironex.xiaogong.activity.calculateDetail;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brironex.xiaogong.R;
import com.brironex.xiaogong.activity.PreviewPictureActivity;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdministratorCalculateDiggerDetailActivity extends BaseActivity {
    /**
     * Message codes for handleMsg. Both the response callback and the 5-second fallback timers
     * post them.
     */
    private static final int MODIFY_LIST = 1;
    private static final int FINISH_REFRESH = 2;
    private static final int FINISH_LOADMORE = 3;
    /**
     * Worker record from the launching intent, used for the header text and as the user id in
     * every dayState request.
     */
    private OverseerDayStateInfo.UserStatBean userStat;
    private String date;
    private RecyclerView recyclerView;
    private TextView time;
    private TextView name;
    private TextView plateNumber;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Shared with the adapter as its data list, so any change here shows after MODIFY_LIST
     * triggers notifyDataSetChanged.
     */
    private ArrayList<DayStateOrderInfo> mList = new ArrayList<>();
    private GlobalAdapter mAdapter;
    private MyHandler mHandler = new MyHandler(this);

    @Override
    public void initView(Bundle savedInstanceState) {
        // If either extra is missing, the activity finishes before setContentView. initViews and
        // getData then never run, so later code may treat userStat and date as non-null.
        userStat = (OverseerDayStateInfo.UserStatBean) getIntent().getSerializableExtra("data");
        date = getIntent().getStringExtra("date");
        if (null == userStat || TextUtils.isEmpty(date)) {
            UIUtils.showToast("传入错误参数");
            this.finish();
            return;
        }
        setContentView(R.layout.activity_administrator_calculate_digger_detail);
        initViews();
        // Offset 0 with isLoadMore false, so the callback clears mList before adding the first
        // page.
        getData(false, 0);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.construction_recycler);
        time = findViewById(R.id.construction_excavator_detail_time);
        name = findViewById(R.id.construction_excavator_detail_name);
        plateNumber = findViewById(R.id.construction_excavator_detail_plate_number);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setEnableRefresh(true);
        time.setText(String.format("时间：%s", date));
        name.setText(String.format("司机：%s", userStat.getUser_name()));
        plateNumber.setText(String.format("挖土机：%s", userStat.getEquip_name()));

        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The offset is the number of rows already held. With 40 rows loaded, the request
                // asks for rows starting at index 40.
                getData(true, mList.size());
                ((View) refreshLayout).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(FINISH_LOADMORE);
                    }
                }, 5000);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh always restarts at offset 0 and replaces the whole list.
                getData(false, 0);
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

    private void getData(boolean isLoadMore, int index) {

        // Arguments are site id, day, worker id, page size 20 and row offset.
        Commander.getInstance().dayState(DataPool.getSiteId(), date, userStat.getUser_id(), 20, index, new HttpResponseCallback<DayStateInfo>() {
            @Override
            public void onResponse(int code, DayStateInfo info) {
                Logger.i("dayState--code:" + code + ",type:" + info);
                //刷新时先清空旧列表，没有数据或请求失败时也不再显示旧数据
                if (!isLoadMore) {
                    mList.clear();
                }
                // Rows are added only for code 0 with a non-null body and a non-empty order list.
                // A failed load-more leaves the current rows unchanged.
                if (code == 0 && null != info) {
                    List<DayStateOrderInfo> orders = info.getOrders();
                    if (null != orders && orders.size() > 0) {
                        mList.addAll(orders);
                    }
                }
                // Redraw first, then stop whichever spinner matches the request type.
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

        // mList itself is handed over as the data source. The null last argument means no
        // whole-row click handler is set.
        mAdapter = RecyclerViewUtils.initLiner(mActivity, recyclerView, R.layout.item_construction_statistic_excavator_detail, mList, new OnGlobalListener() {
                    @Override
                    public <T> void logic(BaseViewHolder helper, T item) {
                        DayStateOrderInfo d = (DayStateOrderInfo) item;
                        // This binder only sets text for the start-time cell. The other listed
                        // cells only receive their background.
                        helper.setText(R.id.construction_excavator_detail_item_start_time, DateTimeUtils.parseTime2Hour(d.getBegin_time()));

                        String photo_s_url = d.getPhoto_s_url();
                        // Loads the thumbnail with a 500 ms cross-fade. If loading fails, the
                        // fixed card icon is shown instead.
                        Glide.with(mActivity)
                                .load(photo_s_url)
                                .error(UIUtils.getDrawable(R.drawable.swipe_card_icon_nomal))
                                .transition(DrawableTransitionOptions.withCrossFade(500)).into((ImageView) helper.getView(R.id.construction_excavator_detail_item_picture));
                        // Marks the picture as a child-click target, which routes its taps to
                        // onItemChildClick.
                        helper.addOnClickListener(R.id.construction_excavator_detail_item_picture);

                        // Even layout positions (0, 2, 4 …) get a solid #EFD9D5 fill and odd ones
                        // get list_item_bg, giving striped rows. Both branches set all six cells
                        // because a recycled holder keeps its previous background.
                        if (helper.getLayoutPosition() % 2 == 0) {
                            helper.setBackgroundColor(R.id.construction_excavator_detail_item_start_time, Color.parseColor("#EFD9D5"));
                            helper.setBackgroundColor(R.id.construction_excavator_detail_item_end_time, Color.parseColor("#EFD9D5"));
                            helper.setBackgroundColor(R.id.construction_excavator_detail_item_plate_number, Color.parseColor("#EFD9D5"));
                            helper.setBackgroundColor(R.id.iv_driver_confirm_layout, Color.parseColor("#EFD9D5"));
                            helper.setBackgroundColor(R.id.iv_overseer_confirm_layout, Color.parseColor("#EFD9D5"));
                            helper.setBackgroundColor(R.id.construction_excavator_detail_item_picture, Color.parseColor("#EFD9D5"));
                        } else {
                            helper.setBackgroundRes(R.id.construction_excavator_detail_item_start_time, R.drawable.list_item_bg);
                            helper.setBackgroundRes(R.id.construction_excavator_detail_item_end_time, R.drawable.list_item_bg);
                            helper.setBackgroundRes(R.id.construction_excavator_detail_item_plate_number, R.drawable.list_item_bg);
                            helper.setBackgroundRes(R.id.iv_driver_confirm_layout, R.drawable.list_item_bg);
                            helper.setBackgroundRes(R.id.iv_overseer_confirm_layout, R.drawable.list_item_bg);
                            helper.setBackgroundRes(R.id.construction_excavator_detail_item_picture, R.drawable.list_item_bg);
                        }
                    }
                }
                , null);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The click position is used directly as an index into mList.
                showPhoto(position);
            }
        });
    }

    private void showPhoto(int position) {
        String photo_url = mList.get(position).getPhoto_url();
        // With no full-size URL (null or empty), only a toast appears and no preview opens.
        if (TextUtils.isEmpty(photo_url)) {
            UIUtils.showToast("不支持大图展示");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("photo_url", photo_url);
        gotoActivity(PreviewPictureActivity.class, bundle, false, false);
    }


    /**
     * Static handler that holds the activity only weakly, so delayed messages do not keep a closed
     * screen reachable. Messages that arrive after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler{
        WeakReference<AdministratorCalculateDiggerDetailActivity> weakReference;

        public MyHandler(AdministratorCalculateDiggerDetailActivity activity) {
            if (null == weakReference){
                weakReference = new WeakReference<AdministratorCalculateDiggerDetailActivity>(activity);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Stops if the activity has already been collected.
            if (null == weakReference || null == weakReference.get()){
                return;
            }
            weakReference.get().handleMsg(msg);


        }
    }

    /**
     * Runs each posted message code. The null checks skip work if the adapter or refresh layout
     * was never created.
     */
    private void handleMsg(Message msg) {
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

}
