/*
 * Shows a list of strings in a dialog pinned to the bottom of the window at full width. A tap
 * first closes the dialog, then hands the tap's parent, view, position and id to the listener, so
 * position indexes the names list.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welnoto.ischool.R;

import java.util.List;

/**
 * Choices at the bottom of the screen; picking one closes it and tells the listener.
 */
public class SelectDialog extends Dialog {
    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public SelectDialog(Activity activity, int theme, final SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        setContentView(R.layout.popup_list);
        // The shared list layout carries a title view that these choices don't use.
        findViewById(R.id.title).setVisibility(View.GONE);
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<>(activity, R.layout.layout_item_list, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            listener.onItemClick(parent, view, position, id);
        });
        // Window gravity and size are set after the content, so the dialog hugs the bottom edge
        // and spans the width.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
