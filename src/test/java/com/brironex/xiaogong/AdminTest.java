package com.brironex.xiaogong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.brironex.xiaogong.activity.HomePageActivity;
import com.brironex.xiaogong.activity.calculateDetail.AdministratorCalculateDayActivity;
import com.brironex.xiaogong.activity.calculateDetail.AdministratorCalculateDiggerDetailActivity;
import com.brironex.xiaogong.activity.calculateDetail.AdministratorCalculateDriverDetailActivity;
import com.brironex.xiaogong.entity.daystate.OverseerDayStateInfo;
import com.brironex.xiaogong.fragment.administrators.CalculateAdministratorsFragment;
import com.brironex.xiaogong.fragment.administrators.HomePageAdministratorsFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import stubserver.BackendServer;

/**
 * J20-J21: the administrator's month chart, month table, day table and the way on to one user's orders.
 * The seed order 10001: 2026-12-01 08:00, digging done 08:05, dumped 08:40 (truck 2400 s = 1 h rounded, digger
 * 300 s = 0 h), PC078 / driver 101 李四 with WJ004 / digger 201, 5600 m, 20 cubic, truck- and overseer-confirmed.
 */
@RunWith(AppTestRunner.class)
public class AdminTest {
    @Before
    public void setUp() {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    // ------------------------------------------------------------------ J20

    @Test
    public void chartShowsTheMonthInCarAndExcavatorMode() throws Exception {
        newOrder("driver2", "22", "3000"); // now: PC079 / WJ005, 3 km, 20 cubic
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_MONTH);
        View v = AppHost.fragmentView(AppHost.loginAs("admin1"), HomePageAdministratorsFragment.class);
        LineChart chart = v.findViewById(R.id.chart);
        assertTrue(AppHost.runUntil(10000, () -> entries(chart) == now.getActualMaximum(Calendar.DAY_OF_MONTH)));
        assertEquals("车数", line(chart, 0).getLabel());
        assertEquals("用时", line(chart, 1).getLabel());
        assertEquals("里程(公里)", line(chart, 2).getLabel());
        assertPoint(chart, today, 1, 0, 3.0f);

        pickDate(v, 2026, 11, 0); // a month without orders: the lines are emptied
        assertTrue(AppHost.runUntil(10000, () -> entries(chart) == 0 && line(chart, 2).getEntryCount() == 0));
        pickDate(v, 2026, 12, 0);
        assertTrue(AppHost.runUntil(10000, () -> entries(chart) == 31));
        assertPoint(chart, 1, 1, 1, 5.6f);
        float sum = 0;
        for (int i = 0; i < 31; i++) {
            sum += line(chart, 0).getEntryForIndex(i).getY();
        }
        assertEquals(ordersIn("2026-12-"), sum, 0);

        AppHost.tap(v.findViewById(R.id.tv_excavator_confirm));
        assertTrue(AppHost.runUntil(10000, () -> "土方数".equals(line(chart, 2).getLabel()) && entries(chart) == 31));
        assertEquals(v.getContext().getString(R.string.digger_cublic), AppHost.text(v, R.id.mileage));
        assertPoint(chart, 1, 1, 0, 20);
        AppHost.tap(v.findViewById(R.id.tv_car_confirm));
        assertTrue(AppHost.runUntil(10000, () -> "里程(公里)".equals(line(chart, 2).getLabel())));
        assertPoint(chart, 1, 1, 1, 5.6f);
    }

    @Test
    public void checkBoxesShowAndHideTheirLines() {
        View v = AppHost.fragmentView(AppHost.loginAs("admin1"), HomePageAdministratorsFragment.class);
        LineChart chart = v.findViewById(R.id.chart);
        assertTrue(AppHost.runUntil(10000, () -> entries(chart) > 0));
        int[] boxes = {R.id.car_number, R.id.use_time, R.id.mileage};
        assertLinesFollow(v, chart, boxes); // the box ticked is the line drawn: counts only at first
        assertFalse(line(chart, 1).isVisible() || line(chart, 2).isVisible());
        for (int box : boxes) {
            v.findViewById(box).performClick();
            assertLinesFollow(v, chart, boxes);
        }
        assertTrue(!line(chart, 0).isVisible() && line(chart, 1).isVisible() && line(chart, 2).isVisible());
        AppHost.tap(v.findViewById(R.id.tv_excavator_confirm)); // a reload keeps what is shown
        assertTrue(AppHost.runUntil(10000, () -> "土方数".equals(line(chart, 2).getLabel())));
        assertLinesFollow(v, chart, boxes);
        v.findViewById(R.id.use_time).performClick();
        assertLinesFollow(v, chart, boxes);
    }

    // ------------------------------------------------------------------ J21

    @Test
    public void meterageTableAndTotalsInBothModes() {
        HomePageActivity home = AppHost.loginAs("admin1");
        home.findViewById(R.id.ll_meterage).performClick();
        AppHost.idle();
        View v = AppHost.fragmentView(home, CalculateAdministratorsFragment.class);
        RecyclerView list = v.findViewById(R.id.overseer_recycler);

        pickDate(v, 2026, 11, 0); // no orders: no rows, totals zero
        assertTrue(AppHost.runUntil(10000, () -> AppHost.rows(list).isEmpty()
                && "0.0".equals(AppHost.text(v, R.id.construction_car_total_mileage))));
        assertTexts(v, new int[]{R.id.construction_car_total_car, R.id.construction_car_total_time,
                R.id.construction_car_total_driver_confirm, R.id.construction_car_total_overseer_confirm}, "0", "0", "0", "0");

        pickDate(v, 2026, 12, 0);
        assertTrue(AppHost.runUntil(10000, () -> AppHost.rows(list).size() == 1));
        assertEquals(View.VISIBLE, v.findViewById(R.id.overseer_recycler_car_header).getVisibility());
        assertTexts(AppHost.rows(list).get(0), new int[]{R.id.construction_car_item_date, R.id.construction_car_item_car,
                R.id.construction_car_item_time, R.id.construction_car_item_mileage, R.id.construction_car_item_driver_confirm,
                R.id.construction_car_item_overseer_confirm}, "01", "1", "1", "5.6", "1", "1");
        assertTexts(v, new int[]{R.id.construction_car_total_car, R.id.construction_car_total_time,
                R.id.construction_car_total_mileage, R.id.construction_car_total_driver_confirm,
                R.id.construction_car_total_overseer_confirm}, "1", "1", "5.6", "1", "1");

        AppHost.tap(v.findViewById(R.id.tv_excavator_confirm));
        assertTrue(AppHost.runUntil(10000, () -> "20".equals(AppHost.text(v, R.id.tv_total_cubic)) && AppHost.rows(list).size() == 1
                && AppHost.rows(list).get(0).findViewById(R.id.tv_cubic) != null));
        assertEquals(View.VISIBLE, v.findViewById(R.id.overseer_recycler_excavator_header).getVisibility());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.overseer_recycler_car_footer).getVisibility());
        assertTexts(AppHost.rows(list).get(0), new int[]{R.id.construction_excavator_item_date, R.id.construction_excavator_item_car,
                R.id.construction_excavator_item_time, R.id.tv_cubic}, "01", "1", "0", "20");
        assertTexts(v, new int[]{R.id.construction_excavator_total_car, R.id.construction_excavator_total_time}, "1", "0");

        // the day cell opens that day's per-user table, in the mode the table was in
        AppHost.rows(list).get(0).findViewById(R.id.construction_excavator_item_date).performClick();
        AdministratorCalculateDayActivity day = AppHost.waitFor(AdministratorCalculateDayActivity.class, 10000);
        assertNotNull(day);
        Intent in = day.getIntent();
        assertFalse(in.getBooleanExtra("carMode", true));
        assertEquals("2026 12 01", in.getStringExtra("year") + " " + in.getStringExtra("month") + " " + in.getStringExtra("day"));
        RecyclerView users = day.findViewById(R.id.overseer_recycler);
        assertTrue(AppHost.runUntil(10000, () -> AppHost.rows(users).size() == 3));
        assertTexts(AppHost.rows(users).get(0), new int[]{R.id.construction_ymd_excavator_item_no,
                R.id.construction_ymd_excavator_item_car, R.id.construction_ymd_excavator_item_time, R.id.tv_total_cubic},
                "WJ004", "1", "0", "20");
        assertTexts(AppHost.rows(users).get(1), new int[]{R.id.construction_ymd_excavator_item_no,
                R.id.construction_ymd_excavator_item_car, R.id.tv_total_cubic}, "WJ005", "0", "0");
    }

    @Test
    public void dayTableByUserLeadsToTheirOrders() {
        HomePageActivity home = AppHost.loginAs("admin1");
        home.findViewById(R.id.ll_meterage).performClick();
        AppHost.idle();
        View v = AppHost.fragmentView(home, CalculateAdministratorsFragment.class);
        RecyclerView list = v.findViewById(R.id.overseer_recycler);
        pickDate(v, 2026, 12, 0);
        assertTrue(AppHost.runUntil(10000, () -> AppHost.rows(list).size() == 1
                && "5.6".equals(AppHost.text(v, R.id.construction_car_total_mileage))));
        AppHost.rows(list).get(0).findViewById(R.id.construction_car_item_date).performClick();
        AdministratorCalculateDayActivity day = AppHost.waitFor(AdministratorCalculateDayActivity.class, 10000);
        assertNotNull(day);
        assertTrue(day.getIntent().getBooleanExtra("carMode", false));
        assertEquals("20261201", AppHost.text(day, R.id.overseer_time_year) + AppHost.text(day, R.id.overseer_time_month)
                + AppHost.text(day, R.id.overseer_time_day));
        RecyclerView users = day.findViewById(R.id.overseer_recycler);
        int[] car = {R.id.construction_ymd_car_item_pn, R.id.construction_ymd_car_item_car, R.id.construction_ymd_car_item_time,
                R.id.construction_ymd_car_item_mileage, R.id.construction_ymd_car_item_driver_confirm,
                R.id.construction_ymd_car_item_overseer_confirm};
        assertTrue(AppHost.runUntil(10000, () -> AppHost.rows(users).size() == 2));
        assertTexts(AppHost.rows(users).get(0), car, "PC078", "1", "1", "5.6", "1", "1");
        assertTexts(AppHost.rows(users).get(1), car, "PC079", "0", "0", "0.0", "0", "0");

        // a truck's row -> its driver's orders of that day
        AppHost.rows(users).get(0).findViewById(R.id.construction_ymd_car_item_pn).performClick();
        AdministratorCalculateDriverDetailActivity driver = AppHost.waitFor(AdministratorCalculateDriverDetailActivity.class, 10000);
        assertNotNull(driver);
        assertUser(driver.getIntent(), "101", "PC078", "20261201");
        assertEquals("司机：李四", AppHost.text(driver, R.id.construction_car_detail_name));
        RecyclerView orders = driver.findViewById(R.id.construction_recycler);
        assertTrue(AppHost.runUntil(10000, () -> AppHost.rows(orders).size() == 1));
        driver.finish();
        assertTrue(AppHost.runUntil(10000, () -> AppHost.current() == day));

        // excavator mode: a digger's row -> its digger driver's orders of that day
        AppHost.tap(day.findViewById(R.id.tv_excavator_confirm));
        assertTrue(AppHost.runUntil(10000, () -> AppHost.rows(users).size() == 3
                && AppHost.rows(users).get(0).findViewById(R.id.construction_ymd_excavator_item_no) != null));
        assertEquals(View.VISIBLE, day.findViewById(R.id.overseer_recycler_excavator_header).getVisibility());
        assertTexts(AppHost.rows(users).get(0), new int[]{R.id.construction_ymd_excavator_item_no, R.id.tv_total_cubic}, "WJ004", "20");
        AppHost.rows(users).get(0).findViewById(R.id.construction_ymd_excavator_item_no).performClick();
        AdministratorCalculateDiggerDetailActivity digger = AppHost.waitFor(AdministratorCalculateDiggerDetailActivity.class, 10000);
        assertNotNull(digger);
        assertUser(digger.getIntent(), "201", "WJ004", "20261201");
        assertEquals("挖土机：WJ004", AppHost.text(digger, R.id.construction_excavator_detail_plate_number));
        digger.finish();
        assertTrue(AppHost.runUntil(10000, () -> AppHost.current() == day));

        // its own date picker: another day reloads the table (and the day passed on)
        pickDate(day.getWindow().getDecorView(), 2026, 12, 2);
        assertTrue(AppHost.runUntil(10000, () -> "02".equals(AppHost.text(day, R.id.overseer_time_day))
                && AppHost.rows(users).size() == 3
                && "0".equals(AppHost.text(AppHost.rows(users).get(0), R.id.tv_total_cubic))));
        assertTexts(AppHost.rows(users).get(0), new int[]{R.id.construction_ymd_excavator_item_no, R.id.construction_ymd_excavator_item_car},
                "WJ004", "0");
        AppHost.rows(users).get(0).findViewById(R.id.construction_ymd_excavator_item_no).performClick();
        digger = AppHost.waitFor(AdministratorCalculateDiggerDetailActivity.class, 10000);
        assertNotNull(digger);
        assertUser(digger.getIntent(), "201", "WJ004", "20261202");
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the date bar and picks in the dialog it opens (day 0: a year-month picker). */
    private static void pickDate(View screen, int year, int month, int day) {
        AppHost.tap(screen.findViewById(R.id.layout_overseer_time_layout));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        View root = dialog.getWindow().getDecorView();
        ((NumberPicker) root.findViewWithTag("year")).setValue(year);
        ((NumberPicker) root.findViewWithTag("month")).setValue(month);
        assertEquals(day > 0, root.findViewWithTag("day") != null);
        if (day > 0) {
            ((NumberPicker) root.findViewWithTag("day")).setValue(day);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private static LineDataSet line(LineChart chart, int i) {
        return (LineDataSet) chart.getData().getDataSetByIndex(i);
    }

    private static int entries(LineChart chart) {
        return chart.getData() == null ? -1 : line(chart, 0).getEntryCount();
    }

    /** The three lines have a point per day at x = day; the day's count, hours and mileage (km) or cubic. */
    private static void assertPoint(LineChart chart, int day, float count, float hours, float third) {
        float[] want = {count, hours, third};
        for (int i = 0; i < 3; i++) {
            assertEquals(entries(chart), line(chart, i).getEntryCount());
            assertEquals(day, line(chart, i).getEntryForIndex(day - 1).getX(), 0);
            assertEquals(line(chart, i).getLabel(), want[i], line(chart, i).getEntryForIndex(day - 1).getY(), 0.001);
        }
    }

    private static void assertLinesFollow(View v, LineChart chart, int[] boxes) {
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(((CheckBox) v.findViewById(boxes[i])).isChecked(), line(chart, i).isVisible());
        }
    }

    private static void assertTexts(View parent, int[] ids, String... want) {
        for (int i = 0; i < ids.length; i++) {
            assertEquals(parent.getResources().getResourceEntryName(ids[i]), want[i], AppHost.text(parent, ids[i]));
        }
    }

    private static void assertUser(Intent intent, String userId, String equip, String date) {
        OverseerDayStateInfo.UserStatBean user = (OverseerDayStateInfo.UserStatBean) intent.getSerializableExtra("data");
        assertEquals(userId + " " + equip + " " + date, user.getUser_id() + " " + user.getEquip_name() + " " + intent.getStringExtra("date"));
    }

    /** How many orders of the stand-in began in a month ("yyyy-MM-"). */
    private static int ordersIn(String month) throws Exception {
        int n = 0;
        for (String id : BackendServer.orderIds()) {
            n += AppHost.order(id).getString("begin_time").startsWith(month) ? 1 : 0;
        }
        return n;
    }

    /** A truck driver starts an order at a digger now and reports its distance, over the stand-in's HTTP. */
    private static String newOrder(String account, String diggerId, String metres) throws Exception {
        String ticket = AppHost.ticket(account);
        String id = AppHost.backend("GET", "startwork?ticket=" + ticket + "&digger_id=" + diggerId, null).getString("order_id");
        AppHost.backend("GET", "setdistance?ticket=" + ticket + "&order_id=" + id + "&distance=" + metres, null); // err_code 0
        return id;
    }
}
