/*
 * Receives Huawei push token updates and pass-through messages. Non-empty tokens are cached in the
 * companion, and setToken later uploads the cached value, but only while a user is logged in.
 * Messages are only logged.
 */
package com.welnoto.ischool.receiver

import android.os.Bundle
import android.util.Log
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.welnoto.ischool.api.AppService

/**
 * Description: 华为推送
 */
class HWMessageService : HmsMessageService() {

    override fun onNewToken(token: String?) {
        updateToken(token)
    }

    override fun onNewToken(token: String?, bundle: Bundle?) {
        updateToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        message?.apply {
            Log.i(TAG, "Push 透传消息: ${data}")
        }
    }

    /**
     * Null or empty tokens are ignored, so a token already cached is not overwritten.
     */
    private fun updateToken(token: String?) {
        if(!token.isNullOrEmpty()) {
            Log.i(TAG, "token: $token")
            Companion.token = token
        }
    }

    companion object {

        const val TAG = "HWMessageService"
        /**
         * Stays empty until the first non-empty token arrives.
         */
        var token = ""

        fun setToken() {
            if (AppService.getInstance().isLogined) {
                AppService.getInstance().setPushToken(token, null)
            }
        }
    }
}
