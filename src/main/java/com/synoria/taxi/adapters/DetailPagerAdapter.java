/*
 * Builds one detail page per InfoBarItem for a ViewPager and picks the page view class from the
 * item's m_OrigPoitype: 171, 903 or 174, 904, photo-text types or 901/902, and everything else.
 * Each branch sets up its page from the UpAndDownRelativeLayout state: top-info alpha, bottom
 * visibility and inner scroll parent. It then sizes the page from the screen width and the
 * layout's max height, and may start lazyData. Created pages are kept in sparseArray by position
 * so getView and getViewList can reach live pages. onDestroyItem drops the entry and releases that
 * view type's listeners and runnables. recycleView nulls the map, after which pages are no longer
 * recorded.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.synoria.shopplatform.ui.adapter.BasePagerAdapter;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.Constant;
import com.synoria.utils.Tools;
import com.synoria.views.BoobuzItemView;
import com.synoria.views.ExperienceItemView;
import com.synoria.views.PoiDetailInfoItemView;
import com.synoria.views.PoiDetailViews.TripSharingItemView;
import com.synoria.views.TravelBookInfoItemView;
import com.synoria.views.UpAndDownRelativeLayout;

import java.util.List;

public class DetailPagerAdapter extends BasePagerAdapter<InfoBarItem> {

    /**
     * The only constructor overwrites this default; the value is passed unchanged to every page
     * view.
     */
    private boolean isSlide =true;
    /**
     * Same list object handed to setItems; newView writes next_poiId and next_poiType into its
     * elements, so those changes are visible in the caller's list.
     */
    private List<InfoBarItem> mList;

    /**
     * Position of the page the pager opens on; every page receives it, and only the page whose
     * position equals it starts lazyData on creation.
     */
    private int currPos;
    private PoiDetailInfoItemView.DetailItemClickListener clickListener;
    private DetailViewCallBack detailCallback;
    private int transToolType;
    private ViewPager viewPager;
    private UpAndDownRelativeLayout upAndDownView;
    /**
     * Maps a position to the page view currently created for it; becomes null once recycleView has
     * run on a non-empty map.
     */
    SparseArray<View> sparseArray;

    public DetailPagerAdapter(Context context, List<InfoBarItem> list,
                              DetailViewCallBack detailCallback, PoiDetailInfoItemView.DetailItemClickListener clickListener,
                              UpAndDownRelativeLayout upAndDownView,
                              int currPos, boolean isSlide, int transToolType, ViewPager viewPager) {
        this.upAndDownView = upAndDownView;
        this.viewPager = viewPager;
        this.detailCallback = detailCallback;
        this.clickListener = clickListener;
        this.currPos = currPos;
        this.mList = list;
        this.isSlide = isSlide;
        this.transToolType = transToolType;
        sparseArray = new SparseArray();
        setItems(list);
    }

    @Override
    public View newView(Context context, final int pos, InfoBarItem bean) {
        // Tells each page whether it has neighbours: one item gives false/false; with three items,
        // pos 0 gives (false, true), pos 1 (true, true) and pos 2 (true, false).
        boolean hasPre = false;
        boolean hasNext = false;
        if (mList.size() > 1){
            if (pos == 0) {//当前的位置等于0的话没得上一个
                hasPre = false;
                hasNext = true;
            } else if (pos == mList.size() -1) {//当前位置等于最后一个的话没有下一个
                hasPre = true;
                hasNext = false;
            } else {
                hasPre  = true; hasNext = true;
            }
        }else{
            hasPre  = false; hasNext = false;
        }

        // This page type uses showBottom and addTrafficToolChangeListener where the other page
        // types use showBottomView and addListener, and onDestroyItem undoes the listener with
        // removeTrafficChangeListener.
        if (bean.m_OrigPoitype == 171) {//boobuz
            BoobuzItemView boobuzInfoItem = new BoobuzItemView(context,
                    bean, detailCallback, clickListener,
                    hasPre, hasNext,
                    currPos, isSlide, transToolType);
            boobuzInfoItem.setTag(pos);
            //getDetailInfo设置详细信息
            boobuzInfoItem.getDetailInfo();
            // When the sliding layout is shown, the top info is fully transparent (alpha 0), the
            // bottom part is visible and the page's inner scrolling is tied to the layout; the
            // boolean passes whether the layout is in its MID state.
            if (upAndDownView.isShow()) {
                boobuzInfoItem.setTopInfoAlpha(0, upAndDownView.getStatus() == UpAndDownRelativeLayout.Status.MID);
                boobuzInfoItem.showBottom(true);
                boobuzInfoItem.setInnerScrollParent(upAndDownView);

            } else {
                // Collapsed case: the bottom info view is hidden if the layout is in mid mode or
                // its default show height is exactly 115; the top info gets alpha 0 in mid mode
                // and 255, fully opaque, otherwise.
                if (upAndDownView.isShowMid() || upAndDownView.getDefaultShowHeight() == 115) {
                    boobuzInfoItem.setIsShowPoiBottomInfoView(false);
                }
                if (upAndDownView.isShowMid()) {
                    boobuzInfoItem.setTopInfoAlpha(0, upAndDownView.getStatus() == UpAndDownRelativeLayout.Status.MID);
                } else {
                    boobuzInfoItem.setTopInfoAlpha(255, upAndDownView.getStatus() == UpAndDownRelativeLayout.Status.MID);

                }
                boobuzInfoItem.showBottom(false);
            }
            int screenW = Tools.getScreenWidth(context);
            boobuzInfoItem.initViewP(screenW, upAndDownView.getShowMaxH());
            boobuzInfoItem.addTrafficToolChangeListener();
            // Lazy loading starts only for the opening page (currPos == pos), in portrait and with
            // the layout not shown; other pages are built without it and rely on later calls.
            if (!upAndDownView.isShow()&&context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT&&currPos == pos) {
                boobuzInfoItem.lazyData(300);
            }
            // After recycleView has nulled the map, pages are still built and returned but no
            // longer recorded, so getView cannot find them.
            if(sparseArray!=null){
                sparseArray.put(pos, boobuzInfoItem);
            }
            return boobuzInfoItem;

        } else if(bean.m_OrigPoitype == 903 || bean.m_OrigPoitype == 174){

            // Types 903 and 174 share ExperienceItemView, which also receives its own position in
            // the constructor and has no getDetailInfo call before setup.
            ExperienceItemView experienceItemView = new ExperienceItemView(
                    context, bean,
                    hasPre, hasNext,
                    currPos, isSlide, detailCallback,
                    clickListener, transToolType,pos);

            if (upAndDownView.isShow()) {
                experienceItemView.setTopInfoAlpha(0, upAndDownView.getStatus() == UpAndDownRelativeLayout.Status.MID);
                experienceItemView.showBottomView(true);
                experienceItemView.setInnerScrollParent(upAndDownView);
            } else {
                if (upAndDownView.isShowMid() || upAndDownView.getDefaultShowHeight() == 115) {
                    experienceItemView.setIsShowPoiBottomInfoView(false);
                }
                if (upAndDownView.isShowMid()) {
                    experienceItemView.setTopInfoAlpha(0, upAndDownView.getStatus() == UpAndDownRelativeLayout.Status.MID);
                } else {
                    experienceItemView.setTopInfoAlpha(255, upAndDownView.getStatus() == UpAndDownRelativeLayout.Status.MID);

                }
                experienceItemView.showBottomView(false);
            }
            experienceItemView.initViewP(Tools.getScreenWidth(context), upAndDownView.getShowMaxH());
            experienceItemView.addListener();
            experienceItemView.setTag(pos);
            if (!upAndDownView.isShow()&&context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT&&currPos == pos) {
                experienceItemView.lazyData(300);
            }
            if(sparseArray!=null){
                sparseArray.put(pos, experienceItemView);
            }
            return experienceItemView;
        }else if(bean.m_OrigPoitype == 904){
            // Type 904 has no listener setup and no ViewPager scroll parent here, and
            // onDestroyItem only calls recycleView on it.
            TripSharingItemView tripSharingItemView = new TripSharingItemView(context,bean,hasPre,hasNext,
                    currPos,isSlide,pos,clickListener,detailCallback);
            tripSharingItemView.setTag(pos);
            if (upAndDownView.isShow()) {
                tripSharingItemView.setTopInfoAlpha(0, upAndDownView.getStatus() == UpAndDownRelativeLayout.Status.MID);
                tripSharingItemView.showBottomView(true);
                tripSharingItemView.setInnerScrollParent(upAndDownView);
            } else {
                // In this branch nothing runs when the mid or 115 check passes, so this page's
                // bottom info view setting is left as the view set it.
                if (upAndDownView.isShowMid() || upAndDownView.getDefaultShowHeight() == 115) {
                }
                if (upAndDownView.isShowMid()) {
                    tripSharingItemView.setTopInfoAlpha(0, upAndDownView.getStatus() == UpAndDownRelativeLayout.Status.MID);
                } else {
                    tripSharingItemView.setTopInfoAlpha(255, upAndDownView.getStatus() == UpAndDownRelativeLayout.Status.MID);

                }
                tripSharingItemView.showBottomView(false);
            }
            tripSharingItemView.initViewP(Tools.getScreenWidth(context), upAndDownView.getShowMaxH());
            if (!upAndDownView.isShow()&&context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT&&currPos == pos) {
                tripSharingItemView.lazyData(300);
            }
            if(sparseArray!=null){
                sparseArray.put(pos, tripSharingItemView);
            }
            return tripSharingItemView;

        }else if(Constant.IsPhotoTextPOIType(bean.m_OrigPoitype)
                || 902 == bean.m_OrigPoitype
                || 901 == bean.m_OrigPoitype
        ){

            // Links the item to the next one by copying that item's id and type; the last item
            // wraps to the first, so with 4 items pos 3 points at item 0, and a single item points
            // at itself.
            if (null != mList) {
                if (pos == mList.size() - 1) {
                    mList.get(pos).next_poiId = mList.get(0).m_nPoiId;
                    mList.get(pos).next_poiType = mList.get(0).m_OrigPoitype;
                }else {
                    mList.get(pos).next_poiId = mList.get(pos + 1).m_nPoiId;
                    mList.get(pos).next_poiType = mList.get(pos + 1).m_OrigPoitype;
                }
            }
            // Photo-text items and types 901 and 902 get TravelBookInfoItemView, which loads its
            // details through getDetailInfo before the layout state is applied.
            TravelBookInfoItemView tbItemView = new TravelBookInfoItemView(context, bean,
                    detailCallback, clickListener,
                    hasPre, hasNext,
                    currPos, isSlide, transToolType);
            tbItemView.setTag(pos);
            tbItemView.getDetailInfo();
            if (upAndDownView.isShow()) {
                tbItemView.setTopInfoAlpha(0, upAndDownView.getStatus() == UpAndDownRelativeLayout.Status.MID);
                tbItemView.showBottomView(true);
                tbItemView.setInnerScrollParent(upAndDownView);

            } else {
                if (upAndDownView.isShowMid() || upAndDownView.getDefaultShowHeight() == 115) {
                    tbItemView.setIsShowPoiBottomInfoView(false);
                }
                if (upAndDownView.isShowMid()) {
                    tbItemView.setTopInfoAlpha(0, upAndDownView.getStatus() == UpAndDownRelativeLayout.Status.MID);
                } else {
                    tbItemView.setTopInfoAlpha(255, upAndDownView.getStatus() == UpAndDownRelativeLayout.Status.MID);

                }
                tbItemView.showBottomView(false);
            }

            // Only the photo-text and default pages get the ViewPager as their horizontal scroll
            // parent.
            tbItemView.setHorizontalScrollParent(viewPager);
            int screenW = Tools.getScreenWidth(context);
            tbItemView.initViewP(screenW, upAndDownView.getShowMaxH());
            tbItemView.addListener();
            tbItemView.addFlushDataListener();
            // Same lazy-load rule as the other branches, with one more condition: landmark items
            // (isLandMark) never start it here.
            if (!upAndDownView.isShow()&&context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT&&currPos == pos && !bean.isLandMark) {
                tbItemView.lazyData(300);

            }
            if(sparseArray!=null){
                sparseArray.put(pos, tbItemView);
            }
            return tbItemView;

        }else{
            // Default branch: same next-item wrap-around linking as the photo-text branch, then a
            // generic PoiDetailInfoItemView.
            if (null != mList) {
                if (pos == mList.size() - 1) {
                    mList.get(pos).next_poiId = mList.get(0).m_nPoiId;
                    mList.get(pos).next_poiType = mList.get(0).m_OrigPoitype;
                }else {
                    mList.get(pos).next_poiId = mList.get(pos + 1).m_nPoiId;
                    mList.get(pos).next_poiType = mList.get(pos + 1).m_OrigPoitype;
                }
            }
            PoiDetailInfoItemView detailInfoItemView = new PoiDetailInfoItemView(
                    context, bean, detailCallback, clickListener,
                    hasPre, hasNext, currPos, isSlide, transToolType);

            detailInfoItemView.setTag(pos);
            //getDetailInfo设置详细信息
            detailInfoItemView.getDetailInfo();
            if (upAndDownView.isShow()) {
                detailInfoItemView.setTopInfoAlpha(0, upAndDownView.getStatus() == UpAndDownRelativeLayout.Status.MID);
                detailInfoItemView.showBottomView(true);
                detailInfoItemView.setInnerScrollParent(upAndDownView);

            } else {
                if (upAndDownView.isShowMid() || upAndDownView.getDefaultShowHeight() == 115) {
                    detailInfoItemView.setIsShowPoiBottomInfoView(false);
                }
                if (upAndDownView.isShowMid()) {
                    detailInfoItemView.setTopInfoAlpha(0, upAndDownView.getStatus() == UpAndDownRelativeLayout.Status.MID);
                } else {
                    detailInfoItemView.setTopInfoAlpha(255, upAndDownView.getStatus() == UpAndDownRelativeLayout.Status.MID);

                }
                detailInfoItemView.showBottomView(false);
            }

            detailInfoItemView.setHorizontalScrollParent(viewPager);
            int screenW = Tools.getScreenWidth(context);
            detailInfoItemView.initViewP(screenW, upAndDownView.getShowMaxH());
            detailInfoItemView.addListener();
            detailInfoItemView.addFlushDataListener();

            if (!upAndDownView.isShow()&&context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT&&currPos == pos && !bean.isLandMark) {
                detailInfoItemView.lazyData(300);

            }
            if(sparseArray!=null){
                sparseArray.put(pos, detailInfoItemView);
            }
            return detailInfoItemView;

        }

    }

    /**
     * Returns the live map itself, so callers see later puts and removals; after recycleView has
     * nulled it this returns null.
     */
    public SparseArray<View> getViewList() {
        return sparseArray;
    }

    /**
     * Returns null for a position whose page is not currently created; must not be called once
     * recycleView has nulled the map.
     */
    public View getView(int pos) {
        return sparseArray.get(pos);
    }

    /**
     * Runs when the pager discards a page: the position's entry is removed first so getView stops
     * returning it, then the view is detached according to its class.
     */
    @Override
    public void onDestroyItem(int pos, InfoBarItem bean, View view) {
        if(sparseArray!=null&&sparseArray.size()>0){
            sparseArray.remove(pos);
        }
        // PoiDetailInfoItemView pages stop both pending runnables and remove both listeners before
        // recycling; views of any class not listed here are only removed from the map.
        if(view instanceof PoiDetailInfoItemView){
            PoiDetailInfoItemView detailInfoItemView = (PoiDetailInfoItemView)view;
            detailInfoItemView.removeLazyRunn();
            detailInfoItemView.removeGetDetailRunn();
            detailInfoItemView.removeListener();
            detailInfoItemView.removeFlushDataListener();
            detailInfoItemView.recycleView();
        }else if(view instanceof BoobuzItemView){
            BoobuzItemView detailInfoItemView = (BoobuzItemView)view;
            detailInfoItemView.removeLazyRunn();
            detailInfoItemView.removeTrafficChangeListener();
            detailInfoItemView.recycleView();
        }else if(view instanceof ExperienceItemView){
            ExperienceItemView detailInfoItemView = (ExperienceItemView)view;
            detailInfoItemView.removeListener();
            detailInfoItemView.recycleView();
        }else if(view instanceof TripSharingItemView){
            TripSharingItemView detailInfoItemView = (TripSharingItemView)view;
            detailInfoItemView.recycleView();
        }
    }

    /**
     * Clears and nulls the map only when it holds entries; an empty map stays allocated. Once
     * nulled, calling this again throws on size(), so it should run once at teardown.
     */
    public void recycleView(){
        if(sparseArray.size()>0){
            for (int i = 0; i < sparseArray.size(); i++) {
                int position = sparseArray.keyAt(i);
                // 取得key值对应的value
                View object = sparseArray.get(position);
            }
            sparseArray.clear();
            sparseArray = null;
        }
    }

}
