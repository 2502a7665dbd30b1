package com.albetor.sdk.reflect;

/**
 * Codes of the 3G technologies that the ping thresholds tell apart.
 */
public final class NetworkCodes {
    private NetworkCodes() {
    }

    /**
     * 0 for TD-SCDMA, 1 for WCDMA, 2 for CDMA2000 (case ignored), -1 for anything else.
     */
    public static int typeCode(String name) {
        if ("TD-SCDMA".equalsIgnoreCase(name)) {
            return 0;
        } else if ("WCDMA".equalsIgnoreCase(name)) {
            return 1;
        } else if ("CDMA2000".equalsIgnoreCase(name)) {
            return 2;
        }
        return -1;
    }
}
