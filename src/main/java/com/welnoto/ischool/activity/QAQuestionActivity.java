/*
 * Builds a category picker from the list passed under "question_category", leaving out the entry
 * whose id is -1. The spinner's names and the categories list are filled together in one loop, so
 * a spinner position indexes the matching category. The send button checks the text and that some
 * category exists, posts the question, and on success broadcasts qusetion_send_succeed and closes;
 * refusals and errors show a message and keep the screen open.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.AskCategory;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks a question in one of the categories of "question_category" (the "all" entry, id -1, is no
 * category to ask in), then tells the lists (qusetion_send_succeed) and closes.
 */
public class QAQuestionActivity extends ActivityBase {
    /**
     * Holds only askable categories, in spinner order; it stays empty when every entry had id -1.
     */
    private final List<AskCategory> categories = new ArrayList<>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_qa_question;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void init(Bundle savedInstanceState) {
        // Runs in step with categories: entry i of names is the label for entry i of categories.
        List<String> names = new ArrayList<>();
        // The extra must be a List of AskCategory; the cast is unchecked, so a list of another
        // type would only fail when an element is read.
        for (AskCategory category : (List<AskCategory>) getIntent().getSerializableExtra("question_category")) {
            // Dropping id -1 from both lists keeps them aligned; for input ids [-1, 3, 7] both
            // lists get two entries and spinner position 1 means id 7.
            if (category.id != -1) {
                categories.add(category);
                names.add(category.name);
            }
        }
        Spinner spinner = findViewById(R.id.qa_question_category);
        spinner.setAdapter(new ArrayAdapter<>(this, R.layout.layout_item_list, names));
        EditText edit = findViewById(R.id.qa_question_edit);
        TitleView title = findViewById(R.id.qa_question_title);
        title.setLeftButtonAsFinish(this);
        title.setTitle(R.string.qa_ask);
        title.setRightButtonText(getString(R.string.qa_send));
        title.setRightButtonOnClickListener(v -> {
            String content = edit.getText().toString().trim();
            // An empty categories list means nothing can be picked, so the same prompt covers that
            // case and avoids reading an element that does not exist.
            if (content.isEmpty() || categories.isEmpty()) {
                ToastyUtil.showError(getString(R.string.qa_question_empty));
                return;
            }
            // The category id comes from the selected position, valid because both lists were
            // built together.
            AppService.getInstance().askQuestionAsync(categories.get(spinner.getSelectedItemPosition()).id, content,
                    new AsyncCallbackWrapper<ApiDataResult<Question>>() {
                        @Override
                        public void onComplete(ApiDataResult<Question> result) {
                            if (result.resultCode != 0) {
                                ToastyUtil.showError(result.resultMsg);
                                return;
                            }
                            // The broadcast carries no extras; receivers only learn that a
                            // question was sent.
                            BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.action.qusetion_send_succeed"));
                            finish();
                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            // Network failures get a generic prompt and the typed question stays
                            // for another try.
                            ToastyUtil.showError(getString(R.string.error_prompt));
                        }
                    });
        });
    }
}
