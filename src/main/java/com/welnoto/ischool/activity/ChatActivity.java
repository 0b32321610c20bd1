package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.view.TitleView;

import java.util.List;

/**
 * A conversation with a user or a group: "chatid", "chat_title" and "chat_type" (0 private,
 * 2 group) as the callers pass them.
 */
public class ChatActivity extends ActivityBase {
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_conversation;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setLeftButtonAsFinish(this);
        titleView.setTitle(getIntent().getStringExtra("chat_title"));
        showMessages(this);
    }

    /**
     * Shows the messages kept for the conversation the "chat_type" and "chatid" extras name.
     */
    static void showMessages(final ActivityBase activity) {
        String chatId = activity.getIntent().getStringExtra("chatid");
        if (chatId != null) {
            showMessages(activity, Integer.parseInt(activity.getIntent().getStringExtra("chat_type")), chatId, "");
        }
    }

    /**
     * Shows the messages kept for a conversation, oldest first, after the header.
     */
    static void showMessages(final ActivityBase activity, int chatType, String chatId, final String header) {
        UserDbService db = UserDbService.getCurrentUserInstance();
        if (db != null) {
            db.getMessagesAsync(chatType, chatId, new AsyncCallbackWrapper<List<String>>() {
                @Override
                public void onComplete(List<String> messages) {
                    ((TextView) activity.findViewById(R.id.conversation_text)).setText(header + TextUtils.join("\n", messages));
                }
            });
        }
    }
}
