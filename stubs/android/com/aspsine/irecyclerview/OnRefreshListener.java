// Stand-in for IRecyclerView's OnRefreshListener (not served).
package com.aspsine.irecyclerview;

public interface OnRefreshListener {
    void onRefresh();
}
