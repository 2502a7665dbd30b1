/*
 * Forwards each received broadcast to the listener passed to the constructor; with a null listener
 * the receiver does nothing.
 */
package com.synoria.chat.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ChatDbChangeReceiver extends BroadcastReceiver {
    private DbChangeListener dbChangeListener;
    public ChatDbChangeReceiver(DbChangeListener dbChangeListener) {
        this.dbChangeListener = dbChangeListener;
    }

    public interface DbChangeListener {
        void onChange(Context context, Intent intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An exception thrown by the listener is caught and printed here, so a failing callback
        // does not escape onReceive.
        try {
            if (null != dbChangeListener){
                dbChangeListener.onChange(context,intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



}
