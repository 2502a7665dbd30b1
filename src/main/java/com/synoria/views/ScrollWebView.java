/*
 * A WebView that reports each scroll position change to one optional listener, set through
 * setOnScrollChangedListener, passing the new and previous horizontal and vertical offsets.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollWebView extends WebView {
    /**
     * Only one listener is kept; a later set replaces it, and null stops notifications.
     */
    private ScrollChangedListener scrollChangedListener;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class runs first, so the listener is told only after the WebView's own scroll
        // handling.
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollChangedListener != null) {
            scrollChangedListener.onScollChanged(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(ScrollChangedListener scrollChangedListener){
        this.scrollChangedListener = scrollChangedListener;

    }
    public interface ScrollChangedListener{
        public void onScollChanged(int l, int t, int oldl, int oldt);
    }
}
