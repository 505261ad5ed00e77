/*
 * Base PayloadCallback that hands every success to the application's global callback. On error,
 * the exception message goes to N.showShort only when the global callback returns false and the
 * message is not "invalid signature".
 */
package com.melnovex.smartlock.common.utils;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.fastlib.utils.N;
import com.melnovex.smartlock.app.AppApplication;

public abstract class PayloadCallbackAdapter<T> extends PayloadCallback<T>
{
    @Override
    public void success(T data)
    {
        AppApplication.mInstance.getGlobalCallback().success(data);
    }

    @Override
    public void error(ACException e)
    {
        if(!AppApplication.mInstance.getGlobalCallback().error(e))
        {
            if(!e.getMessage().equals("invalid signature"))
                N.showShort(AppApplication.mInstance,e.getMessage());
        }
    }
}
