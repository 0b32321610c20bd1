package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A filter button of a list, titled with the chosen value.
 */
public class FilterView extends AppCompatTextView {
    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleText(String title) {
        setText(title);
    }
}
