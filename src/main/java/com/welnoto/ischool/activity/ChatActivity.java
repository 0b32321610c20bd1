package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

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
        ((TextView) findViewById(R.id.conversation_text)).setText(getIntent().getStringExtra("chatid"));
    }
}
