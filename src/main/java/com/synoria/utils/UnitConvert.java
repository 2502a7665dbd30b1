/*
 * Formats raw values for display. Durations in seconds become day, hour, minute or second text.
 * Speeds, distances and altitudes become metric or imperial strings according to the unit setting
 * read from SynoriaApplication. Counts, file sizes and coordinates become compact text, prices are
 * converted between currencies and given a symbol, and theme ids map to list positions. Every
 * method is static and keeps no state; the shared inputs are the application's unit setting and
 * SettingUtil's language and currency settings, read on each call. Currency indexes 0 to 3 stand
 * for CNY, USD, EUR and GBP, as getCurrencySrting maps them.
 */
package com.synoria.utils;

import android.content.Context;
import android.text.TextUtils;

import com.common.utils.tools.CommonUnitConvert;
import com.synoria.map.Utils;
import com.synoria.map.bean.UnitValueBean;
import com.login.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class UnitConvert {
    /**
     * Formats an epoch-millisecond time as 24-hour "HH:mm". When isEnglish is true the clock is
     * read in GMT, otherwise in the device's default time zone.
     */
    public static String CalTime(long time, boolean isEnglish){
        SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
        if (isEnglish) {
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		}
        java.util.Date date=new java.util.Date(time);
        return sdf.format(date);
    }
    
    /**
     * Takes a duration in seconds and shows only its largest non-zero unit, plus the next smaller
     * unit for hours and minutes. For example 3725 splits into 0 d, 1 h, 2 min and 5 s and returns
     * "1:02 h", while 90000 returns "1 d" and 0 returns "0 s".
     */
    public static String CalRemainTime(int time)
    {
    	// Each division takes off one unit, and the following subtraction leaves the remainder for
    	// the next, smaller unit.
    	int days = time/(24*3600);
    	time = time - days*(24*3600);
    	int hours = time/3600;
    	time = time - hours*3600;
    	int minutes = time/60;
    	time = time - minutes*60;
    	int seconds = time;
    	if(days > 0)
    	{
    		return days + " d";
    	}
    	else if(hours > 0)
    	{
    		return String.format("%d:%02d h", hours , minutes);
    	}
    	else if(minutes > 0)
    	{
    		return String.format("%d:%02d mn", minutes , seconds);
    	}
    	else
    	{
    		return seconds + " s";
    	}
    }
    /**
     * Uses the same split and branch choice as CalRemainTime, but returns either the number
     * (isValue true) or the localized unit name, so a caller can style value and unit separately.
     * In the minute branch the seconds are dropped, so 125 gives "2".
     */
    public static String CalRemainTimeValueOrUnit(Context context,int time,boolean isValue)
    {
    	int days = time/(24*3600);
    	time = time - days*(24*3600);
    	int hours = time/3600;
    	time = time - hours*3600;
    	int minutes = time/60;
    	time = time - minutes*60;
    	int seconds = time;
    	if(days > 0)
    	{
    		// Unit names come from string resources, so they follow the app's locale.
    		return isValue?"" + days:context.getString(R.string.sUnitDay);
    	}
    	else if(hours > 0)
    	{
    		return isValue?String.format("%d:%02d", hours , minutes):context.getString(R.string.sUnitHour);
    	}
    	else if(minutes > 0)
    	{
    		return isValue?String.format("%d", minutes):context.getString(R.string.sUnitMinute);
    	}
    	else
    	{
    		return isValue?"" + seconds:context.getString(R.string.sUnitSecond);
    	}
    }
    /*
     *function:获取时间
     *in: time:时间（秒）
     *
     */
    public static UnitValueBean GetTimeValue(Context context,int time)
    {
    	// Fills three forms of the duration: the bare number, the unit name and a combined string.
    	// The hour case differs: the number is "1:02", while the combined text is "1 <hour> 02
    	// <minute>" with both unit names.
    	UnitValueBean unitValueBean = new UnitValueBean();
    	int curLANGUAGE = SettingUtil.getInstance().getLanguage();
    	int originalLANGUAGE = Constant.LANGUAGE_LIST[curLANGUAGE];
    	
    	int days = time/(24*3600);
    	time = time - days*(24*3600);
    	int hours = time/3600;
    	time = time - hours*3600;
    	int minutes = time/60;
    	time = time - minutes*60;
    	int seconds = time;
    	if(days > 0)
    	{
    		unitValueBean.m_strNumber = days + "";
    		unitValueBean.m_strUnit = context.getString(R.string.sUnitDay);	
    		unitValueBean.m_strNumberWithUnit = unitValueBean.m_strNumber + " " + unitValueBean.m_strUnit;
    	}
    	else if(hours > 0)
    	{
    		unitValueBean.m_strNumber = String.format("%d:%02d", hours , minutes);
    		unitValueBean.m_strUnit = context.getString(R.string.sUnitHour);
    		unitValueBean.m_strNumberWithUnit = String.format("%d %s %02d %s" , 
    		hours , context.getString(R.string.sUnitHour), minutes, context.getString(R.string.sUnitMinute));
		}
    	else if(minutes > 0)
    	{
    		unitValueBean.m_strNumber = String.format("%d", minutes);
    		unitValueBean.m_strUnit = context.getString(R.string.sUnitMinute);
    		unitValueBean.m_strNumberWithUnit = unitValueBean.m_strNumber + " " + unitValueBean.m_strUnit;
    	}
    	else
    	{
    		unitValueBean.m_strNumber = seconds + "";
    		unitValueBean.m_strUnit = context.getString(R.string.sUnitSecond);
    		unitValueBean.m_strNumberWithUnit = unitValueBean.m_strNumber + " " + unitValueBean.m_strUnit;
    	}
    	
    	return unitValueBean;
    }
    
    /**
     * Speed is taken in km/h. Any non-zero unit setting divides by 1.609 and rounds up, so 100
     * becomes "63 mph", while setting 0 returns "100 km/h".
     */
    public static String ChangeSpeedToMile(int speed){
        String strSpeed="";
        if (SynoriaApplication.getInstance().getUnit()!=0){
        	strSpeed=(int)Math.ceil(speed/1.609)+" mph";
        }
        else {
            strSpeed=speed+" km/h";
        }
        return strSpeed;
    }
    
    /**
     * Same rounded-up conversion as ChangeSpeedToMile, returned without the unit suffix.
     */
    public static String ChangeSpeedToMileWithoutUnit(int speed){
        String strSpeed="";
        if (SynoriaApplication.getInstance().getUnit()!=0){
            strSpeed=""+(int)Math.ceil(speed/1.609);
        }
        else {
            strSpeed=""+speed;
        }
        return strSpeed;
    }

    
    /**
     * Numeric form of the same rounded-up conversion; setting 0 returns the input unchanged.
     */
    public static int GetSpeedDigitInUnit(int speed){
        int nAltitude = speed;
        if (SynoriaApplication.getInstance().getUnit()!=0){
        	nAltitude = (int)Math.ceil(speed/1.609);
        }
        return nAltitude;

    }
    
    /**
     * Only setting 0 is metric; every other value, including 1 and 2, is shown as mph.
     */
    public static String GetSpeedUnit(){
        String unit = "";
        switch(SynoriaApplication.getInstance().getUnit()){
        case 0:
            unit="km/h";
            break;
        default:
        	unit="mph";
            break;
        }
        return unit;
    }
    
    /**
     * Distance is in metres. Setting 0 shows metres below 1 km, one decimal from 1 to 10 km, and
     * whole kilometres from 10 km. Settings 1 and 2 do the same with miles, using yards or feet
     * for short distances. Any other setting yields "---".
     */
    public static String ChangeUnit(int distance){
        String strDistance="";
        switch(SynoriaApplication.getInstance().getUnit()){
            case 0:
            	// 12345 m gives 1 ten-km block, 2 whole km and 3 hundreds, so "12 km"; 2345 m
            	// gives "2.3 km". From 10 km upward the tenths are dropped.
            	int nRangel = distance/10000;
            	int swRange2 = distance%10000;
            	int nRange2 = swRange2/1000;
            	int nRange3 = (swRange2%1000)/100;
            	if (nRangel != 0)
            	{
            		strDistance = (10*nRangel + nRange2) + " km";
            	}
            	else
            	{
            		if(nRange2 != 0)
	            	{
            			if(nRange3 == 0)
            			{
            				strDistance = nRange2 + " km";
            			}
            			else
            			{
            				strDistance = nRange2 + "." + nRange3 + " km";
            			}
	            	}
	            	else
	            	{
	            		// Below 1 km both km digits are zero. Integer division followed by
	            		// multiplication rounds down to a multiple of 5, so 847 m gives "845 m".
	            		strDistance=distance/5*5+" m";
	            	}            	
            	}
            	break;
            case 1:
            	// 16093 m is about ten miles, 1609.35 m is one mile and 161 m about a tenth of a
            	// mile, so nRange3 is the tenths digit. For 3000 m this gives 1 mile, a remainder
            	// of 1390 m and 8 tenths, so "1.8 mi"; 20000 m gives "12 mi".
            	nRangel = distance/16093;
            	double dbRange = distance%16093;
            
            	int nMiRange = (int)(dbRange/1609.35);
            	nRange3 = ((int)(dbRange%1609.35))/161;
            	// A yard is 0.914 m, so 100 m becomes 109 yd, shown as "105 yd".
            	int nRange4 = (int)(distance/0.914);
            	if (nRangel != 0)
            	{
            		strDistance = (10*nRangel + nMiRange) + " mi";
            	}
            	else
            	{
            		// Below about 161 m there are neither whole miles nor tenths, so the distance
            		// is shown in yards instead.
            		if( 0 == nMiRange && 0 == nRange3)
            		{
            			 strDistance=nRange4/5*5+" yd";
            		}
            		else if(0 == nRange3)
            		{
            			strDistance = nMiRange + " mi";
            		}
            		else
            		{
            			strDistance = nMiRange + "." + nRange3 + " mi";
            		}        		          	
            	}
            	break;
            case 2:
            	nRangel = distance/16093;
            	dbRange = distance%16093;
            
            	nMiRange = (int)(dbRange/1609.35);
            	nRange3 = ((int)(dbRange%1609.35))/161;
            	// A foot is 0.305 m. The rest of this case mirrors the yard case, so 100 m becomes
            	// 327 ft, shown as "325 ft".
            	nRange4 = (int)(distance/0.305);
            	if (nRangel != 0)
            	{
            		strDistance = (10*nRangel + nMiRange) + " mi";
            	}
            	else
            	{
            		if( 0 == nMiRange && 0 == nRange3)
            		{
            			 strDistance=nRange4/5*5+" ft";
            		}
            		else if( 0 == nRange3)
            		{
            			strDistance = nMiRange + " mi";
            		}
            		else
            		{
            			strDistance = nMiRange + "." + nRange3 + " mi";
            		}                 	
            	}
            	break;
        default:
            strDistance="---";
            break;
        }
        return strDistance;
    }
    
    /**
     * Abbreviates a count in thousands: 12345 gives "12 k", 2345 gives "2.34 k", 2050 gives "2.05
     * k" and 2005 gives "2 k". Values under 1000 are returned with a trailing space, e.g. "999 ".
     */
    public static String ChangeNumK(int nNum){
    	String strNum = "";
    	int nRangel = nNum/10000;
    	int swRange2 = nNum%10000;
    	int nRange2 = swRange2/1000;
    	// This is the hundredths of a thousand, from 0 to 99. The "< 10" check below pads single
    	// digits so that 2050 does not read as "2.5 k".
    	int nRange3 = (swRange2%1000)/10;
    	if (nRangel != 0)
    	{
    		strNum = (10*nRangel + nRange2) + " k";
    	}
    	else
    	{
    		if(nRange2 != 0)
        	{
    			if(nRange3 == 0)
    			{
    				strNum = nRange2 + " k";
    			}
    			else if(nRange3 < 10)
    			{
    				strNum = nRange2 + ".0" + nRange3 + " k";
    			}
    			else 
    			{
    				strNum = nRange2 + "." + nRange3 + " k";
				}    			
        	}
        	else
        	{
        		strNum = nNum+" ";
        	}            	
    	}
    	
    	return strNum;
    }
    
    /**
     * Altitude is in metres, converted like the short-distance branches of ChangeUnit and rounded
     * down to a multiple of 5. For 123 m the result is "120 m", "130 yd" (from 134 yd) or "400 ft"
     * (from 403 ft).
     */
    public static String GetAltitudeDisValue(int nAltitude){
    	String strAltitude = "";
    	switch(SynoriaApplication.getInstance().getUnit())    	
        {
		case 0:
			strAltitude = nAltitude/5*5+" m";
			break;
		case 1:
			nAltitude = (int)(nAltitude/0.914);
			strAltitude = nAltitude/5*5+" yd";
			break;
		case 2:
			nAltitude = (int)(nAltitude/0.305);
			strAltitude = nAltitude/5*5+" ft";
			break;
		default:
			strAltitude="---";
			break;    	
        }
        return strAltitude;
    }
        
    /**
     * Uses the same thresholds and rounding as ChangeUnit, but returns the number and the
     * localized unit separately as well as joined. For an unknown unit setting both parts stay
     * empty.
     */
    public static UnitValueBean GetDistanceValue(Context context,int distance){
        String strNumber="";
        String strUnit = "";
        switch(SynoriaApplication.getInstance().getUnit()){
            case 0:
            	int nRangel = distance/10000;
            	int swRange2 = distance%10000;
            	int nRange2 = swRange2/1000;
            	int nRange3 = (swRange2%1000)/100;
            	if (nRangel != 0)
            	{
            		strNumber = "" + (10*nRangel + nRange2);
            		strUnit = context.getString(R.string.sUnitKm);
            	}
            	else
            	{
            		if(nRange2 != 0)
	            	{
            			if(nRange3 == 0)
            			{
            				strNumber = "" + nRange2;
    						
    					}
    					else
    					{
    						strNumber = nRange2 + "." + nRange3;    						
    					}
            			strUnit = context.getString(R.string.sUnitKm);
	            	}
	            	else
	            	{
	            		strNumber = "" + distance/5*5;
	            		strUnit = context.getString(R.string.sUnitM);
	            	}            	
            	}
            	break;
            case 1:
            	nRangel = distance/16093;
            	double dbRange = distance%16093;
            
            	int nMiRange = (int)(dbRange/1609.35);
            	nRange3 = ((int)(dbRange%1609.35))/161;
            	int nRange4 = (int)(distance/0.914);
            	if (nRangel != 0)
            	{
            		strNumber="" + (10*nRangel + nMiRange);
            		strUnit = context.getString(R.string.sUnitMi);
            	}
            	else
            	{
            		if( 0 == nMiRange && 0 == nRange3)
            		{
            			strNumber="" + nRange4/5*5;
            			strUnit = context.getString(R.string.sUnitYd);
            		}
            		else if(0 == nRange3)
            		{
            			strNumber = "" + nMiRange;
            			strUnit = context.getString(R.string.sUnitMi);
            		}
            		else
            		{
            			strNumber = nMiRange + "." + nRange3;
            			strUnit = context.getString(R.string.sUnitMi);
            		}        		          	
            	}
            	break;
            case 2:
            	nRangel = distance/16093;
            	dbRange = distance%16093;
            
            	nMiRange = (int)(dbRange/1609.35);
            	nRange3 = ((int)(dbRange%1609.35))/161;
            	nRange4 = (int)(distance/0.305);
            	if (nRangel != 0)
            	{
            		strNumber= "" + (10*nRangel + nMiRange);
            		strUnit = context.getString(R.string.sUnitMi);
            	}
            	else
            	{
            		if( 0 == nMiRange && 0 == nRange3)
            		{
            			 strNumber=""+nRange4/5*5;
            			 strUnit = context.getString(R.string.sUnitFt);
            		}
            		else if( 0 == nRange3)
            		{
            			strNumber= "" +nMiRange;
            			strUnit = context.getString(R.string.sUnitMi);
            		}
            		else
            		{
            			strNumber= nMiRange + "." + nRange3;
            			strUnit = context.getString(R.string.sUnitMi);
            		}                 	
            	}
            	break;
        default:
        	break;
        }
    	UnitValueBean unitValueBean = new UnitValueBean();
    	unitValueBean.m_strNumber = strNumber;
    	unitValueBean.m_strUnit = strUnit;
        int curLANGUAGE = SettingUtil.getInstance().getLanguage();
    	int originalLANGUAGE = Constant.LANGUAGE_LIST[curLANGUAGE];
    	// Number and unit are joined with a single space whatever the language; with empty parts
    	// the result is just " ".
    	unitValueBean.m_strNumberWithUnit = strNumber + " "+ strUnit;
    	
    	return unitValueBean;
    }
    
    /**
     * Converts metres to the setting's short-distance unit without rounding to 5: 100 gives 100,
     * 109 (yd) or 327 (ft). Any other setting returns the input unchanged.
     */
    public static int ChangeWithoutUnit(int distance){
        switch(SynoriaApplication.getInstance().getUnit()){
            case 0:
                break;
            case 1:
                distance=(int)(distance/0.914);
                break;
            case 2:
                distance=(int)(distance/0.305);
                break;
            default:
                break;
        }
        return distance;

    }

	
	/**
	 * Rounds up like ChangeSpeedToMile and returns only the number.
	 */
	public static int changeSpeedToMiWithoutUnit(int speed){

        if (SynoriaApplication.getInstance().getUnit()!=0){
            speed=(int)Math.ceil(speed/1.609);
        }
		
		return speed;
	}
    
    /**
     * Turns decimal degrees into degrees, minutes and seconds, dropping the sign and truncating
     * each part. For 12.5125 the remainder is 30.75 minutes, hence 30′ and 45″, giving
     * "12°30′45″".
     */
    public static String changeNumTODegree(double num){
        if (num<0){
            num=-num;
        }
        int degree=(int)num;
        double another=(num-degree)*60;
        int fen=(int)another;
        double miao=(another-fen)*60;
        return degree+"°"+fen+"′"+(int)miao+"″";

    }
    
    /**
     * Maps a currency code to its symbol; an unknown code is returned as it is.
     */
    public static String getPriceString(String codeString){
        String sRet=codeString;
        // The hash selects a case and the equals check confirms the exact code, so another string
        // with the same hash falls through unchanged. The argument must be non-null because
        // hashCode is called on it first.
        switch (codeString.hashCode()){
            case 66894:
                if (codeString.equals("CNY")){
                    sRet="¥";
                }
                break;
            case 69026:
                if (codeString.equals("EUR")){
                    sRet="€";
                }
                break;
            case 70357:
                if (codeString.equals("GBP")){
                    sRet="£";
                }
                break;
            case 84326:
                if (codeString.equals("USD")){
                    sRet="$";
                }
                break;

        }
        return sRet;
    }
    
    /**
     * Converts bytes to megabytes with one decimal, so 1572864 bytes gives 1.5. US symbols keep
     * the decimal point a '.', which Float.parseFloat needs; a parse failure returns 0.
     */
    public static float getDownloadMb(long fileSize){
        float fDownloadMb=0;
        DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)); 
        
        // Dividing by 1024.0 keeps the fraction, and DecimalFormat rounds half-even to one decimal
        // before the text is parsed back.
        String str=df.format(fileSize/1024.0/1024.0);
        try {
        	if(str!=null&&!str.equals("")){
        		 fDownloadMb=Float.parseFloat(str);
            }
		} catch (Exception e) {
		}
        return fDownloadMb;
    }
    
    /**
     * Takes a size in kilobytes. Above 1024 MB it shows gigabytes with two decimals; otherwise m
     * chooses two-decimal megabytes or whole megabytes truncated with a floor of 1. So 512 gives
     * "1 MB", and 1536 gives "1 MB" or "1.50 MB".
     */
    public static String getFileSizeStr(long size, boolean m){
        double fileSize=size/1024.0;
        // Uses the default locale's symbols, so the decimal separator may be a comma.
        DecimalFormat df = new DecimalFormat("0.00"); 
        String str="";
        if (fileSize>1024){
            str=df.format(fileSize/1024)+" GB";
        }
        else{
            if (m){
                str=df.format(fileSize)+" MB";
            }
            else{
                // Sizes under 1 MB are raised to 1 so the whole-number form never shows "0 MB".
                fileSize=fileSize<1?1:fileSize;
                fileSize=(int)(fileSize);
                str=(int)(fileSize)+" MB";
            }

        }
        return str;
    }
    
    /**
     * Takes bytes and shows kilobytes with one decimal, switching to megabytes above 1024 KB; 2048
     * bytes gives "2.0 KB".
     */
    public static String getVideoSize(long size){
        double fileSize=size/1024.0;
        DecimalFormat df = new DecimalFormat("0.0");
        String str="";
        if (fileSize>1024){
            str=df.format(fileSize/1024)+" MB";
        }
        else{
                str=df.format(fileSize)+" KB";

        }
        return str;
    }
    
    /**
     * Shortens a count according to the language. Normally 1500000 gives "1m", 250000 gives "250k"
     * and values under 100000 are shown in full. When the mapped language is 4 it uses 万 from
     * 100000 (250000 gives "25万") and 亿 from 100000000; division truncates.
     */
    public static String showSocialNumber(int num) {
    	int curLanguage = SettingUtil.getInstance().getLanguage();
    	int originalLanguage = Constant.LANGUAGE_LIST[curLanguage];
        String str="";
    	// LANGUAGE_LIST maps the stored language setting to another value, and this choice uses
    	// the mapped value, not the setting itself.
    	if (originalLanguage != 4) {		
	        if (num >= 1000000) {
	            str = ""+num/1000000+"m";
	        } else if (num >= 100000) {
	            str = ""+num/1000+"k";
	        } else {
	            str = ""+num;
	        }
		}else {
			if (num >= 100000000) {
	            str = ""+num/100000000+"亿";
	        } else if (num >= 100000) {
	            str = ""+num/10000+"万";
	        } else {
	            str = ""+num;
	        }
		}
        return str;
    }
    
    /**
     * Converts the price from srcCurrency into the selected currency with getShowPrice, then
     * formats it with two decimals or as a rounded whole number.
     */
    public static String getShowPriceWithUnit(float dollarPrice, int srcCurrency, boolean showDecimals, boolean hasUnit){
    	
    	String originalPrice = "" + dollarPrice;
    	float priceByCurrency = getShowPrice(dollarPrice, srcCurrency);
    	String price = "" + priceByCurrency;
    	if(showDecimals)
    	{
			// "%.2f" follows the default locale, so the separator may be a comma.
			price = String.format("%.2f",priceByCurrency);	
		}
    	else
    	{
			price = "" + formatPrice(priceByCurrency);				
		}
    	
    	
       // Language setting 2 puts the unit after the price with a space; every other value puts it
       // directly in front.
       if (hasUnit) {
    	   String currentUnit = CommonUnitConvert.getShowUnit();
           int curLANGUAGE = SettingUtil.getInstance().getLanguage();
           switch (curLANGUAGE) {
			case 0://en
			case 1://cn				
				price = "" + currentUnit + price;
				break;
			case 2://fr
				price = price + " " + currentUnit;
				break;
			default:
				price = "" + currentUnit + price;
				break;
		}
   		
    }
    		
    	return price;
    }
    
    /**
     * Formats the given price without any currency conversion and prefixes the symbol from
     * getPriceString. An unrecognised code is prefixed as it is, so "JPY" and 12 give "JPY12".
     */
    public static String getShowPriceWithUnit(float dollarPrice, String currency, boolean showDecimals, boolean hasUnit){
    	String price = "";
    	if(showDecimals)
    	{
			price = String.format("%.2f",dollarPrice);	
		}
    	else
    	{
			price = "" + formatPrice(dollarPrice);				
		}
    	
    	
       if (hasUnit) {
    	   String currentUnit = getPriceString(currency);
    	   price =  "" + currentUnit + price;
		
    }
		return price;
    	
    }
    
    /**
     * Puts the given unit before the number with a space for languages 0 and 1, after it for 2,
     * and leaves it out for any other language.
     */
    public static String getPriceWithUnit(float price, boolean showDecimals, String unit){
    	String sRet = "";
    	if(showDecimals)
    	{
			sRet = String.format("%.2f",price);
		}
    	else
    	{
			sRet = "" + formatPrice(price);
		}
        int curLANGUAGE = SettingUtil.getInstance().getLanguage();
        switch (curLANGUAGE) {
		case 0://en
		case 1://cn
			sRet = unit + " " + sRet;
			break;
		case 2://fr
			sRet = sRet + " " + unit;
			break;
		default:
			break;
		}
        return sRet;
    }
    
    // converts a price given in srcCurrency into the currency selected in the settings
    public static float getShowPrice(float price, int srcCurrency){
    	
    	// Each ordered pair of distinct currencies has a factor and an operation code for
    	// Tools.operFloat. Going from the lower index to the higher passes code 4, and the reverse
    	// passes code 3 with the same factor. A source equal to the target, or any index outside 0
    	// to 3, returns the price unchanged.
    	int curCurrency = SettingUtil.getInstance().getCurrency();
        switch (srcCurrency) {
		case 0:
			switch (curCurrency) {
			case 1:
				price = Tools.operFloat(price,6.9175f,4);
				break;
			case 2:
				price = Tools.operFloat(price,7.2834f,4);
				break;
			case 3:
				price = Tools.operFloat(price,8.6022f,4);
				break;
			default:
				break;
			}
			break;
		case 1:
			switch (curCurrency) {
			case 0:
				price = Tools.operFloat(price,6.9175f,3);
				break;
			case 2:
				price = Tools.operFloat(price,1.061571f,4);
				break;
			case 3:
				price = Tools.operFloat(price,1.2488f,4);
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (curCurrency) {
			case 0:
				price = Tools.operFloat(price,7.2834f,3);
				break;
			case 1:
				price = Tools.operFloat(price,1.061571f,3);
				break;
			case 3:
				price = Tools.operFloat(price,1.1574f,4);
				break;
			default:
				break;
			}
			break;
		case 3:
			switch (curCurrency) {
			case 0:
				price = Tools.operFloat(price,8.6022f,3);
				break;
			case 1:
				price = Tools.operFloat(price,1.2488f,3);
				break;
			case 2:
				price = Tools.operFloat(price,1.1574f,3);
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
    		
    	return price;
    }
    
    
    // converts a price given in srcCurrency into rmb
    public static float getShowRmbPrice(float price, int srcCurrency){
    	
    	// The target is fixed at 0, so only the inner "case 0" branches can run. A price already
    	// in currency 0 comes back unchanged, and sources 1 to 3 use the same factors as
    	// getShowPrice.
    	int curCurrency = 0;//rmb
        switch (srcCurrency) {
		case 0:
			switch (curCurrency) {
			case 1:
				price = Tools.operFloat(price,6.9175f,4);
				break;
			case 2:
				price = Tools.operFloat(price,7.2834f,4);
				break;
			case 3:
				price = Tools.operFloat(price,8.6022f,4);
				break;
			default:
				break;
			}
			break;
		case 1:
			switch (curCurrency) {
			case 0:
				price = Tools.operFloat(price,6.9175f,3);
				break;
			case 2:
				price = Tools.operFloat(price,1.061571f,4);
				break;
			case 3:
				price = Tools.operFloat(price,1.2488f,4);
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (curCurrency) {
			case 0:
				price = Tools.operFloat(price,7.2834f,3);
				break;
			case 1:
				price = Tools.operFloat(price,1.061571f,3);
				break;
			case 3:
				price = Tools.operFloat(price,1.1574f,4);
				break;
			default:
				break;
			}
			break;
		case 3:
			switch (curCurrency) {
			case 0:
				price = Tools.operFloat(price,8.6022f,3);
				break;
			case 1:
				price = Tools.operFloat(price,1.2488f,3);
				break;
			case 2:
				price = Tools.operFloat(price,1.1574f,3);
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
    	return price;
    }
    
    /**
     * Rounds to a whole number with DecimalFormat's default half-even rule, so 2.5 gives 2 and 3.5
     * gives 4. If the formatted text cannot be parsed, the truncated value is returned.
     */
    public static int formatPrice(float price) {
        DecimalFormat decimalFormat = new DecimalFormat("0");
        String p = decimalFormat.format(price);//format 
        int itemPrice = (int)price;
        try {
            itemPrice = Integer.parseInt(p);
		} catch (Exception e) {
		}
        return itemPrice;
    }
    
    /**
     * Passes setting values 1 to 3 through and turns anything else into 0, so callers always get 0
     * to 3.
     */
    public static int getCurrentCurrency() {
    	int cur = SettingUtil.getInstance().getCurrency();//0, 1, 2, 3
    	int ret = 0;
    	switch (cur) {
		case 1:
			ret = 1;
			break;
		case 2:
			ret = 2;
			break;
		case 3:
			ret = 3;
			break;
		default:
			break;
		}
		return ret;
	}
    
    /**
     * Maps the current currency index, 0 to 3, to its three-letter code.
     */
    public static String getRequestCurrencyStr() {
        int curCurrency = UnitConvert.getCurrentCurrency();
        String currency = "EUR";
        switch (curCurrency) {
		case 0://rmb
			currency = "CNY";
			break;
		case 1://dollar
			currency = "USD";
			break;
		case 2://eur
			currency = "EUR";
			break;
		case 3://gbp
			currency = "GBP";
			break;
		default:
			break;
		}
		return currency;
	}
    
    /**
     * Inverse of getCurrencySrting. Null, empty and unrecognised codes all give 0, the same as
     * "CNY".
     */
    public static int getCurrencyByStr(String currency) {
    	int ret = 0;
    	if (TextUtils.isEmpty(currency)) {
			return ret;
		}
    	switch (currency.hashCode()) {
		
		case 66894:
			if (currency.equals("CNY")) {
				ret = 0;
			}
			break;
		case 84326:
			if (currency.equals("USD")) {
				ret = 1;
			}
			break;
		case 69026:
			if (currency.equals("EUR")) {
				ret = 2;
			}
			break;
		case 70357:
			if (currency.equals("GBP")) {
				ret = 3;
			}
			break;
		}
        
		return ret;
	}
    
    /**
     * Shows a price string with the current unit. It adds "+" when the integer value equals
     * Utils.rmbCount for currency 0, or Utils.dollarCount for currencies 1 to 3; a non-integer
     * string parses to 0. Languages 0 and 1 put the unit in front and 2 puts it after with a
     * space. Other languages or currencies give an empty string.
     */
    public static String getPriceWithUnit(String price){
        String sRet="";
        int formatPrice = 0;
        try {
            formatPrice = Integer.parseInt(price);//format price
        }
        catch (Exception e) {
        }
        int curCurrency = SettingUtil.getInstance().getCurrency();//0, 1, 2, 3
        String currentUnit = CommonUnitConvert.getShowUnit();
        int curLANGUAGE = SettingUtil.getInstance().getLanguage();
        switch (curLANGUAGE) {
		case 0:
		case 1:				
			switch(curCurrency){
            case 0://RMB
                sRet = formatPrice == Utils.rmbCount?currentUnit+price+"+":currentUnit+price;
                break;
            case 1://dollar
            case 2://eur
            case 3://gbp
            	sRet = formatPrice == Utils.dollarCount?currentUnit+price+"+":currentUnit+price;
                break;
            default:
                break;
        }
			break;
		case 2:
			switch(curCurrency){
            case 0://RMB
                sRet = formatPrice == Utils.rmbCount?price+ " "+ currentUnit+"+":price+" "+currentUnit;
                break;
            case 1://dollar
            case 2://eur
            case 3://gbp
            	sRet = formatPrice == Utils.dollarCount?price+ " "+ currentUnit+"+":price+" "+currentUnit;
                break;
            default:
                break;
        }
			break;

		}             
        
        return sRet;
    }
    
    /**
     * Formats with two decimals and a symbol chosen by the given currency, not the setting.
     * Languages 0 and 1 join symbol and price directly, 2 and 3 with a space, and any other
     * language returns an empty string. A currency outside 0 to 3 gets no symbol.
     */
    public static String getPriceWithUnit(float dollarPrice, int currency)
    {
    	String fmtPrice = String.format("%.2f",dollarPrice);
    	String unit = "";
    	switch (currency) {
		case 0:
			unit = "￥";
			break;
		case 1:
			unit = "$";
			break;
		case 2:
			unit = "€";
			break;
		case 3:
			unit = "£";
			break;

		}
        
        String sRet = "";
        int curLANGUAGE = SettingUtil.getInstance().getLanguage();
        switch (curLANGUAGE) {
		case 0:
		case 1:				
			sRet = unit + fmtPrice;
			
			break;
		case 2:
		case 3:
			sRet =  unit + " " + fmtPrice;
			
			break;

		}             
     
        
        return sRet;
    }
    
    /**
     * Currency index to code; anything outside 0 to 3 falls back to "CNY".
     */
    public static String getCurrencySrting(int currency){
        String sRe="CNY";
        switch (currency){
            case 0:
                sRe="CNY";
                break;
            case 1:
                sRe="USD";
                break;
            case 2:
                sRe="EUR";
                break;
            case 3:
                sRe="GBP";
                break;
        }
        return sRe;
    }

    /**
     * Currency index to symbol; anything outside 0 to 3 falls back to "€".
     */
    public static String getPriceUnit(int currency){
        String sRe="€";
        switch (currency){
            case 0:
                sRe="¥";
                break;
            case 1:
                sRe="$";
                break;
            case 2:
                sRe="€";
                break;
            case 3:
                sRe="£";
                break;
        }
        return sRe;
    }
    
    /**
     * Maps list position to theme id: 0→1, 1→3, 2→4, 3→2, and any other position gives 1.
     * themeToPos reverses these four pairs.
     */
    public static int posToTheme(int pos){
    	int themeID =1;
    	switch(pos){
    	case 1:
    		themeID = 3;
    		break;
    	case 2:
    		themeID = 4;
    		break;
    	case 3:
    		themeID = 2;
    		break;
    	default:
    		break;
    	}
    	return themeID;
    }
    
    /**
     * Maps theme id to list position, the reverse of posToTheme; unknown ids, and 1, give position
     * 0.
     */
    public static int themeToPos(int theme){
    	int posInt =0;
    	switch(theme){
    	case 2:
    		posInt = 3;
    		break;
    	case 3:
    		posInt = 1;
    		break;
    	case 4:
    		posInt = 2;
    		break;
    	default:
    		break;
    		
    	}
    	return posInt;
    }
}
