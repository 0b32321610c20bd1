/*
 * Covers the home tab's view and presenter calls: recent messages, the uids of accounts with
 * unread messages, a class's app groups with an empty state, and a banner that can be hidden.
 */
package com.welnoto.ischool.mvp.module.andedu_home.home

import com.welnoto.ischool.im.model.RecentContact
import com.welnoto.ischool.model.NewAdModel
import com.welnoto.ischool.model.NewMenuModel

interface HomeFragmentContract {
    interface View {
        fun showError(msg: String)
        fun hideSwipeLoading()
        fun setMessage(msgList: List<RecentContact>)
        fun setUnreadMessageUids(uids: List<Long>)
        fun setMenus(menuList: List<NewMenuModel>)
        fun setNoMenus()
        fun hideBanner()
        fun setBanner(banners: List<NewAdModel>)
    }

    interface Presenter {
        fun subscribe()
        fun unSubscribe()
        fun getMessage()
        fun getUnreadMessageUids()
        fun getMenus(gid: Long)
    }
}
