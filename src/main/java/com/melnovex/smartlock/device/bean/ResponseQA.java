/*
 * Holds a question and answer pair; Gson reads id from the qa_id key.
 */
package com.melnovex.smartlock.device.bean;

import com.google.gson.annotations.SerializedName;

public class ResponseQA {
    @SerializedName("qa_id")
    public int id;
    public String question;
    public String answer;
}
