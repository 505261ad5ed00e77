/*
 * Handles messages from the Umeng push SDK. Every notification push sends a refresh event to
 * MainFragment. A push whose push_type extra is "pin" records its device_id and shows
 * VerifyOpenLockDialog for it. The recorded id lives in a static field backed by shared
 * preferences, and ActivityStack checks it on each resume, so the dialog appears again whenever an
 * activity resumes while an id is set. Notification icons come from one mipmap resource.
 */
package com.melnovex.smartlock.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.fastlib.app.EventObserver;
import com.fastlib.db.SaveUtil;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.device.VerifyOpenLockDialog;
import com.melnovex.smartlock.device.bean.EventRefresh;
import com.melnovex.smartlock.home.fragment.MainFragment;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.List;

/**
 * 推送处理
 */
public class PushMessageHandler extends UmengMessageHandler{
    /**
     * Memory cache of the saved id: null means preferences have not been read yet, and an empty
     * string means they were read and held nothing.
     */
    private static String sDeviceId;
    public static final String SAVE_STR_REQUEST_OPEN_LOCK ="requestOpenLockDeviceId"; //上次请求弹出锁的设备id

    @Override
    public void dealWithCustomMessage(Context context, UMessage uMessage) {
        super.dealWithCustomMessage(context, uMessage);
        Log.w("Push message","接收到custom推送");
    }

    @Override
    public void dealWithNotificationMessage(Context context, UMessage uMessage) {
        super.dealWithNotificationMessage(context, uMessage);
        Log.w("Push message","接收到notification推送");

        // push_type and device_id are read from the message's extra map.
        String pushType=uMessage.extra.get("push_type");
        EventObserver.getInstance().sendEvent(context, new EventRefresh(MainFragment.class));
        if("pin".equals(pushType)){
            List<Activity> stacks= AppApplication.mInstance.getActivityStack().getmActivity();
            String deviceId=uMessage.extra.get("device_id");
            // Saved before the dialog is attempted, so a later resume still finds the id when it
            // cannot be shown now.
            setLastDeviceId(context,deviceId);
            // Shown at once on the most recently created activity only when it can show it now;
            // otherwise (in the background, or no activity) the next resumed activity shows it.
            if(!stacks.isEmpty()&&!((AppCompatActivity)stacks.get(stacks.size()-1)).getSupportFragmentManager().isStateSaved())
                showOpenLock(stacks.get(stacks.size()-1),deviceId);
        }
    }

    /**
     * 跳转至验证动态开锁密码
     * @param activity 调用着
     * @param deviceId 设备id
     */
    public static void showOpenLock(Activity activity,String deviceId) {
        // The activity is cast to AppCompatActivity to reach its support fragment manager, so only
        // that kind of activity can host the dialog, which is added under the tag
        // "verifyOpenLock".
        VerifyOpenLockDialog verifyOpenLockDialog = new VerifyOpenLockDialog();
        Bundle b = new Bundle();
        b.putString(VerifyOpenLockDialog.ARG_STR_DEVICE_ID, deviceId);
        verifyOpenLockDialog.setArguments(b);
        verifyOpenLockDialog.show(((AppCompatActivity)activity).getSupportFragmentManager(), "verifyOpenLock");
    }

    public static String getLastDeviceId(Activity activity)
    {
        // Only the first call reads preferences, with "" as the default; later calls on any
        // activity return the cached value.
        if(sDeviceId==null)
            sDeviceId= SaveUtil.getFromSp(activity,SaveUtil.sSpName,SAVE_STR_REQUEST_OPEN_LOCK,"");
        return sDeviceId;
    }

    /**
     * Updates the cached id that getLastDeviceId returns and saves it to preferences.
     */
    public static void setLastDeviceId(Context context,String id)
    {
        // The cache and preferences are updated together, so getLastDeviceId agrees with what was
        // saved.
        sDeviceId=id;
        SaveUtil.saveToSp(context,SAVE_STR_REQUEST_OPEN_LOCK,id);
    }

    @Override
    public Bitmap getLargeIcon(Context context, UMessage uMessage) {
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.desktop);
    }

    @Override
    public int getSmallIconId(Context context, UMessage uMessage) {
        return R.mipmap.desktop;
    }
}
