/*
 * Wraps a single share_code string field with no logic.
 */
package com.melnovex.smartlock.device.bean;

public class ResponseShareCode {

    public String share_code;
}
