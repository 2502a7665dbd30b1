/*
 * Passes each received broadcast unchanged to the PushListener given to the constructor; with a
 * null listener the broadcast is dropped.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {
    private PushListener pushListener;

    public PushReceiver(PushListener pushListener) {
        this.pushListener = pushListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (pushListener != null) {
            pushListener.onReceive(context, intent);
        }
    }

    /**
     * Callback taking the same arguments as BroadcastReceiver.onReceive.
     */
    public interface PushListener {
        void onReceive(Context context, Intent intent);
    }
}
