/*
 * Walks the add-device flows from start to finish: Wi-Fi provisioning of a lock in pairing mode,
 * adding a shared lock by scanning its QR code with the capture screen, and the model's Q&A ending
 * in a hotline call. prepare signs in, fakes a connected Wi-Fi network named "Home", and picks the
 * first type and model to reach the Wi-Fi screen. devices reads the account's device list so each
 * test can check the binding that resulted.
 */
package com.melnovex.smartlock;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceView;
import android.widget.ListView;

import com.accloud.cloudservice.ACCloud;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.device.activity.AdaptDeviceActivity;
import com.melnovex.smartlock.device.activity.ChoiceDeviceModelActivity;
import com.melnovex.smartlock.device.activity.ChoiceDeviceTypeActivity;
import com.melnovex.smartlock.device.activity.DeviceDetailActivity;
import com.melnovex.smartlock.device.activity.QAActivity;
import com.melnovex.smartlock.device.activity.QADetailActivity;
import com.melnovex.smartlock.device.activity.ScanDeviceActivity;
import com.melnovex.smartlock.device.activity.ScanDevicePrepareActivity;
import com.melnovex.smartlock.device.bean.ResponseDevice;
import com.melnovex.smartlock.device.bean.ResponseDeviceDetail;
import com.melnovex.smartlock.device.bean.ResponseShareCode;
import com.melnovex.smartlock.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddDeviceTest extends AppTestBase {
    // type, model, SSID and password, provisioning of the lock in pairing mode, bind as admin
    @Test
    public void addLockOverWifi() {
        ScanDevicePrepareActivity prepare = prepare();
        // The SSID comes from the WifiInfo set in prepare.
        assertEquals("Home", text(prepare.getWindow().getDecorView(), R.id.ssidName));
        type(prepare, R.id.password, "password");
        click(prepare, R.id.commit);
        // Puts a lock with physical id P9 into pairing mode after commit; the scan screen then has
        // to find it.
        ACCloud.switchOnPairingLock("P9");
        ScanDeviceActivity scan = startNext(ScanDeviceActivity.class);
        // Commit becomes enabled once a lock has been found.
        waitFor(() -> scan.findViewById(R.id.commit).isEnabled());
        click(scan, R.id.commit);
        AdaptDeviceActivity adapt = startNext(AdaptDeviceActivity.class);
        waitFor(adapt::isFinishing);
        // Binding closes every screen of the flow, not only the last one.
        assertTrue(scan.isFinishing() && prepare.isFinishing());
        ResponseDevice lock = devices().get(0);
        assertEquals("P9", lock.physical_id);
        assertEquals("M1 指纹锁", lock.device_nickname);
        // The user who provisions the lock becomes its admin.
        assertEquals(ResponseDevice.USER_TYPE_ADMIN, lock.user_type);
    }

    // Wi-Fi rule: commit is enabled by a password of at least 8 characters only, also when Wi-Fi connects while the
    // location permission is still asked (the second request is answered at once with empty arrays)
    @Test
    public void wifiPasswordLengthEnablesCommit() {
        ScanDevicePrepareActivity prepare = prepare();
        // "passwor" has 7 characters, one short of 8.
        type(prepare, R.id.password, "passwor");
        assertFalse(prepare.findViewById(R.id.commit).isEnabled());
        // Delivered with the screen as its context, as Android does for a receiver that a screen registered.
        ReflectionHelpers.<BroadcastReceiver>getField(prepare, "mReceiver").onReceive(prepare,
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                                true, NetworkInfo.State.CONNECTED)));
        // A connected broadcast alone does not enable commit while the password is short.
        assertFalse(prepare.findViewById(R.id.commit).isEnabled());
        type(prepare, R.id.password, "password");
        // At 8 characters commit is enabled, and going back to 7 disables it again.
        assertTrue(prepare.findViewById(R.id.commit).isEnabled());
        type(prepare, R.id.password, "passwor");
        assertFalse(prepare.findViewById(R.id.commit).isEnabled());
    }

    // the QR code of an admin's share code, scanned by the camera, binds another user as a normal user
    @Test
    public void addSharedLockByQrCode() throws Exception {
        signIn("13800000001", "password1");
        final String[] code = new String[1];
        // The admin asks for a share code for lock P1, using the device id that addLock returns.
        ACRequest.create("GetShareCode").put("device_id", DeviceListTest.addLock("P1")).start(new ServerPayload<ResponseShareCode>() {
            public void serverSuccess(Response<ResponseShareCode> response) { code[0] = response.payload.share_code; }
        });
        idle();
        // After switching users, the scanner is a different account from the admin.
        signIn("13800000002", "password2");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ChoiceDeviceTypeActivity choice = start(ChoiceDeviceTypeActivity.class, null);
        click(choice, R.id.scanToAddDevice);
        CaptureActivity capture = startNext(CaptureActivity.class);
        // surfaceCreated is called directly with the preview's holder to open the camera.
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview)).getHolder());
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame holds width*height luminance bytes plus half that again for chroma. For
        // 640 by 480 that is 307,200 + 153,600 = 460,800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // The code is drawn as a square whose side equals the preview height, so it fits when the
        // height is the shorter side.
        BitMatrix qr = new QRCodeWriter().encode(code[0], BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                frame[y * size.width + x] = (byte) (x < size.height && qr.get(x, y) ? 0 : 255);
        // The frame reaches CaptureActivity.onPreviewFrame, which decodes it and finishes.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        // Hands the capture screen's result intent to the type screen as the answer to its
        // request.
        shadowOf(choice).receiveResult(capture.getIntent(), Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        AdaptDeviceActivity adapt = startNext(AdaptDeviceActivity.class);
        waitFor(adapt::isFinishing);
        assertTrue(choice.isFinishing());
        // A user who joins through a share code is a normal user, not an admin.
        assertEquals(ResponseDevice.USER_TYPE_NORMAL, devices().get(0).user_type);
    }

    // the lock's model's Q&A, one answer, the hotline dialled
    @Test
    public void qaOfTheLockModelAndHotline() {
        signIn("13800000001", "password1");
        final ResponseDeviceDetail[] detail = new ResponseDeviceDetail[1];
        // Fetches lock P1's details so they can be passed to the detail screen as the extra it
        // reads.
        ACRequest.create("UserDeviceInfo").put("device_id", DeviceListTest.addLock("P1")).start(new ServerPayload<ResponseDeviceDetail>() {
            public void serverSuccess(Response<ResponseDeviceDetail> response) { detail[0] = response.payload; }
        });
        idle();
        DeviceDetailActivity device = start(DeviceDetailActivity.class,
                new Intent(app, DeviceDetailActivity.class).putExtra(DeviceDetailActivity.ARG_SER_DEVICE_DETAIL, detail[0]));
        click(device, R.id.openQa);
        QAActivity qa = startNext(QAActivity.class);
        ListView list = qa.findViewById(R.id.list);
        // The model has two questions; the first title is checked on a newly created row view.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("门锁如何连接 Wi-Fi？", text(list.getAdapter().getView(0, null, list), R.id.title));
        // Clicking position 1 opens the second question.
        list.performItemClick(null, 1, 0);
        QADetailActivity answer = startNext(QADetailActivity.class);
        assertEquals("指纹识别失败怎么办？", text(answer.getWindow().getDecorView(), R.id.title));
        assertTrue(text(answer.getWindow().getDecorView(), R.id.content).startsWith("请擦干手指"));
        // Granted before tapping contact, so the call can be placed.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(answer, R.id.contactServer);
        // The confirm dialog is found by its fragment tag, and its positive button places the
        // call.
        DialogFragment dialog = (DialogFragment) answer.getSupportFragmentManager().findFragmentByTag("fastDialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-0000", call.getDataString());
    }

    private ScanDevicePrepareActivity prepare() {
        signIn("13800000001", "password1");
        // "Home" is the SSID the Wi-Fi screen later shows.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // An active, connected Wi-Fi network, so the Wi-Fi screen sees Wi-Fi as connected when it
        // opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        ChoiceDeviceTypeActivity choice = start(ChoiceDeviceTypeActivity.class, null);
        ((ListView) choice.findViewById(R.id.list)).performItemClick(null, 0, 0);
        ChoiceDeviceModelActivity model = startNext(ChoiceDeviceModelActivity.class);
        ((ListView) model.findViewById(R.id.list)).performItemClick(null, 0, 0);
        return startNext(ScanDevicePrepareActivity.class);
    }

    private static List<ResponseDevice> devices() {
        final List<ResponseDevice> devices = new ArrayList<>();
        // Collects the list on success. If the request fails, the list stays empty and a caller's
        // get(0) throws.
        ACRequest.create("DeviceList").start(new ServerPayload<List<ResponseDevice>>() {
            public void serverSuccess(Response<List<ResponseDevice>> response) { devices.addAll(response.payload); }
        });
        idle();
        return devices;
    }
}
