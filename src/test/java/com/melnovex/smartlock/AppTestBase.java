package com.melnovex.smartlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACCloud;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACUserInfo;
import com.fastlib.app.EventObserver;
import com.melnovex.smartlock.app.AppApplication;
import com.melnovex.smartlock.app.PushMessageHandler;
import com.melnovex.smartlock.common.utils.DCPServiceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the app's tests: a fresh cloud, accounts made and signed in through the app's own calls, screens
 * started as the app starts them, and waiting for worker threads. Every screen a test starts is destroyed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppApplication app;
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void freshCloud() {
        ACCloud.reset();
        app = (AppApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void destroyScreens() {
        for (ActivityController<?> c : mControllers)
            if (!c.get().isDestroyed())
                c.pause().stop().destroy();
        ((List<?>) ReflectionHelpers.getField(EventObserver.getInstance(), "mSubscribers")).clear();
        ReflectionHelpers.setStaticField(PushMessageHandler.class, "sDeviceId", null);
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (worker threads answer in the meantime), at most 10 s.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                idle();
                if (condition.call())
                    return;
                if (System.currentTimeMillis() > end)
                    fail("condition not reached in time");
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Makes an account (a phone number or an e-mail) with a verify code, as the register screen does.
     */
    protected static void register(String account, String password) {
        AC.accountMgr().sendVerifyCode(account, 1, new VoidCallback() {
            public void success() {}
            public void error(ACException e) {}
        });
        idle();
        boolean isPhone = !account.contains("@");
        final ACUserInfo[] done = new ACUserInfo[1];
        DCPServiceUtils.EncryptedRegister(isPhone ? b64(account) : "", isPhone ? "" : b64(account), b64(password),
                b64(ACCloud.lastVerifyCode(account)), new PayloadCallback<ACUserInfo>() {
                    public void success(ACUserInfo info) { done[0] = info; }
                    public void error(ACException e) { throw new AssertionError(e.getMessage()); }
                });
        idle();
        assertNotNull(done[0]);
    }

    /**
     * Makes the account and signs it in; returns its user id.
     */
    protected static long signIn(String account, String password) {
        register(account, password);
        final ACUserInfo[] done = new ACUserInfo[1];
        DCPServiceUtils.EncryptedLogin(b64(account), b64(password), new PayloadCallback<ACUserInfo>() {
            public void success(ACUserInfo info) { done[0] = info; }
            public void error(ACException e) { throw new AssertionError(e.getMessage()); }
        });
        idle();
        return done[0].getUserId();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(app, cls) : intent);
        mControllers.add(c);
        T activity = c.setup().get();
        idle();
        return activity;
    }

    /**
     * The home key: the screen is paused, stopped and its state saved; its controller brings it back.
     */
    protected ActivityController<?> background(Activity screen) {
        for (ActivityController<?> c : mControllers)
            if (c.get() == screen)
                return c.pause().stop().saveInstanceState(new Bundle());
        throw new AssertionError("not started by start()");
    }

    /**
     * Starts the screen that the app asked for last, after checking it is the expected one.
     */
    protected <T extends Activity> T startNext(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
