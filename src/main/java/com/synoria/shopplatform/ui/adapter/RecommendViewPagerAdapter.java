/*
 * Serves a list of fragments as ViewPager pages, with titles taken from a parallel list. tab_title
 * needs at least as many entries as fragments, because getPageTitle reads it at the same position.
 */
package com.synoria.shopplatform.ui.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class RecommendViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<String> tab_title;
    private List<Fragment> fragments;
    public RecommendViewPagerAdapter(FragmentManager fm,List<String> tab_title,List<Fragment> fragments) {
        super(fm);
        this.tab_title = tab_title;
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
    @Override
    public CharSequence getPageTitle(int position) {
        return tab_title.get(position);
    }

    /**
     * The empty body skips FragmentStatePagerAdapter's restore step, so saved page state is
     * dropped and pages come from the fragments list.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
