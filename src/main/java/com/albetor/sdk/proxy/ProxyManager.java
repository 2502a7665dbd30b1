package com.albetor.sdk.proxy;

import android.os.RemoteException;
import android.text.TextUtils;

import com.albetor.sdk.debugging.DebugSettings;
import com.albetor.sdk.instrumentation.InstrumentationUtils;
import com.albetor.sdk.ipc.ProxyOptionsParcel;
import com.albetor.sdk.ipc.RemoteProxy;
import com.albetor.sdk.reflect.CertUtil;
import com.albetor.sdk.reflect.DeviceInfo;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The app process's view of the proxy service: the current proxy address, the URL filter and the
 * WebView switch the service announced, and the connection used to talk back to it.
 */
public final class ProxyManager {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    private static final ProxyManager INSTANCE = new ProxyManager();

    /** Filtered URLs are the ones that match the pattern. */
    private static final int FILTER_MATCHING = 0;

    /**
     * Progress of a diagnosis the service runs for this process.
     */
    public interface DiagnosisObserver {
        void onDiagnosisData(int progress, String json);
    }

    private volatile RemoteProxy remote;
    private volatile ProxyOptionsParcel options;
    private volatile Address currentProxy;
    private volatile Pattern urlFilter;
    private volatile int urlFilterType;
    private volatile boolean urlFilterBlocked;
    private volatile boolean webViewProxyEnabled = true;
    private volatile DiagnosisObserver diagnosisObserver;
    private final ServiceThread worker = new ServiceThread("MAA-Client");

    private ProxyManager() {
    }

    public static ProxyManager getInstance() {
        return INSTANCE;
    }

    void attach(RemoteProxy remote, ProxyOptionsParcel options) {
        this.remote = remote;
        this.options = options;
    }

    /**
     * The address the service reported last, whether or not traffic may use it.
     */
    public Address getCurrentProxy() {
        return currentProxy;
    }

    /**
     * The address clients should use, or null when traffic goes direct.
     */
    public Address getAddress() {
        return isProxyActive() ? currentProxy : null;
    }

    /**
     * A proxy is running and neither the start options nor the debug screen switched it off.
     */
    public boolean isProxyActive() {
        ProxyOptionsParcel opts = options;
        return currentProxy != null
                && (opts == null || !opts.bypassLocal)
                && !DebugSettings.Holder.INSTANCE.isSdkClosed();
    }

    /**
     * WebView traffic may go through the proxy.
     */
    public boolean isProxyEnabled() {
        return isProxyActive() && webViewProxyEnabled
                && DebugSettings.Holder.INSTANCE.isWebViewProxyEnabled();
    }

    /**
     * HTTPS through the proxy is possible once the proxy's certificate could be loaded.
     */
    public boolean isCustomCertEnabled() {
        return CertUtil.getSslSocketFactory() != null;
    }

    /**
     * Whether a URL must bypass the proxy according to the service's URL filter.
     */
    public boolean isInBlackList(String url) {
        Pattern filter = urlFilter;
        if (url == null || filter == null || !urlFilterBlocked) {
            return false;
        }
        boolean matches = filter.matcher(url).find();
        return urlFilterType == FILTER_MATCHING ? matches : !matches;
    }

    /**
     * Asks the service for its current address on the client thread; the answer replaces the
     * current address when it arrives. Safe to call from the main thread.
     */
    public void refresh() {
        onAddressChanged();
    }

    /**
     * Asks the service for its current address and waits for the answer.
     */
    void refreshNow() {
        RemoteProxy r = remote;
        if (r == null) {
            return;
        }
        try {
            setCurrentProxy(r.getAddress());
        } catch (RemoteException e) {
            DeviceInfo.errorWithThrowable(TAG, "refresh proxy address", e);
        } catch (RuntimeException e) {
            DeviceInfo.errorWithThrowable(TAG, "refresh proxy address", e);
        }
    }

    void setCurrentProxy(Address address) {
        currentProxy = address;
        InstrumentationUtils.onAddressChange(address);
    }

    /**
     * The service announced a new address. It is fetched on the client thread, since the service
     * may still hold its own lock while it notifies.
     */
    void onAddressChanged() {
        worker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                refreshNow();
            }
        });
    }

    void post(Runnable runnable) {
        worker.getHandler().post(runnable);
    }

    void onServiceExit() {
        currentProxy = null;
        remote = null;
    }

    void setUrlFilter(String regex, int type, boolean blocked) {
        Pattern pattern = null;
        if (!TextUtils.isEmpty(regex)) {
            try {
                pattern = Pattern.compile(regex);
            } catch (PatternSyntaxException e) {
                DeviceInfo.errorFormat(TAG, "invalid url filter: %s", regex);
            }
        }
        urlFilter = pattern;
        urlFilterType = type;
        urlFilterBlocked = blocked;
    }

    void setWebViewProxyEnabled(boolean enabled) {
        webViewProxyEnabled = enabled;
    }

    void onDiagnosisData(int progress, String json) {
        DiagnosisObserver observer = diagnosisObserver;
        if (observer != null) {
            observer.onDiagnosisData(progress, json);
        }
    }

    /**
     * Starts a diagnosis in the service; false when no service is connected.
     */
    public boolean startNetDiagnosis(boolean auto, DiagnosisObserver observer) {
        RemoteProxy r = remote;
        if (r == null) {
            return false;
        }
        diagnosisObserver = observer;
        try {
            r.startNetDiagnosis(auto, false);
            return true;
        } catch (RemoteException e) {
            DeviceInfo.errorWithThrowable(TAG, "startNetDiagnosis", e);
        } catch (RuntimeException e) {
            // an in-process service throws directly, e.g. before it has been started
            DeviceInfo.errorWithThrowable(TAG, "startNetDiagnosis", e);
        }
        diagnosisObserver = null;
        return false;
    }

    public void stopNetDiagnosis(boolean auto) {
        diagnosisObserver = null;
        RemoteProxy r = remote;
        if (r == null) {
            return;
        }
        try {
            r.stopNetDiagnosis(auto);
        } catch (RemoteException e) {
            DeviceInfo.errorWithThrowable(TAG, "stopNetDiagnosis", e);
        } catch (RuntimeException e) {
            DeviceInfo.errorWithThrowable(TAG, "stopNetDiagnosis", e);
        }
    }

    /**
     * Tells the service how many proxied requests failed, so it can decide to stop using the proxy.
     */
    public void reportAbnormal(int abnormalCount) {
        RemoteProxy r = remote;
        if (r == null) {
            return;
        }
        try {
            r.reportAbnormal(abnormalCount);
        } catch (RemoteException e) {
            DeviceInfo.errorWithThrowable(TAG, "reportAbnormal", e);
        } catch (RuntimeException e) {
            DeviceInfo.errorWithThrowable(TAG, "reportAbnormal", e);
        }
    }
}
