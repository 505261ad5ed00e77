/*
 * Holds one device model record; Gson fills each field from its model_-prefixed key, except
 * typeId, which reads type_id, the same key behind ResponseDeviceType.id.
 */
package com.melnovex.smartlock.device.bean;

import com.google.gson.annotations.SerializedName;

public class ResponseModel {

    @SerializedName("model_id")
    public int id;

    @SerializedName("model_name")
    public String name;

    @SerializedName("type_id")
    public int typeId;

    @SerializedName("model_img")
    public String img;

    @SerializedName("model_sort")
    public int sort;

    @SerializedName("model_desc")
    public String desc;
}
