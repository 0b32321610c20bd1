/*
 * Binds each question to a layout_item_qa row: qa_me when its uid equals the viewer's uid,
 * otherwise userName, then the content and the formatted counts.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.model.Question;

import java.util.List;

/**
 * The question rows of QuestionRecyclerAdapter for a list view.
 */
public class QuestionListViewAdapter extends BaseListAdapter<Question> {
    private final long uid;

    public QuestionListViewAdapter(List<Question> list, Context context, long uid) {
        super(context, list, R.layout.layout_item_qa);
        this.uid = uid;
    }

    @Override
    public void convert(BaseListViewHolder holder, Question q, int position) {
        // The counts fill qa_counts in the order answer, follow, forward, so the string's format
        // arguments must follow that order.
        holder.setText(R.id.item_qa_user, q.uid == uid ? context.getString(R.string.qa_me) : q.userName)
                .setText(R.id.item_qa_content, q.content)
                .setText(R.id.item_qa_count, context.getString(R.string.qa_counts, q.answerCount, q.followCount, q.forwardCount));
    }
}
