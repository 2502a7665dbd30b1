/*
 * Shows the rows of a two-dimensional spec array, each row a CustomGridView backed by a new
 * ProductMultiPriceSpecAdapter for that row's strings. The adapters map keeps one chosen string
 * per row position. A click in a row's grid replaces that row's entry and pushes the comma-joined
 * result of getOptions to the optional OnOptionsChangedListener.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.synoria.views.CustomGridView;
import com.synoria.worldlist.R;

import java.util.HashMap;
import java.util.Map;

public class ProductSinglePriceSpeAdapter extends BaseAdapter{
	private String[][]multiOption;
	private Map<Integer, String> adapters;
	private Context context;
	private OnOptionsChangedListener changedListener;
	private LayoutInflater mInflater;
	public ProductSinglePriceSpeAdapter(Context context, String[][] multiOption) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		adapters = new HashMap<Integer, String>();
		this.multiOption = multiOption;
	}

	@Override
	public int getCount() {
		// A null array counts as having no rows; getItem returns the whole inner array for a row.
		return multiOption==null?0:multiOption.length;
	}

	@Override
	public Object getItem(int position) {
		return multiOption[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
	            convertView = mInflater.inflate(R.layout.item_product_spec, null);
	            holder.mGridView = (CustomGridView) convertView.findViewById(R.id.griview_specification);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
			ProductMultiPriceSpecAdapter adapter = new ProductMultiPriceSpecAdapter(context, multiOption[position]);
			// Binding a row stores its first spec, which is the one the new inner adapter marks by
			// default. Because a new inner adapter is created on every bind, rebinding drops an
			// earlier click in that row.
			adapters.put(position, multiOption[position][0]);
			adapter.setOnOptiosClick(new ProductMultiPriceSpecAdapter.OnOptionsClick() {
			@Override
			public void optionsClick(int itemPosition, String value) {
				// the choice is stored under this option group's row position
				adapters.put(position, value);
				if (changedListener != null) {
					changedListener.changed(getOptions());
				}
			}
		});
		   holder.mGridView.setAdapter(adapter);
		   return convertView;
	}
	public String getOptions() {
		if (adapters==null) {
			return null;
		}
		String ServerstrOps = "";
		// Joins the entries for keys 0 through size-1 with commas. Rows 0 to 500g and 1 to Box
		// give 500g,Box.
		for (int i = 0; i < adapters.size(); i++) {
			if (i==adapters.size()-1) {
				ServerstrOps = ServerstrOps + adapters.get(i);
			}else {
				ServerstrOps = ServerstrOps + adapters.get(i)+",";
			}

		}
		return ServerstrOps;
	}
	public void setOnOptionsChangedListener(OnOptionsChangedListener changedListener) {
		this.changedListener = changedListener;
	}
	public interface OnOptionsChangedListener {
		void changed(String options);
	}
	public class ViewHolder {
		CustomGridView mGridView;
	}

}
