package com.synoria.map.adapters;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list of items of one type; subclasses only make the row views.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	private List<T> datas = new ArrayList<T>();

	/**
	 * Shows the given items; null shows none.
	 */
	public void setDatas(List<T> datas) {
		this.datas = datas != null ? datas : new ArrayList<T>();
		notifyDataSetChanged();
	}

	public List<T> getDatas() {
		return datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
