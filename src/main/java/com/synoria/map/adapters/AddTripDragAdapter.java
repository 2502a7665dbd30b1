package com.synoria.map.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.bean.TripDetailBean;
import com.synoria.worldlist.R;

import java.util.Collections;
import java.util.List;

/**
 * The stops of a trip being edited, numbered in order. A stop is deleted with its delete button
 * and moved by dragging its number up or down the list. Every change is told to the callback
 * (with the position concerned) and the list's height is fitted to its rows again, since it sits
 * in a scrolling screen.
 */
public class AddTripDragAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<TripDetailBean> mList;
	private ListView mListView;
	private ClickCallBack mCallBack;
	private int dragPosition = AdapterView.INVALID_POSITION;

	@SuppressLint("ClickableViewAccessibility")
	public AddTripDragAdapter(Context context, List<TripDetailBean> list, ListView listView, ClickCallBack callBack) {
		this.mList = list;
		this.mListView = listView;
		this.mCallBack = callBack;
		mInflater = LayoutInflater.from(context);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onListTouch(event);
			}
		});
		setListViewHeightBasedOnChildren(listView);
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

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_trip_layout, parent, false);
			holder = new ViewHolder();
			holder.numberView = (TextView) convertView.findViewById(R.id.text_number);
			holder.nameView = (TextView) convertView.findViewById(com.login.R.id.textview_title);
			holder.addressView = (TextView) convertView.findViewById(com.login.R.id.textview_content);
			holder.deleteView = convertView.findViewById(R.id.delete_trip);
			holder.topDashLine = convertView.findViewById(R.id.top_dashline);
			holder.bottomDashLine = convertView.findViewById(R.id.bottom_dashline);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TripDetailBean bean = mList.get(position);
		holder.numberView.setText(position + 1 < 10 ? "#" + (position + 1) : String.valueOf(position + 1));
		holder.nameView.setText(bean.getName());
		holder.addressView.setText(!TextUtils.isEmpty(bean.getPoiAddress()) ? bean.getPoiAddress() : "");
		holder.topDashLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		holder.bottomDashLine.setVisibility(position == mList.size() - 1 ? View.GONE : View.VISIBLE);
		holder.deleteView.setVisibility(View.VISIBLE);
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position < mList.size()) {
					mList.remove(position);
					changed(position);
				}
			}
		});
		// touching the number starts a drag of this stop
		holder.numberView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					dragPosition = position;
				}
				return false;
			}
		});
		return convertView;
	}

	/**
	 * While a stop is dragged, moves it to the row under the finger.
	 */
	private boolean onListTouch(MotionEvent event) {
		if (dragPosition == AdapterView.INVALID_POSITION) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				int target = mListView.pointToPosition((int) event.getX(), (int) event.getY());
				if (target != AdapterView.INVALID_POSITION && target != dragPosition && target < mList.size()) {
					// step by step, so the order of the others is kept
					int step = target > dragPosition ? 1 : -1;
					for (int i = dragPosition; i != target; i += step) {
						Collections.swap(mList, i, i + step);
					}
					dragPosition = target;
					notifyDataSetChanged();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int moved = dragPosition;
				dragPosition = AdapterView.INVALID_POSITION;
				changed(moved);
				return true;
			default:
				return true;
		}
	}

	private void changed(int position) {
		notifyDataSetChanged();
		setListViewHeightBasedOnChildren(mListView);
		if (mCallBack != null) {
			mCallBack.onCallBack(position);
		}
	}

	/**
	 * Makes the list as high as all its rows, so it shows them all inside a scrolling parent.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = this;
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			return;
		}
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	private static class ViewHolder {
		TextView numberView;
		TextView nameView;
		TextView addressView;
		View deleteView;
		View topDashLine;
		View bottomDashLine;
	}
}
