/*
 * Builds toasts whose text sits on a solid background coloured by kind; each public method passes
 * its own colour to make, which returns the toast unshown, so the caller must call show().
 */
package com.welnoto.ischool.common;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast coloured by its kind: success green, error red, warning orange, info blue.
 */
public class Toasty {
    public static Toast success(Context context, String msg, int duration, boolean withIcon) {
        // The colours are ARGB values with full alpha, so the background is opaque.
        return make(context, msg, duration, 0xFF388E3C);
    }

    public static Toast error(Context context, String msg, int duration, boolean withIcon) {
        return make(context, msg, duration, 0xFFD32F2F);
    }

    public static Toast warning(Context context, String msg, int duration, boolean withIcon) {
        return make(context, msg, duration, 0xFFF57C00);
    }

    public static Toast info(Context context, String msg, int duration, boolean withIcon) {
        return make(context, msg, duration, 0xFF1976D2);
    }

    private static Toast make(Context context, String msg, int duration, int color) {
        Toast toast = Toast.makeText(context, msg, duration);
        TextView view = new TextView(context);
        view.setText(msg);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        // The padding is in raw pixels, not dp, so it looks smaller on denser screens.
        view.setPadding(24, 12, 24, 12);
        toast.setView(view);
        return toast;
    }
}
