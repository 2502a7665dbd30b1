package com.albetor.sdk.instrumentation;

import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albetor.sdk.proxy.MAAWebViewClient;
import com.albetor.sdk.proxy.ProxyManager;
import com.albetor.sdk.reflect.CertUtil;
import com.albetor.sdk.reflect.DeviceInfo;

/**
 * Replacements for the WebView calls of the app's screens. A MAAWebViewClient marks the
 * WebView's user agent while its traffic goes through the proxy.
 */
public final class WebviewInstrumentation {
    private static final String TAG = DeviceInfo.resolveLogTag("");

    private WebviewInstrumentation() {
    }

    public static void setWebViewClient(WebView webView, WebViewClient client) {
        ProxyManager.getInstance().refresh();
        if (client instanceof MAAWebViewClient) {
            boolean viaProxy = ProxyManager.getInstance().isProxyEnabled();
            if (viaProxy) {
                CertUtil.setupUserAgent(webView);
            }
            ((MAAWebViewClient) client).setMarkedWebview(viaProxy);
        } else if (client != null) {
            DeviceInfo.infoSecure(TAG, "WebViewClient not extend MAAWebViewClient");
        }
        webView.setWebViewClient(client);
    }

    /**
     * A real page load lets the client mark the user agent again; javascript: URLs run in the
     * current page and change nothing.
     */
    public static void loadUrl(WebView webView, String url) {
        if (url != null && !url.startsWith("javascript:")) {
            WebViewClient client = clientOf(webView);
            if (client instanceof MAAWebViewClient) {
                ((MAAWebViewClient) client).setLoadDataWithBaseURL(false);
            }
        }
        webView.loadUrl(url);
    }

    /**
     * Local content does not go through the proxy, so the marker is removed first.
     */
    public static void loadDataWithBaseURL(WebView webView, String baseUrl, String data, String mimeType,
                                           String encoding, String historyUrl) {
        WebViewClient client = clientOf(webView);
        if (client instanceof MAAWebViewClient) {
            CertUtil.resetUserAgent(webView);
            ((MAAWebViewClient) client).setLoadDataWithBaseURL(true);
        }
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    private static WebViewClient clientOf(WebView webView) {
        return Build.VERSION.SDK_INT >= 26 ? webView.getWebViewClient() : null;
    }
}
