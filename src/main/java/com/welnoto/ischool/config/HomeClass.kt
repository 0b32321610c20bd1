package com.welnoto.ischool.config

import com.welnoto.ischool.mvp.module.andedu_home.AndEduHomeActivity

/**
 * The screen that opens after login.
 */
fun getHomeClass(): Class<*> = AndEduHomeActivity::class.java
