/*
 * The presenter filters apps by a keyword, and the view receives the matching apps.
 */
package com.welnoto.ischool.mvp.module.andedu_home.app.search

import com.welnoto.ischool.model.NewMenuModel

interface SearchContract {
    interface View {
        fun updateApp(apps: List<NewMenuModel.NewMenuItem>)
    }

    interface Presenter {
        fun filter(keyword: String)
    }
}
