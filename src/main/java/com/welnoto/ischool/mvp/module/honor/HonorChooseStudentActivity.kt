/*
 * Lets the user pick students or groups in a two-tab pager: a student list and a "my groups" list.
 * Both receive the group id and the ids to preselect, which are read lazily from the launching
 * intent. When any group ids were passed in, it opens on the group tab. Text typed into the search
 * box is passed as a filter to both fragments. Activity results are forwarded unchanged to the
 * group fragment.
 */
package com.welnoto.ischool.mvp.module.honor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.fragment.app.Fragment
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.adapter.MyPagerAdapter
import kotlinx.android.synthetic.main.activity_honor_choose_student.*
import java.io.Serializable

/**
 * Description: 德育选择学生功能模块
 */
class HonorChooseStudentActivity : ActivityBase() {

    /**
     * Defaults to 0 when the extra is absent.
     */
    private val gid by lazy { intent.getLongExtra(EXTRA_GROUP_ID, 0) }
    /**
     * Falls back to an empty list when the extra is missing or null (startChoose passes null
     * groupIds through) or is not a List.
     */
    private val gids by lazy { intent.getSerializableExtra(EXTRA_GROUP_IDS) as? List<Long> ?: listOf() }
    private val studentIds by lazy { intent.getSerializableExtra(EXTRA_STUDENT_IDS) as? List<Long> ?: listOf() }

    private val fragments: MutableList<Fragment> = mutableListOf()
    private val titles: MutableList<String> = mutableListOf()

    /**
     * Forwards every result, whatever its request code, to the group fragment at index 1. This
     * relies on init having filled the list first.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //返回结果不进行处理，直接传递至分组页面
        fragments[1].onActivityResult(requestCode, resultCode, data)
    }

    override fun init(savedInstanceState: Bundle?) {
        honor_title.setLeftButtonAsFinish(this)
        honor_title.setTitle("选择学生")
        titles.add("学生")
        titles.add("我的分组")
        // Index 0 is the student tab and index 1 the group tab; onActivityResult depends on this
        // order.
        fragments.add(HonorStudentFragment.newInstance(gid, studentIds))
        fragments.add(HonorGroupFragment.newInstance(gid, gids))

        honor_viewPager.adapter = MyPagerAdapter(supportFragmentManager, titles, fragments)
        honor_viewPager.offscreenPageLimit = titles.size
        honor_tabLayout.setupWithViewPager(honor_viewPager)

        // Opens on the group tab when groups were preselected.
        if (gids.isNotEmpty()) {
            honor_viewPager.currentItem = 1
        }

        student_search_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every fragment in the list is cast to IContactFilter, so both tabs must
                // implement it or typing throws ClassCastException.
                fragments.forEach {
                    (it as IContactFilter).setFilter(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    override fun getContentViewLayoutID(): Int = R.layout.activity_honor_choose_student

    companion object {
        /**
         * [studentsIds] 选择的学生 要选中的id集合
         * [groupIds] 要选中的分组id集合
         */
        fun startChoose(activity: Activity, requestCode: Int, groupId: Long, studentsIds: List<Long>, groupIds: List<Long>?) {
            val intent = Intent(activity, HonorChooseStudentActivity::class.java)
            intent.putExtra(EXTRA_GROUP_ID, groupId)
            intent.putExtra(EXTRA_STUDENT_IDS, studentsIds as Serializable)
            // A null groupIds is stored as null, which the gids reader turns into an empty list.
            intent.putExtra(EXTRA_GROUP_IDS, groupIds as? Serializable)
            activity.startActivityForResult(intent, requestCode)
        }

        const val EXTRA_GROUP_ID = "extra_student_id"
        const val EXTRA_STUDENT_IDS = "extra_student_ids"
        const val EXTRA_GROUP_IDS = "extra_group_ids"
        const val EXTRA_STUDENT_NAME = "extra_student_name"
    }

}
