/*
 * Hosts the four-tab home screen: a RadioGroup of icon buttons picks which of four fragments is
 * shown in one container, and a title bar shows the current class. Fragments are added lazily and
 * then hidden or shown on each switch, so each keeps its own state. The presenter loads the user's
 * groups and calls back into setGroups, updateGroup or noGroup. Those callbacks set groupId, which
 * the fragments read through HostController, and refresh the home and app fragments. Startup also
 * picks a push token handler for the device, may show the privacy and allow-list dialogs, and
 * finishes the screen on a logout broadcast.
 */
package com.welnoto.ischool.mvp.module.andedu_home

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import com.heytap.msp.push.HeytapPushManager
import com.vivo.push.PushClient
import com.welnoto.ischool.App
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.activity.ChatPermissionActivity
import com.welnoto.ischool.config.AppConfig
import com.welnoto.ischool.config.RuntimeConfig
import com.welnoto.ischool.config.UserConfig
import com.welnoto.ischool.im.NettyPushService
import com.welnoto.ischool.model.Group
import com.welnoto.ischool.mvp.module.andedu_home.app.AppFragment
import com.welnoto.ischool.mvp.module.andedu_home.home.HomeFragment
import com.welnoto.ischool.mvp.module.andedu_home.me.MeFragment
import com.welnoto.ischool.mvp.module.andedu_home.resource.ResourceFragment
import com.welnoto.ischool.mvp.module.home.LogoutReceiver
import com.welnoto.ischool.receiver.HWMessageService
import com.welnoto.ischool.receiver.MIPushReceiver
import com.welnoto.ischool.receiver.OppoCompatiblePushService
import com.welnoto.ischool.receiver.VivoPushReceiver
import com.welnoto.ischool.scheme.SchemeParserManager
import com.welnoto.ischool.util.AndroidWorkaround
import com.welnoto.ischool.util.BroadcastUtil
import com.welnoto.ischool.util.OSUtil
import com.welnoto.ischool.util.PhotoUtil
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ScreenUtil
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.IconRadioButton
import com.welnoto.ischool.view.ListDialog
import com.welnoto.ischool.view.PrivacyDialog
import com.welnoto.ischool.base.BaseListAdapter
import com.welnoto.ischool.base.BaseListViewHolder

import kotlinx.android.synthetic.main.activity_andedu_home.*

import org.jetbrains.anko.alert

class AndEduHomeActivity : ActivityBase(), HostController,
        RadioGroup.OnCheckedChangeListener, AndEduHomeContract.View {

    companion object {}


    /**
     * Index into fragments and the tab lists: 0 home, 1 app, 2 resource, 3 me. The list orders
     * below must all match this order.
     */
    private var currentIndex = 0
    /**
     * Id of the selected group. It is 0 when the user has no class, and getCurrentGroupId returns
     * it.
     */
    private var groupId = 0L
    private val homeFragment = HomeFragment()
    private val appFragment = AppFragment()
    private val resourceFragment = ResourceFragment()
    private val meFragment = MeFragment()
    private val fragments = listOf(homeFragment, appFragment, resourceFragment, meFragment)
    /**
     * Tab whose fragment is currently visible. onCheckedChanged hides this one before showing the
     * new one.
     */
    private var previousIndex = currentIndex

    /**
     * Created on first use. beforeInit subscribes it and onDestroy unsubscribes it.
     */
    private val presenter by lazy { AndEduHomePresenter(this) }
    override fun beforeInit() {
        super.beforeInit()
        presenter.subscribe()
    }

    override fun onDestroy() {
        presenter.unSubscribe()
        BroadcastUtil.unregisterReceiver(logoutReceiver)
        super.onDestroy()
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_andedu_home
    }

    override fun translucentStatusBar(): Boolean {
        return true
    }

    override fun init(savedInstanceState: Bundle?) {
        statusbar.layoutParams.apply {
            height = ScreenUtil.getStatusBarHeight(this@AndEduHomeActivity)
        }
        NettyPushService.start(this)
        // Only the first run sets the flag; later calls leave it true.
        if (!RuntimeConfig.getInstance().mainInited) {
            RuntimeConfig.getInstance().mainInited = true
        }
        if (AndroidWorkaround.checkDeviceHasNavigationBar(this)) {
            AndroidWorkaround.assistActivity(findViewById(android.R.id.content))
        }
        // Only one token handler runs. The checks are tried in order, and the last branch is the
        // fallback for any device that matches none.
        if (OSUtil.isEmUi()) {
            HWMessageService.setToken()
        } else if (OSUtil.isVivo()) {
            // Here the token is set only inside the turnOnPush callback, not right away.
            PushClient.getInstance(App.getAppContext()).turnOnPush {
                VivoPushReceiver.setToken()
            }
        } else if (HeytapPushManager.isSupportPush()) {
            OppoCompatiblePushService.setToken()
        } else {
            MIPushReceiver.setToken()
        }
        // Needs the title views and the presenter, so it runs before the tabs are wired up.
        setGroupInfo()
        registerLogoutReceiver();
        // Draws the solid icon for tab 0 to match the fragment added below.
        updateTabBtn()
        homeFragment.hostController = this
        appFragment.hostController = this
        resourceFragment.hostController = this
        // The home fragment is added first to match the initial currentIndex of 0. Fragments that
        // a re-created screen gets back are removed, as the tabs show only this screen's own.
        supportFragmentManager.beginTransaction()
                .apply { supportFragmentManager.fragments.forEach { remove(it) } }
                .add(R.id.main_content, homeFragment).commit()
        tab_controller.setOnCheckedChangeListener(this)
        title_tap_area.setOnClickListener { switchClass() }
        subscription.setOnClickListener {
            launchSubscription()
        }
        val devicePrivacyVersion = UserConfig.getCurrentUserInstance().devicePrivacyVersion
        val networkPrivacyVersion = UserConfig.getCurrentUserInstance().networkPrivacyVersion
        val privacyVersion = AppConfig.getInstance().privacyVersion
        // The forced-display flag wins over the version checks. An empty stored version is adopted
        // silently, and a mismatch between the device and network versions shows the dialog again.
        if (AppConfig.getInstance().privacyDisplay) {
            PrivacyDialog(this).show()
        } else if (privacyVersion.isEmpty()) {
            // No stored version yet: adopt the network version without prompting
            UserConfig.getCurrentUserInstance()?.let {
                it.devicePrivacyVersion = networkPrivacyVersion
                it.networkPrivacyVersion = networkPrivacyVersion
                it.save()
                AppConfig.getInstance().run {
                    this.privacyVersion = networkPrivacyVersion
                    save()
                }
            }
        } else if (devicePrivacyVersion != networkPrivacyVersion) {
            PrivacyDialog(this).show()
        }
        // Runs after the privacy check, so both dialogs can appear on the same launch.
        showWhiteListTip()
    }

    private fun showWhiteListTip() {
        // The flag is cleared right after the dialog is shown, whatever button is pressed, so the
        // tip appears at most once.
        if (AppConfig.getInstance().showWhiteListTip) {
            alert {
                this.isCancelable = true
                this.title = getString(R.string.home_dialog_show_title)
                this.message = getString(R.string.home_dialog_show_message)
                this.negativeButton(this@AndEduHomeActivity.getString(R.string.setting_dialog_cancel)) {
                    ToastyUtil.showNormalLong(getString(R.string.home_dialog_cancel_tip))
                }
                this.positiveButton(this@AndEduHomeActivity.getString(R.string.setting_dialog_confirm)) {
                    startActivity(Intent(this@AndEduHomeActivity, ChatPermissionActivity::class.java))
                }
            }.show()
            AppConfig.getInstance().showWhiteListTip = false
            AppConfig.getInstance().save()
        }
    }

    /**
     * Each checked id maps to a tab index and sets the title bar. The resource tab hides both the
     * status bar and the title, and the me tab hides only the title. An id not listed leaves index
     * at 0.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        var index = 0
        when (checkedId) {
            R.id.tab_btn_main -> {
                index = 0
                statusbar.visibility = View.VISIBLE
                title_view.visibility = View.VISIBLE
            }
            R.id.tab_btn_app -> {
                index = 1
                statusbar.visibility = View.VISIBLE
                title_view.visibility = View.VISIBLE
            }
            R.id.tab_btn_resource -> {
                index = 2
                statusbar.visibility = View.GONE
                title_view.visibility = View.GONE
            }
            R.id.tab_btn_me -> {
                index = 3
                statusbar.visibility = View.VISIBLE
                title_view.visibility = View.GONE
            }
        }
        currentIndex = index
        // Checking the same tab again does nothing. Otherwise the old fragment is hidden, the new
        // one is added only on its first visit, and then it is shown.
        if (currentIndex != previousIndex) {
            supportFragmentManager.beginTransaction()
                    .hide(fragments[previousIndex])
                    .run {
                        if (!fragments[currentIndex].isAdded) {
                            add(R.id.main_content, fragments[currentIndex])
                        }
                        show(fragments[currentIndex]).commit()
                    }
            updateTabBtn()
        }
        // Set even when the index is unchanged, so the next switch hides the right fragment.
        previousIndex = currentIndex
    }

    /**
     * Lazy because the views exist only after the content view is set.
     */
    private val tabButtons by lazy {
        listOf(
                findViewById<IconRadioButton>(R.id.tab_btn_main),
                findViewById<IconRadioButton>(R.id.tab_btn_app),
                findViewById<IconRadioButton>(R.id.tab_btn_resource),
                findViewById<IconRadioButton>(R.id.tab_btn_me)
        )
    }

    private val tabIcons = listOf(
            R.string.icon_edu_home,
            R.string.icon_edu_app,
            R.string.icon_edu_resource,
            R.string.icon_edu_me
    )

    private val tabSolidIcons = listOf(
            R.string.icon_edu_home_solid,
            R.string.icon_edu_app_solid,
            R.string.icon_edu_resource_solid,
            R.string.icon_edu_me_solid
    )

    private val tabTitles = listOf(
            R.string.edu_home,
            R.string.edu_app,
            R.string.edu_resource,
            R.string.edu_me
    )

    private fun updateTabBtn() {
        tabButtons.forEachIndexed { index, button ->
            val iconResId = if (index == currentIndex) {
                tabSolidIcons[index]
            } else {
                tabIcons[index]
            }
            // Icon glyph, a newline, then the title. The span below enlarges just the first
            // character to 21dp, so the icon must be one character.
            val text = "${ResourceHelper.getString(iconResId)}\n${ResourceHelper.getString(tabTitles[index])}"
            val spannableString = SpannableString(text)
            spannableString.setSpan(AbsoluteSizeSpan(21, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            button.setText(spannableString)
        }
    }

    private fun switchClass() {
        // With no groups loaded, a warning toast is shown and no dialog opens.
        if (groups.isNullOrEmpty()) {
            ToastyUtil.showWarning("您未加入任何班级，请先加入班级或创建班级！")
            return
        }
        val dialog = ListDialog(this)
        // The dialog is 80% of the screen width; a 1080px screen gives 864px. If it has no window
        // it is never shown.
        val width = (ScreenUtil.getScreenWidth(this) * 0.8).toInt()
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT) ?: return
        dialog.setTitle("我的全部班级")
        // The adapter reads this same groups list, which setGroups refills in place.
        dialog.setContentListAdapter(object : BaseListAdapter<Group>(this, groups, R.layout.layout_item_school_list) {
            override fun convert(holder: BaseListViewHolder, item: Group, position: Int) {
                holder.setText(R.id.textView1, item.nickName)
                holder.setText(R.id.textView2, item.school)
            }
        })
        dialog.setListItemClickListener { parent, _, pos, _ ->
            val group = parent.adapter.getItem(pos) as Group
            // The presenter stores the choice; the title changes when it calls updateGroup.
            presenter.saveGroup(group)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun setGroupInfo() {
        // A saved group is shown at once and the list is then fetched with false. With no saved
        // group, getGroups runs with its default argument instead.
        val savedGroup = RuntimeConfig.getInstance()?.lastSelectedGroup
        savedGroup?.let {
            updateGroup(it)
            presenter.getGroups(false)
        }
        savedGroup ?: presenter.getGroups()
    }

    private val logoutReceiver: LogoutReceiver by lazy { LogoutReceiver() }

    private fun registerLogoutReceiver() {
        // A logout broadcast closes this screen. onDestroy unregisters the receiver.
        logoutReceiver.setLogoutListener { finish() }
        val filter = IntentFilter("com.welnoto.ischool.mvp.module.home.HomeActivity.LOGOUT_ACTION")
        BroadcastUtil.registerReceiver(logoutReceiver, filter);
    }

    private val groups = mutableListOf<Group>()
    /**
     * Replaces the contents rather than the list object, so the adapter in switchClass keeps the
     * same reference.
     */
    override fun setGroups(groups: List<Group>) {
        this.groups.clear()
        this.groups.addAll(groups)
    }

    override fun noGroup() {
        title_text.text = "无班级"
        title_icon.visibility = View.GONE
        // 0 marks "no class" for the fragments that ask getCurrentGroupId after the refresh below.
        groupId = 0
        homeFragment.refresh()
        appFragment.refresh()
    }

    override fun updateGroup(group: Group) {
        title_text.text = group.nickName
        title_icon.visibility = View.VISIBLE
        // groupId is set before the refresh calls, so the fragments read the new id.
        groupId = group.gid
        homeFragment.refresh()
        appFragment.refresh()
    }

    override fun showError(msg: String) {
        ToastyUtil.showError(msg)
    }

    override fun getCurrentGroupId() = groupId
    override fun backHome() {
        // A click checks the home radio button, which runs onCheckedChanged to switch fragments.
        findViewById<IconRadioButton>(R.id.tab_btn_main).performClick()
    }

    override fun onBackPressed() {
        // Back never goes to the default handling here; exitProgram decides what happens.
        exitProgram()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera, album and crop results go to the me fragment, and HomeFragment.REQUEST_CODE goes
        // to the home fragment. Other codes get only the default handling.
        if (requestCode in listOf(PhotoUtil.REQUEST_CAMERA, PhotoUtil.REQUEST_ALBUM, PhotoUtil.REQUEST_ZOOM)) {
            meFragment.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == HomeFragment.REQUEST_CODE) {
            homeFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun launchSubscription() {
        val params = mutableMapOf<String, Any>()
        params["title"] = ResourceHelper.getString(R.string.subscription)
        val url = "http://wx.portal.example/web/reg?tc=tbkt&ds=0&qx=0&xx=0&bj=0&jobnumber=&zxtcdm="
        // The tab title comes from params, and the page is opened through the scheme parser.
        SchemeParserManager.showScheme(this, url, params)
    }
}
