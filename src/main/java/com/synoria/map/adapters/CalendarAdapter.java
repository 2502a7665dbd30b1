package com.synoria.map.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.bean.viator.TourGrade;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One month of a calendar grid, six weeks from Sunday. The month shown is the start month
 * (year_c, month_c) moved by jumpMonth months and jumpYear years. Days before the start day and
 * days without prices in the price map ("yyyy-MM-dd" keys) are greyed and cannot be picked; the
 * picked day (showDay) is highlighted.
 */
public class CalendarAdapter extends BaseAdapter {

	private static final int CELLS = 42;

	/**
	 * Told about a tap on a day of the shown month that can be picked.
	 */
	public interface OnItemClickListener {
		void itemClick(int position, int day, int month, int year);
	}

	private Context mContext;
	private Resources res;
	private int showYear;
	private int showMonth; // 1-based
	private int showDay;
	private int startYear;
	private int startMonth;
	private int startDay;
	private int firstPosition; // grid position of day 1
	private int daysOfMonth;
	private Map<String, List<TourGrade>> priceMap;
	private OnItemClickListener mListener;

	public CalendarAdapter(Context context, Resources res, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c) {
		this.mContext = context;
		this.res = res;
		this.startYear = year_c;
		this.startMonth = month_c;
		this.startDay = day_c;
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year_c + jumpYear, month_c - 1, 1);
		calendar.add(Calendar.MONTH, jumpMonth);
		showYear = calendar.get(Calendar.YEAR);
		showMonth = calendar.get(Calendar.MONTH) + 1;
		daysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		firstPosition = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	public void setOnMyItemClickListener(OnItemClickListener listener) {
		this.mListener = listener;
	}

	public void setPriceMap(Map<String, List<TourGrade>> priceMap) {
		this.priceMap = priceMap;
		notifyDataSetChanged();
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	public String getShowDay() {
		return String.valueOf(showDay);
	}

	/**
	 * The picked day of the shown month; "0" for none.
	 */
	public void setShowDay(String day) {
		try {
			showDay = Integer.parseInt(day);
		} catch (NumberFormatException e) {
			showDay = 0;
		}
		notifyDataSetChanged();
	}

	/**
	 * Grid position of the first day of the shown month.
	 */
	public int getStartPositon() {
		return firstPosition;
	}

	/**
	 * Grid position just after the last day of the shown month.
	 */
	public int getEndPosition() {
		return firstPosition + daysOfMonth;
	}

	@Override
	public int getCount() {
		return CELLS;
	}

	@Override
	public Object getItem(int position) {
		return dayAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The day of the shown month at this grid position, 0 outside the month.
	 */
	private int dayAt(int position) {
		int day = position - firstPosition + 1;
		return (day >= 1 && day <= daysOfMonth) ? day : 0;
	}

	private boolean isSelectable(int day) {
		if (day == 0) {
			return false;
		}
		if (showYear < startYear || (showYear == startYear && (showMonth < startMonth
				|| (showMonth == startMonth && day < startDay)))) {
			return false;
		}
		return priceMap != null && priceMap.containsKey(key(day));
	}

	private String key(int day) {
		return String.format(Locale.US, "%04d-%02d-%02d", showYear, showMonth, day);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView dayView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, res.getDisplayMetrics());
		dayView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		dayView.setGravity(Gravity.CENTER);
		final int day = dayAt(position);
		if (day == 0) {
			dayView.setText("");
			dayView.setBackgroundColor(Color.TRANSPARENT);
			dayView.setOnClickListener(null);
			dayView.setClickable(false);
			return dayView;
		}
		dayView.setText(String.valueOf(day));
		boolean selectable = isSelectable(day);
		dayView.setTypeface(null, selectable ? Typeface.BOLD : Typeface.NORMAL);
		if (selectable && day == showDay) {
			dayView.setBackgroundColor(res.getColor(com.login.R.color.colorPrimaryDark));
			dayView.setTextColor(Color.WHITE);
		} else {
			dayView.setBackgroundColor(Color.TRANSPARENT);
			dayView.setTextColor(selectable ? Color.BLACK : Color.LTGRAY);
		}
		if (selectable) {
			dayView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDay = day;
					notifyDataSetChanged();
					if (mListener != null) {
						mListener.itemClick(position, day, showMonth, showYear);
					}
				}
			});
		} else {
			dayView.setOnClickListener(null);
			dayView.setClickable(false);
		}
		return dayView;
	}
}
