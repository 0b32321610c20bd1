/*
 * Shows the current user's SMS notice setting in a check box and sends each tap to the server. The
 * user object keeps the last accepted value: a success stores the box's new state there, while a
 * refusal or a network error puts the box back to it and shows a message.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.widget.CheckBox;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

/**
 * Whether the school's notices also reach the user by SMS; a refused change puts the box back.
 */
public class SmsSettingActivity extends ActivityBase {
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_sms_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleView titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(R.string.sms_setting);
        titleBar.setLeftButtonAsFinish(this);
        final CheckBox box = findViewById(R.id.checkBox_setting_sms);
        // This shared user object is the source of truth the box falls back to.
        final LoginUser user = AppService.getInstance().getCurrentUser();
        box.setChecked(user.smsNotify);
        // By the time the click listener runs the box has already toggled, so isChecked is the
        // value being requested.
        box.setOnClickListener(v -> AppService.getInstance().setSmsNotifyAsync(box.isChecked(), new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                if (result.resultCode == 0) {
                    // Records the accepted value so later failures revert to it.
                    user.smsNotify = box.isChecked();
                } else {
                    // Restores the last accepted state; a refused turn-on shows the box unchecked
                    // again.
                    box.setChecked(user.smsNotify);
                    ToastyUtil.showError(result.resultMsg);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                box.setChecked(user.smsNotify);
                // Network failures get a generic message after the box is reverted.
                ToastyUtil.showError(getString(R.string.modification_error));
            }
        }));
    }
}
