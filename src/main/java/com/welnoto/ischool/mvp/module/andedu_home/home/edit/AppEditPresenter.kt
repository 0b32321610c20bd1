/*
 * Loads the app list for the edit screen and saves the user's chosen order through AppService.
 * getApps requests the apps for a gid with 0 as the second argument, where HomeFragmentPresenter
 * passes 1, and hands only a non-empty list to the view. editApps sends the app ids and closes the
 * screen through editFinish when resultCode is 0. Both methods write asyncStub, so unSubscribe
 * cancels only the request started last.
 */
package com.welnoto.ischool.mvp.module.andedu_home.home.edit

import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.model.NewMenuModel

class AppEditPresenter(val view: AppEditContract.View) : AppEditContract.Presenter {
    override fun subscribe() {

    }

    private var asyncStub: IAsyncResult? = null

    override fun unSubscribe() {
        asyncStub?.cancel()
    }

    override fun editApps(apps: List<NewMenuModel.NewMenuItem>) {
        // Only the ids are sent, in list order, so the order of the given list becomes the saved
        // order.
        asyncStub = AppService.getInstance().setMyAppObjectAsync(apps.map { it.id }, object : IAsyncCallback<ApiResult> {
            override fun onComplete(result: ApiResult?) {
                // A null result counts as a failure, the same as any nonzero resultCode.
                if (result != null && result.resultCode == 0) {
                    view.editFinish()
                } else {
                    view.showError("应用编辑失败：${result?.resultMsg}")
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.showError("应用编辑失败，请稍后重试")
            }
        })
    }

    override fun getApps(gid: Long) {
        asyncStub = AppService.getInstance().getMyAppObjectAsync(gid, 0, object : AsyncCallbackWrapper<ApiDataResult<List<NewMenuModel>>>() {
            override fun onComplete(result: ApiDataResult<List<NewMenuModel>>?) {
                // Null or empty data leaves the grid as it is, with no message, because only
                // onComplete is overridden here.
                if (result?.data != null && result.data.isNotEmpty()) {
                    view.setApps(result.data)
                }
            }
        })

    }
}
