/*
 * Supplies the name rules to EditInfoActivity: validation of the typed text, the server call that
 * saves it, and how the saved value is written back to the logged-in user.
 */
package com.welnoto.ischool.mvp.module.userinfo

import com.welnoto.ischool.R
import com.welnoto.ischool.activity.EditInfoActivity
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.model.LoginUser
import com.welnoto.ischool.util.TextUtil
import com.welnoto.ischool.util.ToastyUtil

/**
 * Edits the user's name ("name" in and out): 2 to 8 Chinese characters.
 */
class EditNameActivity : EditInfoActivity("name", R.string.edit_name_title) {

    override fun check(text: String): Boolean {
        // isChinese is checked first, so a text failing it gets that warning whatever its length;
        // only a text passing it can get the length warning, for example one of a single character
        // or of nine.
        val warning = when {
            !TextUtil.isChinese(text) -> R.string.edit_name_activity_toast_chinese_name
            text.length !in 2..8 -> R.string.edit_name_activity_toast_name_length
            else -> return true
        }
        ToastyUtil.showWarning(getString(warning))
        return false
    }

    override fun save(text: String, callback: IAsyncCallback<ApiResult>) {
        AppService.getInstance().setRealNameAsync(text, callback)
    }

    override fun keep(user: LoginUser, text: String) {
        user.userName = text
    }
}
