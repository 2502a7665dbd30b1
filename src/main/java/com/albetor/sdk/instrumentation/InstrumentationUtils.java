package com.albetor.sdk.instrumentation;

import android.os.Build;

import com.albetor.sdk.proxy.Address;
import com.albetor.sdk.proxy.ProxyManager;
import com.albetor.sdk.reflect.DeviceInfo;

import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared helpers for the instrumentation classes. maaAddresses collects every proxy address passed
 * to onAddressChange, so that a client's existing proxy can later be recognized as one of them.
 */
public class InstrumentationUtils {
    private static final String logTag = DeviceInfo.resolveLogTag("");
    private static boolean initialized = false;
    /**
     * Copy-on-write, so lookups can iterate while onAddressChange appends from another thread.
     * Entries are only ever added, never removed.
     */
    private static CopyOnWriteArrayList<Address> maaAddresses = new CopyOnWriteArrayList();

    static boolean containsAddress(String host, int port) {
        Iterator iterator = maaAddresses.iterator();

        Address address;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            address = (Address)iterator.next();
        } while(!address.getHost().equals(host) || address.getPort() != port);

        return true;
    }

    /**
     * isSelector picks the form to compare. Proxies returned by a ProxySelector are matched
     * against the unresolved form; a proxy set directly is matched against the resolved form.
     */
    static boolean isMaaProxy(Proxy proxy, boolean isSelector) {
        Iterator iterator = maaAddresses.iterator();

        Address address;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            address = (Address)iterator.next();
        } while(!proxy.equals(isSelector ? address.getUnresolvedHttpProxy() : address.getHttpProxy()));

        return true;
    }

    /**
     * Null is ignored. An address already present with the same host and port is not added again,
     * so the first instance is kept.
     */
    public static void onAddressChange(Address curAddr) {
        if (curAddr != null) {
            boolean find = false;
            Iterator iterator = maaAddresses.iterator();

            while(iterator.hasNext()) {
                Address address = (Address)iterator.next();
                if (address.getHost().equals(curAddr.getHost()) && address.getPort() == curAddr.getPort()) {
                    find = true;
                    break;
                }
            }

            if (!find) {
                maaAddresses.add(curAddr);
            }

        }
    }

    static void markInitialized() {
        if (!initialized) {
            initialized = true;
        }
    }

    static boolean shouldBypassUrl(URL url) {
        return url == null || isTlsBypassScheme(url.getProtocol()) || ProxyManager.getInstance().isInBlackList(url.toString());
    }

    static boolean shouldBypassUri(URI uri) {
        return uri == null ? true : isTlsBypassScheme(uri.getScheme());
    }

    /**
     * Only https on API levels below 17 is bypassed. Plain http, and https on newer levels, is
     * never bypassed by this check.
     */
    static boolean isTlsBypassScheme(String scheme) {
        return "https".equalsIgnoreCase(scheme) && isSdkBelow17();
    }

    // version < 17
    private static boolean isSdkBelow17() {
        return Build.VERSION.SDK_INT < 17;
    }

    static boolean isHttps(String scheme) {
        return "https".equalsIgnoreCase(scheme);
    }

    public static Proxy getHttpProxy() {
        Address address = ProxyManager.getInstance().getAddress();
        return address == null ? null : address.getHttpProxy();
    }

    public static String rebuildUrlForHandshake(String url) {
        return !url.contains("x-via-maa-tls") ? (new StringBuilder(url)).insert(8, "x-via-maa-tls").toString() : url;
    }
}
