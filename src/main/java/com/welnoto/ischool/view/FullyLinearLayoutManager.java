package com.welnoto.ischool.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A linear layout manager for a list inside a scroll view: it measures the list to all its rows
 * (RecyclerView's auto-measure), so the scroll view scrolls them.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {
    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
