/*
 * Opens the publish-account conversation once the account's messages arrive. The account fields
 * are copied into a User, with empty strings and uid 0 when pa or a field is null. That User is
 * passed as data with chat_type 1 to RecentMessageActivity, and a null result starts nothing.
 */
package com.welnoto.ischool.activity

import android.content.Intent
import com.welnoto.ischool.App
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.im.model.PublishAccount
import com.welnoto.ischool.model.ServiceChatMessage
import com.welnoto.ischool.model.User
import java.io.Serializable

/**
 * 公众号消息回调：拿到消息后打开公众号会话页
 *
 */
class PublishAccountResultCallback(private val pa: PublishAccount?) : AsyncCallbackWrapper<ApiDataResult<List<ServiceChatMessage>>>() {
    override fun onComplete(result: ApiDataResult<List<ServiceChatMessage>>?) {
        val account = User()
        account.userName = pa?.name ?: ""
        account.uid = pa?.pid ?: 0L
        account.signature = pa?.introduction ?: ""
        account.icon = pa?.logo ?: ""
        if (result != null) {
            val intent = Intent(App.getAppContext(), RecentMessageActivity::class.java)
            // The activity is started from the application context, so it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("data", account as Serializable)
            // Only the first message of the first entry is passed on; with none, the conversation
            // opens without one.
            intent.putExtra("message", result.data?.firstOrNull()?.messageList?.firstOrNull())
            intent.putExtra("chat_type", "1")
            App.getAppContext()?.startActivity(intent)
        }
    }
}
