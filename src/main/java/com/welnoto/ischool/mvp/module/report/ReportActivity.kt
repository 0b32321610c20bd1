/*
 * Shows a report screen for one item id: six checkboxes each toggle a flag in a map keyed by
 * reason string resource, and the submit button joins the text of the checked reasons with commas
 * and passes it to the presenter. The presenter answers through reportSuccess, which shows a toast
 * and closes the screen, or reportFailed, which only shows a toast. The id comes from the intent
 * extra that start puts in.
 */
package com.welnoto.ischool.mvp.module.report

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.TitleView

/**
 * Description: 举报页
 */
class ReportActivity : ActivityBase(), ReportContract.View {

    companion object {
        private const val EXTRA_ID = "extra_id"
        /**
         * Builds an explicit intent carrying the id and launches it from the given context.
         */
        fun start(context: Context, id: Long) {
            Intent(context, ReportActivity::class.java).also {
                it.putExtra(EXTRA_ID, id)
            }.also {
                context.startActivity(it)
            }
        }

    }

    private val presenter by lazy { ReportPresenter(this) }

    /**
     * Read on first access; falls back to 0 when the intent has no id extra.
     */
    private val id: Long by lazy { intent.getLongExtra(EXTRA_ID, 0L) }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_report
    }

    // 举报原因文案资源id -> 是否勾选
    private val reasons = mutableMapOf(
        R.string.report_reason_illegal to false,
        R.string.report_reason_fraud to false,
        R.string.report_reason_counterfeit to false,
        R.string.report_reason_lost to false,
        R.string.report_reason_minor to false,
        R.string.report_reason_other to false
    )

    override fun init(savedInstanceState: Bundle?) {
        findViewById<TitleView>(R.id.titleBar).setTitle(R.string.report_title)
        findViewById<TitleView>(R.id.titleBar).setLeftButtonText(ResourceHelper.getString(R.string.icon_arrowBleft))
        findViewById<TitleView>(R.id.titleBar).setLeftButtonOnClickListener { finish() }
        // All six boxes share one listener, which tells them apart by view id.
        findViewById<CheckBox>(R.id.reason_1_cb).setOnCheckedChangeListener(this::onCheckedChange)
        findViewById<CheckBox>(R.id.reason_2_cb).setOnCheckedChangeListener(this::onCheckedChange)
        findViewById<CheckBox>(R.id.reason_3_cb).setOnCheckedChangeListener(this::onCheckedChange)
        findViewById<CheckBox>(R.id.reason_4_cb).setOnCheckedChangeListener(this::onCheckedChange)
        findViewById<CheckBox>(R.id.reason_5_cb).setOnCheckedChangeListener(this::onCheckedChange)
        findViewById<CheckBox>(R.id.reason_6_cb).setOnCheckedChangeListener(this::onCheckedChange)

        findViewById<Button>(R.id.reportBtn).setOnClickListener {
            // mutableMapOf keeps insertion order, so the text follows the declared reason order,
            // not the click order; for example, checking reason 5 and then reason 1 gives the
            // illegal text, a comma, then the minor text.
            val reason = reasons.filter { it.value }.map { getString(it.key) }.joinToString(",")
            // With nothing checked the joined string is empty, so no request is sent and a warning
            // is shown instead.
            if (reason.isEmpty()) {
                ToastyUtil.showWarning(getString(R.string.report_submit_tip))
            } else {
                presenter.report(id, reason)
            }
        }
    }

    /**
     * Writes each box's state under its reason key, so unchecking sets the flag back to false; a
     * view id not listed here changes nothing.
     */
    private fun onCheckedChange(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.reason_1_cb -> reasons[R.string.report_reason_illegal] = isChecked
            R.id.reason_2_cb -> reasons[R.string.report_reason_fraud] = isChecked
            R.id.reason_3_cb -> reasons[R.string.report_reason_counterfeit] = isChecked
            R.id.reason_4_cb -> reasons[R.string.report_reason_lost] = isChecked
            R.id.reason_5_cb -> reasons[R.string.report_reason_minor] = isChecked
            R.id.reason_6_cb -> reasons[R.string.report_reason_other] = isChecked
        }
    }

    override fun reportSuccess() {
        ToastyUtil.showSuccess(getString(R.string.report_submit_success))
        finish()
    }

    /**
     * The screen stays open with the current selection, so the user can submit again.
     */
    override fun reportFailed(reason: String) {
        ToastyUtil.showWarning(reason)
    }
}
