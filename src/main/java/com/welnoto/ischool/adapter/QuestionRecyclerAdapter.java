/*
 * Binds each question to a RecyclerView row of the caller's layout, showing qa_me or the asker's
 * name, the content and the qa_counts line.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.model.Question;

import java.util.List;

/**
 * Question rows: the asker ("我" for the user's own), the question and its counts.
 */
public class QuestionRecyclerAdapter extends BaseRecyclerAdapter<Question> {
    /**
     * The viewer's id; a question whose uid equals it is labelled with qa_me instead of userName.
     */
    private final long uid;

    public QuestionRecyclerAdapter(int itemLayoutId, List<Question> list, Context context, long uid) {
        // The base constructor's order is context, list, layout id, unlike this constructor's
        // parameters.
        super(context, list, itemLayoutId);
        this.uid = uid;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, Question q, int position, boolean isScrolling) {
        holder.setText(R.id.item_qa_user, q.uid == uid ? context.getString(R.string.qa_me) : q.userName)
                .setText(R.id.item_qa_content, q.content)
                .setText(R.id.item_qa_count, context.getString(R.string.qa_counts, q.answerCount, q.followCount, q.forwardCount));
    }
}
