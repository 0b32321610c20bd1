package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.view.TitleView;

/**
 * A public service account's page: the account passed in "data".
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
    }
}
