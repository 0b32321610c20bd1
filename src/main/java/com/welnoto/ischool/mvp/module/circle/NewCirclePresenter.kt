package com.welnoto.ischool.mvp.module.circle

import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.base.BaseRecyclerHolder
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.event.CircleDeleteEvent
import com.welnoto.ischool.model.TopicV2
import org.greenrobot.eventbus.EventBus

class NewCirclePresenter(private val view: NewCircleContract.View) {
    private val calls = mutableListOf<IAsyncResult>()
    private var page = 1

    /**
     * Loads a page of the group's topics created from [startTime] to [endTime] (yyyy-MM-dd, both
     * days included): a refresh loads the first page, otherwise the next one. [uid] 0 is any
     * author, [topicType] 0 any type, [honorOnly] 1 only honor topics, [desc] 1 newest first.
     */
    fun loadTopicListWithTime(isRefresh: Boolean, gid: Long, uid: Long, topicType: Int, honorOnly: Int, desc: Int, startTime: String, endTime: String) {
        val next = if (isRefresh) 1 else page + 1
        calls += AppService.getInstance().getTopicListWithTimeAsync(gid, uid, topicType, honorOnly, desc, startTime, endTime, next, PAGE_SIZE,
                object : IAsyncCallback<ApiDataResult<List<TopicV2>>> {
                    override fun onComplete(result: ApiDataResult<List<TopicV2>>) {
                        if (result.resultCode != 0) return failed(isRefresh, result.resultMsg)
                        page = next
                        val topics = result.data.toMutableList()
                        if (!isRefresh) {
                            view.addTopicInfo(topics)
                            view.stopLoadMore()
                        } else if (topics.isEmpty()) {
                            view.setNoData()
                        } else {
                            view.setTopicInfo(topics)
                            view.hideSwipeLoading()
                        }
                        if (topics.size < PAGE_SIZE) view.setNoMoreData()
                    }

                    override fun onError(error: IAsyncCallback.ErrorInfo) = failed(isRefresh, error.error.message)
                })
    }

    private fun failed(isRefresh: Boolean, msg: String?) {
        view.showError(msg)
        if (isRefresh) view.getDataError() else view.stopLoadMore()
    }

    /** Praises the topic, or takes the praise back when already given. */
    fun praiseTopic(item: TopicV2?, holder: BaseRecyclerHolder?) {
        calls += AppService.getInstance().praiseTopicAsync(item!!.id, done { view.praiseTopicSuccess(item, holder) })
    }

    fun deleteTopic(topicId: Long, position: Int) {
        calls += AppService.getInstance().deleteTopicAsync(topicId, done {
            view.deleteSuccess(position)
            // Every other list showing the topic reloads, as after a delete from its detail.
            EventBus.getDefault().post(CircleDeleteEvent())
        })
    }

    private fun done(success: () -> Unit) = object : IAsyncCallback<ApiResult> {
        override fun onComplete(result: ApiResult) = if (result.resultCode == 0) success() else view.showError(result.resultMsg)

        override fun onError(error: IAsyncCallback.ErrorInfo) = view.showError(error.error.message)
    }

    /** Drops the answers of the calls still running. */
    fun unSubscribe() {
        calls.forEach { it.cancel() }
        calls.clear()
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
