/*
 * Event object carrying one open/closed flag, set once in the constructor and read back through
 * isOpen().
 */
package com.melnovex.smartlock.common.bean;

/**
 * Desc:   主页的抽屉状态更改通知
 */

public class EventMainDrawerStatusChange
{
    private boolean isOpen;

    public EventMainDrawerStatusChange(boolean isOpen)
    {
        this.isOpen = isOpen;
    }

    public boolean isOpen()
    {
        return isOpen;
    }
}
