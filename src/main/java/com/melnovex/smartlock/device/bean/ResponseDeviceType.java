/*
 * Holds one device type record; Gson maps the type_id, type_name, type_img, type_sort and
 * type_desc keys onto the shorter field names.
 */
package com.melnovex.smartlock.device.bean;

import com.google.gson.annotations.SerializedName;

public class ResponseDeviceType {

    @SerializedName("type_id")
    public int id;

    @SerializedName("type_name")
    public String name;

    @SerializedName("type_img")
    public String img;

    @SerializedName("type_sort")
    public int sort;

    @SerializedName("type_desc")
    public String desc;

}
