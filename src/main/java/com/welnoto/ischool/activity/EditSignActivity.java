/*
 * Fills in the shared editor for the signature field: the text is sent with setSignatureAsync and,
 * once the server accepts it, stored in the logged-in user's signature field.
 */
package com.welnoto.ischool.activity;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.LoginUser;

/**
 * Edits the user's signature ("Signature" in and out).
 */
public class EditSignActivity extends EditInfoActivity {
    public EditSignActivity() {
        super("Signature", R.string.edit_sign_title);
    }

    @Override
    protected void save(String text, IAsyncCallback<ApiResult> callback) {
        AppService.getInstance().setSignatureAsync(text, callback);
    }

    @Override
    protected void keep(LoginUser user, String text) {
        user.signature = text;
    }
}
