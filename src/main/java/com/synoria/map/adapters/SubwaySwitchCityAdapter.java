/*
 * Shows a list of city names, each with a checkbox, where only the row at selectedPos is checked.
 * setData swaps the city array and setSelectedPos moves the check, and both redraw the list. Rows
 * are recycled through a holder kept in the view tag, and fillView sets the name and the check
 * state for each position.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.bean.SubwayCityItemBean;
import com.synoria.worldlist.R;

public class SubwaySwitchCityAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private SubwayCityItemBean[] citysArrs;
	private Context mContext;
	/**
	 * -1 matches no row, so no box is checked until setSelectedPos is called.
	 */
	private int selectedPos = -1 ;
	public SubwaySwitchCityAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}


	public void setData(SubwayCityItemBean[] cityArrs) {
		this.citysArrs = cityArrs;
		notifyDataSetChanged();
	}
	public void setSelectedPos(int pos){
		this.selectedPos = pos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return citysArrs==null?0:citysArrs.length;
	}

	@Override
	public Object getItem(int i) {
		return citysArrs[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		HolderView holderView = null;
		if (v == null || v.getTag() == null) {
			holderView = new HolderView();
			v = mInflater.inflate(R.layout.subway_switch_city_list_item, null);
			holderView.cityNameTv = (TextView)v.findViewById(R.id.city_name_tv);
			holderView.checkBox = (CheckBox) v.findViewById(R.id.check_box);
			v.setTag(holderView);
		} else {
			holderView = (HolderView) v.getTag();
		}
		holderView.fillView(citysArrs[i],i);
		return v;
	}


	class HolderView {
		TextView cityNameTv;
		CheckBox checkBox;
		public void fillView(SubwayCityItemBean subwayCityItemBean,int pos) {
			cityNameTv.setText(subwayCityItemBean.strCityName);
			// Both states are set because a recycled row may still show the previous row's check.
			if(selectedPos == pos){
				checkBox.setChecked(true);
			}else{
				checkBox.setChecked(false);
			}

		}
	}
}
