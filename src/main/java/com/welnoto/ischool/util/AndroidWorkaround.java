/*
 * assistActivity attaches a global layout listener to the first child of the given content view,
 * which has to be a ViewGroup. On each layout pass resize sets that child's height to the bottom
 * of the window's visible frame. The listener keeps the instance reachable, so the object created
 * in assistActivity needs no other reference. checkDeviceHasNavigationBar reads the system's
 * config_showNavigationBar flag and gives false when that resource is absent.
 */
package com.welnoto.ischool.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps a screen's content above the navigation bar: its height follows the visible frame.
 */
public class AndroidWorkaround {
    private final View child;
    /**
     * Last height applied; it starts at 0, so the first layout with a nonzero frame bottom applies
     * a height.
     */
    private int usableHeight;

    private AndroidWorkaround(View content) {
        child = ((ViewGroup) content).getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
    }

    public static boolean checkDeviceHasNavigationBar(Context context) {
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && context.getResources().getBoolean(id);
    }

    public static void assistActivity(View content) {
        new AndroidWorkaround(content);
    }

    private void resize() {
        Rect frame = new Rect();
        child.getWindowVisibleDisplayFrame(frame);
        if (frame.bottom != usableHeight) {
            usableHeight = frame.bottom;
            child.getLayoutParams().height = usableHeight;
            child.requestLayout();
        }
    }
}
