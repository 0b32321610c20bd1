/*
 * Binds a list of items to a RecyclerView, inflating one layout for every row and leaving the
 * filling to convert in a subclass. When attached, the adapter registers a scroll listener that
 * keeps isScrolling current, and each bind passes that flag to convert with the item. An optional
 * click listener is set on each row as it is bound and reports the row's position at the moment of
 * the tap.
 */
package com.welnoto.ischool.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter over a list of items, each shown by one layout; convert fills a row.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {
    protected final Context context;
    protected final List<T> list;
    private final int itemLayoutId;
    /**
     * True while the RecyclerView is dragged or settling, false once it is idle.
     */
    private boolean isScrolling;
    private OnItemClickListener listener;
    /**
     * Null until the adapter is attached; it is handed to the click listener as the parent.
     */
    private RecyclerView recyclerView;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position);
    }

    public BaseRecyclerAdapter(Context context, List<T> list, int itemLayoutId) {
        this.context = context;
        this.list = list;
        this.itemLayoutId = itemLayoutId;
    }

    public abstract void convert(BaseRecyclerHolder holder, T item, int position, boolean isScrolling);

    /**
     * Only rows bound after this call get the listener; rows already on screen get it at their
     * next bind.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                // Dragging and settling both count as scrolling; only the idle state clears the
                // flag.
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same layout; attachToRoot is false because RecyclerView adds
        // the row itself.
        return new BaseRecyclerHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseRecyclerHolder holder, int position) {
        if (listener != null) {
            // The position is read when the tap happens, not at bind time, so later inserts and
            // moves are counted; it is NO_POSITION (-1) for a row that has been removed.
            holder.itemView.setOnClickListener(v -> listener.onItemClick(recyclerView, v, holder.getAdapterPosition()));
        }
        // convert gets the flag as it is at bind time; a row bound while the list moves is not
        // rebound when scrolling stops.
        convert(holder, list.get(position), position, isScrolling);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }
}
