/*
 * Wraps one list row and caches its child views by id, so each findViewById runs once per row;
 * every setter returns the holder so calls can be chained.
 */
package com.welnoto.ischool.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * A row of a BaseListAdapter, with setters by view id.
 */
public class BaseListViewHolder {
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    BaseListViewHolder(View convertView) {
        this.convertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        // A lookup that found nothing stored null, which counts as a miss here, so the row is
        // searched again.
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the caller uses the result.
        return (V) view;
    }

    public BaseListViewHolder setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public BaseListViewHolder setTextColor(int id, int color) {
        ((TextView) getView(id)).setTextColor(color);
        return this;
    }

    public BaseListViewHolder setViewVisible(int id, int visibility) {
        getView(id).setVisibility(visibility);
        return this;
    }
}
