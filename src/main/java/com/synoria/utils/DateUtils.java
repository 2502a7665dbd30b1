/*
 * Static helpers that convert between epoch milliseconds or seconds, Date objects and strings in
 * the patterns declared here, and that do calendar arithmetic for month lengths, weekdays and day
 * differences. Most methods build a fresh SimpleDateFormat per call with the default locale and
 * time zone, so their output follows the device settings. Most parsing helpers do not throw on
 * text that fails to parse; they return null, 0 or an empty string instead. isDayNight reads the
 * mutable static dayNightMode, which callers set to one of the mode constants.
 */
package com.synoria.utils;

import android.content.Context;

import com.login.R;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {

	public static String G7_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	public static String TIME_FORMAT_ONE = "dd.MM.yyyy HH:mm";
	public static String TIME_FORMAT_TWO = "dd.MM.yyyy";
	public static String TIME_FORMAT_FOUR = "HH:mm  dd.MM.yyyy";
	public static String TIME_FORMAT_TREE = "HH:mm";
	public static String ZH_TIME_FORMAT_ONE = "yyyy.MM.dd HH:mm";
	public static String ZH_TIME_FORMAT_TWO = "yyyy.MM.dd";
	public static String ZH_TIME_FORMAT_FOUR = "HH:mm  yyyy.MM.dd";

	/**
	 * Never assigned, so it holds 0; setting dayNightMode to 0 makes isDayNight decide from the
	 * clock.
	 */
	public static int AUTO_MODE;
	public static int DAY_MODE=1;
	public static int NIGHT_MODE=2;
	/**
	 * Starts in day mode, so isDayNight returns true until some caller changes this field.
	 */
	public static int dayNightMode = DateUtils.DAY_MODE;

	/**
	 * 获取当前日期的制定格式
	 * 
	 * @param format
	 * @return
	 */
	public static String getCurrTime(String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(new Date());
	}
	
	public static long getCurrTime() {
		return Calendar.getInstance().getTimeInMillis()  ;
	}

	/**
	 * Returns null when time does not match format; the stack trace is printed and nothing is
	 * thrown.
	 */
	public static Date getTime(String time,String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		Date date = null;
		try {
			date = dateFormat.parse(time);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return date;
	}

	
	/**
	 * 获取指定时间的毫秒数
	 * 
	 * @param format
	 * @return
	 */
	public static long getCurrTimes(String format) {
		// Formats now and parses the text back with the same pattern, which drops every field the
		// pattern omits: with "dd.MM.yyyy", a call at 14:30 returns local midnight of today in
		// milliseconds.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		String now = dateFormat.format(new Date());
		long mill = 0;
		try {
			mill = dateFormat.parse(now).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mill;
	}
	
	/**
	 * Returns true for day and false for night. In auto mode, night runs from nightTime up to
	 * dayTime, both counted in minutes since midnight.
	 */
	public static boolean isDayNight(){
		
		if(dayNightMode==AUTO_MODE){
	        Calendar calendar  =  Calendar.getInstance();
	        int hour = calendar.get(Calendar.HOUR_OF_DAY);
	        int minute = calendar.get(Calendar.MINUTE);
	        
	        int nh = SynoriaApplication.nightTime/60;
	        int nm = SynoriaApplication.nightTime%60;
	        int dh = SynoriaApplication.dayTime/60;
	        int dm = SynoriaApplication.dayTime%60;
	        
	        // Example: nightTime 1320 and dayTime 420 give nh 22, nm 0, dh 7, dm 0; at 23:15
	        // hour>nh gives night, at 06:59 hour<dh gives night, and at 07:00 no test matches, so
	        // it is day. The test expects the day start to come before the night start within one
	        // day.
	        if(hour>nh||hour<dh||(hour==nh&&minute>=nm)||(hour==dh&&minute<dm))
	   	    	 return false;
	   	     else
	   	      	 return true;
		}else if(dayNightMode==DAY_MODE){
			return true;
		}else if(dayNightMode==NIGHT_MODE){
			return false;
		}
		// Any other mode value falls back to day.
		return true;
	}
	/**
	 * 当前时间是否大于指定时间
	 * 
	 * @param date
	 * @return
	 */
	public static boolean compareCurrTimeSize(long date) {
		// The reference point is local midnight today, so any date from the start of today onward,
		// including earlier today, returns true.
		long currentTime = getCurrTimes(TIME_FORMAT_TWO);
		if (date >= currentTime) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 把秒数转换成日期字符串
	 * 
	 * @param m
	 * @param format
	 * @return
	 */
	public static String second2Str(long m,String format) {
			// m is in seconds; 1000 * m is computed as a long, so m=86400 formats the instant one
			// day after the epoch.
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			date.setTime(1000 *  m);
			return sdf.format(date);
	}
	
	/**
	 * Here m is already in milliseconds, unlike in second2Str.
	 */
	public static String secondStr(long m,String format) {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		date.setTime(m);
		return sdf.format(date);
	}

	/**
	 * Passing through GregorianCalendar keeps the same instant, so the output matches getTimeStr
	 * for the same m and format.
	 */
	public static String changeMillionToDate(long m,String format) {
		Date date = new Date(m);
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(calendar.getTime());
	}
	
	public static  long timeStr2Millisecond(String timeStr,String format)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		long millisecond=0;
		try {
			millisecond = sdf.parse(timeStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Stays 0 when timeStr does not match format.
		return millisecond;
	}
	
	
	public static Date longTime2Date(long time)
	{
		Date date = new Date();
		date.setTime(time);
		return date;
	}
	
	/**
	 * A language setting of 0 selects format and any other value selects chFormat, as in the pairs
	 * TIME_FORMAT_ONE and ZH_TIME_FORMAT_ONE.
	 */
	public static String  longToStr(long time,String format,String chFormat)
	{
		String x="";
		  if(SettingUtil.getInstance().getLanguage()==0)
			  x = new SimpleDateFormat(format).format(new Date(time));
			else
			  x = new SimpleDateFormat(chFormat).format(new Date(time));
		  
		  return x;
		
	}

	public static String  getTimeStr(long time,String format)
	{
		String x="";
		x = new SimpleDateFormat(format).format(new Date(time));

		return x;

	}

	/**
	 * format must produce hours, ":" and then minutes, as TIME_FORMAT_TREE does: 14:05 gives
	 * 60*14+5 = 845. With TIME_FORMAT_ONE the first part is "dd.MM.yyyy HH", so parseInt throws
	 * NumberFormatException.
	 */
	public static int  getCurrMin(String format)
	{
		String x="";
		x = new SimpleDateFormat(format).format(new Date());
		String[] splits = x.split(":");
		int hour= Integer.parseInt(splits[0]);
		int minutes= Integer.parseInt(splits[1]);

		return 60*hour + minutes;

	}
	
	public static  String  longToStr(long time,String format)
	{
		String x="";
		x = new SimpleDateFormat(format).format(new Date(time));
		return x;
	}
	
	/**
	 * Hours do not wrap at 24: 90061 seconds gives 1501 minutes, so h 25, m 1, s 1, and the result
	 * is "25:01:01".
	 */
	public static String second2String(long seconds)
	{
		StringBuilder sb = new StringBuilder();
		long mintels = seconds /60;
		long h = mintels /60;
		long m = mintels %60;
		long s = seconds % 60;
		if (h < 10) {
			sb.append(0).append(h).append(":");
		} else {
			sb.append(h).append(":");
		}
		if (m < 10) {
			sb.append(0).append(m).append(":");
		} else {
			sb.append(m).append(":");
		}
		if (s < 10) {
			sb.append(0).append(s);
		} else {
			sb.append(s);
		}

		return  sb.toString();
	}

	/**
	 * Same result as second2Str: time is in seconds.
	 */
	public static String showTime(long time,String format) {
	   	// time 为秒数
	   	Date date = new Date(time * 1000);
		   SimpleDateFormat sdf = new SimpleDateFormat(format);
	   	
		return sdf.format(date);
	}
	
	/**
	 * 按指定格式显示日期（time 为秒数）
	 * @return 日期
	 */
	public static String showDate(long time,String format){
		return second2Str(time, format);
	}
	
	/**
	 * Returns sj1 minus sj2 in whole days as a string, with integer division truncating toward
	 * zero; sj1 seven days after sj2 gives "7". Any exception, including a parse failure or null
	 * input, returns "".
	 */
	public static String getTwoDay(String sj1, String sj2) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd"); 
		long day = 0;
		try {
			Date date = format.parse(sj1);
			Date mydate = format.parse(sj2);
			long t1 = date.getTime();
			long t2 = mydate.getTime();
			day = (t1 - t2) / (24 * 60 * 60 * 1000);
		} catch (Exception e) {
			return "";
		}	
		return day + "";
	}

	//获取星期码
	public static String getWeek(String sdate, Context context) {
		// 再转换为时间
		Date date = strToDate(sdate);
		// sdate must start with yyyy-MM-dd; otherwise strToDate gives null and setTime throws
		// NullPointerException.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// hour中存的就是星期几了，其范围 1~7
		// 1=星期日 7=星期六，其他类推
		int hour = c.get(Calendar.DAY_OF_WEEK);
		String result = "";
		// DAY_OF_WEEK always lies in 1..7, so the default branch is never reached and only mirrors
		// Sunday.
		switch (hour) {
			case 1:
				result = context.getString(R.string.sSunday);
				break;
			case 2:
				result = context.getString(R.string.sMonday);
				break;
			case 3:
				result = context.getString(R.string.sTuesday);
				break;
			case 4:
				result = context.getString(R.string.sWednesday);
				break;
			case 5:
				result = context.getString(R.string.sThursday);
				break;
			case 6:
				result = context.getString(R.string.sFriday);
				break;
			case 7:
				result = context.getString(R.string.sSaturday);
				break;
			default:
				result = context.getString(R.string.sSunday);
				break;
		}
		return result;
	}

	/** 字符串转换日期输出( 25/12/2012 to 2012-12-25)
	 * @param str
	 * @return
	 */
	public static String strToDa(String str) {
		// Expects day/month/year with at least three parts; fewer parts throw
		// ArrayIndexOutOfBoundsException. Parts are not zero-padded, so a one-digit day or month
		// stays one digit, and each part is also printed to standard output.
		String temp[] = str.split("/");
		String isoDate = "";
		for (int i = 0; i < temp.length; i++) {
			System.out.println(temp[i]);
		}
		isoDate = temp[2] +"-"+ temp[1] +"-"+temp[0];
		return isoDate;
	}

	/** 字符串转换日期
	 * @param str
	 * @return
	 */
	public static Date strToDate(String str) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Parsing with a ParsePosition does not throw: it returns null when the text does not
		// start with yyyy-MM-dd and ignores any text after the date.
		return formatter.parse(str, new ParsePosition(0));
	}
	
	/** 得到分钟时间字符串
	 * 
	 * @param mintimes
	 * @return
	 */
	public static String getHourStr(long mintimes)
	{
		// The HH:mm pattern cannot show 24:00 and would roll over to "00:00", so a full day of
		// 1440 minutes is returned as a literal.
		if(mintimes==24*60)
			return "24:00";
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Calendar c = Calendar.getInstance();
		// Example: 615 minutes gives hour 10 and min 15, so "10:15"; Calendar is lenient, so 1500
		// rolls into the next day and gives "01:00".
		int hour = (int)(mintimes/60);
		int min = (int)(mintimes%60);
		c.set(Calendar.HOUR_OF_DAY,hour);
		c.set(Calendar.MINUTE,min);
		c.set(Calendar.SECOND,0);
		c.set(Calendar.MILLISECOND,0);
		return sdf.format(c.getTime());
	}
	
	
	public static String getHotelFilterStr(long times)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",Tools.getAppLocale());
		SimpleDateFormat sdf2 = new SimpleDateFormat("E",Tools.getAppLocale());
		return sdf.format(new Date(times));
	}
	
	/** 是否显示时间部分
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static boolean isShowTimeView(long startTime,long endTime)
	{
		if(endTime>startTime)
		{
			// durTime is in seconds. startTime%600000 is the offset into the current ten-minute
			// block counted from the epoch, so startTime plus 600000 minus that offset is the next
			// ten-minute boundary. A start at 12:03 and an end at 12:11 last 8 minutes but cross
			// 12:10, so the result is true; an end at 12:09 gives false.
			long durTime= (endTime-startTime)/1000;
			//持续时间不少于10分钟，或结束时点跨过了下一个10分钟整点时，显示具体时刻
			if(durTime>=600)
				return true;
			else if( endTime>startTime+(600*1000-startTime%(600*1000)))
				return true;
			else
				return false;
		}
		else
			return false;

	}
	
	
	/**
	 * month is zero-based like Calendar.MONTH, so 0 is January and 1 is February; values outside
	 * 0..11 return -1. Leap test: 1900 gives 28 and 2000 gives 29.
	 */
	public static int getMonthDays(int year,int month)
	{
		int month_day = -1;  
		 switch(month+1){  
		    case 1:  
		    case 3:  
		    case 5:  
		    case 7:  
		    case 8:  
		    case 10:  
		    case 12:  
		        month_day = 31;  
		        break;  
		    case 4:  
		    case 6:  
		    case 9:  
		    case 11:  
		        month_day = 30;  
		        break;  
		    case 2:  
		    	if((year%4==0&&year%100!=0)||year%400==0)  
		            month_day = 29;  
		        else  
		        	month_day = 28;  
		    break;  
		}  
		return month_day;
	}
	
	public static int getFirstDayWeek(int year,int month)
	{
		   Calendar cal = Calendar.getInstance();
		   // month is zero-based, and the current time of day is kept; the result is DAY_OF_WEEK,
		   // from 1 for Sunday to 7 for Saturday.
		   cal.set(year,month, 1);
		   return cal.get(Calendar.DAY_OF_WEEK);
	}
}
