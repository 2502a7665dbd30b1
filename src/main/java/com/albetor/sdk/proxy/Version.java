package com.albetor.sdk.proxy;

public class Version {
    public static String sdkVersion() {
        return "7.14.0.21.0";
    }

    /**
     * Version of the instrumentation calls built into the app for this SDK.
     */
    public static String maaRewriteVersion() {
        return "7.14.0";
    }
}
