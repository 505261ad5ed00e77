/*
 * Callback for a user-info request that wraps the returned ACObject in a User and passes it to the
 * abstract success(User). Errors go straight to N.showShort with the exception message, without
 * consulting the global callback.
 */
package com.melnovex.smartlock.common.utils;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.fastlib.utils.N;
import com.melnovex.smartlock.app.AppApplication;
import com.melnovex.smartlock.user.User;

/**
 * Desc:  获取用户信息
 */

public abstract class UserInfoCallback extends PayloadCallback<ACObject>
{
    @Override
    public void success(ACObject v)
    {
        success(new User(v));
    }

    @Override
    public void error(ACException e)
    {
        N.showShort(AppApplication.mInstance, e.getMessage());
    }

    public abstract void success(User user);
}
