/*
 * Hosts a ViewPager of route-book pages for one traffic type. showRouteDetail stores the caller's
 * callbacks and calls initDataList. For type 6 a task on zorroHandler fetches public routes from
 * CTopWnd and sends them to mHandler as FILL_SUBWAY_DATA, where a SubwayRoutebookPagerAdapter is
 * built; for other types a RouteBookPagerAdapter is built at once. The day/night, language, open,
 * close and highlight methods forward to the adapter that is set. On subway pages, selecting a
 * page switches the native route on zorroHandler and then refreshes that page on mHandler.
 */
package com.synoria.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.RouteBookDetailClickBack;
import com.synoria.map.adapters.SubwayRoutebookPagerAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.taxi.adapters.RouteBookPagerAdapter;
import com.synoria.utils.Constant;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.LinkedList;
import java.util.List;

public class RouteBookDetailView extends RelativeLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private LayoutInflater mInflater;

    private RouteBookPagerAdapter routeBookPagerAdapter;
    private SubwayRoutebookPagerAdapter mSubwayAdapter;
    private RouteBookDetailClickBack routeClickBack;
    private RelativeLayout detailView;
    private ClickCallBack itemDelBack;
    /**
     * Page index that the left and right buttons step from; onHide resets it to 0.
     */
    private int currSelPos = 0;
    private InfoBarItem mInfobarItem;
    /**
     * The value 6 selects the public-transport path in initDataList, onPageSelected and the
     * background fetch.
     */
    private int trafficType;
    /**
     * Holds the last fetched public routes; this same list object is sent in the FILL_SUBWAY_DATA
     * message.
     */
    private List<PublicRouteBean> mRoadList;
    private int lightPosition;
    /**
     * Left and right buttons move one page and do nothing at either end. The last index comes from
     * the pager's current adapter.
     */
    private RouteBookDetailClickBack routeClick = new RouteBookDetailClickBack() {
        @Override
        public void onClickCallBack(int resid) {
            if (resid == R.id.slide_left_button) {
                if (currSelPos == 0)
                    return;
                viewPager.setCurrentItem(currSelPos - 1);
            } else if (resid == R.id.slide_right_button) {
                if (viewPager.getAdapter() == null || currSelPos == (viewPager.getAdapter().getCount() - 1))
                    return;
                viewPager.setCurrentItem(currSelPos + 1);
            }
        }
    };
    private Context mContext;

    public RouteBookDetailView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public RouteBookDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    /**
     * Must be set before subway data arrives and before a subway item is clicked, because the
     * subway adapter receives it and itemClickCallback calls it without a null check.
     */
    public void setUpAndDownView(UpAndDownRelativeLayout mUpAndDownRelativeLayout) {
        this.upAndDownView = mUpAndDownRelativeLayout;
    }

    UpAndDownRelativeLayout upAndDownView;
    private void initView() {
        mInflater = LayoutInflater.from(getContext());
        mInfobarItem = new InfoBarItem();
        // With a null parent, the inflated root's layout_ attributes are not applied, and addView
        // then gives it default layout params.
        View v = mInflater.inflate(R.layout.route_book_detail_view, null);
        viewPager = (ViewPager) v.findViewById(R.id.route_book_viewpager);
        // This view receives page changes for whichever adapter is set later.
        viewPager.addOnPageChangeListener(RouteBookDetailView.this);
        addView(v);
    }

    public void roadbookDayNight(TypedArray array) {
        if (routeBookPagerAdapter != null) {
            routeBookPagerAdapter.roadbookDayNight(array);
        }
    }

    public void setTextLanguage() {
        if (routeBookPagerAdapter != null) {
            routeBookPagerAdapter.setTextLanguage();
        }
    }

    public void onClose() {
        if (routeBookPagerAdapter != null) {
            routeBookPagerAdapter.onClose();
        }
    }

    public void onHide() {
        // The next button press steps from the first page.
        currSelPos = 0;
    }

    public void onOpen() {
        if (routeBookPagerAdapter != null) {
            routeBookPagerAdapter.onOpen();
        }
    }

    public void showRouteDetail(RouteBookDetailClickBack clickCallBack, ClickCallBack deleteCallBack, int trafficType, RelativeLayout detailView) {
        this.routeClickBack = clickCallBack;
        this.detailView = detailView;
        itemDelBack = deleteCallBack;
        this.trafficType = trafficType;
        // Each call rebuilds the pager content for the given type.
        initDataList();
    }

    public void setIsJumpSubwayNav(boolean isJumpSubwayNav) {
        if (routeBookPagerAdapter != null) {
            routeBookPagerAdapter.setIsJumpSubwayNav(isJumpSubwayNav);
        }
    }

    private void initDataList() {
        if (trafficType == 6) { // 公共交通
            // Cleared first so that onPageSelected and changeHightLightItem ignore the old subway
            // adapter while the new routes load.
            mSubwayAdapter = null;
            // postAtFrontOfQueue places the fetch ahead of tasks already queued on zorroHandler.
            CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    // trafficType is read again because another showRouteDetail call can change it
                    // before this task runs, in which case nothing is sent.
                    if (trafficType == 6) {
                        PublicRouteBean[] routeList = CTopWnd.GetPublicRoutes();
                        mRoadList = new LinkedList<PublicRouteBean>();
                        // A null or empty result still sends an empty list, so the pager gets an
                        // adapter with no pages.
                        if (routeList != null && routeList.length > 0) {
                            for (int i = 0; i < routeList.length; i++) {
                                PublicRouteBean bean = routeList[i];
                                mRoadList.add(bean);
                            }
                        }
                        mHandler.sendMessage(mHandler.obtainMessage(FILL_SUBWAY_DATA, mRoadList));
                    }
                }
            });
        } else {
            // Built synchronously; routeClick lets the pages drive the pager through their left
            // and right buttons.
            routeBookPagerAdapter = new RouteBookPagerAdapter(mContext, mInfobarItem, trafficType, detailView, itemDelBack, routeClickBack, routeClick);
            viewPager.setAdapter(routeBookPagerAdapter);
        }
    }

    private void reLoadData() {
        if (routeBookPagerAdapter != null) {
            routeBookPagerAdapter.reloadData();
        }
    }

    /**
     * Message code that hands fetched public routes from zorroHandler to mHandler.
     */
    private final int FILL_SUBWAY_DATA = 8;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this view, so
     * adapters are set on the pager from that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FILL_SUBWAY_DATA) {
                List<PublicRouteBean> data = (List<PublicRouteBean>) msg.obj;
                mSubwayAdapter = new SubwayRoutebookPagerAdapter(mContext, data, itemClickCallback, lightPosition, upAndDownView);
                viewPager.setAdapter(mSubwayAdapter);
                // Every new subway list opens on its first page.
                viewPager.setCurrentItem(0);
            }
        }
    };

    void setPublicPathIndex(final int position) {
        // position must be below the infobar's route count; otherwise nothing happens.
        if (mInfobarItem.publicRouteBeanList == null || mInfobarItem.publicRouteBeanList.size() <= position)
            return;
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // The native route switch runs on zorroHandler, and the highlight update is posted
                // back to mHandler after it.
                CTopWnd.SetPublicRouteByIndex(mInfobarItem.publicRouteBeanList.get(position).nPathId);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        changeHightLightItem();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        int resid = v.getId();
        // routeClickBack is set by showRouteDetail, so clicks must not reach here before that
        // call.
        routeClickBack.onClickCallBack(v.getId());
    }

    public void changeHightLightItem() {
        // Both adapters can be set at once, and each one gets the update.
        if (routeBookPagerAdapter != null)
            routeBookPagerAdapter.changeHightLightItem();
        if (mSubwayAdapter != null && viewPager != null) {
            int currItem = viewPager.getCurrentItem();
            // Only the page now shown in the subway pager is refreshed.
            View item = mSubwayAdapter.getView(currItem);

            if (item instanceof SubwayRouteBookInfoItemView)
                ((SubwayRouteBookInfoItemView) item).changeHightLightItem();

        }
    }

    public void Locate2LightItem() {
        if (routeBookPagerAdapter != null)
            routeBookPagerAdapter.Locate2LightItem();
    }

    public void recycleRouteBook() {

        // Releases the fetched routes and drops any undelivered FILL_SUBWAY_DATA, so no subway
        // adapter is built from them afterwards.
        if (mRoadList != null && mRoadList.size() > 0) {
            mRoadList.clear();
            mRoadList = null;
        }
        mHandler.removeMessages(FILL_SUBWAY_DATA);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int p) {
        // Only public-transport pages report selection, and only once FILL_SUBWAY_DATA has set
        // mSubwayAdapter. A previous adapter can still be in the pager until then.
        if (trafficType == 6 && mSubwayAdapter != null) {
            if (itemClickCallback != null) {
                itemClickCallback.onPageSelected(p, mSubwayAdapter.getItem(p));
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    SubwayRouteBookInfoItemView.SubwayItemClickCallback itemClickCallback = new SubwayRouteBookInfoItemView.SubwayItemClickCallback() {
        @Override
        public void onClickCallback(int resId, Object object, int position) {
            if (resId == R.id.top_info_view || resId == R.id.up_down_hide_show_img) {
                // When heights can be assigned, the current height is compared with the mid
                // height: a taller view scrolls to the bottom, an exactly mid view scrolls to the
                // top, and a shorter one scrolls to the mid height.
                if (upAndDownView.isSupportAssignHeight()) {
                    int publicTrafficHeight2 = Tools.dp2Px(mContext, Constant.PUBLIC_TRAFFIC_DEFAULT_SHOW_HEIGHT_MID);
                    if (getHeight() > publicTrafficHeight2) {
                        upAndDownView.scrollToBottom();
                    } else if (getHeight() == publicTrafficHeight2) {
                        upAndDownView.scrollToTop();
                    } else if (getHeight() < publicTrafficHeight2) {
                        upAndDownView.scrollToMid(Tools.dp2Px(mContext, Constant.PUBLIC_TRAFFIC_DEFAULT_SHOW_HEIGHT_MID));
                    }
                } else {
                    // Without assigned heights, the panel is simply toggled.
                    upAndDownView.toggle();
                }
            }
        }

        @Override
        public void onPageSelected(final int position, final Object object) {
            // Switching the route and redrawing the map run on zorroHandler. The page list is
            // rebuilt on mHandler's thread.
            final SubwayRoutebookPagerAdapter adapter = mSubwayAdapter;
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The cast assumes the page item is a PublicRouteBean, as the adapter was
                    // built from mRoadList.
                    CTopWnd.SetPublicRouteByIndex(((PublicRouteBean) object).nPathId);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the refresh if a later FILL_SUBWAY_DATA replaced the adapter
                            // or if it was cleared.
                            if (adapter == null || adapter != mSubwayAdapter)
                                return;
                            View view = adapter.getView(position);
                            if (view != null && view instanceof SubwayRouteBookInfoItemView) {
                                SubwayRouteBookInfoItemView item = ((SubwayRouteBookInfoItemView) view);
                                item.initDataList();
                            }
                        }
                    });
                    // Runs on zorroHandler right after the refresh is posted, so the map redraw is
                    // not ordered against the page refresh on mHandler.
                    CTopWnd.ShowRouteplanPathOnMap();
                }
            });

        }
    };

}
