package com.albetor.sdk.reflect;

import com.albetor.sdk.service.MaaServiceHolder;

/**
 * Checks that hold before a diagnosis may run.
 */
public final class Prerequisites {
    private Prerequisites() {
    }

    /**
     * Throws IllegalStateException when the SDK service has not been created yet, since a diagnosis
     * reads its configuration from there.
     */
    public static void check() {
        MaaServiceHolder holder = MaaServiceHolder.getInstance();
        if (holder == null || holder.getConfig() == null) {
            throw new IllegalStateException("MAA service is not started");
        }
    }
}
