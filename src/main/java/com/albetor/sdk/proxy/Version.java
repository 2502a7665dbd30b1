package com.albetor.sdk.proxy;

public class Version {
    public static String sdkVersion() {
        return "7.14.0.21.0";
    }
}
