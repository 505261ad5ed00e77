/*
 * Checks the lock's opening history and alarm history screens against events reported to the cloud
 * for the lock that DeviceDetailTest adds. Each test adds the lock, reports two events and opens
 * the history screen from the device list entry. It then waits until the list adapter holds both
 * rows before reading their text.
 */
package com.melnovex.smartlock;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.accloud.cloudservice.ACCloud;
import com.melnovex.smartlock.device.activity.AlarmHistoryActivity;
import com.melnovex.smartlock.device.activity.OpenLockHistoryActivity;

import org.junit.Test;

import java.time.Duration;

import static com.melnovex.smartlock.DeviceDetailTest.PID;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppTestBase {
    /**
     * Builds a new row view from the adapter, passing null as the view to reuse, and reads the
     * text of view id from it. This works even when the ListView hasn't laid out its children yet.
     */
    private static String row(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test // the lock's openings show newest first; the admin renames a lock user and the history shows the name
    public void openHistoryAndRenameUser() {
        DeviceDetailTest.addLock();
        ACCloud.reportOpening(PID, 1, 2, 1);
        // This opening is reported second and is expected at row 0 below, which is what proves the
        // newest-first order.
        ACCloud.reportOpening(PID, 7, 3, 2);
        OpenLockHistoryActivity h = start(OpenLockHistoryActivity.class, DeviceDetailTest.fromList(this, R.id.openLockHistory));
        ListView list = h.findViewById(R.id.list);
        // The list fills asynchronously, so the test waits for both rows before reading them.
        waitFor(() -> list.getCount() == 2);
        assertEquals("临时用户007 (密码)", row(list, 0, R.id.name) + " " + row(list, 0, R.id.openLockType));
        assertEquals("普通用户001 (指纹)", row(list, 1, R.id.name) + " " + row(list, 1, R.id.openLockType));
        // Clicks the rename control on row 1, the older opening; the dialog it opens is looked up
        // below by editUserName.
        list.getAdapter().getView(1, null, list).findViewById(R.id.changeUsername).performClick();
        AlertDialog dialog = DeviceDetailTest.dialog(h, "editUserName");
        ((EditText) dialog.findViewById(R.id.name)).setText("Mom");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new name only shows after the cloud replies, so the test polls row 1 until it reads
        // Mom.
        waitFor(() -> row(list, 1, R.id.name).equals("Mom"));
    }

    @Test // the lock's alarms show in the alarm history, newest first
    public void alarmHistory() {
        DeviceDetailTest.addLock();
        ACCloud.reportAlarm(PID, 1);
        ACCloud.reportAlarm(PID, 3);
        AlarmHistoryActivity h = start(AlarmHistoryActivity.class, DeviceDetailTest.fromList(this, R.id.alarmHistory));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView list = h.findViewById(R.id.list);
        waitFor(() -> list.getCount() == 2);
        assertEquals("低电量提醒", row(list, 0, R.id.type));
        assertEquals("撬锁报警", row(list, 1, R.id.type));
        // With records present, the no-alarm placeholder must be gone.
        assertEquals(View.GONE, h.findViewById(R.id.device_noalarmrecord).getVisibility());
    }
}
