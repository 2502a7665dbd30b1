/*
 * Lets the user pick a child's age on a single wheel, reusing the birth-date picker layout with
 * its month and day wheels hidden. show(callback, question) stores the callback and preselects the
 * wheel from an earlier answer. The OK and cancel buttons only report their view id to that
 * callback, and the owner reads the choice back with getAge. After each scroll, the visible item
 * that matches the selection takes currentColor and the rest take defaultColor.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.synoria.utils.DateUtils;
import com.login.R;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class ChildAgeSelectDialog extends Dialog implements View.OnTouchListener,View.OnClickListener {
	
	private Context mContext;
	private kankan.wheel.widget.WheelView wheelView;
	private SelectDialogCallback sdCallback;
	private WheelAdapter mAdapter;
	private View view;
	private int currentColor;
	private int defaultColor;

	public  ChildAgeSelectDialog(Context context) {
		super(context, R.style.customDialog);
		this.mContext = context;
		// Picks the highlight colour from DateUtils.isDayNight. Both colours must be set before
		// initView, because the WheelAdapter constructor reads them.
		if(DateUtils.isDayNight()){
			currentColor = Color.parseColor("#464646");
        }else{
        	currentColor = Color.parseColor("#ffffff");
        }
		defaultColor = Color.parseColor("#898989");
		initView();
	}
	
	private void initView() {
		Window w = getWindow();
		w.getDecorView().setPadding(0, 0, 0, 0);
		w.setWindowAnimations(R.style.dialogAnim);
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
		view = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.dialog_birth_select, null);
		// Sends touches on the root view to onTouch, which dismisses the dialog on a tap above the
		// panel.
		view.setOnTouchListener(this);

		
		view.findViewById(com.synoria.worldlist.R.id.btn_cancel).setOnClickListener(this);
		view.findViewById(com.synoria.worldlist.R.id.btn_ok).setOnClickListener(this);
		wheelView = (kankan.wheel.widget.WheelView) view.findViewById(com.synoria.worldlist.R.id.wheelview_year);
		
		
		View wheelMonth = view.findViewById(com.synoria.worldlist.R.id.wheelview_month);
		wheelMonth.setVisibility(View.GONE);
		View wheelDay = view.findViewById(com.synoria.worldlist.R.id.wheelview_day);
		wheelDay.setVisibility(View.GONE);
		
		TextView textTitle = (TextView) view.findViewById(R.id.textview_title);
		textTitle.setText(R.string.sAgeOfChild);

		setWheelView(wheelView);
		wheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(kankan.wheel.widget.WheelView wheel, int oldValue,
					int newValue) {

			}
		});
		
		mAdapter = new WheelAdapter(mContext);
		wheelView.setViewAdapter(mAdapter);
		wheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(kankan.wheel.widget.WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(kankan.wheel.widget.WheelView wheel) {
				// Once scrolling stops, looks up the text of the selected item and recolours the
				// visible items against it.
				CharSequence item = mAdapter.getItemText(wheel.getCurrentItem());
				setTextViewColor(item+"", mAdapter);
			}
		});

		setContentView(view);
	}
	
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// An ACTION_UP above the top of poplll dismisses the dialog. The method returns true for
		// every event, so all touches on the root are consumed.
		View ll = view.findViewById(com.synoria.worldlist.R.id.poplll);
		int top = ll.getTop();
		int y = (int) arg1.getY();
		if (arg1.getAction() == MotionEvent.ACTION_UP) {
			if (y < top) {
				dismiss();
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if(sdCallback!=null){
			sdCallback.onClickCallback(v.getId());
		}
	}
	
	/**
	 * Inner class so that its constructor can read the outer colour fields.
	 */
	public class WheelAdapter extends AbstractWheelTextAdapter{

		protected WheelAdapter(Context context) {
			super(context,0,24,14,currentColor,defaultColor);

		}

		@Override
		protected CharSequence getItemText(int index) {

				// Has 18 items: index 0 shows "<1" and indices 1 to 17 show their own number, so
				// the item index equals the age.
				if(index==0){
					return "<1";
				}else{
					return index+"";
				}

		}

		@Override
		public int getItemsCount() {
			return 18;
		}
		
	}
	
	/**
	 * Matches by exact text, so selecting "7" colours only the view showing "7". It works on a
	 * copy of the adapter's text-view list.
	 */
	private void setTextViewColor(String str, WheelAdapter adapter){
		ArrayList<TextView> testViews = new ArrayList<TextView>();
		testViews.addAll(adapter.getTestViews());

		for (int i=0; i<testViews.size(); i++) {
			TextView textView = testViews.get(i);
			String currentText = textView.getText().toString();
			if (str.equals(currentText)) {
				textView.setTextColor(currentColor);
			} else {
				textView.setTextColor(defaultColor);
			}
		}
	}
	
	private void setWheelView(kankan.wheel.widget.WheelView wheelView){
		wheelView.setWheelBackground(R.drawable.wheel_bg);
        wheelView.setShadowColor(Color.argb(0, 255, 255, 255),
        		Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255));
        wheelView.setWheelForeground(R.drawable.wheel_val);
        wheelView.setCyclic(false);
        wheelView.setVisibleItems(3);
	}

	/**
	 * Returns the displayed text, for example "<1" or "12".
	 */
	public String getAge(){
		return mAdapter.getItemText(wheelView.getCurrentItem()).toString();
	}


	/**
	 * question is an earlier answer. "5" selects item 5 and highlights "5". An empty string or
	 * "<1" selects item 0 without recolouring. A non-number throws NumberFormatException, which is
	 * caught, so the wheel keeps its item and the dialog is still shown.
	 */
	public void show(SelectDialogCallback callback,String question) {
		this.sdCallback = callback;
		try {
			if(TextUtils.isEmpty(question)){
				wheelView.setCurrentItem(0);
			}else if(question.equals("<1")){
				wheelView.setCurrentItem(0);
			}else {
				int age = Integer.parseInt(question);
				wheelView.setCurrentItem(age);
				setTextViewColor(question,mAdapter);
			}

		} catch (Exception e) {

		}
		
		show();
	}
	public interface SelectDialogCallback {
		public void onClickCallback(int id);
	}

}
