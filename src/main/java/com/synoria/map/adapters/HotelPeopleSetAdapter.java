/*
 * Binds a ListView to a list of HotelPeopleSetBean, drawing each entry as a HotelPeopleSetView
 * filled from its bean. Edits reported by a row are copied into that same bean object, so the list
 * the adapter holds is the live data. Clicking a row removes its bean and sets the visibility of
 * the view the ListView's adapter returns for its last position, based on the new size. It then
 * redraws the list.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.views.HotelPeopleSetView;
import com.synoria.worldlist.R;

import java.util.List;

public class HotelPeopleSetAdapter extends BaseAdapter{

	private Context mContext;
	private List<HotelPeopleSetBean> datas;
	public HotelPeopleSetAdapter(List<HotelPeopleSetBean> datas, Context context){
		this.datas = datas;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return datas==null?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// A new row is inflated on every call and convertView is ignored, so each row gets
		// listeners bound to its current position.
		View view = inflater.inflate(R.layout.item_hotel_people_set, null);
		HotelPeopleSetView hotelPeopleSet = (HotelPeopleSetView) view.findViewById(R.id.view);
		final HotelPeopleSetBean hotelPeopleSetBean = datas.get(position);
		hotelPeopleSet.notifyData(hotelPeopleSetBean);
		hotelPeopleSet.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
                // position is the value captured when this row was built; notifyDataSetChanged
                // below rebuilds the rows, so with beans 0..2, removing 1 redraws the former row 2
                // as position 1 with new listeners.
                datas.remove(position);
                // the last list item (the add row) is hidden once 8 entries remain
                ListView listView = (ListView)parent;
                View addRow = listView.getAdapter().getView(listView.getAdapter().getCount()-1, null, listView);
                // Only a size of exactly 8 hides the view; e.g. 9 entries minus one hides it,
                // while 8 minus one shows it.
                if (datas.size() == 8){
                	addRow.setVisibility(View.GONE);
                } else {
                	addRow.setVisibility(View.VISIBLE);
                }
                notifyDataSetChanged();
	        }
	    });
		hotelPeopleSet.setOnDataChangedListener(new HotelPeopleSetView.OnDataChangedListener() {
			@Override
			public void dataChanged(HotelPeopleSetBean temp) {
				// Fields are copied into the captured bean instead of replacing it, so the list
				// keeps the same object.
				hotelPeopleSetBean.setChildAge(temp.getChildAge());
				hotelPeopleSetBean.setAdultCount(temp.getAdultCount());
				hotelPeopleSetBean.setChildCount(temp.getChildCount());
			}
		});
		// Position 0 never shows the delete icon.
		hotelPeopleSet.showDeleteIcon(position!=0);
		// The title is recomputed from the position each time the row is built, so titles follow
		// removals.
		hotelPeopleSet.resetTitle(position);
		return view;
	}
}
