package com.albetor.sdk.proxy;

import com.albetor.sdk.config.AuthConfig;

import java.util.UUID;

/**
 * Start options of the proxy, built with Builder. ProxyOptionsParcel carries them to the service.
 */
public final class ProxyOptions {
    /** The proxy service runs inside the app's process. */
    public static final int MODE_LOCAL = 0;
    /** The proxy service runs in its own process (RemoteMaaService). */
    public static final int MODE_REMOTE = 1;

    static final String DEFAULT_AUTH_URL = "https://auth.sdkvendor.example/auth";
    static final String LOCAL_HOST = "127.0.0.1";

    public final boolean enabled;
    public final boolean secure;
    public final boolean autoStart;
    public final boolean persistent;
    public final String host;
    /** Traffic goes straight to its origin until the proxy is switched on. */
    public final boolean bypassLocal;
    public final Object credentials;
    public final String serverName;
    public final int mode;
    public final String routeTag;
    public final boolean compressed;
    public final boolean encrypted;
    public final boolean debug;
    public final String appKey;
    public final String sessionId;
    public final boolean verifyServerCert;
    public final boolean customCertCheck;
    public final boolean priorAuth;
    public final boolean asyncStart;
    public final boolean disableReport;
    public final boolean verboseDiagnosis;
    public final int debugLogBackup;
    public final AuthConfig authConfig;

    private ProxyOptions(Builder builder) {
        enabled = true;
        secure = true;
        autoStart = true;
        persistent = false;
        host = LOCAL_HOST;
        bypassLocal = builder.defaultBacksource;
        credentials = null;
        serverName = "";
        mode = MODE_LOCAL;
        routeTag = "";
        compressed = false;
        encrypted = false;
        debug = false;
        appKey = "";
        sessionId = UUID.randomUUID().toString();
        verifyServerCert = false;
        customCertCheck = false;
        priorAuth = false;
        asyncStart = false;
        disableReport = false;
        verboseDiagnosis = false;
        debugLogBackup = 0;
        authConfig = new AuthConfig(DEFAULT_AUTH_URL);
    }

    public static final class Builder {
        private boolean defaultBacksource;

        public Builder() {
        }

        /**
         * With true, requests go to their origin directly (back to source) rather than through
         * the proxy.
         */
        public Builder setDefaultBacksource(boolean defaultBacksource) {
            this.defaultBacksource = defaultBacksource;
            return this;
        }

        public ProxyOptions build() {
            return new ProxyOptions(this);
        }
    }
}
