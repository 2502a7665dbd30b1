/*
 * Shows a non-cyclic wheel of indoor map floors, labelled by each IndoorMapFloorBean's
 * strFloorName, that callers fill through setItems and read back through getCurrentItem. A single
 * external change listener, registered with addChangingListener, is called with values 0 and 0
 * when an item is clicked or a scroll finishes. Each internal change or scroll end recolours the
 * visible item texts so that text equal to the current floor name uses currentColor and the rest
 * use defaultColor. Every constructor picks the highlight color from DateUtils.isDayNight before
 * building the view.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.jnibean.IndoorMapFloorBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.login.R;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class SelectFloorView extends LinearLayout {
	
	private FloorAdapter mAdapter;
	private WheelView wheelView;
	private Context context;
	/**
	 * Called directly by the click and scroll-finished handlers, so it must be registered before
	 * the user can touch the wheel.
	 */
	OnWheelChangedListener listener;
	private List<IndoorMapFloorBean> items;
	private int currentColor;
	private int defaultColor;
	public SelectFloorView(Context context) {
		super(context);
		this.context=context;
		// currentColor marks the selected floor name and depends on DateUtils.isDayNight;
		// defaultColor is the same for both cases.
		if(DateUtils.isDayNight()){
			currentColor=context.getResources().getColor(R.color.title_text_day);
		}else{
			currentColor=context.getResources().getColor(R.color.white);
		}
		defaultColor=context.getResources().getColor(R.color.text_hint_day);
		initView();
	}
	
	public SelectFloorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		if(DateUtils.isDayNight()){
			currentColor=context.getResources().getColor(R.color.title_text_day);
		}else{
			currentColor=context.getResources().getColor(R.color.white);
		}
		defaultColor=context.getResources().getColor(R.color.text_hint_day);
		initView();
	}
	
	public SelectFloorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		if(DateUtils.isDayNight()){
			currentColor=context.getResources().getColor(R.color.title_text_day);
		}else{
			currentColor=context.getResources().getColor(R.color.white);
		}
		defaultColor=context.getResources().getColor(R.color.text_hint_day);
		initView();
	}
	
	private void initView(){
		View view = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.view_select_floor, null);
		wheelView = (WheelView) view.findViewById(com.synoria.worldlist.R.id.wheelview);
		wheelView.setCyclic(false);
		wheelView.addClickingListener(new OnWheelClickedListener() {
			
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex);
				// The external listener is told about the click with placeholder old and new
				// values of 0.
				listener.onChanged(wheelView, 0, 0);
			}
		});
		wheelView.setWheelBackground(R.drawable.wheel_bg);
		if(DateUtils.isDayNight()){
			wheelView.paintColor=this.getResources().getColor(R.color.title_text_day);
		}else{
			wheelView.paintColor=this.getResources().getColor(R.color.white);
		}
		wheelView.setShadowColor(Color.argb(0, 255, 255, 255),  
				  Color.argb(0, 255, 255, 255) , Color.argb(0, 255, 255, 255));  
		wheelView.setWheelForeground(R.drawable.wheel_val);
		this.addView(view);
        
		wheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Recolouring reads mAdapter, so it relies on setItems having installed an
				// adapter.
				SelectFloorView.this.setTextViewColor(mAdapter.getItemText(wheel.getCurrentItem()).toString(), mAdapter);
			}
		});
		
		wheelView.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				listener.onChanged(wheel, 0, 0);
				SelectFloorView.this.setTextViewColor(mAdapter.getItemText(wheel.getCurrentItem()).toString(), mAdapter);
			}
		});
		
	}
	
	/**
	 * Each call builds a new adapter that receives index, then sets the visible rows. Landscape
	 * always shows 3. In portrait, up to 3 items show 3, 4 or 5 items show 5, and more show 9, so
	 * 4 floors show 5 rows. The current item is set last.
	 */
	public void setItems(List<IndoorMapFloorBean> itemList,int index){
		this.items=itemList;
        mAdapter = new FloorAdapter(context,index);
		wheelView.setViewAdapter(mAdapter);
		int itemCount=0;
		if(itemList!=null){
			itemCount=itemList.size();
		}
		if(Tools.isLandscape(context)){
			wheelView.setVisibleItems(3);
		}else{
			if(itemCount<=3){
	        	wheelView.setVisibleItems(3);
	        }else if(itemCount>3&&itemCount<=5){
	        	wheelView.setVisibleItems(5);
	        }else if(itemCount>5){
	        	wheelView.setVisibleItems(9);
	        } 
		}
	    
		wheelView.setCurrentItem(index);
	}
	
	private class FloorAdapter extends AbstractWheelTextAdapter {
		protected FloorAdapter(Context context,int index) {
			super(context,com.synoria.worldlist.R.layout.wheel_day, 0,index,18,18,currentColor,defaultColor);
			setItemTextResource(com.synoria.worldlist.R.id.wheel_day_date);
		}
		
		@Override
		public int getItemsCount() {
			// A null list gives an empty wheel instead of failing the count.
			return items==null ? 0 : items.size();
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			return items.get(index).strFloorName;
		}
		
		@Override
		public View getItem(final int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
            TextView textTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.wheel_day_date);
            // The adapter also gives each item view its own click handler, which selects that
            // index separately from the wheel's clicked listener.
            textTv.setText(getItemText(index));
            view.setClickable(true);
            view.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					wheelView.setCurrentItem(index);
				}
			});
			return view;
		}
	}
	
	/**
	 * Matching is by visible text, so two floors with the same name are both highlighted.
	 */
	private void setTextViewColor(String orderId,AbstractWheelTextAdapter adapter) { 
        ArrayList<View> itemsView = new ArrayList<View>();
        itemsView.addAll(adapter.getTestViews());
        for (int i = 0; i < itemsView.size(); i++) { 
             TextView textView = (TextView) itemsView.get(i); 
             if(orderId.equals(textView.getText().toString())){ 
               textView.setTextColor(currentColor); 
            }else{ 
                    textView.setTextColor(defaultColor);} 
        } 
	}
	
	public void addChangingListener(OnWheelChangedListener onWheelChangedListener){
		listener=onWheelChangedListener;
	}
	
	/**
	 * Indexes the list with the wheel's current position, so setItems must have supplied a
	 * non-null, non-empty list.
	 */
	public IndoorMapFloorBean getCurrentItem(){
		return items.get(wheelView.getCurrentItem());
	}
}
