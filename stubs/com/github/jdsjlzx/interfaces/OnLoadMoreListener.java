// Stands in for LRecyclerView 1.3's com.github.jdsjlzx.interfaces.OnLoadMoreListener (not served).
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
