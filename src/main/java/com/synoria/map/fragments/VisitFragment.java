package com.synoria.map.fragments;

import android.app.Activity;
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
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.common.jnibean.MPoint;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.PoiPriceBean;
import com.synoria.map.HotelFragmentActivity;
import com.synoria.map.adapters.TicketAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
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
 * Pull-to-refresh callbacks arrive through OnRefreshListener2, but initView disables both pull
 * modes, so paging is normally driven by the adapter's scroll callback instead.
 */
public class VisitFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	//list
	private List<RecommendPOIBean> mAllList = new ArrayList<>();
	/**
	 * Holds only the newest batch; it is reassigned, not appended to. mAllList accumulates every
	 * batch since the last reset and is the list that filtering and jumpToMap read.
	 */
	private List<RecommendPOIBean> mLoadList = new ArrayList<>();
	/**
	 * Recomputed from the whole of mAllList on each merge, so a filter change applies to old and
	 * new rows alike; this is the list the adapter receives.
	 */
	private List<RecommendPOIBean> mFilterList;
	/**
	 * Handed to the TicketAdapter constructor; later updates go through addDatas rather than
	 * through this list.
	 */
	private List<RecommendPOIBean> mAdapterList = new ArrayList<>();

	//对接 nearby起始值
	private int begin = 0;
	/**
	 * With begin, the window for the ordered offline queries and the offset for online pages.
	 * After a batch, begin grows by its length and end becomes begin + 20: a first batch of 20
	 * gives begin 20 and end 40, and a batch of 7 gives begin 7 and end 27.
	 */
	private int end = 20;
	//加载更多
	private int count;  //加载更多数据时候数据个数辨别标识
	/**
	 * Used only by the distance-ordered offline search. It is passed in and then replaced by
	 * CTopWnd.GetLastNearbySearchRange; loadMoreData stops once it reaches 50. The online
	 * around-search sets it to 50000. count holds the last offline batch size, or the mAllList
	 * size after online merges.
	 */
	private float range;   //加载更多时候用到的范围
	private View footerView;
	private String footerTag = "footerview";

	//屏幕刷新部件
	private PullToRefreshListView refreshListView;
	/**
	 * The inner ListView that receives the footer, the CurrentMapView header and the NoDataView
	 * footer.
	 */
	private ListView refreshableView;

	/**
	 * Set in getArgumentData, so it stays null when the fragment has no arguments bundle; initView
	 * and the footer texts depend on it.
	 */
	private Activity mActivity;

	private TicketAdapter mAdapter;
	// 是否是todo列表
	private boolean isTodo = false;
	//请求 todo /attraction类型
	private int types;
	//parent acvitity -->hotel
	private int hotelType;
	//hotel type name
	private String typeName = "";
	/**
	 * Starts as the same code the nearby attraction query uses, then is replaced by setRecomType
	 * from the "nRecomType" argument. It reaches TicketAdapter and jumpToMap.
	 */
	private int recomType = 15241;
	/**
	 * The adapter calls this when the last row is reached. The two flags allow only one page
	 * request in flight and none after the end has been reported.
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
	/**
	 * Set by NO_DATA, NO_MORE_DATA and a short first online page. Cleared by sort, resetData and
	 * initData with a centre change.
	 */
	private boolean isScrollBottom = false;
	/**
	 * Cleared when LOAD_MORE_DATA or LOAD_MORE_ONLINE_DATA arrives, or when an online page fails.
	 * NO_MORE_DATA leaves it set, but isScrollBottom then blocks the callback anyway.
	 */
	private boolean isLoadingMore = false;
	
	//when nearby search no result,show the following view..(currentMapView and noDataView)
	private CurrentMapView currentMapView;
	/**
	 * Created fresh by NO_DATA when there is no offline map. They are removed from the list again
	 * by the next NO_DATA or INIT_ONLINE_DATA_LIST, so they never stack.
	 */
	private NoDataView noDataView;
	private TextView firstToolTipTv;
	private TextView secondToolTipTv;
	/**
	 * The empty-state view from the layout, shown in place of refreshListView.
	 */
	private View noResultView;
	
	//loadingBar
	private ProgressBar loadingBar;
	
	private String hotelName = "";
	/**
	 * The centre for nearby queries, taken from filterBean. Each loader and handler falls back to
	 * CTopWnd.GetPosition when it is null.
	 */
	private MPoint mPoint;
	//是否是酒店
	private boolean isHotel = false;
	//是否有离线地图
	private boolean hasOfflineMap = false;
	//是否已经请求过数据
	private boolean isLoad;
	private boolean isResetSort = false;
	private boolean isResetNearBy = false;

	private FilterConditionBean filterBean;
	
	private int provinceId;
	/**
	 * adminId scopes the ordered offline queries and is 0 when no admin is selected. provinceId
	 * scopes the online review and rank queries; it keeps its last value if the INIT_DATA lookup
	 * fails.
	 */
	private int adminId;

	/**
	 * 搜索语言类型
	 */
	private int requestLanguage;

	private int todoType = 15250;
	/**
	 * A latitude/longitude copy of a Mercator position. It is computed once when the fragment is
	 * constructed and again before every around-search.
	 */
	private LatLngPoint mlatlngPoing = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
	
	private final int INIT_DATA_LIST = 1;
	private final int INIT_ONLINE_DATA_LIST = 5;
	private final int NO_DATA = 2;
	private final int LOAD_MORE_DATA = 3;
	private final int NO_MORE_DATA = 4;
	private final int LOAD_MORE_ONLINE_DATA = 6;
	/**
	 * Starts the online path on the main thread, where the admin and province ids are resolved
	 * before loadOnlineData runs.
	 */
	private final int INIT_DATA = 7;
	/**
	 * All view updates happen here. Worker-thread loaders and online callbacks only post message
	 * codes, and they leave their result in mLoadList first. The offline first batch travels in
	 * its INIT_DATA_LIST message instead.
	 */
	private Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INIT_DATA_LIST:
					// For the offline first page, the batch arrives in msg.obj, a fresh ArrayList
					// built by the loader.
					mLoadList = (List<RecommendPOIBean>) msg.obj;
					loadingBar.setVisibility(View.GONE);
					if (mPoint == null) {
						mPoint = CTopWnd.GetPosition();
					}
					// Only the new batch is sorted before appending here, whereas LOAD_MORE_DATA
					// re-sorts the whole of mAllList.
					PoiLogic.getInstance().sortAttraction(sortType, mLoadList, mPoint);
					Debuglog.i("@@##","init Data List-->"+mLoadList.size());

					mAllList.addAll(mLoadList);
					//过滤掉不符合条件的
					mFilterList = FilterLogic.filterTicket(mAllList,filterBean);

					noResultView.setVisibility(View.GONE);
					// Each getPrice call queues a lookup at the front of zorroHandler and writes
					// price, unit and coupon into the bean in place. The adapter may receive the
					// rows before those fields are filled.
					for(int i = 0;i<mFilterList.size();i++)
						getPrice(mFilterList.get(i));
					mAdapter.addDatas(mFilterList,false,filterBean, mPoint);
					refreshListView.setSelection(0);

					// An empty filter result hides the list and shows noResultView with the
					// no-information text.
					if (mFilterList == null || mFilterList.size() < 1) {
						refreshListView.setVisibility(View.GONE);
						firstToolTipTv.setText(R.string.sNoInformation);
						noResultView.setVisibility(View.VISIBLE);
					}else{
						refreshListView.setVisibility(View.VISIBLE);
						noResultView.setVisibility(View.GONE);
					}

					if(mFilterList.size() > 10 ){
						mAdapter.setCallback(callback);
					}
					break;
				case NO_DATA:
					// Setting this stops the scroll callback from asking for more pages until
					// sort(), resetData() or a centre change clears it.
					isScrollBottom = true;
					loadingBar.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);

					// The emptied batch is handed to the adapter, so it receives an empty list for
					// this load.
					if (mLoadList != null && mLoadList.size()  > 0) {
						mLoadList.clear();
					}
					mAdapter.addDatas(mLoadList,false,filterBean, mPoint);

					//没有数据显示 noDataView
					if(noDataView != null){
						// The old empty-state views and the loading footer are detached first, so
						// repeated NO_DATA messages never add a second header or footer.
						// footerView is removed both as a header and as a footer.
						refreshableView.removeFooterView(noDataView);
					}
					if(currentMapView != null){
						refreshableView.removeHeaderView(currentMapView);
					}
					if(footerView != null){
						refreshableView.removeHeaderView((footerView));
						refreshableView.removeFooterView(footerView);
					}
					// With an offline map, the layout's noResultView is enough. Without one, a new
					// CurrentMapView header is given the NoDataView's tip text view, and both are
					// attached to the list.
					if(hasOfflineMap){
						refreshListView.setVisibility(View.GONE);
						firstToolTipTv.setText(R.string.sNoInformation);
						noResultView.setVisibility(View.VISIBLE);
					}else {
						noDataView = new NoDataView(mActivity);
						TextView tipTextView = noDataView.getTipTextView();
						currentMapView = new CurrentMapView(mActivity, tipTextView);
						refreshableView.addHeaderView((currentMapView));
						refreshableView.addFooterView(noDataView);
						noResultView.setVisibility(View.GONE);
					}
					break;
				// An offline page merge: the whole list is re-sorted around mPoint, refiltered,
				// and prices are requested for every visible row again.
				case LOAD_MORE_DATA:
					isLoadingMore = false;
					mAllList.addAll(mLoadList);
					PoiLogic.getInstance().sortAttraction(sortType, mAllList, mPoint);
					mFilterList = FilterLogic.filterTicket(mAllList,filterBean);
					for(int i = 0;i<mFilterList.size();i++)
						getPrice(mFilterList.get(i));
					mAdapter.addDatas(mFilterList,false,filterBean, mPoint);
					refreshListView.onRefreshComplete();
					break;
				case NO_MORE_DATA: //显示无更多数据
					isScrollBottom = true;
					addFooterView(mActivity.getString(R.string.sNoMoreData));
					refreshListView.onRefreshComplete();
					break;
				// Online results are filtered as received, without the local sort.
				case INIT_ONLINE_DATA_LIST:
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
					mAllList.addAll(mLoadList);
					mFilterList = FilterLogic.filterTicket(mAllList,filterBean);
					noResultView.setVisibility(View.GONE);
					mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
					refreshListView.setSelection(0);
					if(mFilterList == null || mFilterList.size() < 1){
						refreshListView.setVisibility(View.GONE);
						firstToolTipTv.setText(R.string.sNoInformation);
						noResultView.setVisibility(View.VISIBLE);
					}else{
						refreshListView.setVisibility(View.VISIBLE);
						noResultView.setVisibility(View.GONE);
					}

					// On the online path count tracks the total collected rather than the batch
					// size.
					count = mAllList.size();
					// A first online page shorter than 20 means there is nothing more to fetch, so
					// paging ends.
					if(mAllList.size() < 20){
						isScrollBottom = true;
						addFooterView(mActivity.getString(R.string.sNoMoreData));
					}
					break;
				// Later online pages never end paging here; paging stops when a following request
				// returns nothing and sends NO_MORE_DATA.
				case LOAD_MORE_ONLINE_DATA:
					isLoadingMore = false;
					mAllList.addAll(mLoadList);
					mFilterList = FilterLogic.filterTicket(mAllList,filterBean);
					mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
					refreshListView.onRefreshComplete();
					count = mAllList.size();
					break;
				case INIT_DATA:
					MPoint point = CTopWnd.GetPosition();
					count = 0;
					// Without an offline map for the centre package, the admin and province ids
					// come from the local file when it exists, otherwise from an online lookup.
					// The online review and rank queries are scoped by provinceId, so they start
					// once the ids are known.
					if(Tools.isPANfileExist()){
						adminId = JniMethods.GetAdminIdByMapCenter();
						provinceId= JniMethods.GetProvinceIdByMapCenter();
						loadOnlineData();
					}else{
						Tools.getAdminId(point.x, point.y, new OnlineMapLogic.OnlineMapCallback() {
							@Override
							public void onSuccess(Object response, boolean sucess) {
								Map<String,String> map = (Map<String, String>) response;
								// The lookup reports through a string map. On "isSucess" other
								// than "true" the ids keep their previous values, and
								// loadOnlineData runs either way.
								if(map.get("isSucess").equals("true")){
									adminId = Integer.parseInt(map.get("adminId"));
									provinceId = Integer.parseInt(map.get("provinceId"));
								}
								loadOnlineData();
							}

							@Override
							public void onFailure(Exception ex, String exception) {
								loadOnlineData();
							}
						});
					}
					break;
				}
			}

	};

	/**
	 * getArgumentData runs first because initView inflates the footer with mActivity and builds
	 * the adapter from isHotel and typeName.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_ticket_view, container, false);
		getArgumentData();
		initView(view);
		return view;
	}

	private void initView(View view) {
		refreshListView= (PullToRefreshListView) view.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
		// Pull gestures are off; more rows are requested through the adapter's scroll callback.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
		footerView.setTag(footerTag);
		footerView.setOnClickListener(null);

		refreshableView = refreshListView.getRefreshableView();
		refreshListView.setOnRefreshListener(this);
		noResultView = view.findViewById(R.id.no_result_view);
		firstToolTipTv =(TextView) view.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv =(TextView) view.findViewById(R.id.second_tooltip_tv);
		
		// filterBean is read from the arguments again, so a missing "filterBean" entry fails here
		// at mPoint.
		filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
		mPoint = filterBean.getmPoint();
		adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
		mAdapter = new TicketAdapter(mActivity,mAdapterList,filterBean,recomType,typeName);
		// The callback is installed from the start; INIT_DATA_LIST sets the same one again when
		// more than 10 rows pass the filter.
		mAdapter.setCallback(callback);
		mAdapter.setListView(refreshableView);
		mAdapter.setIsHotel(isHotel);
		refreshListView.setAdapter(mAdapter);

		loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);

	}
	
	/**
	 * 0 and 5 select the ordered queries (offline modes 1 and 2, online review and rank). Every
	 * other value uses the distance search offline and the around-search online, with 6 handled
	 * like the default.
	 */
	private int sortType = 0;
	
	public void setIsTodoFragment(boolean isTodo){
		this.isTodo = isTodo;
	}

	/**
	 * 15252 uses the sHotel string. Any other code looks up a string resource named "s" plus the
	 * code, for example "s15241", and typeName keeps its old value when no such resource exists.
	 * It calls getString, so the fragment must be attached.
	 */
	public void setRecomType(int nRecomType){
		recomType = nRecomType;
		switch (recomType){
			case 15252:typeName = getString(R.string.sHotel);break;
			default:
				String HotelName="s"+recomType;
				int ref = Tools.getStringByName(getResources(), HotelName, mActivity.getPackageName());
				if (ref != 0)
					typeName = getString(ref);
				break;
		}
	}
	/**
	 * The footer is attached once, found again through its tag. Later calls only change its text,
	 * and a null text keeps the current one.
	 */
	private void addFooterView(String text) {
		View footerViewTemp = refreshableView.findViewWithTag(footerTag);
		if(footerViewTemp == null){
			refreshableView.addFooterView(footerView);
		}

		TextView more = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
		if (text != null)
			more.setText(text);
	}

	/**
	 * Lazy first load for a paging container. isVisible() is false until the view exists, so
	 * onActivityCreated covers the other order, and isLoad stops a second load.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		if (!isLoad && isVisibleToUser && isVisible()) {  //fragment visivle，数据未请求
			initData(false, false, false);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	/**
	 * A missing hotelType (-1) makes an attraction list with the attraction type. Values 1 to 6
	 * each map to a label and a query type, and any other value leaves types unchanged while still
	 * marking the list as a hotel list. recomType falls back to 0 when "nRecomType" is absent.
	 */
	private void getArgumentData(){
		Bundle bundle = getArguments();
		if(bundle != null){
			filterBean = (FilterConditionBean) bundle.getSerializable("filterBean");
			hotelType = bundle.getInt("hotelType", -1);
			if(hotelType != -1){
				isHotel = true;
				mActivity = (HotelFragmentActivity) getActivity();
				switch (hotelType) {
				case 1:
					hotelName = getString(R.string.sHotel);
					types = 15244;
					break;
				case 2:
					hotelName = getString(R.string.sHostel);
					types = 15001;
					break;
				case 3:
					hotelName = getString(R.string.sVacation);
					types = 15251;
					break;
				case 4:
					hotelName = getString(R.string.sApartment);
					types = 15002;
					break;
				case 5:
					hotelName = getString(R.string.sBandB);
					types = 15003;
					break;
				case 6:
					hotelName = getString(R.string.sViatorAll);
					types = 15252;
				}
			}else{
				isHotel = false;
				mActivity = getActivity();
				types = 15241;  //景点 15241
			}

			setRecomType(bundle.getInt("nRecomType"));
		}

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isLoad && getUserVisibleHint()) {
			initData(false, false, false);
		}
	}


	/**
	 * 请求数据
	 */
	private void initData(final boolean isCenterChange, boolean isResetSort, boolean isResetNearBy){
		// isLoad and the view state change synchronously, before the background work starts, so
		// visibility callbacks arriving meanwhile do not start a second load. Without
		// isCenterChange the paging cursors are kept and the new batch is appended to mAllList.
		this.isResetSort = isResetSort;
		this.isResetNearBy = isResetNearBy;
		loadingBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.GONE);
		isLoad = true;
		if(isCenterChange){
			isScrollBottom = false;
			isLoadingMore = false;
			mAllList.clear();
			range = 0.0f;
			count = 0;
			begin =0;
			end = 20;
		}

		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				// Offline availability is checked anew on each load for the current map centre
				// package, and the handler and loadMoreData later read the result.
				int packageId = CTopWnd.GetMapCenterPackageId();
				hasOfflineMap = DownloadMapUtils.isMapDownloaded(packageId);
				Debuglog.i("@@##","init Data" );
				if(hasOfflineMap){
					if (mPoint == null) {
						mPoint = CTopWnd.GetPosition();
					}
					int types;
					if(isTodo){// todo list
						types = 15250;
					}else{ //nearby list
						types = 15241;  //景点
					}
					if(isHotel){
						types = VisitFragment.this.types;
					}

					RecommendPOIBean[] bean = null;
					// A null result leaves begin where it was, so the next request asks for the
					// same window again.
					if(sortType == 0){
						bean = CTopWnd.GetRecommendPOIsByTypeSorted(types,1,begin,end,adminId);
						begin += bean == null ? 0 : bean.length;
						end = begin + 20;
					}else if(sortType == 5){
						bean = CTopWnd.GetRecommendPOIsByTypeSorted(types,2,begin,end,adminId);
						begin += bean == null ? 0 : bean.length;
						end = begin + 20;
					} else{
						// The current range goes in, and the range the native search actually
						// reached is read back for the next page.
						bean = CTopWnd.GetRecommendPOIsByType(types,mPoint.x,mPoint.y, range);
						range = CTopWnd.GetLastNearbySearchRange();
					}
					Debuglog.i("@@##","get INIT DATA LIst");
					if (bean != null && bean.length > 0) {
						count = bean.length;
						mHandler.obtainMessage(INIT_DATA_LIST, new ArrayList<>(Arrays.asList(bean))).sendToTarget();
					} else {
						count = 0;
						mHandler.sendEmptyMessage(NO_DATA);
					}
				}else{
					// There is no offline map for this centre, so the online path starts on the
					// main thread.
					mHandler.sendEmptyMessage(INIT_DATA);
				}



			}
		});
	}

	private void loadOnlineData(){
		requestLanguage = CommonTools.getRequestLanguage();

		if(isTodo){// todo list
			if(requestLanguage == 4){
				requestLanguage = 8;
			}
			if(sortType == 0){
				loadAttractionOnlineDataSortByReview("" + POITYPE.MatchTouristType2GuideType(todoType));
			}else if(sortType == 5){
				loadAttractionOnlineDataSortByRank("" + POITYPE.MatchTouristType2GuideType(todoType));
			}else if(sortType == 6){
				loadAttractionOnlineDate(""+todoType);
			}
			else {
				loadAttractionOnlineDate(""+todoType);
			}

		}else{ //nearby list //景点 15241
			if(isHotel){
				if(types == 15252){
					if(sortType == 0){
						loadAttractionOnlineDataSortByReview("11,16,17,18,19,31");
					}else if(sortType == 5){
						loadAttractionOnlineDataSortByRank("11,16,17,18,19,31");
					}else if(sortType == 6){
						loadAttractionOnlineDate("15001,15002,15003,15004,15244,15251");
					}else {
						loadAttractionOnlineDate("15001,15002,15003,15004,15244,15251");
					}
				}else {
					if(sortType == 0){
						loadAttractionOnlineDataSortByReview("" + POITYPE.MatchTouristType2GuideType(types));
					}else if(sortType == 5){
						loadAttractionOnlineDataSortByRank("" + POITYPE.MatchTouristType2GuideType(types));
					}else if(sortType == 6){
						loadAttractionOnlineDate("" + types);
					}else {
						loadAttractionOnlineDate("" + types);
					}
				}
			}
			else{
				if(sortType == 0){
					loadAttractionOnlineDataSortByReview("" + POITYPE.MatchTouristType2GuideType(types));
				}else if(sortType == 5){
					loadAttractionOnlineDataSortByRank("" + POITYPE.MatchTouristType2GuideType(types));
				}else if(sortType == 6){
					loadAttractionOnlineDate("" + types);
				}else {
					loadAttractionOnlineDate("" + types);
				}
			}
		}
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreData(){
		// Offline, only the distance sort has a stop test: a last batch of 0, or a range of 50 or
		// more, ends paging without a query, for example after a range of 60. The ordered modes
		// keep asking until an empty batch arrives. Online, begin carries on as the page offset.
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				if(hasOfflineMap){
					if((count == 0 || range >= 50)&&(sortType!=0)&&(sortType!= 5)){  //rang>50时库里也无更多无数据了
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}else{

						int types;
						if(isTodo){// todo list
							types = 15250;
						}else{ //nearby list
							types = 15241; // 景点
						}
						if(isHotel){
							types = VisitFragment.this.types;
						}

						RecommendPOIBean[] recommendPOIBeans = null;
						if(sortType == 0){
							recommendPOIBeans = CTopWnd.GetRecommendPOIsByTypeSorted(types,1,begin,end,adminId);
							begin += recommendPOIBeans == null ? 0 : recommendPOIBeans.length;
							end = begin + 20;
						}else if(sortType == 5){
							recommendPOIBeans = CTopWnd.GetRecommendPOIsByTypeSorted(types,2,begin,end,adminId);
							begin += recommendPOIBeans == null ? 0 : recommendPOIBeans.length;
							end = begin + 20;
						}else{
							recommendPOIBeans = CTopWnd.GetRecommendPOIsByType(types,mPoint.x,mPoint.y, range);
							range = CTopWnd.GetLastNearbySearchRange();
						}
						if (recommendPOIBeans != null
								&& recommendPOIBeans.length > 0) {
							count = recommendPOIBeans.length;
							// mLoadList is replaced before the message is sent, because
							// LOAD_MORE_DATA reads it from the field.
							mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(recommendPOIBeans));
							mHandler.sendEmptyMessage(LOAD_MORE_DATA);
						} else {
							count = 0;
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
					}
				}else {
					loadOnlineData();
				}

			}
		});
	}

	/**
	 * Searches 20 items around mPoint from offset begin within a radius of 50000. begin == 0
	 * decides between first-page messages (INIT_ONLINE_DATA_LIST or NO_DATA) and later-page ones,
	 * and it advances by the size of mLoadList after the message is sent.
	 */
	private void loadAttractionOnlineDate(String types){
		this.range = 50000;
		com.synoria.shopplatform.utils.Debuglog.i("!!!@@@" , "loadOnlineDate");
		// The centre is mlatlngPoing, taken from mPoint before each request.
		mlatlngPoing = MathLib.Mercat2LatLon(mPoint != null ? mPoint : CTopWnd.GetPosition());
		OnlineMapLogic.getInstance().asyncSearchByRecommAround(types,mlatlngPoing.dlat,mlatlngPoing.dlng,this.range,
				begin,20,requestLanguage, new OnlineMapLogic.OnlineMapCallback() {

					@Override
					public void onSuccess(Object response, boolean sucess) {
						// An unsuccessful response shows the no-data view on the first page and
						// ends paging on a later one.
						if(sucess){
							if (response != null && response instanceof BasePoiSearcBean) {
								BasePoiSearcBean poiDataBean = (BasePoiSearcBean) response;
								if (poiDataBean.getObj() != null && poiDataBean.getObj() instanceof OnlineObjBean) {
									OnlineObjBean onlineObjBean = (OnlineObjBean) poiDataBean.getObj();
									List<PoiBean> poilist = onlineObjBean.getPoilist();
									List<Object> guidelist = onlineObjBean.getGuidelist();

									mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist,true);
									if (mLoadList != null
											&& mLoadList.size() > 0) {
										if (begin == 0) {
											mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
										} else {
											mHandler
													.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
										}
									} else {
										if (begin == 0) {
											mHandler.sendEmptyMessage(NO_DATA);
										} else {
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
								begin += mLoadList == null ? 0 : mLoadList
										.size();
							} else {
								if (begin == 0) {
									mHandler.sendEmptyMessage(NO_DATA);
								} else {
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

					// A failed first page shows the empty state. A failed later page shows the
					// failure text in the footer and clears isLoadingMore; isScrollBottom stays
					// false, so the next scroll to the last row retries the same offset.
					@Override
					public void onFailure(Exception ex, String exception) {
						com.synoria.shopplatform.utils.Debuglog.i("!!@@", "response onFailure-->" + exception);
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
	 * Pages of 20 ordered by review within provinceId, starting at begin. The response handling
	 * and the begin bookkeeping match the around-search, except that the conversion passes false.
	 */
	private void loadAttractionOnlineDataSortByReview(String types){
		OnlineMapLogic.getInstance().asyncSearchSortByReview(types,provinceId,begin,20,true,requestLanguage,new OnlineMapLogic.OnlineMapCallback() {
					@Override
					public void onSuccess(Object response, boolean sucess) {
						if(sucess){
							com.synoria.shopplatform.utils.Debuglog.i("!!@@","response"+response.toString());
							if (response != null && response instanceof BasePoiSearcBean) {
								BasePoiSearcBean poiDataBean = (BasePoiSearcBean) response;
								if (poiDataBean.getObj() != null && poiDataBean.getObj() instanceof OnlineObjBean) {
									OnlineObjBean onlineObjBean = (OnlineObjBean) poiDataBean.getObj();
									List<PoiBean> poilist = onlineObjBean.getPoilist();
									List<Object> guidelist = onlineObjBean.getGuidelist();

									mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(),
											poilist, guidelist,false);
									if (mLoadList != null
											&& mLoadList.size() > 0) {
										if (begin == 0) {
											mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
										} else {
											mHandler
													.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
										}
									} else {
										if (begin == 0) {
											mHandler.sendEmptyMessage(NO_DATA);
										} else {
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
								begin += mLoadList == null ? 0 : mLoadList.size();
							} else {
								if (begin == 0) {
									mHandler.sendEmptyMessage(NO_DATA);
								} else {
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
					public void onFailure(Exception ex, String exception) {
						com.synoria.shopplatform.utils.Debuglog.i("!!@@", "response onFailure-->" + exception);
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
	 * The rank-ordered counterpart of the review search, with the same paging, messages and
	 * failure handling.
	 */
	private void loadAttractionOnlineDataSortByRank(String types){
		OnlineMapLogic.getInstance().asyncSearchSortByRank(types,provinceId,begin,20,true,requestLanguage,new OnlineMapLogic.OnlineMapCallback() {
					@Override
					public void onSuccess(Object response, boolean sucess) {
						if(sucess){
							com.synoria.shopplatform.utils.Debuglog.i("!!@@","response"+response.toString());
							if (response != null && response instanceof BasePoiSearcBean) {
								BasePoiSearcBean poiDataBean = (BasePoiSearcBean) response;
								if (poiDataBean.getObj() != null && poiDataBean.getObj() instanceof OnlineObjBean) {
									OnlineObjBean onlineObjBean = (OnlineObjBean) poiDataBean.getObj();
									List<PoiBean> poilist = onlineObjBean.getPoilist();
									List<Object> guidelist = onlineObjBean.getGuidelist();

									mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(),
											poilist, guidelist,false);
									if (mLoadList != null
											&& mLoadList.size() > 0) {
										if (begin == 0) {
											mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
										} else {
											mHandler
													.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
										}
									} else {
										if (begin == 0) {
											mHandler.sendEmptyMessage(NO_DATA);
										} else {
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
								begin += mLoadList == null ? 0 : mLoadList.size();
							} else {
								if (begin == 0) {
									mHandler.sendEmptyMessage(NO_DATA);
								} else {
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
					public void onFailure(Exception ex, String exception) {
						com.synoria.shopplatform.utils.Debuglog.i("!!@@", "response onFailure-->" + exception);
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

	//离线版价格获取
	public void getPrice(final RecommendPOIBean recommendPOIBean){
		// Posted at the front of zorroHandler's queue, so each lookup runs before work already
		// queued there. A missing price zeroes all three fields, and an exception leaves them as
		// they were.
		CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				try {
					PoiPriceBean priceBean = CTopWnd.GetAttractionPriceByPoiId(recommendPOIBean.getM_lItemId());
					if(null != priceBean){
						recommendPOIBean.m_nPrice = priceBean.m_nPrice;
						recommendPOIBean.m_nUnit = priceBean.m_nUnit;
						recommendPOIBean.m_nCoupon = priceBean.m_nCoupon;
					}else {
						recommendPOIBean.m_nPrice = 0;
						recommendPOIBean.m_nUnit = 0;
						recommendPOIBean.m_nCoupon = 0;
					}
				} catch (Exception e) {
				}
			}

		});
	}


	/**
	 * A centre change reloads from scratch, but only if a load already happened; otherwise the
	 * first load picks up the new mPoint. An admin change reloads under the ordered sorts because
	 * adminId scopes those queries. Any other change filters locally: a non-empty result triggers
	 * a reload through sort, and an empty one shows the try-another text.
	 */
	public void filter(FilterConditionBean bean){
		if (bean != null) {
			filterBean = bean;
			adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
			if(bean.isCenterChange()){
				mPoint = filterBean.getmPoint();
				if(isLoad)
					initData(true, true, false);
			}else {
				if ((sortType == 0 || sortType == 5) && filterBean.isAdminChange()) {//通过admin过滤
						initData(true, false, false);
				} else {
					mFilterList = FilterLogic.filterTicket(mAllList, bean);
					//加入排序
					if (mFilterList != null && mFilterList.size() > 0) {
						// sort() reloads from the source with the current sort, and the handler
						// applies filterBean to the result.
						sort(sortType);
						refreshListView.setVisibility(View.VISIBLE);
						noResultView.setVisibility(View.GONE);
					} else {
						if (isLoad) {
							firstToolTipTv.setText(R.string.sNoInformation);
							secondToolTipTv.setText(R.string.sTryAnotherPOI);
				        	noResultView.setVisibility(View.VISIBLE);
				        	refreshListView.setVisibility(View.GONE);
							mAdapter.addDatas(mFilterList,false,filterBean, mPoint);
						}
					}
				}
			}
		}
	}

	/**
	 * Offline, initData with a centre change resets the cursors. Online, the same reset happens
	 * here and initData keeps them. hasOfflineMap is the value from the previous load.
	 */
	public void sort(int sortType) {
		this.isScrollBottom = false;
		this.isLoadingMore = false;
		if(hasOfflineMap){
			this.sortType = sortType;
			initData(true, true, false);
		}else {
			mAllList.clear();
			range = 0.0f;
			count = 0;
			begin =0;
			end = 20;
			this.sortType = sortType;
			initData(false, true, false);
		}
	}

	/**
	 * Unused while the pull mode stays disabled.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	/**
	 * Loads the next page after 500 ms without setting isLoadingMore, so a scroll callback can
	 * still start a second request meanwhile.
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
	 * Reloads from the first page with the current sort and filter.
	 */
	public void resetData() {
		isScrollBottom = false;
		isLoadingMore = false;
		initData(true, false,false);
	}

	/**
	 * The unfiltered mAllList goes to the map together with filterBean.
	 */
	public void jumpToMap(){
		MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, recomType, Constant.isNearbyKindSort(sortType), filterBean);
	}

	/**
	 * Unlike filter, this reloads even when nothing was loaded yet, taking the centre and admin
	 * from the new filter.
	 */
	public void setNearBy(FilterConditionBean filterBean) {
		this.filterBean = filterBean;
		adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
		mPoint = filterBean.getmPoint();
		initData(true, true, true);
	}

    /**
     * The current position replaces the filter's centre; a reload happens only if data was already
     * requested.
     */
    public void flushData() {
        mPoint = CTopWnd.GetPosition();
        if (isLoad) {
            resetData();
        }
    }
}
