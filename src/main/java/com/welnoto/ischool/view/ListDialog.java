/*
 * Shows a dialog built from the popup_list layout, with a title text over a list filled by the
 * caller's adapter; item clicks go straight to the caller's listener, which must dismiss the
 * dialog when it should close.
 */
package com.welnoto.ischool.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * A dialog with a title over a list to pick from.
 */
public class ListDialog extends Dialog {
    private final TextView titleView;
    private final ListView listView;

    public ListDialog(Context context) {
        super(context, R.style.transparentFrameWindowStyle);
        setContentView(R.layout.popup_list);
        // The layout must hold views with the ids title and list, or these fields are null and the
        // setters fail.
        titleView = findViewById(R.id.title);
        listView = findViewById(R.id.list);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContentListAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setListItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
