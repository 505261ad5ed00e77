/*
 * Carries a Class value set at construction and read back through getmCla.
 */
package com.melnovex.smartlock.device.bean;

/**
* 描述:刷新事件
*/
public class EventRefresh {
    private Class mCla;

    public EventRefresh(Class cl){
        mCla=cl;
    }

    public Class getmCla() {
        return mCla;
    }

}
