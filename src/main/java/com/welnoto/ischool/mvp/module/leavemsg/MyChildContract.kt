/*
 * After the presenter's getChild call, the view receives the parent's children or a failure
 * message.
 */
package com.welnoto.ischool.mvp.module.leavemsg

import com.welnoto.ischool.model.NewChildInfo

interface MyChildContract {
    interface MyChildView {
        fun getChildSuccess(childList: List<NewChildInfo>)
        fun getChildFail(msg: String)
    }

    interface Presenter {
        fun subscribe()
        fun unSubscribe()
        fun getChild()
    }
}
