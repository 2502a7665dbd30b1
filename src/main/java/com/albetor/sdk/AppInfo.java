package com.albetor.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class AppInfo {
    private AppInfo() {
    }

    /**
     * The app's version name, "" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
