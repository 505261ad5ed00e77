// Stand-in for the cloud SDK's com.accloud.service.ACUserInfo: an account as the cloud answers it
// (also the JSON of the EncryptedLogin/EncryptedRegister payloads: these field names are its keys).
package com.accloud.service;

public class ACUserInfo {
    private long userId;
    private String phone;
    private String email;
    private String nickName;

    public ACUserInfo(long userId, String phone, String email, String nickName) {
        this.userId = userId;
        this.phone = phone;
        this.email = email;
        this.nickName = nickName;
    }

    public long getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "ACUserInfo{userId=" + userId + ", phone=" + phone + ", email=" + email + ", nickName=" + nickName + "}";
    }
}
