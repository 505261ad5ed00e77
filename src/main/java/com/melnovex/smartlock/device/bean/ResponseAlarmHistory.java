/*
 * Holds one alarm record; Gson fills content, showType and time from the warn_name, warn_show and
 * warn_time keys.
 */
package com.melnovex.smartlock.device.bean;

import com.google.gson.annotations.SerializedName;

public class ResponseAlarmHistory {

    @SerializedName("warn_name")
    public String content;
    @SerializedName("warn_show")
    public String showType;

    @SerializedName("warn_time")
    public String time;
    public int device_id;
    public int warn_id;
    public String physical_id;
}
