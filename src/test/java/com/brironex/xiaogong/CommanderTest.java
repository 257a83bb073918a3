package com.brironex.xiaogong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brironex.xiaogong.entity.UndecidedOrderInfo;
import com.brironex.xiaogong.entity.daystate.DayRecordInfo;
import com.brironex.xiaogong.entity.daystate.DayRecords;
import com.brironex.xiaogong.entity.monthstate.MonthDayStateInfo;
import com.brironex.xiaogong.entity.monthstate.MonthStateInfo;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.sdk.manager.TestManagerProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import stubserver.BackendServer;

/** J24: Commander's calls that no screen makes, against the stand-in. */
@RunWith(AppTestRunner.class)
public class CommanderTest {
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void callsWithoutScreenReachTheStandIn() throws Exception {
        Commander c = login("digger1");
        // autostart: the truck of that RF card starts an order with this digger
        String a = (String) AppHost.call(cb -> c.autoSelectExcavator("RF078", cb));
        assertEquals("PC078", AppHost.order(a).getString("truck"));
        assertEquals("WJ004", AppHost.order(a).getString("digger"));
        String b = (String) AppHost.call(cb -> c.autoSelectExcavator("RF079", cb));
        // the site's orders not yet dumped (the seed's 10001 is), by begin time; delorder removes one
        List<String> open = new ArrayList<>();
        String last = "";
        for (UndecidedOrderInfo u : (List<UndecidedOrderInfo>) AppHost.call(cb -> c.getCurOrders("1", cb))) {
            open.add(u.getOrder_id());
            assertTrue(last.compareTo(u.getBegin_time()) <= 0);
            last = u.getBegin_time();
        }
        assertEquals(Arrays.asList(a, b), open);
        AppHost.call(cb -> c.delorder(b, cb));
        assertFalse(BackendServer.orderIds().contains(b));
        // the truck of an RF card
        assertTrue(AppHost.call(cb -> c.getRFInfo("RF079", cb)).toString().contains("equip_name='PC079'"));
        // dig done; the distance as the app's caller passes it (HomepageDriverFragment:301: distance, order id)
        AppHost.call(cb -> c.diggerDone(a, cb));
        assertTrue(AppHost.order(a).has("dig_done_time"));
        AppHost.call(cb -> c.setDistance("6200", a, cb));
        assertEquals("6200", AppHost.order(a).getString("distance"));

        // this digger's month statistics and day records
        MonthStateInfo m = (MonthStateInfo) AppHost.call(cb -> c.diggerdaystat(TODAY.substring(0, 7).replace("-", ""), cb));
        assertEquals(String.valueOf(AppHost.digger1Orders(TODAY.substring(0, 7)).size()), m.getMon_count());
        MonthDayStateInfo day = m.getDay_stat().get(m.getDay_stat().size() - 1);
        assertEquals(TODAY.substring(8), day.getDay());
        assertEquals(String.valueOf(AppHost.digger1Orders(TODAY).size()), day.getDay_count());
        assertEquals(String.valueOf(AppHost.digger1Orders(TODAY).stream().filter(o -> o.has("dig_done_time")).count()),
                day.getDigger_confirm());
        DayRecordInfo r = (DayRecordInfo) AppHost.call(cb -> c.diggerdayrecords(TODAY.replace("-", ""), 20, 0, cb));
        List<String> ids = new ArrayList<>();
        for (DayRecords d : r.getOrders()) {
            ids.add(d.getOrder_id());
        }
        List<String> expected = new ArrayList<>();
        AppHost.digger1Orders(TODAY).forEach(o -> expected.add(o.optString("order_id")));
        assertEquals(expected, ids);

        // the test host (apis.juhe.cn, the stand-in here); Commander keeps the proxy but offers no call for it
        AppHost.call(cb -> TestManagerProxy.getInstance().testUrl(cb));
    }

    @Test
    public void callsAnswerMinusOneWithoutArgumentOrTicket() {
        Commander c = login("digger1");
        String a = (String) AppHost.call(cb -> c.autoSelectExcavator("RF078", cb));
        List<String> ids = BackendServer.orderIds();
        String before = BackendServer.order(a);
        // a required argument missing
        refused(cb -> c.getCurOrders(null, cb));
        refused(cb -> c.delorder("", cb));
        refused(cb -> c.getRFInfo(null, cb));
        refused(cb -> c.autoSelectExcavator("", cb));
        refused(cb -> c.diggerDone(null, cb));
        refused(cb -> c.setDistance("6200", null, cb));
        refused(cb -> c.setDistance(null, a, cb));
        refused(cb -> c.diggerdaystat(null, cb));
        refused(cb -> c.diggerdayrecords("", 20, 0, cb));
        // the ticket missing (logged out): nothing is asked
        AppHost.call(cb -> c.logout(cb));
        refused(cb -> c.getCurOrders("1", cb));
        refused(cb -> c.delorder(a, cb));
        refused(cb -> c.getRFInfo("RF078", cb));
        refused(cb -> c.autoSelectExcavator("RF078", cb));
        refused(cb -> c.diggerDone(a, cb));
        refused(cb -> c.setDistance("6200", a, cb));
        refused(cb -> c.diggerdaystat(TODAY.substring(0, 7).replace("-", ""), cb));
        refused(cb -> c.diggerdayrecords(TODAY.replace("-", ""), 20, 0, cb));
        assertEquals(ids, BackendServer.orderIds());
        assertEquals(before, BackendServer.order(a));
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through Commander as the app's login screen does: login, then the user info. */
    private static Commander login(String account) {
        Commander c = Commander.getInstance();
        AppHost.call(cb -> c.login(account, "123456", cb));
        AppHost.call(cb -> c.getUserInfo(cb));
        return c;
    }

    /** The call answers -1, at once and to its callback. */
    @SuppressWarnings("rawtypes")
    private static void refused(Function<HttpResponseCallback, Integer> call) {
        int[] got = {0};
        assertEquals(-1, (int) call.apply((code, data) -> got[0] = code));
        assertEquals(-1, got[0]);
    }
}
