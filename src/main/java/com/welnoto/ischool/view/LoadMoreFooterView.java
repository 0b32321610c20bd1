package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * The footer of a paged list: loading the next page, a failed load, or the end of the list.
 */
public class LoadMoreFooterView extends TextView {
    public enum Status {GONE, LOADING, ERROR, THE_END}

    private Status status = Status.GONE;

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
        setStatus(Status.GONE);
    }

    public void setStatus(Status status) {
        this.status = status;
        setVisibility(status == Status.GONE ? GONE : VISIBLE);
        setText(status == Status.LOADING ? R.string.loading : status == Status.ERROR ? R.string.load_more_error : R.string.the_end);
    }

    public boolean canLoadMore() {
        return status == Status.GONE || status == Status.ERROR;
    }
}
