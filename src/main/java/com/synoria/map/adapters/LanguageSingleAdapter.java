/*
 * Shows a single-choice list of names, each with a checkbox, and keeps the chosen index in
 * currCheckedPos. Clicking a row's item_layout passes its position to the callback, moves the
 * check to that row and redraws, which clears the old check. In currency mode, entries 0 to 3 get
 * a currency label appended to their text. setData replaces the names and the selected index
 * together.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.worldlist.R;

public class LanguageSingleAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflate;
	private String[] nameArrs;
	/**
	 * Stays 0 with the two-argument constructor, so the first row starts checked.
	 */
	private int currCheckedPos;
	/**
	 * Left null by the two-argument constructor; onClick checks for that.
	 */
	private ClickCallBack mCallBack;
	private boolean isCurrency = false;
	
	public LanguageSingleAdapter(Context context, String[] nameArr){
		this.nameArrs = nameArr;
		this.mContext = context;
		mInflate = LayoutInflater.from(mContext);
	}
	
	public LanguageSingleAdapter(Context context, String[] nameArr, int currCheckedPosition, boolean isCurrency,ClickCallBack callBack){
		this.mContext = context;
		this.nameArrs = nameArr;
		this.mCallBack = callBack;
		this.currCheckedPos = currCheckedPosition;
		mInflate = LayoutInflater.from(mContext);
		this.isCurrency = isCurrency;
	}
	
	public void setData(String[] newData,int currCheckedPosition){
		this.nameArrs = newData;
		this.currCheckedPos = currCheckedPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nameArrs==null?0:nameArrs.length;
	}

	@Override
	public Object getItem(int position) {
		return nameArrs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The inflated view is reused, but children are looked up on every bind.
		if(convertView==null){
			convertView = mInflate.inflate(R.layout.language_list_view_item, null);
		}
		final View itemLayout = convertView.findViewById(R.id.item_layout);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		if(isCurrency){
			String result = "";
			String currencyText = nameArrs[position];
			// Positions 0 to 3 give text "X" as "X - " plus a label string; any other position
			// leaves result empty, so that row shows blank text.
			switch(position){
			case 0:
				result = currencyText + " - " +mContext.getString(com.login.R.string.sCurrencyCNY);
				break;
			case 1:
				result = currencyText + " - " +mContext.getString(com.login.R.string.sCurrencyUSD);
				break;
			case 2:
				result = currencyText + " - " +mContext.getString(com.login.R.string.sCurrencyEUR);
				break;
			case 3:
				result = currencyText + " - " +mContext.getString(com.login.R.string.sCurrencyGBP);
				break;
			}
			name.setText(result);
		}else {
			name.setText(nameArrs[position]);
		}
		
		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
		// The checkbox is set on every bind because recycled rows keep their old state.
		if(currCheckedPos == position){
			checkBox.setChecked(true);
		}else{
			checkBox.setChecked(false);
		}
		
		itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback runs before currCheckedPos is updated.
				if(mCallBack!=null){
					mCallBack.onCallBack(position);
				}
				checkBox.setChecked(true);
				currCheckedPos = position;
				// Redrawing makes the previously checked row bind with currCheckedPos elsewhere
				// and uncheck.
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}

}
