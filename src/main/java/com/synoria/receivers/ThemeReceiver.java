/*
 * Forwards any broadcast it receives, whatever its action, to ThemeChangeLogic.notifyThemeChange.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synoria.map.logics.ThemeChangeLogic;

public class ThemeReceiver extends BroadcastReceiver {

    /**
     * theme change
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ThemeChangeLogic.notifyThemeChange();
    }

}
