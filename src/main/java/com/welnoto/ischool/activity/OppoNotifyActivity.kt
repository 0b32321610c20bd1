/*
 * Handles a tapped push notification and opens the screen it points to. The JSON string in the
 * extra_msg extra holds a pack field, which is mapped into an IMPack, turned into a message by
 * SXPacketListener and routed by its target to one handler. Private and group chats look up the
 * users or group asynchronously and then start RecentMessageActivity. Publish-account messages
 * hand off to PublishMessageCallback. Protocol messages either run a school function or open the
 * home, web or school page. The activity finishes in onCreate whatever happens, so each screen is
 * started from the application context with FLAG_ACTIVITY_NEW_TASK.
 */
package com.welnoto.ischool.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.welnoto.ischool.App
import com.welnoto.ischool.R
import com.welnoto.ischool.biz.ChatGroupManager
import com.welnoto.ischool.biz.PublishAccountManager
import com.welnoto.ischool.biz.UserManager
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.config.getHomeClass
import com.welnoto.ischool.im.SXPacketListener
import com.welnoto.ischool.im.model.ChatGroup
import com.welnoto.ischool.im.model.GroupChatMessage
import com.welnoto.ischool.im.model.IMPack
import com.welnoto.ischool.im.model.PrivateChatMessage
import com.welnoto.ischool.im.model.PublishMessage
import com.welnoto.ischool.im.model.ShouxinerMessage
import com.welnoto.ischool.model.User
import com.welnoto.ischool.net.json.JsonMappingManager
import com.welnoto.ischool.scheme.ISchoolPage
import com.welnoto.ischool.scheme.ISchoolParser
import com.welnoto.ischool.scheme.ISchoolUtil
import com.welnoto.ischool.util.DeployHelper
import com.welnoto.ischool.webview.SchoolWebView
import org.json.JSONObject
import java.io.Serializable

/**
 * oppo推送消息：解析透传消息并跳转到对应页面，随后销毁
 *
 */
class OppoNotifyActivity : ActivityBase() {

    /**
     * Key of the intent extra that carries the raw push payload.
     */
    companion object {
        private const val EXTRA_MSG = "extra_msg"
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_push_notify
    }

    /**
     * Left empty; all the work happens in onCreate.
     */
    override fun init(savedInstanceState: Bundle?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.w("OppoPushService", "透传消息 message : " + intent.getStringExtra(EXTRA_MSG))
        try {
            // A missing extra or malformed JSON throws here and lands in the catch, and finish()
            // still runs.
            val root = JSONObject(intent.getStringExtra(EXTRA_MSG))
            val pack = IMPack()
            JsonMappingManager.fillModel(pack, root.optString("pack"))

            val msg = SXPacketListener.getInstance().processPacket(pack)

            // A null message, or a target outside 1 to 4, opens nothing; a message whose class
            // does not match its target fails the cast and is caught below.
            if (msg != null) {
                // 1 单聊，2 群聊，3 公众号，4 协议消息
                when (msg.target) {
                    1 -> processUMSG(msg as PrivateChatMessage)
                    2 -> processGMSG(msg as GroupChatMessage)
                    3 -> processPMSG(msg as PublishMessage)
                    4 -> processProtocolMSG(msg as ShouxinerMessage)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs on success and failure alike, so this activity never stays on screen; the async
            // callbacks start their screens without it.
            finish()
        }
    }

    private fun processUMSG(msg: PrivateChatMessage) {
        // Users are requested for the sender and receiver uids in that order, so index 0 is taken
        // as the sender and index 1 as the receiver; a null array leaves both null and the title
        // empty.
        UserManager.safeGetUsersByUidsAsync(object : AsyncCallbackWrapper<Array<User>>() {
            override fun onComplete(users: Array<User>?) {
                msg.fromUser = users?.get(0)
                msg.toUser = users?.get(1)
                val fromUid = msg.from
                val opponentName = msg.fromUser?.userName ?: ""

                val personMsg = Intent(App.getAppContext(), RecentMessageActivity::class.java)
                personMsg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                personMsg.putExtra("chatid", fromUid)
                personMsg.putExtra("chat_title", opponentName)
                // chat_type 0 marks a private chat whose chatid is the sender uid; the group
                // handler uses 2 and the publish-account callback uses 1.
                personMsg.putExtra("chat_type", "0")
                App.getAppContext()?.startActivity(personMsg)
            }
        }, arrayListOf(msg.from.toLong(), msg.to.toLong()))
    }

    private fun processGMSG(msg: GroupChatMessage) {
        // The group is looked up by id and version; a null msg.to falls back to id 0.
        ChatGroupManager.safeGetChatGroupByGidAndGverAsync(object : AsyncCallbackWrapper<ChatGroup>() {
            override fun onComplete(group: ChatGroup?) {
                msg.group = group
                val groupId = msg.to
                val groupName = msg.group?.name ?: ""

                val groupMsg = Intent(App.getAppContext(), RecentMessageActivity::class.java)
                groupMsg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                groupMsg.putExtra("chatid", groupId)//chatid为groupid
                groupMsg.putExtra("chat_title", groupName)
                groupMsg.putExtra("chat_type", "2")
                App.getAppContext()?.startActivity(groupMsg)
            }
        }, msg.to?.toLong() ?: 0L, msg.gver)
    }

    private fun processPMSG(msg: PublishMessage) {
        // A null sender falls back to publish-account id 0, and opening the conversation is left
        // to PublishMessageCallback.
        PublishAccountManager.safeGetPublishAccountByPidAsync(msg.from?.toLong() ?: 0L, PublishMessageCallback(msg))
    }

    private fun processProtocolMSG(msg: ShouxinerMessage) {
        // School function uris are posted to the main looper and executed by a new parser that
        // uses a fresh SchoolWebView as its function implementation.
        if (ISchoolUtil.isSchoolFunction(msg.uri)) {
            Handler(Looper.getMainLooper()).post {
                val parser = ISchoolParser.Factory.newInstance()
                parser.setFunctionImpl(SchoolWebView(App.getAppContext()))
                parser.execute(msg.uri)
            }
        } else if (!TextUtils.isEmpty(msg.msg)) {
            val uri = msg.uri
            val intent = Intent(App.getAppContext(), getHomeClass())
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val url = uri?.toLowerCase() ?: ""
            if (url.startsWith("http://") || url.startsWith("https://")) {
                intent.setClass(App.getAppContext(), WebViewActivity::class.java)
                var domain = DeployHelper.getDomain()
                // URLs whose host is, or lies under, the deploy domain open as given. Any other url
                // X opens as getAPI() + "/webview/outsite?url=" + X encoded.
                intent.putExtra("url", domain.let { if (ScanQRCodeActivity.isHostInDomain(Uri.parse(uri).host ?: "", it)) uri else DeployHelper.getAPI() + "/webview/outsite?url=" + Uri.encode(uri) })
            } else if (ISchoolUtil.isSchoolPage(uri)) {
                val action = ISchoolParser.Factory.newInstance().parse(uri)
                val pageClass = ISchoolPage.Factory.getInstance().getPage(action.commandName)
                // An unknown command name keeps the home class and adds no command extras.
                if (pageClass != null) {
                    intent.setClass(App.getAppContext(), pageClass)
                    intent.putExtra("command_name", action.commandName)
                    intent.putExtra("command_argument", action.commandArgs as Serializable)
                }
            }
            App.getAppContext()?.startActivity(intent)
        }
    }
}
