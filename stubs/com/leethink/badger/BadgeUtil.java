// Stand-in for the leethink launcher-badge helper: posts the notification it is given (if any) and logs the count; no vendor launcher here.
package com.leethink.badger;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

public final class BadgeUtil {
    private BadgeUtil() {
    }

    public static void sendBadgeNotification(Notification notification, int notifyId, Context context, int thisNotifyCount, int count) {
        Log.i("BadgeUtil", "badge count " + count);
        if (notification != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) nm.notify(notifyId, notification);
        }
    }
}
