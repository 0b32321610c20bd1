/*
 * Shows one user's questions of a given record type as a paged list with pull-to-refresh. init
 * connects the refresh header and the load-more footer to getData, which asks AppService for a
 * page and adds it to qaList, the list the adapter also holds, and then sets the footer and
 * empty-view state from the page counts. A broadcast receiver is registered in init and
 * unregistered in onDestroy. It refetches from page 0, or patches counters on items already shown,
 * when questions, answers or forwards are sent elsewhere. setEmptyView decides whether the
 * placeholder or the footer shows the loading, empty and error states.
 */
package com.welnoto.ischool.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.QuestionRecyclerAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionList;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ClassicRefreshHeaderView;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.LoadMoreFooterView;

import java.util.ArrayList;
import java.util.List;

public class QAPagerFragment extends FragmentBase {

    private final static String TAG = "QAPagerFragment";

    /**
     * Zero-based index of the last page requested; getData raises it before a load-more and lowers
     * it again when that request fails.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * Page count from the last successful response; it is -1 until one arrives and again after
     * each refresh reset.
     */
    private long totalPageCount = -1;
    /**
     * Passed unchanged to the question-list request; init sets it from the "type" argument, with 1
     * when that argument is absent.
     */
    private int recordType = 1;

    private QuestionRecyclerAdapter mAdapter;
    /**
     * Shared with mAdapter by reference, so changes here appear on screen only after a
     * notifyDataSetChanged call.
     */
    private List<Question> qaList = new ArrayList<>();

    /**
     * -1 means no user was given; init then falls back to the signed-in user's uid, and the value
     * stays -1 if there is none.
     */
    private long mUID = -1;

    @BindView(R.id.recycler_qa)
    IRecyclerView recycler;

    @BindView(R.id.qa_pager_emptyView)
    ListEmptyView emptyView;
    private LoadMoreFooterView loadMoreFooterView;

    private SendReceiver sendReceiver;

    /**
     * Both values are stored as fragment arguments under the keys "type" and "uid", which init
     * reads back.
     */
    public static QAPagerFragment newInstance(int recordType, long uid) {
        QAPagerFragment pagerFragment = new QAPagerFragment();
        Bundle args = new Bundle();
        args.putInt("type", recordType);
        args.putLong("uid", uid);
        pagerFragment.setArguments(args);
        return pagerFragment;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_qa_pager;
    }

    @Override
    protected void onFirstUserVisible() {
    }

    @Override
    protected void onUserVisible() {
    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onFirstUserInVisible() {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        recordType = bundle.getInt("type", 1);
        mUID = bundle.getLong("uid", -1);

        // Each link is checked, so a missing service or user leaves mUID at -1 instead of
        // throwing.
        if (mUID == -1) {
            if (AppService.getInstance() != null) {
                if (AppService.getInstance().getCurrentUser() != null) {
                    mUID = AppService.getInstance().getCurrentUser().uid;
                }
            }
        }

        mAdapter = new QuestionRecyclerAdapter(R.layout.layout_item_qa, qaList, getActivity(), mUID);

        ClassicRefreshHeaderView refreshHeaderView = new ClassicRefreshHeaderView(getActivity());
        refreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(getActivity(), 80)));

        // The footer comes from the recycler itself; its status drives both what it shows and the
        // load-more guard below.
        loadMoreFooterView = (LoadMoreFooterView) recycler.getLoadMoreFooterView();

        recycler.setRefreshHeaderView(refreshHeaderView);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycler.setIAdapter(mAdapter);

        recycler.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);

                setEmptyView(ListEmptyView.Status.LOADING);
                getData(true);
            }
        });

        recycler.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loads more only while the footer allows it and at least one item is shown, so an
                // empty list never jumps to page 1.
                if (loadMoreFooterView.canLoadMore() && mAdapter.getItemCount() > 0) {
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    getData(false);
                }
            }
        });

        registerReceiver();

        // The first load takes the same refresh path, so pageSize is set to 10 before any request
        // is sent.
        setEmptyView(ListEmptyView.Status.LOADING);
        getData(true);
    }

    /**
     * A refresh restarts from page 0 with a page size of 10. A load-more keeps the size and
     * requests the next index; a failed one steps back, so the next try requests it again.
     */
    private void getData(final boolean isRefresh) {
        if (isRefresh) {
            pageIndex = 0;
            pageSize = 10;
            totalPageCount = -1;
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        } else {
            pageIndex = pageIndex + 1;
        }

        AppService.getInstance().getMyQuestionListAsync(pageIndex, pageSize, recordType, new IAsyncCallback<ApiDataResult<QuestionList>>() {
            @Override
            public void onComplete(ApiDataResult<QuestionList> result) {
                // Called first so that the refresh spinner stops, after a 500 ms delay, whatever
                // the outcome.
                refreshComplete();
                // A missing body counts as a failed request: a load-more moves pageIndex back, for
                // example from 3 to 2, and a refresh keeps the items already shown.
                if (result == null || result.data == null) {
                    ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));

                    if (!isRefresh) {
                        pageIndex--;
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                    }
                    setEmptyView(ListEmptyView.Status.ERROR);
                    return;
                }

                if (result.resultCode == 0) {
                    // Only a refresh clears the list, so a refresh replaces it while a load-more
                    // appends to it.
                    if (isRefresh)
                        qaList.clear();

                    qaList.addAll(result.data.questions);
                    totalPageCount = result.data.totalPageCount;
                    mAdapter.notifyDataSetChanged();

                    // Example: with totalPageCount = 3, the footer stays GONE for pageIndex 0 and
                    // 1, and shows THE_END once the last page, 2, is in. A count of 0 leaves the
                    // footer as it was, so an empty result shows no end marker.
                    if (pageIndex + 1 >= totalPageCount) {
                        if (totalPageCount > 0)
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                    } else {
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                    }

                    // Asking for EMPTY does no harm when items exist, because setEmptyView turns
                    // any status into GONE while qaList is not empty.
                    setEmptyView(ListEmptyView.Status.EMPTY);
                } else {
                    ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));

                    if (!isRefresh) {
                        pageIndex--;
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                    }
                    setEmptyView(ListEmptyView.Status.ERROR);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));

                if (!isRefresh) {
                    pageIndex--;
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                }
                setEmptyView(ListEmptyView.Status.ERROR);

                // Unlike onComplete, this stops the spinner at once rather than through
                // refreshComplete.
                recycler.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One receiver object was registered under four filters, so a single unregister call
        // removes all of them.
        if (sendReceiver != null) {
            BroadcastUtil.unregisterReceiver(sendReceiver);
        }
    }

    private void registerReceiver() {
        // 发布新问题后的刷新
        sendReceiver = new SendReceiver();
        BroadcastUtil.registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.qusetion_send_succeed"));

        // 发布回答后的刷新
        BroadcastUtil.registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.answer_send_succeed"));

        // 发布转发后的刷新
        BroadcastUtil.registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.forward_send_succeed"));

        // 更改详情页面关闭后的刷新
        BroadcastUtil.registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.detail_closd"));
    }

    /**
     * Keeps the list in step with actions on other screens: a sent question, or a closed detail
     * page that returns a question, triggers a full refetch from page 0, while answers and
     * forwards patch the matching item in place.
     */
    class SendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.welnoto.ischool.action.qusetion_send_succeed".equals(action)) {
                getData(true);
            } else if ("com.welnoto.ischool.action.answer_send_succeed".equals(action)) {
                Question question = (Question) intent.getSerializableExtra("answer_back_data");
                if (question != null) {
                    int position = getListPosition(question);
                    // A question that is not in the loaded pages gives -1 and nothing changes,
                    // though the adapter is still notified.
                    if (position >= 0) {
                        qaList.get(position).answerCount++;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else if ("com.welnoto.ischool.action.forward_send_succeed".equals(action)) {
                Question question = (Question) intent.getSerializableExtra("forward_back_data");
                if (question != null) {
                    int position = getListPosition(question);
                    if (position >= 0) {
                        qaList.get(position).forwardCount++;
                        // A forward also marks the question as followed, besides raising its
                        // forward count.
                        qaList.get(position).isFollowed = true;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else if ("com.welnoto.ischool.action.detail_closd".equals(action)) {
                Question question = (Question) intent.getSerializableExtra("detail_back_data");
                if (question != null) {
                    getData(true);
                }
            }
        }
    }

    /**
     * Scans the list by id and returns the index of the first match, or -1 when qaList is empty or
     * holds no such id.
     */
    private int getListPosition(Question question) {

        int position = -1;
        for (int i = 0; i < qaList.size(); i++) {
            if (qaList.get(i).id == question.id) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * With items already listed, the placeholder is always hidden and an ERROR moves to the
     * load-more footer, so a failed refresh leaves the old items visible.
     */
    public void setEmptyView(ListEmptyView.Status status) {
        if (qaList.size() > 0) {
            if (status == ListEmptyView.Status.ERROR) {
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
            }
            status = ListEmptyView.Status.GONE;
        }

        // When no view is bound, the null check skips the placeholder update.
        if (emptyView != null) {
            if (status == ListEmptyView.Status.EMPTY) {
                emptyView.setEmptyView(ListEmptyView.Status.EMPTY);
            } else if (status == ListEmptyView.Status.LOADING) {
                emptyView.setEmptyView(ListEmptyView.Status.LOADING);
            } else if (status == ListEmptyView.Status.ERROR) {
                emptyView.setEmptyView(ListEmptyView.Status.ERROR);

                // 网络已连接时设置错误提示文字
                if (DeviceHelper.networkConnected()) {
                    emptyView.setErrorText(ResourceHelper.getString(R.string.empty_net_error));
                }
            } else {
                emptyView.setEmptyView(ListEmptyView.Status.GONE);
            }
        }
    }

    private void refreshComplete() {
        // Hides the refresh header after 500 ms on the calling thread's looper; the null check
        // covers the case where the view is gone by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recycler != null)
                    recycler.setRefreshing(false);
            }
        }, 500);
    }
}
