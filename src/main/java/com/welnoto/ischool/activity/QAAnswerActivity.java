/*
 * Shows the question passed under "question" with its asker's avatar and name, and lets the user
 * type an answer. The title bar's right button runs send(), which checks the text, posts it for
 * the question's id, and waits for the reply. On success it broadcasts answer_send_succeed with
 * the question attached and closes; on a refusal or a network error it shows a message and stays
 * open so the user can try again.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

/**
 * Answers the question in "question": shows it and its asker, sends the typed answer, tells the
 * lists (answer_send_succeed with answer_back_data) and closes.
 */
public class QAAnswerActivity extends ActivityBase {
    @BindView(R.id.iv_answer_avatar)
    ImageView ivAnswerAvatar;
    @BindView(com.hkyc.shouxinparent.ischool.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.answer_edit)
    EditText answerEdit;
    @BindView(R.id.iv_answer_name)
    TextView ivAnswerName;
    @BindView(R.id.tv_question)
    TextView tvQuestion;

    /**
     * Read once in init and used again by send() for the id and the broadcast, so the caller must
     * put a Question under "question".
     */
    private Question question;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_qa_answer;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        question = (Question) getIntent().getSerializableExtra("question");
        titleBar.setLeftButtonAsFinish(this);
        titleBar.setTitle(R.string.qa_answer);
        titleBar.setRightButtonText(getString(R.string.qa_send));
        titleBar.setRightButtonOnClickListener(v -> send());
        GlideUtil.setAvatar(question.icon, ivAnswerAvatar);
        ivAnswerName.setText(question.userName);
        tvQuestion.setText(question.content);
    }

    private void send() {
        // Trimming makes an answer of only spaces or newlines count as empty.
        String content = answerEdit.getText().toString().trim();
        if (content.isEmpty()) {
            ToastyUtil.showError(getString(R.string.qa_answer_empty));
            return;
        }
        AppService.getInstance().answerQuestionAsync(question.id, content, new AsyncCallbackWrapper<ApiDataResult<Question>>() {
            @Override
            public void onComplete(ApiDataResult<Question> result) {
                // Any non-zero code is a refusal; the server's own message is shown and the typed
                // answer stays in the box.
                if (result.resultCode != 0) {
                    ToastyUtil.showError(result.resultMsg);
                    return;
                }
                // The extra is the question object this screen was opened with, not the result's
                // data.
                BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.action.answer_send_succeed").putExtra("answer_back_data", question));
                finish();
            }

            @Override
            public void onError(ErrorInfo error) {
                // Network failures get one generic prompt whatever the cause.
                ToastyUtil.showError(getString(R.string.error_prompt));
            }
        });
    }
}
