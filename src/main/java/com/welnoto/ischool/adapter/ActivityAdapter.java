/*
 * Binds each EventModel to a row of the caller's layout: its title goes in one text view, and its
 * start time and address, joined by a space, go in another.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.model.EventModel;

import java.util.List;

/**
 * School activity rows: title, start time and place.
 */
public class ActivityAdapter extends BaseRecyclerAdapter<EventModel> {
    public ActivityAdapter(int itemLayoutId, Context context, List<EventModel> list) {
        // The base constructor takes the list before the layout id, the reverse of this
        // constructor's order.
        super(context, list, itemLayoutId);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, EventModel event, int position, boolean isScrolling) {
        holder.setText(R.id.item_act_title, event.title).setText(R.id.item_act_info, event.startTime + " " + event.address);
    }
}
