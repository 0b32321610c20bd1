/*
 * Lets the user type or scan a card number for the user and school passed in by start(), then
 * submits it and hands the bound number back to the caller. start() packs the user id, school id,
 * user name and any existing card number into intent extras, and the lazy properties read them
 * back. The scan button asks for camera permission before it opens CaptureActivity, and the
 * scanned text comes back through onActivityResult into the same field. The bind button passes the
 * field's text to the presenter, which answers through showError or setSuccess.
 */
package com.welnoto.ischool.mvp.module.mychild.bincard_scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dtr.zxing.activity.CaptureActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.extension.showSKB
import com.welnoto.ischool.extension.updateCursorLocation
import com.welnoto.ischool.util.ToastyUtil
import kotlinx.android.synthetic.main.activity_bind_card_scan.*
import org.jetbrains.anko.startActivityForResult

class BindCardScanActivity : ActivityBase(), BindCardScanContract.BindCardScanView {

    companion object {
        private const val EXTRA_USER_ID = "bind_card_scan.uid"
        private const val EXTRA_SCHOOL_ID = "bind_card_scan.school_id"
        private const val EXTRA_USER_NAME = "bind_card_scan.user_name"
        /**
         * Public, unlike the other keys, because the caller reads the bound number from the result
         * intent under this key.
         */
        const val EXTRA_CARD_NUM = "bind_card_scan.card_num"
        /**
         * Request code 0 is used only for the scanner, so onActivityResult can tell its reply
         * apart.
         */
        private const val REQUEST_CODE = 0

        fun start(activity: Activity, requestCode: Int, uid:Long, sid:Long, userName: String, cardNum: String) {
            activity.startActivityForResult<BindCardScanActivity>(requestCode, EXTRA_USER_ID to uid, EXTRA_SCHOOL_ID to sid, EXTRA_USER_NAME to userName, EXTRA_CARD_NUM to cardNum)
        }
    }

    /**
     * If the extra is missing, the user and school ids fall back to 0L.
     */
    val userId by lazy { intent.getLongExtra(EXTRA_USER_ID, 0L) }
    val username by lazy { intent.getStringExtra(EXTRA_USER_NAME) ?: "" }
    val schoolId by lazy { intent.getLongExtra(EXTRA_SCHOOL_ID, 0L) }
    val presenter by lazy { BindCardScanPresenterImpl(this@BindCardScanActivity) }
    private val rxPermissions by lazy { RxPermissions(this) }

    override fun getContentViewLayoutID() = R.layout.activity_bind_card_scan

    override fun init(savedInstanceState: Bundle?) {
        titleBar.setTitle(R.string.child_info_bind_card)
        titleBar.setLeftButtonAsFinish(this)
        text_name.text = username
        scan_btn.setOnClickListener {
            // The result is true only when the camera permission is granted; a denial shows a
            // warning dialog instead of opening the scanner.
            rxPermissions.request(Manifest.permission.CAMERA).subscribe { result ->
                if(result)
                    startActivityForResult<CaptureActivity>(REQUEST_CODE)
                else
                    showWarningDialogBase(getString(R.string.permission_camera))
            }

        }
        bind_btn.setOnClickListener {
            presenter.setCard(userId, schoolId, edit_text_num.text.toString())
        }

        // Pre-fills the field with the card number given to start(); if that extra is missing,
        // showCard turns null into an empty field.
        showCard(intent.getStringExtra(EXTRA_CARD_NUM))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan returns early and leaves the field unchanged.
        if(resultCode != Activity.RESULT_OK)
            return
        when(requestCode) {
            REQUEST_CODE -> {
                val extras = data?.extras
                //显示扫描到的内容
                val result = extras?.getString("result")
                showCard(result)
            }
        }
    }

    private fun showCard(number: String?) {
        // Null becomes an empty string, so a scan with no "result" extra clears the field.
        edit_text_num.setText(number ?: "")
        edit_text_num.updateCursorLocation()
        // Moves the cursor and opens the soft keyboard so the user can correct the number before
        // binding.
        edit_text_num.showSKB()
    }

    override fun showError(msg: String) {
        ToastyUtil.showError(msg)
    }

    override fun setSuccess(number: String) {
        // Returns the number that was bound, not the one passed in at start, so the caller can
        // refresh its own display.
        val intent = Intent()
        intent.putExtra(EXTRA_CARD_NUM, number)
        setResult(Activity.RESULT_OK, intent)
        ToastyUtil.showInfo(getString(R.string.bind_card_success))
        finish()
    }
}
