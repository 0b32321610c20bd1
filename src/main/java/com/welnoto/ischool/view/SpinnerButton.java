package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A button that names the current choice of a drop-down list.
 */
public class SpinnerButton extends TextView {
    public SpinnerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setTitleText(String title) {
        setText(title);
    }
}
