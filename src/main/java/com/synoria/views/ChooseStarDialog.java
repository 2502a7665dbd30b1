/*
 * Lets the user choose a contiguous range of star ratings from five rows, or the buxian check box,
 * and returns the chosen stars through ChooseStarCallback on Done. clickPos holds zero, one or two
 * row positions, smaller position first. changeState edits it on each row tap, then selectRange
 * rewrites each StarBean's checked flag to match and redraws the list. Whenever no row ends up
 * checked, selectRange turns the buxian box back on and sets isSelectAll. The constructor must
 * build the views before initData, because initData reads starList and the check box.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.synoria.map.ChooseStarCallback;
import com.synoria.map.adapters.StarFilterAdapter;
import com.synoria.map.bean.StarBean;
import com.login.R;

import java.util.LinkedList;
import java.util.List;

public class ChooseStarDialog extends Dialog implements View.OnClickListener ,View.OnTouchListener,AdapterView.OnItemClickListener {
	private StarCheckBox buxianCheckBox;
	private Context context;
	private View cancelView;
	private View doneView;
	private View buxianView;
	private ChooseStarCallback callback;
	private boolean isSelectAll;
	private int lowStar;
	private int highStar;
	private List<StarBean> starList;
	private ListView starListView;
	private StarFilterAdapter adapter;
	/**
	 * Rows run from 5 stars at position 0 to 1 star at position 4, so clickPos.get(0) is the
	 * highest star of the range.
	 */
	List<Integer> clickPos = new LinkedList<Integer>();//点击过的list存放的是position
	private boolean isUnSelectAll;

	private int style;

	public ChooseStarDialog(Context context, int theme,int lowStar,int highStar, boolean isSelectAll, ChooseStarCallback callback) {
		super(context, theme);
		this.style = theme;
		this.context = context;
		this.lowStar = lowStar;
		this.highStar = highStar;
		this.isSelectAll = isSelectAll;
		this.callback = callback;
		initView(context);
		initData();
	}

	/**
	 * For lowStar 2 and highStar 4, lowPos is 3 and highPos is 1, giving clickPos [1,3] with rows
	 * 4, 3 and 2 checked. If neither star matches a row, clickPos stays empty and selectRange
	 * re-checks buxian.
	 */
	private void initData() {
		if (isSelectAll) {
			buxianCheckBox.setChecked(true);
			clickPos.clear();
		} else {
			buxianCheckBox.setChecked(false);
			int highPos = -1;
			int lowPos = -1;
			for(int i = 0;i<starList.size();i++){
				if(starList.get(i).getStarNum()==lowStar){
					lowPos = i;
				}
				if(starList.get(i).getStarNum()==highStar){
					highPos = i;
				}
			}
			if(highPos!=-1){
				clickPos.add(0, highPos);
			}
			if(lowPos!=-1){
				clickPos.add(lowPos);
			}

			selectRange();
		}
	}

	private void initView(Context context) {
		Window w = getWindow();
		w.getDecorView().setPadding(0, 0, 0, 0);
		w.setWindowAnimations(R.style.dialogAnim);
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
		View content = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.activity_hotel_filter_choose_star, null);
		content.setOnTouchListener(this);
		setContentView(content);
		buxianView = content.findViewById(com.synoria.worldlist.R.id.buxain_layout);
		buxianView.setOnClickListener(this);
		buxianCheckBox = (StarCheckBox) content.findViewById(com.synoria.worldlist.R.id.buxian_check);
		doneView = content.findViewById(com.synoria.worldlist.R.id.star_done);
		cancelView = content.findViewById(com.synoria.worldlist.R.id.star_cancel);
		doneView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		starList = new LinkedList<StarBean>();
		// Builds the rows for 5 down to 1 stars, with listViewPos running from 0 to -4.
		for(int i = 5;i>0;i--){
			StarBean starBean = new StarBean();
			starBean.setStarNum(i);
			starBean.setListViewPos(i - 5);
			starList.add(starBean);
		}

		// 初始化listview，及Adapter
		starListView = (ListView) content.findViewById(com.synoria.worldlist.R.id.star_listView);
		if (starListView != null) {
			//初始化adapter
			adapter = new StarFilterAdapter(starList, context);
			starListView.setAdapter(adapter);
			starListView.setOnItemClickListener(this);
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.synoria.worldlist.R.id.buxain_layout) {
			// Switching to all clears the row checks and sets clickPos to the first and last rows
			// [0,4], so Done reports 1 through 5 while no row shows as checked. If the box is
			// already on, only a redraw happens.
			if(!buxianCheckBox.isChecked()){
				isSelectAll = true;
				buxianCheckBox.setChecked(true);

				for(int i = 0;i<starList.size();i++){
					starList.get(i).setIsChecked(false);
					clickPos.clear();
				}
				clickPos.add(0, 0);
				clickPos.add(1, starList.size()-1);
			}
			adapter.notifyDataSetChanged();
		} else if (id == com.synoria.worldlist.R.id.star_cancel) {
			dismiss();
		} else if (id == com.synoria.worldlist.R.id.star_done) {
			int lowStar = 0, highStar = 0;
			// With clickPos [1,3], highStar is 4 and lowStar is 2, so [2,3,4] is reported. A
			// single entry gives one star, and an empty list leaves both values at 0.
			if(clickPos.size()==2){
				highStar = starList.get(clickPos.get(0)).getStarNum();
				lowStar = starList.get(clickPos.get(1)).getStarNum();
			}else if(clickPos.size()==1){
				lowStar =starList.get(clickPos.get(0)).getStarNum();
				highStar =starList.get(clickPos.get(0)).getStarNum();
			}else{
				clickPos.size();
			}
			// Done reports the stars from lowStar to highStar, none when no row is chosen, and
			// closes the dialog only when a callback was given.
			if (callback != null) {
				List<Integer> selectStar = new LinkedList<Integer>();
				for (int i = lowStar; i > 0 && i <= highStar; i++) {
					selectStar.add(i);
				}
				callback.chooseStarCallback(selectStar);
				dismiss();
			}
		}
	}



	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// arg0 is the content view this listener sits on. A release above the top of poplll
		// dismisses the dialog, and every touch is consumed.
		View ll = arg0.findViewById(com.synoria.worldlist.R.id.poplll);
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
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Tapping any row while buxian is on starts a custom range from an empty clickPos.
		if(buxianCheckBox.isChecked()){
			isSelectAll = false;
			clickPos.clear();
			buxianCheckBox.setChecked(false);//用户自定义,只要选一个，就自定义了

		}

		if(isSelectAll==true){
			clickPos.clear();//全选时，之前选过的都删除，这时的clickList只能装两个pos,一位最小的pos,一位最大的pos
			changeState(arg2);
		}else{
			changeState(arg2);
		}


	}

	/**
	 * Starting from [1,3]: tapping 0 gives [0,3], tapping 4 gives [1,4], tapping 1 gives [2,3],
	 * tapping 3 gives [1,2], and tapping 2 leaves it unchanged. Starting from [2], tapping 2
	 * empties the list.
	 */
	public void changeState(int position){
		int size = clickPos.size();
		if(size==0){//第一次点击,
			clickPos.add(position);
		}else if(size==1){//已经有一个点过的pos了，现在点击的position
			if(position>clickPos.get(0)){
				clickPos.add(position);
			}else if(position<clickPos.get(0)){
				clickPos.add(0, position);
			}else if(position == clickPos.get(0)){
				clickPos.remove(0);
			}
		}else if(size==2){//存了两个起始和终点的position
			if(position<clickPos.get(0)){
				clickPos.set(0, position);
			}else if(position>clickPos.get(1)){
				clickPos.set(1, position);
			}else if(position == clickPos.get(0)){
				if(clickPos.get(0)!= clickPos.get(1)){//起始不等于终点时
					clickPos.set(0, position+1);
				}

			}else if(position == clickPos.get(1)){
				if(clickPos.get(0)!= clickPos.get(1)){//起始不等于终点，
					clickPos.set(1, position-1);
				}
			}
		}

		selectRange();
		adapter.notifyDataSetChanged();
	}

	public void selectRange(){
		// A single entry only checks its own row; other rows keep their current flags.
		if(clickPos.size()==1){
			starList.get(clickPos.get(0)).setIsChecked(true);
		}else if(clickPos.size()==2){
			int min = clickPos.get(0);
			int max = clickPos.get(1);

			//min和max相等
			if(min==max){
				if(starList.get(min).isChecked()){
					starList.get(min).setIsChecked(false);
					clickPos.remove(0);
				}else{
					starList.get(min).setIsChecked(true);
					clickPos.clear();
					clickPos.add(min);
				}
			}

			//在min和max之间的
			for(int i = 0;i<min;i++){
				starList.get(i).setIsChecked(false);
			}
			for(int i = min;i<=max;i++){
				starList.get(i).setIsChecked(true);
			}
			for(int i = max+1;i<starList.size();i++){
				starList.get(i).setIsChecked(false);
			}

		}else if(clickPos.size()==0){
			for(int i = 0;i<starList.size();i++){
				starList.get(i).setIsChecked(false);
			}
		}
		int clickCount = 0;
		for(int i = 0;i<starList.size();i++){
			if(starList.get(i).isChecked()){
				clickCount++;
			}
		}
		// For example, tapping the only chosen row again empties clickPos, clears every row and
		// turns buxian back on.
		if(clickCount==0){
			buxianCheckBox.setChecked(true);
			isSelectAll = true;
		}
		adapter.notifyDataSetChanged();
	}
	
}
