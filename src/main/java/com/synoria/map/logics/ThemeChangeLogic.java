/*
 * Picks the day or night theme for an activity from DateUtils.isDayNight and the current minute of
 * the day, records the choice in SettingUtil and passes it to CTopWnd. The four send methods
 * schedule daily repeating wake-up broadcasts to ThemeReceiver, each carrying its own action, and
 * keep their AlarmManager and PendingIntent in static fields so cancelThemeAlarm can cancel
 * whichever were scheduled. A static listener list receives onChange when notifyThemeChange is
 * called. Helpers supply styled attributes, swap link and body colours in CSS text, and shift
 * dates by whole days.
 */
package com.synoria.map.logics;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;

import com.synoria.CTopWnd;
import com.synoria.map.NavigationActivity;
import com.synoria.receivers.ThemeReceiver;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.login.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ThemeChangeLogic {

    /**
     * Holds strong references until removeThemeListener is called; a listener added twice is
     * notified twice, and remove drops one occurrence.
     */
    private static List<ThemeChangeListener> listeners = new ArrayList<>();

    /**
     * Each manager and intent pair stays null until its send method first runs, which is why
     * cancelThemeAlarm checks each manager.
     */
    private static AlarmManager nightAm;
    private static PendingIntent nightPendingIntent;

    private static AlarmManager  duskAm;
    private static PendingIntent  duskPendingIntent;

    private static AlarmManager dawnAm;
    private static PendingIntent dawnPendingIntent;

    private static AlarmManager dayAm;
    private static PendingIntent dayPendingIntent;

    public static void addThemeChangeListener(ThemeChangeListener listener){
        listeners.add(listener);
    }

    public static void removeThemeListener(ThemeChangeListener listener){
        listeners.remove(listener);
    }


    public static void notifyThemeChange(){
        // Iterates the live list, so an onChange that adds or removes a listener throws
        // ConcurrentModificationException.
        for(ThemeChangeListener l : listeners){
            l.onChange();
        }
    }

    public static void setTheme(Activity activity){
        Calendar calendar = Calendar.getInstance();
        // Minutes since midnight, for example 19:45 gives 19*60+45 = 1185.
        int min = calendar.get(Calendar.HOUR_OF_DAY)*60 + calendar.get(Calendar.MINUTE);

        // The day branch always clears the dusk or dawn flag.
        if(DateUtils.isDayNight()){//day
            activity.setTheme(R.style.day_model);
            SettingUtil.getInstance().setDayNight(true);
            SettingUtil.getInstance().setIsDuskOrDawn(false);
            CTopWnd.SetDayNight(true,false);
        }else{//night
            activity.setTheme(R.style.night_model);
            SettingUtil.getInstance().setDayNight(false);
            // Dawn window is the 30 minutes before dayTime: with dayTime 360 (06:00) it covers 330
            // to 359. The dusk window below covers nightTime to nightTime+29, for example 1080 to
            // 1109.
            if(min < SynoriaApplication.dayTime && min >= SynoriaApplication.dayTime - 30) {
                SettingUtil.getInstance().setIsDuskOrDawn(true);
                CTopWnd.SetDayNight(false, true);
            }else if(min >= SynoriaApplication.nightTime && min < SynoriaApplication.nightTime + 30){
                SettingUtil.getInstance().setIsDuskOrDawn(true);
                CTopWnd.SetDayNight(false,true);
            }else{
                // Outside both windows only NavigationActivity records plain night; other
                // activities get the night style but leave SettingUtil's dusk flag and CTopWnd
                // unchanged.
                if(activity instanceof NavigationActivity){
                    SettingUtil.getInstance().setIsDuskOrDawn(false);
                    Debuglog.i("dayandNight", "night success");
                    CTopWnd.SetDayNight(false,false);
                }
            }
        }
    }

    /**
     * The returned TypedArray should be recycled by the caller once its values are read.
     */
    public static TypedArray getNaviTyped(Activity activity){
        return activity.obtainStyledAttributes(com.synoria.worldlist.R.styleable.Navi);
    }

    public static TypedArray getViewTyped(Activity activity){
        return  activity.obtainStyledAttributes(com.synoria.worldlist.R.styleable.myView);
    }

    /**
     * The argument is handled as CSS text; when the exact link rule is present it is swapped for a
     * link colour plus a body colour chosen by day or night, and otherwise the text comes back
     * unchanged.
     */
    public static String setWebviewTextColor(String cssPath){
        String html;
        if(DateUtils.isDayNight()){
            html = cssPath.replace("a:link {color:#00aeea;text-decoration:none;}", "a:link {color:#0069d2;text-decoration:none;} body {color:#787878}");
        }else{
            html = cssPath.replace("a:link {color:#00aeea;text-decoration:none;}","a:link {color:#00c3ff;text-decoration:none;} body {color:#ffffff;}");
        }
        return html;
    }


    /**
     * Calendar.add rolls over months and years, so Jan 31 plus 1 gives Feb 1; a negative num moves
     * backwards.
     */
    public static Date addDay(Date date, int num) {
        Calendar startDT = Calendar.getInstance();
        startDT.setTime(date);
        startDT.add(Calendar.DATE, num);
        return startDT.getTime();
    }

    /**
     * minute is minutes since midnight, for example 390 gives 06:30 today, or tomorrow when 06:30
     * has already passed.
     */
    public static void sendDayAlarm(Context context, int minute) {
        dayAm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long systemTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(System.currentTimeMillis());
        int hour = minute/60;
        int min = minute%60;
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND, 0);
        long selectTime = cal.getTimeInMillis();

        //设置在闹钟在规定的时间是否已经过去。如果已经过去则设置到第二天
        if(systemTime > selectTime) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            selectTime = cal.getTimeInMillis();
        }

        Intent intent = new Intent(context, ThemeReceiver.class);
        intent.setAction("action.day");
        // All four alarms use request code 0; their different actions keep the PendingIntents
        // separate, because intent matching compares the action.
        dayPendingIntent = PendingIntent.getBroadcast(context, 0, intent,0x10000000);//以广播形式开启
        // RTC_WAKEUP fires on wall-clock time even while the device sleeps, then repeats every
        // INTERVAL_DAY.
        dayAm.setRepeating(AlarmManager.RTC_WAKEUP, selectTime, AlarmManager.INTERVAL_DAY, dayPendingIntent);
    }

    public static void sendDawnAlarm(Context context, int minute) {
        dawnAm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long systemTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(System.currentTimeMillis());
        // Fires 30 minutes early: 360 becomes 330, so 05:30, the start of the dawn window setTheme
        // uses for the same dayTime.
        int hour = (minute - 30)/60;
        int min = (minute - 30) % 60;
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND, 0);
        long selectTime = cal.getTimeInMillis();

        //设置在闹钟在规定的时间是否已经过去。如果已经过去则设置到第二天
        if(systemTime > selectTime) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            selectTime = cal.getTimeInMillis();
        }

        Intent intent = new Intent(context, ThemeReceiver.class);
        intent.setAction("action.dawn");
        dawnPendingIntent = PendingIntent.getBroadcast(context, 0, intent,0x10000000);//以广播形式开启
        dawnAm.setRepeating(AlarmManager.RTC_WAKEUP, selectTime, AlarmManager.INTERVAL_DAY, dawnPendingIntent);
    }

    public static void sendNightAlarm(Context context, int minute) {
        nightAm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long systemTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(System.currentTimeMillis());
        // Fires 30 minutes late: 1080 becomes 1110, so 18:30, the end of setTheme's dusk window. A
        // minute of 1410 or more gives hour 24, which the lenient Calendar rolls into 00:xx of the
        // next day.
        int hour = (minute + 30)/60;
        int min = (minute + 30) % 60;
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND, 0);
        long selectTime = cal.getTimeInMillis();

        //设置在闹钟在规定的时间是否已经过去。如果已经过去则设置到第二天
        if(systemTime > selectTime) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            selectTime = cal.getTimeInMillis();
        }
        // Logs the whole minutes until the first firing.
        Debuglog.i("dayandNight","night value="+(selectTime-systemTime)/(1000*60));
        Intent intent = new Intent(context, ThemeReceiver.class);
        intent.setAction("action.night");
        nightPendingIntent = PendingIntent.getBroadcast(context, 0, intent,0x10000000);//以广播形式开启
        nightAm.setRepeating(AlarmManager.RTC_WAKEUP, selectTime, AlarmManager.INTERVAL_DAY, nightPendingIntent);
    }

    public static void sendDuskAlarm(Context context, int minute) {
        duskAm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long systemTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(System.currentTimeMillis());
        // Dusk uses the minute unshifted, matching where setTheme's dusk window begins.
        int hour = minute /60;
        int min = minute % 60;
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND, 0);
        long selectTime = cal.getTimeInMillis();

        //设置在闹钟在规定的时间是否已经过去。如果已经过去则设置到第二天
        if(systemTime > selectTime) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            selectTime = cal.getTimeInMillis();
        }
        Intent intent = new Intent(context, ThemeReceiver.class);
        intent.setAction("action.dusk");
        duskPendingIntent = PendingIntent.getBroadcast(context, 0, intent,0x10000000);//以广播形式开启
        duskAm.setRepeating(AlarmManager.RTC_WAKEUP, selectTime, AlarmManager.INTERVAL_DAY, duskPendingIntent);
    }

    /**
     * Cancels through the stored intents; the fields keep their values afterwards, so calling this
     * again only repeats the cancel.
     */
    public static void cancelThemeAlarm() {
        if(nightAm != null) {
            Debuglog.i("dayandNight", "cancel night alarm ");
            nightAm.cancel(nightPendingIntent);
        }
        if(duskAm != null) {
            duskAm.cancel(duskPendingIntent);
        }
        if(dayAm != null) {
            dayAm.cancel(dayPendingIntent);
        }
        if(dawnAm != null) {
            dawnAm.cancel(dawnPendingIntent);
        }
    }
}
