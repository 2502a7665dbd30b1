/*
 * Supplies ViewPager pages for public-transport routes, building one PublicTransportInfoItemView
 * per route. Only the page at showPos loads its data, and only once. On first creation it posts a
 * task to zorroHandler that selects the route by nPathId through CTopWnd and then fills the view.
 * Created pages are kept in a SparseArray by position and removed when destroyed, so getView
 * returns only live pages.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.shopplatform.ui.adapter.BasePagerAdapter;
import com.synoria.views.PublicTransportInfoItemView;
import com.synoria.views.UpAndDownRelativeLayout;

import java.util.List;

public class TransportInfoPagerAdapter extends BasePagerAdapter<PublicRouteBean> {
    SparseArray<View> sparseArray;
    private int showPos;
    /**
     * Stays true after the first load, so recreating the showPos page after it was destroyed does
     * not post the route selection again.
     */
    private boolean isLoaded;
    private PublicTransportInfoItemView.PublicTransportItemClickCallback itemClickCallback;
    private ViewPager viewPager;
    private List<PublicRouteBean> mList;
    private UpAndDownRelativeLayout upAndDownView;

    public TransportInfoPagerAdapter(Context context, List<PublicRouteBean> mList , PublicTransportInfoItemView.PublicTransportItemClickCallback itemClickCallback , int showPos , UpAndDownRelativeLayout upAndDownView){
        this.itemClickCallback = itemClickCallback;
        this.showPos = showPos;
        this.upAndDownView = upAndDownView;
        this.mList = mList;
        setItems(mList);
        sparseArray = new SparseArray<>();
    }

    @Override
    public View newView( final Context context, final int position, final PublicRouteBean routeItem) {
        // The total count and position go to the view so it knows its place among the route pages.
        final PublicTransportInfoItemView itemView = new PublicTransportInfoItemView(context, itemClickCallback, routeItem, getCount() , position);
        itemView.setInnerScrollParent(upAndDownView);
        if (showPos == position && !isLoaded){
            isLoaded = true;
            // Runs on the handler's thread after this call returns, so the route is selected
            // before initDataList fills the view.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.SetPublicRouteByIndex(routeItem.nPathId);
                    itemView.initDataList();
                }
            });
        }
        // After recycleView has dropped the array, new pages are still returned but no longer
        // recorded.
        if(sparseArray!=null)
            sparseArray.put(position, itemView);
        return itemView;
    }

    public SparseArray<View> getViewList() {
        return sparseArray;
    }

    public View getView(int position) {
        return sparseArray.get(position);
    }

    @Override
    public void onDestroyItem(int position, PublicRouteBean routeItem, View view) {
        // Removing by position keeps the array in step with the pages the ViewPager currently
        // holds.
        if (sparseArray!=null && sparseArray.size()>0)
            sparseArray.remove(position);
    }

    /**
     * Clears and drops the array only when it holds pages. An empty array is kept, so pages
     * created afterwards are still recorded.
     */
    public void recycleView(){
        if (sparseArray.size()>0){
            sparseArray.clear();
            sparseArray = null;
        }
    }
}
