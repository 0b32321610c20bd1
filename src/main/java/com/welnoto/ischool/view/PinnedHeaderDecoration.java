/*
 * Draws a copy of a section header over the top of a RecyclerView after its rows are drawn. Each
 * draw walks back from the first visible row to the nearest position whose type has a registered
 * creator that agrees. A fresh view holder for that position is then bound, laid out at the top at
 * the list's width, and drawn onto the canvas. When no row qualifies, nothing is drawn.
 */
package com.welnoto.ischool.view;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps a header row at the top of a list while its section scrolls under it: the nearest row at
 * or above the first visible one whose view type is registered and whose creator agrees.
 */
public class PinnedHeaderDecoration extends RecyclerView.ItemDecoration {
    public interface PinnedHeaderCreator {
        boolean create(RecyclerView parent, int adapterPosition);
    }

    /**
     * Keyed by view type; registering a type again replaces its creator.
     */
    private final SparseArray<PinnedHeaderCreator> creators = new SparseArray<>();

    public void registerTypePinnedHeader(int type, PinnedHeaderCreator creator) {
        creators.put(type, creator);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        // If the first child has no adapter position, getChildAdapterPosition returns NO_POSITION
        // (-1) and the loop ends without drawing.
        for (int position = parent.getChildAdapterPosition(parent.getChildAt(0)); position >= 0; position--) {
            int type = adapter.getItemViewType(position);
            PinnedHeaderCreator creator = creators.get(type);
            if (creator != null && creator.create(parent, position)) {
                // A new holder is created and bound on every draw, so the pinned header is never
                // the live row itself. It is measured at exactly the list width with an
                // unspecified height.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, type);
                adapter.bindViewHolder(holder, position);
                View header = holder.itemView;
                header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                header.layout(0, 0, parent.getWidth(), header.getMeasuredHeight());
                header.draw(c);
                return;
            }
        }
    }
}
