/*
 * Shows a paged list of questions in a pull-to-refresh recycler, narrowed by three drop-down
 * filters (category, hot, time) whose values go with each page request. init reads an optional
 * starting category from the launch intent and wires the title bar and recycler. It then requests
 * the categories and the first page, and fills the hot and sort option lists. getQAList is the one
 * fetch path: a refresh resets paging and replaces qaList, while load-more appends the next page,
 * and both update the footer and the empty view. A broadcast receiver keeps the list in step with
 * question, answer, forward and detail-close events from other screens until onDestroy unregisters
 * it.
 */
package com.welnoto.ischool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.QuestionRecyclerAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.AskCategory;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionList;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.CircularAnimUtil;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ClassicRefreshHeaderView;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.ListPopWindow;
import com.welnoto.ischool.view.LoadMoreFooterView;
import com.welnoto.ischool.view.SpinnerButton;
import com.welnoto.ischool.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QACommunityActivity extends ActivityBase implements OnRefreshListener, OnLoadMoreListener {
    @BindView(com.hkyc.shouxinparent.ischool.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.qa_recycler)
    IRecyclerView recycler;
    @BindView(R.id.btn_ask)
    Button mBtnAsk;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.btn_sipnner_type)
    SpinnerButton btnSipnnerType;
    @BindView(R.id.btn_sipnner_hot)
    SpinnerButton btnSipnnerHot;
    @BindView(R.id.btn_sipnner_time)
    SpinnerButton btnSipnnerTime;
    @BindView(R.id.layout_btn)
    LinearLayout layoutBtn;
    @BindView(R.id.circle_score_emptyView)
    ListEmptyView emptyView;

    /**
     * Taken from the recycler in init, so getQAList, onRefresh and setEmptyView all rely on init
     * having run first.
     */
    private LoadMoreFooterView loadMoreFooterView;
    private SendReceiver sendReceiver;
    /**
     * Holds qaList itself, so every change to that list shows only after notifyDataSetChanged is
     * called.
     */
    private QuestionRecyclerAdapter mAdapter;

    /**
     * Kept as a field because moveToPosition reads the visible item range from it.
     */
    private LinearLayoutManager mLinearLayoutManager;

    // 疑问分类ID，默认全部
    private int mCategoryIndex = -1;
    // 热度索引
    private int mHotIndex = -1;
    // 排序索引
    private int mSortIndex = -1;
    // 当前登录 UID
    private long mUID = -1;

    // 疑问分类列表
    private List<AskCategory> mCategoryList = new ArrayList<>();
    // 热度列表
    private List<String> mHotList = new ArrayList<>();
    // 排序列表
    private List<String> mSortList = new ArrayList<>();
    // 问答列表
    private List<Question> qaList = new ArrayList<>();

    // 当前页码
    private int pageIndex = 0;
    // 每页加载的数据项
    private int pageSize = 10;
    // 总页数
    private long totalPageCount = -1;

    /**
     * Set to true by moveToPosition when the target lies below the visible range.
     */
    private boolean move = false;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_qa_community;
    }

    @Override
    protected void init(Bundle state) {
        Intent intent = getIntent();
        // The extra is optional; without it mCategoryIndex stays -1 and the first page is
        // requested for all categories.
        CommandArgument arg = (CommandArgument) intent.getSerializableExtra("command_argument");
        if (arg != null) {
            mCategoryIndex = (int) arg.getArg("categoryId", -1);
        }

        titleBar.setTitle(R.string.school_QA_Community);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setRightButtonText(getResourceString(R.string.school_qa_my));
        titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.newIntent(QACommunityActivity.this, MyQAActivity.class);
            }
        });
        // These are the starting titles; once categories arrive, the type title is replaced by the
        // name of the category matching mCategoryIndex.
        btnSipnnerType.setTitleText("全部");
        btnSipnnerHot.setTitleText("热度");
        btnSipnnerTime.setTitleText("时间");

        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // Registered before any data loads, so events that arrive during the first request already
        // update the list.
        registerReceiver();
        mUID = AppService.getInstance().getCurrentUser().uid;
        // The adapter is given the current uid along with the shared qaList.
        mAdapter = new QuestionRecyclerAdapter(R.layout.layout_item_qa, qaList, this, mUID);
        ClassicRefreshHeaderView refreshHeaderView = new ClassicRefreshHeaderView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 80));
        refreshHeaderView.setLayoutParams(lp);
        // The cast relies on the recycler's configured footer being a LoadMoreFooterView.
        loadMoreFooterView =
                (LoadMoreFooterView) recycler.getLoadMoreFooterView();
        recycler.setRefreshHeaderView(refreshHeaderView);
        recycler.setLayoutManager(mLinearLayoutManager);
        recycler.setOnRefreshListener(this);
        recycler.setOnLoadMoreListener(this);
        recycler.setIAdapter(mAdapter);

        // The category request and the first page request run in parallel, and the empty view
        // shows loading until the page answers. The filter options are filled synchronously here,
        // before any spinner click can open their pop-ups.
        getQuestionCategoryList();
        setEmptyView(ListEmptyView.Status.LOADING);
        getQAList(true);
        initFilterData();
    }

    /**
     * Opens the question screen with the loaded category list passed under "question_category"
     * through IntentUtil's map form.
     */
    @OnClick(R.id.button)
    public void onClick() {
        HashMap<String, Object> objectHashMap = new HashMap<>();
        objectHashMap.put("question_category", mCategoryList);
        IntentUtil.newIntent(QACommunityActivity.this, QAQuestionActivity.class, objectHashMap);
    }

    /**
     * Same target screen as onClick(), but with a circular reveal from the ask button; the
     * ArrayList is cast to Serializable so it fits putExtra.
     */
    @OnClick(R.id.btn_ask)
    public void onViewClicked() {
        Intent intent = new Intent(this, QAQuestionActivity.class);
        intent.putExtra("question_category", (Serializable) mCategoryList);
        CircularAnimUtil.startActivity(this, intent, mBtnAsk, R.color.blue);
    }

    @Override
    public void onRefresh() {
        // The footer is hidden so a stale THE_END or ERROR does not stay visible while page 0
        // reloads.
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        setEmptyView(ListEmptyView.Status.LOADING);
        getQAList(true);
    }

    @Override
    public void onLoadMore() {
        // Loads only when the footer allows it and at least one item is shown, so no page beyond 0
        // is requested before the first page has arrived.
        if (loadMoreFooterView.canLoadMore() &&
                mAdapter.getItemCount() > 0) {
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
            getQAList(false);
        }
    }

    private void getQAList(final boolean isRefresh) {
        // The filter buttons stay disabled until either callback answers, so a filter change
        // cannot start a second request mid-flight.
        setClickAble(false);
        if (isRefresh) {
            pageIndex = 0;
            // pageSize is reset along with the index and total, so every refresh asks for 10
            // items.
            pageSize = 10;
            totalPageCount = -1;
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        } else {
            // A refresh resets to page 0 with an unknown total (-1). Load-more asks for the next
            // page; a failed one steps back, so the next try asks for the same page.
            pageIndex++;
        }
        AppService.getInstance().getQuestionListAsync(pageIndex, pageSize,
                this.mCategoryIndex, mHotIndex, mSortIndex,
                new IAsyncCallback<ApiDataResult<QuestionList>>() {
                    @Override
                    public void onComplete(ApiDataResult<QuestionList> result) {
                        // Stops the pull-to-refresh spinner on every outcome, after a short delay.
                        refreshComplete();
                        setClickAble(true);
                        // A null result or null data is treated like a failed request.
                        if (result != null && result.data != null) {
                            if (result.resultCode == 0) {
                                if (isRefresh) {
                                    // The old items are cleared only once a refresh succeeds, so a
                                    // failed refresh keeps what was shown.
                                    qaList.clear();
                                }
                                qaList.addAll(result.data.questions);
                                mAdapter.notifyDataSetChanged();
                                totalPageCount = result.data.totalPageCount;

                                if (isRefresh && qaList.size() > 0) {
                                    // After a successful refresh the list scrolls back to the
                                    // first item.
                                    moveToPosition(0);
                                }

                                // Pages are zero-based. With totalPageCount 3, pages 0 and 1 hide
                                // the footer, and THE_END shows once the last page, 2, is in. A
                                // total of 0 leaves the footer as it was.
                                if (pageIndex + 1 >= totalPageCount) {
                                    if (totalPageCount > 0) {
                                        // 在UI上显示【到底了】，消息
                                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                                    }
                                } else {
                                    // 正常情况下，收起【上拉加载】视图
                                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                                }
                                // EMPTY is passed on each success, but setEmptyView turns it into
                                // GONE when qaList has items, so the empty message shows only when
                                // nothing was loaded.
                                setEmptyView(ListEmptyView.Status.EMPTY);
                            } else {
                                ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                                if (!isRefresh) {
                                    pageIndex--;
                                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                                }
                                // With items on screen, setEmptyView also sets the footer to
                                // ERROR, so a failed refresh shows a footer error over the old
                                // list.
                                setEmptyView(ListEmptyView.Status.ERROR);
                            }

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
                        refreshComplete();
                        ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                        if (!isRefresh) {
                            pageIndex--;
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                        }
                        setEmptyView(ListEmptyView.Status.ERROR);
                        setClickAble(true);
                    }
                });
    }

    @OnClick({R.id.btn_sipnner_type, R.id.btn_sipnner_hot, R.id.btn_sipnner_time})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sipnner_type:
                // Stopping the fling first keeps the list still while the pop-up is open.
                recycler.stopScroll();
                final ListPopWindow typePopWindow = new ListPopWindow(QACommunityActivity.this);
                typePopWindow.setTitle("全部分类");
                typePopWindow.setContentListAdapter(new BaseListAdapter<AskCategory>(this,
                        mCategoryList, R.layout.layout_item_list) {
                    @Override
                    public void convert(BaseListViewHolder holder, AskCategory askCategory, int position) {
                        holder.setText(com.hkyc.shouxinparent.ischool.R.id.textView, askCategory.name);
                    }
                });
                typePopWindow.setListItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Stores the category's id, not the list position; the first entry is the
                        // built-in "all" item with id -1, so picking it requests every category.
                        mCategoryIndex = mCategoryList.get(position).id;
                        btnSipnnerType.setTitleText(mCategoryList.get(position).name);
                        if (mCategoryIndex == -1) {
                            btnSipnnerType.setTitleText("全部");
                        }
                        btnSipnnerType.setTitleText(mCategoryList.get(position).name);
                        typePopWindow.dismiss();
                        // Only the category changes here; the hot and sort choices are kept for
                        // the new request.
                        getQAList(true);
                    }
                });
                typePopWindow.showAsDropDown(layoutBtn);
                break;
            case R.id.btn_sipnner_hot:
                recycler.stopScroll();
                final ListPopWindow popWindow = new ListPopWindow(QACommunityActivity.this);
                popWindow.setTitle("全部热度");
                popWindow.setContentList(mHotList);
                popWindow.setListItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Hot filters are sent 1-based. With the four options from initFilterData,
                        // position 1 sends 2, and the last position, 3, sends -1 for no hot
                        // filter.
                        mHotIndex = position + 1;
                        if (position == parent.getAdapter().getCount() - 1) {
                            mHotIndex = -1;
                            btnSipnnerHot.setTitleText("热度");
                        }
                        // An item whose text is 不选 resets the title to its default instead of
                        // showing that text.
                        if (mHotList.get(position).equals("不选")) {
                            btnSipnnerHot.setTitleText("热度");
                        } else {
                            btnSipnnerHot.setTitleText(mHotList.get(position));
                        }
                        // Picking a hot filter clears the sort filter and its title, so the two
                        // are never sent together.
                        mSortIndex = -1;
                        getQAList(true);

                        btnSipnnerTime.setTitleText("时间");
                        popWindow.dismiss();
                    }
                });
                popWindow.showAsDropDown(layoutBtn);
                break;
            case R.id.btn_sipnner_time:
                recycler.stopScroll();
                final ListPopWindow sortPopWindow = new ListPopWindow(QACommunityActivity.this);
                sortPopWindow.setTitle("全部时间");
                sortPopWindow.setContentList(mSortList);
                sortPopWindow.setListItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Same mapping as the hot filter: position p sends p + 1, and the last of
                        // the four options sends -1.
                        mSortIndex = position + 1;
                        if (position == parent.getAdapter().getCount() - 1) {
                            mSortIndex = -1;
                            btnSipnnerTime.setTitleText("时间");
                        }
                        if (mSortList.get(position).equals("不选")) {
                            btnSipnnerTime.setTitleText("时间");
                        } else {
                            btnSipnnerTime.setTitleText(mSortList.get(position));
                        }
                        // Picking a sort filter clears the hot filter and its title, keeping the
                        // two exclusive.
                        mHotIndex = -1;
                        getQAList(true);
                        btnSipnnerHot.setTitleText("热度");
                        sortPopWindow.dismiss();
                    }
                });
                sortPopWindow.showAsDropDown(layoutBtn);

                break;
        }
    }

    /**
     * 请求疑问分类列表
     */
    private void getQuestionCategoryList() {
        // Builds mCategoryList as an "all" entry with id -1 followed by the categories the server
        // returns; the first argument, 1, is passed through as given.
        AppService.getInstance().getAsksCategoryListAsync(1,
                new AsyncCallbackWrapper<ApiDataResult<List<AskCategory>>>() {
                    @Override
                    public void onComplete(ApiDataResult<List<AskCategory>> result) {
                        // The "all" entry is added on success, on a non-zero result code and on
                        // error, so position 0 of the type pop-up always maps to id -1.
                        AskCategory allData = new AskCategory();
                        allData.id = -1;
                        allData.name = ResourceHelper.getString(R.string.activity_ask_catetory_all);
                        mCategoryList.add(allData);
                        if (result.resultCode == 0) {
                            if (result != null && result.data != null) {
                                mCategoryList.addAll(result.data);
                            }

                            // Sets the type button title to the name of the category whose id
                            // equals the current mCategoryIndex, such as the id from the launch
                            // intent; with -1 it matches the "all" entry.
                            for (int i = 0; i < mCategoryList.size(); i++) {
                                if (mCategoryList.get(i).id == mCategoryIndex) {
                                    btnSipnnerType.setTitleText(mCategoryList.get(i).name);
                                }
                            }
                        } else {
                            // On a non-zero code only the "all" entry is in the list, and the
                            // server's message is shown.
                            ToastyUtil.showError(result.resultMsg);
                        }
                        super.onComplete(result);
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo error) {
                        AskCategory allData = new AskCategory();
                        allData.id = -1;
                        allData.name = getResources().getString(R.string.activity_ask_catetory_all);
                        mCategoryList.add(allData);
                        super.onError(error);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only if init ran, hence the null check before unregistering.
        if (sendReceiver != null) {
            BroadcastUtil.unregisterReceiver(sendReceiver);
        }
    }

    /**
     * 初始化过滤数据
     */
    private void initFilterData() {
        // Order matters: the click handlers treat the last entry of each list as "no filter" and
        // map it to -1, so the no-choice item must be added last.
        mHotList.add(getResources().getString(R.string.activity_ask_hot_answer));
        mHotList.add(getResources().getString(R.string.activity_ask_hot_follow));
        mHotList.add(getResources().getString(R.string.activity_ask_hot_watch));
        mHotList.add(getResources().getString(R.string.activity_ask_hot_no));

        mSortList.add(getResources().getString(R.string.activity_ask_sort_newest));
        mSortList.add(getResources().getString(R.string.activity_ask_sort_oldest));
        mSortList.add(getResources().getString(R.string.activity_ask_sort_random));
        mSortList.add(getResources().getString(R.string.activity_ask_sort_no));
    }


    /**
     * Toggles only the three filter buttons; the ask buttons stay usable during a request.
     */
    private void setClickAble(boolean flag) {
        btnSipnnerTime.setClickable(flag);
        btnSipnnerHot.setClickable(flag);
        btnSipnnerType.setClickable(flag);
    }

    private void registerReceiver() {
        // One receiver instance is registered under four separate filters, and onReceive tells the
        // events apart by action string.
        sendReceiver = new SendReceiver();
        // 注册BroadCastReceiver到自定义Action
        IntentFilter questionfilter = new IntentFilter("com.welnoto.ischool.action.qusetion_send_succeed");
        BroadcastUtil.registerReceiver(sendReceiver, questionfilter);
        IntentFilter answerfilter = new IntentFilter("com.welnoto.ischool.action.answer_send_succeed");
        BroadcastUtil.registerReceiver(sendReceiver, answerfilter);
        IntentFilter forwardfilter = new IntentFilter("com.welnoto.ischool.action.forward_send_succeed");
        BroadcastUtil.registerReceiver(sendReceiver, forwardfilter);
        IntentFilter detaililter = new IntentFilter("com.welnoto.ischool.action.detail_closd");
        BroadcastUtil.registerReceiver(sendReceiver, detaililter);
    }

    /**
     * 广播接收器
     */
    class SendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A newly sent question is not in any loaded page, so the whole list is reloaded from
            // page 0.
            if ("com.welnoto.ischool.action.qusetion_send_succeed".equals(action)) {
                getQAList(true);
            } else if ("com.welnoto.ischool.action.answer_send_succeed".equals(action)) {
                // The matching question's answer count is raised locally, without refetching; if
                // its id is not in qaList nothing changes, though the adapter is still notified.
                Question question = (Question) intent.getSerializableExtra("answer_back_data");
                if (question != null) {
                    int position = getListPosition(question);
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
                        // A forward raises the count and marks the question followed, again only
                        // in the local copy.
                        qaList.get(position).forwardCount++;
                        qaList.get(position).isFollowed = true;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else if ("com.welnoto.ischool.action.detail_closd".equals(action)) {
                Question question = (Question) intent.getSerializableExtra("detail_back_data");
                boolean deleted = intent.getBooleanExtra("detail_back_is_delete", false);
                // Only a close that reports a deletion triggers a refresh; a plain close leaves
                // the list as it is.
                if (question != null && deleted) {
                    onRefresh();
                }
            }

        }
    }

    /**
     * Finds the first item with the same id by linear search, returning -1 when no loaded page
     * holds it.
     */
    private int getListPosition(Question question) {
        for (int i = 0; i < qaList.size(); i++) {
            if (qaList.get(i).id == question.id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Brings item p to the top. At or above the first visible item it jumps there; inside the
     * visible range it scrolls by that child's top offset (visible 3..8 with p 5 uses child 2);
     * below it, it jumps and sets move. getQAList calls it only with 0.
     */
    private void moveToPosition(int p) {
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        if (p <= firstItem) {
            recycler.scrollToPosition(p);
        } else if (p <= lastItem) {
            int top = recycler.getChildAt(p - firstItem).getTop();
            recycler.scrollBy(0, top);
        } else {
            recycler.scrollToPosition(p);
            move = true;
        }
    }

    public void setEmptyView(ListEmptyView.Status status) {
        // With items on screen the empty view is always hidden, whatever status was asked for, and
        // an ERROR is moved onto the footer instead.
        if (qaList.size() > 0) {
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
            if (DeviceHelper.networkConnected()) {
                emptyView.setErrorText(ResourceHelper.getString(R.string.empty_net_error));
            }
        } else {
            emptyView.setEmptyView(ListEmptyView.Status.GONE);
        }
    }

    private void refreshComplete() {
        // A new Handler posts to the calling thread's looper; after 500 ms the recycler field is
        // checked again before the spinner is turned off.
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
