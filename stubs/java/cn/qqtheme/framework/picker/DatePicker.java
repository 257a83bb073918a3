// Stand-in for AndroidPicker's DatePicker (not served by any registry here): an android.app.AlertDialog with
// NumberPickers (tags "year", "month", ["day"]) starting at the selected item; "确定" answers the listener with
// the picked date, kept within the range, as zero-padded strings ("2026", "03", "07").
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker {
    public static final int YEAR_MONTH_DAY = 0;
    public static final int YEAR_MONTH = 1;

    public interface OnDatePickListener {
    }

    public interface OnYearMonthDayPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnYearMonthPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month);
    }

    private final Activity mActivity;
    private final int mMode;
    private int mGravity = Gravity.CENTER;
    private int mStartYear = 2010, mStartMonth = 1, mStartDay = 1;
    private int mEndYear = 2050, mEndMonth = 12, mEndDay = 31;
    private int mSelectedYear, mSelectedMonth = 1, mSelectedDay = 1;
    private OnDatePickListener mListener;
    private NumberPicker mYearPicker, mMonthPicker, mDayPicker;

    public DatePicker(Activity activity, int mode) {
        mActivity = activity;
        mMode = mode;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public void setRangeStart(int year, int month, int day) {
        mStartYear = year;
        mStartMonth = month;
        mStartDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        mEndYear = year;
        mEndMonth = month;
        mEndDay = day;
    }

    public void setRangeEnd(int year, int month) {
        setRangeEnd(year, month, daysOf(year, month));
    }

    public void setSelectedItem(int year, int month, int day) {
        mSelectedYear = year;
        mSelectedMonth = month;
        mSelectedDay = day;
    }

    public void setSelectedItem(int year, int month) {
        setSelectedItem(year, month, 1);
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        mListener = listener;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setGravity(Gravity.CENTER);
        mYearPicker = addPicker(layout, "year", mStartYear, mEndYear, mSelectedYear);
        mMonthPicker = addPicker(layout, "month", 1, 12, mSelectedMonth);
        mDayPicker = mMode == YEAR_MONTH_DAY ? addPicker(layout, "day", 1, 31, mSelectedDay) : null;
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onPicked();
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.getWindow().setGravity(mGravity);
        dialog.show();
    }

    private NumberPicker addPicker(LinearLayout layout, String tag, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(mActivity);
        picker.setTag(tag);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        if (!"year".equals(tag)) {
            picker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int v) {
                    return pad(v);
                }
            });
        }
        layout.addView(picker);
        return picker;
    }

    /** 选择结果夹在范围内，日不超过当月天数 */
    private void onPicked() {
        int year = mYearPicker.getValue();
        int month = mMonthPicker.getValue();
        int day = mDayPicker == null ? 1 : Math.min(mDayPicker.getValue(), daysOf(year, month));
        int picked = year * 10000 + month * 100 + day;
        if (picked < mStartYear * 10000 + mStartMonth * 100 + mStartDay) {
            year = mStartYear;
            month = mStartMonth;
            day = mStartDay;
        } else if (picked > mEndYear * 10000 + mEndMonth * 100 + mEndDay) {
            year = mEndYear;
            month = mEndMonth;
            day = mEndDay;
        }
        if (mDayPicker != null && mListener instanceof OnYearMonthDayPickListener) {
            ((OnYearMonthDayPickListener) mListener).onDatePicked(String.valueOf(year), pad(month), pad(day));
        } else if (mListener instanceof OnYearMonthPickListener) {
            ((OnYearMonthPickListener) mListener).onDatePicked(String.valueOf(year), pad(month));
        }
    }

    private static String pad(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    private static int daysOf(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
