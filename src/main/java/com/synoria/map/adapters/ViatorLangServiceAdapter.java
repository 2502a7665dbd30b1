package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.worldlist.R;

import java.util.List;

/**
 * The language services a Viator tour offers; the list's item listener takes the choice.
 */
public class ViatorLangServiceAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> mList;

	public ViatorLangServiceAdapter(Context context, List<String> list) {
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.language_list_view_item, null);
			// a plain list: no check mark
			convertView.findViewById(R.id.check_box).setVisibility(View.GONE);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(mList.get(position));
		return convertView;
	}
}
