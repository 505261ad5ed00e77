/*
 * Callback for AC service replies that parses the raw ACMsg payload into a typed Response and
 * routes it. The global callback sees every reply first, then rawReturn gets the raw bytes. A
 * SUCCESS result reaches serverSuccess. Any other result, or a parse failure, becomes an
 * ACException passed to error.
 */
package com.melnovex.smartlock.common.utils;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.fastlib.utils.N;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melnovex.smartlock.app.AppApplication;
import com.melnovex.smartlock.common.bean.Response;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * Desc:  AC接口返回处理类
 */

public abstract class ServerPayload<T> extends PayloadCallback<ACMsg> {
    @Override
    public void success(ACMsg acMsg) {
        AppApplication.mInstance.getGlobalCallback().success(acMsg);
        rawReturn(acMsg.getPayload());
        // Looks up the subclass's own serverSuccess through reflection to recover its concrete
        // Response<X> parameter type, because T is erased at runtime and Gson needs the full type.
        for (Method method : getClass().getDeclaredMethods())
            if ("serverSuccess".equals(method.getName())) {
                Type[] types = method.getGenericParameterTypes();
                // A parameter of plain Object is skipped. If no suitable serverSuccess is found,
                // neither serverSuccess nor error runs.
                if (types.length == 1 && types[0] != Object.class) {
                    Gson gson = new Gson();
                    try
                    {
                        Response bean = gson.fromJson(new String(acMsg.getPayload()), types[0]);
                        // Example: result "FAIL" with message "x" gives error(-1, "x"). An
                        // unrecognised result such as "DENIED" is used as the message itself.
                        if (Response.STATUS_SUCCESS.equals(bean.result))
                            serverSuccess(bean);
                        else if (Response.STATUS_FAIL.equals(bean.result))
                            error(new ACException(-1, bean.message));
                        else
                            error(new ACException(-1, bean.result));
                    }catch (JsonParseException e){
                        e.printStackTrace();
                        error(new ACException(-1, "服务解析异常"));
                    }
                    // Stops after the first matching method, so each reply is routed once.
                    break;
                }
            }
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

    /**
     * 源数据返回
     *
     * @param payload
     */
    public void rawReturn(byte[] payload) {
    }

    /**
     * 服务器成功返回时
     *
     * @param pojo 请求到的pojo对象
     */
    public abstract void serverSuccess(Response<T> pojo);
}
