package com.welnoto.ischool.mvp.module.andedu_home

import com.welnoto.ischool.model.Group

interface AndEduHomeContract {
    interface View {
        fun setGroups(groups: List<Group>)
        fun noGroup()
        fun updateGroup(group: Group)
        fun showError(msg: String)
    }

    interface Presenter {
        fun subscribe()
        fun unSubscribe()
        /** Without selectFirst the saved class stays chosen while the user still belongs to it. */
        fun getGroups(selectFirst: Boolean = true)
        fun saveGroup(group: Group)
    }
}
