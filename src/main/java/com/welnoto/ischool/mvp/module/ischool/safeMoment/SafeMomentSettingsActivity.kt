/*
 * Shows a single push on/off checkbox for this device and keeps it in step with the server through
 * SafeMomentSettingsPresenter. init asks for the current status, and getSwitchStatusSuccess stores
 * it in pushStatus. Each click requests the opposite value. pushStatus only flips once
 * setSwitchStatusSuccess reports back. Success and failure both repaint the checkbox from
 * pushStatus, so a failed request undoes the toggle the checkbox made on its own click.
 */
package com.welnoto.ischool.mvp.module.ischool.safeMoment

import android.os.Bundle
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.util.OSUtil
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ToastyUtil
import kotlinx.android.synthetic.main.activity_safe_moment_setting.*

class SafeMomentSettingsActivity : ActivityBase(), SafeMomentSettingsContract.View {
    companion object {
        private const val PUSH_ON = "on"
        private const val PUSH_OFF = "off"
    }

    // Built on first access, which is the first click or the status request at the end of init.
    private val presenter by lazy { SafeMomentSettingsPresenter(this) }
    //推送状态 on 已开启  off 已关闭
    private var pushStatus = PUSH_OFF

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_safe_moment_setting
    }

    override fun init(savedInstanceState: Bundle?) {
        titleBar.setLeftButtonAsFinish(this)
        titleBar.setTitle(R.string.push_setting)

        checkBox_setting_push.setOnClickListener {
            if (pushStatus == PUSH_ON) {
                presenter.setSwitchStatus(OSUtil.getDeviceId(), PUSH_OFF)
            } else {
                presenter.setSwitchStatus(OSUtil.getDeviceId(), PUSH_ON)
            }
        }
        presenter.getSwitchStatus(OSUtil.getDeviceId())
    }

    override fun setSwitchStatusSuccess() {
        // The new state is the opposite of the one held when the reply arrives: for example, on
        // becomes off and the off toast is shown.
        if (pushStatus == PUSH_ON) {
            pushStatus = PUSH_OFF
            ToastyUtil.showSuccess(ResourceHelper.getString(R.string.ischool_toast_off))
        } else {
            pushStatus = PUSH_ON
            ToastyUtil.showSuccess(ResourceHelper.getString(R.string.ischool_toast_on))
        }
        updateCheckStatus()
    }

    override fun setSwitchStatusFail() {
        updateCheckStatus()
    }

    override fun getSwitchStatusSuccess(status: String?) {
        // A null status is treated as off.
        pushStatus = status ?: PUSH_OFF
        updateCheckStatus()
    }

    private fun updateCheckStatus() {
        checkBox_setting_push.isChecked = pushStatus == PUSH_ON

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unSubscribe()
    }
}
