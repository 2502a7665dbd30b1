/*
 * Rewrites a hotel booking link so that its check-in date, check-out date and guest counts match
 * the user's filter. getExpediaUrl passes non-hotel links through unchanged. getHotelUrl
 * recognises two query styles, chkin/chkout/rm1 and fromDate/toDate/adults, and swaps each
 * parameter by string replacement; links in neither style come back unchanged. The formatted dates
 * and room string are kept in static fields that every call overwrites.
 */
package com.synoria.utils;

import com.synoria.map.bean.FilterConditionBean;

import java.util.Calendar;
import java.util.Date;

public class ExpediaUrlUtils {

   private static String checkIn;
   private static String checkOut;
   private static String rm1;
	
	public static String getExpediaUrl(int IsRecom,FilterConditionBean filterBean, String url){
		Debuglog.i("url", url);
		if(Constant.IsRecom_HOTEL(IsRecom)){
			Debuglog.i("url", getHotelUrl(filterBean, url));
			return getHotelUrl(filterBean, url);
		}else {
			return url;
		}
	}
	
    
	/**
	 * 指引跳转时可以拼接的最小化差异url
	 */
	public static String getHotelUrl(FilterConditionBean filterBean, String url) {
		int subLength = url.indexOf("?") + 1;
		String head = url.substring(0, subLength);
		Debuglog.i("head", head);
		Calendar cal = Calendar.getInstance();
		// 获取入住时间
		cal.setTime(new Date(filterBean.getCheckIn()));
		int inyear = cal.get(Calendar.YEAR);
		int inmonth = cal.get(Calendar.MONTH) + 1;
		int indate = cal.get(Calendar.DAY_OF_MONTH);
		// 获取离店时间
		cal.setTime(new Date(filterBean.getCheckOut()));
		int outyear = cal.get(Calendar.YEAR);
		int outmonth = cal.get(Calendar.MONTH) + 1;
		int outdate = cal.get(Calendar.DAY_OF_MONTH);

		String inDay = getIntegetString(indate);
		String inMonth = getIntegetString(inmonth);
		String outDay = getIntegetString(outdate);
		String outMonth = getIntegetString(outmonth);
		// %2F is the URL-encoded slash, so the value reads year%2FMM%2Fdd; the 5th of March
		// becomes year%2F03%2F05.
		checkIn = inyear + "%2F" + inMonth + "%2F" + inDay;
		checkOut = outyear + "%2F" + outMonth + "%2F" + outDay;
		int adultCount = filterBean.getAdultCount();
		int childCount = filterBean.getChildCount();
		// Each child is added as age 10: two adults with two children give "a2:c10:c10".
		rm1 = "a" + adultCount;

		for (int i = 0; i < childCount; i++) {
			rm1 += ":c10";
		}
		int chkin = url.indexOf("chkin=");
		int chkout = url.indexOf("chkout=");
		int rm1ef = url.indexOf("rm1=");
		if(chkin != -1&& chkout != -1&& rm1ef != -1){
			// chkin and chkout must each be followed by another parameter; otherwise indexOf gives
			// -1 and substring throws.
			String chkinstr = url.substring(chkin,url.indexOf("&",chkin));
			String chkoutstr = url.substring(chkout,url.indexOf("&",chkout));
			// The old rm1 value runs from "rm1=" to the next "&" or the end of the URL.
			String rm1str = url.substring(rm1ef,paramEnd(url,rm1ef));
			
			String chkinsub = "chkin=" + checkIn;
			String chkoutsub = "chkout=" + checkOut;
			String rm1sub = "rm1=" + rm1;
			
			String temp = url;
			
			// String.replace swaps every occurrence of the old fragment, not only the first.
			temp = temp.replace(chkinstr, chkinsub);
			temp = temp.replace(chkoutstr, chkoutsub);
			temp = temp.replace(rm1str, rm1sub);
			return temp;
		}else{
			//当原url不含checkin，checkout字段时，拼接
			if(url.indexOf("fromDate") != -1&& 
					url.indexOf("toDate") != -1){
				String checkinsub = inyear + "%2F" + inMonth + "%2F" + inDay;
				String checkoutsub = outyear + "%2F" + outMonth + "%2F" + outDay;
						
				int adults = filterBean.getAdultCount();
				int toDateIndex = url.indexOf("toDate=");
				int fromDateIndex = url.indexOf("fromDate=");
				int adultsIndex = url.indexOf("adults");
				
				String  fromDatestr = url.substring(fromDateIndex,paramEnd(url,fromDateIndex));
				String  toDatestr = url.substring(toDateIndex,paramEnd(url,toDateIndex));
				String  adultstr = adultsIndex == -1 ? "" : url.substring(adultsIndex,paramEnd(url,adultsIndex));
				
				url.replace(toDatestr, "toDate=" + checkoutsub)
						.replace(adultstr, "&adultsPerRoom%5B1%5D=" +adults + getChildCount(childCount))
						.replace(fromDatestr, "fromDate=" + checkinsub);
				
				String temp = url;
				temp = temp.replace(toDatestr, "toDate=" + checkoutsub);
				// Without an adults parameter, only the two dates are changed.
				if (adultsIndex != -1) {
					temp = temp.replace(adultstr, "&adultsPerRoom%5B1%5D=" +adults + getChildCount(childCount));
				}
				temp = temp.replace(fromDatestr, "fromDate=" + checkinsub);
				return temp;
			}
		}
		return url;
	}
	
	/**
	 * 自动加纠错加零的日期
	 * @param dateNum
	 * @return
	 */
	private static String getIntegetString(int dateNum) {
			String adJustDate;
			// Pads to two digits: 7 becomes "07".
			if (dateNum <= 9) {
				adJustDate = "0" + dateNum;
			} else {
				adJustDate = dateNum + "";
			}
		return adJustDate;
	}
	
	/**
	 * 当携带小孩的时候补贴自动填充静态数据
	 */
	private static String   getChildCount(int childCount){
		// Example: 2 children give "&childrenPerRoom[1]=2&childAges[1][1]=10&childAges[1][2]=10".
		String  resultChildstr = "";
		if(childCount == 0){
			resultChildstr += "";
		}else{
			String prex = "&childrenPerRoom[1]=";
			resultChildstr+= (prex + childCount);
			for(int i =1;i<=childCount;i++){
				String str = "&childAges[1]["+i+"]=10";
				resultChildstr += str;
			}
		}
		return resultChildstr;
	}

	private static int paramEnd(String url, int from) {
		// A parameter's value ends at the next "&" or, for the last parameter, at the end of the
		// URL.
		int end = url.indexOf("&", from);
		return end == -1 ? url.length() : end;
	}
}
