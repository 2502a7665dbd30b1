package com.albetor.sdk.instrumentation;

import com.albetor.sdk.debugging.DebugSettings;
import com.squareup.okhttp.OkHttpClient;

import java.net.Proxy;

/**
 * Proxy handling for OkHttp 2 clients, which are configured in place.
 */
final class OkHttpInstrumentation {
    private OkHttpInstrumentation() {
    }

    /**
     * Sets the proxy on a client that has none of its own and reports whether requests go through
     * the SDK's proxy. A proxy the app set itself is kept unless it is the SDK's; that one is
     * cleared when proxy is null.
     */
    static boolean applyProxy(OkHttpClient client, Proxy proxy) {
        Proxy clientProxy = client.getProxy();
        boolean setByApp = (clientProxy != null && !clientProxy.equals(Proxy.NO_PROXY)) || client.getProxySelector() != null;
        if (!setByApp) {
            if (proxy != null && DebugSettings.Holder.INSTANCE.isOkHttp2ProxyEnabled()) {
                client.setProxy(proxy);
                return true;
            }
            return false;
        }
        if (clientProxy != null && InstrumentationUtils.isMaaProxy(clientProxy, false)) {
            if (proxy == null) {
                client.setProxy(Proxy.NO_PROXY);
                return false;
            }
            return true;
        }
        return false;
    }
}
