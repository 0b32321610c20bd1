/*
 * Registers a global layout listener on the activity's decor view that compares each visible frame
 * height with the last recorded one and reports changes of more than 200 pixels.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells when the soft keyboard opens or closes, from changes of the window's visible height.
 */
public class SoftKeyBoardListener {
    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        View root = activity.getWindow().getDecorView();
        // One-element array so the lambda can keep the last height across layouts; 0 means none
        // recorded yet.
        int[] visible = {0};
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect frame = new Rect();
            root.getWindowVisibleDisplayFrame(frame);
            int height = frame.height();
            // E.g. recorded 1800, now 1000: a drop of 800 is reported as shown with 800, and 1000
            // is recorded. Smaller changes after the first layout return early and keep the old
            // height.
            if (visible[0] - height > 200) {
                listener.keyBoardShow(visible[0] - height);
            } else if (visible[0] != 0 && height - visible[0] > 200) {
                listener.keyBoardHide(height - visible[0]);
            } else if (visible[0] != 0) {
                return;
            }
            visible[0] = height;
        });
    }
}
