/*
 * Loads recommended points of one fixed type and shows them, filtered, in a paged list. It reads
 * them from the offline map engine when the map package at the map centre is downloaded, and from
 * an online search otherwise. Each query is posted to CommonApplication.zorroHandler or sent as an
 * async online request, and each result comes back as a message to mHandler, which updates
 * mAllList, refilters it into mFilterList and hands that to the adapter. Paging state (begin, end,
 * range, count) and the flags isScrollBottom and isLoadingMore are shared by both sides. The host
 * calls filter, sort, setNearBy, resetData and flushData to reload or re-sort.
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
 * The pull-to-refresh listener is registered, but the list's pull mode is set to DISABLED in
 * onCreateView; scrolling to the last row through the adapter callback is what requests further
 * pages.
 */
public class PlayFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private AttractionFragmentActivity mActivity;
    private PullToRefreshListView  refreshListView;
    private ListView refreshableView;
	private View footerView;
    /**
     * Grows by one page per load and is cleared only by a centre reset in initData or by sort in
     * online mode. Filtering always starts from this unfiltered list.
     */
    private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();			//保存不同类型推荐点的信息
    /**
     * Holds the latest page. Offline load-more and the online callbacks write it, and the handler
     * reads it when the matching message arrives.
     */
    private List<RecommendPOIBean> mLoadList;			//每次仅加载20条数据的集合
    /**
     * Result of filtering mAllList with filterBean. This is the list that addDatas gives the
     * adapter and that a local re-sort orders in place.
     */
    private List<RecommendPOIBean> mFilterList;			//经过过滤后的数据集合
    private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
    /**
     * Offset of the next page. Sorted offline queries use it with end, and online requests use it
     * with a fixed page size of 20.
     */
    private int begin = 0;		//请求数据开始的位置
    /**
     * Exclusive upper bound for sorted offline queries, kept at begin + 20 after each page.
     */
    private int end = 20;		//请求数据结束的位置
    private String footerTag = "footerview";
    /**
     * Values 0 and 5 select the paged sorted queries; any other value selects the offline nearby
     * search or the online distance search.
     */
    private int sortType;		//排序类型

    /**
     * The adapter calls this when the list reaches its last row; it shows the loading footer and
     * requests the next page.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            // Stops a second load from starting while one is still pending, and stops any load
            // once the end was reached. isLoadingMore is cleared when a load-more page arrives
            // or an online one fails, and both by sort, resetData or a centre change.
            if (!isLoadingMore && !isScrollBottom) {
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.loading));
                loadMoreData();
            }
        }
    };

    /**
     * Set once a source reports no more rows, so the scroll callback stops asking for pages.
     */
    private boolean isScrollBottom = false;
    private boolean isLoadingMore = false;				//是否为底部加载更多数据
    private NoDataView noDataView;
    private CurrentMapView currentMapView;
    private boolean hasOfflineMap = false;				//是否有离线地图
	private TicketAdapter mAdapter;
	private FilterConditionBean filterBean;
	private MPoint mPoint;
	private View noResultView;
	private TextView firstToolTipTv;
	private TextView secondToolTipTv;
	private ProgressBar loadingBar;
	private boolean isLoad;				//记录是否已经加载过数据
	/**
	 * For the offline nearby search, this is the radius of the last search, read back from the
	 * engine and passed into the next one. Load-more stops once it reaches 50. Each online loader
	 * sets it to 50*1000 and sends that as the search radius.
	 */
	private float range;				//用于加载数据距中心点的距离
	private int provinceId;
	private int adminId;
 	/**
 	 * Offline, this is the size of the last page, and 0 ends nearby paging. Online, the handler
 	 * sets it to the total in mAllList.
 	 */
 	private int count;                    //请求或加载后返回的数据个数
	/**
	 * Every offline and online query uses this type; review and rank searches first convert it
	 * with POITYPE.MatchTouristType2GuideType.
	 */
	private final int types = 15245;	//当前景点的典型消费类型

	private boolean isResetSort = false;			//是否是更新排序类型
	private boolean isResetNearBy = false;			//是否是更新附近距离

	/**
	 * Read once when the fragment is created and sent with every online request.
	 */
	private int requestLanguage = CommonTools.getRequestLanguage();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	 // The host activity must be an AttractionFragmentActivity, or this cast throws.
    	 mActivity = (AttractionFragmentActivity) this.getActivity();
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_ticket_view, container, false);
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
        // Inflated once and reused; the tag lets addFooterView tell whether it is already in the
        // list.
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        // Setting even a null click listener marks the footer clickable, so taps on it are taken
        // by the footer view itself.
        footerView.setOnClickListener(null);
        refreshableView = refreshListView.getRefreshableView();
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnRefreshListener(this);
        noResultView = view.findViewById(R.id.no_result_view);
		firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
		// The fragment needs a "filterBean" argument; without arguments or that key the next line
		// throws.
		filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
		mPoint = filterBean.getmPoint();
		// 0 means no admin area is selected, and the sorted offline queries receive it as is.
		adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;

        mAdapter = new TicketAdapter(mActivity, mAdapterList, filterBean, types, getString(R.string.sPlay));
		mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        refreshListView.setAdapter(mAdapter);
		loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        
        return view;
    }

    /**
     * Looks up the footer by its tag among the list's views and adds it only when it is not found.
     * A null text keeps the footer's current label.
     */
    private void addFooterView(String text) {
        View footerview = refreshableView.findViewWithTag(footerTag);
        if(footerview == null) {
            refreshableView.addFooterView(footerView);
        }
        TextView footerTextView = (TextView)footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if(text != null) {
            footerTextView.setText(text);
        }
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Loads lazily the first time the page becomes visible. isVisible() requires the view to
		// exist, so a hint that arrives before onCreateView is handled in onActivityCreated
		// instead.
		if(!isLoad && isVisibleToUser && isVisible()) {
			initData(false, false, false);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Covers a fragment that is already the visible page when its view is created.
		if(!isLoad && getUserVisibleHint()) {
			initData(false, false, false);
		}
	}

	/**
	 * 初始化数据，获取经过过滤器筛选后的数所有符合条件的数据
	 * @param isCenterChange 中心是否已经改变
	 * @param isResetSort 是否要重置排序类型
	 */
	private void initData(final boolean isCenterChange, final boolean isResetSort, final boolean isResetNearBy) {
		this.isResetNearBy = isResetNearBy;
		this.isResetSort = isResetSort;
		// The loading bar replaces both the list and the no-result view until a handler message
		// decides what to show.
		loadingBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.GONE);
		// Set before any data arrives, so the visibility callbacks cannot start a second first
		// load.
		isLoad = true;
		// A new centre makes the old pages and offsets meaningless. Without this reset, new rows
		// would be appended to the old list and fetched from the old offset.
		if(isCenterChange) {
			isScrollBottom = false;
			isLoadingMore = false;
			mAllList.clear();
			range = 0;
			count = 0;
			begin = 0;
			end = 20;
		}
		// The engine calls run on zorroHandler's thread and write begin, end, range and count
		// there. UI work is sent back to mHandler.
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				int currentPackageId = CTopWnd.GetMapCenterPackageId();
				// Decides the source for this load and for every later loadMoreData until the next
				// initData.
				hasOfflineMap = DownloadMapUtils.isMapDownloaded(currentPackageId);
				if(hasOfflineMap) {
					if(mPoint == null) {
						mPoint = CTopWnd.GetPosition();
					}
                    RecommendPOIBean[] recommendPOIBeans;
                    // Sorted modes fetch the window [begin, end) from the engine; order mode 1
                    // goes with sortType 0 and mode 2 with sortType 5.
                    if(sortType == 0) {
                        recommendPOIBeans = CTopWnd.GetRecommendPOIsByTypeSorted(types, 1, begin, end, adminId);
                        // Advances by what was returned. For example, begin 0 with 20 rows gives
                        // begin 20 and end 40, and 13 rows gives begin 13 and end 33.
                        begin += recommendPOIBeans == null ? 0 : recommendPOIBeans.length;
                        end = begin + 20;
                    }else if(sortType == 5) {//排序方式：0:Review排序 5:Ranking排序
                        recommendPOIBeans = CTopWnd.GetRecommendPOIsByTypeSorted(types, 2, begin, end, adminId);
                        begin += recommendPOIBeans == null ? 0 : recommendPOIBeans.length;
                        end = begin + 20;
                    }else {
                        // Nearby mode searches around mPoint, starting from the stored range, and
                        // reads back the radius the engine actually used.
                        recommendPOIBeans = CTopWnd.GetRecommendPOIsByType(types, mPoint.x, mPoint.y, range);
                        range = CTopWnd.GetLastNearbySearchRange();
                    }

					if(recommendPOIBeans != null && recommendPOIBeans.length > 0) {
				     	count = recommendPOIBeans.length;

						// The native array is copied into a growable list, because the handler
						// sorts it and NO_DATA clears it. It is handed over in the message, as a
						// later lookup may already have set mLoadList again.
						mHandler.obtainMessage(INIT_DATA_LIST, new ArrayList<>(Arrays.asList(recommendPOIBeans))).sendToTarget();
					} else {
						// An empty first page leads to NO_DATA, which in offline mode shows the
						// no-result view.
						count = 0;
						mHandler.sendEmptyMessage(NO_DATA);
					}
				} else {
					// With no offline map the handler must first resolve the admin and province
					// ids that the online searches use.
					mHandler.sendEmptyMessage(INIT_DATA);
				}
			}
		});
	}

	/**
	 * Chooses the online search for the current sort: review and rank use provinceId, and every
	 * other sort type, 6 included, uses the distance search around mPoint.
	 */
	private void loadOnlineData(){
        if(sortType == 0){
            loadAttractionOnlineDataSortByReview("" + POITYPE.MatchTouristType2GuideType(types));
        }else if(sortType == 5){
            loadAttractionOnlineDataSortByRank("" + POITYPE.MatchTouristType2GuideType(types));
        }else if(sortType == 6){
            loadAttractionOnlineDate(types + "");
        }else{
            loadAttractionOnlineDate(types + "");
        }
    }

	/**加载更多数据*/
	private void loadMoreData() {
		// Follows the same split as initData. hasOfflineMap is the value left by the last
		// initData, and the online branch needs begin to be past the first page.
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				if(hasOfflineMap) {
					// Nearby paging ends when the last search returned nothing (count 0) or the
					// radius has reached 50. Sorted modes keep asking until a page comes back
					// empty.
					if((count == 0 || range >= 50) && sortType != 0 && sortType != 5) {
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					} else {
						RecommendPOIBean[] recommendPOIBeans;
						if(sortType == 0) {
							recommendPOIBeans = CTopWnd.GetRecommendPOIsByTypeSorted(types, 1, begin, end, adminId);
							begin += recommendPOIBeans == null ? 0 : recommendPOIBeans.length;
							end = begin + 20;
						}else if(sortType == 5) {//排序方式：0:Review排序 5:Ranking排序
							recommendPOIBeans = CTopWnd.GetRecommendPOIsByTypeSorted(types, 2, begin, end, adminId);
							begin += recommendPOIBeans == null ? 0 : recommendPOIBeans.length;
							end = begin + 20;
						}else {
							recommendPOIBeans = CTopWnd.GetRecommendPOIsByType(types, mPoint.x, mPoint.y, range);
							range = CTopWnd.GetLastNearbySearchRange();
						}

						if(recommendPOIBeans != null && recommendPOIBeans.length > 0) {
					     	count = recommendPOIBeans.length;

							// Unlike the first page, this page is passed through the shared field,
							// and LOAD_MORE_DATA reads it back when handled.
							mLoadList = new ArrayList<>(Arrays.asList(recommendPOIBeans));
					    	mHandler.sendEmptyMessage(LOAD_MORE_DATA);
						} else {
							count = 0;
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
					}
				} else {
					// The online loaders choose their message by begin, so after a first page they
					// send a load-more or no-more-data message.
					loadOnlineData();
				}
			}
		});
	}

    /**加载在线数据(按距离排序)*/
    private void loadAttractionOnlineDate(String type){
        // The online search radius; it is also stored in range.
        range = 50*1000;
        // The online search takes latitude and longitude, so the Mercator point is converted. It
        // falls back to the current position when no centre was given.
        mlatlngPoing = MathLib.Mercat2LatLon(mPoint != null ? mPoint : CTopWnd.GetPosition());
        // Requests 20 rows from offset begin. The callback chooses first-page or next-page
        // messages by whether begin is still 0.
        OnlineMapLogic.getInstance().asyncSearchByRecommAround(type,mlatlngPoing.dlat, mlatlngPoing.dlng, range,begin,20,requestLanguage, new OnlineMapLogic.OnlineMapCallback() {

            @Override
            public void onSuccess(Object response, boolean isSuccess) {
                // On every error path, begin 0 means the first page failed (NO_DATA) and any other
                // offset means the list simply ends (NO_MORE_DATA).
                if(isSuccess){
                    if(response != null && response instanceof BasePoiSearcBean){
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) response;
                        if(basePoiSearcBean.getObj() != null && basePoiSearcBean.getObj() instanceof OnlineObjBean){
                            OnlineObjBean onlineObjBean = (OnlineObjBean) basePoiSearcBean.getObj();
                            List<PoiBean> poilist = onlineObjBean.getPoilist();
                            List<Object> guidelist = onlineObjBean.getGuidelist();
                            // Converts the admin, POI and guide lists of the response into
                            // recommendation beans. The distance search passes true here, and the
                            // two sorted searches pass false.
                            mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist, true);
                            if(mLoadList != null && mLoadList.size()>0){
                                //加载的为第一页数据
                                if(begin == 0) {
                                    mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                }else{//加载二页以上数据
                                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
                                }
                            }else{//没有数据
                                if(begin == 0){//第一页请求没有数据
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else{//没有下一页数据
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        }else{//返回参数有问题
                            if(begin == 0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else{
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                        // Runs after the message is sent; the handler does not read begin. For
                        // example, 20 rows parsed at begin 0 make the next request start at 20.
                        begin += mLoadList == null ? 0 :mLoadList.size();
                    }else{//返回参数有问题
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

            // A failure on the first page shows the no-data view; on a later page it releases
            // the loading flag, so paging can try again, and sets the footer to "Loading failed".
            @Override
            public void onFailure(Exception error, String msg) {
                Debuglog.i("!!@@", "response onFailure-->" + msg);
                if(begin == 0){
                    mHandler.sendEmptyMessage(NO_DATA);
                }else{
                    mHandler.post(new Runnable(){
                        @Override
                        public void run(){
                            isLoadingMore = false;
                            addFooterView(mActivity.getString(R.string.sLoadFailed));
                            refreshListView.onRefreshComplete();
                        }
                    });
                }
            }
        });
    }

    /**加载在线数据(按评分排序)*/
    private void loadAttractionOnlineDataSortByReview(String type){
        // Sorted by review across the province stored in provinceId, which INIT_DATA fills before
        // the first online load.
        range = 50*1000;
        OnlineMapLogic.getInstance().asyncSearchSortByReview(type, provinceId, begin, 20, true, requestLanguage,new OnlineMapLogic.OnlineMapCallback() {

            @Override
            public void onSuccess(Object response, boolean isSuccess) {
                if(isSuccess){
                    Debuglog.i("!!@@", "response"+response);
                    if(response != null && response instanceof BasePoiSearcBean){
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) response;
                        if(basePoiSearcBean.getObj() != null && basePoiSearcBean.getObj() instanceof OnlineObjBean){
                            OnlineObjBean onlineObjBean = (OnlineObjBean) basePoiSearcBean.getObj();
                            List<PoiBean> poilist = onlineObjBean.getPoilist();
                            List<Object> guidelist = onlineObjBean.getGuidelist();
                            mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist, false);
                            if(mLoadList != null && mLoadList.size()>0){
                                //加载的为第一页数据
                                if(begin == 0) {
                                    mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                }else{//加载二页以上数据
                                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
                                }
                            }else{//没有数据
                                if(begin == 0){//第一页请求没有数据
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else{//没有下一页数据
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        }else{//返回参数有问题
                            if(begin == 0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else{
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                        // Moves the offset past this page, as the distance search does.
                        begin += mLoadList != null ? mLoadList.size(): 0;
                    }else{//返回参数有问题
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
            public void onFailure(Exception error, String msg) {
                // Failure handling matches the distance search: the first page shows no data, and
                // a later page releases the loading flag and shows the failure footer.
                Debuglog.i("!!@@", "response onFailure-->" + msg);
                if(begin == 0){
                    mHandler.sendEmptyMessage(NO_DATA);
                }else{
                    mHandler.post(new Runnable(){
                        @Override
                        public void run(){
                            isLoadingMore = false;
                            addFooterView(mActivity.getString(R.string.sLoadFailed));
                            refreshListView.onRefreshComplete();
                        }
                    });
                }
            }
        });
    }

    /**加载在线数据(按重要性排序)*/
    private void loadAttractionOnlineDataSortByRank(String type){
        range = 50*1000;
        // Same paging and messages as the review search, but ordered by rank.
        OnlineMapLogic.getInstance().asyncSearchSortByRank(type, provinceId, begin, 20, true, requestLanguage,new OnlineMapLogic.OnlineMapCallback() {

            @Override
            public void onSuccess(Object response, boolean isSuccess) {
                if(isSuccess){
                    Debuglog.i("!!@@", "response"+response);
                    if(response != null && response instanceof BasePoiSearcBean){
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) response;
                        if(basePoiSearcBean.getObj() != null && basePoiSearcBean.getObj() instanceof OnlineObjBean){
                            OnlineObjBean onlineObjBean = (OnlineObjBean) basePoiSearcBean.getObj();
                            List<PoiBean> poilist = onlineObjBean.getPoilist();
                            List<Object> guidelist = onlineObjBean.getGuidelist();
                            mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist, false);
                            if(mLoadList != null && mLoadList.size()>0){
                                //加载的为第一页数据
                                if(begin == 0) {
                                    mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                }else{//加载二页以上数据
                                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
                                }
                            }else{//没有数据
                                if(begin == 0){//第一页请求没有数据
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else{//没有下一页数据
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        }else{//返回参数有问题
                            if(begin == 0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else{
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                        // Moves the offset past this page so the next rank request continues after
                        // it.
                        begin += mLoadList != null ? mLoadList.size():0;
                    }else{//返回参数有问题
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
            public void onFailure(Exception error, String msg) {
                // Same failure handling as the other two online searches.
                Debuglog.i("!!@@", "response onFailure-->" + msg);
                if(begin == 0){
                    mHandler.sendEmptyMessage(NO_DATA);
                }else{
                    mHandler.post(new Runnable(){
                        @Override
                        public void run(){
                            isLoadingMore = false;
                            addFooterView(mActivity.getString(R.string.sLoadFailed));
                            refreshListView.onRefreshComplete();
                        }
                    });
                }
            }
        });
    }


	/**当前位置的经纬度*/
    private LatLngPoint mlatlngPoing = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
	/**
	 * Message codes sent by the loaders and handled by mHandler. INIT_DATA_LIST carries its page
	 * in msg.obj; every other code reads shared fields.
	 */
	private final int INIT_DATA_LIST = 1;				//初始化数据
	private final int INIT_ONLINE_DATA_LIST = 5;			//初始化在线数据
	private final int NO_DATA = 2;						//首次加载就没有数据
	private final int LOAD_MORE_DATA = 3;				//加载更多数据（离线）
	private final int NO_MORE_DATA = 4;					//没有可以加载的了
	private final int LOAD_MORE_ONLINE_DATA = 6;				//加载更多数据（在线）
	private final int INIT_DATA = 7;					//加载在线数据


	/**
	 * A no-argument Handler is bound to the looper of the thread that creates the fragment. All
	 * list, adapter and view changes happen in this handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case INIT_DATA_LIST:
				{
					// Takes the page carried by the message, not the shared field, and keeps it in
					// mLoadList.
					mLoadList = (List<RecommendPOIBean>) msg.obj;
					loadingBar.setVisibility(View.GONE);
			    	if(mPoint == null) {
						mPoint = CTopWnd.GetPosition();
			    	}
					// Only the new page is sorted here, around mPoint by the current sort type,
					// before it joins mAllList.
					PoiLogic.getInstance().sortAttraction(sortType, mLoadList, mPoint);
			    	mAllList.addAll(mLoadList);
					// Offline results go through the filter, as online ones do.
					mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
					noResultView.setVisibility(View.GONE);
					// The adapter always receives the filtered whole list, not just the new page.
					mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
					refreshListView.setSelection(0);
					// Rows that exist but all fail the filter still lead to the no-result view.
					if(mFilterList == null || mFilterList.size() < 1) {
						refreshListView.setVisibility(View.GONE);
						firstToolTipTv.setText(R.string.sNoInformation);
						noResultView.setVisibility(View.VISIBLE);
					} else {
						refreshListView.setVisibility(View.VISIBLE);
						noResultView.setVisibility(View.GONE);

					}
			    	break;
				}
				case INIT_ONLINE_DATA_LIST:
				{
					// Removes the no-data header and footer that an earlier online NO_DATA may
					// have added.
					if(currentMapView != null) {
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    if(noDataView != null) {
                        refreshableView.removeFooterView(noDataView);
                    }
					loadingBar.setVisibility(View.GONE);
					if(mPoint == null) {
						mPoint = CTopWnd.GetPosition();
					}
					// Reads the page that the online callback stored in mLoadList just before
					// sending this message.
					mAllList.addAll(mLoadList);
					mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
					noResultView.setVisibility(View.GONE);
					mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
					refreshListView.setSelection(0);
					if(mFilterList == null || mFilterList.size() < 1) {
						refreshListView.setVisibility(View.GONE);
						firstToolTipTv.setText(R.string.sNoInformation);
						noResultView.setVisibility(View.VISIBLE);
					} else {
						refreshListView.setVisibility(View.VISIBLE);
						noResultView.setVisibility(View.GONE);

					}
					// Online, count is the total loaded so far, not the size of the last page.
					count = mAllList.size();
                    // A first online page with fewer than 20 items means there is no next page, so
                    // paging ends and the end footer is shown at once.
                    if(mAllList.size() < 20){
                        isScrollBottom = true;
                        addFooterView(mActivity.getString(R.string.sNoMoreData));
                    }
					break;
				}
				case NO_DATA:
				{
					// Blocks further scroll-triggered loads until sort, resetData or a centre
					// change clears the flag.
					isScrollBottom = true;
					loadingBar.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);

					// Empties the last page so the adapter is handed an empty list.
					if(mLoadList != null && mLoadList.size() > 0) {
						mLoadList.clear();
					}
					mAdapter.addDatas(mLoadList,false,filterBean,mPoint);
                    if(noDataView != null){
                        refreshableView.removeFooterView(noDataView);
                    }
                    if(currentMapView != null){
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    // The shared footer is removed both as a header and as a footer, so no loading
                    // or end label stays behind.
                    if(footerView != null){
                        refreshableView.removeHeaderView(footerView);
                        refreshableView.removeFooterView(footerView);
                    }
					// Online with no data, the no-data message and the current-map header are
					// shown inside the list. Offline, the list is hidden behind the no-result
					// view.
					if(!hasOfflineMap) {
						noDataView = new NoDataView(mActivity);
						TextView tipTextView = noDataView.getTipTextView();
						currentMapView = new CurrentMapView(mActivity, tipTextView);
						refreshableView.addHeaderView(currentMapView);
						refreshableView.addFooterView(noDataView);
						noResultView.setVisibility(View.GONE);
					}else{
						refreshListView.setVisibility(View.GONE);
						firstToolTipTv.setText(R.string.sNoInformation);
						noResultView.setVisibility(View.VISIBLE);
					}
					break;
				}
				case LOAD_MORE_DATA:
				{
					// Releases the load-more guard so the next scroll to the end can request
					// another page.
					isLoadingMore = false;
					mAllList.addAll(mLoadList);
					// Unlike the first page, the whole accumulated list is re-sorted, so new rows
					// are merged into the order.
					PoiLogic.getInstance().sortAttraction(sortType, mAllList, mPoint);
		    		mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
					mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
					refreshListView.onRefreshComplete();
					break;
				}
				case LOAD_MORE_ONLINE_DATA:
				{
					isLoadingMore = false;
					mAllList.addAll(mLoadList);
					mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
					mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
					refreshListView.onRefreshComplete();
					// Keeps count as the online total, as the first online page does.
					count = mAllList.size();
					break;
				}
				case NO_MORE_DATA:
				{
					// Ends paging; only sort, resetData or a centre change clears this flag.
					isScrollBottom = true;
					addFooterView(mActivity.getString(R.string.sNoMoreData));
					refreshListView.onRefreshComplete();
					break;
				}
				case INIT_DATA:
				{
					MPoint point = CTopWnd.GetPosition();
					// When the local file checked by Tools.isPANfileExist exists, the ids come
					// from the engine at the map centre. Otherwise they come from an online lookup
					// by the current position.
					if(Tools.isPANfileExist()){
						adminId = JniMethods.GetAdminIdByMapCenter();
						provinceId = JniMethods.GetProvinceIdByMapCenter();
						count = 0;
                        //加载在线数据
                        loadOnlineData();
					}else{
						// The lookup answers with a string map. If "isSucess" is not "true", the
						// previous adminId and provinceId stay and the online search still runs
						// with them.
						Tools.getAdminId(point.x,point.y,new OnlineMapLogic.OnlineMapCallback(){

							@Override
							public void onSuccess(Object response, boolean isSuccess) {
								Map<String,String> datamap = (Map<String, String>)response;
								if(datamap.get("isSucess").equals("true")){
									adminId = Integer.parseInt(datamap.get("adminId"));
									provinceId = Integer.parseInt(datamap.get("provinceId"));
								}
								// Sent back to mHandler so the online search starts from the
								// handler's thread.
								mHandler.post(new Runnable() {
									public void run() {
										count = 0;
										//加载在线数据
										loadOnlineData();
									};
								});
							}

							@Override
							public void onFailure(Exception error, String msg) {
								// A failed lookup does not stop the list; it searches with
								// whatever ids are already stored.
								mHandler.post(new Runnable() {
									public void run() {
										count = 0;
										loadOnlineData();
									};
								});
							}

						});
					}
					break;
				}
			}
		}
	};

	/**过滤后通知界面进行数据刷新*/
    public void filter(FilterConditionBean filterConditionBean) {
    	// A null condition is ignored, and the current list stays as it is.
    	if(filterConditionBean != null) {
	    	this.filterBean = filterConditionBean;
			adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
			// The new centre is always taken. The list is reloaded only if it was loaded before;
			// otherwise the first visible load uses the new point.
			if(filterConditionBean.isCenterChange()) {
				mPoint = filterConditionBean.getmPoint();
				if(isLoad) {
					initData(true, true, false);
				}
			} else if((sortType == 0 || sortType == 5) && filterBean.isAdminChange()) {
				initData(true, false, false);
			} else {
				// Any other change is applied locally by refiltering the rows already loaded.
				mFilterList = FilterLogic.filterTicket(mAllList, filterConditionBean);
				if(mFilterList!= null && mFilterList.size() > 0) {
					// Calling sort with the unchanged type re-sorts mFilterList in place when
					// offline. Online, it clears everything and reloads from the first page.
					sort(sortType);
					refreshListView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
				}else{
					// Before the first load, no empty state is shown.
					if(isLoad) {
						firstToolTipTv.setText(R.string.sNoInformation);
						secondToolTipTv.setText(R.string.sTryAnotherPOI);
						noResultView.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
						mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
					}
				}
			}
    	}
	}
	/**
	 * Switching between 0 and 5, or between the sorted group and the nearby group, changes the
	 * offline query, so the list is reloaded. For example, 0 to 5 reloads, while 0 to 0, or one
	 * nearby type to another, only re-sorts mFilterList.
	 */
	public void sort(int sortType) {
		// Both paging flags are cleared first, so the reloaded or re-sorted list can page again.
		isScrollBottom = false;
		isLoadingMore = false;
		if(hasOfflineMap) {
			if((this.sortType == 0 && sortType == 5) || (this.sortType == 5 && sortType == 0) ||
					((this.sortType == 0 || this.sortType == 5) && sortType != 0 && sortType != 5) ||
					((sortType == 0 || sortType == 5) && (this.sortType != 0 && this.sortType != 5))) {
				this.sortType = sortType;

				initData(true, false, false);
			} else {
				this.sortType = sortType;

				if(mFilterList != null && mFilterList.size() > 0) {
					if(mPoint == null) {
						mPoint = CTopWnd.GetPosition();
					}
					PoiLogic.getInstance().sortAttraction(this.sortType, mFilterList, mPoint);
					mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
					refreshListView.setSelection(0);
				}
			}
		} else {
			// Online pages come from the server already in order, so any sort change restarts
			// paging from offset 0.
			mAllList.clear();
			range = 0;
			count = 0;
			begin = 0;
			end = 20;
			this.sortType = sortType;

			// The centre flag is false because the paging state was just reset here.
			initData(false, true, false);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}


	/**
	 * Requests the next page 500 ms later on mHandler. This path does not check isLoadingMore or
	 * isScrollBottom, as the scroll callback does.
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
	 * Reloads from scratch: paging flags here, and offsets and the accumulated list through
	 * initData's centre-change branch.
	 */
	public void resetData() {
		isScrollBottom = false;
		isLoadingMore = false;
		initData(true, false, false);
	}

	public void jumpToMap() {
		// The map receives the unfiltered accumulated list together with filterBean, and whether
		// the current sort is a nearby kind.
		MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, types, Constant.isNearbyKindSort(sortType), filterBean);                
	}

	/**
	 * Takes the new condition's centre and admin and reloads from the first page with the nearby
	 * flag set.
	 */
	public void setNearBy(FilterConditionBean filterConditionBean) {
		this.filterBean = filterConditionBean;
		adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
		mPoint =filterBean.getmPoint();
		initData(true, true, true);
	}

	public void flushData() {
		// Re-centres on the current position. The list is reloaded only if it had been loaded
		// before; otherwise the first visible load will use this point.
		mPoint = CTopWnd.GetPosition();
		if(isLoad) {
			resetData();
		}
	}

}
