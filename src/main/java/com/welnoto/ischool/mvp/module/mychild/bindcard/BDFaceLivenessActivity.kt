package com.welnoto.ischool.mvp.module.mychild.bindcard

import android.content.Context
import com.welnoto.ischool.R
import org.jetbrains.anko.startActivity

/**
 * The liveness check before the face photo: no face detection library runs here, so the photo is
 * taken and kept as BindCardTakeActivity does.
 */
class BDFaceLivenessActivity : BindCardTakeActivity() {

    companion object {
        fun start(context: Context, uid: String, angle: Int) {
            context.startActivity<BDFaceLivenessActivity>(EXTRA_TITLE to context.getString(R.string.bd_face_liveness), EXTRA_UID to uid, EXTRA_ANGLE to angle)
        }
    }
}
