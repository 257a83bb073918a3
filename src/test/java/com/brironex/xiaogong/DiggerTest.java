package com.brironex.xiaogong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brironex.xiaogong.activity.HomePageActivity;
import com.brironex.xiaogong.activity.PreviewPictureActivity;
import com.brironex.xiaogong.activity.calculateDetail.DiggerDayDetailsActivity;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.service.CaptureService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import stubserver.BackendServer;

/** J13 digger home (counts, capture), J14 digger meterage (month table, day details). */
@RunWith(AppTestRunner.class)
public class DiggerTest {
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** The device camera with a real JPEG in it (ShadowCamera gives no bytes: no picture could show). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(JPEG.clone(), null);
        }
    }

    private static final byte[] JPEG = jpeg();

    private static byte[] jpeg() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void diggerHomeCountsRefreshOnNoticeAndCaptureUploadsPhoto() throws Exception {
        HomePageActivity home = AppHost.loginAs("digger1");
        TextView today = home.findViewById(R.id.tv_daily_cumulative);
        TextView total = home.findViewById(R.id.tv_total_cumulative);
        assertTrue(AppHost.runUntil(10000, () -> countsShown(today, total)));
        assertTrue(AppHost.runUntil(10000, () -> ShadowLog.getLogsForTag("xiaogong").stream()
                .anyMatch(l -> l.msg.contains("MQTT连接成功")))); // subscribed right after
        // a truck starts work with this digger: the order notice refreshes the counts
        String id = (String) AppHost.call(cb -> Commander.getInstance().autoSelectExcavator("RF078", cb));
        assertTrue(AppHost.runUntil(10000, () -> countsShown(today, total)));

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // drop what the login started
        }
        View capture = home.findViewById(R.id.tv_ble_bluetooth_status);
        capture.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CaptureService.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.brironex.acoolie.SINGLE_PIC", intent.getAction());
        assertEquals("21", intent.getStringExtra("digger_id"));
        today.setText(""); // so that the refresh after the upload shows
        runService(intent);
        AppHost.idle();
        ImageView photo = home.findViewById(R.id.truck_photo);
        assertNotNull(bitmap(photo));
        assertTrue(AppHost.runUntil(10000, () -> AppHost.order(id).has("photo_url") && countsShown(today, total)));
        try (InputStream in = new URL(AppHost.order(id).getString("photo_url")).openStream()) {
            assertArrayEquals(JPEG, in.readAllBytes()); // the stand-in keeps the picture taken
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(bitmap(photo));
        // a second press within 30 s starts nothing
        capture.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void captureServiceStopsWhenTheUploadFails() {
        AppHost.loginAs("digger1"); // no open order: the upload is refused (1009)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureService.class).putExtra("digger_id", "21");
        CaptureService refused = Robolectric.buildService(CaptureService.class, intent).create().startCommand(0, 1).get();
        assertTrue(AppHost.runUntil(10000, () -> shadowOf(refused).isStoppedBySelf()));
        BackendServer.stop(); // no network: the upload fails
        CaptureService failed = Robolectric.buildService(CaptureService.class, intent).create().startCommand(0, 1).get();
        assertTrue(AppHost.runUntil(15000, () -> shadowOf(failed).isStoppedBySelf()));
    }

    @Test
    public void diggerMeterageMatchesStandInAndOpensDayOfOwnOrders() throws Exception {
        // another digger's order today (driver2 with WJ005): not digger1's
        AppHost.call(cb -> Commander.getInstance().login("driver2", "123456", cb));
        AppHost.call(cb -> Commander.getInstance().getUserInfo(cb));
        AppHost.startWork("22");
        AppHost.call(cb -> Commander.getInstance().logout(cb));
        HomePageActivity home = AppHost.loginAs("digger1");
        String withPhoto = (String) AppHost.call(cb -> Commander.getInstance().autoSelectExcavator("RF078", cb));
        AppHost.call(cb -> Commander.getInstance().diggerCount("21", "1", new byte[]{1, 2, 3}, cb));
        AppHost.call(cb -> Commander.getInstance().autoSelectExcavator("RF079", cb));

        home.findViewById(R.id.ll_meterage).performClick();
        View frag = home.findViewById(R.id.fl);
        String month = TODAY.substring(0, 7);
        assertEquals(month.replace("-", ""), AppHost.text(frag, R.id.overseer_time_year) + AppHost.text(frag, R.id.overseer_time_month));
        assertTrue(AppHost.runUntil(10000, () -> tableShows(frag, month)));
        // pull to refresh shows an order started since
        AppHost.call(cb -> Commander.getInstance().autoSelectExcavator("RF078", cb));
        AppHost.drag(frag.findViewById(R.id.refreshLayout), 300);
        assertTrue(AppHost.runUntil(10000, () -> tableShows(frag, month)));

        // a day opens its details: this user's orders of that day
        DiggerDayDetailsActivity details = openToday(frag);
        assertEquals(TODAY.substring(0, 4) + "年" + TODAY.substring(5, 7) + "月" + TODAY.substring(8) + "日",
                AppHost.text(details, R.id.tv_date_time));
        List<JSONObject> mine = AppHost.digger1Orders(TODAY);
        RecyclerView list = details.findViewById(R.id.rcv);
        assertTrue(AppHost.runUntil(10000, () -> rows(list) == mine.size()));
        for (int i = 0; i < mine.size(); i++) {
            assertEquals(mine.get(i).getString("begin_time"), AppHost.text(AppHost.row(list, i), R.id.tv_begin_time));
        }
        // its photo opens the preview
        int p = mine.stream().map(o -> o.optString("order_id")).collect(Collectors.toList()).indexOf(withPhoto);
        AppHost.row(list, p).findViewById(R.id.iv_photo).performClick();
        PreviewPictureActivity preview = AppHost.waitFor(PreviewPictureActivity.class, 5000);
        assertEquals(AppHost.order(withPhoto).getString("photo_url"), preview.getIntent().getStringExtra("photo_url"));
        preview.findViewById(R.id.iv_back).performClick();
        assertNotNull(AppHost.waitFor(DiggerDayDetailsActivity.class, 5000));
        // back on the table it reloads (an order started meanwhile shows)
        AppHost.call(cb -> Commander.getInstance().autoSelectExcavator("RF079", cb));
        details.findViewById(R.id.iv_back).performClick();
        assertNotNull(AppHost.waitFor(HomePageActivity.class, 5000));
        assertTrue(AppHost.runUntil(10000, () -> tableShows(frag, month)));

        // the date picker reloads the chosen month
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        String previous = new SimpleDateFormat("yyyy-MM").format(c.getTime());
        AppHost.pickDate(frag.findViewById(R.id.ll_date_parent), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1);
        assertEquals(previous.replace("-", ""), AppHost.text(frag, R.id.overseer_time_year) + AppHost.text(frag, R.id.overseer_time_month));
        assertTrue(AppHost.runUntil(10000, () -> tableShows(frag, previous)));
    }

    @Test
    public void dayDetailsLoadMoreAndPhotoMissing() throws Exception {
        HomePageActivity home = AppHost.loginAs("digger1");
        for (int i = 0; i < 21; i++) {
            AppHost.call(cb -> Commander.getInstance().autoSelectExcavator("RF078", cb));
        }
        home.findViewById(R.id.ll_meterage).performClick();
        DiggerDayDetailsActivity details = openToday(home.findViewById(R.id.fl));
        RecyclerView list = details.findViewById(R.id.rcv);
        // 20 a page; a pull up loads the rest
        assertTrue(AppHost.runUntil(10000, () -> rows(list) == 20));
        AppHost.drag(details.findViewById(R.id.refreshLayout), -300);
        int all = AppHost.digger1Orders(TODAY).size();
        assertTrue(AppHost.runUntil(10000, () -> rows(list) == all));
        assertEquals(AppHost.digger1Orders(TODAY).get(20).getString("begin_time"), AppHost.text(AppHost.row(list, 20), R.id.tv_begin_time));
        // no photo: a toast instead of the preview
        AppHost.row(list, 0).findViewById(R.id.iv_photo).performClick();
        AppHost.idle();
        assertEquals("不支持大图展示", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.current() instanceof DiggerDayDetailsActivity);
    }

    // the month's cubic total, and the use time in hours as the server's seconds rounded: 90 minutes -> 2
    @Test
    public void meterageShowsTheCubicTotalAndTheUseTimeInHours() {
        AppHost.reseed("08:40:00", "09:30:00"); // the seed order of 2026-12-01 takes 90 minutes
        HomePageActivity home = AppHost.loginAs("digger1");
        home.findViewById(R.id.ll_meterage).performClick();
        View frag = home.findViewById(R.id.fl);
        AppHost.pickDate(frag.findViewById(R.id.ll_date_parent), 2026, 12, 1);
        assertTrue(AppHost.runUntil(10000, () -> rows(frag.findViewById(R.id.rcv)) == 1));
        assertEquals("2", AppHost.text(frag, R.id.tv_use_time));
        assertEquals("2", AppHost.text(frag, R.id.tv_use_time_total));
        assertEquals("20", AppHost.text(frag, R.id.tv_cublic_total));
    }

    // ------------------------------------------------------------------ helpers

    /** Taps today's day in the meterage table once it shows. */
    private static DiggerDayDetailsActivity openToday(View frag) {
        assertTrue(AppHost.runUntil(10000, () -> tableShows(frag, TODAY.substring(0, 7))));
        int i = new ArrayList<>(days(TODAY.substring(0, 7)).keySet()).indexOf(TODAY.substring(8));
        AppHost.row(frag.findViewById(R.id.rcv), i).findViewById(R.id.tv_date).performClick();
        return AppHost.waitFor(DiggerDayDetailsActivity.class, 5000);
    }

    /** Runs the service the app started, as the system would (Robolectric only records the start). */
    private static void runService(Intent intent) {
        Robolectric.buildService(CaptureService.class, intent).create().startCommand(0, 1);
    }

    /** Per day "dd" of a month "yyyy-MM": its orders. */
    private static TreeMap<String, List<JSONObject>> days(String month) {
        TreeMap<String, List<JSONObject>> days = new TreeMap<>();
        for (JSONObject o : AppHost.digger1Orders(month)) {
            days.computeIfAbsent(o.optString("begin_time").substring(8, 10), k -> new ArrayList<>()).add(o);
        }
        return days;
    }

    private static boolean countsShown(TextView today, TextView total) {
        return today.getText().toString().equals(String.valueOf(AppHost.digger1Orders(TODAY).size()))
                && total.getText().toString().equals(String.valueOf(AppHost.digger1Orders("").size()));
    }

    /** Rows (day, orders, cubic) and totals of the meterage table as the stand-in has them. */
    private static boolean tableShows(View frag, String month) {
        RecyclerView rcv = frag.findViewById(R.id.rcv);
        TreeMap<String, List<JSONObject>> days = days(month);
        if (rows(rcv) != days.size()) {
            return false;
        }
        int i = 0;
        for (List<JSONObject> day : days.values()) {
            View r = AppHost.row(rcv, i++);
            int cubic = day.stream().mapToInt(o -> Integer.parseInt(o.optString("dig_cubic", "0"))).sum();
            if (!AppHost.text(r, R.id.tv_date).equals(day.get(0).optString("begin_time").substring(8, 10))
                    || !AppHost.text(r, R.id.tv_vehicle_number).equals(String.valueOf(day.size()))
                    || !AppHost.text(r, R.id.tv_cublic).equals(String.valueOf(cubic))) {
                return false;
            }
        }
        List<JSONObject> all = AppHost.digger1Orders(month);
        return AppHost.text(frag, R.id.tv_vehicle_number_total).equals(String.valueOf(all.size()))
                && AppHost.text(frag, R.id.tv_overseer_confirm_total)
                        .equals(String.valueOf(all.stream().filter(o -> o.has("confirm_time")).count()));
    }

    /** Lays the list out tall enough for all its rows (no scrolling), as a screen pass would. */
    private static int rows(RecyclerView rcv) {
        rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 1080, 20000);
        return rcv.getAdapter().getItemCount() == rcv.getChildCount() ? rcv.getChildCount() : -1;
    }

    private static Bitmap bitmap(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }
}
