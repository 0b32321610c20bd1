// Stand-in for heytap (Oppo) push's DataMessageCallbackService (not served; the phone's push
// service): started with a "content" extra, it hands the message to processMessage.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class DataMessageCallbackService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("content")) {
            processMessage(this, new DataMessage(intent.getStringExtra("content")));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Overridden by the app; the service itself does nothing more with a message. */
    public void processMessage(Context context, DataMessage message) {
    }
}
