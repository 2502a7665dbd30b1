/*
 * An X5 (Tencent smtt) WebView client that mirrors the stock-WebView client. On each of the three
 * shouldInterceptRequest overloads it posts a task that sets or resets the X5 user agent when
 * ProxyManager's proxy state differs from the markedWebview flag. setLoadDataWithBaseURL turns the
 * check off. SSL errors pass through handleReceivedSslError, which proceeds when
 * CertUtil.isCertTrusted accepts the certificate and otherwise calls the superclass through
 * maaOnReceivedSslError. Every default behaviour sits behind a public maa-prefixed method so a
 * subclass can replace it while keeping the user-agent and certificate logic.
 */
package com.albetor.sdk.proxy;

import android.os.Bundle;

import com.albetor.sdk.instrumentation.X5WebViewInstrumentation;
import com.albetor.sdk.reflect.CertUtil;
import com.albetor.sdk.reflect.DeviceInfo;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class MAAX5WebViewClient extends WebViewClient {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    /**
     * Tracks the user-agent state last requested for the view; it is flipped when a task is
     * posted, before the task has run.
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
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        updateUserAgent(view);
        return maaShouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        updateUserAgent(view);
        return maaShouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, Bundle bundle) {
        // The Bundle overload gets the same user-agent check as the other two, so every
        // interception path keeps the flag current.
        updateUserAgent(view);
        return maaShouldInterceptRequest(view, request, bundle);
    }

    public WebResourceResponse maaShouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    public WebResourceResponse maaShouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Passes the Bundle through unchanged to the X5 superclass.
     */
    public WebResourceResponse maaShouldInterceptRequest(WebView view, WebResourceRequest request, Bundle bundle) {
        return super.shouldInterceptRequest(view, request, bundle);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Kept as a thin override so the certificate decision can also be reached through the
        // public handleReceivedSslError.
        handleReceivedSslError(view, handler, error);
    }

    public void maaOnReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    /**
     * Skipped entirely while loadingDataWithBaseUrl is set, which leaves both the flag and the
     * user agent as they were.
     */
    private void updateUserAgent(WebView view) {
        if (loadingDataWithBaseUrl) {
            return;
        }
        ProxyManager proxyManager = ProxyManager.getInstance();
        if (proxyManager.isProxyEnabled()) {
            // Example: proxy enabled and flag false posts an enable task once; requests after that
            // post nothing until the proxy turns off, which posts one reset task.
            if (!markedWebview) {
                ProxyUtils.post(new X5UserAgentTask(view, true));
                markedWebview = true;
            }
        } else {
            if (markedWebview) {
                ProxyUtils.post(new X5UserAgentTask(view, false));
                markedWebview = false;
            }
        }
    }

    public void handleReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // The certificate comes from the X5 SslError rather than android.net.http, but the same
        // CertUtil check decides it.
        if (CertUtil.isCertTrusted(sslError.getCertificate())) {
            DeviceInfo.info(TAG, "X5WebView onReceivedSslError: cert is ok");
            sslErrorHandler.proceed();
        } else {
            DeviceInfo.info(TAG, "X5WebView onReceivedSslError: cert is ng");
            // The rejected case falls back to X5's default handling through the overridable hook.
            maaOnReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }

    /**
     * Posted through ProxyUtils; run calls X5WebViewInstrumentation's setup or reset depending on
     * the captured boolean.
     */
    static final class X5UserAgentTask implements Runnable {
        private WebView webView;
        private boolean enable;

        X5UserAgentTask(WebView webView, boolean enable) {
            this.enable = enable;
            this.webView = webView;
        }

        @Override
        public final void run() {
            if (enable) {
                X5WebViewInstrumentation.setupX5WebViewUserAgent(webView);
            } else {
                X5WebViewInstrumentation.resetX5WebViewUserAgent(webView);
            }
        }
    }
}
