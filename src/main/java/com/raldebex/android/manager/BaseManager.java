package com.raldebex.android.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.raldebex.android.GlobalApplication;

/**
 * A manager bound at start (GlobalApplication.initManager) to the listeners it serves.
 */
public abstract class BaseManager {
    private static final String CHANNEL_ID = "message";

    public abstract void bindListener();

    public abstract void unBindListener();

    /**
     * Builds the notification; from Android 8 on it goes to the app's message channel.
     */
    protected Notification createNotification(Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) GlobalApplication.getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
        return builder.build();
    }
}
