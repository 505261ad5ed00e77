/*
 * Builds an ACMsg through a chained API and sends it. create() sets the message name, each put()
 * adds a key/value pair and returns the same builder, and start() or startWithoutSign() passes the
 * message to AC.sendToService or AC.sendToServiceWithoutSign with fixed arguments.
 */
package com.melnovex.smartlock.common.utils;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACMsg;

public class ACRequest
{
    private ACMsg mMsg;

    /**
     * Private, so instances come only from create().
     */
    private ACRequest(String name)
    {
        mMsg = new ACMsg();
        mMsg.setName(name);
    }

    public <T> ACRequest put(String key,T v)
    {
        mMsg.put(key,v);
        return this;
    }

    public static ACRequest create(String name)
    {
        return new ACRequest(name);
    }

    public void start(PayloadCallback payloadCallback)
    {
        AC.sendToService("Melnovex",1,mMsg,payloadCallback);
    }

    public void startWithoutSign(PayloadCallback payloadCallback)
    {
        AC.sendToServiceWithoutSign("Melnovex",1,mMsg,payloadCallback);
    }
}
