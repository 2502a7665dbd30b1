package com.synoria.map.adapters;

import android.content.Context;

import java.util.List;

/**
 * The language services a Viator tour offers; the list's item listener takes the choice.
 */
public class ViatorLangServiceAdapter extends NameListAdapter<String> {

	public ViatorLangServiceAdapter(Context context, List<String> list) {
		super(context, list);
	}
}
