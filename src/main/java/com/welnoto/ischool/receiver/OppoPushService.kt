/*
 * Logs the content of Heytap pass-through data messages after the base service has handled them; a
 * null message logs the text null.
 */
package com.welnoto.ischool.receiver

import android.content.Context
import android.util.Log
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.DataMessageCallbackService

/**
 * Description: Oppo 透传消息回调
 */
class OppoPushService : DataMessageCallbackService() {
    override fun processMessage(context: Context?, dataMessage: DataMessage?) {
        super.processMessage(context, dataMessage)
        Log.i("OppoPushService", "command message : " + dataMessage?.content)
    }
}
