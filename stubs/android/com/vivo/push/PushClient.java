// Stand-in for vivo push's PushClient (not served; the phone's push service): turning push on makes
// a reg id once, keeps it, and tells the app's receiver and the listener.
package com.vivo.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushClient {
    @SuppressLint("StaticFieldLeak")
    private static PushClient instance;
    private final Context context;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient(context);
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE);
    }

    public String getRegId() {
        return prefs().getString("reg_id", null);
    }

    public void turnOnPush(IPushActionListener listener) {
        if (getRegId() == null) prefs().edit().putString("reg_id", UUID.randomUUID().toString()).apply();
        context.sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE")
                .setPackage(context.getPackageName()).putExtra("reg_id", getRegId()));
        listener.onStateChanged(0);
    }
}
