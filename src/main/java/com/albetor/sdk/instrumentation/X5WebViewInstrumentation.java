package com.albetor.sdk.instrumentation;

import android.text.TextUtils;

import com.albetor.sdk.proxy.MAAX5WebViewClient;
import com.albetor.sdk.proxy.ProxyManager;
import com.albetor.sdk.reflect.DeviceInfo;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebViewInstrumentation {
    private static final String logTag = "MAA.X5WebViewInstrumentatio";

    /**
     * The client is marked only while the proxy is active, and only then does the user agent get
     * the marker suffix. A client that is not a MAAX5WebViewClient is logged but still installed
     * unchanged.
     */
    public static void setWebViewClient(WebView webView, WebViewClient webViewClient) {
        ProxyManager.getInstance().refresh();
        if (!(webViewClient instanceof MAAX5WebViewClient)) {
            DeviceInfo.errorSecure(logTag,"x5WebViewClient not extend MAAWebViewClient");
        } else {
            if (ProxyManager.getInstance().isProxyActive()) {
                setupX5WebViewUserAgent(webView);
                ((MAAX5WebViewClient)webViewClient).setMarkedWebview(true);
            } else {
                ((MAAX5WebViewClient)webViewClient).setMarkedWebview(false);
            }

        }

        webView.setWebViewClient(webViewClient);
    }

    /**
     * The marker is appended only once. An empty agent becomes "Maa-Proxy" plus the marker, which
     * resetX5WebViewUserAgent turns back into an empty string.
     */
    public static void setupX5WebViewUserAgent(WebView webView) {
        String userAgent = webView.getSettings().getUserAgentString();
        if (TextUtils.isEmpty(userAgent)) {
            webView.getSettings().setUserAgentString("Maa-Proxyx-via-maa-tls");
        } else if (!userAgent.endsWith("x-via-maa-tls")) {
            userAgent = userAgent + "x-via-maa-tls";
            webView.getSettings().setUserAgentString(userAgent);
        }
    }

    /**
     * Removes every occurrence of the marker. If only "Maa-Proxy" is left (compared
     * case-insensitively), the agent is set to empty, undoing the fallback in
     * setupX5WebViewUserAgent.
     */
    public static void resetX5WebViewUserAgent(WebView webView) {
        String userAgent = webView.getSettings().getUserAgentString();
        if (userAgent != null && userAgent.contains("x-via-maa-tls")) {
            userAgent = userAgent.replace("x-via-maa-tls", "");
            if (userAgent.equalsIgnoreCase("Maa-Proxy")) {
                userAgent = "";
            }

            webView.getSettings().setUserAgentString(userAgent);
        }
    }
}
