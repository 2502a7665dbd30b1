/*
 * Shows a paged list of recommended points of interest of type 15243, drawn either from the
 * downloaded offline map or from online searches. initData and loadMoreData run their lookups on
 * CommonApplication.zorroHandler. If the map package at the map centre is downloaded, they query
 * CTopWnd directly. Otherwise they send INIT_DATA, which resolves admin and province ids and then
 * runs one of three online searches chosen by sortType. Every result reaches the views only
 * through mHandler messages, which append to mAllList and push it, filtered for offline data, into
 * the adapter. The fields begin, end, range, count and mLoadList are written by the lookups and
 * read by the handler, so paging state is shared across these paths, and onCreateView must have
 * run before any load.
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

public class RestaurantFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>
{

	private PullToRefreshListView refreshListView;
	private ListView refreshableView;
	private CurrentMapView currentMapView;
	private NoDataView noDataView;
	/**
	 * Every result gathered so far across pages, before filtering; it is cleared only by a
	 * centre-change reload or by sort() without an offline map.
	 */
	private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
	/**
	 * Initial backing list given to the adapter; later data reaches the adapter through addDatas.
	 */
	private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
	private RestaurantAdapter mAdapter;
	private EatFragmentActivity mActivity;
	private View footerView;
    /**
     * mAllList after FilterLogic.filterRestaurant; the offline message cases show this list
     * instead of mAllList.
     */
    private List<RecommendPOIBean> mFilterList;
    private MPoint mPoint;
    private FilterConditionBean filterBean;
    /**
     * Nearby search radius read back from the native layer after each offline nearby query; the
     * online around search sets it to 50000.
     */
    private float range;
    private int adminId;
    private int provinceId;
    /**
     * Size of the last offline batch, or the running total after an online page; 0 makes
     * loadMoreData stop offline nearby paging.
     */
    private int count;
    public final int REQUEST_HOTEL_CODE = 1002;
    /**
     * Most recent batch, written by the background lookups or the online callbacks and read by the
     * handler when the matching message arrives.
     */
    private List<RecommendPOIBean> mLoadList;
    /**
     * Set only by initData's background run; loadMoreData re-checks the download state into a
     * local of the same name and leaves this field unchanged.
     */
    private boolean hasOfflineMap;
    
    private boolean isResetSort;
    private boolean isResetNearBy;
    /**
     * Row window for the sorted queries: each batch moves begin past the rows returned and sets
     * end to begin+20, e.g. 20 rows from 0..20 give begin 20, end 40. Online searches use begin as
     * the page offset.
     */
    private int begin = 0;
    private int end = 20;
    /**
     * addFooterView looks the footer up by this tag so that it is attached to the list at most
     * once.
     */
    private String footerTag = "footerview";
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        
        @Override
        public void onScrollToLast(Integer pos) {
            // isLoadingMore prevents overlapping requests and is cleared by the LOAD_MORE_*
            // messages or a failed online page. isScrollBottom blocks all further loads until
            // sort(), resetData() or a centre change clears both flags.
            if (!isLoadingMore && !isScrollBottom)
            {
            	isLoadingMore = true;
            	// Shows the loading text in the footer while the next page is fetched.
            	addFooterView(mActivity.getString(R.string.loading));
            	loadMoreData();
            }
        }
    };
    
    private boolean isScrollBottom = false;
    private View noResultView;
    private boolean isLoadingMore = false;
    /**
     * Read once when the fragment is built, so a later change of language only affects a new
     * fragment.
     */
    private int requestLanguage = CommonTools.getRequestLanguage();
    
    private boolean isLoad;
    /**
     * Type string used by the online around search.
     */
    private String types="15243";
    /**
     * The same type mapped through POITYPE to a guide type, for the review and rank online
     * searches.
     */
    private String sortTypes=POITYPE.MatchTouristType2GuideType(15243)+"";
    private ProgressBar loadingBar;
    /**
     * 0 selects the review-sorted queries (offline mode 1), 5 the rank-sorted ones (offline mode
     * 2), and any other value the nearby search.
     */
    private int sortType;
    /**
     * Taken from mPoint before each online around search.
     */
    private LatLngPoint mlatlngPoing=MathLib.Mercat2LatLon(CTopWnd.GetPosition());
    /**
     * What codes for mHandler; the background runs and online callbacks post these instead of
     * touching views.
     */
    private final int INIT_DATA_LIST=1;
    private final int INIT_ONLINE_DATA_LIST=5;
    private final int NO_DATA=2;
    private final int LOAD_MORE_DATA=3;
    private final int NO_MORE_DATA=4;
    private final int LOAD_MORE_ONLINE_DATA=6;
    private final int INIT_DATA=7;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_ticket_view, container, false);
        // The host must be an EatFragmentActivity, or this cast throws.
        mActivity = (EatFragmentActivity) getActivity();
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        // The tag is what addFooterView searches for before adding the footer again.
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
        // Pull gestures are disabled, so paging normally comes from the adapter's scroll-to-last
        // callback.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();
        noResultView=view.findViewById(R.id.no_result_view);
        firstToolTipTv=(TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv=(TextView) view.findViewById(R.id.second_tooltip_tv);
       
        // The arguments must carry a serialized FilterConditionBean under "filterBean"; mPoint may
        // still be null here and is then filled from the current position.
        filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
        mPoint = filterBean.getmPoint();
        // No selected admin means admin id 0.
        adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
        mAdapter = new RestaurantAdapter(mActivity, mAdapterList, filterBean,15243,getString(R.string.sRestaurant));
        refreshListView.setAdapter(mAdapter);
        mAdapter.setListView(refreshableView);
        mAdapter.setCallback(callback);
        loadingBar = (ProgressBar)view.findViewById(R.id.progress_img); 
        
        return view;
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	// isVisible() is false before the view exists, so a hint that arrives early is ignored and
    	// onActivityCreated starts the first load instead; isLoad keeps the load to once.
    	if (!isLoad && isVisibleToUser && isVisible())
    	{
    		initData(false,false,false);
    	}
    	super.setUserVisibleHint(isVisibleToUser);
    }
    
    private void addFooterView(String text)
    {
        // When the footer is not attached yet, it is added; a null text keeps whatever text it
        // already shows.
        View v = refreshableView.findViewWithTag(footerTag);
        if (v == null)
        {
            refreshableView.addFooterView(footerView);
        }
        TextView tv = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if (text != null)
        {
            tv.setText(text);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the fragment is already visible when its activity is created.
        if (!isLoad && getUserVisibleHint())
        {
            initData(false,false,false);
        }
    }
    
    /**
     * Only isCenterChange changes behaviour here: it resets the list, the paging window and the
     * scroll flags before reloading.
     */
    private void initData(boolean isCenterChange,boolean isResetSort,boolean isResetNearBy)
    {
    	this.isResetSort = isResetSort;
    	this.isResetNearBy = isResetNearBy;
    	// Spinner on, list and no-result view hidden, until a handler message decides what to
    	// show.
    	loadingBar.setVisibility(View.VISIBLE);
    	noResultView.setVisibility(View.GONE);
    	refreshListView.setVisibility(View.GONE);
    	// Set at once, before any result, so the visibility hooks do not start a second initial
    	// load.
    	isLoad = true;
    	// Without a centre change, begin, end and range keep their values, so sort()'s online
    	// branch resets begin and range itself before calling here.
    	if (isCenterChange)
		{
    		isScrollBottom = false;
    		isLoadingMore = false;
    		mAllList.clear();

			range = 0;
            count = 0;
            begin = 0;
            end = 20;
		}
    	
    	// The native and download lookups run on zorroHandler. Results reach the UI only through
    	// mHandler messages. The batch is handed over in the INIT_DATA_LIST message, which the
    	// message case stores in mLoadList.
    	CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				   // Download state of the package under the map centre decides between offline
				   // queries and the INIT_DATA online path.
				   int packageId = CTopWnd.GetMapCenterPackageId();
				   hasOfflineMap = DownloadMapUtils.isMapDownloaded(packageId);
				   if (hasOfflineMap) {
					if (mPoint == null)
			        {
			            mPoint = CTopWnd.GetPosition();
			        }
			           RecommendPOIBean[] pois;
			           // Offline sorted query over rows begin..end; a null result leaves begin
			           // unchanged, and 20 rows from 0 give begin 20, end 40.
			           if (sortType==0) {
			        	   pois = CTopWnd.GetRecommendPOIsByTypeSorted(15243, 1, begin, end, adminId);
			        	   begin+=(pois == null ? 0 : pois.length);
			        	   end=begin+20;
			           }else if (sortType==5) {
			        	   pois = CTopWnd.GetRecommendPOIsByTypeSorted(15243, 2, begin, end, adminId);
			        	   begin+=(pois == null ? 0 : pois.length);
			        	   end=begin+20;
			           }else {
				       // Passes the previous range (0 on a fresh load) and then reads back the
				       // radius the native search used; loadMoreData stops paging once it reaches
				       // 50.
				       pois = CTopWnd.GetRecommendPOIsByType(15243, mPoint.x, mPoint.y, range);
			           range = CTopWnd.GetLastNearbySearchRange();
			           }
			           if (pois != null && pois.length > 0)
			           {
			               count = pois.length;
			               // A fresh list is handed over in the message, and INIT_DATA_LIST stores
			               // it in mLoadList on the handler side.
			               mHandler.obtainMessage(INIT_DATA_LIST, new ArrayList<RecommendPOIBean>(Arrays.asList(pois))).sendToTarget();
			           }
			           else
			           {
			               count = 0;
			               mHandler.sendEmptyMessage(NO_DATA);
			           }
				} else{
					// No offline map: the handler resolves admin and province ids and then loads
					// online.
					mHandler.sendEmptyMessage(INIT_DATA);
				}
			   
			   
			}
		});

    }
    
    /**
     * Online around search with a 50000 radius around mPoint (or the current position) converted
     * to latitude and longitude, 20 rows from offset begin. begin==0 routes results to the
     * first-page messages, anything else to the load-more ones.
     */
    private void loadRestaurantOnlineDate(){
		// This also overwrites the shared range field; loadMoreData's range check applies with an
		// offline map only, so online nearby paging goes on.
		range=50000;
		mlatlngPoing=MathLib.Mercat2LatLon(mPoint != null ? mPoint : CTopWnd.GetPosition());
		   Debuglog.i("!!!@@@","loadOnlineDate");
		OnlineMapLogic.getInstance().asyncSearchByRecommAround(types,mlatlngPoing.dlat, mlatlngPoing.dlng, range, begin, 20, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {	
			@Override
			public void onSuccess(Object response, boolean success) {
				if (success) {
			        if (response != null &&response instanceof BasePoiSearcBean)
			        {
				   BasePoiSearcBean result = (BasePoiSearcBean)response;
				// A missing or unexpected payload counts as an empty page.
				if (result.getObj() == null || !(result.getObj() instanceof OnlineObjBean))
                {
					if (begin==0) {
						mHandler.sendEmptyMessage(NO_DATA);
					}else
					{
						mHandler.sendEmptyMessage(NO_MORE_DATA);
				     } 
				} else {
					OnlineObjBean onlineObjBean = (OnlineObjBean) result.getObj();
					List<PoiBean> poiBeans = onlineObjBean.getPoilist();
					List<Object> objs = onlineObjBean.getGuidelist();
					// Converts the admin, POI and guide lists into RecommendPOIBean rows; the two
					// sorted searches pass false here.
					mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(
							onlineObjBean.getAdminlist(), poiBeans, objs,true);
					if (mLoadList == null||mLoadList.size()<=0) {
						if (begin==0) {
							mHandler.sendEmptyMessage(NO_DATA);
						}else
						{
							mHandler.sendEmptyMessage(NO_MORE_DATA);
					     }
						
					}else{
						if (begin==0) {
							mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
						}else
						{
							mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
						}
				    }
				}
				  } else {
						if (begin==0) {
							mHandler.sendEmptyMessage(NO_DATA);
						}else
						{
							mHandler.sendEmptyMessage(NO_MORE_DATA);
					     }
					}
				  // Runs after the message is sent, so the handler's routing used the old begin;
				  // e.g. a 20-row first page moves begin from 0 to 20.
				  begin+=(mLoadList==null?0:mLoadList.size());
			   } else {
					if (begin == 0) {
						mHandler.sendEmptyMessage(NO_DATA);
					} else {
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				}
		}	
			@Override
			public void onFailure(Exception exception, String result) {	
				Debuglog.i("!!@@", "response onFailure-->"+result);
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
     * 在线按点评排序加载
     */
    private void loadRestaurantOnlineDataSortByReview(){
    	// Review-ordered online search for provinceId, 20 rows from begin; results and failures
    	// are routed exactly as in the around search.
    	OnlineMapLogic.getInstance().asyncSearchSortByReview(sortTypes,provinceId,begin,20,true,requestLanguage, new OnlineMapLogic.OnlineMapCallback() {	
			@Override
			public void onSuccess(Object response, boolean success) {
				if (success) {
					Debuglog.i("!!@@", "response"+response.toString());
			        if (response != null && response instanceof BasePoiSearcBean)
			        {
					   BasePoiSearcBean result = (BasePoiSearcBean) response;
				    if (result.getObj() == null || !(result.getObj() instanceof OnlineObjBean))
                    {
				    	if (begin==0) {
				    		mHandler.sendEmptyMessage(NO_DATA);
						}else
						{
					    	mHandler.sendEmptyMessage(NO_MORE_DATA);
					       }
				    } else {
					 OnlineObjBean onlineObjBean = (OnlineObjBean) result.getObj();
					 List<PoiBean> poiBeans = onlineObjBean.getPoilist();
					 List<Object> objs = onlineObjBean.getGuidelist();
					 mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(
							onlineObjBean.getAdminlist(), poiBeans, objs,false);
					    if (mLoadList == null||mLoadList.size()<=0) {
					    	if (begin==0) {
					    		mHandler.sendEmptyMessage(NO_DATA);
							}else
							{
						    	mHandler.sendEmptyMessage(NO_MORE_DATA);
						       }
						}else {
							if (begin==0) {
								mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
							}else
							{
								mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
						     }
						}
					 }
				    begin+=(mLoadList==null?0:mLoadList.size());
					 } else {
						if (begin==0) {
							mHandler.sendEmptyMessage(NO_DATA);
						}else
						{
							mHandler.sendEmptyMessage(NO_MORE_DATA);
					     }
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
			public void onFailure(Exception exception, String result) {
				Debuglog.i("!!@@", "response onFailure-->"+result);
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
     * 在线按排名排序加载
     */
    private void loadRestaurantOnlineDataSortByRank(){
    	// Rank-ordered online search with the same paging and the same message routing as the
    	// review search.
    	OnlineMapLogic.getInstance().asyncSearchSortByRank(sortTypes,provinceId,begin,20,true,requestLanguage, new OnlineMapLogic.OnlineMapCallback() {	
			@Override
			public void onSuccess(Object response, boolean success) {
				if (success) {
					Debuglog.i("!!@@", "response"+response.toString());
			        if (response != null && response instanceof BasePoiSearcBean)
			        {
					   BasePoiSearcBean result = (BasePoiSearcBean) response;
					if (result.getObj() == null || !(result.getObj() instanceof OnlineObjBean))
                    {
					    if (begin==0) {
					    	mHandler.sendEmptyMessage(NO_DATA);
						}else
						{
					    	mHandler.sendEmptyMessage(NO_MORE_DATA);
					      }
				    } else {
					  OnlineObjBean onlineObjBean = (OnlineObjBean) result.getObj();
					  List<PoiBean> poiBeans = onlineObjBean.getPoilist();
					  List<Object> objs = onlineObjBean.getGuidelist();
					  mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(
							onlineObjBean.getAdminlist(), poiBeans, objs,false);
					 if (mLoadList == null||mLoadList.size()<=0) {
						 if (begin==0) {
							 mHandler.sendEmptyMessage(NO_DATA);
						 }else
						 {
					    	 mHandler.sendEmptyMessage(NO_MORE_DATA);
					     }
					 }else {
						 if (begin==0) {
					        mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
						 }else
						 {
					        mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
					      }
					 } }
					begin+=(mLoadList==null?0:mLoadList.size());
				} else {
					if (begin==0) {
						mHandler.sendEmptyMessage(NO_DATA);
					}else
					{
						mHandler.sendEmptyMessage(NO_MORE_DATA);
				     }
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
			public void onFailure(Exception exception, String result) {
				Debuglog.i("!!@@", "response onFailure-->"+result);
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
     * sortType 0 picks the review search, 5 the rank search, and every other value the around
     * search.
     */
    private void loadOnlineData(){
    	if (sortType==0) {
    		loadRestaurantOnlineDataSortByReview();
		}else if ( sortType==5){
			loadRestaurantOnlineDataSortByRank();
		}else if (sortType==6) {
			loadRestaurantOnlineDate();
		}
		else {
			loadRestaurantOnlineDate();
		}	
    }
    private void loadMoreData()
    {
        // Only the offline nearby sort stops paging here: once the last batch was empty (count 0)
        // or the stored search range has reached 50. Sorts 0 and 5 page by begin/end instead, and
        // online lists page until an empty page, so they always go on to query.
        if (hasOfflineMap && (count == 0 || range >= 50) && sortType!=0&& sortType!=5)
        {
        	mHandler.sendEmptyMessage(NO_MORE_DATA);
            return;
        }
		CommonApplication.zorroHandler.post(new Runnable() {
		@Override
		public void run() {
				   // Admin id and download state are re-read from the map centre for each page,
				   // since the map may have moved since the first load.
				   adminId = JniMethods.GetAdminIdByMapCenter();
			       int packageId = CTopWnd.GetMapCenterPackageId();
			       boolean hasOfflineMap = DownloadMapUtils.isMapDownloaded(packageId);
			       if (hasOfflineMap) {
			    	   RecommendPOIBean[] pois;
			    	   if (sortType==0) {
			    		    pois = CTopWnd.GetRecommendPOIsByTypeSorted(15243, 1, begin, end, adminId);
			    		    begin+=(pois == null ? 0 : pois.length);
			    		    end=begin+20;
					   }else if (sortType==5) {
						    pois = CTopWnd.GetRecommendPOIsByTypeSorted(15243, 2, begin, end, adminId);
						    begin+=(pois == null ? 0 : pois.length);
						    end=begin+20;
					   }else {
					        // Nearby paging feeds the last radius back in; mPoint was filled by
					        // initData before this can run.
					        pois = CTopWnd.GetRecommendPOIsByType(15243, mPoint.x, mPoint.y, range);
					        range = CTopWnd.GetLastNearbySearchRange();
					   }
			           if (pois != null && pois.length > 0)
			           {
			               count = pois.length;
			               // The batch is stored before the message is sent, since LOAD_MORE_DATA
			               // reads it from mLoadList.
			               mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(pois));
			               mHandler.sendEmptyMessage(LOAD_MORE_DATA);
			            }else {
			            	count = 0;
				            mHandler.sendEmptyMessage(NO_MORE_DATA);
				        }
		 }else {
			// Online paging: count is reset here and updated from the total when
			// LOAD_MORE_ONLINE_DATA arrives.
			count = 0;
            loadOnlineData();
		    }
		}
		});
    }
    
    /**
     * Handler() binds to the looper of the thread that creates the fragment; every view change for
     * results goes through it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case INIT_DATA_LIST:
            	// Offline first page: the batch is sorted by sortType relative to mPoint,
            	// appended, filtered, and the filtered list is shown; an empty filter result shows
            	// the no-result text.
            	mLoadList = (List<RecommendPOIBean>) msg.obj;
            	loadingBar.setVisibility(View.GONE);
            	if (mPoint == null)
                {
                    mPoint = CTopWnd.GetPosition();
                }
            	PoiLogic.getInstance().sortRestaurant(sortType, mLoadList, mPoint);
				mAllList.addAll(mLoadList);
				mFilterList = FilterLogic.filterRestaurant(mAllList, filterBean);
				
				
				noResultView.setVisibility(View.GONE);
                mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                refreshListView.setSelection(0);
                if (mFilterList==null||mFilterList.size()<1) {
                    refreshListView.setVisibility(View.GONE);
					firstToolTipTv.setText(R.string.sNoInformation);
            		noResultView.setVisibility(View.VISIBLE);
				}else {
					refreshListView.setVisibility(View.VISIBLE);
                	noResultView.setVisibility(View.GONE);
				}    
                break;
            // Online first page: the empty-state header and footer from an earlier NO_DATA are
            // removed, then rows are appended without sorting or filtering.
            case INIT_ONLINE_DATA_LIST:
            	if (currentMapView != null)
            	 {
            	      refreshableView.removeHeaderView(currentMapView);
            	}if (noDataView != null)
               {
                 refreshableView.removeFooterView(noDataView);
                }
            	loadingBar.setVisibility(View.GONE);
            	if (mPoint == null)
                {
                    mPoint = CTopWnd.GetPosition();
                }
            	mAllList.addAll(mLoadList);
				noResultView.setVisibility(View.GONE);
                mAdapter.addDatas(mAllList, false, filterBean, mPoint);
                refreshListView.setSelection(0);
                if (mAllList==null||mAllList.size()<1) {
                    refreshListView.setVisibility(View.GONE);
					firstToolTipTv.setText(R.string.sNoInformation);
            		noResultView.setVisibility(View.VISIBLE);
				}else {
					refreshListView.setVisibility(View.VISIBLE);
                	noResultView.setVisibility(View.GONE);
					}
                // count becomes the total; e.g. a 12-row first page leaves count 12 and triggers
                // the end footer below.
                count = mAllList.size();
                // A total under one page of 20 means the server has no further rows, so paging
                // ends and the end-of-list footer is shown at once.
                if(mAllList.size()<20){
                	isScrollBottom = true;
                	addFooterView(mActivity.getString(R.string.sNoMoreData));
                }
               break;
            // The whole accumulated list is sorted again, not only the new batch, so the order
            // stays correct across pages.
            case LOAD_MORE_DATA:
            	isLoadingMore = false;
            	mAllList.addAll(mLoadList);
            	PoiLogic.getInstance().sortRestaurant(sortType, mAllList, mPoint);
                mFilterList = FilterLogic.filterRestaurant(mAllList, filterBean);
                mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                refreshListView.onRefreshComplete();
                break;
            // Online pages are appended as the server ordered them, with no local sort or filter.
            case LOAD_MORE_ONLINE_DATA:
            	isLoadingMore = false;
            	mAllList.addAll(mLoadList);
                mAdapter.addDatas(mAllList, false, filterBean, mPoint);
                refreshListView.onRefreshComplete();
                count = mAllList.size();
                break;
                
            case NO_DATA:
            	// Setting this stops scroll-triggered loading until sort(), resetData() or a centre
            	// change clears it.
            	isScrollBottom = true;
            	loadingBar.setVisibility(View.GONE);
            	refreshListView.setVisibility(View.VISIBLE);
            	// Empties the last batch and gives it to the adapter, which is how the list is
            	// cleared on no data.
            	if (mLoadList != null && mLoadList.size() > 0)
                {
                    mLoadList.clear();
                }
                mAdapter.addDatas(mLoadList, false,filterBean,mPoint);
                if (noDataView != null)
                {
                    refreshableView.removeFooterView(noDataView);
                }
                
                if (currentMapView != null)
                {
                    refreshableView.removeHeaderView(currentMapView);
                }
                // The footer is removed from both the header and the footer position, so the
                // loading text cannot remain.
                if (footerView != null)
                {
                    refreshableView.removeHeaderView(footerView);
                    refreshableView.removeFooterView(footerView);
                }
                // With an offline map only the no-result text is shown. Online, a fresh map header
                // and no-data footer are added; the ones from any earlier NO_DATA were removed
                // above, so they never pile up.
                if (hasOfflineMap) {//自己的离线地图，无数据
                	refreshListView.setVisibility(View.GONE);
    				firstToolTipTv.setText(R.string.sNoInformation);
                	noResultView.setVisibility(View.VISIBLE);
				}else {//在线地图
					noDataView = new NoDataView(mActivity);
                    TextView tipsView = noDataView.getTipTextView();
                    currentMapView = new CurrentMapView(mActivity, tipsView);
                    refreshableView.addHeaderView(currentMapView);
                    refreshableView.addFooterView(noDataView);
                    noResultView.setVisibility(View.GONE);
				}
                		
                break;
            case NO_MORE_DATA:
            	// Stops further scroll-triggered loads and replaces the loading text with the
            	// end-of-list text.
            	isScrollBottom = true;
            	addFooterView(mActivity.getString(R.string.sNoMoreData));
                refreshListView.onRefreshComplete();
                break;
            case INIT_DATA:
                count = 0;
                MPoint point = CTopWnd.GetPosition();
                // With the PAN file present the ids come straight from the native layer. Otherwise
                // they are looked up asynchronously for the current position, and the online load
                // is posted back to the handler.
                if (Tools.isPANfileExist()) {
				    adminId = JniMethods.GetAdminIdByMapCenter();
				    provinceId=JniMethods.GetProvinceIdByMapCenter();
				    loadOnlineData();
				} else {
			    Tools.getAdminId(point.x, point.y, new OnlineMapLogic.OnlineMapCallback() {	
				@Override
				public void onSuccess(Object response, boolean success) {
					Map<String, String> map =(Map<String, String>) response;
					// When the flag is not "true" the previous adminId and provinceId are kept;
					// the id values must parse as integers.
					boolean isSuccess =map.get("isSucess").equals("true");
					if (isSuccess) {
				    	   adminId = Integer.parseInt(map.get("adminId"));
				    	   provinceId = Integer.parseInt(map.get("provinceId"));
					}	
					mHandler.post(new Runnable() {		
						@Override
						public void run() {
							loadOnlineData();
						}
					});
				}	
				@Override
				public void onFailure(Exception exception, String result) {			
					// A failed id lookup still loads online, using the ids already held.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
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
     * Three cases: a centre change reloads, but only after the first load; an admin change under
     * the sorted orders reloads with a paging reset; anything else re-filters the loaded rows. A
     * non-null bean is required, and a null one is ignored.
     */
    public void filter(FilterConditionBean filterBean)
    {
        if (filterBean != null)
        {
            this.filterBean = filterBean;
            adminId = this.filterBean.getSelectAdmin()==null?0:this.filterBean.getSelectAdmin().m_nAdminId;
            if (filterBean.isCenterChange())
            {
                mPoint = filterBean.getmPoint();
                if (isLoad)
                {
                    initData(true,true,false);
                }
            }
            else if ((sortType==0||sortType==5)&&filterBean.isAdminChange())
            {
            	initData(true,false,false);
            }
            else
            {
                // This local filter only decides what to do next: with rows, sort() reloads with
                // the new bean; without rows, the no-result hint is shown.
                mFilterList = FilterLogic.filterRestaurant(mAllList, filterBean);
                if (mFilterList!= null && mFilterList.size() > 0)
                {
                    sort(sortType);
                    refreshListView.setVisibility(View.VISIBLE);
                	noResultView.setVisibility(View.GONE);
                }
                else
                {
                    // Before the first load there is nothing to hide, so the no-result view is
                    // left alone.
                    if (isLoad)
                    {
						firstToolTipTv.setText(R.string.sNoInformation);
						secondToolTipTv.setText(R.string.sTryAnotherPOI);
                		noResultView.setVisibility(View.VISIBLE);
                		refreshListView.setVisibility(View.GONE);
                        mAdapter.addDatas(mFilterList, false, filterBean,mPoint);
                    }
                }
            }
        }
    }
    
    /**
     * Both branches end with an empty list and begin at 0. The offline branch resets through
     * initData's centre-change path; the online branch clears the fields itself and leaves end as
     * it was.
     */
    public void sort(int sortType)
    {
    	isScrollBottom = false;
        isLoadingMore = false;
        if (hasOfflineMap) {
		    this.sortType=sortType;
		    initData(true,false,false);
		}else {
			mAllList.clear();
			range = 0;
			count = 0;
			begin=0;
			this.sortType=sortType;
			initData(false,true,false);
		}
    }
    public void onDestroy() {
    	super.onDestroy();
    }

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	/**
	 * Waits 500 ms and pages without checking isLoadingMore, unlike the scroll callback.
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
	 * Full reload from the first page with the current centre, filter and sort.
	 */
	public void resetData()
	{
		isScrollBottom = false;
        isLoadingMore = false;
        initData(true, false, false);
	}
	
	public void jumpToMap()
    {
        // Passes every loaded row, unfiltered, with a flag for whether the current sort is one of
        // the nearby kinds.
        MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, 15243, Constant.isNearbyKindSort(sortType), filterBean);
    }
    
    /**
     * Adopts the bean's admin and point and reloads from the first page.
     */
    public void setNearBy(FilterConditionBean filterBean)
    {
    	this.filterBean = filterBean;
        adminId = this.filterBean.getSelectAdmin()==null?0:this.filterBean.getSelectAdmin().m_nAdminId;
        mPoint = filterBean.getmPoint();
        initData(true,true,true);
    }
    /**
     * Moves the search point to the current position; the reload only happens once the first load
     * has run.
     */
    public void flushData(){
      mPoint=CTopWnd.GetPosition();
	  if (isLoad) {
	      resetData();	
	   }
    }
    
}
