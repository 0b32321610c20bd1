package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A tab button whose text is an icon glyph over its title.
 */
public class IconRadioButton extends AppCompatRadioButton {
    public IconRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
    }
}
