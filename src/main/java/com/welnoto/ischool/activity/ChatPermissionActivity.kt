/*
 * Walks the user through the device settings that let chat keep running: battery optimization
 * exemption, notification permission, and vendor background or autostart screens. init fills tip
 * text from the app label and wires the buttons. It then picks a guide image list and an optional
 * special-setting card from the ROM checks in OSUtil, and finally checks the battery exemption,
 * asking for it if missing. Each settings button either launches a system intent directly or first
 * shows a confirm dialog whose action opens a vendor screen by package and class name; failures
 * become a warning toast. Notification status is re-read in onResume, while battery status is
 * updated at init and from the request's activity result.
 */
package com.welnoto.ischool.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.welnoto.ischool.R
import com.welnoto.ischool.adapter.ChatSettingGuideItem
import com.welnoto.ischool.base.BaseRecyclerAdapter
import com.welnoto.ischool.base.BaseRecyclerHolder
import com.welnoto.ischool.util.OSUtil
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ToastyUtil

import kotlinx.android.synthetic.main.activity_chat_permission.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.powerManager

class ChatPermissionActivity : ActivityBase() {
    companion object {
        /**
         * Request code passed to startActivityForResult for the battery exemption prompt and
         * matched in onActivityResult; replies with any other request code are ignored there.
         */
        private const val REQUEST_BATTERY = 1000
    }

    override fun getContentViewLayoutID(): Int = R.layout.activity_chat_permission

    override fun init(savedInstanceState: Bundle?) {
        titleBar.setTitle(R.string.chat_permission_title)
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back))
        titleBar.setLeftButtonOnClickListener { finish() }
        // Both tips are format strings whose single argument is the app's own label, read through
        // applicationInfo.labelRes.
        chat_tip.text = getString(R.string.chat_permission_describe, getString(applicationInfo.labelRes))
        white_list_tip.text = getString(R.string.battery_white_list_describe, getString(applicationInfo.labelRes))
        // Listeners and guide are set up before checkPermission, which may open the system battery
        // prompt as soon as the screen is shown.
        initListener()
        initSpecialSetting()
        checkPermission()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to the battery request switches the row to its finished state;
        // any other result leaves the set button visible so the user can try again.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_BATTERY) {
            btn_battery_white_set.visibility = View.GONE
            btn_battery_white_finish.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing here rather than in init picks up a change made in the notification settings
        // opened from this screen, since coming back resumes the activity.
        updateNotify()
    }

    private fun initListener() {
        btn_battery_white_set.setOnClickListener {
            // The battery exemption request is only used from Android M on; older versions just
            // get the setting_fail warning.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestIgnoreBatteryOptimizations()
            } else ToastyUtil.showWarning(getString(R.string.setting_fail))
        }
        btn_background_set.setOnClickListener {
            goSetting()
        }
        btn_notify_set.setOnClickListener {
            goNotifySetting()
        }
    }

    private fun initSpecialSetting() {
        // Branches are tested in a fixed order and the first matching ROM check wins; the else
        // branch covers every device none of them match. Only the isMiUi and isVivo branches show
        // the special_setting card, and only they set a click listener on btn_special_set.
        if (OSUtil.isEmUi()) {
            special_setting.visibility = View.GONE
            initGuideView(listOf(
                    ChatSettingGuideItem(R.mipmap.huawei_1, getString(R.string.setting_huawei_1)),
                    ChatSettingGuideItem(R.mipmap.huawei_2, getString(R.string.setting_huawei_2, getString(applicationInfo.labelRes))),
                    ChatSettingGuideItem(R.mipmap.huawei_3, getString(R.string.setting_huawei_3))))
        } else if (OSUtil.isMiUi()) {
            special_setting.visibility = View.VISIBLE
            special_setting_title.text = getString(R.string.miui_background_title)
            special_setting_describe.text = getString(R.string.miui_background_describe)
            // The launch runs inside goSpecialSetting, so a missing component shows a warning
            // instead of escaping the click handler.
            btn_special_set.setOnClickListener {
                goSpecialSetting {
                    val intent = Intent()
                    // Targets one named activity in another package; the two extras pass this
                    // app's package name and label to it.
                    intent.component =
                            ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity")
                    intent.putExtra("package_name", packageName)
                    intent.putExtra("package_label", getString(applicationInfo.labelRes))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }
            initGuideView(listOf(
                    ChatSettingGuideItem(R.mipmap.miui_1, getString(R.string.setting_miui_1)),
                    ChatSettingGuideItem(R.mipmap.miui_2, getString(R.string.setting_miui_2)),
                    ChatSettingGuideItem(R.mipmap.miui_3, getString(R.string.setting_miui_3)),
                    ChatSettingGuideItem(R.mipmap.miui_4, getString(R.string.setting_miui_4, getString(applicationInfo.labelRes)))))
        } else if (OSUtil.isOppo()) {
            special_setting.visibility = View.GONE
            initGuideView(listOf(
                    ChatSettingGuideItem(R.mipmap.oppo_1, getString(R.string.setting_oppo_1)),
                    ChatSettingGuideItem(R.mipmap.oppo_2, getString(R.string.setting_oppo_2)),
                    ChatSettingGuideItem(R.mipmap.oppo_3, getString(R.string.setting_oppo_3, getString(applicationInfo.labelRes)))))
        } else if (OSUtil.isVivo()) {
            special_setting.visibility = View.VISIBLE
            special_setting_title.text = getString(R.string.vivo_background_title)
            special_setting_describe.text =
                    getString(R.string.vivo_background_describe, getString(applicationInfo.labelRes))
            // Reuses goVIVOSetting, the same target the background button's dialog opens in this
            // branch.
            btn_special_set.setOnClickListener { goSpecialSetting { goVIVOSetting() } }
            initGuideView(listOf(
                    ChatSettingGuideItem(R.mipmap.vivo_1, getString(R.string.setting_vivo_1)),
                    ChatSettingGuideItem(R.mipmap.vivo_2, getString(R.string.setting_vivo_2)),
                    ChatSettingGuideItem(R.mipmap.vivo_3, getString(R.string.setting_vivo_3)),
                    ChatSettingGuideItem(R.mipmap.vivo_4, getString(R.string.setting_vivo_4, getString(applicationInfo.labelRes)))))
        } else if (OSUtil.isMeizu()) {
            special_setting.visibility = View.GONE
            initGuideView(listOf(
                    ChatSettingGuideItem(R.mipmap.meizu_1, getString(R.string.setting_meizu_1)),
                    ChatSettingGuideItem(R.mipmap.meizu_2, getString(R.string.setting_meizu_2)),
                    ChatSettingGuideItem(R.mipmap.meizu_3, getString(R.string.setting_meizu_3, getString(applicationInfo.labelRes))),
                    ChatSettingGuideItem(R.mipmap.meizu_4, getString(R.string.setting_meizu_4))))
        } else if (OSUtil.isSamsung()) {
            special_setting.visibility = View.GONE
            initGuideView(listOf(
                    ChatSettingGuideItem(R.mipmap.samsung_1, getString(R.string.setting_samsung_1)),
                    ChatSettingGuideItem(R.mipmap.samsung_2, getString(R.string.setting_samsung_2, getString(applicationInfo.labelRes)))))
        } else {
            special_setting.visibility = View.GONE
            initGuideView(listOf(
                    ChatSettingGuideItem(R.mipmap.normal_1, getString(R.string.setting_normal_1)),
                    ChatSettingGuideItem(R.mipmap.normal_2, getString(R.string.setting_normal_2))))
        }
    }

    private fun initGuideView(guideList: List<ChatSettingGuideItem>) {
        // Guide steps scroll horizontally, one item per image and caption pair in list order; each
        // call replaces both layout manager and adapter.
        recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler_view.adapter = object :
                BaseRecyclerAdapter<ChatSettingGuideItem>(this, guideList, R.layout.item_whitelist_guide) {
            override fun convert(
                    holder: BaseRecyclerHolder?,
                    item: ChatSettingGuideItem?,
                    position: Int,
                    isScrolling: Boolean
            ) {
                // A null holder or item leaves the row unchanged; the image id goes through
                // ResourceHelper.getMipmapId before it is set.
                item?.let {
                    holder?.setText(R.id.textView, it.title)
                    holder?.setImageResource(R.id.imageView, ResourceHelper.getMipmapId(it.imgResId))
                }
            }
        }
    }

    private fun checkPermission() {
        // Below M nothing is done here, so the battery set button stays visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isIgnoringBatteryOptimizations()) {
                btn_battery_white_set.visibility = View.GONE
                btn_battery_white_finish.visibility = View.VISIBLE
            } else {
                // Opens the system prompt without waiting for a tap; the answer comes back through
                // onActivityResult with REQUEST_BATTERY.
                requestIgnoreBatteryOptimizations()
            }
        }
    }

    private fun updateNotify() {
        // Both branches set both buttons, so exactly one of the pair ends up visible, even if
        // permission was turned off since the last resume.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            btn_notify_set.visibility = View.GONE
            btn_notify_finish.visibility = View.VISIBLE
        } else {
            btn_notify_set.visibility = View.VISIBLE
            btn_notify_finish.visibility = View.GONE
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun isIgnoringBatteryOptimizations(): Boolean {
        return powerManager.isIgnoringBatteryOptimizations(packageName)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun requestIgnoreBatteryOptimizations() {
        // Launch failures are only logged: the user sees no toast and the button state stays as it
        // was.
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            // The package: URI names this app as the one to exempt.
            intent.data = Uri.parse("package:$packageName")
            startActivityForResult(intent, REQUEST_BATTERY)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun showActivity(packageName: String, activityDir: String = "") {
        if (activityDir.isEmpty()) {
            // getLaunchIntentForPackage returns null when the package has no launcher entry.
            startActivity(packageManager.getLaunchIntentForPackage(packageName))
        } else {
            val intent = Intent()
            intent.component = ComponentName(packageName, activityDir)
            // NEW_TASK lets the other package's activity start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    private fun goSetting() {
        // The checks run in the same order as in initSpecialSetting, so the dialog text and target
        // match the guide images shown. Most dialog strings take two format arguments, both the
        // app label; the first and last branches take none.
        when {
            OSUtil.isEmUi() -> {
                showConfirmDialog(getString(R.string.setting_huawei_dialog_describe)) { goHuaweiSetting() }
            }
            OSUtil.isMiUi() -> {
                showConfirmDialog(
                        getString(
                                R.string.setting_miui_dialog_describe,
                                getString(applicationInfo.labelRes),
                                getString(applicationInfo.labelRes)
                        )
                ) { goMiuiSetting() }
            }
            OSUtil.isOppo() -> {
                showConfirmDialog(
                        getString(
                                R.string.setting_oppo_dialog_describe,
                                getString(applicationInfo.labelRes),
                                getString(applicationInfo.labelRes)
                        )
                ) { goOPPOSetting() }
            }
            OSUtil.isVivo() -> {
                showConfirmDialog(
                        getString(
                                R.string.setting_vivo_dialog_describe,
                                getString(applicationInfo.labelRes),
                                getString(applicationInfo.labelRes)
                        )
                ) { goVIVOSetting() }
            }
            OSUtil.isMeizu() -> {
                showConfirmDialog(
                        getString(
                                R.string.setting_meizu_dialog_describe,
                                getString(applicationInfo.labelRes),
                                getString(applicationInfo.labelRes)
                        )
                ) { goMeizuSetting() }
            }
            OSUtil.isSamsung() -> {
                showConfirmDialog(
                        getString(
                                R.string.setting_samsung_dialog_describe,
                                getString(applicationInfo.labelRes),
                                getString(applicationInfo.labelRes)
                        )
                ) { goSamsungSetting() }
            }
            else -> {
                // Devices matching no ROM check go to the standard app details page.
                showConfirmDialog(getString(R.string.setting_normal_dialog_describe)) { goNormalSetting() }
            }
        }
    }

    private fun goNotifySetting() {
        val intent = Intent()
        when {
            // Both branches use the same action; only the extras differ, EXTRA_APP_PACKAGE from O
            // on and the app_package and app_uid pair before it. Unlike the other launchers, this
            // call has no try/catch.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            }
            else -> {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
            }
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun showConfirmDialog(content: String, action: () -> Unit) {
        alert {
            isCancelable = true
            title = getString(R.string.setting_dialog_title)
            message = content
            negativeButton(R.string.setting_dialog_cancel) { it.dismiss() }
            // The dialog is dismissed before the action runs, so it closes whether the launch
            // works or not; any exception from the action is logged and shown as the setting_fail
            // warning.
            positiveButton(R.string.setting_dialog_confirm) { dialog ->
                dialog.dismiss()
                try {
                    action.invoke()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastyUtil.showWarning(getString(R.string.setting_fail))
                }
            }
        }.show()
    }

    //华为的后台运行设置
    fun goHuaweiSetting() {
        // If the first activity cannot be started, a second one in the same package is tried; an
        // exception from the second reaches showConfirmDialog's catch.
        try {
            showActivity(
                    "com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
            )
        } catch (e: Exception) {
            showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity")
        }
    }

    //小米的后台运行设置
    fun goMiuiSetting() {
        showActivity(
                "com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"
        )
    }

    //oppo的后台运行设置
    fun goOPPOSetting() {
        // Tries four packages in order, each by its launcher entry; the next is tried only when
        // the previous one throws, and a failure of the last reaches the caller.
        try {
            showActivity("com.coloros.phonemanager")
        } catch (e1: Exception) {
            try {
                showActivity("com.oppo.safe")
            } catch (e2: Exception) {
                try {
                    showActivity("com.coloros.oppoguardelf")
                } catch (e3: Exception) {
                    showActivity("com.coloros.safecenter")
                }
            }
        }
    }

    //vivo的后台运行设置
    fun goVIVOSetting() {
        // Also reached from btn_special_set through goSpecialSetting, so a failure here is caught
        // by whichever path called it.
        showActivity("com.iqoo.secure")
    }

    //魅族的后台运行设置
    fun goMeizuSetting() {
        showActivity("com.meizu.safe")
    }

    //三星的后台运行设置
    fun goSamsungSetting() {
        try {
            // Falls back to the second package only when the first launch throws.
            showActivity("com.samsung.android.sm_cn")
        } catch (e: Exception) {
            showActivity("com.samsung.android.sm")
        }
    }

    //乐视的后台运行设置
    private fun goLetvSetting() {
        // Uses the explicit-component form of showActivity, naming both package and activity.
        showActivity(
                "com.letv.android.letvsafe",
                "com.letv.android.letvsafe.AutobootManageActivity"
        )
    }

    //锤子的后台运行设置
    private fun goSmartisanSetting() {
        // Uses the launcher-entry form: only the package is given.
        showActivity("com.smartisanos.security")
    }

    //普通Android rom
    fun goNormalSetting() {
        // Opens this app's standard settings page, chosen by the package: URI, so no vendor
        // package is involved.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:$packageName")
        startActivity(intent)
    }

    private fun goSpecialSetting(action: () -> Unit) {
        try {
            // Exceptions are shown to the user but not logged, unlike showConfirmDialog, which
            // does both.
            action()
        } catch (e: Exception) {
            ToastyUtil.showWarning(getString(R.string.setting_fail))
        }
    }
}
