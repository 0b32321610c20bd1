/*
 * Loads the child list for MyChildActivity and turns the AppService callback into getChildSuccess
 * or getChildFail calls on the view. Only the latest request handle is kept, and unSubscribe
 * cancels it.
 */
package com.welnoto.ischool.mvp.module.leavemsg

import com.welnoto.ischool.R
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.model.NewChildInfo
import com.welnoto.ischool.util.ResourceHelper

class MyChildPresenter(val view: MyChildContract.MyChildView) : MyChildContract.Presenter {

    private var asyncResult: IAsyncResult? = null

    override fun subscribe() {
    }

    override fun unSubscribe() {
        asyncResult?.cancel()
    }

    override fun getChild() {
        asyncResult = AppService.getInstance().newGetChildInfoListAsync(1,object : IAsyncCallback<ApiDataResult<List<NewChildInfo>>>{
            override fun onComplete(result: ApiDataResult<List<NewChildInfo>>?) {
                // A null result or any non-zero resultCode counts as failure. Its resultMsg is
                // inserted into the leave_msg_child_error text, with an empty string used when the
                // message is missing.
                if (result != null && result.resultCode == 0) {
                    view.getChildSuccess(result.data)
                } else {
                    val resultMsg = result?.resultMsg
                    view.getChildFail(ResourceHelper.getString(R.string.leave_msg_child_error, resultMsg ?: ""))
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                // A missing error or a missing message gives an empty failure text.
                val message = error?.error?.message ?: ""
                view.getChildFail(message)
            }

        } )
    }
}
