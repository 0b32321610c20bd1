// Stand-in for SmartRefreshLayout 1.x (not served): hosts its content; a pull down where the content
// cannot scroll up refreshes, a pull up where it cannot scroll down loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private View header;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing, loading, noMoreData, disableContentWhenLoading;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Unlike SmartRefreshLayout, the header does not follow the finger; it only appears while
     * refreshing, and a load more shows no footer.
     */
    public void setRefreshHeader(PhoenixHeader header) {
        this.header = header;
        header.setVisibility(refreshing ? VISIBLE : GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setPrimaryColorsId(int colorId) {
        header.setBackgroundResource(colorId);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setDisableContentWhenLoading(boolean disable) {
        disableContentWhenLoading = disable;
    }

    public void autoRefresh() {
        if (refreshing || loading) return;
        refreshing = true;
        header.setVisibility(VISIBLE);
        post(() -> refreshListener.onRefresh(this));
    }

    public void finishRefresh() {
        finishRefresh(0);
    }

    public void finishRefresh(int delayed) {
        postDelayed(() -> {
            refreshing = false;
            noMoreData = false;
            header.setVisibility(GONE);
        }, delayed);
    }

    public void finishLoadMore() {
        loading = false;
    }

    public void finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (disableContentWhenLoading && (refreshing || loading)) return true;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && pull(e.getY() - downY) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && !loading) {
            int pull = pull(e.getY() - downY);
            if (pull > 0) {
                autoRefresh();
            } else if (pull < 0) {
                loading = true;
                post(() -> loadMoreListener.onLoadMore(this));
            }
        }
        return true;
    }

    /** 1 for a pull down that refreshes, -1 for a pull up that loads more, else 0. */
    private int pull(float dy) {
        View content = getChildAt(0);
        if (dy > touchSlop && refreshListener != null && !content.canScrollVertically(-1)) return 1;
        if (dy < -touchSlop && loadMoreListener != null && !noMoreData && !content.canScrollVertically(1)) return -1;
        return 0;
    }
}
