/*
 * Turns a tapped push notification into navigation, then closes at once. onCreate reads the JSON
 * payload, has SXPacketListener turn its "pack" field into a chat message, and dispatches on the
 * message target. Private and group chats first load users or the group asynchronously, then open
 * RecentMessageActivity. Publish messages go to PublishMessageCallback. Protocol messages either
 * run a school function, or open a web page, a school page or the home screen. Because finish()
 * runs before the callbacks, later launches use the application context with
 * FLAG_ACTIVITY_NEW_TASK.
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

class PushNotifyActivity : ActivityBase() {
    companion object {
        private const val TAG = "PushNotifyActivity"
        private const val EXTRA_MSG = "extra_msg"
    }

    /**
     * The intent extra wins over the launching URI's query parameter of the same name. With
     * neither, the empty string makes JSONObject throw, and the catch in onCreate absorbs it.
     */
    private val msgStr by lazy {
        intent.getStringExtra(EXTRA_MSG) ?: intent.data?.getQueryParameter(EXTRA_MSG) ?: ""
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_push_notify
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e(TAG, "通知栏消息 message : $msgStr")
        try {
            val jsonObject = JSONObject(msgStr)
            val pack = IMPack()
            JsonMappingManager.fillModel(pack, jsonObject.optString("pack"))
            // A null result, or a target outside 1 to 4, leads to no navigation at all.
            val message = SXPacketListener.getInstance().processPacket(pack)
            if (message != null) {
                // target: 1 private chat, 2 group chat, 3 publish account, 4 protocol message
                when (message.target) {
                    // If the target and the runtime type disagree, the cast throws
                    // ClassCastException, which the catch below also absorbs.
                    1 -> processUMSG(message as PrivateChatMessage)
                    2 -> processGMSG(message as GroupChatMessage)
                    3 -> processPMSG(message as PublishMessage)
                    4 -> processProtocolMSG(message as ShouxinerMessage)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // This runs on success and on failure alike, so the activity never stays on screen.
            finish()
        }
    }

    private fun processUMSG(msg: PrivateChatMessage) {
        // Users come back in the order of the uid list below: index 0 is the sender and index 1 is
        // the recipient. The chat is keyed by the sender's uid with chat_type "0".
        UserManager.safeGetUsersByUidsAsync(object : AsyncCallbackWrapper<Array<User?>>() {
            override fun onComplete(users: Array<User?>?) {
                msg.fromUser = users?.get(0)
                msg.toUser = users?.get(1)
                val fromUid = msg.from
                val username = msg.fromUser?.userName ?: ""
                val intent = Intent(App.getAppContext(), RecentMessageActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("chatid", fromUid)
                intent.putExtra("chat_title", username)
                intent.putExtra("chat_type", "0")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                App.getAppContext()?.startActivity(intent)
            }
        }, arrayListOf(msg.from.toLong(), msg.to.toLong()))
    }

    private fun processGMSG(msg: GroupChatMessage) {
        // The group is looked up by id and version. If it can't be resolved, the title stays empty
        // and the chat still opens with chat_type "2". A missing id becomes 0.
        ChatGroupManager.safeGetChatGroupByGidAndGverAsync(object : AsyncCallbackWrapper<ChatGroup>() {
            override fun onComplete(group: ChatGroup?) {
                msg.group = group
                val to = msg.to
                val title = msg.group?.name ?: ""
                val intent = Intent(App.getAppContext(), RecentMessageActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("chatid", to)
                intent.putExtra("chat_title", title)
                intent.putExtra("chat_type", "2")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                App.getAppContext()?.startActivity(intent)
            }
        }, msg.to?.toLong() ?: 0L, msg.gver)
    }

    private fun processPMSG(msg: PublishMessage) {
        // A missing sender id is passed as 0.
        PublishAccountManager.safeGetPublishAccountByPidAsync(
                msg.from?.toLong() ?: 0L, PublishMessageCallback(msg)
        )
    }

    private fun processProtocolMSG(msg: ShouxinerMessage) {
        // School-function URIs are executed on the main looper by a parser backed by a
        // SchoolWebView, and no activity is started.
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
            val lowerUri = uri?.toLowerCase() ?: ""
            if (lowerUri.startsWith("http://") || lowerUri.startsWith("https://")) {
                intent.setClass(App.getAppContext(), WebViewActivity::class.java)
                val domain = DeployHelper.getDomain()
                if (!ScanQRCodeActivity.isHostInDomain(Uri.parse(uri).host ?: "", domain)) {
                    intent.putExtra("url", DeployHelper.getAPI() + "/webview/outsite?url=" + Uri.encode(uri))
                } else {
                    intent.putExtra("url", uri)
                }
            } else if (ISchoolUtil.isSchoolPage(uri)) {
                val parser = ISchoolParser.Factory.newInstance()
                val action = parser.parse(uri)
                val clazz = ISchoolPage.Factory.getInstance().getPage(action.commandName)
                // When no page is registered for the command, the intent keeps pointing at the
                // home class.
                if (clazz != null) {
                    intent.setClass(App.getAppContext(), clazz)
                    intent.putExtra("command_name", action.commandName)
                    // The cast lets the arguments travel as a single Serializable extra.
                    intent.putExtra("command_argument", action.commandArgs as Serializable)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            App.getAppContext()?.startActivity(intent)
        }
    }

    override fun init(savedInstanceState: Bundle?) {
    }
}
