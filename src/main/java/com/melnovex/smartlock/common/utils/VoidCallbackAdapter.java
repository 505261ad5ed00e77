/*
 * VoidCallback base that reports success to the global callback with null data. On error, it
 * passes the exception message to N.showShort only when the global callback returns false, with no
 * message filtered out.
 */
package com.melnovex.smartlock.common.utils;

import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.fastlib.utils.N;
import com.melnovex.smartlock.app.AppApplication;

public abstract class VoidCallbackAdapter extends VoidCallback
{
    @Override
    public void success()
    {
        AppApplication.mInstance.getGlobalCallback().success(null);
    }

    @Override
    public void error(ACException e)
    {
        if(!AppApplication.mInstance.getGlobalCallback().error(e))
            N.showShort(AppApplication.mInstance,e.getMessage());
    }
}
