/*
 * Checks the push that asks the admin to confirm a PIN opening. It must show at once in the
 * foreground, be kept while the app is in the background and show on return, and show on screens
 * reached without a device open. The first test builds a lock through pairing and AddDevice,
 * creates a PIN on the detail screen and has a visitor enter it. The other tests hand a pin push
 * straight to PushMessageHandler and expect the verifyOpenLock dialog on the next screen started.
 */
package com.melnovex.smartlock;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACCloud;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceBind;
import com.accloud.service.ACException;
import com.melnovex.smartlock.app.PushMessageHandler;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.common.utils.ShareUtils;
import com.melnovex.smartlock.device.activity.DeviceDetailActivity;
import com.melnovex.smartlock.device.bean.ResponseDeviceDetail;
import com.melnovex.smartlock.user.activity.LoginActivity;
import com.melnovex.smartlock.user.activity.SetSafetyActivity;
import com.melnovex.smartlock.wxapi.WXEntryActivity;

import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {
    // a "pin" push asks the admin at once, or on the return to the app when it came in the
    // background (surviving a cleared cache), and confirming opens the lock
    @Test
    public void pinPushConfirmedOpensDoor() {
        register("13800000024", "password1");
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.userLogin, "13800000024");
        type(login, R.id.password, "password1");
        click(login, R.id.login);
        // Lets the login finish before the account is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final ResponseDeviceDetail[] lock = new ResponseDeviceDetail[1];
        // Puts LOCK24 into pairing so the AbleLink activation below binds it; AddDevice then
        // registers it, and its response becomes the detail passed to the screen.
        ACCloud.switchOnPairingLock("LOCK24");
        AC.deviceActivator(0).startAbleLink("Home", "", 5, new PayloadCallback<ACDeviceBind>() {
            public void success(ACDeviceBind bind) {
                ACRequest.create("AddDevice").put("physical_id", "LOCK24").put("model_id", 101).put("type_id", 1)
                        .put("device_nickname", "Door").start(new ServerPayload<ResponseDeviceDetail>() {
                            public void serverSuccess(Response<ResponseDeviceDetail> res) { lock[0] = res.payload; }
                        });
            }
            public void error(ACException e) {}
        });
        waitFor(() -> lock[0] != null);
        DeviceDetailActivity detail = start(DeviceDetailActivity.class,
                new Intent(app, DeviceDetailActivity.class).putExtra("deviceDetail", lock[0]));
        click(detail, R.id.createOpenCode);
        // The visitor types the PIN carried in the started activity's intent; true means the lock
        // accepted it while the detail screen is in front.
        assertTrue(ACCloud.enterPin("LOCK24", shadowOf(app).getNextStartedActivity().getStringExtra("pin")));
        idle();
        // Dismisses the first confirmation so that the later one, shown on return, is checked on
        // its own.
        dialog(detail).dismiss();
        click(detail, R.id.createOpenCode);
        String pin = shadowOf(app).getNextStartedActivity().getStringExtra("pin");
        // Sends the detail screen to the background before the second PIN is entered, so its push
        // arrives with no screen in front.
        ActivityController<?> home = background(detail);
        assertTrue(ACCloud.enterPin("LOCK24", pin));
        // Runs only the one queued task that delivers the push.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Clears the handler's static device id, so the next call can only find the id in what was
        // saved through the context.
        ReflectionHelpers.setStaticField(PushMessageHandler.class, "sDeviceId", null);
        String id = Integer.toString(lock[0].device_id);
        assertEquals(id, PushMessageHandler.getLastDeviceId(detail));
        home.restart().resume();
        // Returning to the app consumes the pending id, leaving an empty string behind.
        assertEquals("", PushMessageHandler.getLastDeviceId(detail));
        // Confirms on the dialog that appeared on return.
        dialog(detail).getDialog().findViewById(R.id.openLock).performClick();
        final String[] history = new String[1];
        waitFor(() -> "开门成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the raw OpenList reply through rawReturn, because the check is on the reply text
        // itself.
        ACRequest.create("OpenList").put("device_id", id).start(new ServerPayload<Object>() {
            public void rawReturn(byte[] payload) { history[0] = new String(payload); }
            public void serverSuccess(Response<Object> res) {}
        });
        idle();
        assertTrue(history[0].contains("\"mode_id\":5,"));
    }

    // a "pin" push that comes with no screen open is kept, and shows on the next screen, the safety settings too
    @Test
    public void pendingPinShownOnSafetySettings() {
        UMessage push = new UMessage();
        push.extra.put("push_type", "pin");
        push.extra.put("device_id", "7");
        // No activity is open, so the handler can only keep the push for the next screen.
        new PushMessageHandler().dealWithNotificationMessage(app, push);
        assertNotNull(dialog(start(SetSafetyActivity.class, null)));
    }

    // the kept "pin" push shows on WeChat's answer screen too when it stays open
    @Test
    public void pendingPinShownOnWechatAnswerScreen() {
        // Shares a code to WeChat first; per the test's rule, this is the case where WeChat's
        // answer screen stays open.
        ShareUtils.shareToWechat(app, "123456");
        UMessage push = new UMessage();
        push.extra.put("push_type", "pin");
        push.extra.put("device_id", "7");
        new PushMessageHandler().dealWithNotificationMessage(app, push);
        assertNotNull(dialog(start(WXEntryActivity.class, null)));
    }

    /**
     * Finds the confirm dialog by its fragment tag; this is null when no such fragment is
     * attached.
     */
    private static DialogFragment dialog(AppCompatActivity screen) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("verifyOpenLock");
    }
}
