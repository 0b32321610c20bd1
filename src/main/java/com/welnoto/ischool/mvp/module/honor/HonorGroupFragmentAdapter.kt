/*
 * Connects the fragment's filtered list and its shared selection map to HonorGroupAdapter and
 * sends row events back to the fragment. A checkbox click toggles the group in the selection, then
 * refreshes that row, the select-all box and the next button. Editing opens the edit activity with
 * the member uids of the other groups.
 */
package com.welnoto.ischool.mvp.module.honor

import android.content.Context
import android.widget.LinearLayout
import androidx.collection.LongSparseArray
import com.welnoto.ischool.R
import com.welnoto.ischool.model.HonorGroup

class HonorGroupFragmentAdapter(
        private val fragment: HonorGroupFragment,
        context: Context?,
        groups: List<HonorGroup>,
        selectGroups: LongSparseArray<HonorGroup>
) : HonorGroupAdapter(context!!, groups, selectGroups) {

    override fun onSelectClick(group: HonorGroup, position: Int) {
        if(fragment.selectGroups.get(group.id) != null) {
            fragment.selectGroups.remove(group.id)
        } else {
            fragment.selectGroups.put(group.id, group)
        }
        notifyItemChanged(position)
        fragment.updateSelectAll()

        fragment.view!!.findViewById<LinearLayout>(R.id.next_btn).isEnabled = !fragment.selectGroups.isEmpty()
    }

    override fun onEditGroup(item: HonorGroup?, name: String?) {
        val rawIds = mutableSetOf<Long>()
        // The group being edited is left out. When item is null the comparison with null passes
        // for every group, so all uids are collected.
        fragment.groups.filter { it.id != item?.id }.forEach{
            rawIds.addAll(it.members.map {user->user.uid})
        }
        HonorGroupEditActivity.start(fragment.activity, fragment.gid, name, item, rawIds)
    }

}
