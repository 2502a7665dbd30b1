package com.albetor.sdk.auth;

import com.albetor.sdk.config.ConfigCallback;
import com.albetor.sdk.config.ConfigManager;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.service.ProxyService;

import java.util.Locale;

/**
 * Decides when the SDK asks the auth server for its configuration and passes the answer to the
 * service. trigger 0 is the start, 1 a network change, 2 the periodic auth.
 */
public final class AuthController implements ConfigCallback {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    private static final int MAX_RETRIES = 3;

    private final ProxyService service;
    private final ConfigManager manager;
    private volatile int finishedRounds;

    public AuthController(ProxyService service) {
        this.service = service;
        this.manager = new ConfigManager(service);
    }

    public void startAuth(int trigger) {
        DeviceInfo.infoFormat(TAG, "start auth, trigger %d", trigger);
        manager.fetch(trigger, this);
    }

    /**
     * Due when the last successful auth is at least intervalMinutes old, or there was none.
     */
    public boolean isDue(long intervalMinutes) {
        long last = service.getPrefs().getLastAuthTime();
        return last <= 0L || System.currentTimeMillis() - last >= intervalMinutes * 60000L;
    }

    /**
     * An earlier auth round has finished. A failure of the very first round (often just a network
     * that is not up yet) leaves the proxy running on the rules it has.
     */
    public boolean isReady() {
        return finishedRounds > 0;
    }

    @Override
    public int getMaxRetries() {
        return MAX_RETRIES;
    }

    /**
     * cached is true when the server said the stored configuration is still current.
     */
    @Override
    public void onConfigReceived(String body, boolean cached, int trigger) {
        try {
            service.applyConfig(body, cached, trigger);
        } finally {
            finishedRounds++;
        }
    }

    @Override
    public void onErrorMessage(String message) {
        try {
            service.onAuthFailure(message);
        } finally {
            finishedRounds++;
        }
    }

    /**
     * Called only when every attempt failed.
     */
    @Override
    public void onFinished(int errorCode) {
        try {
            service.onAuthFailure(String.format(Locale.US, "auth failed, error %d", errorCode));
        } finally {
            finishedRounds++;
        }
    }
}
