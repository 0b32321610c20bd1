/*
 * Loads the school list and QR codes through AppService and turns each result into a single view
 * callback. A response counts as success only when the result code is 0 and the data is non-null.
 * Otherwise the view gets a failure message. Both requests share asyncStub, so unSubscribe cancels
 * only the latest one.
 */
package com.welnoto.ischool.mvp.module.qrcode

import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.model.QRCode
import com.welnoto.ischool.model.School

class QRCodePresenter(private val view: QRCodeContract.View) : QRCodeContract.Presenter {

    private var asyncStub: IAsyncResult? = null

    override fun subscribe() {

    }

    override fun unSubscribe() {
        asyncStub?.cancel()
    }

    override fun getSchoolList() {
        asyncStub = AppService.getInstance()
             .getSchoolListAsync(object : AsyncCallbackWrapper<ApiDataResult<List<School>>>() {
                 override fun onComplete(result: ApiDataResult<List<School>>?) {
                     // A null result and a non-zero code share this branch. When the result is
                     // null, the message shows the text null where the server text would be.
                     if (result == null || result.resultCode != 0) {
                         view.getSchoolListFail("获取学校列表失败：${result?.resultMsg}")
                         return
                     }

                     val schoolInfos = result.data
                     if (schoolInfos == null) {
                         view.getSchoolListFail("获取学校列表失败!")
                         return
                     }

                     // An empty list is also treated as a failure, so setSchoolList is only called
                     // with at least one school.
                     if (schoolInfos.isEmpty()) {
                         view.getSchoolListFail("暂无学校")
                         return
                     }

                     view.setSchoolList(schoolInfos)
                 }

                 override fun onError(error: IAsyncCallback.ErrorInfo?) {
                     view.getSchoolListFail("获取学校列表失败!")
                 }
             })
    }

    /**
     * The expire value is passed to the request unchanged. When its timer fires, the view passes
     * the previous code's expire here.
     */
    override fun getQRCode(schoolId: Long, expire: Int) {
        asyncStub = AppService.getInstance()
                .getQRCode(schoolId, expire, object : AsyncCallbackWrapper<ApiDataResult<QRCode>>() {
                    override fun onComplete(result: ApiDataResult<QRCode>?) {
                        if (result == null || result.resultCode != 0) {
                            view.getQRFaile("获取二维码失败：${result?.resultMsg}")
                            return
                        }

                        val qrcode = result.data
                        if (qrcode == null) {
                            view.getQRFaile("获取二维码失败!")
                            return
                        }

                        view.refreshQRCode(qrcode)
                    }

                    override fun onError(error: IAsyncCallback.ErrorInfo?) {
                        view.getQRFaile("获取二维码失败!")
                    }
                })

    }
}
