/*
 * Shows a list of app menus that can be narrowed by three dropdown filters: grade, subject and
 * category. Each filter's options are held in a list, and its choice is held in an integer where 0
 * means no selection. A pull-to-refresh locks the filter buttons, clears all three choices and
 * asks the presenter for the menus of the host's current group. menusStandby sends the current
 * three choices to presenter.filterMenu, and setFilterMenus puts the resulting list in the
 * adapter. hideSwipeLoading ends the refresh and unlocks the buttons.
 */
package com.welnoto.ischool.mvp.module.andedu_home.app

import android.os.Bundle
import android.view.View
import com.scwang.smartrefresh.header.PhoenixHeader
import com.welnoto.ischool.R
import com.welnoto.ischool.base.BaseListAdapter
import com.welnoto.ischool.base.BaseListViewHolder
import com.welnoto.ischool.common.WrapContentLinearLayoutManager
import com.welnoto.ischool.fragment.FragmentBase
import com.welnoto.ischool.model.NewMenuItemFilter
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.mvp.module.andedu_home.HostController
import com.welnoto.ischool.mvp.module.andedu_home.app.search.SearchActivity
import com.welnoto.ischool.mvp.module.home.HomeCategoryAdapter
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.ListPopWindow
import kotlinx.android.synthetic.main.fragment_edu_app.*
import org.jetbrains.anko.internals.AnkoInternals

class AppFragment : FragmentBase(), AppFragmentContract.View {

    /**
     * Supplies the group id used on every pull-to-refresh; while it is null, group 0 is requested.
     */
    var hostController: HostController? = null

    /**
     * Created on first access with this fragment as its view; onDestroy unsubscribes it.
     */
    private val presenter: AppFragmentPresenter by lazy { AppFragmentPresenter(this) }

    private val categoryAdapter by lazy { HomeCategoryAdapter(context) }

    /**
     * Stays false until init has wired the views, so refresh() called earlier does nothing instead
     * of touching views that are not ready.
     */
    private var canRefresh = false

    override fun getContentViewLayoutID(): Int {
        return R.layout.fragment_edu_app
    }

    override fun onFirstUserVisible() {

    }

    override fun onFirstUserInVisible() {

    }

    override fun onUserVisible() {
    }

    override fun onUserInvisible() {
    }

    override fun init(savedInstanceState: Bundle?) {
        search_bar.setOnClickListener {
            // Opens the search screen and passes the presenter's cached menu items as the
            // "extra_apps" extra.
            AnkoInternals.internalStartActivity(requireActivity(), SearchActivity::class.java,
                    arrayOf("extra_apps" to presenter.getCacheMenuItems()))
        }
        initFilter()
        // The buttons are locked and the choices cleared before the request, so no filter can be
        // picked while menus are loading; hideSwipeLoading unlocks them.
        refresh_layout.setOnRefreshListener {
            filterClickable(false)
            filterClear()
            presenter.getMenus(hostController?.currentGroupId ?: 0L)
        }
        refresh_layout.setRefreshHeader(PhoenixHeader(context))
        refresh_layout.setPrimaryColorsId(R.color.main_color_cmhschool)
        menu_view.adapter = categoryAdapter
        menu_view.layoutManager = WrapContentLinearLayoutManager(context)
        // Filter options are requested once here, not on each refresh.
        presenter.getFilter()
        // Set before refresh() so its canRefresh guard passes, and autoRefresh then fires the
        // listener above to make the first menu request.
        canRefresh = true
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unSubscribe()
    }

    override fun showError(msg: String) {
        ToastyUtil.showError(msg)
    }

    /**
     * Ends the refresh animation and unlocks the buttons that the refresh listener locked.
     */
    override fun hideSwipeLoading() {
        refresh_layout.finishRefresh()
        filterClickable(true)
    }

    /**
     * Applies the current three choices to the menus; right after a pull-to-refresh they are all
     * 0, because filterClear ran first.
     */
    override fun menusStandby() {
        presenter.filterMenu(currentGrade, currentSubject, currentCategory)
    }

    /**
     * Replaces the adapter's whole list rather than appending, then shows the bottom bar.
     */
    override fun setFilterMenus(menuList: List<NewMenuModel>) {
        categoryAdapter.data = menuList
        bottom_bar.visibility = View.VISIBLE
    }

    fun refresh() {
        if (canRefresh) {
            // The outer scroll view is moved to the top before the refresh starts.
            scroll_view.scrollTo(0, 0)
            refresh_layout.autoRefresh()
        }
    }

    private fun initFilter() {
        filter_grade.setOnClickListener {
            // When no options have arrived from setFilter, an info toast is shown and no popup
            // opens.
            if (grades.isEmpty()) {
                ToastyUtil.showInfo(getString(R.string.app_filter_null))
                return@setOnClickListener
            }
            // Halts any ongoing list scroll before the popup is shown.
            menu_view.stopScroll()
            val window = ListPopWindow(activity)
            window.titleVisible(false)
            window.setContentListAdapter(object : BaseListAdapter<NewMenuItemFilter.NewMenuItemType>(context, grades, R.layout.layout_item_list) {
                override fun convert(holder: BaseListViewHolder?, item: NewMenuItemFilter.NewMenuItemType?, position: Int) {
                    holder?.setText(com.hkyc.shouxinparent.ischool.R.id.textView, item?.name ?: "")
                    // Each row is tinted main_color when its value equals the current grade, and
                    // black otherwise.
                    if (item?.value == currentGrade) {
                        holder?.setTextColor(com.hkyc.shouxinparent.ischool.R.id.textView, ResourceHelper.getColor(R.color.main_color, false))
                    } else {
                        holder?.setTextColor(com.hkyc.shouxinparent.ischool.R.id.textView, ResourceHelper.getColor(R.color.black, false))
                    }
                }
            })
            window.setListItemClickListener { _, _, position, _ ->
                if (currentGrade == grades[position].value) {
                    currentGrade = 0
                    filter_grade.setTitleText(resources.getString(R.string.app_filter_grade))
                } else {
                    currentGrade = grades[position].value
                    filter_grade.setTitleText(grades[position].name)
                }
                window.dismiss()
                // Every pick re-filters at once, using all three current values, not only the one
                // that changed.
                presenter.filterMenu(currentGrade, currentSubject, currentCategory)
            }
            window.showAsDropDown(filter_layout)
        }

        // Same flow as the grade filter, but over subjects and currentSubject.
        filter_subject.setOnClickListener {
            if (subjects.isEmpty()) {
                ToastyUtil.showInfo(getString(R.string.app_filter_null))
                return@setOnClickListener
            }
            menu_view.stopScroll()
            val window = ListPopWindow(activity)
            window.titleVisible(false)
            window.setContentListAdapter(object : BaseListAdapter<NewMenuItemFilter.NewMenuItemType>(context, subjects, R.layout.layout_item_list) {
                override fun convert(holder: BaseListViewHolder?, item: NewMenuItemFilter.NewMenuItemType?, position: Int) {
                    holder?.setText(com.hkyc.shouxinparent.ischool.R.id.textView, item?.name ?: "")
                    if (item?.value == currentSubject) {
                        holder?.setTextColor(com.hkyc.shouxinparent.ischool.R.id.textView, ResourceHelper.getColor(R.color.main_color, false))
                    } else {
                        holder?.setTextColor(com.hkyc.shouxinparent.ischool.R.id.textView, ResourceHelper.getColor(R.color.black, false))
                    }
                }
            })
            window.setListItemClickListener { _, _, position, _ ->
                if (currentSubject == subjects[position].value) {
                    currentSubject = 0
                    filter_subject.setTitleText(resources.getString(R.string.app_filter_subject))
                } else {
                    currentSubject = subjects[position].value
                    filter_subject.setTitleText(subjects[position].name)
                }
                window.dismiss()
                presenter.filterMenu(currentGrade, currentSubject, currentCategory)
            }
            window.showAsDropDown(filter_layout)

        }

        // Same flow as the grade filter, but over categories and currentCategory.
        filter_category.setOnClickListener {
            if (categories.isEmpty()) {
                ToastyUtil.showInfo(getString(R.string.app_filter_null))
                return@setOnClickListener
            }
            menu_view.stopScroll()
            val window = ListPopWindow(activity)
            window.titleVisible(false)
            window.setContentListAdapter(object : BaseListAdapter<NewMenuItemFilter.NewMenuItemType>(context, categories, R.layout.layout_item_list) {
                override fun convert(holder: BaseListViewHolder?, item: NewMenuItemFilter.NewMenuItemType?, position: Int) {
                    holder?.setText(com.hkyc.shouxinparent.ischool.R.id.textView, item?.name ?: "")
                    if (item?.value == currentCategory) {
                        holder?.setTextColor(com.hkyc.shouxinparent.ischool.R.id.textView, ResourceHelper.getColor(R.color.main_color, false))
                    } else {
                        holder?.setTextColor(com.hkyc.shouxinparent.ischool.R.id.textView, ResourceHelper.getColor(R.color.black, false))
                    }
                }
            })
            window.setListItemClickListener { _, _, position, _ ->
                if (currentCategory == categories[position].value) {
                    currentCategory = 0
                    filter_category.setTitleText(resources.getString(R.string.app_filter_category))
                } else {
                    currentCategory = categories[position].value
                    filter_category.setTitleText(categories[position].name)
                }
                window.dismiss()
                presenter.filterMenu(currentGrade, currentSubject, currentCategory)
            }
            window.showAsDropDown(filter_layout)
        }
    }

    /**
     * Locks or unlocks all three filter buttons together; the lock only guards the click listeners
     * and leaves the stored choices untouched.
     */
    private fun filterClickable(canClick: Boolean) {
        filter_grade.setClickable(canClick)
        filter_subject.setClickable(canClick)
        filter_category.setClickable(canClick)
    }

    /**
     * Resets every choice to 0, the value meaning no filter, and puts back each button's default
     * title.
     */
    private fun filterClear() {
        currentGrade = 0
        filter_grade.setTitleText(resources.getString(R.string.app_filter_grade))
        currentSubject = 0
        filter_subject.setTitleText(resources.getString(R.string.app_filter_subject))
        currentCategory = 0
        filter_category.setTitleText(resources.getString(R.string.app_filter_category))
    }

    /**
     * These three lists are filled only by setFilter and are what the popups show; an empty list
     * makes its button show a toast instead.
     */
    private val grades = arrayListOf<NewMenuItemFilter.NewMenuItemType>()
    private val subjects = arrayListOf<NewMenuItemFilter.NewMenuItemType>()
    private val categories = arrayListOf<NewMenuItemFilter.NewMenuItemType>()
    /**
     * The chosen option value for each filter, where 0 means none; all three are sent together to
     * presenter.filterMenu.
     */
    private var currentGrade = 0
    private var currentSubject = 0
    private var currentCategory = 0

    /**
     * Replaces each options list with the new one. Where the current choice still matches an
     * option's value, that option's name is written back to the button title. For example, if
     * currentSubject is 2 and the new subjects contain value 2, that option's name becomes the
     * subject title. If nothing matches, both the title and the stored value are left as they
     * were.
     */
    override fun setFilter(filter: NewMenuItemFilter) {
        grades.clear()
        grades.addAll(filter.grades)
        grades.firstOrNull { it.value == currentGrade }?.let {
            filter_grade.setTitleText(it.name)
        }
        subjects.clear()
        subjects.addAll(filter.subjects)
        subjects.firstOrNull { it.value == currentSubject }?.let {
            filter_subject.setTitleText(it.name)
        }
        categories.clear()
        categories.addAll(filter.categories)
        categories.firstOrNull { it.value == currentCategory }?.let {
            filter_category.setTitleText(it.name)
        }
    }

}
