/*
 * Pairs a presenter that reports content against an id with a view told of success or the failure
 * reason.
 */
package com.welnoto.ischool.mvp.module.report

interface ReportContract {
    interface View {
        fun reportSuccess()
        fun reportFailed(reason: String)
    }

    interface Presenter {
        fun subscribe()
        fun report(id: Long, content: String)
        fun unSubscribe()
    }
}
