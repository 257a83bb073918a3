/*
 * Shows one site's statistics for a single day as a table, in either vehicle mode or excavator
 * mode. The date arrives as three intent strings and is held in three text views; the date picker
 * rewrites those views and fetches again. update() restyles the two mode buttons, swaps the column
 * header, rebuilds the adapter over the shared mList with that mode's row layout, and then calls
 * getData(). getData() sends the concatenated date and a mode code. Each reply stores dayStateInfo
 * and posts message 0 or 1 to mHandler, which refills mList and refreshes the adapter. requestNo
 * makes sure that only the newest request's reply is applied.
 */
package com.brironex.xiaogong.activity.calculateDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brironex.xiaogong.R;
import com.brironex.xiaogong.base.BaseActivity;
import com.brironex.xiaogong.entity.daystate.OverseerDayStateInfo;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.utils.DataPool;
import com.brironex.xiaogong.utils.MaxHeightRecyclerView;
import com.brironex.xiaogong.utils.adapter.GlobalAdapter;
import com.brironex.xiaogong.utils.adapter.OnGlobalListener;
import com.brironex.xiaogong.utils.adapter.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 管理员详细计算 日
 */

public class AdministratorCalculateDayActivity extends BaseActivity {

    private TextView carConfirm; // 车
    private MaxHeightRecyclerView recyclerView; // 车列表
    private TextView excavatorConfirm; // 挖掘机

    /**
     * Handed to every adapter that update() builds; the handler clears and refills this same list
     * instead of assigning a new one.
     */
    private List<OverseerDayStateInfo.UserStatBean> mList = new ArrayList<>();
    /**
     * Replaced on every update() call, and null until the first call from initViews(); the handler
     * always notifies whichever adapter is current.
     */
    private GlobalAdapter mAdapter = null;

    private View timeLayout; // 时间选择
    private TextView tvYear; // 时间: 年
    private TextView tvMonth; // 时间: 月
    private TextView tvDay; // 时间: 日

    private View carHeader;
    private View excavatorHeader;

    // 当前日期，时间选择器的可选上限及默认选中项
    private int year;
    private int month;
    private int day;

    /**
     * true requests with code "100001" and uses the vehicle row layout; false uses "100002" and
     * the excavator layout. The row binder reads the field at bind time, so a mode switch affects
     * every row drawn after it.
     */
    private boolean isCarMode = true;

    // 数据
    private OverseerDayStateInfo dayStateInfo;
    // 最近一次请求的序号：较早的请求晚到的应答不再覆盖数据
    private int requestNo;

    @Override
    public void initView(Bundle savedInstanceState) {
        // Without the extra, the screen opens in vehicle mode.
        isCarMode = getIntent().getBooleanExtra("carMode", true);
        setContentView(R.layout.activity_administrator_calculate_day);
        // initViews() ends with update(), so the first request is already sent before the click
        // listeners are attached.
        initViews();
        setListener();
    }

    private void initViews() {
        carConfirm = findViewById(R.id.tv_car_confirm);
        recyclerView = findViewById(R.id.overseer_recycler);
        excavatorConfirm = findViewById(R.id.tv_excavator_confirm);
        timeLayout = findViewById(R.id.layout_overseer_time_layout);
        tvYear = findViewById(R.id.overseer_time_year);
        tvMonth = findViewById(R.id.overseer_time_month);
        tvDay = findViewById(R.id.overseer_time_day);
        carHeader = findViewById(R.id.overseer_recycler_car_header);
        excavatorHeader = findViewById(R.id.overseer_recycler_excavator_header);

        // Today's date, with month made 1-based by the +1 (January's 0 becomes 1); it sets both
        // the latest date the picker allows and its preselected day.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // The extras go in unchanged, and getData() joins the three texts, so their format decides
        // the request date; an absent extra leaves its view empty and drops that part from the
        // date.
        tvYear.setText(getIntent().getStringExtra("year"));
        tvMonth.setText(getIntent().getStringExtra("month"));
        tvDay.setText(getIntent().getStringExtra("day"));

        // Builds the table for the starting mode and sends the first request.
        update();
    }

    private void setListener() {
        preventRepeateClick(carConfirm, mListener);
        preventRepeateClick(excavatorConfirm, mListener);
        preventRepeateClick(timeLayout, mListener);
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each mode button calls update() even when the mode is unchanged, so tapping the
            // active button also rebuilds the adapter and fetches again.
            if (view == carConfirm) {
                isCarMode = true;
                update();
            }
            else if (view == excavatorConfirm) {
                isCarMode = false;
                update();
            }
            else if (view == timeLayout) {
                // The picker allows 2018-01-01 up to today, and it opens on today rather than on
                // the date currently shown.
                DatePicker picker = new DatePicker(mActivity, DatePicker.YEAR_MONTH_DAY);
                picker.setGravity(Gravity.BOTTOM);
                picker.setRangeStart(2018, 1, 1);
                picker.setRangeEnd(year, month, day);
                picker.setSelectedItem(year, month, day);
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String selectedYear, String selectedMonth, String selectedDay) {
                        tvYear.setText(selectedYear);
                        tvMonth.setText(selectedMonth);
                        tvDay.setText(selectedDay);
                        getData();
                    }
                });
                picker.show();
            }
        }
    };

    /**
     * The three strings are later joined in order to form the request date, so "2019", "05", "07"
     * becomes "20190507".
     */
    public static void startActivity(Context context, boolean carMode, String year, String month, String day) {
        Intent intent = new Intent();
        intent.setClass(context, AdministratorCalculateDayActivity.class);
        intent.putExtra("carMode", carMode);
        intent.putExtra("year", year);
        intent.putExtra("month", month);
        intent.putExtra("day", day);
        context.startActivity(intent);
    }

    private void getData() {
        // Plain concatenation with no separator; the same string is passed on to the detail
        // screens.
        String dateStr = tvYear.getText().toString()+tvMonth.getText().toString()+tvDay.getText().toString();
        String site = DataPool.getSiteId();
        // Each call takes a new number, and the reply callbacks capture it. If a date pick sends
        // request 3 and a mode switch then sends request 4, the reply to 3 no longer matches
        // requestNo and is ignored.
        final int no = ++requestNo;
        if (isCarMode) {
            // The mode code is the only difference between the two branches.
            Commander.getInstance().overSeerDayState(site, dateStr, "100001", new HttpResponseCallback<OverseerDayStateInfo>() {
                @Override
                public void onResponse(int code, OverseerDayStateInfo data) {
                    if (no != requestNo) {
                        return;
                    }
                    // Only code 0 with non-null data counts as success; anything else posts
                    // message 1, which empties the table.
                    if (code==0 && data!=null) {
                        dayStateInfo = data;
                        mHandler.sendEmptyMessage(0);
                    }else {
                        mHandler.sendEmptyMessage(1);
                    }
                }
            });
        }
        else {
            Commander.getInstance().overSeerDayState(site, dateStr, "100002", new HttpResponseCallback<OverseerDayStateInfo>() {
                @Override
                public void onResponse(int code, OverseerDayStateInfo data) {
                    if (no != requestNo) {
                        return;
                    }
                    if (code==0 && data!=null) {
                        dayStateInfo = data;
                        mHandler.sendEmptyMessage(0);
                    }else {
                        mHandler.sendEmptyMessage(1);
                    }
                }
            });
        }
    }


    /**
     * Made with the default constructor while the activity is created, so messages are handled on
     * that thread's looper; mList and the adapter are only changed inside this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The list is replaced by user_stat; a null user_stat leaves an empty table.
                    mList.clear();
                    if (dayStateInfo.getUser_stat() != null)
                        mList.addAll(dayStateInfo.getUser_stat());
                    break;
                case 1:
                    mList.clear();
                    break;
                default:break;
            }
            // Runs for every message, the unknown ones included.
            mAdapter.notifyDataSetChanged();
        }
    };

    private void update() {
        // The active mode gets white text on a solid dark background, and the other button gets
        // dark text on the grey stroke drawable.
        carConfirm.setTextColor(getResources().getColor(isCarMode ? R.color.color_white : R.color.color_222222));
        excavatorConfirm.setTextColor(getResources().getColor(isCarMode ? R.color.color_222222 : R.color.color_white));
        if (isCarMode) {
            carConfirm.setBackgroundColor(getResources().getColor(R.color.color_222222));
            excavatorConfirm.setBackground(getResources().getDrawable(R.drawable.btn_grey_stroke));
        }
        else {
            carConfirm.setBackground(getResources().getDrawable(R.drawable.btn_grey_stroke));
            excavatorConfirm.setBackgroundColor(getResources().getColor(R.color.color_222222));
        }

        // INVISIBLE rather than GONE, so the hidden header still holds its space.
        carHeader.setVisibility(isCarMode ? View.VISIBLE : View.INVISIBLE);
        excavatorHeader.setVisibility(isCarMode ? View.INVISIBLE : View.VISIBLE);

        // A new adapter is built on each call because the two modes use different row layouts and
        // cell ids.
        mAdapter = RecyclerViewUtils.initLiner(mActivity, recyclerView, isCarMode ? R.layout.item_administrator_calculate_driver_day : R.layout.item_construction_statistic_excavator_ymd,
                mList,
                new OnGlobalListener() {
                    @Override
                    public <T> void logic(BaseViewHolder helper, T o) {
                        OverseerDayStateInfo.UserStatBean item = (OverseerDayStateInfo.UserStatBean) o;
                        if (isCarMode) {
                            // Distance is parsed as a float and divided by 1000, then shown with
                            // one decimal; for example "12345" gives 12.345, shown as "12.3". An
                            // empty value shows 0.0.
                            float mil = !TextUtils.isEmpty(item.getDistance()) ? Float.parseFloat(item.getDistance()) / 1000.0f : 0;
                            helper.setText(R.id.construction_ymd_car_item_pn, Html.fromHtml("<u>" + item.getEquip_name() + "</u>"))
                                    .setText(R.id.construction_ymd_car_item_car, item.getUser_count())
                                    .setText(R.id.construction_ymd_car_item_time, getUseTime(item.getUser_time()))
                                    .setText(R.id.construction_ymd_car_item_mileage, String.format(Locale.getDefault(), "%.1f", mil))
                                    .setText(R.id.construction_ymd_car_item_driver_confirm, item.getUser_confirm())
                                    .setText(R.id.construction_ymd_car_item_overseer_confirm, item.getOverseer_confirm());
                            // Only the underlined name cell is registered, and it is what triggers
                            // the child-click listener below.
                            helper.addOnClickListener(R.id.construction_ymd_car_item_pn);
                        }
                        else {
                            helper.setText(R.id.construction_ymd_excavator_item_no, Html.fromHtml("<u>" + item.getEquip_name() + "</u>"))
                                    .setText(R.id.construction_ymd_excavator_item_car, item.getUser_count())
                                    .setText(R.id.construction_ymd_excavator_item_time, getUseTime(item.getUser_time()))
                                    .setText(R.id.tv_total_cubic,item.getDig_cubic())
                                    .addOnClickListener(R.id.construction_ymd_excavator_item_no);
                        }

                        // 设置背景
                        if (helper.getLayoutPosition() % 2 == 0) {
                            // Even rows get a flat tint and odd rows get list_item_bg. Every cell
                            // is set in both branches because a recycled row view keeps the
                            // background it was given for its previous position.
                            if (isCarMode) {
                                helper.setBackgroundColor(R.id.construction_ymd_car_item_pn, Color.parseColor("#EFD9D5"));
                                helper.setBackgroundColor(R.id.construction_ymd_car_item_car, Color.parseColor("#EFD9D5"));
                                helper.setBackgroundColor(R.id.construction_ymd_car_item_time, Color.parseColor("#EFD9D5"));
                                helper.setBackgroundColor(R.id.construction_ymd_car_item_mileage, Color.parseColor("#EFD9D5"));
                                helper.setBackgroundColor(R.id.construction_ymd_car_item_driver_confirm, Color.parseColor("#EFD9D5"));
                                helper.setBackgroundColor(R.id.construction_ymd_car_item_overseer_confirm, Color.parseColor("#EFD9D5"));
                            }
                            else {
                                helper.setBackgroundColor(R.id.construction_ymd_excavator_item_no, Color.parseColor("#EFD9D5"));
                                helper.setBackgroundColor(R.id.construction_ymd_excavator_item_car, Color.parseColor("#EFD9D5"));
                                helper.setBackgroundColor(R.id.construction_ymd_excavator_item_time, Color.parseColor("#EFD9D5"));
                                helper.setBackgroundColor(R.id.tv_total_cubic, Color.parseColor("#EFD9D5"));
                            }
                        }
                        else {
                            if (isCarMode) {
                                helper.setBackgroundRes(R.id.construction_ymd_car_item_pn, R.drawable.list_item_bg);
                                helper.setBackgroundRes(R.id.construction_ymd_car_item_car, R.drawable.list_item_bg);
                                helper.setBackgroundRes(R.id.construction_ymd_car_item_time, R.drawable.list_item_bg);
                                helper.setBackgroundRes(R.id.construction_ymd_car_item_mileage, R.drawable.list_item_bg);
                                helper.setBackgroundRes(R.id.construction_ymd_car_item_driver_confirm, R.drawable.list_item_bg);
                                helper.setBackgroundRes(R.id.construction_ymd_car_item_overseer_confirm, R.drawable.list_item_bg);
                            }
                            else {
                                helper.setBackgroundRes(R.id.construction_ymd_excavator_item_no, R.drawable.list_item_bg);
                                helper.setBackgroundRes(R.id.construction_ymd_excavator_item_car, R.drawable.list_item_bg);
                                helper.setBackgroundRes(R.id.construction_ymd_excavator_item_time, R.drawable.list_item_bg);
                                helper.setBackgroundRes(R.id.tv_total_cubic, R.drawable.list_item_bg);
                            }
                        }
                    }
                },
                new BaseQuickAdapter.OnItemClickListener() {
                    // Left empty, so tapping a row does nothing; only the name cell's child click
                    // opens a detail screen.
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    }
                });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes mList, so the row bean and the date string built in getData()
                // are passed to the driver or digger detail screen.
                if (isCarMode) {
                    Intent intent = new Intent(mActivity, AdministratorCalculateDriverDetailActivity.class);
                    intent.putExtra("data", mList.get(position));
                    intent.putExtra("date",tvYear.getText().toString()+tvMonth.getText().toString()+tvDay.getText().toString());
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(mActivity, AdministratorCalculateDiggerDetailActivity.class);
                    intent.putExtra("data", mList.get(position));
                    intent.putExtra("date",tvYear.getText().toString()+tvMonth.getText().toString()+tvDay.getText().toString());
                    startActivity(intent);
                }
            }
        });

        // Sent after the new adapter is in place, so the reply fills the table now shown.
        getData();
    }

    /**
     * 使用时间计算
     * @param time 使用时长（秒）
     * @return 四舍五入后的小时数；不大于 0 时原样返回，解析失败返回空串
     */
    private String getUseTime(String time) {
        // Seconds are converted to whole hours, so "5400" gives 1.5, which rounds to "2". Null or
        // non-numeric input raises an exception inside Integer.valueOf, which lands in the catch
        // and returns "".
        try {
            float hours = Integer.valueOf(time)/3600f;
            if (hours > 0) {
                return Math.round(hours) + "";
            }
            // Zero or negative totals come back as the raw seconds text, for example "0" or
            // "-7200".
            return time;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
