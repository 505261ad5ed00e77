// Stands in for the Umeng push SDK's message handler (a remote push service, not served): a notification push is
// shown as a system notification with the handler's icons and the message's title and text; a custom push does
// nothing more.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    private static final String CHANNEL_ID = "push";
    private static int sNotificationId;

    public void dealWithCustomMessage(Context context, UMessage uMessage) {
    }

    public void dealWithNotificationMessage(Context context, UMessage uMessage) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(getSmallIconId(context, uMessage))
                .setLargeIcon(getLargeIcon(context, uMessage))
                .setContentTitle(uMessage.title)
                .setContentText(uMessage.text)
                .setAutoCancel(true);
        manager.notify(++sNotificationId, builder.build());
    }

    public Bitmap getLargeIcon(Context context, UMessage uMessage) {
        return null;
    }

    public int getSmallIconId(Context context, UMessage uMessage) {
        return context.getApplicationInfo().icon;
    }
}
