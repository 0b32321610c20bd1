// Stand-in for vivo push's OpenClientPushMessageReceiver (not served): hands the reg id sent by
// PushClient to onReceiveRegId.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        onReceiveRegId(context, intent.getStringExtra("reg_id"));
    }

    public abstract void onReceiveRegId(Context context, String regId);
}
