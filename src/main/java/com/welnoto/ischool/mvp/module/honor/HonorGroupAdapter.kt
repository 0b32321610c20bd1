/*
 * Shows honor groups in a RecyclerView, each row with a name, a select checkbox and an arrow for
 * editing. The checked state is read from selectedGroups, keyed by group id, which the adapter
 * only reads. A subclass implements onEditGroup and onSelectClick. After a click it must update
 * selectedGroups and notify the adapter for the checkbox to refresh.
 */
package com.welnoto.ischool.mvp.module.honor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.RecyclerView

import com.welnoto.ischool.R
import com.welnoto.ischool.model.HonorGroup

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_item_honor_group.*

abstract class HonorGroupAdapter(
    context: Context, private val groups: List<HonorGroup>,
    private val selectedGroups: LongSparseArray<HonorGroup>
) : RecyclerView.Adapter<HonorGroupAdapter.GroupViewHolder>() {
    private val inflater = LayoutInflater.from(context)

    // Both parameters default to null; bind passes only the group, so name arrives as null from
    // rows.
    abstract fun onEditGroup(group: HonorGroup? = null, name: String? = null)

    abstract  fun onSelectClick(group: HonorGroup,  position: Int)

    inner class GroupViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bind(position: Int) {
            val group = groups[position]
            action_arrow.setOnClickListener {
                onEditGroup(group)
            }
            item_group_name.text = group.name
            // Only the key is checked, so a map entry with this id marks the box whatever value it
            // holds.
            item_group_select.isChecked = selectedGroups.containsKey(group.id)
            // Set on every bind so a recycled holder reports the group and position it now shows.
            item_group_select.setOnClickListener {
                onSelectClick(group, position)
            }

        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GroupViewHolder {
        val view = inflater.inflate(R.layout.layout_item_honor_group, parent, false)
        return GroupViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: GroupViewHolder,
        position: Int
    ) = holder.bind(position)

    override fun getItemCount() = groups.size

}
