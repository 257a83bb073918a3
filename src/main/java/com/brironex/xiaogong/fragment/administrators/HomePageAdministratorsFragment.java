/*
 * Shows an administrator a monthly line chart of per-day site statistics, switching between a
 * truck view and an excavator view. On setup, initView finds the views, configures the chart and
 * calls update, which restyles the mode buttons and calls getData. getData asks Commander for the
 * site and year-month; if the reply is still the latest, it stores it in monthStateInfo and posts
 * to mHandler, whose handler calls setData to rebuild the three lines. The mode flag, the day
 * count and the chart's three data sets at positions 0, 1 and 2 are shared by these steps and by
 * the check box listener.
 */
package com.brironex.xiaogong.fragment.administrators;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.brironex.xiaogong.R;
import com.brironex.xiaogong.base.BaseFragment;
import com.brironex.xiaogong.entity.monthstate.MonthDayStateInfo;
import com.brironex.xiaogong.entity.monthstate.MonthStateInfo;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.utils.DataPool;
import com.brironex.xiaogong.utils.Logger;
import com.brironex.xiaogong.utils.MyMarkerView;
import com.brironex.xiaogong.utils.UIUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomePageAdministratorsFragment extends BaseFragment {

    private View mView;

    /**
     * Chooses the source of the use-time line and the third line: truck time and distance when
     * true, digger time and cubic volume when false; the fragment starts in truck mode.
     */
    private boolean isCarMode = true;

    private LineChart mLineChart;

    private TextView carConfirm;
    private TextView excavatorConfirm;
    private View timeLayout;
    private TextView tvYear;
    private TextView tvMonth;
    private CheckBox checkCarNumber;
    private CheckBox checkUseTime;
    private CheckBox checkMileage;

    /**
     * Latest accepted month reply, or null after a failed or empty reply; written in the network
     * callback and read by setData on the handler's thread.
     */
    private MonthStateInfo monthStateInfo;

    /**
     * Year and month read once at setup; they cap and preselect the date picker's range, and a
     * pick does not change them.
     */
    private int year;
    private int month;

    /**
     * Number of days in the shown month, which is the length of each chart line; 0 marks an
     * unknown month and makes setData stop with a toast.
     */
    private int days;

    private int requestCount; //请求序号，只显示最后一次请求的结果

    /**
     * Called through BaseFragment to build the view; initViews must run before setListener because
     * the click targets are found there.
     */
    @Override
    public View initView() {
        mView = inflate(R.layout.fragment_home_page_administrators);
        initViews();
        setListener();
        return mView;
    }

    private void initViews() {
        carConfirm = mView.findViewById(R.id.tv_car_confirm);
        excavatorConfirm = mView.findViewById(R.id.tv_excavator_confirm);
        timeLayout = mView.findViewById(R.id.layout_overseer_time_layout);
        tvYear = mView.findViewById(R.id.overseer_time_year);
        tvMonth = mView.findViewById(R.id.overseer_time_month);
        checkCarNumber = mView.findViewById(R.id.car_number);
        checkUseTime = mView.findViewById(R.id.use_time);
        checkMileage = mView.findViewById(R.id.mileage);
        mLineChart = mView.findViewById(R.id.chart);

        checkCarNumber.setOnCheckedChangeListener(mOnCheckedChangeListener);
        checkUseTime.setOnCheckedChangeListener(mOnCheckedChangeListener);
        checkMileage.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // Calendar.MONTH is zero-based, so 1 is added to give 1 to 12, the range getMonthOfDay and
        // the picker use.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;

        tvYear.setText(year + "");
        // Pads single-digit months so year and month join into six characters in getData; for
        // example, month 3 is shown as 03.
        tvMonth.setText((month < 10 ? "0" : "") + month);

        days = getMonthOfDay(year, month);
        // Chart styling is applied before update, so the first data, which update fetches, lands
        // on a configured chart.
        setChartProperties();
        update();
    }

    private void setListener() {
        // Clicks go through BaseFragment's preventRepeateClick helper with one shared listener,
        // which tells the three views apart by identity.
        preventRepeateClick(carConfirm, mListener);
        preventRepeateClick(excavatorConfirm, mListener);
        preventRepeateClick(timeLayout, mListener);
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both mode buttons only set the flag and call update, which restyles them and
            // refetches; the month shown in the text views is kept.
            if (v == carConfirm) { //车辆确定
                isCarMode = true;
                update();
            } else if (v == excavatorConfirm) { //挖机确定
                isCarMode = false;
                update();
            } else if (v == timeLayout) { //选择日期
                DatePicker picker = new DatePicker(getActivity(), DatePicker.YEAR_MONTH);
                picker.setGravity(Gravity.BOTTOM);
                // The picker allows months from the start of 2018 up to the month captured at
                // setup.
                picker.setRangeStart(2018, 1, 1);
                picker.setRangeEnd(year, month);
                picker.setSelectedItem(year, month);
                picker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
                    @Override
                    public void onDatePicked(String y, String m) {
                        // days is recomputed before getData so that setData sizes the lines for
                        // the new month, and the text views become the year-month that getData
                        // sends.
                        HomePageAdministratorsFragment.this.days = getMonthOfDay(Integer.valueOf(y), Integer.valueOf(m)); //总共几天
                        tvYear.setText(y);
                        tvMonth.setText(m);
                        getData();
                    }
                });
                picker.show();
            }
        }
    };

    /**
     * The Handler binds to the looper of the thread that creates the fragment; the callback posts
     * an empty message so setData, which touches views, runs there and not on whatever thread
     * delivers the response.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setData();
        }
    };

    private void getData() {

        // The query key is built from the text views, not the year and month fields, so it follows
        // the last picked month.
        String yearAndMonth = tvYear.getText().toString() + tvMonth.getText().toString();

        String siteId = DataPool.getSiteId();
        // Each call takes a new sequence number; a reply whose number is no longer the latest is
        // dropped, so a slower earlier reply cannot overwrite the chart after a quick switch of
        // mode or month.
        final int request = ++requestCount;

        Commander.getInstance().monthState(siteId, yearAndMonth, new HttpResponseCallback<MonthStateInfo>() {
            @Override
            public void onResponse(int code, MonthStateInfo info) {

                Logger.i("getData --- code:" + code);
                if (request != requestCount) {
                    return;
                }

                // A non-zero code or a null body clears the stored reply, and setData then leaves
                // the chart emptied.
                if (code == 0 && info != null) {
                    monthStateInfo = info;
                } else {
                    monthStateInfo = null;
                }
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * 获取当月的 天数
     */
    public static int getMonthOfDay(int year, int month) {
        int day = 0;

        // Gregorian rule: 2000 is divisible by 400, so its February has 29 days, while 1900 is
        // divisible by 100 but not by 400, so it has 28.
        boolean isLeapYear = ( year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);

        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = isLeapYear ? 29 : 28;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                day = 30;
                break;
            // Any month outside 1 to 12 yields 0, which setData reports as an error.
            default:
                day = 0;
                break;
        }

        return day;
    }

    /**
     * 车辆/挖机模式切换
     */
    private void update() {
        // The selected button gets white text on a dark background; the other gets dark text on
        // the grey stroke drawable.
        carConfirm.setTextColor(getResources().getColor(isCarMode ? R.color.color_white : R.color.color_222222));
        excavatorConfirm.setTextColor(getResources().getColor(isCarMode ? R.color.color_222222 : R.color.color_white));

        if (isCarMode) {
            carConfirm.setBackgroundColor(getResources().getColor(R.color.color_222222));
            excavatorConfirm.setBackground(getResources().getDrawable(R.drawable.btn_grey_stroke));
            // The third check box is relabelled to match what the third line shows in each mode.
            checkMileage.setText(getString(R.string.mileage));
        } else {
            carConfirm.setBackground(getResources().getDrawable(R.drawable.btn_grey_stroke));
            excavatorConfirm.setBackgroundColor(getResources().getColor(R.color.color_222222));
            checkMileage.setText(getString(R.string.digger_cublic));
        }
        getData(); //获取数据
    }

    /**
     * 设置（更新）数据
     */
    private void setData() {

        // Existing data sets are emptied and redrawn first, so a failed or empty reply leaves
        // blank lines rather than the previous values.
        LineData linedata = mLineChart.getData();
        if (linedata != null) {
            for (ILineDataSet set : linedata.getDataSets()) {
                LineDataSet lineDataSet = (LineDataSet)set;
                lineDataSet.clear();
            }
            mLineChart.invalidate();
        }

        if (monthStateInfo == null || monthStateInfo.getDay_stat() == null || monthStateInfo.getDay_stat().size() == 0) {
            return;
        }

        if (days == 0) {
            UIUtils.showToast("当月天数计算出错");
            return;
        }

        List<MonthDayStateInfo> total_stat = monthStateInfo.getDay_stat();

        ArrayList<Entry> carCountEntries = new ArrayList<>(); //车数

        // Each line gets one entry per day from 1 to days; a day with no record keeps the Entry's
        // default y of 0, and when several records share a day the last one in the list wins.
        for (int i = 1; i <= days; i++) {
            Entry entry = new Entry();
            entry.setX(i);
            for (int j = 0; j < total_stat.size(); j++) {
                MonthDayStateInfo stateInfo = total_stat.get(j);
                // Day and count fields arrive as strings and are parsed here; a non-numeric value
                // throws NumberFormatException.
                if (Integer.valueOf(stateInfo.getDay()) == i) {
                    entry.setY(Integer.valueOf(stateInfo.getDay_count()));
                }
            }
            carCountEntries.add(entry);
        }
        ArrayList<Entry> useTimeEntries = new ArrayList<>(); //汇总时长
        for (int i = 1; i <= days; i++) {
            Entry entry = new Entry();
            entry.setX(i);
            for (int j = 0; j < total_stat.size(); j++) {
                MonthDayStateInfo stateInfo = total_stat.get(j);
                if (Integer.valueOf(stateInfo.getDay()) == i) {
                    if (isCarMode) {
                        // Time values are seconds turned into whole hours by getUseTime.
                        entry.setY(Float.valueOf(getUseTime(stateInfo.getTruck_time())));
                    } else {
                        entry.setY(Float.valueOf(getUseTime(stateInfo.getDigger_time())));
                    }
                }
            }
            useTimeEntries.add(entry);
        }
        ArrayList<Entry> mileageEntries = new ArrayList<>(); //里程/土方数
        for (int i = 1; i <= days; i++) {
            Entry entry = new Entry();
            entry.setX(i);
            for (int j = 0; j < total_stat.size(); j++) {
                MonthDayStateInfo stateInfo = total_stat.get(j);
                if (Integer.valueOf(stateInfo.getDay()) == i) {
                    if (isCarMode) {
                        // Distance is divided by 1000 to match the kilometre label; for example,
                        // 2500 becomes 2.5.
                        entry.setY(Float.valueOf(stateInfo.getDistance())/1000.0f);
                    } else {
                        entry.setY(Float.valueOf(stateInfo.getDig_cubic()));
                    }
                }
            }
            mileageEntries.add(entry);
        }

        //设置并渲染页面（折线数据等等）
        String Mileage = "里程(公里)";
        // When data sets already exist, they are refilled in place at positions 0, 1 and 2, so
        // their styling and visibility are kept; only the third label is switched for the mode.
        if (linedata != null && linedata.getDataSetCount() > 0) {
            LineDataSet carNumber = (LineDataSet) linedata.getDataSetByIndex(0);
            LineDataSet useTime = (LineDataSet) linedata.getDataSetByIndex(1);
            LineDataSet mileage = (LineDataSet) linedata.getDataSetByIndex(2);
            carNumber.setValues(carCountEntries);
            useTime.setValues(useTimeEntries);
            mileage.setValues(mileageEntries);
            mileage.setLabel(!isCarMode ? "土方数" : Mileage);

            // Both the data and the chart are notified so that ranges are recomputed before the
            // redraw.
            linedata.notifyDataChanged();
            mLineChart.notifyDataSetChanged();
            mLineChart.invalidate();

        } else {
            // First load: the three data sets are built in this order, which must match the
            // indexes used above and in the check box listener; each starts visible only if its
            // check box is ticked.
            LineDataSet carNumber = new LineDataSet(carCountEntries, "车数");
            carNumber.setAxisDependency(YAxis.AxisDependency.LEFT);
            carNumber.setColor(UIUtils.getColor(R.color.color_black));
            carNumber.setCircleColor(UIUtils.getColor(R.color.color_black));
            carNumber.setLineWidth(2f);
            carNumber.setCircleRadius(3f);
            carNumber.setDrawCircleHole(false);
            carNumber.setVisible(checkCarNumber.isChecked());

            LineDataSet useTime = new LineDataSet(useTimeEntries, "用时");
            useTime.setAxisDependency(YAxis.AxisDependency.LEFT);
            useTime.setColor(ColorTemplate.getHoloBlue());
            useTime.setCircleColor(ColorTemplate.getHoloBlue());
            useTime.setLineWidth(2f);
            useTime.setCircleRadius(3f);
            useTime.setDrawCircleHole(false);
            useTime.setVisible(checkUseTime.isChecked());

            LineDataSet mileage = new LineDataSet(mileageEntries, !isCarMode ? "土方数" : Mileage);
            mileage.setAxisDependency(YAxis.AxisDependency.LEFT);
            mileage.setColor(Color.RED);
            mileage.setCircleColor(Color.RED);
            mileage.setLineWidth(2f);
            mileage.setCircleRadius(3f);
            mileage.setDrawCircleHole(false);
            mileage.setVisible(checkMileage.isChecked());

            LineData data = new LineData(carNumber, useTime, mileage);
            // Point values are not drawn as text beside the points.
            data.setDrawValues(false);

            mLineChart.setData(data);
        }
    }

    /**
     * Converts a seconds string to rounded hours as text: 5400 gives 1.5, which rounds to 2; a
     * value of 0 or below is returned as given, and an unparseable value gives 0.
     */
    private String getUseTime(String useTime) {
        String time = useTime;
        float user_time = 0;
        try{
            user_time = Integer.valueOf(useTime)/3600f; //换算成小时
            if (user_time > 0) {
                time = "" + Math.round(user_time);
            }
        }catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return time;
    }


    /**
     * 设置曲线属性等等
     */
    private void setChartProperties() {
        // no description text
        mLineChart.setNoDataText("没有数据呢(⊙o⊙)");
        mLineChart.getDescription().setEnabled(false);

        // enable touch gestures
        mLineChart.setDrawGridBackground(false);
        mLineChart.setTouchEnabled(true);
        mLineChart.setDragDecelerationFrictionCoef(0.9f);
        // enable scaling and dragging
        mLineChart.setDragEnabled(true);
        mLineChart.setScaleEnabled(true);
        mLineChart.setHighlightPerDragEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        mLineChart.setPinchZoom(true);

        MyMarkerView mv = new MyMarkerView(getContext());
        mv.setChartView(mLineChart); // For bounds control
        mLineChart.setMarker(mv); // Set the marker to the chart
        mLineChart.animateX(800);

        mLineChart.getXAxis().setDrawAxisLine(false);

        mLineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        mLineChart.getAxisRight().setDrawGridLines(false);
        mLineChart.getAxisRight().setDrawLabels(false);
        // The left axis starts at zero, and all three lines are bound to it.
        mLineChart.getAxisLeft().setStartAtZero(true);

    }

    /**
     * Toggles a line's visibility by its fixed index, so indexes 0, 1 and 2 must stay the car
     * count, use time and third line.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Before the first drawn reply there are no data sets; the tick state is picked up
            // later, when setData creates them.
            LineData linedata = mLineChart.getData();
            // no chart data loaded yet
            if (linedata == null) {
                return;
            }

            switch (buttonView.getId()) {
                case R.id.car_number:
                    ((LineDataSet) linedata.getDataSetByIndex(0)).setVisible(isChecked);
                    break;
                case R.id.use_time:
                    ((LineDataSet) linedata.getDataSetByIndex(1)).setVisible(isChecked);
                    break;
                case R.id.mileage:
                    ((LineDataSet) linedata.getDataSetByIndex(2)).setVisible(isChecked);
                    break;
            }
            mLineChart.invalidate();
        }
    };
}
