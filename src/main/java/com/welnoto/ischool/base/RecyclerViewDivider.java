/*
 * Draws a one-pixel gray line after every visible RecyclerView item. getItemOffsets reserves a 1
 * px strip below each item, or to its right for any orientation other than 0, and onDraw paints
 * exactly that strip, so the line does not cover item content.
 */
package com.welnoto.ischool.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;

/**
 * A 1 px line after each item: below it for orientation 0 (horizontal lines), else beside it.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    /**
     * Its colour is set once, in the constructor, from R.color.gray4.
     */
    private final Paint paint = new Paint();
    private final boolean horizontal;

    public RecyclerViewDivider(Context context, int orientation) {
        paint.setColor(ContextCompat.getColor(context, R.color.gray4));
        // Only 0 gives lines under items; any other value gives lines to the right.
        horizontal = orientation == 0;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Example: with orientation 0 each item gets outRect (0, 0, 0, 1), which pushes the next
        // item down by one pixel.
        outRect.set(0, 0, horizontal ? 0 : 1, horizontal ? 1 : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the children currently laid out are visited, so the cost grows with visible items,
        // not with the adapter's size.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (horizontal) {
                // Example: a child with left 0, right 720 and bottom 200 gets the rectangle from
                // (0, 200) to (720, 201), the strip its offset reserved.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + 1, child.getBottom(), paint);
            }
        }
    }
}
