/*
 * Shows a full-width dialog of wheel pickers that selects either a birth date (year, month, day)
 * or a card date (year and month only), as chosen by the constructor flag. The constructor
 * inflates the matching layout and attaches the wheel listeners. The caller then seeds the wheels
 * with the set method for that mode and opens the dialog with show(callback). While the wheels
 * turn, the listeners keep selectYear, selectMonth and selectDay in step, cut the day back to the
 * month's length and highlight the centred item. The two getters turn the stored selection into a
 * formatted string.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.login.R;

import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Clicks on its own buttons are passed to the caller's callback. A touch released above the picker
 * panel closes the dialog.
 */
public class BirthDateDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {

	private Context mContext;
	private View view;
	private WheelView yearWl;
	private WheelView monthWl;
	private WheelView dayWl;
	private NumericWheelAdapter yearAdapter, monthAdapter, dayAdapter;
	/**
	 * Span of the birth-year wheel: it runs from currentYear - 120 to currentYear inclusive, which
	 * is 121 entries, with index 0 as the oldest year.
	 */
	private int YEAR_COUNT = 120;
	private int currentYear;
	/**
	 * Selection state written by the set methods and the listeners and read by the getters. Month
	 * and day are 1-based while wheel items are 0-based, hence the +1 and -1 conversions
	 * throughout.
	 */
	int selectYear;
	int selectMonth;
	int selectDay;
	/**
	 * Theme attributes used for the day text colour, falling back to black when the attribute is
	 * absent.
	 */
	private TypedArray typedArray;
	private SelectDialogCallback sdCallback;
	
	/**
	 * currentColor highlights the centred item and defaultColor paints every other item.
	 */
	private int currentColor,defaultColor;
	
	public interface SelectDialogCallback {
		/**
		 * Receives the id of the clicked view (btn_ok or btn_cancel). The dialog never dismisses
		 * itself on a click, so closing it is left to the callback.
		 */
		public void onClickCallback(int id);
	}
 
	/**
	 * The context must be an Activity, because it is cast for the theme attributes and the display
	 * width. The highlight colour is dark grey when DateUtils.isDayNight() is true and white
	 * otherwise.
	 */
	public BirthDateDialog(Context context, boolean isCreditcard) {
		super(context, R.style.customDialog);
		this.mContext = context;
		// Read once at construction, so both year ranges stay anchored to the year the dialog was
		// built in.
		currentYear = Calendar.getInstance().get(Calendar.YEAR);;
		typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
		if(DateUtils.isDayNight()){
			currentColor = Color.parseColor("#464646");
		}else {
			currentColor = Color.parseColor("#ffffff");
		}
		defaultColor = Color.parseColor("#898989");
		if (isCreditcard) {
			initCreditcardDate();
		}else {
			initView();
		}		
		initData();
	}

	/**
	 * A plain show() leaves sdCallback as it was, which is null on a fresh dialog, and then button
	 * clicks do nothing.
	 */
	public void show(SelectDialogCallback sdCallback) {
		this.sdCallback = sdCallback;
		show();
	} 

	/**
	 * Birth-date mode: builds all three wheels and sizes the window to the display width.
	 */
	private void initView() {
		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.dialogAnim);
		Display d = ((Activity) mContext).getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = this.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕
		this.getWindow().setAttributes(p); // 设置生效
		view = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.dialog_birth_select, null);
		view.setOnTouchListener(this);
		view.findViewById(com.synoria.worldlist.R.id.btn_cancel).setOnClickListener(this);
		view.findViewById(com.synoria.worldlist.R.id.btn_ok).setOnClickListener(this);
		yearWl = (WheelView) view.findViewById(com.synoria.worldlist.R.id.wheelview_year);
		monthWl = (WheelView) view.findViewById(com.synoria.worldlist.R.id.wheelview_month);
		dayWl = (WheelView) view.findViewById(com.synoria.worldlist.R.id.wheelview_day);
		setWheelView(yearWl);
		setWheelView(dayWl);
		setWheelView(monthWl);
		monthWl.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The day adapter is rebuilt on every month change because the number of days
				// differs per month.
				selectMonth = wheel.getCurrentItem() + 1;
				int dayCount = daysByYearAndMonth(selectYear, selectMonth);
				dayAdapter = new NumericWheelAdapter(mContext, 1, dayCount, selectDay - 1,24,24,currentColor, defaultColor);
				dayAdapter.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
				dayAdapter.setTextSize(24);
				dayWl.setViewAdapter(dayAdapter);
				// Cuts the day to the new month's length, e.g. day 31 moving to a 30-day month
				// becomes day 30, wheel item 29.
				if (selectDay > dayCount) {
					selectDay = dayCount;
				}
				dayWl.setCurrentItem(selectDay - 1);
			}
		});
		monthWl.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				setTextViewColor(monthAdapter.getItemText(wheel.getCurrentItem()) + "", monthAdapter);				
			}
		});

		yearWl.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Maps the wheel index back to a year: index 0 is currentYear - 120 and index 120
				// is currentYear.
				selectYear = currentYear - YEAR_COUNT + wheel.getCurrentItem();
				// Recomputed on a year change because February has 29 or 28 days depending on the
				// year.
				int dayCount = daysByYearAndMonth(selectYear, selectMonth);
				dayAdapter = new NumericWheelAdapter(mContext, 1, dayCount, selectDay - 1,24,24,currentColor, defaultColor);
				dayAdapter.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
				dayAdapter.setTextSize(24);
				dayWl.setViewAdapter(dayAdapter);
				if (selectDay > dayCount) {
					selectDay = dayCount;
				}
				dayWl.setCurrentItem(selectDay - 1);
			}
		});
		yearWl.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				setTextViewColor(yearAdapter.getItemText(wheel.getCurrentItem()) + "", yearAdapter);			

			}
		});
		dayWl.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only the day wheel updates its highlight on every change. The year and month
				// wheels restyle only when scrolling finishes.
				selectDay = wheel.getCurrentItem() + 1;
				setTextViewColor(dayAdapter.getItemText(wheel.getCurrentItem()) + "", dayAdapter);

			}
		});
		dayWl.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				setTextViewColor(dayAdapter.getItemText(wheel.getCurrentItem()) + "", dayAdapter);
			}
		});
		setContentView(view);

	}
	
	/**
	 * Card mode: there is no day wheel, so dayWl stays null and setDisplayDate must be used only
	 * with the birth-date layout.
	 */
	private void initCreditcardDate() {
		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.dialogAnim);
		Display d = ((Activity) mContext).getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = this.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕
		this.getWindow().setAttributes(p); // 设置生效
		view = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.dialog_creditcard_date, null);
		view.setOnTouchListener(this);
		view.findViewById(com.synoria.worldlist.R.id.btn_cancel).setOnClickListener(this);
		view.findViewById(com.synoria.worldlist.R.id.btn_ok).setOnClickListener(this);
		yearWl = (WheelView) view.findViewById(com.synoria.worldlist.R.id.wheelview_year);
		monthWl = (WheelView) view.findViewById(com.synoria.worldlist.R.id.wheelview_month);
		setWheelView(yearWl);
		setWheelView(monthWl);
		monthWl.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectMonth = wheel.getCurrentItem() + 1;
				int dayCount = daysByYearAndMonth(selectYear, selectMonth);
				// selectDay is still cut back here, although no getter in this mode reads it.
				if (selectDay > dayCount) {
					selectDay = dayCount;
				}
			}
		});
		monthWl.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				setTextViewColor(monthAdapter.getItemText(wheel.getCurrentItem()) + "", monthAdapter);				
			}
		});

		yearWl.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Card years count forward: index 0 is currentYear and index 20 is currentYear +
				// 20.
				selectYear = currentYear + wheel.getCurrentItem();
				int dayCount = daysByYearAndMonth(selectYear, selectMonth);
				if (selectDay > dayCount) {
					selectDay = dayCount;
				}
			}
		});
		yearWl.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				setTextViewColor(yearAdapter.getItemText(wheel.getCurrentItem()) + "", yearAdapter);
			}
		});
		setContentView(view);

	}

	private void initData() {

	}

	/**
	 * Expects year within currentYear..currentYear + 20 and month within 1..12. For example, year
	 * currentYear + 3 selects item 3.
	 */
	public void setCreditcardDiaplayDate(int year,int month) {
		selectYear = year;
		selectMonth = month;
		// 设置可选年份
		yearAdapter = new NumericWheelAdapter(mContext, currentYear, currentYear +20, year - currentYear,24,24,currentColor, defaultColor);
		monthAdapter = new NumericWheelAdapter(mContext, 1, 12, month-1,24,24,currentColor, defaultColor);
		monthWl.setViewAdapter(monthAdapter);
		yearWl.setViewAdapter(yearAdapter);
		yearWl.setCurrentItem(year - currentYear);
		monthWl.setCurrentItem(month - 1);
		
	}
	
	/**
	 * Expects year within currentYear - 120..currentYear. For example, year currentYear - 30 gives
	 * item -30 + 120 = 90. Month 2 of a leap year builds a day wheel of 29 items.
	 */
	public void setDisplayDate(int year, int month, int day) {
		selectYear = year;
		selectMonth = month;
		selectDay = day;
		// 设置可选年份
		yearAdapter = new NumericWheelAdapter(mContext, currentYear - YEAR_COUNT, currentYear, currentYear - currentYear + YEAR_COUNT + year - currentYear,24,24,currentColor, defaultColor);
		monthAdapter = new NumericWheelAdapter(mContext, 1, 12, month-1,24,24,currentColor, defaultColor);
		monthWl.setViewAdapter(monthAdapter);
		yearWl.setViewAdapter(yearAdapter);
		yearWl.setCurrentItem(year - currentYear + YEAR_COUNT);
		monthWl.setCurrentItem(month - 1);
		dayAdapter = new NumericWheelAdapter(mContext, 1, daysByYearAndMonth(year, month), day - 1,24,24,currentColor, defaultColor);
		dayAdapter.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
		dayAdapter.setTextSize(24);
		dayWl.setViewAdapter(dayAdapter);
		dayWl.setCurrentItem(day - 1);
	}

	/**
	 * Repeats the full-width, zero-padding window setup for another Activity context.
	 */
	public void setWindow(Context context) {
		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.dialogAnim);
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = this.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕
		this.getWindow().setAttributes(p); // 设置生效

	}

	/**
	 * Gregorian rule: a year divisible by 4 is a leap year unless it is divisible by 100 and not
	 * by 400.
	 */
	private boolean isLeapYear(int year) {
		if ((year % 4 == 0 && (year % 100) != 0) || year % 400 == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns 0 for any month outside 1..12.
	 */
	private int daysByYearAndMonth(int year, int month) {
		switch (month) {
		case 1:
			return 31;
		case 2:
			if (isLeapYear(year)) {
				return 29;
			}
			return 28;
		case 3:
			return 31;
		case 4:
			return 30;
		case 5:
			return 31;
		case 6:
			return 30;
		case 7:
			return 31;
		case 8:
			return 31;
		case 9:
			return 30;
		case 10:
			return 31;
		case 11:
			return 30;
		case 12:
			return 31;
		}
		return 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Top edge of the picker panel within the root view, compared against the touch y, which
		// is relative to the root view this listener is attached to.
		int topHeight = view.findViewById(com.synoria.worldlist.R.id.poplll).getTop();
		int y = (int) event.getY();

		if (event.getAction() == MotionEvent.ACTION_UP) {

			if (y < topHeight) {
				dismiss();
			}
		}

		// Always consumes the touch, so touches on the root area go no further, whether or not the
		// dialog is dismissed.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (null != sdCallback) {
			int id = v.getId();
			sdCallback.onClickCallback(id);
		}
	}
	
	/**
	 * The parts are not zero-padded, e.g. day 5, month 3 gives "5.3." plus the year. The string is
	 * parsed with the "dd.MM.yyyy" pattern and then reformatted to strFormat.
	 */
	public String getDisplayTime(String strFormat) {
		String strSelect= selectDay+"."+selectMonth+"."+selectYear;
		
		return DateUtils.getTimeStr(DateUtils.getTime(strSelect, "dd.MM.yyyy").getTime(), strFormat);
	}
	
	/**
	 * Same round trip as getDisplayTime, but with only month and year and the "MM.yyyy" pattern.
	 */
	public String getCreditcardSelectTime(String strFormat) {
		String strSelect= selectMonth+"."+selectYear;
		
		return DateUtils.getTimeStr(DateUtils.getTime(strSelect, "MM.yyyy").getTime(), strFormat);
	}

	private void setWheelView(final WheelView weelView) {
		weelView.setWheelBackground(R.drawable.wheel_bg);
		// All three shadow colours have alpha 0, so no shading is drawn over the wheel edges.
		weelView.setShadowColor(Color.argb(0, 255, 255, 255),Color.argb(0, 255, 255, 255),Color.argb(0, 255, 255, 255));
		weelView.setWheelForeground(R.drawable.wheel_val);
		weelView.setCyclic(false);
		weelView.setVisibleItems(3);

	}
	
	/**
	 * Finds the selected item by matching its text, not its position. Every item view the adapter
	 * returns is painted either the highlight colour or the default colour.
	 */
	private void setTextViewColor(String index,NumericWheelAdapter adapter) {
		ArrayList<View> list = new ArrayList<View>();
    	list.addAll(adapter.getTestViews());
       //为选中的添加高亮
    	for(int i=0;i<list.size();i++){
    		TextView itemText = (TextView) list.get(i);
    		if(index.equals(itemText.getText().toString())){
    			itemText.setTextColor(currentColor);	
    		} else {
    			itemText.setTextColor(defaultColor);
    		}
    	}
       
   }
	
}
