// Stands in for SmartRefreshLayout 1.1's com.scwang.smartrefresh.layout.api.RefreshFooter (not served): a view shown below the content.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshFooter {
    View getView();

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);

    /** Shows or hides the "no more data" look. */
    void setNoMoreData(boolean noMoreData);
}
