package com.melnovex.smartlock.device.bean;

/**
 * 描述:适配成功
 */
public class EventAdaptDeviceSuccess {
}
