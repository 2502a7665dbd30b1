package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.map.bean.CuisineFilterBean;
import com.synoria.worldlist.R;

import java.util.List;

/**
 * The cuisines of the restaurant filter, each checked when selected. Taps go to the list's item
 * listener, which changes the selection.
 */
public class CuisineAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CuisineFilterBean> mList;

	public CuisineAdapter(Context context, List<CuisineFilterBean> list) {
		this.mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cuisine_list_view_item, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
			// the check box only shows the state; the row takes the tap
			holder.checkBox.setClickable(false);
			holder.checkBox.setFocusable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CuisineFilterBean bean = mList.get(position);
		holder.nameTv.setText(bean.getName());
		holder.checkBox.setChecked(bean.isSelected());
		return convertView;
	}

	private static class ViewHolder {
		TextView nameTv;
		CheckBox checkBox;
	}
}
