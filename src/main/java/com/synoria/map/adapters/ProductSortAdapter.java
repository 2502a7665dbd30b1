package com.synoria.map.adapters;

import android.content.Context;

import java.util.List;

/**
 * The product categories a shop's products can be sorted by; the list's item listener takes the choice.
 */
public class ProductSortAdapter extends NameListAdapter<String> {

	public ProductSortAdapter(Context context, List<String> list) {
		super(context, list);
	}
}
