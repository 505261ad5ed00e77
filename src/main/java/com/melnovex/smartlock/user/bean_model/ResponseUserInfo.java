/*
 * Plain holder for a user's id, nickname, phone and email.
 */
package com.melnovex.smartlock.user.bean_model;

public class ResponseUserInfo
{
    public int uid;
    public String nickname;
    public String phone;
    public String email;
}
