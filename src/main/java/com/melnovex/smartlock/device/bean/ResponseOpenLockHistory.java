/*
 * Holds one lock-opening record in public fields for device, user, time and mode, with no logic.
 */
package com.melnovex.smartlock.device.bean;

public class ResponseOpenLockHistory {

    public int device_id;
    public String physical_id;
    public int utype_id;
    public int utype_show;
    public String user_name;
    public int user_code;
    public String open_time;
    public int mode_id;
    public String mode_name;
    public boolean special;
}
