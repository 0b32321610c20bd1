/*
 * Sends each switch request through AppService and passes the answer to the view. A refused read
 * only shows a toast, while a failed set tells the view. Both requests share one handle, so each
 * new call replaces the request that unSubscribe would cancel.
 */
package com.welnoto.ischool.mvp.module.ischool.safeMoment

import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.util.ToastyUtil

/**
 * Reads and sets this device's safe-moment push switch ("on"/"off") on the school server.
 */
class SafeMomentSettingsPresenter(private val view: SafeMomentSettingsContract.View) {

    private var asyncResult: IAsyncResult? = null

    fun getSwitchStatus(deviceId: String) {
        // onError isn't overridden here, so network errors get AsyncCallbackWrapper's own
        // handling.
        asyncResult = AppService.getInstance().getSafeMomentSwitchAsync(deviceId, object : AsyncCallbackWrapper<ApiDataResult<String>>() {
            override fun onComplete(result: ApiDataResult<String>) {
                // The status handed to the view may be null.
                if (result.resultCode == 0) view.getSwitchStatusSuccess(result.data) else ToastyUtil.showError(result.resultMsg)
            }
        })
    }

    fun setSwitchStatus(deviceId: String, status: String) {
        asyncResult = AppService.getInstance().setSafeMomentSwitchAsync(deviceId, status, object : IAsyncCallback<ApiResult> {
            override fun onComplete(result: ApiResult) {
                if (result.resultCode == 0) view.setSwitchStatusSuccess() else view.setSwitchStatusFail()
            }

            // A network error ends the same way as a refusal from the server.
            override fun onError(error: IAsyncCallback.ErrorInfo?) = view.setSwitchStatusFail()
        })
    }

    fun unSubscribe() {
        asyncResult?.cancel()
    }
}
