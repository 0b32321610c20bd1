package com.welnoto.ischool.activity;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.LoginUser;

/**
 * Edits the user's mobile, which is also the login name ("phone" in and out).
 */
public class EditMobileActivity extends EditInfoActivity {
    public EditMobileActivity() {
        super("phone", R.string.edit_mobile_title);
    }

    @Override
    protected void save(String text, IAsyncCallback<ApiResult> callback) {
        AppService.getInstance().setMobileAsync(text, callback);
    }

    @Override
    protected void keep(LoginUser user, String text) {
        user.mobile = text;
    }
}
