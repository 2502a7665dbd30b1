package com.albetor.sdk.proxy;

import android.content.Context;
import android.text.TextUtils;

import com.albetor.sdk.reflect.DeviceUuid;
import com.albetor.sdk.reflect.PrefsStore;

import java.util.Locale;

/**
 * The SDK's persisted client state: the last server configuration, the auth state, crash flags and
 * the upload host. Every value goes through PrefsStore, so it is stored encoded.
 */
public final class ClientConfig {
    private static final String PREFS_NAME = "maa_client_config";

    private static final String KEY_SERVER_CONFIG = "server_config";
    private static final String KEY_SIGNATURE = "config_signature";
    private static final String KEY_START_MODE = "start_mode";
    private static final String KEY_NDK_CRASHED = "ndk_crashed";
    private static final String KEY_SDK_CRASH = "sdk_crash";
    private static final String KEY_SDK_DISABLED = "sdk_disabled";
    private static final String KEY_AUTH_ERROR = "auth_error";
    private static final String KEY_AUTH_CONFIG = "auth_config";
    private static final String KEY_AUTH_TIME = "auth_time";
    private static final String KEY_CONFIGURATION = "configuration";
    private static final String KEY_CONTENT_MD5 = "content_md5";
    private static final String KEY_HOST_IP = "host_ip";
    private static final String KEY_START_TIME = "start_time";

    private static ClientConfig instance;

    private final PrefsStore store;

    private ClientConfig(Context context) {
        store = new PrefsStore(context, PREFS_NAME, context.getPackageName());
    }

    public static synchronized ClientConfig getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new ClientConfig(app != null ? app : context);
        }
        return instance;
    }

    public static ClientConfig get(Context context) {
        return getInstance(context);
    }

    public PrefsStore getStore() {
        return store;
    }

    // server configuration applied last

    public String getServerConfig() {
        return getServerConfig("");
    }

    public String getServerConfig(String defaultValue) {
        return store.getString(KEY_SERVER_CONFIG, defaultValue);
    }

    public void saveServerConfig(String config) {
        store.putSecureString(KEY_SERVER_CONFIG, config == null ? "" : config);
    }

    public String getSignature() {
        return store.getString(KEY_SIGNATURE, "");
    }

    public void saveSignature(String signature) {
        store.putSecureString(KEY_SIGNATURE, signature == null ? "" : signature);
    }

    // configuration as received from the auth server

    /**
     * Keeps the body and its digest; the digest is what the next auth request sends, so the server
     * can answer that nothing changed.
     */
    public void saveConfiguration(String contentMd5, String configuration) {
        store.putSecureString(KEY_CONFIGURATION, configuration == null ? "" : configuration);
        setCachedConfig(contentMd5);
        store.putLong(KEY_AUTH_TIME, System.currentTimeMillis());
    }

    public String getStoredConfiguration(String defaultValue) {
        return store.getString(KEY_CONFIGURATION, defaultValue);
    }

    public String getCachedConfig(String defaultValue) {
        return store.getString(KEY_CONTENT_MD5, defaultValue);
    }

    public void setCachedConfig(String contentMd5) {
        store.putSecureString(KEY_CONTENT_MD5, contentMd5 == null ? "" : contentMd5);
    }

    /**
     * Time of the last successful auth, 0 when there was none.
     */
    public long getLastAuthTime() {
        return store.getLong(KEY_AUTH_TIME, 0L);
    }

    public void setAuthConfig(String config) {
        store.putSecureString(KEY_AUTH_CONFIG, config == null ? "" : config);
    }

    public void setAuthError(String error) {
        store.putSecureString(KEY_AUTH_ERROR, error == null ? "" : error);
    }

    // start state and crash flags

    public int getStartMode(int defaultValue) {
        return store.getInt(KEY_START_MODE, defaultValue);
    }

    public void setStartMode(int mode) {
        store.putInt(KEY_START_MODE, mode);
    }

    public boolean isSdkDisabled() {
        return store.getBoolean(KEY_SDK_DISABLED, false);
    }

    public void setSdkDisabled(boolean disabled) {
        store.putBoolean(KEY_SDK_DISABLED, disabled);
    }

    /**
     * The native proxy crashed during an earlier run.
     */
    public boolean hasCrashFlag() {
        return store.getBoolean(KEY_NDK_CRASHED, false);
    }

    public void setNdkCrashed(boolean crashed) {
        store.putBoolean(KEY_NDK_CRASHED, crashed);
    }

    /**
     * The SDK's own Java code crashed and the crash is waiting to be reported.
     */
    public boolean hasSdkCrash() {
        return store.getBoolean(KEY_SDK_CRASH, false);
    }

    public void setCrashFound(boolean found) {
        store.putBoolean(KEY_SDK_CRASH, found);
    }

    public void setCrashUploadPending(boolean pending) {
        setCrashFound(pending);
    }

    public void recordStartTime(long startTimeMs) {
        store.putLong(KEY_START_TIME, startTimeMs);
    }

    // upload host

    /**
     * The upload host IP the server last named, or the given one when none was saved.
     */
    public String resolveHostIp(String defaultIp) {
        String ip = store.getString(KEY_HOST_IP, "");
        return TextUtils.isEmpty(ip) ? defaultIp : ip;
    }

    public void saveHostIp(String ip) {
        store.putSecureString(KEY_HOST_IP, ip == null ? "" : ip);
    }

    // identity and summary

    public String getDeviceIdentifier() {
        return DeviceUuid.getUuid();
    }

    /**
     * One line describing the stored client state, for diagnosis results.
     */
    public String getInfo() {
        return String.format(Locale.US,
                "sdkDisabled=%b;ndkCrashed=%b;sdkCrash=%b;authError=%s;lastAuth=%d;startTime=%d;startMode=%d",
                isSdkDisabled(), hasCrashFlag(), hasSdkCrash(), store.getString(KEY_AUTH_ERROR, ""),
                getLastAuthTime(), store.getLong(KEY_START_TIME, 0L), getStartMode(0));
    }
}
