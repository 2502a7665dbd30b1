// Stands in for com.pulltorefresh.library.ILoadingLayout (an unpublished fork of Android-PullToRefresh): the texts of a refresh header or footer.
package com.pulltorefresh.library;

public interface ILoadingLayout {
    /** Shown while pulling, before the release point. */
    void setPullLabel(CharSequence pullLabel);

    /** Shown while refreshing. */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Shown once a release would start a refresh. */
    void setReleaseLabel(CharSequence releaseLabel);
}
