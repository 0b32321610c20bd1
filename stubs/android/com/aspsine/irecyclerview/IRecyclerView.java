// Stand-in for IRecyclerView (not served): a RecyclerView with a pull-to-refresh header above the
// items and the load-more footer of app:loadMoreFooterLayout below them.
package com.aspsine.irecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class IRecyclerView extends RecyclerView {
    private static final int HEADER = Integer.MIN_VALUE, FOOTER = Integer.MIN_VALUE + 1;
    private final FrameLayout headerContainer, footerContainer;
    private View loadMoreFooter, refreshHeader;
    private RefreshTrigger trigger;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private float downY;

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerContainer = container(0);
        footerContainer = container(LayoutParams.WRAP_CONTENT);
        // The app declares the attr loadMoreFooterLayout for its layouts.
        int attr = getResources().getIdentifier("loadMoreFooterLayout", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        int footerLayout = a.getResourceId(0, 0);
        a.recycle();
        if (footerLayout != 0) {
            loadMoreFooter = LayoutInflater.from(context).inflate(footerLayout, footerContainer, false);
            footerContainer.addView(loadMoreFooter);
        }
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                if (state == SCROLL_STATE_IDLE && loadMoreListener != null && !refreshing && !canScrollVertically(1)) {
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    private FrameLayout container(int height) {
        FrameLayout container = new FrameLayout(getContext());
        container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        return container;
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooter;
    }

    public void setRefreshHeaderView(View header) {
        trigger = (RefreshTrigger) header;
        refreshHeader = header;
        headerContainer.addView(header);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setIAdapter(Adapter adapter) {
        setAdapter(new Wrapper(adapter));
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing == this.refreshing) return;
        this.refreshing = refreshing;
        if (refreshing) {
            if (headerContainer.getLayoutParams().height == 0) {
                trigger.onStart(true, refreshHeader.getMeasuredHeight(), refreshHeader.getMeasuredHeight());
            }
            setHeaderHeight(LayoutParams.WRAP_CONTENT);
            trigger.onRefresh();
            refreshListener.onRefresh();
        } else {
            trigger.onComplete();
            setHeaderHeight(0);
            trigger.onReset();
        }
    }

    private void setHeaderHeight(int height) {
        headerContainer.getLayoutParams().height = height;
        headerContainer.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (trigger == null || refreshListener == null || refreshing) return super.onTouchEvent(e);
        int pulled = headerContainer.getLayoutParams().height;
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && headerContainer.getParent() != null && headerContainer.getTop() >= 0) {
            int moved = Math.max(0, (int) (e.getY() - downY) / 2);
            if (moved > 0 || pulled > 0) {
                if (pulled == 0) trigger.onStart(false, refreshHeader.getMeasuredHeight(), refreshHeader.getMeasuredHeight());
                setHeaderHeight(moved);
                trigger.onMove(false, false, moved);
                return true;
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pulled > 0) {
            trigger.onRelease();
            if (pulled >= refreshHeader.getMeasuredHeight()) {
                setRefreshing(true);
            } else {
                setHeaderHeight(0);
                trigger.onReset();
            }
            return true;
        }
        return super.onTouchEvent(e);
    }

    /** The app's adapter between the refresh header (position 0) and the load-more footer (last). */
    private class Wrapper extends Adapter<ViewHolder> {
        private final Adapter inner;

        Wrapper(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + 1, count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start + 1, count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + 1, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + 1, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Only two rows are added here, the refresh header and the load-more footer. The
            // library's wrapper also has containers for header and footer views the app adds, so
            // it counts four extra rows.
            return inner.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return HEADER;
            return position == getItemCount() - 1 ? FOOTER : inner.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            if (type == HEADER) return new ViewHolder(headerContainer) {};
            if (type == FOOTER) return new ViewHolder(footerContainer) {};
            return inner.onCreateViewHolder(parent, type);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            onBindViewHolder(holder, position, Collections.emptyList());
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (holder.itemView != headerContainer && holder.itemView != footerContainer) {
                inner.onBindViewHolder(holder, position - 1, payloads);
            }
        }
    }
}
