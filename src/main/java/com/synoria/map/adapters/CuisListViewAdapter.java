/*
 * ListView adapter that shows each cuisine bean's name with a checkbox. The checked state lives in
 * the bean: each bind copies isChecked into the box, and tapping the box flips the bean's flag. No
 * notify follows a toggle, because the box already shows the new state.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.bean.CuisinesBean;
import com.synoria.worldlist.R;

import java.util.List;

public class CuisListViewAdapter extends BaseAdapter {
	private List<CuisinesBean> cuisinesBeanList;
	private Context context;

	class ViewHolder{
		public ImageView cuisImageView;
		public TextView cuisPrice;
		public CheckBox isSelected;
		public TextView cuisName;

	}
        
	/**
	 * The list must be non-null, because getCount calls size on it directly.
	 */
	public CuisListViewAdapter(Context context,List<CuisinesBean> cuisinesBeanList){
		this.context=context;
		this.cuisinesBeanList=cuisinesBeanList;
	}
	
	@Override
	public int getCount() {
		return cuisinesBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so callers must read beans from the list they passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		ViewHolder holderVieW;
		if(convertView==null){
			holderVieW=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_cuisines_layout, null);
			holderVieW.cuisName=(TextView) convertView.findViewById(R.id.cuisines_name);
			holderVieW.isSelected=(CheckBox) convertView.findViewById(R.id.cuisines_check_box);
			convertView.setTag(holderVieW);
		}else{
			holderVieW=(ViewHolder) convertView.getTag();
		}
		// Set before setChecked, which does not fire the click listener, so binding never toggles
		// a bean. It is replaced on each bind to capture the current index i.
		holderVieW.isSelected.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cuisinesBeanList.get(i).isChecked()){
					cuisinesBeanList.get(i).setIsChecked(false);
				}else{
					cuisinesBeanList.get(i).setIsChecked(true);
				}
				
			}
		});
		holderVieW.cuisName.setText(cuisinesBeanList.get(i).getName());
		holderVieW.isSelected.setChecked(cuisinesBeanList.get(i).isChecked());
		return convertView;
	}

	

}
