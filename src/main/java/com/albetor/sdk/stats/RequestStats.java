package com.albetor.sdk.stats;

import com.albetor.sdk.proxy.ProxyManager;
import com.albetor.sdk.reflect.DeviceInfo;

import java.net.URL;

/**
 * Counts responses of proxied requests. After every window of proxied responses the number of
 * failed ones (5xx, or 407 from the proxy) is reported to the service, which decides
 * whether to stop using the proxy.
 */
public final class RequestStats {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    private static final int WINDOW = 20;
    private static final RequestStats INSTANCE = new RequestStats();

    private int proxied;
    private int abnormal;

    private RequestStats() {
    }

    public static RequestStats getInstance() {
        return INSTANCE;
    }

    public void record(boolean viaProxy, int code, URL url) {
        if (!viaProxy) {
            return;
        }
        int report = -1;
        synchronized (this) {
            proxied++;
            if (code >= 500 || code == 407) {
                abnormal++;
                DeviceInfo.infoFormat(TAG, "proxied request to %s failed with %d", url == null ? "" : url.getHost(), code);
            }
            if (proxied >= WINDOW) {
                if (abnormal > 0) {
                    report = abnormal;
                }
                proxied = 0;
                abnormal = 0;
            }
        }
        if (report > 0) {
            ProxyManager.getInstance().reportAbnormal(report);
        }
    }
}
