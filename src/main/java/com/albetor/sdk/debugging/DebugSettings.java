package com.albetor.sdk.debugging;

/**
 * Switches of the SDK's debug screen. They hold for the running process: which clients may use
 * the proxy, whether the SDK is closed altogether, and whether web pages are monitored.
 */
public final class DebugSettings {
    private volatile boolean webViewProxyEnabled = true;
    private volatile boolean urlConnectionProxyEnabled = true;
    private volatile boolean apacheClientProxyEnabled = true;
    private volatile boolean commonClientProxyEnabled = true;
    private volatile boolean okHttp2ProxyEnabled = true;
    private volatile boolean okHttp3ProxyEnabled = true;
    private volatile boolean sdkClosed = false;
    private volatile boolean webMonitorEnabled = true;

    private DebugSettings() {
    }

    public static final class Holder {
        public static final DebugSettings INSTANCE = new DebugSettings();

        private Holder() {
        }
    }

    public boolean isWebViewProxyEnabled() {
        return webViewProxyEnabled;
    }

    public void setWebViewProxyEnabled(boolean enabled) {
        webViewProxyEnabled = enabled;
    }

    public boolean isUrlConnectionProxyEnabled() {
        return urlConnectionProxyEnabled;
    }

    public void setUrlConnectionProxyEnabled(boolean enabled) {
        urlConnectionProxyEnabled = enabled;
    }

    public boolean isApacheClientProxyEnabled() {
        return apacheClientProxyEnabled;
    }

    public void setApacheClientProxyEnabled(boolean enabled) {
        apacheClientProxyEnabled = enabled;
    }

    public boolean isCommonClientProxyEnabled() {
        return commonClientProxyEnabled;
    }

    public void setCommonClientProxyEnabled(boolean enabled) {
        commonClientProxyEnabled = enabled;
    }

    public boolean isOkHttp2ProxyEnabled() {
        return okHttp2ProxyEnabled;
    }

    public void setOkHttp2ProxyEnabled(boolean enabled) {
        okHttp2ProxyEnabled = enabled;
    }

    public boolean isOkHttp3ProxyEnabled() {
        return okHttp3ProxyEnabled;
    }

    public void setOkHttp3ProxyEnabled(boolean enabled) {
        okHttp3ProxyEnabled = enabled;
    }

    public boolean isSdkClosed() {
        return sdkClosed;
    }

    public void setSdkClosed(boolean closed) {
        sdkClosed = closed;
    }

    public boolean isWebMonitorEnabled() {
        return webMonitorEnabled;
    }

    public void setWebMonitorEnabled(boolean enabled) {
        webMonitorEnabled = enabled;
    }
}
