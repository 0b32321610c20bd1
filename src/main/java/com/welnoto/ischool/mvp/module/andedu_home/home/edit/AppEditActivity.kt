/*
 * Shows the user's apps in a four-column grid and lets them drag favourites into a new order, then
 * save that order. init builds the title bar and the grid, attaches the drag helper, and asks the
 * presenter for the apps of the gid taken from the intent. The presenter returns them through
 * setApps. Pressing the right title button sends adapter.favorApps to the presenter, and on
 * success editFinish returns RESULT_OK and closes the screen.
 */
package com.welnoto.ischool.mvp.module.andedu_home.home.edit

import android.app.Activity
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.TitleView

/**
 * Menu编辑
 */
class AppEditActivity : ActivityBase(), AppEditContract.View {

    val presenter: AppEditPresenter by lazy { AppEditPresenter(this) }
    /**
     * Defaults to 0 when the intent has no EXTRA_GID, and that 0 is still passed to getApps.
     */
    val gid by lazy { intent.getLongExtra(EXTRA_GID, 0) }
    /**
     * Takes the helper as an argument, so the first use of adapter also builds the drag helper.
     */
    val adapter by lazy { AppAdapter(this, helper) }

    // Drag-to-reorder support for the app grid
    val helper by lazy {
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // Dragging is allowed in all four directions because items move across both rows
                // and columns. The swipe flags are 0, so onSwiped is never called.
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                return makeMovementFlags(dragFlags, 0)
            }

            // A favourite is dropped only over another favourite.
            override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
                target.itemViewType == AppAdapter.TYPE_FAVOR_APP

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // The adapter moves the app within the favourites, so 完成 saves the dragged order;
                // locked apps stay in place.
                (recyclerView.adapter as AppAdapter).onItemMove(viewHolder.adapterPosition, target.adapterPosition)
                // Returning true tells ItemTouchHelper the move was carried out, which lets the
                // drag continue from the new position.
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        })
    }

    override fun getContentViewLayoutID() = R.layout.activity_app_edit

    override fun init(savedInstanceState: Bundle?) {
        findViewById<TitleView>(R.id.title_view).setTitle(R.string.app_edit)
        findViewById<TitleView>(R.id.title_view).setLeftButtonAsFinish(this)
        findViewById<TitleView>(R.id.title_view).setRightButtonText(resources.getString(R.string.complete))
        findViewById<TitleView>(R.id.title_view).setRightButtonOnClickListener {
            presenter.editApps(adapter.favorApps)
        }

        val layoutManager = GridLayoutManager(this, 4)
        // With a span count of 4, each favourite or other app cell takes one column, so four fit
        // in a row. Every other view type takes all 4 columns, a full row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // App items take one cell, every other row spans the full width
            override fun getSpanSize(position: Int): Int {
                if (adapter.getItemViewType(position) == AppAdapter.TYPE_FAVOR_APP
                        || adapter.getItemViewType(position) == AppAdapter.TYPE_OTHER_APP) {
                    return 1
                }
                return 4
            }
        }
        findViewById<RecyclerView>(R.id.app_recycler).layoutManager = layoutManager
        helper.attachToRecyclerView(findViewById<RecyclerView>(R.id.app_recycler))
        findViewById<RecyclerView>(R.id.app_recycler).adapter = adapter
        // The request starts only after the adapter is attached, so setApps fills a list that is
        // already on screen.
        presenter.getApps(gid)

    }

    override fun editFinish() {
        // RESULT_OK tells the screen that started this one for a result that the new order was
        // saved.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun setApps(apps: List<NewMenuModel>) {
        adapter.setData(apps)
    }

    override fun showError(msg: String) {
        ToastyUtil.showError(msg)
    }

    companion object {
        const val EXTRA_GID = "extra_gid"
    }
}
