// Stands in for SmartRefreshLayout 1.1's com.scwang.smartrefresh.layout.api.RefreshHeader (not served): a view shown above the content.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshHeader {
    View getView();

    /** Follows the layout's state, e.g. to change its text. */
    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
