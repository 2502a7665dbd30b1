package com.albetor.sdk.reflect;

import com.albetor.ndk.WSPXServer;
import com.albetor.sdk.service.MaaServiceHolder;

/**
 * Makes sure the proxy's native library is loaded before a native call that may come first.
 */
public final class NativeSupport {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    private static boolean loaded;

    private NativeSupport() {
    }

    /**
     * Loads the library once, through the service's context. A failure is logged; the native call
     * that follows then reports its own error.
     */
    public static synchronized void prepare() {
        if (loaded) {
            return;
        }
        MaaServiceHolder holder = MaaServiceHolder.getInstance();
        if (holder == null) {
            DeviceInfo.warn(TAG, "prepare: service not created");
            return;
        }
        loaded = WSPXServer.loadNativeLibrary(holder.getContext()) == 0;
    }
}
