// Stands in for SmartRefreshLayout 1.1's com.scwang.smartrefresh.layout.constant.RefreshState (not served).
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish, PullDownCanceled,
    PullUpToLoad, ReleaseToLoad, Loading, LoadFinish, PullUpCanceled
}
