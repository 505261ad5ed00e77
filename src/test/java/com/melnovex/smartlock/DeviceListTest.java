/*
 * Checks the home device list: rows built from the user's locks, unread badges from the polled
 * counts, pull to refresh and the screens a row opens. Locks are added through `addLock`, which
 * pairs a physical id and sends `AddDevice`, returning the cloud's device id. `requestUnread` and
 * the refresh listener are called reflectively to run a poll or a reload at once, and `row` drains
 * the looper before reading a laid-out row.
 */
package com.melnovex.smartlock;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACCloud;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceBind;
import com.accloud.service.ACException;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.device.activity.AlarmHistoryActivity;
import com.melnovex.smartlock.device.activity.DeviceDetailActivity;
import com.melnovex.smartlock.device.activity.OpenLockHistoryActivity;
import com.melnovex.smartlock.device.adapter.DeviceAdapter;
import com.melnovex.smartlock.device.bean.ResponseDevice;
import com.melnovex.smartlock.home.activity.MainActivity;
import com.melnovex.smartlock.home.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceListTest extends AppTestBase {
    // the user's locks, polled unread counts on the row, pull to refresh (one poll loop for all
    // reloads), a row opens its detail and histories
    @Test
    public void listShowsLocksPolledBadgesAndOpensScreens() {
        signIn("13800000001", "password1");
        // The returned device id is what the open-history intent must carry.
        int id = addLock("P1");
        MainActivity main = start(MainActivity.class, null);
        RecyclerView list = main.findViewById(R.id.list);
        assertEquals("P1", text(row(list, 0), R.id.name));
        assertEquals("M1 指纹锁", text(row(list, 0), R.id.typeDetail));
        // With no unread openings the badge is kept in the layout but hidden.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.openLockHistoryCountLayout).getVisibility());
        ACCloud.reportOpening("P1", 1, 1, 1);
        MainFragment fragment = fragment(main);
        // Polls now instead of waiting for the fragment's own schedule.
        ReflectionHelpers.callInstanceMethod(fragment, "requestUnread");
        waitFor(() -> row(list, 0).findViewById(R.id.openLockHistoryCountLayout).getVisibility() == View.VISIBLE);
        assertEquals("1", text(row(list, 0), R.id.openLockHistoryCount));

        addLock("P2");
        // The refresh listener is read from the layout's field and called as a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(main.findViewById(R.id.refresh), "mListener").onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // A reload must not start another poll loop, so the fragment's pool still holds one
        // thread.
        assertEquals(1, ReflectionHelpers.<ThreadPoolExecutor>getField(fragment, "mThreadPool").getPoolSize());
        row(list, 0).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        DeviceDetailActivity detail = startNext(DeviceDetailActivity.class);
        assertEquals("P1", text(detail.getWindow().getDecorView(), R.id.name));
        row(list, 0).findViewById(R.id.openLockHistory).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenLockHistoryActivity.class.getName(), open.getComponent().getClassName());
        // The history screen gets the device id as a string.
        assertEquals(String.valueOf(id), open.getStringExtra("deviceId"));
        row(list, 1).findViewById(R.id.alarmHistory).performClick();
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmHistoryActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals("P2", alarm.getStringExtra("deviceName"));
    }

    // DeviceAdapter badge rules: 10 or more shows "10+", 0 hides the badge, the count is clamped to 99
    @Test
    public void badgeRules() {
        signIn("13800000001", "password1");
        int id = addLock("P1");
        // 150 reported openings go well past both the "10+" threshold and the clamp.
        for (int i = 0; i < 150; i++)
            ACCloud.reportOpening("P1", 1, 1, 1);
        MainActivity main = start(MainActivity.class, null);
        RecyclerView list = main.findViewById(R.id.list);
        assertEquals("10+", text(row(list, 0), R.id.openLockHistoryCount));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.openLockHistoryCountLayout).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.alarmHistoryCountLayout).getVisibility());
        // The adapter stores at most 99 though the cloud reported 150.
        assertEquals(99, ((DeviceAdapter) list.getAdapter()).getDeviceById(id).open_unread);
    }

    // DeviceAdapter: a polled unread count reaches a lock whose row has not been shown yet
    @Test
    public void unreadReachesRowNotYetShown() {
        signIn("13800000001", "password1");
        int last = 0;
        for (int i = 1; i <= 6; i++)
            last = addLock("P" + i);
        MainActivity main = start(MainActivity.class, null);
        RecyclerView list = main.findViewById(R.id.list);
        // Precondition: the sixth lock has no drawn row, since fewer than six children exist.
        assertTrue(list.getChildCount() < 6);
        ACCloud.reportOpening("P6", 1, 1, 1);
        ReflectionHelpers.callInstanceMethod(fragment(main), "requestUnread");
        idle();
        // The unread count is read from the adapter's data by device id, not from a view, because
        // the sixth row is not drawn.
        assertEquals(1, ((DeviceAdapter) list.getAdapter()).getDeviceById(last).open_unread);
    }

    private static MainFragment fragment(MainActivity main) {
        for (Object f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MainFragment)
                return (MainFragment) f;
        throw new AssertionError("no device list");
    }

    private static View row(RecyclerView list, int position) {
        idle();
        // `findViewByPosition` returns null for a position with no laid-out view, so callers use
        // drawn rows only.
        return list.getLayoutManager().findViewByPosition(position);
    }

    static int addLock(String physicalId) {
        ACCloud.switchOnPairingLock(physicalId);
        // `done` first holds the pairing result and later the new device id; waiting for an
        // `Integer` tells the two apart.
        final Object[] done = new Object[1];
        AC.deviceActivator(1).startAbleLink("Home", "password", 5, new PayloadCallback<ACDeviceBind>() {
            public void success(ACDeviceBind bind) { done[0] = bind; }
            public void error(ACException e) {}
        });
        waitFor(() -> done[0] != null);
        ACRequest.create("AddDevice").put("type_id", 1).put("model_id", 101).put("device_nickname", physicalId)
                .put("physical_id", physicalId).start(new ServerPayload<ResponseDevice>() {
                    // Only `serverSuccess` is overridden, so a refused `AddDevice` never sets
                    // `done`, and the wait fails after its 10 s limit.
                    public void serverSuccess(Response<ResponseDevice> response) { done[0] = response.payload.device_id; }
                });
        waitFor(() -> done[0] instanceof Integer);
        return (Integer) done[0];
    }
}
