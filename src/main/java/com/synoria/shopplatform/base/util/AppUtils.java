/*
 * Reads facts about the app's own package through the PackageManager and content resolver of the
 * SynoriaApplication instance: package name, label, icon, version name and code, a manifest
 * meta-data value, and a settings ID. Each lookup that can throw NameNotFoundException prints the
 * stack trace and returns a fallback instead of throwing. The fallbacks are null for the label and
 * icon, an empty string for the version name, -1 for the version code and the literal default for
 * the market value.
 */
package com.synoria.shopplatform.base.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;

import com.synoria.utils.SynoriaApplication;

/**
 * Static helpers that query the package of the SynoriaApplication instance. That instance must
 * exist before any call.
 */
public final class AppUtils {

    /**
     * Throwing even from the private constructor also blocks instantiation through reflection,
     * since every member is static.
     */
    private AppUtils() {
        throw new UnsupportedOperationException("you can't instantiate me...");
    }

    /**
     * Each lookup below names the package through this method except getAppMarket, which asks the
     * application for its package name directly.
     */
    public static String getAppPackageName() {
        return SynoriaApplication.getInstance().getApplicationInfo().packageName;
    }

    public static String getAppName() {
        PackageManager pm = SynoriaApplication.getInstance().getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(getAppPackageName(), 0);
            return info.loadLabel(pm).toString();// 获得应用程序的Label
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Drawable getAppIcon() {
        try {
            PackageManager pm = SynoriaApplication.getInstance().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(getAppPackageName(), 0);
            return info.loadIcon(pm);// 获得应用程序图标
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get the app versionName
     */
    public static String getAppVersionName() {
        // Starts as an empty string so that a failed lookup returns "" rather than null.
        String versionName = "";
        PackageManager packageManager = SynoriaApplication.getInstance().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getAppPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Get the app versionCode
     */
    public static int getAppVersionCode() {
        PackageManager packageManager = SynoriaApplication.getInstance().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getAppPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // -1 is returned only when the package lookup fails.
            return -1;
        }
    }


    /**
     * get app Market
     */
    public static String getAppMarket(String key) {

        // A null or empty key returns the default at once, without any PackageManager call.
        if (TextUtils.isEmpty(key)){
            return "Bgo";
        }
        String value = "Bgo";
        try{
            PackageManager pm = SynoriaApplication.getInstance().getPackageManager();
            if(pm != null){
                // GET_META_DATA is needed for metaData to be filled in. Without it the bundle
                // stays null and the default is kept.
                ApplicationInfo appInfo = pm.getApplicationInfo(SynoriaApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null){
                    // Once meta-data exists, the default is replaced by whatever the bundle holds
                    // for key. This is null when the manifest has no string under that key, so
                    // callers can receive null here.
                    value = appInfo.metaData.getString(key);
                }
            }
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return value;

    }

    /**
     * Returns the setting stored under the ANDROID_ID key, read through the application's content
     * resolver.
     */
    public static String getdDviceId() {
        return Settings.System.getString(SynoriaApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

}
