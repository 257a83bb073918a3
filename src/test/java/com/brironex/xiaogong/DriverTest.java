package com.brironex.xiaogong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.brironex.xiaogong.activity.CarCompleteMissionActivity;
import com.brironex.xiaogong.activity.HomePageActivity;
import com.brironex.xiaogong.activity.PreviewPictureActivity;
import com.brironex.xiaogong.activity.calculateDetail.DriverDayDetailsActivity;
import com.brironex.xiaogong.sdk.Commander;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import stubserver.BackendServer;

/** J7-J12: the truck driver's home, notices, dumping, mission screen, photo preview and meterage. */
@RunWith(AppTestRunner.class)
public class DriverTest {
    private static final double M = 2 * Math.PI * 6378137.0 / 360; // metres per degree of latitude (map stand-in)
    private static final String MISMATCH = "工单状态不匹配";
    private static final String DONE = "操作成功";

    @Before
    public void setUp() {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    // ------------------------------------------------------------------ J7 digger assignment

    @Test
    public void nearestOfTheDiggersWithin30mGetsTheOrder() throws Exception {
        HomePageActivity home = AppHost.loginAs("driver1");
        double[] p = nearDiggers(); // WJ004 25 m, WJ005 10 m, WJ006 ~200 m
        moveTo(p[0], p[1]);
        assertTrue(AppHost.runUntil(10000, () -> BackendServer.orderIds().contains("10002")));
        JSONObject order = AppHost.order("10002");
        assertEquals("WJ005", order.getString("digger"));
        assertEquals("PC078", order.getString("truck"));
        LatLng truck = new LatLng(p[0], p[1]);
        String shown = AppHost.text(home, R.id.tv_digger_site_distance);
        assertTrue(shown, shown.contains("WJ004: " + DistanceUtil.getDistance(truck, new LatLng(39.9, 116.4)) + " 米"));
        assertTrue(shown, shown.contains("WJ005: " + DistanceUtil.getDistance(truck, new LatLng(39.9002, 116.4)) + " 米"));
        assertFalse(shown, shown.contains("WJ006"));
        assertEquals(2, BackendServer.orderIds().size());
    }

    @Test
    public void aSingleDiggerWithin30mIsTakenAlone() throws Exception {
        HomePageActivity home = AppHost.loginAs("driver1");
        double lat = 39.9 - 10 / M; // WJ004 10 m, WJ005 32 m, WJ006 232 m
        moveTo(lat, 116.4);
        assertTrue(AppHost.runUntil(10000, () -> BackendServer.orderIds().contains("10002")));
        assertEquals("WJ004", AppHost.order("10002").getString("digger"));
        assertEquals("挖掘机距离: " + DistanceUtil.getDistance(new LatLng(lat, 116.4), new LatLng(39.9, 116.4)) + " 米",
                AppHost.text(home, R.id.tv_digger_site_distance));
    }

    // a digger whose position is empty on the server is passed over: the one within 30 m still gets the order
    @Test
    public void aDiggerWithoutPositionDoesNotBlockTheAssignment() throws Exception {
        AppHost.backend("PUT", "setdiggerpos?ticket=" + AppHost.ticket("overseer1"),
                "{\"equip_id\":\"23\",\"longitude\":\"\",\"latitude\":\"\"}");
        AppHost.loginAs("driver1");
        moveTo(39.9 - 10 / M, 116.4); // WJ004 10 m, WJ005 32 m
        assertTrue(AppHost.runUntil(10000, () -> BackendServer.orderIds().contains("10002")));
        assertEquals("WJ004", AppHost.order("10002").getString("digger"));
    }

    // ------------------------------------------------------------------ J8 notices

    @Test
    public void noticesShowTheOrderThePhotoAndTheCounts() {
        HomePageActivity home = AppHost.loginAs("driver1");
        assertTrue(AppHost.runUntil(10000, () -> "1车".equals(AppHost.text(home, R.id.tv_total_cumulative))));
        assertEquals("0车", AppHost.text(home, R.id.tv_daily_cumulative));
        orderWithPhoto(home); // the order notice shows the digger and the minutes used, the photo notice the picture
        assertEquals("0 分", AppHost.text(home, R.id.tv_spending_time));
        tap(home, R.id.ll_meterage);
        tap(home, R.id.ll_statistics);
        assertTrue(AppHost.runUntil(10000, () -> "2车".equals(AppHost.text(home, R.id.tv_total_cumulative))));
        assertEquals("1车", AppHost.text(home, R.id.tv_daily_cumulative));
    }

    // ------------------------------------------------------------------ J9 dumping

    @Test
    public void dumpingIsReportedAndOpensTheMissionScreen() throws Exception {
        HomePageActivity home = AppHost.loginAs("driver1");
        String photoUrl = orderWithPhoto(home);
        CarCompleteMissionActivity mission = dump();
        assertNotNull(mission);
        JSONObject order = AppHost.order("10002");
        assertEquals("东区消纳场", order.getString("ds_name"));
        assertTrue(order.has("dumping_time"));
        Intent intent = mission.getIntent();
        assertEquals("10002", intent.getStringExtra("order_id"));
        assertEquals("东区消纳场", intent.getStringExtra("ds_name"));
        assertEquals(photoUrl, intent.getStringExtra("photo_url"));
        assertEquals(order.getString("photo_s_url"), intent.getStringExtra("photo_s_url"));
        LatLng truck = new LatLng(39.95 - 12 / M, 116.45);
        assertEquals("东区消纳场:12米 | 西区消纳场:" + Math.round(DistanceUtil.getDistance(truck, new LatLng(39.96, 116.35)))
                + "米 | ", AppHost.text(home, R.id.tv_dump_site_distance));
    }

    @Test
    public void aSecondDumpingReportShowsTheMismatch() throws Exception {
        HomePageActivity home = AppHost.loginAs("driver1");
        startOrder(home);
        AppHost.call(cb -> Commander.getInstance().dumpingSiteComplete("10002", "31", "116.45", "39.95", cb));
        String dumped = AppHost.order("10002").getString("dumping_time");
        ShadowToast.reset();
        moveTo(39.95 - 12 / M, 116.45);
        AppHost.waitToast(MISMATCH);
        assertEquals(dumped, AppHost.order("10002").getString("dumping_time"));
    }

    // ------------------------------------------------------------------ J10 mission screen

    @Test
    public void missionScreenShowsTheOrderAndConfirms() throws Exception {
        HomePageActivity home = AppHost.loginAs("driver1");
        String photoUrl = orderWithPhoto(home);
        CarCompleteMissionActivity mission = dump();
        assertTrue(AppHost.runUntil(10000, () -> "WJ005".equals(AppHost.text(mission, R.id.tv_excavator))
                && "2车".equals(AppHost.text(mission, R.id.tv_total_cumulative))
                && isThePhoto(mission.findViewById(R.id.iv_swipe_card))));
        assertEquals(AppHost.order("10002").getString("dumping_time"), AppHost.text(mission, R.id.tv_time));
        assertEquals("东区消纳场", AppHost.text(mission, R.id.tv_dumping_site));
        assertEquals("0 分", AppHost.text(mission, R.id.tv_spending_time));
        assertEquals("1车", AppHost.text(mission, R.id.tv_daily_cumulative));

        tap(mission, R.id.iv_swipe_card);
        PreviewPictureActivity preview = AppHost.waitFor(PreviewPictureActivity.class, 10000);
        assertEquals(photoUrl, preview.getIntent().getStringExtra("photo_url"));
        tap(preview, R.id.iv_back);
        assertEquals(mission, AppHost.current());

        tap(mission, R.id.tv_sure);
        assertTrue(AppHost.runUntil(10000, () -> AppHost.current() == home));
        assertEquals(DONE, ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.order("10002").has("truck_confirm_time"));
    }

    @Test
    public void missionScreenMismatchCancelBackAndShake() throws Exception {
        AppHost.loginAs("driver1");
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // confirming the (dumped) seed order remembers "confirm"
        CarCompleteMissionActivity mission = mission("10001", "东区消纳场");
        assertTrue(AppHost.runUntil(10000, () -> "WJ004".equals(AppHost.text(mission, R.id.tv_excavator))));
        tap(mission, R.id.tv_sure);
        assertTrue(AppHost.runUntil(10000, () -> mission.isDestroyed()));
        assertEquals(DONE, ShadowToast.getTextOfLatestToast());

        String id = AppHost.startWork("21");
        // an order not yet dumped: confirm is refused, and a shake repeats the confirm
        CarCompleteMissionActivity open = mission(id, null);
        tap(open, R.id.tv_sure);
        AppHost.waitToast(MISMATCH);
        ShadowToast.reset();
        shake(5);
        for (int i = 0; i < 4; i++) {
            shake(20); // one shake is many samples over the threshold: the confirm is sent once
        }
        AppHost.waitToast(MISMATCH);
        AppHost.runUntil(1000, () -> false);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(AppHost.order(id).has("truck_confirm_time"));
        assertEquals(open, AppHost.current());
        // back closes and remembers "cancel": a light move does nothing, a shake closes the next one
        tap(open, R.id.iv_back);
        assertTrue(open.isDestroyed());
        CarCompleteMissionActivity again = mission(id, null);
        shake(5);
        assertFalse(again.isFinishing());
        shake(20);
        AppHost.idle();
        assertTrue(again.isDestroyed());
        CarCompleteMissionActivity cancelled = mission(id, null);
        tap(cancelled, R.id.tv_cancel);
        assertTrue(cancelled.isDestroyed());
    }

    // ------------------------------------------------------------------ J11 photo preview

    @Test
    public void previewLoadsThePhotoAndBackCloses() {
        HomePageActivity home = AppHost.loginAs("driver1");
        AppHost.startWork("22");
        String photoUrl = photo("22");
        DriverDayDetailsActivity day = openDay(home, today().substring(6));
        RecyclerView rcv = day.findViewById(R.id.rcv);
        assertTrue(AppHost.runUntil(10000, () -> AppHost.rows(rcv).size() == 1));
        AppHost.tap(rcv.getChildAt(0).findViewById(R.id.iv_photo));
        PreviewPictureActivity preview = AppHost.waitFor(PreviewPictureActivity.class, 10000);
        assertEquals(photoUrl, preview.getIntent().getStringExtra("photo_url"));
        assertTrue(AppHost.runUntil(10000, () -> isThePhoto(preview.findViewById(R.id.iv_picture))));
        tap(preview, R.id.iv_back);
        assertEquals(day, AppHost.current());
    }

    // ------------------------------------------------------------------ J12 meterage

    @Test
    public void meterageShowsTheMonthAndItsDaysPageByPage() {
        HomePageActivity home = AppHost.loginAs("driver1");
        for (int i = 0; i < 21; i++) {
            AppHost.startWork(i % 2 == 0 ? "21" : "22");
        }
        String today = today();
        boolean seedMonth = today.startsWith("202612"); // the seed order is of 2026-12-01
        int all = seedMonth ? 22 : 21;
        tap(home, R.id.ll_meterage);
        assertTrue(AppHost.runUntil(10000,
                () -> String.valueOf(all).equals(AppHost.text(home, R.id.tv_vehicle_number_total))));
        assertEquals(String.valueOf(20 * all), AppHost.text(home, R.id.tv_cublic_total));
        RecyclerView rcv = home.findViewById(R.id.rcv);
        assertEquals(seedMonth ? 2 : 1, AppHost.rows(rcv).size());
        View row = row(rcv, today.substring(6));
        assertEquals("21", AppHost.text(row, R.id.tv_vehicle_number));
        assertEquals("420", AppHost.text(row, R.id.tv_cublic));

        AppHost.tap(row.findViewById(R.id.tv_date));
        DriverDayDetailsActivity day = AppHost.waitFor(DriverDayDetailsActivity.class, 10000);
        assertEquals(today.substring(0, 4) + "年" + today.substring(4, 6) + "月" + today.substring(6) + "日",
                AppHost.text(day, R.id.tv_date_time));
        RecyclerView orders = day.findViewById(R.id.rcv);
        assertTrue(AppHost.runUntil(10000, () -> orders.getAdapter().getItemCount() == 20)); // a page of 20
        AppHost.layout(orders);
        assertEquals("WJ004", AppHost.text(orders.getChildAt(0), R.id.tv_excavator));
        assertEquals("WJ005", AppHost.text(orders.getChildAt(1), R.id.tv_excavator));
        AppHost.tap(orders.getChildAt(0).findViewById(R.id.iv_photo)); // no photo yet
        assertEquals("不支持大图展示", ShadowToast.getTextOfLatestToast());
        assertEquals(day, AppHost.current());
        orders.scrollToPosition(19);
        AppHost.layout(orders);
        AppHost.drag(day.findViewById(R.id.refreshLayout), -600); // load more
        assertTrue(AppHost.runUntil(10000, () -> orders.getAdapter().getItemCount() == 21));
        AppHost.drag(day.findViewById(R.id.refreshLayout), 600); // a refresh starts over with the first page
        assertTrue(AppHost.runUntil(10000, () -> orders.getAdapter().getItemCount() == 20));
    }

    @Test
    public void meterageReloadsOnPullPhotoAndPicker() {
        HomePageActivity home = AppHost.loginAs("driver1");
        tap(home, R.id.ll_meterage);
        RecyclerView rcv = home.findViewById(R.id.rcv);
        String day = today().substring(6);
        assertTrue(AppHost.runUntil(10000, () -> !AppHost.text(home, R.id.tv_vehicle_number_total).isEmpty()));
        String before = AppHost.text(home, R.id.tv_vehicle_number_total);
        AppHost.startWork("21"); // not shown until reloaded
        assertEquals(before, AppHost.text(home, R.id.tv_vehicle_number_total));
        assertEquals(null, row(rcv, day));
        AppHost.drag(home.findViewById(R.id.refreshLayout), 600);
        assertTrue(AppHost.runUntil(10000, () -> row(rcv, day) != null));
        assertEquals("1", AppHost.text(row(rcv, day), R.id.tv_vehicle_number));

        AppHost.startWork("22");
        photo("22"); // the photo notice reloads the month
        assertTrue(AppHost.runUntil(10000, () -> "2".equals(AppHost.text(row(rcv, day), R.id.tv_vehicle_number))));

        // another month from the picker: November 2026 is empty, December 2026 holds the seed order of the 1st
        AppHost.pickDate(home.findViewById(R.id.ll_date_parent), 2026, 11, 1);
        assertTrue(AppHost.runUntil(10000, () -> "0".equals(AppHost.text(home, R.id.tv_vehicle_number_total))));
        assertEquals(0, AppHost.rows(rcv).size());
        assertEquals("11", AppHost.text(home, R.id.overseer_time_month));
        AppHost.pickDate(home.findViewById(R.id.ll_date_parent), 2026, 12, 1);
        assertTrue(AppHost.runUntil(10000, () -> row(rcv, "01") != null));
        assertEquals("1", AppHost.text(row(rcv, "01"), R.id.tv_vehicle_number));
        assertEquals("20", AppHost.text(row(rcv, "01"), R.id.tv_cublic));
    }

    // J12: the use time of a day and of the month in hours (the server's seconds, rounded), an order's in minutes:
    // the seed order of 2026-12-01 takes 90 minutes
    @Test
    public void meterageShowsTheUseTimeInHoursAndAnOrdersInMinutes() {
        AppHost.reseed("08:40:00", "09:30:00");
        HomePageActivity home = AppHost.loginAs("driver1");
        tap(home, R.id.ll_meterage);
        AppHost.pickDate(home.findViewById(R.id.ll_date_parent), 2026, 12, 1);
        RecyclerView rcv = home.findViewById(R.id.rcv);
        assertTrue(AppHost.runUntil(10000, () -> row(rcv, "01") != null));
        assertEquals("2", AppHost.text(row(rcv, "01"), R.id.tv_use_time));
        assertEquals("2", AppHost.text(home, R.id.tv_use_time_total));
        RecyclerView orders = openDay(home, "01").findViewById(R.id.rcv);
        assertTrue(AppHost.runUntil(10000, () -> AppHost.rows(orders).size() == 1));
        assertEquals("90", AppHost.text(orders.getChildAt(0), R.id.tv_use_time));
    }

    // ------------------------------------------------------------------ helpers

    /** A point 25 m from WJ004 (39.9000) and 10 m from WJ005 (22.26 m north of it); WJ006 is ~200 m off. */
    private static double[] nearDiggers() {
        double d = 0.0002 * M;
        double y = (625 - 100 + d * d) / (2 * d);
        double lat = 39.9 + y / M;
        return new double[] {lat, 116.4 + Math.sqrt(625 - y * y) / (M * Math.cos(Math.toRadians(lat)))};
    }

    /** The truck is at lat/lng; the location client's next fix (scan span 30 s) reports it. */
    private static void moveTo(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    /** Drives to the diggers (order 10002 with WJ005, its notice shown), WJ005 takes a photo: answers its url. */
    private static String orderWithPhoto(HomePageActivity home) {
        startOrder(home);
        String url = photo("22");
        assertTrue(AppHost.runUntil(10000, () -> isThePhoto(home.findViewById(R.id.iv_swipe_card))));
        return url;
    }

    private static void startOrder(HomePageActivity home) {
        double[] p = nearDiggers();
        moveTo(p[0], p[1]);
        assertTrue(AppHost.runUntil(10000, () -> "WJ005".equals(AppHost.text(home, R.id.tv_excavator))));
    }

    /** Drives to 12 m south of 东区消纳场: answers the mission screen the dumping notice opens. */
    private static CarCompleteMissionActivity dump() {
        moveTo(39.95 - 12 / M, 116.45);
        return AppHost.waitFor(CarCompleteMissionActivity.class, 10000);
    }

    /** The digger's camera uploads a 40x30 picture as CaptureService does; answers its photo_url. */
    private static String photo(String diggerId) {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return (String) AppHost.call(cb -> Commander.getInstance().diggerCount(diggerId, "1", jpeg.toByteArray(), cb));
    }

    /** Shows the digger's 4:3 picture (scaled as the screen asks), not the square placeholder. */
    private static boolean isThePhoto(ImageView v) {
        Drawable d = v.getDrawable();
        return d instanceof BitmapDrawable && Math.abs(d.getIntrinsicWidth() * 3 - d.getIntrinsicHeight() * 4) <= 4;
    }

    private static CarCompleteMissionActivity mission(String orderId, String dsName) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CarCompleteMissionActivity.class);
        i.putExtra("order_id", orderId).putExtra("ds_name", dsName);
        return (CarCompleteMissionActivity) AppHost.launch(i);
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private static void shake(float force) {
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {force, 0, 9.8f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        AppHost.idle();
    }

    private static DriverDayDetailsActivity openDay(HomePageActivity home, String day) {
        tap(home, R.id.ll_meterage);
        RecyclerView rcv = home.findViewById(R.id.rcv);
        assertTrue(AppHost.runUntil(10000, () -> row(rcv, day) != null));
        AppHost.tap(row(rcv, day).findViewById(R.id.tv_date));
        return AppHost.waitFor(DriverDayDetailsActivity.class, 10000);
    }

    /** The shown row of the month table for that day ("dd"), or null. */
    private static View row(RecyclerView rcv, String day) {
        for (View row : AppHost.rows(rcv)) {
            if (day.equals(AppHost.text(row, R.id.tv_date))) {
                return row;
            }
        }
        return null;
    }

    private static void tap(Activity a, int id) {
        AppHost.tap(a.findViewById(id));
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}
