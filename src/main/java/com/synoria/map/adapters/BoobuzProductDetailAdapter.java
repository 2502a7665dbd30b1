package com.synoria.map.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages the fragments of a product's detail, one per product option.
 */
public class BoobuzProductDetailAdapter extends FragmentPagerAdapter {

	private List<? extends Fragment> fragments;

	public BoobuzProductDetailAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}
}
