/*
 * Shows a paged list of recommended places of one fixed type code, taken from a downloaded offline
 * map package through CTopWnd when the map centre's package is present, and from OnlineMapLogic
 * searches otherwise. initData and loadMoreData post their work to CommonApplication.zorroHandler,
 * and the results come back to mHandler, which updates mAllList, the adapter and the placeholder
 * views. When there is no offline package, the INIT_DATA message first resolves admin and province
 * ids and then runs loadOnlineData. The paging fields begin, end, range and count are shared by
 * all these paths. The public methods filter, sort, setNearBy, resetData and flushData reset that
 * state and reload.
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

public class FamousFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private PullToRefreshListView refreshListView;
	private View noResultView;
	private ProgressBar loadingBar;
	private TextView firstToolTipTv;
	private TextView secondToolTipTv;
	private CouponAdapter mAdapter;
	private ListView refreshableView;
	/**
	 * Every row shown so far is collected here, across pages. It is emptied only by a
	 * centre-change initData or by an online sort, and jumpToMap hands it to the map.
	 */
	private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();   //存放所有的View显示数据
	/**
	 * This list is handed to the adapter once in onCreateView and is not touched again by this
	 * class.
	 */
	private List<RecommendPOIBean> mAdapterList =new ArrayList<RecommendPOIBean>();
    private CurrentMapView currentMapView;
    private NoDataView noDataView;
    
	/**
	 * Holds the latest page. The loaders write it and the handler reads it; the first offline page
	 * travels in msg.obj instead.
	 */
	private List<RecommendPOIBean> mLoadList;
	/**
	 * Offline, this is the size of the last page. Online, the handler sets it to the total row
	 * count. In distance mode, a zero here makes loadMoreData report the end.
	 */
	private int count;  //存放本次获取的条数
	
	/**
	 * Offline distance mode feeds this radius back from CTopWnd.GetLastNearbySearchRange, and
	 * paging stops once it reaches 50. The online loaders set it to 50000.
	 */
	private float range;
	/**
	 * Offset of the next page. Sorted offline queries and all online searches read it, and online
	 * callbacks test begin == 0 to tell a first page from a load-more.
	 */
	private int begin = 0;
	/**
	 * End of the sorted offline query window; it is always set to begin plus 20 after each query.
	 */
	private int end = 20;
	/**
	 * Centre for distance queries and for sorting. It comes from the filter bean and falls back to
	 * CTopWnd.GetPosition() when null.
	 */
	private MPoint mPoint;
	/**
	 * addFooterView looks the footer up by this tag, so it is attached to the list only once.
	 */
	private String footerTag = "footerview";
	private View footerView;
	/**
	 * Only one load-more may run at a time, and none once the end has been reached. isLoadingMore
	 * is cleared by the LOAD_MORE handlers, by a failed online page and by sort, reset or a centre
	 * change. isScrollBottom is cleared only by sort, reset or a centre change.
	 */
	ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {//加载更多
            if(!isLoadingMore&&!isScrollBottom){
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.loading));
                loadMoreData();
            }
        }
    };
	/**
	 * Set once a page comes back empty or short. It stays set until sort, resetData or a centre
	 * change clears it.
	 */
	private boolean isScrollBottom = false;
	private boolean isLoadingMore = false;
	private CouponFragmentActivity mActivity;
	/**
	 * Recomputed on every initData from the package id at the map centre. loadMoreData and sort
	 * use it to choose between offline and online paths.
	 */
	private boolean hasOfflineMap = false;
	private int adminId;
	private int provinceId;
	private boolean isResetSort = false;
	private boolean isResetNearBy = false;
	/**
	 * The request language is read once, when the fragment is built.
	 */
	private int requestLanguage = CommonTools.getRequestLanguage();
	/**
	 * A fixed type code used for offline queries, for the adapter and for online distance search.
	 */
	private final String types = "15008";
	/**
	 * The same code converted by POITYPE.MatchTouristType2GuideType; only the review and rank
	 * online searches use it.
	 */
	private final String sortTypes = (POITYPE.MatchTouristType2GuideType(Integer.valueOf(types)) + "");
	/**
	 * Taken from mPoint before each online distance search.
	 */
	private LatLngPoint mlatlngPoing = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
	// Handler 消息类型
	private final int INIT_DATA_LIST = 1;
	/**
	 * INIT_DATA means no offline package was found, so online loading must begin.
	 */
	private final int INIT_ONLINE_DATA_LIST = 5;
	private final int NO_DATA = 2;
	private final int LOAD_MORE_DATA = 3;
	private final int NO_MORE_DATA = 4;
	private final int LOAD_MORE_ONLINE_DATA = 6;
	private final int INIT_DATA = 7;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host activity must be a CouponFragmentActivity, or this cast throws.
		mActivity = (CouponFragmentActivity) getActivity();
		View rootView = inflater.inflate(com.synoria.worldlist.R.layout.fragment_coupon_view, container, false);
		refreshListView = (PullToRefreshListView) rootView.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
		footerView = LayoutInflater.from(mActivity).inflate(
                com.synoria.worldlist.R.layout.list_footer_view, null);
		footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
		refreshableView = refreshListView.getRefreshableView();
		// Pull gestures are turned off; paging is driven by the adapter's scroll-to-last callback
		// instead.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		refreshListView.setOnRefreshListener(this);

		noResultView = rootView.findViewById(R.id.no_result_view);
		firstToolTipTv = (TextView) rootView.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView) rootView.findViewById(R.id.second_tooltip_tv);

		mAdapter = new CouponAdapter(mActivity, mAdapterList, Integer.parseInt(types),getString(R.string.sShoppingMall));
		mAdapter.setCallback(callback);
		mAdapter.setListView(refreshableView);
		refreshListView.setAdapter(mAdapter);
		loadingBar = (ProgressBar)rootView.findViewById(R.id.progress_img);
		Bundle bundle = getArguments();
		// The arguments must carry a "filterBean" entry, since its centre and admin are read right
		// away.
		filterBean = (FilterConditionBean) bundle.getSerializable("filterBean");
		mPoint = filterBean.getmPoint();
        // adminId falls back to 0 when no admin is selected.
        adminId = filterBean.getSelectAdmin() != null ? filterBean.getSelectAdmin().m_nAdminId:0;
        return rootView;
	}
	private void addFooterView(String text) {
        // Adds the shared footer only when no view with its tag is attached. A null text keeps the
        // footer's current text.
        View footerView2 = refreshableView.findViewWithTag(footerTag);
        if (footerView2 == null) {
            refreshableView.addFooterView(footerView);
        }
        final TextView footerTextView = (TextView) footerView
                .findViewById(com.synoria.worldlist.R.id.more_text);
        if (text != null)
            footerTextView.setText(text);
    }
	/**
	 * Bound to the looper of the thread that creates the fragment. Background loads hand results
	 * over in mLoadList (the first offline page in the message itself) and count, then post a
	 * message here to touch the views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case INIT_DATA_LIST:
					// First offline page: it is sorted by the current sortType around mPoint, and
					// the adapter is given only this page.
					mLoadList = (List<RecommendPOIBean>) msg.obj;
					loadingBar.setVisibility(View.GONE);
                    PoiLogic.getInstance().sortShopping(sortType, mLoadList, mPoint);
					mAllList.addAll(mLoadList);
					noResultView.setVisibility(View.GONE);
					mAdapter.addDatas(mLoadList,false);
					refreshListView.setSelection(0);
					refreshListView.setVisibility(View.VISIBLE);
					break;
				case LOAD_MORE_DATA:
					// The whole collected list is sorted again, so newly loaded rows can land
					// among earlier ones.
					isLoadingMore = false;
					mAllList.addAll(mLoadList);
                    PoiLogic.getInstance().sortShopping(sortType, mAllList, mPoint);
					mAdapter.addDatas(mAllList,false);
					refreshListView.onRefreshComplete();
					break;
				case NO_DATA:
					// Marks the end so scroll callbacks stop, then removes any placeholder header
					// and footer added by an earlier NO_DATA before adding new ones.
					isScrollBottom = true;
					loadingBar.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					if(mLoadList!=null&&mLoadList.size()>0)
						mLoadList.clear();
					mAdapter.addDatas(mLoadList,false);
					if (noDataView != null)
						refreshableView.removeFooterView(noDataView);
					if (currentMapView != null)
						refreshableView.removeHeaderView(currentMapView);
					if (footerView != null){
						refreshableView.removeHeaderView(footerView);
						refreshableView.removeFooterView(footerView);
					}
					// 有离线包
					if (hasOfflineMap) {
						refreshListView.setVisibility(View.GONE);
						firstToolTipTv.setText(R.string.sNoInformation);
						noResultView.setVisibility(View.VISIBLE);
					} else {
						// 没有离线包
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
				case INIT_ONLINE_DATA_LIST:
					// Clears placeholders left by an earlier NO_DATA, then shows the whole
					// collected list.
					if (currentMapView != null)
						refreshableView.removeHeaderView(currentMapView);
					if (noDataView != null)
						refreshableView.removeFooterView(noDataView);
					loadingBar.setVisibility(View.GONE);
					if(mPoint == null){
						mPoint = CTopWnd.GetPosition();
					}
					mAllList.addAll(mLoadList);
                    noResultView.setVisibility(View.GONE);
					mAdapter.addDatas(mAllList,false);
					refreshListView.setSelection(0);

					if(mAllList != null && mAllList.size()>=1){
						refreshListView.setVisibility(View.VISIBLE);
						noResultView.setVisibility(View.GONE);
					}else{
						refreshListView.setVisibility(View.GONE);
						firstToolTipTv.setText(R.string.sNoInformation);
						noResultView.setVisibility(View.VISIBLE);
					}
					count = mAllList.size();
					// Fewer than 20 rows in total means the first page was not full. For example,
					// 12 rows set isScrollBottom and show "no more data" at once.
					if(mAllList.size()<20){//加載完數據，顯示沒有更多數據了
						isScrollBottom = true;
						addFooterView(mActivity.getString(R.string.sNoMoreData));
					}
					break;
				case LOAD_MORE_ONLINE_DATA:
					// Online pages are appended in server order and are not sorted again.
					isLoadingMore = false;
					mAllList.addAll(mLoadList);
					mAdapter.addDatas(mAllList,false);
					refreshListView.onRefreshComplete();
					count = mAllList.size();
					break;
				case INIT_DATA:
					// This local variable hides the field, so the admin lookup below uses the
					// current map position, not the filter centre.
					MPoint mPoint = CTopWnd.GetPosition();
					// If the file check passes, the ids come from JNI at the map centre; otherwise
					// they are fetched online.
					if (Tools.isPANfileExist()) {
						adminId = JniMethods.GetAdminIdByMapCenter();
						provinceId = JniMethods.GetProvinceIdByMapCenter();
						count = 0;
						loadOnlineData();
					} else {
						Tools.getAdminId(mPoint.x,mPoint.y,new OnlineMapLogic.OnlineMapCallback(){
							@Override
							public void onSuccess(Object response,boolean isSuccess) {
								Map<String,String> map = (Map<String, String>) response;
								// The ids change only when the response flag equals "true". Both
								// the success and failure paths still post the load to mHandler
								// with count reset, so loading goes on with the old ids.
								if(map.get("isSucess").equals("true")){
									adminId = Integer.parseInt(map.get("adminId"));
									provinceId = Integer.parseInt(map.get("provinceId"));
								}
								mHandler.post(new Runnable(){
		                            @Override
		                            public void run() {
		                                count = 0;
		                                loadOnlineData();
		                            }
		                        });
							}
							@Override
							public void onFailure(Exception e, String errMsg) {
								mHandler.post(new Runnable(){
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Lazy first load: the isLoad flag keeps it to once. isVisible() is false before the view
        // exists, so onActivityCreated covers a hint that was set earlier.
        if (!isLoad && isVisibleToUser && isVisible()) {
        	initData(false,false,false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isLoad && getUserVisibleHint()) {
			initData(false,false,false);
		}
	}
    
	private boolean isLoad;
	/**
	 * Shows the spinner, marks the fragment as loaded, and on a centre change resets all paging
	 * state. It then checks offline data on zorroHandler and either fetches the first offline page
	 * or sends INIT_DATA to go online.
	 */
	private void initData(final boolean isCenterChange,boolean isResetSort,boolean isResetNearBy){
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
				// The offline or online choice follows whichever package covers the current map
				// centre.
				int id = CTopWnd.GetMapCenterPackageId();
				hasOfflineMap = DownloadMapUtils.isMapDownloaded(id);
				int pageSize = 20;
				if (hasOfflineMap) {
					if (mPoint == null) {
						mPoint = CTopWnd.GetPosition();
					}
					RecommendPOIBean[] recomList;
					if (sortType == 0) {//最佳评价
						// Sort 0 and sort 5 query the window [begin, end) with modes 1 and 2,
						// filtered by adminId. For example, begin 0 with 20 rows returned gives
						// begin 20 and end 40.
						recomList = CTopWnd.GetRecommendPOIsByTypeSorted(Integer.parseInt(types), 1, begin, end, adminId);
						begin = begin + (recomList == null ? 0 : recomList.length);
						end = begin + pageSize;
					} else if (sortType == 5) {//最佳排名
						recomList = CTopWnd.GetRecommendPOIsByTypeSorted(Integer.parseInt(types), 2, begin, end, adminId);
						begin = begin + (recomList == null ? 0 : recomList.length);
						end = begin + pageSize;
					} else {//最近距離
						// Distance mode searches outward from mPoint. The first call after a reset
						// passes range 0, and the range returned is stored for the next page.
						recomList = CTopWnd.GetRecommendPOIsByType(Integer.parseInt(types), mPoint.x, mPoint.y, range);
						range = CTopWnd.GetLastNearbySearchRange();
					}
					
					if(recomList != null && recomList.length > 0){
						count = recomList.length;
						// The page is wrapped in a new ArrayList and passed in the message itself,
						// not through mLoadList.
						mHandler.obtainMessage(INIT_DATA_LIST, new ArrayList<RecommendPOIBean>(Arrays.asList(recomList))).sendToTarget();
					}else{
						count = 0;
						mHandler.sendEmptyMessage(NO_DATA);
					}
				} else {// 聯網請求數據
					mHandler.sendEmptyMessage(INIT_DATA);
				}
			}
		});
	}
	
	/**
	 * Sort 0 and sort 5 search province-wide with the converted type code. Every other sort, 6
	 * included, searches around the centre with the raw code.
	 */
	private void loadOnlineData(){
		if(sortType == 0){//最佳评价
			loadAttractionOnlineDataSortByReview(sortTypes);
		}else if(sortType == 5){//最佳排名
			loadAttractionOnlineDataSortByRank(sortTypes);
		}else if(sortType == 6){//最近距離
			loadAttractionOnlineDate(types);
		}else{
			loadAttractionOnlineDate(types);
		}
	}
	/**
	 * Loads the next page on zorroHandler. Offline it repeats the query of the current sort mode;
	 * online it calls loadOnlineData, which continues from begin.
	 */
	private void loadMoreData(){
	 	CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hasOfflineMap) {
                    RecommendPOIBean[] recomList;
                    // Distance mode stops once the last page was empty or the radius has reached
                    // 50. The sorted modes stop only when a page comes back empty.
                    if((count == 0 || range>=50) && sortType != 0 && sortType != 5){// 离线包没有数据
						mHandler.sendEmptyMessage(NO_MORE_DATA);
                    } else if (sortType == 0) {//最佳评价
						recomList = CTopWnd.GetRecommendPOIsByTypeSorted(Integer.parseInt(types), 1, begin, end, adminId);
						begin = begin + (recomList == null ? 0 : recomList.length);
						end = begin + 20;
                        if (recomList != null && recomList.length > 0) {
                            count = recomList.length;
                            mLoadList = new ArrayList<RecommendPOIBean>(
                                    Arrays.asList(recomList));
                            mHandler.sendEmptyMessage(LOAD_MORE_DATA);
                        } else {
                            count = 0;
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                    } else if (sortType == 5) {//最佳排名
						recomList = CTopWnd.GetRecommendPOIsByTypeSorted(Integer.parseInt(types), 2, begin, end, adminId);
						begin = begin + (recomList == null ? 0 : recomList.length);
						end = begin + 20;
                        if (recomList != null && recomList.length > 0) {
                            count = recomList.length;
                            mLoadList = new ArrayList<RecommendPOIBean>(
                                    Arrays.asList(recomList));
                            mHandler.sendEmptyMessage(LOAD_MORE_DATA);
                        } else {
                            count = 0;
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                    } else {// 最近距離 
                    	recomList = CTopWnd.GetRecommendPOIsByType(
								Integer.parseInt(types), mPoint.x, mPoint.y, range);
						range = CTopWnd.GetLastNearbySearchRange();

						if (recomList != null && recomList.length > 0) {
							count = recomList.length;
							mLoadList = new ArrayList<RecommendPOIBean>(
									Arrays.asList(recomList));
							mHandler.sendEmptyMessage(LOAD_MORE_DATA);
							
						} else {
							count = 0;
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
    				}
			} else {// 聯網請求數據
				loadOnlineData();
			}
            }
        });
	}
	/** 没有离线包,加载联网数据**/
	private void loadAttractionOnlineDate(String typeCodes){
		// The search uses a fixed radius of 50000 around mPoint, or around the current position
		// when mPoint is null, and asks for 20 rows from offset begin.
		range = 50000;
		mlatlngPoing = MathLib.Mercat2LatLon(mPoint != null ? mPoint : CTopWnd.GetPosition());
		OnlineMapLogic.getInstance().asyncSearchByRecommAround(typeCodes,mlatlngPoing.dlat,mlatlngPoing.dlng,range,begin,20,requestLanguage,new OnlineMapLogic.OnlineMapCallback() {
			@Override
			public void onSuccess(Object response,boolean isSuccess) {
				if(isSuccess){
					// Every failed or unexpected response leads to NO_DATA on the first page and
					// NO_MORE_DATA later.
					if(response!= null&&response instanceof BasePoiSearcBean){
						BasePoiSearcBean searchBean = (BasePoiSearcBean) response;
						if(searchBean.getObj()!=null&&searchBean.getObj() instanceof OnlineObjBean){
							OnlineObjBean onlineObjBean = (OnlineObjBean) searchBean.getObj();
							List<PoiBean> poiList = onlineObjBean.getPoilist();
							List<Object> guideList = onlineObjBean.getGuidelist();
							// The last argument is true here, while the review and rank loaders
							// pass false.
							mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(),poiList,guideList,true);
							if(mLoadList!= null&& mLoadList.size()>0){
								if(begin == 0){
									mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
								}else{
									mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
								}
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
						// The first-page or load-more message is chosen before begin moves forward
						// by the number of rows just received.
						begin = begin + (mLoadList==null?0:mLoadList.size());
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
			public void onFailure(Exception e, String errMsg) {
				// A failure is logged. The first page shows the no-data view, and a failed
				// load-more releases the loading flag, so paging can try again, and sets the
				// footer to "Loading failed".
				Debuglog.i("!!@@", "response onFailure-->" + errMsg);
				if(begin == 0){
					mHandler.sendEmptyMessage(NO_DATA);
				}else{
					mHandler.post(new Runnable(){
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
	 * Searches by review order within provinceId, 20 rows from begin. Errors are mapped the same
	 * way as in the distance search.
	 */
	private void loadAttractionOnlineDataSortByReview(String typeCodes){
		range = 50000;
		OnlineMapLogic.getInstance().asyncSearchSortByReview(typeCodes,provinceId,begin,20,true,requestLanguage,new OnlineMapLogic.OnlineMapCallback() {
			@Override
			public void onSuccess(Object response,boolean isSuccess) {
				if(isSuccess){
					Debuglog.i("!!@@", "response"+response);
					if(response!= null&&response instanceof BasePoiSearcBean){
						BasePoiSearcBean searchBean = (BasePoiSearcBean) response;
						if(searchBean.getObj()!=null&&searchBean.getObj() instanceof OnlineObjBean){
							OnlineObjBean onlineObjBean = (OnlineObjBean) searchBean.getObj();
							List<PoiBean> poiList = onlineObjBean.getPoilist();
							List<Object> guideList = onlineObjBean.getGuidelist();
							mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(),poiList,guideList,false);
							if(mLoadList!= null&& mLoadList.size()>0){
								if(begin == 0){
									mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
								}else{
									mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
								}
								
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
						// begin moves forward by the page size after the message is sent, so the
						// next load-more asks for the following offset.
						begin = begin + (mLoadList!=null?mLoadList.size():0);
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
			public void onFailure(Exception e, String errMsg) {
				Debuglog.i("!!@@", "response onFailure-->" + errMsg);
				if(begin == 0){
					mHandler.sendEmptyMessage(NO_DATA);
				}else{
					mHandler.post(new Runnable(){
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
	 * The same flow as the review search, but in rank order.
	 */
	private void loadAttractionOnlineDataSortByRank(String typeCodes){
		range = 50000;
		OnlineMapLogic.getInstance().asyncSearchSortByRank(typeCodes,provinceId,begin,20,true,requestLanguage,new OnlineMapLogic.OnlineMapCallback() {
			@Override
			public void onSuccess(Object response,boolean isSuccess) {
				if(isSuccess){
					Debuglog.i("!!@@", "response"+response);
					if(response!= null&&response instanceof BasePoiSearcBean){
						BasePoiSearcBean searchBean = (BasePoiSearcBean) response;
						if(searchBean.getObj()!=null&&searchBean.getObj() instanceof OnlineObjBean){
							OnlineObjBean onlineObjBean = (OnlineObjBean) searchBean.getObj();
							List<PoiBean> poiList = onlineObjBean.getPoilist();
							List<Object> guideList = onlineObjBean.getGuidelist();
							mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(),poiList,guideList,false);
							if(mLoadList!= null&& mLoadList.size()>0){
								if(begin == 0){
									mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
								}else{
									mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
								}
								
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
						begin = begin + (mLoadList!=null?mLoadList.size():0);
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
			public void onFailure(Exception e, String errMsg) {
				Debuglog.i("!!@@", "response onFailure-->" + errMsg);
				if(begin == 0){
					mHandler.sendEmptyMessage(NO_DATA);
				}else{
					mHandler.post(new Runnable(){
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
	 * Replaced by the bundle in onCreateView and by filter or setNearBy; jumpToMap passes it on.
	 */
	private FilterConditionBean filterBean = new FilterConditionBean();
	/**
	 * A centre change reloads only after the first load, since a later first load already reads
	 * the new mPoint. An admin change matters only for sort 0 and sort 5, because distance search
	 * ignores adminId.
	 */
	public void filter(FilterConditionBean bean) {
		if (bean != null) {
			this.filterBean = bean;
			if (filterBean.isCenterChange()) {
				this.mPoint = filterBean.getmPoint();
				if(isLoad){
					initData(true,true,false);
				}
			} else if (sortType==0 || sortType==5){
				if(filterBean.isAdminChange()){
					adminId = filterBean.getSelectAdmin() != null ? filterBean.getSelectAdmin().m_nAdminId : 0;
					initData(true,false,false);
				}
			}
		}
	}
	/**
	 * The sort mode starts at 0.
	 */
	private int sortType = 0;//0:最佳评价, 5:最佳排名, 其他:最近距离
	/**
	 * Offline, switching between 0 and 5, or between that pair and any other value, needs a new
	 * query, because each group uses a different query. For example, 0 to 6 queries again, while 6
	 * to 7 only sorts the rows in memory. Online, every sort clears the list and refetches from
	 * offset 0.
	 */
	public void sort(int type) {
        isScrollBottom = false;
        isLoadingMore = false;
	    if(hasOfflineMap){//离线数据的排序
	        if(sortType == 0 && type == 5 ||
            		sortType == 5 && type == 0||
            		(sortType == 0||sortType== 5)&&(type != 0&&type!=5)||
            		(type== 0||type== 5)&&(sortType != 0&&sortType!= 5)){//需要重新请求
	            sortType = type;
	            initData(true,false,false);
	        }else{
	        	sortType = type;
	        	if(mAllList !=null && mAllList.size()>0){
	        		PoiLogic.getInstance().sortShopping(type, mAllList, mPoint);
	        		mAdapter.addDatas(mAllList,false);
	        		refreshListView.setSelection(0);
	        	}
	        }
	    }else{//联网数据的排序
        	mAllList.clear();
        	range = 0;
        	count = 0;
        	begin = 0;
        	end = 20;
        	sortType = type;
        	initData(false,true,false);
		}
    }
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Loads more after 500 ms on mHandler, without checking the isLoadingMore or
		// isScrollBottom guards.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreData();
			}
		}, 500);
	}
	/**
	 * 重新初始化界面
	 */
    public void resetData() {
    	// The flags are cleared here as well as by initData's centre-change branch, before a full
    	// reload.
    	isScrollBottom = false;
    	isLoadingMore = false;
    	initData(true,false,false);
    }
	public void jumpToMap() {
		// Sends every collected row to the map, with a flag for whether the current sort is a
		// nearby kind.
		MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, Integer.parseInt(types), Constant.isNearbyKindSort(sortType), filterBean);
	}
	
	
	/**
	 * The bean must not be null. The admin and centre are taken from it, and the list reloads with
	 * all reset flags set, even before the first load.
	 */
	public void setNearBy(FilterConditionBean filterBean) {
		this.filterBean = filterBean;
		this.adminId = filterBean.getSelectAdmin() != null ? filterBean.getSelectAdmin().m_nAdminId : 0;
		mPoint = filterBean.getmPoint();
		initData(true,true,true);
	}

	//flush data,with the set center
	public void flushData(){
		// Moves the centre to the current position; the list reloads only if a load has already
		// happened.
		this.mPoint = CTopWnd.GetPosition();
		if(isLoad)
			resetData();
	}
}
