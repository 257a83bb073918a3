/*
 * Shows one month's daily digging statistics as a striped table, with monthly totals below it, and
 * lets the user pick a month, pull to refresh, or open a day's details. The chosen month is held
 * in the tvYear and tvMonth texts, which setDate and the date picker write and initData reads to
 * build the request key. initData asks Commander.dayStat for that month, then in the callback
 * replaces mStateList and monthStateInfo. It then posts messages so the handler redraws the rows
 * and totals and ends the refresh animation. initView must run before onResume or onHiddenChanged,
 * since both read the text views it finds.
 */
package com.brironex.xiaogong.fragment.digger;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brironex.xiaogong.R;
import com.brironex.xiaogong.activity.calculateDetail.DiggerDayDetailsActivity;
import com.brironex.xiaogong.base.BaseFragment;
import com.brironex.xiaogong.entity.monthstate.MonthDayStateInfo;
import com.brironex.xiaogong.entity.monthstate.MonthStateInfo;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.utils.Logger;
import com.brironex.xiaogong.utils.UIUtils;
import com.brironex.xiaogong.utils.adapter.GlobalAdapter;
import com.brironex.xiaogong.utils.adapter.OnGlobalListener;
import com.brironex.xiaogong.utils.adapter.RecyclerViewUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DiggerCalculateFragment extends BaseFragment {

    /**
     * Message codes for mHandler: MODIFY_LIST redraws the rows and totals from the latest
     * response, and FINISH_REFRESH stops the pull-to-refresh animation.
     */
    private static final int MODIFY_LIST = 1;
    private static final int FINISH_REFRESH = 2;
    private View mView;
    private RecyclerView mRcv;
    private TextView mTvVehicleNumberTotal;
    private TextView mTvUseTimeTotal;
    private TextView mTvDriverConfirmTotal;
    private TextView mTvCublicTotal;
    private TextView mTvOverseerConfirmTotal;
    private LinearLayout mLlDateParent;
    private TextView tvYear;
    private TextView tvMonth;
    private int year;
    private int month;
    private GlobalAdapter mSateAdapter;
    /**
     * Row data for the adapter; binding and date clicks also read rows from it directly by
     * position, and initData clears and refills it in place.
     */
    private ArrayList<MonthDayStateInfo> mStateList = new ArrayList<>();
    /**
     * Latest monthly response, or null when the last request returned none; modifyTotalUI blanks
     * every total when it is null.
     */
    private MonthStateInfo monthStateInfo;
    private SmartRefreshLayout mSmartRefreshLayout;

    /**
     * Built without an explicit Looper, so it uses the looper of the thread that creates the
     * fragment; network callbacks post here instead of touching views. Returning false also lets
     * Handler's own handleMessage run, which does nothing here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MODIFY_LIST:
                    // The null check covers a message that arrives before setAdapter has run.
                    if (mSateAdapter != null) {
                        mSateAdapter.notifyDataSetChanged();
                    }
                    modifyTotalUI();
                    break;
                case FINISH_REFRESH:
                    mSmartRefreshLayout.finishRefresh();
                    break;
            }
            return false;
        }
    });

    @Override
    public View initView() {
        mView = inflate(R.layout.fragment_digger_calculate);
        initViews();
        setListener();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(tvYear.getText())) {//首次显示取当前月份，从日详情返回时保留所选月份
            setDate();
        }
        // Reloads on every resume, for whichever month the texts currently hold.
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the month resets to the current one, unlike
        // onResume, which keeps a month already chosen.
        if (!hidden) {
            setDate();
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending MODIFY_LIST and FINISH_REFRESH messages so no view update runs after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        mRcv = mView.findViewById(R.id.rcv);
        mTvVehicleNumberTotal = mView.findViewById(R.id.tv_vehicle_number_total);
        mTvUseTimeTotal = mView.findViewById(R.id.tv_use_time_total);
        mTvDriverConfirmTotal = mView.findViewById(R.id.tv_driver_confirm_total);
        mTvCublicTotal = mView.findViewById(R.id.tv_cublic_total);
        mTvOverseerConfirmTotal = mView.findViewById(R.id.tv_overseer_confirm_total);
        mLlDateParent = mView.findViewById(R.id.ll_date_parent);
        tvYear = mView.findViewById(R.id.overseer_time_year);
        tvMonth = mView.findViewById(R.id.overseer_time_month);
        mSmartRefreshLayout = mView.findViewById(R.id.refreshLayout);
        mSmartRefreshLayout.setEnableRefresh(true);

        // The adapter is created here because setListener, called next in initView, attaches a
        // child click listener to it.
        setAdapter();
    }

    private void setAdapter() {
        mSateAdapter = RecyclerViewUtils.initLinerNoSc(mActivity, mRcv,
                R.layout.item_driver_meter, mStateList, new OnGlobalListener() {
                    @Override
                    public <T> void logic(BaseViewHolder baseViewHolder, T item) {
                        // Rows are read from mStateList by layout position rather than from the
                        // item argument, so the list and the adapter must stay in step.
                        int position = baseViewHolder.getLayoutPosition();
                        MonthDayStateInfo monthDayStateInfo = mStateList.get(position);

                        // The day is underlined to mark it as tappable; addOnClickListener below
                        // wires the click, and setListener handles it.
                        baseViewHolder.setText(R.id.tv_date, Html.fromHtml("<u>" + monthDayStateInfo.getDay() + "</u>"));
                        baseViewHolder.setText(R.id.tv_vehicle_number, monthDayStateInfo.getDay_count());
                        baseViewHolder.setText(R.id.tv_cublic, monthDayStateInfo.getDig_cubic());
                        String truckTime = monthDayStateInfo.getTruck_time();
                        // Seconds become float hours, so 5400 gives 1.5; a null or empty value
                        // counts as 0, and a non-numeric string makes parseLong throw
                        // NumberFormatException.
                        float hour = !TextUtils.isEmpty(truckTime) ? Long.parseLong(truckTime) / 3600f : 0;//服务器返回秒，显示小时
                        // Positive hours are rounded to a whole number, so 1.5 shows "2" and 1200
                        // seconds (0.33 h) shows "0"; zero shows as the float text "0.0".
                        baseViewHolder.setText(R.id.tv_use_time, hour > 0 ? Math.round(hour) + "" : hour + "");
                        baseViewHolder.setText(R.id.driver_confirm, monthDayStateInfo.getTruck_confirm());
                        baseViewHolder.setText(R.id.tv_overseer_confirm, monthDayStateInfo.getOverseer_confirm());
                        baseViewHolder.addOnClickListener(R.id.tv_date);

                        // Backgrounds are set on every bind because rows are recycled, and a
                        // reused row would otherwise keep the stripe of its previous position.
                        setItemBgColor(baseViewHolder, position);
                    }
                }, new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                    }
                });
    }

    private void setItemBgColor(BaseViewHolder baseViewHolder, int position) {
        // Even positions (0, 2, ...) get the solid color and odd ones the drawable, which gives
        // alternating stripes across all six cells.
        if (position % 2 == 0) {
            baseViewHolder.setBackgroundColor(R.id.tv_date, UIUtils.getColor(R.color.color_EFD9D5));
            baseViewHolder.setBackgroundColor(R.id.tv_vehicle_number, UIUtils.getColor(R.color.color_EFD9D5));
            baseViewHolder.setBackgroundColor(R.id.tv_use_time, UIUtils.getColor(R.color.color_EFD9D5));
            baseViewHolder.setBackgroundColor(R.id.driver_confirm, UIUtils.getColor(R.color.color_EFD9D5));
            baseViewHolder.setBackgroundColor(R.id.tv_overseer_confirm, UIUtils.getColor(R.color.color_EFD9D5));
            baseViewHolder.setBackgroundColor(R.id.tv_cublic, UIUtils.getColor(R.color.color_EFD9D5));


        } else {
            baseViewHolder.setBackgroundRes(R.id.tv_date, R.drawable.list_item_bg);
            baseViewHolder.setBackgroundRes(R.id.tv_vehicle_number, R.drawable.list_item_bg);
            baseViewHolder.setBackgroundRes(R.id.tv_use_time, R.drawable.list_item_bg);
            baseViewHolder.setBackgroundRes(R.id.driver_confirm, R.drawable.list_item_bg);
            baseViewHolder.setBackgroundRes(R.id.tv_overseer_confirm, R.drawable.list_item_bg);
            baseViewHolder.setBackgroundRes(R.id.tv_cublic, R.drawable.list_item_bg);
        }
    }


    private void setDate() {
        // Calendar.MONTH is zero-based, hence the +1, and the month is zero-padded, so March
        // becomes "03" while 11 stays "11".
        Calendar ca = Calendar.getInstance();
        year = ca.get(Calendar.YEAR);
        month = ca.get(Calendar.MONTH) + 1;
        tvYear.setText(year + "");
        tvMonth.setText(month < 10 ? "0" + month : "" + month);
    }
    private void setListener() {

        // The date area opens the month picker through mListener.
        preventRepeateClick(mLlDateParent, mListener);
        mSateAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_date:

                        // Passes the displayed year and month texts plus the row's day string to
                        // the detail screen; the texts, not the year and month fields, hold the
                        // month the user picked.
                        String day = mStateList.get(position).getDay();
                        String yearStr = tvYear.getText().toString();
                        String monthStr = tvMonth.getText().toString();
                        Bundle bundle = new Bundle();
                        bundle.putString("year_str", yearStr);
                        bundle.putString("month_str", monthStr);
                        bundle.putString("day_str", day);
                        gotoActivity(DiggerDayDetailsActivity.class, bundle, false, false);
                        break;
                }
            }
        });

        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The spinner stops either when initData's callback posts FINISH_REFRESH or five
                // seconds later, whichever comes first, so it does not spin forever if no response
                // arrives.
                initData();
                ((View) refreshLayout).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(FINISH_REFRESH);

                    }
                }, 5000);
            }
        });
    }

    private void initDatePicker() {
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH);
        // The picker opens on today, and setMaxDate below keeps it from going past today, so
        // future months cannot be chosen.
        int day = ca.get(Calendar.DAY_OF_MONTH);//默认日期(今天)

        DatePickerDialog dialog = new DatePickerDialog(mActivity, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                tvYear.setText(year + "");
                int newMonth = month + 1;
                tvMonth.setText(newMonth > 9 ? newMonth + "" : "0" + newMonth);
                initData();
            }
        }, year, month, day);

        dialog.getDatePicker().setMaxDate(new Date().getTime());
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == mLlDateParent) {
                initDatePicker();
            }
        }
    };

    private void modifyTotalUI() {
        // With no response, every total is blanked; otherwise each string total is shown, and a
        // null value is shown as empty.
        if (monthStateInfo == null) {
            mTvVehicleNumberTotal.setText("");
            mTvUseTimeTotal.setText("");
            mTvDriverConfirmTotal.setText("");
            mTvOverseerConfirmTotal.setText("");
            mTvCublicTotal.setText("");
        } else {
            String mon_count = monthStateInfo.getMon_count();
            if (mon_count != null) {
                mTvVehicleNumberTotal.setText(mon_count);
            } else {
                mTvVehicleNumberTotal.setText("");
            }

            String monTruckTime = monthStateInfo.getMon_truck_time();
            // Uses the same seconds-to-hours rule as the daily rows: 7200 seconds shows "2", and a
            // missing value shows "0.0".
            float hour = (!TextUtils.isEmpty(monTruckTime) && monTruckTime != null) ? Long.parseLong(monTruckTime) / 3600f : 0;//服务器返回秒，显示小时
            mTvUseTimeTotal.setText(hour > 0 ? Math.round(hour) + "" : hour + "");
            String monTruckConfirm = monthStateInfo.getMon_truck_confirm();
            if (monTruckConfirm != null) {
                mTvDriverConfirmTotal.setText(monTruckConfirm);
            } else {
                mTvDriverConfirmTotal.setText("");
            }
            String monOverseerConfirm = monthStateInfo.getMon_overseer_confirm();
            if (monOverseerConfirm != null) {
                mTvOverseerConfirmTotal.setText(monOverseerConfirm);
            } else {
                mTvOverseerConfirmTotal.setText("");
            }
            mTvCublicTotal.setText(monthStateInfo.getMon_dig_cubic());
        }
    }

    private void initData() {
        String year = tvYear.getText().toString();
        String month = tvMonth.getText().toString();

        // The month key is the year text followed by the two-digit month text, so month 3 yields
        // the year followed by "03".
        Commander.getInstance().dayStat(year + month, new HttpResponseCallback<MonthStateInfo>() {
            @Override
            public void onResponse(int code, MonthStateInfo monthStateInfo) {
                Logger.i("initData --- code:" + code + ",type:" + monthStateInfo);
                // Stores the response even when it is null, so a month with no data or a failed
                // request clears the rows and blanks the totals; the code argument is only logged.
                DiggerCalculateFragment.this.monthStateInfo = monthStateInfo;
                mStateList.clear();
                List<MonthDayStateInfo> day_stat = monthStateInfo == null ? null : monthStateInfo.getDay_stat();
                if (day_stat == null) {
                    mStateList.clear();
                } else {
                    mStateList.addAll(day_stat);
                }
                // Views are touched only through the handler; MODIFY_LIST is queued first, so rows
                // and totals are redrawn before the refresh animation stops.
                mHandler.sendEmptyMessage(MODIFY_LIST);
                mHandler.sendEmptyMessage(FINISH_REFRESH);
            }
        });
    }
}
