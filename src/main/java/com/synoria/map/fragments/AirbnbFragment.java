/*
 * Shows nearby recommended places of type 15003 in a pull-up list that loads in pages and is then
 * sorted and filtered. initData and loadMoreData post the native search to
 * CommonApplication.zorroHandler, put the page into mLoadList and signal mHandler. mHandler merges
 * each page into mAllList, reapplies the sort and FilterLogic.filterHotel, and either pushes the
 * result to the adapter or shows the no-result view. filter and sort, called from outside, rework
 * data that is already loaded, and a changed map centre restarts loading from scratch. isLoad
 * makes the first load run once, whichever of setUserVisibleHint or onActivityCreated sees the
 * fragment visible first.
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

public class AirbnbFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{

    public static final int REQUEST_HOTEL_CODE = 1002;
    private PullToRefreshListView refreshListView;
    private HotelAdapter mAdapter;
    private HotelFragmentActivity mActivity;
    private FilterConditionBean filterBean;

    /**
     * Grows with each page and is cleared only when the centre changes.
     */
    private List<RecommendPOIBean> mAllList = new ArrayList<>();//用于滤镜重新过滤
    private List<RecommendPOIBean> mAdapterList = new ArrayList<>();//主要作为adapter数据源
    private List<RecommendPOIBean> mFilterList;  //经过滤镜过滤后的list
    /**
     * Holds the latest page, written by the posted search and read by mHandler when the matching
     * message arrives; each new page replaces the earlier reference.
     */
    private List<RecommendPOIBean> mLoadList;

    private boolean isLoad;  //判断数据是否已加载

    private MPoint mPoint;

    /**
     * count is the size of the last page and range is the search range reported after it.
     * loadMoreData stops paging once count is 0 or range has reached 50.
     */
    private int count;
    private float range;
    private int loadGeneration;  //地图中心改变时递增，丢弃旧中心的加载结果

    private View noResultView;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    private ProgressBar loadingBar;

    private final int INIT_DATA_LIST = 1;
    private final int NO_DATA = 2;
    private final int LOAD_MORE_DATA = 3;
    private final int NO_MORE_DATA = 4;

    private int sortType = 0;  //当前排序类型


    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // The first page is sorted on its own before it is appended, and then the whole
                // list is filtered. If the arguments gave no point, mPoint falls back to the
                // current position.
                case INIT_DATA_LIST:
                    loadingBar.setVisibility(View.GONE);
                    if (mPoint == null){
                        mPoint = CTopWnd.GetPosition();
                    }
                    //排序
                    PoiLogic.getInstance().sortHotel(sortType,mLoadList, mPoint);
                    mAllList.addAll(mLoadList);
                    //过滤
                    mFilterList = FilterLogic.filterHotel(mAllList, filterBean);
                    noResultView.setVisibility(View.GONE);
                    mAdapter.addDatas(mFilterList, false, filterBean, mPoint);

                    //判断数据是否为空
                    if (mFilterList == null || mFilterList.size() < 1){
                        // An empty filter result hides the list and shows the no-information text
                        // even though unfiltered beans were loaded.
                        refreshListView.setVisibility(View.GONE);
                        //set noResultView string
                        firstToolTipTv.setText(R.string.sNoInformation);
                        secondToolTipTv.setText(R.string.sWorkingOn);
                        noResultView.setVisibility(View.VISIBLE);
                    }else {
                        refreshListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                    }
                    break;
                case NO_DATA:
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.GONE);
                    //set noResultView string
                    firstToolTipTv.setText(R.string.sNoInformation);
                    secondToolTipTv.setText(R.string.sWorkingOn);
                    noResultView.setVisibility(View.VISIBLE);
                    break;
                // Each page carries the generation that was current when it was requested. A page
                // requested in generation 2 that arrives after a centre change raised it to 3 only
                // ends the refresh animation.
                case LOAD_MORE_DATA:
                    if (msg.arg1 != loadGeneration){
                        refreshListView.onRefreshComplete();
                        break;
                    }
                    // Unlike the first page, the whole merged list is re-sorted here, so new beans
                    // take their place among the old ones.
                    mAllList.addAll(mLoadList);
                    //排序与过滤
                    PoiLogic.getInstance().sortHotel(sortType,mAllList, mPoint);
                    mFilterList = FilterLogic.filterHotel(mAllList, filterBean);

                    //adapter刷新数据
                    mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                    refreshListView.onRefreshComplete();
                    break;
                // Also sent directly by loadMoreData when paging is already exhausted, so that
                // pull also ends the refresh animation and shows the toast.
                case NO_MORE_DATA:
                    refreshListView.onRefreshComplete();
                    Toast.makeText(SynoriaApplication.getInstance(), R.string.sNoMoreData,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_view, container, false);
        mActivity = (HotelFragmentActivity) getActivity();
        //view
        refreshListView = (PullToRefreshListView)view.findViewById(R.id.refresh_list_view);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        refreshListView.setOnRefreshListener(this);
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView)view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView)view.findViewById(R.id.second_tooltip_tv);
        //filterbean
        filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
        mPoint = filterBean.getmPoint();
        //加载adapter
        mAdapter = new HotelAdapter(mActivity,mAdapterList, filterBean, 15003, getString(R.string.sBandB));
        refreshListView.setAdapter(mAdapter);

        loadingBar = (ProgressBar)view.findViewById(R.id.progress_img);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible is false before the view exists, so a hint that arrives that early is left to
        // onActivityCreated.
        if (!isLoad && isVisibleToUser && isVisible()) {
            initData(false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isLoad && getUserVisibleHint()) {
            initData(false);
        }
    }



    /**
     * @param isCenterChange  判断地图中心是否改变
     */
    private void initData(final boolean isCenterChange) {
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        isLoad = true;
        // A new centre resets the sort to the default, tells the activity to mark that sort as
        // chosen and bumps loadGeneration. It also empties the paging state so the search starts
        // again from range 0.
        if (isCenterChange){
            if (sortType != 0){
                sortType = 0;
                mActivity.setCurrSortType(R.id.popTv);
            }
            loadGeneration++;
            mAllList.clear();
            range = 0;
            count = 0;
        }
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                //加载数据
                if (mPoint == null){
                    mPoint = CTopWnd.GetPosition();
                }
                // Without a centre change, the search continues from the last range instead of
                // from 0.
                RecommendPOIBean[] beans = CTopWnd.GetRecommendPOIsByType(15003,mPoint.x,mPoint.y,isCenterChange ? 0 : range);
                // range and count are written inside this posted runnable and read later by
                // loadMoreData.
                range = CTopWnd.GetLastNearbySearchRange();
                if(beans!=null && beans.length>0){
                    count = beans.length;
                    mLoadList = new ArrayList<>(Arrays.asList(beans));
                    mHandler.sendEmptyMessage(INIT_DATA_LIST);
                }else {
                    count = 0;
                    mHandler.sendEmptyMessage(NO_DATA);
                }
            }
        });
    }

    /**
     * load more data
     */
    private void loadMoreData() {
        // Paging continues only while the last page was non-empty and range is below 50. With
        // count 20 and range 10 it searches again; with range 50 it goes straight to NO_MORE_DATA.
        if (count != 0 && !(range >= 50)) {
            // Captured now so the result can be matched against loadGeneration when it comes back.
            final int generation = loadGeneration;
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    RecommendPOIBean[] beans = CTopWnd.GetRecommendPOIsByType(15003,mPoint.x,mPoint.y,range);
                    range = CTopWnd.GetLastNearbySearchRange();
                    if(beans!=null && beans.length>0){
                        count = beans.length;
                        mLoadList = new ArrayList<>(Arrays.asList(beans));
                        mHandler.obtainMessage(LOAD_MORE_DATA, generation, 0).sendToTarget();
                    }else {
                        count = 0;
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                    }
                }
            });
        }else {
            mHandler.sendEmptyMessage(NO_MORE_DATA);
        }
    }

    /**
     * filter
     * @param bean
     */
    public void filter(FilterConditionBean bean){
        if (bean != null){
            this.filterBean = bean;
            // A moved centre discards loaded data through initData(true). Before the first load
            // only mPoint is updated, and the first load then searches around that point.
            if (filterBean.isCenterChange()){
                mPoint = filterBean.getmPoint();
                if (isLoad){
                    initData(true);
                }
            }else {
                //过滤
                mFilterList = FilterLogic.filterHotel(mAllList, bean);
                if (mFilterList == null || mFilterList.size() <= 0){
                    // Before the first load the no-result view is left alone, because initData
                    // sets the views itself.
                    if (isLoad){
                        //set noResultView string
                        firstToolTipTv.setText(R.string.sNoResult);
                        secondToolTipTv.setText(R.string.sTryAnotherPOI);
                        noResultView.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                        mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
                    }

                }else {
                    //排序
                    sort(sortType);
                    refreshListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);

                }
            }
        }

    }

    /**
     * @param sortType 排序类型
     */
    public void sort(int sortType){
        // The type is stored even when nothing is loaded, so the next page is sorted by it.
        this.sortType = sortType;
        if (mFilterList != null && mFilterList.size() > 0){
            if (mPoint == null){
                mPoint = CTopWnd.GetPosition();
            }
            PoiLogic.getInstance().sortHotel(sortType,mFilterList, mPoint);
            mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
            refreshListView.setSelection(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Left empty because the list is set to pull-up mode only.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The load starts 500 ms after the pull rather than at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreData();
            }
        },500);

    }
}
