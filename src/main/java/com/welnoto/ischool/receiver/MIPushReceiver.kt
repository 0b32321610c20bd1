/*
 * Receives the push registration result, keeps the registration id in a token shared across the
 * process, and logs pass-through messages. setToken sends that token to the server only while a
 * user is logged in, so a token that arrives before login reaches the server only through a later
 * setToken call.
 */
package com.welnoto.ischool.receiver

import android.content.Context
import android.util.Log
import com.welnoto.ischool.api.AppService
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

/**
 * Description: 小米推送
 */
class MIPushReceiver : PushMessageReceiver() {

    override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage?) {
        // The id is the first command argument; a null message or an empty argument list gives
        // null.
        val regId = message?.commandArguments?.firstOrNull()
        // A failed or empty registration keeps the last good token.
        if (message?.resultCode == 0L && !regId.isNullOrEmpty()) {
            token = regId
        }
    }

    override fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage?) {
        Log.i(TAG, "Push 透传消息: ${message?.content}")
    }

    companion object {
        const val TAG = "MIPushReceiver"
        /**
         * Empty until a registration succeeds; shared by every instance in the process.
         */
        var token = ""

        @JvmStatic
        fun setToken() {
            if (AppService.getInstance().isLogined) {
                AppService.getInstance().setPushToken(token, null)
            }
        }
    }
}
