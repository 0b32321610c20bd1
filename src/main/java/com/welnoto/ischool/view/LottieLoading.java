/*
 * Builds a non-cancelable progress dialog that stacks a looping 80dp animation above a label, then
 * lets the caller rewrite the label with a percentage and close the dialog. showLoading creates
 * both the label and the dialog that updateProgress and dismiss use, so it must run before them;
 * each later call replaces both.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.welnoto.ischool.util.UnitUtil;

/**
 * A progress dialog: an animation over a text that can show the percentage done.
 */
public class LottieLoading {
    private final int textRes;
    private TextView text;
    private Dialog dialog;

    public LottieLoading(int textRes) {
        this.textRes = textRes;
    }

    /** Builds the dialog with the animation of the raw resource; the caller shows it. */
    public Dialog showLoading(Activity activity, int rawRes) {
        LottieAnimationView animation = new LottieAnimationView(activity);
        animation.setAnimation(rawRes);
        animation.setRepeatCount(LottieDrawable.INFINITE);
        animation.playAnimation();
        text = new TextView(activity);
        text.setText(textRes);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(animation, UnitUtil.dip2px(80), UnitUtil.dip2px(80));
        layout.addView(text);
        dialog = new Dialog(activity);
        // Not cancelable, so back presses and outside taps leave the dialog open until dismiss is
        // called.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        return dialog;
    }

    public void updateProgress(float percent) {
        // The percent is cut to an int, not rounded: 42.9 shows the base text followed by " 42%".
        text.setText(text.getContext().getString(textRes) + " " + (int) percent + "%");
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
