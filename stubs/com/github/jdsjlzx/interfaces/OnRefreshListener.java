// Stands in for LRecyclerView 1.3's com.github.jdsjlzx.interfaces.OnRefreshListener (not served).
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
