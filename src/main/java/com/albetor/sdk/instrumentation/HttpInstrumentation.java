package com.albetor.sdk.instrumentation;

import com.albetor.sdk.debugging.DebugSettings;
import com.albetor.sdk.proxy.ProxyManager;
import com.albetor.sdk.reflect.DeviceInfo;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Replacement for URL.openConnection(): the connection goes through the SDK's proxy while one is
 * active, unless the URL is filtered out.
 */
public final class HttpInstrumentation {
    private static final String TAG = DeviceInfo.resolveLogTag("");

    private HttpInstrumentation() {
    }

    public static URLConnection openConnection(URL url) throws IOException {
        Proxy proxy = null;
        if (DebugSettings.Holder.INSTANCE.isUrlConnectionProxyEnabled() && !InstrumentationUtils.shouldBypassUrl(url)) {
            proxy = InstrumentationUtils.getHttpProxy();
        }
        if (proxy == null) {
            return url.openConnection();
        }
        if (InstrumentationUtils.isHttps(url.getProtocol())) {
            // HTTPS can only go through the proxy when its certificate is trusted
            if (!ProxyManager.getInstance().isCustomCertEnabled()) {
                return url.openConnection();
            }
            URL rebuilt = new URL(InstrumentationUtils.rebuildUrlForHandshake(url.toString()));
            URLConnection connection = rebuilt.openConnection(proxy);
            if (connection instanceof HttpsURLConnection) {
                return new HttpsURLConnectionExtension((HttpsURLConnection) connection, url);
            }
            return connection;
        }
        DeviceInfo.debugFormat(TAG, "open %s via proxy", url.getHost());
        return url.openConnection(proxy);
    }
}
