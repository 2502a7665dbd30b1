/*
 * Shows a tabbed pager of four SellerFragment pages under a tab strip, with a header image that
 * acts as a back button. onCreateView inflates the layout and finds the pager, strip and header
 * image through initView. onActivityCreated then builds the pages and wires the adapter. Both
 * steps share the view field, so initView only works after inflation has stored it.
 */
package com.synoria.shopping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synoria.views.MarqueeTextView;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.utils.Tools;
import com.synoria.views.PagerSlidingTabView;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class MySellOrderFragment extends Fragment {

    private ViewPager viewPager;
    private List<Fragment> fragmentList;
    private PagerSlidingTabAdapter slidTabAdapter;
    private PagerSlidingTabView pagerTabStrip;
    private View view;
    private ImageView imageview_search;

    private SellerFragment sellerFragment1;
    private SellerFragment sellerFragment2;
    private SellerFragment sellerFragment3;
    private SellerFragment sellerFragment4;
    private MarqueeTextView titleTv;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_my_shopping,container,false);
        initView();
        // The title bar is set to the status bar height in pixels, which replaces the layout's
        // own height.
        view.findViewById(R.id.view_title_bar).setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, Tools.getStatusBarHeight(getActivity())));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        fragmentList = new ArrayList<>(); // 目前为四个fragment
        sellerFragment1 = new SellerFragment();
        sellerFragment2 = new SellerFragment();
        sellerFragment3 = new SellerFragment();
        sellerFragment4 = new SellerFragment();
        fragmentList.add(sellerFragment1);
        fragmentList.add(sellerFragment2);
        fragmentList.add(sellerFragment3);
        fragmentList.add(sellerFragment4);
        // The pages belong to the child fragment manager, so they live and are restored with this
        // fragment rather than with the host activity.
        slidTabAdapter=new PagerSlidingTabAdapter(getChildFragmentManager(),fragmentList);
        viewPager.setAdapter(slidTabAdapter);
        // With four pages, a limit of three keeps every page other than the visible one alive, so
        // switching tabs never tears a page down and recreates it.
        viewPager.setOffscreenPageLimit(3);
        // The strip is bound only after the pager has its adapter, and the pager then starts on
        // the first tab.
        pagerTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    private void initView() {
        viewPager=(ViewPager)view.findViewById(R.id.viewpager);
        pagerTabStrip=(PagerSlidingTabView) view.findViewById(com.login.R.id.slidingTabStrip);
        imageview_search = (ImageView) view.findViewById(R.id.imageview_search);
        // The header image serves as a back control: tapping it runs the host activity's back
        // handling.
        imageview_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
