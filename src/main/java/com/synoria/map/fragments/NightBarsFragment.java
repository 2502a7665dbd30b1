/*
 * Shows a paged, sortable and filterable list of recommended points of interest of type 15007. The
 * items come from the native map engine when the map package at the map center is downloaded, and
 * from online searches otherwise. initData and loadMoreData either run native lookups on
 * CommonApplication.zorroHandler or start an async online search. Each path stores its page in
 * shared fields and posts a message code to mHandler, which merges the page into mAllList, filters
 * it and hands it to the adapter. The first load starts at most once, when the fragment first
 * becomes visible with a view; filter, sort, setNearBy and flushData later reset, re-sort or
 * reload that state.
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
 * The host activity must be an EatFragmentActivity and the arguments must hold a
 * FilterConditionBean under "filterBean", since onCreateView casts the first and dereferences the
 * second.
 */
public class NightBarsFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private View noResultView;
	public final int REQUEST_HOTEL_CODE = 1002;
	private EatFragmentActivity mActivity;
	private PullToRefreshListView refreshListView;
	private ListView refreshableView;
	private TextView firstToolTipTv, secondToolTipTv;
	/**
	 * Every item loaded since the last reset; cleared by initData on a center change and by sort
	 * when there is no offline map.
	 */
	private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
	/**
	 * Starts empty; data reaches the adapter only through addDatas.
	 */
	private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
	/**
	 * Holds only the latest page, written by a background lookup or an online callback and read by
	 * the handler case it posts.
	 */
	private List<RecommendPOIBean> mLoadList;

	/**
	 * Set by the first initData and never cleared, so the lifecycle hooks start at most one
	 * automatic load, and filter and flushData reload only after it.
	 */
	private boolean isLoad;
	/**
	 * Passed to the offline ranked lookups; it comes from the filter's selected admin, from the
	 * map center in loadMoreData and INIT_DATA, or from the async id lookup.
	 */
	private int adminId;
	/**
	 * Used only by the online review and rank searches; it stays 0 until INIT_DATA sets it.
	 */
	private int provinceId;
	/**
	 * Offline nearby range: starts at 0 and is replaced after each nearby lookup by the range the
	 * engine reports; the online nearby search sets it to 50000.
	 */
	private float range;
	private MPoint mPoint;
	/**
	 * Offline ranked paging window: after a first fetch of 0..20 that returns 20 items, begin
	 * becomes 20 and end 40. Online searches use begin as the offset, with pages of 20.
	 */
	private int begin = 0, end = 20;
	/**
	 * Offline, the size of the last lookup (0 when it was empty); online, the total size of
	 * mAllList.
	 */
	private int count;
	/**
	 * Result of the last initData check; loadMoreData rechecks into a local variable and leaves
	 * this field unchanged.
	 */
	private boolean hasOfflineMap;
	private RestaurantAdapter mAdapter;

	/**
	 * The adapter calls this when the list reaches its last item; the two flags stop a new load
	 * while one is running or after the end has been reached.
	 */
	ScrollToLastCallback callback = new ScrollToLastCallback() {

		@Override
		public void onScrollToLast(Integer pos) {
			if (isLoadingMore || isScrollBottom) {
				return;
			}
			isLoadingMore = true;
			addFooterView(mActivity.getString(R.string.loading));
			loadMoreData();
		}
	};
	private List<RecommendPOIBean> mFilterList;
	/**
	 * Set by NO_DATA, NO_MORE_DATA and a short first online page; cleared by sort, resetData and
	 * initData on a center change.
	 */
	private boolean isScrollBottom = false;
	/**
	 * Cleared when a further page or a load failure arrives; NO_MORE_DATA leaves it set, but
	 * isScrollBottom then blocks further loads.
	 */
	private boolean isLoadingMore = false;
	/**
	 * 0 and 5 select the ranked lookups (native modes 1 and 2, online review and rank); every
	 * other value selects the nearby lookup.
	 */
	private int sortType;
	private FilterConditionBean filterBean;
	private boolean isResetSort, isResetNearBy;
	private int requestLanguage = CommonTools.getRequestLanguage();
	private String types = "15007";
	private NoDataView noDataView;
	private CurrentMapView currentMapView;
	private View footerView;
	private String footerTag = "footerview";
	/**
	 * The type mapped through POITYPE.MatchTouristType2GuideType and sent as a string to the
	 * review and rank searches.
	 */
	private String sortTypes = POITYPE.MatchTouristType2GuideType(15007) + "";
	/**
	 * Taken from mPoint before each online nearby search.
	 */
	private LatLngPoint mlatlngPoing = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
	private ProgressBar loadingBar;
	/**
	 * Codes 1 and 3 sort and filter offline pages; codes 5 and 6 append online pages as they
	 * arrive.
	 */
	private final int INIT_DATA_LIST = 1;
	private final int NO_DATA = 2;
	private final int LOAD_MORE_DATA = 3;
	private final int NO_MORE_DATA = 4;
	private final int INIT_ONLINE_DATA_LIST = 5;
	private final int LOAD_MORE_ONLINE_DATA = 6;
	private final int INIT_DATA = 7;
	/**
	 * Runs on the main thread. Background lookups set mLoadList, begin and count first and then
	 * post one of these codes, so each case reads the state left by the lookup that sent it. The
	 * first offline page is handed in the message itself, as a later lookup may already have set
	 * mLoadList again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA_LIST: {
				mLoadList = (List<RecommendPOIBean>) msg.obj;
				loadingBar.setVisibility(View.GONE);
				if (mPoint == null) {
					mPoint = CTopWnd.GetPosition();
				}

				// Only the new page is sorted before it is appended, but filtering then runs over
				// all of mAllList.
				PoiLogic.getInstance().sortRestaurant(sortType, mLoadList, mPoint);
				mAllList.addAll(mLoadList);
				mFilterList = FilterLogic.filterRestaurant(mAllList, filterBean);
				noResultView.setVisibility(View.GONE);
				// The adapter gets the whole filtered list each time, not just the new page.
				mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
				refreshListView.setSelection(0);
				if (mFilterList != null && mFilterList.size() >= 1) {
					refreshListView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
				} else {
					refreshListView.setVisibility(View.GONE);
					firstToolTipTv.setText(R.string.sNoInformation);
					noResultView.setVisibility(View.VISIBLE);
				}
				break;
			}
			case NO_DATA: {
				isScrollBottom =true;
				loadingBar.setVisibility(View.GONE);
				refreshListView.setVisibility(View.VISIBLE);
				// The emptied page is pushed below, so the adapter is given no items.
				if (mLoadList != null && mLoadList.size() > 0) {
					mLoadList.clear();
				}
				mAdapter.addDatas(mLoadList, false, filterBean, mPoint);
				// Removes views left by an earlier NO_DATA or footer, so the branch below does not
				// attach a second copy.
				if (noDataView != null) {
					refreshableView.removeFooterView(noDataView);
				}
				if (currentMapView != null) {
					refreshableView.removeHeaderView(currentMapView);
				}
				if (footerView != null) {
					refreshableView.removeHeaderView(footerView);
					refreshableView.removeFooterView(footerView);
				}
				// With an offline map only a tooltip is shown; otherwise the list stays visible to
				// carry a map header and a no-data footer.
				if (hasOfflineMap) {
					refreshListView.setVisibility(View.GONE);
					firstToolTipTv.setText(R.string.sNoInformation);
					noResultView.setVisibility(View.VISIBLE);
				} else {
					// The footer's tip text view is handed to the header view, so both work on the
					// same message view.
					noDataView = new NoDataView(mActivity);
					TextView tipTextView = noDataView.getTipTextView();
					currentMapView = new CurrentMapView(mActivity, tipTextView);
					refreshableView.addHeaderView(currentMapView);
					refreshableView.addFooterView(noDataView);
					noResultView.setVisibility(View.GONE);
				}
				break;
			}
			case LOAD_MORE_DATA:
				isLoadingMore = false;
				mAllList.addAll(mLoadList);
                // Unlike the first page, the whole accumulated list is re-sorted here, so two
                // pages of 20 are sorted together as 40 items.
                PoiLogic.getInstance().sortRestaurant(sortType, mAllList, mPoint);
                mFilterList = FilterLogic.filterRestaurant(mAllList, filterBean);
                mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
				refreshListView.onRefreshComplete();
				break;
			case NO_MORE_DATA:
				isScrollBottom = true;
				addFooterView(mActivity.getString(R.string.sNoMoreData));
				refreshListView.onRefreshComplete();
				break;
			case INIT_ONLINE_DATA_LIST: {
				if (currentMapView != null) {
					refreshableView.removeHeaderView(currentMapView);
				}
				if (noDataView != null) {
					refreshableView.removeFooterView(noDataView);
				}

				loadingBar.setVisibility(View.GONE);
				if (mPoint == null) {
					mPoint = CTopWnd.GetPosition();
				}
				// Online pages are appended unsorted and unfiltered; filterBean is only handed on
				// to the adapter.
				mAllList.addAll(mLoadList);
				noResultView.setVisibility(View.GONE);
				mAdapter.addDatas(mAllList, false, filterBean, mPoint);
				refreshListView.setSelection(0);
				if (mAllList != null && mAllList.size() >= 1) {
					refreshListView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
				} else {
					refreshListView.setVisibility(View.GONE);
					firstToolTipTv.setText(R.string.sNoInformation);
					noResultView.setVisibility(View.VISIBLE);
				}
				// Online pages hold 20 items, so a first page shorter than that means there is
				// nothing further to load, and paging ends.
				count = mAllList.size();
				if (mAllList.size() < 20) {
					isScrollBottom = true;
					addFooterView(mActivity.getString(R.string.sNoMoreData));
				}
				break;
			}
			case LOAD_MORE_ONLINE_DATA: {
				isLoadingMore = false;
				mAllList.addAll(mLoadList);
				mAdapter.addDatas(mAllList, false, filterBean, mPoint);
				refreshListView.onRefreshComplete();
				// Keeps count equal to the total number of online items loaded.
				count = mAllList.size();
				break;
			}
			case INIT_DATA:
				count = 0;
				MPoint point = CTopWnd.GetPosition();
				// With the PAN file the ids come synchronously from the native map center.
				// Otherwise they come from an async lookup, and on its failure the online load
				// runs with the ids it has.
				if (Tools.isPANfileExist()) {
					adminId = JniMethods.GetAdminIdByMapCenter();
					provinceId = JniMethods.GetProvinceIdByMapCenter();
					loadOnlineData();
				} else {
					Tools.getAdminId(point.x,point.y,new OnlineMapLogic.OnlineMapCallback()
					{
						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(Object response, boolean isSuccess) {
							 Map<String,String> map = (Map<String, String>) response;
				        	 // The ids change only when the lookup reports success; otherwise the
				        	 // previous values stay and the search still runs.
				        	 if (map.get("isSucess").equals("true")) {
				        		 adminId = Integer.parseInt(map.get("adminId"));
				        		 provinceId = Integer.parseInt(map.get("provinceId"));
				        	}

				        	 // Posted through mHandler so the online search starts on the
				        	 // handler's thread, not the callback's.
				        	 mHandler.post(new Runnable()
							{
								
								@Override
								public void run() {
									loadOnlineData();
								}
							});
						}
	
						@Override
						public void onFailure(Exception exception, String result) {
							mHandler.post(new Runnable()
							{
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
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_ticket_view, container, false);
		mActivity = (EatFragmentActivity) getActivity();
		footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
		footerView.setTag(footerTag);
		// A null listener still makes the footer clickable, so it takes taps itself and does
		// nothing with them.
		footerView.setOnClickListener(null);
		refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
		// Pulling is disabled, so paging is driven by the adapter's scroll-to-last callback set
		// below.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		refreshListView.setOnRefreshListener(this);
		refreshableView = refreshListView.getRefreshableView();
		noResultView = view.findViewById(R.id.no_result_view);
		firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
		// A missing "filterBean" argument makes the next line throw.
		filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
		mPoint = filterBean.getmPoint();
		// No selected admin gives adminId 0.
		adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
		mAdapter = new RestaurantAdapter(mActivity, mAdapterList, filterBean, 15007, getString(R.string.sRestaurant));
		refreshListView.setAdapter(mAdapter);
		mAdapter.setListView(refreshableView);
		mAdapter.setCallback(callback);
		loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() is false until the view exists; a hint that arrives earlier is handled by
		// onActivityCreated, which checks the stored hint.
		if (!isLoad && isVisibleToUser && isVisible()) {
			initData(false, false, false);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	private void addFooterView(String text) {
		// The tag lookup keeps footerView from being added twice; a null text keeps the current
		// footer text.
		View viewWithTag = refreshableView.findViewWithTag(footerTag);
		if (viewWithTag == null) {
			refreshableView.addFooterView(footerView);
		}
		TextView textView = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
		if (text != null) {
			textView.setText(text);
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
	 * isCenterChange resets paging and drops loaded items; without it the next lookup continues
	 * from the current begin and range.
	 */
	private void initData(final boolean isCenterChange, boolean isResetSort, boolean isResetNearBy) {
		this.isResetSort = isResetSort;
		this.isResetNearBy = isResetNearBy;
		loadingBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.GONE);
		isLoad = true;
		if (isCenterChange) {
			isScrollBottom = false;
			isLoadingMore = false;
			mAllList.clear();
			range = 0;
			this.count = 0;
			begin = 0;
			end = 20;
		}
		// The lookup runs on zorroHandler and writes begin, end, range, count and mPoint there
		// before posting its result.
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				int mapCenterPackageId = CTopWnd.GetMapCenterPackageId();
				hasOfflineMap = DownloadMapUtils.isMapDownloaded(mapCenterPackageId);
				if (hasOfflineMap) {
					if (mPoint == null) {
						mPoint = CTopWnd.GetPosition();
					}
					
					RecommendPOIBean[] tempItems;
					if (sortType == 0) {
						tempItems = CTopWnd.GetRecommendPOIsByTypeSorted(15007, 1, begin, end, adminId);
						// A null result leaves begin unchanged, and end moves to begin + 20.
						begin += tempItems == null ? 0 : tempItems.length;
						end = begin + 20;
					} else if (sortType == 5) {
						tempItems = CTopWnd.GetRecommendPOIsByTypeSorted(15007, 2, begin, end, adminId);
						begin += tempItems == null ? 0 : tempItems.length;
						end = begin + 20;
					} else {
						tempItems = CTopWnd.GetRecommendPOIsByType(15007, mPoint.x, mPoint.y, range);
						// The engine's reported range is kept for the next nearby page and for
						// loadMoreData's stop check.
						range = CTopWnd.GetLastNearbySearchRange();
					}
					if (tempItems != null && tempItems.length > 0) {
						count = tempItems.length;
						// The page travels inside the message as its own list.
						mHandler.obtainMessage(INIT_DATA_LIST, new ArrayList<RecommendPOIBean>(Arrays.asList(tempItems))).sendToTarget();
					} else {
						count = 0;
						mHandler.sendEmptyMessage(NO_DATA);
					}
				} else {
					mHandler.sendEmptyMessage(INIT_DATA);
				}
			}
		});
	}
	/**
	 * Nearby online search around mPoint (or the current position) converted to latitude and
	 * longitude, fetching 20 items from offset begin. When begin is 0 the result is the first page
	 * and goes to the first-page or no-data cases; otherwise it goes to the further-page or end
	 * cases.
	 */
	private void loadRestaurantOnlineDate() {
		//对于周边、价格、title的排序输入的范围值是50Km
		range = 50000;
		mlatlngPoing = MathLib.Mercat2LatLon(mPoint != null ? mPoint : CTopWnd.GetPosition());
		Debuglog.i("!!!@@@", "loadOnlineDate");
				OnlineMapLogic.getInstance().asyncSearchByRecommAround(types, mlatlngPoing.dlat, mlatlngPoing.dlng, range, begin, 20, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {

					@Override
					public void onSuccess(Object response, boolean isSuccess) {
						if (isSuccess) {
							BasePoiSearcBean poiSearcBean;
							if ((response != null) && (response instanceof BasePoiSearcBean)) {
								poiSearcBean = (BasePoiSearcBean) response;
								if ((poiSearcBean.getObj() != null) && (poiSearcBean.getObj() instanceof OnlineObjBean)) {
									OnlineObjBean onlineObjBean = (OnlineObjBean) poiSearcBean.getObj();
									List<PoiBean> poilist = onlineObjBean.getPoilist();
									List<Object> guidelist = onlineObjBean.getGuidelist();
									mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist, true);
									if (mLoadList != null && mLoadList.size() > 0) {
										if (begin == 0) {
											mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
										} else {
											mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
										}
									} else {
										if (begin == 0) {
											mHandler.sendEmptyMessage(NO_DATA);
										}else {
	    									mHandler.sendEmptyMessage(NO_MORE_DATA);
		    							}
									}
								} else {
										if (begin == 0) {
		        									mHandler.sendEmptyMessage(NO_DATA);
											}else {
		        									mHandler.sendEmptyMessage(NO_MORE_DATA);
			    								}
								}
							} else {
									if (begin == 0) {
	        									mHandler.sendEmptyMessage(NO_DATA);
		    						}else {
	        									mHandler.sendEmptyMessage(NO_MORE_DATA);
		    								}
							}
							// begin is advanced on the callback's thread after the message is
							// sent; none of the handler cases read begin.
							begin += mLoadList != null ? mLoadList.size() : 0;
						} else {
							if (begin == 0) {
								mHandler.sendEmptyMessage(NO_DATA);
							} else {
								mHandler.sendEmptyMessage(NO_MORE_DATA);
							}
						}
					}

					@Override
					public void onFailure(Exception exception, String msg) {
						Debuglog.i("!!@@", "response onFailure-->" + msg);
						// A failed first page shows no data. A failed later page shows a
						// load-failed footer and leaves isScrollBottom false, so the next scroll
						// to the end tries again.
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
	 * Online search sorted by review for provinceId and sortTypes, 20 items from offset begin,
	 * with the same first-page and later-page routing as the nearby search.
	 */
	private void loadRestaurantOnlineDataSortByReview() {
				OnlineMapLogic.getInstance().asyncSearchSortByReview(sortTypes, provinceId, begin, 20,true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {

					@Override
					public void onSuccess(Object response, boolean isSuccess) {
						if (isSuccess) {
							Debuglog.i("!!@@", "response" + response.toString());
							BasePoiSearcBean poiSearcBean;
							if ((response != null) && (response instanceof BasePoiSearcBean)) {
								poiSearcBean = (BasePoiSearcBean) response;
								if ((poiSearcBean.getObj() != null) && (poiSearcBean.getObj() instanceof OnlineObjBean)) {
									OnlineObjBean onlineObjBean = (OnlineObjBean) poiSearcBean.getObj();
									List<PoiBean> poilist = onlineObjBean.getPoilist();
									List<Object> guidelist = onlineObjBean.getGuidelist();
									mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist, false);
									if (mLoadList != null && mLoadList.size() > 0) {
										if (begin==0) {
											mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
										} else {
											mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
										}
									} else {
										if (begin == 0) {
											mHandler.sendEmptyMessage(NO_DATA);
										}else {
											mHandler.sendEmptyMessage(NO_MORE_DATA);
	    								}
									}
								} else {
										if (begin == 0) {
		        									mHandler.sendEmptyMessage(NO_DATA);
				    					}else {
		        									mHandler.sendEmptyMessage(NO_MORE_DATA);
			        						}
								}
								// begin advances only when the response is a BasePoiSearcBean.
								begin += mLoadList != null ? mLoadList.size() : 0;
							} else {
									if (begin == 0) {
	        									mHandler.sendEmptyMessage(NO_DATA);
			    					}else {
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
					public void onFailure(Exception exception, String msg) {
						Debuglog.i("!!@@", "response onFailure-->" + msg);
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
	 * Same flow as the review search, but using the rank-sorted online search.
	 */
	private void loadRestaurantOnlineDataSortByRank() {
				OnlineMapLogic.getInstance().asyncSearchSortByRank(sortTypes, provinceId, begin, 20, true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {

					@Override
					public void onSuccess(Object response, boolean isSuccess) {
						if (isSuccess) {
							Debuglog.i("!!@@", "response" + response.toString());
							BasePoiSearcBean poiSearcBean;
							if ((response != null) && (response instanceof BasePoiSearcBean)) {
								poiSearcBean = (BasePoiSearcBean) response;
								if ((poiSearcBean.getObj() != null) && (poiSearcBean.getObj() instanceof OnlineObjBean)) {
									OnlineObjBean onlineObjBean = (OnlineObjBean) poiSearcBean.getObj();
									List<PoiBean> poilist = onlineObjBean.getPoilist();
									List<Object> guidelist = onlineObjBean.getGuidelist();
									mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist, false);
									if (mLoadList != null && mLoadList.size() > 0) {
										if (begin == 0) {
											mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
										} else {
											mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
								}
									} else {
										if (begin == 0) {
											mHandler.sendEmptyMessage(NO_DATA);
										}else {
											mHandler.sendEmptyMessage(NO_MORE_DATA);
										}
									}
								} else {
										if (begin == 0) {
		        									mHandler.sendEmptyMessage(NO_DATA);
										}else {
		        									mHandler.sendEmptyMessage(NO_MORE_DATA);
											}
								}
								begin += mLoadList != null ? mLoadList.size() : 0;
							} else {
									if (begin == 0) {
	        									mHandler.sendEmptyMessage(NO_DATA);
				    				}else {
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
					public void onFailure(Exception exception, String msg) {
						Debuglog.i("!!@@", "response onFailure-->" + msg);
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
	 * sortType 0 uses the review search, 5 the rank search, and every other value, 6 included, the
	 * nearby search.
	 */
	private void loadOnlineData() {
		if (sortType == 0) {
			loadRestaurantOnlineDataSortByReview();
		} else if (sortType == 5) {
			loadRestaurantOnlineDataSortByRank();
		} else if (sortType == 6) {
			loadRestaurantOnlineDate();
		} else {
			loadRestaurantOnlineDate();
		}
	}
	private void loadMoreData() {
		// With an offline map, nearby sorts stop once the last fetch was empty or the range reached
		// 50. Ranked sorts and online lists always try the next page.
		if (hasOfflineMap && (count == 0 || range >= 50) && sortType != 0 && sortType != 5) {
			mHandler.sendEmptyMessage(NO_MORE_DATA);
		} else {
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					// Replaces adminId with the map center's id, which also affects later ranked
					// pages chosen in the filter.
					adminId = JniMethods.GetAdminIdByMapCenter();
					int mapCenterPackageId = CTopWnd.GetMapCenterPackageId();
					boolean hasOfflineMap = DownloadMapUtils.isMapDownloaded(mapCenterPackageId);
					if (hasOfflineMap) {
						RecommendPOIBean[] tempItems;
						if (sortType == 0) {
							tempItems = CTopWnd.GetRecommendPOIsByTypeSorted(15007, 1, begin, end, adminId);
							begin += tempItems == null ? 0 : tempItems.length;
							end = begin + 20;
						} else if (sortType == 5) {
							tempItems = CTopWnd.GetRecommendPOIsByTypeSorted(15007, 2, begin, end, adminId);
							begin += tempItems == null ? 0 : tempItems.length;
							end = begin + 20;
						} else {
							tempItems = CTopWnd.GetRecommendPOIsByType(15007, mPoint.x, mPoint.y, range);
							range = CTopWnd.GetLastNearbySearchRange();
						}
						if (tempItems != null && tempItems.length > 0) {
							count = tempItems.length;
							// mLoadList must be set before the message, because LOAD_MORE_DATA
							// reads it.
							mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(tempItems));
							mHandler.sendEmptyMessage(LOAD_MORE_DATA);
						} else {
							count = 0;
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
					} else {
						// This online call runs on zorroHandler; count is rebuilt from mAllList
						// when the page arrives.
						count = 0;
                        loadOnlineData();
					}
				}
			});
		}
	}
	/**
	 * A null bean is ignored. A center change reloads from the new point, ranked sorts reload when
	 * the admin changes, and any other change refilters mAllList in memory.
	 */
	public void filter(FilterConditionBean bean) {
		if (bean != null) {
			this.filterBean = bean;
			adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
			if (filterBean.isCenterChange()) {
				this.mPoint = bean.getmPoint();
				if (isLoad) {
					initData(true, true, false);
				}
			} else {
				// Ranked lookups take adminId, so a new admin needs fresh data rather than a
				// refilter.
				if ((sortType == 0 || sortType == 5) && filterBean.isAdminChange()) {
                   initData(true, false, false);
				} else {
						mFilterList = FilterLogic.filterRestaurant(mAllList, bean);
						if (mFilterList != null && mFilterList.size() > 0) {
                            // With the same sortType, sort re-sorts mFilterList in memory when
                            // there is an offline map, and clears and refetches when there is not.
                            sort(sortType);
							refreshListView.setVisibility(View.VISIBLE);
							noResultView.setVisibility(View.GONE);
			} else {
				// An empty filter result shows the no-result message only after a load has
				// started.
				if (isLoad) {
					firstToolTipTv.setText(R.string.sNoSearchResult);
					secondToolTipTv.setText(R.string.sTryAnotherPOI);
					noResultView.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
								mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
							}
			}
		}
	}
	}
	}
	/**
	 * Resets both paging flags, then reloads or re-sorts in memory depending on the offline map
	 * and the change of sort group.
	 */
	public void sort(int sortType) {
		isScrollBottom = false;
		isLoadingMore = false;
		if (hasOfflineMap) {
			// Switching between the ranked sorts (0/5) and any other sort needs a reload
			if ((this.sortType == 0) && (sortType == 5) || ((this.sortType == 5) && (sortType == 0))
					|| ((this.sortType == 0 || this.sortType == 5) && (sortType != 0 && sortType != 5))
					|| ((sortType == 0 || sortType == 5) && (this.sortType != 0 && this.sortType != 5))) {
				this.sortType = sortType;
				initData(true, false, false);
			} else {
				// Within the same group (for example, moving between two sort types other than 0
				// and 5, or reapplying the current one), the already filtered list is re-sorted
				// and shown without a fetch.
				this.sortType = sortType;
				if (sortType != 0 && sortType != 5 || this.sortType == 0 || this.sortType == 5) {
					if (mFilterList != null && mFilterList.size() > 0) {
						if (mPoint == null) {
							mPoint = CTopWnd.GetPosition();
						}
						PoiLogic.getInstance().sortRestaurant(sortType, mFilterList, mPoint);
						mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
						refreshListView.setSelection(0);
					}

				} else {
					this.sortType = sortType;
					initData(true, false, false);
				}
			}
		} else {
			// Without an offline map, every sort change refetches from offset 0.
			mAllList.clear();
			range = 0;
			this.count = 0;
			begin = 0;
			this.sortType = sortType;
			initData(false, true, false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Waits 500 ms and then loads, without the flag checks the scroll callback makes.
		final int time = 500;
		mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
                      loadMoreData();
					}
				}, time);
	}
    /**
     * Full reload that keeps the current point, sort and filter.
     */
    public void resetData(){
        isScrollBottom = false;
        isLoadingMore = false;
        initData(true, false, false);
    }

	public void jumpToMap(){
		// Passes the unfiltered mAllList, the type as a number and whether the current sort is a
		// nearby kind.
		MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, Integer.parseInt(types), Constant.isNearbyKindSort(sortType), filterBean);
	}

	/**
	 * Always reloads from the bean's point, unlike filter, which reloads only after the first
	 * load.
	 */
	public void setNearBy(FilterConditionBean bean) {
		this.filterBean = bean;
		adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
		this.mPoint = bean.getmPoint();
		initData(true, true, true);
	}

	/**
	 * Moves the search point to the current position and reloads, but only once the first load has
	 * started.
	 */
	public void flushData() {
		this.mPoint = CTopWnd.GetPosition();
		if(isLoad){
			resetData();
		}
	}
}
