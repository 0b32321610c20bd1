/*
 * Shows an app-menu editor as one flat RecyclerView list in which each group adds a header row
 * followed by its items, and the first group holds the favorite apps. setData keeps a copy of
 * every group's full membership in rawGroups, removes favorites from the subject groups, and
 * rebuilds headerPositions. getItemViewType, getMenuItem and onBindViewHolder all use
 * headerPositions to map a flat position to a group and an item. Tapping an item's operation
 * button moves it between favorites and its subject group through moveToFavor or moveToOther; both
 * change the lists and call updateHeaderPositions before any notify. Favorites can also be
 * reordered by dragging through the ItemTouchHelper, which ends in onItemMove.
 */
package com.welnoto.ischool.mvp.module.andedu_home.home.edit

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.welnoto.ischool.R
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.mvp.module.andedu_home.home.edit.darg.OnItemMoveListener
import com.welnoto.ischool.util.GlideUtil
import com.welnoto.ischool.util.ResourceHelper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_app_header.view.*
import kotlinx.android.synthetic.main.item_app_item.view.*

class AppAdapter(private val context: Context, internal val helper: ItemTouchHelper): RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    OnItemMoveListener {

    // Created on first use from the adapter's context and then reused for every row.
    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    private var appItemClickListener: (View, Int) -> Unit = { _, _ -> }

    companion object {
        /**
         * The one header row ahead of the favorites; subtracting it turns an adapter position into
         * a favorApps index, so position 3 is favorApps[2].
         */
        private const val COUNT_PRE_FAVOR_HEADER = 1
        /**
         * getItemViewType picks one of these four types from the position, and onCreateViewHolder
         * attaches different listeners to the two app types.
         */
        const val TYPE_FAVOR_HEADER = 0
        const val TYPE_FAVOR_APP = 1
        const val TYPE_OTHER_HEADER = 2
        const val TYPE_OTHER_APP = 3

        /**
         * Length in ms of the slide built by getTranslateAnimator, and the default wait in
         * moveToFavor before the list move is shown.
         */
        private const val ANIM_DURATION = 360L
        private const val SPACE_TIME = 100
    }

    // Set to the press time in ms when a favorite row is touched down, and reset to 0 on release
    // or cancel, so a nonzero value means a press is in progress.
    var startTime: Long = 0L

    //分组列表
    private var groups: MutableList<NewMenuModel> = mutableListOf()
    //表头在 List 中的位置
    internal val headerPositions = mutableListOf<Int>()
    //本地存储所有的常用 App和全部应用列表
    private val rawGroups: MutableList<NewMenuModel> = mutableListOf()

    //常用 App列表
    val favorApps: MutableList<NewMenuModel.NewMenuItem>
        // Read anew each time from the first group of the latest data, so edits through
        // favorApps are edits to groups[0].list.
        get() = groups.first().list

    // Rebuilds all state from data, whose first group is taken as the favorites. rawGroups gets a
    // new list per group holding the same items, so it keeps each subject's full membership.
    // groups holds the passed models themselves, so the removal below changes their lists. Empty
    // data leaves no groups and no rows.
    fun setData(data: List<NewMenuModel>) {
        groups.clear()
        rawGroups.clear()

        if (data.isNotEmpty()) {
            data.forEach {
                rawGroups.add(NewMenuModel().apply {
                    title = it.title
                    order = it.order
                    isFold = it.isFold
                    list = mutableListOf<NewMenuModel.NewMenuItem>().apply {
                        addAll(it.list)
                    }
                })
            }

            groups.add(data.first()) // 第一项为常用分组
            // Only this model is retitled; its copy in rawGroups keeps the old title.
            groups.first().title = ResourceHelper.getString(R.string.app_favor_title)

            // 后面项为按科目分组
            data.takeLast(data.size - 1).forEach {
                // Drops, by id, any item that is already a favorite, so each app shows in one
                // place only; favorApps reads groups[0], which was set just above.
                it.list.removeAll { item ->
                    favorApps.any { favor -> favor.id == item.id }
                }
                groups.add(it)
            }
        }

        // Must run before notifyDataSetChanged, because binding reads headerPositions.
        updateHeaderPositions()

        notifyDataSetChanged()
    }

    // Each header sits one row after the previous header plus that group's items: group sizes 3, 2
    // and 4 give headers 0, 4 and 7, and 12 rows in all. The last group is dropped because no
    // header follows it. With no groups the list still holds 0.
    private fun updateHeaderPositions() {
        headerPositions.clear()
        headerPositions.add(0) // 第一项一定是表头
        for (group in groups.dropLast(1)) {
            headerPositions.add(headerPositions.last() + group.list.size + 1)
        }
    }

    //获取 item 应该在的位置
    internal fun getTargetViewPosition(item: NewMenuModel.NewMenuItem): Int {
        // Finds the subject group in rawGroups that holds the item by id; count is that group's
        // index, which is also its header's index in headerPositions, and the last matching group
        // wins. The result is the row just after that header. When no group matches, position
        // stays 0 and the result is 1, the first favorite row. It reads headerPositions as it is
        // now, before any list change.
        var position = 0
        var count = 1 // 忽略常用分组
        //判断要加入的 item 属于哪一个科目分组,获取此科目分组的序号,count为科目 header在 headerPositions 中的序号
        rawGroups.takeLast(rawGroups.size - 1).forEach {
            val itemPosition = it.list.indexOfFirst { old -> old.id == item.id }
            if (itemPosition != -1) {
                position = count
            }
            count++
        }

        return if (position < headerPositions.size) {
            headerPositions[position] + 1
        } else {
            0
        }
    }

    //获取该 position 的菜单
    private fun getMenuItem(position: Int): NewMenuModel.NewMenuItem {
        // Takes the group before the first header past the position, or the last group if none is
        // past it. With headers 0, 4 and 7, position 5 gives group 1, item 0, and position 9 gives
        // group 2, item 1. The position must not be a header row.
        var groupIndex = headerPositions.indexOfFirst { it > position }
        groupIndex = if (groupIndex != -1) groupIndex - 1 else headerPositions.size - 1
        val itemIndex = position - headerPositions[groupIndex] - 1

        return groups[groupIndex].list[itemIndex]
    }

    /**
     * 移出常用
     */
    internal fun moveToOther(holder: ItemViewHolder, targetPosition: Int) {
        // Removes the favorite at the holder's row and puts it at the front of each subject group
        // that held it in rawGroups. targetPosition is taken before the removal, which shifts
        // every later row up by one, so the item's new row is targetPosition - 1. Example: 3
        // favorites and groups of 2 and 4 give headers 0, 4 and 7, so a last-group favorite gets
        // target 8. After the move the headers are 0, 3 and 6, and the item lands at 7.
        val position = holder.adapterPosition
        val index = position - COUNT_PRE_FAVOR_HEADER
        val size = favorApps.size - 1
        // Rows past the last favorite move nothing.
        if (index <= size) {
            val favorItem = favorApps[index]
            favorApps.remove(favorItem)

            //在 groups 中将移除的 item 加入对应的科目中
            var count = 1
            rawGroups.takeLast(rawGroups.size - 1).forEach {
                //在复制列表中查找常用应用所属科目
                val group = it.list.find { old -> old.id == favorItem.id }
                //如果属于该科目
                group?.let {
                    //在 groups 中找到相对应的科目，并将常用应用加入这个科目
                    groups[count].list.add(0, favorItem)
                }

                count++
            }

            updateHeaderPositions()

            notifyItemMoved(position, targetPosition - 1)
        }
    }

    /**
     * 移入常用
     * @param holder 移动对象
     * @param delay 移动延迟
     */
    internal fun moveToFavor(holder: ItemViewHolder, delay: Long = ANIM_DURATION) {
        val position = holder.adapterPosition
        // A holder whose position is not known yet (a pending layout) moves nothing.
        if (position == RecyclerView.NO_POSITION) return

        // Same lookup as getMenuItem, done on the position taken before any change.
        var groupIndex = headerPositions.indexOfFirst { it > position }
        groupIndex = if (groupIndex != -1) groupIndex - 1 else headerPositions.size - 1
        val itemIndex = position - headerPositions[groupIndex] - 1

        val item = groups[groupIndex].list[itemIndex]
        groups[groupIndex].list.removeAt(itemIndex)
        // Appended, so it becomes the last favorite.
        favorApps.add(item)

        updateHeaderPositions()

        // Data and header positions are already updated. Only the visual move waits, so the mirror
        // animation can finish first. The default wait is ANIM_DURATION, 360 ms.
        // 延时刷新，等待动画结束
        Observable.timer(delay, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Moves the item from its old row to the last favorite row: with 4 favorites after
                // the add, the target is 4.
                notifyItemMoved(position, favorApps.size - 1 + COUNT_PRE_FAVOR_HEADER)
            }
    }

    /**
     * 添加动画效果
     */
    internal fun startAnimation(
        recyclerView: RecyclerView, currentView: View, targetX: Int, targetY: Int
    ) {
        // Draws a snapshot of currentView in the RecyclerView's parent and hides the real view.
        // The snapshot slides by the gap between the view's left/top and targetX/targetY. When the
        // slide ends, the view is shown again and the snapshot removed, but only while the
        // snapshot is still attached to parent.
        val parent = recyclerView.parent as ViewGroup
        val mirrorView = addMirrorView(parent, recyclerView, currentView)
        val animator = getTranslateAnimator(
            targetX - currentView.left,
            targetY - currentView.top
        )
        currentView.visibility = View.INVISIBLE
        mirrorView.startAnimation(animator)
        animator.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                if (parent.indexOfChild(mirrorView) != -1) {
                    currentView.visibility = View.VISIBLE
                    parent.removeView(mirrorView)
                }
            }

            override fun onAnimationStart(animation: Animation?) {}
        })
    }

    /**
     * @method addMirrorView 将 Item 拍照成图片添加到另一个界面上
     * @param parent 放置于的根视图
     * @param recyclerView 源 RecyclerView
     * @param view 原 Item 视图
     * @return 克隆视图
     */
    private fun addMirrorView(
        parent: ViewGroup, recyclerView: RecyclerView, view: View
    ): ImageView {
        // Clears any old cache so the snapshot shows the current drawing; the bitmap is copied
        // before the cache is turned off again.
        view.destroyDrawingCache()
        view.isDrawingCacheEnabled = true
        val mirrorView = ImageView(recyclerView.context)
        val bitmap = Bitmap.createBitmap(view.drawingCache)
        mirrorView.setImageBitmap(bitmap)
        view.isDrawingCacheEnabled = false

        val locations = IntArray(2)
        view.getLocationOnScreen(locations)
        val parentLocations = IntArray(2)
        recyclerView.getLocationOnScreen(parentLocations)
        val layoutParams = FrameLayout.LayoutParams(bitmap.width, bitmap.height)
        // The left margin is the item's screen x; the top margin is its screen y minus the
        // RecyclerView's, so an item at 500 in a list at 200 gets 300.
        layoutParams.setMargins(locations[0], locations[1] - parentLocations[1], 0, 0)
        parent.addView(mirrorView, layoutParams)
        return mirrorView
    }

    private fun getTranslateAnimator(
        targetX: Int, targetY: Int
    ): TranslateAnimation {
        // Starts at the view's own place and ends offset by targetX, targetY pixels; fillAfter
        // holds the end place until the listener in startAnimation removes the snapshot.
        val translateAnimation = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.ABSOLUTE, targetX.toFloat(),
            TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.ABSOLUTE, targetY.toFloat()
        )
        translateAnimation.duration = ANIM_DURATION
        translateAnimation.fillAfter = true
        return translateAnimation
    }

    // Favorites fill rows 1 to favorApps.size right after row 0, and any later row is a header
    // only if headerPositions lists it. With 3 favorites, rows 1 to 3 are favorite apps and row 4
    // is the next header.
    override fun getItemViewType(position: Int): Int {
        val isFavorAppHeader = position == 0
        val isFavorApp = 1 <= position && position <= favorApps.size

        return if (isFavorAppHeader || isFavorApp) {
            if (isFavorAppHeader)
                TYPE_FAVOR_HEADER
            else
                TYPE_FAVOR_APP
        } else {
            if (headerPositions.contains(position))
                TYPE_OTHER_HEADER
            else
                TYPE_OTHER_APP
        }
    }

    // Favorite rows get remove, drag and touch handling, subject rows get only add, and every
    // other type is a header.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_FAVOR_APP) {
            val view = inflater.inflate(R.layout.item_app_item, parent, false)
            ItemViewHolder(view).apply {
                setOnMoveOutListener {
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        // The target is computed from the unchanged lists, because the argument is
                        // evaluated before moveToOther removes the item.
                        moveToOther(this, getTargetViewPosition(favorApps[adapterPosition - COUNT_PRE_FAVOR_HEADER]))
                    }
                }
                setOnLongClickListener {
                    if (this.itemViewType == TYPE_FAVOR_APP) {
                        helper.startDrag(this)
                    }
                    true
                }
                // Returns false so the click and long-click handling on the same view still run.
                setOnTouchListener { _, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> startTime = System.currentTimeMillis()
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> startTime = 0L
                    }

                    false
                }
            }
        } else if (viewType == TYPE_OTHER_APP) {
            val view = inflater.inflate(R.layout.item_app_item, parent, false)
            ItemViewHolder(view).apply {
                setOnMoveOutListener {
                    moveToFavor(this)
                }
            }
        } else {
            val view = inflater.inflate(R.layout.item_app_header, parent, false)
            TitleViewHolder(view)
        }
    }

    // One header row per group plus that group's items.
    override fun getItemCount() = groups.sumBy { it.list.size + 1 }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_FAVOR_HEADER, TYPE_OTHER_HEADER -> {
                if (holder is TitleViewHolder) {
                    // A header's index in headerPositions is its group index; index 1, the first
                    // subject header, shows the top divider.
                    val index = headerPositions.indexOfFirst { it == position }
                    if (index != -1 && index < groups.size)
                        holder.bind(
                            groups[index].title,
                            index == 1
                        )
                }
            }
            TYPE_FAVOR_APP, TYPE_OTHER_APP -> {
                if (holder is ItemViewHolder) {
                    getMenuItem(position).run {
                        holder.bind(icon, title, canEdit)
                    }
                }
            }
        }

    }

    // Called while a favorite is dragged. Both positions are treated as favorite rows and turned
    // into favorApps indexes by removing the header row. The item is then taken out and put back
    // in at the target index.
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        val index = fromPosition - COUNT_PRE_FAVOR_HEADER
        val favorItem = favorApps[index]

        // A favorite only moves when it and the one at the target slot are editable, so
        // non-editable favorites stay in place.
        if (favorItem.canEdit && favorApps[toPosition - COUNT_PRE_FAVOR_HEADER].canEdit) {
            favorApps.removeAt(index)
            favorApps.add(toPosition - COUNT_PRE_FAVOR_HEADER, favorItem)
            notifyItemMoved(fromPosition, toPosition)
        }
    }

    class TitleViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * The tip shows only on the favorites header; the divider shows only when isFirst is true.
         */
        fun bind(title: String, isFirst: Boolean = false) {
            containerView.app_title.text = title
            if (itemViewType == TYPE_FAVOR_HEADER) {
                containerView.app_tip.visibility = View.VISIBLE
            } else {
                containerView.app_tip.visibility = View.GONE
            }
            if (isFirst) {
                containerView.first_divider.visibility = View.VISIBLE
            } else {
                containerView.first_divider.visibility = View.GONE
            }
        }
    }

    class ItemViewHolder(override val containerView: View): RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        /**
         * Favorite rows get the close icon on red and subject rows the add icon on blue; a
         * non-editable item also has its mask shown.
         */
        fun bind(icon: String, name: String, edit: Boolean) {
            GlideUtil.setRawImage(icon, containerView.app_icon)
            containerView.app_name.text = name
            when(itemViewType) {
                TYPE_FAVOR_APP -> {
                    containerView.app_op.text = ResourceHelper.getString(com.welnoto.ischool.R.string.icon_close)
                    containerView.app_op.setBackgroundResource(R.drawable.btn_red_app)
                }
                TYPE_OTHER_APP -> {
                    containerView.app_op.text = ResourceHelper.getString(com.welnoto.ischool.R.string.icon_add1)
                    containerView.app_op.setBackgroundResource(R.drawable.btn_blue_app)
                }
            }

            if (edit) {
                containerView.app_op_area.visibility = View.VISIBLE
                containerView.app_mask.visibility = View.GONE
            }else {
                // INVISIBLE rather than GONE keeps the button's space, so editable and
                // non-editable items line up; the hidden button takes no tap.
                containerView.app_op_area.visibility = View.INVISIBLE
                containerView.app_mask.visibility = View.VISIBLE
            }
        }

        /**
         * The listener goes on the operation area that bind shows or hides.
         */
        fun setOnMoveOutListener(listener: (View) -> Unit){
            containerView.app_op_area.setOnClickListener(listener)
        }

        /**
         * Long-click and touch both go to item_area, the row's main area.
         */
        fun setOnLongClickListener(listener: (View) -> Boolean){
            containerView.item_area.setOnLongClickListener(listener)
        }

        fun setOnTouchListener(listener: (View, MotionEvent) -> Boolean){
            containerView.item_area.setOnTouchListener(listener)
        }
    }
}
