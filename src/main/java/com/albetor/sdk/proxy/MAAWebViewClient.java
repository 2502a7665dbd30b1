/*
 * A WebView client that, on each intercepted request, switches the view's user agent to match
 * whether ProxyManager reports the proxy as enabled. An SSL error goes ahead when
 * CertUtil.isCertTrusted accepts the certificate. The markedWebview flag records the state last
 * requested, so a toggle task is posted only when the proxy state flips, and
 * setLoadDataWithBaseURL suspends the check. Each callback hands its default work to a public
 * maa-prefixed method that calls the WebViewClient superclass, so subclasses can replace those
 * hooks and keep the user-agent logic.
 */
package com.albetor.sdk.proxy;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albetor.sdk.reflect.CertUtil;
import com.albetor.sdk.reflect.DeviceInfo;

public class MAAWebViewClient extends WebViewClient {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    /**
     * Set as soon as a toggle task is posted, not when it runs; setMarkedWebview overwrites it
     * directly and so decides whether the next interception posts anything.
     */
    private boolean markedWebview = false;
    private boolean loadingDataWithBaseUrl = false;

    public void setMarkedWebview(boolean markedWebview) {
        this.markedWebview = markedWebview;
    }

    // While set, the user agent is left untouched on request interception.
    public void setLoadDataWithBaseURL(boolean loadDataWithBaseUrl) {
        this.loadingDataWithBaseUrl = loadDataWithBaseUrl;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        final SslCertificate cert = error.getCertificate();
        // An accepted certificate proceeds without the superclass being called; any other goes to
        // maaOnReceivedSslError, which by default runs WebViewClient's own handling.
        if (CertUtil.isCertTrusted(cert)) {
            DeviceInfo.info(TAG, "onReceivedSslError: cert is ok");
            handler.proceed();
        } else {
            DeviceInfo.info(TAG, "onReceivedSslError: cert is ng");
            maaOnReceivedSslError(view, handler, error);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The user-agent check runs before the request is handed on, for every resource request,
        // not just page loads.
        updateUserAgent(view);
        return maaShouldInterceptRequest(view, url);
    }

    /**
     * shouldInterceptRequest is called on a WebView background thread, so the change is wrapped in
     * a task for ProxyUtils.post rather than applied here.
     */
    private void updateUserAgent(WebView view) {
        if (loadingDataWithBaseUrl) {
            return;
        }
        ProxyManager proxyManager = ProxyManager.getInstance();
        if (proxyManager.isProxyEnabled()) {
            // Example: proxy on with the flag false posts an enable task and sets the flag, so
            // later requests post nothing until the proxy turns off and a reset task is posted.
            if (!markedWebview) {
                ProxyUtils.post(new ProxyToggleTask(view, true));
                markedWebview = true;
            }
        } else {
            if (markedWebview) {
                ProxyUtils.post(new ProxyToggleTask(view, false));
                markedWebview = false;
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        updateUserAgent(view);
        return maaShouldInterceptRequest(view, request);
    }

    public WebResourceResponse maaShouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    public void maaOnReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    public WebResourceResponse maaShouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * Captures the view and the direction at posting time; run picks CertUtil's setup or reset
     * user-agent call from that boolean.
     */
    static final class ProxyToggleTask implements Runnable {
        private WebView webView;
        private boolean enable;

        ProxyToggleTask(WebView webView, boolean enable) {
            this.enable = enable;
            this.webView = webView;
        }

        @Override
        public final void run() {
            if (enable) {
                CertUtil.setupUserAgent(webView);
            } else {
                CertUtil.resetUserAgent(webView);
            }
        }
    }
}
