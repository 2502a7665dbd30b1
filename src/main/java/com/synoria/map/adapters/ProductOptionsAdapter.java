/*
 * Shows option groups, one per row, each row a CustomGridView filled by a new
 * ProductOptionItemAdapter for that group's strings. The adapters map holds the current choice for
 * each group, keyed by row position. A click inside a row's grid replaces that group's entry and
 * sends the joined string from getOptions to the optional OnOptionsChangedListener.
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
import java.util.List;
import java.util.Map;

public class ProductOptionsAdapter extends BaseAdapter{
	private Map<Integer,List<String>>datas;
	private Map<Integer, String> adapters;
	private Context context;
	private OnOptionsChangedListener changedListener;
	private LayoutInflater mInflater;
	public ProductOptionsAdapter(Map<Integer,List<String>> datas, Context context) {
		this.datas = datas;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		adapters = new HashMap<Integer, String>();
	}

	@Override
	public int getCount() {
		return datas==null?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		// The map is looked up with the position as key, so row n shows the list stored under key
		// n.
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
				holder = new ViewHolder();
	            convertView = mInflater.inflate(R.layout.item_product_spec, null);
	            holder.mGridView = (CustomGridView) convertView.findViewById(R.id.griview_specification);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
			ProductOptionItemAdapter adapter = new ProductOptionItemAdapter(context,  datas.get(position));
			// Each bind resets this group's stored choice to its first string, since the new item
			// adapter also starts with index 0 marked. This discards any earlier click in that
			// row.
			adapters.put(position, datas.get(position).get(0));
			adapter.setOnOptiosClick(new ProductOptionItemAdapter.OnOptionsClick() {
			@Override
			public void optionsClick(int itemPosition, String value) {
				// the choice is stored under this option group's row position
				adapters.put(position, value);
				if (changedListener!=null) {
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
		// Joins the choices for keys 0 through size-1 with ';'. For groups 0 to Red and 1 to L the
		// result is Red;L, and with no bound rows it is an empty string.
		for (int i = 0; i < adapters.size(); i++) {
			if (i==adapters.size()-1) {
				ServerstrOps = ServerstrOps + adapters.get(i);
			}else {
				ServerstrOps = ServerstrOps + adapters.get(i)+";";
			}

		}
		return ServerstrOps;
	}
	public interface OnOptionsChangedListener{
		void changed(String options);
	}
	public void setOnOptionsChangedListener(OnOptionsChangedListener changedListener) {
		this.changedListener = changedListener;
	}
	public class ViewHolder {
		CustomGridView mGridView;
	}

}
