/*
 * Chooses a notification icon from the running app's package name, falling back to the map icon
 * for other packages. The remove, change, show and update methods have empty bodies, so calls to
 * them return without touching any notification.
 */
package com.common.download;

import android.app.Notification;
import android.widget.RemoteViews;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.utils.R;

public class MapDownloadNotificationUtils
{

    private static RemoteViews contentView;
    @SuppressWarnings("deprecation")
    private static Notification notification;

    public static void removeNotification()
    {
    }

    public static void changeNotificationState(int state)
    {
    }

    public static void showMapDownloadNotification(DownloadInfo downloaInfo)
    {
    }

    public static int getNotiIcon()
    {
        // Only one package name selects the trip icon; every other name, including the one listed
        // with the map icon, yields the map icon.
        String packageName = CommonApplication.mContext.getPackageName();
        int nIcon = R.drawable.icon_map;
        switch (packageName)
        {
        case "com.synoria.worldlist":
            nIcon = R.drawable.icon_map;
            break;

        case "com.synoria.trip":
            nIcon = R.drawable.icon_trip;
            break;

        default:
            break;
        }
        return nIcon;
    }

    public static void updateNotification(String temp, String name, long size, long downLoadSize)
    {
    }
}
