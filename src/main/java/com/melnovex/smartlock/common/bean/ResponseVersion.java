/*
 * Plain data holder with two string fields and an int androidver field.
 */
package com.melnovex.smartlock.common.bean;

public class ResponseVersion
{
    public String androidupdate;
    public String androidvername;
    public int androidver;
}
