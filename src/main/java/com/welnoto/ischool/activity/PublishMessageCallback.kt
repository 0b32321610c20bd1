package com.welnoto.ischool.activity

import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.im.model.PublishAccount
import com.welnoto.ischool.im.model.PublishMessage

/**
 * Given the account that sent msg, asks for its messages and opens its conversation.
 */
class PublishMessageCallback(private val msg: PublishMessage) : AsyncCallbackWrapper<PublishAccount>() {
    override fun onComplete(account: PublishAccount?) {
        AppService.getInstance().getPublishMessagesAsync(msg.from?.toLong() ?: 0L, PublishAccountResultCallback(account))
    }
}
