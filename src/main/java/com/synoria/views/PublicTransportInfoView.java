/*
 * Sliding bottom panel that pages through planned public-transport routes, one
 * PublicTransportInfoItemView per route, built by TransportInfoPagerAdapter. showPublicTransport
 * must be called first: it stores the route list and start index, turns on assigned-height mode
 * and builds the adapter. Selecting a page posts work to zorroHandler that sets the active route
 * in CTopWnd, loads that card's segments and shows the path on the map. Opening or closing the
 * panel swaps the arrow on every card the adapter holds and reports the status and current route
 * to StatusChangeListener.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.map.adapters.TransportInfoPagerAdapter;
import com.synoria.map.adapters.UpAndDownListener;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

/**
 * 公共交通线路详情view
 * <p/>
 * 功能：根据传过来的list值显示公共公共线路的详情信息
 */

public class PublicTransportInfoView extends UpAndDownRelativeLayout implements ViewPager.OnPageChangeListener {


    private TransportInfoPagerAdapter mAdapter;
    private Context mContext;
    private List<PublicRouteBean> routeList; //详情列表数据
    private boolean isClick;
    private ViewPager viewPage;
    private PublicTransportInfoItemView.PublicTransportItemClickCallback transportItemClickCallback;
    /**
     * Index of the visible route. It indexes routeList in the panel callbacks and changes on page
     * selection.
     */
    private int showPos;

    /**
     * Each callback reads routeList.get(showPos), so it relies on showPublicTransport having run.
     */
    private UpAndDownListener upAndDownListener = new UpAndDownListener() {
        @Override
        public void onClose() {
            if (statusChangeListener != null){
                statusChangeListener.onChangeListener(getStatus(), routeList.get(showPos));
            }
            if (mAdapter != null) {
                // Attributes come from the Activity's current theme, so mContext must be an
                // Activity; the TypedArray is recycled after the loop.
                TypedArray imgTyped = ThemeChangeLogic.getViewTyped((Activity) mContext);
                // Only the page views the adapter currently holds are updated, keyed by page
                // position.
                SparseArray<View> viewSparseArray = mAdapter.getViewList();
                int size = viewSparseArray.size();
                for (int i = 0; i < size; i++) {
                    int pos = viewSparseArray.keyAt(i);
                    View view = mAdapter.getView(pos);
                    if (view != null && view instanceof PublicTransportInfoItemView) {
                        ((PublicTransportInfoItemView) view).setHideImg(imgTyped.getDrawable(R.styleable.myView_panel_arrow_up));
                    }
                }
                imgTyped.recycle();
            }
        }

        @Override
        public void onOpen() {
            // Same steps as onClose, but sets the down arrow.
            if (statusChangeListener != null){
                statusChangeListener.onChangeListener(getStatus(), routeList.get(showPos));
            }
            if (mAdapter != null) {
                TypedArray imgTyped = ThemeChangeLogic.getViewTyped((Activity) mContext);
                SparseArray<View> viewSparseArray = mAdapter.getViewList();
                int size = viewSparseArray.size();
                for (int i = 0; i < size; i++) {
                    int pos = viewSparseArray.keyAt(i);
                    View view = mAdapter.getView(pos);
                    if (view != null && view instanceof PublicTransportInfoItemView) {
                        ((PublicTransportInfoItemView) view).setHideImg(imgTyped.getDrawable(R.styleable.myView_panel_arrow_down));
                    }
                }
                imgTyped.recycle();
            }
        }

        @Override
        public void onAssignHeight(int height) {
            // Only reports the status; the card arrows are left unchanged.
            if (statusChangeListener != null){
                statusChangeListener.onChangeListener(getStatus(), routeList.get(showPos));
            }
        }
    };

    /**
     * Header or arrow taps: in assigned-height mode the current height is compared with the mid
     * height converted from dp, otherwise toggle is called. Example with a 300 px target: a height
     * of 500 calls scrollToBottom, 300 calls scrollToTop, and 120 calls scrollToMid(300).
     */
    private PublicTransportInfoItemView.PublicTransportItemClickCallback itemClickCallback = new PublicTransportInfoItemView.PublicTransportItemClickCallback() {
        @Override
        public void onClickCallback(int viewId, Object metadata, int position) {
            if (viewId == R.id.top_info_view
                    || viewId == R.id.up_down_hide_show_img) {
                if (isSupportAssignHeight()) {
                    int target = Tools.dp2Px(mContext, Constant.PUBLIC_TRAFFIC_DEFAULT_SHOW_HEIGHT_MID);
                    if (getHeight() > target) {
                        scrollToBottom();
                    } else if (getHeight() == target) {
                        scrollToTop();
                    } else if (getHeight() < target) {
                        scrollToMid(Tools.dp2Px(mContext, Constant.PUBLIC_TRAFFIC_DEFAULT_SHOW_HEIGHT_MID));
                    }
                } else {
                    toggle();
                }
            }
        }

        @Override
        public void onPageSelected(int position, Object metadata) {

        }

    };

    /**
     * Both constructors inflate the layout right away, but nothing is shown until
     * showPublicTransport.
     */
    public PublicTransportInfoView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public PublicTransportInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.public_transport_info_layout, null);
        addView(view);
        viewPage = (ViewPager) view.findViewById(R.id.transport_viewpager);
        viewPage.setOnPageChangeListener(this);
        // Registers the open, close and height callbacks with the sliding superclass.
        setListener(upAndDownListener);
    }

    public void showPublicTransport(List<PublicRouteBean> routeList, int pos, PublicTransportInfoItemView.PublicTransportItemClickCallback transportItemClickCallback) {
        this.routeList = routeList;
        this.showPos = pos;
        this.transportItemClickCallback = transportItemClickCallback;
        isOnce(true, false);
        setIsSupportAssignHeight(true);
        fillView();
    }


    private void fillView(){
        // The cards get this view's own itemClickCallback, so their taps drive the panel height;
        // the caller's callback only receives onPageSelected.
        mAdapter = new TransportInfoPagerAdapter(mContext, routeList, itemClickCallback, showPos, this);
        viewPage.setAdapter(mAdapter);
        viewPage.setCurrentItem(showPos);
    }

    /**
     * Needs mAdapter, so it must follow showPublicTransport; it does nothing when the visible
     * card's view is not held by the adapter.
     */
    public void changeHightLightPos() {
        PublicTransportInfoItemView publicTransportInfoItemView = (PublicTransportInfoItemView) mAdapter.getView(showPos);
        if (publicTransportInfoItemView != null) {
            publicTransportInfoItemView.changeHightLightItem();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        // The runnable uses the captured position, while showPos changes at once on the calling
        // thread. The order is: set the native route, load the card's segments, then draw the
        // path. The caller's callback gets null metadata.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetPublicRouteByIndex(routeList.get(position).nPathId);
                View view = mAdapter.getView(position);
                if (view != null && view instanceof PublicTransportInfoItemView) {
                    ((PublicTransportInfoItemView) view).initDataList();
                }
                CTopWnd.ShowRouteplanPathOnMap();

                if (transportItemClickCallback != null) {
                    transportItemClickCallback.onPageSelected(position, null);
                }
            }
        });
        showPos = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Optional; when it is null, status reports are skipped.
     */
    StatusChangeListener statusChangeListener;
    public void setStatusChangeListener(StatusChangeListener listener){
        statusChangeListener = listener;
    }

    public interface StatusChangeListener{
        void onChangeListener(Status status, PublicRouteBean data);
    }
}
