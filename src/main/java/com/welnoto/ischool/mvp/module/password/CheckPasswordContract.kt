/*
 * Pairs a presenter that checks a password with a view told of success or an error.
 */
package com.welnoto.ischool.mvp.module.password

interface CheckPasswordContract {
    interface CheckPasswordView {
        fun showError(errorString: String)
        fun success()
    }

    interface CheckPasswordPresenter {
        fun subscribe()
        fun unSubscribe()
        fun checkPWD(pwd: String)
    }
}
