/*
 * Shows a paged, filterable and sortable list of nearby points of type 15002 around a point taken
 * from the filter arguments, or from CTopWnd.GetPosition() when that point is null. Each search
 * runs as a Runnable on CommonApplication.zorroHandler, stores the reported range and batch size
 * in fields, and posts the batch tagged with a generation number to mHandler. The handler appends
 * to mAllList, sorts, filters, and hands the filtered list to the adapter. The first load waits
 * until the fragment is both visible and has a view; later pages come from pull-up.
 */
package com.synoria.map.fragments;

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
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.map.HotelFragmentActivity;
import com.synoria.map.adapters.HotelAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.PoiLogic;
import com.common.CommonApplication;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fragment is its own pull-to-refresh listener, but only the pull-up callback does any work,
 * since the list is set to pull-up mode.
 */
public class ApartmentFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{

    private View noResultView;
    private PullToRefreshListView refreshListView;
    public static final int REQUEST_HOTEL_CODE = 1002;
    private HotelFragmentActivity mActivity;
    private boolean isLoad;
    private HotelAdapter mAdapter;
    /**
     * Holds every batch loaded since the last center change, unfiltered. Only initData(true)
     * clears it, so new filters can be applied again without a new search.
     */
    private List<RecommendPOIBean> mAllList = new ArrayList<>();
    /**
     * Starts empty and is passed to the adapter at creation; the shown code does not touch it
     * again.
     */
    private List<RecommendPOIBean> mAdapterList = new ArrayList<>();
    private FilterConditionBean filterBean;
    /**
     * Holds the result of the latest filter over mAllList. sort() and the handler pass this list,
     * not mAllList, to the adapter.
     */
    private List<RecommendPOIBean> mFilterList;
    private List<RecommendPOIBean> mLoadList;
    private MPoint mPoint;
    /**
     * The radius reported by the last search. It is passed as the starting range of the next page
     * search and reset to 0 on a center change.
     */
    private float range;
    /**
     * The size of the last batch. A value of 0 means the last search returned nothing.
     */
    private int count;
    /**
     * Incremented on each center change. Every search captures it, and any work or message
     * carrying an older value is dropped, so results for an old center never reach the list. It is
     * volatile because the posted runnables compare it.
     */
    private volatile int mGeneration;
    private final int INIT_DATA_LIST = 1;
    private final int NO_DATA = 2;
    private final int LOAD_MORE_DATA = 3;
    private final int NO_MORE_DATA = 4;
    private TextView firstToolTipTv,secondToolTipTv;
    private ProgressBar loadingBar;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment, and every view update happens here. INIT_DATA_LIST, NO_DATA and LOAD_MORE_DATA
     * carry their generation in arg1; NO_MORE_DATA carries none.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case INIT_DATA_LIST:
                    // Results for an old center are ignored, and the loading bar stays up for the
                    // newer search that replaced this one.
                    if (msg.arg1 != mGeneration) {
                        break;
                    }
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    loadingBar.setVisibility(View.GONE);
                    if (mPoint == null) {
                        mPoint = CTopWnd.GetPosition();
                    }
                    // Only the new batch is sorted before it is appended. mAllList is empty here
                    // after the first load or a center change, so the whole list ends up in
                    // sortType order.
                    PoiLogic.getInstance().sortHotel(sortType, mLoadList, mPoint);
                    mAllList.addAll(mLoadList);
                    mFilterList = FilterLogic.filterHotel(mAllList, filterBean);
                    noResultView.setVisibility(View.GONE);
                    mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
                    // If filtering leaves nothing, the same no-information text as NO_DATA is
                    // shown, even though the search itself returned items.
                    if (mFilterList == null || mFilterList.size() < 1) {
                        refreshListView.setVisibility(View.GONE);
                        firstToolTipTv.setText(R.string.sNoInformation);
                        secondToolTipTv.setText(R.string.sWorkingOn);
                        noResultView.setVisibility(View.VISIBLE);
                    }else {
                        refreshListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                    }
                    break;
                case NO_DATA:
                    if (msg.arg1 != mGeneration) {
                        break;
                    }
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.GONE);
                    firstToolTipTv.setText(R.string.sNoInformation);
                    secondToolTipTv.setText(R.string.sWorkingOn);
                    noResultView.setVisibility(View.VISIBLE);
                    break;
                case LOAD_MORE_DATA:
                    // A stale page must still end the pull-up spinner, so only its data is
                    // dropped.
                    if (msg.arg1 != mGeneration) {
                        refreshListView.onRefreshComplete();
                        break;
                    }
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    mAllList.addAll(mLoadList);
                    // Here the whole accumulated list is sorted again, so the new page merges into
                    // the current order instead of being appended at the end.
                    PoiLogic.getInstance().sortHotel(sortType, mAllList, mPoint);
                    mFilterList = FilterLogic.filterHotel(mAllList, filterBean);
                    mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
                    refreshListView.onRefreshComplete();
                    break;
                case NO_MORE_DATA:
                    // This message has no generation check, so it always ends the spinner and
                    // shows the toast.
                    refreshListView.onRefreshComplete();
                    Toast.makeText(SynoriaApplication.getInstance(), R.string.sNoMoreData, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * The current sort key passed to PoiLogic.sortHotel. A center change restores 0 and resets the
     * host's selector to match.
     */
    private int sortType = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ticket_view, container, false);
        // The cast requires the host to be a HotelFragmentActivity; initData calls it to reset the
        // sort selector.
        mActivity = (HotelFragmentActivity) getActivity();
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.refresh_list_view);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        refreshListView.setOnRefreshListener(this);
        noResultView = rootView.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) rootView.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) rootView.findViewById(R.id.second_tooltip_tv);
        // Requires arguments holding a FilterConditionBean under "filterBean". Its point may be
        // null, in which case later steps fall back to CTopWnd.GetPosition().
        filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
        mPoint = filterBean.getmPoint();
        mAdapter = new HotelAdapter(mActivity,mAdapterList,filterBean, 15002, getString(R.string.sApartment));
        refreshListView.setAdapter(mAdapter);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.progress_img);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() stays false until the view is attached, so a hint that arrives earlier is
        // handled by onActivityCreated instead. isLoad keeps the first load from running twice.
        if (!isLoad && isVisibleToUser && isVisible()) {
            initData(false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Handles a fragment that was already marked visible before its view existed.
        if (!isLoad && getUserVisibleHint()) {
            initData(false);
        }
    }
    /**
     * Shows the loading bar and runs one search on zorroHandler. When isCenterChange is true, it
     * first drops everything tied to the old center: it bumps mGeneration, resets the sort to 0,
     * clears mAllList and zeroes range and count, and the search starts at range 0. Otherwise the
     * search continues from the stored range.
     */
    private void initData(final boolean isCenterChange) {
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        isLoad = true;
        if (isCenterChange){
            mGeneration++;
            if (sortType!=0) {
                sortType = 0;
                mActivity.setCurrSortType(R.id.popTv);
            }
            mAllList.clear();
            range = 0;
            count = 0;
        }
        // Captured after the possible increment, so this search counts as the newest one.
        final int generation = mGeneration;

        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // A center change between posting and running makes this search obsolete. It sends
                // nothing, because the newer initData has already shown the loading bar.
                if (generation != mGeneration) {
                    return;
                }
                if (mPoint == null) {
                    mPoint = CTopWnd.GetPosition();
                }
                RecommendPOIBean[] recommendPOIBeen = CTopWnd.GetRecommendPOIsByType(15002, mPoint.x, mPoint.y, isCenterChange ? 0 : range);
                // Read right after the search, so the next page continues from where this one
                // stopped.
                range = CTopWnd.GetLastNearbySearchRange();
                if (recommendPOIBeen!=null&&recommendPOIBeen.length>0) {
                    count = recommendPOIBeen.length;
                    mHandler.obtainMessage(INIT_DATA_LIST, generation, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(recommendPOIBeen))).sendToTarget();
                }else {
                    count = 0;
                    mHandler.obtainMessage(NO_DATA, generation, 0).sendToTarget();
                }
            }
        });
    }

    /**
     * Runs on mHandler's thread from the delayed pull-up runnable. Each page overwrites range and
     * count with its own results. For example, a page that returns nothing sets count to 0, so the
     * next pull-up shows the toast without searching.
     */
    private void loadMoreData() {
        // Stop paging once the last search found nothing or the search range reached 50
        if (count == 0||range >= 50) {
            mHandler.sendEmptyMessage(NO_MORE_DATA);
        } else {
            final int generation = mGeneration;
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If the center changed in the meantime, a LOAD_MORE_DATA with the old
                    // generation and no list is still sent, so the handler ends the spinner.
                    if (generation != mGeneration) {
                        mHandler.obtainMessage(LOAD_MORE_DATA, generation, 0).sendToTarget();
                        return;
                    }
                    RecommendPOIBean[] recommendPOIBeen = CTopWnd.GetRecommendPOIsByType(15002, mPoint.x, mPoint.y, range);
                    range = CTopWnd.GetLastNearbySearchRange();
                    if (recommendPOIBeen!=null&&recommendPOIBeen.length>0) {
                        count = recommendPOIBeen.length;
                        mHandler.obtainMessage(LOAD_MORE_DATA, generation, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(recommendPOIBeen))).sendToTarget();
                    }else {
                        count = 0;
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                    }
                }
            });
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // loadMoreData runs on mHandler's thread after 500 ms; the search itself is then posted to
        // zorroHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreData();
            }
        },500);
    }

    /**
     * Applies new filter conditions from the host, and ignores null. A center change replaces
     * mPoint; if data was already loaded, it restarts at range 0 under a new generation, and
     * before the first load it only stores the point for that load. Any other change filters the
     * collected list again without searching.
     */
    public void filter(FilterConditionBean bean) {
        if (bean != null) {
            filterBean = bean;
            if (filterBean.isCenterChange()){
                mPoint = filterBean.getmPoint();
                if (isLoad){
                    initData(true);
                }
            }else {
                mFilterList = FilterLogic.filterHotel(mAllList,bean);
                if (mFilterList != null && mFilterList.size() > 0) {
                    // sort() keeps the current sortType, sends the filtered list to the adapter
                    // and scrolls to the top.
                    sort(sortType);
                    refreshListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                } else {
                    // Before the first load nothing is changed here, and the loading flow later
                    // decides the empty state.
                    if (isLoad){
                        firstToolTipTv.setText(R.string.sNoResult);
                        secondToolTipTv.setText(R.string.sTryAnotherPOI);
                        noResultView.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                        mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
                    }
                }
            }
        }

    }

    /**
     * Stores the new key even when there is nothing to sort, so later loads use it. With a
     * non-empty filtered list, it sorts that list around mPoint, refreshes the adapter and scrolls
     * to the first row.
     */
    public void sort(int sortType) {
        this.sortType = sortType;
        if (mFilterList != null && mFilterList.size() > 0) {
            if (mPoint == null) {
                mPoint = CTopWnd.GetPosition();
            }
            PoiLogic.getInstance().sortHotel(sortType, mFilterList, mPoint);
            mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
            refreshListView.setSelection(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
