/*
 * Results of reading and setting the safe-moment switch, as passed to the view.
 */
package com.welnoto.ischool.mvp.module.ischool.safeMoment

interface SafeMomentSettingsContract {
    interface View {
        fun setSwitchStatusSuccess()
        fun setSwitchStatusFail()
        fun getSwitchStatusSuccess(status: String?)
    }
}
