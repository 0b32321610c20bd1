/*
 * Holds one row, looks up its child views by id on each call, and wires click listeners that
 * report the row's adapter position at click time.
 */
package com.welnoto.ischool.mvp.base.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a CommonRecyclerAdapter.
 */
public class CommonRecyclerHolder extends RecyclerView.ViewHolder {
    public CommonRecyclerHolder(@NonNull View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        return itemView.findViewById(id);
    }

    /**
     * The view with this id must be a TextView, or the cast throws.
     */
    public void setTextViewText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }

    /**
     * Each id gets its own listener object, but they all report to the same callback.
     */
    public void setOnClickListener(ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> listener, int... ids) {
        for (int id : ids) {
            getView(id).setOnClickListener(new ListenerWithPosition<>(this, listener));
        }
    }
}
