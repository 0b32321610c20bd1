// Stand-in for WaveSideBar (not served): the index letters down the side; touching one reports it.
package com.nanchen.wavesidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WaveSideBarView extends View {
    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] items = {};
    private int current = -1;
    private OnSelectIndexItemListener listener;

    public WaveSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndexItems(String... items) {
        this.items = items;
        invalidate();
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    /**
     * Only the letters are drawn, spaced evenly down the height; unlike WaveSideBar, touching
     * draws no wave or bubble.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = (float) getHeight() / items.length;
        for (int i = 0; i < items.length; i++) {
            float baseline = itemHeight * (i + 0.5f) - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(items[i], getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || items.length == 0) {
            current = -1;
            return true;
        }
        int index = Math.max(0, Math.min(items.length - 1, (int) (e.getY() * items.length / getHeight())));
        if (index != current) {
            current = index;
            if (listener != null) listener.onSelectIndexItem(items[index]);
        }
        return true;
    }
}
