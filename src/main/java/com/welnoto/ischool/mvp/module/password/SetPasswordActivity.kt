/*
 * Runs the SMS-verified password screen for three flows (forget, first-time set and change),
 * chosen by the Source extra that init reads. Tapping the send button asks the presenter for a
 * code; setSmsIdSuccess stores the returned smsId, starts the countdown and resets the six code
 * boxes. The TextWatchers and the key listener share currentIndex, so only one box is enabled at a
 * time and focus moves forward or back through the list. The submit button appears once the last
 * box and both password fields are filled, and it passes all values to the presenter. When
 * setPwdSuccess runs, the activity returns the mobile and password to its caller, clears the
 * session and opens the login page.
 */
package com.welnoto.ischool.mvp.module.password

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.umeng.analytics.MobclickAgent
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.ProjectVersion
import com.welnoto.ischool.config.AppConfig
import com.welnoto.ischool.config.RuntimeConfig
import com.welnoto.ischool.config.UserConfig
import com.welnoto.ischool.db.UserDbService
import com.welnoto.ischool.extension.showSKB
import com.welnoto.ischool.im.NettyPushService
import com.welnoto.ischool.mvp.module.login.NewLoginActivity
import com.welnoto.ischool.util.BroadcastUtil
import com.welnoto.ischool.util.IntentUtil
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.webview.SchoolWebViewHelper
import kotlinx.android.synthetic.main.activity_set_password.*
import org.jetbrains.anko.startActivityForResult

class SetPasswordActivity : ActivityBase(), SetPasswordContract.SetPasswordView {

    //密码来源
    enum class Source {
        /**
         * In init, FORGET leaves the phone field editable and shows the underline, while INIT and
         * CHANGE lock the field and hide the underline.
         */
        FORGET,
        INIT,
        CHANGE
    }

    companion object {

        const val EXTRA_SOURCE = "set_password.source"                  //页面来源

        const val EXTRA_MOBILE = "set_password.mobile"                  //手机号

        const val EXTRA_PWD = "set_password.password"                   //密码

        /**
         * Value in seconds: the timer multiplies it by 1000, giving a 60,000 ms countdown with
         * 1,000 ms ticks.
         */
        const val TIME_COUNT = 60L                                      //倒计时时间

        /**
         * The enum is put in the intent as a Serializable extra and read back by the source
         * property, and the mobile prefills phone_edit_text.
         */
        fun startForResult(activity: Activity, requestCode: Int, mobile: String, source: Source) {
            activity.startActivityForResult<SetPasswordActivity>(
                    requestCode,
                    EXTRA_MOBILE to mobile,
                    EXTRA_SOURCE to source
            )
        }
    }

    //当前验证码输入框索引
    private var currentIndex = 0

    //验证码输入框集合
    private val codeViewList: List<EditText> by lazy {
        // The list order is the entry order of the code digits; index 5 (sms_06) is the box that
        // updateCommitBtn checks.
        listOf(
                sms_01,
                sms_02,
                sms_03,
                sms_04,
                sms_05,
                sms_06
        )
    }

    //源
    val source: Source by lazy {
        // The activity needs EXTRA_SOURCE, which startForResult always supplies; a missing extra
        // makes this non-null cast throw when the property is first read.
        intent.getSerializableExtra(EXTRA_SOURCE) as Source
    }

    //presenter
    val presenter: SetPasswordPresenterImpl by lazy {
        SetPasswordPresenterImpl(this)
    }

    //验证码id
    var smsId = ""

    //手机号
    var mobile = ""

    //获取验证码的定时器
    private val timer = object : CountDownTimer(TIME_COUNT * 1000, 1000) {
        // Swaps the countdown text back to the send button, which setSmsIdSuccess has already
        // relabelled as retry and re-enabled.
        override fun onFinish() {
            count_down_timer.visibility = View.GONE
            send_sms_btn.visibility = View.VISIBLE
        }

        override fun onTick(millisUntilFinished: Long) {
            // Whole seconds come from integer division, so 59,400 ms left shows as 59.
            count_down_timer.text = getString(R.string.set_password_count_down_timer, millisUntilFinished / 1000)
        }
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_set_password
    }

    override fun init(savedInstanceState: Bundle?) {
        titleBar.setLeftButtonAsFinish(this)
        //提交按钮
        titleBar.setRightButtonText(getString(R.string.activity_ask_answer_sure))
        titleBar.setRightButtonOnClickListener {
            // Joins the boxes in list order, so boxes holding 1,2,3,4,5,6 give "123456"; the
            // loading state lasts until setPwdSuccess or setPwdFail calls stopLoading.
            val smsCode = StringBuilder()
            codeViewList.forEach {
                smsCode.append(it.text.toString())
            }
            showLoading(this)
            presenter.setPassword(smsId, smsCode.toString(), new_pwd_edit.text.toString(), confirm_new_pwd_edit.text.toString())
        }
        //不显示提交按钮
        titleBar.setRightButtonTextVisibility(View.INVISIBLE)

        //手机号
        phone_edit_text.setText(intent.getStringExtra(EXTRA_MOBILE) ?: "")

        // Only the hint text changes with the project variant; the checks on the password are left
        // to the presenter.
        if (ProjectVersion.isCMHSCHOOL()) new_pwd_edit.setHint(R.string.set_password_set_tips_cmh)
        else new_pwd_edit.setHint(R.string.set_password_set_tips)

        //根据页面来源，展示不同UI
        when (source) {
            //忘记密码
            Source.FORGET -> {
                //顶部标题
                titleBar.setTitle(R.string.set_password_forget_title)
                //题目
                title_view.text = getString(R.string.set_password_forget)
                title_tips_view.text = getString(R.string.set_password_tips)
                //手机号可编辑
                phone_edit_text.isEnabled = true
                //显示编辑框下面的线
                edit_line.visibility = View.VISIBLE
            }
        //首次设置密码
            Source.INIT -> {
                //顶部标题
                titleBar.setTitle(R.string.set_password_init_title)
                //题目
                title_view.text = getString(R.string.set_password_init)
                title_tips_view.text = getString(R.string.set_password_tips)
                //手机号不可编辑
                phone_edit_text.isEnabled = false
                //隐藏编辑框下面的线
                edit_line.visibility = View.GONE
            }
        //修改密码
            Source.CHANGE -> {
                //顶部标题
                titleBar.setTitle(R.string.set_password_change_title)
                //题目
                title_view.text = getString(R.string.set_password_change)
                title_tips_view.text = getString(R.string.set_password_tips_change)
                //手机号不可编辑
                phone_edit_text.isEnabled = false
                //隐藏编辑框下面的线
                edit_line.visibility = View.GONE
            }
        }

        //发送短信按钮
        send_sms_btn.setOnClickListener {
            //将其设置为不可点击
            send_sms_btn.isEnabled = false
            //发送验证码
            mobile = phone_edit_text.text.toString()
            // The button stays disabled until the presenter calls back; setSmsIdFail re-enables
            // it, and setSmsIdSuccess hides it until the countdown ends.
            presenter.getSms(mobile)
        }

        //验证码输入框的的监听实现输入框的动态展示
        codeViewList.forEach { editText ->
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // The box moves on only when the current box gets text and is not the last
                    // one; at index 5 the entry only refreshes the submit button. Clearing a box
                    // with setText("") also fires this watcher, but the empty text does not move
                    // the index.
                    if (s.toString().isNotEmpty() && currentIndex + 1 < codeViewList.size) {
                        //开启下一个输入框
                        codeViewList[currentIndex + 1].isEnabled = true
                        //请求焦点
                        codeViewList[currentIndex + 1].requestFocus()
                        //禁用当前输入框
                        codeViewList[currentIndex].isEnabled = false
                        //索引后移
                        currentIndex += 1
                    }
                    //检验提交按钮
                    updateCommitBtn()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })

            // Consumes every DEL key-down by returning true; other keys and key-ups return false
            // and go through normal handling.
            editText.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DEL && event?.action == KeyEvent.ACTION_DOWN) {
                    //监听删除按钮，当前输入框若当前为无内容的状态，删除键方向回删
                    val content = codeViewList[currentIndex].text?.toString() ?: ""
                    // If the current box is empty, the delete moves back one box. At index 3 this
                    // enables box 2, clears it, disables box 3 and sets currentIndex to 2. If the
                    // current box has a digit, the delete only clears it and the index stays where
                    // it is.
                    if (content.isEmpty() && currentIndex > 0) {
                        //开启上一个输入框
                        codeViewList[currentIndex - 1].isEnabled = true
                        //请求焦点
                        codeViewList[currentIndex - 1].requestFocus()
                        //清空上一个输入框
                        codeViewList[currentIndex - 1].setText("")
                        //禁用当前输入框
                        codeViewList[currentIndex].isEnabled = false
                        //索引前移
                        currentIndex -= 1
                    } else if (content.isNotEmpty()) {
                        //有内容则清空当前输入框
                        codeViewList[currentIndex].setText("")
                    }
                    true
                } else {
                    false
                }
            }
        }

        //密码输入框的监听事件
        new_pwd_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                //检验提交按钮
                updateCommitBtn()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        //确认密码输入框的监听事件
        confirm_new_pwd_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                //检验提交按钮
                updateCommitBtn()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        //软键盘
        if (source == Source.FORGET && phone_edit_text.text.toString().isEmpty()) {
            // For FORGET with no prefilled number, the keyboard opens on the phone field; in every
            // other case it opens on the first code box.
            phone_edit_text.showSKB()
        } else {
            sms_01.showSKB()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer stops onTick and onFinish from reaching the views after the
        // activity is destroyed.
        timer.cancel()
    }

    override fun setSmsIdFail(msg: String) {
        //获取验证码重新设置为可点击
        send_sms_btn.isEnabled = true
        ToastyUtil.showError(msg)
    }

    override fun setSmsIdSuccess(smsId: String) {
        //获取成功设置sms_id
        this.smsId = smsId
        send_sms_btn.visibility = View.GONE
        // The button is relabelled as retry and re-enabled while hidden, so it is clickable as
        // soon as onFinish shows it again.
        send_sms_btn.text = getString(R.string.set_password_sms_retry)
        send_sms_btn.isEnabled = true
        count_down_timer.visibility = View.VISIBLE
        //开启定时器
        timer.start()

        //关闭其它输入框，只开启第一个输入框
        codeViewList.forEachIndexed { index, editText ->
            editText.setText("")
            // Clearing each box fires its watcher with empty text, so the index does not move;
            // currentIndex is then reset to 0 to match the only enabled box.
            editText.isEnabled = index == 0
        }
        //重置索引
        currentIndex = 0

        //若密码输入框没有焦点
        if (!new_pwd_edit.isFocused && !confirm_new_pwd_edit.isFocused) {
            //输入验证码
            sms_01.showSKB()
        }
    }

    override fun setPwdFail(msg: String) {
        stopLoading()
        ToastyUtil.showError(msg)
    }

    /**
     * The mobile returned here is the number captured when the SMS was sent, not whatever the
     * phone field holds now.
     */
    override fun setPwdSuccess(password: String) {
        stopLoading()
        val intent = Intent()
        intent.putExtra(SetPasswordActivity.EXTRA_MOBILE, mobile)
        intent.putExtra(SetPasswordActivity.EXTRA_PWD, password)
        setResult(Activity.RESULT_OK, intent)
        ToastyUtil.showSuccess(getString(R.string.modification_logout))
        // logout runs before finish, so the login page is started and the logout broadcast is sent
        // while this activity is still alive.
        logout()
        finish()
    }

    //是否可提交
    private fun updateCommitBtn() {
        // This relies on the boxes filling strictly in order, so a non-empty last box stands for a
        // complete six-digit code.
        if (sms_06.text.toString().isNotEmpty() &&
                new_pwd_edit.text.toString().isNotEmpty() &&
                confirm_new_pwd_edit.text.toString().isNotEmpty()) {
            //显示可点击提交按钮
            titleBar.setRightButtonTextVisibility(View.VISIBLE)
        } else {
            //不显示可点击提交按钮
            titleBar.setRightButtonTextVisibility(View.INVISIBLE)
        }
    }
    private fun logout() {
        val appConfig = AppConfig.getInstance()
        // The stored last-login password is blanked and then saved so the change persists.
        appConfig.lastLoginUserPwd = ""
        appConfig.save()

        UserConfig.resetInstance()
        RuntimeConfig.resetInstance()
        // logoutAsync is called on the current AppService instance before resetInstance discards
        // it.
        AppService.getInstance().logoutAsync(null)

        AppService.resetInstance()
        UserDbService.resetInstance()
        NettyPushService.stop(this)

        SchoolWebViewHelper.clearWebViewCache(this)

        MobclickAgent.onProfileSignOff()

        //展开登陆页
        val params = HashMap<String, Any>()
        // The flag is passed to the login page as an intent extra with the value false.
        params["com.welnoto.ischool.mvp.module.login.NewLoginActivity.IS_FIRST_IN"] = false

        IntentUtil.newIntent(this, NewLoginActivity::class.java, params)
        // Sends the logout action to any receiver registered for this action string.
        BroadcastUtil.sendBroadcast(Intent("com.welnoto.ischool.mvp.module.home.HomeActivity.LOGOUT_ACTION"))
    }
}
