package com.welnoto.ischool.mvp.base.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A click on a view of a row, told with the row's position and holder.
 */
public class ListenerWithPosition<T extends RecyclerView.ViewHolder> implements View.OnClickListener {
    public interface OnClickWithPositionListener<T> {
        void onClick(View v, int position, T holder);
    }

    private final T holder;
    private final OnClickWithPositionListener<T> listener;

    ListenerWithPosition(T holder, OnClickWithPositionListener<T> listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v, holder.getAdapterPosition(), holder);
    }
}
