package com.brironex.xiaogong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brironex.xiaogong.activity.HomePageActivity;
import com.brironex.xiaogong.activity.LoginActivity;
import com.brironex.xiaogong.activity.SplashActivity;
import com.brironex.xiaogong.utils.SharedpreferencesUtil;

import com.brironex.xiaogong.sdk.mqtt.MQTTService;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * The host's part that Robolectric leaves to the caller, shared by AppStart and the tests: the stand-in
 * backend and broker, the services the app binds, and the activities the app starts and finishes.
 */
public final class AppHost {
    private static final Deque<ActivityController<? extends Activity>> sStack = new ArrayDeque<>();
    private static final Set<ActivityController<? extends Activity>> sPaused = new HashSet<>();

    private AppHost() {
    }

    /** Starts (once) and resets the stand-in server and broker, and answers the app's bindService calls. */
    public static void start() {
        BackendServer.start();
        BackendServer.reset();
        sStack.clear();
        sPaused.clear();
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
        launch(SplashActivity.class);
        login(waitFor(LoginActivity.class, 10000), account, "123456");
        HomePageActivity home = waitFor(HomePageActivity.class, 10000);
        runUntil(10000, () -> ShadowLog.getLogsForTag("xiaogong").stream().anyMatch(l -> l.msg.contains("MQTT连接成功")));
        return home;
    }

    /** Waits until the activity on screen is of the given class. */
    public static <T extends Activity> T waitFor(Class<T> cls, long ms) {
        runUntil(ms, () -> cls.isInstance(current()));
        return cls.isInstance(current()) ? cls.cast(current()) : null;
    }
}
