// Stands in for the unserved com.fastlib library: tells a listener of screen on/off, unlock and the home key.
package com.fastlib.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MyBroadcastReceiver extends BroadcastReceiver {
    private final Context mContext;
    private ScreenStateListener mListener;

    public MyBroadcastReceiver(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Registered on the application context, so it keeps listening while the app runs
     */
    public void startObserver(ScreenStateListener listener) {
        mListener = listener;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mContext.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action))
            mListener.onScreenOn();
        else if (Intent.ACTION_SCREEN_OFF.equals(action))
            mListener.onScreenOff();
        else if (Intent.ACTION_USER_PRESENT.equals(action))
            mListener.onUserPresent();
        else if ("homekey".equals(intent.getStringExtra("reason")))
            mListener.onHomePressed();
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();

        void onHomePressed();
    }
}
