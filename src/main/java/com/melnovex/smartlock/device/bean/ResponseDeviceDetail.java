/*
 * Holds one device's details in public fields with no logic; it implements Serializable, as does
 * ResponseDeviceUser, the element type of user_list.
 */
package com.melnovex.smartlock.device.bean;

import java.io.Serializable;
import java.util.List;

public class ResponseDeviceDetail implements Serializable{

    public int device_id;
    public int uid;
    public int model_id;
    public int type_id;
    public String physical_id;
    public String device_nickname;
    public String bind_time;
    public int user_type;
    public List<ResponseDeviceUser> user_list;
    public int open_unread;
    public int warn_unread;
    public boolean open_notify;
}
