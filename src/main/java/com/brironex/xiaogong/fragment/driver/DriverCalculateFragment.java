/*
 * Shows one month of a driver's statistics: a per-day list with counts, hours and volume, plus
 * month totals. The selected year and month live only as the text of tvYear and tvMonth; setDate
 * and the date picker write them, and initData reads them back to request that month. A successful
 * response replaces mStateList and monthStateInfo, then MODIFY_LIST on mHandler refreshes the rows
 * and the totals, while FINISH_REFRESH stops the pull-to-refresh indicator. Data reloads on
 * creation, when shown, after a date pick, on pull to refresh and on MQTT type "2" messages;
 * tapping a row's date opens the day detail screen with year, month and day strings.
 */
package com.brironex.xiaogong.fragment.driver;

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
import com.brironex.xiaogong.activity.calculateDetail.DriverDayDetailsActivity;
import com.brironex.xiaogong.base.BaseFragment;
import com.brironex.xiaogong.entity.monthstate.MonthDayStateInfo;
import com.brironex.xiaogong.entity.monthstate.MonthStateInfo;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.sdk.mqtt.MQTTReciveListener;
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

/**
 * @描述 司机的计量页面
 */
public class DriverCalculateFragment extends BaseFragment {
    /**
     * Handler codes: MODIFY_LIST redraws rows and totals after new data, FINISH_REFRESH ends the
     * pull-to-refresh animation.
     */
    private static final int MODIFY_LIST = 1;
    private static final int FINISH_REFRESH = 2;
    private View mView;

    private RecyclerView mRcv;
    /**
     * Data for the row binder, which reads it by position; initData clears and refills it before
     * posting MODIFY_LIST.
     */
    private ArrayList<MonthDayStateInfo> mStateList = new ArrayList<>();
    private GlobalAdapter mSateAdapter;
    private LinearLayout mLlDateParent;
    private TextView mTvVehicleNumberTotal;//车辆数
    private TextView mTvUseTimeTotal;//用时
    private TextView mTvCublicTotal;//量方
    private TextView tvYear;
    private TextView tvMonth;
    private int year;
    private int month;
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Latest successful month response; modifyTotalUI shows empty totals while it is null.
     */
    private MonthStateInfo monthStateInfo;

    @Override
    public View initView() {
        // initViews must run before setListener, which uses the adapter, and before initData,
        // which reads the year and month text set by setDate.
        mView = inflate(R.layout.fragment_home_page_driver_meter);
        initViews();
        setListener();
        initData();
        return mView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued MODIFY_LIST and FINISH_REFRESH messages so they do not touch the views
        // after destroy.
        mHandler.removeCallbacksAndMessages(null);
        Commander.getInstance().removeListener(mqttReciveListener);
    }

    private void initViews() {
        mRcv = mView.findViewById(R.id.rcv);
        mTvVehicleNumberTotal = mView.findViewById(R.id.tv_vehicle_number_total);
        mTvUseTimeTotal = mView.findViewById(R.id.tv_use_time_total);
        mTvCublicTotal = mView.findViewById(R.id.tv_cublic_total);
        mLlDateParent = mView.findViewById(R.id.ll_date_parent);
        tvYear = mView.findViewById(R.id.overseer_time_year);
        tvMonth = mView.findViewById(R.id.overseer_time_month);
        mSmartRefreshLayout = mView.findViewById(R.id.refreshLayout);
        mSmartRefreshLayout.setEnableRefresh(true);//开启下拉刷新
        setAdapter();
        setDate();
    }

    private void setAdapter() {
        mSateAdapter = RecyclerViewUtils.initLinerNoSc(mActivity, mRcv, R.layout.item_driver_meter, mStateList,
                new OnGlobalListener() {
                    @Override
                    public <T> void logic(BaseViewHolder helper, T item) {
                        // Reads the row from mStateList by layout position rather than from the
                        // item argument.
                        int i = helper.getLayoutPosition();
                        MonthDayStateInfo info = mStateList.get(i);
                        String day = info.getDay();
                        helper.setText(R.id.tv_date, Html.fromHtml("<u>" + day + "</u>"));
                        helper.setText(R.id.tv_vehicle_number, info.getDay_count());
                        String truck_time = info.getTruck_time();
                        float day_use_time = 0;
                        if (!TextUtils.isEmpty(truck_time)) {
                            // Seconds convert to hours: 5400 s is 90 min or 1.5 h, shown rounded
                            // as "2"; 1200 s gives about 0.33 h, shown as "0"; an empty value
                            // stays 0 and prints as "0.0".
                            long sec = Long.parseLong(truck_time);//服务器返回的用时，单位：秒
                            float min = sec / 60f;
                            day_use_time = min / 60;//小时
                        }
                        helper.setText(R.id.tv_use_time, day_use_time > 0 ? Math.round(day_use_time) + "" : day_use_time + "");
                        helper.setText(R.id.tv_cublic, info.getDig_cubic());
                        // Registers the date cell as a child click target, handled by the listener
                        // added in setListener.
                        helper.addOnClickListener(R.id.tv_date);
                        setItemBgColor(helper, i);
                    }
                },
                new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                    }
                }
        );

    }

    private void setItemBgColor(BaseViewHolder helper, int i) {
        // Even rows get a solid color and odd rows the drawable; both branches set all four cells
        // so a recycled row does not keep the other style.
        if (i % 2 == 0) {
            helper.setBackgroundColor(R.id.tv_date, UIUtils.getColor(R.color.color_EFD9D5));
            helper.setBackgroundColor(R.id.tv_vehicle_number, UIUtils.getColor(R.color.color_EFD9D5));
            helper.setBackgroundColor(R.id.tv_use_time, UIUtils.getColor(R.color.color_EFD9D5));
            helper.setBackgroundColor(R.id.tv_cublic, UIUtils.getColor(R.color.color_EFD9D5));
        } else {
            helper.setBackgroundRes(R.id.tv_date, R.drawable.list_item_bg);
            helper.setBackgroundRes(R.id.tv_vehicle_number, R.drawable.list_item_bg);
            helper.setBackgroundRes(R.id.tv_use_time, R.drawable.list_item_bg);
            helper.setBackgroundRes(R.id.tv_cublic, R.drawable.list_item_bg);
        }
    }

    private void setDate() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1; months below 10 are padded, so March shows
        // "03" and the request string carries a two-digit month.
        month = calendar.get(Calendar.MONTH) + 1;
        tvYear.setText("" + year);
        tvMonth.setText(month < 10 ? "0" + month : "" + month);
    }

    private void setListener() {
        preventRepeateClick(mLlDateParent, mListener);
        mSateAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_date:
                        MonthDayStateInfo info = mStateList.get(position);
                        String day = info.getDay();
                        // Year and month come from the header, since each list item holds only its
                        // day.
                        String yearStr = tvYear.getText().toString();
                        String monthStr = tvMonth.getText().toString();
                        Bundle bundle = new Bundle();
                        bundle.putString("year_str", yearStr);
                        bundle.putString("month_str", monthStr);
                        bundle.putString("day_str", day);
                        gotoActivity(DriverDayDetailsActivity.class, bundle, false, false);
                        break;
                }
            }
        });
        Commander.getInstance().addListener(mqttReciveListener);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The delayed FINISH_REFRESH ends the indicator after 5 s even if no response
                // arrives; a response sends its own FINISH_REFRESH sooner.
                initData();
                ((View) refreshlayout).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = mHandler.obtainMessage();
                        msg.what = FINISH_REFRESH;
                        mHandler.sendMessage(msg);
                    }
                }, 5000);

            }
        });
    }

    //日历
    private void initDatePicker() {
        Calendar mCalendar = Calendar.getInstance();
        // The picker opens on today's date, not on the month currently shown.
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(mActivity, DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        tvYear.setText(year + "");
                        // monthOfYear is zero-based: 8 becomes "09" and 9 becomes "10", matching
                        // the padding in setDate.
                        tvMonth.setText((monthOfYear + 1) > 9 ? (monthOfYear + 1) + "" : "0" + (monthOfYear + 1));
                        initData();
                    }
                }, year, month, day);
        // Capping at today keeps later months out of the picker.
        dpd.getDatePicker().setMaxDate(new Date().getTime());
        if (!dpd.isShowing()) {
            dpd.show();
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

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MODIFY_LIST:
                    if (mSateAdapter != null) {
                        mSateAdapter.notifyDataSetChanged();
                    }
                    modifyTotalUI();
                    break;
                case FINISH_REFRESH:
                    mSmartRefreshLayout.finishRefresh();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    private void modifyTotalUI() {
        if (monthStateInfo == null) {
            mTvVehicleNumberTotal.setText("");
            mTvUseTimeTotal.setText("");
            mTvCublicTotal.setText("");
        } else {
            String mon_count = monthStateInfo.getMon_count();
            if (mon_count != null) {
                mTvVehicleNumberTotal.setText(mon_count);
            } else {
                mTvVehicleNumberTotal.setText("");
            }
            float mon_use_time = 0;
            String mon_truck_time = monthStateInfo.getMon_truck_time();
            // Same seconds-to-hours conversion as the rows: 36000 s shows "10", and a null or
            // empty value shows "0.0".
            if (!TextUtils.isEmpty(mon_truck_time) && mon_truck_time != null) {
                long sec = Long.parseLong(mon_truck_time);//秒
                float min = sec / 60f;
                mon_use_time = min / 60;//小时
            }
            mTvUseTimeTotal.setText(mon_use_time > 0 ? Math.round(mon_use_time) + "" : mon_use_time + "");
            mTvCublicTotal.setText(monthStateInfo.getMon_dig_cubic());
        }
    }

    private MQTTReciveListener mqttReciveListener = new MQTTReciveListener() {
        @Override
        public void listener(String msg_type, String id, Object obj) {
            Logger.i("mqttReciveListener--msg_type:" + msg_type + ",id:" + id + ",obj:" + obj);
            // Only type "2" with a non-null payload reloads; other types are ignored.
            if(msg_type.equals("2")){
                if(obj==null){return;}
                Logger.i("车辆经过拍照点");
                initData();
            }
        }
    };

    private void initData() {
        String year = tvYear.getText().toString();
        String month = tvMonth.getText().toString();
        //http request for month info
        Commander.getInstance().dayStat(year + month, new HttpResponseCallback<MonthStateInfo>() {
            @Override
            public void onResponse(int code, MonthStateInfo info) {
                Logger.i("code:" + code + ",type:" + info);
                if (code == 0 && info != null) {
                    monthStateInfo=info;
                    // The list is emptied before refilling, so a null day_stat leaves no rows
                    // rather than the previous month's.
                    mStateList.clear();
                    List<MonthDayStateInfo> day_stat = info.getDay_stat();
                    if (day_stat != null) {
                        mStateList.addAll(day_stat);
                    } else {
                        mStateList.clear();
                    }
                    mHandler.sendEmptyMessage(MODIFY_LIST);
                }

                // Sent for every response, including failed ones, so the indicator stops even when
                // the request fails; on failure the old list and totals stay.
                mHandler.sendEmptyMessage(FINISH_REFRESH);
            }
        });
    }

}
