/*
 * Two-step password setting: the presenter requests an SMS id for a mobile number, then sets the
 * password with it; the view hears each outcome.
 */
package com.welnoto.ischool.mvp.module.password

interface SetPasswordContract {
    interface SetPasswordView {
        fun setSmsIdFail(msg: String)
        fun setSmsIdSuccess(smsId: String)
        fun setPwdFail(msg: String)
        fun setPwdSuccess(password: String)
    }

    interface SetPasswordPresenter {
        fun subscribe()
        fun unSubscribe()
        fun getSms(mobile: String)
        fun setPassword(smsId: String, smsCode: String, password: String, confirmPassword: String)
    }
}
