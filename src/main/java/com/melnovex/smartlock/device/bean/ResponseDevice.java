/*
 * Holds one device entry in public fields with no logic; user_type is compared against the two
 * constants, 1 for super admin and 2 for normal user.
 */
package com.melnovex.smartlock.device.bean;

public class ResponseDevice {

    public static final int USER_TYPE_ADMIN = 1; //超级管理员
    public static final int USER_TYPE_NORMAL = 2; // 普通用户

    public String bind_time;
    public int uid;
    public String model_name;
    public int user_type;
    public String model_img;
    public String type_name;
    public int device_id;
    public String physical_id;
    public int open_unread;
    public int warn_unread;
    public String device_nickname;
    public boolean open_notify;
}
