/*
 * Checks a card number against a pattern and, if it matches, sends it to AppService with empty
 * strings for the two preceding arguments. The server's reply is turned into a view callback:
 * setSuccess with the number, or showError with a message.
 */
package com.welnoto.ischool.mvp.module.mychild.bincard_scan

import com.welnoto.ischool.App
import com.welnoto.ischool.R
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.util.ResourceHelper

class BindCardScanPresenterImpl(val view: BindCardScanContract.BindCardScanView): BindCardScanContract.BindCardScanPresenter {

    companion object {
        /**
         * The whole string must be 10 to 12 ASCII letters or digits, so "AB12345678" (10
         * characters) passes, while "12345" and "ABC-123456" fail.
         */
        const val REG = "^[0-9A-Za-z]{10,12}$"
    }

    override fun subscribe() {
    }

    private var asyncResult: IAsyncResult? = null
    override fun setCard(uid: Long, sid: Long, number: String) {
        if(!detectCard(number)) {
            view.showError(App.getAppContext().getString(R.string.bind_card_number_error))
        } else {
            AppService.getInstance().setIschoolRegisterAvatarAsync(uid, sid, "", "", number, object : IAsyncCallback<ApiResult> {
                override fun onComplete(result: ApiResult?) {
                    // A null result and any non-zero resultCode both count as failure, and the
                    // server's resultMsg is put into the error text.
                    if (result != null && result.resultCode == 0) {
                        view.setSuccess(number)
                    } else
                        view.showError(ResourceHelper.getString(R.string.bind_card_error, result?.resultMsg ?: ""))
                }

                override fun onError(error: IAsyncCallback.ErrorInfo?) {
                    // If the error has no message, the view is given an empty string.
                    view.showError(error?.error?.message ?: "")
                }
            })
        }
    }

    override fun unSubscribe() {
        asyncResult?.cancel()
    }

    private fun detectCard(number: String): Boolean {
        return REG.toRegex().matches(number)
    }
}
