package com.brironex.xiaogong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brironex.xiaogong.entity.mqtt.PhotographNotify;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.sdk.mqtt.MQTTReciveListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J23: the MQTT link (MQTTService, MyServiceConnection, MQTTManagerProxy). */
@RunWith(AppTestRunner.class)
public class MqttTest {
    private static final byte[] PHOTO = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9};
    private final List<String> mFirst = Collections.synchronizedList(new ArrayList<>());
    private final List<String> mSecond = Collections.synchronizedList(new ArrayList<>());
    private final MQTTReciveListener mFirstListener = (type, orderId, data) -> mFirst.add(notice(type, orderId, data));
    private final MQTTReciveListener mSecondListener = (type, orderId, data) -> mSecond.add(notice(type, orderId, data));

    @Before
    public void setUp() {
        AppHost.start();
        Commander.getInstance().addListener(mFirstListener);
        Commander.getInstance().addListener(mSecondListener);
    }

    @After
    public void tearDown() {
        Commander.getInstance().removeListener(mFirstListener);
        Commander.getInstance().removeListener(mSecondListener);
        AppHost.stop();
    }

    // after login the app is connected to the broker as the user (id + saved password) on the user's topic: the
    // server's order and photo notices reach every registered listener, also after the phone is turned; closing
    // home disconnects, so a notice sent meanwhile is lost (clean session), and the next login connects again
    @Test
    public void noticesReachEveryListenerUntilHomeCloses() {
        assertNotNull(AppHost.loginAs("driver1"));
        awaitLink(AppHost.startWork("21")); // work at digger WJ004: the server sends the order notice
        String order = AppHost.startWork("21");
        assertTrue(AppHost.runUntil(10000, () -> mFirst.contains("1:" + order + ":1")));
        String url = (String) AppHost.call(cb -> Commander.getInstance().diggerCount("21", "1", PHOTO, cb));
        assertTrue(mFirst.toString(), AppHost.runUntil(10000, () -> mFirst.contains("2:" + order + ":" + url)));
        assertEquals(mFirst, mSecond);
        AppHost.rotate(); // home stays, and so does the link
        String turned = AppHost.startWork("21");
        assertTrue(AppHost.runUntil(10000, () -> mFirst.contains("1:" + turned + ":1")));

        AppHost.stop();
        String missed = AppHost.startWork("21");
        assertNotNull(AppHost.loginAs("driver1"));
        awaitLink(missed);
        assertFalse(mFirst.toString(), mFirst.contains("1:" + missed + ":1"));
    }

    /** The digger's camera sends photos of the open order until a photo notice reaches the app: the link is up. */
    private void awaitLink(String order) {
        boolean[] pending = new boolean[1];
        assertTrue(AppHost.runUntil(20000, () -> {
            if (mFirst.stream().anyMatch(n -> n.startsWith("2:" + order + ":"))) {
                return true;
            }
            if (!pending[0]) {
                pending[0] = true;
                Commander.getInstance().diggerCount("21", "1", PHOTO, (code, url) -> pending[0] = false);
            }
            return false;
        }));
    }

    private static String notice(String type, String orderId, Object data) {
        return type + ":" + orderId + ":" + (data instanceof PhotographNotify ? ((PhotographNotify) data).getPhoto_url() : data);
    }
}
