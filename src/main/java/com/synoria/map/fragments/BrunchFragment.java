/*
 * Shows a paged, filterable list of recommended POIs of one fixed type. The rows come either from
 * a downloaded offline map through CTopWnd or, when the map center's package is not downloaded,
 * from OnlineMapLogic searches. initData picks the source on the zorroHandler thread, and results
 * reach the views only through mHandler messages, which merge each page into mAllList, sort and
 * filter it, and hand it to RestaurantAdapter. The paging fields (begin, end, range, count) and
 * the flags isScrollBottom and isLoadingMore are shared by background runnables, online callbacks
 * and the handler. loadGeneration is bumped on every reload, so late results from an earlier load
 * are dropped.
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
import com.synoria.map.EatFragmentActivity;
import com.synoria.map.adapters.RestaurantAdapter;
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
 * Pull-up refresh is wired through OnRefreshListener2, but onCreateView sets the mode to DISABLED,
 * so the adapter's ScrollToLastCallback is the usual path into loadMoreData.
 */
public class BrunchFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
    private RestaurantAdapter mAdapter;
    private PullToRefreshListView refreshListView;
    private ProgressBar loadingBar;
    private ListView refreshableView;
    private View footerView;

    private EatFragmentActivity mActivity;
    /**
     * Holds every page loaded since the last reset. The filter and jumpToMap both work from this
     * list, and it is cleared on a center change and by sort when there is no offline map.
     */
    private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
    /**
     * mAllList narrowed by filterBean through FilterLogic. In-memory offline re-sorting and the
     * empty-result check use this list rather than mAllList.
     */
    private List<RecommendPOIBean> mFilterList;
    /**
     * Latest page only. The loader assigns it before sending its message, and the handler reads it
     * directly in every case except INIT_DATA_LIST, which takes the page from msg.obj.
     */
    private List<RecommendPOIBean> mLoadList;
    /**
     * Initial backing list for the adapter; later content reaches the adapter through addDatas.
     */
    private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
    private FilterConditionBean filterBean;
    private boolean isResetSort;//重置默认类型！！
    /**
     * Map point used for nearby search and distance sorting. It comes from filterBean and falls
     * back to CTopWnd.GetPosition() where null, and online searches convert it with
     * MathLib.Mercat2LatLon.
     */
    private MPoint mPoint;
    /**
     * This footer and the header below are added only in the NO_DATA case without an offline map.
     * They are kept so that later results can remove them first.
     */
    private NoDataView noDataView;
    private CurrentMapView currentMapView;
    private boolean isResetNearBy;
	/**
	 * Size of the last offline page (0 when empty), or the total of online rows. loadMoreData
	 * reads it to decide whether offline nearby paging continues.
	 */
	private int count;
	/**
	 * Nearby search radius. Offline it starts at 0 and then takes
	 * CTopWnd.GetLastNearbySearchRange() after each search; the online nearby search sets it to
	 * 50*1000.
	 */
	private float range;
	
	private View noResultView;
	private TextView firstToolTipTv;
	private TextView secondToolTipTv;
	public final int REQUEST_HOTEL_CODE =1002;
	/**
	 * 0 when the filter has no selected admin. The offline sorted queries are scoped by it, and
	 * INIT_DATA may replace it from the map center.
	 */
	private int adminId;
	/**
	 * Set on the zorroHandler thread at each initData from the map center's package. It decides
	 * offline versus online for paging, for sorting and for the NO_DATA layout.
	 */
	private boolean hasOfflineMap;
	/**
	 * Offset window for the offline sorted queries, and the start offset of online pages. After a
	 * page of n rows, begin grows by n and end becomes begin+20; for example, a window of 0..20
	 * that returns 20 rows gives 20..40.
	 */
	private int begin = 0;
	private int end = 20;
	/**
	 * Every initData increments it. A load captures the value and drops its result if the value
	 * has changed. It is volatile because the zorroHandler runnables read it off the handler's
	 * thread.
	 */
	private volatile int loadGeneration;
	
	/**
	 * Tag set on footerView so that addFooterView can tell whether the footer is already attached.
	 */
	private String footerTag = "footerview" ;
	
    /**
     * The adapter calls this when the list reaches its last row.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {
		
		@Override
		public void onScrollToLast(Integer pos) {
			// Both flags block a new load. isLoadingMore is cleared when a page arrives or fails, or
			// when a reload starts. isScrollBottom stays set after NO_DATA or NO_MORE_DATA until
			// sort/resetData or a center change restart.
			if(!isLoadingMore && !isScrollBottom){
				// Set before loading so that repeated scroll events during the request do not
				// start a second load.
				isLoadingMore = true;
				addFooterView(mActivity.getString(R.string.loading));
				loadMoreData();
			}
		}
	};
    
	private boolean isScrollBottom = false;
	private boolean isLoadingMore = false;
	private int requestLanguage;
	/**
	 * True once initData has run. It keeps the visibility and activity-created paths from loading
	 * twice, and it gates reloads in filter and flushData.
	 */
	private boolean isLoad;
	private String types;
	private String sortTypes;
	private LatLngPoint mlatlngPoing;
	/**
	 * Province scope for the online review and rank searches, filled in by INIT_DATA.
	 */
	private int provinceId;
	/**
	 * Message codes for mHandler. The INIT_* codes show a first page, the LOAD_MORE_* codes append
	 * a page, and NO_DATA and NO_MORE_DATA end paging.
	 */
	private final int  INIT_DATA_LIST = 1;
	private final int  INIT_ONLINE_DATA_LIST = 5;
	private final int  NO_DATA = 2;
	private final int  LOAD_MORE_DATA = 3;
	private final int  NO_MORE_DATA = 4;
	private final int  LOAD_MORE_ONLINE_DATA = 6;
	private final int  INIT_DATA = 7;
	/**
	 * The request language is fixed when the fragment is constructed. The online nearby search
	 * sets the lat/lng from mPoint before each request.
	 */
	public BrunchFragment(){
		requestLanguage = CommonTools.getRequestLanguage();
		// The online nearby search takes the type as a string, while sortTypes maps the same type
		// through POITYPE for the review and rank searches.
		types = 15006 +"";
		sortTypes = POITYPE.MatchTouristType2GuideType(15006)+"";
		mlatlngPoing = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
	}
	/**
	 * Bound to the looper of the thread that constructs the fragment. Every view change in this
	 * class runs through it.
	 */
	private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case INIT_DATA_LIST:
            	// The page arrives as a fresh ArrayList copy of the offline array, so it can be
            	// sorted and merged.
            	mLoadList = (List<RecommendPOIBean>) msg.obj;
            	loadingBar.setVisibility(View.GONE);
            	if(mPoint == null)
            	mPoint = CTopWnd.GetPosition();
            	// Only the new page is sorted before it joins mAllList. After a center change or
            	// on the first load mAllList is empty here, so sorting the page orders the whole
            	// list.
            	PoiLogic.getInstance().sortRestaurant(sortType, mLoadList, mPoint);
        		mAllList.addAll(mLoadList);	
        		// Filtering runs over all loaded rows, not just this page, so older rows also
        		// follow the current filterBean.
        		mFilterList = FilterLogic.filterRestaurant(mAllList, filterBean);
        		noResultView.setVisibility(View.GONE);
            	mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
    			// Returns to the top because the list content was replaced.
    			refreshListView.setSelection(0);
    			if(mFilterList!=null &&mFilterList.size()>=1){
    				refreshListView.setVisibility(View.VISIBLE);
    				noResultView.setVisibility(View.GONE);
    			}else{
    				refreshListView.setVisibility(View.GONE);
    				firstToolTipTv.setText(R.string.sNoInformation);
    				noResultView.setVisibility(View.VISIBLE);
    			}
                break;
            case NO_DATA://没有数据
				// Stops further paging until sort, resetData or a center-change reload clears the
				// flag.
				isScrollBottom = true;
				loadingBar.setVisibility(View.GONE);
				refreshListView.setVisibility(View.VISIBLE);
				// Clearing mLoadList hands the adapter an empty page.
				if(mLoadList!=null&&mLoadList.size()>0)
					mLoadList.clear();
				mAdapter.addDatas(mLoadList, false,filterBean,mPoint);
				// Any earlier no-data header and footer and the paging footer are removed first,
				// so none of them is added twice.
				if(noDataView!=null)
					refreshableView.removeFooterView(noDataView);
				if(currentMapView!=null)
					refreshableView.removeHeaderView(currentMapView);
				if(footerView!=null){
					refreshableView.removeHeaderView(footerView);
					refreshableView.removeFooterView(footerView);
				}
				// With an offline map the plain noResultView is shown. Online, a CurrentMapView
				// header and a NoDataView footer are built instead, and the header gets the
				// footer's tip TextView.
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
            	// Only this message carries a generation, in arg1. A page loaded before a reload
            	// is discarded here, after its background check has already passed.
            	if(msg.arg1 != loadGeneration)
            		break;
            	isLoadingMore = false;
            	// Unlike the first page, the whole mAllList is re-sorted after appending, so the
            	// new rows take their place among the old ones.
            	mAllList.addAll(mLoadList);
            	PoiLogic.getInstance().sortRestaurant(sortType, mAllList, mPoint);
        		mFilterList = FilterLogic.filterRestaurant(mAllList, filterBean);
            	mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
    			// Ends the pull-to-refresh state in case onPullUpToRefresh started the load.
    			refreshListView.onRefreshComplete();
            	break;
            case NO_MORE_DATA:
            	// The footer text changes to no-more-data. isLoadingMore is left set, and together
            	// with isScrollBottom it blocks the scroll callback.
            	isScrollBottom = true;
    			addFooterView(mActivity.getString(R.string.sNoMoreData));
    			refreshListView.onRefreshComplete();
            	break;
            case INIT_ONLINE_DATA_LIST:
            	// Online pages skip sorting and FilterLogic, so mAllList goes to the adapter in
            	// server order.
            	if(currentMapView!=null)
					refreshableView.removeHeaderView(currentMapView);
				if(noDataView!=null)
					refreshableView.removeFooterView(noDataView);
           
            	loadingBar.setVisibility(View.GONE);
            	 if(mPoint == null)
                 	mPoint = CTopWnd.GetPosition();
            	 mAllList.addAll(mLoadList);
            	 noResultView.setVisibility(View.GONE);
            	 mAdapter.addDatas(mAllList, false,filterBean,mPoint);
     			 refreshListView.setSelection(0);
     			 if(mAllList !=null &&mAllList.size()>=1){
     				refreshListView.setVisibility(View.VISIBLE);
     				noResultView.setVisibility(View.GONE);
     			 }else{
 					refreshListView.setVisibility(View.GONE);
 					firstToolTipTv.setText(R.string.sNoInformation);
 					noResultView.setVisibility(View.VISIBLE);
 				 }
         		 // count tracks the total online rows. A first page shorter than 20, for example
         		 // 12 rows, means there is nothing further, so paging stops and the end footer is
         		 // shown.
         		 count = mAllList.size();
     			 if(mAllList.size()<20){
     				 isScrollBottom = true;
     				 addFooterView(mActivity.getString(R.string.sNoMoreData));
    			 }
            	break;
            case LOAD_MORE_ONLINE_DATA:
            	// There is no generation check here; the online callbacks compare their captured
            	// generation before they send this message.
            	isLoadingMore = false;
            	mAllList.addAll(mLoadList);
            	mAdapter.addDatas(mAllList,false,filterBean,mPoint);
            	refreshListView.onRefreshComplete();
            	count = mAllList.size();
            	break;
            // initData sends this when the map center's package is not downloaded. It resolves the
            // admin and province ids before any online search.
            case INIT_DATA:
            	count = 0;
            	MPoint point = CTopWnd.GetPosition();
            	// When Tools.isPANfileExist() holds, the ids come from JniMethods at once;
            	// otherwise Tools.getAdminId resolves them from the position through a callback.
            	if(Tools.isPANfileExist()){
            		adminId = JniMethods.GetAdminIdByMapCenter();
            		provinceId = JniMethods.GetProvinceIdByMapCenter();
            		loadOnlineData();
            	}else{
                	Tools.getAdminId(point.x, point.y, new OnlineMapLogic.OnlineMapCallback() {
     				
     				@Override
     				public void onSuccess(Object response, boolean isSucess) {
     					Map<String,String> map=(Map<String, String>)response;
     					// If the reply does not report success, the previous adminId and
     					// provinceId are kept; either way the search proceeds.
     					if(map.get("isSucess").equals("true")){
     						adminId = Integer.parseInt(map.get("adminId"));
     						provinceId = Integer.parseInt(map.get("provinceId"));
     					}
     					// loadOnlineData is posted back to mHandler, so it starts on the handler's
     					// thread whichever thread runs this callback.
     					mHandler.post(new Runnable() {
     					
     						@Override
     						public void run() {
     							loadOnlineData();
     						}
     					});
     				}
     				
     				@Override
     				public void onFailure(Exception e, String message) {
     					mHandler.post(new Runnable() {
     					
     						@Override
     						public void run() {
     							loadOnlineData();
     						}
     					});
     				}
     			});
            	}
            }
        }
    };
	/**
	 * getArguments() must be set and must hold a "filterBean" entry, because it is dereferenced
	 * without a null check.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_ticket_view, container, false);
        mActivity = (EatFragmentActivity)getActivity();
        // footerView is inflated once and reused for the loading, no-more-data and load-failed
        // texts.
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView = (PullToRefreshListView)view.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
        // Pull gestures are off, so more pages come from the adapter's scroll callback.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView)view.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView)view.findViewById(R.id.second_tooltip_tv);
		filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
        mPoint = filterBean.getmPoint();
        adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
        mAdapter = new RestaurantAdapter(mActivity, mAdapterList,filterBean,15006,getString(R.string.sBrunch));
        refreshListView.setAdapter(mAdapter);
        mAdapter.setListView(refreshableView);
        mAdapter.setCallback(callback);
        loadingBar = (ProgressBar)view.findViewById(R.id.progress_img);
        return view;
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads once, when the fragment becomes visible to the user. onActivityCreated covers the
        // case where the fragment was already visible before its views existed, and isLoad keeps
        // the two paths from both loading.
        if (!isLoad && isVisibleToUser && isVisible()) {
        	initData(false,false,false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
    
    private void addFooterView(String text) {
        // The tag lookup keeps footerView from being added twice; passing a null text leaves the
        // current text.
        View view = refreshableView.findViewWithTag(footerTag);
        if(view == null){
        	refreshableView.addFooterView(footerView);
        }
        TextView textView  = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if(text!=null)
        textView.setText(text);
	}
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	if (!isLoad && getUserVisibleHint()) {
    		initData(false,false,false);
    	}
    }
    /**
     * Starts a fresh load. With isCenterChange the list and the paging fields are reset; without
     * it the query continues from the current begin, end and range.
     */
    private void initData(boolean isCenterChange,boolean isResetSort,boolean isResetNearBy) {
        // Bumping the generation and clearing isLoadingMore lets a new scroll load start, while
        // the results of older loads are dropped.
        loadGeneration++;
        isLoadingMore = false;
        this.isResetSort = isResetSort;
        this.isResetNearBy = isResetNearBy;
        loadingBar.setVisibility(View.VISIBLE); 
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        isLoad = true;
        if(isCenterChange){
        	isScrollBottom = false;
        	mAllList.clear();
        	 range = 0;
        	 count = 0;
    		 begin = 0;
    		 end = 20;
        }
        
		// The package check and the offline queries run on the zorroHandler thread, and their
		// results are posted to mHandler.
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				int packageId = CTopWnd.GetMapCenterPackageId();
				hasOfflineMap = DownloadMapUtils.isMapDownloaded(packageId);
				if(hasOfflineMap){
					
					RecommendPOIBean[] mORecomPois = null;
					if(mPoint == null)
        				mPoint = CTopWnd.GetPosition();
					if(sortType==0){//review
						// Sorts 0 and 5 use the offset-window query with mode 1 or 2 and adminId.
						// Any other sort uses the nearby query around mPoint at the current range.
						mORecomPois = CTopWnd.GetRecommendPOIsByTypeSorted(15006,1,begin,end,adminId);
						begin = begin+(mORecomPois==null?0:mORecomPois.length);
                        end = begin+20;
					}else if(sortType==5){
						mORecomPois = CTopWnd.GetRecommendPOIsByTypeSorted(15006,2,begin,end,adminId);
						begin = begin+(mORecomPois==null?0:mORecomPois.length);
                        end = begin+20;
					}else{
						mORecomPois = CTopWnd.GetRecommendPOIsByType(15006,mPoint.x,mPoint.y,range);
                        // The next nearby call passes the radius that the last search reported.
                        range = CTopWnd.GetLastNearbySearchRange();
					}
					
                	if(mORecomPois!= null&&mORecomPois.length>0){
                		count = mORecomPois.length;
                		// The array is copied into an ArrayList so that the handler gets a
                		// resizable, sortable list.
                		mHandler.obtainMessage(INIT_DATA_LIST, new ArrayList<RecommendPOIBean>(Arrays.asList(mORecomPois))).sendToTarget();
                	}else{
                		count = 0;
                		mHandler.sendEmptyMessage(NO_DATA);
                	}
				}else{
        			// Without a downloaded package, the online path starts through INIT_DATA on
        			// mHandler.
        			mHandler.sendEmptyMessage(INIT_DATA);
            	}
			}
		});
    		
    }
    
/**
 * Requests one page of the online nearby search: 20 rows from begin, in requestLanguage.
 */
private void loadRestaurantOnlineDate() {
	    // Online nearby search uses a 50*1000 radius around mPoint.
	    range = 50*1000;
	    // A null mPoint falls back to the current position for this request only.
	    mlatlngPoing = MathLib.Mercat2LatLon(mPoint != null ? mPoint : CTopWnd.GetPosition());
		Debuglog.i("!!!@@@","loadOnlineDate");
		// The generation is captured so that a reply arriving after a reload is ignored.
		final int generation = loadGeneration;
		OnlineMapLogic.getInstance().asyncSearchByRecommAround(types, mlatlngPoing.dlat, mlatlngPoing.dlng,range, begin, 20, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
					
					@Override
					public void onSuccess(Object response, boolean isSuccess) { 
						if(generation != loadGeneration)
							return;
						if(isSuccess){
							if(response != null && response instanceof BasePoiSearcBean){
								BasePoiSearcBean searchBean = (BasePoiSearcBean) response;
								if(searchBean.getObj() != null && searchBean.getObj() instanceof OnlineObjBean ){
									OnlineObjBean onlineObjBean = (OnlineObjBean) searchBean.getObj();
									List<PoiBean> poilist = onlineObjBean.getPoilist();
									List<Object> guidelist = onlineObjBean.getGuidelist();
									// Merges the reply's admin, POI and guide lists into
									// RecommendPOIBeans. The last argument is true here and false
									// in the review and rank searches.
									mLoadList = PoiUtils. getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist,true);
									if(mLoadList != null && mLoadList.size()> 0){
										// begin == 0 marks a first page: it leads to
										// INIT_ONLINE_DATA_LIST or NO_DATA, while later pages lead
										// to LOAD_MORE_ONLINE_DATA or NO_MORE_DATA.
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
							}else{
								if(begin == 0)
	                                mHandler.sendEmptyMessage(NO_DATA);
	                            else
	                                mHandler.sendEmptyMessage(NO_MORE_DATA);
							}
							 // begin advances by the rows held in mLoadList, for example from 0 to
							 // 20 after a full page, so the next call asks for the following page.
							 begin += mLoadList==null?0:mLoadList.size();
			            }else{
							if(begin == 0)
                                mHandler.sendEmptyMessage(NO_DATA);
                            else
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
			            }
					}
					
					@Override
					public void onFailure(Exception e, String message) {
						Debuglog.i("!!@@", "response onFailure-->"+message);
						// Network failures go to onOnlineLoadFailed rather than to NO_MORE_DATA,
						// so a later page can be tried again.
						onOnlineLoadFailed(generation);
					}
				});
		
	}
    /**
     * Online search by province, sorted by review, 20 rows from begin. The reply handling matches
     * the nearby search.
     */
    private void loadRestaurantOnlineDataSortByReview() {
		final int generation = loadGeneration;
		OnlineMapLogic.getInstance().asyncSearchSortByReview(sortTypes, provinceId, begin, 20, true,requestLanguage,new OnlineMapLogic.OnlineMapCallback() {
			
			@Override
			public void onSuccess(Object response, boolean isSuccess) {
	
				if(generation != loadGeneration)
					return;
				if(isSuccess){
					Debuglog.i("!!@@", "response"+response.toString());
					if(response != null && response instanceof BasePoiSearcBean){
						BasePoiSearcBean searchBean = (BasePoiSearcBean) response;
						if(searchBean.getObj() != null && searchBean.getObj() instanceof OnlineObjBean ){
							OnlineObjBean onlineObjBean = (OnlineObjBean) searchBean.getObj();
							List<PoiBean> poilist = onlineObjBean.getPoilist();
							List<Object> guidelist = onlineObjBean.getGuidelist();
							mLoadList = PoiUtils. getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist,false);
							if(mLoadList != null&&mLoadList.size()>0){
                                if(begin == 0)
                                	mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                else
                                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
							}
							else{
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
						 begin += mLoadList!=null?mLoadList.size():0;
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
			}
			
			@Override
			public void onFailure(Exception e, String message) {
				Debuglog.i("!!@@", "response onFailure-->"+message);
				onOnlineLoadFailed(generation);
			}
		});
	}
	/**
	 * Same flow as the review search, but it calls the rank-sorted service.
	 */
	private void loadRestaurantOnlineDataSortByRank() {
		final int generation = loadGeneration;
		OnlineMapLogic.getInstance().asyncSearchSortByRank(sortTypes, provinceId, begin, 20, true,requestLanguage,new OnlineMapLogic.OnlineMapCallback() {
			
			@Override
			public void onSuccess(Object response, boolean isSuccess) {
				if(generation != loadGeneration)
					return;
				if(isSuccess){
					Debuglog.i("!!@@", "response"+response.toString());
					if(response != null && response instanceof BasePoiSearcBean){
						BasePoiSearcBean searchBean = (BasePoiSearcBean) response;
						if(searchBean.getObj() != null && searchBean.getObj() instanceof OnlineObjBean ){
							OnlineObjBean onlineObjBean = (OnlineObjBean) searchBean.getObj();
							List<PoiBean> poilist = onlineObjBean.getPoilist();
							List<Object> guidelist = onlineObjBean.getGuidelist();
							mLoadList = PoiUtils. getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist,false);
							if(mLoadList != null&&mLoadList.size()>0){
								if(begin == 0)
									mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
								else
									mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
							}
							else{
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
						 begin += mLoadList!=null?mLoadList.size():0;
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
			}
			
			@Override
			public void onFailure(Exception e, String message) {
				Debuglog.i("!!@@", "response onFailure-->"+message);
				onOnlineLoadFailed(generation);
			}
		});
	}

	/**
	 * Runs on mHandler and checks the generation again there. A failed first page shows the
	 * no-data state. A failed later page clears isLoadingMore and shows the load-failed footer
	 * without setting isScrollBottom, so scrolling to the end tries again.
	 */
	private void onOnlineLoadFailed(final int generation) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(generation != loadGeneration)
					return;
				if(begin == 0){
					mHandler.sendEmptyMessage(NO_DATA);
				}else{
					isLoadingMore = false;
					addFooterView(mActivity.getString(R.string.sLoadFailed));
					refreshListView.onRefreshComplete();
				}
			}
		});
	}


	/**
	 * Chooses the online query from sortType: 0 calls review, 5 calls rank, and every other value,
	 * 6 included, calls the nearby search.
	 */
	private void loadOnlineData() {
		if(sortType==0){//review
			loadRestaurantOnlineDataSortByReview();
		}else if(sortType==5){
			loadRestaurantOnlineDataSortByRank();
		}else if(sortType==6){
			loadRestaurantOnlineDate();
		}else
			loadRestaurantOnlineDate();
	}
    private void loadMoreData() {
		// Gate for paging. Sort types 0 and 5 page by offset, and online lists page until an empty
		// page, so they always try another page. Any other offline sort continues only while the
		// last load returned something and range is below 50.
		if(!hasOfflineMap||(count!=0&&!(range>=50))||sortType==0||sortType==5){
		// The generation is captured here and checked before and after each blocking CTopWnd
		// query. A reload during the query therefore drops the page without moving begin, end or
		// range.
		final int generation = loadGeneration;
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(generation != loadGeneration)
					return;
				if(hasOfflineMap){
					
					RecommendPOIBean[] mORecomPois = null;
					if(sortType==0){//review
						mORecomPois = CTopWnd.GetRecommendPOIsByTypeSorted(15006,1,begin,end,adminId);
						if(generation != loadGeneration)
							return;
						begin = begin+(mORecomPois==null?0:mORecomPois.length);
                        end = begin+20;
					}else if(sortType==5){
						mORecomPois = CTopWnd.GetRecommendPOIsByTypeSorted(15006,2,begin,end,adminId);
						if(generation != loadGeneration)
							return;
						begin = begin+(mORecomPois==null?0:mORecomPois.length);
                        end = begin+20;
					}else{
						mORecomPois = CTopWnd.GetRecommendPOIsByType(15006,mPoint.x,mPoint.y,range);
						if(generation != loadGeneration)
							return;
                        range = CTopWnd.GetLastNearbySearchRange();
					}
                	if(mORecomPois!= null&&mORecomPois.length>0){
                		count = mORecomPois.length;
                		mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(mORecomPois));
                		// arg1 carries the generation, so LOAD_MORE_DATA can check it again on the
                		// handler's thread.
                		mHandler.obtainMessage(LOAD_MORE_DATA, generation, 0).sendToTarget();
                	}else{
                		count = 0;
                		mHandler.sendEmptyMessage(NO_MORE_DATA);
                	}
				}else{
					// Online paging resets count and reuses loadOnlineData, which recognises a
					// later page because begin is nonzero.
					count = 0;
                    loadOnlineData();
				}
			}
		});
		
		}else{
			// Reached only offline with a nearby sort, for example when the last page was empty
			// (count 0) or when range is already 50 or more.
			mHandler.sendEmptyMessage(NO_MORE_DATA);
		}
	}
    /**
     * Applies a new filter. A center change reloads from scratch once anything has loaded. An
     * admin change reloads only for sorts 0 and 5, whose queries are scoped by adminId. Otherwise
     * mAllList is filtered in memory and passed to sort(sortType), which re-sorts offline but
     * clears and reloads when there is no offline map.
     */
    public void filter(FilterConditionBean bean){
    	if(bean != null){
    		filterBean = bean;
    		adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
    		if(filterBean.isCenterChange()){
    			mPoint = filterBean.getmPoint();
    			if(isLoad)
    			initData(true,true,false);
    		}else if((sortType==0||sortType==5)&&filterBean.isAdminChange()){
    				initData(true,false,false);
    		}else{
    		
	    		mFilterList = FilterLogic.filterRestaurant(mAllList,bean);
	    		if(mFilterList != null&&mFilterList.size()>0){
	    			sort(sortType);
	    			refreshListView.setVisibility(View.VISIBLE); 
	    			noResultView.setVisibility(View.GONE);
	    		}else{
	    			// Before the first load, an empty result is not shown.
	    			if(isLoad){
		    			firstToolTipTv.setText(R.string.sNoInformation);
						secondToolTipTv.setText(R.string.sTryAnotherPOI);
						noResultView.setVisibility(View.VISIBLE); 
						refreshListView.setVisibility(View.GONE); 
						mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
	    			}
				}
    		}
    	}
    }
    /**
     * The current sort. Values 0 and 5 use the offset-window queries, and all other values use the
     * nearby search. The background runnables read it as well.
     */
    private int sortType = 0;
    /**
     * Resets both paging flags. With an offline map, a switch that changes the query kind (between
     * 0 and 5, or between {0,5} and any other value) reloads from the start. A switch among the
     * other values only re-sorts mFilterList in memory and keeps the rows. Without an offline map
     * every call clears the list and reloads.
     */
    public void sort(int sort){
    	isScrollBottom = false;
    	isLoadingMore = false;
    	if(hasOfflineMap){
    		if(((sortType==0&&sort==5)||(sortType==5&&sort==0))||((sortType==0||sortType==5) &&(sort!=0&&sort!=5))
    			||((sort==0||sort==5)&&(sortType!=0&&sortType!=5))){
    			sortType = sort;
				initData(true,false,false);
			}else{
				sortType = sort;
				if(mFilterList != null && mFilterList.size()>0){
					if(mPoint == null)
						mPoint = CTopWnd.GetPosition();
					PoiLogic.getInstance().sortRestaurant(sort, mFilterList, mPoint);
					mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
					refreshListView.setSelection(0);
				}
			}
    	}else{
    		mAllList.clear();
       	 	// end is not reset on this path; the online searches use only begin and a fixed page
       	 	// of 20.
       	 	range = 0;
       	 	count = 0;
    		begin = 0;
    		sortType = sort;
    		// isCenterChange is false here because the paging fields were reset just above.
    		initData(false,true,false);
    	}
    }
    

    @Override
    public void onDestroy() {
    	super.onDestroy();
	}
    @Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // After a 500 ms delay this calls loadMoreData directly, without the isLoadingMore and
        // isScrollBottom checks that the scroll callback makes.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                loadMoreData();
            }
        }, 500);
		
	}
	/**
	 * Full reload that keeps the current sort and filter and resets paging and both load flags.
	 */
	public void resetData() {
		isScrollBottom = false;
    	isLoadingMore = false;
		initData(true,false,false);
	}
	/**
	 * Passes every loaded row, unfiltered, to the map together with filterBean.
	 * Constant.isNearbyKindSort decides from sortType whether the sort counts as a nearby kind.
	 */
	public void jumpToMap(){
		MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, 15006,Constant.isNearbyKindSort(sortType),filterBean);
	}
	/**
	 * Adopts the new filter, its admin and its point, then reloads with all three initData flags
	 * set.
	 */
	public void setNearBy(FilterConditionBean bean) {
		filterBean = bean;
		adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
		mPoint = filterBean.getmPoint();
		initData(true,true,true);
	}
	/**
	 * Moves the search point to the current position. It reloads only if a first load has already
	 * happened; otherwise the first visibility-triggered load uses the new point.
	 */
	public void flushData() {
		mPoint = CTopWnd.GetPosition();
		if(isLoad){
			resetData();
		}
	}

}
