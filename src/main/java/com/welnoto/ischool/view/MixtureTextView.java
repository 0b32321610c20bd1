package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of a notice or homework topic.
 */
public class MixtureTextView extends TextView {
    public MixtureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
