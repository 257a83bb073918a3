/*
 * Shows a month of administrator statistics in one of two modes, a truck mode and a digger mode,
 * with monthly totals in a header/footer and one row per day. Setup fills the year/month labels
 * with today's date, then update() restyles the two mode buttons, shows the matching header and
 * footer, rebuilds the list adapter with that mode's row layout and calls getData(). getData()
 * joins the label texts into a time string and sends one of two requests. Each callback stores its
 * result in monthStateInfo and sends message 0 or 1 to mHandler, which fills the totals, refills
 * the shared mList and refreshes the adapter. A request counter drops responses from requests that
 * are no longer the latest, and tapping a row's date opens the day detail screen.
 */
package com.brironex.xiaogong.fragment.administrators;

import android.graphics.Color;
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
import com.brironex.xiaogong.activity.calculateDetail.AdministratorCalculateDayActivity;
import com.brironex.xiaogong.base.BaseFragment;
import com.brironex.xiaogong.entity.monthstate.MonthDayStateInfo;
import com.brironex.xiaogong.entity.monthstate.MonthStateInfo;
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

public class CalculateAdministratorsFragment extends BaseFragment {
    private View carHeader;
    private View carFooter;
    private View excavatorHeader;
    private View excavatorFooter;
    private TextView carConfirm;
    private TextView carTotalCar;
    private TextView carTotalTime;
    private TextView carTotalMileage;
    private TextView carTotalDriverConfirm;
    private TextView carTotalOverSeerConfirm;
    private TextView excavatorTotalCar;
    private TextView excavatorTotalTime;
    private TextView excavatorConfirm;
    private MaxHeightRecyclerView recyclerView;
    private GlobalAdapter mAdapter;
    private View mView;
    private TextView tvYear, tvMonth;
    private List<MonthDayStateInfo> mList = new ArrayList<>();
    private View timeLayout;
    /**
     * True selects the truck row layout, the monthState request and the car totals; false selects
     * the digger ones. The row binder and the handler read it when they run, so setting it and
     * then calling update() keeps them in step.
     */
    private boolean isCarMode = true;
    /**
     * Set once from the device date, with the month 1-based. They cap the picker range and pick
     * its initial item; a picked date only changes the labels, so the picker reopens on the
     * current month.
     */
    private int year, month;// 用于表示最大时间
    /**
     * Written by a network callback just before message 0 is sent, then read by the handler.
     */
    private MonthStateInfo monthStateInfo;
    private TextView mTvTotalCubiv;
    /**
     * getData() increments this before each request, and each callback keeps its own number. If
     * mode is switched twice quickly, request 1's reply arrives after request 2 began, sees 1 != 2
     * and is ignored.
     */
    private int requestCount;// 请求序号，只显示最后一次请求的结果

    @Override
    public View initView() {
        mView = inflate(R.layout.fragment_calculate_administrators);
        // initViews() ends by calling update(), which reads the bound views and starts the first
        // request; listeners are attached only after that.
        initViews();
        setListener();
        return mView;
    }

    private void initViews() {
        carConfirm = mView.findViewById(R.id.tv_car_confirm);
        recyclerView = mView.findViewById(R.id.overseer_recycler);
        excavatorConfirm = mView.findViewById(R.id.tv_excavator_confirm);
        timeLayout = mView.findViewById(R.id.layout_overseer_time_layout);
        tvYear = mView.findViewById(R.id.overseer_time_year);
        tvMonth = mView.findViewById(R.id.overseer_time_month);
        carHeader = mView.findViewById(R.id.overseer_recycler_car_header);
        carFooter = mView.findViewById(R.id.overseer_recycler_car_footer);
        excavatorHeader = mView.findViewById(R.id.overseer_recycler_excavator_header);
        excavatorFooter = mView.findViewById(R.id.overseer_recycler_excavator_footer);
        carTotalCar = mView.findViewById(R.id.construction_car_total_car);
        carTotalTime = mView.findViewById(R.id.construction_car_total_time);
        carTotalMileage = mView.findViewById(R.id.construction_car_total_mileage);
        carTotalDriverConfirm = mView.findViewById(R.id.construction_car_total_driver_confirm);
        carTotalOverSeerConfirm = mView.findViewById(R.id.construction_car_total_overseer_confirm);
        excavatorTotalCar = mView.findViewById(R.id.construction_excavator_total_car);
        excavatorTotalTime = mView.findViewById(R.id.construction_excavator_total_time);
        mTvTotalCubiv = mView.findViewById(R.id.tv_total_cubic);

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March gives 2 and is shown as 3.
        month = calendar.get(Calendar.MONTH) + 1;
        tvYear.setText(year + "");
        // Pads to two digits, e.g. 3 becomes "03", so getData() builds "2024" + "03" = "202403".
        tvMonth.setText(month < 10 ? "0" + month : month + "");

        // Runs last, so the views and date labels are set before getData() reads them.
        update();
    }

    private void setListener() {
        preventRepeateClick(carConfirm, mListener);
        preventRepeateClick(excavatorConfirm, mListener);
        preventRepeateClick(timeLayout, mListener);
    }

    /**
     * Shared by all three clickable views, which it tells apart by reference.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == carConfirm) {
                isCarMode = true;
                // Both mode buttons rebuild the adapter and fetch again for the month shown in the
                // labels.
                update();
            } else if (v == excavatorConfirm) {
                isCarMode = false;
                update();
            } else if (v == timeLayout) {
                // mode 1: year and month only
                DatePicker picker = new DatePicker(getActivity(), DatePicker.YEAR_MONTH);
                picker.setGravity(Gravity.BOTTOM);
                // The range runs from January 2018 to the current month. Picking a value writes
                // the labels and fetches; the year/month fields are unchanged.
                picker.setRangeStart(2018, 1, 1);
                picker.setRangeEnd(year, month);
                picker.setSelectedItem(year, month);
                picker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
                    @Override
                    public void onDatePicked(String year, String month) {
                        tvYear.setText(year);
                        tvMonth.setText(month);
                        // Only the month changed, so it fetches directly without rebuilding the
                        // adapter.
                        getData();
                    }
                });
                picker.show();

            }
        }
    };

    private void getData() {
        // The time string is plain concatenation of the label texts, with no separator.
        String time = tvYear.getText().toString() + tvMonth.getText().toString();
        String unitId = DataPool.getSiteId();
        // Pre-increment gives this request a fresh number before it is sent.
        final int request = ++requestCount;
        if (isCarMode) {
            // Truck mode sends the site id from DataPool with the time; the digger request below
            // sends only the time.
            Commander.getInstance().monthState(unitId, time, new HttpResponseCallback<MonthStateInfo>() {
                @Override
                public void onResponse(int code, MonthStateInfo monthStateInfo) {
                    // A newer request has started, so this reply is discarded and its data never
                    // reaches the field.
                    if (request != requestCount) {
                        return;
                    }
                    // A non-zero code or a null body goes to message 1, which blanks the totals
                    // and empties the list.
                    if (code == 0 && monthStateInfo != null) {
                        // Qualified because the callback parameter shadows the field of the same
                        // name.
                        CalculateAdministratorsFragment.this.monthStateInfo = monthStateInfo;
                        mHandler.sendEmptyMessage(0);
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                }
            });
        } else {
            Commander.getInstance().dayStat(time, new HttpResponseCallback<MonthStateInfo>() {
                @Override
                public void onResponse(int code, MonthStateInfo monthStateInfo) {
                    if (request != requestCount) {
                        return;
                    }
                    if (code == 0 && monthStateInfo != null) {
                        CalculateAdministratorsFragment.this.monthStateInfo = monthStateInfo;
                        mHandler.sendEmptyMessage(0);
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                }
            });
        }

    }

    private void update() {
        // The selected button gets white text on a solid color_222222 background; the other gets
        // color_222222 text on the stroked drawable.
        carConfirm.setTextColor(getResources().getColor(isCarMode ? R.color.color_white : R.color.color_222222));
        excavatorConfirm.setTextColor(getResources().getColor(isCarMode ? R.color.color_222222 : R.color.color_white));

        if (isCarMode) {
            carConfirm.setBackgroundColor(getResources().getColor(R.color.color_222222));
            excavatorConfirm.setBackground(getResources().getDrawable(R.drawable.btn_grey_stroke));
        } else {
            carConfirm.setBackground(getResources().getDrawable(R.drawable.btn_grey_stroke));
            excavatorConfirm.setBackgroundColor(getResources().getColor(R.color.color_222222));
        }
        // INVISIBLE keeps the hidden header and footer taking their layout space.
        carHeader.setVisibility(isCarMode ? View.VISIBLE : View.INVISIBLE);
        carFooter.setVisibility(isCarMode ? View.VISIBLE : View.INVISIBLE);
        excavatorHeader.setVisibility(isCarMode ? View.INVISIBLE : View.VISIBLE);
        excavatorFooter.setVisibility(isCarMode ? View.INVISIBLE : View.VISIBLE);
        // The adapter is rebuilt on every update because the row layout depends on the mode. It is
        // given the same mList instance, which the handler clears, refills and then refreshes.
        mAdapter = RecyclerViewUtils.initLiner(getActivity(), recyclerView,
                isCarMode ? R.layout.item_administrator_calculate_car : R.layout.item_administrator_calculate_digger
                , mList, new OnGlobalListener() {
                    @Override
                    public <T> void logic(BaseViewHolder helper, T item) {
                        MonthDayStateInfo info = (MonthDayStateInfo) item;
                        if (isCarMode) {
                            // An empty or null distance shows as 0.0. Otherwise it is divided by
                            // 1000 and shown to one decimal in the default locale, e.g. "12345" →
                            // 12.345 → "12.3".
                            float distance = !TextUtils.isEmpty(info.getDistance()) ? Float.parseFloat(info.getDistance()) / 1000 : 0;
                            // The date is underlined through Html, and addOnClickListener makes
                            // taps on it reach onItemChildClick below.
                            helper.setText(R.id.construction_car_item_date, Html.fromHtml("<u>" + info.getDay() + "</u>"))
                                    .setText(R.id.construction_car_item_car, info.getDay_count())
                                    .setText(R.id.construction_car_item_time, getUseTime(info.getTruck_time()))
                                    .setText(R.id.construction_car_item_mileage, String.format(Locale.getDefault(), "%.1f", distance))
                                    .setText(R.id.construction_car_item_driver_confirm, info.getTruck_confirm())
                                    .setText(R.id.construction_car_item_overseer_confirm, info.getOverseer_confirm())
                                    .addOnClickListener(R.id.construction_car_item_date);
                        } else {
                            helper.setText(R.id.construction_excavator_item_date, Html.fromHtml("<u>" + info.getDay() + "</u>"))
                                    .setText(R.id.construction_excavator_item_car, info.getDay_count())
                                    .setText(R.id.construction_excavator_item_time, getUseTime(info.getDigger_time()))
                                    .setText(R.id.tv_cubic, info.getDig_cubic())
                                    .addOnClickListener(R.id.construction_excavator_item_date);
                        }
                        // Rows are striped by layout position: even rows get a solid tint, odd
                        // rows get list_item_bg. Both branches set every cell because holders are
                        // recycled, so a reused even row would otherwise keep its tint.
                        if (helper.getLayoutPosition() % 2 == 0) {
                            if (isCarMode) {
                                helper.setBackgroundColor(R.id.construction_car_item_mileage, Color.parseColor("#EFD9D5"));
                                helper.setBackgroundColor(R.id.construction_car_item_date, Color.parseColor("#EFD9D5"));
                                helper.setBackgroundColor(R.id.construction_car_item_car, Color.parseColor("#EFD9D5"));
                                helper.setBackgroundColor(R.id.construction_car_item_time, Color.parseColor("#EFD9D5"));
                                helper.setBackgroundColor(R.id.construction_car_item_driver_confirm, Color.parseColor("#EFD9D5"));
                                helper.setBackgroundColor(R.id.construction_car_item_overseer_confirm, Color.parseColor("#EFD9D5"));
                            } else {
                                helper.setBackgroundColor(R.id.construction_excavator_item_date, Color.parseColor("#EFD9D5"));
                                helper.setBackgroundColor(R.id.construction_excavator_item_car, Color.parseColor("#EFD9D5"));
                                helper.setBackgroundColor(R.id.construction_excavator_item_time, Color.parseColor("#EFD9D5"));
                                helper.setBackgroundColor(R.id.tv_cubic, Color.parseColor("#EFD9D5"));
                            }
                        } else {
                            if (isCarMode) {
                                helper.setBackgroundRes(R.id.construction_car_item_mileage, R.drawable.list_item_bg);
                                helper.setBackgroundRes(R.id.construction_car_item_date, R.drawable.list_item_bg);
                                helper.setBackgroundRes(R.id.construction_car_item_car, R.drawable.list_item_bg);
                                helper.setBackgroundRes(R.id.construction_car_item_time, R.drawable.list_item_bg);
                                helper.setBackgroundRes(R.id.construction_car_item_driver_confirm, R.drawable.list_item_bg);
                                helper.setBackgroundRes(R.id.construction_car_item_overseer_confirm, R.drawable.list_item_bg);
                            } else {
                                helper.setBackgroundRes(R.id.construction_excavator_item_date, R.drawable.list_item_bg);
                                helper.setBackgroundRes(R.id.construction_excavator_item_car, R.drawable.list_item_bg);
                                helper.setBackgroundRes(R.id.construction_excavator_item_time, R.drawable.list_item_bg);
                                helper.setBackgroundRes(R.id.tv_cubic, R.drawable.list_item_bg);
                            }
                        }
                    }
                }, null);
        // Set again on each new adapter, since update() replaces mAdapter.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The item comes from the adapter at the tapped position. The detail screen gets
                // the current mode, the label texts as shown and that row's day.
                MonthDayStateInfo info = (MonthDayStateInfo) adapter.getItem(position);
                AdministratorCalculateDayActivity.startActivity(getActivity(), isCarMode, tvYear.getText().toString(), tvMonth.getText().toString()
                        , info.getDay());
            }
        });
        // Fetches only after the adapter with the new layout is in place.
        getData();
    }

    /**
     * Parses the value as a whole number, divides by 3600 and rounds to whole units. "5400" → 1.5
     * → 2, and "1800" → 0.5 → 1. "0" or a negative number fails time > 0 and is returned
     * unchanged. Null, empty, decimal or non-numeric text throws inside the try, and the method
     * returns "".
     */
    private String getUseTime(String value) {
        try {
            float time = Integer.valueOf(value) / 3600f;
            return time > 0 ? Math.round(time) + "" : value;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Created in a field initializer without a Looper, so it uses the Looper of the thread that
     * built the fragment. Message 0 means monthStateInfo holds fresh data; message 1 means the
     * request failed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (isCarMode) {
                        // Uses the same empty check and divide-by-1000 formatting as the rows, so
                        // the totals match the per-day cells.
                        float distance = !TextUtils.isEmpty(monthStateInfo.getMon_distance()) ? Float.parseFloat(monthStateInfo.getMon_distance()) / 1000 : 0;
                        carTotalCar.setText(monthStateInfo.getMon_count());
                        carTotalTime.setText(getUseTime(monthStateInfo.getMon_truck_time()));
                        carTotalMileage.setText(String.format(Locale.getDefault(), "%.1f", distance));
                        carTotalDriverConfirm.setText(monthStateInfo.getMon_truck_confirm());
                        carTotalOverSeerConfirm.setText(monthStateInfo.getMon_overseer_confirm());
                    } else {
                        excavatorTotalCar.setText(monthStateInfo.getMon_count());
                        excavatorTotalTime.setText(getUseTime(monthStateInfo.getMon_digger_time()));
                        mTvTotalCubiv.setText(monthStateInfo.getMon_dig_cubic());
                    }
                    // The list is replaced rather than merged; a null day_stat leaves it empty.
                    mList.clear();
                    if (monthStateInfo.getDay_stat() != null) {
                        mList.addAll(monthStateInfo.getDay_stat());
                    }
                    break;
                case 1:
                    // Only the current mode's totals are blanked; the other mode's views are
                    // hidden anyway.
                    if (isCarMode) {
                        carTotalCar.setText("");
                        carTotalTime.setText("");
                        carTotalMileage.setText("");
                        carTotalDriverConfirm.setText("");
                        carTotalOverSeerConfirm.setText("");
                    } else {
                        excavatorTotalCar.setText("");
                        excavatorTotalTime.setText("");
                        mTvTotalCubiv.setText("");
                    }
                    mList.clear();
                    break;
            }
            // Runs for either message, so the list redraws after both success and failure.
            mAdapter.notifyDataSetChanged();
        }
    };
}
