package com.albetor.sdk.proxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.albetor.ndk.WSPXServer;
import com.albetor.sdk.event.EventMonitor;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.FileUtils;
import com.albetor.sdk.reflect.NativeMethodException;
import com.albetor.sdk.service.MaaServiceHolder;
import com.albetor.sdk.service.ProxyService;
import com.albetor.sdk.service.RemoteMaaService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the service and the client side: directories, support check, error
 * codes and the main-thread handler.
 */
public final class ProxyUtils {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    private static final String SDK_DIR = "com.maa.sdk";
    private static final String CACHE_DIR = "cache";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static ClientConfig prefs;
    private static volatile int mode;

    private ProxyUtils() {
    }

    public static void init(Context context, ClientConfig clientConfig) {
        prefs = clientConfig;
    }

    /**
     * The proxy needs its native library and a platform that lets an app run a local HTTP proxy.
     */
    public static boolean isSupported(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return false;
        }
        if (WSPXServer.loadNativeLibrary(context) != 0) {
            return false;
        }
        try {
            return WSPXServer.initServer(context, true) == 0;
        } catch (NativeMethodException e) {
            DeviceInfo.errorWithThrowable(TAG, "init WSPX", e);
            return false;
        }
    }

    /**
     * The SDK's directory under the app's files; with create, it is made when missing.
     */
    public static String getStorageDir(Context context, boolean create) {
        File dir = new File(context.getFilesDir(), SDK_DIR);
        if (create && !dir.exists() && !dir.mkdirs()) {
            DeviceInfo.errorFormat(TAG, "mkdirs %s failed", dir.getAbsolutePath());
        }
        return dir.getAbsolutePath();
    }

    /**
     * Directory of the proxy's access and debug logs. Empty when the proxy cannot run here, since
     * then there is nothing to log.
     */
    public static String getCacheDir(Context context, boolean supported) {
        if (!supported) {
            return "";
        }
        File dir = new File(getStorageDir(context, true), CACHE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return dir.getAbsolutePath();
    }

    public static void initProxyDir(Context context) {
        getCacheDir(context, true);
        new File(getStorageDir(context, true), "diagnosis").mkdirs();
    }

    /**
     * Remembers how the proxy was started: 1 when it starts with the app, 0 when on demand.
     */
    public static void initProxyConfig(Context context, boolean autoStart) {
        ClientConfig config = prefs != null ? prefs : ClientConfig.getInstance(context);
        config.setStartMode(autoStart ? 1 : 0);
    }

    public static String formatDate(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    public static void deleteFile(String dir, String name) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        File file = new File(dir, name);
        if (file.exists() && !file.delete()) {
            DeviceInfo.infoFormat(TAG, "delete %s failed", file.getAbsolutePath());
        }
    }

    /**
     * Deletes what the directory holds and keeps the directory.
     */
    public static void clearDir(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        File[] children = new File(dir).listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtils.deleteRecursive(child);
            }
        }
    }

    /**
     * Maps a WSPX start result to the error returned from start(): 2 the server thread exited,
     * 3 no port was bound in time, 5 the native side is in an abnormal state.
     */
    public static ProxyException createException(int result) {
        switch (result) {
            case 2:
                return new ProxyException("WSPX exited while starting", -2);
            case 3:
                return new ProxyException("WSPX did not bind a port in time", -3);
            case 5:
                return new ProxyException("WSPX is in an abnormal state", -5);
            default:
                return new ProxyException("WSPX start failed: " + result, -result);
        }
    }

    /**
     * Keeps the service object reachable for classes that have no reference to it.
     */
    public static void registerService(ProxyService service) {
        MaaServiceHolder.init(service);
    }

    /**
     * Enables the remote service component, so clients can bind it again.
     */
    public static void enableService(ProxyService service) {
        setServiceComponentEnabled(service.getContext(), true);
    }

    /**
     * Disables the remote service component: with the SDK switched off by the server, no client
     * starts it until a new configuration enables it.
     */
    public static void disableService(ProxyService service) {
        setServiceComponentEnabled(service.getContext(), false);
    }

    private static void setServiceComponentEnabled(Context context, boolean enabled) {
        try {
            ComponentName component = new ComponentName(context, RemoteMaaService.class);
            int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            PackageManager pm = context.getPackageManager();
            if (pm.getComponentEnabledSetting(component) != state) {
                pm.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
            }
        } catch (Throwable t) {
            DeviceInfo.errorWithThrowable(TAG, "set service component state", t);
        }
    }

    /**
     * Auth failures are kept as auth events (type 2), which are uploaded with the next start.
     */
    public static void notifyAuthFailure(ProxyService service, String error) {
        DeviceInfo.warnFormat(TAG, "auth failure: %s", error);
        EventMonitor.getInstance().logEvent(2, -1, error);
    }

    /**
     * The mode of the diagnosis that ran last (DiagnosisParams); handed to WSPX with its settings.
     */
    public static void setMode(int newMode) {
        mode = newMode;
    }

    public static int getMode() {
        return mode;
    }

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
