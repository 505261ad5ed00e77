/*
 * Application entry point that sets up the cloud SDK, network timeouts, the local database
 * version, crash reporting, the global error callback, push handling and a broadcast observer in
 * onCreate, then exposes them through static fields and getters. mInstance and context stay null
 * until onCreate runs. ActivityStack is created here, before any activity starts, so every
 * activity's creation is recorded. It also provides a pictures cache folder under the external
 * cache dir and timestamped jpg files in it.
 */
package com.melnovex.smartlock.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.accloud.cloudservice.AC;
import com.accloud.common.ACConfiguration;
import com.fastlib.app.MyBroadcastReceiver;
import com.fastlib.db.FastDatabase;
import com.melnovex.smartlock.user.activity.BaseSetSafetyActivity;
import com.umeng.message.PushAgent;

import java.io.File;

public class AppApplication extends Application {
    private static final int REQUEST_CODE_PERMISSION_PHONE_STATE =3;
    public static Context context;
    public static AppApplication mInstance;

    private ActivityStack mStack;
    private GlobalCallback mGlobalCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        AC.init(this, "YOUR_MAJOR_DOMAIN", 844L);
        mInstance = this;
        context = getApplicationContext();
        mStack=new ActivityStack(this);
        ACConfiguration.CONNECT_TIMEOUT=60;
        ACConfiguration.READ_TIMEOUT=60;
        FastDatabase.getConfig().setVersion(2);
        // Only the thread running onCreate, the main thread, gets this handler; it passes the
        // throwable to CrashCollectionServer as a serializable extra and then ends the process
        // with System.exit(0).
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Intent intent=  new Intent(AppApplication.this, CrashCollectionServer.class);
                intent.putExtra(CrashCollectionServer.ARG_SER_THROWABLE,e);
                startService(intent);
                System.exit(0);
            }
        });
        mGlobalCallback=new AppGlobalCallback(this);
        PushAgent.getInstance(this).setMessageHandler(new PushMessageHandler());
        new MyBroadcastReceiver(this).startObserver(BaseSetSafetyActivity.timeoverListener(this));
    }


    public static Context getAppContext() {
        return context;
    }

    public ActivityStack getActivityStack() {
        return mStack;
    }

    public GlobalCallback getGlobalCallback() {
        return mGlobalCallback;
    }

    public File getCacheImageFolder()
    {
        File cache=new File(getExternalCacheDir(), Environment.DIRECTORY_PICTURES);
        // Created on first use, along with any missing parent folders.
        if(!cache.exists())
            cache.mkdirs();
        return cache;
    }

    public File getCacheImageFile()
    {
        File cache=getCacheImageFolder();
        // Named by System.currentTimeMillis() plus ".jpg", so two calls within the same
        // millisecond return the same path.
        return new File(cache,System.currentTimeMillis()+".jpg");
    }
}
