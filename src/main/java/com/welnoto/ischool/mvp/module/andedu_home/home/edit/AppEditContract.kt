/*
 * Covers the app editing screen: loading a class's app groups, saving an edited app list, and
 * telling the view when editing ends.
 */
package com.welnoto.ischool.mvp.module.andedu_home.home.edit

import com.welnoto.ischool.model.NewMenuModel

interface AppEditContract {
    interface View {
        fun editFinish()
        fun setApps(apps: List<NewMenuModel>)
        fun showError(msg: String)
    }

    interface Presenter {
        fun subscribe()
        fun unSubscribe()
        fun editApps(apps: List<NewMenuModel.NewMenuItem>)
        fun getApps(gid: Long)
    }
}
