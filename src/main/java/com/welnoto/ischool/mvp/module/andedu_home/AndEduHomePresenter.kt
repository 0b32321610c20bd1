/*
 * Fetches the user's classes from the school server, picks one and saves it in RuntimeConfig, then
 * shows it on the view. Only the latest request is held, so unSubscribe cancels just that one.
 */
package com.welnoto.ischool.mvp.module.andedu_home

import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.config.RuntimeConfig
import com.welnoto.ischool.model.Group

class AndEduHomePresenter(private val view: AndEduHomeContract.View) : AndEduHomeContract.Presenter {
    /**
     * The latest class request. A new getGroups call replaces it without cancelling the earlier
     * one.
     */
    private var asyncStub: IAsyncResult? = null

    override fun subscribe() {
    }

    override fun unSubscribe() {
        asyncStub?.cancel()
    }

    /**
     * The chosen class is saved and shown again, so the tabs load its data; with no class at all
     * the saved one is forgotten.
     */
    override fun getGroups(selectFirst: Boolean) {
        asyncStub = AppService.getInstance().getMyGroupsAsync(object : IAsyncCallback<ApiDataResult<List<Group>>> {
            override fun onComplete(result: ApiDataResult<List<Group>>) {
                val groups = result.data
                // A refused request or missing data shows an error and leaves the saved class as
                // it was.
                if (result.resultCode != 0 || groups == null) {
                    view.showError("获取班级失败：${result.resultMsg}")
                    return
                }
                view.setGroups(groups)
                if (groups.isEmpty()) {
                    RuntimeConfig.getInstance().lastSelectedGroup = null
                    view.noGroup()
                    return
                }
                val savedGid = RuntimeConfig.getInstance().lastSelectedGroup?.gid
                // With selectFirst false, a saved gid of 7 and classes [3, 7], class 7 is picked.
                // If 7 is no longer listed, or selectFirst is true, class 3, the first, is picked.
                saveGroup(groups.firstOrNull { !selectFirst && it.gid == savedGid } ?: groups[0])
            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.showError("获取班级失败，请检查网络")
            }
        })
    }

    override fun saveGroup(group: Group) {
        RuntimeConfig.getInstance().lastSelectedGroup = group
        view.updateGroup(group)
    }
}
