package com.brironex.xiaogong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brironex.xiaogong.activity.HomePageActivity;
import com.brironex.xiaogong.activity.LoginActivity;
import com.brironex.xiaogong.activity.SplashActivity;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.utils.SharedpreferencesUtil;

import com.brironex.xiaogong.sdk.mqtt.MQTTService;

import org.eclipse.paho.android.service.MqttService;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.BackendServer;

/**
 * The host's part that Robolectric leaves to the caller, shared by AppStart and the tests: the stand-in
 * backend and broker, the services the app binds, and the activities the app starts and finishes; below, the
 * helpers the tests share (the stand-in's HTTP and orders, Commander calls, taps, pickers, drags, rows and texts).
 */
public final class AppHost {
    private static final Deque<ActivityController<? extends Activity>> sStack = new ArrayDeque<>();
    private static final Set<ActivityController<? extends Activity>> sPaused = new HashSet<>();
    private static final Map<View, Long> sTapped = new HashMap<>();

    private AppHost() {
    }

    /** Starts (once) and resets the stand-in server and broker, and answers the app's bindService calls. */
    public static void start() {
        BackendServer.start();
        BackendServer.reset();
        sStack.clear();
        sPaused.clear();
        sTapped.clear();
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        Intent mqttIntent = new Intent(app, MQTTService.class);
        MQTTService mqtt = Robolectric.buildService(MQTTService.class, mqttIntent).create().get();
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(mqttIntent, mqttIntent.getComponent(), mqtt.onBind(mqttIntent));
        Intent pahoIntent = new Intent(app, MqttService.class);
        MqttService paho = Robolectric.buildService(MqttService.class, pahoIntent).create().get();
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(pahoIntent, pahoIntent.getComponent(), paho.onBind(pahoIntent));
    }

    /** Closes every activity still open, last first. */
    public static void stop() {
        while (!sStack.isEmpty()) {
            close(sStack.pop());
        }
        idle();
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return cls.cast(launch(new Intent(RuntimeEnvironment.getApplication(), cls)));
    }

    /** Starts an activity on top of the stack as the system would. */
    public static Activity launch(Intent intent) {
        try {
            if (!sStack.isEmpty() && sPaused.add(sStack.peek())) {
                sStack.peek().pause();
            }
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            sStack.push(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on screen. */
    public static Activity current() {
        return sStack.isEmpty() ? null : sStack.peek().get();
    }

    /** Runs the main looper once: what is due runs, started activities open, finished ones close. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                launch(next);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ActivityController<? extends Activity> c : sStack.toArray(new ActivityController[0])) {
            if (c.get().isFinishing()) {
                sStack.remove(c);
                close(c);
            }
        }
        if (!sStack.isEmpty() && sPaused.remove(sStack.peek())) {
            sStack.peek().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void close(ActivityController<? extends Activity> c) {
        if (!sPaused.remove(c)) {
            c.pause();
        }
        c.stop().destroy();
    }

    /** Turns the phone to landscape: the activity on screen gets the new configuration as the system hands it on. */
    public static void rotate() {
        RuntimeEnvironment.setQualifiers("+land");
        sStack.peek().configurationChange();
        idle();
    }

    /** Runs the app for up to ms of real time (network and broker answer on their own threads) until done. */
    public static boolean runUntil(long ms, BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Types an account and password into the login screen and taps login, as a user does. */
    public static void login(Activity login, String account, String pwd) {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        login.findViewById(R.id.tv_login).performClick();
    }

    /**
     * Starts the app with no saved ticket (SplashActivity binds the MQTT service), logs in with a seed account
     * and waits for the MQTT link; answers the home screen.
     */
    public static HomePageActivity loginAs(String account) {
        SharedpreferencesUtil.clearByKey(RuntimeEnvironment.getApplication(), "ticket");
        long links = mqttLinks();
        launch(SplashActivity.class);
        login(waitFor(LoginActivity.class, 10000), account, "123456");
        HomePageActivity home = waitFor(HomePageActivity.class, 10000);
        runUntil(10000, () -> mqttLinks() > links);
        return home;
    }

    private static long mqttLinks() {
        return ShadowLog.getLogsForTag("xiaogong").stream().filter(l -> l.msg.contains("MQTT连接成功")).count();
    }

    /** Waits until the activity on screen is of the given class. */
    public static <T extends Activity> T waitFor(Class<T> cls, long ms) {
        runUntil(ms, () -> cls.isInstance(current()));
        return cls.isInstance(current()) ? cls.cast(current()) : null;
    }

    // ------------------------------------------------------------------ shared by the tests

    /** Calls the stand-in backend over HTTP as another device would; the answer (JSON) must have err_code 0. */
    public static JSONObject backend(String method, String call, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.server.example/cgi/svr/" + call).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(call + " answered " + answer, 0, answer.getInt("err_code"));
            return answer;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the seed account in over HTTP as another device would; answers its new ticket. */
    public static String ticket(String account) {
        return backend("GET", "login?user=" + account + "&passwd=123456", null).optString("ticket");
    }

    /** The stand-in's order (BackendServer.order) as JSON. */
    public static JSONObject order(String id) {
        try {
            return new JSONObject(BackendServer.order(id));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in's orders of digger1 (user 201) begun with the prefix, by begin time. */
    public static List<JSONObject> digger1Orders(String prefix) {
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

    /** Runs a call of the app (Commander) and waits for its callback, which must answer code 0; answers the data. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Object call(Consumer<HttpResponseCallback> call) {
        Object[] got = new Object[2];
        call.accept((code, data) -> {
            got[0] = code;
            got[1] = data;
        });
        assertTrue(runUntil(10000, () -> got[0] != null));
        assertEquals(0, got[0]);
        return got[1];
    }

    /** The logged-in truck driver starts work at that digger as the home screen does; answers the order id. */
    public static String startWork(String diggerId) {
        return (String) call(cb -> Commander.getInstance().selectExcavator(diggerId, cb));
    }

    /** The view of the activity's fragment of that class. */
    public static View fragmentView(FragmentActivity activity, Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Taps a view and runs the looper; a second tap of it waits out the app's 1 s click throttle first. */
    public static void tap(View view) {
        Long last = sTapped.get(view);
        if (last != null) {
            runUntil(5000, () -> System.currentTimeMillis() > last + 1200);
        }
        view.performClick();
        sTapped.put(view, System.currentTimeMillis());
        idle();
    }

    /** Taps the date view and picks year, month (1-12) and day in the DatePickerDialog it opens. */
    public static void pickDate(View date, int year, int month, int day) {
        Dialog last = ShadowDialog.getLatestDialog();
        tap(date);
        assertNotSame("no picker opened", last, ShadowDialog.getLatestDialog());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A finger pull of dy pixels on the view (down > 0, up < 0), e.g. on a SmartRefreshLayout. */
    public static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 700, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 700 + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 700 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 700 + dy, 0));
        idle();
    }

    /** Lays out the screen the view is on (1080x1920), as a frame would. */
    public static void layout(View v) {
        v.getRootView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.getRootView().layout(0, 0, 1080, 1920);
    }

    /** The rows of the list on screen, after a layout pass. */
    public static List<View> rows(RecyclerView list) {
        layout(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Scrolls the list to the item at that adapter position, lays the screen out and answers the item's row. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the TextView with that id under the view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with that id on the activity's screen. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Waits (10 s) until the latest toast shows the text. */
    public static void waitToast(String text) {
        assertTrue(text, runUntil(10000, () -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Resets the stand-in to its seed with texts replaced (from, to, from, to ...): another state of the server. */
    public static void reseed(String... fromTo) {
        String seed = System.getProperty("stub.seed", "stubs/server/seed.json");
        try {
            String text = Files.readString(Paths.get(seed));
            for (int i = 0; i < fromTo.length; i += 2) {
                text = text.replace(fromTo[i], fromTo[i + 1]);
            }
            Path other = Files.createTempFile("seed", ".json");
            other.toFile().deleteOnExit();
            Files.writeString(other, text);
            System.setProperty("stub.seed", other.toString());
            BackendServer.reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("stub.seed", seed);
        }
    }
}
