/*
 * Holds a pin and its expire_time, both kept as strings.
 */
package com.melnovex.smartlock.device.bean;

public class ResponseOpenlockCode {

    public String expire_time;
    public String pin;
}
