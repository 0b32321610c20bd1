/*
 * Pairs a card-scan view, told of an error or the number that was set, with a presenter that sets
 * a user's card.
 */
package com.welnoto.ischool.mvp.module.mychild.bincard_scan

interface BindCardScanContract {
    interface BindCardScanView {
        fun showError(msg: String)
        fun setSuccess(number: String)
    }

    interface BindCardScanPresenter {
        fun subscribe()
        fun setCard(uid: Long, sid: Long, number: String)
        fun unSubscribe()
    }
}
