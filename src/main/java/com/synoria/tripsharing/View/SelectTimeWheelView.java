/*
 * Builds a two-wheel hour and minute picker from trip_sharing_select_time_wheel and reports the
 * chosen values as ints. getWheelView must run first: it inflates the view, styles both wheels,
 * fills them with HourAdapter and MinAdapter, and attaches listeners. Those listeners rerun
 * setTextViewColor so the centred item is drawn large and in the selected colour. In today mode,
 * setMinuteToday limits the offered times to at least thirty minutes ahead, rounded up to a
 * ten-minute step, and the hour listener swaps minute lists as the hour moves.
 * foramteDateByLanguage is a separate static helper that formats a date according to the app's
 * language setting.
 */
package com.synoria.tripsharing.View;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class SelectTimeWheelView {
	    /**with no now*/
		public static int STYLE_WITHOUT_NOW=2;
	    /**with now*/
		public static int STYLE_WITH_NOW=1;
		WheelView hours,mins;
		HourAdapter hourAdapter;
		MinAdapter minAdapter;
		/**
		 * These are the text sizes for the selected item (maxSize) and for all other items
		 * (minSize), used by setTextViewColor. They are also passed to MinAdapter's superclass.
		 */
		private int maxSize = 25;
	    private int minSize = 18;
		private int currentColor ;
		private int defaultColor ;
	    /**
	     * The full minute list in ten-minute steps. todayMinArr is always a tail of this list,
	     * which the hour listener relies on.
	     */
	    private Integer[] minArr = {0, 10,20,30,40,50};
	    /**minutes offered for the first hour of today*/
	    private Integer[] todayMinArr;
	    private Context mContext;
	    /**today*/
	    Calendar calendar = Calendar.getInstance();
	    private boolean isToday = false;
	    /**
	     * The lead time in minutes that setMinuteToday adds to the current clock time.
	     */
	    private int CURR_MIN_INCREARMENT= 30;
	    public SelectTimeWheelView(Context context,boolean isToday) {
	    	this.isToday = isToday;
	    	mContext = context;
	    	// The selected-text colour takes the first value when DateUtils.isDayNight() returns
	    	// false and the second value otherwise. Unselected text always uses defaultColor.
	    	if(!DateUtils.isDayNight()){
				currentColor = Color.parseColor("#ffffff");
			}else{
				currentColor = Color.parseColor("#464646");
			}
			defaultColor = Color.parseColor("#898989");
		}
	    public View getWheelView(){
	    	View view = LayoutInflater.from(mContext).inflate(R.layout.trip_sharing_select_time_wheel, null);
			hours = (WheelView) view.findViewById(R.id.hour);
			mins = (WheelView) view.findViewById(R.id.mins);
			this.setWheelView(hours);
			this.setWheelView(mins);
			if (isToday) {
				setMinuteToday();
			} else {
				// Outside today mode, all hours 0..23 and all six minute steps are offered,
				// starting at 0:00.
				hourAdapter = new HourAdapter(mContext, 0, 0, 23);
				hourAdapter.setItemResource(R.layout.wheel_day);
				hourAdapter.setItemTextResource(R.id.wheel_day_date);
				hours.setViewAdapter(hourAdapter);
				hours.setCurrentItem(0);
				minAdapter = new MinAdapter(mContext, 0, minArr);
				minAdapter.setItemResource(R.layout.wheel_day);
				minAdapter.setItemTextResource(R.id.wheel_day_date);
				mins.setViewAdapter(minAdapter);
				mins.setCurrentItem(0);
			}
			hours.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					hours.getCurrentItem();
					setTextViewColor(hourAdapter.getItemText(wheel.getCurrentItem()).toString(),
							hourAdapter);
					if (isToday) {
						// Only row 0, the earliest allowed hour, uses the trimmed list. Because
						// todayMinArr is a tail of minArr, their lengths differ exactly when their
						// contents differ, so comparing counts skips needless rebuilds. A rebuild
						// resets the minute wheel to its first entry.
						Integer[] arr = newValue == 0 ? todayMinArr : minArr;
						if (minAdapter.getItemsCount() != arr.length) {
							minAdapter = new MinAdapter(mContext, 0, arr);
							mins.setViewAdapter(minAdapter);
							mins.setCurrentItem(0);
							setTextViewColor(minAdapter.getItemText(0).toString(), minAdapter);
						}
					}
					
				}
			});
			// Recolouring runs both on change and on scroll end, so the highlight ends on the item
			// the wheel settles on.
			hours.addScrollingListener(new OnWheelScrollListener() {
				
				@Override
				public void onScrollingStarted(WheelView wheel) {
				}
				
				@Override
				public void onScrollingFinished(WheelView wheel) {
					String str = hourAdapter.getItemText(wheel.getCurrentItem()).toString();
					setTextViewColor(str,hourAdapter);
				}
			});
			mins.addScrollingListener(new OnWheelScrollListener() {
				
				@Override
				public void onScrollingStarted(WheelView wheel) {
					
				}
				
				@Override
				public void onScrollingFinished(WheelView wheel) {
					String str = minAdapter.getItemText(wheel.getCurrentItem()).toString();
					setTextViewColor(str,minAdapter);
				}
			});
			
			mins.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					String str = minAdapter.getItemText(wheel.getCurrentItem()).toString();
					setTextViewColor(str,minAdapter);
					
				}
			});
			return view;
	    }
		/**get hour*/
	    public int getHour(){
	    	// Parses the displayed label rather than returning the index, so the result is the
	    	// real hour. In today mode, index 0 may be 15, for example.
	    	return Integer.parseInt(""+hourAdapter.getItemText(hours.getCurrentItem()));
	    }
	    /**get min*/
	    public int getMin(){
	    	return Integer.parseInt(""+minAdapter.getItemText(mins.getCurrentItem()));
	    }
	    /**
	     * Highlights items by matching their label text against every view the adapter reports,
	     * not by index. Each of those views is cast to TextView.
	     */
	    private void setTextViewColor(String curriteItemText, AbstractWheelTextAdapter adapter) {
			ArrayList<View> arrayList = new ArrayList<View>();
			arrayList.addAll(adapter.getTestViews());
			// 设置样式
			for (int i = 0; i < arrayList.size(); i++) {
				TextView textvew = (TextView) arrayList.get(i);
				if (curriteItemText.equals(textvew.getText().toString())) {
					textvew.setTextColor(currentColor);
					textvew.setTextSize(maxSize);
				} else {
					textvew.setTextColor(defaultColor);
					textvew.setTextSize(minSize);
				}
			}
		}

	    private class MinAdapter extends AbstractWheelTextAdapter {
			private ArrayList<String> datas = new ArrayList<String>();

			/**
			 * Labels are built once from the given array, and the array order becomes the wheel
			 * order.
			 */
			protected MinAdapter(Context context, int current, Integer[] min) {
				super(context, R.layout.wheel_day, 0, current, maxSize, minSize, currentColor, defaultColor);
				setItemTextResource(R.id.wheel_day_date);
				// 添加每个分钟数据
				for (int i = 0; i < min.length; i++) {
					datas.add("" + min[i]);
				}
			}

			@Override
			public int getItemsCount() {
				return datas.size();
			}

			@Override
			protected CharSequence getItemText(int index) {
				return "" + datas.get(index);
			}

			@Override
			public View getItem(int index, View convertView, ViewGroup parent) {

				View view = super.getItem(index, convertView, parent);
				TextView tv = (TextView) view.findViewById(R.id.wheel_day_date);
				tv.setText(datas.get(index).toString());
				// Every item starts at size 18, which equals minSize, and setTextViewColor then
				// enlarges the selected one.
				tv.setTextSize(18);
				return view;
			}
		}

		private class HourAdapter extends AbstractWheelTextAdapter {
			ArrayList<String> datas = new ArrayList<String>();

			protected HourAdapter(Context context, int current, int start, int end) {
				super(context, R.layout.wheel_day, 0, current, 30, 20,currentColor, Color.parseColor("#898989"));
				setItemTextResource(R.id.wheel_day_date);

				// The range is inclusive: start 15 and end 23 give nine labels, 15 through 23.
				for (int i = start; i <= end; i++) {
					datas.add("" + i);
				}
			}

			@Override
			public int getItemsCount() {
				return datas.size();
			}

			@Override
			protected CharSequence getItemText(int index) {
				return datas.get(index);
			}

			@Override
			public View getItem(int index, View convertView, ViewGroup parent) {

				View view = super.getItem(index, convertView, parent);
				TextView tv = (TextView) view.findViewById(R.id.wheel_day_date);
				tv.setText(datas.get(index).toString());
				tv.setTextSize(18);
				return view;
			}
		}
		
		private void setWheelView(WheelView wheel) {
			wheel.setWheelBackground(com.login.R.drawable.wheel_bg);
			
			// All three shadow colours have alpha 0, so no visible shading is drawn over the
			// items.
			wheel.setShadowColor(Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255));
			wheel.setWheelForeground(com.login.R.drawable.wheel_val);
			wheel.setCyclic(false);
			wheel.setVisibleItems(3);
		}
		
		private void setMinuteToday() {
			Calendar calendar = Calendar.getInstance();
			int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
			int currentMinute = calendar.get(Calendar.MINUTE);
			int hour = currentHour;
			int minute = currentMinute;
			// Adds the lead time and carries into the hour. At 14:37, 37+30=67 reaches 60, so the
			// hour becomes 15 and the minute 7. At 23:45 the hour carries to 24, which wraps to 0,
			// with minute 15.
			if (minute + CURR_MIN_INCREARMENT >= 60) {
				hour = hour + 1;
				if (hour == 24) {
					hour= 0;
				}
				minute = minute + CURR_MIN_INCREARMENT - 60;
			} else {
				minute = minute + CURR_MIN_INCREARMENT;
			}
			// Rounds up to the next multiple of ten: 7 becomes 10 and 15 becomes 20. At 14:25, 55
			// rounds to 60, which carries over to 15:00.
			int rex = minute % 10;
			if (rex > 0) {
				minute = (minute / 10) * 10 + 10;
				if (minute >= 60) {
					minute = minute - 60;
					hour = hour + 1;
					if (hour == 24) {
						hour=0;
						
					}
				}
			} else {
				minute = (minute / 10) * 10;
			}
			
			if (minute >= 60) {
				minute = minute - 60;
				hour = hour + 1;
				if (hour == 24) {
					hour = 0;
				}
			}
			// 根据当前时间确定每分钟集合
			Integer[] time = new Integer[(50 - minute) / 10 + 1];
			for (int i = 0; i < time.length; i++) {
				time[i] = minute;
				minute += 10;
			}
			todayMinArr = time;
			
			// Hours start at the computed hour, so earlier hours are not offered. Both wheels are
			// highlighted here by direct calls, because getWheelView attaches its listeners only
			// after this method returns.
			hourAdapter = new HourAdapter(mContext, 0, hour, 23);
			hours.setViewAdapter(hourAdapter);
			hours.setCurrentItem(0);
			this.setTextViewColor(hourAdapter.getItemText(hours.getCurrentItem()).toString(), hourAdapter);
			
			minAdapter = new MinAdapter(mContext, 0, time);
			mins.setViewAdapter(minAdapter);
			mins.setCurrentItem(0);
			this.setTextViewColor(minAdapter.getItemText(0).toString(), minAdapter);
		}
		public static String foramteDateByLanguage(Date date){
			// The weekday name uses the app locale from Tools.getAppLocale(). The date part f is
			// built without a locale, so it uses the JVM default locale.
			SimpleDateFormat m=new SimpleDateFormat("E",Tools.getAppLocale());
			int languageindex = SettingUtil.getInstance().getLanguage();
			// This two-space value is returned unchanged when the language code is not 4, 8 or 10.
			String weeknum="  ";
			SimpleDateFormat f;
			switch (Constant.LANGUAGE_LIST[languageindex]) {
			case 4:
				f=new SimpleDateFormat("yyyy-MM-dd");
				weeknum=m.format(date)+" "+f.format(date);
				break;
			case 8:
				f=new SimpleDateFormat("dd-MM-yyyy");
				weeknum=m.format(date)+". "+f.format(date);
				break;
			case 10:
				f=new SimpleDateFormat("dd-MM-yyyy");
				String week = m.format(date);
				// capitalize a lower-case first letter of the weekday name
				if(week.charAt(0)>90){
					String first=week.charAt(0)+"";
					int firstInt=week.charAt(0)-32;
					String afterFirst=(char)firstInt+"";
					week=week.replace(first, afterFirst);
				}
				weeknum=week+" "+f.format(date);
				break;
			}
			return weeknum;
		}
}
