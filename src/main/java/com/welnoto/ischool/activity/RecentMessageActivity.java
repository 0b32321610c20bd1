/*
 * Shows either the recent conversations or one conversation, chosen by the extras. With neither
 * "data" nor "chat_title", recent becomes true and onResume loads the recent contacts into the
 * list each time the screen returns, a tap opening the conversation through HomeFragment.
 * Otherwise the title comes from the account or "chat_title" and the list stays empty.
 * updateMessageNewCount is separate: it sums unread counts over the recent contacts and broadcasts
 * the total.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.mvp.module.andedu_home.home.HomeFragment;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent conversations; a tap on one opens it as home's strip does. Opened for one
 * conversation ("chat_title", or the account in "data"), it shows that conversation's title and its
 * messages: the one passed in "message", or those kept for "chat_type" and "chatid".
 */
public class RecentMessageActivity extends ActivityBase {
    /**
     * Backs the adapter; only onResume fills it, and only in recent mode.
     */
    private final List<RecentContact> contacts = new ArrayList<>();
    /** Whether this shows the recent conversations rather than one conversation. */
    private boolean recent;

    /**
     * Tells the tabs how many messages are unread.
     */
    public static void updateMessageNewCount() {
        // With no database for the current user nothing is broadcast, so receivers keep their last
        // count.
        UserDbService db = UserDbService.getCurrentUserInstance();
        if (db == null) {
            return;
        }
        db.getRecentContactListInMainPageAsync(new AsyncCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onComplete(List<RecentContact> result) {
                // Adds every contact's unread count; counts of 2, 0 and 5 give 7, and an empty
                // result broadcasts 0.
                int count = 0;
                for (RecentContact contact : result) {
                    count += contact.newMessageCount;
                }
                // Receivers must use this action and extra name exactly as spelled here.
                BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischoo.activity.messageactivity.new_msg")
                        .putExtra("com.welnoto.ischoo.activity.messageactivity.extra.new_msg_count", count));
            }
        }, Integer.MAX_VALUE);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_conversation;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setLeftButtonAsFinish(this);
        User account = (User) getIntent().getSerializableExtra("data");
        // The account's name wins over "chat_title"; with neither, title is null, which later
        // selects recent mode.
        String title = account != null ? account.userName : getIntent().getStringExtra("chat_title");
        // A null title shows the generic recent-messages string instead.
        titleView.setTitle(title != null ? title : getString(R.string.recent_message));
        Object message = getIntent().getSerializableExtra("message");
        ((TextView) findViewById(R.id.conversation_text)).setText(message == null ? "" : message.toString());
        // Runs after the text is set and before the list is built, with the activity itself as the
        // only argument.
        ChatActivity.showMessages(this);
        RecyclerView list = findViewById(R.id.conversation_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        BaseRecyclerAdapter<RecentContact> adapter = new BaseRecyclerAdapter<RecentContact>(this, contacts, R.layout.layout_item_new_message) {
            @Override
            public void convert(BaseRecyclerHolder holder, RecentContact item, int position, boolean isScrolling) {
                // The unread badge is hidden, not removed, at zero, so rows keep the same layout
                // whether or not they have new messages.
                holder.setAvatarByUrl(R.id.headset, item.icon).setText(R.id.name, item.contactName)
                        .setText(R.id.new_msg_count, String.valueOf(item.newMessageCount))
                        .setViewVisible(R.id.new_msg_count, item.newMessageCount > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        };
        // The position indexes contacts directly, so the list must only be changed together with
        // notifyDataSetChanged.
        adapter.setOnItemClickListener((parent, view, position) -> HomeFragment.openConversation(this, contacts.get(position)));
        list.setAdapter(adapter);
        // Set after the list is built; onResume reads it to decide whether to load contacts.
        recent = title == null;
    }

    /** Reloads the conversations on every return, so a conversation read meanwhile shows no count. */
    @Override
    protected void onResume() {
        super.onResume();
        UserDbService db = UserDbService.getCurrentUserInstance();
        // One-conversation mode never loads contacts, and a missing user database skips the
        // reload.
        if (recent && db != null) {
            db.getRecentContactListInMainPageAsync(new AsyncCallbackWrapper<List<RecentContact>>() {
                @Override
                public void onComplete(List<RecentContact> result) {
                    // Clearing first makes each reload replace the rows instead of appending
                    // duplicates.
                    contacts.clear();
                    contacts.addAll(result);
                    ((RecyclerView) findViewById(R.id.conversation_list)).getAdapter().notifyDataSetChanged();
                }
            }, 200);
        }
    }
}
