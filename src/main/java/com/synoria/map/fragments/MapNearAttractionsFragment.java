/*
 * Shows a pageable list of recommended points of type 15250 near the map centre and marks the
 * first few on the map. Each load runs as a task on CommonApplication.zorroHandler: initData
 * resets paging, then queries CTopWnd when the travel map package for the centre is downloaded, or
 * else runs one of three online searches chosen by sortType. A loader stores its page in mLoadList
 * and sends a message code to mHandler. handleMessage then updates mAllList, the adapter and the
 * visibility of the progress bar and list, and showMultiPoiOnMap pushes up to five items to the
 * map. onActivityCreated must fill mPoint, adminId and provinceId before the first load; later
 * reloads come from swipe-to-refresh, a SearchResultClickEvent or a sort choice.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.adapters.HeardAndFootWrapper;
import com.common.beans.SearchResultClickEvent;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.POITYPE;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.jnibean.PoiIdPosBean;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.MapNearRecommendAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.MapResultView.RecommendFilterView;
import com.synoria.worldlist.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Implements the adapter's item listener, so taps on list rows arrive in onItemClick.
 */
public class MapNearAttractionsFragment extends Fragment implements MapNearRecommendAdapter.OnItemClickListener
{
	/**
	 * Keys for the arguments bundle written by newInstance and read back in onCreate.
	 */
	private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

	private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
	private RecyclerView recyclerView;
	/**
	 * The page most recently returned by a loader, passed to mHandler through this field rather
	 * than in the message, so each handler case reads whatever the last loader stored here.
	 */
	private List<RecommendPOIBean> mLoadList;
	/**
	 * Items gathered across pages: the INIT cases clear it and the LOAD_MORE cases append to it,
	 * and its first five entries become map markers.
	 */
	private List<RecommendPOIBean> mAllList = new ArrayList<>();
	private List<RecommendPOIBean> mAdapterList = new ArrayList<>();
	private HeardAndFootWrapper mHeardAndFootWrapper;
	private MapNearRecommendAdapter mRecommendAdapter;
	private LinearLayoutManager linearLayoutManager;
	/**
	 * Set true after a page arrives and false on NO_DATA, NO_MORE_DATA or a new initData;
	 * loadMoreData checks it only for the nearby (unranked) offline query.
	 */
	private boolean isCanLoadingMore = false;
	private boolean hasOfflineMap = false;
	/**
	 * Radius of the offline nearby search, read back from CTopWnd.GetLastNearbySearchRange after
	 * each query; the online loaders overwrite it with 100000.
	 */
	private float range;
	/**
	 * Offset of the next page, reset to 0 by initData and advanced by the number of items
	 * returned. The online callbacks use start == 0 to tell a first page from a further one.
	 */
	private int start = 0;
	private int pageSize = 20;
	/**
	 * Captured when the fragment is built; the online loaders replace 4 with 8 for particular type
	 * ids and otherwise re-read it from Tools.
	 */
	private int requestLanguage = Tools.getRequestLanguage();
	/**
	 * Map position in CTopWnd coordinates, used as the origin for distances in onItemClick and for
	 * the offline nearby query.
	 */
	private MPoint mPoint;
	private Activity mActivity;
	private float mCenterRatio;
	private ProgressBar progressBar;
	/**
	 * Lat/lng form of mPoint, used as the centre of the online nearby search.
	 */
	private LatLngPoint mlatlngPoing;
	/**
	 * Region ids for the map centre: adminId feeds the offline ranked queries and provinceId the
	 * online ranked searches.
	 */
	private int adminId;
	private int provinceId;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	public MapNearAttractionsFragment() {
		// Required empty public constructor
	}

	public static MapNearAttractionsFragment newInstance(String param1, String param2) {
		MapNearAttractionsFragment fragment = new MapNearAttractionsFragment();
		Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

	private View footerView;
	private TextView footTv;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_map_near_attraction_fragments, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		progressBar = (ProgressBar) view.findViewById(com.login.R.id.progress_img);
		mActivity = getActivity();
		// Registration here pairs with the unregister in onDestroyView; the isRegistered check
		// avoids registering twice, which EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		// The adapter survives view recreation, so its rows are kept when the view is rebuilt.
		if (mRecommendAdapter == null){
			mRecommendAdapter = new MapNearRecommendAdapter(mActivity, mAdapterList);
			mRecommendAdapter.setTypeAndName(15250,"");
			mRecommendAdapter.setOnItemclickListener(this);
		}
		linearLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(mRecommendAdapter);
		mRecommendAdapter.notifyDataSetChanged();
		initRefresh();
		initLoadMoreListener();
		return view;
	}

	private void initRefresh() {
		mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
		// A pull waits 3000 ms and then calls initData. initData only posts work, so the spinner
		// stops and the toast appears before the new data arrives, whatever the load's outcome.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						initData();
						mSwipeRefreshLayout.setRefreshing(false);
						Toast.makeText(mActivity, "刷新成功", Toast.LENGTH_SHORT).show();
					}
				}, 3000);

			}
		});
	}

	private void initLoadMoreListener(){
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			int lastVisibleItem;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, final int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Reached when scrolling stops with the last row visible, e.g. 20 rows and
				// lastVisibleItem 19 gives 19 + 1 == 20.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1 == mRecommendAdapter.getItemCount())) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
						}
					}, 3000);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Refreshed on every scroll so that the idle check compares against the latest
				// last-visible position.
				lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
			}
		});
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Subscribe
	public void onEventMainThread(SearchResultClickEvent event) {
		if(event != null) {
			Tools.SetCurrentPackageId(CTopWnd.GetMapCenterPackageId());
			setMapCenter();
			initData();
		}
	}




	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The listener is kept only when the host implements the interface; otherwise
		// onButtonPressed does nothing.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onItemClick(View view, int position, Object data) {
		SynoriaApplication.jumpInfoBean = null;
		if (data != null){
			RecommendPOIBean recomPoiresult = (RecommendPOIBean)data;
			InfoBarItem m_InfoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(recomPoiresult,null,"",false);
			m_InfoBarItem.m_strResultText = recomPoiresult.m_strTitle+ ", "+ recomPoiresult.m_strAddress;
			// mPoint must already be set by onActivityCreated or setMapCenter, or reading x and y
			// throws.
			m_InfoBarItem.poiDistance = SearchLogic.getInstance().getDis(recomPoiresult.m_fPtX,recomPoiresult.m_fPtY, mPoint.x, mPoint.y);
			SearchLogic.getInstance().saveHistoryItem(m_InfoBarItem);

			List<InfoBarItem> recommList =PoiLogic.getInstance().recommendPOI2InfoBarList(mRecommendAdapter.getDatas(),null,"",false);
			// Pairs index i of recommList with index i of the adapter data, so both lists must
			// hold the same POIs in the same order.
			for (int i = 0 ; i < recommList.size(); i++) {
				RecommendPOIBean itemBean = mRecommendAdapter.getDatas().get(i);
				recommList.get(i).poiDistance = SearchLogic.getInstance().getDis(itemBean.m_fPtX, itemBean.m_fPtY, mPoint.x, mPoint.y);
			}
			Bundle curBundle = new Bundle();
			curBundle.putSerializable("InfoBarItem", m_InfoBarItem);
			curBundle.putSerializable("InfoBarList",(Serializable) SearchLogic.getInstance().limitBeanMost200(recommList,position));
			curBundle.putInt("mode", 1);
			curBundle.putInt("poiHighLight", 2);
			curBundle.putInt("poitype",15250);
			curBundle.putInt("brandId", 0);
			SearchLogic.getInstance().clickItemShowFullPoiInfo(getActivity(), SearchLogic.getInstance().limitBeanMost200(recommList, position), m_InfoBarItem, 1,0);
		}
	}

	private void loadMoreData() {
		// Runs on zorroHandler like initData. Offline it queries CTopWnd by sortType; without the
		// offline map it hands over to loadOnlineData.
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				RecommendPOIBean[] tmpspot = null;
				if (hasOfflineMap) {
					// The nearby query stops paging once loading is disabled or the radius has
					// reached 100; the ranked types (0 and 5) page by offset without this check.
					if ((!isCanLoadingMore || range >= 100) && sortType != 0 && sortType != 5) {
						mHandler.sendEmptyMessage(NO_MORE_DATA);
						return;
					}
					if (sortType == 0) {
						// Ranked query in mode 1 for sortType 0 and mode 2 for sortType 5; start
						// moves past the returned items so the next call resumes after them, and a
						// null result counts as 0.
						tmpspot = CTopWnd.GetRecommendPOIsByTypeSorted(15250, 1, start, start + pageSize, adminId);
						start += tmpspot != null ? tmpspot.length : 0;
					}else if (sortType == 5){
						tmpspot = CTopWnd.GetRecommendPOIsByTypeSorted(15250, 2, start, start + pageSize, adminId);
						start += tmpspot != null ? tmpspot.length : 0;
					}else {
						// Nearby query around mPoint; range is read back so that the next call
						// continues from the radius the engine reached.
						tmpspot = CTopWnd.GetRecommendPOIsByType(15250, mPoint.x, mPoint.y, range);
						range = CTopWnd.GetLastNearbySearchRange();
					}
					if (null == tmpspot || tmpspot.length <= 0) {
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					} else {
						mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(tmpspot));
						mHandler.sendEmptyMessage(LOAD_MORE_DATA);
					}
				}else {
					loadOnlineData();
				}
			}
		});
	}
	/**
	 * Message codes for mHandler; each loader picks one from whether items came back and, online,
	 * whether start was 0.
	 */
	final private int INIT_OFFLINE_DATA_LIST = 1;
	private final int INIT_ONLINE_DATA_LIST = 5;
	final private int NO_DATA = 2;
	final private int LOAD_MORE_DATA = 3;

	final private int NO_MORE_DATA = 4;

	final private int LOAD_MORE_ONLINE_DATA = 6;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the fragment. Every change to the list, the adapter and the views happens here, and
	 * messages are dropped once the activity is finishing or destroyed.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed())
				return;
			switch (msg.what) {
				case NO_DATA:
					// Empties the adapter and still shows the empty list, which also hides the
					// progress bar.
					mRecommendAdapter.setDatas(null);
					isCanLoadingMore = false;
					showRecycleView();
					break;
				// First offline page: replaces mAllList, gives the adapter the page, scrolls to
				// the top and shows markers.
				case INIT_OFFLINE_DATA_LIST:
					isCanLoadingMore = true;
					mAllList.clear();
					mAllList.addAll(mLoadList);
					if (mAllList == null || mAllList.size() < 1) {
						isCanLoadingMore = false;
					}
					mRecommendAdapter.addDatas(mLoadList, false);
					recyclerView.scrollToPosition(0);
					showRecycleView();
					showMultiPoiOnMap();
					break;
				// Appends the page to mAllList and hands the whole accumulated list to the
				// adapter.
				case LOAD_MORE_DATA:
					if (mActivity.isFinishing()){
						return;
					}
					isCanLoadingMore = true;
					mAllList.addAll(mLoadList);
					mRecommendAdapter.addDatas(mAllList, false);
					loadComplete();
					break;
				case NO_MORE_DATA:
					// Only stops paging; the rows and the progress bar are left as they are.
					isCanLoadingMore = false;
					break;
				// First online page, handled like the offline one, except that a page shorter than
				// 20 disables paging: e.g. 12 results leave isCanLoadingMore false.
				case INIT_ONLINE_DATA_LIST:
					isCanLoadingMore = true;
					mAllList.clear();
					mAllList.addAll(mLoadList);
					mRecommendAdapter.addDatas(mAllList, false);
					recyclerView.scrollToPosition(0);
					showRecycleView();
					if (mAllList == null || mAllList.size() < 1) {
						isCanLoadingMore = false;
					}
					if (mAllList.size() < 20) isCanLoadingMore = false;
					showMultiPoiOnMap();
					break;
				case LOAD_MORE_ONLINE_DATA:
					if (mActivity.isFinishing()) return;
					isCanLoadingMore = true;
					mAllList.addAll(mLoadList);
					mRecommendAdapter.addDatas(mAllList, false);
					loadComplete();
					break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViewSet();
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				mPoint = CTopWnd.GetPosition();
				mOrigZoomLevel = CTopWnd.GetLevel();
				CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
				CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
				CTopWnd.SetPosition(mPoint.x, mPoint.y);
				setMapCenter();
				mlatlngPoing = MathLib.Mercat2LatLon(mPoint);
				adminId = JniMethods.GetAdminIdByMapCenter();
				provinceId = JniMethods.GetProvinceIdByMapCenter();
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getBundleData();
					}
				});
			}
		});
	}

	private void getBundleData(){
		initData();
	}
	RecommendFilterView recommendFilterView;
	private float mOrigZoomLevel;
	private void initViewSet(){
		try
		{
			recommendFilterView = new RecommendFilterView(mActivity);
			// A sort choice stores the new sortType and reloads from page zero.
			recommendFilterView.setClickSortCallback(new ClickCallBack() {
				@Override
				public void onCallBack(int arg0) {
					sortType = arg0;
					initData();
				}
			});

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * showRecycleView and showProgressBar are opposites: exactly one of the list and the progress
	 * bar is visible after either call.
	 */
	public final void showRecycleView()
	{
		recyclerView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	public final void showProgressBar()
	{
		progressBar.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
	}
	/**
	 * 0 and 5 choose the ranked queries (offline modes 1 and 2, online review and rank order); any
	 * other value chooses the nearby search. Defaults to 0.
	 */
	private int sortType;
	/**
	 * Resets paging and shows the progress bar, then on zorroHandler chooses the offline path when
	 * the travel map package for the centre is downloaded. Otherwise it resolves the region ids
	 * first and loads online.
	 */
	private void initData()
	{
		isCanLoadingMore = false;
		showProgressBar();

		range = 0;
		start = 0;
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				int packageId = CTopWnd.GetMapCenterPackageId();
				hasOfflineMap = DownloadMapUtils.isTravelMapDownloaded(packageId);
				RecommendPOIBean[] tmpspot =  null;
				if(hasOfflineMap){
					// Reads the position if no centre has been stored yet, since the nearby query
					// needs it.
					if(mPoint == null){
						mPoint = CTopWnd.GetPosition();
					}
					if (sortType == 0)
					{   tmpspot = CTopWnd.GetRecommendPOIsByTypeSorted(15250,1,start,pageSize,adminId);
						start+= tmpspot != null ? tmpspot.length : 0;
					}else if(sortType == 5){
						tmpspot = CTopWnd.GetRecommendPOIsByTypeSorted(15250,2,start,pageSize,adminId);
						start+= tmpspot != null ? tmpspot.length : 0;
					}else {
						tmpspot = CTopWnd.GetRecommendPOIsByType(15250, mPoint.x, mPoint.y, range);
						range = CTopWnd.GetLastNearbySearchRange();
					}
					if (null == tmpspot || tmpspot.length <= 0)
					{
						mHandler.sendEmptyMessage(NO_DATA);
					}
					else
					{
						mLoadList = new ArrayList(Arrays.asList(tmpspot));
						mHandler.sendEmptyMessage(INIT_OFFLINE_DATA_LIST);
					}
				}else {
					// With the PAN file present the region ids come from the JNI lookup right
					// away; otherwise they are fetched through Tools.getAdminId.
					if(Tools.isPANfileExist()){
						adminId = JniMethods.GetAdminIdByMapCenter();
						provinceId = JniMethods.GetProvinceIdByMapCenter();
						loadOnlineData();
					}else {
						Tools.getAdminId(mPoint.x, mPoint.y, new OnlineMapLogic.OnlineMapCallback() {
							@Override
							public void onSuccess(Object o, boolean b) {
								Map<String, String> result = (Map<String, String>) o;
								// The ids are replaced only when isSucess is "true"; otherwise the
								// previous ids stay. Both success and failure continue with
								// loadOnlineData on mHandler.
								if (result.get("isSucess").equals("true")) {
									adminId = Integer.parseInt(result.get("adminId"));
									provinceId = Integer.parseInt(result.get("provinceId"));
								}
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										loadOnlineData();
									}
								});
							}
							@Override
							public void onFailure(Exception e, String strMsg) {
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
		});
	}

	/**
	 * The ranked searches use the guide type id mapped from 15250, while the nearby search sends
	 * the raw type id. sortType 6 and every other non-ranked value reach the same nearby call.
	 */
	private void loadOnlineData(){
		int poiType = 15250;
		String selectId = "" + POITYPE.MatchTouristType2GuideType(poiType);
		if (sortType == 0) {
			loadAttractionOnlineDataSortByReview(selectId);
		}else if (sortType ==5){
			loadAttractionOnlineDataSortByRank(selectId);
		} else if (sortType == 6) {
			loadAttractionOnlineDate(""+poiType);
		}else {
			loadAttractionOnlineDate(""+poiType);
		}
	}

	/**
	 * Asks for 20 items from offset start within provinceId, ordered by review. Poi, guide and
	 * admin lists are converted to beans, and the message depends on whether any came back and
	 * whether start was 0. If isSuccess is false, no message is sent.
	 */
	private void loadAttractionOnlineDataSortByReview(String typeId){
		range = 100000;
		if (typeId.equals("29")){
			if (requestLanguage ==4)
				requestLanguage = 8;
		}else {
			requestLanguage = Tools.getRequestLanguage();
		}
		OnlineMapLogic.getInstance().asyncSearchSortByReview(typeId, provinceId,start, 20, true, requestLanguage,new OnlineMapLogic.OnlineMapCallback() {
			@Override
			public void onSuccess(Object response, boolean isSuccess) {
				if (isSuccess)
				{
				 Debuglog.i("!!@@", "response"+response.toString());
					if(response != null && response instanceof  BasePoiSearcBean){
						BasePoiSearcBean bean = (BasePoiSearcBean) response;
						if (bean.getObj() != null && bean.getObj() instanceof OnlineObjBean)
						{
							OnlineObjBean objBean = (OnlineObjBean) bean.getObj();
							List list = objBean.getPoilist();
							List Guidelist = objBean.getGuidelist();
							mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(objBean.getAdminlist(),list, Guidelist, false);
							if (mLoadList == null || mLoadList.size() <= 0) {
								if (start == 0)
								{
									mHandler.sendEmptyMessage(NO_DATA);
								}else {
									mHandler.sendEmptyMessage(NO_MORE_DATA);
								}
							} else {
								if (start == 0)
								{
									mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
								}else {
									mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
								}
							}
						}else {
							if (start == 0)
							{
								mHandler.sendEmptyMessage(NO_DATA);
							}else {
								mHandler.sendEmptyMessage(NO_MORE_DATA);
							}
						}
						// Advances the offset after the message is sent; mHandler does not read
						// start. E.g. a first reply of 20 items sets start to 20, so the next
						// reply is sent as LOAD_MORE_ONLINE_DATA.
						start += mLoadList != null ? mLoadList.size() : 0;
					}else {
						if (start == 0)
						{
							mHandler.sendEmptyMessage(NO_DATA);
						}else {
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
					}
				}

			}

			@Override
			public void onFailure(Exception e, String strMsg) {
				// Logs and ends the load through mHandler.
				Debuglog.i("!!@@", "response onFailure-->"+strMsg);
				// A failed request on the first page shows the empty list; a failure on a later
				// page only stops paging.
				mHandler.sendEmptyMessage(start == 0 ? NO_DATA : NO_MORE_DATA);
			}
		});
	}

	/**
	 * Same flow as the review-ordered search, but ordered by rank.
	 */
	private void loadAttractionOnlineDataSortByRank(String typeId){
		range = 100000;
		if (typeId.equals("29")){
			if (requestLanguage ==4)
				requestLanguage = 8;
		}else {
			requestLanguage = Tools.getRequestLanguage();
		}
		OnlineMapLogic.getInstance().asyncSearchSortByRank(typeId, provinceId,start, 20, true, requestLanguage,new OnlineMapLogic.OnlineMapCallback() {
			@Override
			public void onSuccess(Object response, boolean isSuccess) {
				if (isSuccess)
				{
				 Debuglog.i("!!@@", "response"+response.toString());
					if(response != null && response instanceof  BasePoiSearcBean){
						BasePoiSearcBean bean = (BasePoiSearcBean) response;
						if (bean.getObj() != null && bean.getObj() instanceof OnlineObjBean)
						{
							OnlineObjBean objBean = (OnlineObjBean) bean.getObj();
							List list = objBean.getPoilist();
							List Guidelist = objBean.getGuidelist();
							mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(objBean.getAdminlist(),list, Guidelist, false);
							if (mLoadList == null || mLoadList.size() <= 0) {
								if (start == 0)
								{
									mHandler.sendEmptyMessage(NO_DATA);
								}else {
									mHandler.sendEmptyMessage(NO_MORE_DATA);
								}
							} else {
								if (start == 0)
								{
									mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
								}else {
									mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
								}
							}
						}else {
							if (start == 0)
							{
								mHandler.sendEmptyMessage(NO_DATA);
							}else {
								mHandler.sendEmptyMessage(NO_MORE_DATA);
							}
						}
						start += mLoadList != null ? mLoadList.size() : 0;
					}else {
						if (start == 0)
						{
							mHandler.sendEmptyMessage(NO_DATA);
						}else {
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
					}
				}

			}

			@Override
			public void onFailure(Exception e, String strMsg) {
				Debuglog.i("!!@@", "response onFailure-->"+strMsg);
				mHandler.sendEmptyMessage(start == 0 ? NO_DATA : NO_MORE_DATA);
			}
		});
	}

	/**
	 * Nearby online search around mlatlngPoing with a radius of 100000, 20 items from offset
	 * start; the beans are built with the last flag true, unlike the ranked searches.
	 */
	private void loadAttractionOnlineDate(String typeId){
		range = 100000;
		if (typeId.equals("15250")){
			if (requestLanguage ==4)
				requestLanguage = 8;
		}else {
			requestLanguage = Tools.getRequestLanguage();
		}
		OnlineMapLogic.getInstance().asyncSearchByRecommAround(typeId, mlatlngPoing.dlat, mlatlngPoing.dlng, range,start, 20, requestLanguage,new OnlineMapLogic.OnlineMapCallback() {
			@Override
			public void onSuccess(Object response, boolean isSuccess) {
				if (isSuccess)
				{
					if(response != null && response instanceof  BasePoiSearcBean){
						BasePoiSearcBean bean = (BasePoiSearcBean) response;
						if (bean.getObj() != null && bean.getObj() instanceof OnlineObjBean)
						{
							OnlineObjBean objBean = (OnlineObjBean) bean.getObj();
							List list = objBean.getPoilist();
							List Guidelist = objBean.getGuidelist();
							mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(objBean.getAdminlist(),list, Guidelist, true);
							if (mLoadList == null || mLoadList.size() <= 0) {
								if (start == 0)
								{
									mHandler.sendEmptyMessage(NO_DATA);
								}else {
									mHandler.sendEmptyMessage(NO_MORE_DATA);
								}
							} else {
								if (start == 0)
								{
									mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
								}else {
									mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
								}
							}


						}else {
							if (start == 0)
							{
								mHandler.sendEmptyMessage(NO_DATA);
							}else {
								mHandler.sendEmptyMessage(NO_MORE_DATA);
							}
						}
						start += mLoadList == null ? 0 :mLoadList.size();
					}else {
						if (start == 0)
						{
							mHandler.sendEmptyMessage(NO_DATA);
						}else {
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
					}
				}

			}

			@Override
			public void onFailure(Exception e, String strMsg) {
				Debuglog.i("!!@@", "response onFailure-->"+strMsg);
				mHandler.sendEmptyMessage(start == 0 ? NO_DATA : NO_MORE_DATA);
			}
		});

	}

	/**
	 * Hides only the progress bar; the list's visibility is left as it is.
	 */
	public final void loadComplete()
	{
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Reads the position on the calling thread and updates the adapter's distance origin and the
	 * lat/lng. The region ids are refreshed as a zorroHandler task, so an initData posted after
	 * this call sees them first, because that handler runs its tasks in post order.
	 */
	public void setMapCenter()
	{
		mPoint = CTopWnd.GetPosition();
		mRecommendAdapter.setMapCenter(mPoint);
		mlatlngPoing = MathLib.Mercat2LatLon(mPoint);
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				adminId = JniMethods.GetAdminIdByMapCenter();
				provinceId = JniMethods.GetProvinceIdByMapCenter();
			}
		});

		// Fills the filter view's city text with the name of the new centre.
		MapCenterLogic.getInstance().SetMapCenterName(mActivity, mPoint, null, recommendFilterView.getCityTv());

	}



	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}



	/**
	 * Marks at most the first five items of mAllList (12 items give 5 markers, 3 give 3) and
	 * pushes them to the map on zorroHandler. There it clears the searched id and show type, adds
	 * the online POIs in mode 1, shows the markers, restores show type 15250, applies and
	 * refreshes, then requests grid POIs for the view.
	 */
	public void showMultiPoiOnMap()
	{
		if(mAllList != null && mAllList.size() > 0)
		{
			int nNearCount = mAllList.size();
			if(nNearCount > 5)
			{
				nNearCount = 5;
			}
			final PoiIdPosBean[] searchItemPtBeans = new PoiIdPosBean[nNearCount];
			final RecommendPOIBean[] recomPois = new RecommendPOIBean[nNearCount];
			for(int i=0; i<nNearCount; i++)
			{
				PoiIdPosBean m_PoiIdPosBean = new PoiIdPosBean();
				RecommendPOIBean Recomm = mAllList.get(i);
				m_PoiIdPosBean.m_fx = Recomm.m_fPtX;
				m_PoiIdPosBean.m_fy = Recomm.m_fPtY;
				m_PoiIdPosBean.m_nPoiId = Recomm.m_lItemId;
				searchItemPtBeans[i] = m_PoiIdPosBean;
				recomPois[i] = Recomm;
			}
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					CTopWnd.SetSearchedPoiId(-1);
					CTopWnd.SetPoiShowType(-1);
					CTopWnd.AddOnLineMapPOI(recomPois, 1);
					CTopWnd.ShowMultiNearbyPOIonMap(searchItemPtBeans);
					CTopWnd.SetPoiShowType(15250);
					CTopWnd.Apply();
					MapLogic.refreshMap();
					loadOnlinePoiForMap();
				}
			});


		}
	}

	/**
	 * Runs on zorroHandler from showMultiPoiOnMap and does nothing with the offline map or above
	 * zoom level 18. It searches the visible rectangle, taking mapRect[0] as left/top and
	 * mapRect[1] as right/bottom, and adds the results in mode 2 back on zorroHandler.
	 */
	public void loadOnlinePoiForMap()
	{
		if(hasOfflineMap)
		{
			return;
		}
		float level = CTopWnd.GetLevel();
		if(level > 18)
		{
			return;
		}

		// Local copy, separate from the field, so mapping 4 to 8 here does not change the language
		// used by the list loaders.
		int requestLanguage = Tools.getRequestLanguage();
		if(requestLanguage == 4)
		{
			requestLanguage = 8;
		}

		int selectId = 15250;
		MPoint[] mapRect = CTopWnd.GetMapRect();

		float fLeft = mapRect[0].x;
		float fTop = mapRect[0].y;
		float fRight = mapRect[1].x;
		float fBottom = mapRect[1].y;
		OnlineMapLogic.getInstance().searchPoiByGrid(3, selectId+"",fLeft,fRight,fTop, fBottom, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
			@Override
			public void onSuccess(Object response, boolean isSuccess) {
				if (isSuccess) {
					BasePoiSearcBean bean = (BasePoiSearcBean) response;
					if (bean == null) {
						return;
					}
					Map<String, Object> map = (Map<String, Object>) bean.getObj();
					final List poiList = (List) map.get("poilist");
					// An empty poilist leaves the map untouched; failures are ignored in
					// onFailure.
					if (poiList.size() == 0) {
						return;
					}
					final List<RecommendPOIBean> recommendPOIBeens = PoiUtils.getRecommendBeanByPoiGuideList(null, poiList,null,true);
					CommonApplication.zorroHandler.post(new Runnable() {
						@Override
						public void run() {
							RecommendPOIBean[] recomPois = new RecommendPOIBean[recommendPOIBeens.size()];
							recommendPOIBeens.toArray(recomPois);
							CTopWnd.AddOnLineMapPOI(recomPois, 2);
							MapLogic.refreshMap();
						}
					});



				}

			}

			@Override
			public void onFailure(Exception e, String strMsg) {

			}
		});

	}
	
}
