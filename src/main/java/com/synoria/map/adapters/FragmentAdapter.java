package com.synoria.map.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.synoria.utils.SynoriaApplication;

import java.util.List;

/**
 * Pages the fragments of a tabbed result screen; each page's title is the string resource at its
 * position in titleResIds.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	private int[] titleResIds;

	public FragmentAdapter(FragmentManager fm, List<Fragment> fragments, int[] titleResIds) {
		super(fm);
		this.fragments = fragments;
		this.titleResIds = titleResIds;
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
		if (titleResIds != null && position < titleResIds.length) {
			return SynoriaApplication.getInstance().getString(titleResIds[position]);
		}
		return null;
	}
}
