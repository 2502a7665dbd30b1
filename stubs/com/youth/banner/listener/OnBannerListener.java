// Stands in for Banner 1.4's com.youth.banner.listener.OnBannerListener (not served): a page was tapped.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
