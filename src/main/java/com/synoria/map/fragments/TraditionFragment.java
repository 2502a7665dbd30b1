/*
 * Shows a paged list of recommended places of POI type 15009. Rows come from the downloaded
 * offline map when the map centre's package is present, and from online searches otherwise.
 * initData and loadMoreData do their fetching on CommonApplication.zorroHandler and report each
 * outcome to mHandler as a message. mHandler then updates mAllList, the CouponAdapter, the footer
 * and the loading and no-result views. Offline sortType 0 and 5 page through a begin/end window,
 * other offline sort types page by a search range, and online searches page by begin in steps of
 * 20. The first load runs once, after the view exists and the fragment is visible; filter, sort,
 * resetData, setNearBy and flushData restart or re-sort the list.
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

public class TraditionFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private PullToRefreshListView refreshListView;
	private ListView refreshableView;
	/**
	 * Every row loaded so far for the current query, in display order. Paging appends to it, and
	 * it is cleared only when paging restarts: initData with a centre change, or sort without an
	 * offline map.
	 */
	private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
	/**
	 * Only the adapter's starting list; rows reach the adapter later through addDatas.
	 */
	private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
	private List<RecommendPOIBean> mFilterList;
	/**
	 * Offline window for sortType 0 and 5: begin is the index of the next row and end is begin +
	 * 20. Online searches reuse begin as their offset. For example, a batch of 12 rows from the
	 * window 0–20 leaves begin at 12 and end at 32.
	 */
	private int begin = 0;
	private int end = 20;
	private View footerView;
	/**
	 * Tag that lets addFooterView find footerView in the list, so the footer is not added twice
	 * while attached.
	 */
	private String footerTag = "footerview";
	/**
	 * Empty-state header and footer. They are created anew for each online empty result and
	 * removed before rows or a later empty state are shown.
	 */
	private CurrentMapView currentMapView;
	private NoDataView noDataView;
	/**
	 * The two flags stop a second request while one is still running and stop all requests once
	 * the end has been reached. Only sort, resetData and a centre change clear isScrollBottom.
	 */
	ScrollToLastCallback callback = new ScrollToLastCallback() {
		@Override
		public void onScrollToLast(Integer pos) {
			if (!isLoadingMore && !isScrollBottom) {
				isLoadingMore = true;
				addFooterView(mActivity.getString(R.string.loading));
				loadMoreData();
			}
		}
	};
	private CouponAdapter mAdapter;
	private MPoint mPoint;
	/**
	 * Search range handed back by CTopWnd after each offline nearby fetch and passed into the next
	 * one. The online searches set it to 50000, and loadMoreData ends offline nearby paging once
	 * it reaches 50.
	 */
	private float range;
	private CouponFragmentActivity mActivity;
	/**
	 * Size of the last offline batch, or of mAllList after an online page; zero tells loadMoreData
	 * that offline nearby paging has nothing more.
	 */
	private int count;
	private boolean isScrollBottom = false;
	private boolean isLoadingMore = false;
	private ProgressBar loadingBar;
	/**
	 * Set on each initData from whether the map centre's package is downloaded. loadMoreData and
	 * sort use it to choose the offline or online path.
	 */
	private boolean hasOfflineMap = false;
	/**
	 * Set on the first initData and never cleared, so the lifecycle hooks start the first load
	 * only once, and filter and flushData reload only after it.
	 */
	private boolean isLoad;
	private View noResultView;
	private TextView firstToolTipTv;
	private TextView secondToolTipTv;
    private boolean isResetSort=false;
    private boolean isResetNearBy=false;
    private int adminId;
    private int provinceId;
    private int requestLanguage = CommonTools.getRequestLanguage();
    private final String types = "15009";
    /**
     * Category sent to the two provinceId searches: type 15009 mapped to its guide type. The
     * nearby search sends types unchanged.
     */
    private final String sortTypes = "" + POITYPE.MatchTouristType2GuideType(15009);
    private LatLngPoint mlatlngPoing = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
    /**
     * Message codes for mHandler. An online first page and a later online page are told apart by
     * whether begin was 0 when the response arrived.
     */
    private final int INIT_DATA_LIST = 1;
    private final int INIT_ONLINE_DATA_LIST = 5;
    private final int NO_DATA = 2;
    private final int LOAD_MORE_DATA = 3;
    private final int NO_MORE_DATA = 4;
    private final int LOAD_MORE_ONLINE_DATA = 6;
    private final int INIT_DATA = 7;

	/**
	 * Every UI change happens here on the main thread. Background loads and online callbacks only
	 * fill mLoadList and send a message, so mLoadList is the hand-off between threads and must be
	 * set before the message is sent. The offline first batch travels in its INIT_DATA_LIST
	 * message instead.
	 */
	private  Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case INIT_DATA_LIST:
					// The offline first batch is sorted by sortType around mPoint before it is
					// shown. mAllList is empty on every initData here, so the batch alone is the
					// whole list.
					mLoadList = (List<RecommendPOIBean>) msg.obj;
					loadingBar.setVisibility(View.GONE);
					PoiLogic.getInstance().sortShopping(sortType, mLoadList, mPoint);
					mAllList.addAll(mLoadList);
					noResultView.setVisibility(View.GONE);
					mAdapter.addDatas(mLoadList, false);
					refreshListView.setSelection(0);
					refreshListView.setVisibility(View.VISIBLE);
					break;
				case LOAD_MORE_DATA:
					isLoadingMore = false;
					// Later offline pages are merged, then the whole list is sorted again, so new
					// rows can land anywhere in it, not only at the end.
					mAllList.addAll(mLoadList);
					PoiLogic.getInstance().sortShopping(sortType, mAllList, mPoint);
					mAdapter.addDatas(mAllList, false);
					refreshListView.onRefreshComplete();
					break;
				case NO_DATA:
					// Marking the end here also stops the scroll callback from asking for more
					// while the empty state is shown.
					isScrollBottom = true;
					loadingBar.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					if(mLoadList!=null&&mLoadList.size()>0){
						mLoadList.clear();
					}
					mAdapter.addDatas(mLoadList, false);
                    // Earlier empty-state views and the footer are removed first, so repeated
                    // empty results don't stack duplicates and no loading or end text stays under
                    // the empty state.
                    if(noDataView !=null){
                        refreshableView.removeFooterView(noDataView);
                    }
                    if(currentMapView !=null){
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    if(footerView !=null){
                        refreshableView.removeHeaderView(footerView);
                        refreshableView.removeFooterView(footerView);
                    }
					// With an offline map, the plain no-result panel replaces the list. Without
					// one, the list stays visible and carries a CurrentMapView header and a
					// NoDataView footer; the header is built around the footer's tip text view.
					if(hasOfflineMap){
						refreshListView.setVisibility(View.GONE);
						firstToolTipTv.setText(R.string.sNoInformation);
						noResultView.setVisibility(View.VISIBLE);
					}else{
						noDataView = new NoDataView(mActivity);
						TextView tipTextView = noDataView.getTipTextView();
						currentMapView = new CurrentMapView(mActivity,tipTextView);
						refreshableView.addHeaderView(currentMapView);
						refreshableView.addFooterView(noDataView);
						noResultView.setVisibility(View.GONE);
					}
					break;
				case NO_MORE_DATA:
					isScrollBottom = true;
					addFooterView(mActivity.getString(R.string.sNoMoreData));
					refreshListView.onRefreshComplete();
					break;
				case INIT_DATA:
					// Online start: the admin and province ids at the map centre are found first,
					// since the sortType 0 and 5 searches take provinceId. When
					// Tools.isPANfileExist() is true, they come from JNI at once; otherwise
					// Tools.getAdminId looks them up asynchronously.
					MPoint mpoint = CTopWnd.GetPosition();
					if(Tools.isPANfileExist()){
						adminId = JniMethods.GetAdminIdByMapCenter();
						provinceId = JniMethods.GetProvinceIdByMapCenter();
						count = 0;
						loadOnlineData();
					}else{
						Tools.getAdminId(mpoint.x, mpoint.y, new OnlineMapLogic.OnlineMapCallback() {

							@Override
							public void onSuccess(Object response, boolean isSuccess) {
								Map<String, String> map = (Map<String, String>) response;
								// Only a map whose isSucess entry is "true" replaces the ids;
								// otherwise the previous values stay. Integer.parseInt throws if
								// those entries are not plain integers.
								if(map.get("isSucess").equals("true")){
									adminId = Integer.parseInt(map.get("adminId"));
									provinceId = Integer.parseInt(map.get("provinceId"));
								}
								
								// Posting makes count and loadOnlineData run on mHandler's thread,
								// whichever thread the callback arrives on.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										count = 0;
										loadOnlineData();
									}
								});
		                       
							}

							// A failed lookup keeps the previous ids and still loads, as above.
							@Override
							public void onFailure(Exception exception,
									String result) {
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
				case LOAD_MORE_ONLINE_DATA:
					// Online pages keep the order they arrive in; unlike the offline path, nothing
					// is re-sorted. count then tracks the total rows shown.
					isLoadingMore = false;
					mAllList.addAll(mLoadList);
					mAdapter.addDatas(mAllList, false);
					refreshListView.onRefreshComplete();
					count = mAllList.size();
					break;
				case INIT_ONLINE_DATA_LIST:
	                   // A first page can follow an earlier empty result, so that result's header
	                   // and footer are removed before rows are shown.
	                   if(currentMapView !=null){
	                        refreshableView.removeHeaderView(currentMapView);
	                    }
	                    if(noDataView !=null){
	                        refreshableView.removeFooterView(noDataView);
	                    }
					loadingBar.setVisibility(View.GONE);
					// mPoint falls back to the current position so later in-memory sorting in sort
					// has a point to sort around.
					if(mPoint == null){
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
		                } else {
		                    refreshListView.setVisibility(View.VISIBLE);
		                    noResultView.setVisibility(View.GONE);
		                }

					count = mAllList.size();
					// A first online page smaller than the page size of 20 means there is nothing
					// further, so paging ends and the end footer is shown at once.
					if(mAllList.size()<20){
						isScrollBottom = true;
						addFooterView(mActivity.getString(R.string.sNoMoreData));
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
		// The host activity must be a CouponFragmentActivity, or this cast fails.
		mActivity = (CouponFragmentActivity)getActivity();
		View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_coupon_view, container,false);
		refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
		// The footer is built once and reused for the loading, end and failure texts.
		footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshableView = refreshListView.getRefreshableView();
        // Pull gestures are turned off; paging starts from the callback given to the adapter.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnRefreshListener(this);
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
        mAdapter = new CouponAdapter(mActivity, mAdapterList, 15009, getString(R.string.sCosmetics));
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        refreshListView.setAdapter(mAdapter);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
		// Requires arguments holding a FilterConditionBean under "filterBean". Its point and
		// selected admin (0 when none) seed mPoint and adminId for the first load.
		filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
		mPoint = filterBean.getmPoint();
		adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
		return view;
	}
	
    private void addFooterView(String text){
		// The footer is added only if the list does not already contain a view with its tag. Null
		// text keeps whatever the footer shows now.
		View view = refreshableView.findViewWithTag(footerTag);
		if(view==null){
			refreshableView.addFooterView(footerView);
		}
		TextView tv = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
		if(text!=null) {
			tv.setText(text);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// This hook and onActivityCreated both try the first load, since either may run first.
		// isLoad limits it to one run, and isVisible() ensures the views used by initData already
		// exist.
		if(!isLoad){
			if (isVisibleToUser && isVisible()) {
				initData(false,false,false);
		    }
		}
		
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(!isLoad){
			if (getUserVisibleHint() ) {
				initData(false,false,false);
		    }
		}
		
	}
	/**
	 * Shows the spinner, hides the list and fetches the first batch on zorroHandler. With
	 * isCenterChange true, paging state and mAllList are reset. Otherwise the current begin, end,
	 * range and count are reused, so callers wanting a fresh start must reset them first, as sort
	 * does without an offline map.
	 */
	private void initData(final boolean isCenterChange,final boolean isResetSort ,final boolean isResetNearBy) {
		this.isResetNearBy = isResetNearBy;
        this.isResetSort = isResetSort;
		loadingBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.GONE);
		isLoad = true;
		if(isCenterChange){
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
				if(hasOfflineMap){
					RecommendPOIBean[] recommendPOIBeans = null;
					if (mPoint == null){
						mPoint = CTopWnd.GetPosition();
					}
					// sortType 0 and 5 read a window of 20 within adminId, passing 1 or 2 as the
					// mode. Other sort types run a nearby search around mPoint, and the range
					// CTopWnd reports back is passed to the next search.
					if(sortType == 0){
						recommendPOIBeans = CTopWnd.GetRecommendPOIsByTypeSorted(15009, 1, begin, end ,adminId);//review
						begin +=recommendPOIBeans==null?0:recommendPOIBeans.length;
						end = begin+20;
					}else if(sortType == 5){
						recommendPOIBeans = CTopWnd.GetRecommendPOIsByTypeSorted(15009, 2, begin, end ,adminId);//rank
						begin +=recommendPOIBeans==null?0:recommendPOIBeans.length;
						end = begin+20;
					}else{
						 recommendPOIBeans = CTopWnd.GetRecommendPOIsByType(15009, mPoint.x,mPoint.y, range);
					    range = CTopWnd.GetLastNearbySearchRange();
					}
					
            		// A new ArrayList carries the batch inside the message. A null or empty result
            		// means no data for this query.
            		if (recommendPOIBeans!=null&&recommendPOIBeans.length>0){
            			count = recommendPOIBeans.length;
            			mHandler.obtainMessage(INIT_DATA_LIST, new ArrayList<RecommendPOIBean>(Arrays.asList(recommendPOIBeans))).sendToTarget();
            		}else{
            			count = 0;
            			mHandler.sendEmptyMessage(NO_DATA);
            		}
				}else{
					mHandler.sendEmptyMessage(INIT_DATA);
				}
			}
		});
	}
	
    private void loadOnlineData(){
    	// sortType 0 and 5 use the two provinceId searches with the mapped guide type; every other
    	// sort type uses the nearby search.
    	if(sortType == 0){
    		loadAttractionOnlineDataSortByReview(sortTypes);
    	}else if(sortType == 5){
    		loadAttractionOnlineDataSortByRank(sortTypes);
    	}else if(sortType == 6){
    		loadAttractionOnlineDate(types);
    	}else{
    		loadAttractionOnlineDate(types);
    	}
    }

    /**
     * Written by the zorroHandler task or an online callback just before it sends a message, then
     * read by mHandler.
     */
    private List<RecommendPOIBean> mLoadList;
	/**
	 * Fetches the next page on zorroHandler. Offline, it continues the query initData started and
	 * sends LOAD_MORE_DATA or NO_MORE_DATA; online, it issues the next search from offset begin.
	 * isLoadingMore is cleared by mHandler when a page arrives.
	 */
	private void loadMoreData() {
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				if(hasOfflineMap){
					// nearby paging stops once nothing came back or the range is exhausted
					if ((count == 0 || range >=50) && sortType != 0 && sortType != 5) {
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}else{
						RecommendPOIBean[] mRecommendPOIBeans = null;
						if(sortType == 0){
							mRecommendPOIBeans = CTopWnd.GetRecommendPOIsByTypeSorted(15009, 1, begin, end,adminId);//review
							begin +=mRecommendPOIBeans==null?0:mRecommendPOIBeans.length;
							end = begin+20;
						}else if(sortType == 5){
							mRecommendPOIBeans = CTopWnd.GetRecommendPOIsByTypeSorted(15009, 2, begin, end,adminId);//rank
							begin +=mRecommendPOIBeans==null?0:mRecommendPOIBeans.length;
							end = begin+20;
						}else{
							mRecommendPOIBeans = CTopWnd.GetRecommendPOIsByType(15009, mPoint.x, mPoint.y, range);
							range = CTopWnd.GetLastNearbySearchRange();
						}
						if (mRecommendPOIBeans!=null&&mRecommendPOIBeans.length>0) {
                            count = mRecommendPOIBeans.length;
							mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(mRecommendPOIBeans));
							mHandler.sendEmptyMessage(LOAD_MORE_DATA);
						}else{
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
	 * Online nearby search: 20 rows from offset begin, with range 50000, around mPoint, or around
	 * the current position when mPoint is null.
	 */
	private void loadAttractionOnlineDate(String type){
		range = 50000;
		// This is centred on mlatlngPoing, taken from mPoint before each request.
		mlatlngPoing = MathLib.Mercat2LatLon(mPoint != null ? mPoint : CTopWnd.GetPosition());
		OnlineMapLogic.getInstance().asyncSearchByRecommAround(type, mlatlngPoing.dlat, mlatlngPoing.dlng, range, begin, 20, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {

			@Override
			public void onSuccess(Object response, boolean isSuccess) {
				// When isSuccess is false, or onFailure runs, the first page shows the no-data view;
				// a failed later page ends paging, or for onFailure releases the loading flag and
				// sets the footer to "Loading failed".
				if(isSuccess){
					if (response!=null&&response instanceof BasePoiSearcBean) {
						BasePoiSearcBean searchBean = (BasePoiSearcBean) response;
						if(searchBean.getObj()!=null&&searchBean.getObj() instanceof OnlineObjBean){
							OnlineObjBean onlineObjBean = (OnlineObjBean)searchBean.getObj();
							List<PoiBean> poilist = onlineObjBean.getPoilist();
							List<Object> guidelist = onlineObjBean.getGuidelist();
							// The response's admin, POI and guide lists are merged into
							// RecommendPOIBean rows. Passing true is the one difference from the
							// two provinceId searches, which pass false.
							mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist, true);
							if(mLoadList!=null&&mLoadList.size()>0){
								// begin still holds this request's offset here, so 0 marks a first
								// page; it is advanced only after the message is sent. Example: a
								// first page of 20 rows sends INIT_ONLINE_DATA_LIST and leaves
								// begin at 20 for the next request.
								if(begin==0){
								    mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
								}else{
									mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
								}
							}else{
								if(begin==0){
									mHandler.sendEmptyMessage(NO_DATA);
								}else{
									mHandler.sendEmptyMessage(NO_MORE_DATA);
								}
							}
						}else{
							if(begin==0){
								mHandler.sendEmptyMessage(NO_DATA);
							}else{
								mHandler.sendEmptyMessage(NO_MORE_DATA);
							}
						}
						begin += mLoadList==null?0:mLoadList.size();
					}else{
						if(begin==0){
							mHandler.sendEmptyMessage(NO_DATA);
						}else{
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
					}
				}else{
					if(begin==0){
						mHandler.sendEmptyMessage(NO_DATA);
					}else{
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				}
			}
			
			@Override
			public void onFailure(Exception exception, String result) {
				Debuglog.i("!!@@", "response onFailure-->"+result);
				if(begin==0){
					mHandler.sendEmptyMessage(NO_DATA);
				}else{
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
	 * Online search used for sortType 0: 20 rows from offset begin, keyed by provinceId and the
	 * mapped guide type. Its response handling matches the nearby search.
	 */
	private void loadAttractionOnlineDataSortByReview(String type){
		range = 50000;
		OnlineMapLogic.getInstance().asyncSearchSortByReview(type,provinceId, begin, 20,true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {

			@Override
			public void onSuccess(Object response, boolean isSuccess) {
				if(isSuccess){
					Debuglog.i("!!@@", "response"+response);
					if (response!=null&&response instanceof BasePoiSearcBean) {
						BasePoiSearcBean searchBean = (BasePoiSearcBean) response;
						if(searchBean.getObj()!=null&&searchBean.getObj() instanceof OnlineObjBean){
							OnlineObjBean onlineObjBean = (OnlineObjBean)searchBean.getObj();
							List<PoiBean> poilist = onlineObjBean.getPoilist();
							List<Object> guidelist = onlineObjBean.getGuidelist();
							mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist ,false);
							if(mLoadList!=null&&mLoadList.size()>0){
								if(begin==0){
								    mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
								}else{
									mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
								}
							}else{
								if(begin==0){
									mHandler.sendEmptyMessage(NO_DATA);
								}else{
									mHandler.sendEmptyMessage(NO_MORE_DATA);
								}
							}
						}else{
							if(begin==0){
								mHandler.sendEmptyMessage(NO_DATA);
							}else{
								mHandler.sendEmptyMessage(NO_MORE_DATA);
							}
						}
						begin += mLoadList!=null?mLoadList.size():0;
					}else{
						if(begin==0){
							mHandler.sendEmptyMessage(NO_DATA);
						}else{
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
					}
				}else{
					if(begin==0){
						mHandler.sendEmptyMessage(NO_DATA);
					}else{
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				}
			}
			
			@Override
			public void onFailure(Exception exception, String result) {
				Debuglog.i("!!@@", "response onFailure-->"+result);
				if(begin==0){
					mHandler.sendEmptyMessage(NO_DATA);
				}else{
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
	 * Online search used for sortType 5; it matches the sortType 0 search but calls
	 * asyncSearchSortByRank.
	 */
	private void loadAttractionOnlineDataSortByRank(String type){
		range = 50000;
		OnlineMapLogic.getInstance().asyncSearchSortByRank(type, provinceId, begin, 20,true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {

			@Override
			public void onSuccess(Object response, boolean isSuccess) {
				if(isSuccess){
					Debuglog.i("!!@@", "response"+response);
					if (response!=null&&response instanceof BasePoiSearcBean) {
						BasePoiSearcBean searchBean = (BasePoiSearcBean) response;
						if(searchBean.getObj()!=null&&searchBean.getObj() instanceof OnlineObjBean){
							OnlineObjBean onlineObjBean = (OnlineObjBean)searchBean.getObj();
							List<PoiBean> poilist = onlineObjBean.getPoilist();
							List<Object> guidelist = onlineObjBean.getGuidelist();
							mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist ,false);
							if(mLoadList!=null&&mLoadList.size()>0){
								if(begin==0){
								    mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
								}else{
									mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
								}
							}else{
								if(begin==0){
									mHandler.sendEmptyMessage(NO_DATA);
								}else{
									mHandler.sendEmptyMessage(NO_MORE_DATA);
								}
							}
						}else{
							if(begin==0){
								mHandler.sendEmptyMessage(NO_DATA);
							}else{
								mHandler.sendEmptyMessage(NO_MORE_DATA);
							}
						}
						begin += mLoadList!=null?mLoadList.size():0;
					}else{
						if(begin==0){
							mHandler.sendEmptyMessage(NO_DATA);
						}else{
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
					}
				}else{
					if(begin==0){
						mHandler.sendEmptyMessage(NO_DATA);
					}else{
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				}
			}
			
			@Override
			public void onFailure(Exception exception, String result) {
				Debuglog.i("!!@@", "response onFailure-->"+result);
				if(begin==0){
					mHandler.sendEmptyMessage(NO_DATA);
				}else{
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


	private int sortType = 0;
    private FilterConditionBean filterBean = new FilterConditionBean();
	/**
	 * A null bean is ignored. A centre change adopts the new point but reloads only after the
	 * first load; before that, the first load uses the new mPoint. An admin change reloads only
	 * for sortType 0 and 5, whose offline queries take adminId.
	 */
	public void filter(FilterConditionBean filterBean2){
		if(filterBean2!=null){
			filterBean = filterBean2;
			if(filterBean.isCenterChange()){
				mPoint = filterBean.getmPoint();
				if (isLoad) {
					initData(true,true,false);
				}
			}else{
				if(sortType == 0  || sortType == 5){
					if(filterBean.isAdminChange()){
						adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
						initData(true,false,false);
					}
				}
			}
		}
	}
	
	/**
	 * Clears both paging flags. With an offline map, a switch between 0 and 5, or between either
	 * of them and another type, changes the query and reloads. Otherwise, for example 0 to 0 or
	 * between two other types, mAllList is only re-sorted in memory. Without an offline map,
	 * paging is reset here because initData(false, ...) keeps it.
	 */
	public void sort(int sortType2) {
		isScrollBottom = false;
        isLoadingMore = false;
		if(hasOfflineMap){
			if (((sortType == 0 && sortType2 == 5)
					||(sortType == 5 && sortType2 == 0)
					||((sortType == 0  || sortType == 5)
					&&(sortType2!= 0 && sortType2 != 5))
					||((sortType2 == 0  || sortType2 == 5)
					&&(sortType != 0 && sortType != 5)))) {
				sortType = sortType2;
				initData(true,false,false);
			}else{
				sortType = sortType2;
				if(mAllList!=null&&mAllList.size()>0){
					PoiLogic.getInstance().sortShopping(sortType2, mAllList, mPoint);
					mAdapter.addDatas(mAllList, false);
					refreshListView.setSelection(0);
				}
			}
			
		}else{
			mAllList.clear();
			range = 0;
			count = 0;
			begin = 0;
			end = 20;
			sortType = sortType2;
			initData(false,true,false);
		}
	}

	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	/**
	 * Waits 500 ms on mHandler before fetching the next page.
	 */
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	loadMoreData();
            }
        },500);

	}

	/**
	 * Restarts the current query from the first page with a full paging reset.
	 */
	public void resetData() {
		isScrollBottom = false;
        isLoadingMore = false;
		initData(true,false,false);
	}

	/**
	 * Hands every loaded row to the map view, along with whether the current sort is a nearby
	 * kind.
	 */
	public void jumpToMap() {
		MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, 15009, Constant.isNearbyKindSort(sortType),filterBean);
	}

	/**
	 * Unlike filter, applies the bean and reloads at once, whether or not the first load has run.
	 * The bean must be non-null, since it is read straight away.
	 */
	public void setNearBy(FilterConditionBean filterBean) {
		this.filterBean = filterBean;
		adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
		mPoint = filterBean.getmPoint();
		initData(true,true,true);
	}
	
	/**
	 * Re-centres on the current position. Before the first load, only mPoint changes, and that
	 * load then uses it.
	 */
	public void flushData() {
		mPoint = CTopWnd.GetPosition();
		if(isLoad){
			resetData();
		}
	}
}
