/*
 * Adapts a list of option strings to a grid of TextViews with a single marked entry. getView binds
 * the text, marks the entry at selectPosition and copies its text into selectStrig. A click clears
 * every tracked TextView, marks the clicked one, stores its position and text, and passes both to
 * the optional OnOptionsClick. ProductOptionsAdapter builds one of these for each option group and
 * joins the choices they report.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class ProductOptionItemAdapter extends BaseAdapter{
	private List<String>datas;
	private Context mContext;
	private LayoutInflater mInflater;
	private String selectStrig = "";
	/**
	 * Every TextView this adapter has inflated, in inflation order. Recycled views are not added
	 * again, so its size equals the number of inflated views.
	 */
	private List<TextView>textViews;
	private int selectPosition = 0;
	public ProductOptionItemAdapter(Context context, List<String> datas) {
		this.mContext = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
		this.textViews = new ArrayList<TextView>();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return datas==null?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
			if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.item_product_spec_sub, null);
	            holder = new ViewHolder();
	            holder.textview = (TextView) convertView.findViewById(R.id.textview_spec);
	            textViews.add(holder.textview);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();

	        }
			// The list is read on every bind. A null entry leaves the previous text in place, and
			// it makes selectStrig null when it is the marked row.
			String text = datas.get(position);
			if (text!=null) {
				holder.textview.setText(text);
			}
			if (position == selectPosition) {
				selectStrig = text;
				holder.textview.setSelected(true);
			} else {
				holder.textview.setSelected(false);
			}
		   // The position is kept on the view so the click handler can read it back as
		   // selectPosition and pass it to the listener.
		   holder.textview.setTag(position);
			   holder.textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unmarking every inflated view first keeps at most
					// one view marked.
					for (TextView tv : textViews) {
						tv.setSelected(false);
					}
					v.setSelected(true);
					selectPosition = (int)v.getTag();
					selectStrig = ((TextView)v).getText().toString();
					if (onOptionsClick!=null) {
						onOptionsClick.optionsClick((int)v.getTag(), selectStrig);
					}
				}
			});
		   return convertView;
	}
	public interface OnOptionsClick {
		void optionsClick(int position, String value);
	}
	public int getSelectPosition() {
		return selectPosition;
	}
	public String getSelectString() {
		return selectStrig;
	}
	/**
	 * Call this before binding so getView marks the row. The next click then unmarks it.
	 */
	public void setSelectPosition(int position) {
		this.selectPosition = position;
	}
	private OnOptionsClick onOptionsClick;
	public void setOnOptiosClick(OnOptionsClick onOptiosClick) {
		this.onOptionsClick = onOptiosClick;
	}
	public class ViewHolder {
		private TextView textview;
	}

}
