/*
 * Serves a fixed set of fragments to a ViewPager and takes each tab title from a parallel list at
 * the same index. setPrimaryItem records the fragment currently on screen in a field before
 * delegating to the base class.
 */
package com.synoria.shopplatform.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class GoodsViewPagerAdapter extends FragmentPagerAdapter  {
    private List<Fragment> fragments;
    private List<String> tab_title;
    Fragment currentFragment;

    public GoodsViewPagerAdapter(FragmentManager fm, List<String> tab_title, List<Fragment> fragments) {
        super(fm);
        this.tab_title = tab_title;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // The page count comes from the fragment list alone, so the title list needs at least as
        // many entries or getPageTitle throws.
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return tab_title.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }
}
