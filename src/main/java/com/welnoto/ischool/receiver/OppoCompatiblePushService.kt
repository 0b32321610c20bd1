/*
 * Handles Heytap data messages through the compatible callback service and logs their content
 * after the base class has processed them. It also offers a static setToken that uploads the
 * Heytap register id while a user is logged in.
 */
package com.welnoto.ischool.receiver

import android.content.Context
import android.util.Log
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService
import com.welnoto.ischool.api.AppService

/**
 * Description: Oppo 兼容类型的消息回调
 */
class OppoCompatiblePushService : CompatibleDataMessageCallbackService() {

    companion object {
        const val TAG = "OppoPushService"

        /**
         * JvmStatic lets Java callers call setToken on the class directly; the register id is read
         * at call time, not cached.
         */
        @JvmStatic
        fun setToken() {
            if (AppService.getInstance().isLogined) {
                AppService.getInstance().setPushToken(HeytapPushManager.getRegisterID(), null)
            }
        }
    }

    override fun processMessage(context: Context?, dataMessage: DataMessage?) {
        super.processMessage(context, dataMessage)
        Log.i(TAG, "command message : " + dataMessage?.content)
    }
}
