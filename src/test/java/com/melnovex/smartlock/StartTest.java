/*
 * Two Robolectric tests start the launcher activity, one with nobody signed in and one after
 * signing in, and check where each one lands.
 */
package com.melnovex.smartlock;

import android.support.v4.view.ViewPager;

import com.melnovex.smartlock.home.activity.MainActivity;
import com.melnovex.smartlock.user.activity.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * the launcher sends a signed-out user to login and shows a signed-in one the device list.
 */
public class StartTest extends AppTestBase {
    @Test
    public void signedOutGoesToLogin() {
        MainActivity main = start(MainActivity.class, null);
        // With nobody signed in, the launcher must already have called finish() when it is
        // created.
        assertTrue(main.isFinishing());
        startNext(LoginActivity.class);
    }

    @Test
    public void signedInShowsDeviceList() {
        // The sign-in has to come before the launcher starts, since the tests expect it to choose
        // its route when it is created.
        signIn("13800000001", "password1");
        MainActivity main = start(MainActivity.class, null);
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.list).isShown());
    }
}
