/*
 * Shows the honor groups loaded for gid and lets the user check groups, filter them by member
 * name, delete one by swiping and create one from a footer row. loadData fills groups, setFilter
 * derives filterGroups from it, and the adapter draws filterGroups. selectGroups is shared with
 * the adapter, keyed by group id, and is kept across filtering and reloads. The next button sends
 * the chosen group ids, the unique student ids and a comma-joined name string back to the activity
 * with result code 100. The preselected ids from the arguments are applied once, after the first
 * successful load.
 */
package com.welnoto.ischool.mvp.module.honor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.LinearLayoutManager
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.welnoto.ischool.R
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.fragment.FragmentBase
import com.welnoto.ischool.model.HonorGroup
import com.welnoto.ischool.model.HonorGroupId
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.util.UnitUtil
import com.welnoto.ischool.view.IconTextView
import com.welnoto.ischool.view.PinnedHeaderDecoration
import java.io.Serializable

class HonorGroupFragment : FragmentBase(), IContactFilter {

    /**
     * Groups hidden by the current filter stay selected here and are still returned by the next
     * button.
     */
    internal val selectGroups = LongSparseArray<HonorGroup>()

    internal var gid = 0L
    private var filterName = ""
    /**
     * Group ids to preselect. loadData empties this after its first successful load.
     */
    private var ids : List<Long> = emptyList()
    internal val groups = mutableListOf<HonorGroup>()
    /**
     * This is the adapter's list, so adapter positions index into it and the footer row sits at
     * position filterGroups.size.
     */
    private val filterGroups = mutableListOf<HonorGroup>()
    /** The group list request, dropped when the view goes. */
    private var loadStub: IAsyncResult? = null
    private val adapter: HonorGroupFragmentAdapter by lazy {
        HonorGroupFragmentAdapter(this, context, filterGroups, selectGroups)
    }

    /**
     * Any RESULT_OK reloads, whatever the requestCode. The footer's name field is cleared only if
     * the footer is laid out, because findViewByPosition returns null for a row that is off
     * screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK) {
            loadData()
            val footer = view!!.findViewById<SwipeRecyclerView>(R.id.group_list_recycler)
                    .layoutManager?.findViewByPosition(filterGroups.size)
            footer?.findViewById<EditText>(R.id.item_group_name)?.setText("")
        }
    }

    /**
     * The arrow does nothing on an empty name. It passes the member uids of every loaded group,
     * not only the filtered ones, to the edit activity.
     */
    private fun createFooterView() : View {
        val listView = view!!.findViewById<SwipeRecyclerView>(R.id.group_list_recycler)
        val footer = layoutInflater.inflate(R.layout.layout_item_honor_group_create, listView, false)
        val name = footer.findViewById<EditText>(R.id.item_group_name)
        footer.findViewById<CheckBox>(R.id.item_group_select).isEnabled = false
        footer.findViewById<IconTextView>(R.id.action_arrow).setOnClickListener{
            if(name.text.toString().isEmpty()) return@setOnClickListener
            // A set, so a uid that is in two groups is passed once.
            val rawIds = mutableSetOf<Long>()
            groups.forEach {
                rawIds.addAll(it.members.map {user->user.uid})
            }
            HonorGroupEditActivity.start(activity, gid, name.text.toString(), null, rawIds)
        }
        return footer
    }

    override fun getContentViewLayoutID() : Int = R.layout.fragment_honor_group

    override fun onFirstUserVisible() {

    }

    override fun init(savedInstanceState: Bundle?) {
        gid = requireArguments().getLong("extra_student_id", 0)
        ids = requireArguments().getSerializable("extra_group_ids") as? List<Long> ?: emptyList()

        // Select all only touches the groups that are visible. If the filter shows A and B and C
        // is selected, unchecking it leaves C selected.
        view!!.findViewById<CheckBox>(R.id.select_all).setOnClickListener{
            if(view!!.findViewById<CheckBox>(R.id.select_all).isChecked) {
                filterGroups.forEach {
                    selectGroups.put(it.id, it)
                }
            } else {
                filterGroups.forEach{
                    selectGroups.remove(it.id)
                }
            }
            adapter.notifyDataSetChanged()
            view!!.findViewById<LinearLayout>(R.id.next_btn).isEnabled = !selectGroups.isEmpty()
        }

        view!!.findViewById<LinearLayout>(R.id.next_btn).isEnabled = !selectGroups.isEmpty()

        view!!.findViewById<LinearLayout>(R.id.next_btn).setOnClickListener {
            if (selectGroups.isEmpty()) return@setOnClickListener
            val ids = mutableListOf<Long>()
            val names = StringBuffer()
            val rawIds = mutableSetOf<Long>()
            // LongSparseArray keeps its keys sorted, so groups are read in ascending id order. For
            // group 3 {A, B} and group 5 {B, C}, names becomes "A,B,C", with B counted once.
            for (i in 0 until selectGroups.size()) {
                val group = selectGroups.valueAt(i)
                ids.add(group.id)
                group.members.forEach { student->
                    if(!rawIds.contains(student.uid)) {
                        rawIds.add(student.uid)
                        names.append(student.userName + ",")
                    }
                }
            }
            // drop the trailing separator
            if (names.isNotEmpty()) names.deleteCharAt(names.length - 1)

            val bundle = Bundle()
            val intent = Intent()
            intent.putExtra("extra_student_name", names.toString())
            bundle.putSerializable("extra_group_ids", ids as Serializable)
            bundle.putSerializable("extra_student_ids", rawIds.toList() as Serializable)
            intent.putExtras(bundle)
            // The result code is 100, not RESULT_OK, so the caller must check for 100.
            activity?.setResult(100, intent)
            activity?.finish()
        }

        view!!.findViewById<SwipeRecyclerView>(R.id.group_list_recycler).layoutManager = LinearLayoutManager(context)
        val headerDecoration = PinnedHeaderDecoration()
        // Rows of view type 1 are pinned as headers. The predicate accepts every such row.
        headerDecoration.registerTypePinnedHeader(1) { _, _ -> true }
        view!!.findViewById<SwipeRecyclerView>(R.id.group_list_recycler).addItemDecoration(headerDecoration)
        view!!.findViewById<SwipeRecyclerView>(R.id.group_list_recycler).setSwipeMenuCreator { _, rightMenu, _ ->
            val deleteItem = SwipeMenuItem(context)
                .setText("删除")
                .setWidth(UnitUtil.dip2px(100f))
                .setHeight(UnitUtil.dip2px(62f))
                .setBackground(R.drawable.honor_item_delete_bg)
                .setTextColor(requireContext().resources.getColor(R.color.white1))
                .setTextSize(16)
            rightMenu.addMenuItem(deleteItem)
        }

        view!!.findViewById<SwipeRecyclerView>(R.id.group_list_recycler)
                .setOnItemMenuClickListener { menuBridge: SwipeMenuBridge, adapterPosition: Int ->
                    menuBridge.closeMenu()
                    // A position at or past filterGroups.size is the footer or a row that no
                    // longer exists, so it is ignored.
                    if (adapterPosition < filterGroups.size)
                        deleteGroup(filterGroups[adapterPosition])
                }

        view!!.findViewById<SwipeRecyclerView>(R.id.group_list_recycler).adapter = adapter
        view!!.findViewById<SwipeRecyclerView>(R.id.group_list_recycler).addFooterView(createFooterView())
        showLoading(activity)
        loadData()
    }

    /**
     * On success the group is removed from the selection before reloading, so a deleted id is
     * never returned. On failure the current list is kept and a toast shows the server message, or
     * nothing after the colon.
     */
    private fun deleteGroup(item: HonorGroup) {
        AppService.getInstance().deleteHonorGroup(gid, item.id, object : IAsyncCallback<ApiDataResult<HonorGroupId>> {
            override fun onComplete(result: ApiDataResult<HonorGroupId>?) {
                if(result == null || result.resultCode != 0 || result.data == null) {
                    ToastyUtil.showInfo("删除分组失败：${result?.resultMsg ?: ""}")
                    return
                }
                selectGroups.remove(item.id)
                loadData()
            }

            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                val message = error?.error?.message ?: ""
                ToastyUtil.showInfo("删除分组失败：${message}")
            }

        })
    }

    /**
     * Each call overwrites loadStub, so onDestroyView cancels only the latest request. On failure
     * groups keep their old contents. stopLoading runs on every path, including reloads that never
     * called showLoading.
     */
    private fun loadData() {
        loadStub = AppService.getInstance().getHonorGroup(gid, object : IAsyncCallback<ApiDataResult<List<HonorGroup>>> {
            override fun onComplete(result: ApiDataResult<List<HonorGroup>>?) {
                if(result == null || result.resultCode != 0 || result.data == null) {
                    ToastyUtil.showInfo("获取数据失败：${result?.resultMsg ?: ""}")
                    stopLoading()
                    return
                }
                groups.clear()
                // The current filter is applied again so the visible list matches the new data.
                groups.addAll(result.data!!)
                setFilter(filterName)

                //预选, once: a reload does not select again a group the user unchecked
                ids.forEach {id ->
                    groups.filter { it.id == id }.forEach {
                        selectGroups.put(id, it)
                    }
                }
                ids = emptyList()

                adapter.notifyDataSetChanged()
                updateSelectAll()
                view!!.findViewById<LinearLayout>(R.id.next_btn).isEnabled = !selectGroups.isEmpty()
                stopLoading()
            }

            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                val message = error?.error?.message ?: ""
                ToastyUtil.showInfo("获取数据失败：${message}")
                stopLoading()
            }

        })
    }

    override fun onDestroyView() {
        loadStub?.cancel()
        super.onDestroyView()
    }

    /**
     * The match is a case-sensitive substring test on member names. An empty name matches every
     * group that has at least one member, so a group with no members is never shown.
     */
    override fun setFilter(name: String) {
        filterName = name
        filterGroups.clear()
        groups.forEach {
            if(it.members.map { it.userName }.any { it.contains(name) })
                filterGroups.add(it)
        }
        updateSelectAll()
        adapter.notifyDataSetChanged()
    }

    internal fun updateSelectAll() {
        val checkbox = view!!.findViewById<CheckBox>(R.id.select_all)
        // An empty visible list leaves the box unchecked, so select all does not look active when
        // nothing is shown.
        checkbox.isChecked = filterGroups.isNotEmpty() && filterGroups.all { selectGroups.containsKey(it.id) }
    }

    override fun onFirstUserInVisible() {

    }

    override fun onUserInvisible() {

    }

    override fun onUserVisible() {

    }

    companion object {
        /**
         * gid is stored under "extra_student_id" and ids under "extra_group_ids", the keys init
         * reads back. ids become the one-time preselection.
         */
        fun newInstance(gid: Long, ids: List<Long>) : HonorGroupFragment {
            val fragment = HonorGroupFragment()
            val bundle = Bundle()
            bundle.putLong("extra_student_id", gid)
            bundle.putSerializable("extra_group_ids", ids as Serializable)
            fragment.arguments = bundle
            return fragment
        }
    }
}
