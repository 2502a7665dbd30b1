package com.synoria.chat.adapters;

import android.view.View;

import java.util.List;

/**
 * The pages of an expression panel (history, emoji categories, classic and GIF sets), one view
 * each, in the order of its tabs.
 */
public class ExpressionViewPagerAdapter extends MyViewPagerAdapter {

	public ExpressionViewPagerAdapter(List<View> views) {
		super(views);
	}
}
