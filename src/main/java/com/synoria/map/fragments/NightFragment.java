/*
 * Shows a paged list of recommended places of one fixed type code. Each batch comes from the
 * offline map package through CTopWnd when the map-centre package is downloaded, or otherwise from
 * online searches through OnlineMapLogic. Offline queries run on CommonApplication.zorroHandler,
 * and their results reach mHandler as messages. The handler adds each batch to mAllList, filters
 * that with FilterLogic into mFilterList and passes the result to TicketAdapter. Paging state
 * (begin, end, range, count, isLoadingMore, isScrollBottom) is shared by the worker, the handler
 * and the online callbacks, and initData(true, …) resets it before a fresh query. The first load
 * runs once the fragment is both created and visible; the public methods let the host re-filter,
 * re-sort or reload.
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

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.POITYPE;
import com.common.utils.tools.CommonTools;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.common.jnibean.MPoint;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.AttractionFragmentActivity;
import com.synoria.map.adapters.TicketAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CurrentMapView;
import com.synoria.views.NoDataView;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;
import com.dorlanor.bean.PoiBean;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 夜生活推荐列表Fragment
 * 
 */
public class NightFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Cast from getActivity() in onCreateView, so the hosting activity must be an
	 * AttractionFragmentActivity or the cast fails.
	 */
	private AttractionFragmentActivity mActivity;
	/**
	 * Created only on the online NO_DATA path and kept in a field so that a later NO_DATA or
	 * online first page can remove it from the list again.
	 */
	private NoDataView noDataView;
	private CurrentMapView currentMapView;
	private ProgressBar loadingBar;
	/**
	 * Latest batch only. It is written by the offline worker for load-more and by the online
	 * callbacks, then read by the handler when their message arrives.
	 */
	private List<RecommendPOIBean> mLoadList;
	/**
	 * Every batch loaded since the last reset, unfiltered. It is re-filtered whenever the filter
	 * changes, and jumpToMap shows all of it on the map.
	 */
	private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
	/**
	 * mAllList after FilterLogic.filterTicket; this is what the adapter displays and what an
	 * in-memory re-sort works on.
	 */
	private List<RecommendPOIBean> mFilterList;
	/**
	 * Empty list handed to the adapter at construction; the shown rows later arrive through
	 * addDatas.
	 */
	private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
	/**
	 * Centre for nearby lookups and distance sorting. It comes from the filter bean, and when that
	 * is null the current position is used.
	 */
	private MPoint mPoint;
	private View noResultView;
	private TextView firstToolTipTv;
	private TextView secondToolTipTv;
	/**
	 * Set by the first initData. It stops the visibility hooks from loading twice and makes filter
	 * and flushData reload only after a first load.
	 */
	private boolean isLoad;
	private FilterConditionBean filterBean;
	/**
	 * Type code passed unchanged to offline queries, the nearby online search, the adapter and the
	 * map. The review and rank searches convert it with POITYPE.MatchTouristType2GuideType first.
	 */
	private final int types = 15242;
	private PullToRefreshListView refreshListView;
	private ListView refreshableView;
	/**
	 * Offset into paged results. After a batch of n items begin grows by n and end becomes begin +
	 * 20; e.g. a first batch of 20 gives begin 20 and end 40.
	 */
	private int begin = 0;
	private int end = 20;
	private View footerView;
	/**
	 * Lets addFooterView find out, by tag lookup, whether the shared footer is already attached.
	 */
	private String footerTag = "footerview";
	private TicketAdapter mAdapter;

	/**
	 * The adapter calls this when the last row scrolls into view; it starts one load-more with a
	 * loading footer.
	 */
	ScrollToLastCallback callback = new ScrollToLastCallback() {

		@Override
		public void onScrollToLast(Integer pos) {

			// Blocks overlapping requests while one is still running, and stops paging after a
			// no-data or no-more-data result.
			if (!isLoadingMore && !isScrollBottom) {
				isLoadingMore = true;
				addFooterView(mActivity.getString(R.string.loading));
				loadMoreData();
			}

		}

	};
	/**
	 * Offline nearby lookups pass the current range and store back GetLastNearbySearchRange, so
	 * each call searches further; loadMoreData stops once it reaches 50. Online searches set it to
	 * 50000 and use it as the search radius.
	 */
	private float range;
	private int adminId;
	private int provinceId;
	private boolean isScrollBottom = false;
	/**
	 * Offline: size of the last batch, or 0 when it was empty, which ends nearby paging. Online:
	 * total number of items loaded so far.
	 */
	private int count;
	private boolean isLoadingMore = false;
	/**
	 * Result of the package check in the latest initData; loadMoreData and sort branch on it to
	 * choose offline or online loading.
	 */
	private boolean hasOfflineMap = false;
	/**
	 * Online nearby searches take this point from mPoint before each request.
	 */
	private LatLngPoint mlatlngPoing=MathLib.Mercat2LatLon(CTopWnd.GetPosition());
	private boolean isResetSort = false;
	private boolean isResetNearBy = false;
	/**
	 * Read once when the fragment is constructed and passed to every online search.
	 */
	private int requestLanguage = CommonTools.getRequestLanguage();

	/**
	 * Requires arguments that carry a FilterConditionBean under the key "filterBean"; its point
	 * and selected admin seed mPoint and adminId.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = (AttractionFragmentActivity) getActivity();
		View rootView = inflater.inflate(com.synoria.worldlist.R.layout.fragment_ticket_view, container, false);

		refreshListView = (PullToRefreshListView) rootView.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
		// Inflated once and reused; addFooterView attaches it to the list only when it is missing.
		footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
		footerView.setTag(footerTag);
		footerView.setOnClickListener(null);
		refreshableView = refreshListView.getRefreshableView();

		// Pull gestures are off, so more pages are requested through the adapter's scroll-to-last
		// callback.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		refreshListView.setOnRefreshListener(this);

		noResultView = rootView.findViewById(R.id.no_result_view);
		firstToolTipTv = (TextView) rootView.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView) rootView.findViewById(R.id.second_tooltip_tv);

		filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
		mPoint = filterBean.getmPoint();
		// 0 when no admin is selected; offline sorted queries receive it as their area argument.
		adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
		mAdapter = new TicketAdapter(mActivity, mAdapterList, filterBean, types, getString(R.string.sNightEvent));
		mAdapter.setCallback(callback);
		mAdapter.setListView(refreshableView);
		refreshListView.setAdapter(mAdapter);
		loadingBar = (ProgressBar) rootView.findViewById(R.id.progress_img);

		return rootView;
	}

	/**
	 * Attaches the shared footer only if the list does not already hold a view with its tag, then
	 * updates its text; a null message keeps the current text.
	 */
	private void addFooterView(String msg) {
		View footerVie = refreshableView.findViewWithTag(footerTag);
		if (footerVie == null) {
			refreshableView.addFooterView(footerView);
		}
		TextView footerText = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
		if (msg != null) {
			footerText.setText(msg);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (!isLoad && isVisibleToUser && isVisible()) {
			initData(false, false, false);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isLoad && getUserVisibleHint()) {
			initData(false, false, false);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData(final boolean isCenterChange, boolean isResetSort, boolean isResetNearBy) {
		// Shows the spinner, hides the list and the no-result view, optionally resets paging, then
		// runs the query off the UI thread.
		this.isResetNearBy = isResetNearBy;
		this.isResetSort = isResetSort;
		loadingBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.GONE);
		isLoad = true;
		// A new centre must restart paging; without this reset begin and range would continue from
		// the previous query and mAllList would mix old and new results.
		if (isCenterChange) {
			isScrollBottom = false;
			isLoadingMore = false;
			mAllList.clear();
			range = 0;
			count= 0;
			begin = 0;
			end = 20;
		}
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				// Whether the package under the map centre is downloaded decides between offline
				// queries here and the online path through INIT_DATA.
				final int packageId = CTopWnd.GetMapCenterPackageId();
				hasOfflineMap = DownloadMapUtils.isMapDownloaded(packageId);
				if (hasOfflineMap) {
					if (mPoint == null) {
						mPoint = CTopWnd.GetPosition();
					}
					RecommendPOIBean[] recommendPOIsByType = null;
					// Sort types 0 and 5 use the paged sorted query, with modes 1 and 2, over the
					// window begin to end. Any other type uses the nearby lookup, which takes
					// mPoint and range and leaves the next range to read back.
					if(sortType == 0){
						recommendPOIsByType = CTopWnd.GetRecommendPOIsByTypeSorted(types, 1, begin, end, adminId);
						begin += recommendPOIsByType == null ? 0 : recommendPOIsByType.length;
						end = begin+20;
					}else if(sortType == 5){
						recommendPOIsByType = CTopWnd.GetRecommendPOIsByTypeSorted(types, 2, begin, end, adminId);
						begin += recommendPOIsByType == null ? 0 : recommendPOIsByType.length;
						end = begin+20;
					}else {// 离我最近排序
						recommendPOIsByType = CTopWnd.GetRecommendPOIsByType(types, mPoint.x, mPoint.y, range);
						range = CTopWnd.GetLastNearbySearchRange();
					}
					if (recommendPOIsByType != null && recommendPOIsByType.length > 0) {
						count = recommendPOIsByType.length;
						// The batch travels inside the message as its own copy of the array, so
						// the handler does not depend on mLoadList.
						mHandler.obtainMessage(INIT_DATA_LIST, new ArrayList<RecommendPOIBean>(Arrays.asList(recommendPOIsByType))).sendToTarget();
					} else {
						count = 0;
						mHandler.sendEmptyMessage(NO_DATA);
					}
				}else{
					// No offline map: the handler resolves admin and province ids first, because
					// the online review and rank searches need them.
					mHandler.sendEmptyMessage(INIT_DATA);
				}
			}
		});
	}
	
	/**
	 * Picks the online search by sortType: 0 uses review order, 5 uses rank order, and any other
	 * value, 6 included, runs the nearby search with the raw type code.
	 */
	private void loadOnlineData(){
		if(sortType == 0){
			loadAttractionOnlineDataSortByReview(""+POITYPE.MatchTouristType2GuideType(types));
		}else if(sortType == 5){
			loadAttractionOnlineDataSortByRank(""+POITYPE.MatchTouristType2GuideType(types));
		}else if(sortType == 6){
			loadAttractionOnlineDate(""+types);
		}else{
			loadAttractionOnlineDate(""+types);
		}
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		// Runs on the worker. With an offline map it continues the same query kind initData used;
		// otherwise it asks for the next online page at offset begin.
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				if (hasOfflineMap) {
					// Nearby paging ends when the last batch was empty or the range has reached
					// 50. Sorted types 0 and 5 skip this check and end only when a batch comes
					// back empty.
					if ((count == 0 || range >= 50)&&(sortType != 0&&sortType != 5) ) {
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					} else {
						RecommendPOIBean[] recommendPOIsByType = null;
						if(sortType == 0){
							recommendPOIsByType = CTopWnd.GetRecommendPOIsByTypeSorted(types, 1, begin, end, adminId);
							begin += recommendPOIsByType == null ? 0 : recommendPOIsByType.length;
							end = begin+20;
						}else if(sortType == 5){
							recommendPOIsByType = CTopWnd.GetRecommendPOIsByTypeSorted(types, 2, begin, end, adminId);
							begin += recommendPOIsByType == null ? 0 : recommendPOIsByType.length;
							end = begin+20;
						}else {// 离我最近排序
							recommendPOIsByType = CTopWnd.GetRecommendPOIsByType(types, mPoint.x, mPoint.y, range);
							range = CTopWnd.GetLastNearbySearchRange();
						}
						if (recommendPOIsByType != null && recommendPOIsByType.length > 0) {
							count = recommendPOIsByType.length;
							// Unlike the first load, this batch goes through the shared field,
							// which LOAD_MORE_DATA reads on the UI side.
							mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(recommendPOIsByType));
							mHandler.sendEmptyMessage(LOAD_MORE_DATA);
						} else {
							count = 0;
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
					}
				}else{
					loadOnlineData();
				}
			}
		});
	}
	
	/**
	 * Message codes for mHandler: 1, 2 and 5 answer a first load, 3, 4 and 6 answer load-more, and
	 * 7 starts the online path.
	 */
	private final int INIT_DATA_LIST = 1;
	private final int INIT_ONLINE_DATA_LIST = 5;
	private final int NO_DATA = 2;
	private final int LOAD_MORE_DATA = 3;
	private final int NO_MORE_DATA = 4;
	private final int LOAD_MORE_ONLINE_DATA = 6;
	private final int INIT_DATA = 7;
	
	/**
	 * Runs every UI-side step; the list, the footer and the placeholder views are changed only
	 * from here or from runnables posted to it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA_LIST:
				// The batch comes in the message, as a later lookup may already have set mLoadList
				// again.
				mLoadList = (List<RecommendPOIBean>) msg.obj;
				loadingBar.setVisibility(View.GONE);
				if (mPoint == null) {
					mPoint = CTopWnd.GetPosition();
				}
				// The first offline batch is sorted around mPoint before it is merged, so the
				// first page appears in the chosen order.
				PoiLogic.getInstance().sortAttraction(sortType, mLoadList, mPoint);
				mAllList.addAll(mLoadList);
				// Filtering the whole mAllList, not just the batch, keeps the rows from earlier
				// batches.
				mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
				noResultView.setVisibility(View.GONE);
				mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
				refreshListView.setSelection(0);
				if (mFilterList != null && mFilterList.size() >= 1) {
					refreshListView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
				} else {
					refreshListView.setVisibility(View.GONE);
					firstToolTipTv.setText(R.string.sNoInformation);
					noResultView.setVisibility(View.VISIBLE);
				}
				break;
			case NO_DATA:
				// Setting isScrollBottom stops any further load-more until sort, resetData or a
				// centre change clears it.
				isScrollBottom = true;
				loadingBar.setVisibility(View.GONE);
				refreshListView.setVisibility(View.VISIBLE);
				// Empties the last batch so the adapter receives an empty list and shows no rows.
				if (mLoadList != null && mLoadList.size() > 0) {
					mLoadList.clear();
				}
				mAdapter.addDatas(mLoadList, false, filterBean, mPoint);
				// Old placeholders and the footer are removed first, so repeated NO_DATA messages
				// do not stack views in the list.
				if(noDataView != null){
					refreshableView.removeFooterView(noDataView);
				}
				if(currentMapView != null){
					refreshableView.removeHeaderView(currentMapView);
				}
				if(footerView != null){
					refreshableView.removeHeaderView(footerView);
					refreshableView.removeFooterView(footerView);
				}
				
				// Offline, the plain no-result view is shown. Online, a CurrentMapView header and
				// a NoDataView footer are put inside the list, and the header is given the
				// footer's tip text view.
				if(hasOfflineMap){
					refreshListView.setVisibility(View.GONE);
					firstToolTipTv.setText(R.string.sNoInformation);
					noResultView.setVisibility(View.VISIBLE);
				}else{
					noDataView = new NoDataView(mActivity);
					TextView tipTextView = noDataView.getTipTextView();
					currentMapView = new CurrentMapView(mActivity, tipTextView);
					
					refreshableView.addHeaderView(currentMapView);
					refreshableView.addFooterView(noDataView);
					
					noResultView.setVisibility(View.GONE);
				}
				
				
				break;
			case LOAD_MORE_DATA:
				// The whole of mAllList is re-sorted, not just the new batch, so new items take
				// their place among the earlier ones.
				isLoadingMore = false;
				mAllList.addAll(mLoadList);
				PoiLogic.getInstance().sortAttraction(sortType, mAllList, mPoint);
				mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
				mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
				refreshListView.onRefreshComplete();
				break;
			case NO_MORE_DATA:
				// Marks the end and shows the no-more footer; the scroll callback then requests
				// nothing until something clears this flag.
				isScrollBottom = true;
				addFooterView(mActivity.getString(R.string.sNoMoreData));
				refreshListView.onRefreshComplete();
				break;
			case INIT_ONLINE_DATA_LIST:
				// A first online page replaces the placeholders that an earlier NO_DATA may have
				// added.
				if(currentMapView != null){
					refreshableView.removeHeaderView(currentMapView);
				}
				if(noDataView != null){
					refreshableView.removeFooterView(noDataView);
				}
				
				loadingBar.setVisibility(View.GONE);
				if (mPoint == null) {
					mPoint = CTopWnd.GetPosition();
				}
				// Online batches are not re-sorted here; they keep the order the search returned.
				mAllList.addAll(mLoadList);
				mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
				noResultView.setVisibility(View.GONE);
				mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
				refreshListView.setSelection(0);
				if (mFilterList != null && mFilterList.size() >= 1) {
					refreshListView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
				} else {
					refreshListView.setVisibility(View.GONE);
					firstToolTipTv.setText(R.string.sNoInformation);
					noResultView.setVisibility(View.VISIBLE);
				}
				count = mAllList.size();
				// A first online page shorter than the page size of 20 means there are no more
				// pages, so paging ends.
				if(mAllList.size()<20){
					isScrollBottom = true;
					addFooterView(mActivity.getString(R.string.sNoMoreData));
				}
				break;
			case LOAD_MORE_ONLINE_DATA:
				isLoadingMore = false;
				mAllList.addAll(mLoadList);
				mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
				mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
				refreshListView.onRefreshComplete();
				count = mAllList.size();
				break;
			case INIT_DATA:
				// The centre is read for the remote admin lookup. If Tools.isPANfileExist() the
				// ids come from JniMethods at once; otherwise they are fetched asynchronously.
				MPoint centre = CTopWnd.GetPosition();
				if(Tools.isPANfileExist()){
					adminId = JniMethods.GetAdminIdByMapCenter();
					provinceId = JniMethods.GetProvinceIdByMapCenter();
					count = 0;
					loadOnlineData();
				}else{
					Tools.getAdminId(centre.x, centre.y, new OnlineMapLogic.OnlineMapCallback() {
						
						@Override
						public void onSuccess(Object response, boolean isSuccesedBurnPOI) {
							Map<String, String> hashMap =(Map<String, String>) response;
							String isSucess = hashMap.get("isSucess");
							// The ids are updated only when the response reports "true"; otherwise
							// the earlier adminId and provinceId stay. Either way loading
							// continues.
							if(isSucess.equals("true")){
								adminId = Integer.parseInt(hashMap.get("adminId"));
								provinceId = Integer.parseInt(hashMap.get("provinceId"));
							}
							// Posted back to mHandler so that loadOnlineData and the state it
							// touches run on the handler's thread, not on the callback's.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									count = 0;
									loadOnlineData();
								}
							});
						}
						
						@Override
						public void onFailure(Exception exception, String response) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									count = 0;
									loadOnlineData();
								}
							});
						}
					});
					
				}
				break;
			}
		}
	};

	/**
	 * Nearby search of 20 items from offset begin within radius 50000, around mPoint or the
	 * current position. begin == 0 marks a first page (INIT_ONLINE_DATA_LIST or NO_DATA); any
	 * other value marks a later page (LOAD_MORE_ONLINE_DATA or NO_MORE_DATA).
	 */
	private void loadAttractionOnlineDate(String typeIds){
		range = 50000;
		mlatlngPoing=MathLib.Mercat2LatLon(mPoint != null ? mPoint : CTopWnd.GetPosition());
		OnlineMapLogic.getInstance().asyncSearchByRecommAround(typeIds, mlatlngPoing.dlat, mlatlngPoing.dlng, range, 
				begin, 20, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {

			@Override
			public void onSuccess(Object response, boolean isSucessesLoadTypeData) {
				if(isSucessesLoadTypeData){
					if(response != null && response instanceof BasePoiSearcBean){
						BasePoiSearcBean basePoiSearcBean =(BasePoiSearcBean)response;
						if(basePoiSearcBean.getObj() != null && basePoiSearcBean.getObj() instanceof OnlineObjBean){
							OnlineObjBean onlineObjBean = (OnlineObjBean)basePoiSearcBean.getObj();
							
							
							List<PoiBean> poilist = onlineObjBean.getPoilist();
							List<Object> guidelist = onlineObjBean.getGuidelist();
							mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(),poilist, guidelist, true);
							if (mLoadList != null && mLoadList.size() > 0) {
								if(begin == 0){
									mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
								}else{
									mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
								}
							} else {
								if(begin == 0){
									mHandler.sendEmptyMessage(NO_DATA);
								}else{
									mHandler.sendEmptyMessage(NO_MORE_DATA);
								}
							}
						}else{
							if(begin == 0){
								mHandler.sendEmptyMessage(NO_DATA);
							}else{
								mHandler.sendEmptyMessage(NO_MORE_DATA);
							}
						}
						// Moves the offset past this batch for the next request; e.g. begin 0 and
						// 20 items gives begin 20.
						begin += mLoadList == null ? 0 : mLoadList.size();
					}else{
						if(begin == 0){
							mHandler.sendEmptyMessage(NO_DATA);
						}else{
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
					}
				
				}else{
					if(begin == 0){
						mHandler.sendEmptyMessage(NO_DATA);
					}else{
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				}
			}
			
			@Override
			public void onFailure(Exception exception, String response) {
				Debuglog.i("!!@@","response onFailure-->" + response);
				// A failed first page shows the empty state. A failed later page clears the
				// loading flag and shows a load-failed footer but leaves isScrollBottom false, so
				// scrolling to the end again retries.
				if (begin == 0) {
					mHandler.sendEmptyMessage(NO_DATA);
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							isLoadingMore = false;
							addFooterView(mActivity.getString(R.string.sLoadFailed));
							refreshListView.onRefreshComplete();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Review-ordered online page of 20 from offset begin, limited by provinceId; the result
	 * handling matches the nearby search.
	 */
	private void loadAttractionOnlineDataSortByReview(String typeIds){
		range = 50000;
		OnlineMapLogic.getInstance().asyncSearchSortByReview(typeIds,provinceId, begin, 20,true, requestLanguage,new OnlineMapLogic.OnlineMapCallback() {

			@Override
			public void onSuccess(Object response, boolean isSucessesLoadTypeData) {
				if(isSucessesLoadTypeData){
					Debuglog.i("!!@@","response" + response.toString());
					if(response != null && response instanceof BasePoiSearcBean){
						BasePoiSearcBean basePoiSearcBean =(BasePoiSearcBean)response;
						if(basePoiSearcBean.getObj() != null && basePoiSearcBean.getObj() instanceof OnlineObjBean){
							OnlineObjBean onlineObjBean = (OnlineObjBean)basePoiSearcBean.getObj();
							List<PoiBean> poilist = onlineObjBean.getPoilist();
							List<Object> guidelist = onlineObjBean.getGuidelist();
							mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(),poilist, guidelist, false);
							if (mLoadList != null && mLoadList.size() > 0) {
								if(begin == 0){
									mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
								}else{
									mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
								}
							} else {
								if(begin == 0){
									mHandler.sendEmptyMessage(NO_DATA);
								}else{
									mHandler.sendEmptyMessage(NO_MORE_DATA);
								}
							}
						}else{
							if(begin == 0){
								mHandler.sendEmptyMessage(NO_DATA);
							}else{
								mHandler.sendEmptyMessage(NO_MORE_DATA);
							}
						}
						begin += mLoadList != null ? mLoadList.size() : 0;
					}else{
						if(begin == 0){
							mHandler.sendEmptyMessage(NO_DATA);
						}else{
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
					}
				}else{
					if(begin == 0){
						mHandler.sendEmptyMessage(NO_DATA);
					}else{
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				}
			}
			
			@Override
			public void onFailure(Exception exception, String response) {
				Debuglog.i("!!@@","response onFailure-->" + response);
				if (begin == 0) {
					mHandler.sendEmptyMessage(NO_DATA);
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							isLoadingMore = false;
							addFooterView(mActivity.getString(R.string.sLoadFailed));
							refreshListView.onRefreshComplete();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Rank-ordered online page of 20 from offset begin, limited by provinceId; the result handling
	 * matches the review search.
	 */
	private void loadAttractionOnlineDataSortByRank(String typeIds){
		range = 50000;
		OnlineMapLogic.getInstance().asyncSearchSortByRank(typeIds,provinceId, begin, 20,true, requestLanguage,new OnlineMapLogic.OnlineMapCallback() {

			@Override
			public void onSuccess(Object response, boolean isSucessesLoadTypeData) {
				if(isSucessesLoadTypeData){
					Debuglog.i("!!@@","response" + response.toString());
					if(response != null && response instanceof BasePoiSearcBean){
						BasePoiSearcBean basePoiSearcBean =(BasePoiSearcBean)response;
						if(basePoiSearcBean.getObj() != null && basePoiSearcBean.getObj() instanceof OnlineObjBean){
							OnlineObjBean onlineObjBean = (OnlineObjBean)basePoiSearcBean.getObj();
							List<PoiBean> poilist = onlineObjBean.getPoilist();
							List<Object> guidelist = onlineObjBean.getGuidelist();
							mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(),poilist, guidelist, false);
							if (mLoadList != null && mLoadList.size() > 0) {
								if(begin == 0){
									mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
								}else{
									mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
								}
							} else {
								if(begin == 0){
									mHandler.sendEmptyMessage(NO_DATA);
								}else{
									mHandler.sendEmptyMessage(NO_MORE_DATA);
								}
							}
						}else{
							if(begin == 0){
								mHandler.sendEmptyMessage(NO_DATA);
							}else{
								mHandler.sendEmptyMessage(NO_MORE_DATA);
							}
						}
						begin += mLoadList != null ? mLoadList.size() : 0;
					}else{
						if(begin == 0){
							mHandler.sendEmptyMessage(NO_DATA);
						}else{
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
					}
				}else{
					if(begin == 0){
						mHandler.sendEmptyMessage(NO_DATA);
					}else{
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				}
			}
			
			@Override
			public void onFailure(Exception exception, String response) {
				Debuglog.i("!!@@","response onFailure-->" + response);
				if (begin == 0) {
					mHandler.sendEmptyMessage(NO_DATA);
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							isLoadingMore = false;
							addFooterView(mActivity.getString(R.string.sLoadFailed));
							refreshListView.onRefreshComplete();
						}
					});
				}
			}
		});
	}
	
	

	/**
	 * A new centre reloads from scratch, but only after a first load. An admin change under sort 0
	 * or 5 reloads, because adminId narrows those queries. Anything else re-filters mAllList in
	 * memory and re-sorts the result.
	 */
	public void filter(FilterConditionBean bean) {
		if (bean != null) {
			filterBean = bean;
			adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
			if (bean.isCenterChange()) {// 为新的中心点
				mPoint = filterBean.getmPoint();
				if (isLoad) {
					initData(true, true, false);
				}
			} else {
				if((sortType == 0||sortType == 5) && filterBean.isAdminChange()){
					initData(true, false, false);
				}else{
					// Filters everything loaded so far, so earlier batches can come back into view
					// when a condition is relaxed.
					List<RecommendPOIBean> filterTicket = FilterLogic.filterTicket(mAllList, bean);
					mFilterList = filterTicket;
					if (mFilterList != null&&mFilterList.size()>0) {
						sort(sortType);
						refreshListView.setVisibility(View.VISIBLE);
						noResultView.setVisibility(View.GONE);
					} else {
						// Before the first load the new bean is only stored; that load uses it
						// later.
						if (isLoad) {
							firstToolTipTv.setText(R.string.sNoInformation);
							secondToolTipTv.setText(R.string.sTryAnotherPOI);
							noResultView.setVisibility(View.VISIBLE);
							refreshListView.setVisibility(View.GONE);
							mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
						}
					}
				}
			}
		}

	}

	/**
	 * 0 by default. Types 0 and 5 page through sorted queries; every other value uses nearby
	 * lookups.
	 */
	private int sortType = 0;

	/**
	 * 排序
	 * 
	 * @param sortType
	 */
	public void sort(int sortType) {
		// Offline, a change between 0 and 5, or between that pair and any other type, needs a new
		// query, because the two groups page differently. Within the other group, e.g. 6 to 7, it
		// re-sorts mFilterList in memory. Without an offline map it always clears paging and
		// reloads.
		isScrollBottom = false;
		isLoadingMore = false;
		if(hasOfflineMap){
			if((this.sortType == 0&&sortType == 5)||(this.sortType == 5&&sortType == 0)||
					((this.sortType == 0||this.sortType == 5)&&(sortType != 0&&sortType != 5))||
					((sortType == 0||sortType == 5)&&(this.sortType != 0&&this.sortType != 5))){
				this.sortType = sortType;
				initData(true, false, false);
			}else{
				this.sortType = sortType;
				if (mFilterList != null && mFilterList.size() > 0) {
					if (mPoint == null) {
						mPoint = CTopWnd.GetPosition();
					}
					PoiLogic.getInstance().sortAttraction(sortType, mFilterList, mPoint);
					mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
					refreshListView.setSelection(0);
				}
			}
		}else{
			mAllList.clear();
			range = 0;
			count= 0;
			begin = 0;
			end = 20;
			this.sortType = sortType;
			initData(false, true, false);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Waits 500 ms and then loads the next page.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreData();
			}
		}, 500);
		
	}
	
	/**
	 * Clears the paging flags and reloads from the first page at the current centre.
	 */
	public void resetData(){
		isScrollBottom = false;
		isLoadingMore = false;
		initData(true, false, false);
	}
	
	/**
	 * Passes every loaded item, unfiltered, together with the filter bean and whether Constant
	 * counts the current sort as a nearby kind.
	 */
	public void jumpToMap() {
		MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, types, Constant.isNearbyKindSort(sortType), filterBean);
	}

	/**
	 * Adopts the new filter bean with its admin and centre, then reloads from scratch.
	 */
	public void setNearBy(FilterConditionBean filterBeanNew) {
		filterBean = filterBeanNew;
		adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
		mPoint = filterBean.getmPoint();
		initData(true, true, true);
	}

	/**
	 * Moves the centre to the current position; the list reloads now only if a first load has
	 * happened, otherwise the first load uses the new centre.
	 */
	public void flushData() {
		mPoint = CTopWnd.GetPosition();
		if (isLoad) {
			resetData();
		}
	}

}
