// Stand-in for IRecyclerView's OnLoadMoreListener (not served).
package com.aspsine.irecyclerview;

public interface OnLoadMoreListener {
    void onLoadMore();
}
