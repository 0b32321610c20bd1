/*
 * Shows a parent's children so that one can be picked for a chat. init sets up a two-column grid
 * and pull-to-refresh, then asks MyChildPresenter for the list. Results arrive through
 * getChildSuccess or getChildFail, and both stop the refresh spinner. With exactly one child, the
 * activity opens that child's chat and closes itself. Otherwise it fills the grid, and a tap opens
 * the chat while this screen stays open beneath it.
 */
package com.welnoto.ischool.mvp.module.leavemsg

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.activity.ChatActivity
import com.welnoto.ischool.model.NewChildInfo
import com.welnoto.ischool.util.ToastyUtil
import kotlinx.android.synthetic.main.activity_my_child.*
import org.jetbrains.anko.startActivity

/**
 * @描述  家长家校留言 孩子列表
 */
class MyChildActivity : ActivityBase(), MyChildContract.MyChildView, SwipeRefreshLayout.OnRefreshListener {
    companion object {
        fun start(context: Context) {
            context.startActivity<MyChildActivity>()
        }
    }

    private val presenter by lazy { MyChildPresenter(this) }
    /**
     * Taps pass needBack = false, so this activity is not finished when the chat opens.
     */
    private val adapter by lazy { LeaveMsgChildAdapter(ArrayList()){child-> leaveMessage(child.uid, child.username, false)} }


    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_my_child

    }

    override fun init(savedInstanceState: Bundle?) {
        titleBar.setTitle(R.string.leave_msg_child_title)
        titleBar.setLeftButtonAsFinish(this)
        child_list_recyclerView.layoutManager = GridLayoutManager(this,2)
        child_list_recyclerView.adapter = adapter
        child_list_swipeRefreshLayout.setOnRefreshListener(this)
        presenter.getChild()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unSubscribe()
    }

    override fun getChildSuccess(childList: List<NewChildInfo>) {
        hideSwipeLoading()
        // Only a size of exactly 1 skips the grid; an empty list still goes to the adapter and
        // leaves the grid blank.
        if (childList.size == 1) {
            val uid = childList[0].uid
            val username = childList[0].username
            // 进入聊天界面
            leaveMessage(uid, username)
        } else {
            adapter.setData(childList)
        }
    }

    override fun getChildFail(msg: String) {
        hideSwipeLoading()
        ToastyUtil.showWarning(msg)
    }

    /**
     * 进入留言界面
     * @param needBack  是否需要关闭当前界面
     */
    private fun leaveMessage(uid: Long, username: String, needBack: Boolean = true) {
        // The child's uid is sent as a string chat id, and the child's username becomes the chat
        // title.
        startActivity<ChatActivity>("chatid" to uid.toString(), "chat_title" to username, "chat_type" to "0")
        if (needBack) {
            finish()
        }
    }

    /**
     * 显示刷新动画
     */
    private fun showSwipeLoading() {
        child_list_swipeRefreshLayout.isRefreshing = true
    }

    /**
     * 隐藏刷新动画
     */
    private fun hideSwipeLoading() {
        // The spinner is cleared only when it is showing, so replies to the first load in init,
        // which starts no spinner, change nothing here.
        if (child_list_swipeRefreshLayout.isRefreshing) {
            child_list_swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun onRefresh() {
        showSwipeLoading()
        presenter.getChild()
    }
}
