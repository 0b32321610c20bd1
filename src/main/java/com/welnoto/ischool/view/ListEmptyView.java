/*
 * Displays a centered gray status text in place of a list's rows, switched by setEmptyView between
 * empty, loading, error and hidden.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * What an empty list shows: loading, no content, or an error.
 */
public class ListEmptyView extends TextView {
    public enum Status {EMPTY, LOADING, ERROR, GONE}

    /**
     * Starts as the generic error prompt; setErrorText replaces it and also shows it at once,
     * whatever status is current.
     */
    private String errorText;

    public ListEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.gray4));
        errorText = context.getString(R.string.error_prompt);
    }

    public void setErrorText(String text) {
        errorText = text;
        setText(text);
    }

    public void setEmptyView(Status status) {
        // GONE only hides the view and keeps its last text; a later ERROR shows the current
        // errorText.
        setVisibility(status == Status.GONE ? GONE : VISIBLE);
        if (status == Status.EMPTY) {
            setText(R.string.list_empty);
        } else if (status == Status.LOADING) {
            setText(R.string.loading);
        } else if (status == Status.ERROR) {
            setText(errorText);
        }
    }
}
