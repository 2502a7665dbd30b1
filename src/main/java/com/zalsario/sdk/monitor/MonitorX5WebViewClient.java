/*
 * Sends X5 WebView navigation events to SceMonitor, then to MAAX5WebViewClient through public maa*
 * methods. Network errors are reported only for the URL saved at page start. The status of every
 * HTTP error response is reported, whatever the request.
 */
package com.zalsario.sdk.monitor;

import android.graphics.Bitmap;
import android.net.Uri;

import com.albetor.sdk.proxy.MAAX5WebViewClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

public class MonitorX5WebViewClient extends MAAX5WebViewClient {
    private static final String logTag = "MonitorX5WebViewClient";

    private String pageUrl;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Overwritten on each page start, so after a new navigation, errors from the earlier page
        // no longer match.
        pageUrl = url;

        SceMonitor.onPageStart(url);
        maaOnPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Here super runs before the report, whereas onPageStarted and onReceivedHttpError report
        // first.
        maaOnReceivedError(view, request, error);

        Uri requestUrl = request.getUrl();
        // Before any page start pageUrl is null and equals returns false, so nothing is reported.
        // A URL that differs only in form, such as a trailing slash, is also not reported.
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
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }
}
