package com.welnoto.ischool.mvp.module.qrcode

import com.welnoto.ischool.model.QRCode
import com.welnoto.ischool.model.School

interface QRCodeContract {
    interface View {
        fun setSchoolList(schools: List<School>)
        fun refreshQRCode(qrcode: QRCode)
        fun getSchoolListFail(msg: String)
        fun getQRFaile(msg: String)
    }

    interface Presenter {
        fun subscribe()
        fun unSubscribe()
        fun getSchoolList()

        /** expire: the lifetime asked for, in seconds; 0 leaves it to the server. */
        fun getQRCode(schoolId: Long, expire: Int = 0)
    }
}
