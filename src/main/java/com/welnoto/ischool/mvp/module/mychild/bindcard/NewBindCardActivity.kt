/*
 * Lets the user capture a face photo for the child identified by uid, and shows the photo already
 * on record. The uid arrives as an intent extra, and beforeInit closes the screen when it is
 * missing. Each onStart asks the presenter for the stored images. The view callbacks updateImage
 * and needBiopsy then refresh the photo and the liveness flag. The start button first makes sure
 * camera permission is granted, then takeFaceInfo opens either the liveness screen or the plain
 * capture screen, according to that flag. The presenter's subscription is released in onDestroy.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard

import android.Manifest
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tbruyelle.rxpermissions2.RxPermissions
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.model.IdentifyImageList
import com.welnoto.ischool.util.AttachHelper
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.AlertDialog
import kotlinx.android.synthetic.main.activity_new_bind_card.*
import org.jetbrains.anko.startActivity

class NewBindCardActivity : ActivityBase(), BindCardContract.BindCardView {

    companion object {
        /**
         * Key for the child uid extra; start() writes it and the uid property reads it back.
         */
        private const val EXTRA_UID = "com.welnoto.ischool.mvp.module.mychild.bindcard.NewBindCardActivity_UID"
        fun start(context: Context, uid: String) {
            context.startActivity<NewBindCardActivity>(EXTRA_UID to uid)
        }
    }

    private val presenter by lazy { BindCardPresenterImpl(this) }

    /**
     * Falls back to an empty string when the extra is absent, so beforeInit can detect it with
     * isEmpty.
     */
    private val uid by lazy { intent?.getStringExtra(EXTRA_UID) ?: "" }

    private val rxPermission by lazy { RxPermissions(this) }

    /**
     * Defaults to false, so until needBiopsy is called the start button opens the plain capture
     * screen.
     */
    private var needBio = false//是否需要活体检测

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_new_bind_card
    }

    override fun init(savedInstanceState: Bundle?) {
        head_bg.setBackgroundColor(ResourceHelper.getColor(R.color.main_color, false))

        backBtn.setOnClickListener { finish() }
        startBtn.setOnClickListener {
            // Without permission, a rationale dialog comes first, and the system request is made
            // only after the positive button is tapped; a denial shows a warning dialog instead of
            // capturing.
            if (!rxPermission.isGranted(Manifest.permission.CAMERA)) {
                AlertDialog(this)
                    .builder()
                    .setTitle("请授予相机权限")
                    .setMsg("用于拍摄、录制视频等场景")
                    .setPositiveButton("好的") {
                        rxPermission.request(Manifest.permission.CAMERA)
                            .subscribe { granted ->
                                if (granted) {
                                    takeFaceInfo()
                                } else {
                                    showWarningDialogBase(getString(R.string.permission_camera))
                                }
                            }
                    }
                    .show()

            } else {
                takeFaceInfo()
            }
        }

    }


    private fun takeFaceInfo() {
        // Both targets receive the uid and angle 13, the same value updateImage matches on.
        if (needBio)
            BDFaceLivenessActivity.start(this, uid, 13)
        else
            BindCardTakeActivity.start(
                this,
                getResourceString(R.string.bind_card_mid_face),
                uid,
                13
            )
    }

    override fun beforeInit() {
        super.beforeInit()

        // An empty uid means no extra was supplied, so the activity finishes and returns without
        // further setup here.
        if (uid.isEmpty()) {
            finish()
            return
        }
    }

    override fun onStart() {
        super.onStart()

        // Requesting in onStart rather than init refreshes the stored image each time the screen
        // becomes visible again, for example after returning from a capture screen.
        presenter.getIdentifyImage(uid)
    }

    override fun detectFaceSuccess() {}

    override fun showError(errorsMsg: String?) {
        ToastyUtil.showError(errorsMsg)
    }

    override fun updateImage(imageList: List<IdentifyImageList.IdentifyImageModel>?) {
        // A null list leaves the view unchanged. Only entries with angle 13 are used, and each
        // match sets the status text and starts its own load, so with several matches the last
        // load to finish is the one displayed.
        if (imageList != null) {
            for (image in imageList) {
                if (image.angle == 13) {
                    stateTv.text = resources.getString(R.string.image_capture_yes)

                    var url = image.current.image
                    // Only http URLs ending in ".." or "./" are passed through
                    // AttachHelper.getMiddleUrl; any other URL is loaded as it is.
                    if (url.isNotEmpty() && url.startsWith("http") && (url.endsWith("..") || url.endsWith("./"))) {
                        url = AttachHelper.getMiddleUrl(url)
                    }

                    Glide.with(this)
                        .load(url)
                        .dontAnimate()
                        .into(object : SimpleTarget<Drawable>() {
                            override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<in Drawable>?
                            ) {
                                imageIv.setImageDrawable(resource)
                            }
                        })
                }
            }
        }
    }

    override fun showSwipeLoading() {
    }

    override fun hideSwipeLoading() {
    }

    override fun needBiopsy(needBio: Boolean) {
        // Read by takeFaceInfo when the start button is pressed, so the latest value at click time
        // decides the screen.
        this.needBio = needBio
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unSubscribe()
    }

}
