/*
 * Base activity that watches screen events from creation until destruction. The listener built by
 * timeoverListener writes "isTimeover" as "true" to shared preferences whenever the screen turns
 * off or Home is pressed. Screen-on and user-present events are ignored. Reading and clearing the
 * flag happen elsewhere.
 */
package com.melnovex.smartlock.user.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.fastlib.app.MyBroadcastReceiver;
import com.fastlib.db.SaveUtil;

public class BaseSetSafetyActivity extends AppCompatActivity {

    private Context context;

    private MyBroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so every subclass gets the receiver registered.
        // onDestroy pairs with it by unregistering.
        init();
    }


    public void init(){
        context=this;
        broadcastReceiver=new MyBroadcastReceiver(this);
        broadcastReceiver.startObserver(timeoverListener(context));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // startObserver registered it on the application context.
        getApplicationContext().unregisterReceiver(broadcastReceiver);
    }

    /**
     * 熄屏或按home键后标记超时，回到应用时弹出应用锁；应用启动时也注册它
     */
    public static MyBroadcastReceiver.ScreenStateListener timeoverListener(final Context context){
        return new MyBroadcastReceiver.ScreenStateListener() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                // Stored as the string "true", not a boolean, so readers have to compare strings.
                // Nothing in this listener ever resets it.
                SaveUtil.saveToSp(context,"isTimeover","true");
            }

            @Override
            public void onUserPresent() {
            }

            @Override
            public void onHomePressed() {
                SaveUtil.saveToSp(context,"isTimeover","true");
            }
        };
    }
}
