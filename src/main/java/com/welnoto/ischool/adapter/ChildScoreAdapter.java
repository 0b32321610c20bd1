/*
 * Binds each StudentScoreMsg to a layout_item_child_score row, filling its title, content and
 * sendTime views through the holder's chained setText calls.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.model.StudentScoreMsg;

import java.util.List;

/**
 * A child's score messages.
 */
public class ChildScoreAdapter extends BaseRecyclerAdapter<StudentScoreMsg> {
    public ChildScoreAdapter(Context context, List<StudentScoreMsg> list) {
        super(context, list, R.layout.layout_item_child_score);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, StudentScoreMsg item, int position, boolean isScrolling) {
        // sendTime is shown as the stored string, with no date formatting here.
        holder.setText(R.id.child_score_title, item.title)
                .setText(R.id.child_score_content, item.content)
                .setText(R.id.child_score_time, item.sendTime);
    }
}
