package com.welnoto.ischool.activity

import android.content.Intent
import com.welnoto.ischool.App
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.im.model.PublishAccount
import com.welnoto.ischool.model.ServiceChatMessage
import com.welnoto.ischool.model.User
import java.io.Serializable

class PublishAccountResultCallback(private val account: PublishAccount?) : AsyncCallbackWrapper<ApiDataResult<List<ServiceChatMessage>>>() {
    override fun onComplete(result: ApiDataResult<List<ServiceChatMessage>>?) {
        val user = User()
        val icon = account?.logo ?: ""
        user.userName = account?.name ?: ""
        user.uid = account?.pid ?: 0L
        user.signature = account?.introduction ?: ""
        user.icon = icon
        if (result != null) {
            val intent = Intent(App.getAppContext(), RecentMessageActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("data", user as Serializable)
            intent.putExtra("message", result.data[0].messageList[0])
            intent.putExtra("chat_type", "1")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            App.getAppContext()?.startActivity(intent)
        }
    }

}
