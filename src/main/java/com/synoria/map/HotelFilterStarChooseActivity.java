/*
 * Lets the user choose a contiguous range of star ratings from a list, or the "no limit" option.
 * clickPos holds the chosen list indices: none, one, or two with the low bound first and the high
 * bound second. changeState updates clickPos for a tapped row, and selectRange turns clickPos into
 * checked flags on the StarBean items, falling back to "no limit" when nothing is checked.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.adapters.StarFilterAdapter;
import com.synoria.map.bean.StarBean;
import com.synoria.views.StarCheckBox;
import com.synoria.worldlist.R;

import java.util.LinkedList;
import java.util.List;

public class HotelFilterStarChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {

	private ListView starListView;
	private StarFilterAdapter adapter;
	private TextView done;
	private List<StarBean> starList;
	private StarCheckBox buxianCheckBox;
	List<Integer> clickPos = new LinkedList<Integer>();
	private boolean isBuxian = false;
	private View buxianView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_filter_choose_star);
	}
	
	private void initView(){
	}
	
	/**
	 * Turns the low and high star numbers from the Intent into list indices and puts them into
	 * clickPos; it reads starList and buxianCheckBox, so both must be set first.
	 */
	private void getIntentData(){
		Intent intent = getIntent();
		if(null != intent)
		{
			int lowStar = intent.getIntExtra("lowStar", -1);
			int highStar = intent.getIntExtra("highStar", -1);
			isBuxian = intent.getBooleanExtra("isBuxian", false);
			if(isBuxian){
				buxianCheckBox.setChecked(true);
				clickPos.clear();
			}else{
				buxianCheckBox.setChecked(false);
				int lowIndex = -1;
				int highIndex = -1;
				for(int i=0; i < starList.size(); i++){
					if(starList.get(i).getStarNum() == lowStar){
						lowIndex = i;
					}
					if(starList.get(i).getStarNum() == highStar){
						highIndex = i;
					}
				}
				if(lowIndex != -1){
					// The low index is inserted at the front and the high index is appended,
					// keeping low before high.
					clickPos.add(0, lowIndex);
				}
				if(highIndex != -1){
					clickPos.add(highIndex);
				}
				selectRange();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// A tap while "no limit" is checked clears it and starts a new selection from the tapped
		// row.
		if(buxianCheckBox.isChecked()){
			isBuxian = false;
			clickPos.clear();
			buxianCheckBox.setChecked(false);
		}
		
		if(isBuxian){
			clickPos.clear();
			changeState(position);
		}else{
			changeState(position);
		}
	}
	
	/**
	 * With one bound, a tap above or below adds the second bound and a tap on it removes it; with
	 * two bounds, a tap outside widens the range and a tap on a bound narrows it by one, e.g. [1,
	 * 3] with a tap on 1 gives [2, 3]; a tap inside does nothing.
	 */
	public void changeState(int position){
		int size = clickPos.size();
		if(size == 0){
			clickPos.add(position);
		}else if(size == 1){
			if(position > clickPos.get(0)){
				clickPos.add(position);
			}else if(position < clickPos.get(0)){
				clickPos.add(0, position);
			}else if(position == clickPos.get(0)){
				clickPos.remove(0);
			}
		}else if(size == 2){
			if(position < clickPos.get(0)){
				clickPos.set(0, position);
			}else if(position > clickPos.get(1)){
				clickPos.set(1, position);
			}else if(position == clickPos.get(0)){
				if(clickPos.get(0) != clickPos.get(1))
					clickPos.set(0, position+1);
			}else if(position == clickPos.get(1)){
				if(clickPos.get(0) != clickPos.get(1))
					clickPos.set(1, position-1);
			}
		}
		selectRange();
		adapter.notifyDataSetChanged();
	}
	
	public void selectRange(){
		// A single bound only checks that row and leaves the other flags as they were.
		if(clickPos.size() == 1){
			starList.get(clickPos.get(0)).setIsChecked(true);;
		}else if(clickPos.size() == 2){
			int lowIndex = clickPos.get(0);
			int highIndex = clickPos.get(1);
			// Equal bounds toggle that row, leaving one bound when it becomes checked.
			if(lowIndex == highIndex){
				if(starList.get(lowIndex).isChecked()){
					starList.get(lowIndex).setIsChecked(false);
					clickPos.remove(0);
				}else{
					starList.get(lowIndex).setIsChecked(true);
					clickPos.clear();
					clickPos.add(lowIndex);
				}
			}
			int start = 0;
			if(start < lowIndex){
				for(int i=start; i < lowIndex; i++){
					starList.get(i).setIsChecked(false);
				}
			}
			// Checks every row from low to high, e.g. clickPos [1, 3] on five rows checks rows 1
			// to 3 and clears rows 0 and 4.
			for(int i=lowIndex; i <= highIndex; i++){
				starList.get(i).setIsChecked(true);
			}
			for(int i= highIndex+1; i < starList.size(); i++){
				starList.get(i).setIsChecked(false);
			}
		}else if(clickPos.size() == 0){
			for(int i=0; i < starList.size(); i++){
				starList.get(i).setIsChecked(false);
			}
		}
		int count = 0;
		for(int i=0; i < starList.size(); i++){
			if(starList.get(i).isChecked()){
				count ++;
			}
		}
		// When no row is left checked, "no limit" is checked again.
		if(count == 0){
			buxianCheckBox.setChecked(true);
			isBuxian = true;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buxain_layout) {
			// Checking "no limit" clears every row's flag but sets clickPos to the full range,
			// first to last index; tapping it when already checked only refreshes the list.
			if(!buxianCheckBox.isChecked()){
				isBuxian = true;
				buxianCheckBox.setChecked(true);
				for(int i=0; i < starList.size(); i++){
					starList.get(i).setIsChecked(false);
					clickPos.clear();
				}
				clickPos.add(0,0);
				clickPos.add(1,starList.size()-1);
			}
			adapter.notifyDataSetChanged();
		}
	}

}
