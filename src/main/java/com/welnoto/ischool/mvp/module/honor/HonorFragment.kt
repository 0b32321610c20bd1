/*
 * Shows a pull-to-refresh, pageable list of topics for the last selected group, limited to a date
 * window picked from the fragment's type argument. init wires the RecyclerView and refresh layout,
 * then autoRefresh fires onRefresh, which asks NewCirclePresenter for topics; the presenter
 * reports back through the contract's View methods, which rewrite topicV2s and notify the adapter.
 * Each bound row sets up opening the detail screen, copy dialogs, praise toggling, inline
 * commenting and deletion of the user's own posts. EventBus is registered in onStart and released
 * in onDestroy, and a CircleDeleteEvent reloads the list.
 */
package com.welnoto.ischool.mvp.module.honor

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.huawei.hms.framework.common.ContextCompat
import com.scwang.smartrefresh.header.PhoenixHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.CircleDetailActivity
import com.welnoto.ischool.activity.MyHomePageActivity
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.base.BaseRecyclerAdapter
import com.welnoto.ischool.base.BaseRecyclerHolder
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.WrapContentLinearLayoutManager
import com.welnoto.ischool.config.RuntimeConfig
import com.welnoto.ischool.event.CircleDeleteEvent
import com.welnoto.ischool.fragment.FragmentBase
import com.welnoto.ischool.model.SigninInfo
import com.welnoto.ischool.model.TopicV2
import com.welnoto.ischool.mvp.module.circle.NewCircleContract
import com.welnoto.ischool.mvp.module.circle.NewCirclePresenter
import com.welnoto.ischool.ubb.Ubb
import com.welnoto.ischool.util.GlideUtil
import com.welnoto.ischool.util.KeyboardUtils
import com.welnoto.ischool.util.LogUtils
import com.welnoto.ischool.util.NetWorkUtil
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.TimeUtils
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.AlertDialog
import com.welnoto.ischool.view.ListEmptyView
import com.welnoto.ischool.view.MixtureTextView
import com.welnoto.ischool.view.SelectDialog
import kotlinx.android.synthetic.main.fragment_honor.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the presenter's view contract and both refresh listeners, so the same instance is
 * handed to the presenter and to refreshLayout.
 */
class HonorFragment : FragmentBase(), NewCircleContract.View, OnRefreshListener, OnLoadMoreListener {
    /**
     * Built with this view as its callback target; its subscriptions are released in onDestroy.
     */
    private val presenter by lazy { NewCirclePresenter(this) }
    /**
     * Backing list handed to the adapter at construction; every change made here is followed by an
     * adapter notify call so the rows stay in step.
     */
    private val topicV2s = mutableListOf<TopicV2>()
    /**
     * Created on first access in init, when the fragment has a context; convert re-registers every
     * listener on each bind because holders are reused for other rows.
     */
    private val adapter by lazy {

        object : BaseRecyclerAdapter<TopicV2>(context, topicV2s, R.layout.layout_item_honor) {
            override fun convert(
                holder: BaseRecyclerHolder?,
                item: TopicV2?,
                position: Int,
                isScrolling: Boolean
            ) {

                // These three click targets open the detail screen with identical extras: input
                // hidden and the two type extras fixed at 5, and the result comes back to this
                // fragment.
                holder?.setViewOnClickListener(R.id.circle_item_layout, View.OnClickListener {
                    val data = Intent(context, CircleDetailActivity::class.java)
                    data.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item?.id)
                    data.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position)
                    data.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false)
                    data.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 5)
                    data.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 5)
                    startActivityForResult(data, HonorActivity.REQUEST_CODE)
                })

                holder?.setViewOnClickListener(R.id.circle_item_content_text, View.OnClickListener {
                    val data = Intent(context, CircleDetailActivity::class.java)
                    data.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item?.id)
                    data.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position)
                    data.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false)
                    data.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 5)
                    data.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 5)
                    startActivityForResult(data, HonorActivity.REQUEST_CODE)
                })

                holder?.setViewOnClickListener(R.id.circle_item_content, View.OnClickListener {
                    val data = Intent(context, CircleDetailActivity::class.java)
                    data.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item?.id)
                    data.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position)
                    data.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false)
                    data.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 5)
                    data.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 5)
                    startActivityForResult(data, HonorActivity.REQUEST_CODE)
                })

                // Looked up once per bind so the copy dialogs below read each view's text at the
                // moment the copy option is chosen.
                val honorIcon = holder?.getView<ImageView>(R.id.honor_icon)
                val contentText = holder?.getView<TextView>(R.id.circle_item_content_text)
                val content = holder?.getView<MixtureTextView>(R.id.circle_item_content)

                // A long press shows a one-option dialog, and any choice copies the plain text
                // view's current text to the clipboard; returning true consumes the long click.
                holder?.setViewLongClickListener(R.id.circle_item_content_text, {
                    val name = mutableListOf<String>()
                    name.add(ResourceHelper.getString(R.string.copy))
                    SelectDialog(activity, R.style.transparentFrameWindowStyle, SelectDialog.SelectDialogListener {
                        _, _, _, _ ->
                        val clipData = ClipData.newPlainText("text", contentText?.text.toString())
                        myClipboard.setPrimaryClip(clipData)
                    }, name).show()

                    true
                })

                // Same copy flow for the mixture view used by topic types 1 and 2.
                holder?.setViewLongClickListener(R.id.circle_item_content, {
                    val name = mutableListOf<String>()
                    name.add(ResourceHelper.getString(R.string.copy))
                    SelectDialog(activity, R.style.transparentFrameWindowStyle, SelectDialog.SelectDialogListener {
                        _, _, _, _ ->
                        val clipData = ClipData.newPlainText("text", content?.text.toString())
                        myClipboard.setPrimaryClip(clipData)
                    }, name).show()

                    true
                })

                // A null item or a null or empty icon URL hides the icon, so a recycled row never
                // keeps another row's icon visible.
                if (!item?.honorIconUrl.isNullOrEmpty()) {
                    honorIcon?.visibility = View.VISIBLE
                    GlideUtil.setRawImage(item?.honorIconUrl, honorIcon)
                } else {
                    honorIcon?.visibility = View.GONE
                }

                LogUtils.a("AttachLayout", "content：" + item?.content)
                // Types 1 and 2 render into the mixture view; the equality check proves item is
                // non-null, so the branch uses item without a safe call.
                if (item?.topicType == 1 || item?.topicType == 2) {
                    holder?.setViewVisible(R.id.circle_item_content, View.VISIBLE)
                    holder?.setViewVisible(R.id.circle_item_content_text, View.GONE)
                    holder?.setText(R.id.circle_item_like_icon, getResourceString(R.string.icon_view))
                    holder?.setMixtureText(R.id.circle_item_content, item.content)
                    //话题或者作业都用 circle_item_content
                    if (item.topicType == 1) {
                        holder?.setText(R.id.circle_item_comment_icon, getResourceString(R.string.icon_comment))
                        holder?.setViewBackground(R.id.circle_item_flag_layout, getResourceDrawable(R.drawable.btn_circle_red_5))
                        holder?.setText(R.id.circle_item_flag_icon, getResourceString(R.string.icon_notice))
                        holder?.setText(R.id.circle_item_flag_name, getResourceString(R.string.notice))
                    } else {
                        //作业
                        holder?.setText(R.id.circle_item_comment_icon, getResourceString(R.string.icon_homeworkfinished))
                        holder?.setViewBackground(R.id.circle_item_flag_layout, getResourceDrawable(R.drawable.btn_circle_blue_5))
                        holder?.setText(R.id.circle_item_flag_icon, getResourceString(R.string.icon_homework))
                        holder?.setText(R.id.circle_item_flag_name, item.subjectTitle + getResourceString(R.string.homework))
                    }
                } else {
                    // All other types hide the mixture view and render the content through Ubb
                    // into the plain text view, with a movement method set on it.
                    holder?.setText(R.id.circle_item_like_icon, getResourceString(R.string.icon_likes))
                    holder?.setViewVisible(R.id.circle_item_content, View.GONE)
                    holder?.setViewVisible(R.id.circle_item_content_text, View.VISIBLE)
                    holder?.setTextMovementMethod(R.id.circle_item_content_text)
                    val ubb = Ubb.fromUbb(item?.content, true, 140)
                    holder?.setText(R.id.circle_item_content_text, ubb)
                }

                item?.let {
                    val avatar = item?.author?.icon
                    if (avatar != null) {
                        holder?.setAvatarByUrl(R.id.circle_item_avatar, avatar)
                    }
                }
                val userName = item?.author?.userName
                holder?.setText(R.id.circle_item_name, userName)
                // A missing creation timestamp is formatted as 0.
                holder?.setText(R.id.circle_item_time, TimeUtils.millis2StringIschool((item?.createTs ?: 0L)))

                // Visibility is reset on every bind so a recycled row only shows an attachment
                // when this item has one.
                holder?.setViewVisible(R.id.circle_item_attach, View.VISIBLE)
                if (item?.getAttach() == null) {
                    holder?.setViewVisible(R.id.circle_item_attach, View.GONE)
                } else {
                    holder?.setViewVisible(R.id.circle_item_attach, View.VISIBLE)
                    holder?.setAttach(R.id.circle_item_attach, activity, item.getAttach())
                }

                holder?.setText(R.id.circle_item_comment_num, item?.commentCount.toString())
                holder?.setText(R.id.circle_item_like_num, item?.praiseCount.toString())

                // A null item or a null praise flag counts as not praised and gets the gray
                // colors.
                if (item?.isIPraised ?: false) {
                    holder?.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.red))
                    holder?.setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.red))
                    holder?.setTextColor(R.id.honor_item_like, ResourceHelper.getColor(R.color.red))
                } else {
                    holder?.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.gray_light))
                    holder?.setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.gray_light))
                    holder?.setTextColor(R.id.honor_item_like, ResourceHelper.getColor(R.color.honor_gray))
                }

                // Both like controls pass the item and holder to the presenter, which reports back
                // through praiseTopicSuccess to flip the colors and count.
                holder?.setViewOnClickListener(R.id.circle_item_like, View.OnClickListener {
                    presenter.praiseTopic(item, holder)
                })
                holder?.setViewOnClickListener(R.id.honor_item_like_button, View.OnClickListener {
                    presenter.praiseTopic(item, holder)
                })
                // Unlike the row clicks, this opens the detail screen with the input shown and the
                // item's real topic type, and it starts from the host activity, so the result goes
                // to the activity rather than this fragment.
                holder?.setViewOnClickListener(R.id.circle_item_comment, View.OnClickListener {
                    val data = Intent(context, CircleDetailActivity::class.java)
                    data.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item?.id)
                    data.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position)
                    data.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", true)
                    data.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item?.topicType)
                    activity?.startActivityForResult(data, HonorActivity.REQUEST_CODE)
                })

                // The IME send action is always consumed, but only non-empty text is posted; a
                // missing item id is sent as 0, and any other action returns false so default
                // handling runs.
                holder?.getView<EditText>(R.id.honor_comment_edit)?.setOnEditorActionListener({ editText, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        val text = editText.text.toString()
                        if (text.isNotEmpty()) {
                            postComment(item?.id ?: 0, text, editText)
                        }
                        return@setOnEditorActionListener true
                    }

                    return@setOnEditorActionListener false
                })

                // Opens the more menu, which offers deletion; the control is shown only for the
                // user's own posts.
                holder?.setViewOnClickListener(R.id.circle_item_other, View.OnClickListener {
                    showOthers((item?.id ?: 0), position)
                })
                holder?.setViewOnClickListener(R.id.circle_item_avatar, View.OnClickListener {
                    val intent = Intent(context, MyHomePageActivity::class.java)
                    intent.putExtra("EXTRA_DATA_UID", item?.author?.uid)
                    startActivity(intent)
                })
                // True only when the post author's uid equals the current user's uid.
                val displayDeleteBtn = if (item?.author?.uid == AppService.getInstance().currentUser.uid) true else false


                if (displayDeleteBtn) {
                    holder?.setViewVisible(R.id.circle_item_other, View.VISIBLE)
                } else {
                    holder?.setViewVisible(R.id.circle_item_other, View.GONE)
                }
                // The first row gets the top decoration and the last row the bottom one; with a
                // single row, position 0 matches first, so only the top decoration shows.
                if (position == 0) {
                    holder?.setViewVisible(R.id.circle_item_decoration, View.VISIBLE)
                    holder?.setViewVisible(R.id.circle_item_bottom_decoration, View.GONE)
                } else if(position == topicV2s.size -1){
                    holder?.setViewVisible(R.id.circle_item_decoration, View.GONE)
                    holder?.setViewVisible(R.id.circle_item_bottom_decoration, View.VISIBLE)
                }else {
                    holder?.setViewVisible(R.id.circle_item_decoration, View.GONE)
                    holder?.setViewVisible(R.id.circle_item_bottom_decoration, View.GONE)
                }

            }
        }
    }

    /**
     * Looked up lazily by the clipboard service name and cast to ClipboardManager on the first
     * copy.
     */
    private val myClipboard by lazy {
        ContextCompat.getSystemService(context, "clipboard") as ClipboardManager
    }


    /**
     * Read once, on the first refresh, and then kept for this fragment's lifetime, so a later
     * change of the selected group is not picked up here.
     */
    private val groupId by lazy {
        RuntimeConfig.getInstance().lastSelectedGroup.gid
    }

    /**
     * Defaults to 1 until init reads the value stored by newInstance.
     */
    private var type = 1

    /**
     * Lazy and keyed on type, so it must first be read after init sets type; the first read
     * happens in onRefresh. Type 2 gives the week's first day, 3 the month's, 4 the year's, and
     * anything else today's date built from the current time in seconds. The value is computed
     * once, so the window does not move while the fragment lives.
     */
    private val startTime by lazy {
        when (type) {
            2 -> TimeUtils.getFirstDayOfWeek()
            3 -> TimeUtils.getFirstDayOfMonth()
            4 -> TimeUtils.getFirstDayOfYear()
            else -> TimeUtils.getStrDate(System.currentTimeMillis() / 1000)
        }
    }

    /**
     * Mirrors startTime: for type 3 the window runs from the first to the last day of the current
     * month, and the default type gives the same day at both ends.
     */
    private val endTime by lazy {
        when (type) {
            2 -> TimeUtils.getLastDayOfWeek()
            3 -> TimeUtils.getLastDayOfMonth()
            4 -> TimeUtils.getLastDayOfYear()
            else -> TimeUtils.getStrDate(System.currentTimeMillis() / 1000)
        }
    }

    /**
     * newInstance keeps the type in the arguments bundle, so it is still available when the
     * fragment is recreated; init reads it back with 1 as the default.
     */
    companion object {
        private const val EXTRA_TYPE = "extra_type"

        fun newInstance(type: Int): HonorFragment {
            val fragment = HonorFragment()
            val data = Bundle()
            data.putInt(EXTRA_TYPE, type)
            fragment.arguments = data
            return fragment
        }
    }

    /**
     * The base class's visibility hooks need no action here.
     */
    override fun onUserInvisible() {
    }

    override fun onUserVisible() {
    }

    override fun onFirstUserInVisible() {
    }

    override fun onFirstUserVisible() {
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.fragment_honor
    }

    /**
     * type is set first, because startTime and endTime read it the first time they are evaluated.
     */
    override fun init(savedInstanceState: Bundle?) {
        type = requireArguments().getInt(EXTRA_TYPE, 1)
        recyclerView.layoutManager = WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        refreshLayout.setRefreshHeader(PhoenixHeader(context))
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
        refreshLayout.setPrimaryColorsId(R.color.blue)
        // Content is disabled while a load runs.
        refreshLayout.setDisableContentWhenLoading(true)

        // Shows the refresh header and triggers onRefresh for the first page.
        refreshLayout.autoRefresh()
        // Only the fragment whose type equals the host HonorActivity's current page index plus one
        // reacts. For example, page 0 maps to type 1.
        recyclerView.addOnLayoutChangeListener(View.OnLayoutChangeListener {
            _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (type != (activity as HonorActivity).currentItem + 1) {
                return@OnLayoutChangeListener
            }
            // When the list's bottom moves up, it scrolls by a third of the lost height, so a 600
            // px shrink scrolls 200 px; the post runs the scroll after the current layout pass.
            if (bottom < oldBottom) {
                recyclerView.post(Runnable {
                    recyclerView.scrollBy(0, (oldBottom - bottom) / 3)
                })
            }
        })
    }


    /**
     * Public entry that reloads the list through the refresh header.
     */
    fun updateData() {
        refreshLayout.autoRefresh()
    }

    /**
     * Removes a row locally; the range-changed call rebinds the rows that follow, so the positions
     * captured in their listeners match their new indexes. An index outside the list throws from
     * removeAt.
     */
    fun deleteData(position: Int) {
        topicV2s.removeAt(position)
        adapter.notifyItemRemoved(position)
        adapter.notifyItemRangeChanged(position, topicV2s.size)

        if (topicV2s.isEmpty()) {
            emptyView.setEmptyView(ListEmptyView.Status.EMPTY)
        }
    }

    /**
     * true marks a full reload and false an append in onLoadMore; both use the same group and date
     * window.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.loadTopicListWithTime(true, groupId, 0, 0, 1, 1, startTime, endTime)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.loadTopicListWithTime(false, groupId, 0, 0, 1, 1, startTime, endTime)
    }

    override fun showError(msg: String?) {
        ToastyUtil.showError(msg)
    }

    override fun showSwipeLoading() {
        refreshLayout.autoRefresh()
    }

    override fun hideSwipeLoading() {
        refreshLayout.finishRefresh()
    }

    /**
     * The network check only replaces the error text when a connection exists; otherwise the empty
     * view keeps its own error text.
     */
    override fun getDataError() {
        hideSwipeLoading()
        emptyView.setEmptyView(ListEmptyView.Status.ERROR)
        if (NetWorkUtil.isNetworkConnected(context)) {
            emptyView.setErrorText("未知错误，请重试！")
        }
    }

    override fun setNoMoreData() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    /**
     * Clears the rows and shows the empty state together, so no stale topics remain under it.
     */
    override fun setNoData() {
        hideSwipeLoading()
        emptyView.setEmptyView(ListEmptyView.Status.EMPTY)
        topicV2s.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * Replaces the whole list; the empty view is hidden only for non-empty data, so an empty
     * result leaves its previous state in place.
     */
    override fun setTopicInfo(data: MutableList<TopicV2>) {
        if (data.isNotEmpty()) {
            emptyView.setEmptyView(ListEmptyView.Status.GONE)
        }
        topicV2s.clear()
        topicV2s.addAll(data)
        adapter.notifyDataSetChanged()
    }

    /**
     * Appends after the existing rows: with 20 shown and 10 arriving, the insert is reported at
     * start 20 with count 10.
     */
    override fun addTopicInfo(data: MutableList<TopicV2>) {
        val positionStart = topicV2s.size
        topicV2s.addAll(data)
        adapter.notifyItemRangeInserted(positionStart, data.size)
    }

    override fun stopLoadMore() {
        refreshLayout.finishLoadMore()
    }

    /**
     * Presenter callback after a confirmed delete; it updates the list the same way deleteData
     * does.
     */
    override fun deleteSuccess(position: Int) {
        topicV2s.removeAt(position)
        adapter.notifyItemRemoved(position)
        adapter.notifyItemRangeChanged(position, topicV2s.size)
        if (topicV2s.isEmpty()) {
            emptyView.setEmptyView(ListEmptyView.Status.EMPTY)
        }
    }

    /**
     * isIPraised still holds the state from before the request. A praised topic with count 7 turns
     * gray and shows 6, while an unpraised one turns red and goes up by one; the flag is flipped
     * last so the next bind matches.
     */
    override fun praiseTopicSuccess(item: TopicV2, holder: BaseRecyclerHolder) {
        if (item.isIPraised) {
            holder
                    .setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.gray_light))
                    .setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.gray_light))
            item.praiseCount = item.praiseCount - 1
            holder.setText(R.id.circle_item_like_num, item.praiseCount.toString())
            holder.setTextColor(R.id.honor_item_like, ResourceHelper.getColor(R.color.honor_gray))
        } else {
            holder
                    .setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.red))
                    .setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.red))
            item.praiseCount = item.praiseCount + 1
            holder.setText(R.id.circle_item_like_num, item.praiseCount.toString())
            holder.setTextColor(R.id.honor_item_like, ResourceHelper.getColor(R.color.red))
        }
        item.isIPraised = !item.isIPraised
    }

    /**
     * Delivered on the main thread, because the handler touches refreshLayout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CircleDeleteEvent) {
        refreshLayout.autoRefresh()
    }

    /**
     * onStart can run many times, and the check avoids registering twice; registration lasts until
     * onDestroy, so events still arrive while the fragment is stopped.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        // Presenter subscriptions are released before EventBus unregistration and the base
        // teardown.
        presenter.unSubscribe()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * 更多操作：删除
     */
    private fun showOthers(topicId: Long, pos: Int) {
        val names = mutableListOf<String>()
        names.add("删除")
        // Index 0, the only entry, leads to the delete confirmation; other indexes do nothing.
        val listener = SelectDialog.SelectDialogListener { _, _, position, _ ->
            when (position) {
                0 -> {
                    showDeleteDialog(topicId, pos)
                }
            }
        }
        showDialog(listener, names)
    }

    /**
     * The dialog is always built but shown only when canUpdateUI allows it.
     */
    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: MutableList<String>) {
        val dialog = SelectDialog(activity, R.style.transparentFrameWindowStyle, listener, names)
        if (canUpdateUI()) {
            dialog.show()
        }
    }

    /**
     * Only the positive button calls the presenter; position is the bind-time row index captured
     * by the row's listener.
     */
    private fun showDeleteDialog(topicId: Long, position: Int) {
        AlertDialog(context)
                .builder()
                .setTitle("警告")
                .setMsg("确定删除这条评价内容吗？")
                .setPositiveButton("确认删除") {
                    presenter.deleteTopic(topicId, position)
                }.setNegativeButton("取消") {

                }.show()
    }

    /**
     * Posts straight through AppService instead of the presenter. On success it clears the edit
     * field and hides the keyboard, but the list is not reloaded, so the shown comment count stays
     * as it was.
     */
    private fun postComment(topicId: Long, content: String, view: TextView) {
        AppService.getInstance().commentTopicAsync(topicId, 0, content, emptyList(), object : IAsyncCallback<ApiResult?> {
            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                // The message is taken from the nested error when present and is otherwise null in
                // the toast text.
                val errorMsg = if (error?.error != null) error?.error?.message else null
                ToastyUtil.showError("评论失败: $errorMsg")
            }

            override fun onComplete(resultObj: ApiResult?) {
                ToastyUtil.showSuccess("评论成功")
                view.setText("")
                KeyboardUtils.hideSoftInput(activity)
            }

        })
    }

    /**
     * Part of the view contract; there is nothing to do here.
     */
    override fun needRecharge() {

    }

    /**
     * Sign-in data is not used by this screen.
     */
    override fun showSignInData(data: SigninInfo?) {

    }
}
