/*
 * Shows one day's truck-driver orders as a paged, pull-to-refresh list, with the date taken from
 * the launching intent's extras. initDatas is called once from initView and again on each refresh
 * or load-more gesture. It asks Commander.dayState for up to 20 orders for the current site from
 * an offset. The callback fills mList, which the adapter renders, then posts messages to mHandler
 * to redraw and stop the spinner. Each row shows the start clock time, excavator, dumping site,
 * minutes used and a thumbnail. Tapping the thumbnail opens PreviewPictureActivity with the
 * full-size URL and order id.
 */
package com.brironex.xiaogong.activity.calculateDetail;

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

/**
 * 司机画面台账-天
 */
public class DriverDayDetailsActivity extends BaseActivity {

    private ImageView mIvBack;

    private TextView mBatchConfirm;
    private RecyclerView mRcv;
    private GlobalAdapter mAdapter;
    /**
     * Message codes handled by mHandler: redraw the adapter, end a pull-to-refresh, or end a
     * load-more.
     */
    private static final int MODIFY_LIST = 1;
    private static final int FINISH_REFRESH = 2;
    private static final int FINISH_LOADMORE = 3;
    private SmartRefreshLayout mRefreshLayout;


    /**
     * Shared with the adapter in setAdapter, so changes here become visible after a MODIFY_LIST
     * message.
     */
    private ArrayList<DayStateOrderInfo> mList = new ArrayList<>();
    private String mYear, mMonth, mDay;
    /**
     * Emptied at the start of every initDatas call.
     */
    private List<String> mUnConfirmOrders = new ArrayList();

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_driver_day_details);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mYear = bundle.getString("year_str");
            mMonth = bundle.getString("month_str");
            mDay = bundle.getString("day_str");
        }
        initViews();
        setListener();
        // Loads the first page only once, at creation; returning from the preview does not reload.
        initDatas(false, 0);
    }


    private void initViews() {
        TextView dateTime = findViewById(R.id.tv_date_time);
        dateTime.setText(mYear + UIUtils.getString(R.string.year) + mMonth + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));
        mRcv = findViewById(R.id.rcv);
        mIvBack = findViewById(R.id.iv_back);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setEnableRefresh(true);
        setAdapter();
    }

    private void setAdapter() {
        mAdapter = RecyclerViewUtils.initLinerNoSc(mActivity, mRcv, R.layout.item_driver_meter_detail, mList,
                new OnGlobalListener() {
                    @Override
                    public <T> void logic(BaseViewHolder holder, T item) {
                        // The row comes from mList by layout position, not from the item argument,
                        // which relies on the adapter's data being mList.
                        int position = holder.getLayoutPosition();
                        DayStateOrderInfo info = mList.get(position);
                        setItem(holder, info);
                        setItemBgColor(holder, position);
                        // Both children are registered; only iv_photo is acted on in the
                        // child-click listener, and other ids fall to the default branch.
                        holder.addOnClickListener(R.id.iv_driver_confirm);
                        holder.addOnClickListener(R.id.iv_photo);
                    }
                },
                new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                    }
                });
    }

    private void setItem(BaseViewHolder holder, DayStateOrderInfo info) {
        // begin_time is split on a space and only the second part is shown. A value such as "D
        // 08:30:00" displays "08:30:00", while a value with no space or an empty value displays an
        // empty string.
        String temp = info.getBegin_time();
        String time = "";
        if (!TextUtils.isEmpty(temp)) {
            String[] ts = temp.split(" ");
            if (ts != null && ts.length > 1) {
                time = ts[1];
            }
        }
        holder.setText(R.id.tv_time, time);
        // When digger or ds_name is null, the text of that view is not set for this row.
        if (info.getDigger() != null) {
            holder.setText(R.id.tv_excavator, info.getDigger());
        }
        if (info.getDs_name() != null) {
            holder.setText(R.id.tv_dumping_site, info.getDs_name());
        }
        String photoStr = info.getPhoto_s_url();
        Glide.with(mActivity).load(photoStr).error(R.drawable.swipe_card_icon_nomal).transition(DrawableTransitionOptions.withCrossFade(500)).into((ImageView) holder.getView(R.id.iv_photo));
        // The duration uses the full begin_time string, not the trimmed clock time, together with
        // dumping_time.
        String useTime = getUseTime(temp, info.getDumping_time());
        holder.setText(R.id.tv_use_time, useTime);
    }

    private void setItemBgColor(BaseViewHolder holder, int position) {
        // Alternating rows: even positions get the tinted colour on all five cells, and odd
        // positions get the list_item_bg drawable, so each branch must cover every cell.
        if (position % 2 == 0) {
            holder.setBackgroundColor(R.id.tv_time, UIUtils.getColor(R.color.color_EFD9D5));
            holder.setBackgroundColor(R.id.tv_excavator, UIUtils.getColor(R.color.color_EFD9D5));
            holder.setBackgroundColor(R.id.tv_dumping_site, UIUtils.getColor(R.color.color_EFD9D5));
            holder.setBackgroundColor(R.id.tv_use_time, UIUtils.getColor(R.color.color_EFD9D5));
            holder.setBackgroundColor(R.id.iv_photo, UIUtils.getColor(R.color.color_EFD9D5));
        } else {
            holder.setBackgroundRes(R.id.tv_time, R.drawable.list_item_bg);
            holder.setBackgroundRes(R.id.tv_excavator, R.drawable.list_item_bg);
            holder.setBackgroundRes(R.id.tv_dumping_site, R.drawable.list_item_bg);
            holder.setBackgroundRes(R.id.tv_use_time, R.drawable.list_item_bg);
            holder.setBackgroundRes(R.id.iv_photo, R.drawable.list_item_bg);
        }
    }

    private String getUseTime(String start, String end) {
        // An empty start or end gives an empty duration cell rather than a number.
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end))
            return "";
        long startMillSec = DateTimeUtils.parseTime(start);
        long endMillSec = DateTimeUtils.parseTime(end);
        // The difference is treated as milliseconds and turned into minutes, e.g. 150000 ms gives
        // 2.5.
        float minutes = (endMillSec - startMillSec) / 1000f / 60;
        // Positive values are rounded to whole minutes (2.5 becomes "3"). Zero or negative values
        // are shown unrounded as a float string, e.g. -90000 ms gives "-1.5" and equal times give
        // "0.0".
        if (minutes > 0)
            return Math.round(minutes) + "";
        else
            return minutes + "";
    }

    private void setListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_photo:
                        showPhoto(position);
                        break;
                    default:
                        break;
                }
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == mIvBack)
                    finish();
            }
        };
        preventRepeateClick(mIvBack, listener);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The next page starts at the count already held, e.g. 20 rows loaded asks for
                // rows from offset 20.
                initDatas(true, mList.size());
                ((View) refreshLayout).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(FINISH_LOADMORE);
                    }
                }, 5000);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initDatas(false, 0);
                ((View) refreshLayout).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(FINISH_REFRESH);
                    }
                }, 5 * 1000);
            }
        });
    }

    /**
     * 初始化图片显示页面
     */
    private void showPhoto(int position) {
        // The order id travels with the full-size photo_url to the preview; an empty URL only
        // shows a toast.
        DayStateOrderInfo info = mList.get(position);
        String photoUrl = info.getPhoto_url();
        String id = info.getOrder_id();
        if (TextUtils.isEmpty(photoUrl)) {
            UIUtils.showToast("不支持大图展示");
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("photo_url", photoUrl);
            bundle.putSerializable("order_id", id);
            gotoActivity(PreviewPictureActivity.class, bundle, false, false);
        }
    }

    private void initDatas(boolean isLoadMore, int start) {
        mUnConfirmOrders.clear();
        String siteId = DataPool.getSiteId();
        // The search key is the three extras concatenated in year, month, day order; the check
        // below only stops when the joined string or the site id is empty.
        String searchTime = mYear + mMonth + mDay;
        boolean isNullSiteId = TextUtils.isEmpty(siteId);
        boolean isNullSearchTime = TextUtils.isEmpty(searchTime);
        if (isNullSiteId || isNullSearchTime) {
            Logger.i("initDatas--params is null");
            // On an early return the spinner for the current gesture is stopped at once instead of
            // waiting for the 5-second fallback.
            if (isLoadMore)
                mHandler.sendEmptyMessage(FINISH_LOADMORE);
            else
                mHandler.sendEmptyMessage(FINISH_REFRESH);
            return;
        }
        // Unlike the excavator screen, the site id is sent with the request, along with a page
        // size of 20 and the offset.
        Commander.getInstance().dayState(siteId, searchTime, 20, start,
                new HttpResponseCallback<DayStateInfo>() {
                    @Override
                    public void onResponse(int code, DayStateInfo info) {
                        Logger.i("dayState--code:" + code + ",type:" + info);
                        //刷新时先清空旧列表，没有数据或请求失败时也不再显示旧数据
                        if (!isLoadMore)
                            mList.clear();
                        if (code == 0 && info != null) {
                            List<DayStateOrderInfo> list = info.getOrders();
                            if (list != null && !list.isEmpty()) {
                                mList.addAll(list);
                            }
                        }
                        // Adapter redraws and spinner changes are posted to mHandler so they run
                        // on its thread in the order sent.
                        mHandler.sendEmptyMessage(MODIFY_LIST);
                        if (isLoadMore)
                            mHandler.sendEmptyMessage(FINISH_LOADMORE);
                        else
                            mHandler.sendEmptyMessage(FINISH_REFRESH);
                    }
                });
    }


    /**
     * Built with a Callback only, so it uses the Looper of the thread constructing the activity.
     * The null checks guard messages handled before the views exist. Returning false lets
     * Handler's default handleMessage run, which does nothing.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MODIFY_LIST:
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    break;
                case FINISH_REFRESH:
                    if (mRefreshLayout != null)
                        mRefreshLayout.finishRefresh();
                    break;
                case FINISH_LOADMORE:
                    if (mRefreshLayout != null)
                        mRefreshLayout.finishLoadMore();
                    break;
                default:
                    break;
            }
            return false;
        }
    });
}
