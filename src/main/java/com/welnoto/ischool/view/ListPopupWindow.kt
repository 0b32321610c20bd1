/*
 * Wraps a focusable popup that shows an optional title above a list. The constructor inflates the
 * layout, keeps the title and list views, and sizes the window. Callers then fill it through the
 * setters for title, visibility, adapter and item clicks before showing it.
 */
package com.welnoto.ischool.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.welnoto.ischool.R

/**
 * Width defaults to match parent and height to wrap content, so by default the popup spans the
 * screen width and is as tall as its content.
 */
class ListPopupWindow(context: Context, windowWidth: Int = WindowManager.LayoutParams.MATCH_PARENT, windowHeight: Int = WindowManager.LayoutParams.WRAP_CONTENT) : PopupWindow() {
    private val titleTv: TextView
    private val listView: ListView

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(R.layout.popup_list, null)
        this.contentView = contentView
        titleTv = this.contentView.findViewById(R.id.title)
        listView = this.contentView.findViewById(R.id.list)

        width = windowWidth
        height = windowHeight
        // The empty background, together with the focusable and outside-touchable flags below,
        // lets a tap outside the popup dismiss it.
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        isOutsideTouchable = true
        update()
    }

    fun setTitle(title: String) {
        titleTv.text = title
    }

    fun titleVisible(visible: Boolean) {
        titleTv.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setContentListAdapter(adapter: ListAdapter) {
        listView.adapter = adapter
    }

    /**
     * The lambda becomes an OnItemClickListener, receiving the parent, the clicked view, the
     * position and the row id.
     */
    fun setListItemClickListener(listener: (AdapterView<*>, View, Int, Long) -> Unit) {
        listView.setOnItemClickListener(listener)
    }
}
