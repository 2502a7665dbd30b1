package com.albetor.sdk.instrumentation;

import android.util.SparseArray;

import com.albetor.sdk.proxy.ProxyManager;
import com.albetor.sdk.reflect.CertUtil;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.stats.RequestStats;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Call.Factory;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.OkHttpClient.Builder;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Replacement entry points for OkHttp 3 client creation and calls. They route traffic through the
 * current proxy address and record response stats.
 */
public class OkHttp3Instrumentation {
    private static final String logTag = DeviceInfo.resolveLogTag("");
    private static final String userAgentMarker = "maa-http-ok";
    private static final String websocketUpgrade = "websocket";
    /**
     * Keys are "host:port" strings. Access is guarded by locking the map itself.
     */
    private static final HashMap<String, Boolean> verifiedHosts = new HashMap();
    /**
     * Keyed by the factory's hashCode, so distinct factories with equal hash codes share one slot
     * and the first one stays. SparseArray is not thread-safe, so every access locks the array.
     */
    private static final SparseArray<SSLSocketFactory> customSslFactories = new SparseArray();

    public static Builder newOkHttpClientBuilder() {
        Builder builder = new Builder();
        Proxy proxy = InstrumentationUtils.getHttpProxy();
        if (proxy != null) {
            builder.proxy(proxy);
        }

        return builder;
    }

    public static OkHttpClient newOkHttpClient() {
        Builder builder = new Builder();
        Proxy proxy = InstrumentationUtils.getHttpProxy();
        if (proxy != null) {
            builder.proxy(proxy);
        }

        return builder.build();
    }

    /**
     * Every factory the app sets is remembered here, so setupSsl can tell an app-supplied factory
     * apart when it logs.
     */
    public static Builder sslSocketFactory(Builder builder, SSLSocketFactory sslSocketFactory) {
        Builder builderResult = builder.sslSocketFactory(sslSocketFactory);
        synchronized(customSslFactories) {
            if (customSslFactories.get(sslSocketFactory.hashCode()) == null) {
                customSslFactories.put(sslSocketFactory.hashCode(), sslSocketFactory);
            }
            return builderResult;
        }
    }

    /**
     * Order matters. The user agent is marked first (plain HTTP only), then the proxy decision is
     * made, and TLS setup runs only if the client ends up proxied. Non-proxied HTTPS keeps the
     * app's own TLS settings.
     */
    public static Call newCall(OkHttpClient client, Request request) {
        if (client != null && request != null) {
            if (!request.isHttps()) {
                String ua = request.header("User-Agent");
                if (ua == null) {
                    // Example: a missing header gives "Maa-Proxymaa-http-ok", and "app/1.0" gives
                    // "app/1.0maa-http-ok". A header that already holds the marker is kept as is.
                    ua = "Maa-Proxy" + userAgentMarker;
                } else if (!ua.contains(userAgentMarker)) {
                    ua = ua + userAgentMarker;
                }

                // The header is removed before it is added, so the request carries exactly one
                // User-Agent.
                request = request.newBuilder().removeHeader("User-Agent").addHeader("User-Agent", ua).build();
            }

            ProxySetupResult proxyResult;
            // WebSocket upgrades and blacklisted URLs are sent without our proxy. A proxy the app
            // set itself that is not ours is left untouched in every branch.
            if (websocketUpgrade.equalsIgnoreCase(request.header("Upgrade"))) {
                DeviceInfo.infoSecure(logTag, "This is websocket request, bypass");
                proxyResult = applyProxy(client, null);
            } else if (ProxyManager.getInstance().isInBlackList(request.url().toString())) {
                DeviceInfo.infoFormat(logTag, "blackList contains %s", new Object[]{request.url().toString()});
                proxyResult = applyProxy(client, null);
            } else {
                proxyResult = applyProxy(client, InstrumentationUtils.getHttpProxy());
            }

            // The interceptor goes onto a builder derived from the client, so the caller's client
            // is not changed.
            proxyResult.builder.addInterceptor(new MaaOkHttp3Interceptor(proxyResult.proxied));
            if (proxyResult.proxied) {
                SSLSetupResult sslResult = setupSsl(proxyResult.builder.build(), request);
                return sslResult.client.newCall(sslResult.request);
            } else {
                DeviceInfo.warnSecure(logTag, "newCall not set proxy");
                return proxyResult.builder.build().newCall(request);
            }
        } else {
            return client.newCall(request);
        }
    }

    public static Call newFactoryCall(Factory factory, Request request) {
        DeviceInfo.infoSecure(logTag, "newFactoryCall invoke");
        if (factory != null && request != null) {
            return !(factory instanceof OkHttpClient) ? factory.newCall(request) : newCall((OkHttpClient) factory, request);
        } else {
            return factory.newCall(request);
        }
    }

    private static ProxySetupResult setupProxyForRequest(OkHttpClient client, Request request) {
        if (websocketUpgrade.equalsIgnoreCase(request.header("Upgrade"))) {
            DeviceInfo.infoSecure(logTag, "This is websocket request, bypass");
            return applyProxy(client, null);
        } else if (ProxyManager.getInstance().isInBlackList(request.url().toString())) {
            DeviceInfo.infoFormat(logTag, "blackList contains %s", new Object[]{request.url().toString()});
            return applyProxy(client, null);
        } else {
            return applyProxy(client, InstrumentationUtils.getHttpProxy());
        }
    }

    /**
     * Returns a builder derived from the client, plus whether requests will go through our proxy.
     * A proxy or selector the app set itself wins unless it is one of ours. In that case a null
     * target clears it to NO_PROXY, and a non-null target keeps the existing one rather than
     * replacing it.
     */
    static ProxySetupResult applyProxy(OkHttpClient client, Proxy proxy) {
        Builder builder = client.newBuilder();
        Proxy clientProxy = client.proxy();
        ProxySelector proxySelector = client.proxySelector();
        // NO_PROXY counts as unset, so a client explicitly set to NO_PROXY still receives our
        // proxy.
        boolean proxySetByCode = clientProxy != null && !clientProxy.equals(Proxy.NO_PROXY) || proxySelector != null;
        if (!proxySetByCode) {
            if (proxy != null) {
                builder.proxy(proxy);
                return new ProxySetupResult(builder, true);
            } else {
                return new ProxySetupResult(builder, false);
            }
        } else {
            boolean targetIsNull = proxy == null;
            if (clientProxy != null) {
                if (InstrumentationUtils.isMaaProxy(clientProxy, false)) {
                    if (targetIsNull) {
                        DeviceInfo.infoSecure(logTag, "clearProxy");
                        builder.proxy(Proxy.NO_PROXY);
                        return new ProxySetupResult(builder, false);
                    } else {
                        return new ProxySetupResult(builder, true);
                    }
                } else {
                    DeviceInfo.infoSecure(logTag, "Found proxy, but not maa proxy: " + clientProxy.toString());
                    return new ProxySetupResult(builder, false);
                }
            } else {
                // The selector is probed with one fixed http URI, so a selector that answers
                // differently per host is judged by that single answer.
                List<Proxy> proxies = proxySelector.select(URI.create("http://www.baidu.com/"));
                boolean isMaaProxySelector = false;
                Iterator iterator = proxies.iterator();

                while(iterator.hasNext()) {
                    Proxy p = (Proxy)iterator.next();
                    if (InstrumentationUtils.isMaaProxy(p, true)) {
                        isMaaProxySelector = true;
                        break;
                    }
                }

                if (isMaaProxySelector) {
                    if (targetIsNull) {
                        DeviceInfo.infoSecure(logTag, "clearProxySelector");
                        // In OkHttp an explicit proxy takes precedence over the selector, so
                        // NO_PROXY disables the selector for this client copy.
                        builder.proxy(Proxy.NO_PROXY);
                        return new ProxySetupResult(builder, false);
                    } else {
                        return new ProxySetupResult(builder, true);
                    }
                } else {
                    DeviceInfo.infoSecure(logTag, "Found ProxySelector, but not maa proxy");
                    return new ProxySetupResult(builder, false);
                }
            }
        }
    }

    /**
     * Falls back to the unchanged client and request at each step: custom certs disabled, no
     * injected factory, the client already using it, or no TLS spec with a cipher CertUtil
     * supports.
     */
    private static SSLSetupResult setupSsl(OkHttpClient client, Request request) {
        SSLSetupResult result = new SSLSetupResult(client, request);
        if (!ProxyManager.getInstance().isCustomCertEnabled()) {
            return result;
        } else {
            SSLSocketFactory injected = CertUtil.getSslSocketFactory();
            if (injected == null) {
                return result;
            } else {
                SSLSocketFactory customSslSocketFactory = client.sslSocketFactory();
                // Reference comparison: if the injected factory is already in place, this client
                // was prepared earlier.
                if (customSslSocketFactory == injected) {
                    return result;
                } else {
                    boolean isCustomCert = false;
                    synchronized(customSslFactories) {
                        if (customSslSocketFactory != null && customSslFactories.get(customSslSocketFactory.hashCode()) != null) {
                            isCustomCert = true;
                        }
                    }

                    if (isCustomCert) {
                        DeviceInfo.warnSecure(logTag, "OkHttp3: Custom use self-signed certificate");
                    }

                    boolean hasCipher = hasTlsCipherSuite(client);
                    if (hasCipher) {
                        HostnameVerifier wrappedVerifier = CertUtil.wrapHostnameVerifier(client.hostnameVerifier());
                        OkHttpClient newClient = client.newBuilder().sslSocketFactory(injected).hostnameVerifier(wrappedVerifier).build();
                        Request newRequest = rebuildHttpsRequest(request);
                        String hostPort = hostPortKey(request.url());
                        synchronized(verifiedHosts) {
                            if (!verifiedHosts.containsKey(hostPort)) {
                                verifiedHosts.put(hostPort, true);
                            }
                        }

                        return new SSLSetupResult(newClient, newRequest);
                    } else {
                        return result;
                    }
                }
            }
        }
    }

    private static Request rebuildHttpsRequest(Request request) {
        if (!request.isHttps()) {
            return request;
        } else {
            String newUrl = InstrumentationUtils.rebuildUrlForHandshake(request.url().toString());
            DeviceInfo.infoFormat(logTag, "rebuildUrl: %s", new Object[]{newUrl});
            return request.newBuilder().url(newUrl).build();
        }
    }

    private static String hostPortKey(HttpUrl url) {
        // Locale.US keeps the port digits ASCII on any device locale. Example: "a.com:443".
        return String.format(Locale.US, "%s:%d", new Object[]{url.host(), url.port()});
    }

    /**
     * Returns true as soon as any TLS spec lists a cipher suite that CertUtil accepts. Cleartext
     * specs are skipped, and so are specs whose suite list is null.
     */
    private static boolean hasTlsCipherSuite(OkHttpClient client) {
        Iterator iterator = client.connectionSpecs().iterator();

        while (iterator.hasNext()) {
            ConnectionSpec spec = (ConnectionSpec)iterator.next();
            if (!spec.isTls()) {
                continue;
            }

            List<CipherSuite> suites = spec.cipherSuites();
            if (suites == null) {
                continue;
            }

            String[] names = new String[suites.size()];

            for(int i = 0; i < names.length; ++i) {
                names[i] = suites.get(i).javaName();
            }

            if (CertUtil.hasSupportedCipher(names)) {
                return true;
            }
        }

        return false;
    }

    private static void logClientProxy(String tag, OkHttpClient client) {
        Proxy proxy = client.proxy();
        new StringBuilder("client proxy: ").append(proxy == null ? "null" : proxy.toString());
        ProxySelector proxySelector = client.proxySelector();
        if (proxySelector != null) {
            List<Proxy> proxies = proxySelector.select(URI.create("http://www.baidu.com/"));
            Iterator iterator = proxies.iterator();

            while(iterator.hasNext()) {
                Proxy p = (Proxy)iterator.next();
                new StringBuilder("client proxy selector: ").append(p.toString());
            }
        } else {
            new StringBuilder("client proxy selector: ").append(false);
        }

    }

    private static Request addUserAgentMarker(Request request) {
        if (request.isHttps()) {
            return request;
        } else {
            String ua = request.header("User-Agent");
            if (ua == null) {
                ua = "Maa-Proxy" + userAgentMarker;
            } else if (!ua.contains(userAgentMarker)) {
                ua = ua + userAgentMarker;
            }

            return request.newBuilder().removeHeader("User-Agent").addHeader("User-Agent", ua).build();
        }
    }

    static class ProxySetupResult {
        final Builder builder;
        final boolean proxied;

        public ProxySetupResult(Builder builder, boolean proxied) {
            this.builder = builder;
            this.proxied = proxied;
        }
    }

    static class SSLSetupResult {
        final OkHttpClient client;
        final Request request;

        public SSLSetupResult(OkHttpClient client, Request request) {
            this.client = client;
            this.request = request;
        }
    }

    /**
     * Records every response with the proxied flag fixed when the call was built. A failure while
     * recording is logged and never replaces the response. An IOException from proceed propagates
     * unrecorded.
     */
    public static class MaaOkHttp3Interceptor implements Interceptor {
        private boolean useMaaProxy;

        MaaOkHttp3Interceptor(boolean useMaaProxy) {
            this.useMaaProxy = useMaaProxy;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);

            try {
                RequestStats.getInstance().record(this.useMaaProxy, response.code(), request.url().url());
            } catch (Exception e) {
                DeviceInfo.errorSecureWithThrowable(OkHttp3Instrumentation.logTag, "MaaOkHttp3Interceptor error: ", e);
            }

            return response;
        }
    }
}
