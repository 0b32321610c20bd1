// Stand-in for MiPush's MiPushClient (not served; the phone's push service): registering makes a reg
// id once, keeps it, and sends the result to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA = "key_message";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        if (getRegId(context) == null) prefs(context).edit().putString("reg_id", UUID.randomUUID().toString()).apply();
        MiPushCommandMessage result = new MiPushCommandMessage(Collections.singletonList(getRegId(context)), 0);
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()).putExtra(EXTRA, result));
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("reg_id", null);
    }
}
