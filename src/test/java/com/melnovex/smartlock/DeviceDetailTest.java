/*
 * Drives the lock detail screen against `ACCloud` through the app's own screens and cloud
 * requests. `addLock` signs in the admin and adds one paired lock; `shareTo` reads a share code as
 * the current user, then leaves a second account signed in, so tests call `login(ADMIN)` again
 * when the admin must act. `fromList` opens the home list and clicks the first row to get the
 * intent the app builds, and `openDetail` starts the detail screen from that intent. `call` runs a
 * raw cloud request and waits on the worker thread's answer.
 */
package com.melnovex.smartlock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACCloud;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceBind;
import com.accloud.service.ACException;
import com.accloud.service.ACUserInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.DCPServiceUtils;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.device.activity.DeviceDetailActivity;
import com.melnovex.smartlock.device.activity.OpenLockCodeActivity;
import com.melnovex.smartlock.device.activity.SetDeviceNameActivity;
import com.melnovex.smartlock.device.bean.ResponseDeviceDetail;
import com.melnovex.smartlock.home.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceDetailTest extends AppTestBase {
    /**
     * `PID` is the physical id both paired here and checked against the lock's PIN at the end.
     */
    static final String ADMIN = "13800000001", OTHER = "13800000002", THIRD = "13800000003", PID = "LOCK-1";

    /** Signs in, provisions a lock over Wi-Fi and adds it with the app's cloud calls. */
    static void addLock() {
        signIn(ADMIN, "password1");
        // The lock must be in pairing mode before `startAbleLink` can find it and report its
        // physical id.
        ACCloud.switchOnPairingLock(PID);
        final String[] pid = new String[1];
        AC.deviceActivator(0).startAbleLink("Home", "wifipass", 5, new PayloadCallback<ACDeviceBind>() {
            public void success(ACDeviceBind bind) { pid[0] = bind.getPhysicalDeviceId(); }
            public void error(ACException e) {}
        });
        waitFor(() -> pid[0] != null);
        // Later requests use `device_id` 1, the id these tests rely on the first added lock
        // getting after the cloud is reset.
        call(ACRequest.create("AddDevice").put("type_id", 1).put("model_id", 101).put("device_nickname", "Front")
                .put("physical_id", pid[0]));
    }

    static Object call(ACRequest request) {
        // `out[1]` holds `true` on success or the exception on failure, so the wait ends either
        // way and the assert then fails showing the exception.
        final Object[] out = new Object[2];
        request.start(new ServerPayload<Object>() {
            public void serverSuccess(Response<Object> res) { out[0] = res.payload; out[1] = true; }
            public void error(ACException e) { out[1] = e; }
        });
        waitFor(() -> out[1] != null);
        assertEquals(true, out[1]);
        return out[0];
    }

    static Map<?, ?> info() {
        return (Map<?, ?>) call(ACRequest.create("UserDeviceInfo").put("device_id", 1));
    }

    /**
     * Signs an existing account back in with the shared password; it does not register it.
     */
    static void login(String account) {
        DCPServiceUtils.EncryptedLogin(b64(account), b64("password1"), new PayloadCallback<ACUserInfo>() {
            public void success(ACUserInfo info) {}
            public void error(ACException e) { throw new AssertionError(e.getMessage()); }
        });
        idle();
    }

    /** Clicks the view (or the row itself for 0) of the first row of the device list; returns the screen asked for. */
    static Intent fromList(AppTestBase test, int id) {
        RecyclerView list = test.start(MainActivity.class, null).findViewById(R.id.list);
        // Rows load asynchronously, so the click waits until the list has a child.
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        (id == 0 ? row : row.findViewById(id)).performClick();
        // Peeks so the wait does not consume the intent, then takes it.
        waitFor(() -> shadowOf(test.app).peekNextStartedActivity() != null);
        return shadowOf(test.app).getNextStartedActivity();
    }

    private DeviceDetailActivity openDetail() {
        return start(DeviceDetailActivity.class, fromList(this, 0));
    }

    static <T> T dialog(Activity a, String tag) {
        waitFor(() -> ((AppCompatActivity) a).getSupportFragmentManager().findFragmentByTag(tag) != null);
        // The cast to the caller's dialog type is unchecked, so a wrong type fails only where the
        // result is used.
        return (T) ((DialogFragment) ((AppCompatActivity) a).getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static View row(DeviceDetailActivity d, int position) {
        RecyclerView list = d.findViewById(R.id.list);
        // Builds and binds a fresh holder for the position instead of reading a drawn child, so it
        // works for rows that are off-screen or not laid out yet.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static void shareTo(String account) {
        // The code is fetched as whoever is signed in, which must be a user allowed to share the
        // lock.
        String code = (String) ((Map<?, ?>) call(ACRequest.create("GetShareCode").put("device_id", 1))).get("share_code");
        register(account, "password1");
        login(account);
        call(ACRequest.create("BindDevice").put("share_code", code));
    }

    @Test // name, admin and users shown; the open-door alarm switch is stored in the cloud
    public void detailShowsLockAndStoresAlarm() {
        addLock();
        shareTo(OTHER);
        // `shareTo` left `OTHER` signed in, so the admin signs in again before opening the detail.
        login(ADMIN);
        DeviceDetailActivity d = openDetail();
        assertEquals("Front", ((TextView) d.findViewById(R.id.name)).getText().toString());
        assertEquals(ADMIN, ((TextView) d.findViewById(R.id.adminName)).getText().toString());
        // The admin has its own field, so the user list holds only the one shared user.
        assertEquals(1, ((RecyclerView) d.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals(OTHER, text(row(d, 0), R.id.name));
        click(d, R.id.openDoorAlarm);
        assertEquals(true, info().get("open_notify"));
    }

    @Test // rule: a refused open-door alarm request turns the switch back, and the switch still sends afterwards
    public void alarmSwitchTurnsBackWhenRefused() {
        addLock();
        DeviceDetailActivity d = openDetail();
        // Unbinding in the cloud first makes every later alarm request be refused.
        call(ACRequest.create("UnbindMyDevice").put("device_id", 1));
        Switch alarm = d.findViewById(R.id.openDoorAlarm);
        // Two rounds check that after being turned back once, the switch still sends and is turned
        // back again; the toast reset gives each round its own toast.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            click(d, R.id.openDoorAlarm);
            assertFalse(alarm.isChecked());
            assertEquals("没有操作该门锁的权限", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test // the share dialog's QR code holds the cloud's share code, which binds a second account
    public void shareCodeShownAsQr() throws Exception {
        addLock();
        // `OTHER` is only registered, so the admin stays signed in while the detail opens.
        register(OTHER, "password1");
        DeviceDetailActivity d = openDetail();
        click(d, R.id.shareQrcode);
        AlertDialog dialog = dialog(d, "shareCode");
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qrImage)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        // The QR bitmap's pixels are decoded with ZXing to recover the code exactly as shown.
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        login(OTHER);
        // The reply's number is parsed as a `Double`, hence 2.0.
        assertEquals(2.0, ((Map<?, ?>) call(ACRequest.create("BindDevice").put("share_code", code))).get("user_type"));
    }

    @Test // the new name comes back to the detail, which asks the list to refresh; the cloud holds it
    public void renameLock() {
        addLock();
        DeviceDetailActivity d = openDetail();
        click(d, R.id.changeName);
        // The request intent is kept by peeking because `receiveResult` needs it to route the name
        // screen's result back; `startNext` then consumes it.
        Intent asked = shadowOf(app).peekNextStartedActivity();
        SetDeviceNameActivity s = startNext(SetDeviceNameActivity.class);
        type(s, R.id.name, "Back door");
        click(s, R.id.commit);
        waitFor(s::isFinishing);
        // The name screen's result is handed to the detail by hand after the name screen finishes.
        shadowOf(d).receiveResult(asked, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("Back door", ((TextView) d.findViewById(R.id.name)).getText().toString());
        // The detail's own `RESULT_OK` is what asks the list to refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals("Back door", info().get("device_nickname"));
    }

    @Test // unbinding my lock drops it from the cloud and closes the screen
    public void unbindMyLock() {
        addLock();
        DeviceDetailActivity d = openDetail();
        click(d, R.id.unbind);
        ((AlertDialog) dialog(d, "unbind")).findViewById(R.id.commit).performClick();
        waitFor(d::isFinishing);
        assertEquals("解绑设备成功", ShadowToast.getTextOfLatestToast());
        assertTrue(((List<?>) call(ACRequest.create("DeviceList"))).isEmpty());
    }

    @Test // the admin confirms unbinding other users, the lower row before the list is redrawn; each row goes and
    // the cloud drops each binding
    public void adminUnbindsOtherUser() {
        addLock();
        shareTo(OTHER);
        login(ADMIN);
        shareTo(THIRD);
        login(ADMIN);
        DeviceDetailActivity d = openDetail();
        // Both rows are bound before any unbind, so the second pass clicks the view bound to
        // position 1 while the list already holds one row.
        View[] rows = {row(d, 0), row(d, 1)};
        for (int left = 1; left >= 0; left--) {
            rows[1 - left].performClick();
            ((AlertDialog) dialog(d, "fastDialog")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The loop variable is copied to a final local for the lambda; each pass waits until
            // the adapter drops to the remaining count, first 1 then 0.
            final int count = left;
            waitFor(() -> ((RecyclerView) d.findViewById(R.id.list)).getAdapter().getItemCount() == count);
        }
        assertEquals(1, ((List<?>) info().get("user_list")).size());
    }

    @Test // a normal user's own row reads "(本机)" once, whatever the order of the cloud's user list
    public void ownRowMarkedOnce() {
        addLock();
        shareTo(OTHER);
        // `shareTo` left `OTHER` signed in, so `OTHER` is the normal user viewing the lock.
        Intent intent = fromList(this, 0);
        ResponseDeviceDetail detail = (ResponseDeviceDetail) intent.getSerializableExtra("deviceDetail");
        // Reversing the user list in the intent's detail checks that the mark follows the account,
        // not its place in the list.
        Collections.reverse(detail.user_list);
        DeviceDetailActivity d = start(DeviceDetailActivity.class, intent.putExtra("deviceDetail", detail));
        assertEquals(OTHER + "(本机)", text(row(d, 0), R.id.name));
    }

    @Test // the lock's one-time code is shown, sent by SMS, not by an absent WeChat, and the screen closes at expiry
    public void openCode() {
        addLock();
        DeviceDetailActivity d = openDetail();
        click(d, R.id.createOpenCode);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The choreographer is paused before the code screen starts, so frame callbacks do not run
        // while the clock is pushed forward.
        ShadowChoreographer.setPaused(true);
        OpenLockCodeActivity o = startNext(OpenLockCodeActivity.class);
        String pin = ((TextView) o.findViewById(R.id.code)).getText().toString();
        click(o, R.id.shareToMessage);
        Intent sms = shadowOf(app).getNextStartedActivity();
        // Action and data are joined so one assert checks both.
        assertEquals(Intent.ACTION_SENDTO + " smsto:", sms.getAction() + " " + sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("开锁码：" + pin));
        click(o, R.id.shareToWechat);
        // WeChat is not installed here, so the WeChat share starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(1));
        // After 1 + 589 = 590 s the screen is still open; 11 s more makes 601 s and it has closed,
        // so expiry falls between the two.
        looper.idleFor(Duration.ofSeconds(589));
        assertFalse(o.isFinishing());
        looper.idleFor(Duration.ofSeconds(11));
        assertTrue(o.isFinishing());
        assertEquals("开门锁已过期", ShadowToast.getTextOfLatestToast());
        // The PIN the screen showed is accepted by the lock itself.
        assertTrue(ACCloud.enterPin(PID, pin));
    }
}
