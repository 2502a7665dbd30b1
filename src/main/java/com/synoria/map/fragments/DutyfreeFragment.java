/*
 * Shows a paged list of recommended places of type 15010, loaded either from the offline map
 * through CTopWnd calls or from the online search service through OnlineMapLogic. initData decides
 * which source to use on the CommonApplication.zorroHandler thread. Offline pages and online
 * callbacks put their rows in mLoadList and send one message to mHandler, which updates mAllList,
 * the adapter, the footer and the empty-state views. Later pages come from the adapter's
 * scroll-to-last callback via loadMoreData. The loadGeneration counter lets any load started
 * before the latest initData drop its result. filter, sort, setNearBy, resetData and flushData
 * change the conditions and restart loading.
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
import com.synoria.map.CouponFragmentActivity;
import com.synoria.map.adapters.CouponAdapter;
import com.synoria.map.bean.FilterConditionBean;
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
 * Only the pull-up half of OnRefreshListener2 does work. Pull gestures are disabled in
 * onCreateView, so paging normally comes from the adapter's scroll-to-last callback.
 */
public class DutyfreeFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private CouponFragmentActivity mActivity;
	private PullToRefreshListView refreshListView;
	private ListView refreshableView;

	/**
	 * mAllList holds every row loaded since the last paging reset. mAdapterList only seeds the
	 * adapter; later updates go through mAdapter.addDatas.
	 */
	private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
	private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
	
	private CouponAdapter mAdapter;
	/**
	 * begin and end are the offset window for the offline sorted queries, and begin is also the
	 * offset for online queries. After each offline page end = begin + 20: a first page of 20 rows
	 * gives begin 20, end 40, and a page of 7 gives begin 7, end 27.
	 */
	private int begin = 0;
	private int end = 20;
	/**
	 * addFooterView looks up this tag to learn whether footerView is already attached, so the
	 * footer is never added twice.
	 */
	private String footerTag = "footerview";
	private View footerView;
	
	ScrollToLastCallback callback = new ScrollToLastCallback() {
		
		@Override
		public void onScrollToLast(Integer pos) {
			// isLoadingMore blocks a second request while one is in flight. It is cleared by the
			// LOAD_MORE messages, sort(), resetData() and a paging restart in initData(), while
			// NO_MORE_DATA ends paging through isScrollBottom instead.
			if (!isLoadingMore && !isScrollBottom) {
				isLoadingMore = true;
				
				addFooterView(mActivity.getString(R.string.loading));
				loadMoreData();
				
			}
			
		}
	};
	private boolean isScrollBottom = false;
	private boolean isLoadingMore = false;
	/**
	 * isLoad is set by the first initData and never cleared. It keeps the first load from starting
	 * twice and lets filter and flushData reload only once a first load has happened.
	 */
	private boolean isLoad;
	private MPoint mPoint;
	/**
	 * For nearby searches, range is passed to GetRecommendPOIsByType and then replaced by
	 * GetLastNearbySearchRange, so each call continues outward. loadMoreData stops asking once it
	 * reaches 50. The online loaders set it to 50000.
	 */
	private float range;
	private ProgressBar loadingBar;

	/**
	 * hasOfflineMap is set on every initData from the package under the map center. It picks the
	 * offline or online path in loadMoreData and sort, and picks which empty view NO_DATA shows.
	 */
	private boolean hasOfflineMap = false;
	
	private View noResultView;
	private boolean isResetSort = false;
	private boolean isResetNearBy = false;
	
	private NoDataView noDataView;
	private TextView firstToolTipTv;
	private TextView secondToolTipTv;
	private CurrentMapView currentMapView;

	/**
	 * types is the raw type code used by the around-search. sortTypes is the same code mapped by
	 * MatchTouristType2GuideType, and the review and rank searches use it.
	 */
	private int requestLanguage = CommonTools.getRequestLanguage();
	private final String types = "15010";
	private final String sortTypes = POITYPE.MatchTouristType2GuideType(15010) + "";
	/**
	 * This starts at the position when the fragment is built. The online nearby search sets it
	 * from mPoint before each request.
	 */
	private LatLngPoint mlatlngPoing = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
	/**
	 * mLoadList is written on the loader's thread before the message is sent and read in mHandler.
	 * It holds only the latest page.
	 */
	private List<RecommendPOIBean> mLoadList;
	private int adminId;
	private int provinceId;
	private final int INIT_DATA_LIST = 1;
	private final int INIT_ONLINE_DATA_LIST = 5;
	private final int NO_DATA = 2;
	private final int LOAD_MORE_DATA = 3;
	private final int NO_MORE_DATA = 4;
	private final int LOAD_MORE_ONLINE_DATA = 6;
	private final int INIT_DATA  = 7;
	/**
	 * For offline loads, count is the size of the last page, and 0 tells loadMoreData that a
	 * nearby search found nothing more. The online messages set it to the total row count.
	 */
	private int count;
	/**
	 * Each initData increments loadGeneration, and every loader captures it. For example, initData
	 * makes it 3 and loadMoreData captures 3; a sort then calls initData, making it 4, and the
	 * pending page is discarded.
	 */
	private volatile int loadGeneration;
	/**
	 * Loaders hand their rows over in mLoadList (the first offline page in the message itself)
	 * and send one message, and each message kind
	 * applies one state change to the list here. A Handler built without a Looper runs on the
	 * thread that created the fragment.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA_LIST:
				mLoadList = (List<RecommendPOIBean>) msg.obj;
				refreshListView.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
				// Only this first page is sorted here. LOAD_MORE_DATA re-sorts the whole mAllList
				// each time a page arrives.
				PoiLogic.getInstance().sortShopping(sortType, mLoadList, mPoint);
				mAllList.addAll(mLoadList);
				noResultView.setVisibility(View.GONE);
				
				mAdapter.addDatas(mLoadList, false);
				refreshListView.setSelection(0);
				
				break;
			// First online page. The map header and no-data footer that an earlier NO_DATA may
			// have attached are removed first.
			case INIT_ONLINE_DATA_LIST:
				if (currentMapView != null) {
					refreshableView.removeHeaderView(currentMapView);
				}
				if (noDataView != null) {
					refreshableView.removeFooterView(noDataView);
				}
				loadingBar.setVisibility(View.GONE);
				if (mPoint == null) {
					mPoint = CTopWnd.GetPosition();
				}
				mAllList.addAll(mLoadList);
				noResultView.setVisibility(View.GONE);
				mAdapter.addDatas(mAllList, false);
				refreshListView.setSelection(0);
				if (mAllList == null || mAllList.size() < 1) {
					refreshListView.setVisibility(View.GONE);
					firstToolTipTv.setText(R.string.sNoInformation);
					noResultView.setVisibility(View.VISIBLE);
				}else {
					refreshListView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
				}
				// Pages are requested 20 at a time, so a short first page means there is nothing
				// more. For example, 12 rows sets isScrollBottom and shows the no-more footer.
				count = mAllList.size();
				if (mAllList.size() < 20) {
					isScrollBottom = true;
					addFooterView(mActivity.getString(R.string.sNoMoreData));
				}
				break;

			case NO_DATA:
				// Once set, the scroll-to-last callback stops asking for more pages until sort(),
				// resetData() or a paging restart in initData() clears it.
				isScrollBottom = true;
				loadingBar.setVisibility(View.GONE);
				refreshListView.setVisibility(View.VISIBLE);
				if (mLoadList != null && mLoadList.size() > 0 ) {
					mLoadList.clear();
				}
				mAdapter.addDatas(mLoadList, false);
				if (noDataView != null) {
					refreshableView.removeFooterView(noDataView);
				}
				if (currentMapView != null) {
					refreshableView.removeHeaderView(currentMapView);
				}
						
				// footerView is removed from both header and footer positions so that no loading
				// text stays on the empty list.
				if (footerView != null) {
					refreshableView.removeHeaderView(footerView);
					refreshableView.removeFooterView(footerView);
				}
				// With an offline map, the plain no-result view is shown. Otherwise a new
				// NoDataView footer and a CurrentMapView header that shares its tip text view are
				// attached. The earlier copies were removed above, so at most one of each is
				// attached.
				if (hasOfflineMap) {
					refreshListView.setVisibility(View.GONE);
					firstToolTipTv.setText(R.string.sNoInformation);
					noResultView.setVisibility(View.VISIBLE);
				}else {
					noDataView = new NoDataView(mActivity);
					TextView tipTextView = noDataView.getTipTextView(); 
					currentMapView = new CurrentMapView(mActivity, tipTextView);
					refreshableView.addHeaderView(currentMapView);
					refreshableView.addFooterView(noDataView);
					noResultView.setVisibility(View.GONE);
				}
				break;

			case LOAD_MORE_DATA:
				// arg1 carries the generation that loadMoreData captured, so a page from a
				// superseded load is ignored here as well as on the worker thread.
				if (msg.arg1 != loadGeneration) {
					break;
				}
				isLoadingMore = false;
				mAllList.addAll(mLoadList);
				PoiLogic.getInstance().sortShopping(sortType, mAllList,mPoint);
				mAdapter.addDatas(mAllList, false);
				refreshListView.onRefreshComplete();
				break;

			// No generation check is made here; the online callbacks check before they send. Rows
			// keep the server's order and are not re-sorted.
			case LOAD_MORE_ONLINE_DATA:
				isLoadingMore = false;
				mAllList.addAll(mLoadList);
				mAdapter.addDatas(mAllList, false);
				refreshListView.onRefreshComplete();
				count = mAllList.size();
				break;

			case NO_MORE_DATA:
				isScrollBottom = true;
				addFooterView(mActivity.getString(R.string.sNoMoreData));
				refreshListView.onRefreshComplete();
				break;
			// Sent when the map center has no offline map. Admin and province ids come from JNI
			// when Tools.isPANfileExist() is true; otherwise they come from an asynchronous lookup
			// at the current position. A failed lookup keeps the previous ids. Either way the load
			// is posted back so that loadOnlineData runs on mHandler's thread with count reset.
			case INIT_DATA:
				MPoint mPointInit = CTopWnd.GetPosition();
				if (Tools.isPANfileExist()) {
					adminId = JniMethods.GetAdminIdByMapCenter();
					provinceId = JniMethods.GetProvinceIdByMapCenter();
					count = 0;
					loadOnlineData();
				}else {
					Tools.getAdminId(mPointInit.x, mPointInit.y, new OnlineMapLogic.OnlineMapCallback() {
						
						@Override
						public void onSuccess(Object response, boolean isSuccessed) {
							Map<String, String> datalist = (Map<String, String>)response;
							if (datalist.get("isSucess").equals("true")) {
								adminId = Integer.parseInt(datalist.get("adminId"));
								provinceId = Integer.parseInt(datalist.get("provinceId"));
							}
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									count = 0;
									loadOnlineData();
								}
							});
						}
						
						@Override
						public void onFailure(Exception exception, String msg) {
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
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (CouponFragmentActivity)getActivity();
		View mView = inflater.inflate(com.synoria.worldlist.R.layout.fragment_coupon_view, container, false);
		refreshListView = (PullToRefreshListView)mView.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
		// The footer is inflated once and reused for the loading, no-more and failed texts.
		footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
		footerView.setTag(footerTag);
		footerView.setOnClickListener(null);
		refreshableView = refreshListView.getRefreshableView();
		// With pull modes disabled, onPullUpToRefresh is not reached by gestures, and the
		// scroll-to-last callback drives paging.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		refreshListView.setOnRefreshListener(this);
		noResultView = mView.findViewById(R.id.no_result_view);
		firstToolTipTv = (TextView) mView.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView) mView.findViewById(R.id.second_tooltip_tv);
		mAdapter = new CouponAdapter(mActivity, mAdapterList,15010,getString(R.string.sClothesAndWear));
		mAdapter.setCallback(callback);
		mAdapter.setListView(refreshableView);
		refreshListView.setAdapter(mAdapter);

		loadingBar = (ProgressBar)mView.findViewById(R.id.progress_img);
		
		// Precondition: the arguments bundle must hold a FilterConditionBean under "filterBean".
		// mPoint and adminId start from it, with admin 0 when none is selected.
		filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
		mPoint = filterBean.getmPoint();
		adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
		return mView;
	}
	
	/**
	 * Attaches footerView if it is not already in the list (found by tag), then sets its text. A
	 * null data leaves the current text.
	 */
	private void addFooterView(String data) {

		View view = refreshableView.findViewWithTag(footerTag);
		if (view == null) {
			refreshableView.addFooterView(footerView);
		}
		
		TextView moreText = (TextView)footerView.findViewById(com.synoria.worldlist.R.id.more_text);
		
		if (data != null) {
			moreText.setText(data);
		}
		
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		if(isLoad == false && isVisibleToUser && isVisible()){
			initData(false, false, false);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		if(isLoad == false && getUserVisibleHint()){
			initData(false, false, false);
		}

	}
	
	/**
	 * Shows the spinner, hides the list and bumps loadGeneration, then queries on zorroHandler.
	 * isCenterChange resets paging and clears mAllList; callers passing false either reset first,
	 * as sort does, or start from empty. Offline sort 0 queries mode 1 and sort 5 queries mode 2,
	 * both paged by begin and end; other sorts search near mPoint. Without an offline map,
	 * INIT_DATA is sent instead.
	 */
	private void initData(boolean isCenterChange, final boolean isResetSort, final boolean isResetNearBy) {
		this.isResetNearBy = isResetNearBy;
		this.isResetSort = isResetSort;
		loadingBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.GONE);
		isLoad = true;
		loadGeneration++;
		
		if (isCenterChange) {
			isScrollBottom = false;
			isLoadingMore = false;
			mAllList.clear();
			range = 0;
			count = 0;
			begin = 0;
			end = 20;
		}
		
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				int packageId = CTopWnd.GetMapCenterPackageId();
				hasOfflineMap = DownloadMapUtils.isMapDownloaded(packageId);
				
				if (hasOfflineMap) {
					
					if (mPoint == null) {
						mPoint = CTopWnd.GetPosition();
					}
					
					RecommendPOIBean[] resultArray = null;
					
					if (sortType == 0) {//DefaultSort
						resultArray = CTopWnd.GetRecommendPOIsByTypeSorted(15010, 1, begin, end, adminId);
						begin += resultArray == null ? 0:resultArray.length;
						end = begin + 20;
					}else if (sortType == 5) {
						resultArray = CTopWnd.GetRecommendPOIsByTypeSorted(15010, 2, begin, end, adminId);
						begin += resultArray == null ? 0:resultArray.length;
						end = begin + 20;
					}else {
						// A nearby search is not paged by offset. The range it reached is kept so
						// the next call in loadMoreData continues from there.
						resultArray = CTopWnd.GetRecommendPOIsByType(15010, mPoint.x, mPoint.y, range);
						range = CTopWnd.GetLastNearbySearchRange();
					}

					if (resultArray != null && resultArray.length > 0) {
						count = resultArray.length;
						// This first offline page travels in msg.obj. Later pages travel in
						// mLoadList.
						mHandler.obtainMessage(INIT_DATA_LIST, new ArrayList<RecommendPOIBean>(Arrays.asList(resultArray))).sendToTarget();
					} else {
						count = 0;
						mHandler.sendEmptyMessage(NO_DATA);
					}
				}else {
					mHandler.sendEmptyMessage(INIT_DATA);
				}
			}
		});
	}
	
	
	/**
	 * Sort 0 searches by review and sort 5 by rank, both within provinceId. Every other sort value
	 * uses the around-search near mPoint.
	 */
	private void loadOnlineData(){
		if (sortType == 0){
			loadAttractionOnlineDataSortByReview(sortTypes);
		}
		else if (sortType == 5){
			loadAttractionOnlineDataSortByRank(sortTypes);
		}
		else if (sortType == 6){
			loadAttractionOnlineDate(types);
		}
		else{
			loadAttractionOnlineDate(types);
		} 
	}
	/**
	 * The generation is checked before querying and again after each native call, because initData
	 * can run during the call. For nearby sorts, a query runs only if the last page was non-empty
	 * and range < 50; for example, count 0 sends NO_MORE_DATA without a query. Sorts 0 and 5
	 * always query, and an empty page ends paging.
	 */
	private void loadMoreData() {
		final int generation = loadGeneration;
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				if (generation != loadGeneration) {
					return;
				}
				if (hasOfflineMap) {
					boolean hasMore = false;
					if (count != 0 && range < 50) {
						hasMore = true;
					}else {
						hasMore = false;
					}
					if (hasMore || sortType == 0 || sortType == 5) {
						RecommendPOIBean[] resultArray = null;
						if (sortType == 0) {//DefaultSort
							 resultArray = CTopWnd.GetRecommendPOIsByTypeSorted(15010, 1, begin, end, adminId);
							 if (generation != loadGeneration) {
								 return;
							 }
							 begin += resultArray == null ? 0:resultArray.length;
							 end = begin + 20;
						}else if (sortType == 5) {
							 resultArray = CTopWnd.GetRecommendPOIsByTypeSorted(15010, 2, begin, end, adminId);
							 if (generation != loadGeneration) {
								 return;
							 }
							 begin += resultArray == null ? 0:resultArray.length;
							 end = begin + 20;
						}else {
							 resultArray = CTopWnd.GetRecommendPOIsByType(15010, mPoint.x, mPoint.y, range);
							 if (generation != loadGeneration) {
								 return;
							 }
							 range = CTopWnd.GetLastNearbySearchRange();
						}

						if (resultArray != null && resultArray.length > 0) {
							count = resultArray.length;
							mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(resultArray));
							mHandler.obtainMessage(LOAD_MORE_DATA, generation, 0).sendToTarget();
						} else {
							count = 0;
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
					}else {
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				}else {
					loadOnlineData();
				}
			}
		});
	}
	/**
	 * In the callback, begin == 0 decides between first-page and later-page messages, and begin
	 * then grows by the page size. For example, begin 0 with 20 rows sends INIT_ONLINE_DATA_LIST
	 * and sets begin to 20; an empty next page sends NO_MORE_DATA.
	 */
	private void loadAttractionOnlineDate(String Types){
		range = 50000;
		// Coordinates are converted to latitude and longitude, and the current position is used
		// when mPoint is null.
		mlatlngPoing = MathLib.Mercat2LatLon(mPoint != null ? mPoint : CTopWnd.GetPosition());
		final int generation = loadGeneration;
		// This searches within radius 50000 around mPoint, asking for 20 rows from offset
		// begin.
		OnlineMapLogic.getInstance().asyncSearchByRecommAround(Types, mlatlngPoing.dlat, mlatlngPoing.dlng,range,begin,20,requestLanguage,new OnlineMapLogic.OnlineMapCallback() {
			
			@Override
			public void onSuccess(Object response, boolean isSuccessed) {
				if (generation != loadGeneration) {
					return;
				}

				if (isSuccessed) {
					if (response!=null && response instanceof BasePoiSearcBean) {
						BasePoiSearcBean baseBean =(BasePoiSearcBean)response;
						if (baseBean.getObj() != null && baseBean.getObj() instanceof OnlineObjBean) {
							OnlineObjBean onlineObjBean = (OnlineObjBean)baseBean.getObj();
							List<PoiBean> poilist = onlineObjBean.getPoilist();
							List<Object> guidelist = onlineObjBean.getGuidelist();
							mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist, true);
							if (mLoadList != null && mLoadList.size() > 0){
								if (begin == 0){
									mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
								}
								else{
									mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
								}
							}
							else{
								if (begin == 0){
									mHandler.sendEmptyMessage(NO_DATA);
								}
								else{
									mHandler.sendEmptyMessage(NO_MORE_DATA);
								}
							}
							
							
						}else{
							if (begin == 0){
								mHandler.sendEmptyMessage(NO_DATA);
							}
							else{
								mHandler.sendEmptyMessage(NO_MORE_DATA);
							}
						}
						begin = begin + (mLoadList != null ? mLoadList.size():0);
					}else {
						if (begin == 0){
							mHandler.sendEmptyMessage(NO_DATA);
						}
						else{
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
					}
					
				}else {
					if (begin == 0){
						mHandler.sendEmptyMessage(NO_DATA);
					}
					else{
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				}
			}
			
			@Override
			public void onFailure(Exception exception, String msg) {
				Debuglog.i("!!@@", "response onFailure-->"+msg);
				if (generation != loadGeneration) {
					return;
				}
				onOnlineLoadFailed();
			}
		});
	}
	/**
	 * Same dispatch as loadAttractionOnlineDate, but the query is ranked by review within
	 * provinceId and does not use coordinates.
	 */
	private void loadAttractionOnlineDataSortByReview(String types)
	{
		range = 50000;
		final int generation = loadGeneration;
		OnlineMapLogic.getInstance().asyncSearchSortByReview(types, provinceId, begin, 20,true, requestLanguage,new OnlineMapLogic.OnlineMapCallback() {
			
			@Override
			public void onSuccess(Object response, boolean isSuccessed) {
				if (generation != loadGeneration) {
					return;
				}
				if (isSuccessed) {
					Debuglog.i("!!@@", "response"+response);
					if (response!=null && response instanceof BasePoiSearcBean) {
						BasePoiSearcBean baseBean =(BasePoiSearcBean)response;
						if (baseBean.getObj() != null && baseBean.getObj() instanceof OnlineObjBean) {
							OnlineObjBean onlineObjBean = (OnlineObjBean)baseBean.getObj();
							List<PoiBean> poilist = onlineObjBean.getPoilist();
							List<Object> guidelist = onlineObjBean.getGuidelist();
							mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist, false);
							if (mLoadList != null && mLoadList.size() > 0){
								if (begin == 0){
									mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
								}
								else{
									mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
								}
							}
							else{
								if (begin == 0){
									mHandler.sendEmptyMessage(NO_DATA);
								}
								else{
									mHandler.sendEmptyMessage(NO_MORE_DATA);
								}
							}
							
							
						}else {
							if (begin == 0){
								mHandler.sendEmptyMessage(NO_DATA);
							}
							else{
								mHandler.sendEmptyMessage(NO_MORE_DATA);
							}
						}
						
						begin = begin + (mLoadList != null ? mLoadList.size():0);
					}
					else {
						if (begin == 0){
							mHandler.sendEmptyMessage(NO_DATA);
						}
						else{
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
					}
					
				}else {
					if (begin == 0){
						mHandler.sendEmptyMessage(NO_DATA);
					}
					else{
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				}
			}
			
			@Override
			public void onFailure(Exception exception, String msg) {
				Debuglog.i("!!@@", "response onFailure-->"+msg);
				if (generation != loadGeneration) {
					return;
				}
				onOnlineLoadFailed();
			}
		});
	}
	/**
	 * Same dispatch again, ranked by rank within provinceId.
	 */
	private void loadAttractionOnlineDataSortByRank(String types){
		range = 50000;
		final int generation = loadGeneration;
		OnlineMapLogic.getInstance().asyncSearchSortByRank(types, provinceId, begin, 20, true, requestLanguage,new OnlineMapLogic.OnlineMapCallback() {
			
			@Override
			public void onSuccess(Object response, boolean isSuccessed) {
				if (generation != loadGeneration) {
					return;
				}
				if (isSuccessed) {
					Debuglog.i("!!@@", "response"+response);
					if (response!=null && response instanceof BasePoiSearcBean) {
						BasePoiSearcBean basebean = (BasePoiSearcBean) response;
						if (basebean.getObj() != null && basebean.getObj() instanceof OnlineObjBean) {
							OnlineObjBean onlineObjBean = (OnlineObjBean)basebean.getObj();
							List<PoiBean> poilist = onlineObjBean.getPoilist();
							List<Object> guidelist = onlineObjBean.getGuidelist();
							mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist, false);
							if (mLoadList != null && mLoadList.size() > 0){
								if (begin == 0){
									mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
								}
								else{
									mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
								}
							}
							else{
								if (begin == 0){
									mHandler.sendEmptyMessage(NO_DATA);
								}
								else{
									mHandler.sendEmptyMessage(NO_MORE_DATA);
								}
							}
							
						}
						else{
							if (begin == 0){
								mHandler.sendEmptyMessage(NO_DATA);
							}
							else{
								mHandler.sendEmptyMessage(NO_MORE_DATA);
							}
						}
						
						begin = begin + (mLoadList != null ? mLoadList.size():0);
					}
					else{
						if (begin == 0){
							mHandler.sendEmptyMessage(NO_DATA);
						}
						else{
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
					}
					
				}else {
					if (begin == 0){
						mHandler.sendEmptyMessage(NO_DATA);
					}
					else{
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				}
			}
			
			@Override
			public void onFailure(Exception exception, String msg) {
				Debuglog.i("!!@@", "response onFailure-->"+msg);
				if (generation != loadGeneration) {
					return;
				}
				onOnlineLoadFailed();
			}
		});
	}
	/** A failed first page shows the no-data view; a failed later page can be asked for again. */
	private void onOnlineLoadFailed() {
		// isScrollBottom is left false, so clearing isLoadingMore on the handler thread lets the
		// next scroll-to-last retry the same begin.
		if (begin == 0) {
			mHandler.sendEmptyMessage(NO_DATA);
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				isLoadingMore = false;
				addFooterView(mActivity.getString(R.string.sLoadFailed));
				refreshListView.onRefreshComplete();
			}
		});
	}
	private FilterConditionBean filterBean = new FilterConditionBean();
	/**
	 * Sorts 0 and 5 use paged queries; every other value searches nearby offline, or uses the
	 * around-search online.
	 */
	private int sortType = 0;

	/**
	 * A center change takes precedence over an admin change. Admin changes reload only for sorts 0
	 * and 5, because the nearby and around searches do not use adminId.
	 */
	public void filter(FilterConditionBean filterBean) {
		if (filterBean != null) {
			this.filterBean = filterBean;
			boolean isAdminChange = this.filterBean.isAdminChange();
			boolean isCenterChange = this.filterBean.isCenterChange();
			if (isCenterChange) {
				mPoint = this.filterBean.getmPoint();
				
				if (isLoad) {
					initData(true, true, false);
				}
			}else if (isAdminChange) {
				adminId = this.filterBean.getSelectAdmin() == null ? 0 : this.filterBean.getSelectAdmin().m_nAdminId;
				if (sortType == 0 || sortType == 5) {
					initData(true, false, false);
				}
			}
		}

	}

	/**
	 * Example: moving offline from sort 2 to 3 re-sorts the loaded rows in place, while moving
	 * from 0 to 3 or from 0 to 5 reloads. Online, every sort reloads from the first page after
	 * resetting paging here.
	 */
	public void sort(int sortby) {
		isScrollBottom = false;
		isLoadingMore = false;
		if (hasOfflineMap) {
			// sorts 0 and 5 are paged queries, the others are nearby searches; moving between them needs a reload
			if (sortType == 0 && sortby == 5 || sortType == 5 && sortby == 0 || (sortType == 0 || sortType == 5) && (sortby != 0 && sortby != 5) || (sortby == 0 || sortby == 5) && (sortType != 0 && sortType != 5)) {
				sortType = sortby;
				initData(true, false, false);
			}else {
				sortType = sortby;
				if (mAllList != null && mAllList.size() > 0) {
					PoiLogic.getInstance().sortShopping(sortby, mAllList, mPoint);
					mAdapter.addDatas(mAllList, false);
					refreshListView.setSelection(0);
				}
			}
		}else {
			mAllList.clear();
			range = 0;
			count = 0;
			begin = 0;
			end = 20;
			sortType = sortby;
			initData(false, true, false);
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		 // Waits 500 ms, then pages without setting isLoadingMore.
		 mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadMoreData();
				}
			}, 500);
	}

	/**
	 * Reloads from the first page with all paging state reset.
	 */
	public void resetData() {
		isScrollBottom = false;
		isLoadingMore = false;

		initData(true, false, false);
	}
	
	public void jumpToMap(){
		// Hands over every loaded row, plus whether sortType counts as a nearby kind of sort
		// according to Constant.isNearbyKindSort.
		MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, 15010,  Constant.isNearbyKindSort(sortType), filterBean);
	}

	/**
	 * Unlike filter, this reloads even before the first load and takes both the admin and the
	 * point from the bean.
	 */
	public void setNearBy(FilterConditionBean filterBean) {
		this.filterBean = filterBean;
		adminId = this.filterBean.getSelectAdmin() == null ? 0 : this.filterBean.getSelectAdmin().m_nAdminId;
		mPoint = this.filterBean.getmPoint();
		initData(true, true, true);
	}

	public void flushData() {
		// Re-centers on the current position. The reload happens only once a first load has run.
		mPoint = CTopWnd.GetPosition();
		
		if (isLoad) {
			resetData();
		}
	}
}
