// Stand-in for the cloud SDK's static facade com.accloud.cloudservice.AC. Its calls go to the in-process cloud (ACCloud);
// answers arrive on the main thread.
package com.accloud.cloudservice;

import android.content.Context;

import com.accloud.service.ACAccountMgr;
import com.accloud.service.ACMsg;

public class AC {
    /**
     * Seconds that Wi-Fi provisioning waits for a lock in pairing mode.
     */
    public static final int DEVICE_ACTIVATOR_DEFAULT_TIMEOUT = 60;
    private static final ACAccountMgr sAccountMgr = new ACAccountMgr();
    private static final ACFeedbackMgr sFeedbackMgr = new ACFeedbackMgr();
    private static Context sContext;

    public static void init(Context context, String majorDomain, long majorDomainId) {
        sContext = context;
    }

    static Context context() {
        return sContext;
    }

    /**
     * A request to a service of the cloud, sent for the signed-in account (refused with 3014 when nobody is signed in).
     */
    public static void sendToService(String serviceName, int serviceVersion, ACMsg request, PayloadCallback<ACMsg> callback) {
        ACCloud.serve(serviceName, request, callback, true);
    }

    public static void sendToServiceWithoutSign(String serviceName, int serviceVersion, ACMsg request, PayloadCallback<ACMsg> callback) {
        ACCloud.serve(serviceName, request, callback, false);
    }

    public static ACAccountMgr accountMgr() {
        return sAccountMgr;
    }

    public static ACDeviceActivator deviceActivator(int deviceType) {
        return new ACDeviceActivator(sContext);
    }

    public static ACFeedbackMgr feedbackMgr() {
        return sFeedbackMgr;
    }
}
