/*
 * Lists children as a grid of name-and-avatar cells and reports the tapped child through the
 * lambda passed to the constructor. setData replaces the contents of the backing list and redraws
 * every cell. Each bound holder wires a tap on its cell layout to that lambda, with the item at
 * that position.
 */
package com.welnoto.ischool.mvp.module.leavemsg

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnoto.ischool.R
import com.welnoto.ischool.extension.inflate
import com.welnoto.ischool.model.NewChildInfo
import com.welnoto.ischool.util.GlideUtil
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_item_child_new.*

class LeaveMsgChildAdapter(private val childList: MutableList<NewChildInfo>, private val clickListener :(NewChildInfo)->Unit) : RecyclerView.Adapter<LeaveMsgChildAdapter.ChildViewHolder>() {

    fun setData(children: List<NewChildInfo>) {
        // The list is cleared and refilled in place, so the list object handed to the constructor
        // changes too.
        this.childList.clear()
        this.childList.addAll(children)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildViewHolder {
        return ChildViewHolder(parent.inflate(R.layout.layout_item_child_new))
    }

    override fun getItemCount(): Int {
        return childList.size
    }

    override fun onBindViewHolder(holder: ChildViewHolder, position: Int) {
        holder.bind(childList[position], clickListener)
    }

    class ChildViewHolder(override val containerView:View): RecyclerView.ViewHolder(containerView),LayoutContainer{
        fun bind(item:NewChildInfo,childListener:(NewChildInfo)->Unit){
            child_list_item_name.text = item.username
            GlideUtil.setAvatar(item.avatar, child_list_item_avatar)
            child_List_item_layout.setOnClickListener { childListener(item)
            }
            // The selection mark is always hidden in this list.
            select_icon.visibility = View.GONE

        }
    }
}
