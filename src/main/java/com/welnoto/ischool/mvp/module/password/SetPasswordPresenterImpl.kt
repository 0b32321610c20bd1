/*
 * Checks the inputs of a password reset flow, passes them to AppService and reports each outcome
 * back to the view. getSms asks for an SMS id for a mobile number. The view then hands that id,
 * the received code and the new password to setPassword. Both calls keep their pending request in
 * asyncResult, which unSubscribe cancels.
 */
package com.welnoto.ischool.mvp.module.password

import com.welnoto.ischool.R
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.util.ResourceHelper

class SetPasswordPresenterImpl(val view: SetPasswordContract.SetPasswordView) : SetPasswordContract.SetPasswordPresenter {

    /**
     * Holds only the most recent request, because starting a new one replaces it. So unSubscribe
     * cancels just that one.
     */
    private var asyncResult: IAsyncResult? = null;

    override fun subscribe() {
    }

    override fun unSubscribe() {
        asyncResult?.cancel()
    }

    override fun getSms(mobile: String) {
        // Accepts any non-empty number of up to 20 characters. A 21-character input goes straight
        // to the mobile error message and sends no request.
        if(!mobile.isNullOrEmpty() && mobile.length <= 20){
            asyncResult = AppService.getInstance().getResetPasswordSmsAsync(mobile, object : IAsyncCallback<ApiDataResult<String>>{
                override fun onComplete(result: ApiDataResult<String>?) {
                    if(result != null && result.resultCode == 0){
                        view.setSmsIdSuccess(result.data!!)
                    }else {
                        view.setSmsIdFail(ResourceHelper.getString(R.string.reset_password_get_identifyingcode_failure, result?.resultMsg ?: ""))
                    }
                }

                override fun onError(error: IAsyncCallback.ErrorInfo?) {
                    view.setSmsIdFail(error?.error?.message ?: "")
                }

            })
        }else {
            view.setSmsIdFail(ResourceHelper.getString(R.string.set_password_mobile_error))
        }
    }

    override fun setPassword(smsId: String, smsCode: String, password: String, confirmPassword: String) {
        // The checks run in this order and stop at the first failure, so the view gets one message
        // at a time: missing SMS id, then password length, then mismatch, then empty code.
        if(smsId.isNullOrEmpty()){
            view.setPwdFail(ResourceHelper.getString(R.string.set_password_no_sms_id))
            return
        }

        // The length must be from 6 to 18 inclusive. A 5-character password is rejected, and an
        // 18-character one passes this check.
        if(password.length < 6 || password.length > 18){
            view.setPwdFail(ResourceHelper.getString(R.string.reset_password_toast_newpassword))
            return
        }

        if(password != confirmPassword){
            view.setPwdFail(ResourceHelper.getString(R.string.reset_password_toast_confirmpassword))
            return
        }

        if(smsCode.isNullOrEmpty()){
            view.setPwdFail(ResourceHelper.getString(R.string.reset_password_toast_identifyingcode))
            return
        }

        asyncResult = AppService.getInstance().resetPasswordAsync(smsId, smsCode, password, object : IAsyncCallback<ApiResult>{
            override fun onComplete(result: ApiResult?) {
                if(result != null && result.resultCode == 0){
                    view.setPwdSuccess(password)
                }else {
                    view.setPwdFail(ResourceHelper.getString(R.string.set_password_error, result?.resultMsg ?: ""))
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                view.setPwdFail(error?.error?.message ?: "")
            }

        })
    }
}
