package com.brironex.xiaogong;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brironex.xiaogong.activity.LoginActivity;
import com.brironex.xiaogong.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J1-J6: start, login, auto-login, ticket renewal, home by role, my page. */
@RunWith(AppTestRunner.class)
public class AccountTest {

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
}
