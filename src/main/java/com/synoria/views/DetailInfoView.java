/*
 * Shows a map detail panel that pages through InfoBarItem entries in a DetailViewPager, or shows a
 * route-book view in the same layout instead. The inherited up/down layout moves the panel between
 * closed, middle-height and open states, and upAndDownListener then updates every page view the
 * DetailPagerAdapter has built for that state: icons, pager margin, header alpha, auto-play and
 * inner scroll parent. showDetail stores the list, the selected item and the callback, then
 * fillView builds the adapter; onPageSelected later moves currSelPos and mInfoItem to the new
 * page. Experience lists load more entries through ExperienceLogic: reaching the last page sends a
 * load-more event, and experienceListener appends the results. recycleChildView ends one detail
 * session, while recycleView tears down the whole view.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.ExperienceListener;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.logic.ExperienceLogic;
import com.synoria.map.MapActivity;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.RouteBookDetailClickBack;
import com.synoria.map.adapters.UpAndDownListener;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.adapters.DetailPagerAdapter;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.PoiDetailViews.TripSharingItemView;
import com.synoria.worldlist.R;

import java.util.List;

/**
 * Panel states and moves come from UpAndDownRelativeLayout, through the unqualified calls
 * getStatus, isShow, isShowMid, toggle, scrollToTop, scrollToMid, scrollToBottom, getShowMaxH and
 * getDefaultShowHeight. The class also listens to its own pager's page changes, so a swipe and a
 * setCurrentItem call both reach onPageSelected.
 */
public class DetailInfoView extends UpAndDownRelativeLayout implements
        ViewPager.OnPageChangeListener {
    private static final int SHOW_POI_MID = 6;

    /**
     * Items behind the pager. The same list object is handed to the adapter in fillView and again
     * in experienceListener, so its indices match page positions. It is set by showDetail and
     * nulled by recycleChildView and recycleView.
     */
    private List<InfoBarItem> mInfoList;
    /**
     * Item of the page currently treated as selected. It starts as showDetail's item and is
     * replaced in onPageSelected once the posted work runs. It is reported to detailSizeListener
     * and used for route-book navigation when there is no adapter.
     */
    private InfoBarItem mInfoItem;

    private DetailViewPager poiViewPager;
    private DetailPagerAdapter mPagerAdapter;
    /**
     * Outside listener that is told after this panel opens or closes. The open and close handlers
     * check it for null, so leaving it unset is allowed.
     */
    private UpAndDownListener openCloseListener;
    private View topDividerView;

    /**
     * Route-book view, inflated from the same layout as the pager. Its visibility decides
     * isRouteBookShow, which the open handler and recycleView consult before touching the detail
     * pages.
     */
    private RouteBookDetailView routbookView;

    private Context mContext;

    /**
     * Receives page selections, navigation clicks and route-item deletions. It is set by
     * showDetail or showRouteBook and cleared by recycleChildView.
     */
    private DetailViewCallBack detailCallback;

    /**
     * Host callbacks about size and open/close changes. Every call site checks it for null, and
     * recycleChildView clears it.
     */
    private DetailSizeChangeListener detailSizeListener;

    /**
     * Copy of the position last handled as selected. It is written by the open handler and by
     * onPageSelected.
     */
    private int prePosition = 0;

    /**
     * Index in mInfoList of the selected page. fillView sets it from indexOf(mInfoItem), which
     * gives -1 when the item is not in the list, and keeps the previous value when the list is
     * null or empty.
     */
    private int currSelPos;

    /**
     * When true, the open handler resets the current page to its top after a short delay, and then
     * clears the flag so the reset happens only once per showDetail.
     */
    private boolean isShowFull;

    /**
     * Whether header taps may move the panel. It is pushed to the parent with isSlide() and to
     * each page through the adapter.
     */
    private boolean isSlide;

    /**
     * Transport tool type, passed through to the adapter in fillView.
     */
    private int transToolType;

    String sourcecontent;

    WebView webView;

    /**
     * Receives load-more results from ExperienceLogic, with which initView registers it. It acts
     * only when a non-empty list is already shown and the event reports a successful load-more.
     * Incoming entries already in mInfoList (by List.contains, so by equals) are dropped from the
     * event's own list. The rest are appended, the adapter gets the grown list, and isLoading is
     * cleared so another load can start.
     */
    ExperienceListener experienceListener = new ExperienceListener() {

        @Override
        public void sendExperience(SendExperienceSuccessEvent successEvent) {
            if (successEvent != null && mInfoList != null && mInfoList.size() > 0 && successEvent.isLoadMoreSuccess()) {
                List<InfoBarItem> mInfoListTemp = successEvent.getmInfoList();
                // The loop both reads and shrinks mInfoListTemp, so its size is read anew on each
                // pass.
                for (int i = 0; i < mInfoListTemp.size(); i++) {
                    if (mInfoListTemp.get(i) != null) {
                        if (mInfoList.contains(mInfoListTemp.get(i))) {
                            mInfoListTemp.remove(i);
                            // Step back so the element that shifted into slot i is checked too.
                            // For incoming [A, B, C] with A and B already shown: removing A moves
                            // B to index 0, i-- makes the next pass check index 0 again, B is
                            // removed, and only C is left to append.
                            i--;
                        }
                    }
                }
                mInfoList.addAll(mInfoListTemp);
                // Passing the list again lets the adapter see the appended items and extend the
                // pager beyond the old last page.
                mPagerAdapter.setItems(mInfoList);
                // This is the only place the flag is cleared, and only on a successful load-more.
                // While it stays true, onPageSelected sends no further load-more request.
                isLoading = false;
            }
        }
    };

    /**
     * Reacts to the state changes that UpAndDownRelativeLayout reports; initView registers it with
     * setListener. onOpen handles the fully open state, onAssignHeight the middle state and
     * onClose the closed state. Each one updates the arrow image, notifies detailSizeListener and
     * openCloseListener, and walks every page the adapter currently holds, choosing the settings
     * by page type.
     */
    private UpAndDownListener upAndDownListener = new UpAndDownListener() {

        @Override
        public void onOpen() {
            // Clears the shared MapLogic.isRunn flag each time the panel opens fully.
            MapLogic.isRunn = false;
            // The top divider is hidden only while fully open. onAssignHeight and onClose show it
            // again.
            topDividerView.setVisibility(View.GONE);
            if (openCloseListener != null) {
                openCloseListener.onOpen();
            }

            if (detailSizeListener != null) {
                detailSizeListener.onOpen();
            }
            // The arrow lives in the inflated layout, so findViewById may return null; the null
            // check then skips the theme lookup.
            ImageView v = (ImageView) findViewById(R.id.up_down_hide_show_img);
            if (null != v) {
                TypedArray typed = ThemeChangeLogic
                        .getViewTyped((Activity) mContext);
                // The hide/show arrow switches to theme drawable panel_arrow_down when open and to
                // panel_arrow_up in the other states.
                v.setImageDrawable(typed.getDrawable(R.styleable.myView_panel_arrow_down));
                // Returns the TypedArray to the pool once its one drawable has been read. Reading
                // it after recycle is not allowed.
                typed.recycle();
                routbookView.Locate2LightItem();
            }
            if (routbookView != null) {
                routbookView.onOpen();
            }
            // Detail pages are adjusted only while the route book is hidden, because both live in
            // the same inflated layout.
            if (!isRouteBookShow() && mPagerAdapter != null) {
                // getViewList holds only the pages the adapter has built, keyed by position, so
                // keyAt gives the page index. Pages not built yet are not touched here.
                SparseArray<View> mViewList = mPagerAdapter.getViewList();
                int size = mViewList.size();
                for (int i = 0; i < size; i++) {
                    int pos = mViewList.keyAt(i);
                    View view = mPagerAdapter.getView(pos);
                    if (view != null) {
                        if (view instanceof DetailInfoItemView) {
                            DetailInfoItemView tempdetailInfoView = (DetailInfoItemView) view;
                            tempdetailInfoView.setDetailIconIsShow(true);
                            tempdetailInfoView
                                    .setHideImg(com.login.R.drawable.poi_hide_night);
                            // A top margin of 0 when fully open. The middle state and non-open
                            // page selection use 60dp instead.
                            tempdetailInfoView.setViewPagerMargTop(0, getShowMaxH());
                            // Only the selected page starts auto-play, loads its data at once
                            // (delay 0), runs its own onOpen and reports itself as the open
                            // detail. This page type reports its own InfoBarItem rather than
                            // mInfoItem.
                            if(currSelPos == pos){
                                tempdetailInfoView.startAutoPlayThread();  
                                tempdetailInfoView.lazyData(0);
                                 tempdetailInfoView.onOpen();
                                if (detailSizeListener != null) {
                                    detailSizeListener.onDetailOpen(tempdetailInfoView.getInfoBaritem());
                                }
                            }
                          
                            // A page scrolled less than 20dp has its header faded to alpha 0. A
                            // page scrolled further shows its back control instead.
                            if (tempdetailInfoView.getInnerScrollY() < Tools.dp2Px(
                                    mContext, 20)) {
                                tempdetailInfoView.setTopInfoAlpha(0, getStatus() == Status.MID);
                            } else {
                                tempdetailInfoView.setBackShow(true);
                            }
                           // Makes this panel the page's scroll parent while open. onAssignHeight
                           // and onClose remove it again.
                           tempdetailInfoView.setInnerScrollParent(DetailInfoView.this);
                           tempdetailInfoView.showBottomView(true);
                        } else if (view instanceof BoobuzItemView) {
                            BoobuzItemView snapTempdetailInfoView = (BoobuzItemView) view;
                            snapTempdetailInfoView.setDetailIconIsShow(true);
                            snapTempdetailInfoView.setHideImg(com.login.R.drawable.poi_hide_night);
                            // Same zero margin as for detail pages, measured against the panel's
                            // maximum height.
                            snapTempdetailInfoView.setViewPagerMargTop(0, getShowMaxH());
                            // For boobuz pages, onDetailOpen fires for the selected page only, and
                            // it reports mInfoItem instead of the page's own item.
                            if(currSelPos == pos){
                                snapTempdetailInfoView.startAutoPlayThread();  
                                snapTempdetailInfoView.lazyData(0);
                                if (detailSizeListener != null) {
                                    detailSizeListener.onDetailOpen(mInfoItem);
                                }
                            }
                           
                            if (snapTempdetailInfoView.getInnerScrollY() < Tools.dp2Px(
                                    mContext, 20)) {
                                // Same 20dp rule as for detail pages. In the else branch the
                                // country image is also hidden, and onAssignHeight and onClose
                                // show it again for pages scrolled that far.
                                snapTempdetailInfoView.setTopInfoAlpha(0, getStatus() == Status.MID);
                            } else {
                                snapTempdetailInfoView.setBackShow(true);
                                snapTempdetailInfoView.showCountryImg(false);
                            }
                            snapTempdetailInfoView.setInnerScrollParent(DetailInfoView.this);
                            // Boobuz pages use showBottom where the other page types use
                            // showBottomView.
                            snapTempdetailInfoView.showBottom(true);
                        } else if (view instanceof ExperienceItemView) {
                            ExperienceItemView tempdetailInfoView = (ExperienceItemView) view;
                            tempdetailInfoView.setDetailIconIsShow(true);
                            tempdetailInfoView.setHideImg(com.login.R.drawable.poi_hide_night);
                            tempdetailInfoView.setViewPagerMargTop(0, getShowMaxH());
                            // As with boobuz pages, the selected experience page reports
                            // mInfoItem, which onPageSelected keeps in step with the selected
                            // position.
                            if(currSelPos == pos){
                                tempdetailInfoView.startAutoPlayThread();  
                                tempdetailInfoView.lazyData(0);
                                if (detailSizeListener != null) {
                                    detailSizeListener.onDetailOpen(mInfoItem);
                                }
                                
                            }
                            
                          
                            if (tempdetailInfoView.getInnerScrollY() < Tools.dp2Px(
                                    mContext, 20)) {
                                tempdetailInfoView.setTopInfoAlpha(0, getStatus() == Status.MID);
                            } else {
                                tempdetailInfoView.setBackShow(true);
                            }
                            tempdetailInfoView.setInnerScrollParent(DetailInfoView.this);
                            tempdetailInfoView.showBottomView(true);
                        } else if (view instanceof TripSharingItemView) {
                       	 	// Trip-sharing pages skip setDetailIconIsShow and page-level onOpen,
                       	 	// and they get the same margin, auto-play, header and scroll-parent
                       	 	// handling as the others.
                       	 	TripSharingItemView tempdetailInfoView = (TripSharingItemView) view;
                       	 	tempdetailInfoView.setHideImg(com.login.R.drawable.poi_hide_night);
                       	 	tempdetailInfoView.setViewPagerMargTop(0, getShowMaxH());
                            if(currSelPos == pos){
                            	tempdetailInfoView.startAutoPlayThread();  
                           	 	tempdetailInfoView.lazyData(0);  
                                if (detailSizeListener != null) {
                                    detailSizeListener.onDetailOpen(mInfoItem);
                                }
                                
                            }
                            
                          
                            if (tempdetailInfoView.getInnerScrollY() < Tools.dp2Px(
                                    mContext, 20)) {
                                tempdetailInfoView.setTopInfoAlpha(0, getStatus() == Status.MID);
                            } else {
                                tempdetailInfoView.setBackShow(true);
                            }
                            tempdetailInfoView.setInnerScrollParent(DetailInfoView.this);
                            tempdetailInfoView.showBottomView(true);
                       }
                        // Written for every built page, so after the loop it equals currSelPos.
                        prePosition = currSelPos;
                    } else {
                        // Reached when the adapter's list holds a null entry for a key. With
                        // isShowFull set, the current page is reset after 50 ms instead.
                        if (isShowFull) {
                            // Delayed so the current page view exists before it is reset
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The page is looked up when the runnable runs, so it uses
                                    // currSelPos as it stands 50 ms later, not at posting time.
                                    View view = mPagerAdapter
                                            .getView(currSelPos);
                                    if (view != null) {
                                        if (view instanceof DetailInfoItemView) {
                                            final DetailInfoItemView tempdetailInfoView = (DetailInfoItemView) view;
                                            tempdetailInfoView.setHideImg(com.login.R.drawable.poi_hide_night);
                                            // Scrolls the page's inner content back to the top
                                            // before setting the open-state margin, so the header
                                            // alpha test below sees the reset scroll.
                                            tempdetailInfoView.scrollToTop(getShowMaxH());
                                            tempdetailInfoView.setViewPagerMargTop(0, getShowMaxH());
                                                                                                
                                            if (tempdetailInfoView.getInnerScrollY() < Tools.dp2Px(
                                                    mContext, 20)) {
                                                tempdetailInfoView.setTopInfoAlpha(0, getStatus() == Status.MID);
                                            }
                                        } else if(view instanceof BoobuzItemView) {
                                            final BoobuzItemView snapTempdetailInfoView = (BoobuzItemView) view;
                                            snapTempdetailInfoView.setHideImg(com.login.R.drawable.poi_hide_night);
                                            snapTempdetailInfoView.scrollToTop(getShowMaxH());
                                            snapTempdetailInfoView.setViewPagerMargTop(0, getShowMaxH());
                                            if (snapTempdetailInfoView.getInnerScrollY() < Tools.dp2Px(
                                                    mContext, 20)) {
                                                snapTempdetailInfoView.setTopInfoAlpha(0, getStatus() == Status.MID);
                                            }
                                        } else if (view instanceof ExperienceItemView) {
                                            final ExperienceItemView tempdetailInfoView = (ExperienceItemView) view;
                                            tempdetailInfoView.setHideImg(com.login.R.drawable.poi_hide_night);
                                            tempdetailInfoView.scrollToTop(getShowMaxH());
                                            tempdetailInfoView.setViewPagerMargTop(0, getShowMaxH());
                                            if (tempdetailInfoView.getInnerScrollY() < Tools.dp2Px(
                                                    mContext, 20)) {
                                                tempdetailInfoView.setTopInfoAlpha(0, getStatus() == Status.MID);
                                            }
                                        }
                                    }
                                }
                            }, 50);
                            // Cleared before the delayed reset runs, so further null entries in
                            // the same loop do not post it again.
                            isShowFull = false;
                        }
                    }
                }
            }
        }

        // Middle-height state. The hover button is hidden and the divider shown. Every built page
        // is scrolled to its top, given a 60dp pager margin, a faded header and the up arrow, and
        // detached as inner scroll parent. Auto-play keeps running here, unlike in onClose.
        @Override
        public void onAssignHeight(int newHeight) {
            if (detailSizeListener != null) {
                detailSizeListener.isShowHoverBtn(false, mInfoItem);
                detailSizeListener.onAssignHeight();
            }
            topDividerView.setVisibility(View.VISIBLE);

            // One TypedArray serves the whole loop and the arrow below, and it is recycled only
            // after both. A return added before the final recycle would leave it unreturned.
            final TypedArray typed = ThemeChangeLogic
                    .getViewTyped((Activity) mContext);
            if (mPagerAdapter != null) {
                SparseArray<View> mViewList = mPagerAdapter.getViewList();

                int size = mViewList.size();

                for (int i = 0; i < size; i++) {
                    int pos = mViewList.keyAt(i);
                    View view = mPagerAdapter.getView(pos);
                    if (view != null) {
                        if (view instanceof DetailInfoItemView) {
                            DetailInfoItemView tempdetailInfoView = (DetailInfoItemView) view;
                            tempdetailInfoView.scrollToTop(getShowMaxH());
                            tempdetailInfoView.setDetailIconIsShow(false);
                            tempdetailInfoView.startAutoPlayThread();  
                            tempdetailInfoView.setHideImg(typed.getDrawable(R.styleable.myView_panel_arrow_up));
                            // 60dp top margin in the middle state, against 0 when fully open.
                            tempdetailInfoView.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
                            tempdetailInfoView.setTopInfoAlpha(0, getStatus() == Status.MID);
                           
                            tempdetailInfoView.removeInnerScrollParent();
                            tempdetailInfoView.showBottomView(false);
                           
                        }  else if (view instanceof BoobuzItemView) {
                            BoobuzItemView snapTempdetailInfoView = (BoobuzItemView) view;
                            snapTempdetailInfoView.scrollToTop(getShowMaxH());
                            snapTempdetailInfoView.setDetailIconIsShow(false);
                            snapTempdetailInfoView.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
                            snapTempdetailInfoView.startAutoPlayThread();  
                            snapTempdetailInfoView.setHideImg(typed.getDrawable(R.styleable.myView_panel_arrow_up));
                            snapTempdetailInfoView.setTopInfoAlpha(0, getStatus() == Status.MID);
                            snapTempdetailInfoView.removeInnerScrollParent();
                            // The country image comes back only for a page scrolled at least 20dp,
                            // the same case in which onOpen hid it.
                            if(snapTempdetailInfoView.getInnerScrollY() >= Tools.dp2Px(mContext, 20)){
                                snapTempdetailInfoView.showCountryImg(true); 
                            }
                            
                            snapTempdetailInfoView.showBottom(false);
                            // For the selected boobuz page, its position string goes to
                            // changeBoobuzPosition, which may show a toast. When the page cannot
                            // show a position, a no-permission toast is shown instead.
                            if(currSelPos == pos){
                                if(snapTempdetailInfoView.isShowPosition()){
                                    String position = snapTempdetailInfoView.getPositionInformation();
                                    changeBoobuzPosition(position);
                                }else{
                                    Tools.showToast(com.login.R.string.sNoAuthorityToCheckLocation);
                                }
                            }
                        }else if (view instanceof ExperienceItemView) {
                            ExperienceItemView expItemView = (ExperienceItemView) view;
                            expItemView.scrollToTop(getShowMaxH());
                            expItemView.setDetailIconIsShow(false);
                            expItemView.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
                            expItemView.setTopInfoAlpha(0, getStatus() == Status.MID);
                            expItemView.startAutoPlayThread();
                            expItemView.setHideImg(typed.getDrawable(R.styleable.myView_panel_arrow_up));
                            // The header alpha is set twice for experience pages, and both calls
                            // pass the same values.
                            expItemView.setTopInfoAlpha(0, getStatus() == Status.MID);
                            expItemView.showBottomView(false);
                            expItemView.removeInnerScrollParent();
                            // The no-address toast is shown only for the selected experience page,
                            // so other built pages stay silent.
                            if (!expItemView.isHavePosition() && currSelPos == pos) {
                            	Tools.showToast(com.login.R.string.sMomentsNoAddress);
                            }
                        } else if (view instanceof TripSharingItemView) {
                        	TripSharingItemView expItemView = (TripSharingItemView) view;
                            expItemView.scrollToTop(getShowMaxH());
                            expItemView.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
                            expItemView.setTopInfoAlpha(0, getStatus() == Status.MID);
                            expItemView.startAutoPlayThread();
                            expItemView.setHideImg(typed.getDrawable(R.styleable.myView_panel_arrow_up));
                            expItemView.setTopInfoAlpha(0, getStatus() == Status.MID);
                            expItemView.showBottomView(false);
                            expItemView.removeInnerScrollParent();
                            // Trip-sharing pages get the same no-address toast rule as experience
                            // pages.
                            if (!expItemView.isHavePosition() && currSelPos == pos) {
                            	Tools.showToast(com.login.R.string.sMomentsNoAddress);
                            }
                        }
                        
                    }
                }
            }
            ImageView v = (ImageView) findViewById(R.id.up_down_hide_show_img);
            if (null != v) {
                // Both the middle and closed states show the up arrow. Only onOpen switches it to
                // the down arrow.
                v.setImageDrawable(typed.getDrawable(R.styleable.myView_panel_arrow_up));
            }
            typed.recycle();
        }

        // Closed state. The hosts are told first. Then every built page is scrolled to its top,
        // auto-play is stopped and the header is drawn fully opaque (alpha 255). Boobuz pages
        // repeat the position check, and experience pages the no-address toast, for the selected
        // page.
        @Override
        public void onClose() {
            if (topDividerView != null) {
                topDividerView.setVisibility(View.VISIBLE);
            }
            

            if (detailSizeListener != null) {
                // Reports mInfoItem as closed before the generic onClose, so the host sees which
                // item closed.
                detailSizeListener.onDetailClose(mInfoItem);
                detailSizeListener.onClose();
            }
            if (openCloseListener != null) {
                openCloseListener.onClose();
            }
            final TypedArray typed = ThemeChangeLogic
                    .getViewTyped((Activity) mContext);
            if (mPagerAdapter != null) {
                SparseArray<View> viewList = mPagerAdapter.getViewList();

                int size = viewList.size();

                for (int i = 0; i < size; i++) {
                    int pos = viewList.keyAt(i);
                    View view = mPagerAdapter.getView(pos);
                    if (view != null) {
                        if (view instanceof DetailInfoItemView) {
                            DetailInfoItemView tempdetailInfoView = (DetailInfoItemView) view;
                            tempdetailInfoView.scrollToTop(getShowMaxH());
                            tempdetailInfoView
                                    .setIsShowPoiBottomInfoView(getDefaultShowHeight() == 160);
                            tempdetailInfoView.setDetailIconIsShow(false);
                            // Stopping auto-play on close balances the startAutoPlayThread calls
                            // made on open and on page selection.
                            tempdetailInfoView.stopAutoPlayThread();  
                            tempdetailInfoView.setHideImg(typed.getDrawable(R.styleable.myView_panel_arrow_up));
                            // Alpha 255 makes the header fully visible in the closed state.
                            // onSizeChanged fades it between this value and 0 as the panel grows.
                            tempdetailInfoView.setTopInfoAlpha(255, getStatus() == Status.MID);
                            tempdetailInfoView.removeInnerScrollParent();
                            tempdetailInfoView.showBottomView(false);
                        } else if (view instanceof BoobuzItemView) {
                            BoobuzItemView snapTempdetailInfoView = (BoobuzItemView) view;
                            snapTempdetailInfoView.scrollToTop(getShowMaxH());
                            snapTempdetailInfoView.setIsShowPoiBottomInfoView(getDefaultShowHeight() == 160);
                            snapTempdetailInfoView.setDetailIconIsShow(false);
                            snapTempdetailInfoView.stopAutoPlayThread();  
                            snapTempdetailInfoView.setHideImg(typed.getDrawable(R.styleable.myView_panel_arrow_up));
                            snapTempdetailInfoView.setTopInfoAlpha(255, getStatus() == Status.MID);
                            snapTempdetailInfoView.removeInnerScrollParent();
                            if(snapTempdetailInfoView.getInnerScrollY() >= Tools.dp2Px(mContext, 20)){
                            	snapTempdetailInfoView.showCountryImg(true); 
                            }
                            
                            snapTempdetailInfoView.showBottom(false);
                            if(currSelPos == pos){
                                if(snapTempdetailInfoView.isShowPosition()){
                                    String position = snapTempdetailInfoView.getPositionInformation();
                                    changeBoobuzPosition(position);
                                }else{
                                    Tools.showToast(com.login.R.string.sNoAuthorityToCheckLocation);
                                }
                            }
                        }else if (view instanceof ExperienceItemView) {
                            ExperienceItemView expItemView = (ExperienceItemView) view;
                            expItemView.scrollToTop(getShowMaxH());
                            expItemView.setIsShowPoiBottomInfoView(getDefaultShowHeight() == 160);
                            expItemView.setTopInfoAlpha(255, getStatus() == Status.MID);
                            expItemView.setDetailIconIsShow(false);
                            expItemView.stopAutoPlayThread();  
                            expItemView.setHideImg(typed.getDrawable(R.styleable.myView_panel_arrow_up));
                            expItemView.showBottomView(false);
                            expItemView.removeInnerScrollParent();
                            if (!expItemView.isHavePosition() && currSelPos == pos) {
                            	Tools.showToast(com.login.R.string.sMomentsNoAddress);
                            }
                        } else if (view instanceof TripSharingItemView) {
                        	// Trip-sharing pages get only the scroll, alpha, auto-play, arrow,
                        	// bottom-view and scroll-parent changes on close.
                        	TripSharingItemView expItemView = (TripSharingItemView) view;
                            expItemView.scrollToTop(getShowMaxH());
                            expItemView.setTopInfoAlpha(255, getStatus() == Status.MID);
                            expItemView.stopAutoPlayThread();  
                            expItemView.setHideImg(typed.getDrawable(R.styleable.myView_panel_arrow_up));
                            expItemView.showBottomView(false);
                            expItemView.removeInnerScrollParent();
                        }
                    }
                }
            }
            ImageView v = (ImageView) findViewById(R.id.up_down_hide_show_img);
            if (null != v) {
                v.setImageDrawable(typed.getDrawable(R.styleable.myView_panel_arrow_up));
            }
            // The route book is told to close after the pages and the arrow are updated.
            if (routbookView != null) {
                routbookView.onClose();
            }
            typed.recycle();
        }
    };

    /**
     * Click handler given to every page through the adapter. Header-area ids move the panel, and
     * the two slide-button ids page left or right.
     */
    private DetailInfoItemView.DetailItemClickListener detailItemClickListener = new DetailInfoItemView.DetailItemClickListener() {

        @Override
        public void onClick(int id) {
            if (id == R.id.top_fl || id == R.id.detail_TextView || id == R.id.hide_img
                    || id == R.id.poi_title || id == R.id.poi_img_bg
                    || id == R.id.poi_img || id == R.id.layout_bottom_position || id == R.id.boobuz_user_img || id == R.id.top_content_layout) {
                // On the map screen, auto-rotation and the heli mode are paused before the panel
                // moves. Any exception from those calls is swallowed, so the tap still moves the
                // panel.
                if (mContext instanceof MapActivity) {
                    try {
                        MapActivity mapActivity = (MapActivity) mContext;
                        mapActivity.stopAutoRotation();
                        mapActivity.pauseHeliMode();
                    } catch (Exception e) {
                    }

                }

                // Panel moves happen only when sliding is allowed. With assign-height support, the
                // panel steps through heights compared with the middle height; without it, toggle
                // switches between open and closed.
                if (isSlide) {
                    if(isSupportAssignHeight()){
                        // With the route book showing, header taps do nothing here; the route
                        // book's own title click toggles the panel through routeClick.
                        if(!isRouteBookShow()){
                        	int height = Tools.dp2Px(mContext,
                                    Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
                            // With a middle height of H px: a taller panel drops to the bottom
                            // when the default height is 160, otherwise back to H; a panel at
                            // exactly H goes to the top; a shorter one rises to H. With a default
                            // of 160, repeated taps therefore cycle bottom, mid, top, bottom.
                            if (getHeight() > height) {
                            	if(getDefaultShowHeight() == 160){
                            		scrollToBottom();
                            	}else{
                            		scrollToMid(Tools.dp2Px(mContext, Constant.POI_DEFAULT_SHOW_HEIGHT_MID));
                            	}
                            	
                            } else if (getHeight() == height) {
                                scrollToTop();
                            } else if(getHeight() < height){
                            	scrollToMid(Tools.dp2Px(mContext, Constant.POI_DEFAULT_SHOW_HEIGHT_MID));
                            }
                        }
                    }else{
                        toggle();
                    }
                }

            } else if (id == R.id.detail_slide_left_button) {
                // Paging left stops at the first page.
                if (currSelPos != 0) {
                    poiViewPager.setCurrentItem(currSelPos - 1);
                }
            } else if (id == R.id.detail_slide_right_button) {
                // Paging right stops at the last list entry. mInfoList must be set here, as it is
                // after showDetail.
                if (currSelPos != mInfoList.size() - 1) {
                    poiViewPager.setCurrentItem(currSelPos + 1);
                }
            }
        }
    };

    /**
     * Deletes a route-book item. CTopWnd.DeleteRoadBookItem runs on
     * CommonApplication.zorroHandler. On success the panel is hidden and detailCallback is told.
     * On failure SHOW_TOAST goes to mHanler, whose looper shows the toast.
     */
    private ClickCallBack routebookItemDelCallback = new ClickCallBack() {

        @Override
        public void onCallBack(final int pos) {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    boolean isSuccess = CTopWnd.DeleteRoadBookItem(pos);
                    if(isSuccess){
                        hideView();
                        detailCallback.routeItemDel(isSuccess);
                    }else{
                        mHanler.sendEmptyMessage(SHOW_TOAST);
                    }
                }
            });
        }

    };

    /**
     * Handles clicks from the route-book view. The title ids toggle the panel, and the navigation
     * id sends the selected page's item to detailCallback, or mInfoItem when there is no adapter.
     * The delete and ll_analog_navi ids are forwarded to detailCallback.
     */
    private RouteBookDetailClickBack routeClick = new RouteBookDetailClickBack() {

        @Override
        public void onClickCallBack(int id) {
            if (id == R.id.ll_title || id == R.id.subway_route_title_view) {
                toggle();
            } else if (id == R.id.ll_navi) {
                if (detailCallback != null && mPagerAdapter != null) {
                    // The selected page is found by currSelPos, so navigation uses the page shown
                    // at the time of the click.
                    View view = mPagerAdapter.getView(currSelPos);
                    if (view instanceof BoobuzItemView) {
                        BoobuzItemView temp = (BoobuzItemView) view;
                     
                        detailCallback.onClick(R.id.ll_navi,
                        		temp.getInfoBaritem());
                    } else if (view instanceof DetailInfoItemView) {
                        DetailInfoItemView temp = (DetailInfoItemView) view;
                        detailCallback.onClick(R.id.ll_navi,
                                temp.getInfoBaritem());
                    } else if (view instanceof ExperienceItemView) {
                        ExperienceItemView temp = (ExperienceItemView) view;
                        detailCallback.onClick(R.id.ll_navi,
                                temp.getInfoBaritem());
                    } else if (view instanceof TripSharingItemView) {
                    	TripSharingItemView temp = (TripSharingItemView) view;
                    }

                } else if (detailCallback != null) {
                    detailCallback.onClick(R.id.ll_navi, mInfoItem);
                }
            } else if (id == R.id.ll_del_route) {
                if (detailCallback != null) {
                    // The delete click carries 0 rather than an item, so the receiver gets no item
                    // for it.
                    detailCallback.onClick(R.id.ll_del_route, 0);
                }
            } else if (id == R.id.ll_analog_navi) {
                if (detailCallback != null) {
                    detailCallback.onClick(R.id.ll_analog_navi, mInfoItem);
                }
            }

        }
    };
    /**
     * True while a load-more request for experience pages is pending. onPageSelected sets it when
     * sending the request, and experienceListener clears it on success.
     */
    private boolean isLoading = false;

    /**
     * Theme lookups cast mContext to Activity, so this view has to be built with an Activity
     * context.
     */
    public DetailInfoView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public DetailInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private LayoutInflater mInflater;

    /**
     * Inflates detail_layout without a parent and adds it as this view's child. It wires the pager
     * and the route book back to this panel, registers the state listener and subscribes to
     * ExperienceLogic. recycleView later undoes the subscription.
     */
    private void initView() {
        mInflater = LayoutInflater.from(getContext());
        View contentView = mInflater.inflate(R.layout.detail_layout, null);
        topDividerView = contentView.findViewById(R.id.top_divider);
        poiViewPager = (DetailViewPager) contentView
                .findViewById(R.id.poiinfo_viewpager);
        // Lets the pager and the route book reach this panel, so their gestures can drive its
        // up/down state.
        poiViewPager.setUpAndDownView(this);

        routbookView = (RouteBookDetailView) contentView
                .findViewById(R.id.routebook_detailview);
        routbookView.setUpAndDownView(this);
        // Page changes come back to onPageSelected in this class.
        poiViewPager.setOnPageChangeListener(this);
        setListener(upAndDownListener);
        addView(contentView);
        ExperienceLogic.getInstance().addExperienceListener(experienceListener);
    }

    public void setOpenCloseListener(UpAndDownListener listener) {
        this.openCloseListener = listener;
    }

    /**
     * Ends one detail session but keeps the view usable for the next showDetail. Every built page
     * is recycled, then the adapter, and the session fields and listeners are cleared and the
     * pager emptied. It does nothing when there is no adapter. The ExperienceLogic subscription
     * stays, unlike in recycleView.
     */
    public void recycleChildView() {
        if (mPagerAdapter != null) {
            if(detailSizeListener != null){
                // The top map-mode button is hidden before the pages go.
                detailSizeListener.isShowTopMapModBtn(false);
            }
            SparseArray<View> mViewList = mPagerAdapter.getViewList();

            if (mViewList != null && mViewList.size() > 0) {
                int size = mViewList.size();
                for (int i = 0; i < size; i++) {
                    int pos = mViewList.keyAt(i);
                    View view = mViewList.get(pos);
                    if (view != null) {
                        if (view instanceof DetailInfoItemView) {
                            DetailInfoItemView tempdetailInfoView = (DetailInfoItemView) view;
                            tempdetailInfoView.recycleView();
                        } else if (view instanceof BoobuzItemView) {
                            BoobuzItemView boobuzInfoView = (BoobuzItemView) view;
                            boobuzInfoView.recycleView();
                        } else if (view instanceof ExperienceItemView) {
                            ExperienceItemView footprintItemView = (ExperienceItemView) view;
                            footprintItemView.recycleView();
                        } else if (view instanceof TripSharingItemView) {
                        	TripSharingItemView footprintItemView = (TripSharingItemView) view;
                        	footprintItemView.recycleView();
                        }
                    }
                }
            }
            // The adapter is recycled only after its pages, because its view list is read in the
            // loop above.
            mPagerAdapter.recycleView();
            mInfoList = null;
            mInfoItem = null;
            mPagerAdapter = null;
            detailCallback = null;
            detailSizeListener = null;
            poiViewPager.removeAllViews();
            // Detaching the adapter ensures the pager asks nothing of the recycled adapter.
            poiViewPager.setAdapter(null);
        }
    }

    /**
     * Full teardown. It unsubscribes from ExperienceLogic first, recycles the pages and the route
     * book, then nulls the listeners, mHanler, the pager and the route view. Methods that use
     * routbookView, poiViewPager or mHanler without a null check must not be called after this.
     */
    public void recycleView() {
        ExperienceLogic.getInstance().removeRecListener(experienceListener);
        if (mPagerAdapter != null) {
            SparseArray<View> mViewList = mPagerAdapter.getViewList();

            if (mViewList != null && mViewList.size() > 0) {
                int size = mViewList.size();
                for (int i = 0; i < size; i++) {
                    int pos = mViewList.keyAt(i);
                    View view = mViewList.get(pos);
                    if (view != null) {
                        if (view instanceof DetailInfoItemView) {
                            DetailInfoItemView tempdetailInfoView = (DetailInfoItemView) view;
                            tempdetailInfoView.recycleView();
                        } else if (view instanceof BoobuzItemView) {
                            BoobuzItemView boobuzInfoView = (BoobuzItemView) view;
                            boobuzInfoView.recycleView();
                        } else if (view instanceof ExperienceItemView) {
                            ExperienceItemView footprintItemView = (ExperienceItemView) view;
                            footprintItemView.recycleView();
                        } else if (view instanceof TripSharingItemView) {
                        	TripSharingItemView footprintItemView = (TripSharingItemView) view;
                        	footprintItemView.recycleView();
                        }
                    }
                }
            }
            // The route book is recycled only when it is visible, and only inside this adapter
            // block.
            if (isRouteBookShow()) {
                routbookView.recycleRouteBook();
            }
            mPagerAdapter.recycleView();
            mPagerAdapter = null;
        }

        if (routbookView != null) {
            routbookView.removeAllViews();
            routbookView = null;
        }

        routebookItemDelCallback = null;
        routeClick = null;
        topDividerView = null;
        mHanler = null;
        upAndDownListener = null;
        detailItemClickListener = null;
        routebookItemDelCallback = null;
        experienceListener = null;

        if (poiViewPager != null) {
            poiViewPager.removeAllViews();
            poiViewPager = null;
        }

        mInfoList = null;
        mInfoItem = null;
        routeClick = null;
        // Removes the inflated layout that initView added.
        removeAllViews();
    }

    /**
     * Resets the middle height to POI_DEFAULT_SHOW_HEIGHT_MID. Then, for each built page, a 10 ms
     * delayed task is posted that calls initViewP with width w and the maximum height. Only the
     * selected page loads data: always in portrait, and in landscape only while isShow() is true.
     */
    public void setPicH(final int w) {
        setMidHeight(Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
        if (mPagerAdapter != null) {
            SparseArray<View> mViewList = mPagerAdapter.getViewList();

            if (mViewList != null && mViewList.size() > 0) {
                int size = mViewList.size();
                for (int i = 0; i < size; i++) {
                    final int pos = mViewList.keyAt(i);
                    final View view = mViewList.get(pos);
                    if (view != null) {
                        // pos and view are final copies, so each posted task handles its own page
                        // even though the loop goes on.
                        mHanler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (view instanceof DetailInfoItemView) {
                                    DetailInfoItemView tempdetailInfoView = (DetailInfoItemView) view;
                                    tempdetailInfoView.initViewP(w,getShowMaxH());
                                    // The orientation is read when the task runs, not when it is
                                    // posted.
                                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        if(currSelPos == pos){
                                        	tempdetailInfoView.lazyData(0);
                                        }
                                    } else {
                                        if (isShow() && currSelPos == pos) {
                                        	tempdetailInfoView.lazyData(0);
                                        }
                                    }
                                } else if (view instanceof BoobuzItemView) {
                                    BoobuzItemView tempdetailInfoView = (BoobuzItemView) view;
                                    tempdetailInfoView.initViewP(w,getShowMaxH());
                                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        if(currSelPos == pos){
                                        	tempdetailInfoView.lazyData(0);
                                        }
                                    } else {
                                        if (isShow() && currSelPos == pos) {
                                        	tempdetailInfoView.lazyData(0);
                                        }
                                    }
                                }else if (view instanceof ExperienceItemView) {
                                    ExperienceItemView tempdetailInfoView = (ExperienceItemView) view;
                                    tempdetailInfoView.initViewP(w,getShowMaxH());
                                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        if(currSelPos == pos){
                                        	tempdetailInfoView.lazyData(0);
                                        }
                                    } else {
                                        if (isShow() && currSelPos == pos) {
                                        	tempdetailInfoView.lazyData(0);
                                        }
                                    }
                                } else if (view instanceof TripSharingItemView) {
                                	TripSharingItemView tempdetailInfoView = (TripSharingItemView) view;
                                	tempdetailInfoView.initViewP(w,getShowMaxH());
                                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        if(currSelPos == pos){
                                        	tempdetailInfoView.lazyData(0);
                                        }
                                    } else {
                                        if (isShow() && currSelPos == pos) {
                                        	tempdetailInfoView.lazyData(0);
                                        }
                                    }
                                }
                            }

                        }, 10);
                    }
                }
            }
        }
    }
    
    /**
     * Parses a semicolon-separated string of exactly six fields: [0] integer flag, [1] story
     * marker, [2] x and [3] y as floats, [4] show marker, [5] avatar. Other field counts are
     * ignored. When field 1 is not "0" and the flag is 1, 2 or 3, a zero x or y with field 4 equal
     * to "true" shows a toast chosen by the flag.
     */
    public void changeBoobuzPosition(String position){
        String[] boobuzInfor = position.split(";");
        if (boobuzInfor != null && boobuzInfor.length == 6) {
            String userAvater = boobuzInfor[5];
            // The flag is parsed outside the try, so a non-numeric first field throws to the
            // caller. Float parse errors below are caught and end the method silently.
            int flag = Integer.parseInt(boobuzInfor[0]);
            String isStory = boobuzInfor[1];
            try {
                String x = boobuzInfor[2];
                String y = boobuzInfor[3];
                String isShow = boobuzInfor[4];
                Float m_fx = Float.parseFloat(x);
                Float m_fy = Float.parseFloat(y);
                if (!isStory.equals("0")) {
                    // Example: "2;1;0;3.5;true;a" gives flag 2, x 0 and show "true", which shows
                    // the invisible-user toast.
                    if (flag == 2) {
                        if ((m_fx != 0 && m_fy != 0)) {

                        } else if ((m_fx == 0 || m_fy == 0)
                                && isShow.equals("true")) {
                            Toast.makeText(
                                    SynoriaApplication.getInstance(),
                                    com.login.R.string.sBoobuzInvisible,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (flag == 1) {
                        // Example: "1;1;4.0;0;true;a" gives y 0, which shows the get-position
                        // toast. The same string with "false" in field 4 shows nothing.
                        if ((m_fx == 0 || m_fy == 0)
                                && isShow.equals("true")) {
                            Toast.makeText(
                                    SynoriaApplication.getInstance(),
                                    com.login.R.string.sGetboobuzPosition,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (flag == 3) {
                        if ((m_fx == 0 || m_fy == 0)
                                && isShow.equals("true")) {
                            Toast.makeText(
                                    SynoriaApplication.getInstance(),
                                    com.login.R.string.sGetboobuzPositionFail,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            } catch (Exception e) {
            }

        }
    }

    /**
     * Starts a detail session. It stores the list, the selected item and the callback, and pushes
     * the slide and full-open flags to the parent through isSlide and isOnce. fillView then builds
     * the pages. The flags must be stored before fillView, because the adapter takes isSlide and
     * transToolType from the fields.
     */
    public void showDetail(List<InfoBarItem> infoList, InfoBarItem infoItem,
                           DetailViewCallBack listener, boolean isShowFull, boolean isSlide,
                           int transToolType) {
        detailCallback = listener;
        mInfoList = infoList;
        mInfoItem = infoItem;
        this.isShowFull = isShowFull;
        this.isSlide = isSlide;
        this.transToolType = transToolType;
        isSlide(isSlide);
        isOnce(false, isShowFull);
        if (!isShowFull
                && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        }

        fillView();

        if (detailSizeListener != null) {
            // In landscape the top map-mode button is shown only when the panel is not opening
            // full. The portrait state of that button is not changed here.
            if (mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                detailSizeListener.isShowTopMapModBtn(isShowFull ? false : true);
            }
        }

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    public void setDetailSizeChangeListener(DetailSizeChangeListener listener) {
        detailSizeListener = listener;
    }

    /**
     * Message code that mHanler turns into the route-deletion failure toast.
     */
    private final static int SHOW_TOAST = 5;

    /**
     * Created with the looper of the thread that builds this view. It shows the route-deletion
     * failure toast when SHOW_TOAST arrives from the zorroHandler task, and it also runs setPicH's
     * delayed page setup.
     */
    Handler mHanler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SHOW_TOAST:
                    Toast.makeText(mContext, com.login.R.string.sCheckPathOptionNotCar,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Does nothing without mInfoItem. Otherwise it builds a fresh adapter over mInfoList starting
     * at currSelPos and selects that page, replacing any earlier adapter.
     */
    private void fillView() {
        if (mInfoItem != null) {
            if (mInfoList != null && mInfoList.size() > 0) {
                currSelPos = mInfoList.indexOf(mInfoItem);
            }
            mPagerAdapter = new DetailPagerAdapter(mContext, mInfoList,
                    detailCallback, detailItemClickListener, this, currSelPos,
                    isSlide, transToolType, poiViewPager);
            poiViewPager.setAdapter(mPagerAdapter);
            poiViewPager.setCurrentItem(currSelPos);
            
            if(mInfoList != null && mInfoList.size() > 0 ){
            	// When the first item's m_OrigPoitype is 903 and the starting page is the last
            	// one, a load-more event is sent at once so paging can go past it, unless a load
            	// is pending or that item came from a notification. Unlike onPageSelected, this
            	// path sets neither isLoading nor the user string.
            	if(mInfoList.get(0).m_OrigPoitype == 903){
			            if(currSelPos == mInfoList.size() - 1  && !isLoading && !mInfoList.get(currSelPos).isClickNotification ){
			                SendExperienceSuccessEvent successEvent = new SendExperienceSuccessEvent();
			                successEvent.setLoadMore(true);
			                ExperienceLogic.getInstance().notificationChange(successEvent);
			        	}
            	}
            }

            // The starting page may not be built yet, in which case getView returns null and no
            // page is marked as displaying.
            View view = mPagerAdapter.getView(currSelPos);
            if(view != null){
                if (view instanceof BoobuzItemView) {
                    BoobuzItemView tempdetailInfoView = (BoobuzItemView) view;
                    tempdetailInfoView.setDisplayingStatus(true);
                }else if (view instanceof ExperienceItemView) {
                    ExperienceItemView tempdetailInfoView = (ExperienceItemView) view;
                    tempdetailInfoView.setDisplayingStatus(true);
                }else if(view instanceof DetailInfoItemView){
                    DetailInfoItemView tempdetailInfoView = (DetailInfoItemView) view;
                    tempdetailInfoView.setDisplayingStatus(true);
                }
            }
        }
    }

    public void setRoutbookViewJump(boolean isJumpSubwayNav) {
        if (routbookView != null) {
            routbookView.setIsJumpSubwayNav(isJumpSubwayNav);
        }
    }

    /**
     * Applies the theme's detail_top_bg color, white when the attribute is missing, to the route
     * book, and hands the same TypedArray on for its other day/night settings.
     */
    public void routeBookDayNight() {
        final TypedArray typed = ThemeChangeLogic
                .getViewTyped((Activity) mContext);
        routbookView.setBackgroundColor(typed.getColor(R.styleable.myView_detail_top_bg, Color.WHITE));
        routbookView.roadbookDayNight(typed);
    }

    /**
     * Callbacks to the hosting screen about panel size and the detail shown: open, close and
     * middle transitions, the hover and top map-mode buttons, and which item opened or closed.
     */
    public interface DetailSizeChangeListener {
        public void onOpen();

        public void onClose();

        public void onAssignHeight();

        public void isShowHoverBtn(boolean flag, InfoBarItem infoItemCur);

        public void onDetailOpen(InfoBarItem infoItemCur);

        public void onDetailClose(InfoBarItem infoItemCur);

        public void isShowTopMapModBtn(boolean flag);
    }

    public InfoBarItem getCurrInfoItem() {
        return mInfoItem;
    }

    /**
     * Copies the new coordinates into the matching list entry, found by equals through indexOf,
     * and into mInfoItem. All other fields are left as they are, and an item not in the list
     * updates only mInfoItem.
     */
    public void changeInfoItem(InfoBarItem mInfoBarItem) {
        if (mInfoList != null && mInfoList.size() > 0) {
            int position = mInfoList.indexOf(mInfoBarItem);
            if (position != -1 && position < mInfoList.size()) {
                mInfoList.get(position).m_fx = mInfoBarItem.m_fx;
                mInfoList.get(position).m_fy = mInfoBarItem.m_fy;
            }
        }

        if (mInfoItem != null) {
            // When mInfoItem is the same object as the list entry, it simply receives the same
            // values twice.
            mInfoItem.m_fx = mInfoBarItem.m_fx;
            mInfoItem.m_fy = mInfoBarItem.m_fy;
        }
    }

    public void setRouteTextLanguage() {
        routbookView.setTextLanguage();
    }

    /**
     * Switches the panel to route-book mode. It hides any detail shown, allows sliding, turns off
     * assign-height support so taps only toggle, hides the map-mode button, refills the route view
     * and makes it visible.
     */
    public void showRouteBook(DetailViewCallBack detailCallback, int transToolType) {
        this.detailCallback = detailCallback;
        if (isShow()) {
            hideView();
        }
        isSlide(true);
        setIsSupportAssignHeight(false);

        if (detailSizeListener != null) {
            detailSizeListener.isShowTopMapModBtn(false);
        }
        // Hidden while refilled and shown afterwards, so isRouteBookShow reads false during
        // showRouteDetail.
        routbookView.setVisibility(View.GONE);
        routbookView.showRouteDetail(routeClick, routebookItemDelCallback,
                transToolType, this);
        routbookView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the route book before hiding the panel, so the close handler already sees
     * isRouteBookShow as false.
     */
    public void hideRouteBook() {
        routbookView.setVisibility(View.GONE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
        hideView();
    }

    /**
     * Route-book mode is decided purely by visibility. routbookView has to be set, so this must
     * not run after recycleView.
     */
    public boolean isRouteBookShow() {
        return routbookView.getVisibility() == View.VISIBLE;
    }

    /**
     * isShown also requires every ancestor to be visible, so nothing changes while the panel
     * itself is hidden.
     */
    public void changeRouteBookLightItem() {
        if (routbookView != null && routbookView.isShown()) {
            routbookView.changeHightLightItem();

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * Marks the new page as the adapter's primary item at once, then posts the rest to a Handler
     * on this thread. Until the posted work runs, currSelPos and mInfoItem still describe the old
     * page. That work reports the selection, stops auto-play on every other built page, sets up
     * the new page for the current panel state, clears the displaying flag on its neighbours, and
     * finally moves the selection fields.
     */
    @Override
    public void onPageSelected(final int position) {
        final SparseArray<View> viewList = mPagerAdapter.getViewList();
        mPagerAdapter.setPrimaryItem(viewList.get(position), position, "");

        new Handler().post(new Runnable() {

            @Override
            public void run() {
                // Skips the work when recycleChildView cleared the adapter before the post ran.
                if(mPagerAdapter != null){
                    detailCallback.onPageSelected(position,
                            mInfoList.get(position));

                    View view = mPagerAdapter.getView(position);
                    if(view != null){
                        if (view instanceof DetailInfoItemView) {
                            DetailInfoItemView tempdetailInfoView = (DetailInfoItemView) view;
                            removeRunnable(tempdetailInfoView);
                            // Fully open: the page is reset to its top, auto-play starts and data
                            // loads after 500 ms. In any other state the page gets the 60dp margin
                            // and loads data only in portrait.
                            if (isShow()) {
                                tempdetailInfoView.scrollToTop(getShowMaxH());
                                tempdetailInfoView.startAutoPlayThread();  
                                tempdetailInfoView.lazyData(500);
                            } else {
                                if (isShowMid()) {
                                    tempdetailInfoView.setIsShowPoiBottomInfoView(false);
                                }
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                	tempdetailInfoView.lazyData(500);
                                }
                                tempdetailInfoView.startAutoPlayThread();  
                                tempdetailInfoView.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
                            }
                            tempdetailInfoView.setDisplayingStatus(true);
                            // Only the immediate neighbours are marked as not displaying. A jump
                            // of several pages with setCurrentItem leaves the old page's flag as
                            // it was.
                            if (position - 1 >= 0 && position - 1 < mPagerAdapter.getCount()) {
                                DetailInfoItemView tempdetailInfoView1 = (DetailInfoItemView) mPagerAdapter
                                        .getView(position - 1);
                                if (tempdetailInfoView1 != null) {
                                    tempdetailInfoView1.setDisplayingStatus(false);
                                }
                            }
                            if (position + 1 > 0 && position + 1 < mPagerAdapter.getCount()) {
                                DetailInfoItemView tempdetailInfoView2 = (DetailInfoItemView) mPagerAdapter
                                        .getView(position + 1);
                                if (tempdetailInfoView2 != null) {
                                    tempdetailInfoView2.setDisplayingStatus(false);
                                }
                            }

                        } else if (view instanceof BoobuzItemView) {
                            BoobuzItemView tempdetailInfoView = (BoobuzItemView) view;
                            // Boobuz and experience pages clear their notice first, before any
                            // other setup.
                            tempdetailInfoView.cancelNoticAndToReaded();
                            removeRunnable(tempdetailInfoView);
                            if (isShow()) {
                                tempdetailInfoView.scrollToTop(getShowMaxH());
                                tempdetailInfoView.startAutoPlayThread();  
                                // Boobuz pages load after 300 ms when fully open and after 500 ms
                                // otherwise.
                                tempdetailInfoView.lazyData(300);
                            } else {
                                if (isShowMid()) {
                                    tempdetailInfoView.setIsShowPoiBottomInfoView(false);
                                }
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                	tempdetailInfoView.lazyData(500);
                                }
                                tempdetailInfoView.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
                                // Outside the open state, the selected boobuz page's position is
                                // checked as in onAssignHeight, but with a not-set toast when no
                                // position can be shown.
                                if (tempdetailInfoView.isShowPosition()) {
                                    String position = tempdetailInfoView.getPositionInformation();
                                    changeBoobuzPosition(position);
                                } else {
                                    Tools.showToast(com.login.R.string.sNotSet);
                                }
                            }

                            tempdetailInfoView.setDisplayingStatus(true);
                            if (position - 1 >= 0 && position - 1 < mPagerAdapter.getCount()) {
                                BoobuzItemView tempdetailInfoView1 = (BoobuzItemView) mPagerAdapter
                                        .getView(position - 1);
                                if (tempdetailInfoView1 != null) {
                                    tempdetailInfoView1.setDisplayingStatus(false);
                                }
                            }
                            if (position + 1 > 0 && position + 1 < mPagerAdapter.getCount()) {
                                BoobuzItemView tempdetailInfoView2 = (BoobuzItemView) mPagerAdapter
                                        .getView(position + 1);
                                if (tempdetailInfoView2 != null) {
                                    tempdetailInfoView2.setDisplayingStatus(false);
                                }
                            }
                        }  else if (view instanceof ExperienceItemView) {
                            ExperienceItemView tempdetailInfoView = (ExperienceItemView) view;
                            tempdetailInfoView.cancelNoticAndToReaded();
                            tempdetailInfoView.scrollToTop(getShowMaxH());
                            removeRunnable(tempdetailInfoView);
                            if (isShow()) {
                                tempdetailInfoView.startAutoPlayThread();
                                tempdetailInfoView.lazyData(300);
                            } else if (isShowMid()) {
                                tempdetailInfoView.setIsShowPoiBottomInfoView(false);
                            }
                            boolean havePosition = tempdetailInfoView.isHavePosition();
                            // The no-address toast appears only when the panel is not fully open.
                            if (!havePosition && !isShow()) {
                            	Tools.showToast(com.login.R.string.sMomentsNoAddress);
                            }
                            
                            // Reaching the last page of an experience list starts a load-more for
                            // the first item's userString, unless a load is pending or the first
                            // item came from a notification. For example, with 10 items, selecting
                            // position 9 sets isLoading and sends the event; experienceListener
                            // then appends the new items and clears the flag.
                            if (position == mInfoList.size() - 1 && mInfoList.size() > 0 && !isLoading&&!mInfoList.get(0).isClickNotification) {
                            	isLoading = true;
                                SendExperienceSuccessEvent successEvent = new SendExperienceSuccessEvent();
                                successEvent.setLoadMore(true);
                                successEvent.setUserString(mInfoList.get(0).userString);
                                ExperienceLogic.getInstance().notificationChange(successEvent);
                            }
                            tempdetailInfoView.setDisplayingStatus(true);
                            if (position - 1 >= 0 && position - 1 < mPagerAdapter.getCount()) {
                            	ExperienceItemView tempdetailInfoView1 = (ExperienceItemView) mPagerAdapter
                                        .getView(position - 1);
                                if (tempdetailInfoView1 != null) {
                                    tempdetailInfoView1.setDisplayingStatus(false);
                                }
                            }
                            if (position + 1 > 0 && position + 1 < mPagerAdapter.getCount()) {
                            	ExperienceItemView tempdetailInfoView2 = (ExperienceItemView) mPagerAdapter
                                        .getView(position + 1);
                                if (tempdetailInfoView2 != null) {
                                    tempdetailInfoView2.setDisplayingStatus(false);
                                }
                            }
                        } else if (view instanceof TripSharingItemView) {
                        	// Trip-sharing pages get only the reset, the auto-play stop on the
                        	// other pages and the open-state loading. No displaying flags or
                        	// toasts are set for them.
                        	TripSharingItemView tempdetailInfoView = (TripSharingItemView) view;
	                        tempdetailInfoView.scrollToTop(getShowMaxH());
	                        removeRunnable(tempdetailInfoView);
	                        if (isShow()) {
	                            tempdetailInfoView.startAutoPlayThread();
	                            tempdetailInfoView.lazyData(300);
	                        }
                        }
                    }
                    
                    // The selection fields move last, so every check above still compared against
                    // the previous page.
                    currSelPos = position;
                    prePosition = position;
                    mInfoItem = mInfoList.get(position);
                }
            }

        });

    }

    /**
     * Stops auto-play on every built page except expandView, compared by reference. It walks the
     * keys from highest to lowest and runs synchronized on this view.
     */
    private synchronized void removeRunnable(View expandView) {
        SparseArray<View> viewList = mPagerAdapter.getViewList();
        int size = viewList.size();
        if (size > 0) {
            for (int i = size - 1; i >= 0; i--) {
                int pos = viewList.keyAt(i);
                if (expandView != viewList.get(pos)) {
                    View view = viewList.get(pos);
                    if (view instanceof DetailInfoItemView) {
                        DetailInfoItemView tempdetailInfoView = (DetailInfoItemView) view;
                        tempdetailInfoView.stopAutoPlayThread();
                    } else if (view instanceof BoobuzItemView) {
                        BoobuzItemView tempdetailInfoView = (BoobuzItemView) view;
                        tempdetailInfoView.stopAutoPlayThread();
                    } else if (view instanceof ExperienceItemView) {
                        ExperienceItemView tempdetailInfoView = (ExperienceItemView) view;
                        tempdetailInfoView.stopAutoPlayThread();
                    } else if (view instanceof TripSharingItemView) {
                    	TripSharingItemView tempdetailInfoView = (TripSharingItemView) view;
                    	tempdetailInfoView.stopAutoPlayThread();
                    }
                }
            }
        }

    }

    /**
     * Fades the selected page's header as the panel height changes. This happens only while h is
     * at most getShowMaxH and the page's inner scroll is under 20dp. At the minimum height the
     * alpha is 255; at the maximum or middle height it is 0; in between it falls linearly from min
     * to max.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int maxH = getShowMaxH();
        if (maxH >= h && mPagerAdapter != null) {
            View view = mPagerAdapter.getView(currSelPos);
            if (view != null) {
                if (view instanceof DetailInfoItemView) {
                    DetailInfoItemView tempdetailInfoView = (DetailInfoItemView) view;
                    // minH is the default height converted from dp to px, and midH is the middle
                    // height converted the same way. The int h is compared with them exactly, so
                    // only exact pixel matches count as those fixed points.
                    float minH = Tools.dp2Px(mContext, getDefaultShowHeight());
                    float midH = Tools.dp2Px(mContext, Constant.POI_DEFAULT_SHOW_HEIGHT_MID);

                    // Any height other than the minimum or the maximum hides the top map-mode
                    // button.
                    if (h != minH && h != maxH) {
                        if (detailSizeListener != null) {
                            detailSizeListener.isShowTopMapModBtn(false);
                        }
                    }

                    if (tempdetailInfoView.getInnerScrollY() < Tools.dp2Px(
                            mContext, 20)) {
                        int alpha = 255;
                        if (h == minH) {
                            alpha = 255;
                        } else if (h == maxH) {
                            alpha = 0;
                        } else if(h == midH){
                            alpha = 0;
                        }else {
                            // Linear fade between min and max. With minH 400 px, maxH 1600 px and
                            // h 1000 px, y = 600 * 255 / 1200 = 127.5, and alpha = (int) (255 -
                            // 127.5) = 127.
                            float y = (h - minH) * 255 / (maxH - minH);
                            alpha = (int) (255 - y);
                            
                            if (detailSizeListener != null) {
                                detailSizeListener.isShowTopMapModBtn(false);
                            }
                        }
                        tempdetailInfoView.setTopInfoAlpha(alpha, getStatus() == Status.MID);
                    }

                } else if (view instanceof BoobuzItemView) {
                    BoobuzItemView snapTempdetailInfoView = (BoobuzItemView) view;
                    float minH = Tools.dp2Px(mContext, getDefaultShowHeight());
                    float midH = Tools.dp2Px(mContext, Constant.POI_DEFAULT_SHOW_HEIGHT_MID);

                    if (h != minH && h != maxH) {
                        if (detailSizeListener != null) {
                            detailSizeListener.isShowTopMapModBtn(false);
                        }
                    }

                    // Boobuz pages use the same 20dp threshold and fade as detail pages.
                    if (snapTempdetailInfoView.getInnerScrollY() < Tools.dp2Px(
                            mContext, 20)) {
                        int alpha = 255;
                        if (h == minH) {
                            alpha = 255;
                        } else if (h == maxH) {
                            alpha = 0;
                        }else if(h == midH){
                            alpha = 0;
                        }
                        else {
                            // Same fade as for detail pages. With minH 300 px, maxH 1500 px and h
                            // 600 px, y = 63.75 and alpha = 191.
                            float y = (h - minH) * 255 / (maxH - minH);
                            alpha = (int) (255 - y);
                            if (detailSizeListener != null) {
                                detailSizeListener.isShowTopMapModBtn(false);
                            }
                        }
                        snapTempdetailInfoView.setTopInfoAlpha(alpha, getStatus() == Status.MID);
                    }
                }else if (view instanceof ExperienceItemView) {
                    ExperienceItemView expView = (ExperienceItemView) view;
                    float minH = Tools.dp2Px(mContext, getDefaultShowHeight());
                    float midH = Tools.dp2Px(mContext, Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
                    if (h != minH && h != maxH) {
                        if (detailSizeListener != null) {
                            detailSizeListener.isShowTopMapModBtn(false);
                        }
                    }
                    // Experience pages follow the same fixed points and fade.
                    if (expView.getInnerScrollY() < Tools.dp2Px(
                            mContext, 20)) {
                        int alpha = 255;
                        if (h == minH) {
                            alpha = 255;
                        } else if (h == maxH) {
                            alpha = 0;
                        }else if(h == midH){
                            alpha = 0;
                        }else {
                            float y = (h - minH) * 255 / (maxH - minH);
                            alpha = (int) (255 - y);
                            if (detailSizeListener != null) {
                                detailSizeListener.isShowTopMapModBtn(false);
                            }
                        }
                        expView.setTopInfoAlpha(alpha, getStatus() == Status.MID);
                    }
                } else if (view instanceof TripSharingItemView) {
                	TripSharingItemView expView = (TripSharingItemView) view;
                    float minH = Tools.dp2Px(mContext, getDefaultShowHeight());
                    float midH = Tools.dp2Px(mContext, Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
                    if (h != minH && h != maxH) {
                        if (detailSizeListener != null) {
                            detailSizeListener.isShowTopMapModBtn(false);
                        }
                    }
                    // Trip-sharing pages follow the same fixed points and fade.
                    if (expView.getInnerScrollY() < Tools.dp2Px(
                            mContext, 20)) {
                        int alpha = 255;
                        if (h == minH) {
                            alpha = 255;
                        } else if (h == maxH) {
                            alpha = 0;
                        }else if(h == midH){
                            alpha = 0;
                        }else {
                            float y = (h - minH) * 255 / (maxH - minH);
                            alpha = (int) (255 - y);
                            if (detailSizeListener != null) {
                                detailSizeListener.isShowTopMapModBtn(false);
                            }
                        }
                        expView.setTopInfoAlpha(alpha, getStatus() == Status.MID);
                    }
                }
            }
        }
    }

}
