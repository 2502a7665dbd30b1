package com.synoria.map.adapters;

import android.content.Context;

import com.synoria.map.bean.PickupHotelBean;

import java.util.List;

/**
 * The hotels a Viator tour picks its travellers up at, by name; the list's item listener takes
 * the choice.
 */
public class PickupHotelListAdapter extends NameListAdapter<PickupHotelBean> {

	public PickupHotelListAdapter(Context context, List<PickupHotelBean> list) {
		super(context, list);
	}

	@Override
	protected String getName(PickupHotelBean item) {
		return item.getName();
	}
}
