// Stand-in for HMS push's HmsMessageService (not served; the phone's push service): started with a
// "message_body" extra it hands on the message, otherwise the token it keeps.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import java.util.UUID;

public abstract class HmsMessageService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String body = intent == null ? null : intent.getStringExtra("message_body");
        if (body != null) {
            onMessageReceived(new RemoteMessage(body));
        } else {
            SharedPreferences prefs = getSharedPreferences("hms_push", MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString("token", token).apply();
            }
            onNewToken(token, new Bundle());
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onNewToken(String token);

    public void onNewToken(String token, Bundle bundle) {
        onNewToken(token);
    }

    public abstract void onMessageReceived(RemoteMessage message);
}
