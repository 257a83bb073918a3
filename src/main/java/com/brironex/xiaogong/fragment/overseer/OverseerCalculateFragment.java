/*
 * Shows one site's statistics for a single day as a list with totals, in two modes: the car mode
 * (type code "100001") and the excavator mode ("100002"). Each mode has its own row layout, header
 * and footer. The chosen date lives only as text in three TextViews, and getData joins that text
 * into one date string for Commander. Each getData call clears the shared list, bumps
 * mRequestCount and posts MODIFY_LIST to blank the screen. When the newest request succeeds, it
 * fills the list and posts MODIFY_LIST again, so the handler redraws rows and totals. update()
 * rebuilds the adapter for the current mode and then calls getData, so every mode change reloads.
 */
package com.brironex.xiaogong.fragment.overseer;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brironex.xiaogong.R;
import com.brironex.xiaogong.activity.calculateDetail.AdministratorCalculateDiggerDetailActivity;
import com.brironex.xiaogong.activity.calculateDetail.AdministratorCalculateDriverDetailActivity;
import com.brironex.xiaogong.base.BaseFragment;
import com.brironex.xiaogong.entity.daystate.OverseerDayStateInfo;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.utils.DataPool;
import com.brironex.xiaogong.utils.MaxHeightRecyclerView;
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
import java.util.Locale;

public class OverseerCalculateFragment extends BaseFragment {

    /**
     * Message code for mHandler: refresh the rows and totals and stop the pull-to-refresh
     * indicator.
     */
    private static final int MODIFY_LIST = 1;

    private static final int MODIFY_TOTAL = 2;

    private View mView;

    private TextView carConfirm;

    private MaxHeightRecyclerView recyclerView;

    private TextView excavatorConfirm;

    private View timeLayout;

    private TextView tvYear;

    private TextView tvMonth;

    private TextView tvDay;

    /**
     * Set only in initViews from today's date, with a 1-based month; the date picker and getData
     * read the TextViews instead.
     */
    private int year, month, day;

    private View carHeader;

    private View carFooter;

    private View excavatorHeader;

    private View excavatorFooter;

    private SmartRefreshLayout mRefreshLayout;

    private GlobalAdapter mAdapter;

    private TextView mTvTotalDriverConfirm;

    private TextView mTvTotalOverseerConfirm;

    private TextView mTvTotalDiggerUseTime;

    private TextView mTvTotalDiggerNumber;

    private TextView mTvTotalUseTime;

    private TextView mTvTotalMileage;

    private TextView mTvTotalCubic;

    private TextView mTvTotalCarNumber;

    /**
     * The row data passed to each adapter built in update. getData clears and refills this same
     * instance rather than replacing it, and row binding and child clicks index into it by
     * position.
     */
    private List<OverseerDayStateInfo.UserStatBean> mUserStateBeanList = new ArrayList<>();

    /**
     * Totals for the last accepted response; null while a request is pending or after a failure,
     * which makes modifyTotalUI blank the footer totals.
     */
    private OverseerDayStateInfo mOverseerDayStateInfo;

    /**
     * True selects the car layout and request type "100001"; false selects the excavator layout
     * and "100002".
     */
    private boolean isCarMode = true;

    /**
     * Incremented before every request and captured by its callback; a reply whose captured value
     * no longer matches is dropped, even when it succeeded, so fast mode or date changes cannot
     * mix two lists.
     */
    private int mRequestCount;//请求序号，只显示最后一次请求的结果

    /**
     * Network callbacks post here instead of touching views, so the adapter and total views are
     * updated on the looper this Handler was bound to when the fragment was built.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Sent twice per getData: at once with an empty list, and again after a matching
                // successful reply. finishRefresh runs on both.
                case MODIFY_LIST:
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    modifyTotalUI();
                    if(mRefreshLayout != null){
                        mRefreshLayout.finishRefresh();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View initView() {
        // mView must be assigned before initViews, which looks up every child view through it.
        mView = inflate(R.layout.fragment_orverseer_calculate);
        initViews();
        // Listeners are attached after initViews because they reference the views it found.
        setListener();

        return mView;
    }


    private void initViews(){
        carConfirm = mView.findViewById(R.id.tv_car_confirm);
        recyclerView = mView.findViewById(R.id.overseer_recycler);
        excavatorConfirm = mView.findViewById(R.id.tv_excavator_confirm);
        timeLayout = mView.findViewById(R.id.layout_overseer_time_layout);
        tvYear = mView.findViewById(R.id.overseer_time_year);
        tvMonth = mView.findViewById(R.id.overseer_time_month);
        tvDay = mView.findViewById(R.id.overseer_time_day);
        carHeader = mView.findViewById(R.id.overseer_recycler_car_header);
        carFooter = mView.findViewById(R.id.overseer_recycler_car_footer);
        excavatorHeader = mView.findViewById(R.id.overseer_recycler_excavator_header);
        excavatorFooter = mView.findViewById(R.id.overseer_recycler_excavator_footer);

        // Only pull-down refresh is enabled; a pull calls getData for the current mode and
        // displayed date.
        mRefreshLayout = mView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setEnableRefresh(true);

        mTvTotalCarNumber = mView.findViewById(R.id.tv_total_car_number);
        mTvTotalUseTime = mView.findViewById(R.id.tv_total_use_time);
        mTvTotalMileage = mView.findViewById(R.id.tv_total_mileage);
        mTvTotalDriverConfirm = mView.findViewById(R.id.tv_total_driver_confirm);
        mTvTotalOverseerConfirm = mView.findViewById(R.id.tv_total_overseer_confirm);
        mTvTotalCubic = mView.findViewById(R.id.tv_total_cubic);
        mTvTotalDiggerNumber = mView.findViewById(R.id.tv_total_digger_number);
        mTvTotalDiggerUseTime = mView.findViewById(R.id.tv_total_digger_use_time);


        // Calendar.MONTH is zero-based, hence the +1. Month and day are zero-padded so getData's
        // joined string has a fixed width; for example, month 3 is shown as "03".
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        tvYear.setText(year + "");
        tvMonth.setText(month < 10 ? "0" + month : "" + month);
        tvDay.setText(day < 10 ? "0" + day : "" + day);

        // Triggers the first load in car mode, which also builds the first adapter.
        update();

    }

    private void setListener(){
        preventRepeateClick(carConfirm, mListener);
        preventRepeateClick(excavatorConfirm, mListener);
        preventRepeateClick(timeLayout, mListener);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });
    }


    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Either mode button rebuilds the adapter and refetches, even when that mode is
            // already active.
            if (v == carConfirm) {
                isCarMode = true;
                update();
            } else if (v == excavatorConfirm) {
                isCarMode = false;
                update();
            } else if (v == timeLayout) {
                initDatePicker();
            }
        }
    };

    /**
     * Opens the picker at today's date each time, not at the date currently shown.
     */
    private void initDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The month given to the dialog is Calendar's zero-based value, matching what
        // DatePickerDialog expects.
        DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity,
                DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                tvYear.setText(y + "");
                int newMonth = m + 1;
                tvMonth.setText(newMonth > 9 ? (newMonth + "") : ("0" + newMonth));
                tvDay.setText(d > 9 ? "" + d : "0" + d);
                getData();
            }
        }, currentYear, currentMonth, currentDay);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        Date date = new Date();
        // Caps selection at now, so future days cannot be picked.
        datePicker.setMaxDate(date.getTime());
        if (!datePickerDialog.isShowing()) {
            datePickerDialog.show();
        }
    }

    private void getData(){
        String year = tvYear.getText().toString();
        String month = tvMonth.getText().toString();
        String day = tvDay.getText().toString();
        // Joined as year, two-digit month and two-digit day with no separators. The same text is
        // sent to the detail screens.
        String date = year + month + day;

        String siteId = DataPool.getSiteId();
        final int requestCount = ++mRequestCount;
        // The old rows and totals are cleared before the request, so a slow or failed request
        // leaves an empty screen rather than data for the previous date or mode.
        mUserStateBeanList.clear();
        mOverseerDayStateInfo = null;
        mHandler.sendEmptyMessage(MODIFY_LIST);

        if(isCarMode){

            Commander.getInstance()
                    .overSeerDayState(siteId, date, "100001",
                            new HttpResponseCallback<OverseerDayStateInfo>() {
                @Override
                public void onResponse(int code, OverseerDayStateInfo response) {
                    // A non-zero code, a null response or an outdated request number all drop the
                    // reply silently. A null user_stat still accepts the totals but leaves the
                    // list empty.
                    if(code == 0 && response != null && requestCount == mRequestCount){
                        mOverseerDayStateInfo = response;
                        List<OverseerDayStateInfo.UserStatBean> userStat = response.getUser_stat();
                        if(userStat != null){
                            mUserStateBeanList.addAll(userStat);
                        }
                        mHandler.sendEmptyMessage(MODIFY_LIST);
                    }
                }
            });
        }else {
            Commander.getInstance()
                    .overSeerDayState(siteId, date, "100002",
                            new HttpResponseCallback<OverseerDayStateInfo>() {
                        @Override
                        public void onResponse(int code, OverseerDayStateInfo response) {
                            if(code == 0 && response != null && requestCount == mRequestCount){
                                mOverseerDayStateInfo = response;
                                List<OverseerDayStateInfo.UserStatBean> userStat = response.getUser_stat();
                                if(userStat != null){
                                    mUserStateBeanList.addAll(userStat);
                                }
                                mHandler.sendEmptyMessage(MODIFY_LIST);
                            }
                        }
                    });
        }
    }


    /**
     * Restyles the two mode buttons, swaps the header and footer, builds a new adapter with the
     * mode's row layout, and then reloads.
     */
    private void update(){

        // The active button gets white text on a dark fill, and the other gets dark text on the
        // grey stroke drawable.
        carConfirm.setTextColor(getResources().getColor(isCarMode ? R.color.color_white : R.color.color_222222));
        excavatorConfirm.setTextColor(getResources().getColor(isCarMode ? R.color.color_222222 : R.color.color_white));

        if(isCarMode){
            carConfirm.setBackgroundColor(getResources().getColor(R.color.color_222222));
            excavatorConfirm.setBackground(getResources().getDrawable(R.drawable.btn_grey_stroke));
        }else {
            carConfirm.setBackground(getResources().getDrawable(R.drawable.btn_grey_stroke));
            excavatorConfirm.setBackgroundColor(getResources().getColor(R.color.color_222222));
        }

        // INVISIBLE rather than GONE, so the unused header and footer still keep their space.
        carHeader.setVisibility(isCarMode ? View.VISIBLE : View.INVISIBLE);
        carFooter.setVisibility(isCarMode ? View.VISIBLE : View.INVISIBLE);

        excavatorHeader.setVisibility(isCarMode ? View.INVISIBLE : View.VISIBLE);
        excavatorFooter.setVisibility(isCarMode ? View.INVISIBLE : View.VISIBLE);

        // A new adapter is created on each mode change because the row layout differs. The
        // child-click listener is registered again below for the same reason.
        mAdapter = RecyclerViewUtils.initLiner(getActivity(), recyclerView, isCarMode ?
                        R.layout.item_overseer_statistic_car :
                R.layout.item_overseer_statistic_excavator,
                mUserStateBeanList, new OnGlobalListener() {
            @Override
            public <T> void logic(BaseViewHolder holder, T data) {

                // The row is read from mUserStateBeanList by layout position, not from the data
                // argument the adapter passes in.
                int position = holder.getLayoutPosition();
                OverseerDayStateInfo.UserStatBean dataSource =
                        mUserStateBeanList.get(position);

                if(dataSource == null){
                    return;
                }

                setItem(dataSource, holder);

            }
        }, new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

        // Fires for tv_car, which setItem registers as a clickable child. It opens the driver or
        // digger detail screen with that row's bean and the displayed date string.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {


                if (isCarMode) {
                    Intent intent = new Intent(mActivity, AdministratorCalculateDriverDetailActivity.class);
                    intent.putExtra("data", mUserStateBeanList.get(position));
                    intent.putExtra("date", tvYear.getText().toString() + tvMonth.getText().toString() + tvDay.getText().toString());
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(mActivity, AdministratorCalculateDiggerDetailActivity.class);
                    intent.putExtra("data", mUserStateBeanList.get(position));
                    intent.putExtra("date", tvYear.getText().toString() + tvMonth.getText().toString() + tvDay.getText().toString());
                    startActivity(intent);
                }

            }
        });
        // Runs last so the new adapter exists before any MODIFY_LIST message calls
        // notifyDataSetChanged on mAdapter.
        getData();

    }

    /**
     * Binds one row. Text set to an empty string clears values left over from recycled views.
     * Fields that are null and have no such branch leave the view's previous text.
     */
    @SuppressLint("SetTextI18n")
    private void setItem(OverseerDayStateInfo.UserStatBean dataSource, 
                         BaseViewHolder holder){
        int position = holder.getLayoutPosition();

        String equip_name = dataSource.getEquip_name();
        String user_count = dataSource.getUser_count();
        String user_time = dataSource.getUser_time();
        String distance = dataSource.getDistance();
        String user_confirm = dataSource.getUser_confirm();
        String overseer_confirm = dataSource.getOverseer_confirm();
        String dig_cubic = dataSource.getDig_cubic();

        if(isCarMode){

            // Car rows show the underlined equipment name, a line break, then the user name
            // followed by the equipment note in brackets.
            holder.setText(R.id.tv_car, Html.fromHtml("<u>"+ equip_name + "</u>" + "<br>" +
                    dataSource.getUser_name() + "[" + dataSource.getEquip_note() + "]"));

            if(user_confirm != null){
                holder.setText(R.id.tv_driver_confirm, user_confirm);
            }else {
                holder.setText(R.id.tv_driver_confirm, "");
            }

            if(overseer_confirm != null){
                holder.setText(R.id.tv_overseer_confirm, overseer_confirm);
            }else {
                holder.setText(R.id.tv_overseer_confirm, "");
            }

        }else {
            // Excavator rows show only the underlined equipment name; the cubic value is written
            // only when it is non-empty.
            holder.setText(R.id.tv_car, Html.fromHtml("<u>"+ dataSource.getEquip_name() + "</u>"));
            if(!TextUtils.isEmpty(dig_cubic)){
                holder.setText(R.id.tv_cubic, dig_cubic);
            }
        }

        if(user_count != null){
            holder.setText(R.id.tv_car_number, user_count);
        }

        if(user_time != null){
            // getUseTime turns the second count into rounded hours.
            holder.setText(R.id.tv_use_time, getUseTime(user_time));
        }

        // The distance is divided by 1000 and shown with one decimal place; for example, "12345"
        // becomes 12.345 and is shown as "12.3". An empty string shows "0.0".
        if(distance != null && isCarMode){
            float distanceParse ;
            if (!TextUtils.isEmpty(distance)) {
                distanceParse = Float.parseFloat(distance) / 1000;
            } else {
                distanceParse = 0;
            }

            holder.setText(R.id.tv_mileage, String.format(Locale.getDefault(), "%.1f", distanceParse));
        }

        // Makes tv_car the clickable child that reaches the OnItemChildClickListener set in
        // update.
        holder.addOnClickListener(R.id.tv_car);
        // Even layout positions get a solid tint, and odd ones get list_item_bg. Both branches
        // always set a background, so recycled rows do not keep the wrong stripe.
        if(position % 2 == 0){
            holder.setBackgroundColor(R.id.tv_car, Color.parseColor("#EFD9D5"));
            holder.setBackgroundColor(R.id.tv_car_number, Color.parseColor("#EFD9D5"));
            holder.setBackgroundColor(R.id.tv_use_time, Color.parseColor("#EFD9D5"));

            if(isCarMode){
                holder.setBackgroundColor(R.id.tv_mileage, Color.parseColor("#EFD9D5"));
                holder.setBackgroundColor(R.id.tv_driver_confirm, Color.parseColor("#EFD9D5"));
                holder.setBackgroundColor(R.id.tv_overseer_confirm, Color.parseColor("#EFD9D5"));
            }else {
                holder.setBackgroundColor(R.id.tv_cubic, Color.parseColor("#EFD9D5"));
            }

        }else {
            holder.setBackgroundRes(R.id.tv_car, R.drawable.list_item_bg);
            holder.setBackgroundRes(R.id.tv_car_number, R.drawable.list_item_bg);
            holder.setBackgroundRes(R.id.tv_use_time, R.drawable.list_item_bg);

            if(isCarMode) {
                holder.setBackgroundRes(R.id.tv_mileage, R.drawable.list_item_bg);
                holder.setBackgroundRes(R.id.tv_driver_confirm, R.drawable.list_item_bg);
                holder.setBackgroundRes(R.id.tv_overseer_confirm, R.drawable.list_item_bg);
            }else {
                holder.setBackgroundRes(R.id.tv_cubic, R.drawable.list_item_bg);
            }
        }

    }

    /**
     * Fills the footer totals from mOverseerDayStateInfo, or blanks them when it is null.
     */
    private void modifyTotalUI(){

        if(mOverseerDayStateInfo == null){
            mTvTotalCarNumber.setText("");
            mTvTotalUseTime.setText("");
            // The mileage total is cleared only in car mode; the other totals are cleared in both
            // modes.
            if(isCarMode){
                mTvTotalMileage.setText("");
            }
            mTvTotalDriverConfirm.setText("");
            mTvTotalOverseerConfirm.setText("");
            mTvTotalCubic.setText("");
            mTvTotalDiggerNumber.setText("");
            mTvTotalDiggerUseTime.setText("");
        }else {
            String day_count = mOverseerDayStateInfo.getDay_count();
            String day_user_time = mOverseerDayStateInfo.getDay_user_time();
            String day_user_confirm = mOverseerDayStateInfo.getDay_user_confirm();
            String day_overseer_confirm = mOverseerDayStateInfo.getDay_overseer_confirm();
            String day_dig_cubic = mOverseerDayStateInfo.getDay_dig_cubic();
            float dayUserTimeParse = 0;

            if(isCarMode){

                if(day_count != null){
                    mTvTotalCarNumber.setText(day_count);
                }

                if(TextUtils.isEmpty(day_user_time) || day_user_time == null){
                    dayUserTimeParse = 0;
                } else {
                    // Seconds are converted to hours and rounded to a whole number for display;
                    // for example, "5400" becomes 1.5, which is shown as "2". Long.parseLong
                    // accepts only whole-number text.
                    dayUserTimeParse = Long.parseLong(day_user_time) / 3600f;
                }

                mTvTotalUseTime.setText(String.format(Locale.getDefault(), "%d",
                        Math.round(dayUserTimeParse)));

                String day_distance = mOverseerDayStateInfo.getDay_distance();
                float distanceParse;
                if(!TextUtils.isEmpty(day_distance)){
                    distanceParse = Float.parseFloat(day_distance) / 1000;
                } else {
                    distanceParse = 0;
                }
                // Shown with one decimal place after dividing by 1000, as in the row mileage; an
                // empty value shows "0.0".
                mTvTotalMileage.setText(String.format(Locale.getDefault(), "%.1f", distanceParse));

                if(day_user_confirm != null){
                    mTvTotalDriverConfirm.setText(day_user_confirm);
                }

                if(day_overseer_confirm != null){
                    mTvTotalOverseerConfirm.setText(day_overseer_confirm);
                }

            }else {
                if(day_count != null){
                    mTvTotalDiggerNumber.setText(day_count);
                }

                if(TextUtils.isEmpty(day_user_time) || day_user_time == null){
                    dayUserTimeParse = 0;
                } else {
                    dayUserTimeParse = Long.parseLong(day_user_time) / 3600f;
                }

                // Same seconds-to-hours rounding as in car mode, but written to the digger total
                // view.
                mTvTotalDiggerUseTime.setText(String.format(Locale.getDefault(), "%d",
                        Math.round(dayUserTimeParse)));
                if(!TextUtils.isEmpty(day_dig_cubic)){
                    mTvTotalCubic.setText(day_dig_cubic);
                }
            }
        }

    }

    /**
     * Converts a second count to whole hours as text. For example, "9000" gives 2.5 and rounds to
     * "3". A zero or negative count returns the input unchanged. Text that Integer.valueOf cannot
     * parse, such as "12.5", is caught and yields an empty string.
     */
    private String getUseTime(String userTime) {
        int totalSecond;
        float totalHour;
        String formatStr = "";

        try {
            // 总秒数
            totalSecond = Integer.valueOf(userTime);
            totalHour = (float) totalSecond / 3600;
            if (totalHour > 0) {
                formatStr = Math.round(totalHour) + "";
            } else {
                formatStr = userTime;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatStr;
    }

}
