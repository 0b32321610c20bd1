/*
 * Shows a paged, pull-to-refresh list of score messages for one student. The student uid comes
 * either from a CommandArgument extra or from a long extra under UID, and the screen closes
 * without loading anything if neither provides one. getScoreList shares pageIndex, pageSize and
 * totalRecordCount across calls: a refresh resets them and a load-more moves one page on. Replies
 * fill the list that the adapter was built on. setEmptyView then decides whether the empty view or
 * the load-more footer shows a state.
 */
package com.welnoto.ischool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.ChildScoreAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.StudentScoreMsg;
import com.welnoto.ischool.model.StudentScoreMsgList;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ClassicRefreshHeaderView;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.LoadMoreFooterView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class ChildScoreActivity extends ActivityBase {

    @BindView(com.hkyc.shouxinparent.ischool.R.id.titleBar)
    TitleView titleBar;

    @BindView(com.hkyc.shouxinparent.ischool.R.id.recyclerView)
    IRecyclerView recycler;
    @BindView(R.id.child_score_emptyView)
    ListEmptyView emptyView;

    private LinearLayoutManager mLinearLayoutManager;
    private ChildScoreAdapter adapter;
    private List<StudentScoreMsg> list;
    /**
     * Zero-based page number sent with each request.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Stays -1 until the first successful reply and is sent back with every request.
     */
    private int totalRecordCount = -1;
    private LoadMoreFooterView loadMoreFooterView;

    /**
     * -1 means no student, and init closes the screen on it.
     */
    private long uID = -1;

    private static final String UID = "com.welnoto.ischool.activity.ChildScoreActivity.UID";

    /**
     * Puts uId as a long extra under UID, the key init reads when no CommandArgument is present.
     */
    public static void start(Context context, long uId) {
        Intent intent = new Intent(context, ChildScoreActivity.class);
        intent.putExtra(UID, uId);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_child_score;
    }

    @Override
    protected void init(Bundle bundle) {
        titleBar.setTitle(R.string.score_exam_title);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A CommandArgument takes priority; its "uid" value, defaulting to -1, is used, and the
        // plain long extra is read only when the argument is absent.
        CommandArgument arg = (CommandArgument) getIntent().getSerializableExtra("command_argument");

        if (arg != null) {
            uID = arg.getArg("uid", -1);
        } else {
            uID = getIntent().getLongExtra(UID, -1);
        }

        // Returning here skips all list setup, so no request is ever sent for a missing uid.
        if (uID == -1) {
            finish();
            return;
        }

        list = new ArrayList<>();
        mLinearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        adapter = new ChildScoreAdapter(this, list);

        recycler.setLayoutManager(mLinearLayoutManager);
        //刷新头部 - 经典的样式
        ClassicRefreshHeaderView refreshHeaderView = new ClassicRefreshHeaderView(this);
        // The refresh header is 80 dp tall, converted to pixels for the layout params.
        refreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 80)));
        // The cast relies on the recycler's own footer being a LoadMoreFooterView; the field is
        // kept because every later status change goes through it.
        loadMoreFooterView = (LoadMoreFooterView) recycler.getLoadMoreFooterView();

        recycler.setRefreshHeaderView(refreshHeaderView);

        recycler.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull hides the footer and shows loading; setEmptyView hides the empty view
                // again if rows are already present.
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                setEmptyView(ListEmptyView.Status.LOADING);
                getScoreList(true);
            }
        });
        recycler.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more runs only when the footer allows it and the list already has rows, so
                // an empty list never asks for a second page.
                if (loadMoreFooterView.canLoadMore() && adapter.getItemCount() > 0) {
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    getScoreList(false);
                }
            }
        });
        recycler.setIAdapter(adapter);
        // The first load follows the same path as a pull-to-refresh.
        setEmptyView(ListEmptyView.Status.LOADING);
        getScoreList(true);
    }

    private void getScoreList(final boolean isRefresh) {
        // A refresh restarts at page 0 and forgets the total; load-more moves on to the next page,
        // and a failed load-more steps back so that the next one asks for the same page again.
        if (isRefresh) {
            pageIndex = 0;
            // A refresh always goes back to pages of 10.
            pageSize = 10;
            totalRecordCount = -1;
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        } else {
            pageIndex++;
        }

        AppService.getInstance().getStudentScoreMsgListAsync(uID, pageIndex, pageSize, totalRecordCount, new IAsyncCallback<ApiDataResult<StudentScoreMsgList>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                // Every reply ends the refresh spinner, after the delay in refreshComplete.
                refreshComplete();
                ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));

                if (!isRefresh) {
                    pageIndex--;
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                }
                // With rows on screen, setEmptyView turns this ERROR into a footer error and keeps
                // the empty view hidden.
                setEmptyView(ListEmptyView.Status.ERROR);
            }

            @Override
            public void onComplete(ApiDataResult<StudentScoreMsgList> result) {
                refreshComplete();
                // A missing result or missing data is handled like a failed request, including
                // stepping a load-more back one page.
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
                    if (isRefresh) {
                        // A refresh replaces the rows and a load-more appends to them.
                        list.clear();
                    }
                    list.addAll(result.data.studentScoreMsgs);
                    adapter.notifyDataSetChanged();
                    totalRecordCount = result.data.totalRecordCount;
                    // Example: with a total of 25 and pageSize 10, pages 0 and 1 leave the footer
                    // hidden, and page 2 gives 30 >= 25 and shows THE_END. A total of 0 leaves the
                    // footer alone, so only the empty view shows.
                    if ((pageIndex + 1) * pageSize >= totalRecordCount) {
                        if (totalRecordCount > 0) {
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    } else {
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                    }

                    // EMPTY is passed on every success; setEmptyView hides the empty view whenever
                    // rows exist, so the empty state shows only for an empty list.
                    setEmptyView(ListEmptyView.Status.EMPTY);

                } else {
                    ToastyUtil.showError(result.resultMsg);
                    if (!isRefresh) {
                        pageIndex--;
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                    }
                    setEmptyView(ListEmptyView.Status.ERROR);
                }
            }
        });
    }

    /**
     * With rows in the list, every status hides the empty view, and ERROR is also shown on the
     * footer. For example, a failed load-more with 10 rows gives a footer ERROR and a hidden empty
     * view.
     */
    public void setEmptyView(ListEmptyView.Status status) {
        if (list.size() > 0) {
            if (status == ListEmptyView.Status.ERROR) {
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
            }
            status = ListEmptyView.Status.GONE;
        }
        if (status == ListEmptyView.Status.EMPTY) {
            emptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        } else if (status == ListEmptyView.Status.LOADING) {
            emptyView.setEmptyView(ListEmptyView.Status.LOADING);
        } else if (status == ListEmptyView.Status.ERROR) {
            emptyView.setEmptyView(ListEmptyView.Status.ERROR);
            // The error text is set to empty_net_error only when DeviceHelper.networkConnected()
            // returns true; otherwise it stays unchanged.
            if (DeviceHelper.networkConnected()) {
                emptyView.setErrorText(ResourceHelper.getString(R.string.empty_net_error));
            }

        } else {
            emptyView.setEmptyView(ListEmptyView.Status.GONE);
        }
    }

    /**
     * Stops the refresh spinner 500 ms later on the Handler's looper. The null check covers the
     * case where unbind has already cleared recycler by then.
     */
    private void refreshComplete() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recycler != null) {
                    recycler.setRefreshing(false);
                }
            }
        }, 500);
    }
}
