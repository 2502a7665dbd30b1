/*
 * Refreshes the launcher icon badge when chat unread messages or notification data change. The
 * unread total is counted from NotificationOperDb in doInBackground, and onPostExecute passes it
 * to BadgeUtil.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.synoria.db.NotificationOperDb;
import com.synoria.utils.SynoriaApplication;
import com.leethink.badger.BadgeUtil;

public class SetAppAngleCountReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("db.chat.action.unread.msg".equals(action) || "db.notification.action.change".equals(action)) {

            new AsyncTask<String, Void, Integer>() {

                @Override
                protected Integer doInBackground(String... key) {
                    return NotificationOperDb.getInstance().getAllUnreadMessageCount();
                }

                @Override
                protected void onPostExecute(Integer unreadCount) {
                    super.onPostExecute(unreadCount);
                    // The same count fills both count arguments, and the application context is
                    // used rather than the receiver's context.
                    BadgeUtil.sendBadgeNotification(null, 100, SynoriaApplication.getInstance(), unreadCount, unreadCount);
                }
            }.execute("hkjshk");

        }
    }
}
