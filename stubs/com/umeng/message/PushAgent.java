// Stands in for the Umeng push SDK's PushAgent (a remote push service, not served): one agent per application
// (that is, per process) keeps the message handler and the aliases set on it; the cloud stand-in delivers a push
// to an alias through sendToAlias, which reaches the handler on the main thread while that alias is set.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.HashSet;
import java.util.Set;

public class PushAgent {
    private static PushAgent sInstance;
    private final Context mContext;
    private final Set<String> mAliases = new HashSet<>();
    private UmengMessageHandler mHandler;

    private PushAgent(Context context) {
        mContext = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext)
            sInstance = new PushAgent(appContext);
        return sInstance;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mHandler = handler;
    }

    public void setAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        synchronized (mAliases) {
            mAliases.add(alias);
        }
        callBack.onMessage(true, "alias " + alias + " (" + aliasType + ") set");
    }

    public void deleteAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        boolean removed;
        synchronized (mAliases) {
            removed = mAliases.remove(alias);
        }
        callBack.onMessage(removed, "alias " + alias + " (" + aliasType + ") " + (removed ? "deleted" : "was not set"));
    }

    /**
     * Delivers a push to the given alias: when it is set, the handler's dealWithNotificationMessage runs on the main
     * thread; otherwise the push is dropped.
     */
    public static void sendToAlias(String alias, final UMessage message) {
        final PushAgent agent;
        synchronized (PushAgent.class) {
            agent = sInstance;
        }
        if (agent == null || agent.mHandler == null)
            return;
        synchronized (agent.mAliases) {
            if (!agent.mAliases.contains(alias))
                return;
        }
        final UmengMessageHandler handler = agent.mHandler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.dealWithNotificationMessage(agent.mContext, message);
            }
        });
    }
}
