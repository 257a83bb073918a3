package com.brironex.xiaogong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brironex.xiaogong.activity.HomePageActivity;
import com.brironex.xiaogong.activity.LoginActivity;
import com.brironex.xiaogong.activity.SplashActivity;
import com.brironex.xiaogong.fragment.HomePageUserFragment;
import com.brironex.xiaogong.fragment.administrators.CalculateAdministratorsFragment;
import com.brironex.xiaogong.fragment.administrators.HomePageAdministratorsFragment;
import com.brironex.xiaogong.fragment.digger.DiggerCalculateFragment;
import com.brironex.xiaogong.fragment.digger.HomePageDiggerFragment;
import com.brironex.xiaogong.fragment.driver.DriverCalculateFragment;
import com.brironex.xiaogong.fragment.driver.HomepageDriverFragment;
import com.brironex.xiaogong.fragment.overseer.HomePageOverseerFragment;
import com.brironex.xiaogong.fragment.overseer.OverseerCalculateFragment;
import com.brironex.xiaogong.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.BackendServer;

/** J1-J6: start, login, auto-login, ticket renewal, home by role, my page. */
@RunWith(AppTestRunner.class)
public class AccountTest {
    private static final String[] ACCOUNTS = {"driver1", "digger1", "overseer1", "admin1"};
    private static final Class<?>[] HOMES = {HomepageDriverFragment.class, HomePageDiggerFragment.class,
            HomePageOverseerFragment.class, HomePageAdministratorsFragment.class};
    private static final Class<?>[] METERAGES = {DriverCalculateFragment.class, DiggerCalculateFragment.class,
            OverseerCalculateFragment.class, CalculateAdministratorsFragment.class};

    @Before
    public void setUp() {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void startWithoutTicketShowsLoginAfterTwoSeconds() {
        long start = System.currentTimeMillis();
        AppHost.launch(SplashActivity.class);
        assertNotNull(AppHost.waitFor(LoginActivity.class, 5000));
        assertTrue(System.currentTimeMillis() - start >= 2000);
    }

    // J2: each seeded role logs in and lands on its own home fragment; the ticket and account are saved
    @Test
    public void loginOpensTheHomeOfEachRole() {
        for (int i = 0; i < ACCOUNTS.length; i++) {
            HomePageActivity home = AppHost.loginAs(ACCOUNTS[i]);
            assertNotNull(ACCOUNTS[i], home);
            assertEquals(ACCOUNTS[i], HOMES[i], shown(home).getClass());
            assertEquals(ACCOUNTS[i], saved("account"));
            assertEquals("123456", saved("pwd"));
            assertNotNull(saved("ticket"));
            AppHost.stop();
        }
    }

    // J2 errors: empty account, empty password, wrong password (1001) -> their toasts, no login
    @Test
    public void loginRejectsEmptyFieldsAndWrongPassword() {
        AppHost.login(AppHost.launch(LoginActivity.class), "", "123456");
        assertEquals(string(R.string.tips_account_is_null), ShadowToast.getTextOfLatestToast());
        AppHost.login(AppHost.launch(LoginActivity.class), "driver1", "");
        assertEquals(string(R.string.tips_passwd_is_null), ShadowToast.getTextOfLatestToast());
        AppHost.login(AppHost.launch(LoginActivity.class), "driver1", "654321");
        AppHost.waitToast(string(R.string.tips_login_fail));
        assertTrue(AppHost.current() instanceof LoginActivity);
        assertNull(saved("ticket"));
    }

    // J3: a saved (now stale) ticket -> the splash logs in again with the saved account and password -> home
    @Test
    public void splashWithSavedTicketLogsInAgainAndOpensHome() {
        AppHost.loginAs("overseer1");
        AppHost.stop();
        String stale = saved("ticket");
        BackendServer.reset(); // the server forgets every ticket
        AppHost.launch(SplashActivity.class);
        HomePageActivity home = AppHost.waitFor(HomePageActivity.class, 10000);
        assertNotNull(home);
        assertEquals(HomePageOverseerFragment.class, shown(home).getClass());
        assertNotEquals(stale, saved("ticket"));
        AppHost.backend("GET", "getuserinfo?ticket=" + saved("ticket"), null); // err_code 0
    }

    // J3: the saved password is refused, or the user info can't be had (the server gone right after the login
    // answered) -> the splash falls back to the login screen
    @Test
    public void splashFallsBackToLoginWhenAutoLoginFails() {
        AppHost.loginAs("driver1");
        AppHost.stop();
        SharedpreferencesUtil.saveString(RuntimeEnvironment.getApplication(), "pwd", "654321");
        AppHost.launch(SplashActivity.class);
        assertNotNull("wrong password", AppHost.waitFor(LoginActivity.class, 10000));
        AppHost.stop();
        SharedpreferencesUtil.saveString(RuntimeEnvironment.getApplication(), "pwd", "123456");
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("xiaogong", 0);
        SharedPreferences.OnSharedPreferenceChangeListener gone = (p, key) -> {
            if ("ticket".equals(key)) {
                BackendServer.stop();
            }
        };
        sp.registerOnSharedPreferenceChangeListener(gone);
        try {
            AppHost.launch(SplashActivity.class);
            assertNotNull("no user info", AppHost.waitFor(LoginActivity.class, 10000));
        } finally {
            sp.unregisterOnSharedPreferenceChangeListener(gone);
            BackendServer.start();
        }
    }

    // J4: the server replaced the app's ticket (same user logged in elsewhere) -> 1002 -> a fresh ticket from the
    // saved account and password, and the call (agents of the my page) still succeeds
    @Test
    public void callAnsweredWithStaleTicketIsRetriedWithFreshTicket() {
        HomePageActivity home = AppHost.loginAs("driver1");
        String appTicket = saved("ticket");
        String otherTicket = AppHost.ticket("driver1");
        AssertionError stale = assertThrows(AssertionError.class,
                () -> AppHost.backend("GET", "getuserinfo?ticket=" + appTicket, null));
        assertTrue(stale.getMessage(), stale.getMessage().contains("\"err_code\":1002"));
        home.findViewById(R.id.ll_user).performClick();
        Intent call = callAgent(home);
        assertNotNull(call);
        assertEquals("tel:13800000000", call.getDataString());
        String fresh = saved("ticket");
        assertNotEquals(appTicket, fresh);
        assertFalse(otherTicket.contains(fresh));
        AppHost.backend("GET", "getuserinfo?ticket=" + fresh, null); // err_code 0
    }

    // J5: the statistic / meterage / my tabs show the fragments of each role
    @Test
    public void tabsShowTheFragmentsOfEachRole() {
        for (int i = 0; i < ACCOUNTS.length; i++) {
            HomePageActivity home = AppHost.loginAs(ACCOUNTS[i]);
            home.findViewById(R.id.ll_meterage).performClick();
            assertEquals(ACCOUNTS[i], METERAGES[i], shown(home).getClass());
            home.findViewById(R.id.ll_user).performClick();
            assertEquals(ACCOUNTS[i], HomePageUserFragment.class, shown(home).getClass());
            home.findViewById(R.id.ll_statistics).performClick();
            assertEquals(ACCOUNTS[i], HOMES[i], shown(home).getClass());
            AppHost.stop();
        }
    }

    // J5: permissions are requested; the denied ones are named in the app-details dialog, whose button opens the
    // app's settings; back twice within 1.5 s finishes the home screen, a single back (or one after 1.5 s) does not
    @Test
    public void deniedPermissionsAreListedAndBackTwiceExits() {
        HomePageActivity home = AppHost.loginAs("driver1");
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(6, request.requestedPermissions.length);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean deny = request.requestedPermissions[i].equals("android.permission.CAMERA")
                    || request.requestedPermissions[i].equals("android.permission.ACCESS_FINE_LOCATION");
            results[i] = deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("android.permission.CAMERA--相机/拍照"));
        assertTrue(message, message.contains("android.permission.ACCESS_FINE_LOCATION--定位"));
        assertFalse(message, message.contains("CALL_PHONE"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(home).peekNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getDataString());

        back(home);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        back(home);
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    // J5: keys other than back (here volume up) are left to the system
    @Test
    public void homeLeavesOtherKeysToTheSystem() {
        HomePageActivity home = AppHost.loginAs("digger1");
        assertFalse("volume up kept", home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    // J6: my page shows the account and saved password; a new password is saved on the server and in the app and
    // the next login needs it; technical support calls the first agent; logout -> login screen, ticket gone
    @Test
    public void myPageChangesPasswordCallsSupportAndLogsOut() {
        HomePageActivity home = AppHost.loginAs("driver1");
        home.findViewById(R.id.ll_user).performClick();
        AppHost.idle();
        assertEquals("driver1", AppHost.text(home, R.id.tv_account_number));
        assertEquals("123456", AppHost.text(home, R.id.et_pwd_number));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = callAgent(home);
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());

        ((EditText) home.findViewById(R.id.et_pwd_number)).setText("654321");
        home.findViewById(R.id.tv_save).performClick();
        AppHost.waitToast("密码修改成功!");
        assertEquals("654321", BackendServer.password("driver1"));
        assertEquals("654321", saved("pwd"));

        home.findViewById(R.id.tv_logout).performClick();
        LoginActivity login = AppHost.waitFor(LoginActivity.class, 10000);
        assertNotNull(login);
        assertTrue(home.isFinishing());
        assertNull(saved("ticket"));
        assertEquals("driver1", AppHost.text(login, R.id.et_account));
        assertEquals("654321", AppHost.text(login, R.id.et_pwd));
        AppHost.login(login, "driver1", "123456");
        AppHost.waitToast(string(R.string.tips_login_fail));
        AppHost.login(AppHost.launch(LoginActivity.class), "driver1", "654321");
        assertNotNull(AppHost.waitFor(HomePageActivity.class, 10000));
    }

    // J6 errors: an empty new password -> toast, nothing changed
    @Test
    public void myPageRejectsEmptyPassword() {
        HomePageActivity home = AppHost.loginAs("digger1");
        home.findViewById(R.id.ll_user).performClick();
        AppHost.idle();
        ((EditText) home.findViewById(R.id.et_pwd_number)).setText("");
        home.findViewById(R.id.tv_save).performClick();
        assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", BackendServer.password("digger1"));
        assertEquals("123456", saved("pwd"));
    }

    // J6: technical support without the call permission opens the dialer with the agent's number, no crash
    @Test
    public void supportWithoutCallPermissionOpensTheDialer() {
        HomePageActivity home = AppHost.loginAs("driver1");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.ll_user).performClick();
        Intent call = callAgent(home);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());
    }

    /** Taps technical support until the agents have loaded; answers the call intent (seen before idling drops it). */
    private static Intent callAgent(Activity home) {
        Intent[] call = new Intent[1];
        AppHost.runUntil(10000, () -> {
            home.findViewById(R.id.tv_technology).performClick();
            call[0] = shadowOf(home).peekNextStartedActivity();
            return call[0] != null;
        });
        return call[0];
    }

    private static Fragment shown(HomePageActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fl && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String saved(String key) {
        return SharedpreferencesUtil.getString(RuntimeEnvironment.getApplication(), key, null);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
