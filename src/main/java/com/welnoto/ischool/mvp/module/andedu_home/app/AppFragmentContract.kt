/*
 * Covers the app screen's view and presenter calls: loading a class's app groups and the filter
 * values, reading the cached apps, and narrowing them by grade, subject and category.
 */
package com.welnoto.ischool.mvp.module.andedu_home.app

import com.welnoto.ischool.model.NewMenuItemFilter
import com.welnoto.ischool.model.NewMenuModel

interface AppFragmentContract {
    interface View {
        fun showError(msg: String)
        fun hideSwipeLoading()
        fun menusStandby()
        fun setFilterMenus(menuList: List<NewMenuModel>)
        fun setFilter(filter: NewMenuItemFilter)
    }

    interface Presenter {
        fun subscribe()
        fun unSubscribe()
        fun getMenus(gid: Long)
        fun getFilter()
        fun getCacheMenuItems(): List<NewMenuModel.NewMenuItem>
        fun filterMenu(grade: Int, subject: Int, category: Int)
    }
}
