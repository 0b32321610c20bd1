/*
 * A one-field editor shared by subclasses. A subclass passes the extra key and title to the
 * constructor and supplies save (the server call), keep (writes into the logged-in user) and, if
 * it needs to, check. The save button trims the text, runs check, then save. Only on resultCode 0
 * does keep run, after which the text is returned and the screen finishes.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

/**
 * Edits one text of the user: the caller's extra fills the field; saving sends it to the school
 * server, keeps it in the logged-in user and returns it under the same extra.
 */
public abstract class EditInfoActivity extends ActivityBase {
    /**
     * One key serves two uses: reading the starting text from the intent and returning the saved
     * text.
     */
    private final String extra;
    private final int title;

    protected EditInfoActivity(String extra, int title) {
        this.extra = extra;
        this.title = title;
    }

    /**
     * By default any text is accepted, even empty text; a subclass can override this to reject
     * input before any request is sent.
     */
    protected boolean check(String text) {
        return true;
    }

    protected abstract void save(String text, IAsyncCallback<ApiResult> callback);

    protected abstract void keep(LoginUser user, String text);

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_edit_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleView titleBar = findViewById(R.id.titleBar);
        final EditText edit = findViewById(R.id.edit_text);
        titleBar.setTitle(title);
        titleBar.setLeftButtonAsFinish(this);
        titleBar.setRightButtonText(getString(R.string.save));
        edit.setText(getIntent().getStringExtra(extra));
        titleBar.setRightButtonOnClickListener(v -> {
            // The trimmed text is what gets checked, sent, kept and returned.
            final String text = edit.getText().toString().trim();
            if (check(text)) {
                save(text, new IAsyncCallback<ApiResult>() {
                    @Override
                    public void onComplete(ApiResult result) {
                        // On a nonzero code the screen stays open with the server's message, and
                        // the local user is left unchanged.
                        if (result.resultCode != 0) {
                            ToastyUtil.showError(result.resultMsg);
                            return;
                        }
                        // The logged-in user is changed only after the server has accepted the new
                        // value.
                        keep(AppService.getInstance().getCurrentUser(), text);
                        setResult(RESULT_OK, new Intent().putExtra(extra, text));
                        finish();
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        ToastyUtil.showError(getString(R.string.modification_error));
                    }
                });
            }
        });
    }
}
