package com.synoria.map.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages the fragments of a tabbed screen. The page titles, when given, name the tabs of a strip
 * that reads them from the adapter; strips with their own tab views need none.
 */
public class PagerSlidingTabAdapter extends FragmentPagerAdapter {

	private List<? extends Fragment> fragments;
	private List<String> titles;

	public PagerSlidingTabAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		this(fm, fragments, null);
	}

	public PagerSlidingTabAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (titles != null && position < titles.size()) {
			return titles.get(position);
		}
		return null;
	}
}
