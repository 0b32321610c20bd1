/*
 * Checks the entered password by calling setUserInfoAsync with it as the third argument and every
 * other argument empty or null, then reports the outcome to the view. A result code of 0 counts as
 * success. Any other result, including null, becomes a formatted error message, and a transport
 * error passes on its exception message. The handle returned by the call is kept so that
 * unSubscribe can cancel a pending request.
 */
package com.welnoto.ischool.mvp.module.password

import com.welnoto.ischool.R
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.util.ResourceHelper

class CheckPasswordPresenterImpl(val view: CheckPasswordContract.CheckPasswordView) : CheckPasswordContract.CheckPasswordPresenter {

    /**
     * Holds only the latest request; a second checkPWD replaces it, so unSubscribe cancels only
     * the most recent one.
     */
    private var asyncResult: IAsyncResult? = null
    override fun subscribe() {
    }

    override fun unSubscribe() {
        asyncResult?.cancel()
    }

    override fun checkPWD(pwd: String) {
        asyncResult = AppService.getInstance().setUserInfoAsync("", "", pwd, "", null, "",
            "", object : IAsyncCallback<ApiResult> {
                override fun onComplete(result: ApiResult?) {
                    if (result != null && result.resultCode == 0) {
                        view.success()
                    } else {
                        // A missing message is replaced with an empty string before being
                        // formatted into set_password_old_check_error.
                        val resultMsg = if (result?.resultMsg != null) result.resultMsg!! else ""
                        val errorString = ResourceHelper.getString(R.string.set_password_old_check_error,
                                resultMsg)
                        view.showError(errorString)
                    }
                }

                override fun onError(error: IAsyncCallback.ErrorInfo?) {
                    // When the error, its exception or its message is missing, an empty string is
                    // passed to showError.
                    val errorString = if (error?.error != null) error.error!!.message ?: "" else ""
                    view.showError(errorString)
                }

            })
    }

}
