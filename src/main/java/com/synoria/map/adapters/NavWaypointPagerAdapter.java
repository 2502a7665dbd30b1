/*
 * Feeds a pager with one NavWaypointPoiItemView per InfoBarItem, giving each page its position,
 * the list size, the route-path flag and both click handlers taken in the constructor. The same
 * list is handed to the base class through setItems and kept here for lookups in newView.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.View;

import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.ui.adapter.BasePagerAdapter;
import com.synoria.views.NavWaypointPoiItemView;

import java.util.List;

public class NavWaypointPagerAdapter extends BasePagerAdapter<InfoBarItem> {
    private Context mContext;
    private List<InfoBarItem> mList;
    private NavWaypointPoiItemView.ClickCallback mClickcallback;
    private boolean isHasRoutePath;
    NavWaypointPoiItemView.NavWaypointItemClickListener mNavWaypointItemClickListener;

    public NavWaypointPagerAdapter(Context context, List<InfoBarItem> list, boolean isHasRoutePath,
                                   NavWaypointPoiItemView.ClickCallback clickCallback,
                                   NavWaypointPoiItemView.NavWaypointItemClickListener listener) {
        mContext = context;
        mList = list;
        mClickcallback = clickCallback;
        this.isHasRoutePath = isHasRoutePath;
        mNavWaypointItemClickListener = listener;
        setItems(mList);
    }

    @Override
    public View newView(Context context, int position, InfoBarItem data) {
        // Each page is told its position and the total page count, read from mList when the page
        // is created, and its content comes from mList rather than the data argument.
        NavWaypointPoiItemView view = new NavWaypointPoiItemView(mContext, position, mList.size(), mNavWaypointItemClickListener);
        view.setInfoBarItem(mList.get(position), isHasRoutePath);
        view.setOnClickcallback(mClickcallback);
        return view;
    }

    /**
     * Nothing is released when a page is removed.
     */
    @Override
    public void onDestroyItem(int position, InfoBarItem data, View cacheView) {
    }


}
