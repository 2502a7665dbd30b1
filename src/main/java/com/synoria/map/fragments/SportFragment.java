/*
 * Shows a paged list of recommended points of interest for the fixed type mask `types`, drawn from
 * the offline map engine when the map package under the map centre is downloaded and from online
 * searches otherwise. Offline queries run on `CommonApplication.zorroHandler` and online replies
 * arrive through `OnlineMapLogic` callbacks; both report to `mHandler` with message codes, and
 * `mHandler` merges each page into `mAllList`, filters it with `FilterLogic` and hands the result
 * to `TicketAdapter`. The paging state (`begin`, `end`, `range`, `count`, `mLoadList`) is shared
 * across those threads. `isScrollBottom` and `isLoadingMore` decide whether the adapter's
 * scroll-to-last callback may fetch another page. The first load runs once, from
 * `setUserVisibleHint` or `onActivityCreated`, only after `onCreateView` has built the views; the
 * public `sort`, `filter`, `resetData`, `setNearBy` and `flushData` methods re-query or re-filter
 * later.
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
 * Pull-to-refresh mode is set to DISABLED in onCreateView, so paging is normally driven by the
 * adapter's scroll-to-last callback rather than by the pull-up handler.
 */
public class SportFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private TicketAdapter mAdapter;
	private AttractionFragmentActivity mActivity;
	private MPoint mPoint;
	/**
	 * Every page fetched since the last reset; filtering and sorting are re-run over the whole
	 * list rather than over single pages.
	 */
	private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
	/**
	 * Result of FilterLogic.filterTicket over mAllList, and the list most recently given to the
	 * adapter.
	 */
	private List<RecommendPOIBean> mFilterList;
	/**
	 * Most recent page, written on the worker thread or in a network callback and then read by
	 * mHandler when the matching message arrives.
	 */
	private List<RecommendPOIBean> mLoadList;
	/**
	 * Initial backing list handed to the adapter constructor; later content arrives through
	 * addDatas.
	 */
	private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
	private FilterConditionBean filterBean;
	/**
	 * Taken from mPoint before each online nearby search.
	 */
	private LatLngPoint mlatlngPoing = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
	private PullToRefreshListView refreshListView;
	private CurrentMapView currentMapView;
	private NoDataView noDataView;
	private ListView refreshableView;
	private View footerView;
	/**
	 * 0 when the filter has no selected admin; scopes the offline sorted queries and is
	 * overwritten by the INIT_DATA lookup.
	 */
	private int adminId;
	/**
	 * Offset window for sorted offline queries. begin advances by the number of items actually
	 * returned and end stays begin + 20, e.g. 0..20 returning 20 gives 20..40, but returning 7
	 * gives 7..27. Online calls use begin as their offset, and begin == 0 marks a first page.
	 */
	private int begin = 0;
	private int end = 20;
	private String footerTag = "footerview";
	/**
	 * Set only in INIT_DATA and used by the review and rank online searches; stays 0 if no lookup
	 * has succeeded.
	 */
	private int provinceId;
	/**
	 * Size of the last offline page; zero ends nearby paging in loadMoreData. Online handlers set
	 * it to the size of mAllList.
	 */
	private int count;
	/**
	 * Nearby search radius. Offline it becomes the engine's last search range after each call, and
	 * paging stops once it reaches 50. Each online call sets it to 50000.
	 */
	private float range;
	private View noResultView;
	private TextView firstToolTipTv;
	private TextView secondToolTipTv;
	private ProgressBar loadingBar;
	/**
	 * Type mask passed unchanged to every offline query, the adapter, the map display and nearby
	 * online searches; review and rank searches convert it with POITYPE first.
	 */
	private final int types = 15247;
	/**
	 * Codes handled by mHandler: INIT_* deliver a first page, LOAD_MORE_* append, NO_DATA and
	 * NO_MORE_DATA end paging, and INIT_DATA starts the online path.
	 */
	private final int INIT_DATA_LIST = 1;
	private final int INIT_ONLINE_DATA_LIST = 5;
	private final int NO_DATA = 2;
	private final int LOAD_MORE_DATA = 3;
	private final int NO_MORE_DATA = 4;
	private final int LOAD_MORE_ONLINE_DATA = 6;
	private final int INIT_DATA = 7;
	
	ScrollToLastCallback callback = new ScrollToLastCallback() {
		
		@Override
		public void onScrollToLast(Integer pos) {
			
			// isLoadingMore is cleared by the LOAD_MORE_* messages, by a failed online page and
			// by sort, resetData and a centre change. Together with isScrollBottom, it prevents overlapping page
			// requests.
			if(!isLoadingMore && !isScrollBottom){
				isLoadingMore = true;
				// The same footer view is reused; its text is later replaced by the no-more or
				// load-failed message.
				addFooterView(mActivity.getString(R.string.loading));
				 loadMoreData();
			}
			
		}
	};
	

	/**
	 * Set by NO_DATA, NO_MORE_DATA and a short first online page; while true the scroll callback
	 * fetches nothing.
	 */
	private boolean isScrollBottom = false;	
	/**
	 * Set by the first initData; prevents a second initial load and decides whether filter and
	 * flushData reload at once.
	 */
	private boolean isLoad;
	private boolean isLoadingMore = false;
	/**
	 * Written on the worker thread in initData; chooses offline or online paging in loadMoreData,
	 * the reload rule in sort, and the empty view in NO_DATA.
	 */
	private boolean hasOfflineMap = false;
	private boolean isResetSort = false;
	private boolean isResetNearBy = false;
	/**
	 * Read once when the fragment is constructed and sent with every online search.
	 */
	private int requestLanguage =CommonTools.getRequestLanguage();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be an AttractionFragmentActivity, otherwise this cast throws
		// ClassCastException.
		mActivity = (AttractionFragmentActivity) getActivity();
		View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_ticket_view, container, false);
		refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
		// Inflated once and attached lazily by addFooterView; the tag lets that method find out
		// whether it is already in the list.
		footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
		footerView.setTag(footerTag);	
		footerView.setOnClickListener(null);
		refreshableView = refreshListView.getRefreshableView();
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		refreshListView.setOnRefreshListener(this);
		noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
		
		// The arguments must hold a serializable "filterBean"; without it the next line throws a
		// NullPointerException.
		filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
		mPoint = filterBean.getmPoint();
		adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin()
				.m_nAdminId;
		
		mAdapter = new TicketAdapter(mActivity, mAdapterList, filterBean, types, getString(R.string.sSport));
		mAdapter.setCallback(callback);
		mAdapter.setListView(refreshableView);
		refreshListView.setAdapter(mAdapter);
		
		
		// initData uses loadingBar, so any load must start after this assignment.
		loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
		return view;
	}
	
	/**
	 * Attaches the shared footer only when no view carrying footerTag is in the list, so repeated
	 * calls never stack footers; a null text keeps the current text.
	 */
	private void addFooterView(String address){
		View view = refreshableView.findViewWithTag(footerTag);
		if(view == null){
			refreshableView.addFooterView(footerView);
		}
		TextView noMoreText = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
		if(address!=null){
			noMoreText.setText(address);
		}
	
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() is false until the view exists, which keeps this early hint from calling
		// initData before onCreateView.
		if (!isLoad && isVisibleToUser && isVisible()) {
			initData(false, false, false);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Covers a fragment whose visible hint was already true before its views existed.
		if (!isLoad && getUserVisibleHint()) {
			initData(false, false, false);
		}
	}
	
	/**
	 * isCenterChange resets every paging field and the accumulated list before querying. The other
	 * two flags only record the request.
	 */
	private void initData(final boolean isCenterChange, boolean isReset, boolean isNearBy) {
		isResetNearBy = isNearBy;
		isResetSort = isReset;
		// Shows the spinner and hides both the list and the empty view until a result message
		// arrives.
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
		// The query runs on zorroHandler; results return to the UI only through mHandler messages.
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Whether the package under the map centre is downloaded decides the offline or
				// online path for this load and for later pages.
				int packageId = CTopWnd.GetMapCenterPackageId();
				hasOfflineMap = DownloadMapUtils.isMapDownloaded(packageId);
				if (hasOfflineMap) {
					if (mPoint == null)
						mPoint = CTopWnd.GetPosition();
					RecommendPOIBean[] recommendPOIs =null;
					// sortType 0 and 5 use the sorted paged query with modes 1 and 2. Any other
					// value uses the nearby search around mPoint, starting from the current range,
					// which is 0 after a reset.
					if(sortType==0){
						recommendPOIs =  CTopWnd .GetRecommendPOIsByTypeSorted(types,1,begin,end,adminId);	
						begin = begin+(recommendPOIs==null?0:recommendPOIs.length);
						end = begin + 20;
					}else if(sortType==5){
						recommendPOIs =  CTopWnd.GetRecommendPOIsByTypeSorted(types,2,begin,end,adminId);	
						begin = begin+(recommendPOIs==null?0:recommendPOIs.length);
						end = begin + 20;
					}else{
						recommendPOIs =  CTopWnd.GetRecommendPOIsByType(types,mPoint.x, mPoint.y,range);
						range = CTopWnd.GetLastNearbySearchRange();
					}
					if (recommendPOIs!=null && recommendPOIs.length > 0) {
						count = recommendPOIs.length;
						// The page is copied into a new ArrayList and passed as the message
						// object.
						mHandler.obtainMessage(INIT_DATA_LIST, new ArrayList<RecommendPOIBean>(Arrays.asList(recommendPOIs))).sendToTarget();
					} else {
						count = 0;
						mHandler.sendEmptyMessage(NO_DATA);
					}
				}else{
					// With no offline map, mHandler first resolves admin and province ids and then
					// loads online.
					mHandler.sendEmptyMessage(INIT_DATA);
				}
			}
		});
	}
	
	/**
	 * Picks the online query from sortType: 0 searches by review and 5 by rank, both with the
	 * guide type converted from types. Every other value runs the nearby search with the raw mask.
	 * It is reached from the zorroHandler runnable in loadMoreData and from mHandler in INIT_DATA.
	 */
	private void loadOnlineData(){
	    String touristType = "";
        if(sortType == 0){
        	int guideType = POITYPE.MatchTouristType2GuideType(types);
            touristType += "" + guideType;
            loadAttractionOnlineDataSortByReview(touristType);
        }else if(sortType == 5){
        	int guideType = POITYPE.MatchTouristType2GuideType(types);
        	touristType += "" + guideType;
        	loadAttractionOnlineDataSortByRank(touristType);
        }else if(sortType == 6){//near
			touristType += "" + types;
			loadAttractionOnlineDate(touristType);
		}else{
        	touristType += "" + types;
        	loadAttractionOnlineDate(touristType);
        }
	}
	
	private void loadMoreData() {
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(hasOfflineMap){
					// Sorted modes page until a query returns nothing. Nearby modes continue only
					// while the last page was non-empty and the radius is below 50, e.g. count 8
					// with range 12.5 continues, while range 50 ends at once with NO_MORE_DATA.
					if((count != 0 && !(range >= 50.0F )) || sortType == 0 || sortType==5){
						RecommendPOIBean[] recommendPOIs =null;
						if(sortType==0){
							recommendPOIs =  CTopWnd .GetRecommendPOIsByTypeSorted(types,1,begin,end,adminId);	
							begin = begin+(recommendPOIs==null?0:recommendPOIs.length);
							end = begin + 20;
						}else if(sortType==5){
							recommendPOIs =  CTopWnd.GetRecommendPOIsByTypeSorted(types,2,begin,end,adminId);	
							begin = begin+(recommendPOIs==null?0:recommendPOIs.length);
							end = begin + 20;
						}else{
							recommendPOIs =  CTopWnd.GetRecommendPOIsByType(types,mPoint.x, mPoint.y,range);
							range = CTopWnd.GetLastNearbySearchRange();
						}
						if (recommendPOIs!=null && recommendPOIs.length > 0) {
							count = recommendPOIs.length;
							// Stored in the field before the message is sent, because
							// LOAD_MORE_DATA reads mLoadList rather than the message object.
							mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(recommendPOIs));
							mHandler.sendEmptyMessage(LOAD_MORE_DATA);
						} else {
							count = 0;
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
					}else{
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				}else{
					loadOnlineData();
				}
			}
		});
	}
	/**
	 * The parameter shadows the field `types`. The request is centred on mPoint.
	 */
	private void loadAttractionOnlineDate(String types){
		range = 50000.0F;
		mlatlngPoing = MathLib.Mercat2LatLon(mPoint != null ? mPoint : CTopWnd.GetPosition());
		// Requests 20 items starting at begin around the converted point.
		OnlineMapLogic.getInstance().asyncSearchByRecommAround(types, mlatlngPoing.dlat, mlatlngPoing.dlng, range, begin, 20, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
			
			@Override
			public void onSuccess(Object response, boolean isSuccess) {
				if (isSuccess) {
					if(response != null && response instanceof BasePoiSearcBean){
						BasePoiSearcBean searchBean = (BasePoiSearcBean) response;
						if(searchBean.getObj() != null && searchBean.getObj() instanceof OnlineObjBean){
							OnlineObjBean onlineObjBean = (OnlineObjBean) searchBean.getObj();
							List<PoiBean> poilist = onlineObjBean.getPoilist();
							List<Object> guidelist = onlineObjBean.getGuidelist();
							mLoadList=PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist,true);
							if(mLoadList!=null&& mLoadList.size()>0){
								// begin is still the offset of this request here, so 0 means a
								// first page that replaces the view, and anything else appends.
								if(begin == 0)
									mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
							    else
									mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
							}else{
					        	if(begin == 0)
									mHandler.sendEmptyMessage(NO_DATA);
							    else
									mHandler.sendEmptyMessage(NO_MORE_DATA);
					        }
						}else{
				        	if(begin == 0)
								mHandler.sendEmptyMessage(NO_DATA);
						    else
								mHandler.sendEmptyMessage(NO_MORE_DATA);
				        }
						// Advances by the number of converted beans, not by the raw poilist size.
						begin = begin+(mLoadList==null?0:mLoadList.size());
					}else{
						if(begin == 0)
							mHandler.sendEmptyMessage(NO_DATA);
					    else
							mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				} else {
					if (begin == 0) {
						mHandler.sendEmptyMessage(NO_DATA);
					} else {
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				}
			}
			
			@Override
			public void onFailure(Exception e, String response) {
				Debuglog.i("!!@@", "response onFailure-->" + response);
				// A failed first page shows the empty state. A failed later page leaves
				// isScrollBottom false and clears isLoadingMore, so scrolling to the end again
				// retries the same offset.
				if (begin == 0) {
					mHandler.sendEmptyMessage(NO_DATA);
				} else {
					// Posted to mHandler so the view changes run on that handler's thread rather
					// than in the callback.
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
	 * Same reply handling as the nearby search, but the query is scoped by provinceId and ordered
	 * by reviews instead of centred on a point.
	 */
	private void loadAttractionOnlineDataSortByReview(String types){
		range = 50000.0F;
		OnlineMapLogic.getInstance().asyncSearchSortByReview(types,provinceId, begin, 20, true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {			
			@Override
			public void onSuccess(Object response, boolean isSuccess) {
				if (isSuccess) {
					Debuglog.i("!!@@", "response" + response);
					if(response != null && response instanceof BasePoiSearcBean){
						BasePoiSearcBean searchBean = (BasePoiSearcBean) response;
						if(searchBean.getObj() != null && searchBean.getObj() instanceof OnlineObjBean){
							OnlineObjBean onlineObjBean = (OnlineObjBean) searchBean.getObj();
							List<PoiBean> poilist = onlineObjBean.getPoilist();					
							List<Object> guidelist = onlineObjBean.getGuidelist();
							mLoadList=PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist,false);
							if(mLoadList!=null&& mLoadList.size()>0){
								if(begin == 0)
									mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
							    else
									mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
							}else{
					        	if(begin == 0)
									mHandler.sendEmptyMessage(NO_DATA);
							    else
									mHandler.sendEmptyMessage(NO_MORE_DATA);
					        }
						}else{
				        	if(begin == 0)
								mHandler.sendEmptyMessage(NO_DATA);
						    else
								mHandler.sendEmptyMessage(NO_MORE_DATA);
				        }
						begin = begin+(mLoadList!=null?mLoadList.size():0);
					}else{
						if(begin == 0)
							mHandler.sendEmptyMessage(NO_DATA);
					    else
							mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				} else {
					if (begin == 0) {
						mHandler.sendEmptyMessage(NO_DATA);
					} else {
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				}
			}
			
			@Override
			public void onFailure(Exception e, String response) {
				Debuglog.i("!!@@", "response onFailure-->" + response);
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
	 * Same reply handling as the review search, ordered by rank.
	 */
	private void loadAttractionOnlineDataSortByRank(String types){
		range = 50000.0F;
		OnlineMapLogic.getInstance().asyncSearchSortByRank(types,provinceId, begin, 20, true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {			
			@Override
			public void onSuccess(Object response, boolean isSuccess) {
				if (isSuccess) {
					Debuglog.i("!!@@", "response" + response);
					if(response != null && response instanceof BasePoiSearcBean){
						BasePoiSearcBean searchBean = (BasePoiSearcBean) response;
						if(searchBean.getObj() != null && searchBean.getObj() instanceof OnlineObjBean){
							OnlineObjBean onlineObjBean = (OnlineObjBean) searchBean.getObj();
							List<PoiBean> poilist = onlineObjBean.getPoilist();
							List<Object> guidelist = onlineObjBean.getGuidelist();
							mLoadList=PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist,false);
							if(mLoadList!=null&& mLoadList.size()>0){
								if(begin == 0)
									mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
							    else
									mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
							}else{
					        	if(begin == 0)
									mHandler.sendEmptyMessage(NO_DATA);
							    else
									mHandler.sendEmptyMessage(NO_MORE_DATA);
					        }
						}else{
				        	if(begin == 0)
								mHandler.sendEmptyMessage(NO_DATA);
						    else
								mHandler.sendEmptyMessage(NO_MORE_DATA);
				        }
						begin = begin+(mLoadList!=null?mLoadList.size():0);
					}else{
						if(begin == 0)
							mHandler.sendEmptyMessage(NO_DATA);
					    else
							mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				} else {
					if (begin == 0) {
						mHandler.sendEmptyMessage(NO_DATA);
					} else {
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				}
			}
			
			@Override
			public void onFailure(Exception e, String response) {
				Debuglog.i("!!@@", "response onFailure-->" + response);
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
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs the fragment. Every list and view update runs here.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA_LIST:
				mLoadList = (List<RecommendPOIBean>) msg.obj;
				loadingBar.setVisibility(View.GONE);
                if(mPoint == null)
                    mPoint = CTopWnd.GetPosition();
                // Only the new page is sorted here, before it is appended to mAllList.
                PoiLogic.getInstance().sortAttraction(sortType, mLoadList, mPoint);
                mAllList.addAll(mLoadList);
                mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
                noResultView.setVisibility(View.GONE);
                mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                refreshListView.setSelection(0);
                // An empty filtered list hides the list and shows the no-information text, even
                // when unfiltered items exist.
                if(mFilterList == null || mFilterList.size() < 1){
                    refreshListView.setVisibility(View.GONE);
                    
                    firstToolTipTv.setText(R.string.sNoInformation);
                    noResultView.setVisibility(View.VISIBLE);
                }else{
                    refreshListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                }
				break;
			case INIT_ONLINE_DATA_LIST:
				// Removes the placeholder header and footer that an earlier online NO_DATA may
				// have added.
				if(currentMapView != null){
					refreshableView.removeHeaderView(currentMapView);
				}
				if(noDataView != null){
					refreshableView.removeFooterView(noDataView);
				}
		        loadingBar.setVisibility(View.GONE);
		        if(mPoint == null)
		            mPoint = CTopWnd.GetPosition();
		        mAllList.addAll(mLoadList);
		        mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
		        noResultView.setVisibility(View.GONE);
		        // Online results go through FilterLogic too, without the local sort.
		        mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
		        refreshListView.setSelection(0);
		        count = mAllList.size();
		        if(mFilterList!=null&&mFilterList.size()>=1){
		            refreshListView.setVisibility(View.VISIBLE);
		            noResultView.setVisibility(View.GONE);
		        }else{
		            refreshListView.setVisibility(View.GONE);
		            firstToolTipTv.setText(R.string.sNoInformation);
		            noResultView.setVisibility(View.VISIBLE);
		        }
		        // A first page shorter than 20 means the server has nothing further to give, so
		        // paging ends.
		        if(mAllList.size()<20){
					isScrollBottom = true;
					addFooterView(mActivity.getString(R.string.sNoMoreData));
				}
				break;
			case NO_DATA:
				// Blocks the scroll-to-last callback from loading more until sort, resetData or a
				// centre change clears it.
				isScrollBottom = true;
				loadingBar.setVisibility(View.GONE);
				refreshListView.setVisibility(View.VISIBLE);
				
				// Emptying the last page lets the adapter call below show an empty list.
				if(mLoadList!=null&& mLoadList.size()>0){
					mLoadList.clear();
				}
				
				mAdapter.addDatas(mLoadList, false, filterBean, mPoint);
				
				if(noDataView != null){
					refreshableView.removeFooterView(noDataView);		
				}
				
				if(currentMapView != null){
					refreshableView.removeHeaderView(currentMapView);	
				}
				
				// The footer is removed both as a header and as a footer, so a later page request
				// re-adds it cleanly.
				if(footerView != null){
					refreshableView.removeHeaderView(footerView);	
					refreshableView.removeFooterView(footerView);	
				}
				
				// Offline, the plain no-result view is shown. Online, a fresh CurrentMapView
				// header and NoDataView footer share a tip text view; the old pair was removed
				// just above, so they are not stacked.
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
				isLoadingMore = false;
				mAllList.addAll(mLoadList);
				// Unlike the first page, the whole accumulated list is re-sorted before it is
				// re-filtered.
				PoiLogic.getInstance().sortAttraction(sortType, mAllList, mPoint);
				mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
				mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
				refreshListView.onRefreshComplete();
				break;
			case LOAD_MORE_ONLINE_DATA:
				isLoadingMore = false;
				// Online pages are appended in server order without the local sort.
				mAllList.addAll(mLoadList);
				mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
				mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
				refreshListView.onRefreshComplete();
				count = mAllList.size();
				break;
			case NO_MORE_DATA:
				// Paging stops until sort, resetData or a centre change clears this flag.
				isScrollBottom = true;
				addFooterView(mActivity.getString(R.string.sNoMoreData));
				refreshListView.onRefreshComplete();
				break;
			// No offline map. With a PAN file, the ids come from the map center. Without one, they
			// are fetched by position; if that reply is not "true", or the lookup fails, the
			// previous ids are kept.
			case INIT_DATA:
				// Current position used for the admin lookup when no PAN file exists.
				MPoint point = CTopWnd.GetPosition();
               
                if(Tools.isPANfileExist()){
                    adminId = JniMethods.GetAdminIdByMapCenter();
                    provinceId = JniMethods.GetProvinceIdByMapCenter();
                    count = 0;
                    loadOnlineData();
                }else{
                    Tools.getAdminId(point.x, point.y, new OnlineMapLogic.OnlineMapCallback() {
                        
                        @Override
                        public void onSuccess(Object response, boolean isSuccess) {
                            @SuppressWarnings("unchecked")
							Map<String, String> map = (Map<String, String>) response;
                            // The lookup only replaces adminId and provinceId when this entry
                            // equals "true"; either way the online load follows with count reset.
                            if(map.get("isSucess").equals("true")){
                                adminId = Integer.parseInt(map.get("adminId"));
                                provinceId = Integer.parseInt(map.get("provinceId"));
                            }
                            // Posted so loadOnlineData and the count reset run on mHandler's
                            // thread.
                            mHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    count = 0;
                                    loadOnlineData();
                                }
                            });
                        }
                        
                        @Override
                        public void onFailure(Exception e, String response) {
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
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Loads the next page after 500 ms without checking isScrollBottom or isLoadingMore.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadMoreData();
				}
			}, 500);
	}
	
	/**
	 * 0 and 5 select the sorted queries (offline modes 1 and 2, online review and rank). Any other
	 * value uses the nearby search with a local sort.
	 */
	private int sortType = 0;
	/**
	 * Clears both paging gates before deciding whether to re-query or re-sort in place.
	 */
	public void sort(int sortType) {
		isScrollBottom = false;
		isLoadingMore = false;
		if(hasOfflineMap){
			// Re-queries whenever the sort moves between 0 and 5 or between that pair and any
			// other value, e.g. 0→6 or 5→0. It re-sorts locally only for 0→0, 5→5, or between two
			// values outside the pair, e.g. 6→7.
			if((this.sortType==0&&sortType==5)||(this.sortType==5&&sortType==0)||((this.sortType==0||this.sortType==5)&&sortType!=0&&sortType!=5)||
					((sortType==0||sortType==5)&&this.sortType!=0&&this.sortType!=5)){
				this.sortType = sortType;
				initData(true, false, false);
			}else{
				this.sortType = sortType;
				// Nothing to re-sort, so the new sortType is simply kept for the next load.
				if(mFilterList == null || mFilterList.size() <= 0){
					return;
				}
				if (mPoint == null)
					mPoint = CTopWnd.GetPosition();
				// Sorts mFilterList in place and leaves mAllList in its old order.
				PoiLogic.getInstance().sortAttraction(sortType, mFilterList, mPoint);
				mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
				refreshListView.setSelection(0);
			}
		}else{
			// Online, the server does the ordering, so every change resets paging and fetches from
			// offset 0.
			mAllList.clear();
			range = 0;
			count = 0;
			begin = 0;
			end = 20;
			this.sortType = sortType;
			initData(false, true, false);
		}
		
	}
	
	public void filter(FilterConditionBean bean) {
		// A null condition is ignored and the current list stays.
		if(bean == null){
			return;
		} 
		filterBean = bean;
		adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin()
				.m_nAdminId;
		// A centre change takes the new point and reloads only if a load has already happened;
		// otherwise the first load uses the new point.
		if(filterBean.isCenterChange()){
			mPoint = filterBean.getmPoint();
			if(isLoad){
				initData(true, true, false);
			}
		}else if(sortType==0||sortType==5){
			if(filterBean.isAdminChange()){
				initData(true, false, false);
			}else{
				mFilterList = FilterLogic.filterTicket(mAllList, bean);
				if(mFilterList!=null&&mFilterList.size() > 0){
					// With an offline map this re-sorts the filtered list in place; without one,
					// sort clears mAllList and queries again.
					sort(sortType);
					refreshListView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
				}else if(isLoad){
					firstToolTipTv.setText(R.string.sNoInformation);
					secondToolTipTv.setText(R.string.sTryAnotherPOI);
					noResultView.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
					mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
				}
			}
		}else{
			mFilterList = FilterLogic.filterTicket(mAllList, bean);
			if(mFilterList!=null&&mFilterList.size() > 0){
				sort(sortType);
				refreshListView.setVisibility(View.VISIBLE);
				noResultView.setVisibility(View.GONE);
			}else if(isLoad){
				firstToolTipTv.setText(R.string.sNoInformation);
				secondToolTipTv.setText(R.string.sTryAnotherPOI);
				noResultView.setVisibility(View.VISIBLE);
				refreshListView.setVisibility(View.GONE);
				mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
			}
		}
		
	}
	/**
	 * Forces a full reload with the centre-change reset, after clearing both paging gates.
	 */
	public void resetData(){
		isScrollBottom = false;
		isLoadingMore = false;
		initData(true, false, false);
	}
	
	public void jumpToMap() {
		// Passes the unfiltered mAllList together with filterBean, and whether sortType is a
		// nearby kind.
		MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, types, Constant.isNearbyKindSort(sortType), filterBean);
	}
	/**
	 * Replaces the filter, the admin id and the search point, then reloads from scratch.
	 */
	public void setNearBy(FilterConditionBean bean) {
		filterBean = bean;
		adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin()
				.m_nAdminId;
		mPoint = filterBean.getmPoint();
		initData(true, true, true);
	}

	/**
	 * Takes the current position; the reload happens now only if data was already loaded,
	 * otherwise the first load uses it.
	 */
	public void flushData() {
		mPoint = CTopWnd.GetPosition();
		if(isLoad){
			resetData();
		}
	}
}
