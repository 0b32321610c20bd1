/*
 * Wraps LocalBroadcastManager on the application context, so broadcasts reach only receivers
 * registered through it within this process. Unregistering needs the same receiver object that was
 * registered.
 */
package com.welnoto.ischool.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welnoto.ischool.App;

/**
 * Broadcasts inside the app.
 */
public class BroadcastUtil {
    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(App.getAppContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(App.getAppContext()).unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(App.getAppContext()).sendBroadcast(intent);
    }
}
