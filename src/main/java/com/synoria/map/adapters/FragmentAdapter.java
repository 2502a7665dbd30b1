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

	/** Item ids handed out so far: each adapter's pages get ids of their own. */
	private static long idsGiven;

	private List<Fragment> fragments;
	private int[] titleResIds;
	private final long firstId;

	public FragmentAdapter(FragmentManager fm, List<Fragment> fragments, int[] titleResIds) {
		super(fm);
		this.fragments = fragments;
		this.titleResIds = titleResIds;
		firstId = idsGiven;
		idsGiven += getCount();
	}

	/**
	 * The pager finds a page's fragment by its item id. With the default id (the position), an
	 * adapter built over new fragments would get the old fragments of the same positions back.
	 */
	@Override
	public long getItemId(int position) {
		return firstId + position;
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
