/*
 * Sends a report through AppService and turns the async result into the view's success or failure
 * callback. The pending call handle is kept so that unSubscribe can cancel it.
 */
package com.welnoto.ischool.mvp.module.report

import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult

class ReportPresenter(private val view: ReportContract.View) : ReportContract.Presenter {

    /**
     * Holds only the latest request; each report call replaces it.
     */
    private var asyncStub: IAsyncResult? = null

    override fun subscribe() {
    }

    override fun report(id: Long, content: String) {
        asyncStub = AppService.getInstance().report(id, content, object : AsyncCallbackWrapper<ApiResult>() {
            override fun onComplete(result: ApiResult?) {
                // Success needs a non-null result with resultCode 0; any other outcome shows the
                // server's resultMsg after the failure prefix.
                if(result != null && result.resultCode == 0) {
                    view.reportSuccess()
                } else {
                    view.reportFailed("举报失败: ${result?.resultMsg}")
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                view.reportFailed("举报失败，请稍后再试")
            }
        })
    }

    /**
     * Cancels only the most recent request; does nothing if none was made.
     */
    override fun unSubscribe() {
        asyncStub?.cancel()
    }

}
