/*
 * Loads a child's face photos for a BindCardView and reports the outcome through it.
 * getIdentifyImage shows the loading indicator, starts the async request and keeps its handle;
 * unSubscribe cancels the pending request through that handle.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard

import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.model.IdentifyImageList

class BindCardPresenterImpl(val view: BindCardContract.BindCardView) {

    /**
     * Handle of the latest request; each call replaces it, so only the last one can be cancelled.
     */
    private var asyncResult: IAsyncResult? = null

    /**
     * Loads the child's face photos and whether a new one needs the liveness check.
     */
    fun getIdentifyImage(uid: String) {
        view.showSwipeLoading()
        asyncResult = AppService.getInstance().getIdentifyImageListAsync(uid, object : IAsyncCallback<ApiDataResult<IdentifyImageList>> {
            override fun onComplete(result: ApiDataResult<IdentifyImageList>?) {
                view.hideSwipeLoading()
                // The indicator is hidden on every outcome before the result is read; a null
                // result or a nonzero resultCode counts as failure and passes the server message,
                // possibly null, to showError.
                if (result != null && result.resultCode == 0) {
                    view.needBiopsy(result.data.needBiopsy)
                    view.updateImage(result.data.images)
                } else {
                    view.showError(result?.resultMsg)
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                view.hideSwipeLoading()
                // Either the error info or its inner error may be null, and then showError gets
                // null.
                view.showError(error?.error?.message)
            }
        })
    }

    fun unSubscribe() {
        asyncResult?.cancel()
    }
}
