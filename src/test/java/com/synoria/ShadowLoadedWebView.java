package com.synoria;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's web view with the progress a real one reports: a page it was asked to load
 * counts as fully loaded (100), as it is when its page-finished callback runs.
 */
@Implements(WebView.class)
public class ShadowLoadedWebView extends ShadowWebView {

    @Implementation
    protected int getProgress() {
        return getLastLoadedUrl() == null ? 0 : 100;
    }
}
