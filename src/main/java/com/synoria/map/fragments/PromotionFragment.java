/*
 * Loads nearby recommended POIs of type 15001 around a point in batches of widening search range
 * and shows the filtered, sorted result in a list that loads more on pull-up. Each search is a
 * runnable posted to CommonApplication.zorroHandler. It stores its batch in mLoadList and updates
 * range and count, then messages mHandler, whose handleMessage adds the batch to mAllList and
 * refreshes the adapter. The first load runs once, when the fragment is both visible and created.
 * Later filter() calls either refilter the kept data or, on a center change, restart from range
 * zero, and searchGeneration lets late batches for the old center be ignored.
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

public class PromotionFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	
	/** The latest sort type of the promotion fragment*/
	private int sortType;
	
	/** The Point of the promotion fragment*/
	private MPoint mPoint;
	
	/** The host activity of the promotion fragment*/
	private HotelFragmentActivity mActivity;
	
	/** The pull-to-refresh list of the promotion fragment*/
	private PullToRefreshListView refreshListView;
	
	/** The adapter of the promotion list*/
	private HotelAdapter mAdapter;
	
	/** The filter list of the promotion fragment*/
	private List<RecommendPOIBean> mFilterList;
	
	/** The most recently loaded list of the promotion fragment*/
	private List<RecommendPOIBean> mLoadList;
	
	/** The All list of the promotion fragment*/
	private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
	
	/** The adapter list of the promotion fragment*/
	private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
	
	/** The number of POIs in the last loaded batch*/
	private int count;
	
	/** The search range of the promotion fragment*/
	private float range;
	
	/** The flag of the promotion fragment is load*/
	private boolean isLoad;
	
	/** Raised on every center change, so batches searched for an earlier center are dropped*/
	private int searchGeneration;
	
	private View noResultView;
	private TextView firstToolTipTv;
	private TextView secondToolTipTv;
	public static final int REQUEST_HOTEL_CODE = 1002;
	private FilterConditionBean filterBean;
	private final int INIT_DATA_LIST = 1;
	private final int NO_DATA = 2;
	private final int LOAD_MORE_DATA = 3;
	private final int NO_MORE_DATA = 4;
	private ProgressBar loadingBar;
	/**
	 * Applies worker results on the thread that created the fragment; the batch itself comes
	 * through mLoadList, so each message reads whatever batch was stored last.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA_LIST:
				loadingBar.setVisibility(View.GONE);
				if(mPoint == null)
					mPoint = CTopWnd.GetPosition();
				// Sorting the batch before appending is enough here, because mAllList was still
				// empty on the first load or was cleared by a center change.
				PoiLogic.getInstance().sortHotel(sortType, mLoadList, mPoint);
				mAllList.addAll(mLoadList);
				// Filtering always starts again from the full kept list, so an earlier condition
				// never narrows a later result.
				mFilterList = FilterLogic.filterHotel(mAllList, filterBean);
				noResultView.setVisibility(View.GONE);
				mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
				
				// An empty filtered result gets the same hint as NO_DATA.
				if(mFilterList == null || mFilterList.size()<1){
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
				loadingBar.setVisibility(View.GONE);
				refreshListView.setVisibility(View.GONE);
				firstToolTipTv.setText(R.string.sNoInformation);
				secondToolTipTv.setText(R.string.sWorkingOn);
				noResultView.setVisibility(View.VISIBLE);
				break;
			case LOAD_MORE_DATA:
			{
				// arg1 is the generation captured when the load-more was posted; e.g. a batch
				// tagged 2 arriving after a center change raised the counter to 3 belongs to the
				// old center, so only the refresh indicator is stopped.
				if(msg.arg1 != searchGeneration){
					refreshListView.onRefreshComplete();
					break;
				}
				mAllList.addAll(mLoadList);
				// Unlike the first load, the whole merged list is re-sorted so the new rows fall
				// in among the earlier ones by the current sort type.
				PoiLogic.getInstance().sortHotel(sortType, mAllList, mPoint);
				mFilterList = FilterLogic.filterHotel(mAllList, filterBean);
				mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
				refreshListView.onRefreshComplete();
				break;
			}
			case NO_MORE_DATA:
				refreshListView.onRefreshComplete();
				Toast.makeText(SynoriaApplication.getInstance(), R.string.sNoMoreData, Toast.LENGTH_SHORT).show();
				break;		
			default:
				break;
			}
			
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ticket_view, container, false);
		
		mActivity = (HotelFragmentActivity) getActivity();
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_list_view);
		// Only pull-up is enabled, so onPullDownToRefresh stays empty and each pull-up asks for
		// the next batch.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		refreshListView.setOnRefreshListener(this);
		
		noResultView = view.findViewById(R.id.no_result_view);
		firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);

		// The arguments must carry a FilterConditionBean under "filterBean"; its point becomes the
		// first search center.
		filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
		mPoint = filterBean.getmPoint();
		mAdapter = new HotelAdapter(mActivity, mAdapterList, filterBean, 15001, getString(R.string.sHostel));
		refreshListView.setAdapter(mAdapter);
		
		loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
		
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() is false until the view is attached, so a hint that arrives before
		// onCreateView cannot reach initData, which uses loadingBar and the list;
		// onActivityCreated covers that case, and isLoad keeps the first load to a single run.
		if(!isLoad && isVisibleToUser && isVisible()){
			initData(false);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(!isLoad && getUserVisibleHint()){
			initData(false);
		}
	}

	/**
	 * When isCenterChange is true, the sort falls back to type 0 and the activity's sort control
	 * is told. Load-more batches still in flight are invalidated, and the kept data and paging
	 * state are dropped before searching again.
	 */
	private void initData(final boolean isCenterChange) {
		loadingBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.GONE);
		isLoad = true;
		if(isCenterChange){
			if(sortType != 0){
				sortType = 0;
				mActivity.setCurrSortType(R.id.popTv);
			}
			searchGeneration++;
			mAllList.clear();
			range = 0;
			count = 0;
		}
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Repeated on the worker because a load-more runnable queued earlier on
				// zorroHandler may run after the reset above and store its own range and count,
				// which would make this search start from that wider range.
				if(isCenterChange){
					range = 0;
					count = 0;
				}
				if(mPoint == null)
					mPoint = CTopWnd.GetPosition();
				// The value reported by GetLastNearbySearchRange is stored and becomes the range
				// passed by the next load-more search.
				RecommendPOIBean[] beans = CTopWnd.GetRecommendPOIsByType(15001, mPoint.x, mPoint.y, range);
				range = CTopWnd.GetLastNearbySearchRange();
				if(beans != null && beans.length > 0){
					count = beans.length;
					mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(beans));
					mHandler.sendEmptyMessage(INIT_DATA_LIST);
				}else{
					count = 0;
					mHandler.sendEmptyMessage(NO_DATA);
				}
			}
		});
	}
	
	private void loadMoreData() {
		// Paging stops once a batch came back empty (count 0) or the stored range has reached 50;
		// e.g. if the last search reported 50, the next pull-up gets NO_MORE_DATA without
		// searching.
		if(count != 0 && !(range >= 50)){
			final int generation = searchGeneration;
			CommonApplication.zorroHandler.post(new Runnable() {
				
				@Override
				public void run() {
					RecommendPOIBean[] beans = CTopWnd.GetRecommendPOIsByType(15001, mPoint.x, mPoint.y, range);
					range = CTopWnd.GetLastNearbySearchRange();
					if(beans != null && beans.length > 0){
						count = beans.length;
						mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(beans));
						mHandler.obtainMessage(LOAD_MORE_DATA, generation, 0).sendToTarget();
					}else{
						count = 0;
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				}
			});
		}else{
			// Still sent so the pull-up indicator completes and the no-more-data toast appears.
			mHandler.sendEmptyMessage(NO_MORE_DATA);
		}
		
	}
	/**
	 * Filter the data in the promotion fragment
	 * @param bean The condition of filter
	 */
	public void filter(FilterConditionBean bean) {
		if(bean != null){
			filterBean = bean;
			// If no load has happened yet, only mPoint changes and the first visible load searches
			// around it.
			if(filterBean.isCenterChange()){
				mPoint = filterBean.getmPoint();
				if(isLoad)
					initData(true);
			}else{
				// Other condition changes refilter the data already loaded, with no new search.
				mFilterList = FilterLogic.filterHotel(mAllList, bean);
				if(mFilterList != null && mFilterList.size() > 0){
					// sort() hands the non-empty result to the adapter in the current order.
					sort(sortType);
					refreshListView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
				}else if(isLoad){
					firstToolTipTv.setText(R.string.sNoResult);
					secondToolTipTv.setText(R.string.sTryAnotherPOI);
					noResultView.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
					mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
				}
			}
		}
	}
	
	/**
	 * Sort the data in the promotion fragment
	 * @param sortType The given sort type
	 */
	public void sort(int sortType){
		// Stored even when there is nothing to sort, so later batches are sorted by it.
		this.sortType = sortType;
		if(mFilterList != null && mFilterList.size() > 0){
			if(mPoint==null)
				mPoint = CTopWnd.GetPosition();
			PoiLogic.getInstance().sortHotel(sortType, mFilterList, mPoint);
			mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
			refreshListView.setSelection(0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh( PullToRefreshBase<ListView> refreshView) {
		// Load-more runs 500 ms later through mHandler, on that handler's thread rather than the
		// pull callback.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadMoreData();
			}
		}, 500);
	}
}
