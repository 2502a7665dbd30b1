/*
 * Shows a pull-up-paged list of recommended POIs near a centre point and keeps it filtered and
 * sorted. Loading runs as a Runnable on CommonApplication.zorroHandler, which queries CTopWnd with
 * the centre and the last search range. The query leaves its page in mLoadList and updates range
 * and count, then signals mHandler. mHandler merges the page into mAllList, sorts, filters with
 * filterBean and hands the result to the adapter. The first load runs once, when the fragment is
 * both created and visible. After that, filter() either restarts from scratch on a centre change
 * or refilters in place, and a generation counter drops pages requested for an older centre.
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

public class VacationFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	public static final int REQUEST_HOTEL_CODE = 1002;
	private HotelFragmentActivity mActivity;
	private PullToRefreshListView refreshListView;
	private View noResultView;
	private TextView firstToolTipTv;
	private TextView secondToolTipTv;
	/**
	 * Holds every unfiltered page loaded for the current centre; initData(true) clears it.
	 */
	private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
	/**
	 * Only the adapter's starting list; later rows reach the adapter through addDatas.
	 */
	private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
	
	private HotelAdapter mAdapter;
	private MPoint mPoint;
	private boolean isLoad;
	/**
	 * Search range reported by the last query; it is fed into the next query so each page
	 * continues from there, and it starts again at 0 on a centre change.
	 */
	private float range;
	/**
	 * Size of the last page; 0 means the last query found nothing, which stops further paging.
	 */
	private int count;
	/**
	 * Raised on every centre change; pull-up pages from an earlier centre are dropped.
	 */
	private int mGeneration;
	private FilterConditionBean filterBean;
	
	/**
	 * Written by the posted query Runnable and read by mHandler when its message arrives.
	 */
	private List<RecommendPOIBean> mLoadList;
	/**
	 * mAllList filtered by filterBean; this is what the adapter shows and what sort() reorders.
	 */
	private List<RecommendPOIBean> mFilterList;
	
	private final int INIT_DATA_LIST = 1;
	private final int NO_DATA = 2;
	private final int LOAD_MORE_DATA = 3;
	private final int NO_MORE_DATA = 4;
	private ProgressBar loadingBar;
	
	/**
	 * A no-argument Handler is bound to the Looper of the thread that builds the fragment, so view
	 * updates below run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA_LIST:
				loadingBar.setVisibility(View.GONE);
				if (mPoint == null) {
					mPoint = CTopWnd.GetPosition();
				}
				// Only the new page is sorted here before it is appended.
				PoiLogic.getInstance().sortHotel(sortType, mLoadList, mPoint);
				mAllList.addAll(mLoadList);
				mFilterList = FilterLogic.filterHotel(mAllList, filterBean);
				noResultView.setVisibility(View.GONE);
				mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
				if (mFilterList != null && mFilterList.size() >= 1) {
					refreshListView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
				}else{
					refreshListView.setVisibility(View.GONE);
					firstToolTipTv.setText(R.string.sNoInformation);
					secondToolTipTv.setText(R.string.sWorkingOn);
					noResultView.setVisibility(View.VISIBLE);
				}
				break;
			case NO_DATA:
				loadingBar.setVisibility(View.GONE);
				refreshListView.setVisibility(View.GONE);
				firstToolTipTv.setText(R.string.sNoInformation);
				secondToolTipTv.setText(R.string.sWorkingOn);
				noResultView.setVisibility(View.VISIBLE);
				break;
			case LOAD_MORE_DATA:
				// Example: a page is requested under generation 3, then the centre changes,
				// mGeneration becomes 4 and mAllList is cleared; the page arrives with arg1 3, so
				// only the spinner is stopped and the old results never mix with the new centre.
				if (msg.arg1 != mGeneration) {
					refreshListView.onRefreshComplete();
					break;
				}
				mAllList.addAll(mLoadList);
				// The whole merged list is re-sorted so the new page interleaves with earlier ones
				// under the current sortType.
				PoiLogic.getInstance().sortHotel(sortType, mAllList, mPoint);
				mFilterList = FilterLogic.filterHotel(mAllList, filterBean);
				mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
				refreshListView.onRefreshComplete();
				break;
			case NO_MORE_DATA:
				refreshListView.onRefreshComplete();
				Toast.makeText(SynoriaApplication.getInstance(), R.string.sNoMoreData, Toast.LENGTH_SHORT).show();
				break;
			}
		};
		
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ticket_view, container, false);
		mActivity = (HotelFragmentActivity) getActivity();
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_list_view);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		refreshListView.setOnRefreshListener(this);
		noResultView = view.findViewById(R.id.no_result_view);
		firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
		// The arguments must carry a "filterBean"; its point is the starting centre, and when that
		// point is null CTopWnd.GetPosition() is used later.
		filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
		mPoint = filterBean.getmPoint();
		mAdapter = new HotelAdapter(mActivity, mAdapterList, filterBean, 15251, getString(R.string.sVacation));
		refreshListView.setAdapter(mAdapter);
		loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() is false before the view is attached, so a hint that arrives early is
		// handled by onActivityCreated; isLoad keeps the first load to one run.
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
	 * With isCenterChange set, this resets the sort to 0 (and tells the activity), clears loaded
	 * data, zeroes range and count and bumps the generation, so later pages start over.
	 */
	private void initData(final boolean isCenterChange) {
		loadingBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.GONE);
		// Set before the query, so any filter() call from now on restarts loading on a centre
		// change.
		isLoad = true;
		
		if (isCenterChange) {
			if (sortType != 0) {
				sortType = 0;
				mActivity.setCurrSortType(R.id.popTv);
			}
			mAllList.clear();
			range = 0;
			count = 0;
			mGeneration++;
		}
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPoint == null) {
					mPoint = CTopWnd.GetPosition();
				}
				if (isCenterChange) {
					range = 0;
					count = 0;
				}
				RecommendPOIBean[] recommendPOIs = CTopWnd.GetRecommendPOIsByType(
						15251, 
						mPoint.x, mPoint.y, range);
				// The range must be read right after the query so the next page query resumes from
				// it.
				range = CTopWnd.GetLastNearbySearchRange();
				if (recommendPOIs != null && recommendPOIs.length > 0) {
					count = recommendPOIs.length;
					mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(recommendPOIs));
					mHandler.sendEmptyMessage(INIT_DATA_LIST);
				}else{
					count = 0;
					mHandler.sendEmptyMessage(NO_DATA);
				}
			}
		});
	}
	private int sortType = 0;
	private void loadMoreData() {
		// Paging ends without a query when the last page was empty or range has reached 50.
		if (count == 0 || range >= 50) {
			mHandler.sendEmptyMessage(NO_MORE_DATA);
			return;
		}
		// Captured at request time and sent as arg1, so mHandler can tell whether the centre
		// changed meanwhile.
		final int generation = mGeneration;
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				RecommendPOIBean[] recommendPOIs = CTopWnd.GetRecommendPOIsByType(
						15251, 
						mPoint.x, mPoint.y, range);
				range = CTopWnd.GetLastNearbySearchRange();
				if (recommendPOIs != null && recommendPOIs.length > 0) {
					count = recommendPOIs.length;
					mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(recommendPOIs));
					mHandler.obtainMessage(LOAD_MORE_DATA, generation, 0).sendToTarget();
				}else{
					count = 0;
					mHandler.sendEmptyMessage(NO_MORE_DATA);
				}
			}
		});
	}
	
	/**
	 * A null bean is ignored. On a centre change, a reload happens only if the first load already
	 * started; before that, the pending first load simply uses the new point. Otherwise mAllList
	 * is refiltered locally, and the no-result tip shows only once something has loaded.
	 */
	public void filter(FilterConditionBean bean){
		if (bean != null) {
			this.filterBean = bean;
			if (filterBean.isCenterChange()) {
				mPoint = filterBean.getmPoint();
				if (isLoad) {
					initData(true);
				}
			}else{
				mFilterList = FilterLogic.filterHotel(mAllList, bean);
				if (mFilterList != null && mFilterList.size() > 0) {
					// sort() pushes the refiltered list to the adapter as well as ordering it.
					sort(sortType);
					refreshListView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
				}else{
					if (isLoad) {
						firstToolTipTv.setText(R.string.sNoResult);
						secondToolTipTv.setText(R.string.sTryAnotherPOI);
						noResultView.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
						mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
					}
				}
			}
		}
	}
	
	/**
	 * The type is stored even when there is nothing to sort, so later loads use it; a non-empty
	 * list is reordered, shown and scrolled to the top.
	 */
	public void sort(int sortType) {
		this.sortType = sortType;
		if (mFilterList != null && mFilterList.size() > 0) {
			if (mPoint == null) {
				mPoint = CTopWnd.GetPosition();
			}
			PoiLogic.getInstance().sortHotel(sortType, mFilterList, mPoint);
			mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
			refreshListView.setSelection(0);
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * No-op, because the list is set to pull-up mode only.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
		// loadMoreData runs on mHandler's thread after a 500 ms delay.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreData();
			}
		}, 500);
	}

}
