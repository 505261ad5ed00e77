/*
 * Covers the app lock: setting and cancelling the six-digit PIN, switching the fingerprint lock,
 * the gates shown after screen-off or the home key, and logout after five failures. The lock state
 * lives in shared preferences under switch_pass, switch_pass_no and switch_finger, which pinLock
 * and the tests write directly. Fingerprint results come from Robolectric's fingerprint manager
 * shadow, prepared by finger. lockedGate brings up a gate by sending a system broadcast between
 * two starts of MainActivity.
 */
package com.melnovex.smartlock;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.CompoundButton;

import com.accloud.cloudservice.ACCloud;
import com.fastlib.db.SaveUtil;
import com.melnovex.smartlock.home.activity.MainActivity;
import com.melnovex.smartlock.user.activity.LoginActivity;
import com.melnovex.smartlock.user.activity.SetSafetyActivity;
import com.melnovex.smartlock.user.activity.SwitchFingerValidateActivity;
import com.melnovex.smartlock.user.activity.SwitchPassActivity;
import com.melnovex.smartlock.user.activity.SwitchPassConfirmActivity;
import com.melnovex.smartlock.user.activity.SwitchPassValidateActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SafetyTest extends AppTestBase {
    private static final Intent SCREEN_OFF = new Intent(Intent.ACTION_SCREEN_OFF);
    /**
     * The homekey reason is what marks a close-system-dialogs broadcast as a home key press.
     */
    private static final Intent HOME = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");

    // a 6-digit PIN is set after a matching confirmation and cancelled by typing it again
    @Test
    public void pinSetConfirmedAndCancelled() {
        tap(start(SetSafetyActivity.class, null), R.id.switch_pass);
        SwitchPassActivity first = startNext(SwitchPassActivity.class);
        // Six digits complete the entry: the first screen finishes and starts the confirmation.
        type(first, R.id.password_view, "123456");
        assertTrue(first.isFinishing());
        SwitchPassConfirmActivity confirm = startNext(SwitchPassConfirmActivity.class);
        // A mismatch shows the tip and keeps the confirmation open for another try.
        type(confirm, R.id.password_view, "654321");
        assertTrue(confirm.findViewById(R.id.pass_tips).isShown());
        assertFalse(confirm.isFinishing());
        type(confirm, R.id.password_view, "123456");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        SetSafetyActivity safety = start(SetSafetyActivity.class, null);
        assertTrue(checked(safety, R.id.switch_pass));
        // Switching off asks for the current PIN on the same first PIN screen.
        tap(safety, R.id.switch_pass);
        SwitchPassActivity cancel = startNext(SwitchPassActivity.class);
        type(cancel, R.id.password_view, "111111");
        assertTrue(cancel.findViewById(R.id.pass_tips).isShown());
        type(cancel, R.id.password_view, "123456");
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(start(SetSafetyActivity.class, null), R.id.switch_pass));
    }

    // the fingerprint lock switches on and off only after a successful scan; cancel or no hardware keeps it off
    @Test
    public void fingerSwitchNeedsScan() {
        ShadowFingerprintManager finger = finger();
        // Without hardware, the tap is refused with a toast and the switch stays off.
        finger.setIsHardwareDetected(false);
        SetSafetyActivity safety = start(SetSafetyActivity.class, null);
        tap(safety, R.id.switch_finger);
        assertEquals("您的系统暂不支持指纹验证", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(safety, R.id.switch_finger));
        finger.setIsHardwareDetected(true);
        tap(safety, R.id.switch_finger);
        // Cancelling the scan dialog leaves the switch off.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
        assertFalse(checked(safety, R.id.switch_finger));
        tap(safety, R.id.switch_finger);
        finger.authenticationFails();
        assertFalse(checked(safety, R.id.switch_finger));
        // One failure out of five leaves four tries, shown in the dialog's error text.
        assertEquals("还可以再尝试4次", dialogText(R.id.error_message));
        finger.authenticationSucceeds();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(checked(safety, R.id.switch_finger));
        // The switch is saved as the string true or false under switch_finger.
        assertEquals("true", SaveUtil.getFromSp(safety, "switch_finger"));
        tap(safety, R.id.switch_finger);
        // Switching off needs a scan too, so the dialog shows again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        finger.authenticationSucceeds();
        assertFalse(checked(safety, R.id.switch_finger));
        assertEquals("false", SaveUtil.getFromSp(safety, "switch_finger"));
    }

    // after screen-off, without 安全设置 opened first, the PIN gate opens (its keyboard listener works); the right PIN closes it for good
    @Test
    public void screenOffGateClosesWithPin() {
        signIn("13800000027", "password1");
        pinLock();
        SwitchPassValidateActivity gate = lockedGate(SCREEN_OFF, SwitchPassValidateActivity.class);
        assertFalse(gate.findViewById(R.id.finger_unlock).isShown());
        View taihou = gate.findViewById(R.id.taihou);
        // The gate's global-layout listener reacts to the display height: taihou must show at 200
        // and hide at 470. Each height change is followed by a forced layout dispatch.
        for (int height : new int[]{200, 470}) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height);
            taihou.getViewTreeObserver().dispatchOnGlobalLayout();
            assertEquals(height == 200, taihou.isShown());
        }
        type(gate, R.id.password_view, "123456");
        assertTrue(gate.isFinishing());
        // After the right PIN, reopening settings starts no further gate.
        assertUnlocked();
    }

    // after the home key a scan opens the fingerprint gate, or the PIN gate's fingerprint prompt
    @Test
    public void homeKeyGateClosesWithFinger() {
        signIn("13800000028", "password1");
        ShadowFingerprintManager finger = finger();
        // Only the fingerprint lock is on, so the home key leads to the fingerprint gate.
        SaveUtil.saveToSp(app, "switch_finger", "true");
        Activity gate = lockedGate(HOME, SwitchFingerValidateActivity.class);
        finger.authenticationSucceeds();
        assertTrue(gate.isFinishing());
        assertUnlocked();
        // With the PIN lock also on, the PIN gate takes over; it shows a fingerprint button, and a
        // scan still closes it.
        SaveUtil.saveToSp(app, "switch_pass", "true");
        gate = lockedGate(HOME, SwitchPassValidateActivity.class);
        assertTrue(gate.findViewById(R.id.finger_unlock).isShown());
        finger.authenticationSucceeds();
        assertTrue(gate.isFinishing());
        assertUnlocked();
    }

    // rule: a gate started without the caller's extra opens the main screen after a scan, or after the right PIN
    @Test
    public void gateWithoutExtraOpensMain() {
        ShadowFingerprintManager finger = finger();
        // Started directly, without the extra that the locked flow passes, so success must go on
        // to MainActivity.
        Activity gate = start(SwitchFingerValidateActivity.class, null);
        finger.authenticationSucceeds();
        assertTrue(gate.isFinishing());
        startNext(MainActivity.class);
        pinLock();
        gate = start(SwitchPassValidateActivity.class, null);
        type(gate, R.id.password_view, "123456");
        assertTrue(gate.isFinishing());
        startNext(MainActivity.class);
    }

    // rule: a right PIN resets the try counter; the fifth wrong PIN logs out and clears the lock and the push alias
    @Test
    public void fifthWrongPinLogsOut() {
        long uid = signIn("13800000029", "password1");
        // Sets a push alias, so that its removal on logout can be checked at the end.
        PushAgent.getInstance(app).setAlias(Long.toString(uid), "ablecloud", new UTrack.ICallBack() {
            public void onMessage(boolean b, String s) {}
        });
        pinLock();
        SwitchPassValidateActivity gate = lockedGate(SCREEN_OFF, SwitchPassValidateActivity.class);
        type(gate, R.id.password_view, "000000");
        // Tries count down from five: one wrong PIN leaves four.
        assertEquals("密码错误，您还可以尝试4次", tips(gate));
        // The right PIN closes the gate and resets the count, so the next gate starts again from
        // five tries.
        type(gate, R.id.password_view, "123456");
        gate = lockedGate(SCREEN_OFF, SwitchPassValidateActivity.class);
        // On the fresh gate, four wrong PINs show 4, 3, 2 and then 1 tries left; the fifth wrong
        // PIN below logs out.
        for (int left = 4; left > 0; left--) {
            type(gate, R.id.password_view, "000000");
            assertEquals("密码错误，您还可以尝试" + left + "次", tips(gate));
        }
        type(gate, R.id.password_view, "000000");
        loggedOut();
        // Logout removes the stored PIN, which then reads back as an empty string.
        assertEquals("", SaveUtil.getFromSp(app, "switch_pass_no"));
        // Reads the push agent's alias set by reflection to check that the alias was removed.
        assertTrue(((Set<?>) ReflectionHelpers.getField(PushAgent.getInstance(app), "mAliases")).isEmpty());
    }

    // rule: the settings screen and the gate count fingerprint failures apart; the fifth on either logs out
    @Test
    public void fifthFingerFailureLogsOut() {
        signIn("13800000030", "password1");
        ShadowFingerprintManager finger = finger();
        tap(start(SetSafetyActivity.class, null), R.id.switch_finger);
        // Four failures in the settings dialog leave one try there.
        for (int i = 0; i < 4; i++)
            finger.authenticationFails();
        assertEquals("还可以再尝试1次", dialogText(R.id.error_message));
        SaveUtil.saveToSp(app, "switch_finger", "true");
        lockedGate(HOME, SwitchFingerValidateActivity.class);
        finger.authenticationFails();
        // The gate keeps its own count, so its first failure leaves four tries, not zero.
        assertEquals("还可以再尝试4次", dialogText(R.id.error_message));
        for (int i = 0; i < 4; i++)
            finger.authenticationFails();
        loggedOut();
        // Logout also turns the fingerprint lock off.
        assertEquals("false", SaveUtil.getFromSp(app, "switch_finger"));
        tap(start(SetSafetyActivity.class, null), R.id.switch_finger);
        // The settings dialog's count stayed at four failures, so a single failure now logs out to
        // login.
        finger.authenticationFails();
        startNext(LoginActivity.class);
    }

    /**
     * Starts MainActivity, sends the event and lets it be handled, then starts MainActivity again.
     * The second start is what brings up the gate, which is returned as the next started activity.
     */
    private <T extends Activity> T lockedGate(Intent event, Class<T> gate) {
        start(MainActivity.class, null);
        app.sendBroadcast(event);
        idle();
        start(MainActivity.class, null);
        return startNext(gate);
    }

    /**
     * Passes only if opening settings starts no other screen, meaning no gate is pending.
     */
    private void assertUnlocked() {
        start(SetSafetyActivity.class, null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Turns the PIN lock on with 123456, using the same preference keys the app reads.
     */
    private void pinLock() {
        SaveUtil.saveToSp(app, "switch_pass", "true");
        SaveUtil.saveToSp(app, "switch_pass_no", "123456");
    }

    /**
     * Makes fingerprint checks possible: the permission is granted, the keyguard is secure,
     * hardware is detected and one fingerprint is enrolled.
     */
    private ShadowFingerprintManager finger() {
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        return finger;
    }

    /**
     * Logout must open login, leave signed-in user id 0 and turn the PIN lock off.
     */
    private void loggedOut() {
        startNext(LoginActivity.class);
        assertEquals(0, ACCloud.signedInUserId());
        assertEquals("false", SaveUtil.getFromSp(app, "switch_pass"));
    }

    /**
     * Holds the button pressed around the click so the click counts as a user press; idle then
     * runs what the click posted.
     */
    private static void tap(Activity screen, int id) {
        CompoundButton button = screen.findViewById(id);
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
        idle();
    }

    private static boolean checked(Activity screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    private static String tips(Activity gate) {
        return text(gate.getWindow().getDecorView(), R.id.pass_tips);
    }

    /**
     * Reads text from the latest dialog's window, where the scan dialog shows its error message.
     */
    private static String dialogText(int id) {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }
}
