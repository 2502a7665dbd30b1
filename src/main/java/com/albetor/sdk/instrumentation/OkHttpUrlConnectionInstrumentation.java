package com.albetor.sdk.instrumentation;

import com.albetor.sdk.proxy.ProxyManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class OkHttpUrlConnectionInstrumentation {
    public OkHttpUrlConnectionInstrumentation() {
    }

    /**
     * The proxy is applied to the factory's client before opening. Blacklisted URLs pass a null
     * proxy. An HTTPS connection is wrapped in HttpsURLConnectionExtension only when applyProxy
     * returns true.
     */
    public static HttpURLConnection open(OkUrlFactory okUrlFactory, URL url) {
        boolean midPart = false;
        if (okUrlFactory != null) {
            OkHttpClient clone = okUrlFactory.client();
            Proxy httpProxy = ProxyManager.getInstance().isInBlackList(url.toString()) ? null : InstrumentationUtils.getHttpProxy();
            midPart = OkHttpInstrumentation.applyProxy(clone, httpProxy);
        }

        HttpURLConnection connection = okUrlFactory.open(url);
        return midPart && connection instanceof HttpsURLConnection ? new HttpsURLConnectionExtension((HttpsURLConnection)connection) : connection;
    }
}
