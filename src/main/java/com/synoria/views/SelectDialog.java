/*
 * Shows a picker dialog stretched to the display width whose content depends on the style passed
 * to the constructor: date-and-time wheels built by GetWheelView for the two date styles, one
 * count wheel for STYLE_PEOPLE and STYLE_PASSERGER, or an adult wheel and a child wheel for
 * STYLE_ADULT_CHILD. initData builds only the wheels for the chosen style, so each getter works
 * only with the matching style: the date getters read mGetWheelView, and the count getters read
 * wheel, adultWheel or childWheel. showDialog stores a callback that receives the id of the ok or
 * cancel button when one is clicked, and the caller then reads the selection through the getters.
 * A touch released above the inner panel dismisses the dialog.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.utils.GetWheelView;
import com.synoria.utils.Tools;
import com.login.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SelectDialog extends Dialog implements View.OnClickListener,View.OnTouchListener{
	private GetWheelView mGetWheelView;
	private LinearLayout mLinearLayout;
	/**
	 * Style codes passed to the constructors and compared in initData and setCurrentItem; they are
	 * plain static ints, not final.
	 */
	public static int STYLE_PEOPLE = 1;
	public static int STYLE_DATE =2;
    public static int STYLE_DATE_WITHOUT_NOW =3;
    public static int STYLE_ADULT_CHILD=4;
	public static int STYLE_PASSERGER=5;
	/**
	 * min and hour keep the last values read by getDateTextInfo.
	 */
	private int min;
	private TextView cancelTv;
	private TextView submitTv;
	private int hour;
	private SelectDialogCallback sdCallback;
	private int style;
	private int wheelIndex;
	private View view;
	private MyWheelView wheel;
	private MyWheelView adultWheel;
	private MyWheelView childWheel;
	private TextView titleTv;
	private Context context;
	/**
	 * Number of entries in each count wheel; addWheelView sizes its item array from this value.
	 */
	private int maxPeople=6;
	
	public SelectDialog(Context context,int styles) {
		super(context,R.style.customDialog);
		this.context=context;
		this.style=styles;
		initData(context,styles);
	}
	/**
	 * maxPeople is assigned before initData runs, because addWheelView reads it while building the
	 * count wheels.
	 */
	public SelectDialog(Context context, int styles,int maxPeople){
		super(context,R.style.customDialog);
		this.context=context;
		this.style=styles;
		this.maxPeople=maxPeople;
		initData(context,styles);
	}
	
	/**
	 * initData already read disPlayDays in the constructor, so after that only the forwarding call
	 * below changes the shown wheel, and only for STYLE_DATE_WITHOUT_NOW.
	 */
	public void setDisPlayDays(int disPlayDays){
		this.disPlayDays=disPlayDays;
		if(mGetWheelView != null && style == STYLE_DATE_WITHOUT_NOW){
			mGetWheelView.setDisplayDays(disPlayDays);
		}
	}
	/**
	 * Pattern "E" formats the abbreviated weekday name in the app locale; getDateInfo uses it only
	 * for STYLE_DATE_WITHOUT_NOW.
	 */
	SimpleDateFormat sdfWeek = new SimpleDateFormat("E", Tools.getAppLocale()); 
	private int disPlayDays=14;
	private boolean isPublicTransportation=false;
	public void setIsPublicTransportation(boolean isPublicTransportation){
		this.isPublicTransportation=isPublicTransportation;
		mGetWheelView.setIsPublicTransportation(isPublicTransportation);
	}
	private void initData(Context context,int styles) {
         Window window1 = getWindow(); 
         window1.getDecorView().setPadding(0, 0, 0, 0);// Set all padding is 0.
         window1.setWindowAnimations(R.style.dialogAnim);  //Add animation
         // The context must be an Activity for this cast; any other Context throws
         // ClassCastException here.
         Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
         WindowManager.LayoutParams attributes = getWindow()
                 .getAttributes();
         attributes.width = display.getWidth();
         getWindow().setAttributes(attributes);
		 // The field view is the root of the dialog's content, and the touch listener on it lets
		 // onTouch detect releases above the panel.
		 view = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.popupwindow, null);
		 view.setOnTouchListener(this);
		 titleTv = (TextView)view.findViewById(com.synoria.worldlist.R.id.popTitle);
		 submitTv = (TextView)view.findViewById(com.synoria.worldlist.R.id.btn_ok);
		 submitTv.setOnClickListener(this);
		 cancelTv = (TextView)view.findViewById(com.synoria.worldlist.R.id.btn_cancel);
		 cancelTv.setOnClickListener(this);
		 mLinearLayout = (LinearLayout)view.findViewById(com.synoria.worldlist.R.id.popll);
		 if(styles == STYLE_DATE){
			 mGetWheelView = new GetWheelView(context,GetWheelView.STYLE_WITH_NOW);
			 mLinearLayout.addView(mGetWheelView.getWheelView());
			 titleTv.setText(R.string.sSelectTime);
		 }
         else if (styles == STYLE_PEOPLE){
             titleTv.setText(R.string.sSelectPeople);
	        wheel = new MyWheelView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			wheel.setOverScrollMode(View.OVER_SCROLL_NEVER);
			wheel.setLayoutParams(layoutParams);
			// addWheelView fills the wheel and returns the same object, with the singular and
			// plural labels for the items.
			wheel=this.addWheelView(wheel,context.getResources().getString(R.string.sPeople),context.getResources().getString(R.string.sPeople));
            mLinearLayout.addView(wheel);
	     }
     else if (styles == STYLE_PASSERGER){
        titleTv.setText(R.string.sSelectPeople);
         wheel = new MyWheelView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
         wheel.setOverScrollMode(View.OVER_SCROLL_NEVER);
         wheel.setLayoutParams(layoutParams);
         wheel=this.addWheelView(wheel,context.getResources().getString(R.string.sPassenger),context.getResources().getString(R.string.sPassengers));
         mLinearLayout.addView(wheel);
     }
	 else if (styles == STYLE_ADULT_CHILD){
		 titleTv.setText(R.string.sSelectPeople);
		 // This local view shadows the field, so the field view stays the content root set below
		 // while this inner layout only goes into the container.
		 View view = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.hotel_filter_peoplewheel, null);
		 adultWheel = (MyWheelView)view.findViewById(com.synoria.worldlist.R.id.aldut);
		 adultWheel=this.addWheelView(adultWheel, context.getResources().getString(R.string.sAdult),context.getResources().getString(R.string.sAdults));
		 childWheel = (MyWheelView)view.findViewById(com.synoria.worldlist.R.id.child);
		 childWheel=this.addWheelView(childWheel, context.getResources().getString(R.string.sChild),context.getResources().getString(R.string.sChildren));
         mLinearLayout.addView(view);
	 }	 
	 else if(styles == STYLE_DATE_WITHOUT_NOW){
		 mGetWheelView = new GetWheelView(context,GetWheelView.STYLE_WITHOUT_NOW);
		 mGetWheelView.setDisplayDays(disPlayDays);
		 mLinearLayout.addView(mGetWheelView.getWheelView());
		 titleTv.setText(R.string.sSelectTime);
	 }
	 // Set for every style; for an unknown style code the popup shows with an empty container.
	 this.setContentView(view);
	};
	public void showDialog(SelectDialogCallback sdCallback){
		this.sdCallback = sdCallback;
		this.show();
	}
	@Override
	public void onClick(View view) {
		if(sdCallback != null){
			sdCallback.onClickCallback(view.getId());
		}
		
	}
	
	
	/**
	 * getDayy is decoded as -1 for "now", -2 for today, -3 for tomorrow, and any other value as a
	 * day offset from today. The month gets +1 because Calendar.MONTH is zero-based. Hour and
	 * minute are not padded, so 9 and 5 give "9:5". The separators differ by branch: today uses
	 * "-" with a trailing "- ", tomorrow uses only spaces, and other days add the weekday name
	 * only for STYLE_DATE_WITHOUT_NOW.
	 */
	public String getDateInfo(){
		if(mGetWheelView.getDayy()==-1){
			return "now";
		}
		if(mGetWheelView.getDayy() == -2){
			Calendar cal = new GregorianCalendar();
			  cal.add(Calendar.DATE,0);
			  int year = cal.get(Calendar.YEAR);
			  int month = cal.get(Calendar.MONTH)+1;
			  int day = cal.get(Calendar.DATE);
			return year+"-"+month+"-"+day+"- "+mGetWheelView.getHour()+":"+mGetWheelView.getMin();
		}else if(mGetWheelView.getDayy() == -3){
			Calendar cal = new GregorianCalendar();
			 cal.add(Calendar.DATE, 1);
			 int year = cal.get(Calendar.YEAR);
			 int month = cal.get(Calendar.MONTH)+1;
			 int day = cal.get(Calendar.DATE);
			return year+" "+month+" "+day+" "+mGetWheelView.getHour()+" "+mGetWheelView.getMin();
		}
		Calendar cal = new GregorianCalendar();
		 cal.add(Calendar.DATE, mGetWheelView.getDayy());
		  int year = cal.get(Calendar.YEAR);
		  int month = cal.get(Calendar.MONTH)+1;
		  int day = cal.get(Calendar.DATE);
            String weekDay="";
            if (style==STYLE_DATE_WITHOUT_NOW)
                weekDay=sdfWeek.format(cal.getTime());
		return year+"-"+month+"-"+day+" "+weekDay+" "+mGetWheelView.getHour()+":"+mGetWheelView.getMin();
	}
	
	/**
	 * Returns 1 for "now"; otherwise it takes today plus the decoded day offset and sets the
	 * wheel's hour and minute. Seconds and milliseconds keep the current clock values.
	 */
	public long getDateTime(){
		
		if(mGetWheelView.getDayy()==-1){
			return 1;
		}
		Calendar cal = new GregorianCalendar();
		if(mGetWheelView.getDayy() == -2){
			cal.add(Calendar.DATE, 0);
		}else if(mGetWheelView.getDayy() == -3){
			cal.add(Calendar.DATE, 1);
		}else{
			cal.add(Calendar.DATE, mGetWheelView.getDayy());
		}
		
		cal.set(Calendar.HOUR_OF_DAY,mGetWheelView.getHour());
		cal.set(Calendar.MINUTE,mGetWheelView.getMin());
		return cal.getTimeInMillis();
	}
	
	/**
	 * There is no "now" branch here, so a code of -1 goes to the offset branch and is added as -1
	 * days. Only hour and minute are zeroed, so seconds and milliseconds of the current time
	 * remain.
	 */
	public long getDate(){
		Calendar cal = new GregorianCalendar();
		if(mGetWheelView.getDayy() == -2){
			cal.add(Calendar.DATE, 0);
		}else if(mGetWheelView.getDayy() == -3){
			cal.add(Calendar.DATE, 1);
		}else{
			cal.add(Calendar.DATE, mGetWheelView.getDayy());
		}
		
		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.MINUTE,0);
		return cal.getTimeInMillis();
	}
	
	public long getTime(){
		// This builds strings like "9:5", which the lenient HH:mm parse accepts. The parsed Date
		// has no day part, so the result is the time of day measured from the epoch in the default
		// time zone, offset by that zone.
		String time =  mGetWheelView.getHour()+":"+mGetWheelView.getMin();
		Date d = null;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			d = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d.getTime();
	}
	
	/**
	 * wheel exists only for STYLE_PEOPLE and STYLE_PASSERGER.
	 */
	public String getPeopelInfo(){
		return wheel.getSelectedItemText();
	}
	
	public int getPeopleCount(){
		return wheel.getSeletedItem();
	}
	
	/**
	 * "Now" returns only the label, with no time. Other days get a today or tomorrow label, or a
	 * date formatted by language for STYLE_DATE_WITHOUT_NOW and as dd-MM-yyyy otherwise. Four
	 * spaces and a zero-padded time follow, so hour 9 and minute 5 give "label    09:05".
	 */
	public String getDateTextInfo(){
		String tempString = "";
		int day = mGetWheelView.getDayy();
		if(day == -1){ 
			return context.getResources().getString(R.string.sNow);
		}else if(day == -2){ 
			tempString = getContext().getResources().getString(R.string.sToday);
		}else if (day == -3) { 
			tempString = getContext().getResources().getString(R.string.sTomorrow);
		}else{
			Calendar cal = new GregorianCalendar();
			cal.add(Calendar.DATE,day);
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy"); 
            String result="";
            if (style==STYLE_DATE_WITHOUT_NOW)
                result=GetWheelView.foramteDateByLanguage(cal.getTime());
            else
                result=sdf.format(cal.getTime());
			tempString = result;
		}
		min = mGetWheelView.getMin();
		hour = mGetWheelView.getHour();
		String datetime = tempString;
		String hourStr = ""+pad(hour);
		String minStr = ""+pad(min);
		datetime = tempString+"    "+hourStr+":"+minStr;
		return datetime;
	}
	
	/**
	 * Adds a leading zero below 10, so 7 gives "07" and 12 stays "12".
	 */
	private static String pad(int c) {
	    if (c >= 10)
	      return String.valueOf(c);
	    else
	      return "0" + String.valueOf(c);
   }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// getTop gives the panel's top edge relative to its parent, and it is compared with the
		// touch Y on the root view.
		int y = view.findViewById(com.synoria.worldlist.R.id.poplll).getTop();        
        int pos = (int) event.getY();
        if(event.getAction() == MotionEvent.ACTION_UP){
	        if(pos < y){
	            dismiss();
	        }
        }
        // Returning true consumes every touch on the root view, not only the releases that
        // dismiss.
        return true;
	}
	
	/**
	 * Fills the wheel with maxPeople counts; the child wheel starts at 0, the others at 1.
	 */
	private MyWheelView addWheelView(MyWheelView wheelObject,String word,String words){
        // The child check compares the label with the localized sChild string. For maxPeople 6 the
        // child wheel holds 0..5 and the other wheels hold 1..6, and both the i==0 branch and the
        // later branches apply the same rule.
        Integer[] temp = new Integer[maxPeople];
        for (int i=0;i<temp.length;i++){
        	if(i==0){
        		if (word.equals(context.getResources().getString(R.string.sChild))){
        	    	temp[i]=i;
        	    }else{
        	    	temp[i]=i+1;
        	    }
        	}else{
        		if (word.equals(context.getResources().getString(R.string.sChild))){
	        	    	temp[i]=i;
	        	    }else{
	        	    	temp[i]=i+1;
	        	    } 
        	}
        	
        }
		// The word and words pair gives the wheel its singular and plural labels.
		wheelObject.setItems(Arrays.asList(temp), word,words);
		return wheelObject;
	}
	
	/**
	 * The adult and child getters need STYLE_ADULT_CHILD, the only style that creates these
	 * wheels.
	 */
	public String getAdultInfo(){
		return adultWheel.getSelectedItemText();
	}
	
	public String getChildInfo(){
		return childWheel.getSelectedItemText();
	}
	public int getAdultCount(){
		return adultWheel.getSeletedItem();
	}
	
	public int getChildCount(){
		return childWheel.getSeletedItem();
	}

	/**
	 * current2 is used only for the child wheel. The date styles ignore both arguments.
	 */
	public void setCurrentItem(int current1,int current2){
		if(style == STYLE_ADULT_CHILD){
			adultWheel.setCurrentItem(current1);
			childWheel.setCurrentItem(current2);
		}else if(style == STYLE_PEOPLE||style == STYLE_PASSERGER){
			wheel.setCurrentItem(current1);
		}
	}

	/**
	 * This interface is a callback
	 */
	public interface SelectDialogCallback{
		/**
		 * viewID is the id of the clicked ok or cancel button. This dialog does not dismiss itself
		 * on these clicks, so the callback decides.
		 */
		void onClickCallback(int viewID);
	}
	
	/**
	 * Repeats the window setup from initData: no decor padding, the dialog animation, and width
	 * equal to the display width of the given Activity.
	 */
	public void setWindow(Context context){
		Window window1 = getWindow(); 
		window1.getDecorView().setPadding(0, 0, 0, 0);// Set all padding is 0.
		window1.setWindowAnimations(R.style.dialogAnim);  //Add animation
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams attributes = getWindow()
				.getAttributes();
		attributes.width = display.getWidth();
		getWindow().setAttributes(attributes);
        
	}
}
