// Stand-in for the cloud SDK's account manager (com.accloud.service.ACAccountMgr): each call goes to the in-process
// cloud (com.accloud.cloudservice.ACCloud), which answers on the main thread.
package com.accloud.service;

import com.accloud.cloudservice.ACCloud;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;

public class ACAccountMgr {
    public void checkExist(String account, PayloadCallback<Boolean> callback) {
        call("checkExist", callback, "account", account);
    }

    public void sendVerifyCode(String account, int template, VoidCallback callback) {
        call("sendVerifyCode", callback, "account", account);
    }

    public void checkVerifyCode(String account, String verifyCode, PayloadCallback<Boolean> callback) {
        call("checkVerifyCode", callback, "account", account, "verify_code", verifyCode);
    }

    public void resetPassword(String account, String password, String verifyCode, PayloadCallback<ACUserInfo> callback) {
        call("resetPassword", callback, "account", account, "password", password, "verify_code", verifyCode);
    }

    public void changeEmail(String email, String password, String verifyCode, VoidCallback callback) {
        call("changeEmail", callback, "email", email, "password", password, "verify_code", verifyCode);
    }

    public void changeNickName(String nickName, VoidCallback callback) {
        call("changeNickName", callback, "nick_name", nickName);
    }

    /**
     * Answers the address of the stored image (an absolute file path).
     */
    public void setAvatar(byte[] image, PayloadCallback<String> callback) {
        call("setAvatar", callback, "image", image);
    }

    /**
     * Answers an ACObject with "nick_name" and "_avatar".
     */
    public void getUserProfile(PayloadCallback<ACObject> callback) {
        call("getUserProfile", callback);
    }

    public void forceUpdateRefreshToken(PayloadCallback<ACUserInfo> callback) {
        call("forceUpdateRefreshToken", callback);
    }

    /**
     * The signed-in account's id, 0 when nobody is signed in.
     */
    public long getUserId() {
        return ACCloud.signedInUserId();
    }

    public boolean isLogin() {
        return ACCloud.signedInUserId() != 0;
    }

    public void logout() {
        ACCloud.signOut();
    }

    private static void call(String name, Object callback, Object... keysAndValues) {
        ACObject request = new ACObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
            request.add((String) keysAndValues[i], keysAndValues[i + 1]);
        ACCloud.call(name, request, callback);
    }
}
