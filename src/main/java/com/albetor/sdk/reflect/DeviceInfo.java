/*
 * Snapshots device, network, app and screen properties from a Context once at construction, taking
 * most values from DeviceInfo2 readers and Build, and exposes them through getters. Setters let
 * callers replace the device id, app key, uuid and user-agent override afterwards. The class also
 * serves as a static logging front end. Every debug, info, warn and error variant builds its
 * message, sometimes appending a stack trace, and passes it to dispatchLog with an
 * android.util.Log priority and a secure flag. dispatchLog hands it to one process-wide
 * ChunkedLogPrinter, which the static initializer installs along with the tag.
 */
package com.albetor.sdk.reflect;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.albetor.sdk.logging2.ChunkedLogPrinter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.Locale;

public class DeviceInfo {
    private static String defaultTag;
    /**
     * Shared tag used by debugDefaultTag and infoDefaultTag, and returned by getLogTag and
     * resolveLogTag. setLogTag ignores empty values, so that path never leaves it empty.
     */
    private static String logTag;
    /**
     * Receives every log call through dispatchLog. Setting it to null drops all log output.
     */
    private static ChunkedLogPrinter logListener;
    private int screenHeight;
    private int screenWidth;
    private String model;
    private String manufacturer;
    private String deviceName;
    private String carrier;
    private String connectionType;
    private String imei;
    private String wifiName;
    private String macAddress;
    private String uuid;
    /**
     * When non-empty, getUserAgent returns this instead of uuid.
     */
    private String userAgentOverride;
    private String deviceId;
    private String appKey;
    private String appVersionName;
    private String location;

    static {
        DeviceInfo.defaultTag = "MAA";
        DeviceInfo.logTag = "MAA";
        DeviceInfo.logListener = new ChunkedLogPrinter();
    }

    /**
     * Reads each property once, so later changes to network, carrier or locale are not reflected
     * until a new instance is built. appKey and userAgentOverride are not set here and stay null
     * until their setters are called.
     */
    public DeviceInfo(final Context context) {
        this.imei = DeviceInfo2.readImei(context);
        // deviceId starts equal to the IMEI and differs from it only after setDeviceId.
        this.deviceId = this.imei;
        this.carrier = DeviceInfo2.readCarrier(context);
        this.connectionType = DeviceInfo2.readConnectionType(context);
        this.macAddress = DeviceInfo2.readMacAddress(context);
        this.wifiName = DeviceInfo2.readWifiName(context);
        this.model = Build.MODEL;
        this.manufacturer = Build.MANUFACTURER;
        this.deviceName = DeviceInfo2.readDeviceName(context, "unknown");
        this.uuid = DeviceUuid.getUuid();
        this.appVersionName = DeviceInfo2.getAppVersion(context);
        this.location = DeviceInfo2.readCountry(context);
        final DisplayMetrics dm = DeviceInfo2.readDisplayMetrics(context);
        // Without display metrics both dimensions are 0, so getScreenResolution yields "0*0".
        if (dm != null) {
            this.screenWidth = dm.widthPixels;
            this.screenHeight = dm.heightPixels;
        } else {
            this.screenWidth = 0;
            this.screenHeight = 0;
        }
    }

    public static String getOsVersion() {
        // A release string of "13" yields "android/13".
        return "android/" + Build.VERSION.RELEASE;
    }

    public static String getImei(final Context context) {
        return DeviceInfo2.readImei(context);
    }

    /**
     * The id a diagnosis was started with, or the device UUID when there is none.
     */
    public static String getUuid(final String sessionId) {
        // Null and empty both count as no session, so "" yields the device UUID.
        return TextUtils.isEmpty(sessionId) ? DeviceUuid.getUuid() : sessionId;
    }

    public static String getModel(final Context context, final String defaultValue) {
        // Reads Build.MODEL directly on each call rather than using a snapshot, falling back to
        // defaultValue when it is null or empty.
        return TextUtils.isEmpty(Build.MODEL) ? defaultValue : Build.MODEL;
    }

    public static String getDeviceName(final Context context) {
        return DeviceInfo2.readDeviceName(context, "unknown");
    }

    private DeviceInfo() {
    }

    public static boolean isLogSuppressed() {
        return false;
    }

    public static String getLogTag() {
        return DeviceInfo.logTag;
    }

    private static void setLogTag(final String logTag) {
        if (!TextUtils.isEmpty(logTag)) {
            DeviceInfo.logTag = logTag;
        }
    }

    public static String resolveLogTag(@SuppressWarnings("unused") final String name) {
        return DeviceInfo.logTag;
    }

    public static void setLogListener(final ChunkedLogPrinter listener) {
        DeviceInfo.logListener = listener;
    }

    /**
     * The listener is copied to a local before the null check, so a concurrent
     * setLogListener(null) cannot clear it between the check and the call. Priorities follow
     * android.util.Log: 2 verbose, 3 debug, 4 info, 5 warn, 6 error.
     */
    private static void dispatchLog(final int priority, final String name, final String message, final boolean secure) {
        final ChunkedLogPrinter listener = DeviceInfo.logListener;
        if (listener != null) {
            listener.printChunked(priority, name, message, secure);
        }
    }

    public final String getModel() {
        return this.model;
    }

    private String getManufacturer() {
        return this.manufacturer;
    }

    public final String getDeviceName() {
        return this.deviceName;
    }

    private String getUuid() {
        return this.uuid;
    }

    /**
     * Joins width and height with '*', so 1080 and 2340 give "1080*2340".
     */
    public final String getScreenResolution() {
        return this.screenWidth + "*" + this.screenHeight;
    }

    public final int getScreenWidth() {
        return this.screenWidth;
    }

    public final int getScreenHeight() {
        return this.screenHeight;
    }

    private String getConnectionType() {
        return this.connectionType;
    }

    private String getWifiName() {
        return this.wifiName;
    }

    public final String getCarrier() {
        return this.carrier;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public final String getImei() {
        return this.imei;
    }

    public final String getMacAddress() {
        return this.macAddress;
    }

    /**
     * Unlike the other instance getters, this reads Build.VERSION.RELEASE on each call rather than
     * returning a value captured by the constructor.
     */
    public final String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public final String getAppVersionName() {
        return this.appVersionName;
    }

    /**
     * Country of the mobile network, or of the device locale without one.
     */
    public final String getLocation() {
        return this.location;
    }

    public final String getAppKey() {
        return this.appKey;
    }

    public final void setAppKey(final String appKey) {
        this.appKey = appKey;
    }

    public final void setUserAgentOverride(final String override) {
        this.userAgentOverride = override;
    }

    public final void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    /**
     * A null or empty override falls back to uuid, which setUuid may itself have replaced.
     */
    public final String getUserAgent() {
        return TextUtils.isEmpty(this.userAgentOverride) ? this.uuid : this.userAgentOverride;
    }

    @SuppressWarnings("unused")
    private static void logVerbose(final String name, final String message) {
        dispatchLog(2, name, message, false);
    }

    public static void debug(final String name, final String message) {
        dispatchLog(3, name, message, false);
    }

    public static void debugFormat(final String name, final String format, final Object... args) {
        // Locale.US keeps digits and decimal separators the same whatever the device locale. A
        // format that does not match its args throws before anything is dispatched.
        dispatchLog(3, name, String.format(Locale.US, format, args), false);
    }

    public static void debugDefaultTag(final String format, final Object... args) {
        // Logs under the shared logTag instead of a caller-supplied name.
        dispatchLog(3, DeviceInfo.logTag, String.format(Locale.US, format, args), false);
    }

    public static void error(final String name, final String message) {
        dispatchLog(6, name, message, false);
    }

    public static void errorWithThrowable(final String name, final String message, final Throwable throwable) {
        // When stackTraceOf returns an empty string, the message is still followed by a trailing
        // newline.
        dispatchLog(6, name, message + "\n" + stackTraceOf(throwable), false);
    }

    public static void errorThrowable(final String name, final Throwable throwable) {
        dispatchLog(6, name, stackTraceOf(throwable), false);
    }

    public static void errorFormat(final String name, final String format, final Object... args) {
        dispatchLog(6, name, String.format(Locale.US, format, args), false);
    }

    /**
     * The secure variants differ from their plain counterparts only in passing true as the last
     * argument to printChunked.
     */
    public static void errorSecure(final String name, final String message) {
        dispatchLog(6, name, message, true);
    }

    private static void errorSecureThrowable(final String name, final Throwable throwable) {
        dispatchLog(6, name, stackTraceOf(throwable), true);
    }

    public static void errorSecureWithThrowable(final String name, final String message, final Throwable throwable) {
        dispatchLog(6, name, message + "\n" + stackTraceOf(throwable), true);
    }

    public static void errorSecureFormat(final String name, final String format, final Object... args) {
        dispatchLog(6, name, String.format(Locale.US, format, args), true);
    }

    public static void info(final String name, final String message) {
        dispatchLog(4, name, message, false);
    }

    public static void infoFormat(final String name, final String format, final Object... args) {
        dispatchLog(4, name, String.format(Locale.US, format, args), false);
    }

    private static void infoDefaultTag(final String format, final Object... args) {
        dispatchLog(4, DeviceInfo.logTag, String.format(Locale.US, format, args), false);
    }

    public static void infoSecureFormat(final String name, final String format, final Object... args) {
        dispatchLog(4, name, String.format(Locale.US, format, args), true);
    }

    @SuppressWarnings("unused")
    public static void infoSecure(final String name, final String message) {
        dispatchLog(4, name, message, true);
    }

    public static void warn(final String name, final String message) {
        dispatchLog(5, name, message, false);
    }

    @SuppressWarnings("unused")
    private static void warnWithThrowable(final String name, final String message, final Throwable throwable) {
        dispatchLog(5, name, message + "\n" + stackTraceOf(throwable), false);
    }

    @SuppressWarnings("unused")
    private static void warnThrowable(final String name, final Throwable throwable) {
        dispatchLog(5, name, stackTraceOf(throwable), false);
    }

    public static void warnFormat(final String name, final String format, final Object... args) {
        dispatchLog(5, name, String.format(Locale.US, format, args), false);
    }

    @SuppressWarnings("unused")
    public static void warnSecure(final String name, final String message) {
        dispatchLog(5, name, message, true);
    }

    @SuppressWarnings("unused")
    private static void warnSecureFormat(final String name, final String format, final Object... args) {
        dispatchLog(5, name, String.format(Locale.US, format, args), true);
    }

    @SuppressWarnings("unused")
    private static void logAtLevel(final int level, final String name, final String message) {
        dispatchLog(level, name, message, false);
    }

    private static String stackTraceOf(final Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        // Host lookup failures anywhere in the cause chain are logged without a stack trace
        Throwable current = throwable;
        while (current != null) {
            if (current instanceof UnknownHostException) {
                return "";
            }
            current = current.getCause();
        }
        // Prints the full trace of the original throwable, causes included, into an in-memory
        // buffer. The flush makes sure the PrintWriter has pushed everything into the StringWriter
        // before it is read.
        final StringWriter buffer = new StringWriter();
        final PrintWriter out = new PrintWriter(buffer);
        throwable.printStackTrace(out);
        out.flush();
        return buffer.toString();
    }
}
