/*
 * Builds a day, hour and minute picker from three kankan WheelView widgets and reports which day,
 * hour and minute the user picked. getWheelView inflates the layout and wires the wheels, and it
 * must run before getDayy, getHour or getMin, which read the wheels and adapters it sets. The day
 * and hour change listeners replace the shared hourAdapter and minAdapter fields. For today they
 * offer only times at least 30 minutes ahead, rounded up to ten minutes; for other days they offer
 * every hour and the minutes 0 to 50. In STYLE_WITH_NOW the first day entry is "now", which hides
 * the hour and minute wheels.
 */
package com.synoria.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.worldlist.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class GetWheelView {
	
	/**
	 * STYLE_WITH_NOW puts a "now" entry first on the day wheel, which moves today and tomorrow one
	 * place later; STYLE_WITHOUT_NOW starts the wheel at today.
	 */
	public static int STYLE_WITH_NOW=1;
	public static int STYLE_WITHOUT_NOW=2;
	
	private Context context;
	WheelView hours;
	WheelView mins;
	WheelView day;
	/**
	 * Text sizes that setTextViewColor gives the selected item and the other items; both are 18,
	 * so only colour marks the selection.
	 */
	private int maxSize = 18; // 最大号字体
	private int minSize = 18; // 最小号字体
	private int currentColor;
	private int defaultColor;
	/**
	 * Minute choices for any day other than today, and for today once an hour later than the
	 * earliest one is chosen.
	 */
	private Integer[] minArr = { 0, 10, 20, 30, 40, 50 };
	/**
	 * Minutes added to the clock to get the earliest time offered for today.
	 */
	private int CURR_MIN_INCREARMENT = 30;
	private int style;
	HourAdapter hourAdapter;
	MinAdapter minAdapter;
	private DayArrayAdapter dayAdapter;
	Calendar c = Calendar.getInstance();
	/**
	 * When true in STYLE_WITH_NOW, the day wheel lists 365 entries instead of 4.
	 */
	private boolean isPublicTransportation = false;
	/**
	 * Number of day entries in STYLE_WITHOUT_NOW; getItemsCount reads it on every call.
	 */
	private int displayDays = 14;

	
	public GetWheelView(Context context,int style){
		this.context=context;
		this.style=style;
		// The selected-item colour depends on DateUtils.isDayNight(): dark gray when it returns
		// true, white otherwise; unselected items always use the gray default.
		if (DateUtils.isDayNight()) {
			currentColor = Color.parseColor("#464646");
		} else {
			currentColor = Color.parseColor("#ffffff");
		}
		defaultColor = Color.parseColor("#898989");
		
	}
	
	public void setIsPublicTransportation(boolean isPublicTransportation){
		this.isPublicTransportation=isPublicTransportation;
	}
	
	/**
	 * Inflates the picker layout, styles the three wheels, installs their adapters and listeners,
	 * and returns the root view for the caller to place; each call replaces the wheel fields, so
	 * the getters read the most recently built view.
	 */
	public View getWheelView(){
		View timeView = LayoutInflater.from(context).inflate(R.layout.resturant_filter_date, null);
    	
		// 小时
     	hours = (WheelView)timeView.findViewById(R.id.hour);  
     	hours.setWheelBackground(com.login.R.drawable.wheel_bg);
     	hours.setShadowColor(Color.argb(0, 255, 255, 255),Color.argb(0, 255, 255, 255),Color.argb(0, 255, 255, 255));
     	hours.setWheelForeground(com.login.R.drawable.wheel_val);
     	hours.setCyclic(false);
     	hours.setVisibleItems(3);
     	hours.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int nextHour=hours.getCurrentItem();
				setTextViewColor(hourAdapter.getItemText(wheel.getCurrentItem()).toString(),hourAdapter);
				// While today() has set the hours, index 0 of the hour wheel is the earliest
				// allowed hour, and then minutes start at now plus 30, rounded up to ten: at 14:47
				// this gives 77, then 17, then 20, so the wheel lists 20, 30, 40, 50. Any carry
				// into the next hour is already in the hour list that today() built.
				if(nextHour==0&&dayAdapter.getItemText(day.getCurrentItem()).toString().equals(context.getResources().getString(com.login.R.string.sToday))){//如果用户选的是当前小时
					Calendar c=Calendar.getInstance();
					int min=c.get(Calendar.MINUTE)+CURR_MIN_INCREARMENT;
					if(min>=60){
						min=min-60;
					}
					if(min%10>0){
						min=(min/10)*10+10;
					}
					if(min>=60){
						min=min-60;
					}
					// One entry per ten minutes from min up to 50; min is a multiple of ten below
					// 60 here, so the array has 1 to 6 entries.
					Integer[] minArr=new Integer[(50-min)/10+1];
					for (int i = 0; i < minArr.length; i++) {
						minArr[i]=min;
						min=min+10;
					}
					minAdapter = new MinAdapter(context,nextHour,minArr);
			    	minAdapter.setItemResource(R.layout.wheel_day);
			    	minAdapter.setItemTextResource(R.id.wheel_day_date);
			    	mins.setViewAdapter(minAdapter);
			    	mins.setCurrentItem(0);
			    	setTextViewColor(minAdapter.getItemText(mins.getCurrentItem()).toString(),minAdapter);
				}else{
					// For any other hour the full 0 to 50 list comes back and the previously
					// selected minute stays selected: 30 maps back to index 3 because the list
					// steps by ten from zero.
					int selectedMinute=Integer.parseInt(""+minAdapter.getItemText(mins.getCurrentItem()));
			    	minAdapter = new MinAdapter(context,selectedMinute/10,minArr);
			    	minAdapter.setItemResource(R.layout.wheel_day);
			    	minAdapter.setItemTextResource(R.id.wheel_day_date);
			    	mins.setCyclic(false);
			    	mins.setVisibleItems(3);
			    	mins.setViewAdapter(minAdapter);
			    	mins.setCurrentItem(selectedMinute/10);
			    	setTextViewColor(minAdapter.getItemText(mins.getCurrentItem()).toString(),minAdapter);
				}
			
			}
		});
     	hours.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Colours the item that ends up selected once scrolling stops.
				setTextViewColor(hourAdapter.getItemText(wheel.getCurrentItem()).toString(),hourAdapter);
				
			}
			});
     	// 分
        mins = (WheelView)timeView.findViewById(R.id.mins);  
        mins.setWheelBackground(com.login.R.drawable.wheel_bg);
        mins.addScrollingListener(new OnWheelScrollListener() {
    			
    			@Override
    			public void onScrollingStarted(WheelView wheel) {
    				
    			}
    			
    			@Override
    			public void onScrollingFinished(WheelView wheel) {
    				setTextViewColor(minAdapter.getItemText(wheel.getCurrentItem()).toString(),minAdapter);
    			}
    			});
        
        mins.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setTextViewColor(minAdapter.getItemText(wheel.getCurrentItem()).toString(),minAdapter);
				
			}
		});
     	mins.setShadowColor(Color.argb(0, 255, 255, 255),Color.argb(0, 255, 255, 255),Color.argb(0, 255, 255, 255));
     	mins.setWheelForeground(com.login.R.drawable.wheel_val);
     	mins.setCyclic(false);
     	mins.setVisibleItems(3);
     	
     	Calendar calendar = Calendar.getInstance(Locale.getDefault());
     	// Starts the hour wheel at the current hour of the day; without the now entry, today()
     	// below replaces the adapter and resets the wheel to index 0.
     	hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
     	
     	// 日期
     	day = (WheelView)timeView.findViewById(R.id.day);  	
     	// With the now style the day wheel starts on "now", so hours and minutes start hidden,
     	// with full 0 to 23 and 0 to 50 lists ready for when another day is chosen.
     	if(style==STYLE_WITH_NOW){
     		hours.setVisibility(View.INVISIBLE);
         	mins.setVisibility(View.INVISIBLE);
         	minAdapter = new MinAdapter(context, 0,minArr);
         	minAdapter.setItemResource(R.layout.wheel_day);
         	minAdapter.setItemTextResource(R.id.wheel_day_date);
         	mins.setViewAdapter(minAdapter);
         	hourAdapter = new HourAdapter(context, 0, 0, 23);
    		hourAdapter.setItemResource(R.layout.wheel_day);
    		hourAdapter.setItemTextResource(R.id.wheel_day_date);
    		hours.setViewAdapter(hourAdapter);
     	}
    	day.setWheelBackground(com.login.R.drawable.wheel_bg);
     	day.setShadowColor(Color.argb(0, 255, 255, 255),Color.argb(0, 255, 255, 255),Color.argb(0, 255, 255, 255));
     	day.setWheelForeground(com.login.R.drawable.wheel_val);
    	
		// The calendar holds the current time and is the base from which the date labels count
		// days.
		dayAdapter = new DayArrayAdapter(context, calendar, 0);
		dayAdapter.setItemResource(R.layout.wheel_day);
    	dayAdapter.setItemTextResource(R.id.wheel_day_date);
    	day.setViewAdapter(dayAdapter);
    	day.setCurrentItem(0);
    	// Without the now entry, index 0 is today, so the hour and minute lists are restricted at
    	// once.
    	if(style!=STYLE_WITH_NOW){
    		today(day);
    	}
    	day.setVisibleItems(3);
    	
    	day.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setTextViewColor(dayAdapter.getItemText(wheel.getCurrentItem()).toString(),dayAdapter);
				String mydate=""+dayAdapter.getItemText(wheel.getCurrentItem());
				// The chosen day is identified by its label text, so these checks depend on the
				// same string resources the day adapter returns.
				if(mydate.equals(context.getResources().getString(com.login.R.string.sNow))){
					hours.setVisibility(View.INVISIBLE);
					mins.setVisibility(View.INVISIBLE);
				}else if(mydate.equals(context.getResources().getString(com.login.R.string.sToday))){
					hours.setVisibility(View.VISIBLE);
					mins.setVisibility(View.VISIBLE);
					today(wheel);
				}else{
					hours.setVisibility(View.VISIBLE);
					mins.setVisibility(View.VISIBLE);
					// Keeps the selected hour and minute when leaving today: the full hour list
					// runs 0 to 23, so an hour's value is also its index (hour 15 is index 15),
					// and minute 40 becomes index 4.
					int tmp=Integer.parseInt(""+hourAdapter.getItemText(hours.getCurrentItem()));
					int selectedMinute=Integer.parseInt(""+minAdapter.getItemText(mins.getCurrentItem()));
					hourAdapter = new HourAdapter(context, tmp, 0, 23);
		    		hourAdapter.setItemResource(R.layout.wheel_day);
		    		hourAdapter.setItemTextResource(R.id.wheel_day_date);
		    		hours.setViewAdapter(hourAdapter);
		    		Integer[] minArr={ 0, 10, 20, 30, 40, 50 };
		    		hours.setCurrentItem(tmp);
		    		setTextViewColor(""+tmp,hourAdapter);
		    		minAdapter = new MinAdapter(context, selectedMinute/10,minArr);
		    		minAdapter.setItemResource(R.layout.wheel_day);
		    		minAdapter.setItemTextResource(R.id.wheel_day_date);
		    		mins.setViewAdapter(minAdapter);
		    		mins.setCurrentItem(selectedMinute/10);
		    		setTextViewColor(minAdapter.getItemText(mins.getCurrentItem()).toString(),minAdapter);
				}
			}
    	});
    	day.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				String tmp=dayAdapter.getItemText(wheel.getCurrentItem()).toString();
				setTextViewColor(tmp,dayAdapter);
				
			}
		});
    	return timeView;
	}
	
	/**
	 * Restricts the hour and minute wheels to the earliest time from now plus
	 * CURR_MIN_INCREARMENT, rounded up to the next ten minutes; hours then run from that hour to
	 * 23 and minutes from that minute to 50. At 14:47 this gives 15:17, rounded to 15:20, so hours
	 * 15 to 23 and minutes 20 to 50. When the carry passes midnight, as 23:45 giving 00:20, the
	 * passed-in day wheel moves to tomorrow (index 2 with now, 1 without) and the hours run 0 to
	 * 23.
	 */
	private void today(WheelView wheel){
		Calendar currentTime = Calendar.getInstance();
		int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);
		int currentMin = currentTime.get(Calendar.MINUTE);
		if((currentMin+CURR_MIN_INCREARMENT)>=60){//加上分钟增量后进位到下一小时，可能跨到第二天
			currentHour+=1;
			if(currentHour==24){
				if(style==STYLE_WITH_NOW){
					wheel.setCurrentItem(2);
				}else{
					wheel.setCurrentItem(1);
				}
				currentHour=0;
				
			}
			currentMin-=(60-CURR_MIN_INCREARMENT);
		}else{
			currentMin+=CURR_MIN_INCREARMENT;
		}
		// A minute such as 55 rounds to 60, which carries one hour: 10:25 gives 10:55, then 11:00
		// with the full 0 to 50 list.
		if(currentMin%10>0){
			currentMin=(currentMin/10)*10+10;
			if(currentMin>=60){
				currentHour+=1;
				currentMin=currentMin-60;
				if(currentHour==24){
					if(style==STYLE_WITH_NOW){
						wheel.setCurrentItem(2);
					}else{
						wheel.setCurrentItem(1);
					}
					currentHour=0;
				}
			}
		}else{
			currentMin=(currentMin/10)*10;
		}
		if(currentMin>=60){
			currentHour+=1;
			if(currentHour==24){
				if(style==STYLE_WITH_NOW){
					wheel.setCurrentItem(2);
				}else{
					wheel.setCurrentItem(1);
				}
				currentHour=0;
			}
			currentMin=currentMin-60;
		}
		Integer[] minArr1=new Integer[(50-currentMin)/10+1];
		for (int i = 0; i < minArr1.length; i++) {
			minArr1[i]=currentMin;
			currentMin=currentMin+10;
		}
		// current 0 selects the first hour, which is the earliest allowed one.
		hourAdapter = new HourAdapter(context, 0, currentHour, 23);
   		hours.setViewAdapter(hourAdapter);
	   	hours.setCyclic(false);
		hours.setCurrentItem(0);
		setTextViewColor(hourAdapter.getItemText(hours.getCurrentItem()).toString(),hourAdapter);
		minAdapter = new MinAdapter(context, 0,minArr1);
		minAdapter.setItemResource(R.layout.wheel_day);
		minAdapter.setItemTextResource(R.id.wheel_day_date);
		mins.setViewAdapter(minAdapter);
	   	mins.setCurrentItem(0);
	   	setTextViewColor(minAdapter.getItemText(0).toString(),minAdapter);
	}
	
	public void setDisplayDays(int days){
		this.displayDays=days;
	}
	
	//获取哪一天:
	//"现在"返回-1，"当天"返回-2，"明天"返回-3，之后的日期返回距今天数
	public int getDayy(){
			if(day.getCurrentItem()==0){
				if(style==STYLE_WITH_NOW){
					return -1;
				}
				return -2;
			}else if(day.getCurrentItem()==1){
				if(style==STYLE_WITH_NOW){
					return -2;
				}
				return -3;
			}else if(day.getCurrentItem()==2&&style==STYLE_WITH_NOW){
				return -3;
			}
			// Beyond tomorrow the result counts days after today: with now, index 3 returns 2;
			// without now, index 2 returns 2.
			if(style == STYLE_WITH_NOW){
			    return day.getCurrentItem()-1;
			}
			return day.getCurrentItem();
	}
	
	/**
	 * When "now" is selected, returns the live clock hour instead of the hidden wheel's value;
	 * otherwise parses the hour wheel's label.
	 */
	public int getHour(){
		if(dayAdapter.getItemText(day.getCurrentItem()).equals(context.getResources().getString(com.login.R.string.sNow))){
			return Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY);
		}else{
			return Integer.parseInt(""+hourAdapter.getItemText(hours.getCurrentItem()));
		}
	}
	
	/**
	 * Follows the same rule as getHour, for minutes.
	 */
	public int getMin(){
		if(dayAdapter.getItemText(day.getCurrentItem()).equals(context.getResources().getString(com.login.R.string.sNow))){
			return Calendar.getInstance(Locale.getDefault()).get(Calendar.MINUTE);
		}else{
			return Integer.parseInt(""+minAdapter.getItemText(mins.getCurrentItem()));
		}
	}
	
	/**
	 * Computes day labels on demand from index and style instead of a stored list: the first
	 * entries are the now, today and tomorrow labels, and later ones are dates offset from
	 * calendar.
	 */
	private class DayArrayAdapter extends AbstractWheelTextAdapter {
				
		Calendar calendar;
		private ArrayList<String> datas = new ArrayList<String>();
		
		protected DayArrayAdapter(Context context, Calendar calendar, int current) {
			super(context, R.layout.wheel_day, 0, current, maxSize, minSize, currentColor, defaultColor);
			
			Calendar clone = (Calendar)calendar.clone();
			this.calendar = calendar;
			
			setItemTextResource(R.id.wheel_day_date);
		}
		
	
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);			
			Calendar clone = (Calendar)this.calendar.clone();
			((TextView)view.findViewById(R.id.wheel_day_date)).setText(this.getItemText(index));
			
			
			return view;
		}

		@Override
		public int getItemsCount() {
			// With the now style there are 4 entries (now, today, tomorrow and one date), or 365
			// for public transportation.
			if(style==STYLE_WITH_NOW){
			  if (!isPublicTransportation) {
					return 4;
				}
				return 365;
			}
			return displayDays;
		}

		@Override
		protected CharSequence getItemText(int index) {			
			if(index==0){
				if(style==STYLE_WITH_NOW){
					return context.getResources().getString(com.login.R.string.sNow);
				}
				return context.getResources().getString(com.login.R.string.sToday);
			}else if(index==1){
				if(style==STYLE_WITH_NOW){
					return context.getResources().getString(com.login.R.string.sToday);
				}
				return context.getResources().getString(com.login.R.string.sTomorrow);
			}else if(index==2){
				if(style==STYLE_WITH_NOW){
					return context.getResources().getString(com.login.R.string.sTomorrow);
				}else{
					Calendar tmp = (Calendar)calendar.clone();
					tmp.add(Calendar.DAY_OF_YEAR, index );
					return foramteDateByLanguage(tmp.getTime());
				}
				
			}else{
				// With now, the index counts the now entry, so index 3 is two days ahead; without
				// it, the index equals the day offset.
				Calendar clone = (Calendar)calendar.clone();
				if(style==STYLE_WITH_NOW){
					clone.add(Calendar.DAY_OF_YEAR, index-1 );
				}else{
					clone.add(Calendar.DAY_OF_YEAR, index );
				}
				// The now style shows plain numeric dates, year first when the language code is 4
				// and day first otherwise; the other style adds the weekday through
				// foramteDateByLanguage.
				int language = SettingUtil.getInstance().getLanguage();
				boolean isZH=Constant.LANGUAGE_LIST[language] == 4;
				SimpleDateFormat format;
				if(isZH){
					  format=new SimpleDateFormat("yyyy-MM-dd");
				}else{
					 format=new SimpleDateFormat("dd-MM-yyyy");
				}
				if(style==STYLE_WITH_NOW){
					return format.format(clone.getTime());
				}
				return foramteDateByLanguage(clone.getTime());
			}
		}
	}
	/**
	 * Formats a date as a weekday abbreviation in the app locale followed by a numeric date laid
	 * out by language code: 4 puts the year first, 8 adds a dot after the weekday, and 10
	 * uppercases a lowercase first letter; any other code returns two spaces.
	 */
	public static  String foramteDateByLanguage(Date date){
		SimpleDateFormat spd=new SimpleDateFormat("E",Tools.getAppLocale());
		int language = SettingUtil.getInstance().getLanguage();
		switch (Constant.LANGUAGE_LIST[language]) {
		case 4:
			SimpleDateFormat sFormat=new SimpleDateFormat("yyyy-MM-dd");
			return spd.format(date)+" "+sFormat.format(date);
		case 8:
			SimpleDateFormat sFormat2=new SimpleDateFormat("dd-MM-yyyy");
			return spd.format(date)+". "+sFormat2.format(date);
		case 10:
			SimpleDateFormat sFormat3=new SimpleDateFormat("dd-MM-yyyy");
			String s=spd.format(date);
			// 星期名首字母转为大写
			if(s.charAt(0)>'Z'){
				s=s.replace(s.charAt(0)+"", ((char)((int)s.charAt(0)-32))+"");
				return s+" "+sFormat3.format(date);
			}
			return spd.format(date)+" "+sFormat3.format(date);
		default:
			break;
		}
		return "  ";
	}
	
	/**
	 * Lists the hours from start to end as text; index 0 is start, so when start is 0 each index
	 * equals its hour.
	 */
	private class HourAdapter extends AbstractWheelTextAdapter {
		ArrayList<String> datas = new ArrayList<String>();
		protected HourAdapter(Context context, int current, int start, int end) {
			super(context, R.layout.wheel_day, 0, current, 24,16,currentColor,Color.parseColor("#898989"));
			setItemTextResource(R.id.wheel_day_date);
			for(int i = start; i<=end; i++) datas.add(i + "");
			
		}
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent){
			View view = super.getItem(index, cachedView, parent);
			((TextView)view.findViewById(R.id.wheel_day_date)).setText(datas.get(index).toString());
			return view;
		}
		
		@Override
		public int getItemsCount() {
			return datas.size();
		}
		@Override
		protected CharSequence getItemText(int index) {
			return datas.get(index);
		}
		
	}
	
	
	
	
	/**
	 * Lists the given minute values as text, in array order.
	 */
	private class MinAdapter extends AbstractWheelTextAdapter {
		private ArrayList<String> datas = new ArrayList<String>();
		protected MinAdapter(Context context, int current, Integer[] arrs) {
			super(context, R.layout.wheel_day, 0, current,maxSize,minSize,currentColor, defaultColor);
			setItemTextResource(R.id.wheel_day_date);
			for(int i = 0; i<arrs.length; i++) datas.add(arrs[i] + "");
			
		}
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent){
			View view = super.getItem(index, cachedView, parent);
			((TextView)view.findViewById(R.id.wheel_day_date)).setText(datas.get(index).toString());
			return view;
		}
		
		@Override
		public int getItemsCount() {
			return datas.size();
		}
		@Override
		protected CharSequence getItemText(int index) {
			return ""+datas.get(index);
		}
	}
	
	
	/**
	 * Highlights by text match: each text view the adapter reports whose text equals str gets the
	 * selected colour and size, and every other one gets the default colour and size; repeated
	 * texts would all be highlighted.
	 */
	private void setTextViewColor(String str,AbstractWheelTextAdapter adapter){
		ArrayList list=new ArrayList();
		list.addAll(adapter.getTestViews());
		for(int i=0;i<list.size();i++)
		{
		    TextView textView=(TextView)list.get(i);
		    String text=textView.getText().toString();
		    if(str.equals(text))
		    {
		    	textView.setTextColor(currentColor);
		    	textView.setTextSize(maxSize);
		    }else{
		    	textView.setTextColor(defaultColor);
		    	textView.setTextSize(minSize);
		    }
		}
	}
}
