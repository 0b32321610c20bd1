/*
 * Shows a list of contacts in a RecyclerView, one row per contact with a name, an avatar, a letter
 * heading and a select checkbox. Each row's checked and enabled state is read from the shared
 * selectedUsers map and the disableIds set, both keyed by the user's uid. The adapter never
 * changes either collection. A subclass handles clicks through onSelectClick and must update the
 * selection and notify the adapter before rows show the new state.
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
import kotlinx.android.synthetic.main.layout_item_honor_contact.*

abstract class HonorContactAdapter(
    context: Context,
    private val contacts: List<ContactUser>,
    private val selectedUsers: LongSparseArray<User>,
    private val disableIds: Set<Long>
) : RecyclerView.Adapter<HonorContactAdapter.ContactsViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    // Receives the row's user and the position it was bound at; the subclass decides how
    // selectedUsers changes.
    abstract fun onSelectClick(user: User, position: Int)

    inner class ContactsViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bind(position: Int) {
            val user = contacts[position]
            // Show the index letter only on the first contact of each initial group
            if (position != 0 && contacts[position - 1].username_initial == user.username_initial) {
                // Only neighbours are compared, so headings group correctly only if contacts is
                // sorted by initial; with initials A, A, B the second row hides its letter.
                item_contact_index.visibility = View.GONE
            } else {
                item_contact_index.visibility = View.VISIBLE
                item_contact_index.text = user.username_initial
            }
            item_contact_name.text = user.user.userName
            GlideUtil.setAvatar(user.user.icon, item_contact_avatar)

            // An already selected uid stays enabled even if disabled, so it can still be
            // unchecked; uid 7 in disableIds but not selected gets false.
            item_contact_select.isEnabled =selectedUsers.containsKey(user.user.uid) || !disableIds.contains(user.user.uid)
            item_contact_select.isChecked = selectedUsers.containsKey(user.user.uid)
            // The listener is set again on each bind, so a recycled holder reports its current
            // contact rather than an earlier one.
            item_contact_select.setOnClickListener { onSelectClick(user.user, position) }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactsViewHolder {
        val view = inflater.inflate(R.layout.layout_item_honor_contact, parent, false)
        return ContactsViewHolder(view)
    }

    override fun onBindViewHolder(holder: ContactsViewHolder, position: Int) = holder.bind(position)

    override fun getItemCount() = contacts.size
}
