/*
 * Receives Vivo push callbacks and, through setToken, uploads the Vivo client's current
 * registration id while a user is logged in.
 */
package com.welnoto.ischool.receiver

import android.content.Context
import android.util.Log
import com.vivo.push.PushClient
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import com.welnoto.ischool.App
import com.welnoto.ischool.api.AppService

/**
 * Description: Vivo 消息回调
 */
class VivoPushReceiver : OpenClientPushMessageReceiver() {

    companion object {
        private const val TAG = "VivoPushReceiver"

        @JvmStatic
        fun setToken() {
            if (AppService.getInstance().isLogined) {
                AppService.getInstance().setPushToken(PushClient.getInstance(App.getAppContext()).regId, null)
                Log.i(TAG, "token: ${PushClient.getInstance(App.getAppContext()).regId}")
            }
        }
    }

    /**
     * The id received here is only logged; the upload happens in setToken, which reads the id from
     * PushClient.
     */
    override fun onReceiveRegId(context: Context?, id: String?) {
        Log.i(TAG, "Vivo onReceiveRegId: $id")
    }

}
