/*
 * Generic reply envelope: result is compared against the SUCCESS or FAIL constants, message holds
 * text, and payload holds the typed body.
 */
package com.melnovex.smartlock.common.bean;

public class Response<T> {
    public static final String STATUS_SUCCESS = "SUCCESS";
    public static final String STATUS_FAIL = "FAIL";

    public String result;
    public String message;
    public T payload;
}
