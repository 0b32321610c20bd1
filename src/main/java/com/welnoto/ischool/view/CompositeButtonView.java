/*
 * Builds a clickable horizontal row in code: a black label filled from the layout's android:text
 * takes the spare width, and a gray content text at its natural size sits on the right, set
 * through setContentText. Padding is 16dp on the sides and 14dp above and below, converted to
 * pixels.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.UnitUtil;

/**
 * A settings row: its label (the layout's android:text) on the left, its content on the right.
 */
public class CompositeButtonView extends LinearLayout {
    private final TextView content;

    public CompositeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setPadding(UnitUtil.dip2px(16), UnitUtil.dip2px(14), UnitUtil.dip2px(16), UnitUtil.dip2px(14));
        // Asks only for android:text, so index 0 is that attribute; the typed array is recycled
        // right after the label reads it.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        TextView label = new TextView(context);
        label.setText(a.getText(0));
        a.recycle();
        label.setTextColor(getResources().getColor(R.color.black));
        // Width 0 with weight 1 makes the label fill whatever the content does not need, pushing
        // the content to the right edge.
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        content = new TextView(context);
        content.setTextColor(getResources().getColor(R.color.gray4));
        addView(content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void setContentText(String text) {
        content.setText(text);
    }
}
