/*
 * Builds the school tab: a title bar with an unread-message badge, a short list of activities and
 * a preview of at most two questions, each with its own placeholder and links to the full screens.
 * init binds the adapters to actList and qaList and starts both requests, whose callbacks fill
 * those lists and notify the adapters. A receiver is registered in init and unregistered in
 * onDestroy. It refetches the question preview after a question is sent or deleted. It patches
 * counters on shown items after answers, forwards and closed detail pages, and it updates the
 * badge from message broadcasts.
 */
package com.welnoto.ischool.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityAquareActivity;
import com.welnoto.ischool.activity.QACommunityActivity;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.adapter.ActivityAdapter;
import com.welnoto.ischool.adapter.QuestionListViewAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.model.EventList;
import com.welnoto.ischool.model.EventModel;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionList;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.view.FullyLinearLayoutManager;
import com.welnoto.ischool.view.ListViewForScrollView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class SchoolFragment extends FragmentBase {

    /**
     * Static cache used by newInstance: the first call creates the fragment, and every later call
     * returns that same object.
     */
    private static SchoolFragment schoolFragment;

    public static SchoolFragment newInstance() {
        if (schoolFragment == null) {
            schoolFragment = new SchoolFragment();
        }
        return schoolFragment;
    }

    @BindView(com.hkyc.shouxinparent.ischool.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.btn_activity)
    LinearLayout btnActivity;
    @BindView(R.id.layout_school_act)
    LinearLayout layoutSchoolAct;
    @BindView(R.id.layout_school_activity_no)
    LinearLayout layoutSchoolActivityNo;
    @BindView(R.id.tv_school_activity_whole)
    TextView tvSchoolActivityWhole;
    @BindView(R.id.btn_QA)
    LinearLayout btnQA;
    @BindView(R.id.layout_school_qa)
    LinearLayout layoutSchoolQa;
    @BindView(R.id.layout_school_qa_no2)
    LinearLayout layoutSchoolQaNo;
    @BindView(R.id.tv_school_QA_whole)
    TextView tvSchoolQAWhole;
    @BindView(R.id.recycler_act)
    RecyclerView recyclerAct;
    @BindView(R.id.recycler_qa)
    ListViewForScrollView recyclerQa;
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    private ActivityAdapter actAdapter;
    private QuestionListViewAdapter qaAdapter;

    private List<EventModel> actList = new ArrayList<>();
    private List<Question> qaList = new ArrayList<>();

    /**
     * Stays -1 unless init finds a signed-in user; the question adapter receives it.
     */
    private long mUID = -1;

    private SendReceiver sendReceiver;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_school2;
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
        titleBar.setStatusBarHeight(ScreenUtil.getStatusBarHeight(getActivity()));
        titleBar.setTitle(R.string.tab2);

        titleBar.setLeftButtonText(getResourceString(R.string.icon_main_message));
        // The left button opens the recent-messages screen; the updateNewMessageCount methods set
        // its badge.
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.newIntent(getActivity(), RecentMessageActivity.class);
            }
        });

        if (AppService.getInstance() != null) {
            if (AppService.getInstance().getCurrentUser() != null) {
                mUID = AppService.getInstance().getCurrentUser().uid;
            }
        }
        // Only the scroll view is made focusable; the nested question list is set non-focusable
        // here and again after each data update.
        scrollView.setFocusable(true);
        recyclerQa.setFocusable(false);

        actAdapter = new ActivityAdapter(R.layout.layout_item_school_activity, getActivity(), actList);
        // mUID must be resolved above this line, because the adapter receives it as a constructor
        // value and later changes to the field would not reach it.
        qaAdapter = new QuestionListViewAdapter(qaList, getActivity(), mUID);

        recyclerAct.setLayoutManager(new FullyLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerAct.setAdapter(actAdapter);

        recyclerQa.setAdapter(qaAdapter);

        registerReceiver();

        getActivityData();
        getQAData();

        RecentMessageActivity.updateMessageNewCount();
    }

    private void getActivityData() {
        AppService.getInstance().getSxActivitysAsync(0, 2, -1, new AsyncCallbackWrapper<ApiDataResult<EventList>>() {
            @Override
            public void onComplete(ApiDataResult<EventList> result) {
                // A non-zero result code shows the server's message and leaves the activity list
                // unchanged.
                if (result.resultCode != 0) {
                    Toasty.error(getActivity(), result.resultMsg, Toast.LENGTH_SHORT, true).show();
                    return;
                }
                if (result.data != null) {
                    if (result.data.events != null) {
                        // Events are appended rather than replacing the list, so each call adds to
                        // whatever actList already holds.
                        actList.addAll(result.data.events);

                        // Hides the no-activity placeholder as soon as any event is listed.
                        if (actList.size() > 0) {
                            layoutSchoolActivityNo.setVisibility(View.GONE);
                        }
                        recyclerQa.setFocusable(false);
                        actAdapter.notifyDataSetChanged();
                        // The wrapper's onComplete runs only on this success path, when the event
                        // list is not null.
                        super.onComplete(result);
                    }
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                super.onError(error);
            }
        });
    }

    private void getQAData() {
        AppService.getInstance().getQuestionListAsync(0, 2, new IAsyncCallback<ApiDataResult<QuestionList>>() {
            @Override
            public void onComplete(ApiDataResult<QuestionList> result) {
                // A resultCode of 0 means success; any other code shows the server's resultMsg and
                // keeps the current preview.
                if (result.resultCode == 0) {

                    // The placeholder is hidden while any question is listed, and shown again
                    // when none is.
                    layoutSchoolQaNo.setVisibility(result.data.questions.size() > 0 ? View.GONE : View.VISIBLE);

                    qaList.clear();
                    // Keeps at most two questions: when 5 are returned, items 0 and 1 are kept;
                    // when 1 or 2 are returned, all of them are kept.
                    if (result.data.questions.size() > 2) {
                        qaList.add(result.data.questions.get(0));
                        qaList.add(result.data.questions.get(1));
                    } else {
                        qaList.addAll(result.data.questions);
                    }
                    recyclerQa.setFocusable(false);
                    qaAdapter.notifyDataSetChanged();
                } else {
                    Toasty.error(getActivity(), result.resultMsg, Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                // A failed request shows a fixed string instead of a server message and leaves the
                // preview as it was.
                Toasty.error(getActivity(), getString(R.string.error_prompt), Toast.LENGTH_SHORT, true).show();
            }
        });
    }

    /**
     * Each section has a header button and a see-all link, and both in a pair open the same
     * screen.
     */
    @OnClick({R.id.btn_QA, R.id.btn_activity, R.id.tv_school_activity_whole, R.id.tv_school_QA_whole})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_QA:
            case R.id.tv_school_QA_whole:
                IntentUtil.newIntent(getActivity(), QACommunityActivity.class);
                break;
            case R.id.btn_activity:
            case R.id.tv_school_activity_whole:
                IntentUtil.newIntent(getActivity(), ActivityAquareActivity.class);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // One receiver serves every filter registered in registerReceiver, so a single unregister
        // removes them all.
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

        //其他页面删除问题后的刷新
        BroadcastUtil.registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.delete_send_succeed"));

        //未读消息数量刷新
        IntentFilter newMessageFilter = new IntentFilter();
        // Both badge actions share one filter; the receiver tells them apart by action.
        newMessageFilter.addAction("com.welnoto.ischoo.activity.messageactivity.new_msg");
        newMessageFilter.addAction("com.welnoto.ischool.im.PushEvent.UpdateTabNewCount");
        BroadcastUtil.registerReceiver(sendReceiver, newMessageFilter);
    }

    @Override
    public void updateNewMessageCount(int messageCount) {
        if (titleBar != null) {
            if (messageCount > 0) {
                titleBar.setLeftItemVisible(true);
                titleBar.setLeftNumText(String.valueOf(messageCount));
            } else {
                titleBar.setLeftNumText(String.valueOf(messageCount));
                titleBar.setLeftItemVisible(false);
            }
        }
    }

    @Override
    public void updateNewMessageCount() {
        if (titleBar != null) {
            int count = titleBar.getLeftNum();
            count = count + 1;
            titleBar.setLeftNumText(String.valueOf(count));
            titleBar.setLeftItemVisible(true);
        }
    }

    /**
     * Dispatches on the intent action: a sent or deleted question refetches the preview, the other
     * question actions patch the matching shown item, and the two message actions update the
     * badge.
     */
    private class SendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.welnoto.ischool.action.qusetion_send_succeed".equals(action)) {
                getQAData();
            } else if ("com.welnoto.ischool.action.answer_send_succeed".equals(action)) {
                Question question = (Question) intent.getSerializableExtra("answer_back_data");
                if (question != null) {
                    // A question outside the preview gives -1 and nothing changes, though the
                    // adapter is still notified.
                    int position = getListPosition(question);
                    if (position >= 0) {
                        qaList.get(position).answerCount++;
                    }
                    qaAdapter.notifyDataSetChanged();
                }
            } else if ("com.welnoto.ischool.action.forward_send_succeed".equals(action)) {
                Question question = (Question) intent.getSerializableExtra("forward_back_data");
                if (question != null) {
                    int position = getListPosition(question);
                    if (position >= 0) {
                        qaList.get(position).forwardCount++;
                        qaList.get(position).isFollowed = true;
                    }
                    qaAdapter.notifyDataSetChanged();
                }
            } else if ("com.welnoto.ischool.action.detail_closd".equals(action)) {
                Question question = (Question) intent.getSerializableExtra("detail_back_data");
                if (question != null) {
                    int position = getListPosition(question);
                    if (position >= 0) {
                        // Copies the follow state from the question the detail page sent back
                        // instead of refetching, so only followCount and isFollowed change.
                        qaList.get(position).followCount = question.followCount;
                        qaList.get(position).isFollowed = question.isFollowed;
                    }
                    qaAdapter.notifyDataSetChanged();
                }
            } else if ("com.welnoto.ischoo.activity.messageactivity.new_msg".equals(action)) {
                // A missing count extra reads as 0, which hides the badge.
                int messageCount = intent.getIntExtra("com.welnoto.ischoo.activity.messageactivity.extra.new_msg_count", 0);
                updateNewMessageCount(messageCount);
            } else if ("com.welnoto.ischool.im.PushEvent.UpdateTabNewCount".equals(action)) {
                updateNewMessageCount();
            } else if ("com.welnoto.ischool.action.delete_send_succeed".equals(action)) {
                getQAData();
            }
        }
    }

    /**
     * Scans the preview by id and returns the first matching index, or -1 when none matches.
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
}
