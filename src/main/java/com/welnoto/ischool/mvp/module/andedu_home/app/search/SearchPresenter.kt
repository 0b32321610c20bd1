package com.welnoto.ischool.mvp.module.andedu_home.app.search

import com.welnoto.ischool.model.NewMenuModel

/**
 * The apps whose name holds the keyword, in any case; none for a blank keyword.
 */
class SearchPresenter(private val view: SearchContract.View, private val apps: MutableList<NewMenuModel.NewMenuItem>) : SearchContract.Presenter {
    override fun filter(keyword: String) {
        view.updateApp(if (keyword.isBlank()) emptyList() else apps.filter { it.title.contains(keyword.trim(), true) })
    }
}
