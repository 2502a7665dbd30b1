package com.synoria.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Web view with a thin loading bar along its top edge. The bar follows the page's progress and
 * hides at 100%; if a title view is set, it shows the page's title. A WebChromeClient set by the
 * caller still gets the progress and title calls.
 */
public class ProgressBarWebView extends WebView {

    private final ProgressBar progressBar;
    private TextView titleTextView;
    private WebChromeClient outerChromeClient;

    public ProgressBarWebView(Context context) {
        this(context, null);
    }

    public ProgressBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        addView(progressBar);
        super.setWebChromeClient(new ProgressChromeClient());
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setTitleTextView(TextView titleTextView) {
        this.titleTextView = titleTextView;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        this.outerChromeClient = client;
        super.setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // keeps the bar at the top of the visible area
        progressBar.setTranslationX(l);
        progressBar.setTranslationY(t);
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress >= 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            if (outerChromeClient != null) {
                outerChromeClient.onProgressChanged(view, newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (titleTextView != null && title != null) {
                titleTextView.setText(title);
            }
            if (outerChromeClient != null) {
                outerChromeClient.onReceivedTitle(view, title);
            }
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (outerChromeClient != null) {
                outerChromeClient.onReceivedIcon(view, icon);
            }
            super.onReceivedIcon(view, icon);
        }
    }
}
