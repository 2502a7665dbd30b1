package com.synoria.shopplatform.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.R;

import java.util.ArrayList;

/**
 * The pages of a goods screen, one fragment each.
 */
public class GoodsItemVPAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragmentsList;
    /** The tabs' words, in the fragment's page order: info, web detail, reviews, recommend. */
    private static final int[] TITLES = {R.string.sInformation, R.string.lay_look_detail, R.string.sReviews, R.string.sRecommended};

    public GoodsItemVPAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsList) {
        super(fm);
        this.fragmentsList = fragmentsList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentsList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentsList == null ? 0 : fragmentsList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return SynoriaApplication.getInstance().getString(TITLES[position]);
    }
}
