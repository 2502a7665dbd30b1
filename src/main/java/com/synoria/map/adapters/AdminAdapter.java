package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.jnibean.AdminInfo;
import com.synoria.worldlist.R;

/**
 * The admin areas of a city to pick from, the selected one checked. Clicks go to the list's item
 * listener; the position indexes the array.
 */
public class AdminAdapter extends BaseAdapter {

	private LayoutInflater mInflate;
	private AdminInfo[] adminInfos;
	private AdminInfo selectAdmin;

	public AdminAdapter(Context context, AdminInfo[] adminInfos, AdminInfo selectAdmin) {
		this.adminInfos = adminInfos;
		this.selectAdmin = selectAdmin;
		mInflate = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return adminInfos == null ? 0 : adminInfos.length;
	}

	@Override
	public Object getItem(int position) {
		return adminInfos[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflate.inflate(R.layout.language_list_view_item, null);
		}
		AdminInfo adminInfo = adminInfos[position];
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(adminInfo.m_sAdminName);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
		// the row is checked by id, so an equal area from another array is found too
		checkBox.setChecked(selectAdmin != null && selectAdmin.m_nAdminId == adminInfo.m_nAdminId);
		// the check box only shows the choice; the click goes to the row
		checkBox.setClickable(false);
		checkBox.setFocusable(false);
		return convertView;
	}
}
