/*
 * Generic wrapper pairing a ThirdServerResponseStatus with a typed data body.
 */
package com.melnovex.smartlock.common.bean;

public class ThirdServerResponse<T>
{
    public ThirdServerResponseStatus status;
    public T data;
}
