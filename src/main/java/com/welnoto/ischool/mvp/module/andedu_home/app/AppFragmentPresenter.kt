/*
 * Loads grouped app menus and filter categories from AppService asynchronously and hands the
 * results to the view. getMenus replaces the cached menu groups on success, then calls
 * menusStandby. getCacheMenuItems and filterMenu read only that cache, so they return nothing
 * useful until a getMenus call has succeeded. getFilter passes filter data straight to setFilter
 * without caching it. unSubscribe cancels any pending menu or filter request.
 */
package com.welnoto.ischool.mvp.module.andedu_home.app

import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.model.NewMenuItemFilter
import com.welnoto.ischool.model.NewMenuModel

class AppFragmentPresenter(private val view: AppFragmentContract.View) : AppFragmentContract.Presenter {

    /**
     * The menu request; the filter request has its own, and unSubscribe cancels both.
     */
    private var asyncStub: IAsyncResult? = null
    private var filterStub: IAsyncResult? = null

    private val menus: MutableList<NewMenuModel> by lazy { ArrayList<NewMenuModel>() }

    override fun subscribe() {
    }

    override fun unSubscribe() {
        if (asyncStub != null){
            asyncStub?.cancel()
        }
        filterStub?.cancel()
    }


    override fun getMenus(gid:Long) {

        asyncStub = AppService.getInstance().getMyAppObjectAsync(gid, 2, object : IAsyncCallback<Any> {
            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.showError("没有获取到菜单信息："+error.error)
                view.hideSwipeLoading()
            }

            override fun onComplete(response: Any?) {
                // A null response makes result null, which falls through to the error branch, as
                // does a result whose data is null.
                val result = response as ApiDataResult<List<NewMenuModel>>?
                view.hideSwipeLoading()
                if (result?.data != null) {
                    // Clearing first makes each successful load replace the cache instead of
                    // appending to it.
                    menus.clear()
                    menus.addAll(result.data)
                    view.menusStandby()
                } else {
                    view.showError("没有获取到菜单信息!")
                }
            }
        })

    }

    override fun getFilter() {
        filterStub = AppService.getInstance().getMyAppObjectFilterAsync(object : IAsyncCallback<ApiDataResult<NewMenuItemFilter>> {
            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.showError("没有获取到分类信息：${error.error}")
            }

            override fun onComplete(result: ApiDataResult<NewMenuItemFilter>?) {
                // Any non-zero resultCode is treated as a failure; a null result shows its message
                // as "null".
                if (result == null || result.resultCode != 0) {
                    view.showError("获取到分类信息失败: ${result?.resultMsg}")
                    return
                }

                with(result) {
                    // Null data is ignored silently, with no error shown.
                    data?.let { view.setFilter(data) }
                }
            }

        })
    }


    /**
     * Flattens every group's items into one list in group order; if nothing is cached, the list is
     * empty.
     */
    override fun getCacheMenuItems(): List<NewMenuModel.NewMenuItem> {
        return with(ArrayList<NewMenuModel.NewMenuItem>()) {
            menus.forEach {
                this.addAll(it.list)
            }
            this
        }
    }

    /**
     * Builds a new group for each cached group, keeping its title and order but only the items
     * that match all three criteria. Groups with no matches are still sent, with an empty list.
     * For example, two cached groups where only the first has a match give two groups, the second
     * empty. The cache itself is not changed.
     */
    override fun filterMenu(grade: Int, subject: Int, category: Int) {
        view.setFilterMenus(with(ArrayList<NewMenuModel>(menus.size)) {
            menus.forEach { menu ->
                NewMenuModel().apply {
                    title = menu.title
                    order = menu.order
                    list = ArrayList<NewMenuModel.NewMenuItem>().apply {
                        menu.list.forEach {
                            if (it.matchGrade(grade) && it.matchSubject(subject) && it.matchCategory(category)) {
                                this.add(it)
                            }
                        }
                    }
                }.also { this.add(it) }
            }
            this
        })
    }
}
