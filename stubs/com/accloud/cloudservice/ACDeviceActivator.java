// Stand-in for the cloud SDK's Wi-Fi provisioning (com.accloud.cloudservice.ACDeviceActivator): the stand-in lock that is
// switched on in pairing mode (ACCloud.switchOnPairingLock) joins the given Wi-Fi and comes online at the cloud.
// Its callbacks come from a worker thread.
package com.accloud.cloudservice;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.accloud.service.ACDeviceBind;

public class ACDeviceActivator {
    private final Context mContext;
    private volatile boolean mStopped;

    ACDeviceActivator(Context context) {
        mContext = context;
    }

    /**
     * The SSID of the connected Wi-Fi without its quotes, "" when none.
     */
    public String getSSID() {
        WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.equals("<unknown ssid>"))
            return "";
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
            ssid = ssid.substring(1, ssid.length() - 1);
        return ssid;
    }

    /**
     * Waits up to timeout seconds for a lock in pairing mode; a lock needs an SSID to join.
     */
    public void startAbleLink(final String ssid, String password, final int timeout, final PayloadCallback<ACDeviceBind> callback) {
        mStopped = false;
        Thread link = new Thread(new Runnable() {
            @Override
            public void run() {
                long deadline = System.currentTimeMillis() + timeout * 1000L;
                while (!mStopped) {
                    String physicalId = TextUtils.isEmpty(ssid) ? null : ACCloud.takePairingLock();
                    if (physicalId != null) {
                        callback.success(new ACDeviceBind(physicalId));
                        return;
                    }
                    if (System.currentTimeMillis() >= deadline) {
                        callback.error(ACCloud.refused(ACCloud.NO_PAIRING_LOCK));
                        return;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        link.setDaemon(true);
        link.start();
    }

    public void stopAbleLink() {
        mStopped = true;
    }
}
