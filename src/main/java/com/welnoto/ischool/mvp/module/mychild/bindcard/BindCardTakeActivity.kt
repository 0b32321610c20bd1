/*
 * Lets the user take one face photo with the camera and uploads it for the uid and angle given as
 * extras. Tapping the button starts the camera through PhotoUtil and keeps the photo Uri; the
 * camera result then copies that photo into a cache file and sends it through AppService. A
 * successful upload sets RESULT_OK and closes the screen, while a failed one shows a toast and
 * leaves the screen open for another try. The class is open, and BDFaceLivenessActivity reuses the
 * whole flow, changing only the title extra.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.util.PhotoUtil
import com.welnoto.ischool.util.ToastyUtil
import kotlinx.android.synthetic.main.activity_bind_card_take.*
import org.jetbrains.anko.startActivity
import java.io.File

/**
 * Takes the child's face photo of one angle and uploads it; RESULT_OK once it is kept.
 */
open class BindCardTakeActivity : ActivityBase() {

    /**
     * Keys of the extras: the title shown in the bar, and the uid and angle passed to the upload.
     */
    companion object {
        const val EXTRA_TITLE = "bind_card_take.title"
        const val EXTRA_UID = "bind_card_take.uid"
        const val EXTRA_ANGLE = "bind_card_take.angle"

        fun start(context: Context, title: String, uid: String, angle: Int) {
            context.startActivity<BindCardTakeActivity>(EXTRA_TITLE to title, EXTRA_UID to uid, EXTRA_ANGLE to angle)
        }
    }

    /**
     * Uri that PhotoUtil.camera returned for the last tap; it stays null until the button is
     * tapped, and onActivityResult then ignores any result.
     */
    private var photo: Uri? = null

    override fun getContentViewLayoutID() = R.layout.activity_bind_card_take

    override fun init(savedInstanceState: Bundle?) {
        titleBar.setTitle(intent.getStringExtra(EXTRA_TITLE))
        titleBar.setLeftButtonAsFinish(this)
        take_btn.setOnClickListener { photo = PhotoUtil.camera(this) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = photo
        // Any other request code, a cancelled capture or a missing Uri ends here without
        // uploading.
        if (requestCode != PhotoUtil.REQUEST_CAMERA || resultCode != Activity.RESULT_OK || uri == null) return
        // Each capture overwrites the same face.jpg in the cache directory, so only the latest
        // photo is kept there.
        val file = File(cacheDir, "face.jpg")
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        // A missing uid extra is sent as an empty string, and a missing angle as 0.
        val uid = intent.getStringExtra(EXTRA_UID) ?: ""
        AppService.getInstance().uploadIdentifyImageAsync(uid, intent.getIntExtra(EXTRA_ANGLE, 0), file, object : IAsyncCallback<ApiResult> {
            override fun onComplete(result: ApiResult?) {
                if (result != null && result.resultCode == 0) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    // On failure the screen stays open and the message may be null; a new tap
                    // takes a new photo.
                    ToastyUtil.showError(result?.resultMsg)
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                ToastyUtil.showError(error?.error?.message)
            }
        })
    }
}
