// Stand-in for NiceSpinner (not served): shows the selected item; a tap lists the items to pick from.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class NiceSpinner extends TextView {
    private List<?> items = Collections.emptyList();
    private AdapterView.OnItemClickListener listener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showDropDown());
    }

    public void attachDataSource(List<?> items) {
        this.items = items;
        setSelectedIndex(0);
    }

    public void addOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        setText(items.get(index).toString());
    }

    private void showDropDown() {
        ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        // Unlike NiceSpinner, the list still holds the selected item, and no arrow is drawn beside
        // the text.
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            setSelectedIndex(position);
            popup.dismiss();
            if (listener != null) listener.onItemClick(parent, view, position, id);
        });
        popup.show();
    }
}
