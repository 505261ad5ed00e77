/*
 * Plain data holder exposing a single public hotline string.
 */
package com.melnovex.smartlock.common.bean;

public class ResponseHotline
{
    public String hotline;
}
