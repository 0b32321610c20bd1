/*
 * Adapts a list of items to a ListView-style widget, inflating one layout per row and leaving the
 * filling of the row to convert in a subclass. getView reuses a recycled row when the widget
 * offers one and keeps a BaseListViewHolder in that row's tag, so the holder's cached view lookups
 * carry over to every item the row later shows.
 */
package com.welnoto.ischool.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter for list views over a list of items, each shown by one layout.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final Context context;
    /**
     * Held by reference, not copied, so the adapter shows whatever the caller's list holds when
     * the widget next asks.
     */
    protected final List<T> list;
    private final int itemLayoutId;

    public BaseListAdapter(Context context, List<T> list, int itemLayoutId) {
        this.context = context;
        this.list = list;
        this.itemLayoutId = itemLayoutId;
    }

    /**
     * Called for every row shown, whether new or recycled, so it must set each view it uses, or
     * values from an earlier item stay visible.
     */
    public abstract void convert(BaseListViewHolder holder, T item, int position);

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated; attachToRoot is false because the list widget adds the row
        // itself. The holder is stored in the tag so a recycled row gets it back below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
            convertView.setTag(new BaseListViewHolder(convertView));
        }
        convert((BaseListViewHolder) convertView.getTag(), getItem(position), position);
        return convertView;
    }
}
