/*
 * Tracks the app's live activities in creation order by registering lifecycle callbacks on the
 * Application: each created activity is appended and each destroyed one is removed, so the last
 * element is the most recently created activity still alive. On every resume it asks
 * PushMessageHandler for a saved device id and, if one is set, shows the open-lock dialog over the
 * resumed activity. clear() finishes every tracked activity.
 */
package com.melnovex.smartlock.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {
    /**
     * Shared by reference through getmActivity; PushMessageHandler reads its last element.
     */
    private List<Activity> mActivity;

    public ActivityStack(Application app)
    {
        mActivity= new LinkedList<>();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivity.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                /*
                    如果是恢复时且pin码未验证的情况下会弹出警告窗
                 */
                String lastId= PushMessageHandler.getLastDeviceId(activity);
                if(!TextUtils.isEmpty(lastId))
                    PushMessageHandler.showOpenLock(activity,lastId);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivity.remove(activity);
            }
        });
    }

    public List<Activity> getmActivity() {
        return mActivity;
    }

    public void clear()
    {
        // finish() only asks each activity to close; entries leave the list when
        // onActivityDestroyed runs for them.
        for(Activity activity:mActivity)
            activity.finish();
    }
}
