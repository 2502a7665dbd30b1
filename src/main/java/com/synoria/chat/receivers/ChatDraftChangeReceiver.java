/*
 * Hands each received broadcast to the listener given at construction, and does nothing when that
 * listener is null.
 */
package com.synoria.chat.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 聊天草稿有变化广播
 */
public class ChatDraftChangeReceiver extends BroadcastReceiver {
    private DbDraftChangeListener dbChangeListener;
    public ChatDraftChangeReceiver(DbDraftChangeListener dbChangeListener) {
        this.dbChangeListener = dbChangeListener;
    }

    public interface DbDraftChangeListener {
        void onChange(Context context, Intent intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Exceptions from the listener are not caught here, unlike in ChatDbChangeReceiver, so
        // they propagate out of onReceive.
        if (null != dbChangeListener){
            dbChangeListener.onChange(context,intent);
        }
    }
}
