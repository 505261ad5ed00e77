/*
 * Holds the open_unread and warn_unread counts for one device_id.
 */
package com.melnovex.smartlock.device.bean;

public class ResponseUnreadCount {

    public int open_unread;
    public int warn_unread;
    public int device_id;
}
