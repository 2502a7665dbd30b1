/*
 * Shows a paged list of trip recommendations, taken from the offline travel map when one is
 * downloaded and from an online search otherwise. initData shows the spinner and posts work to
 * CommonApplication.zorroHandler. That work reports back only by sending a message code to
 * mHandler, whose handleMessage makes every view change. Each batch lands in mLoadList and is
 * appended to mAllList, which the adapter then shows. On online lists, scrolling to the last row
 * asks for the next 20 from offset begin until an empty page sets isScrollBottom. isLoad makes the
 * first load happen once, from whichever of setUserVisibleHint or onActivityCreated sees the
 * fragment visible first.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.TravelBookFragmentActivity;
import com.synoria.map.adapters.TripTravelBookListAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CurrentMapView;
import com.synoria.views.NoDataView;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TouristRouteFragment extends Fragment {
    private ListView listView;
    private TripTravelBookListAdapter mAdapter;
    private TravelBookFragmentActivity mTravelBookActivity;
    private Activity mActivity;
    private ProgressBar loadingBar;
    private View noResultView;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    private NoDataView noDataView;
    /**
     * Holds only the latest batch (the offline trips or one online page) and is replaced by each
     * load, while mAllList keeps the running total.
     */
    private List<RecommendPOIBean> mLoadList;
    private List<RecommendPOIBean> mFilterList;
    private boolean isLoad;
    private int flagType;
    private int requestLanguage;
    private boolean isResetData;
    private View loadFailView;
    private View footerView;
    private FilterConditionBean filterBean;
    private CurrentMapView currentMapView;
    private MPoint mPoint;
    private int dataType = -1;

    private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
    /**
     * Offset of the next online page; advanced by the size of each returned batch and set back to
     * 0 by resetData or by a pending isResetData.
     */
    private int begin = 0;
    private String onlineDataType = "2";
    /**
     * Tag set on footerView so addFooterView can tell whether the footer is already attached to
     * the list.
     */
    private String footerTag = "footerview";
    private int adminId;
    private int provinceId;
    private ArrayList<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
    private int sortType = 0;

    /**
     * Registered on the adapter only in INIT_ONLINE_DATA_LIST, so paging only runs for online
     * results. isLoadingMore blocks overlapping page requests and isScrollBottom stops requests
     * after the last page.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {

        @Override
        public void onScrollToLast(Integer position) {
            if (!isLoadingMore && !isScrollBottom) {
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.loading));
                loadMoreData();
            }
        }
    };
    /**
     * Set by NO_MORE_DATA, and cleared by resetData.
     */
    private boolean isScrollBottom = false;
    /**
     * Set before a page request and cleared by INIT_DATA_LIST, INIT_ONLINE_DATA_LIST,
     * LOAD_MORE_ONLINE_DATA and LOAD_FAILED.
     */
    private boolean isLoadingMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(com.synoria.worldlist.R.layout.fragment_list_view, container, false);
        listView = (ListView) contentView.findViewById(com.synoria.worldlist.R.id.listView);
        noResultView = contentView.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) contentView.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) contentView.findViewById(R.id.second_tooltip_tv);
        mActivity = getActivity();

        mAdapter = new TripTravelBookListAdapter(mActivity,
                mAdapterList, filterBean, getString(R.string.sTrip));
        mAdapter.setTrip(true);
        listView.setAdapter(mAdapter);

        footerView = LayoutInflater.from(getActivity()).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        loadingBar = (ProgressBar) contentView.
                findViewById(R.id.progress_img);
        loadFailView = contentView.findViewById(com.synoria.worldlist.R.id.layout_fail);
        // Retry reruns initData(false), which neither clears mAllList nor rewinds begin, so an
        // online retry asks again from the current offset.
        loadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFailView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                initData(false);
            }
        });
        return contentView;
    }



    /**
     * Attaches footerView only when no view with footerTag is found, so repeated calls change the
     * text instead of stacking footers; a null text keeps the current text, and any exception is
     * swallowed.
     */
    private void addFooterView(String text) {
        try {
            View vv = listView.findViewWithTag(footerTag);
            if (vv == null) {
                listView.addFooterView(footerView);
            }
            TextView moreText = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
            if (text != null) {
                moreText.setText(text);
            }
        } catch (Exception e) {

        }
    }

    public TouristRouteFragment() {

    }

    /**
     * isRefreshList clears the collected trips and resets sortType when flagType is 1, while a
     * pending isResetData also rewinds begin to 0 and clears its own flag.
     */
    private void initData(final boolean isRefreshList) {
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        if (noDataView != null) {
            listView.removeFooterView(noDataView);
        }
        // Setting isLoad here keeps setUserVisibleHint and onActivityCreated from starting a
        // second first load.
        isLoad = true;
        if (isRefreshList) {
            mAllList.clear();
            if (flagType == 1 && sortType != 0) {
                sortType = 0;
            }
        }
        if (isResetData) {
            mAllList.clear();
            begin = 0;
            isResetData = false;
        }
        // Runs on zorroHandler; the runnable never touches views and ends by sending one of
        // INIT_DATA_LIST, NO_DATA or INIT_DATA to mHandler.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isTravelMapDown = DownloadMapUtils.isTravelMapDownloaded(CTopWnd.GetMapCenterPackageId());
                if (isTravelMapDown) {
                    // mPoint is kept once set; flushData replaces it with the current position.
                    if (mPoint == null) {
                        mPoint = CTopWnd.GetPosition();
                    }
                    RecommendPOIBean[] poiBeans = CTopWnd.GetTripsByPageType(mPoint.x, mPoint.y, 2);
                    if (poiBeans != null) {
                        mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(poiBeans));
                    }
                    if (mLoadList != null && mLoadList.size() > 0) {
                        mHandler.sendEmptyMessage(INIT_DATA_LIST);
                    } else {
                        mHandler.sendEmptyMessage(NO_DATA);
                    }
                } else {
                    // No offline travel map here, fall back to the online search
                    mHandler.sendEmptyMessage(INIT_DATA);
                }
            }
        });
    }

    private void loadOnlineViatorTripDataSortByReview(final String onlineType) {
        requestLanguage = Tools.getRequestLanguage();
        // Asks for at most 20 trips in provinceId starting at begin, in the current request
        // language, with onlineType passed as the type.
        OnlineMapLogic.getInstance().asyncSearchTripsSortByReviewInCity("", onlineType, provinceId, begin, 20, true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object object, boolean success) {
                if (success) {
                    Debuglog.i("!!@@", "response" + object.toString());
                    BasePoiSearcBean poisearcbean = (BasePoiSearcBean) object;
                    Map<String, Object> map = (Map<String, Object>) poisearcbean.getObj();
                    if (map != null && map.size() > 0) {
                        // Trips sit under the "Triplist" key of the result map; each converted
                        // bean is stamped with recommended type 0 and original type 901 before
                        // display.
                        List list = (List) map.get("Triplist");
                        if (list != null && list.size() > 0) {
                            mLoadList = PoiUtils.getSearchTripByKeywordBean(list);
                            if (mLoadList != null && mLoadList.size() > 0) {
                                for (int i = 0; i < mLoadList.size(); i++) {
                                    mLoadList.get(i).m_poiRecommendedType = 0;
                                    mLoadList.get(i).m_OrigPoitype = 901;
                                }
                                mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                            } else {
                                // An empty result on the first page (begin 0) shows the no-data
                                // view, while on later pages it only marks the end of the list.
                                if (begin == 0) {
                                    mHandler.sendEmptyMessage(NO_DATA);
                                } else {
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }

                        } else {
                            if (begin == 0) {
                                mHandler.sendEmptyMessage(NO_DATA);
                            } else {
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                    } else {
                        if (begin == 0) {
                            mHandler.sendEmptyMessage(NO_DATA);
                        } else {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                    }
                    // Moves the offset past this page, e.g. begin 0 with 20 trips returned makes
                    // the next request start at 20, and a following page of 7 makes it 27.
                    begin += mLoadList != null ? mLoadList.size() : 0;
                } else {
                    // A response flagged unsuccessful is treated like a network failure and shows
                    // the retry view.
                    mHandler.sendEmptyMessage(LOAD_FAILED);
                }

            }

            @Override
            public void onFailure(Exception e, String strMsg) {
                Debuglog.i("!!@@", "response onFailure-->" + strMsg);
                mHandler.sendEmptyMessage(LOAD_FAILED);

            }
        });
    }

    /**
     * Message codes sent to mHandler; each value is distinct so the switch can tell the cases
     * apart.
     */
    private final int INIT_DATA_LIST = 1;
    private final int NO_DATA = 2;
    private final int NO_MORE_DATA = 4;
    private final int INIT_ONLINE_DATA_LIST = 3;
    private final int LOAD_MORE_ONLINE_DATA = 5;
    private final int LOAD_FAILED = 6;
    private final int INIT_DATA = 7;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the activity starts finishing; returning early keeps them
            // from updating its views.
            if (mActivity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case INIT_DATA_LIST:
                    isLoadingMore = false;
                    loadingBar.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    if(flagType==1||dataType!=-1){
                        if(mPoint == null){
                            mPoint = CTopWnd.GetPosition();
                        }
                        // Sorts the new batch by sortType relative to mPoint, appends it, then
                        // filters the whole accumulated list with filterBean and gives the adapter
                        // the filtered result.
                        PoiLogic.getInstance().sortTrip(sortType,mLoadList,mPoint);
                        mAllList.addAll(mLoadList);
                        mFilterList = FilterLogic.filterTrip(mAllList, filterBean);
                        mAdapter.addDatas(mFilterList, filterBean,mPoint);
                        listView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                    }else {
                        // Sorts with order 0 and no reference point, then gives the adapter the
                        // unfiltered accumulated list.
                        PoiLogic.getInstance().sortTrip(0,mLoadList,mPoint);
                        noResultView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        mAllList.addAll(mLoadList);
                        mAdapter.addDatas(mAllList, filterBean, null);
                    }

                    // Fewer than 20 trips in total is less than one page, so the footer says there
                    // is no more data; e.g. 12 trips shows it, 20 does not.
                    if (mAllList.size() < 20) {
                        addFooterView(mActivity.getString(R.string.sNoMoreData));
                    }
                    break;
                case NO_DATA:
                    loadingBar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Removes any earlier NoDataView before adding a new one, so repeated empty
                    // results don't stack footers; the list stays visible so the footer can be
                    // seen.
                    if (noDataView != null) {
                        listView.removeFooterView(noDataView);
                    }
                    if (mActivity != null) {
                        noDataView = new NoDataView(mActivity);
                        noDataView.getTipTextView();
                        listView.addFooterView(noDataView);
                    } else if (mTravelBookActivity != null) {
                        noDataView = new NoDataView(mTravelBookActivity);
                        noDataView.getTipTextView();
                        listView.addFooterView(noDataView);
                    }
                    noResultView.setVisibility(View.GONE);
                    break;
                case NO_MORE_DATA:
                    // Setting isScrollBottom makes the scroll callback ignore further scrolls
                    // until resetData clears it.
                    isScrollBottom = true;
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    break;
                // Handles the first online page and also every later page, because the search
                // callback sends this code for both; it wires the scroll callback and list into
                // the adapter and passes the whole accumulated list.
                case INIT_ONLINE_DATA_LIST:

                    mAdapter.setListView(listView);
                    mAdapter.setCallback(callback);
                    isLoadingMore = false;
                    mAdapter.setIsOnline(true);
                    loadingBar.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    if(mPoint == null){
                        mPoint = CTopWnd.GetPosition();
                    }
                    mAllList.addAll(mLoadList);
                    mAdapter.addDatas(mAllList, filterBean, mPoint);
                    // An empty accumulated list hides the list and shows the no-information
                    // message instead.
                    if (mAllList != null && mAllList.size() >= 1) {
                        listView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        firstToolTipTv.setText(R.string.sNoInformation);
                        noResultView.setVisibility(View.VISIBLE);
                    }
                    if (mAllList.size() < 20) {
                        addFooterView(mActivity.getString(R.string.sNoMoreData));
                    }
                    break;
                case LOAD_MORE_ONLINE_DATA:
                    isLoadingMore = false;
                    // Appends the latest batch and passes the whole accumulated list to the
                    // adapter, without the view changes of the first-page case.
                    mAllList.addAll(mLoadList);
                    mAdapter.addDatas(mAllList, filterBean,mPoint);
                    break;
                case LOAD_FAILED:
                    // Clearing isLoadingMore lets a later scroll to the last row request the page
                    // again.
                    isLoadingMore= false;
                    loadingBar.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.VISIBLE);
                    break;
                case INIT_DATA:
                    // Resolve the admin and province ids first, then search online
                    MPoint point = CTopWnd.GetPosition();
                    // When the PAN file exists the admin and province ids come from the map center
                    // through JNI; otherwise they are looked up online for the current position.
                    if (Tools.isPANfileExist()) {
                        adminId = JniMethods.GetAdminIdByMapCenter();
                        provinceId = JniMethods.GetProvinceIdByMapCenter();
                        loadOnlineViatorTripDataSortByReview(onlineDataType);

                    } else {
                        Tools.getAdminId(point.x, point.y, new OnlineMapLogic.OnlineMapCallback() {
                            @Override
                            public void onSuccess(Object object, boolean cancel) {
                                Map<String, String> resultMap = ((Map<String, String>) object);
                                // If the lookup reports anything but "true", the ids keep their
                                // previous values and the search still runs with them.
                                if (resultMap.get("isSucess").equals("true")) {
                                    adminId = Integer.parseInt(resultMap.get("adminId"));
                                    provinceId = Integer.parseInt(resultMap.get("provinceId"));
                                }

                                // Posting to mHandler starts the search from mHandler's thread
                                // instead of the lookup callback's thread.
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        loadOnlineViatorTripDataSortByReview(onlineDataType);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Exception e, String strMsg) {
                                mHandler.sendEmptyMessage(LOAD_FAILED);
                            }
                        });

                    }
                    break;
            }
        }
    };

    /**
     * Clears the collected trips, rewinds paging and clears the end-of-list flag, then reloads
     * through initData(true).
     */
    public void resetData() {
        mAllList.clear();
        begin = 0;
        isScrollBottom = false;
        initData(true);
    }

    /**
     * Refreshes mPoint to the current position and reloads only if a first load has already
     * happened; otherwise the next first load uses the new point.
     */
    public void flushData() {
        mPoint = CTopWnd.GetPosition();
        if (isLoad) {
            resetData();
        }
    }


    /**
     * Starts the first load when the fragment becomes visible to the user; isVisible() must also
     * be true so the views from onCreateView exist.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!isLoad && isVisibleToUser && isVisible()) {
            initData(false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Covers a fragment that was already marked visible before its views were created, so
     * setUserVisibleHint could not load it.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isLoad && getUserVisibleHint()) {
            initData(false);
        }
    }

    /**
     * Only flags the reset; the data is cleared and reloaded by checkResetGetData or by the next
     * initData.
     */
    public void changeLocal() {
        isResetData = true;
    }

    /**
     * Reloads only when a reset is pending and a first load has already happened.
     */
    public void checkResetGetData() {
        if (isResetData && isLoad) {
            resetData();
        }
    }

    /**
     * Requests the next online page from the current begin; the result comes back as
     * INIT_ONLINE_DATA_LIST, NO_MORE_DATA or LOAD_FAILED.
     */
    private void loadMoreData() {
        loadOnlineViatorTripDataSortByReview(onlineDataType);
    }

}
