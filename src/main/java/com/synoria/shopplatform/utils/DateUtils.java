/*
 * Converts between epoch seconds, formatted strings and calendar dates for display. second2Str,
 * showTime and showDate format seconds in the default time zone. getTwoDay counts whole days
 * between two yyyy-MM-dd strings. strToDate and getWeek turn such a string into a Date and a
 * weekday name from string resources. The trailing patterns are non-final statics that Tools also
 * reads.
 */
package com.synoria.shopplatform.utils;

import android.content.Context;

import com.login.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * 返回格式化好的时间
     */
    public static String second2Str(long seconds, String TimeFormat) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(TimeFormat);
        // Input is in seconds, and multiplying by 1000 gives the milliseconds Date expects: 60
        // becomes 60000.
        date.setTime(seconds * 1000);
        return sdf.format(date);
    }


    public static String getTwoDay(String sj1, String sj2) {
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        // Both dates are parsed as UTC midnight, so their difference is an exact multiple of one
        // day with no daylight-saving shift. Only the leading yyyy-MM-dd is read, so a trailing
        // HH:mm is ignored.
        myFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        long day = 0;
        try {
            Date date = myFormatter.parse(sj1);
            Date mydate = myFormatter.parse(sj2);
            // The result is sj1 minus sj2: a first date three days before the second gives "-3".
            // Unparsable input returns an empty string instead.
            day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
        } catch (Exception e) {
            return "";
        }
        return day + "";
    }

    public static String showTime(long timesum, String TimeFormat) {

        Date date = new Date(timesum * 1000);

        SimpleDateFormat format = new SimpleDateFormat(TimeFormat);
        String time = format.format(date);

        return time;
    }


    public static String showDate(long timesum, String TimeFormat) {
        return second2Str(timesum, TimeFormat);
    }
    public static String getWeek(String pTime, Context mContext) {
        String Week;
        Calendar c = Calendar.getInstance();
        // pTime must start with yyyy-MM-dd, since strToDate returns null otherwise.
        c.setTime(strToDate(pTime));

        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                Week = mContext.getString(R.string.sSunday);
                break;
            case Calendar.MONDAY:
                Week = mContext.getString(R.string.sMonday);
                break;
            case Calendar.TUESDAY:
                Week = mContext.getString(R.string.sTuesday);
                break;
            case Calendar.WEDNESDAY:
                Week = mContext.getString(R.string.sWednesday);
                break;
            case Calendar.THURSDAY:
                Week = mContext.getString(R.string.sThursday);
                break;
            case Calendar.FRIDAY:
                Week = mContext.getString(R.string.sFriday);
                break;
            case Calendar.SATURDAY:
                Week = mContext.getString(R.string.sSaturday);
                break;
            default:
                Week = mContext.getString(R.string.sSunday);
                break;
        }
        return Week;
    }


    public static Date strToDate(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Parses in the default time zone, unlike getTwoDay, and returns null rather than throwing
        // when no date starts the string.
        ParsePosition pos = new ParsePosition(0);
        return formatter.parse(strDate, pos);
    }

    public static String TIME_FORMAT_ONE = "dd.MM.yyyy HH:mm";//当天以外的日期
    public static String TIME_FORMAT_TWO = "dd.MM.yyyy";
    public static String TIME_FORMAT_TREE = "HH:mm";//当天的日期显示
    public static String TIME_FORMAT_FOUR = "HH:mm  dd.MM.yyyy";//全日期
    public static String G7_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    public static String ZH_TIME_FORMAT_ONE = "yyyy.MM.dd HH:mm";//当天以外的日期
    public static String ZH_TIME_FORMAT_TWO = "yyyy.MM.dd";
    public static String ZH_TIME_FORMAT_FOUR = "HH:mm  yyyy.MM.dd";//全日期
}
