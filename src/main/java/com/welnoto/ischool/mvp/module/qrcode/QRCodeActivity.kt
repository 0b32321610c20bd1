/*
 * Shows a QR code for a selected school and keeps it refreshed. On init the presenter loads the
 * school list. setSchoolList picks a school and asks for its code. refreshQRCode shows the image
 * and then, through disposable, schedules the next request after the code's expire seconds. The
 * selector popup lets the user switch schools, which starts a fresh request. While the screen is
 * in front, the window brightness is set to full, and it is set back to the system setting on
 * pause.
 */
package com.welnoto.ischool.mvp.module.qrcode

import android.graphics.Typeface
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.base.BaseListAdapter
import com.welnoto.ischool.base.BaseListViewHolder
import com.welnoto.ischool.config.UserConfig
import com.welnoto.ischool.model.QRCode
import com.welnoto.ischool.model.School
import com.welnoto.ischool.util.ImageUtil
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ScreenUtil
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.util.UnitUtil
import com.welnoto.ischool.view.ListPopupWindow
import com.welnoto.ischool.view.SpinnerButton
import com.welnoto.ischool.view.TitleView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.textColor
import java.util.concurrent.TimeUnit

class QRCodeActivity : ActivityBase(), QRCodeContract.View {

    /**
     * Created on first use, which is the school list request at the end of init.
     */
    internal val presenter: QRCodePresenter by lazy { QRCodePresenter(this) }

    /**
     * Read lazily, so it holds the system brightness from the first onPause and reuses that value
     * for every later pause. 125 is used when the setting is absent.
     */
    private val brightness: Int by lazy { getScreenBrightness() }

    override fun getContentViewLayoutID(): Int = R.layout.activity_qrcode

    override fun init(savedInstanceState: Bundle?) {
        findViewById<TitleView>(R.id.titleBar).setTitle(R.string.qrcode_in_school)
        findViewById<TitleView>(R.id.titleBar).setLeftButtonText(ResourceHelper.getString(R.string.icon_arrowBleft))
        findViewById<TitleView>(R.id.titleBar).setLeftButtonOnClickListener { finish() }
        findViewById<RelativeLayout>(R.id.qrcodeRetry).setOnClickListener { presenter.getQRCode(currentSchoolId) }
        initSchoolSelector()
        presenter.getSchoolList()
    }

    /**
     * Pending timer for the next QR code request. It is disposed in onDestroy so that no refresh
     * is scheduled after the screen is gone.
     */
    private var disposable: Disposable? = null

    override fun onResume() {
        super.onResume()
        setAppScreenBrightness(255)
    }

    override fun onPause() {
        super.onPause()
        setAppScreenBrightness(brightness)
    }

    override fun onDestroy() {
        presenter.unSubscribe()
        disposable?.dispose()
        super.onDestroy()
    }

    private fun getScreenBrightness(): Int = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 125)

    private fun setAppScreenBrightness(brightness: Int) {//设置当前app的亮度
        val lp = window.attributes
        // Maps the 0–255 setting range onto the window's 0.0–1.0 scale: 255 gives 1.0f, and 125
        // gives about 0.49f.
        val value = brightness / 255f// 0.0f-1.0f
        lp.screenBrightness = value
        window.attributes = lp
    }

    private val schools: MutableList<School> = mutableListOf()

    /**
     * Id of the school whose code is requested. It stays 0 until setSchoolList picks one.
     */
    var currentSchoolId: Long = 0

    override fun setSchoolList(schools: List<School>) {
        this.schools.clear()
        this.schools.addAll(schools)
        // The first school is the default. The next lookup overrides it when the user's last
        // selected school is in the list.
        schools.firstOrNull()?.let {
            findViewById<SpinnerButton>(R.id.schoolSb).setTitleText(it.name)
            currentSchoolId = it.id
        }

        schools.firstOrNull { it.id == UserConfig.getCurrentUserInstance().lastSelectedSchoolId }?.let {
            findViewById<SpinnerButton>(R.id.schoolSb).setTitleText(it.name)
            currentSchoolId = it.id
        }
        presenter.getQRCode(currentSchoolId)
    }

    override fun refreshQRCode(qrcode: QRCode) {
        // An image that can't be decoded is treated like a failed request, so the error layout is
        // shown instead.
        if (ImageUtil.decodeString(qrcode.image, 0) == null) {
            getQRFaile("")
            return
        }
        findViewById<LinearLayout>(R.id.qrcodeLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.qrcodeErrorLayout).visibility = View.GONE
        findViewById<ImageView>(R.id.qrIv).setImageBitmap(ImageUtil.decodeString(qrcode.image, 0))
        // Any earlier timer is disposed first, so only one refresh is pending. For example, an
        // expire of 60 requests a new code 60 seconds after this one is shown.
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        disposable = Observable.timer(qrcode.expire.toLong(), TimeUnit.SECONDS).subscribe { presenter.getQRCode(currentSchoolId, qrcode.expire) }
    }

    override fun getSchoolListFail(msg: String) {
        ToastyUtil.showError(msg)
        finish()
    }

    override fun getQRFaile(msg: String) {
        findViewById<LinearLayout>(R.id.qrcodeLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.qrcodeErrorLayout).visibility = View.VISIBLE
    }

    private fun initSchoolSelector() {
        findViewById<SpinnerButton>(R.id.schoolSb).setOnClickListener {
            // With an empty list no popup opens, and the user only gets an info toast.
            if (schools.isEmpty()) {
                ToastyUtil.showInfo(getString(R.string.qrcode_no_school))
                return@setOnClickListener
            }

            val selectPopupWindow = ListPopupWindow(this@QRCodeActivity, UnitUtil.dip2px(275f))
            selectPopupWindow.titleVisible(false)
            selectPopupWindow.setContentListAdapter(object : BaseListAdapter<School>(this@QRCodeActivity, schools, R.layout.view_school_item) {
                override fun convert(helper: BaseListViewHolder?, data: School?, position: Int) {
                    helper?.setText(R.id.schoolNameTv, data?.name ?: "")
                    // Marks the current school with black bold text and a visible check view.
                    // Every other row is gray, normal weight and without the check view.
                    if (data?.id == currentSchoolId) {
                        helper?.getView<TextView>(R.id.schoolNameTv)?.let {
                            it.textColor = ResourceHelper.getColor(R.color.black1, false)
                            it.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        }
                        helper?.setViewVisible(R.id.chooseTv, View.VISIBLE)
                    } else {
                        helper?.getView<TextView>(R.id.schoolNameTv)?.let {
                            it.textColor = ResourceHelper.getColor(R.color.gray4, false)
                            it.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        }
                        helper?.setViewVisible(R.id.chooseTv, View.GONE)
                    }
                }
            })

            // Picking a row updates the id and the title, closes the popup and requests the code
            // for the newly chosen school.
            selectPopupWindow.setListItemClickListener { _, _, position, _ ->
                currentSchoolId = schools[position].id
                findViewById<SpinnerButton>(R.id.schoolSb).setTitleText(schools[position].name)
                selectPopupWindow.dismiss()
                presenter.getQRCode(currentSchoolId)
            }

            val location = IntArray(2)
            findViewById<SpinnerButton>(R.id.schoolSb).getLocationOnScreen(location)
            // Centers the popup horizontally and places it 10dp below the spinner. On a 1080px
            // screen with an 825px popup, x is 127.
            val x = (ScreenUtil.getScreenWidth() - selectPopupWindow.width) / 2
            val y = location[1] + findViewById<SpinnerButton>(R.id.schoolSb).height + UnitUtil.dip2px(10f)
            selectPopupWindow.showAtLocation(findViewById<SpinnerButton>(R.id.schoolSb), Gravity.NO_GRAVITY, x, y)
        }
    }
}
