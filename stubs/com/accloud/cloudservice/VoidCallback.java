// Stand-in for the cloud SDK's com.accloud.cloudservice.VoidCallback: the answer of a cloud call without data, posted to the main thread.
package com.accloud.cloudservice;

import com.accloud.service.ACException;

public abstract class VoidCallback {
    public abstract void success();

    public abstract void error(ACException e);
}
