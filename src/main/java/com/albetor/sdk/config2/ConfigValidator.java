package com.albetor.sdk.config2;

import android.text.TextUtils;

import com.albetor.sdk.config.HijackConfig;

public final class ConfigValidator {
    private ConfigValidator() {
    }

    /**
     * An access log upload needs an address and a level that reports something.
     */
    public static boolean isValidNetworkConfig(UploadConfig config) {
        return config != null && !TextUtils.isEmpty(config.getUploadUrl())
                && config.getReportLevel() > UploadConfig.LEVEL_OFF;
    }

    /**
     * Hijack detection needs at least one non-empty host.
     */
    public static boolean hasHosts(HijackConfig config) {
        if (config == null || config.getHosts() == null) {
            return false;
        }
        for (String host : config.getHosts()) {
            if (!TextUtils.isEmpty(host)) {
                return true;
            }
        }
        return false;
    }
}
