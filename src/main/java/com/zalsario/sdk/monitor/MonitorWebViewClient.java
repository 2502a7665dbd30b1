/*
 * Reports platform WebView navigation events to SceMonitor, then passes each event to
 * MAAWebViewClient through public maa* methods. onPageStarted saves the URL used to decide which
 * network errors belong to the main page. HTTP error statuses are reported for every request.
 */
package com.zalsario.sdk.monitor;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.albetor.sdk.proxy.MAAWebViewClient;

/**
 * 带有性能监控功能的WebViewClient
 *
 * 用法: 用MonitorWebViewClient替代系统的WebViewClient 即可为应用加上监控功能
 *
 */
public class MonitorWebViewClient extends MAAWebViewClient {
    private static final String logTag = "MonitorWebViewClient";

    private String pageUrl;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Until the first page start this is null, and no network error matches it.
        pageUrl = url;

        SceMonitor.onPageStart(url);
        maaOnPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
        maaOnReceivedError(view, request, error);

        Uri requestUrl = request.getUrl();
        // The match is an exact string comparison, so a request URL written differently from the
        // started URL is not reported, for example one with an added trailing slash.
        String requestUrlStr = requestUrl.toString();

        // only errors of the main page are reported
        if(requestUrlStr.equals(pageUrl))
            SceMonitor.onError(error.getDescription().toString(), error.getErrorCode());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        SceMonitor.onStatus(errorResponse.getStatusCode());
        maaOnReceivedHttpError(view, request, errorResponse);
    }

    /**
     * Overriding these maa* hooks instead of the callbacks changes what runs after the monitor
     * calls without skipping them.
     */
    public void maaOnPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    public void maaOnReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    public void maaOnReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }
}
