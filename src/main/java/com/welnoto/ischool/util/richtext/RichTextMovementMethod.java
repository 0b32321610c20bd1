/*
 * Hands out one lazily created LinkMovementMethod subclass, made on the first call and shared by
 * every rich text view.
 */
package com.welnoto.ischool.util.richtext;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Makes the links of a rich text tappable.
 */
public class RichTextMovementMethod extends LinkMovementMethod {
    private static RichTextMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new RichTextMovementMethod();
        }
        return instance;
    }
}
