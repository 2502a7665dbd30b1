// Stand-in for Huawei HMS Push RemoteMessage: a push message's data and notification.
package com.huawei.hms.push;

public class RemoteMessage {
    public static class Notification {
        private final String mBody;

        public Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }

    private final String mData;
    private final Notification mNotification;

    public RemoteMessage(String data, Notification notification) {
        mData = data == null ? "" : data;
        mNotification = notification;
    }

    public String getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }
}
