package com.brironex.xiaogong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brironex.xiaogong.activity.HomePageActivity;
import com.brironex.xiaogong.activity.PreviewPictureActivity;
import com.brironex.xiaogong.activity.calculateDetail.DiggerDayDetailsActivity;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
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
import java.util.function.Consumer;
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
        String id = (String) call(cb -> Commander.getInstance().autoSelectExcavator("RF078", cb));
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
        assertTrue(AppHost.runUntil(10000, () -> order(id).has("photo_url") && countsShown(today, total)));
        try (InputStream in = new URL(order(id).getString("photo_url")).openStream()) {
            assertArrayEquals(JPEG, in.readAllBytes()); // the stand-in keeps the picture taken
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(bitmap(photo));
        // a second press within 30 s starts nothing
        capture.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void diggerMeterageMatchesStandInAndOpensDayOfOwnOrders() throws Exception {
        // another digger's order today (driver2 with WJ005): not digger1's
        call(cb -> Commander.getInstance().login("driver2", "123456", cb));
        call(cb -> Commander.getInstance().getUserInfo(cb));
        call(cb -> Commander.getInstance().selectExcavator("22", cb));
        call(cb -> Commander.getInstance().logout(cb));
        HomePageActivity home = AppHost.loginAs("digger1");
        String withPhoto = (String) call(cb -> Commander.getInstance().autoSelectExcavator("RF078", cb));
        call(cb -> Commander.getInstance().diggerCount("21", "1", new byte[]{1, 2, 3}, cb));
        call(cb -> Commander.getInstance().autoSelectExcavator("RF079", cb));

        home.findViewById(R.id.ll_meterage).performClick();
        View frag = home.findViewById(R.id.fl);
        String month = TODAY.substring(0, 7);
        assertEquals(month.replace("-", ""), text(frag, R.id.overseer_time_year) + text(frag, R.id.overseer_time_month));
        assertTrue(AppHost.runUntil(10000, () -> tableShows(frag, month)));
        // pull to refresh shows an order started since
        call(cb -> Commander.getInstance().autoSelectExcavator("RF078", cb));
        drag(frag.findViewById(R.id.refreshLayout), 300);
        assertTrue(AppHost.runUntil(10000, () -> tableShows(frag, month)));

        // a day opens its details: this user's orders of that day
        DiggerDayDetailsActivity details = openToday(frag);
        assertEquals(TODAY.substring(0, 4) + "年" + TODAY.substring(5, 7) + "月" + TODAY.substring(8) + "日",
                text(details.getWindow().getDecorView(), R.id.tv_date_time));
        List<JSONObject> mine = mine(TODAY);
        RecyclerView list = details.findViewById(R.id.rcv);
        assertTrue(AppHost.runUntil(10000, () -> rows(list) == mine.size()));
        for (int i = 0; i < mine.size(); i++) {
            assertEquals(mine.get(i).getString("begin_time"), text(row(list, i), R.id.tv_begin_time));
        }
        // its photo opens the preview
        int p = mine.stream().map(o -> o.optString("order_id")).collect(Collectors.toList()).indexOf(withPhoto);
        row(list, p).findViewById(R.id.iv_photo).performClick();
        PreviewPictureActivity preview = AppHost.waitFor(PreviewPictureActivity.class, 5000);
        assertEquals(order(withPhoto).getString("photo_url"), preview.getIntent().getStringExtra("photo_url"));
        preview.findViewById(R.id.iv_back).performClick();
        assertNotNull(AppHost.waitFor(DiggerDayDetailsActivity.class, 5000));
        // back on the table it reloads (an order started meanwhile shows)
        call(cb -> Commander.getInstance().autoSelectExcavator("RF079", cb));
        details.findViewById(R.id.iv_back).performClick();
        assertNotNull(AppHost.waitFor(HomePageActivity.class, 5000));
        assertTrue(AppHost.runUntil(10000, () -> tableShows(frag, month)));

        // the date picker reloads the chosen month
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        String previous = new SimpleDateFormat("yyyy-MM").format(c.getTime());
        frag.findViewById(R.id.ll_date_parent).performClick();
        DatePickerDialog picker = (DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(previous.replace("-", ""), text(frag, R.id.overseer_time_year) + text(frag, R.id.overseer_time_month));
        assertTrue(AppHost.runUntil(10000, () -> tableShows(frag, previous)));
    }

    @Test
    public void dayDetailsLoadMoreAndPhotoMissing() throws Exception {
        HomePageActivity home = AppHost.loginAs("digger1");
        for (int i = 0; i < 21; i++) {
            call(cb -> Commander.getInstance().autoSelectExcavator("RF078", cb));
        }
        home.findViewById(R.id.ll_meterage).performClick();
        DiggerDayDetailsActivity details = openToday(home.findViewById(R.id.fl));
        RecyclerView list = details.findViewById(R.id.rcv);
        // 20 a page; a pull up loads the rest
        assertTrue(AppHost.runUntil(10000, () -> rows(list) == 20));
        drag(details.findViewById(R.id.refreshLayout), -300);
        int all = mine(TODAY).size();
        assertTrue(AppHost.runUntil(10000, () -> rows(list) == all));
        assertEquals(mine(TODAY).get(20).getString("begin_time"), text(row(list, 20), R.id.tv_begin_time));
        // no photo: a toast instead of the preview
        row(list, 0).findViewById(R.id.iv_photo).performClick();
        AppHost.idle();
        assertEquals("不支持大图展示", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.current() instanceof DiggerDayDetailsActivity);
    }

    // ------------------------------------------------------------------ helpers

    /** Taps today's day in the meterage table once it shows. */
    private static DiggerDayDetailsActivity openToday(View frag) {
        assertTrue(AppHost.runUntil(10000, () -> tableShows(frag, TODAY.substring(0, 7))));
        int i = new ArrayList<>(days(TODAY.substring(0, 7)).keySet()).indexOf(TODAY.substring(8));
        row(frag.findViewById(R.id.rcv), i).findViewById(R.id.tv_date).performClick();
        return AppHost.waitFor(DiggerDayDetailsActivity.class, 5000);
    }

    /** Runs the service the app started, as the system would (Robolectric only records the start). */
    private static void runService(Intent intent) {
        Robolectric.buildService(CaptureService.class, intent).create().startCommand(0, 1);
    }

    /** Calls the app and waits for its callback; answers the data. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object call(Consumer<HttpResponseCallback> call) {
        Object[] got = new Object[2];
        call.accept((code, data) -> {
            got[0] = code;
            got[1] = data;
        });
        assertTrue(AppHost.runUntil(10000, () -> got[0] != null));
        assertEquals(0, got[0]);
        return got[1];
    }

    private static JSONObject order(String id) {
        try {
            return new JSONObject(BackendServer.order(id));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in's orders of digger1 (user 201) begun with the prefix, by begin time. */
    private static List<JSONObject> mine(String prefix) {
        List<JSONObject> l = new ArrayList<>();
        for (String id : BackendServer.orderIds()) {
            JSONObject o = order(id);
            if ("201".equals(o.optString("digger_driver_id")) && o.optString("begin_time").startsWith(prefix)) {
                l.add(o);
            }
        }
        l.sort((a, b) -> a.optString("begin_time").compareTo(b.optString("begin_time")));
        return l;
    }

    /** Per day "dd" of a month "yyyy-MM": its orders. */
    private static TreeMap<String, List<JSONObject>> days(String month) {
        TreeMap<String, List<JSONObject>> days = new TreeMap<>();
        for (JSONObject o : mine(month)) {
            days.computeIfAbsent(o.optString("begin_time").substring(8, 10), k -> new ArrayList<>()).add(o);
        }
        return days;
    }

    private static boolean countsShown(TextView today, TextView total) {
        return text(today).equals(String.valueOf(mine(TODAY).size())) && text(total).equals(String.valueOf(mine("").size()));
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
            View r = row(rcv, i++);
            int cubic = day.stream().mapToInt(o -> Integer.parseInt(o.optString("dig_cubic", "0"))).sum();
            if (!text(r, R.id.tv_date).equals(day.get(0).optString("begin_time").substring(8, 10))
                    || !text(r, R.id.tv_vehicle_number).equals(String.valueOf(day.size()))
                    || !text(r, R.id.tv_cublic).equals(String.valueOf(cubic))) {
                return false;
            }
        }
        List<JSONObject> all = mine(month);
        return text(frag, R.id.tv_vehicle_number_total).equals(String.valueOf(all.size()))
                && text(frag, R.id.tv_overseer_confirm_total).equals(String.valueOf(all.stream().filter(o -> o.has("confirm_time")).count()));
    }

    /** Lays the list out tall enough for all its rows (no scrolling), as a screen pass would. */
    private static int rows(RecyclerView rcv) {
        rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 1080, 20000);
        return rcv.getAdapter().getItemCount() == rcv.getChildCount() ? rcv.getChildCount() : -1;
    }

    private static View row(RecyclerView rcv, int position) {
        rows(rcv);
        return rcv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger drag on the view: dy > 0 pulls down, dy < 0 pulls up. */
    private static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = dy > 0 ? 100 : 100 - dy;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    private static Bitmap bitmap(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    private static String text(View parent, int id) {
        return text((TextView) parent.findViewById(id));
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }
}
