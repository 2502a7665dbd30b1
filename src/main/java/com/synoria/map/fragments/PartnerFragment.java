/*
 * Loads recommended points and shows them in a ListView with a "no more data" footer: trips around
 * a point when flagType is 1, otherwise travel books. initData posts the engine query to
 * CommonApplication.zorroHandler, and the result returns as a message to mHandler. mHandler drops
 * it if the fragment is detached or a newer load has started. In trip mode, results are sorted by
 * sortType, appended to mAllList, filtered with filterBean, and the filtered list goes to the
 * adapter. sort and filter then rework mFilterList and mAllList in memory; filter reloads only
 * when the filter's center changed. setFlagType must be called before onCreateView, which reads it
 * to pick the mode.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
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
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.adapters.TripTravelBookListAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.PoiLogic;
import com.login.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PartnerFragment extends Fragment {
	private boolean isTrip = false;
	private int flagType;// 1 means trip
	private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
	private ListView listView;
	private TripTravelBookListAdapter mAdapter;
	private FilterConditionBean filterBean;
	private View footerView;
	/**
	 * Set when the first load starts and not reset anywhere in this class, so only one load starts
	 * automatically; filter reloads or shows the no-match view only after that.
	 */
	private boolean isLoad;
	// Counts the loads started; a message from an earlier load than the last is dropped.
	private int loadId;
	private final int INIT_DATA_LIST=1;
	private final int NO_DATA=2;
	private List<RecommendPOIBean> mLoadList;
	private List<RecommendPOIBean> mFilterList;
	private TripFragmentActivity mActivity;
	private MPoint mPoint;
	private View noResultView;
	private TextView firstToolTipTv;
	private TextView secondToolTipTv;
	private ProgressBar loadingBar;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A detached fragment has no activity to read strings from, and msg.arg1 carries the
			// load id the message was sent for.
			if (getActivity() == null || msg.arg1 != loadId) {
				return;
			}
			switch (msg.what) {
				case INIT_DATA_LIST:
					mLoadList = (List<RecommendPOIBean>) msg.obj;
					loadingBar.setVisibility(View.GONE);
					noResultView.setVisibility(View.GONE);
					if (flagType == 1) {
						// With no center from the filter, the engine's current position is used
						// for sorting and distances.
						if (mPoint == null){
							mPoint=CTopWnd.GetPosition();
						}
						PoiLogic.getInstance().sortTrip(sortType, mLoadList, mPoint);
						// mAllList is cleared only by a resetting load, so a load without reset
						// adds to the earlier results.
						mAllList.addAll(mLoadList);
						// The adapter sees only what passes the current filter, while mAllList
						// keeps everything so a later filter can widen the result again.
						mFilterList=FilterLogic.filterTrip(mAllList,filterBean);
						mAdapter.addDatas(mFilterList,filterBean,mPoint);
						noResultView.setVisibility(View.GONE);
						if (mFilterList==null||mFilterList.size()<1){
							listView.setVisibility(View.GONE);
							firstToolTipTv.setText(R.string.sNoInformation);
							noResultView.setVisibility(View.VISIBLE);
						}else{
							listView.setVisibility(View.VISIBLE);
							noResultView.setVisibility(View.GONE);
						}
					} else {
						if (mLoadList != null && mLoadList.size() > 0){
							noResultView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						else{
							noResultView.setVisibility(View.VISIBLE);
						}
						// Non-trip results go to the adapter unfiltered and with no reference
						// point.
						mAdapter.addDatas(mLoadList,filterBean,null);
					}
					// Added after every successful load in either mode.
					addFooterView(getActivity().getString(R.string.sNoMoreData));
					break;
				// Sent when the engine returns no array at all.
				case NO_DATA:
					loadingBar.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					firstToolTipTv.setText(R.string.sNoInformation);
					noResultView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}

	};
	/**
	 * Read by onCreateView, so it must be set before the view is created.
	 */
	public void setFlagType(int flagType) {
		this.flagType = flagType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_list_view, container,
				false);
		listView = (ListView) view.findViewById(com.synoria.worldlist.R.id.listView);
		noResultView=view.findViewById(R.id.no_result_view);
		firstToolTipTv=(TextView) view.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
		if (flagType == 1) {
			mActivity = (TripFragmentActivity) getActivity();
			// Trip mode expects fragment arguments; a missing filter leaves mPoint null until the
			// engine position fills it.
			filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
			if (filterBean!=null){
				mPoint=filterBean.getmPoint();
			}
			isTrip = true;
			mAdapter = new TripTravelBookListAdapter(mActivity, mAdapterList,filterBean,getString(R.string.sPartners));
			mAdapter.setTrip(true);
			listView.setAdapter(mAdapter);

		} else {
			isTrip = false;
			// In non-trip mode the adapter is built on mAllList and a null filter.
			mAdapter = new TripTravelBookListAdapter(getActivity(), mAllList,filterBean,getString(R.string.sPartners));
			listView.setAdapter(mAdapter);
		}
		footerView = LayoutInflater.from(getActivity()).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
		// Setting a click listener, even null, makes the footer clickable, so taps on it stay with
		// the footer.
		footerView.setOnClickListener(null);
		loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
		return view;
	}

	/**
	 *
	 * add footerview if the view is not added
	 * @param msg
	 */
	private void addFooterView(String msg) {
		// The footer is the list's only footer, so repeated calls reuse the one footer view.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}
		TextView messageText = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
		if (msg != null) {
			messageText.setText(msg);
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() means the view already exists; if the hint arrives earlier,
		// onActivityCreated starts the load instead.
		if (!isLoad && isVisibleToUser && isVisible()) {
			initData(false);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	/**
	 * A resetting load in trip mode returns this to 0 and sets the activity's sort selection to
	 * the ll_popular item.
	 */
	private int sortType=0;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isLoad
				&& this.getUserVisibleHint()) {
			initData(false);
		}

	}

	/**
	 * Holds every trip loaded since the last reset; filter works on this list, not on the
	 * adapter's data.
	 */
	private ArrayList<RecommendPOIBean> mAllList=new ArrayList();

	/**
	 * isRe clears the accumulated results before loading; false appends to them.
	 */
	private void initData(final boolean isRe) {
		loadingBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
		isLoad = true;
		// Incrementing before posting makes any reply from an earlier load stale: with loads 1 and
		// 2 in flight, loadId is 2 and the reply tagged 1 is dropped.
		final int id = ++loadId;
		if (isRe){
			mAllList.clear();
			if (flagType==1 && sortType!=0){
				sortType=0;
				mActivity.setCurrSortType(com.synoria.worldlist.R.id.ll_popular);
			}
		}
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				RecommendPOIBean[] tripArr = null;
				if (flagType == 1) {
					// This runs on the engine handler's thread, so mPoint may be set from there.
					if (mPoint==null){
						mPoint=CTopWnd.GetPosition();
					}
					tripArr = CTopWnd.GetTripsByPageType(mPoint.x, mPoint.y,3);
				}else{
					tripArr = CTopWnd.GetTravelbookByPageType(4);
				}
				if (tripArr != null) {
					// The array is copied into an ArrayList because Arrays.asList is fixed-size,
					// and the receiving code sorts the list and appends it to mAllList.
					mHandler.obtainMessage(INIT_DATA_LIST, id, 0,
							new ArrayList<RecommendPOIBean>(Arrays.asList(tripArr))).sendToTarget();
				}else {
					mHandler.obtainMessage(NO_DATA, id, 0).sendToTarget();
				}


			}
		});

	}
	/**
	 * The type is stored even when nothing is shown, so the next load sorts with it; otherwise the
	 * filtered list is re-sorted and the list scrolls back to the top.
	 */
	public void sort(int sortType){
		this.sortType=sortType;
		if (mFilterList!=null&&mFilterList.size()>0){
			if (mPoint==null){
				mPoint=CTopWnd.GetPosition();
			}
			PoiLogic.getInstance().sortTrip(sortType,mFilterList,mPoint);
			mAdapter.addDatas(mFilterList,filterBean,mPoint);
			listView.setSelection(0);
		}

	}
	public void filter(FilterConditionBean bean){
		if(bean!=null){
			filterBean=bean;
			// A new center needs fresh engine data, so it triggers a resetting reload; before the
			// first load the point is only stored and used by that load.
			if (filterBean.isCenterChange()){
				mPoint=filterBean.getmPoint();
				if (isLoad){ //避免重复加载
					initData(true);
				}
			}else{
				// Without a center change, filtering is done in memory on all loaded trips.
				mFilterList=FilterLogic.filterTrip(mAllList,bean);
				if (mFilterList!=null&&mFilterList.size()>0){
					sort(sortType);
					listView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
				}else{
					if (isLoad){
						firstToolTipTv.setText(R.string.sNoSearchResult);
						secondToolTipTv.setText(R.string.sTryAnotherPOI);
						noResultView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						// The empty result is passed on so the adapter's rows are cleared as well.
						mAdapter.addDatas(mFilterList,filterBean,mPoint);
					}
				}
			}
		}
	}
	/**
	 * Reloads from scratch, dropping every result accumulated in mAllList.
	 */
	public void resetData(){
		initData(true);
	}
}
