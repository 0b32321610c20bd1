/*
 * Inflates the popup_list layout into a focusable popup as wide as its parent and as tall as its
 * content, and fills its list from strings or a caller's adapter. The title can be hidden, and
 * item clicks go to the caller's listener.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnoto.ischool.R;

import java.util.List;

/**
 * A drop-down list with an optional title, full width.
 */
public class ListPopWindow extends PopupWindow {
    private final TextView titleView;
    private final ListView listView;

    public ListPopWindow(Context context) {
        // The final true makes the popup focusable, so it takes key events and the back key closes
        // it.
        super(LayoutInflater.from(context).inflate(R.layout.popup_list, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        titleView = getContentView().findViewById(R.id.title);
        listView = getContentView().findViewById(R.id.list);
        // A background drawable together with outside touch lets a tap outside dismiss the popup,
        // including on older platform versions that need the background for this.
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void titleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setContentList(List<String> items) {
        // Each string is shown in a layout_item_list row; ArrayAdapter throws when building rows
        // unless that layout is a TextView.
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), R.layout.layout_item_list, items));
    }

    public void setContentListAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setListItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
