/*
 * Shows a grid of users, each with an avatar, a name and a check box, and leaves what a tap does
 * to the subclass's onSelectClick. Users come from contacts when that list is given, otherwise
 * from selectUsers by index, and that same source sets the count. A box is checked when
 * selectUsers holds the user's uid. A uid in disableIds turns the box off unless that user is
 * already selected.
 */
package com.welnoto.ischool.mvp.module.honor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.RecyclerView
import com.welnoto.ischool.R
import com.welnoto.ischool.model.ContactUser
import com.welnoto.ischool.model.User
import com.welnoto.ischool.util.GlideUtil
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_item_honor_contact_grid.*

/**
 * The contacts as a grid of avatars, at the same positions as HonorContactAdapter over the same
 * list; without contacts it shows the selected users.
 */
abstract class HonorContactGridAdapter(
    context: Context?,
    private val contacts: List<ContactUser>? = null,
    val selectUsers: LongSparseArray<User>,
    val disableIds: Set<Long> = emptySet()
) : RecyclerView.Adapter<HonorContactGridAdapter.GridViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    abstract fun onSelectClick(user: User, position: Int)

    inner class GridViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(position: Int) {
            val user = contacts?.get(position)?.user ?: selectUsers.valueAt(position)
            item_grid_name.text = user.userName
            GlideUtil.setAvatar(user.icon, item_grid_avatar)
            // Suppose uid 5 is in disableIds. If it isn't selected, its box is disabled. If it is
            // selected, the box stays enabled.
            item_grid_select.isEnabled = selectUsers.containsKey(user.uid) || !disableIds.contains(user.uid)
            item_grid_select.isChecked = selectUsers.containsKey(user.uid)
            // The position passed is the one at bind time, not the row's current position.
            item_grid_select.setOnClickListener { onSelectClick(user, position) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GridViewHolder(inflater.inflate(R.layout.layout_item_honor_contact_grid, parent, false))

    override fun onBindViewHolder(holder: GridViewHolder, position: Int) = holder.bind(position)

    override fun getItemCount() = contacts?.size ?: selectUsers.size()
}
