/*
 * Plays a circular reveal of a solid colour over the whole window, then starts the given activity
 * and removes the coloured cover.
 */
package com.welnoto.ischool.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

public class CircularAnimUtil {
    /**
     * Fills the screen with the colour in a circle growing from the trigger, then starts the
     * screen.
     */
    public static void startActivity(final Activity activity, final Intent intent, View trigger, int colorRes) {
        // The reveal centre is the trigger's centre in window coordinates: at (100, 200) with a
        // size of 40 by 60 it is (120, 230).
        int[] at = new int[2];
        trigger.getLocationInWindow(at);
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final View cover = new View(activity);
        cover.setBackgroundColor(ContextCompat.getColor(activity, colorRes));
        decor.addView(cover, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The end radius is the window's diagonal, which covers the window from any centre inside
        // it.
        Animator reveal = ViewAnimationUtils.createCircularReveal(cover, at[0] + trigger.getWidth() / 2,
                at[1] + trigger.getHeight() / 2, 0, (float) Math.hypot(decor.getWidth(), decor.getHeight()));
        reveal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The cover is removed only after startActivity, so the colour stays up until the
                // new screen has been asked to start.
                activity.startActivity(intent);
                decor.removeView(cover);
            }
        });
        reveal.start();
    }
}
