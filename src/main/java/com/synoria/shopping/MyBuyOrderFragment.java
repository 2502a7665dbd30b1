/*
 * Builds the order screen: a ViewPager of four BuyerFragment pages with a PagerSlidingTabView tab
 * strip, plus a spacer sized to the status bar. onCreateView inflates the layout and finds the
 * views through initView. onActivityCreated then calls initData, which needs viewPager and
 * pagerTabStrip to be found already.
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

public class MyBuyOrderFragment extends Fragment {

    private MarqueeTextView titleTv;
    private View view;
    private ViewPager viewPager;
    private PagerSlidingTabAdapter slidTabAdapter;
    private PagerSlidingTabView pagerTabStrip;
    private List<Fragment> fragmentList;
    private BuyerFragment buyerFragment1;
    private BuyerFragment buyerFragment2;
    private BuyerFragment buyerFragment3;
    private BuyerFragment buyerFragment4;
    private ImageView imageview_search;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Layout params are resolved against the container, but the view is not attached; the
        // fragment manager attaches it.
        view = inflater.inflate(R.layout.fragment_my_shopping, container, false);
        // Must run after view is assigned, since initView looks up its children in it.
        initView();
        View statusbarView = view.findViewById(R.id.view_title_bar);
        // LayoutParams takes pixels: the status bar's height in pixels.
        statusbarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Tools.getStatusBarHeight(getActivity())));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        fragmentList = new ArrayList<>();
        buyerFragment1 = new BuyerFragment();
        buyerFragment2 = new BuyerFragment();
        buyerFragment3 = new BuyerFragment();
        buyerFragment4 = new BuyerFragment();
        fragmentList.add(buyerFragment1);
        fragmentList.add(buyerFragment2);
        fragmentList.add(buyerFragment3);
        fragmentList.add(buyerFragment4);
        // The child fragment manager is used because the pages are nested inside this fragment.
        slidTabAdapter = new PagerSlidingTabAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(slidTabAdapter);
        // With four pages, a limit of 3 on each side keeps every page alive, so no BuyerFragment
        // loses its view or list when the user swipes.
        viewPager.setOffscreenPageLimit(3);
        pagerTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

    }

    private void initView() {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        pagerTabStrip = (PagerSlidingTabView) view.findViewById(com.login.R.id.slidingTabStrip);
        imageview_search = (ImageView) view.findViewById(R.id.imageview_search);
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
