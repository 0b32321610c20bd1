/*
 * Asks the user to re-enter the current password before a new one can be set. The title bar's Next
 * button stays hidden while the field is empty, and when tapped it hands the text to the
 * presenter. On failure, showError clears the field. On success, SetPasswordActivity opens for a
 * result with the current user's mobile. The returned password updates both the in-memory user and
 * the saved login config before this screen closes; a cancelled result closes it without changes.
 */
package com.welnoto.ischool.mvp.module.password

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.config.AppConfig
import com.welnoto.ischool.extension.showSKB
import com.welnoto.ischool.util.ToastyUtil
import kotlinx.android.synthetic.main.activity_check_password.*
import org.jetbrains.anko.startActivity

/**
 * desc 验证登录密码
 */
class CheckPasswordActivity : ActivityBase(), CheckPasswordContract.CheckPasswordView {

    companion object {
        /**
         * Request code for the set-password screen; onActivityResult acts on it only after the
         * cancel check.
         */
        const val REQUEST_CODE_SET_PASSWORD = 1001
        fun start(context: Context) {
            context.startActivity<CheckPasswordActivity>()
        }
    }

    private val presenter by lazy { CheckPasswordPresenterImpl(this) }

    override fun getContentViewLayoutID():Int {
        return R.layout.activity_check_password
    }

    override fun init(savedInstanceState: Bundle?) {

        titleBar.setLeftButtonAsFinish(this)
        titleBar.setRightButtonText(getString(R.string.next))
        titleBar.setRightButtonOnClickListener {
            presenter.checkPWD(new_pwd_edit.text.toString())
        }
        // Starts hidden because the field is empty on entry; the watcher below toggles it.
        titleBar.setRightButtonTextVisibility(View.INVISIBLE)
        new_pwd_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Visibility follows whether the field holds any text, so this button does not
                // call checkPWD with an empty field.
                if (s.toString().isNotEmpty()) {
                    titleBar.setRightButtonTextVisibility(View.VISIBLE)
                } else {
                    titleBar.setRightButtonTextVisibility(View.INVISIBLE)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        showSKB(new_pwd_edit)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unSubscribe()
    }

    override fun showError(errorString: String) {
        // Clearing the field also fires afterTextChanged, which hides the Next button again until
        // new input arrives.
        new_pwd_edit.setText("")
        ToastyUtil.showError(errorString)
    }

    override fun success() {
        // A missing user or mobile becomes an empty string passed to SetPasswordActivity.
        val phone = AppService.getInstance()?.currentUser?.mobile
        SetPasswordActivity.startForResult(this, REQUEST_CODE_SET_PASSWORD, phone ?: "", SetPasswordActivity.Source.CHANGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any cancelled result, whatever the request code, closes this screen, so backing out of
        // the set-password step also leaves the check screen.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish()
            return
        }

        when(requestCode){
            REQUEST_CODE_SET_PASSWORD -> {
                // An empty or missing extra is treated as failure: a toast is shown and nothing is
                // saved, but the screen still finishes.
                val password = data?.getStringExtra("set_password.password") ?: ""
                if (password.isNotEmpty()){
                    AppService.getInstance().currentUser?.let {
                        it.password = password
                        AppConfig.getInstance().lastLoginUserPwd = password
                        // save() runs after the assignment, so the persisted config includes the
                        // new password.
                        AppConfig.getInstance().save()
                    }
                }
                else{
                    ToastyUtil.showError(getString(R.string.bind_moblie_toast4))
                }
                finish()
            }
        }

    }

}
