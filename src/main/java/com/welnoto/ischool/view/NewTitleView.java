package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The title bar of the newer screens; it works as TitleView.
 */
public class NewTitleView extends TitleView {
    public NewTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
