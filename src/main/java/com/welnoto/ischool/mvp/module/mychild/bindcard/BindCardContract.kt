/*
 * Declares the callbacks a face-photo screen receives: loading state, the photo list, errors,
 * whether the liveness check is needed, and detection success.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard

import com.welnoto.ischool.model.IdentifyImageList

interface BindCardContract {
    interface BindCardView {
        fun detectFaceSuccess()
        fun showError(errorsMsg: String?)
        fun updateImage(imageList: List<IdentifyImageList.IdentifyImageModel>?)
        fun showSwipeLoading()
        fun hideSwipeLoading()
        fun needBiopsy(needBio: Boolean)
    }
}
