package com.brironex.xiaogong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.brironex.xiaogong.activity.HomePageActivity;
import com.brironex.xiaogong.activity.LocationDumpsiteActivity;
import com.brironex.xiaogong.activity.PreviewPictureActivity;
import com.brironex.xiaogong.activity.PreviewPictureOverseerActivity;
import com.brironex.xiaogong.activity.TrajectoryActivity;
import com.brironex.xiaogong.activity.calculateDetail.AdministratorCalculateDiggerDetailActivity;
import com.brironex.xiaogong.activity.calculateDetail.AdministratorCalculateDriverDetailActivity;
import com.brironex.xiaogong.entity.daystate.OverseerDayStateInfo.UserStatBean;
import com.brironex.xiaogong.fragment.digger.DiggerLocationFragment;
import com.brironex.xiaogong.fragment.overseer.DumpSiteLocationFragment;
import com.brironex.xiaogong.fragment.overseer.HomePageOverseerFragment;
import com.brironex.xiaogong.fragment.overseer.OverseerCalculateFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/** J15-J19, J22: overseer home, positions, overseer meterage, driver / digger detail, trajectory. */
@RunWith(AppTestRunner.class)
public class OverseerTest {
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @Before
    public void setUp() {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    // J15: today's unconfirmed orders of the overseer's dumping sites; batch confirm confirms them on the stand-in
    @Test
    public void homeListsTodaysOrdersAndBatchConfirmsThem() throws Exception {
        String a = trip("driver1", "21", true);
        String b = trip("driver2", "22", false);
        AppHost.backend("GET", "setdistance?ticket=" + AppHost.ticket("driver1") + "&order_id=" + a + "&distance=5600", null);
        View home = AppHost.fragmentView(AppHost.loginAs("overseer1"), HomePageOverseerFragment.class);
        RecyclerView rv = home.findViewById(R.id.overseer_recycler);
        waitRows(rv, 2);
        assertEquals("李四[京A00078]\nPC078", text(rv, 0, R.id.tv_truck_number));
        assertEquals("5.6", text(rv, 0, R.id.tv_truck_mileage));
        assertEquals("WJ004\n东区消纳场", text(rv, 0, R.id.tv_digger_dumping));
        assertEquals("赵六[京A00079]\nPC079", text(rv, 1, R.id.tv_truck_number));
        home.findViewById(R.id.tv_batch_confirm).performClick();
        AppHost.waitToast("操作成功");
        waitRows(rv, 0);
        assertTrue(AppHost.order(a).has("confirm_time") && AppHost.order(b).has("confirm_time"));
    }

    // J15: nothing to confirm -> toast; a pull down reloads, a pull up at the end loads the next page (its offset
    // counts the confirmed orders of the first page too, which the list leaves out)
    @Test
    public void homeSaysWhenNothingToConfirmRefreshesAndLoadsMore() {
        View home = AppHost.fragmentView(AppHost.loginAs("overseer1"), HomePageOverseerFragment.class);
        RecyclerView rv = home.findViewById(R.id.overseer_recycler);
        home.findViewById(R.id.tv_batch_confirm).performClick();
        AppHost.waitToast("无工单需要确认!");
        String confirmed = trip("driver1", "21", false);
        AppHost.backend("GET", "confirmorder?ticket=" + AppHost.ticket("overseer1") + "&order_id=" + confirmed, null);
        for (int i = 0; i < 21; i++) {
            trip("driver1", "21", false);
        }
        assertEquals(0, rows(rv));
        pull(home, rv, true);
        waitRows(rv, 19);
        pull(home, rv, false);
        waitRows(rv, 21);
    }

    // J15: a list longer than the screen (a page loaded more): batch confirm confirms every order of the list, the
    // rows never shown too
    @Test
    public void homeBatchConfirmsEveryListedOrder() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 35; i++) {
            ids.add(trip("driver1", "21", false));
        }
        HomePageActivity screen = AppHost.loginAs("overseer1");
        View home = AppHost.fragmentView(screen, HomePageOverseerFragment.class);
        RecyclerView rv = home.findViewById(R.id.overseer_recycler);
        waitRows(rv, 20);
        pull(home, rv, false);
        waitRows(rv, 35);
        home.findViewById(R.id.tv_batch_confirm).performClick();
        AppHost.waitToast("操作成功");
        waitRows(rv, 0);
        for (String id : ids) {
            assertTrue(id, AppHost.order(id).has("confirm_time"));
        }
    }

    // J15: a refresh answered with no orders (the day's only order deleted) empties the list; nothing left to confirm
    @Test
    public void homeRefreshWithoutOrdersEmptiesTheList() {
        String a = trip("driver1", "21", false);
        View home = AppHost.fragmentView(AppHost.loginAs("overseer1"), HomePageOverseerFragment.class);
        RecyclerView rv = home.findViewById(R.id.overseer_recycler);
        waitRows(rv, 1);
        AppHost.backend("GET", "delorder?ticket=" + AppHost.ticket("driver1") + "&order_id=" + a, null);
        pull(home, rv, true);
        waitRows(rv, 0);
        home.findViewById(R.id.tv_batch_confirm).performClick();
        AppHost.waitToast("无工单需要确认!");
    }

    // J15, J22: no photo -> toast; the photo preview confirms that one order and closes; the mileage cell opens the
    // order's track (none today -> the "no track" toast); "location" opens the positions screen
    @Test
    public void homePhotoConfirmsOneOrderMileageOpensTrackLocationOpensPositions() throws Exception {
        String a = trip("driver1", "21", true);
        String b = trip("driver2", "22", false);
        View home = AppHost.fragmentView(AppHost.loginAs("overseer1"), HomePageOverseerFragment.class);
        RecyclerView rv = home.findViewById(R.id.overseer_recycler);
        waitRows(rv, 2);
        cell(rv, 1, R.id.iv_swipe_card).performClick();
        AppHost.waitToast("不支持大图展示");
        cell(rv, 0, R.id.iv_swipe_card).performClick();
        Activity preview = AppHost.waitFor(PreviewPictureOverseerActivity.class, 10000);
        assertEquals(AppHost.order(a).getString("photo_url"), preview.getIntent().getStringExtra("photo_url"));
        assertEquals(a, preview.getIntent().getStringExtra("order_id"));
        preview.findViewById(R.id.iv_sure).performClick();
        assertNotNull(AppHost.waitFor(HomePageActivity.class, 10000));
        assertTrue(AppHost.order(a).has("confirm_time"));
        waitRows(rv, 1);
        cell(rv, 0, R.id.tv_truck_mileage).performClick();
        Activity track = AppHost.waitFor(TrajectoryActivity.class, 10000);
        assertTrack(track.getIntent(), AppHost.order(b), "PC079");
        AppHost.waitToast("未查询到轨迹");
        assertTrue(overlays(track).isEmpty());
        track.onBackPressed();
        AppHost.waitFor(HomePageActivity.class, 10000).findViewById(R.id.tv_location_dump_site).performClick();
        assertNotNull(AppHost.waitFor(LocationDumpsiteActivity.class, 10000));
    }

    // J16: diggers, then dumping sites with their positions; update sends nothing before locating, after it the
    // position goes to the stand-in and shows in the row; back closes
    @Test
    public void positionsOfDiggersAndDumpingSitesUpdateAfterLocating() throws Exception {
        AppHost.loginAs("overseer1").findViewById(R.id.tv_location_dump_site).performClick();
        LocationDumpsiteActivity screen = AppHost.waitFor(LocationDumpsiteActivity.class, 10000);
        View diggers = AppHost.fragmentView(screen, DiggerLocationFragment.class);
        RecyclerView rv = diggers.findViewById(R.id.rcv_location);
        waitRows(rv, 3);
        until(() -> text(rv, 2, R.id.tv_latitude).equals("纬度：39.902000")
                && ShadowLog.getLogsForTag("xiaogong").stream().filter(l -> l.msg.startsWith("getDiggerPos")).count() == 3);
        assertEquals("WJ004 经度：116.400000", text(rv, 0, R.id.tv_ds_name) + " " + text(rv, 0, R.id.tv_longitude));
        cell(rv, 1, R.id.tv_update).performClick(); // not located yet
        AppHost.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.91);
        here.setLongitude(116.41);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
        locate(diggers);
        cell(rv, 0, R.id.tv_update).performClick();
        AppHost.waitToast("更新成功");
        assertEquals("经度：116.41", text(rv, 0, R.id.tv_longitude));
        String pos = "getdiggerpos?ticket=" + AppHost.ticket("admin1") + "&equip_id=";
        assertEquals("39.91 39.900200", AppHost.backend("GET", pos + 21, null).getString("latitude") + " "
                + AppHost.backend("GET", pos + 22, null).getString("latitude"));

        screen.findViewById(R.id.tv_dumpSite_location).performClick();
        View sites = AppHost.fragmentView(screen, DumpSiteLocationFragment.class);
        RecyclerView srv = sites.findViewById(R.id.rcv_location);
        waitRows(srv, 2);
        assertEquals("西区消纳场 经度：116.350000", text(srv, 1, R.id.tv_ds_name) + " " + text(srv, 1, R.id.tv_longitude));
        locate(sites);
        ShadowToast.reset();
        cell(srv, 1, R.id.tv_update).performClick();
        AppHost.waitToast("更新成功");
        until(() -> text(srv, 1, R.id.tv_latitude).equals("纬度：39.91"));
        assertEquals("116.41", AppHost.backend("GET", "getdumpingsites?ticket=" + AppHost.ticket("admin1") + "&site_id=1", null)
                .getJSONArray("dumping_sites").getJSONObject(1).getString("ds_longitude"));
        BackendServer.stop(); // no network: the update fails and says so
        cell(srv, 1, R.id.tv_update).performClick();
        AppHost.waitToast("更新失败");
        screen.findViewById(R.id.iv_back).performClick();
        assertNotNull(AppHost.waitFor(HomePageActivity.class, 10000));
    }

    // J16: shown again once the site has no diggers left, the digger tab shows no rows (the list is told of it)
    @Test
    public void diggerTabShownAgainDropsTheDiggersGone() {
        AppHost.loginAs("overseer1").findViewById(R.id.tv_location_dump_site).performClick();
        LocationDumpsiteActivity screen = AppHost.waitFor(LocationDumpsiteActivity.class, 10000);
        RecyclerView rv = AppHost.fragmentView(screen, DiggerLocationFragment.class).findViewById(R.id.rcv_location);
        until(() -> AppHost.rows(rv).size() == 3);
        AppHost.reseed("\"equip_type\": \"2\"", "\"equip_type\": \"3\""); // no diggers on the site
        screen.findViewById(R.id.tv_dumpSite_location).performClick();
        screen.findViewById(R.id.tv_digger_location).performClick();
        until(() -> rows(rv) == 0);
        assertEquals(0, AppHost.rows(rv).size());
    }

    // J17: the day's statistics per truck driver (again after a refresh) and per digger driver, for a picked day;
    // a row opens the detail of that user and day (the driver detail: J18, J22)
    @Test
    public void meterageShowsDayStatisticsPerTruckAndDiggerAndOpensDetails() {
        trip("driver1", "21", false);
        trip("driver1", "21", false);
        trip("driver2", "22", false);
        View meterage = meterage(AppHost.loginAs("overseer1"));
        RecyclerView rv = meterage.findViewById(R.id.overseer_recycler);
        waitRows(rv, 2);
        assertEquals("PC078\n李四[京A00078]", text(rv, 0, R.id.tv_car));
        assertEquals("2 1 3", text(rv, 0, R.id.tv_car_number) + " " + text(rv, 1, R.id.tv_car_number) + " "
                + AppHost.text(meterage, R.id.tv_total_car_number));
        trip("driver2", "22", false);
        pull(meterage, rv, true);
        until(() -> "4".equals(AppHost.text(meterage, R.id.tv_total_car_number)) && "2".equals(text(rv, 1, R.id.tv_car_number)));

        meterage.findViewById(R.id.tv_excavator_confirm).performClick();
        until(() -> rows(rv) == 3 && "4".equals(AppHost.text(meterage, R.id.tv_total_digger_number)));
        assertEquals("WJ005 2 40", text(rv, 1, R.id.tv_car) + " " + text(rv, 1, R.id.tv_car_number) + " "
                + text(rv, 1, R.id.tv_cubic));
        assertEquals("0 80", text(rv, 2, R.id.tv_car_number) + " " + AppHost.text(meterage, R.id.tv_total_cubic));

        AppHost.pickDate(meterage.findViewById(R.id.layout_overseer_time_layout), 2026, 12, 1); // the seed order's day
        assertEquals("20261201", AppHost.text(meterage, R.id.overseer_time_year) + AppHost.text(meterage, R.id.overseer_time_month)
                + AppHost.text(meterage, R.id.overseer_time_day));
        until(() -> rows(rv) == 3 && "1".equals(text(rv, 0, R.id.tv_car_number)) && "0".equals(text(rv, 1, R.id.tv_car_number)));
        cell(rv, 0, R.id.tv_car).performClick();
        Activity digger = AppHost.waitFor(AdministratorCalculateDiggerDetailActivity.class, 10000);
        assertEquals("20261201", digger.getIntent().getStringExtra("date"));
        assertEquals("201", ((UserStatBean) digger.getIntent().getSerializableExtra("data")).getUser_id());
        digger.onBackPressed();
        assertNotNull(AppHost.waitFor(HomePageActivity.class, 10000));

        meterage.findViewById(R.id.tv_car_confirm).performClick();
        until(() -> rows(rv) == 2 && "5.6".equals(text(rv, 0, R.id.tv_mileage)));
        assertEquals("1/1 0", text(rv, 0, R.id.tv_driver_confirm) + "/" + text(rv, 0, R.id.tv_overseer_confirm) + " "
                + text(rv, 1, R.id.tv_car_number));
    }

    // J17, J18: the day's total use time is in hours as the rows', an order's in the driver detail in minutes
    // (seed order of 2026-12-01: trip 2 h 40 min, dug 1.5 h)
    @Test
    public void meterageTotalUseTimeIsInHoursAndAnOrdersInMinutes() {
        AppHost.reseed("08:05:00", "09:30:00", "08:40:00", "10:40:00");
        View meterage = meterage(AppHost.loginAs("overseer1"));
        RecyclerView rv = meterage.findViewById(R.id.overseer_recycler);
        AppHost.pickDate(meterage.findViewById(R.id.layout_overseer_time_layout), 2026, 12, 1);
        meterage.findViewById(R.id.tv_excavator_confirm).performClick();
        until(() -> rows(rv) == 3 && "2".equals(text(rv, 0, R.id.tv_use_time)));
        assertEquals("2", AppHost.text(meterage, R.id.tv_total_digger_use_time));
        meterage.findViewById(R.id.tv_car_confirm).performClick();
        until(() -> rows(rv) == 2 && "3".equals(text(rv, 0, R.id.tv_use_time)));
        assertEquals("3", AppHost.text(meterage, R.id.tv_total_use_time));
        cell(rv, 0, R.id.tv_car).performClick();
        RecyclerView orders = AppHost.waitFor(AdministratorCalculateDriverDetailActivity.class, 10000)
                .findViewById(R.id.construction_recycler);
        waitRows(orders, 1);
        assertEquals("160", text(orders, 0, R.id.construction_car_detail_item_use_time));
    }

    // J18: a truck driver's orders of the day with the confirm ticks; no photo -> toast, photo -> preview; load more;
    // mileage -> the order's track
    @Test
    public void driverDetailListsOrdersTicksPhotoMoreAndMileage() throws Exception {
        String first = trip("driver1", "21", true);
        AppHost.backend("GET", "truckconfirm?ticket=" + AppHost.ticket("driver1") + "&order_id=" + first, null);
        AppHost.backend("GET", "confirmorder?ticket=" + AppHost.ticket("overseer1") + "&order_id=" + first, null);
        String last = null;
        for (int i = 0; i < 20; i++) {
            last = trip("driver1", "21", false);
        }
        RecyclerView users = meterage(AppHost.loginAs("overseer1")).findViewById(R.id.overseer_recycler);
        waitRows(users, 2);
        cell(users, 0, R.id.tv_car).performClick();
        Activity detail = AppHost.waitFor(AdministratorCalculateDriverDetailActivity.class, 10000);
        View top = detail.getWindow().getDecorView();
        assertEquals("时间：" + TODAY + " 司机：李四 车辆：PC078", AppHost.text(top, R.id.construction_car_detail_time) + " "
                + AppHost.text(top, R.id.construction_car_detail_name) + " "
                + AppHost.text(top, R.id.construction_car_detail_plate_number));
        RecyclerView rv = detail.findViewById(R.id.construction_recycler);
        waitRows(rv, 20);
        assertEquals("WJ004 东区消纳场", text(rv, 0, R.id.construction_car_detail_item_excavator) + " "
                + text(rv, 0, R.id.construction_car_detail_item_address));
        assertEquals("true true false false", ticked(rv, 0, R.id.iv_driver_confirm) + " " + ticked(rv, 0, R.id.iv_overseer_confirm)
                + " " + ticked(rv, 1, R.id.iv_driver_confirm) + " " + ticked(rv, 1, R.id.iv_overseer_confirm));
        photosAndMore(detail, rv, R.id.construction_car_detail_item_picture, AppHost.order(first).getString("photo_url"));
        cell(rv, 20, R.id.construction_car_detail_item_mileage).performClick();
        assertTrack(AppHost.waitFor(TrajectoryActivity.class, 10000).getIntent(), AppHost.order(last), "PC078");
    }

    // J19: a digger driver's orders of the day; no photo -> toast, photo -> preview; load more
    @Test
    public void diggerDetailListsOrdersPhotoAndMore() throws Exception {
        String first = trip("driver1", "21", true);
        for (int i = 0; i < 20; i++) {
            trip("driver2", "21", false);
        }
        View meterage = meterage(AppHost.loginAs("overseer1"));
        meterage.findViewById(R.id.tv_excavator_confirm).performClick();
        RecyclerView users = meterage.findViewById(R.id.overseer_recycler);
        until(() -> rows(users) == 3 && "21".equals(text(users, 0, R.id.tv_car_number)));
        cell(users, 0, R.id.tv_car).performClick();
        Activity detail = AppHost.waitFor(AdministratorCalculateDiggerDetailActivity.class, 10000);
        View top = detail.getWindow().getDecorView();
        assertEquals("时间：" + TODAY + " 挖土机：WJ004", AppHost.text(top, R.id.construction_excavator_detail_time) + " "
                + AppHost.text(top, R.id.construction_excavator_detail_plate_number));
        RecyclerView rv = detail.findViewById(R.id.construction_recycler);
        waitRows(rv, 20);
        assertEquals(AppHost.order(first).getString("begin_time").substring(11),
                text(rv, 0, R.id.construction_excavator_detail_item_start_time));
        photosAndMore(detail, rv, R.id.construction_excavator_detail_item_picture, AppHost.order(first).getString("photo_url"));
    }

    // J18, J19: opened without the user and day -> toast and closed
    @Test
    public void detailsOpenedWithoutTheirExtrasToastAndClose() {
        for (Class<? extends Activity> cls : List.of(AdministratorCalculateDriverDetailActivity.class,
                AdministratorCalculateDiggerDetailActivity.class)) {
            ShadowToast.reset();
            Activity detail = AppHost.launch(cls);
            AppHost.waitToast("传入错误参数");
            assertTrue(detail.isFinishing());
        }
    }

    // J22: the seed order's track (PC078, 2026-12-01 08:00-08:40) from the driver detail's mileage cell: start and
    // end markers, the polyline through the six points of that time, the arrow at the end
    @Test
    public void trajectoryDrawsTheOrdersTrack() {
        View meterage = meterage(AppHost.loginAs("overseer1"));
        AppHost.pickDate(meterage.findViewById(R.id.layout_overseer_time_layout), 2026, 12, 1); // the seed order's day
        RecyclerView users = meterage.findViewById(R.id.overseer_recycler);
        until(() -> rows(users) == 2 && "1".equals(text(users, 0, R.id.tv_car_number)));
        List<Overlay> drawn = firstDriversTrack(users);
        until(() -> drawn.size() == 4);
        assertEquals(39.9, ((Marker) drawn.get(0)).getPosition().latitude, 1e-6);
        assertEquals(116.45, ((Marker) drawn.get(1)).getPosition().longitude, 1e-6);
        assertEquals(6, ((Polyline) drawn.get(2)).getPoints().size());
        assertEquals(39.95, ((Marker) drawn.get(3)).getPosition().latitude, 1e-6);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // J18, J22: an order not yet dumped shows its track from its start until now
    @Test
    public void trajectoryOfAnOpenOrderShowsItsTrackSoFar() throws Exception {
        String open = AppHost.backend("GET", "startwork?ticket=" + AppHost.ticket("driver1") + "&digger_id=21", null)
                .optString("order_id");
        Path fixes = Files.createTempFile("tracks", ".json");
        Files.writeString(fixes, "{\"PC078\": [{\"time\": \"" + AppHost.order(open).getString("begin_time")
                + "\", \"latitude\": 39.91, \"longitude\": 116.41}]}");
        System.setProperty("trace.data", fixes.toString());
        try {
            RecyclerView users = meterage(AppHost.loginAs("overseer1")).findViewById(R.id.overseer_recycler);
            waitRows(users, 2);
            List<Overlay> drawn = firstDriversTrack(users);
            until(() -> drawn.size() == 1);
            assertEquals(39.91, ((Marker) drawn.get(0)).getPosition().latitude, 1e-6);
        } finally {
            System.clearProperty("trace.data");
        }
    }

    // ------------------------------------------------------------------ helpers

    private static View meterage(HomePageActivity home) {
        home.findViewById(R.id.ll_meterage).performClick();
        AppHost.idle();
        return AppHost.fragmentView(home, OverseerCalculateFragment.class);
    }

    /** From the meterage's truck drivers, opens the first one's detail and its only order's track; the map's overlays. */
    private static List<Overlay> firstDriversTrack(RecyclerView users) {
        cell(users, 0, R.id.tv_car).performClick();
        RecyclerView rv = AppHost.waitFor(AdministratorCalculateDriverDetailActivity.class, 10000)
                .findViewById(R.id.construction_recycler);
        waitRows(rv, 1);
        cell(rv, 0, R.id.construction_car_detail_item_mileage).performClick();
        return overlays(AppHost.waitFor(TrajectoryActivity.class, 10000));
    }

    /** Taps "locate" on a positions tab and waits for the host's location to show. */
    private static void locate(View tab) {
        tab.findViewById(R.id.tv_location_dump_site).performClick();
        until(() -> "116.41".equals(AppHost.text(tab, R.id.tv_longitude)) && "39.91".equals(AppHost.text(tab, R.id.tv_latitude)));
    }

    /** Row 1 has no photo (toast), row 0's photo opens the preview; back; a pull up at the end loads row 21. */
    private static void photosAndMore(Activity detail, RecyclerView rv, int picture, String photoUrl) {
        cell(rv, 1, picture).performClick();
        AppHost.waitToast("不支持大图展示");
        cell(rv, 0, picture).performClick();
        Activity preview = AppHost.waitFor(PreviewPictureActivity.class, 10000);
        assertEquals(photoUrl, preview.getIntent().getStringExtra("photo_url"));
        preview.findViewById(R.id.iv_back).performClick();
        assertNotNull(AppHost.waitFor(detail.getClass(), 10000));
        pull(detail.getWindow().getDecorView(), rv, false);
        waitRows(rv, 21);
    }

    private static void assertTrack(Intent intent, JSONObject order, String truck) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(f.parse(order.getString("begin_time")).getTime() / 1000, intent.getLongExtra("start_time", -1));
        assertEquals(f.parse(order.getString("dumping_time")).getTime() / 1000, intent.getLongExtra("end_time", -1));
        assertEquals(truck, intent.getStringExtra("baidu_entity_name"));
    }

    /** One trip today: the truck starts at a digger, the digger's camera may post a photo, the truck dumps at site 31. */
    private static String trip(String driver, String digger, boolean photo) {
        String ticket = AppHost.ticket(driver);
        String id = AppHost.backend("GET", "startwork?ticket=" + ticket + "&digger_id=" + digger, null).optString("order_id");
        if (photo) {
            AppHost.backend("POST", "diggercount?digger_id=" + digger + "&photo_type=1", "jpeg");
        }
        AppHost.backend("PUT", "dumping?ticket=" + ticket, "{\"order_id\":\"" + id + "\",\"ds_id\":\"31\"}");
        return id;
    }

    private static List<Overlay> overlays(Activity track) {
        return ((MapView) track.findViewById(R.id.bmapView)).getMap().getOverlays();
    }

    private static void until(BooleanSupplier done) {
        assertTrue(AppHost.runUntil(10000, done));
    }

    private static void waitRows(RecyclerView rv, int n) {
        assertTrue("rows " + n, AppHost.runUntil(10000, () -> rows(rv) == n));
    }

    /** Lays out the screen the list is on, as a frame would, and answers its rows. */
    private static int rows(RecyclerView rv) {
        AppHost.layout(rv);
        return rv.getAdapter().getItemCount();
    }

    private static View cell(RecyclerView rv, int row, int id) {
        return AppHost.row(rv, row).findViewById(id);
    }

    private static String text(RecyclerView rv, int row, int id) {
        return AppHost.text(AppHost.row(rv, row), id);
    }

    private static boolean ticked(RecyclerView rv, int row, int id) {
        return ((ImageView) cell(rv, row, id)).getDrawable() != null;
    }

    /** A finger pulls the list's refresh layout down (list at its top) or up (list scrolled to its end) by 200 dp. */
    private static void pull(View screen, RecyclerView rv, boolean down) {
        View layout = screen.findViewById(R.id.refreshLayout);
        rv.scrollToPosition(down ? 0 : rv.getAdapter().getItemCount() - 1);
        rows(rv);
        AppHost.drag(layout, (down ? 200 : -200) * layout.getResources().getDisplayMetrics().density);
    }
}
