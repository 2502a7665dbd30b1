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
 * A plain list of names (language_list_view_item without its check mark); the list's item listener
 * takes the choice. An item shows as its text unless a subclass names it otherwise.
 */
public class NameListAdapter<T> extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<T> mList;

	public NameListAdapter(Context context, List<T> list) {
		this.mList = list;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The name an item shows; a null item shows empty.
	 */
	protected String getName(T item) {
		return item == null ? null : item.toString();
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
		name.setText(getName(mList.get(position)));
		return convertView;
	}
}
