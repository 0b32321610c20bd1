/*
 * Shows a user's profile. init wires the back button and requests the user with the uid in
 * EXTRA_DATA_UID, or 0 when it is absent. On success the title, avatar, name and signature all
 * come from the same result; errors are shown as toasts.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

/**
 * A user's page: avatar, name and signature of the user with the uid EXTRA_DATA_UID.
 */
public class MyHomePageActivity extends ActivityBase {
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_my_home_page;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleView title = findViewById(R.id.home_page_title);
        title.setLeftButtonAsFinish(this);
        // Apart from the title bar, the screen stays empty until this answer arrives.
        AppService.getInstance().getUserInfoAsync(getIntent().getLongExtra("EXTRA_DATA_UID", 0), new IAsyncCallback<ApiDataResult<User>>() {
            @Override
            public void onComplete(ApiDataResult<User> result) {
                if (result.resultCode != 0) {
                    ToastyUtil.showError(result.resultMsg);
                    return;
                }
                // The title and the name field both show userName.
                title.setTitle(result.data.userName);
                GlideUtil.setAvatar(result.data.icon, (ImageView) findViewById(R.id.home_page_avatar));
                ((TextView) findViewById(R.id.home_page_name)).setText(result.data.userName);
                ((TextView) findViewById(R.id.home_page_signature)).setText(result.data.signature);
            }

            @Override
            public void onError(ErrorInfo error) {
                // String.valueOf turns a null message into the text "null" instead of throwing.
                ToastyUtil.showError(String.valueOf(error.error.getMessage()));
            }
        });
    }
}
