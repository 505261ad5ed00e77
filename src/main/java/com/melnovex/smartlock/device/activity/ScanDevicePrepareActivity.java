/*
 * First step of adding a Wi-Fi device: it shows the phone's current Wi-Fi name, takes its
 * password, and passes the password with the device type, model and name to ScanDeviceActivity.
 * How the SSID is read depends on the API level: above API 26 through getWIFISSID, from API 28
 * after asking for fine location, and otherwise from an AC device activator. A WifiChangeReceiver
 * registered in alreadyPrepared and removed in onDestroy rereads the SSID when Wi-Fi connects and
 * clears it when the connection drops. A text watcher keeps commit enabled only for passwords of
 * at least eight characters. The permission result and the receiver both write the shared ssid
 * field and the same views.
 */
package com.melnovex.smartlock.device.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACDeviceActivator;
import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.annotation.Event;
import com.fastlib.annotation.LocalData;
import com.fastlib.app.FastActivity;
import com.fastlib.utils.N;
import com.fastlib.utils.NetUtils;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.utils.TextWatcherAdapter;
import com.melnovex.smartlock.device.bean.EventAdaptDeviceSuccess;
import com.melnovex.smartlock.home.view.LockUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描设备(第一步)
 */
@ContentView(R.layout.act_settings_scan_wifi_device)
public class ScanDevicePrepareActivity extends FastActivity {
    /**
     * Shared key: SetDeviceNameActivity writes it, and this screen and ScanDeviceActivity read it,
     * so the value must stay the same in all three places.
     */
    public static final String ARG_STR_DEVICE_NAME = "deviecName";

    //  请求打开 GPS 代码
    private static final int REQUEST_CODE_OPEN_GPS = 1;
    //  请求权限代码
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;

    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.ssidName)
    EditText mSSIDName;
    @Bind(R.id.password)
    EditText mPassword;
    @Bind(R.id.commit)
    Button mCommit;
    @LocalData("id")
    int mTypeId;
    @LocalData("modelId")
    int mModelId;
    /**
     * 设备名称
     */
    @LocalData(ARG_STR_DEVICE_NAME)
    String mDeviceName;
    /**
     * Last SSID read; it is shown in mSSIDName only when non-empty, and it stays null when the
     * screen opens without Wi-Fi.
     */
    String ssid;
    Context context;
    /**
     * Registered in alreadyPrepared and unregistered in onDestroy.
     */
    WifiChangeReceiver mReceiver;

    /**
     * Only ACCESS_FINE_LOCATION is checked. If it is already granted, onPermissionGranted runs at
     * once to check GPS. Otherwise the missing permission is requested, and the answer arrives in
     * onRequestPermissionsResult under REQUEST_CODE_PERMISSION_LOCATION.
     */
    private void checkPermissions() {
        //  android 9.0上的定位权限是危险权限，需要在AndroidMainfest中配置权限，并在代码中动态获取。
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        List<String> needRequestPermissionList = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissionList.add(perm);
            } else {
                onPermissionGranted(perm);
            }
        }

        if (!needRequestPermissionList.isEmpty()) {
            // The presized array yields a String[] of exactly the missing permissions, which here
            // is one entry when fine location is not granted.
            String[] requestPermissions = needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]);
            // The cast holds because context is this activity, as set in alreadyPrepared.
            ActivityCompat.requestPermissions((Activity) context, requestPermissions, REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A request made while another is open, or an interrupted one, is answered with empty
        // arrays, which are ignored.
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION && permissions.length > 0) {
            // Only the first permission is inspected, which matches checkPermissions asking for a
            // single one.
            switch (permissions[0]) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Same API split as alreadyPrepared: above API 26 the name comes from
                        // getWIFISSID, otherwise from a fresh activator's getSSID.
                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O){
                            ssid = getWIFISSID(this);
                        }else{
                            ACDeviceActivator activator = AC.deviceActivator(1);
                            ssid = activator.getSSID();
                        }
                        // An empty result means no Wi-Fi name could be read, so the user sees a
                        // "not connected" toast and the password field keeps its current state.
                        if(!TextUtils.isEmpty(ssid)) {
                            mSSIDName.setText(ssid);
                            mPassword.setEnabled(true);
                        } else {
                            N.showLong(ScanDevicePrepareActivity.this, "wifi未连接");
                        }
                    } else {
                        Toast.makeText(this, "您拒绝了该权限", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Called only from checkPermissions, for a permission that is already granted. On API 23 and
     * up, if the GPS provider is off, it shows a dialog that cannot be dismissed with back: cancel
     * finishes this screen and the settings button opens the system location settings.
     */
    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!checkGPSIsOpen()) {
                        new android.app.AlertDialog.Builder(context)
                                .setTitle(R.string.notifyTitle)
                                .setMessage(R.string.gpsNotifyMsg)
                                .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                .setPositiveButton(R.string.setting,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                            }
                                        })

                                .setCancelable(false)
                                .show();

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false both when the location service is unavailable and when the GPS provider is
     * disabled, so either case leads to the dialog in onPermissionGranted.
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    @Override
    protected void alreadyPrepared() {
        // context is assigned first because checkPermissions, onPermissionGranted, checkGPSIsOpen
        // and startValid all use it.
        context = this;
        // The SSID is read only when the current connection is Wi-Fi. Otherwise ssid stays null
        // and the field stays blank until the receiver reports a Wi-Fi connection.
        if (NetUtils.isWifi(context)) {
//            用来获取ssid
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                // On API 28 and up the permission request is only started here and the SSID is
                // read straight after it without waiting. When the user answers,
                // onRequestPermissionsResult reads the SSID again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    checkPermissions();
                }
                ssid = getWIFISSID(this);
            } else {
                ACDeviceActivator activator = AC.deviceActivator(1);
                ssid = activator.getSSID();
            }

        }
        mReceiver = new WifiChangeReceiver();
        // The receiver is registered before the views are filled, and from then on it may
        // overwrite ssid and these views on every connectivity change.
        registerNetwork(mReceiver, context);

        if (!TextUtils.isEmpty(ssid)) {
            mSSIDName.setText(ssid);
            mPassword.setEnabled(true);
        }
        mPassword.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Commit needs at least 8 characters: "abc12345" (8) enables it and "abc1234" (7)
                // disables it. The watcher fires only on edits.
                mCommit.setEnabled(s.length() >= 8);
            }
        });

        /**
         * click listener
         */
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 收听连接改变信息广播
     *
     * @param receiver 接收器
     * @param context  上下文
     */
    public static void registerNetwork(WifiChangeReceiver receiver, Context context) {
        // Three actions are registered, but onReceive acts only on CONNECTIVITY_ACTION, so the
        // Wi-Fi state and network state broadcasts change nothing.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Counterpart of registerNetwork; Android's unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered.
     */
    public static void unregisterNetwork(WifiChangeReceiver broadcastReceiver, Context context) {
        context.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Returns the SSID without surrounding quotes, e.g. "\"HomeNet\"" becomes HomeNet. On API 27
     * the name is read from the active network's extra info, and "" is returned when that network
     * is not connected or has no extra info. Other versions read WifiManager's connection info,
     * and below API 19 the quotes are kept. From API 19 the system's "<unknown ssid>" placeholder,
     * given while location permission is missing, also returns "".
     */
    public String getWIFISSID(Activity act_context) {
        // "unknown id" is only a sentinel. When the API 27 branch finds no name, it falls through
        // to the check at the end of that branch, which turns the sentinel into "".
        String ssid = "unknown id";
        // Only API 27 satisfies both bounds, so the inner equality check always holds inside this
        // branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager connectManager = (ConnectivityManager) act_context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
                if (networkInfo.isConnected()) {
                    if (networkInfo.getExtraInfo() != null) {
                        return networkInfo.getExtraInfo().replace("\"", "");
                    }
                }
            }
            return "unknown id".equals(ssid) ? "" : ssid;
        }
        // API 26 and below, and API 28 and up, read WifiManager's connection info, using the
        // application context for the system service.
        WifiManager wifiManager = (WifiManager) act_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return connectionInfo.getSSID();
        } else {
            String name = connectionInfo.getSSID().replace("\"", "");
            return WifiManager.UNKNOWN_SSID.equals(name) ? "" : name;
        }
    }

    /**
     * Inner class so it can update this screen's views and ssid. When Wi-Fi is connected it
     * refreshes the SSID and enables commit if the password has at least 8 characters. When mobile
     * data is connected, or nothing is connected, it clears the SSID, shows a hint and disables
     * commit. Other connected network types leave the screen unchanged.
     */
    class WifiChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The other two registered actions are ignored here.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    NetworkInfo.State state = networkInfo.getState();
                    // Only CONNECTED counts as connected. Any other state, or an unavailable
                    // network, goes to the clearing branch at the end.
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected && networkInfo.isAvailable()) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    // Mirrors alreadyPrepared: from API 28 the permission is
                                    // checked again on each Wi-Fi connect, which can bring up the
                                    // GPS dialog or a permission request again.
                                    checkPermissions();
                                }
                                // The cast relies on onReceive receiving this activity, which
                                // registerNetwork was called with.
                                ssid = getWIFISSID((Activity) context);
                            } else {
                                ACDeviceActivator activator = AC.deviceActivator(1);
                                ssid = activator.getSSID();
                            }
                            // When the read fails, the previously shown name is left in the field
                            // rather than cleared.
                            if (!TextUtils.isEmpty(ssid)) {
                                mSSIDName.setText(ssid);
                                mPassword.setEnabled(true);
                            }
                            // This rechecks the password already typed, because the text watcher
                            // fires only on edits. For example, a 10-character password typed
                            // before Wi-Fi dropped re-enables commit on reconnect.
                            mCommit.setEnabled(mPassword.length() >= 8);
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            // Mobile data means the phone is off Wi-Fi, so the name is cleared and
                            // commit is disabled; the password field stays enabled.
                            mSSIDName.setText("");
                            mSSIDName.setHint("请先连接家庭Wi-Fi");
                            mCommit.setEnabled(false);
                        }
                    } else {
                        mSSIDName.setText("");
                        mSSIDName.setHint("请先连接家庭Wi-Fi");
                        mCommit.setEnabled(false);
                    }
                }
            }
        }
    }

    @Bind(R.id.change)
    private void changeWifi() {
        // Opens the system Wi-Fi settings; if the network changes there, the registered receiver
        // updates this screen.
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }


    @Bind(R.id.commit)
    private void commit() {
        // Type, model and device name are forwarded unchanged along with the password. The SSID is
        // not sent, because ScanDeviceActivity reads it from its own activator.
        Intent intent = new Intent(this, ScanDeviceActivity.class);
        intent.putExtra("id", mTypeId);
        intent.putExtra("modelId", mModelId);
        intent.putExtra(ARG_STR_DEVICE_NAME, mDeviceName);
        // Sent as typed: spaces are part of a Wi-Fi passphrase, and the length check counted them.
        intent.putExtra(ScanDeviceActivity.ARG_STR_PASSWORD, mPassword.getText().toString());
        startActivity(intent);
    }

    @Event
    private void eAdaptDeviceSuccess(EventAdaptDeviceSuccess event) {
        // Closes this step when EventAdaptDeviceSuccess is posted after adaptation finishes.
        finish();
    }

    @Override
    public void startValid() {
        super.startValid();
        // Same start hook as the other device screens: base logic, then LockUtil.jump.
        new LockUtil(context).jump();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerNetwork in alreadyPrepared.
        unregisterReceiver(mReceiver);
    }

}
