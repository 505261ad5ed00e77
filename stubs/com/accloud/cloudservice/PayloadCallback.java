// Stand-in for the cloud SDK's com.accloud.cloudservice.PayloadCallback: the answer of a cloud call, posted to the main thread.
package com.accloud.cloudservice;

import com.accloud.service.ACException;

public abstract class PayloadCallback<T> {
    public abstract void success(T result);

    public abstract void error(ACException e);
}
