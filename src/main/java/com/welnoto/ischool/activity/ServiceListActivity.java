/*
 * Shows a public service account passed as a User under "data": its name as the title, its
 * signature as text, and its kept messages through ChatActivity.showMessages. The caller must pass
 * that User, since the name and signature are read from it directly.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.view.TitleView;

/**
 * A public service account's page: the account passed in "data", its signature above the messages
 * kept for it.
 */
public class ServiceListActivity extends ActivityBase {
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_conversation;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        User account = (User) getIntent().getSerializableExtra("data");
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setLeftButtonAsFinish(this);
        titleView.setTitle(account.userName);
        ((TextView) findViewById(R.id.conversation_text)).setText(account.signature);
        // The uid is passed as text, and the signature gets a trailing newline only when it is
        // non-empty; an empty or null signature passes "".
        ChatActivity.showMessages(this, 1, String.valueOf(account.uid), TextUtils.isEmpty(account.signature) ? "" : account.signature + "\n");
    }
}
