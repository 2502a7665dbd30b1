/*
 * Adapts an array of spec strings to a grid of TextViews in which one entry is marked selected.
 * getView binds each entry, marks the one at selectPosition and records its text in selectStrig. A
 * click unmarks every tracked TextView, marks the clicked one, updates both fields and reports the
 * position and text to the optional OnOptionsClick. ProductSinglePriceSpeAdapter creates one of
 * these for each option row and listens through that callback.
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

public class ProductMultiPriceSpecAdapter extends BaseAdapter{
	private String[]  spec;
	
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Text of the marked entry; it stays empty until the selected row has been bound or clicked.
	 */
	private String selectStrig = "";
	private List<TextView>textViews;
	private int selectPosition = 0;
	private OnOptionsClick onOptionsClick;
	public ProductMultiPriceSpecAdapter(Context context, String[]  spec) {
		this.context = context;
		this.spec = spec;
		mInflater = LayoutInflater.from(context);
		this.textViews = new ArrayList<TextView>();
	}

	@Override
	public int getCount() {
		// A null array counts as empty.
		return spec==null?0:spec.length;
	}

	@Override
	public Object getItem(int position) {
		return spec[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
			// A recycled view reuses the TextView found at inflation through its ViewHolder tag,
			// so textViews grows only when a new view is inflated.
			if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.item_product_spec_sub, null);
	            holder = new ViewHolder();
	            holder.textview = (TextView) convertView.findViewById(R.id.textview_spec);
	            // textViews holds one TextView per inflated view, in inflation order. The click
	            // handler unmarks every entry in it.
	            textViews.add(holder.textview);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();

	        }
			// A null entry skips setText, so the view keeps whatever text it showed before.
			if (spec[position]!=null) {
				holder.textview.setText(spec[position]);
			}
			if (position == selectPosition) {
				selectStrig = spec[position];
				holder.textview.setSelected(true);
			} else {
				holder.textview.setSelected(false);
			}
		    // The tag is rewritten on every bind, so a recycled view reports the entry it now
		    // shows when clicked, not the one it was inflated for.
		    holder.textview.setTag(position);
			   holder.textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The old row is unmarked before the new one is marked. Every inflated row
					// is cleared, since textViews is in inflation order, not data order.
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
	public int getSelectPosition() {
		return selectPosition;
	}
	public void setOnOptiosClick(OnOptionsClick onOptiosClick) {
		this.onOptionsClick = onOptiosClick;
	}
	public interface OnOptionsClick {
		void optionsClick(int position, String value);
	}
	public String getSelectString() {
		return selectStrig;
	}
	/**
	 * Marks this position on the next bind.
	 */
	public void setSelectPosition(int position) {
		this.selectPosition = position;
	}

	public class ViewHolder {
		private TextView textview;
	}

}
