package com.welnoto.ischool.mvp.module.andedu_home.home

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.header.PhoenixHeader
import com.youth.banner.Banner
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ChatActivity
import com.welnoto.ischool.activity.RecentMessageActivity
import com.welnoto.ischool.activity.ServiceListActivity
import com.welnoto.ischool.activity.WebViewActivity
import com.welnoto.ischool.base.BaseRecyclerAdapter
import com.welnoto.ischool.base.BaseRecyclerHolder
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.WrapContentLinearLayoutManager
import com.welnoto.ischool.db.UserDbService
import com.welnoto.ischool.fragment.FragmentBase
import com.welnoto.ischool.im.NettyPushService
import com.welnoto.ischool.im.model.ReadMessage
import com.welnoto.ischool.im.model.RecentContact
import com.welnoto.ischool.model.NewAdModel
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.model.User
import com.welnoto.ischool.mvp.module.andedu_home.HostController
import com.welnoto.ischool.mvp.module.andedu_home.home.edit.AppEditActivity
import com.welnoto.ischool.mvp.module.home.BannerGlideImageLoader
import com.welnoto.ischool.mvp.module.home.HomeCategoryAdapter
import com.welnoto.ischool.util.BroadcastUtil
import com.welnoto.ischool.util.ScreenUtil
import com.welnoto.ischool.util.ToastyUtil

import kotlinx.android.synthetic.main.fragment_edu_home.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class HomeFragment : FragmentBase(), HomeFragmentContract.View {

    var hostController: HostController? = null

    private val presenter by lazy { HomeFragmentPresenter(this) }

    private val messageReceiver by lazy { MessageReceiver() }

    private var canRefresh = false

    override fun init(savedInstanceState: Bundle?) {
        // Marks the views as bound, so refresh() called before init does nothing.
        canRefresh = true
        refresh_layout.setOnRefreshListener {
            // Without a host controller, menus are requested for group 0.
            presenter.getMenus(hostController?.getCurrentGroupId() ?: 0L)
            presenter.getMessage()
        }
        refresh_layout.setRefreshHeader(PhoenixHeader(context))
        refresh_layout.setPrimaryColorsId(R.color.main_color_cmhschool)

        menu_view.adapter = categoryAdapter
        menu_view.layoutManager = WrapContentLinearLayoutManager(context)
        categoryAdapter.setTitleIconListener {
            startActivityForResult<AppEditActivity>(REQUEST_CODE,
                    "extra_gid" to hostController?.getCurrentGroupId())
        }
        banner.setImageLoader(BannerGlideImageLoader())
        // Banner height follows screen width, e.g. 1080 px wide gives 432 px high.
        banner.layoutParams.height = (ScreenUtil.getScreenWidth(activity) * BANNER_RATIO).toInt()

        initNewMsgView()

        // Pushed updates reload the messages and red dots. Unregistered in onDestroy.
        BroadcastUtil.registerReceiver(messageReceiver, IntentFilter("com.welnoto.ischool.im.PushEvent.UpdateMainPage"))
    }

    override fun onStart() {
        super.onStart()
        // The banner rotates only while the fragment is started.
        banner.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        banner.stopAutoPlay()
    }

    override fun onResume() {
        super.onResume()
        updateNewMessage()
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.fragment_edu_home
    }

    override fun onFirstUserVisible() {

    }

    override fun onUserVisible() {

    }

    override fun onUserInvisible() {

    }

    override fun onFirstUserInVisible() {

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unSubscribe()
        // Pairs with the registration in init.
        BroadcastUtil.unregisterReceiver(messageReceiver)
    }

    override fun showError(msg: String) {
        ToastyUtil.showError(msg)
    }

    override fun hideSwipeLoading() {
        refresh_layout.finishRefresh()
    }

    private val menus = mutableListOf<NewMenuModel>()
    private val categoryAdapter by lazy { HomeCategoryAdapter(context,
            resources.getString(R.string.icon_other)) }
    private val messages = mutableListOf<RecentContact>()
    private val msgAdapter by lazy { MessageAdapter() }

    override fun setMessage(msgList: List<RecentContact>) {
        messages.clear()
        messages.addAll(msgList)
        msgAdapter.notifyDataSetChanged()
        // With no messages, both the strip and its title are hidden.
        if (messages.isEmpty()) {
            msg_view.visibility = View.GONE
            msg_title.showTips()
            msg_title.visibility = View.GONE
        } else {
            msg_view.visibility = View.VISIBLE
            msg_title.hideTips()
            msg_title.visibility = View.VISIBLE
        }
    }

    override fun setUnreadMessageUids(uids: List<Long>) {
        menus.forEach {
            for (item in it.list) {
                item.showRed = uids.contains(item.uid)
            }
        }
        categoryAdapter.setData(menus)
    }

    /**
     * Menus are not pushed to the adapter here; setUnreadMessageUids does that after it marks red
     * dots, so the menu list shows only once that lookup returns.
     */
    override fun setMenus(menuList: List<NewMenuModel>) {
        menus.clear()
        menus.addAll(menuList)
        presenter.getUnreadMessageUids()
        bottom_bar.visibility = View.VISIBLE
    }

    /**
     * Clears the list so a later unread-uid result does not bring back the previous menus.
     */
    override fun setNoMenus() {
        menus.clear()
        categoryAdapter.setData(null)
    }

    override fun hideBanner() {
        banner.visibility = View.GONE
    }

    override fun setBanner(banners: List<NewAdModel>) {
        banner.visibility = View.VISIBLE
        // Only the first four ads are shown. The click index is a position among those four, so
        // banners[it] stays in range.
        banner.setImages(banners.take(4).map { it.image })
        banner.setOnBannerListener {
            val banner = banners[it]
            // Ads with an empty url do nothing when tapped.
            if (banner.url.isNotEmpty()) {
                startActivity<WebViewActivity>(
                        "title" to banner.title,
                        "url" to banner.url)
            }
        }
        banner.start()
    }

    private fun initNewMsgView() {
        msg_title.setIconTextClickListener {
            startActivity<RecentMessageActivity>()
        }

        msg_view.adapter = msgAdapter
        msg_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        msg_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only acts when the strip is wider than the view. A short list that cannot scroll
                // never opens the full list.
                if (msg_view.canScrollHorizontally(1)
                        || msg_view.canScrollHorizontally(-1)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Scrolled to the right end: open the full message list
                        if (!msg_view.canScrollHorizontally(1)) {
                            startActivity<RecentMessageActivity>()
                        }
                    }
                }
            }
        })
        msgAdapter.setOnItemClickListener { parent, v, position ->
            openConversation(requireContext(), messages[position])
        }
    }

    inner class MessageAdapter : BaseRecyclerAdapter<RecentContact>(context, messages, R.layout.layout_item_new_message) {

        override fun convert(holder: BaseRecyclerHolder?, item: RecentContact?, position: Int, isScrolling: Boolean) {
            if (item != null && holder != null) {
                holder.setAvatarByUrl(R.id.headset, item.icon)
                holder.setText(R.id.name, item.contactName)
                if (item.newMessageCount > 0) {
                    holder.setViewVisible(R.id.new_msg_count, View.VISIBLE)
                    // Counts above 99 are capped, e.g. 150 shows "99+".
                    holder.setText(R.id.new_msg_count, if (item.newMessageCount > 99) "99+" else item.newMessageCount.toString())
                } else {
                    // INVISIBLE rather than GONE keeps the badge's space, so items line up whether
                    // or not they have a count.
                    holder.setViewVisible(R.id.new_msg_count, View.INVISIBLE)
                }
            }
        }
    }

    inner class MessageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            updateNewMessage()
        }
    }

    /**
     * Every caller in this class keeps the default, so red dots are always reloaded with the
     * messages.
     */
    private fun updateNewMessage(updateRedPoint: Boolean = true) {
        presenter.getMessage()
        if (updateRedPoint) {
            presenter.getUnreadMessageUids()
        }
    }

    fun refresh() {
        if (canRefresh) {
            // Scrolls to the top first so the refresh header is visible when it opens.
            scroll_view.scrollTo(0, 0)
            refresh_layout.autoRefresh()
        }
    }

    companion object {
        private const val BANNER_RATIO = 0.4
        const val REQUEST_CODE = 0

        /**
         * Opens a conversation of the recent list, as home's strip and the full list do, and marks
         * its messages read.
         */
        @JvmStatic
        fun openConversation(context: Context, contact: RecentContact) {
            // Contacts of type 1 open the service list with a User built from the contact; every
            // other type opens a chat.
            if (contact.contactType == 1) {
                try {
                    val user = User()
                    user.userName = contact.contactName
                    // A contactId that is not numeric throws here and navigation is skipped, but
                    // the read receipt and count reset below still run.
                    user.uid = contact.contactId.toLong()
                    user.icon = contact.icon
                    context.startActivity<ServiceListActivity>("data" to user)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else {
                context.startActivity<ChatActivity>("chatid" to contact.contactId, "chat_title" to contact.contactName,
                        "chat_type" to contact.contactType.toString())
            }

            // The unread lookup receives the count captured from this contact, so the reset to 0
            // below does not change which ids are reported as read.
            UserDbService.getCurrentUserInstance()?.getUnreadIdsSimpleAsync(contact.contactType,
                    contact.contactId, contact.newMessageCount, object: AsyncCallbackWrapper<List<Long>>() {
                override fun onComplete(ids: List<Long>?) {
                    if (ids != null && ids.isNotEmpty()) {
                        // 已读状态回复
                        val readMsg = ReadMessage().also {
                            // Copies the ids into the LongArray that ReadMessage carries.
                            it.id = LongArray(ids.size)
                            ids.forEachIndexed { index, id ->
                                it.id[index] = id
                            }
                        }
                        NettyPushService.send(context, readMsg)
                    }
                }
            })

            UserDbService.getCurrentUserInstance()?.updateRecentContactNewMessageCountAsync(contact.contactType,
                    contact.contactId, 0, null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK result reloads the page, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            refresh()
        }
    }

}
