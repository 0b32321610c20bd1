/*
 * Shows items that all use one layout: each row is inflated from layoutId and filled by the
 * subclass's convert. The adapter copies the given items into its own list, so later changes to
 * the caller's list don't show until setData is called with them.
 */
package com.welnoto.ischool.mvp.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items shown by one layout; setData replaces the items.
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<CommonRecyclerHolder> {
    private final Context context;
    private final int layoutId;
    private final List<T> data = new ArrayList<>();

    public CommonRecyclerAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        // A null list gives an empty adapter instead of failing.
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public abstract void convert(CommonRecyclerHolder holder, T item);

    public void setData(List<T> data) {
        this.data.clear();
        this.data.addAll(data);
        // Every row is redrawn, because no diff of old and new items is made.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CommonRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommonRecyclerHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommonRecyclerHolder holder, int position) {
        // The subclass gets the item at the bound position and must fill every view of the row.
        convert(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
