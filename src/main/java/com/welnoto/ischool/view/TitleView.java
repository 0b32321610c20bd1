/*
 * Builds a title bar in code as a vertical layout: a status-bar spacer, then a 48dp FrameLayout
 * holding three parts. The title is centred, a left group with a button and a red count badge sits
 * at the start, and two buttons sit at the end. Every text view comes from one factory, so all
 * share white text, centred gravity and 12dp side padding. The badge starts hidden and the spacer
 * starts at zero height, and the public setters only reach these child views.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.UnitUtil;

/**
 * The title bar: a left button with an unread badge, the title, and two right buttons.
 */
public class TitleView extends LinearLayout {
    private final TextView leftButton;
    private final TextView leftNum;
    private final TextView title;
    private final TextView rightIntoButton;
    private final TextView rightButton;
    private final View statusBar;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.main_color));
        statusBar = new View(context);
        // Starts at zero height, so nothing is reserved above the bar until setStatusBarHeight
        // sets a height.
        addView(statusBar, LayoutParams.MATCH_PARENT, 0);
        FrameLayout bar = new FrameLayout(context);
        addView(bar, LayoutParams.MATCH_PARENT, UnitUtil.dip2px(48));
        title = text(context, 18);
        // The title is centred across the whole bar, independent of the side groups layered over
        // the same FrameLayout.
        bar.addView(title, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        LinearLayout left = new LinearLayout(context);
        leftButton = text(context, 16);
        leftNum = text(context, 11);
        leftNum.setBackgroundColor(Color.RED);
        leftNum.setVisibility(GONE);
        left.addView(leftButton, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The badge wraps its content, so it keeps its own small height at the top of the left
        // group while the button fills the bar's height.
        left.addView(leftNum, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bar.addView(left, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        LinearLayout right = new LinearLayout(context);
        rightIntoButton = text(context, 16);
        rightButton = text(context, 16);
        // rightIntoButton is added first, so rightButton ends up at the far end of the bar.
        right.addView(rightIntoButton, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        right.addView(rightButton, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        bar.addView(right, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    /**
     * Shared factory for every text view in the bar; only the size in sp differs.
     */
    private static TextView text(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(UnitUtil.dip2px(12), 0, UnitUtil.dip2px(12), 0);
        return view;
    }

    /**
     * Changes the params that addView gave the spacer, then requests layout so the new height
     * takes effect.
     */
    public void setStatusBarHeight(int height) {
        statusBar.getLayoutParams().height = height;
        statusBar.requestLayout();
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    public void setLeftButtonOnClickListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    /**
     * Turns the left button into a back button showing the icon_back string, whose click finishes
     * the given activity.
     */
    public void setLeftButtonAsFinish(final Activity activity) {
        leftButton.setText(R.string.icon_back);
        leftButton.setOnClickListener(v -> activity.finish());
    }

    /**
     * Toggles only the count badge, not the left button.
     */
    public void setLeftItemVisible(boolean visible) {
        leftNum.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftNumText(String text) {
        leftNum.setText(text);
    }

    /**
     * Reads the badge back as a number; text that is not a plain integer, such as "99+" or an
     * unset badge, gives 0.
     */
    public int getLeftNum() {
        try {
            return Integer.parseInt(leftNum.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public void setRightButtonOnClickListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setRightButtonTextVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    public void setRightButtonTextSize(float sp) {
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void changeRightButtonTextColor(int color) {
        rightButton.setTextColor(color);
    }

    public void setRightIntoButtonText(String text) {
        rightIntoButton.setText(text);
    }

    public void setRightButtonIntoOnClickListener(OnClickListener listener) {
        rightIntoButton.setOnClickListener(listener);
    }

    /**
     * The bottom line is a 1dp elevation shadow under the bar; false removes it.
     */
    public void showBottomLine(boolean show) {
        setElevation(show ? UnitUtil.dip2px(1) : 0);
    }
}
