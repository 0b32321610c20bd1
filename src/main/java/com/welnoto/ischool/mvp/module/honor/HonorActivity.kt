/*
 * Shows moral-education evaluation records in four tabbed HonorFragment pages, created with
 * arguments 1 to 4 and titled from four time-range string resources. For teachers, a send button
 * opens SendHonorActivity for a result. When that result comes back, onActivityResult either
 * refreshes every page or removes one entry from the page now shown. The title bar's right buttons
 * open a web statistics page and the time filter screen. Keyboard visibility hides or restores the
 * send button, and switching pages hides the keyboard.
 */
package com.welnoto.ischool.mvp.module.honor

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.activity.SendHonorActivity
import com.welnoto.ischool.adapter.MyPagerAdapter
import com.welnoto.ischool.common.ProjectVersion
import com.welnoto.ischool.scheme.SchemeParserManager
import com.welnoto.ischool.util.IntentUtil
import com.welnoto.ischool.util.KeyboardUtils
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.SoftKeyBoardListener
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.util.Tools
import kotlinx.android.synthetic.main.activity_honor.*
import java.util.Calendar
import java.util.Date

/**
 * Description: 德育评价主页面
 */
class HonorActivity : ActivityBase() {

    /**
     * Kept in the same order as titles; the adapter pairs them by index, and onActivityResult
     * indexes this list with the pager's current position.
     */
    private val fragments: MutableList<Fragment> = mutableListOf()
    private val titles: MutableList<String> = mutableListOf()
    /**
     * Index of the page now shown, used to pick which fragment gets a single-item delete.
     */
    val currentItem: Int get() = honor_viewPager.currentItem

    override fun init(savedInstanceState: Bundle?) {
        honor_title.setLeftButtonAsFinish(this)
        honor_title.setTitle(getResourceString(R.string.moral_eduction_eva))
        titles.add(ResourceHelper.getString(R.string.honor_time_today))
        titles.add(ResourceHelper.getString(R.string.honor_time_week))
        titles.add(ResourceHelper.getString(R.string.honor_time_month))
        titles.add(ResourceHelper.getString(R.string.honor_time_year))
        fragments.add(HonorFragment.newInstance(1))
        fragments.add(HonorFragment.newInstance(2))
        fragments.add(HonorFragment.newInstance(3))
        fragments.add(HonorFragment.newInstance(4))

        honor_viewPager.adapter = MyPagerAdapter(supportFragmentManager, titles, fragments)
        // A limit equal to the page count keeps all four fragments alive, so a refresh reaches
        // pages that are not on screen.
        honor_viewPager.offscreenPageLimit = titles.size
        honor_tabLayout.setupWithViewPager(honor_viewPager)

        initTitleRight()

        // Only teachers see and can use the send button; for other users it keeps its layout
        // visibility.
        if (ProjectVersion.isTeacher()) {
            send_button.visibility = View.VISIBLE
            send_button.setOnClickListener {
                IntentUtil.newIntentForResult(this, SendHonorActivity::class.java, REQUEST_CODE)
            }
        }

        // While the soft keyboard is up, the send button is hidden. On hide it is shown again only
        // for teachers, so other users never get it back.
        SoftKeyBoardListener.setListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardHide(height: Int) {
                if (ProjectVersion.isTeacher()) {
                    send_button.visibility = View.VISIBLE
                }
            }

            override fun keyBoardShow(height: Int) {
                send_button.visibility = View.GONE
            }
        })
        honor_viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Selecting another page hides any open keyboard, which in turn lets the listener
            // above restore the send button.
            override fun onPageSelected(position: Int) {
                KeyboardUtils.hideSoftInput(this@HonorActivity)
            }
        })
    }

    /**
     * A RESULT_OK for REQUEST_CODE with no data refreshes every page. Any other result is checked
     * for a delete flag. Cancelled or unrelated results with null data fail that check and change
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //刷新全部页面
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE && data == null) {
            fragments.forEach {
                (it as? HonorFragment)?.updateData()
            }
        } else {
            //从当前页面中删除对应条目
            val position = data?.getIntExtra("extra_topic_position", 0) ?: 0
            if (data?.getBooleanExtra("extra_topic_deleted", false) == true) {
                (fragments[currentItem] as? HonorFragment)?.deleteData(position)
            }
        }
    }

    override fun getContentViewLayoutID(): Int = R.layout.activity_honor

    /**
     * Sets up two right-side title buttons: one opens the statistics web page, and the calendar
     * one opens the time filter screen with empty start and end dates.
     */
    private fun initTitleRight() {
        honor_title.setRightIntoButtonText(getResourceString(R.string.icon_record_honor))
        honor_title.setRightButtonIntoOnClickListener {
            toEductionH5()
        }
        honor_title.setRightButtonText(getResourceString(R.string.icon_calendar))
        honor_title.setRightButtonOnClickListener {
            HonorTimeFilterActivity.startActivity(this, "","")
        }
    }

    /**
     * Builds a web view URL through Tools and passes the page title in the map for
     * SchemeParserManager to show.
     */
    private fun toEductionH5() {
        val map = HashMap<String, Any>()
        map["title"] = "德育数据统计"
        SchemeParserManager.showScheme(this, Tools.getWebViewUrl("/webview/webview_login/moralEducation/index/moralEducation?page=list"), map)
    }

    /**
     * Builds a custom dialog with start and end date fields, each filled through a
     * DatePickerDialog, and starts the time filter screen with both dates once both are set.
     */
    private fun showDateDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.view_date_picker_dialog, null)
        val startText = view.findViewById<TextView>(com.hkyc.shouxinparent.ischool.R.id.start_text)
        val endText = view.findViewById<TextView>(com.hkyc.shouxinparent.ischool.R.id.end_text)
        val cancelButton = view.findViewById<Button>(com.hkyc.shouxinparent.ischool.R.id.cancel_button)
        val okButton = view.findViewById<Button>(R.id.ok_button)
        val dialog = Dialog(this, R.style.AlertDialogStyle)
        dialog.setContentView(view)
        // Today's date, used as the picker's initial date when a field is still empty.
        val calendar = Calendar.getInstance()
        calendar.time = Date(System.currentTimeMillis())
        startText.setOnClickListener {
            val year: Int
            val month: Int
            val day: Int
            if (startText.text.isEmpty()) {
                year = calendar.get(Calendar.YEAR)
                month = calendar.get(Calendar.MONTH)
                day = calendar.get(Calendar.DAY_OF_MONTH)
            } else {
                // Parses the field's own yyyy-MM-dd text back into picker values. Month is
                // decremented because Calendar and DatePickerDialog months are zero-based. This
                // expects exactly the format written below.
                val list = startText.text.split("-")
                year = list[0].toInt()
                month = list[1].toInt() - 1
                day = list[2].toInt()
            }
            DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                if (monthOfYear < 9) {
                    if (dayOfMonth < 10) {
                        startText.text = "$year-0${monthOfYear + 1}-0$dayOfMonth"
                    } else {
                        startText.text = "$year-0${monthOfYear + 1}-$dayOfMonth"
                    }
                } else {
                    if (dayOfMonth < 10) {
                        startText.text = "$year-${monthOfYear + 1}-0$dayOfMonth"
                    } else {
                        startText.text = "$year-${monthOfYear + 1}-$dayOfMonth"
                    }
                }
            }, year, month, day).show()
        }
        endText.setOnClickListener {
            val year: Int
            val month: Int
            val day: Int
            if (endText.text.isEmpty()) {
                year = calendar.get(Calendar.YEAR)
                month = calendar.get(Calendar.MONTH)
                day = calendar.get(Calendar.DAY_OF_MONTH)
            } else {
                // Same parsing as the start field: split on "-" and convert the month back to
                // zero-based.
                val list = endText.text.split("-")
                year = list[0].toInt()
                month = list[1].toInt() - 1
                day = list[2].toInt()
            }
            DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                if (monthOfYear < 9) {
                    if (dayOfMonth < 10) {
                        endText.text = "$year-0${monthOfYear + 1}-0$dayOfMonth"
                    } else {
                        endText.text = "$year-0${monthOfYear + 1}-$dayOfMonth"
                    }
                } else {
                    if (dayOfMonth < 10) {
                        endText.text = "$year-${monthOfYear + 1}-0$dayOfMonth"
                    } else {
                        endText.text = "$year-${monthOfYear + 1}-$dayOfMonth"
                    }
                }
            }, year, month, day).show()
        }
        cancelButton.setOnClickListener {
            dialog.dismiss()
        }
        okButton.setOnClickListener {
            // Both dates must be chosen before filtering; their order is not compared here. If
            // either is empty, a warning toast appears and the dialog stays open.
            if (startText.text.isNotEmpty() && endText.text.isNotEmpty()) {
                HonorTimeFilterActivity.startActivity(this, startText.text.toString(), endText.text.toString())
                dialog.dismiss()
            } else {
                ToastyUtil.showWarning("请选择日期")
            }
        }
        dialog.show()
    }

    companion object {
        /**
         * 请求编码
         */
        const val REQUEST_CODE = 0x0400
    }

}
