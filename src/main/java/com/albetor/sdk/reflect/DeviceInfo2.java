package com.albetor.sdk.reflect;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.albetor.sdk.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static readers for device, app and network facts. Every reader that touches a system service
 * catches its failures (missing permission, missing service) and answers with a fallback value.
 */
public final class DeviceInfo2 {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    private static final Random RANDOM = new Random();
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    private DeviceInfo2() {
    }

    public static Context getAppContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The app id carried by events is the package name.
     */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        return AppInfo.getAppVersion(context);
    }

    /**
     * Mixes the package name into a generated id, so two apps on one device never share it.
     */
    public static String applyContextSalt(Context context, String uuid) {
        String seed = context.getPackageName() + ":" + uuid;
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }

    /**
     * Every interface of the class and its superclasses, including inherited interfaces, each once.
     */
    public static List<Class<?>> getAllInterfaces(Class<?> clz) {
        Set<Class<?>> found = new LinkedHashSet<Class<?>>();
        for (Class<?> c = clz; c != null; c = c.getSuperclass()) {
            collectInterfaces(c, found);
        }
        return new ArrayList<Class<?>>(found);
    }

    private static void collectInterfaces(Class<?> clz, Set<Class<?>> found) {
        for (Class<?> itf : clz.getInterfaces()) {
            if (found.add(itf)) {
                collectInterfaces(itf, found);
            }
        }
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        try {
            return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Name of the active connection: "WIFI", the mobile subtype name (e.g. "LTE", "WCDMA") or the
     * type name; "" when nothing is connected.
     */
    public static String getConnectionInfo(Context context) {
        try {
            ConnectivityManager cm = getConnectivityManager(context);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            String subtype = info.getSubtypeName();
            return TextUtils.isEmpty(subtype) ? info.getTypeName() : subtype;
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getDataDir(Context context) {
        return context.getApplicationInfo().dataDir;
    }

    public static String getImsi(Context context, String defaultValue) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return TextUtils.isEmpty(imsi) ? defaultValue : imsi;
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    public static String getLegacyStorageDir(Context context) {
        File dir = Environment.getExternalStorageDirectory();
        return dir != null ? dir.getAbsolutePath() : context.getFilesDir().getAbsolutePath();
    }

    /**
     * The app's own external files directory, which needs no storage permission.
     */
    public static String getScopedStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir.getAbsolutePath() : context.getFilesDir().getAbsolutePath();
    }

    /**
     * Directory for monitor logs; "" when external storage is not available.
     */
    public static String getLogDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir.getAbsolutePath() : "";
    }

    /**
     * Where a replacement native library may be dropped for debugging; "" when unavailable.
     */
    public static String getSdcardPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir.getAbsolutePath() : "";
    }

    /**
     * The native library directory, ending with a separator.
     */
    public static String getNativeLibDir(Context context) {
        String dir = context.getApplicationInfo().nativeLibraryDir;
        if (dir == null) {
            dir = new File(getDataDir(context), "lib").getAbsolutePath();
        }
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            String name = android.app.Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return readCmdline();
    }

    private static String readCmdline() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int n = in.read(buffer);
            int end = 0;
            while (end < n && buffer[end] != 0) {
                end++;
            }
            return end > 0 ? new String(buffer, 0, end) : "";
        } catch (Throwable t) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static Random getRandom() {
        return RANDOM;
    }

    public static boolean isValidIp(String ip) {
        return !TextUtils.isEmpty(ip) && IPV4.matcher(ip).matches();
    }

    /**
     * IPv4 addresses of every interface that is up, loopback excluded.
     */
    public static List<String> listIpAddresses(Context context) {
        List<String> result = new ArrayList<String>();
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        result.add(address.getHostAddress());
                    }
                }
            }
        } catch (Throwable t) {
            DeviceInfo.errorWithThrowable(TAG, "listIpAddresses", t);
        }
        return result;
    }

    /**
     * Resolves a host name to its first address, or null when it cannot be resolved.
     */
    public static String resolveHost(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Throwable t) {
            return null;
        }
    }

    public static String readCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * ISO country code of the mobile network, else of the SIM, else of the device locale.
     */
    public static String readCountry(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String country = tm.getNetworkCountryIso();
                if (TextUtils.isEmpty(country)) {
                    country = tm.getSimCountryIso();
                }
                if (!TextUtils.isEmpty(country)) {
                    return country.toUpperCase(java.util.Locale.US);
                }
            }
        } catch (Throwable ignored) {
        }
        return java.util.Locale.getDefault().getCountry();
    }

    public static String readConnectionType(Context context) {
        return NetworkType.getCurrent(context).getName();
    }

    public static String readDeviceName(Context context, String defaultValue) {
        try {
            String name = Settings.Global.getString(context.getContentResolver(), "device_name");
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        } catch (Throwable ignored) {
        }
        return TextUtils.isEmpty(Build.MODEL) ? defaultValue : Build.MODEL;
    }

    public static DisplayMetrics readDisplayMetrics(Context context) {
        try {
            return context.getResources().getDisplayMetrics();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The IMEI where the platform still hands it out, else the Android id, else "".
     */
    @SuppressWarnings("deprecation")
    public static String readImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (Throwable ignored) {
        }
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        } catch (Throwable t) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String readMacAddress(Context context) {
        try {
            WifiInfo info = wifiInfo(context);
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable t) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String readWifiName(Context context) {
        try {
            WifiInfo info = wifiInfo(context);
            String ssid = info == null ? null : info.getSSID();
            return ssid == null ? "" : ssid.replace("\"", "");
        } catch (Throwable t) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    private static WifiInfo wifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /**
     * Splits on the literal separator; null for null input. Trailing empty pieces are dropped.
     */
    public static String[] split(String text, String separator) {
        if (text == null) {
            return null;
        }
        return text.split(Pattern.quote(separator));
    }
}
