/*
 * Reacts to clock or time zone changes while the app has activities open. It compares the current
 * time from DateUtils with SynoriaApplication.dayTime and nightTime, and asks for a theme change
 * if the time falls in the window for the active setting. It then cancels and reschedules the day,
 * dawn, night and dusk alarms.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;

public class TimeChangeReceiver extends BroadcastReceiver {
    private static final String ACTION_TIME_CHANGED = "android.intent.action.TIME_SET";
    private static final String ACTION_TIMEZONE_CHANGED = "android.intent.action.TIMEZONE_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_TIME_CHANGED.equals(action) || ACTION_TIMEZONE_CHANGED.equals(action)) {
            // With ActivityUtils.acys null or empty, nothing is rechecked or rescheduled.
            if (ActivityUtils.acys != null && ActivityUtils.acys.size() > 0) {
                int currSeconds = DateUtils.getCurrMin("HH:mm");
                // Example with dayTime 360 and nightTime 1080. With isDayNight set, it notifies at
                // or below 360 or at or above 1080. With isDuskOrDawn set, it notifies below 330,
                // from 360 to 1079, or from 1110. Otherwise it notifies from 330 to 1110
                // inclusive.
                if (SettingUtil.getInstance().isDayNight()) {
                    if (currSeconds - SynoriaApplication.dayTime <= 0 || currSeconds - SynoriaApplication.nightTime >= 0) {
                        ThemeChangeLogic.notifyThemeChange();
                    }
                } else {
                    if (SettingUtil.getInstance().isDuskOrDawn()) {
                        if (currSeconds < SynoriaApplication.dayTime - 30 || (currSeconds >= SynoriaApplication.dayTime && currSeconds < SynoriaApplication.nightTime) || (currSeconds >= SynoriaApplication.nightTime + 30)) {
                            ThemeChangeLogic.notifyThemeChange();
                        }
                    } else {
                        if (currSeconds >= SynoriaApplication.dayTime - 30 && currSeconds <= SynoriaApplication.nightTime + 30) {
                            ThemeChangeLogic.notifyThemeChange();
                        }
                    }
                }
                // Alarms are rebuilt after every accepted change, whether or not a theme change
                // was requested. Dawn is scheduled from dayTime and dusk from nightTime.
                ThemeChangeLogic.cancelThemeAlarm();
                ThemeChangeLogic.sendDayAlarm(SynoriaApplication.getInstance(), SynoriaApplication.dayTime);
                ThemeChangeLogic.sendDawnAlarm(SynoriaApplication.getInstance(), SynoriaApplication.dayTime);
                ThemeChangeLogic.sendNightAlarm(SynoriaApplication.getInstance(), SynoriaApplication.nightTime);
                ThemeChangeLogic.sendDuskAlarm(SynoriaApplication.getInstance(), SynoriaApplication.nightTime);
            }
        }
    }

}
