/*
 * Hosts a social screen: a tab strip over a swipeable pager of five FollowFragment pages, each
 * built with a different "followType" integer argument. onCreateView inflates the layout, then
 * initView looks up the TabLayout and ViewPager, and initTab fills the titles and pages and binds
 * both views to one adapter. That order matters because initTab uses the views that initView
 * found. The title list and the fragment list are kept parallel, so the tab at position i is
 * labelled with tabTitles[i] and shows mFragmentList[i].
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class SocialFragment extends Fragment {
    View view;
    LinearLayoutManager linearLayoutManager;
    private Activity mActivity;
    private List<BaseContactBean> allList = new ArrayList<>();
    ViewPager socialVp;
    TabLayout socialTab;
    /**
     * Pages in tab order; index i pairs with index i of tabTitles.
     */
    List<Fragment>mFragmentList=new ArrayList<>();
    ArrayList<String> tabTitles=new ArrayList<>();
    PagerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        view = inflater.inflate(R.layout.fragment_social, container, false);
        initView();
        initTab();
        return view;
    }

    private void initTab() {
        // Both lists are cleared first so that a second onCreateView, when the view is recreated,
        // rebuilds five tabs rather than appending five more.
        tabTitles.clear();
        mFragmentList.clear();
        tabTitles.add(mActivity.getResources().getString(com.login.R.string.sMenuFriend));
        tabTitles.add(mActivity.getResources().getString(com.login.R.string.sFollower));
        tabTitles.add(mActivity.getResources().getString(com.login.R.string.sLike));
        tabTitles.add(mActivity.getResources().getString(com.login.R.string.sMatch));
        tabTitles.add(mActivity.getResources().getString(com.login.R.string.sVisitor));

        // Each page is a new FollowFragment that differs only by the "followType" integer in its
        // arguments bundle; the order of the adds below must match the order of the titles above.
        FollowFragment fragment = new FollowFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("followType",10);
        fragment.setArguments(bundle);
        mFragmentList.add(fragment);

        FollowFragment follow = new FollowFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("followType",2);
        follow.setArguments(bundle1);
        mFragmentList.add(follow);

        FollowFragment like = new FollowFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("followType",3);
        like.setArguments(bundle2);
        mFragmentList.add(like);

        FollowFragment match = new FollowFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("followType",5);
        match.setArguments(bundle3);
        mFragmentList.add(match);

        FollowFragment visitor = new FollowFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putInt("followType",6);
        visitor.setArguments(bundle4);
        mFragmentList.add(visitor);
        // Pages live in the child fragment manager, so they are nested in this fragment;
        // FragmentPagerAdapter asks getItem only for positions it holds no fragment for yet, and
        // then receives the instance built above.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }
            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                String string = tabTitles.get(position);
                return tabTitles.get(position);//重写这个方法，将设置每个Tab的标题
            }
        };
        socialVp.setAdapter(mAdapter);
        socialTab.setupWithViewPager(socialVp);//将TabLayout和ViewPager关联起来。

        socialVp.setCurrentItem(0);//设置初始显示哪个页面
        // The limit equals the page count (5), so every page is created and kept alive once the
        // pager is laid out, not only the neighbours of the current page.
        socialVp.setOffscreenPageLimit(mAdapter.getCount());//左右预加载页面的个数
    }

    private void initView() {
        socialTab = (TabLayout) view.findViewById(R.id.social_tab);
        socialVp = (ViewPager) view.findViewById(R.id.social_vp);
        socialVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Asks the pager to measure and lay out again whenever a new page becomes
                // selected.
                socialVp.requestLayout();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) { }

            @Override
            public void onPageScrollStateChanged(int arg0) { }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
