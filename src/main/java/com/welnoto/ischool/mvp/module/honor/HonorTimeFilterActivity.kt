/*
 * Shows the honor topics of the last selected group whose dates fall between a chosen start and
 * end date, and lets the user pick the range, refresh, page, praise, comment on, copy and delete
 * posts. The activity is the presenter's view: onRefresh and onLoadMore pass startDate and endDate
 * to loadTopicListWithTime, and the presenter answers through setTopicInfo, addTopicInfo,
 * setNoData, deleteSuccess and praiseTopicSuccess. These rewrite topicV2s, the list the adapter
 * draws. startDate and endDate are shared state, filled from the launch intent and the date
 * pickers. The date panel starts a load only once both are set and the start is not after the end.
 * Results from the detail or send screens, and a CircleDeleteEvent, start a fresh refresh.
 */
package com.welnoto.ischool.mvp.module.honor

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.huawei.hms.framework.common.ContextCompat
import com.scwang.smartrefresh.header.PhoenixHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.activity.CircleDetailActivity
import com.welnoto.ischool.activity.MyHomePageActivity
import com.welnoto.ischool.activity.SendHonorActivity
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.base.BaseRecyclerAdapter
import com.welnoto.ischool.base.BaseRecyclerHolder
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.ProjectVersion
import com.welnoto.ischool.common.WrapContentLinearLayoutManager
import com.welnoto.ischool.config.RuntimeConfig
import com.welnoto.ischool.event.CircleDeleteEvent
import com.welnoto.ischool.model.SigninInfo
import com.welnoto.ischool.model.TopicV2
import com.welnoto.ischool.mvp.module.circle.NewCircleContract
import com.welnoto.ischool.mvp.module.circle.NewCirclePresenter
import com.welnoto.ischool.ubb.Ubb
import com.welnoto.ischool.util.GlideUtil
import com.welnoto.ischool.util.IntentUtil
import com.welnoto.ischool.util.KeyboardUtils
import com.welnoto.ischool.util.LogUtils
import com.welnoto.ischool.util.NetWorkUtil
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.SoftKeyBoardListener
import com.welnoto.ischool.util.TimeUtils
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.AlertDialog
import com.welnoto.ischool.view.ListEmptyView
import com.welnoto.ischool.view.MixtureTextView
import com.welnoto.ischool.view.NewTitleView
import com.welnoto.ischool.view.SelectDialog
import java.util.Calendar
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the presenter contract and the refresh layout's two listeners, so one object both
 * asks for pages and shows them.
 */
class HonorTimeFilterActivity : ActivityBase(), NewCircleContract.View, OnRefreshListener, OnLoadMoreListener {

    /**
     * Range bounds as "yyyy-MM-dd" text; an empty string means that bound is not chosen yet, and
     * both are sent unchanged with every load.
     */
    private var startDate = ""
    private var endDate = ""

    companion object {
        private const val EXTRA_START = "extra_start"
        private const val EXTRA_END = "extra_end"

        /**
         * Passing an empty start or end opens the screen with the date panel showing instead of
         * loading (see the end of init).
         */
        fun startActivity(context: Context, start: String, end: String) {
            val intent = Intent(context, HonorTimeFilterActivity::class.java)
            intent.putExtra(EXTRA_START, start)
            intent.putExtra(EXTRA_END, end)
            context.startActivity(intent)
        }
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_honor_time_filter
    }

    /**
     * Created on first use with this activity as its view, so callbacks come back to the overrides
     * below.
     */
    private val presenter by lazy { NewCirclePresenter(this) }
    /**
     * The adapter holds this same list object, so every change is made in place and followed by an
     * adapter notify call.
     */
    private val topicV2s = mutableListOf<TopicV2>()

    /**
     * Looked up by the service name "clipboard" and cast, the first time a copy is made.
     */
    private val myClipboard: ClipboardManager by lazy {
        ContextCompat.getSystemService(this, "clipboard") as ClipboardManager
    }

    /**
     * Binds each TopicV2 to layout_item_honor; listeners are set again on every bind, so they
     * always capture the item and position of the latest bind.
     */
    private val adapter by lazy {
        object: BaseRecyclerAdapter<TopicV2>(this, topicV2s, R.layout.layout_item_honor) {

            override fun convert(holder: BaseRecyclerHolder?, item: TopicV2?, position: Int, isScrolling: Boolean) {
                // Tapping the row, the plain text or the rich text opens the detail with the same
                // extras (input hidden, both type extras 5); the request code lets
                // onActivityResult refresh afterwards.
                holder?.setViewOnClickListener(R.id.circle_item_layout, View.OnClickListener {
                    val intent = Intent(this@HonorTimeFilterActivity, CircleDetailActivity::class.java)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item?.id)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 5)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 5)
                    startActivityForResult(intent, HonorActivity.REQUEST_CODE)
                })

                holder?.setViewOnClickListener(R.id.circle_item_content_text, View.OnClickListener {
                    val intent = Intent(this@HonorTimeFilterActivity, CircleDetailActivity::class.java)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item?.id)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 5)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 5)
                    startActivityForResult(intent, HonorActivity.REQUEST_CODE)
                })

                holder?.setViewOnClickListener(R.id.circle_item_content, View.OnClickListener {
                    val intent = Intent(this@HonorTimeFilterActivity, CircleDetailActivity::class.java)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item?.id)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 5)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 5)
                    startActivityForResult(intent, HonorActivity.REQUEST_CODE)
                })

                // Held so the copy handlers below read whatever text the views show at the moment
                // of the long press.
                val icon = holder?.getView<ImageView>(R.id.honor_icon)
                val simpleTextView = holder?.getView<TextView>(R.id.circle_item_content_text)
                val richTextView = holder?.getView<MixtureTextView>(R.id.circle_item_content)

                // A long press opens a one-entry menu; picking it copies the shown text as plain
                // text, and returning true consumes the press so no click follows.
                holder?.setViewLongClickListener(R.id.circle_item_content_text, View.OnLongClickListener {
                    val list = mutableListOf<String>()
                    list.add(ResourceHelper.getString(R.string.copy))
                    SelectDialog(this@HonorTimeFilterActivity, R.style.transparentFrameWindowStyle,
                            SelectDialog.SelectDialogListener { _, _, _, _ ->
                                val clip = ClipData.newPlainText("text", simpleTextView?.text.toString())
                                myClipboard.setPrimaryClip(clip)
                            }, list).show()
                    true
                })

                holder?.setViewLongClickListener(R.id.circle_item_content, View.OnLongClickListener {
                    val list = mutableListOf<String>()
                    list.add(ResourceHelper.getString(R.string.copy))
                    SelectDialog(this@HonorTimeFilterActivity, R.style.transparentFrameWindowStyle,
                            SelectDialog.SelectDialogListener { _, _, _, _ ->
                                val clip = ClipData.newPlainText("text", richTextView?.text.toString())
                                myClipboard.setPrimaryClip(clip)
                            }, list).show()
                    true
                })

                // A null item or a null or empty URL makes the safe call yield null or true, never
                // false, so those rows take the else branch and hide the icon.
                if(item?.honorIconUrl?.isNullOrEmpty() == false) {
                    icon?.visibility = View.VISIBLE
                    GlideUtil.setRawImage(item?.honorIconUrl, icon)
                } else {
                    icon?.visibility = View.GONE
                }

                LogUtils.a("AttachLayout", "content：" + item?.content)
                // topicType 1: notice, 2: homework
                if (item?.topicType != 1 && item?.topicType != 2) {
                    // Types other than 1 and 2 show the plain text view with a likes icon; the
                    // content goes through Ubb.fromUbb with the arguments shown before display.
                    holder?.setText(R.id.circle_item_like_icon, getResourceString(R.string.icon_likes))

                    holder?.setViewVisible(R.id.circle_item_content, View.GONE)
                    holder?.setViewVisible(R.id.circle_item_content_text, View.VISIBLE)
                    holder?.setTextMovementMethod(R.id.circle_item_content_text)
                    val simpleText = Ubb.fromUbb(item?.content, true, 140)
                    holder?.setText(R.id.circle_item_content_text, simpleText)

                } else if (item?.topicType == 1 || item?.topicType == 2) {
                    // Notices (1) and homework (2) use the mixed-content view instead and a
                    // view-count icon in the like slot.
                    holder?.setViewVisible(R.id.circle_item_content, View.VISIBLE)
                    holder?.setViewVisible(R.id.circle_item_content_text, View.GONE)

                    holder?.setText(R.id.circle_item_like_icon, getResourceString(R.string.icon_view))

                    holder?.setMixtureText(R.id.circle_item_content, item?.content)

                    // Notice rows get a red flag and notice label; homework rows get a blue flag
                    // labelled with the subject title followed by the homework text.
                    if (item?.topicType == 1) {
                        holder?.setText(R.id.circle_item_comment_icon, getResourceString(R.string.icon_comment))
                        holder?.setViewBackground(R.id.circle_item_flag_layout, getResourceDrawable(R.drawable.btn_circle_red_5))
                        holder?.setText(R.id.circle_item_flag_icon, getResourceString(R.string.icon_notice))
                        holder?.setText(R.id.circle_item_flag_name, getResourceString(R.string.notice))
                    } else {
                        holder?.setText(R.id.circle_item_comment_icon, getResourceString(R.string.icon_homeworkfinished))
                        holder?.setViewBackground(R.id.circle_item_flag_layout, getResourceDrawable(R.drawable.btn_circle_blue_5))
                        holder?.setText(R.id.circle_item_flag_icon, getResourceString(R.string.icon_homework))
                        holder?.setText(R.id.circle_item_flag_name, item?.subjectTitle + getResourceString(R.string.homework))
                    }
                }

                // The avatar is set only when the author and the icon URL are both present.
                item?.let {
                    it.author?.icon?.let {
                        holder?.setAvatarByUrl(R.id.circle_item_avatar, it)
                    }
                }

                holder?.setText(R.id.circle_item_name, item?.author?.userName)
                // A missing creation time is formatted as 0 milliseconds.
                holder?.setText(R.id.circle_item_time, TimeUtils.millis2StringIschool(item?.createTs ?: 0L))



                holder?.setViewVisible(R.id.circle_item_attach, View.VISIBLE)

                // The attachment area is hidden when there is nothing to attach and filled with
                // this activity as context otherwise.
                if (item?.getAttach() == null) {
                    holder?.setViewVisible(R.id.circle_item_attach, View.GONE)
                } else {
                    holder?.setViewVisible(R.id.circle_item_attach, View.VISIBLE)
                    holder?.setAttach(R.id.circle_item_attach, this@HonorTimeFilterActivity, item.getAttach())
                }

                holder?.setText(R.id.circle_item_comment_num, item?.commentCount.toString())
                holder?.setText(R.id.circle_item_like_num, item?.praiseCount.toString())

                // Praised rows draw the like icon, count and honor like in red, others in grey;
                // praiseTopicSuccess later switches the same three views.
                if (item?.isIPraised == true) {
                    holder?.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.red))
                    holder?.setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.red))
                    holder?.setTextColor(R.id.honor_item_like, ResourceHelper.getColor(R.color.red))
                } else {
                    holder?.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.gray_light))
                    holder?.setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.gray_light))
                    holder?.setTextColor(R.id.honor_item_like, ResourceHelper.getColor(R.color.honor_gray))
                }

                // Both like controls hand the holder to the presenter so a successful praise can
                // recolour this row directly without rebinding the list.
                holder?.setViewOnClickListener(R.id.circle_item_like, View.OnClickListener {
                    presenter.praiseTopic(item, holder)
                })

                holder?.setViewOnClickListener(R.id.honor_item_like_button, View.OnClickListener {
                    presenter.praiseTopic(item, holder)
                })

                //点击评论按钮打开详情并显示输入框
                holder?.setViewOnClickListener(R.id.circle_item_comment, View.OnClickListener {
                    // The comment button opens the same detail but with the input shown and the
                    // topic's own type in place of the fixed 5.
                    val intent = Intent(this@HonorTimeFilterActivity, CircleDetailActivity::class.java)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item?.id)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", true)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item?.topicType)

                    startActivityForResult(intent, HonorActivity.REQUEST_CODE)
                })

                // Only the keyboard's send action is handled and consumed; empty text is not
                // posted, and any other action returns false for default handling.
                holder?.getView<EditText>(R.id.honor_comment_edit)?.setOnEditorActionListener { editText, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        val commentStr = editText.text.toString()
                        if (commentStr.isNotEmpty()) {
                            // A missing topic id is sent as 0.
                            val topicId = item?.id ?: 0L
                            postComment(topicId, commentStr, editText)
                        }

                        true
                    } else {
                        false
                    }
                }

                // Opens the delete menu for this post; the button is shown only on the current
                // user's own posts.
                holder?.setViewOnClickListener(R.id.circle_item_other, View.OnClickListener {
                    showOthers(item?.id ?: 0L, position)
                })

                holder?.setViewOnClickListener(R.id.circle_item_avatar, View.OnClickListener {
                    val intent = Intent(this@HonorTimeFilterActivity, MyHomePageActivity::class.java)
                    intent.putExtra("EXTRA_DATA_UID", item?.author?.uid)
                    startActivity(intent)
                })

                // Ownership is decided by comparing the author's uid with the signed-in user's
                // uid.
                if (item?.author?.uid == AppService.getInstance().currentUser.uid) {
                    holder?.setViewVisible(R.id.circle_item_other, View.VISIBLE)
                } else {
                    holder?.setViewVisible(R.id.circle_item_other, View.GONE)
                }

                // The decoration view shows only above the first row.
                if (position == 0) {
                    holder?.setViewVisible(R.id.circle_item_decoration, View.VISIBLE)
                } else {
                    holder?.setViewVisible(R.id.circle_item_decoration, View.GONE)
                }
            }
        }
    }

    /**
     * Reads the range from the intent, then wires the title, send button, keyboard watcher, list,
     * refresh layout and date panel before deciding whether to load or ask for dates.
     */
    override fun init(savedInstanceState: Bundle?) {
        startDate = intent.getStringExtra(EXTRA_START) ?: ""
        endDate = intent.getStringExtra(EXTRA_END) ?: ""

        findViewById<NewTitleView>(R.id.honor_title).setLeftButtonAsFinish(this)
        findViewById<NewTitleView>(R.id.honor_title).setTitle(getResourceString(R.string.moral_eduction_eva))

        initTitleRight()

        // Only teachers get the send button; a successful send returns through onActivityResult
        // with the shared request code and reloads the list.
        if(ProjectVersion.isTeacher()) {
            findViewById<LinearLayout>(R.id.send_button).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.send_button).setOnClickListener {
                IntentUtil.newIntentForResult(this, SendHonorActivity::class.java, HonorActivity.REQUEST_CODE)
            }
        }

        // The send button is hidden while the soft keyboard is open and shown again on close, only
        // for teachers, matching the check above.
        SoftKeyBoardListener.setListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                findViewById<LinearLayout>(R.id.send_button).visibility = View.GONE
            }

            override fun keyBoardHide(height: Int) {
                if (ProjectVersion.isTeacher()) {
                    findViewById<LinearLayout>(R.id.send_button).visibility = View.VISIBLE
                }
            }
        })

        //设置 RecyclerView 布局
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // While a load runs, setDisableContentWhenLoading(true) blocks touches on the list
        // content.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshHeader(PhoenixHeader(this))
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener (this)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener (this)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setPrimaryColorsId(R.color.blue)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setDisableContentWhenLoading(true)

        // When the list shrinks from below, for example as the keyboard opens, it is scrolled by
        // the lost height after layout so its lower content stays in view: a bottom going from
        // 1800 to 1200 scrolls by 600 pixels.
        findViewById<RecyclerView>(R.id.recyclerView).addOnLayoutChangeListener { v, left, top, right, bottom,
                                                                              oldLeft, oldTop, oldRight, oldBottom ->
            if (bottom < oldBottom) {
                findViewById<RecyclerView>(R.id.recyclerView).post { findViewById<RecyclerView>(R.id.recyclerView).scrollBy(0, oldBottom - bottom) }
            }
        }

        // An empty listener makes the header clickable, so taps on it are consumed rather than
        // falling through to views behind it.
        findViewById<LinearLayout>(R.id.time_filter_header).setOnClickListener {}

        // The picker opens on today while the label still shows its fixed prompt, otherwise on the
        // label's date; the month is lowered by one because DatePickerDialog months run 0 to 11,
        // so "…-03-07" opens as month 2, day 7.
        findViewById<TextView>(R.id.start_text).setOnClickListener {
            val calendar = Calendar.getInstance()
            calendar.time = Date(System.currentTimeMillis())

            val year: Int
            val month: Int
            val day: Int

            if(findViewById<TextView>(R.id.start_text).text == "请选择开始时间") {
                year = calendar.get(Calendar.YEAR)
                month = calendar.get(Calendar.MONTH)
                day = calendar.get(Calendar.DAY_OF_MONTH)
            } else {
                val oldTime = findViewById<TextView>(R.id.start_text).text
                val dateParts = oldTime.split("-")

                year = dateParts[0].toInt()
                month = dateParts[1].toInt() - 1
                day = dateParts[2].toInt()
            }

            val datePicker = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                if (monthOfYear < 9) {
                    if (dayOfMonth < 10) {
                        // Month and day are zero padded to two digits: monthOfYear 2 and day 7
                        // give "-03-07", while monthOfYear 10 and day 15 give "-11-15".
                        findViewById<TextView>(R.id.start_text).text = "" + year + "-" + "0" + (monthOfYear + 1) + "-" + "0" + dayOfMonth
                    } else {
                        findViewById<TextView>(R.id.start_text).text = "" + year + "-" + "0" + (monthOfYear + 1) + "-" + dayOfMonth
                    }
                } else {
                    if (dayOfMonth < 10) {
                        findViewById<TextView>(R.id.start_text).text = "" + year + "-" + (monthOfYear + 1) + "-" + "0" + dayOfMonth
                    } else {
                        findViewById<TextView>(R.id.start_text).text = "" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth
                    }
                }

                // The picked start is read back from the label, so the field and the label always
                // hold the same text.
                startDate = findViewById<TextView>(R.id.start_text).text.toString()

                // Nothing loads until both bounds exist; equal dates pass, so a single day can be
                // chosen. A valid range triggers a refresh, which calls onRefresh with the new
                // dates, and closes the panel; a reversed range only shows a warning and leaves
                // the panel open.
                if(startDate.isNotEmpty() && endDate.isNotEmpty()) {
                    var startLong = TimeUtils.string2Millis(startDate, "yyyy-MM-dd")
                    var endLong = TimeUtils.string2Millis(endDate, "yyyy-MM-dd")


                    if(startLong <= endLong) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                        findViewById<LinearLayout>(R.id.time_filter_layout).visibility = View.GONE
                    } else {
                        ToastyUtil.showWarning("结束时间应大于开始时间")
                    }
                }

            }, year, month, day)
            datePicker.show()
        }

        // Mirrors the start picker for the end label and endDate, with the same padding and range
        // check.
        findViewById<TextView>(R.id.end_text).setOnClickListener {
            val calendar = Calendar.getInstance()
            calendar.time = Date(System.currentTimeMillis())

            val year: Int
            val month: Int
            val day: Int

            if(findViewById<TextView>(R.id.end_text).text == "请选择结束时间") {
                year = calendar.get(Calendar.YEAR)
                month = calendar.get(Calendar.MONTH)
                day = calendar.get(Calendar.DAY_OF_MONTH)
            } else {
                val oldTime = findViewById<TextView>(R.id.end_text).text
                val dateParts = oldTime.split("-")

                year = dateParts[0].toInt()
                month = dateParts[1].toInt() - 1
                day = dateParts[2].toInt()
            }

            val datePicker = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                if (monthOfYear < 9) {
                    if (dayOfMonth < 10) {
                        findViewById<TextView>(R.id.end_text).text = "" + year + "-" + "0" + (monthOfYear + 1) + "-" + "0" + dayOfMonth
                    } else {
                        findViewById<TextView>(R.id.end_text).text = "" + year + "-" + "0" + (monthOfYear + 1) + "-" + dayOfMonth
                    }
                } else {
                    if (dayOfMonth < 10) {
                        findViewById<TextView>(R.id.end_text).text = "" + year + "-" + (monthOfYear + 1) + "-" + "0" + dayOfMonth
                    } else {
                        findViewById<TextView>(R.id.end_text).text = "" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth
                    }
                }

                // Stored before the check so a later start pick compares against this end date.
                endDate = findViewById<TextView>(R.id.end_text).text.toString()

                if(startDate.isNotEmpty() && endDate.isNotEmpty()) {
                    var startLong = TimeUtils.string2Millis(startDate, "yyyy-MM-dd")
                    var endLong = TimeUtils.string2Millis(endDate, "yyyy-MM-dd")

                    if(startLong <= endLong) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                        findViewById<LinearLayout>(R.id.time_filter_layout).visibility = View.GONE
                    } else {
                        ToastyUtil.showWarning("结束时间应大于开始时间")
                    }
                }

            }, year, month, day)
            datePicker.show()
        }

        // Tapping the panel itself closes it only once both dates are set, so it cannot be
        // dismissed without a full range.
        findViewById<LinearLayout>(R.id.time_filter_layout).setOnClickListener {
            if(startDate.isNotEmpty() && endDate.isNotEmpty()) {
                findViewById<LinearLayout>(R.id.time_filter_layout).visibility = View.GONE
            }
        }

        // Opened without a full range, the filter panel is shown at once; with one, the list loads.
        if(startDate.isEmpty() || endDate.isEmpty()) {
            findViewById<LinearLayout>(R.id.time_filter_layout).visibility = View.VISIBLE
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }

    /**
     * Any OK result under the shared request code, from the detail or the send screen, reloads the
     * first page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == HonorActivity.REQUEST_CODE) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }

    /**
     * The title's right button shows a calendar icon and reopens the date panel with the current
     * labels kept.
     */
    private fun initTitleRight() {
        findViewById<NewTitleView>(R.id.honor_title).setRightButtonText(getResourceString(R.string.icon_calendar))

        findViewById<NewTitleView>(R.id.honor_title).setRightButtonOnClickListener {
            findViewById<LinearLayout>(R.id.time_filter_layout).visibility = View.VISIBLE
        }
    }

    override fun showError(msg: String?) {
        ToastyUtil.showError(msg)
    }

    /**
     * The presenter's loading indicator is the refresh layout's own header, so showing it starts a
     * refresh.
     */
    override fun showSwipeLoading() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun hideSwipeLoading() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

    /**
     * Stops the refresh and shows the error state; the custom retry text is set only when the
     * network is connected, otherwise the error view keeps whatever text it already has.
     */
    override fun getDataError() {
        hideSwipeLoading()
        findViewById<ListEmptyView>(R.id.emptyView).setEmptyView(ListEmptyView.Status.ERROR)

        if (NetWorkUtil.isNetworkConnected(this)) {
            findViewById<ListEmptyView>(R.id.emptyView).setErrorText("未知错误，请重试！")
        }
    }

    /**
     * Marks the footer as finished with no further pages, so later pulls do not call onLoadMore.
     */
    override fun setNoMoreData() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
    }

    /**
     * Empties the list as well as showing the empty state, so rows from an earlier range are not
     * left on screen.
     */
    override fun setNoData() {
        hideSwipeLoading()
        findViewById<ListEmptyView>(R.id.emptyView).setEmptyView(ListEmptyView.Status.EMPTY)
        topicV2s. clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * Replaces the whole list for a first page; the empty view is hidden only when rows arrived,
     * and it is not shown here when none did.
     */
    override fun setTopicInfo(data: MutableList<TopicV2>?) {
        if (data?.isNotEmpty() == true) {
            findViewById<ListEmptyView>(R.id.emptyView).setEmptyView(ListEmptyView.Status.GONE)
        }

        topicV2s.clear()
        topicV2s.addAll(data!!)

        adapter.notifyDataSetChanged()
    }

    /**
     * Appends a page and announces only the new range: with 20 rows and 10 new ones, positions 20
     * to 29 are inserted.
     */
    override fun addTopicInfo(data: MutableList<TopicV2>?) {
        val oldSize = topicV2s.size
        topicV2s.addAll(data!!)
        adapter.notifyItemRangeInserted(oldSize, data.size)
    }

    override fun stopLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    /**
     * After removal the rows from that position onward are rebound, since their click handlers
     * captured their old positions; deleting index 3 of 10 rebinds from 3.
     */
    override fun deleteSuccess(position: Int) {
        topicV2s.removeAt(position)
        adapter.notifyItemRemoved(position)
        adapter.notifyItemRangeChanged(position, topicV2s.size)

        // Shows the empty state when the last row was deleted.
        if (topicV2s.isEmpty()) {
            findViewById<ListEmptyView>(R.id.emptyView).setEmptyView(ListEmptyView.Status.EMPTY)
        }
    }

    /**
     * Uses the praise state from before the request: a praised topic with count 3 turns grey and
     * drops to 2, an unpraised one turns red and rises, and the flag is flipped at the end to
     * match.
     */
    override fun praiseTopicSuccess(item: TopicV2, holder: BaseRecyclerHolder) {
        if (item.isIPraised) {
            holder
                    .setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.gray_light))
                    .setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.gray_light))
            
            item.praiseCount --

            holder.setText(R.id.circle_item_like_num, item.praiseCount.toString())

            holder.setTextColor(R.id.honor_item_like, ResourceHelper.getColor(R.color.honor_gray))
        } else {
            holder
                    .setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.red))
                    .setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.red))

            item.praiseCount ++

            holder.setText(R.id.circle_item_like_num, item.praiseCount.toString())

            holder.setTextColor(R.id.honor_item_like, ResourceHelper.getColor(R.color.red))
        }

        item.isIPraised = !item.isIPraised
    }

    /**
     * A refresh asks for the first page (true) and load more for the next page (false); both send
     * the group id, the fixed values 0, 0, 1, 1 and the current range.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.loadTopicListWithTime(true, groupId, 0, 0, 1, 1, startDate, endDate)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.loadTopicListWithTime(false, groupId, 0, 0, 1, 1, startDate, endDate)
    }

    /**
     * Read from RuntimeConfig on the first load and kept fixed for the life of the activity, even
     * if another group is selected later.
     */
    private val groupId: Long by lazy {
        RuntimeConfig.getInstance().lastSelectedGroup.gid
    }

    /**
     * Any deleted circle post reloads the list, whichever screen deleted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(circleDeleteEvent: CircleDeleteEvent) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    /**
     * onStart runs again on every return to the screen, so registration is guarded; the matching
     * unregister happens only in onDestroy.
     */
    override fun onStart() {
        super.onStart()

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        // Cancels the presenter's pending work first, so no callback reaches the views after this
        // point.
        presenter.unSubscribe()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The contract asks for this callback, and this screen does nothing with it.
     */
    override fun needRecharge() {

    }

    /**
     * Sign-in data is ignored on this screen.
     */
    override fun showSignInData(data: SigninInfo?) {
    }

    //显示更多操作（删除）选项
    fun showOthers(topicId: Long, pos: Int) {
        val listNames = mutableListOf<String>()
        listNames.add("删除")
        // The menu has a single entry, so only index 0 leads anywhere: the delete confirmation.
        showDialog(SelectDialog.SelectDialogListener { _, _, position, _ ->
            when(position) {
                0 -> showDeleteDialog(topicId, pos)
            }
        }, listNames)
    }

    /**
     * The dialog is built in every case but shown only while canUpdateUI allows it.
     */
    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>) {
        val dialog = SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names)

        if(canUpdateUI()) {
            dialog.show()
        }
    }

    /**
     * The confirm button sends the topic id and its list position to the presenter, so the row can
     * later be removed by index.
     */
    private fun showDeleteDialog(topicId: Long, position: Int) {
        AlertDialog(this)
                .builder()
                .setTitle("警告")
                .setMsg("确定删除这条班圈内容吗？")
                .setPositiveButton("确认删除") { presenter.deleteTopic(topicId, position)}
                .setNegativeButton("取消") {}.show()
    }

    /**
     * Posts a text-only comment with no attachments and 0 as the second id; success clears the box
     * and hides the keyboard, but the row's comment count is not changed here.
     */
    fun postComment(topicId: Long, content: String, textView: TextView) {
        val attaches = listOf<String>()

        AppService.getInstance().commentTopicAsync(topicId, 0L, content, attaches, object : IAsyncCallback<ApiResult> {
            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                ToastyUtil.showError("评论失败: " + error?.error?.message)
            }

            override fun onComplete(result: ApiResult?) {
                ToastyUtil.showSuccess("评论成功")
                textView.text = ""
                KeyboardUtils.hideSoftInput(this@HonorTimeFilterActivity)
            }
        })
    }

    /**
     * A dialog form of the range picker: its pickers write startDate and endDate directly, and OK
     * reloads without the start-before-end check used by the panel.
     */
    private fun showDateDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.view_date_picker_dialog, null)

        val startTextView = view.findViewById<TextView>(com.hkyc.shouxinparent.ischool.R.id.start_text)
        val endTextView = view.findViewById<TextView>(com.hkyc.shouxinparent.ischool.R.id.end_text)
        val cancelButton = view.findViewById<Button>(com.hkyc.shouxinparent.ischool.R.id.cancel_button)
        val okButton = view.findViewById<Button>(R.id.ok_button)

        startTextView.text = startDate
        endTextView.text = endDate

        val dialog = Dialog(this, R.style.AlertDialogStyle)
        dialog.setContentView(view)

        val calendar = Calendar.getInstance()
        calendar.time = Date(System.currentTimeMillis())

        startTextView.setOnClickListener {
            val year: Int
            val month: Int
            val day: Int

            // An empty label opens the picker on today, taken from the calendar set when the
            // dialog was built.
            if(startTextView.text.isEmpty()) {
                year = calendar.get(Calendar.YEAR)
                month = calendar.get(Calendar.MONTH)
                day = calendar.get(Calendar.DAY_OF_MONTH)
            } else {
                val oldTime = startTextView.text
                val dateParts = oldTime.split("-")

                year = dateParts[0].toInt()
                month = dateParts[1].toInt() - 1
                day = dateParts[2].toInt()
            }

            val datePicker = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                if (monthOfYear < 9) {
                    if (dayOfMonth < 10) {
                        startTextView.text = "" + year + "-" + "0" + (monthOfYear + 1) + "-" + "0" + dayOfMonth
                    } else {
                        startTextView.text = "" + year + "-" + "0" + (monthOfYear + 1) + "-" + dayOfMonth
                    }
                } else {
                    if (dayOfMonth < 10) {
                        startTextView.text = "" + year + "-" + (monthOfYear + 1) + "-" + "0" + dayOfMonth
                    } else {
                        startTextView.text = "" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth
                    }
                }

                startDate = startTextView.text.toString()
            }, year, month, day)
            datePicker.show()
        }

        // Same flow as the start label, writing endDate instead.
        endTextView.setOnClickListener {
            val year: Int
            val month: Int
            val day: Int

            if(endTextView.text.isEmpty()) {
                year = calendar.get(Calendar.YEAR)
                month = calendar.get(Calendar.MONTH)
                day = calendar.get(Calendar.DAY_OF_MONTH)
            } else {
                val oldTime = endTextView.text
                val dateParts = oldTime.split("-")

                year = dateParts[0].toInt()
                month = dateParts[1].toInt() - 1
                day = dateParts[2].toInt()
            }

            val datePicker = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                if (monthOfYear < 9) {
                    if (dayOfMonth < 10) {
                        endTextView.text = "" + year + "-" + "0" + (monthOfYear + 1) + "-" + "0" + dayOfMonth
                    } else {
                        endTextView.text = "" + year + "-" + "0" + (monthOfYear + 1) + "-" + dayOfMonth
                    }
                } else {
                    if (dayOfMonth < 10) {
                        endTextView.text = "" + year + "-" + (monthOfYear + 1) + "-" + "0" + dayOfMonth
                    } else {
                        endTextView.text = "" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth
                    }
                }

                endDate = endTextView.text.toString()
            }, year, month, day)
            datePicker.show()
        }

        cancelButton.setOnClickListener {
            dialog.dismiss()
        }

        okButton.setOnClickListener {
            // Both labels must be filled; otherwise a warning shows and the dialog stays open.
            if(startTextView.text.isNotEmpty() && endTextView.text.isNotEmpty()) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()

                dialog.dismiss()
            } else {
                ToastyUtil.showWarning("请选择日期")
            }
        }

        dialog.show()
    }
}
