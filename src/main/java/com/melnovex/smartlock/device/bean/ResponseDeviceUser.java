/*
 * Serializable record of one user, held as an element of ResponseDeviceDetail.user_list.
 */
package com.melnovex.smartlock.device.bean;

import java.io.Serializable;

public class ResponseDeviceUser implements Serializable{

    public int uid;
    public String nickname;
    public int user_type;
    public String bind_time;

}
