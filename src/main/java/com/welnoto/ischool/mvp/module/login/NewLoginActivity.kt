/*
 * Fills in the last mobile number used, logs in when the button is tapped, and may log in by
 * itself with the saved password. A successful login saves the mobile number and password in
 * AppConfig and stores the server's privacy version for the current user. It then opens the home
 * class and finishes, so going back doesn't return to this screen.
 */
package com.welnoto.ischool.mvp.module.login

import android.content.Intent
import android.os.Bundle
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.config.AppConfig
import com.welnoto.ischool.config.UserConfig
import com.welnoto.ischool.config.getHomeClass
import com.welnoto.ischool.model.LoginUser
import com.welnoto.ischool.util.ToastyUtil
import kotlinx.android.synthetic.main.activity_login.*

/**
 * The launcher: logs in with mobile and password and opens the home screen. On the first start
 * (IS_FIRST_IN, true unless a logout passes false) a saved login logs in by itself.
 */
class NewLoginActivity : ActivityBase() {
    companion object {
        const val IS_FIRST_IN = "com.welnoto.ischool.mvp.module.login.NewLoginActivity.IS_FIRST_IN"
    }

    override fun getContentViewLayoutID() = R.layout.activity_login

    override fun init(savedInstanceState: Bundle?) {
        val config = AppConfig.getInstance()
        login_mobile.setText(config.lastLoginUserName)
        // The typed mobile number is trimmed but the password is not, so spaces in a password are
        // kept.
        login_button.setOnClickListener { login(login_mobile.text.toString().trim(), login_password.text.toString()) }
        // A logout that starts this screen with IS_FIRST_IN false shows the form even when a
        // password is saved. An empty saved password also leaves the form showing.
        if (intent.getBooleanExtra(IS_FIRST_IN, true) && config.lastLoginUserPwd.isNotEmpty()) {
            login(config.lastLoginUserName, config.lastLoginUserPwd)
        }
    }

    private fun login(mobile: String, password: String) {
        // Both fields are checked before any request, so empty input never reaches the server.
        if (mobile.isEmpty() || password.isEmpty()) {
            ToastyUtil.showWarning(getString(R.string.login_input_empty))
            return
        }
        // The button is disabled while the request runs, so a second tap can't send another. Both
        // the success and the error path enable it again.
        login_button.isEnabled = false
        AppService.getInstance().loginAsync(mobile, password, object : IAsyncCallback<ApiDataResult<LoginUser>> {
            override fun onComplete(result: ApiDataResult<LoginUser>) {
                login_button.isEnabled = true
                if (result.resultCode != 0) {
                    ToastyUtil.showError(result.resultMsg)
                    return
                }
                AppConfig.getInstance().run {
                    lastLoginUserName = mobile
                    lastLoginUserPwd = password
                    save()
                }
                // A null privacy version is stored as an empty string. The step is skipped when
                // there is no current user config.
                UserConfig.getCurrentUserInstance()?.run {
                    networkPrivacyVersion = result.data.privacyVersion ?: ""
                    save()
                }
                startActivity(Intent(this@NewLoginActivity, getHomeClass()))
                finish()
            }

            // A network error shows a general message instead of the server's.
            override fun onError(error: IAsyncCallback.ErrorInfo) {
                login_button.isEnabled = true
                ToastyUtil.showError(getString(R.string.login_failed))
            }
        })
    }
}
