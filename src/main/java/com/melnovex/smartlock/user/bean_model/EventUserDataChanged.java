package com.melnovex.smartlock.user.bean_model;

/**
 * 用户数据改变事件
 */
public class EventUserDataChanged
{
}
