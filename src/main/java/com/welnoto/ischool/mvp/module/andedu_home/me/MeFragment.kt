/*
 * Fills the me tab with the current user's avatar, name and mobile number as soon as the view is
 * set up.
 */
package com.welnoto.ischool.mvp.module.andedu_home.me

import android.os.Bundle
import com.welnoto.ischool.R
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.fragment.FragmentBase
import com.welnoto.ischool.util.GlideUtil
import kotlinx.android.synthetic.main.fragment_edu_me.*

/**
 * The "me" tab: the logged-in user.
 */
class MeFragment : FragmentBase() {
    override fun getContentViewLayoutID() = R.layout.fragment_edu_me

    override fun init(savedInstanceState: Bundle?) {
        // With no logged-in user, the views keep what the layout gives them.
        val user = AppService.getInstance().currentUser ?: return
        GlideUtil.setAvatar(user.icon, me_avatar)
        me_name.text = user.userName
        me_mobile.text = user.mobile
    }
}
