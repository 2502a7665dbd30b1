package com.albetor.sdk.config;

/**
 * Where the SDK fetches its configuration from.
 */
public final class AuthConfig {
    private final String url;

    public AuthConfig(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
