/*
 * Shows a paged list of trips fetched online for the province at the current map centre, in a
 * RecyclerView of one or two columns. Network callbacks report back through mHandler messages.
 * INIT_DATA resolves the admin and province ids, loadOnlineViatorTripDataSortByReview requests 20
 * trips from offset begin, and the handler appends each page to mAllList and passes the whole list
 * to the adapter. The first load starts once the fragment is both created and visible, guarded by
 * isLoad. Scrolling to the last item fetches the next page through callback, guarded by
 * isLoadingMore and isScrollBottom.
 */
package com.synoria.map.fragments.water;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.JniMethods;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.TravelBookFragmentActivity;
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
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class WaterTouristRouteFragment extends Fragment  {


    private RecyclerView listView;

    private WaterTripTraveBookListAdapter mAdapter;
    private View noResultView;
    private TextView firstToolTipTv, secondToolTipTv;

    /**
     * Province id at the map centre, sent as the search area of every page request.
     */
    private int provinceId;
    private int flagType;
    private int dataType = -1;
    /**
     * Reference position passed to the adapter; filled from CTopWnd.GetPosition when still null,
     * and replaced by flushData.
     */
    private MPoint mPoint;
    private FilterConditionBean filterBean;

    private int adminId;
    private CurrentMapView currentMapView;

    /**
     * Initial backing list given to the adapter constructor.
     */
    private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
    private Activity mActivity;
    /**
     * Offset of the next page. It grows by the size of each non-empty page and goes back to 0 in
     * resetData, or in initData when isResetData is set; two pages of 20 make it 40.
     */
    private int begin = 0;
    /**
     * Choice argument sent with every trip request, first page and later pages alike.
     */
    private String onlineDataType = "2";
    private String footerTag = "footerview";
    private View footerView;
    private int requestLanguage;
    /**
     * Latest page from the server; written in the request callback and read by the handler once
     * the matching message arrives.
     */
    private List<RecommendPOIBean> mLoadList;
    /**
     * Every page loaded so far, in load order; the adapter always receives this whole list.
     */
    private ArrayList<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
    private List<RecommendPOIBean> mFilterList;
    private ProgressBar loadingBar;

    /**
     * Set by the first initData so that the visibility hooks start loading only once.
     */
    private boolean isLoad;
    private View loadFailView;
    /**
     * Stale-data mark set by changeLocal and consumed by checkResetGetData.
     */
    private boolean isResetData;
    private int sortType = 0;
    private TravelBookFragmentActivity mTravelBookActivity;
    /**
     * The adapter calls this when the last item comes into view; it asks for the next page unless
     * a request is already running or the server has already answered with no more data.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer type) {
            if (!isLoadingMore && !isScrollBottom) {
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.loading));
                loadMoreData();
            }
        }

    };
    private boolean isScrollBottom = false;
    private NoDataView noDataView;
    private boolean isLoadingMore = false;
    /**
     * Message codes for mHandler; each case updates views on the main thread.
     */
    private final int INIT_DATA_LIST = 1;
    private final int NO_DATA = 2;
    private final int NO_MORE_DATA = 4;

    private final int INIT_ONLINE_DATA_LIST = 3;
    private final int LOAD_MORE_ONLINE_DATA = 5;
    private final int LOAD_FAILED = 6;
    private final int INIT_DATA = 7;
    private int showColumn;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity starts finishing are dropped, so views are
            // not touched during teardown.
            if (mActivity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case INIT_DATA:
                    final MPoint point = CTopWnd.GetPosition();
                    // With the PAN file present, both ids come from the map centre through
                    // JniMethods and the request starts at once; otherwise they are looked up
                    // online for the current position, and the request is posted back to this
                    // handler.
                    if (Tools.isPANfileExist()) {
                        adminId = JniMethods.GetAdminIdByMapCenter();
                        provinceId = JniMethods.GetProvinceIdByMapCenter();
                        loadOnlineViatorTripDataSortByReview(onlineDataType);
                    } else {
                        Tools.getAdminId(point.x, point.y, new OnlineMapLogic.OnlineMapCallback() {

                            @Override
                            public void onSuccess(Object obj, boolean isLocalData) {
                                Map<String, String> map = (Map<String, String>) obj;
                                String issucess = map.get("isSucess");
                                // If the lookup does not report success, the previous ids are kept
                                // and the request still goes out.
                                if (issucess.equals("true")){
                                    adminId = Integer.parseInt(map.get("adminId"));
                                    provinceId = Integer.parseInt(map.get("provinceId"));
                                }
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        loadOnlineViatorTripDataSortByReview(onlineDataType);

                                    }
                                });
                            }

                            @Override
                            public void onFailure(Exception e, String result) {
                                mHandler.sendEmptyMessage(LOAD_FAILED);
                            }
                        });
                    }

                    break;
                case INIT_DATA_LIST:
                    isLoadingMore = false;
                    loadingBar.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    if ((flagType == 1 || dataType != -1)) {
                        if (mPoint == null) {
                            mPoint = CTopWnd.GetPosition();
                        }
                        PoiLogic.getInstance().sortTrip(sortType, mLoadList, mPoint);
                        mAllList.addAll(mLoadList);
                        mFilterList = FilterLogic.filterTrip(mAllList, filterBean);
                        mAdapter.addDatas(mFilterList, filterBean, mPoint);
                        listView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                    } else {
                        PoiLogic.getInstance().sortTrip(0, mLoadList, mPoint);
                        noResultView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        mAllList.addAll(mLoadList);
                        mAdapter.addDatas(mAllList, filterBean, null);
                    }
                    if (mAllList.size() < 20) {
                        addFooterView(mActivity.getString(R.string.sNoMoreData));
                    }
                    break;

                case INIT_ONLINE_DATA_LIST:
                    // The scroll callback is attached only after the first online page arrives, so
                    // paging cannot start earlier.
                    mAdapter.setCallback(callback);
                    isLoadingMore = false;
                    mAdapter.setIsOnline(true);
                    loadingBar.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    if (mPoint == null) {
                        mPoint = CTopWnd.GetPosition();
                    }
                    // The new page is appended before the emptiness check, so an empty list here
                    // means no page has brought any trips.
                    mAllList.addAll(mLoadList);
                    mAdapter.addDatas(mAllList, filterBean,mPoint);
                    if (mAllList == null || mAllList.size() < 1) {
                        listView.setVisibility(View.GONE);
                        firstToolTipTv.setText(R.string.sNoInformation);
                        noResultView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                    }

                    // Fewer than 20 trips in total means even the first page was short, so the
                    // footer says there is no more data.
                    if (mAllList.size() < 20) {
                        addFooterView(mActivity.getString(R.string.sNoMoreData));
                    }
                    break;
                // A later page is appended and the full list is given to the adapter again.
                case LOAD_MORE_ONLINE_DATA:
                    isLoadingMore = false;
                    mAllList.addAll(mLoadList);
                    mAdapter.addDatas(mAllList, filterBean,mPoint);
                    break;
                case NO_MORE_DATA:

                    // Blocks further page requests from callback until resetData clears the flag.
                    isScrollBottom = true;
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    break;


                // An empty first page shows the no-result view, not the empty list.
                case NO_DATA:

                    loadingBar.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    break;

                case LOAD_FAILED:
                    // Clearing isLoadingMore lets a later scroll try again; tapping the fail view
                    // also retries.
                    isLoadingMore = false;
                    loadingBar.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    };

    public RecyclerView getListView() {
        return listView;
    }

    public  WaterTripTraveBookListAdapter getmAdapter() {
        return mAdapter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
       showColumn  = getArguments().getInt("showColumn",1);
    }

    /**
     * Called from the host activity's switch icon: 1 gives a linear list, 2 a two-column staggered
     * grid, and other values only rebind. The adapter is set again and notified so existing rows
     * are rebuilt with the new item layout.
     */
    public void setSwitchItem(int columns){
        if (columns == 1){
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mAdapter.setItmeLayout(1);
        }else if (columns == 2){
            listView.setLayoutManager(new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL));
            mAdapter.setItmeLayout(2);
        }
        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    public void notifyAdapter(){
        if (mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter!=null)
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_list_view_water, container, false);
        listView = ((RecyclerView) view.findViewById(com.synoria.worldlist.R.id.listView));

        // showColumn was read from the arguments in onAttach, which runs before onCreateView.
        if (showColumn == 1) {
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else if (showColumn == 2){
            listView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
        }
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
        mActivity = getActivity();
        mAdapter = new WaterTripTraveBookListAdapter(mActivity, mAdapterList, filterBean, getString(R.string.sTrip),showColumn);
        mAdapter.setTrip(true);
        listView.setAdapter(mAdapter);
        footerView = LayoutInflater.from(getActivity()).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        // The tag lets the footer be found by footerTag; its click listener is cleared.
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        loadFailView = view.findViewById(com.synoria.worldlist.R.id.layout_fail);
        loadFailView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadFailView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                // A retry keeps begin unchanged, so the page that failed is requested again.
                initData(false);
            }
        });
        return view;
    }

    /**
     * Only the footer's text changes; a null content keeps the current text, and any exception is
     * ignored.
     */
    private void addFooterView(String content) {
        try {
            View view = listView.findViewWithTag(footerTag);
            TextView textview = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
            if (content != null) {
                textview.setText(content);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the loading bar, hides the list and the no-result view, marks isLoad and sends
     * INIT_DATA. A refresh empties mAllList and, when flagType is 1, returns sortType to 0. begin
     * restarts at 0 only when isResetData is set, so a plain call continues from the current
     * offset.
     */
    private void initData(boolean isRefresh) {
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        isLoad = true;
        if (isRefresh) {
            mAllList.clear();
            if (flagType == 1 && sortType != 0) {
                this.sortType = 0;
            }
        }

        if (isResetData)
            begin = 0;
        mHandler.sendEmptyMessage(INIT_DATA);

    }

    /**
     * Requests 20 trips starting at offset begin. An answer not flagged as a success shows the
     * fail view.
     */
    private void loadOnlineViatorTripDataSortByReview(String choice) {
        // The request language is read again for each request.
        requestLanguage = Tools.getRequestLanguage();
        OnlineMapLogic.getInstance().asyncSearchTripsSortByReviewInCity("", choice, provinceId, begin, 20, true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {

            @Override
            public void onSuccess(Object result, boolean isLocalData) {
                if (isLocalData) {
                    Debuglog.i("!!@@", "response" + result.toString());
                    List<Map<String, String>> valuse = null;
                    int loadedCount = 0;
                    // Trips are read from the Triplist entry of the result map; each one gets
                    // recommended type 0 and original POI type 901 before it is shown.
                    Map<String, List<Map<String, String>>> obj = (Map<String, List<Map<String, String>>>) ((BasePoiSearcBean) result).getObj();
                    if (obj != null && obj.size() > 0) {
                        valuse = obj.get("Triplist");
                        if (valuse != null && valuse.size() > 0) {
                            mLoadList = PoiUtils.getSearchTripByKeywordBean((List) valuse);
                            if (mLoadList != null && mLoadList.size() > 0) {
                                for (int i = 0; i < mLoadList.size(); i++) {
                                    mLoadList.get(i).m_poiRecommendedType = 0;
                                    mLoadList.get(i).m_OrigPoitype = 901;
                                }
                                loadedCount = mLoadList.size();
                                mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                            } else {
                                // An empty answer at offset 0 means there are no trips at all
                                // (NO_DATA); at a later offset it marks the end of the list
                                // (NO_MORE_DATA).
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
                    // loadedCount stays 0 for an empty answer, so the offset only moves after a
                    // real page: begin 20 plus a page of 20 gives 40.
                    begin = begin + loadedCount;
                } else {
                    mHandler.sendEmptyMessage(LOAD_FAILED);
                }
            }

            @Override
            public void onFailure(Exception e, String result) {
                Debuglog.i("!!@@", "response onFailure-->" + result);
                mHandler.sendEmptyMessage(LOAD_FAILED);
            }
        });
    }

    /**
     * Returns paging to the start, clears the end-of-list and busy flags, then reloads as a
     * refresh.
     */
    public void resetData() {
        mAllList.clear();
        begin = 0;
        isScrollBottom = false;
        isLoadingMore = false;
        initData(true);
    }

    /**
     * Takes the current position as reference and reloads only if a load has already started;
     * otherwise the first load picks up the new position.
     */
    public void flushData() {
        mPoint = CTopWnd.GetPosition();
        if (isLoad)
            resetData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Starts the first load when the page becomes visible after its view exists; isVisible
        // keeps a hint that arrives before view creation from touching views that do not exist
        // yet.
        if (!isLoad && isVisibleToUser && isVisible())
            initData(false);

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the other order: the page was already marked visible before its view existed, so
        // loading starts here.
        if (!isLoad && getUserVisibleHint())
            initData(false);
    }

    /**
     * Only marks the data as stale; checkResetGetData, or the next initData, acts on it.
     */
    public void changeLocal() {
        isResetData = true;
    }

    public void checkResetGetData() {
        // Reloads from offset 0 only when the data is marked stale and a load has already started,
        // clearing the mark first.
        if (isResetData && isLoad) {
            isResetData = false;
            resetData();
        }
    }
    /**
     * Requests the page at the current begin with the same choice as the first page.
     */
    private void loadMoreData() {
        loadOnlineViatorTripDataSortByReview(onlineDataType);
    }

}
