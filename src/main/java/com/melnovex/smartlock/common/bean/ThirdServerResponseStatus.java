/*
 * Plain data holder for a status: a code string, success flag and message.
 */
package com.melnovex.smartlock.common.bean;

public class ThirdServerResponseStatus
{
    public String code;
    public boolean success;
    public String message;
}
