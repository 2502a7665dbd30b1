/*
 * Shows five star toggles inflated from hotel_star_selection and keeps the chosen star levels, 1
 * to 5, in the public selectStar list. setData must run first: it copies the caller's list,
 * inflates the layout once, then paints each toggle from that list. Each click flips one toggle
 * and its image, adds or removes that level in selectStar, and hands the same list to the
 * ChooseStarCallback.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synoria.map.ChooseStarCallback;
import com.synoria.worldlist.R;

import java.util.LinkedList;
import java.util.List;

public class HotelStarView extends LinearLayout implements View.OnClickListener{
    private Context mContext;
	private View start1, start2, start3, start4, start5;
	private ImageView start1Img, start2Img, start3Img, start4Img, start5Img;
	private LayoutInflater mInflater;
	private boolean isInit = false;
	/**
	 * Holds star levels in click order. The callback is given this list itself, not a copy, so
	 * what it holds changes with later clicks.
	 */
	public List<Integer> selectStar = new LinkedList<Integer>();
	private ChooseStarCallback callback;
	public HotelStarView(Context context) {
		super(context);
	}

	public HotelStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HotelStarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The caller's list is copied before selectStar is cleared, so passing selectStar itself still
	 * works; a null list makes the LinkedList constructor throw. A second call swaps in the new
	 * selection and callback without inflating again.
	 */
	public void setData(Context context, List<Integer> selected, ChooseStarCallback calBack){
		mContext = context;
		if(null == mInflater){
			mInflater = LayoutInflater.from(mContext);
		}
		List<Integer> copy = new LinkedList<Integer>(selected);
		selectStar.clear();
		selectStar.addAll(copy);
		this.callback = calBack;
		initView();
		initData();
	}
	
	/**
	 * Clears all five toggles, then selects those named in selectStar. Values outside 1 to 5 stay
	 * in the list but change nothing on screen. The view fields are set only in initView, so
	 * setData must have run first.
	 */
	public void initData(){
		start1.setSelected(false);
		start1Img.setSelected(false);
		start2.setSelected(false);
		start2Img.setSelected(false);
		start3.setSelected(false);
		start3Img.setSelected(false);
		start4.setSelected(false);
		start4Img.setSelected(false);
		start5.setSelected(false);
		start5Img.setSelected(false);
		
		for (int i = 0; i < selectStar.size(); i++) {
			switch (selectStar.get(i)) {
			case 1:
				start1.setSelected(true);
				start1Img.setSelected(true);
				break;
			case 2:
				start2.setSelected(true);
				start2Img.setSelected(true);
				break;
			case 3:
				start3.setSelected(true);
				start3Img.setSelected(true);
				break;
			case 4:
				start4.setSelected(true);
				start4Img.setSelected(true);
				break;
			case 5:
				start5.setSelected(true);
				start5Img.setSelected(true);
				break;
			default:
				break;
			}
		}
	}

	private void initView(){
		// The guard stops repeated setData calls from adding another copy of the layout and
		// rebinding the fields.
		if(isInit){
			return;
		}
		isInit = true;
		View view = mInflater.inflate(R.layout.hotel_star_selection, null);
		start1 = view.findViewById(R.id.star1);
		start1.setTag(1);
		start2 = view.findViewById(R.id.star2);
		start2.setTag(2);
		start3 = view.findViewById(R.id.star3);
		start3.setTag(3);
		start4 = view.findViewById(R.id.star4);
		start4.setTag(4);
		start5 = view.findViewById(R.id.star5);
		start5.setTag(5);
		start1.setOnClickListener(this);
		start2.setOnClickListener(this);
		start3.setOnClickListener(this);
		start4.setOnClickListener(this);
		start5.setOnClickListener(this);
		
		start1Img = (ImageView)view.findViewById(R.id.star1_img);
		start2Img = (ImageView)view.findViewById(R.id.star2_img);
		start3Img = (ImageView)view.findViewById(R.id.star3_img);
		start4Img = (ImageView)view.findViewById(R.id.star4_img);
		start5Img = (ImageView)view.findViewById(R.id.star5_img);
		addView(view);
	}
	
	/**
	 * Linear search in which the Integer elements are unboxed for ==, so equal values match;
	 * adding a level that is already present does nothing.
	 */
	public void addStar(int num){
		boolean isExist = false;
		for (int i = 0; i < selectStar.size(); i++) {
			if(selectStar.get(i) == num){
				isExist = true;
				break;
			}
		}
		if(!isExist){
			selectStar.add(num);
		}
	}
	
	/**
	 * Removes only the first match, by index, because remove(int) takes a position here. For [3,
	 * 1, 4], removeStar(1) finds the value at i = 1 and leaves [3, 4].
	 */
	public void removeStar(int num){
		for (int i = 0; i < selectStar.size(); i++) {
			if(selectStar.get(i) == num){
				selectStar.remove(i);
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int Id = v.getId();
		if(Id == R.id.star1){
			if(start1.isSelected()){
				start1.setSelected(false);
				start1Img.setSelected(false);
				removeStar(1);
			}else{
				start1.setSelected(true);
				start1Img.setSelected(true);
				addStar(1);
			}
			if(null != callback){
				callback.chooseStarCallback(selectStar);
			}
		}else if(Id == R.id.star2){
			if(start2.isSelected()){
				start2.setSelected(false);
				start2Img.setSelected(false);
				removeStar(2);
			}else{
				start2.setSelected(true);
				start2Img.setSelected(true);
				addStar(2);
			}
			if(null != callback){
				callback.chooseStarCallback(selectStar);
			}
		}else if(Id == R.id.star3){
			if(start3.isSelected()){
				start3.setSelected(false);
				start3Img.setSelected(false);
				removeStar(3);
			}else{
				start3.setSelected(true);
				start3Img.setSelected(true);
				addStar(3);
			}
			if(null != callback){
				callback.chooseStarCallback(selectStar);
			}
		}else if(Id == R.id.star4){
			if(start4.isSelected()){
				start4.setSelected(false);
				start4Img.setSelected(false);
				removeStar(4);
			}else{
				start4.setSelected(true);
				start4Img.setSelected(true);
				addStar(4);
			}
			if(null != callback){
				callback.chooseStarCallback(selectStar);
			}
		}else if(Id == R.id.star5){
			if(start5.isSelected()){
				start5.setSelected(false);
				start5Img.setSelected(false);
				removeStar(5);
			}else{
				start5.setSelected(true);
				start5Img.setSelected(true);
				addStar(5);
			}
			if(null != callback){
				callback.chooseStarCallback(selectStar);
			}
		}
	}
}
