/*
 * Binds each of a child's groups to a layout_item_child_class row whose single text shows the
 * school and nickName joined by a space.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.model.ChildInfo;
import com.welnoto.ischool.model.Group;

import java.util.List;

/**
 * The classes of a child: school and class name.
 */
public class ChildClassAdapter extends BaseRecyclerAdapter<Group> {
    public ChildClassAdapter(Context context, List<Group> ownClasses, ChildInfo child) {
        super(context, ownClasses, R.layout.layout_item_child_class);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, Group item, int position, boolean isScrolling) {
        // A null school or nickName shows as the text null, since string concatenation converts
        // it.
        holder.setText(R.id.child_class_name, item.school + " " + item.nickName);
    }
}
