/*
 * Shows a paged list of points of interest near the current map position, filtered by a POI type
 * and optionally by a brand. Searches run as runnables posted to CommonApplication.zorroHandler.
 * When the map package for the map center is downloaded, they call CTopWnd's nearby queries and
 * page by a growing search range; otherwise they call OnlineMapLogic and page by an offset that
 * grows in steps of 20. Results come back as mHanler messages INIT_DATA, LOAD_DATA and
 * NO_MORE_DATA, which update the adapter, footer and loading views from the mList and loadList
 * fields. The adapter's scroll-to-last callback drives load-more, gated by isLoadingMore and
 * isScrollBottom, and resetDate restarts from the first page.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.SearchResultItem;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.NewNearbyFragmentActivity;
import com.synoria.map.adapters.NearFragmentAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.NoDataView;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.AdminBean;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.GuidBaseInfo;
import com.dorlanor.bean.GuidImgInfo;
import com.dorlanor.bean.OnlineObjBean;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener{
	private View view;
	private ProgressBar loadingBar;
	private NearFragmentAdapter mAdapter;
	private PullToRefreshListView refreshListView;
	/**
	 * Merged POI type id; the search runnables read this field when they run, not when it is set.
	 */
	private int poiType;
	/**
	 * 0 means no brand filter; above 0, searches go by brand, and offline only when the type is
	 * not a sponsor type.
	 */
	private int brandId=0;
	/**
	 * Rows currently shown; null before the first result and after onDestroy, and the list
	 * onItemClick indexes into.
	 */
	private List<SearchResultItem> mList; 
	private View footerView; 
	private ListView refreshableView;	
	/**
	 * Range reached by the last offline search; the next offline page starts from it, and 100 or
	 * more ends paging.
	 */
	private float retRange=0;
	private NoDataView noDataView;
	/**
	 * Most recent page; after an offline first load it is the same object as mList, and LOAD_DATA
	 * appends this field's list to the adapter.
	 */
	private List<SearchResultItem>loadList;
	/**
	 * Set on NO_MORE_DATA or an empty first load; while true, the scroll callback loads nothing
	 * until resetDate.
	 */
	private boolean isScrollBottom=false;//得到的的数据是否查询完毕  
	/**
	 * True from the start of a load-more until LOAD_DATA, a failure or resetDate clears it, so one
	 * scroll to the end triggers one request.
	 */
	private boolean isLoadingMore = false;
	private String footerTag="footerview";
	private NewNearbyFragmentActivity mActivity;
	private View noResultView;
	private String categoryName;

	/**
	 * The type, brand and category are read when searches run or items are clicked, so set them
	 * before onActivityCreated or resetDate.
	 */
	public void setPoiType(int type)
	{
		this.poiType = type;
	}
	public void setBrandId(int brandId)
	{
		this.brandId = brandId;
	}
	public void setCategoryName(String categoryName){
		this.categoryName = categoryName;
	}
	
	/**
	 * Called by the adapter when the list reaches its last row; howLong is ignored. Setting
	 * isLoadingMore before loadData makes repeated calls during one load return at once.
	 */
	ScrollToLastCallback callback = new ScrollToLastCallback() {
		
		@Override
		public void onScrollToLast(Integer howLong) {
			if (isLoadingMore||isScrollBottom)return;
			isLoadingMore = true;
			addFooterView(mActivity.getString(R.string.loading));
			loadData();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_near_view, container, false);
		mActivity = (NewNearbyFragmentActivity) getActivity();
        initView(view);
		return view;
	}

	/**
	 * Resets both paging flags; the footer is inflated once here and reused, with its text swapped
	 * by addFooterView.
	 */
	private void initView(View view) {
		isScrollBottom=false;
		isLoadingMore = false;
		footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
		footerView.setTag(footerTag);
		footerView.setOnClickListener(null);
		
		loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
		refreshListView = (PullToRefreshListView)view.findViewById(com.synoria.worldlist.R.id.refresh_list);
		
		noResultView= view.findViewById(R.id.no_result_view);
		
		refreshListView.setOnItemClickListener(this);
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		refreshListView.setOnRefreshListener(this);
		mAdapter = new NearFragmentAdapter(mActivity,mActivity.isDayNight);
		mAdapter.setScrollBottomCallBack(callback);
		refreshableView = refreshListView.getRefreshableView();
		mAdapter.setListView(refreshableView);
		refreshListView.setAdapter(mAdapter);
		
	}
	/**
	 * The footer is looked up by its tag among the list's views and added only when not found; a
	 * null value keeps the current text.
	 */
	private void addFooterView(String value) {
		if (refreshableView.findViewWithTag(footerTag) == null) {
			refreshableView.addFooterView(footerView);
		}
		TextView textView = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
		if (value!=null)
		{
			textView.setText(value);
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (DownloadMapUtils.isMapDownloaded(CTopWnd.GetMapCenterPackageId())){
					initData(poiType,brandId);
				}else{
					// initOnlineData only posts its runnable, so poiTypeOnline, built just below
					// in this same queued task, is set before that runnable reads it.
					initOnlineData(poiType, brandId);
					if (brandId==0)
					{
						// Joins the split type ids with commas, e.g. ids 3 and 7 give "3,7". This
						// is only done without a brand; brand searches pass the type directly.
						int[]typearr=JniMethods.SplitMergedPoiType(poiType);
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < typearr.length; i++) {
							if (i>0)
							{
								sb.append(",");
							}
							sb.append(typearr[i]);
						}
						poiTypeOnline=sb.toString();
					}
				}
				
			}
		});
	}
	/**
	 * Last search runnable posted to zorroHandler, kept so removeRunable can cancel it.
	 */
	private Runnable initRunnable;
	private void initData(final int poitype,final int brandId){  
		
		initRunnable = new Runnable() {
			
			@Override
			public void run() {
				SearchResultItem[] dummyData=null;
				Debuglog.i("fragmentname","poiType=="+poiType+"brandId="+brandId);
				Debuglog.i("near",poiType+","+brandId+",start-->"+System.currentTimeMillis());
				
				Debuglog.i("time",0+"-->"+System.currentTimeMillis());
				// Range 0 starts the offline search from the nearest results.
				if (brandId>0&&!Constant.isSponsorType(poitype))
				{
					dummyData = CTopWnd.GetNearbyBrandByType(poiType,brandId,0);
				}else{
					dummyData = CTopWnd.GetNearbyPoiByType(poiType,0);
				}
				
				Debuglog.i("time",1+"-->"+System.currentTimeMillis());
				Debuglog.i("near",poiType+","+brandId+",end  -->"+System.currentTimeMillis());
				// Read right after the search so loadData continues from where this page ended.
				retRange = CTopWnd.GetLastNearbySearchRange();
				if (dummyData!=null&&dummyData.length>0){
					// Arrays.asList is fixed-size, so the rows are copied into an ArrayList;
					// loadList shares this object so loadData's size check sees the first page.
					mList = new ArrayList<SearchResultItem>(Arrays.asList(dummyData));
					loadList=mList;
					mHanler.sendMessage(mHanler.obtainMessage(INIT_DATA, mList));
				}else{
					// An empty result still sends INIT_DATA. mList is then null or the empty list
					// resetDate leaves, and the handler shows the no-data view.
					mHanler.sendMessage(mHanler.obtainMessage(INIT_DATA, mList));
				}
			}
		};
		CommonApplication.zorroHandler.post(initRunnable);

	}
	
	BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>>mGuidBaseInfo;
	BasePoiSearcBean<OnlineObjBean<GuidImgInfo>>mGuidImgInfo;
	boolean isOnline;
	int loadBrandType;
	int loadPoiType;
	SearchResultItem mSearchResultItem;
	String poiTypeOnline;
	/**
	 * isOnline is set here and in loadData and never cleared in this class, so it stays true once
	 * an online search ran.
	 */
	private void initOnlineData(final int poitype, final int brandId) {
		isOnline=true;
		// The position is read when initOnlineData is called, not when the posted request starts.
		final LatLngPoint latLngPoint = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
		initRunnable = new Runnable() {
			@Override
			public void run() {
				if (brandId>0) {
					// The 0 and 20 sit where loadData passes loadnumber and 20, so this is the
					// first page of that offset sequence.
					OnlineMapLogic.getInstance().asyncSearchAroundPoiByBrandAndType( 
							brandId, poitype, latLngPoint.dlat, latLngPoint.dlng, 100000, 0, 20, Tools.getRequestLanguage(), 
							new OnlineMapLogic.OnlineMapCallback() {
								@Override
								public void onSuccess(Object obj, boolean isFlag) {
									mGuidBaseInfo = (BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>>) obj;
									// Saved so a later brand load-more repeats the same brand and
									// type.
									loadBrandType=brandId;
									loadPoiType=poitype;
									if (mGuidBaseInfo!=null&&mGuidBaseInfo.getObj().getPoilist().size()>0) {
										
										 mList= new ArrayList<SearchResultItem>();
										 // Admin areas are keyed by their id as a string; each
										 // entry holds joined names under the language keys plus
										 // higField, and PoiUtils uses this map to build rows from
										 // poilist and guidelist.
										 Map<String ,Object> admListMap=new HashMap<String, Object>();
										 for (int i = 0; i < mGuidBaseInfo.getObj().getAdminlist().size(); i++) {
											AdminBean allbean=mGuidBaseInfo.getObj().getAdminlist().get(i);
											Map<String ,Object> singeMap=new HashMap<String, Object>();
											singeMap.put("AdminlistName", PoiUtils.jointAdminName(allbean.getName(),allbean.getParentName()));
											singeMap.put("AdminlistNameZH", PoiUtils.jointAdminName(allbean.getNameZH(),allbean.getParentNameZH()));
											singeMap.put("AdminlistNameEN", PoiUtils.jointAdminName(allbean.getNameEN(),allbean.getParentNameEN())); 
											singeMap.put("AdminlistNamePY", PoiUtils.jointAdminName(allbean.getNamePY(),allbean.getParentNamePY())); 
											singeMap.put("AdminlistNameFR", PoiUtils.jointAdminName(allbean.getNameFR(),allbean.getParentNameFR())); 
											singeMap.put("higField", allbean.getHigField());
											admListMap.put(""+allbean.getId(), singeMap);
										}
										  mList.addAll(PoiUtils.getSearchByBrandAroundBean((Map) admListMap,mGuidBaseInfo.getObj().getPoilist(), mGuidBaseInfo.getObj().getGuidelist(), mActivity));
										 mHanler.sendMessage(mHanler.obtainMessage(INIT_DATA,mList));
									}else{
										// With no rows mList is left as is, null before any result
										// or empty after resetDate, so INIT_DATA shows the no-data
										// footer.
										mHanler.sendMessage(mHanler.obtainMessage(INIT_DATA,mList));
									}
								}

								@Override
								public void onFailure(Exception e, String content) {
									Debuglog.i("在线搜索", "在线搜索失败"+e);
									// A failed first request also ends in INIT_DATA, so the
									// loading bar is hidden either way.
									mHanler.sendMessage(mHanler.obtainMessage(INIT_DATA,mList));
								}
							});
				}else{
					// poiTypeOnline is read when this runnable runs; resetDate never rebuilds it,
					// so the value from onActivityCreated is reused.
					OnlineMapLogic.asyncSearchByTypeAround(poiTypeOnline+"", latLngPoint.dlat, latLngPoint.dlng, 100000, 0, 20, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
						
						@Override
						public void onSuccess(Object obj, boolean isFlag) {
							mGuidImgInfo=(BasePoiSearcBean<OnlineObjBean<GuidImgInfo>>) obj;
							loadPoiType=poitype;
							if (mGuidImgInfo!=null&&mGuidImgInfo.getObj().getPoilist().size()>0) {
								 mList= new ArrayList<SearchResultItem>();
								 Map<String ,Object> admListMap=new HashMap<String, Object>();
								 for (int i = 0; i < mGuidImgInfo.getObj().getAdminlist().size(); i++) {
									AdminBean allbean=mGuidImgInfo.getObj().getAdminlist().get(i);
									Map<String ,Object> singeMap=new HashMap<String, Object>();
									singeMap.put("AdminlistName", PoiUtils.jointAdminName(allbean.getName(),allbean.getParentName()));
									singeMap.put("AdminlistNameZH", PoiUtils.jointAdminName(allbean.getNameZH(),allbean.getParentNameZH()));
									singeMap.put("AdminlistNameEN", PoiUtils.jointAdminName(allbean.getNameEN(),allbean.getParentNameEN())); 
									singeMap.put("AdminlistNamePY", PoiUtils.jointAdminName(allbean.getNamePY(),allbean.getParentNamePY())); 
									singeMap.put("AdminlistNameFR", PoiUtils.jointAdminName(allbean.getNameFR(),allbean.getParentNameFR())); 
									singeMap.put("higField", allbean.getHigField());
									admListMap.put(""+allbean.getId(), singeMap);
								}
								  mList.addAll(PoiUtils.getSearchByTypeAroundBean((Map) admListMap,mGuidImgInfo.getObj().getPoilist(), mGuidImgInfo.getObj().getGuidelist(), mActivity));
								   mHanler.sendMessage(mHanler.obtainMessage(INIT_DATA,mList));
							}else{
								mHanler.sendMessage(mHanler.obtainMessage(INIT_DATA,mList));
							}
						}
						@Override
						public void onFailure(Exception e, String content) {
							Debuglog.i("在线搜索", "在线搜索失败"+e);
							mHanler.sendMessage(mHanler.obtainMessage(INIT_DATA,mList));
						}
					});
				}
				// These run right after the request starts, before any callback result.
				Debuglog.i("time",1+"-->"+System.currentTimeMillis());
				Debuglog.i("near",poiType+","+brandId+",end  -->"+System.currentTimeMillis());
			}
		};
		CommonApplication.zorroHandler.post(initRunnable);
		
	}
	private void onLoadMoreFailed(List<SearchResultItem> shownList) {
		// A failure that arrives after resetDate started another search is dropped. Otherwise the
		// offset goes back, so the next scroll asks for the same page again.
		if (shownList != mList) {
			return;
		}
		// For example, 40 becomes 20, and the next load-more adds 20 back to ask for offset 40
		// again.
		loadnumber-=20;
		// Clearing isLoadingMore lets the next scroll to the end retry the page.
		mHanler.post(new Runnable() {
			@Override
			public void run() {
				isLoadingMore = false;
				addFooterView(mActivity.getString(R.string.sLoadFailed));
				refreshListView.onRefreshComplete();
			}
		});
	}
	/**
	 * Called from the scroll callback with isLoadingMore already set; each branch ends in
	 * LOAD_DATA, NO_MORE_DATA or, online, a failure reset.
	 */
	private void loadData() {
		CommonApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				SearchResultItem[] dummyData=null;
				if (DownloadMapUtils.isMapDownloaded(CTopWnd.GetMapCenterPackageId())){
					// Stops when the range is 100 or more, or the last page had fewer than 10
					// rows; e.g. a first page of 7 rows ends paging with no further query.
					if (retRange>=100||loadList.size()<10) {
						mHanler.sendEmptyMessage(NO_MORE_DATA);
					}else{
						if (brandId>0&&!Constant.isSponsorType(poiType)) {
							dummyData = CTopWnd.GetNearbyBrandByType(poiType,brandId,retRange);
						}else{
							dummyData = CTopWnd.GetNearbyPoiByType(poiType,retRange);
						}
						retRange = CTopWnd.GetLastNearbySearchRange();
					
							if (dummyData!=null&&dummyData.length>0){
								// A fresh list for this page only; mList is untouched and the
								// adapter appends this on LOAD_DATA.
								loadList = new ArrayList<SearchResultItem>(Arrays.asList(dummyData));
								mHanler.sendMessage(mHanler.obtainMessage(LOAD_DATA,loadList));
							}else{//往上滑，没有更多数据啦
								mHanler.sendEmptyMessage(NO_MORE_DATA);
							}
					}
						}else{
							isOnline=true;
							LatLngPoint point = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
							loadList= new ArrayList<SearchResultItem>();
							// mList at request time; onLoadMoreFailed compares it with the current
							// mList to drop failures from a superseded search.
							final List<SearchResultItem> shownList = mList;
							// The offset grows before the request: the first load-more asks for
							// offset 20, the second for 40.
							loadnumber+=20;
							if (brandId>0) {
								// Uses loadBrandType and loadPoiType saved by the first page's
								// success, not the current fields.
								OnlineMapLogic.getInstance().asyncSearchAroundPoiByBrandAndType(
										loadBrandType, loadPoiType, point.dlat, point.dlng, 100000, loadnumber, 20, Tools.getRequestLanguage(), 
										new OnlineMapLogic.OnlineMapCallback() {
											@Override
											public void onSuccess(Object obj,boolean isFlag) {
												mGuidBaseInfo = (BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>>) obj;
												if (mGuidBaseInfo!=null&&mGuidBaseInfo.getObj().getPoilist().size()>0) {
													Map<String ,Object> admListMap=new HashMap<String, Object>();
													for (int i = 0; i < mGuidBaseInfo.getObj().getAdminlist().size(); i++) {
														AdminBean allbean=mGuidBaseInfo.getObj().getAdminlist().get(i);
														Map<String ,Object> singeMap=new HashMap<String, Object>();
														singeMap.put("AdminlistName", PoiUtils.jointAdminName(allbean.getName(),allbean.getParentName()));
														singeMap.put("AdminlistNameZH", PoiUtils.jointAdminName(allbean.getNameZH(),allbean.getParentNameZH()));
														singeMap.put("AdminlistNameEN", PoiUtils.jointAdminName(allbean.getNameEN(),allbean.getParentNameEN())); 
														singeMap.put("AdminlistNamePY", PoiUtils.jointAdminName(allbean.getNamePY(),allbean.getParentNamePY())); 
														singeMap.put("AdminlistNameFR", PoiUtils.jointAdminName(allbean.getNameFR(),allbean.getParentNameFR())); 
														singeMap.put("higField", allbean.getHigField());
														admListMap.put(""+allbean.getId(), singeMap);
													}
													// Rows go into the loadList made for this request;
													// LOAD_DATA reads the field, not the message object.
													loadList.addAll(PoiUtils.getSearchByBrandAroundBean((Map) admListMap,mGuidBaseInfo.getObj().getPoilist(), mGuidBaseInfo.getObj().getGuidelist(), mActivity));
													mHanler.sendMessage(mHanler.obtainMessage(LOAD_DATA,loadList));
												}else{//往上滑，没有更多数据啦
													// An empty page sets isScrollBottom via
													// NO_MORE_DATA, so no later page is requested until
													// resetDate.
													mHanler.sendEmptyMessage(NO_MORE_DATA);
												}
										
										}
											@Override
											public void onFailure(Exception e, String content) {
												onLoadMoreFailed(shownList);
												
											}
										});
							}else{
								Debuglog.i("加载更多个数", "加载更多个数"+loadnumber);
								OnlineMapLogic.asyncSearchByTypeAround(poiTypeOnline+"", point.dlat, point.dlng, 100000, loadnumber, 20, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
									
									@Override
									public void onSuccess(Object obj, boolean isFlag) {
										mGuidImgInfo=(BasePoiSearcBean<OnlineObjBean<GuidImgInfo>>) obj;
										if (mGuidImgInfo!=null&&mGuidImgInfo.getObj().getPoilist().size()>0) {
											 Map<String ,Object> admListMap=new HashMap<String, Object>();
											 for (int i = 0; i < mGuidImgInfo.getObj().getAdminlist().size(); i++) {
												AdminBean allbean=mGuidImgInfo.getObj().getAdminlist().get(i);
												Map<String ,Object> singeMap=new HashMap<String, Object>();
												singeMap.put("AdminlistName", PoiUtils.jointAdminName(allbean.getName(),allbean.getParentName()));
												singeMap.put("AdminlistNameZH", PoiUtils.jointAdminName(allbean.getNameZH(),allbean.getParentNameZH()));
												singeMap.put("AdminlistNameEN", PoiUtils.jointAdminName(allbean.getNameEN(),allbean.getParentNameEN())); 
												singeMap.put("AdminlistNamePY", PoiUtils.jointAdminName(allbean.getNamePY(),allbean.getParentNamePY())); 
												singeMap.put("AdminlistNameFR", PoiUtils.jointAdminName(allbean.getNameFR(),allbean.getParentNameFR())); 
												singeMap.put("higField", allbean.getHigField());
												admListMap.put(""+allbean.getId(), singeMap);
											}
											  loadList.addAll(PoiUtils.getSearchByTypeAroundBean((Map) admListMap,mGuidImgInfo.getObj().getPoilist(), mGuidImgInfo.getObj().getGuidelist(), mActivity));
											   mHanler.sendMessage(mHanler.obtainMessage(LOAD_DATA,loadList));
										}else{
											
												mHanler.sendEmptyMessage(NO_MORE_DATA);
											
										}
									}
									
									@Override
									public void onFailure(Exception e, String content) {
										onLoadMoreFailed(shownList);
										
									}
								});
							}
							
						}
				}
		});

	}
	
	@Override 
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mHanler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 1000);
		
		
	}
	private final int INIT_DATA = 1;
	private final int LOAD_DATA = 2;
	private final int NO_MORE_DATA = 3;
	/**
	 * Offset of the current online page; reset to 0 by resetDate and moved back 20 by
	 * onLoadMoreFailed.
	 */
	int loadnumber=0;
	/**
	 * Created at field initialization, so it runs on the looper of the thread that built the
	 * fragment; its cases read mList and loadList from the fields rather than msg.obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHanler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA:
				SearchResultItem item ;
				if (mList != null && mList.size() > 0) 
				{
					item  =mList.get(0);
					if (noDataView!=null){
						refreshableView.removeFooterView(noDataView);
					}
					if (item.isOnline) {
						// An online first page under 20 rows leaves isLoadingMore set, so the
						// scroll callback makes no request; e.g. 12 rows means no load-more until
						// resetDate.
						if (mList.size()<20) {
							
			                isLoadingMore = true;
							
						}
						noDataView = new NoDataView(mActivity);
						noDataView.getTipTextView();
				}
				loadingBar.setVisibility(View.GONE);
				noResultView.setVisibility(View.GONE);
				refreshListView.setVisibility(View.VISIBLE);
				mAdapter.setData(mList);
				// The footer starts with the no-more-data text; the scroll callback replaces it
				// with the loading text when a load-more begins.
				addFooterView(mActivity.getString(R.string.sNoMoreData));
			}else{
				// Marks paging finished so the scroll callback does nothing, then shows the list
				// with a new NoDataView footer in place of any old one.
				isScrollBottom = true;
				loadingBar.setVisibility(View.GONE);
				refreshListView.setVisibility(View.VISIBLE);
				if (noDataView!=null){
					refreshableView.removeFooterView(noDataView);
				}
				noDataView = new NoDataView(mActivity);
				noDataView.getTipTextView();
				refreshableView.addFooterView(noDataView);
				noResultView.setVisibility(View.GONE);
			}
		    refreshListView.onRefreshComplete();
			break;
		case LOAD_DATA:
			
			// Cleared here, in resetDate and on online load failures, so the next scroll to the
			// end can request another page.
			isLoadingMore = false;
			mAdapter.addDatas(loadList);
			refreshListView.onRefreshComplete();
			break;
		case NO_MORE_DATA:
			// isLoadingMore stays set here; isScrollBottom alone blocks further loads until
			// resetDate.
			isScrollBottom = true;
			addFooterView(mActivity.getString(R.string.sNoMoreData));
			refreshListView.onRefreshComplete();
			break;
		}
	}
	};
	  
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any exception, such as an index past the end of mList, is caught and ignored, so such a
		// click does nothing.
		try {
			if (isOnline==true&&(mList==null||mList.size()<0))return;
			// The row index is the list position minus one, while the unadjusted position goes to
			// clickHightItemIntentLogic below.
			SearchResultItem tmpItem = mList.get(position - 1);
			
			List<InfoBarItem> infoItemList = PoiLogic.getInstance().searchResult2InforbarList(mList, 0L,categoryName);
			InfoBarItem item = PoiLogic.getInstance().searchResult2Inforbar(tmpItem, 0L,categoryName);
			SearchLogic.getInstance().clickHightItemIntentLogic(mActivity, infoItemList, item, 2, position, brandId, this.poiType);
		} catch (Exception e) {
		}	
		
	}
	/**
	 * Returns the field itself, so callers see later changes and get null after onDestroy.
	 */
	public List<SearchResultItem> getNearbyList(){
		return mList;
	}
	
	/**
	 * Removes only the queued initRunnable and pending INIT_DATA and NO_MORE_DATA messages; queued
	 * LOAD_DATA messages and online requests already sent still arrive.
	 */
	public void removeRunable()
	{
		CommonApplication.zorroHandler.removeCallbacks(initRunnable);
		mHanler.removeMessages(INIT_DATA);
		mHanler.removeMessages(NO_MORE_DATA);
		initRunnable = null;

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mList is nulled first so a late load-more failure sees a different list and returns.
		mList = null;
		removeRunable();
	}
	
	public void resetDate() {
		try{
			// After an offline first load, loadList is the old mList itself, so clearing it and
			// passing it to setData below leaves the adapter empty until INIT_DATA.
			if (loadList!=null) {
				loadList.clear();
			}
			mList = new ArrayList<SearchResultItem>();
			isScrollBottom=false;
			isLoadingMore = false;
			noResultView.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
			mAdapter.setData(loadList);
			// This task calls initData or initOnlineData, which post again, so the search runs two
			// hops later; online resets loadnumber here, offline resets retRange from the new
			// search.
			CommonApplication.zorroHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (DownloadMapUtils.isMapDownloaded(CTopWnd.GetMapCenterPackageId())){
						initData(poiType,brandId);
					}else{
						loadnumber=0;
						initOnlineData(poiType, brandId);
					}
					
				}
			});
			// Turns stacking from the bottom on and then off, ending with stacking from the top;
			// any exception is ignored.
			try{
				ListView refreshableView = refreshListView.getRefreshableView();
				if (!refreshableView.isStackFromBottom()) {
					refreshableView.setStackFromBottom(true);
				}
					refreshableView.setStackFromBottom(false);
			}catch(Exception e){
				
			}
			
			// Hidden, with the loading bar showing, until INIT_DATA makes it visible again.
			refreshListView.setVisibility(View.GONE);
		}catch(Exception e){
		}
	
	}

}
