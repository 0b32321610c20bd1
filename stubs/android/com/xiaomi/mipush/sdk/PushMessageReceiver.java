// Stand-in for MiPush's PushMessageReceiver (not served): hands a register result or a message sent
// to the app to the matching callback.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra(MiPushClient.EXTRA);
        // Unlike MiPush, a register result reaches only onReceiveRegisterResult, not
        // onCommandResult, and onNotificationMessageArrived is never called.
        if (message instanceof MiPushCommandMessage) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) message);
        } else if (!(message instanceof MiPushMessage)) {
            return;
        } else if (((MiPushMessage) message).notified) {
            onNotificationMessageClicked(context, (MiPushMessage) message);
        } else {
            onReceivePassThroughMessage(context, (MiPushMessage) message);
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }
}
