/*
 * Acts as the IRecyclerView refresh header, a centered text changed by the trigger callbacks: a
 * pull prompt at start, a release prompt once pulled past the header height, then refreshing, a
 * completed message, and empty text on reset.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.aspsine.irecyclerview.RefreshTrigger;
import com.welnoto.ischool.R;

/**
 * The pull-to-refresh header: tells to pull, to release, and that it refreshes.
 */
public class ClassicRefreshHeaderView extends TextView implements RefreshTrigger {
    private int height;

    public ClassicRefreshHeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void onStart(boolean automatic, int headerHeight, int finalHeight) {
        // The header height given at start is the threshold for the release prompt in onMove.
        height = headerHeight;
        setText(R.string.pull_to_refresh);
    }

    @Override
    public void onMove(boolean finished, boolean automatic, int moved) {
        // Moves reported as finished leave the text alone, so a later refreshing or completed text
        // stays.
        if (!finished) {
            setText(moved > height ? R.string.release_to_refresh : R.string.pull_to_refresh);
        }
    }

    @Override
    public void onRefresh() {
        setText(R.string.refreshing);
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {
        setText(R.string.refresh_complete);
    }

    @Override
    public void onReset() {
        setText("");
    }
}
