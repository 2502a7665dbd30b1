/*
 * Shows a paged list of recommended POIs of one fixed type. Rows come from offline CTopWnd queries
 * when the map package at the map centre is downloaded, and from OnlineMapLogic searches when it
 * is not. initData starts each load on CommonApplication.zorroHandler. Results come back as
 * messages to mHandler, which updates mAllList, the adapter and the loading, empty and footer
 * views. The paging fields begin, end, range and count, and the flags isScrollBottom and
 * isLoadingMore, are shared by the background runnables, the online callbacks and the handler. The
 * public methods filter, sort, setNearBy, resetData and flushData restart the load with a new
 * centre, admin area or sort order.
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

public class CouponFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Pulling is set to DISABLED in onCreateView, so further pages are requested through the
	 * callback handed to the adapter.
	 */
	private PullToRefreshListView refreshListView;
	/**
	 * The inner ListView; paging footers and the no-data header and footer are attached to it.
	 */
	private ListView refreshableView;
	/**
	 * Every row loaded since the last reset; later pages are appended here and the whole list is
	 * passed to the adapter.
	 */
	private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
	/**
	 * Only the starting list for CouponAdapter; later rows reach the adapter through addDatas.
	 */
	private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
	/**
	 * The latest page, written before the message that reads it is sent; INIT_DATA_LIST replaces
	 * it with the list carried in msg.obj.
	 */
	private List<RecommendPOIBean> mLoadList;
	private List<RecommendPOIBean> mFilterList;
	private CouponFragmentActivity mActivity;
	private View footerView;
	private CouponAdapter mAdapter;
	/**
	 * Offset window for the sorted offline queries and the online pages: begin grows by each
	 * page's length and end is begin+20. For example, a first page of 20 rows gives begin 20 and
	 * end 40.
	 */
	private int begin = 0;
	private int end = 20;
	private MPoint mPoint;
	/**
	 * Radius for the offline nearby query: the previous value is passed in and the engine's last
	 * range is read back. The online searches set it to 50000.
	 */
	private float range;
	/**
	 * Lets addFooterView check by tag whether footerView is already attached, so it is added only
	 * once.
	 */
	private String footerTag = "footerview";
	private View noResultView;
	private TextView firstToolTipTv;
	private TextView secondToolTipTv;
	private ProgressBar loadingBar;
	private CurrentMapView currentMapView;
	private NoDataView noDataView;
	ScrollToLastCallback callback = new ScrollToLastCallback() {
		
		@Override
		public void onScrollToLast(Integer pos) {
			// isLoadingMore blocks repeat requests while one is pending. isScrollBottom stops
			// requests for good once an empty page was seen, until sort(), resetData() or a centre
			// change clears both.
			if (!isLoadingMore&&!isScrollBottom) {
				isLoadingMore = true;
				addFooterView(mActivity.getString(R.string.loading));
				loadMoreData();
			}
		}
	};
	/**
	 * Set by the first initData; blocks a second first load and gates the reloads in filter and
	 * flushData.
	 */
	private boolean isLoad;
	private boolean isScrollBottom = false;
	private boolean isLoadingMore = false;
	/**
	 * Set on zorroHandler by each initData from the package at the map centre; it chooses offline
	 * or online paging in loadMoreData and the empty-state layout in NO_DATA.
	 */
	private boolean hasOfflineMap = false;//判断是否有下载城市
	/**
	 * adminId goes to the sorted offline queries and provinceId to the sorted online searches;
	 * INIT_DATA refreshes both before an online load.
	 */
	private int adminId;
	private int provinceId;
	private boolean isResetSort = false;
	private boolean isResetNearBy = false;
	private int requestLanguage = CommonTools.getRequestLanguage();
	/**
	 * The one POI type used by every query; it is parsed to int for the offline calls and the
	 * adapter, and passed as text to the around search.
	 */
	private final String types = "15246";
	/**
	 * The type converted by POITYPE.MatchTouristType2GuideType; only the two sorted online
	 * searches use it.
	 */
	private final String sortTypes = "" + POITYPE.MatchTouristType2GuideType(Integer.parseInt(types));
	/**
	 * Size of the last offline page, or the total online rows; zero stops loadMoreData's nearby
	 * branch.
	 */
	private int count;
	/**
	 * Lat/lng form of the around-search centre, recomputed on each around search.
	 */
	private LatLngPoint mlatlngPoing = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
	/**
	 * Message codes for mHandler. Background code only sends them, and every view change happens
	 * in handleMessage.
	 */
	private final int INIT_DATA_LIST = 1;
	private final int INIT_ONLINE_DATA_LIST = 5;
	private final int NO_DATA = 2;
	private final int LOAD_MORE_DATA = 3;
	private final int NO_MORE_DATA = 4;
	private final int LOAD_MORE_ONLINE_DATA = 6;
	private final int INIT_DATA = 7;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// First offline page: it is sorted by the current sortType relative to mPoint, then
			// shown from the top.
			case INIT_DATA_LIST:
				mLoadList = (List<RecommendPOIBean>) msg.obj;
				loadingBar.setVisibility(View.GONE);
    			PoiLogic.getInstance().sortShopping(sortType, mLoadList, mPoint);
    			mAllList.addAll(mLoadList);
    			noResultView.setVisibility(View.GONE);
    			// The adapter gets this page alone; later offline pages pass the whole mAllList.
    			mAdapter.addDatas(mLoadList, false);
    			refreshListView.setSelection(0);
    			refreshListView.setVisibility(View.VISIBLE);
				break;
			// No rows on the first page: paging stops, and any earlier no-data header, footer and
			// paging footer are detached before one of the empty states is chosen.
			case NO_DATA:
				isScrollBottom = true;
				loadingBar.setVisibility(View.GONE);
				refreshListView.setVisibility(View.VISIBLE);
				// An emptied list is passed to the adapter so no old rows stay on screen.
				if (mLoadList!=null&&mLoadList.size()>0) {
					mLoadList.clear();
				}
				mAdapter.addDatas(mLoadList, false);
				if (noDataView != null) {
					refreshableView.removeFooterView(noDataView);
				}
				if (currentMapView != null) {
					refreshableView.removeHeaderView(currentMapView);
				}
				if (footerView!=null) {
					// The footer is removed both as header and as footer; ListView returns false
					// for a view it doesn't hold.
					refreshableView.removeHeaderView(footerView);
					refreshableView.removeFooterView(footerView);
				}
				// With an offline map the list is hidden and the tooltip shown. Without one, a new
				// CurrentMapView header and NoDataView footer are added while the list stays
				// visible, which is why the old ones were removed above.
				if (hasOfflineMap) {
					refreshListView.setVisibility(View.GONE);
					firstToolTipTv.setText(R.string.sNoInformation);
	    			noResultView.setVisibility(View.VISIBLE);
				}else{
					noDataView = new NoDataView(mActivity);
					TextView noDataTextView = noDataView.getTipTextView();
					currentMapView = new CurrentMapView(mActivity, noDataTextView);
					refreshableView.addHeaderView(currentMapView);
					refreshableView.addFooterView(noDataView);
					noResultView.setVisibility(View.GONE);
				}
				break;
			// Next offline page: mAllList is sorted again as a whole, so rows from earlier pages
			// can change place.
			case LOAD_MORE_DATA:
				isLoadingMore = false;
				mAllList.addAll(mLoadList);
				PoiLogic.getInstance().sortShopping(sortType, mAllList, mPoint);
				mAdapter.addDatas(mAllList, false);
				refreshListView.onRefreshComplete();
				break;
			// isLoadingMore stays true here; isScrollBottom already blocks the scroll-to-last
			// callback.
			case NO_MORE_DATA:
				isScrollBottom = true;
				addFooterView(mActivity.getString(R.string.sNoMoreData));
				refreshListView.onRefreshComplete();
				break;
			// First online page: the no-data views left by an earlier NO_DATA are removed first.
			// Online rows are not sorted locally.
			case INIT_ONLINE_DATA_LIST:
				if (currentMapView != null) {
					refreshableView.removeHeaderView(currentMapView);
				}
				if (noDataView != null) {
					refreshableView.removeFooterView(noDataView);
				}
				loadingBar.setVisibility(View.GONE);
				if (mPoint==null) {
					mPoint= CTopWnd.GetPosition();
				}
    			mAllList.addAll(mLoadList);
    			noResultView.setVisibility(View.GONE);
    			mAdapter.addDatas(mAllList, false);
    			refreshListView.setSelection(0);
    			if (mAllList!=null&&mAllList.size()>=1) {
    				refreshListView.setVisibility(View.VISIBLE);
    				noResultView.setVisibility(View.GONE);
				}else{
					refreshListView.setVisibility(View.GONE);
					firstToolTipTv.setText(R.string.sNoInformation);
	    			noResultView.setVisibility(View.VISIBLE);
				}
    			count = mAllList.size();
    			// A first page under 20 rows means the search has no more. For example, 12 rows
    			// show the no-more footer and stop paging.
    			if (mAllList.size()<20) {
    				isScrollBottom = true;
    				addFooterView(mActivity.getString(R.string.sNoMoreData));
				}
				break;
			// Next online page: appended and shown in server order, and count tracks the total.
			case LOAD_MORE_ONLINE_DATA:
				isLoadingMore = false;
				mAllList.addAll(mLoadList);
				mAdapter.addDatas(mAllList, false);
				refreshListView.onRefreshComplete();
				count = mAllList.size();
				break;
			// Reached when no offline map exists. It resolves adminId and provinceId, from JNI at
			// the map centre when the PAN file exists or through the async Tools.getAdminId lookup
			// otherwise. Both outcomes post loadOnlineData back onto mHandler.
			case INIT_DATA:
				final MPoint point = CTopWnd.GetPosition();
				if (Tools.isPANfileExist()) {
					adminId = JniMethods.GetAdminIdByMapCenter();
					provinceId = JniMethods.GetProvinceIdByMapCenter();
					count = 0;
					loadOnlineData();
				} else {
		            Tools.getAdminId(point.x, point.y,new OnlineMapLogic.OnlineMapCallback() {
						@Override
						public void onSuccess(Object response, boolean isStatesSuccess) {
							Map<String,String> map=(Map<String, String>) response;
							// On an unsuccessful or failed lookup, adminId and provinceId keep
							// their previous values.
							if (map.get("isSucess").equals("true")) {
								adminId = Integer.parseInt(map.get("adminId"));
								provinceId = Integer.parseInt(map.get("provinceId"));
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
						public void onFailure(Exception e, String responseInfo) {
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
	/**
	 * Latest filter from the arguments or from filter and setNearBy; jumpToMap hands it to
	 * MapLogic.
	 */
	private FilterConditionBean filterBean = new FilterConditionBean();
	/**
	 * 0 and 5 select the offline sorted queries, in mode 1 and mode 2, and the two sorted online
	 * searches. Any other value selects the nearby or around search.
	 */
	private int sortType = 0;

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them; input
	 * arrives through getArguments.
	 */
	public CouponFragment(){
	}
	
	
	/**
	 * Needs a CouponFragmentActivity host and arguments holding a FilterConditionBean under
	 * "filterBean", which supplies the first mPoint and adminId. No data is loaded here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (CouponFragmentActivity) getActivity();
		View mView = inflater.inflate(com.synoria.worldlist.R.layout.fragment_coupon_view, container, false);
		refreshListView = (PullToRefreshListView) mView.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
		footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
		footerView.setTag(footerTag);
		footerView.setOnClickListener(null);
		refreshableView = refreshListView.getRefreshableView();
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		refreshListView.setOnRefreshListener(this);
		noResultView = mView.findViewById(R.id.no_result_view);
		firstToolTipTv = (TextView)mView.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView)mView.findViewById(R.id.second_tooltip_tv);
		mAdapter = new CouponAdapter(mActivity,mAdapterList, Integer.parseInt(types),this.getString(R.string.sOutletStores));
		mAdapter.setCallback(callback);
		mAdapter.setListView(refreshableView);
		refreshListView.setAdapter(mAdapter);
		loadingBar = (ProgressBar) mView.findViewById(R.id.progress_img);
		filterBean = (FilterConditionBean)getArguments().getSerializable("filterBean");
		mPoint = filterBean.getmPoint();
		adminId = filterBean.getSelectAdmin() == null?0:filterBean.getSelectAdmin().m_nAdminId;
		return mView;
	}

	/**
	 * Attaches footerView only when no view with footerTag is found, then sets its text; null
	 * keeps the current text.
	 */
	private void addFooterView(String text) {
		View v = refreshableView.findViewWithTag(footerTag);
		if (v == null) {
			refreshableView.addFooterView(footerView);
		}
		TextView mTextView = (TextView)footerView.findViewById(com.synoria.worldlist.R.id.more_text);
		if (text!=null) {
			mTextView.setText(text);
		}
	}
	
	/**
	 * isVisible() makes sure the view exists before loading. Together with onActivityCreated this
	 * covers the hint arriving before or after view creation, and isLoad limits the first load to
	 * one.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (!isLoad&&isVisibleToUser&&isVisible()) {
			initData(false,false,false);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isLoad&&getUserVisibleHint()) {
			initData(false,false,false);
		}
	}
	
	/**
	 * isCenterChange clears mAllList and resets all paging state and flags before querying;
	 * without it, paging continues from the current offsets.
	 */
	private void initData(final boolean isCenterChange,final boolean isResetSort,final boolean isResetNearBy){
		this.isResetNearBy = isResetNearBy;
		this.isResetSort = isResetSort;
		loadingBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.GONE);
		isLoad = true;
		if (isCenterChange) {
			isScrollBottom = false;
			isLoadingMore = false;
			mAllList.clear();
			range = 0;
			count = 0;
			begin = 0;
			end = 20;
		}
		// The JNI queries run on zorroHandler. The first page is handed to mHandler in its message,
		// so a later query can't replace it before it is read.
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Whether the package at the map centre is downloaded decides offline or online
				// for this load.
				int packageId = CTopWnd.GetMapCenterPackageId();
				hasOfflineMap = DownloadMapUtils.isMapDownloaded(packageId);
				RecommendPOIBean[] beans = null;
				if (hasOfflineMap) {	
					if (mPoint==null) {
						mPoint = CTopWnd.GetPosition();
					}
					// Sorted modes page by begin and end. For example, begin 0 and end 20
					// returning 20 rows leaves begin 20 and end 40.
					if (sortType == 0) {
						beans = CTopWnd.GetRecommendPOIsByTypeSorted(Integer.parseInt(types),1,begin,end,adminId);
						begin += beans==null?0:beans.length;
						end = begin+20;
					}else if (sortType == 5) {
						beans = CTopWnd.GetRecommendPOIsByTypeSorted(Integer.parseInt(types),2,begin,end,adminId);
						begin += beans==null?0:beans.length;
						end = begin+20;
					}else{
						// The nearby query uses the last range, and the engine's new range is
						// stored for the next page.
						beans = CTopWnd.GetRecommendPOIsByType(Integer.parseInt(types), mPoint.x, mPoint.y,range);
						range = CTopWnd.GetLastNearbySearchRange();
					}
					if (beans!=null&&beans.length>0) {
						count = beans.length;
		    			mHandler.obtainMessage(INIT_DATA_LIST, new ArrayList<RecommendPOIBean>(Arrays.asList(beans))).sendToTarget();
					}else{
						count = 0;
						mHandler.sendEmptyMessage(NO_DATA);
					}
				}else{
					// No offline map: the handler resolves the admin ids and starts the online
					// search.
					mHandler.sendEmptyMessage(INIT_DATA);
				}
			}
		});
	}
	
	/**
	 * sortType 6 and every other value besides 0 and 5 use the around search.
	 */
	private void loadOnlineData() {
		if (sortType == 0) {
			loadAttractionOnlineDataSortByReview(sortTypes);
		}else if (sortType == 5){
			loadAttractionOnlineDataSortByRank(sortTypes);
		}else if (sortType == 6) {
			loadAttractionOnlineDate(types);
		}else{
			loadAttractionOnlineDate(types);
		}
	}
	
	/**
	 * Offline: the sorted modes always ask for the next window. The nearby mode continues only
	 * while the last page had rows and range is under 50, because && binds tighter than ||. For
	 * example, sortType 3 with count 12 and range 30 queries, while range 60 sends NO_MORE_DATA.
	 * Online: begin is already past zero, so the callbacks report LOAD_MORE_ONLINE_DATA or
	 * NO_MORE_DATA.
	 */
	private void loadMoreData() {
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				RecommendPOIBean[] beans = null;
				if (hasOfflineMap) {
					if (count!=0&&range<50||sortType == 0||sortType == 5) {
						if (sortType == 0) {
							beans = CTopWnd.GetRecommendPOIsByTypeSorted(Integer.parseInt(types),1,begin,end,adminId);
							begin += beans==null?0:beans.length;
							end = begin+20;
						}else if (sortType == 5) {
							beans = CTopWnd.GetRecommendPOIsByTypeSorted(Integer.parseInt(types),2,begin,end,adminId);
							begin += beans==null?0:beans.length;
							end = begin+20;
						}else{
							beans = CTopWnd.GetRecommendPOIsByType(Integer.parseInt(types), mPoint.x, mPoint.y,range);
							range = CTopWnd.GetLastNearbySearchRange();
						}
						if (beans!=null&&beans.length>0) {
			    			count = beans.length;
			    			mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(beans));
			    			mHandler.sendEmptyMessage(LOAD_MORE_DATA);
						}else{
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
	 * Asks for 20 rows from offset begin. The callback picks the first-page or next-page message
	 * by begin == 0, then advances begin by the page size. A malformed or unsuccessful response
	 * gives NO_DATA or NO_MORE_DATA in the same way.
	 */
	private  void loadAttractionOnlineDate(String type) {
    	// The around search uses a fixed radius of 50000 around mPoint, or the current position
    	// when mPoint is not set.
    	range = 50000;
    	mlatlngPoing = MathLib.Mercat2LatLon(mPoint == null ? CTopWnd.GetPosition() : mPoint);
		OnlineMapLogic.getInstance().asyncSearchByRecommAround(type,
                mlatlngPoing.dlat, mlatlngPoing.dlng, range, begin, 20, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
					
					@Override
					public void onSuccess(Object response, boolean isStatesSuccess) {
						if (isStatesSuccess) {
							if (response != null&&response instanceof BasePoiSearcBean) {
								BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) response;
								if (basePoiSearcBean.getObj() != null&&basePoiSearcBean.getObj() instanceof OnlineObjBean) {
									OnlineObjBean onlineObjBean = (OnlineObjBean) basePoiSearcBean.getObj();
									List<PoiBean> poilist = onlineObjBean.getPoilist();
									List<Object> guidelist = onlineObjBean.getGuidelist();
									mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(),poilist,guidelist, true);
									if (mLoadList != null&&mLoadList.size()>0) {
										if (begin == 0) {
											mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
										}else{
											mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
										}
									}else{
										if (begin == 0) {
											mHandler.sendEmptyMessage(NO_DATA);
										}else{
											mHandler.sendEmptyMessage(NO_MORE_DATA);
										}
									}
								}else{
									if (begin == 0) {
										mHandler.sendEmptyMessage(NO_DATA);
									}else{
										mHandler.sendEmptyMessage(NO_MORE_DATA);
									}
								}
								// begin moves only when the response was a BasePoiSearcBean; the
								// other branches leave it as it was.
								begin += mLoadList==null?0:mLoadList.size();
							}else{
								if (begin == 0) {
									mHandler.sendEmptyMessage(NO_DATA);
								}else{
									mHandler.sendEmptyMessage(NO_MORE_DATA);
								}
							}
						}else{
							if (begin == 0) {
								mHandler.sendEmptyMessage(NO_DATA);
							}else{
								mHandler.sendEmptyMessage(NO_MORE_DATA);
							}
						}
					}
					
					@Override
					public void onFailure(Exception e, String responseInfo) {
						Debuglog.i("!!@@", "response onFailure-->" + responseInfo);
						onOnlineLoadFailed();
					}
				});
    }

    /**
     * Searches by provinceId rather than a point, 20 rows from begin. The response is handled like
     * the around search, except that the rows are built with false as the last argument.
     */
    private void loadAttractionOnlineDataSortByReview(String attractionTypes) {
        range = 50000;
        OnlineMapLogic.getInstance().asyncSearchSortByReview(attractionTypes,provinceId,
                begin, 20, true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
					
					@Override
					public void onSuccess(Object response, boolean isStatesSuccess) {
						if (isStatesSuccess) {
							Debuglog.i("!!@@", "response" + response);
							if (response != null&&response instanceof BasePoiSearcBean) {
								BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) response;
								if (basePoiSearcBean.getObj() != null&&basePoiSearcBean.getObj() instanceof OnlineObjBean) {
									OnlineObjBean onlineObjBean = (OnlineObjBean) basePoiSearcBean.getObj();
									List<PoiBean> poilist = onlineObjBean.getPoilist();
									List<Object> guidelist = onlineObjBean.getGuidelist();
									mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(),poilist,guidelist, false);
									if (mLoadList != null&&mLoadList.size()>0) {
										if (begin == 0) {
											mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
										}else{
											mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
										}
									}else{
										if (begin == 0) {
											mHandler.sendEmptyMessage(NO_DATA);
										}else{
											mHandler.sendEmptyMessage(NO_MORE_DATA);
										}
									}
								}else{
									if (begin == 0) {
										mHandler.sendEmptyMessage(NO_DATA);
									}else{
										mHandler.sendEmptyMessage(NO_MORE_DATA);
									}
								}
								begin += mLoadList!=null?mLoadList.size():0;
							}else{
								if (begin == 0) {
									mHandler.sendEmptyMessage(NO_DATA);
								}else{
									mHandler.sendEmptyMessage(NO_MORE_DATA);
								}
							}
						}else{
							if (begin == 0) {
								mHandler.sendEmptyMessage(NO_DATA);
							}else{
								mHandler.sendEmptyMessage(NO_MORE_DATA);
							}
						}
					}
					
					@Override
					public void onFailure(Exception e, String responseInfo) {
						Debuglog.i("!!@@", "response onFailure-->" + responseInfo);
						onOnlineLoadFailed();
					}
				});
	}

    
	/**
	 * Same paging and response handling as the review-sorted search, using asyncSearchSortByRank.
	 */
	private void loadAttractionOnlineDataSortByRank(String attractionTypes) {
		range = 50000;
		OnlineMapLogic.getInstance().asyncSearchSortByRank(
				attractionTypes, provinceId, begin,
				20, true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
					
					@Override
					public void onSuccess(Object response, boolean isStatesSuccess) {
						if (isStatesSuccess) {
							Debuglog.i("!!@@", "response" + response);
							if (response != null&&response instanceof BasePoiSearcBean) {
								BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) response;
								if (basePoiSearcBean.getObj() != null&&basePoiSearcBean.getObj() instanceof OnlineObjBean) {
									OnlineObjBean onlineObjBean = (OnlineObjBean) basePoiSearcBean.getObj();
									List<PoiBean> poilist = onlineObjBean.getPoilist();
									List<Object> guidelist = onlineObjBean.getGuidelist();
									mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(),poilist,guidelist, false);
									if (mLoadList != null&&mLoadList.size()>0) {
										if (begin == 0) {
											mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
										}else{
											mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
										}
									}else{
										if (begin == 0) {
											mHandler.sendEmptyMessage(NO_DATA);
										}else{
											mHandler.sendEmptyMessage(NO_MORE_DATA);
										}
									}
								}else{
									if (begin == 0) {
										mHandler.sendEmptyMessage(NO_DATA);
									}else{
										mHandler.sendEmptyMessage(NO_MORE_DATA);
									}
								}
								begin += mLoadList!=null?mLoadList.size():0;
							}else{
								if (begin == 0) {
									mHandler.sendEmptyMessage(NO_DATA);
								}else{
									mHandler.sendEmptyMessage(NO_MORE_DATA);
								}
							}
						}else{
							if (begin == 0) {
								mHandler.sendEmptyMessage(NO_DATA);
							}else{
								mHandler.sendEmptyMessage(NO_MORE_DATA);
							}
						}
					}
					
					@Override
					public void onFailure(Exception e, String responseInfo) {
						Debuglog.i("!!@@", "response onFailure-->" + responseInfo);
						onOnlineLoadFailed();
					}
				});
	}
	
	/**
	 * A failed first page shows the empty state through NO_DATA. A failed later page shows the
	 * load-failed footer and clears isLoadingMore; isScrollBottom stays false, so the next
	 * scroll-to-last request retries.
	 */
	private void onOnlineLoadFailed() {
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
	
	
	
	/**
	 * A centre change reloads only once the first load has run; otherwise the new mPoint waits for
	 * it. An admin change reloads only under sortType 0 or 5, the modes whose offline queries take
	 * adminId, and does so without checking isLoad.
	 */
	public void filter(FilterConditionBean filterBean){
		if (filterBean != null) {
			this.filterBean = filterBean;
			if (filterBean.isCenterChange()) {
				mPoint = this.filterBean.getmPoint();
				if (isLoad) {
					initData(true,true,false);
				}
			}else{
				if ((sortType == 0||sortType == 5)&&filterBean.isAdminChange()) {
					adminId = this.filterBean.getSelectAdmin() == null ? 0 : this.filterBean.getSelectAdmin().m_nAdminId;
					initData(true,false,false);
				}
			}
		}
	}

	/**
	 * Offline: switching between 0 and 5, or between those two and any other value, reloads from
	 * scratch. A switch inside the nearby group only sorts mAllList again locally. For example, 0
	 * to 5 reloads, while 2 to 3 re-sorts in place. Online: paging is reset here and initData runs
	 * without a centre reset.
	 */
	public void sort(int sortType){
		isScrollBottom = false; 
		isLoadingMore = false;
		if (hasOfflineMap) {
			if ((this.sortType == 0&&sortType == 5)||(this.sortType == 5&&sortType == 0)) {
				this.sortType = sortType;
				initData(true,false,false);
			} else if ((this.sortType == 0||this.sortType == 5)&&(sortType!= 0&&sortType!= 5)||(sortType== 0||sortType== 5)&&(this.sortType != 0&&this.sortType != 5)) {
				this.sortType = sortType;
				initData(true,false,false);
			}else{
				this.sortType = sortType;
				if (mAllList != null&&mAllList.size()>0) {
					PoiLogic.getInstance().sortShopping(sortType, mAllList, mPoint);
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
			this.sortType = sortType;
			initData(false,true,false);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	/**
	 * Waits 500 ms, then loads the next page; it runs only if the pull mode is enabled.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreData();
			}
		}, 500);
		
	}

	/**
	 * Clears the paging flags and reloads from the first page around the current mPoint.
	 */
	public void resetData() {
		isScrollBottom = false; 
		isLoadingMore = false;
		initData(true,false,false);
	}

	/**
	 * Hands every loaded row and whether sortType counts as a nearby sort to MapLogic for display
	 * on the map.
	 */
	public void jumpToMap() {
		MapLogic.showRecomPoiOnMapWithFilter(mAllList,mActivity,Integer.parseInt(types),Constant.isNearbyKindSort(sortType),filterBean);
	}
	
	/**
	 * Takes both the admin area and the centre from the bean and always reloads from the first
	 * page.
	 */
	public void setNearBy(FilterConditionBean filterBean){
			this.filterBean = filterBean;
			adminId = this.filterBean.getSelectAdmin() == null?0:this.filterBean.getSelectAdmin().m_nAdminId;
			mPoint = this.filterBean.getmPoint();
			initData(true,true,true);
	}


	/**
	 * Centres on the current position; it reloads only when a first load has already run.
	 */
	public void flushData() {
		mPoint = CTopWnd.GetPosition();
		if (isLoad) {
			resetData();
		}
	}
}
