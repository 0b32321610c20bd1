/*
 * Hands out the system notification manager, first making sure the app's single high-importance
 * channel exists, so anything posted on that channel id has a channel to land in.
 */
package com.welnoto.ischool.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;

/**
 * The app's notifications and, from Android 8.0, their channel, made on first use with sound and vibration.
 */
public class NotificationUtil {
    private static final String CHANNEL_ID = "com.hkyc.shouxinparent.ischool.service";

    public static NotificationManager getNotificationManager() {
        NotificationManager manager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when it is absent, so later calls reuse it and never change
        // its settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, App.getAppContext().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
        }
        return manager;
    }

    /**
     * Goes through getNotificationManager so that, on Android 8.0 and later, the channel exists
     * before it is looked up.
     */
    public static NotificationChannel getNotificationChannel() {
        return getNotificationManager().getNotificationChannel(CHANNEL_ID);
    }
}
