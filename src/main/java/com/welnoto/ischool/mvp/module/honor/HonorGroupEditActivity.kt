/*
 * Lets a user pick members from a class's children and saves them as an honor group, either
 * creating a new group or updating the one passed in. start packs the class id, the group name, an
 * optional existing group and the uids that cannot be selected into the intent, and the lazy
 * fields read them back. loadData fetches the children and tags each with its name's first letter.
 * It hands the list to updateUserData, which sorts it into sortedUsers for the contact list and
 * preselects an edited group's members. Each selection change goes through selectUsers, keyed by
 * uid, followed by refreshing both adapters, the select-all box and the count on the save button.
 */
package com.welnoto.ischool.mvp.module.honor

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.collection.LongSparseArray
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kongzue.dialogx.dialogs.BottomDialog
import com.kongzue.dialogx.interfaces.OnBindView
import com.nanchen.wavesidebar.FirstLetterUtil
import com.nanchen.wavesidebar.Trans2PinYinUtil
import com.nanchen.wavesidebar.WaveSideBarView
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncCallback.ErrorInfo
import com.welnoto.ischool.model.ChildList
import com.welnoto.ischool.model.ContactUser
import com.welnoto.ischool.model.HonorGroup
import com.welnoto.ischool.model.HonorGroupId
import com.welnoto.ischool.model.User
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.NewTitleView
import com.welnoto.ischool.view.PinnedHeaderDecoration

import java.io.Serializable
import java.util.Locale

class HonorGroupEditActivity :ActivityBase(){

    companion object{
        private const val EXTRA_GID = "extra_gid"
        private const val EXTRA_NAME = "extra_name"
        private const val EXTRA_GROUP = "extra_group"
        private const val EXTRA_DISABLE_IDS = "extra_disable_ids"

        /**
         * Launches for a result with request code 0, so the caller learns of a successful save
         * through RESULT_OK. The disabled-id set travels as a Serializable extra and is read back
         * by disableIds.
         */
        fun start(activity: FragmentActivity?,gid:Long,name:String?,group: HonorGroup?,disableIds:Set<Long>){
            val intent = Intent(activity,HonorGroupEditActivity::class.java)
            intent.putExtra(EXTRA_GID,gid)
            intent.putExtra(EXTRA_NAME,name)
            intent.putExtra(EXTRA_GROUP,group)
            intent.putExtra(EXTRA_DISABLE_IDS,disableIds as Serializable)
            activity?.startActivityForResult(intent,0)
        }
    }

    /**
     * Defaults to 0 when the extra is missing; the same id is used to load the children and to
     * create or update the group.
     */
    private val gid by lazy {intent.getLongExtra(EXTRA_GID,0)}
    private val name by lazy { intent.getStringExtra(EXTRA_NAME)}
    private val group by lazy { intent.getSerializableExtra(EXTRA_GROUP) as? HonorGroup }
    /**
     * A missing extra, or one that is not a Set, yields an empty set, so no uid is disabled.
     */
    private val disableIds by lazy { intent.getSerializableExtra(EXTRA_DISABLE_IDS) as? Set<Long> ?: setOf() }

    /**
     * The one selection store, keyed by uid; both adapters get it and save sends its keys.
     * LongSparseArray keeps keys in ascending order, so the uid list built on save is ascending.
     */
    val selectUsers = LongSparseArray<User>()
    private val contactUsers = mutableListOf<ContactUser>()
    /**
     * The rows the contact list shows: the full list after loading or the result of a search,
     * while contactUsers keeps every loaded contact.
     */
    private val sortedUsers = mutableListOf<ContactUser>()
    private val adapter by lazy { object : HonorContactAdapter(this,sortedUsers,selectUsers,disableIds){
        override fun onSelectClick(user: User, position: Int) {
            // Toggles the row's user: a selected uid is removed, otherwise added. Then the row,
            // the selected grid, the select-all box and the save count are refreshed.
            if(selectUsers.get(user.uid) != null){
                selectUsers.remove(user.uid)
            }else{
                selectUsers.put(user.uid,user)
            }
            notifyItemChanged(position)
            gridAdapter.notifyDataSetChanged()
            updateSelectAllState()
            findViewById<TextView>(R.id.next_text).text = "保存（已选择${selectUsers.size()}人）"
        }
    } }
    /**
     * Shows the selected users; this one instance is attached both to the inline grid and to the
     * grid in the bottom dialog.
     */
    val gridAdapter by lazy { object : HonorContactGridAdapter(this,selectUsers = selectUsers,disableIds = disableIds){
        override fun onSelectClick(user: User, position: Int) {

        }
    } }

    override fun getContentViewLayoutID(): Int = R.layout.activity_honor_group_edit

    override fun init(savedInstanceState: Bundle?) {
        findViewById<NewTitleView>(R.id.honor_title).setLeftButtonAsFinish(this)
        findViewById<NewTitleView>(R.id.honor_title).setTitle("自定义分组")
        findViewById<EditText>(R.id.student_search_edit).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            @SuppressLint("DefaultLocale")
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Filters the full list by whether the name or its pinyin contains the keyword, using
            // case-sensitive String.contains, so an empty keyword matches every contact. Filtering
            // never changes selectUsers.
            override fun afterTextChanged(s: Editable?) {
                val keyword = s.toString()
                // 保存过滤后的数据
                val targetList: MutableList<ContactUser> = ArrayList()
                for (contact in contactUsers) {
                    // 如果是拼音
                    val pinyin = Trans2PinYinUtil.trans2PinYin(contact.user.userName)
                    if (contact.user.userName.contains(keyword) || pinyin.contains(keyword)) {
                        targetList.add(contact)
                    }
                    updateUserData(targetList)
                }
            }
        })
        findViewById<CheckBox>(R.id.select_all).setOnClickListener {
            // isChecked already holds the new state when the click listener runs. Selecting covers
            // every loaded contact not in disableIds, including ones hidden by a search;
            // unchecking empties the whole selection.
            if(findViewById<CheckBox>(R.id.select_all).isChecked){
                val selectableUsers: MutableList<ContactUser> = ArrayList()
                for (user in contactUsers) {
                    if (!disableIds.contains(user.user.uid)) {
                        selectableUsers.add(user)
                    }
                }
                for (user in selectableUsers){
                    selectUsers.put(user.user.uid,user.user)
                }
            }else{
                selectUsers.clear()
            }
            adapter.notifyDataSetChanged()
            gridAdapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.next_text).text = "保存（已选择${selectUsers.size()}人）"
        }
        findViewById<TextView>(R.id.next_text).text = "保存（已选择${selectUsers.size()}人）"
        findViewById<LinearLayout>(R.id.next_btn).setOnClickListener {
            if(group != null){
                updateGroup()
            }else{
                createGroup()
            }
        }
        findViewById<RecyclerView>(R.id.contact_list_recycler).layoutManager = LinearLayoutManager(this)
        val headerDecoration = PinnedHeaderDecoration()
        // Rows whose view type is 1 are pinned at every position.
        headerDecoration.registerTypePinnedHeader(1) { parent, adapterPosition ->
            true
        }
        findViewById<RecyclerView>(R.id.contact_list_recycler).addItemDecoration(headerDecoration)
        findViewById<RecyclerView>(R.id.contact_list_recycler).adapter = adapter
        // Scrolls the first shown row with the touched initial to the top; if no row has that
        // initial, the list does not move.
        findViewById<WaveSideBarView>(R.id.contact_list_sideBar).setOnSelectIndexItemListener { index ->
            val lastIndex = sortedUsers.size - 1
            for (idx in 0..lastIndex) {
                // Compares against the rows shown, so the index is a row of the list.
                if (sortedUsers[idx].username_initial == index) {
                    (findViewById<RecyclerView>(R.id.contact_list_recycler).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(idx, 0)
                    break
                }
            }
        }
        findViewById<TextView>(R.id.more).setOnClickListener {
            // Opens a bottom sheet listing the selected users in a five-column grid that shares
            // gridAdapter, so its contents match the inline grid.
            val bindView = object : OnBindView<BottomDialog?>(R.layout.dialog_honor_group_selected_user){
                override fun onBind(dialog: BottomDialog?, v: View?) {
                    v?.findViewById<RecyclerView>(com.hkyc.shouxinparent.ischool.R.id.selected_grid_recycler)?.apply {
                        layoutManager = GridLayoutManager(this@HonorGroupEditActivity,5)
                        adapter = gridAdapter
                    }
                }
            }
            BottomDialog.show(bindView).setAllowInterceptTouch(false)
        }
        findViewById<RecyclerView>(R.id.selected_grid_recycler).run {
            // Vertical scrolling is turned off for the inline grid of selected users.
            layoutManager = object : GridLayoutManager(this@HonorGroupEditActivity,5){
                override fun canScrollVertically(): Boolean = false
            }
            adapter = gridAdapter
        }
        // Either callback of loadData stops this loading indicator.
        showLoading(this)
        loadData()
    }

    private fun loadData() {
        AppService.getInstance().getClassChildInfoListAsync(gid,object : IAsyncCallback<ApiDataResult<ChildList>>{
            override fun onError(error: ErrorInfo?) {
                ToastyUtil.showInfo("获取数据失败：${error?.error?.message ?: ""}")
                stopLoading()
            }

            override fun onComplete(result: ApiDataResult<ChildList>?) {
                // Only a zero result code with a non-null children list counts as success. Each
                // child gets a ContactUser with its name's first letter, and the distinct letters
                // feed the side bar.
                if(result != null && result.resultCode == 0 && result.data.childs != null){
                    val existWordSet = mutableSetOf<String>()
                    result.data.childs.forEach {
                        val contactUser = ContactUser()
                        contactUser.user = it
                        contactUser.username_initial = FirstLetterUtil.getFirstLetter(it.userName)
                        contactUsers.add(contactUser)
                        existWordSet.add(contactUser.username_initial)
                    }
                    initWaveSideBarViewLetter(existWordSet)
                }else{
                    ToastyUtil.showInfo("获取数据失败：${result?.resultMsg ?: ""}")
                }
                // Runs after both branches, so the list is refreshed even when nothing was added;
                // passing contactUsers itself is what triggers member preselection. The error
                // callback only stops the indicator.
                stopLoading()
                updateUserData(contactUsers)
            }
        })
    }

    /**
     * Sorts the distinct initials and makes the bar start with "#": for {"W","A"} the items become
     * "#", "A", "W". Because "#" sorts before letters, a set already holding it keeps it first and
     * gets no second one. An empty set gives the bar one empty item.
     */
    private fun initWaveSideBarViewLetter(filterSet: Set<String>) {
        if (filterSet.isEmpty()) {
            findViewById<WaveSideBarView>(R.id.contact_list_sideBar).setIndexItems("")
            return
        }
        val list: MutableList<String> = ArrayList(filterSet)
        list.sort()
        if (list[0].lowercase(Locale.getDefault()) != "#") {
            list.add(0, "#")
        }
        findViewById<WaveSideBarView>(R.id.contact_list_sideBar).setIndexItems(*list.toTypedArray())
    }

    /**
     * Sends the selected uids with the class id and the name from the intent. On success it
     * returns RESULT_OK and closes; on any failure it shows a message and stays open so saving can
     * be retried.
     */
    private fun createGroup(){
        val uidList = mutableListOf<Long>()
        for (i in 0 until selectUsers.size()){
            uidList.add(selectUsers.keyAt(i))
        }
        AppService.getInstance().createHonorGroup(gid,name,uidList,object : IAsyncCallback<ApiDataResult<HonorGroupId>>{
            override fun onError(error: ErrorInfo?) {
                ToastyUtil.showInfo("保存失败：${error?.error?.message ?: ""}")
            }

            override fun onComplete(result: ApiDataResult<HonorGroupId>?) {
                if(result != null && result.resultCode == 0){
                    setResult(Activity.RESULT_OK,Intent())
                    finish()
                }else{
                    ToastyUtil.showInfo("保存失败：${result?.resultMsg ?: ""}")
                }
            }
        })
    }

    private fun updateGroup(){
        val uidList = mutableListOf<Long>()
        for (i in 0 until selectUsers.size()){
            uidList.add(selectUsers.keyAt(i))
        }
        // Called only when group is non-null, so the 0 fallback for its id is not reached from the
        // save button.
        AppService.getInstance().updateHonorGroup(gid,group?.id ?: 0,uidList,object : IAsyncCallback<ApiDataResult<HonorGroupId>>{
            override fun onError(error: ErrorInfo?) {
                ToastyUtil.showInfo("保存失败：${error?.error?.message ?: ""}")
            }

            override fun onComplete(result: ApiDataResult<HonorGroupId>?) {
                if(result != null && result.resultCode == 0){
                    setResult(Activity.RESULT_OK,Intent())
                    finish()
                }else{
                    ToastyUtil.showInfo("保存失败：${result?.resultMsg ?: ""}")
                }
            }
        })
    }

    /**
     * Sorts the given list in place by initial, so the call from loadData reorders contactUsers
     * itself. sortBy is stable, so names sharing an initial keep server order; initials W, A, L
     * become rows A, L, W. An empty list leaves sortedUsers empty.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun updateUserData(users:MutableList<ContactUser>){
        sortedUsers.clear()
        if(users.isNotEmpty()){
            if(users.size > 1){
                users.sortBy { it.username_initial }
            }
            sortedUsers.addAll(users)
        }
        // Members of the group being edited are selected by uid when the loaded list is shown,
        // not again when a search filters it, so a member the user unchecked stays unchecked.
        if(users === contactUsers && group != null && !group?.members.isNullOrEmpty()){
            // Only members present in the loaded list get selected, stored with that row's User; a
            // member uid absent from the class is skipped.
            group?.members?.forEach{
                for(sortedUser in sortedUsers){
                    if(sortedUser.user.uid == it.uid){
                        selectUsers.put(it.uid,sortedUser.user)
                    }
                }
            }
        }
        adapter.notifyDataSetChanged()
        gridAdapter.notifyDataSetChanged()
        updateSelectAllState()
        findViewById<TextView>(R.id.next_text).text = "保存（已选择${selectUsers.size()}人）"
    }

    /**
     * Checks the box only when every loaded contact outside disableIds is selected, whatever a
     * search shows. With 10 contacts, 2 disabled and the other 8 selected it is checked; with 7
     * selected it is not. When no contact is selectable, including before data arrives, the flag
     * stays true and the box is checked.
     */
    fun updateSelectAllState(){
        val filter = mutableListOf<ContactUser>()
        contactUsers.forEach {
            if(!disableIds.contains(it.user.uid)){
                filter.add(it)
            }
        }
        var isSelectAll = true
        for(item in filter){
            if(!selectUsers.containsKey(item.user.uid)){
                isSelectAll = false
                break
            }
        }
        findViewById<CheckBox>(R.id.select_all).isChecked = isSelectAll
    }
}
