/*
 * Switches one container between two lists. Each tab click replaces the fragment with a new
 * QAPagerFragment for record type 1 or 2, and the questions list is shown first.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;

import com.welnoto.ischool.R;
import com.welnoto.ischool.fragment.QAPagerFragment;
import com.welnoto.ischool.view.TitleView;

/**
 * The user's questions (record type 1) and answers (record type 2), one tab each.
 */
public class MyQAActivity extends ActivityBase {
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_my_qa;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleView title = findViewById(R.id.my_qa_title);
        title.setLeftButtonAsFinish(this);
        title.setTitle(R.string.school_qa_my);
        findViewById(R.id.my_qa_questions).setOnClickListener(v -> show(1));
        findViewById(R.id.my_qa_answers).setOnClickListener(v -> show(2));
        show(1);
    }

    private void show(int recordType) {
        // replace keeps a single fragment in the container, and -1 is passed as the second
        // argument. A new fragment is made on each switch, so a tab's state is not kept when the
        // user switches back.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.my_qa_container, QAPagerFragment.newInstance(recordType, -1)).commit();
    }
}
