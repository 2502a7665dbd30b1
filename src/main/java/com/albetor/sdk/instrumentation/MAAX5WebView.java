package com.albetor.sdk.instrumentation;

import android.content.Context;

import com.albetor.sdk.proxy.MAAX5WebViewClient;
import com.albetor.sdk.reflect.DeviceInfo;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class MAAX5WebView extends WebView {
    private static final String logTag = DeviceInfo.resolveLogTag("");

    public MAAX5WebView(Context context) {
        super(context);
    }

    /**
     * Before loading, the marker suffix is stripped from the user agent and the client is told
     * this load came through loadDataWithBaseURL. Any failure here is logged and the load still
     * goes ahead.
     */
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        try {
            WebViewClient webViewClient = getWebViewClient();
            if (webViewClient == null) {
                DeviceInfo.infoSecure(logTag, "MAAX5WebView WebViewClient is null");
            } else {
                if (webViewClient instanceof MAAX5WebViewClient) {
                    X5WebViewInstrumentation.resetX5WebViewUserAgent(this);
                    // the reset user agent is read but not used
                    getSettings().getUserAgentString();
                    ((MAAX5WebViewClient)webViewClient).setLoadDataWithBaseURL(true);
                } else {
                    DeviceInfo.infoSecure(logTag, "x5WebViewClient not extend MAAWebViewClient");
                }

            }
        } catch (Exception e) {
            DeviceInfo.errorThrowable(logTag, e);
        }

        // Always reached, whether or not the client is the MAA client and whether or not the setup
        // threw.
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
