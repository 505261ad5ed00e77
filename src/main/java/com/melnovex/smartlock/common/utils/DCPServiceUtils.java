/*
 * Sends the encrypted login and register requests to the cloud and passes the returned user info
 * to the caller's callback. Each public method builds a named request with one field per argument
 * and starts it without a signature. It wraps the callback in UserInfoPayload, which forwards the
 * payload on success and the ACException on error.
 */
package com.melnovex.smartlock.common.utils;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACUserInfo;
import com.melnovex.smartlock.common.bean.Response;

/**
 * Desc:  加密登录与注册（参数均已Base64编码）
 */

public class DCPServiceUtils
{
    //禁掉默认构造函数
    private DCPServiceUtils(){}

    /**
     * 加密登录，成功后账号处于登录状态
     * @param account 手机号或邮箱
     * @param password 密码
     */
    public static void EncryptedLogin(String account,String password,PayloadCallback<ACUserInfo> callback)
    {
        // Values are sent exactly as given, so the caller must Base64-encode account and password
        // before calling.
        ACRequest.create("EncryptedLogin")
                .put("encrypted_account",account)
                .put("encrypted_password",password)
                .startWithoutSign(new UserInfoPayload(callback));
    }

    /**
     * 加密注册，手机号与邮箱其一为空串
     */
    public static void EncryptedRegister(String phone,String email,String password,String verifyCode,PayloadCallback<ACUserInfo> callback)
    {
        // Both phone and email are always sent, and one of them is an empty string, as the
        // method's rule requires.
        ACRequest.create("EncryptedRegister")
                .put("encrypted_phone",phone)
                .put("encrypted_email",email)
                .put("encrypted_password",password)
                .put("encrypted_verifycode",verifyCode)
                .startWithoutSign(new UserInfoPayload(callback));
    }

    /**
     * 把服务返回的用户信息交给回调，错误也只交给回调处理
     */
    private static class UserInfoPayload extends ServerPayload<ACUserInfo>
    {
        /**
         * The caller's callback is never checked for null, so it must not be null.
         */
        private PayloadCallback<ACUserInfo> mCallback;

        UserInfoPayload(PayloadCallback<ACUserInfo> callback)
        {
            mCallback=callback;
        }

        @Override
        public void serverSuccess(Response<ACUserInfo> response)
        {
            // Only the payload reaches the caller; the rest of the Response is dropped.
            mCallback.success(response.payload);
        }

        @Override
        public void error(ACException e)
        {
            mCallback.error(e);
        }
    }
}
