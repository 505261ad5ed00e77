// Stand-in for the cloud SDK's com.accloud.service.ACDeviceBind: the lock that Wi-Fi provisioning brought online.
package com.accloud.service;

public class ACDeviceBind {
    private final String mPhysicalDeviceId;

    public ACDeviceBind(String physicalDeviceId) {
        mPhysicalDeviceId = physicalDeviceId;
    }

    public String getPhysicalDeviceId() {
        return mPhysicalDeviceId;
    }
}
