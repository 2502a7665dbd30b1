/*
 * Horizontal pager of POI cards, one per InfoBarItem. setInfoBarItemList stores the list and, on
 * the UI thread, builds an adapter that receives the outside callback and the internal step
 * listener, then shows the given item. currSelPos follows the visible page: swipes set it in
 * onPageSelected, and previous/next taps move it by one within bounds. setClickCallback must come
 * before setInfoBarItemList because the adapter receives the callback at that point.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.synoria.map.adapters.NavWaypointPagerAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.worldlist.R;

import java.util.List;

/**
 * 多个Poi卡片容器
 */

public class NavWaypointPoiViews extends LinearLayout {

    private Context mContext;
    ViewPager mViewPager;
    List<InfoBarItem> mInfoBarItemList;
    private InfoBarItem mInfoBarItem;
    int currSelPos;

    NavWaypointPagerAdapter mPagerAdapter;

    NavWaypointPoiItemView.ClickCallback clickcallback;

    public NavWaypointPoiViews(Context context) {
        super(context);
        initView(context);
    }

    public NavWaypointPoiViews(Context context, AttributeSet set) {
        super(context, set);
        initView(context);

    }

    public NavWaypointPoiViews(Context context, AttributeSet set, int i) {
        super(context, set, i);
        initView(context);
    }

    public void setClickCallback(NavWaypointPoiItemView.ClickCallback clickcallback) {
        this.clickcallback = clickcallback;
    }



    private void initView(Context context) {
        mContext=context;
        View view = LayoutInflater.from(context).inflate(R.layout.nav_waypoint_poi_view, this, false);
        mViewPager = view.findViewById(R.id.view_pager);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        addView(view);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            if(clickcallback != null)
                clickcallback.onPageSelected(mInfoBarItemList.get(i),i);
            currSelPos=i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    public void setInfoBarItemList(final List<InfoBarItem> infoBarItemList, final InfoBarItem infoBarItem, final boolean isHasRoutePath) {
        mInfoBarItemList=infoBarItemList;
        mInfoBarItem=infoBarItem;
        // indexOf matches with equals and gives -1 when the item is not in the list.
        currSelPos=mInfoBarItemList.indexOf(mInfoBarItem);
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPagerAdapter=new NavWaypointPagerAdapter(mContext,infoBarItemList,isHasRoutePath,clickcallback,navWaypointItemClickListener);
                mViewPager.setAdapter(mPagerAdapter);
                mViewPager.setCurrentItem(infoBarItemList.indexOf(infoBarItem));
            }
        });
    }


    /**
     * Steps one page with smooth scrolling, e.g. size 3 at 1: next gives 2, and a second next does
     * nothing. The page change fires onPageSelected, which stores the same index again.
     */
    private NavWaypointPoiItemView.NavWaypointItemClickListener navWaypointItemClickListener=new NavWaypointPoiItemView.NavWaypointItemClickListener() {
        @Override
        public void onClick(int viewId) {
            if (viewId==R.id.ll_previous_waypoint) {
                if (currSelPos!=0) {
                    currSelPos--;
                    mViewPager.setCurrentItem(currSelPos, true);
                }
            } else  if (viewId==R.id.ll_next_waypoint) {
                if (currSelPos!=mInfoBarItemList.size()-1) {
                    currSelPos++;
                    mViewPager.setCurrentItem(currSelPos, true);
                }
            }
        }
    };
}
