/*
 * Shows a class's students, loaded by the group id from the arguments, as a list with a letter
 * side bar or as a five-column grid, and lets the user pick several of them. Both adapters read
 * the same sortedUsers list and the same selectUsers map, so a tap in either view changes the
 * shared selection and refreshes both. The fetch fills contactUsers once; updateUserData sorts
 * whatever list it is given into sortedUsers, applies the preselected ids one time and refreshes
 * the select-all box and the next button. The next button returns the picked ids and names to the
 * hosting activity with result code 100 and closes it.
 */
package com.welnoto.ischool.mvp.module.honor

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nanchen.wavesidebar.FirstLetterUtil
import com.nanchen.wavesidebar.Trans2PinYinUtil
import com.nanchen.wavesidebar.WaveSideBarView
import com.welnoto.ischool.R
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.fragment.FragmentBase
import com.welnoto.ischool.model.ChildList
import com.welnoto.ischool.model.ContactUser
import com.welnoto.ischool.model.User
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.PinnedHeaderDecoration
import java.io.Serializable
import java.util.Locale

class  HonorStudentFragment : FragmentBase(), IContactFilter {


    companion object {
        /**
         * gid is stored under "extra_student_id" and ids, the uids to preselect, under
         * "extra_student_ids"; init reads both keys back.
         */
        fun newInstance(gid: Long, ids: List<Long>): HonorStudentFragment {
            val fragment = HonorStudentFragment()
            val bundle = Bundle()
            bundle.putLong("extra_student_id", gid)
            bundle.putSerializable("extra_student_ids", ids as Serializable)
            fragment.arguments = bundle
            return fragment
        }
    }


    private var gid: Long = 0
    private var ids: List<Long> = emptyList()
    /**
     * Selected users keyed by uid. LongSparseArray keeps keys in ascending order, which sets the
     * order of the returned ids and names.
     */
    private val selectUsers = LongSparseArray<User>()
    private val contactUsers: MutableList<ContactUser> = ArrayList()
    private val sortedUsers: MutableList<ContactUser> = ArrayList()
    /** The student list request, dropped when the view goes. */
    private var loadStub: IAsyncResult? = null
    /**
     * Lazy, so it is first built when init attaches it, by which point context is present. Its
     * positions index sortedUsers, as the grid adapter's do, so the same position is refreshed in
     * the grid.
     */
    private val listAdapter: HonorContactAdapter by lazy {
        object : HonorContactAdapter(context!!, sortedUsers, selectUsers, emptySet()) {
            override fun onSelectClick(user: User, position: Int) {
                // Toggles the user: an entry already present is removed, otherwise it is added.
                if (selectUsers[user.uid] != null) selectUsers.remove(user.uid) else selectUsers.put(user.uid, user)
                notifyItemChanged(position)
                gridAdapter.notifyItemChanged(position)
                updateSelectAll()
                requireView().findViewById<LinearLayout>(R.id.next_btn).isEnabled = !selectUsers.isEmpty
            }
        }
    }
    /**
     * Same toggle as listAdapter, mirrored: it refreshes the matching list row so both views show
     * the same state.
     */
    private val gridAdapter: HonorContactGridAdapter by lazy {
        object : HonorContactGridAdapter(context, sortedUsers, selectUsers) {
            override fun onSelectClick(user: User, position: Int) {
                if (selectUsers[user.uid] != null) selectUsers.remove(user.uid) else selectUsers.put(user.uid, user)
                notifyItemChanged(position)
                listAdapter.notifyItemChanged(position)
                updateSelectAll()
                requireView().findViewById<LinearLayout>(R.id.next_btn).isEnabled = !selectUsers.isEmpty
            }
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        gid = requireArguments().getLong("extra_student_id")
        // A missing or non-list extra gives an empty list, so no one is preselected.
        ids = (requireArguments().getSerializable("extra_student_ids") as? List<Long>) ?: emptyList()
        // Select-all only adds or removes the users currently shown in sortedUsers. Selections of
        // users outside the current list are left as they are.
        requireView().findViewById<CheckBox>(R.id.select_all).setOnClickListener {
            if (requireView().findViewById<CheckBox>(R.id.select_all).isChecked) {
                for (user in sortedUsers) selectUsers.put(user.user.uid, user.user)
            } else {
                for (user in sortedUsers) selectUsers.remove(user.user.uid)
            }
            listAdapter.notifyDataSetChanged()
            gridAdapter.notifyDataSetChanged()
            requireView().findViewById<LinearLayout>(R.id.next_btn).isEnabled = !selectUsers.isEmpty
        }
        requireView().findViewById<LinearLayout>(R.id.next_btn).isEnabled = !selectUsers.isEmpty
        // Example: with uids 7 "Li" and 3 "Wang" selected, the result holds ids [3, 7] and the
        // name "Wang、Li", in ascending uid order.
        requireView().findViewById<LinearLayout>(R.id.next_btn).setOnClickListener {
            if (selectUsers.isEmpty) {
                return@setOnClickListener
            }
            val uIds = ArrayList<Long>()
            val names = StringBuffer()
            for (i in 0 until selectUsers.size()) {
                uIds.add(selectUsers.keyAt(i))
                names.append(selectUsers.valueAt(i).userName + "、")
            }
            // Drops the trailing "、". selectUsers is non-empty here, so names holds at least one
            // separator.
            names.deleteCharAt(names.length - 1)
            val bundle = Bundle()
            val intent = Intent()
            intent.putExtra("extra_student_name", names.toString())
            bundle.putSerializable("extra_student_ids", uIds)
            intent.putExtras(bundle)
            activity?.setResult(100, intent)
            activity?.finish()
        }

        requireView().findViewById<ImageView>(R.id.layout_exchange).setOnClickListener {
            // Switching views only changes visibility. Both adapters keep the same data, so no
            // reload is needed.
            showListStyle = !showListStyle

            requireView().findViewById<RecyclerView>(R.id.contact_list_recycler).visibility = if (showListStyle) View.VISIBLE else View.GONE
            requireView().findViewById<WaveSideBarView>(R.id.contact_list_sideBar).visibility = if (showListStyle) View.VISIBLE else View.GONE
            requireView().findViewById<RecyclerView>(R.id.contact_grid_recycler).visibility = if (showListStyle) View.GONE else View.VISIBLE
            if (showListStyle) requireView().findViewById<ImageView>(R.id.layout_exchange).setImageDrawable(getResourceDrawable(R.drawable.icon_honor_student_list)) else requireView().findViewById<ImageView>(R.id.layout_exchange).setImageDrawable(getResourceDrawable(R.drawable.icon_honor_student_grid))
        }


        requireView().findViewById<RecyclerView>(R.id.contact_list_recycler).layoutManager = LinearLayoutManager(context)
        val decor = PinnedHeaderDecoration()
        decor.registerTypePinnedHeader(1) { _, _ -> true }
        requireView().findViewById<RecyclerView>(R.id.contact_list_recycler).addItemDecoration(decor)
        requireView().findViewById<RecyclerView>(R.id.contact_list_recycler).adapter = listAdapter
        // Scrolls the first user whose initial equals the tapped letter to the top of the list. If
        // no user has that initial, nothing moves.
        requireView().findViewById<WaveSideBarView>(R.id.contact_list_sideBar).setOnSelectIndexItemListener { index ->
            var i = 0
            val count = sortedUsers.size - 1
            while (i <= count) {
                if (sortedUsers[i].username_initial == index) {
                    (requireView().findViewById<RecyclerView>(R.id.contact_list_recycler).layoutManager as LinearLayoutManager?)!!.scrollToPositionWithOffset(i, 0)
                    break
                }
                if (i == count) {
                    break
                }
                i++
            }
        }
        requireView().findViewById<RecyclerView>(R.id.contact_grid_recycler).layoutManager =  GridLayoutManager(context, 5)
        requireView().findViewById<RecyclerView>(R.id.contact_grid_recycler).adapter = gridAdapter

        // The loading indicator is stopped in both callbacks of loadData.
        showLoading(activity)
        loadData()
    }

    private fun loadData() {

        loadStub = AppService.getInstance().getClassChildInfoListAsync(gid, object : IAsyncCallback<ApiDataResult<ChildList>> {
            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                ToastyUtil.showInfo("获取数据失败：" + (error?.error?.message
                        ?: ""))
                stopLoading()
            }

            override fun onComplete(result: ApiDataResult<ChildList>?) {
                // A null result, a non-zero resultCode or a null child list shows the server
                // message. contactUsers is then left as it was.
                if (result != null && result.resultCode == 0 && result.data.childs != null) {
                    val initials: MutableSet<String> = LinkedHashSet()
                    for (item in result.data.childs) {
                        val contactUser = ContactUser()
                        contactUser.user = item
                        // Each child gets the first letter of its userName. That letter is used
                        // for sorting and for the side bar index.
                        contactUser.username_initial = FirstLetterUtil.getFirstLetter(item.userName)
                        contactUsers.add(contactUser)
                        initials.add(contactUser.username_initial)
                    }
                    initWaveSideBarViewLetter(initials)
                } else {
                    ToastyUtil.showInfo("获取数据失败：" + (result?.resultMsg
                            ?: ""))
                }
                stopLoading()
                // Runs on success and on failure, so the views and the next button are refreshed
                // either way.
                updateUserData(contactUsers)
            }
        })
    }

    /**
     * true shows the list and side bar and hides the grid; false does the reverse.
     */
    private var showListStyle = true

    /**
     * Example: initials {"B", "A"} sort to A, B and become #, A, B. If "#" is already present it
     * sorts before letters and is not added again.
     */
    private fun initWaveSideBarViewLetter(filterSet: Set<String>) {
        if (filterSet.isEmpty()) {
            // With no initials the side bar is given a single empty item.
            requireView().findViewById<WaveSideBarView>(R.id.contact_list_sideBar).setIndexItems("")
            return
        }
        val letterList: MutableList<String> = ArrayList(filterSet)
        letterList.sort()
        val firstLetter = letterList[0].lowercase(Locale.getDefault())
        // The index always starts with "#"
        if ("#" != firstLetter) {
            letterList.add(0, "#")
        }
        requireView().findViewById<WaveSideBarView>(R.id.contact_list_sideBar).setIndexItems(*letterList.toTypedArray())
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.fragment_honor_student
    }

    override fun onFirstUserVisible() {
    }

    override fun onUserVisible() {
    }

    override fun onFirstUserInVisible() {
    }

    override fun onUserInvisible() {
    }

    /**
     * Cancels the pending request before the view is torn down, so its callbacks do not reach a
     * view that no longer exists.
     */
    override fun onDestroyView() {
        loadStub?.cancel()
        super.onDestroyView()
    }

    /**
     * A contact matches when its raw userName or its pinyin transliteration contains the text. The
     * match is case-sensitive.
     */
    override fun setFilter(name: String) {
        var contacts = ArrayList<ContactUser>()
        for (item in contactUsers) {
            val pinyin = Trans2PinYinUtil.trans2PinYin(item.user.userName)
            if (item.user.userName.contains(name) || pinyin.contains(name)) {
                contacts.add(item)
            }
            updateUserData(contacts)
        }

    }

    private fun updateSelectAll() {
        val selectAll = requireView().findViewById<CheckBox>(R.id.select_all)
        // The box is checked only when at least one user is shown and every shown user is
        // selected. An empty list leaves it unchecked.
        selectAll.isChecked = sortedUsers.isNotEmpty() && sortedUsers.stream().allMatch { user -> selectUsers.containsKey(user.user.uid) }
    }

    /**
     * Sorts the given list itself in place by initial before copying it into sortedUsers. The sort
     * is stable, so users with the same initial keep their input order.
     */
    private fun updateUserData(users: MutableList<ContactUser>) {
        sortedUsers.clear()
        if (!users.isEmpty()) {
            if (users.size > 1) {
                users.sortBy { it.username_initial }
            }
            sortedUsers.addAll(users)
        }
        // Preselected ids only take effect for users present in sortedUsers. They are applied
        // once, so a later filtering does not select again a student the user unchecked.
        if (!ids.isEmpty()) {
            for (id in ids) {
                for (user in sortedUsers) {
                    if (user.user.uid == id) selectUsers.put(id, user.user)
                }
            }
            ids = emptyList()
        }
        listAdapter.notifyDataSetChanged()
        gridAdapter.notifyDataSetChanged()
        updateSelectAll()
        // The next button is enabled only while at least one user is selected, counting selections
        // outside the current list.
        requireView().findViewById<LinearLayout>(R.id.next_btn).isEnabled = !selectUsers.isEmpty
    }

}
