/*
 * Builds the pages of a route book pager, each page a RouteBookDetailItemView. When transToolType
 * is 6 there is one page per entry in infoBarItem.publicRouteBeanList, and each page gets that
 * route bean; for any other type there is a single page with a null bean. Every live page is
 * recorded in sparseArray by position and removed when the pager destroys it. The broadcast
 * methods forward an event (reload, highlight, day/night theme, language, open/close and others)
 * to each recorded page. recycleView empties and nulls the map when it holds pages, after which
 * the broadcasts do nothing and new pages are no longer recorded.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.synoria.shopplatform.ui.adapter.BasePagerAdapter;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.RouteBookDetailClickBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.views.PoiDetailInfoItemView;
import com.synoria.views.PoiDetailViews.RouteBookDetailItemView;
import com.synoria.views.UpAndDownRelativeLayout;

import java.util.LinkedList;
import java.util.List;

public class RouteBookPagerAdapter extends BasePagerAdapter<InfoBarItem> {

    private ViewPager viewPager;
    private int currPos;
    private UpAndDownRelativeLayout upAndDownView;
    private PoiDetailInfoItemView.DetailItemClickListener clickListener;
    private DetailViewCallBack detailCallback;
    private RelativeLayout detailView;
    private ClickCallBack itemDelBack;
    private RouteBookDetailClickBack routeBookDetailClickBack,routeLeftRightClick;
    private int transToolType;
    private boolean isSlide = true;
    private InfoBarItem mInfobarItem;
    public RouteBookPagerAdapter(Context context ,InfoBarItem infoBarItem, int transToolType, RelativeLayout detailView,
                                 ClickCallBack itemDelBack, RouteBookDetailClickBack routeBookDetailClickBack, RouteBookDetailClickBack routeLeftRightClick
                                 ) {
        this.transToolType = transToolType;
        mInfobarItem = infoBarItem;
        this.itemDelBack = itemDelBack;
        this.detailView = detailView;
        this.routeBookDetailClickBack = routeBookDetailClickBack;
        this.routeLeftRightClick=routeLeftRightClick;
        // Must be created before pages are built, because newView records each page here.
        sparseArray = new SparseArray<>();
        // Type 6 gets one page per public route
        if(transToolType == 6){
            for(int i=0;i<infoBarItem.publicRouteBeanList.size();i++){
                // These empty items only set the page count. newView reads the real route bean
                // from mInfobarItem by position. mList is already non-null here because field
                // initializers run before the constructor body.
                mList.add(new InfoBarItem());
            }
        }else{
            mList.add(new InfoBarItem());
        }
        // Passes the placeholder list to the base class's setItems.
        setItems(mList);
    }

    /**
     * Maps a page position to its live view. Only RouteBookDetailItemView instances are ever
     * stored.
     */
    SparseArray<View>sparseArray;


    private List<InfoBarItem> mList = new LinkedList<InfoBarItem>();

    @Override
    public View newView(Context context, int position, InfoBarItem item) {

        // Works out the prev/next links. With one page neither is set. With 3 pages, page 0 has
        // next only, page 1 has both, and page 2 has prev only.
        int size = mList.size();
        PublicRouteBean publicRouteBean = null;
        boolean hasPre=false,hasNext=false;
        if(size > 1){
            if(position == 0) {
                hasNext = true;
            } else if(position == size-1){
                hasPre = true;
            } else{
                hasPre = true;
                hasNext = true;
            }
        }
        if(transToolType == 6){
            // The position indexes publicRouteBeanList directly, which matches because the
            // constructor made one page per bean.
            publicRouteBean = mInfobarItem.publicRouteBeanList.get(position);
        }


        RouteBookDetailItemView detailItemView = new RouteBookDetailItemView(context,publicRouteBean, position, transToolType,
                detailView, itemDelBack, routeBookDetailClickBack, hasPre,hasNext,routeLeftRightClick);
        // Records the page so the broadcast methods can reach it. This is skipped after
        // recycleView has nulled the map.
        if(sparseArray!=null)
            sparseArray.put(position,detailItemView);
        return detailItemView;
    }

    /**
     * Returns the live map itself, which is null after a recycleView call on a non-empty map.
     */
    public SparseArray<View> getViewList(){
        return sparseArray;
    }

    public View getView(int pos){
        return sparseArray.get(pos);
    }

    @Override
    public void onDestroyItem(int position, InfoBarItem item, View contentView) {
        // Drops the destroyed position from the map before recycling the page's view.
        if(sparseArray!=null&&sparseArray.size()>0)
            sparseArray.remove(position);
        if(contentView instanceof RouteBookDetailItemView){
            RouteBookDetailItemView detailItemView = (RouteBookDetailItemView) contentView;
            detailItemView.recycleView();
        }
    }

    public void reloadData(){
        if(sparseArray!=null){
            for(int i=0;i<sparseArray.size();i++){
                // The cast holds because newView stores only RouteBookDetailItemView pages. This
                // loop pattern is repeated by every broadcast method below.
                RouteBookDetailItemView routeBookDetailItemView = (RouteBookDetailItemView) sparseArray.valueAt(i);
                if(routeBookDetailItemView!=null)
                    routeBookDetailItemView.reLoadData();
            }
        }
    }

    /**
     * Passes the flag to every live page. Pages created later do not receive it.
     */
    public void setIsJumpSubwayNav(boolean isJumpSubwayNav){
        if(sparseArray!=null){
            for(int i=0;i<sparseArray.size();i++){
                RouteBookDetailItemView routeBookDetailItemView = (RouteBookDetailItemView) sparseArray.valueAt(i);
                if(routeBookDetailItemView!=null)
                    routeBookDetailItemView.setIsJumpSubwayNav(isJumpSubwayNav);
            }
        }
    }

    public void changeHightLightItem(){
        if(sparseArray!=null){
            for(int i=0;i<sparseArray.size();i++){
                RouteBookDetailItemView routeBookDetailItemView = (RouteBookDetailItemView) sparseArray.valueAt(i);
                if(routeBookDetailItemView!=null)
                    routeBookDetailItemView.changeHightLightItem();
            }
        }
    }

    public void Locate2LightItem(){
        if(sparseArray!=null){
            for(int i=0;i<sparseArray.size();i++){
                RouteBookDetailItemView routeBookDetailItemView = (RouteBookDetailItemView) sparseArray.valueAt(i);
                if(routeBookDetailItemView!=null)
                    routeBookDetailItemView.Locate2LightItem();
            }
        }
    }

    /**
     * Passes the same TypedArray to every live page to apply a day or night theme.
     */
    public void roadbookDayNight(TypedArray typedArray){
        if(sparseArray!=null){
            for(int i=0;i<sparseArray.size();i++){
                RouteBookDetailItemView routeBookDetailItemView = (RouteBookDetailItemView) sparseArray.valueAt(i);
                if(routeBookDetailItemView!=null)
                    routeBookDetailItemView.roadbookDayNight(typedArray);
            }
        }
    }

    public void setTextLanguage(){
        if(sparseArray!=null){
            for(int i=0;i<sparseArray.size();i++){
                RouteBookDetailItemView routeBookDetailItemView = (RouteBookDetailItemView) sparseArray.valueAt(i);
                if(routeBookDetailItemView!=null)
                    routeBookDetailItemView.setTextLanguage();
            }
        }
    }

    /**
     * onClose and onOpen are forwarded only to pages currently kept by the pager.
     */
    public void onClose(){
        if(sparseArray!=null){
            for(int i=0;i<sparseArray.size();i++){
                RouteBookDetailItemView routeBookDetailItemView = (RouteBookDetailItemView) sparseArray.valueAt(i);
                if(routeBookDetailItemView!=null)
                    routeBookDetailItemView.onClose();
            }
        }
    }

    public void onOpen(){
        if(sparseArray!=null){
            for(int i=0;i<sparseArray.size();i++){
                RouteBookDetailItemView routeBookDetailItemView = (RouteBookDetailItemView) sparseArray.valueAt(i);
                if(routeBookDetailItemView!=null)
                    routeBookDetailItemView.onOpen();
            }
        }
    }

    public void recycleView(){
        // Only a non-empty map is cleared and set to null. An empty map stays allocated, so pages
        // created afterwards are still recorded.
        if(sparseArray.size()>0){
            for(int i=0;i<sparseArray.size();i++){
                int key=sparseArray.keyAt(i);
                View view = sparseArray.get(key);
            }
            sparseArray.clear();
            sparseArray = null;
        }
    }
}
