/*
 * Shows a list of recommended trips or travel books. The rows come from the downloaded travel map
 * when it is present, or else from an online search paged 20 rows at a time. The host sets
 * flagType or dataType before the view is created, and the first load runs once the fragment is
 * both visible and has its views. initData reads local data on the application's zorroHandler and
 * reports back only through messages to mHandler, which updates the views and, for the online
 * path, resolves region ids and starts the request. Rows pile up in mAllList, with begin as the
 * next online offset; sort, filter and changeLocal only mark a pending reset, which
 * checkResetGetData applies.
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
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.TravelBookFragmentActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.adapters.TripTravelBookListAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CurrentMapView;
import com.synoria.views.NoDataView;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Fields are written both by the runnable posted in initData and by mHandler, and mLoadList is the
 * hand-off between them.
 */
public class RecommendFragment extends Fragment{
	private ListView listView;
	private TripFragmentActivity mActivity;
	private FilterConditionBean filterBean;
	private TripTravelBookListAdapter mAdapter;
	private CurrentMapView currentMapView;
	/**
	 * Latest batch only, from one local read or one online page; the handler appends it to
	 * mAllList.
	 */
	private List<RecommendPOIBean> mLoadList;
	/**
	 * Set by the first initData call, so the visibility hooks start at most one automatic load.
	 */
	private boolean isLoad;
	/**
	 * Pending reset from sort, filter or changeLocal; initData then restarts the online offset at
	 * 0 and clears the flag.
	 */
	private boolean isResetData;
	/**
	 * Offset of the next online page; each successful page adds its row count, so 0 becomes 20
	 * after a full page, then 40.
	 */
	private int  begin = 0;
	private int flagType;
	private int sortType;
	private NoDataView noDataView;
	private List<RecommendPOIBean> mFilterList;
	
	public void setFlagType(int flagType) {
		this.flagType = flagType;
	}

	private TravelBookFragmentActivity mTravelBookActivity;

	/**
	 * dataType 30 asks the online search for all of types 5 to 23 as one comma-separated list; any
	 * other value is sent as its own decimal string, so 7 becomes "7". Call it before onCreateView
	 * for the typed-trip mode to apply.
	 */
	public void setDataType(int dataType) {
		if (dataType == 30) {
			onlineDataType = "5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23";
		}else {
			onlineDataType = dataType + "";
		}
		this.dataType = dataType;
	}

	/**
	 * -1 means no typed list; together with a flagType other than 1 it selects the travel-book
	 * mode.
	 */
	private int dataType = -1;
	private View noResultView;
	private View footerView;
	private ProgressBar loadingBar;
	private TextView firstToolTipTv,secondToolTipTv;
	/**
	 * Backing list handed to the adapter at creation; later rows arrive through addDatas.
	 */
	private List<RecommendPOIBean> mAdapterList = new ArrayList<>();
	private MPoint mPoint;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_list_view, container,
				false);
		listView = (ListView) view.findViewById(com.synoria.worldlist.R.id.listView);
		noResultView =  view.findViewById(R.id.no_result_view);
		firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
		// flagType and dataType must be set before the view is created. Only flagType 1 or a
		// dataType other than -1 reads the filter; the travel-book list gets a plain adapter.
		if (flagType == 1) {//推荐数据:
			mActivity = (TripFragmentActivity) getActivity();
			filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
			if (filterBean!=null) {
				mPoint = filterBean.getmPoint();
			}
			mAdapter = new TripTravelBookListAdapter(mActivity,mAdapterList,filterBean, getString(R.string.sTrip));
			mAdapter.setTrip(true);
			listView.setAdapter(mAdapter);
		} else if(dataType != -1){
			mActivity = (TripFragmentActivity) getActivity();
			filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
			if (filterBean!=null) {
				mPoint = filterBean.getmPoint();
			}
			mAdapter = new TripTravelBookListAdapter(mActivity,mAdapterList,filterBean, getString(R.string.sTrip));
			mAdapter.setTrip(true);
			listView.setAdapter(mAdapter);
		} else {
			// Travel-book mode gets an empty filter and no trip flag, and never reads the
			// arguments bundle.
			mAdapter = new TripTravelBookListAdapter(getActivity(),mAdapterList,new FilterConditionBean(), getString(R.string.sTravelBook));
			listView.setAdapter(mAdapter);
		}
		footerView = LayoutInflater.from(getActivity()).inflate(
				com.synoria.worldlist.R.layout.list_footer_view, null);
		// The tag lets addFooterView tell whether this footer is already attached.
		footerView.setTag(footerTag);
		footerView.setOnClickListener(null);
		loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
		loadFailView = view.findViewById(com.synoria.worldlist.R.id.layout_fail);
		// Retry goes through initData(false), so unless a reset is pending, begin is kept and an
		// online retry asks for the same page again.
		loadFailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadFailView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				loadingBar.setVisibility(View.VISIBLE);
				initData(false);
			}
		});
		return view;
	}

	/**
	 * Handed to the adapter together with the list view in INIT_ONLINE_DATA_LIST.
	 */
	ScrollToLastCallback callback=new ScrollToLastCallback() {
		
		@Override
		public void onScrollToLast(Integer arg) {
			// isLoadingMore blocks overlapping page requests. isScrollBottom stops paging once
			// NO_MORE_DATA or a short first online page arrives, until resetData starts the list
			// again.
			if(!isLoadingMore && !isScrollBottom){
				isLoadingMore = true;
				addFooterView(mActivity.getString(R.string.loading));
				loadMoreData();
			}
		}
	};
	/**
	 * Every further page uses the same request as the first; begin, advanced by the last success,
	 * picks which page.
	 */
	private void loadMoreData() {
		loadOnlineViatorTripDataSortByReview(onlineDataType);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() keeps this from running before the views exist, since initData touches them
		// and the hint can arrive before onCreateView.
		if (!isLoad && isVisibleToUser&& isVisible()) {
			initData(false);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Covers the case where the hint was already true before the views existed, when
		// setUserVisibleHint could not load.
		if (!isLoad && getUserVisibleHint()) {
			initData(false);
		}
	}
	private boolean isScrollBottom = false;
	private boolean isLoadingMore=false;
	private String footerTag="footerview";
	/**
	 * Attaches the shared footer once and afterwards only changes its text; a null info keeps the
	 * text already shown.
	 */
	private void addFooterView(String info) {
		try {
			if (listView.findViewWithTag(footerTag)==null) {
				listView.addFooterView(footerView);
			}
			TextView tView = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
			if (info != null) {
				tView.setText(info);
			}

		} catch (Exception e) {
		}
	}
	
	/**
	 * Message codes for mHandler; only their distinctness matters.
	 */
	private final int INIT_DATA_LIST = 1;//初始化数据
	private final int NO_DATA = 2;
	private final int NO_MORE_DATA=4;
	private final int INIT_ONLINE_DATA_LIST=3;//从线上加载数据
	private final int LOAD_MORE_ONLINE_DATA=5;//上拉加载更多线上数据
	private final int LOAD_FAILED=6;//加载失败
	private final int INIT_DATA=7;//初始化数据
	/**
	 * Bound to the looper of the thread that creates the fragment, so every view update for local
	 * and online loads happens here.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA_LIST:
				isLoadingMore=false;
				loadingBar.setVisibility(View.GONE);
				noResultView.setVisibility(View.GONE);
				// Travel-book mode sorts with type 0 and shows every row unfiltered, with no point
				// passed to the adapter.
				if (flagType != 1 && dataType == -1) {
					PoiLogic.getInstance().sortTrip(0, mLoadList, mPoint);
					noResultView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
			    
					mAllList.addAll(mLoadList);
					mAdapter.addDatas(mAllList, filterBean, null);
				}else {
					// Trip modes fall back to the device position for sorting and for the adapter.
					if (mPoint == null) {
						mPoint = CTopWnd.GetPosition();
					}
					PoiLogic.getInstance().sortTrip(sortType, mLoadList, mPoint);
					mAllList.addAll(mLoadList);
					// Filtering runs over the whole accumulated list, not just the new batch.
					mFilterList = FilterLogic.filterTrip(mAllList, filterBean);
					mAdapter.addDatas(mFilterList, filterBean, mPoint);
					listView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
			    }
				// A local read yields its rows in one batch, so fewer than 20 rows in total ends
				// the list with the no-more-data footer.
				if (mAllList.size()<20) {
					addFooterView(getActivity().getString(R.string.sNoMoreData));
				}
				break;
			case NO_DATA:
				loadingBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// Removing the earlier NoDataView first keeps at most one such footer on the list.
				if (noDataView!=null) {
					listView.removeFooterView(noDataView);
				}
				if (mActivity!=null) {
					noDataView = new NoDataView(mActivity);
					noDataView.getTipTextView();
					listView.addFooterView(noDataView);
				}else if (mTravelBookActivity!=null) {
					noDataView = new NoDataView(mTravelBookActivity);
					noDataView.getTipTextView();
					listView.addFooterView(noDataView);
				}
				noResultView.setVisibility(View.GONE);
				break;
			case NO_MORE_DATA:
				isScrollBottom=true;
				addFooterView(mActivity.getString(R.string.sNoMoreData));
				break;
			case INIT_ONLINE_DATA_LIST:
				// Paging starts from here, since the adapter now holds the list view and the
				// scroll callback.
				mAdapter.setListView(listView);
				mAdapter.setCallback(callback);
				isLoadingMore = false;
				mAdapter.setIsOnline(true);
				loadingBar.setVisibility(View.GONE);
				noResultView.setVisibility(View.GONE);
				loadFailView.setVisibility(View.GONE);
				if (mPoint == null) {
					mPoint = CTopWnd.GetPosition();
				}
				// Every online page, first or later, arrives under this code, so in trip modes
				// mAllList grows by one page each time and the adapter is given the whole list
				// again.
				if (flagType == 1||dataType != -1) {
					mAllList.addAll(mLoadList);
					mAdapter.addDatas(mAllList, filterBean, mPoint);

					if (mAllList!=null&&mAllList.size()>=1) {
						listView.setVisibility(View.VISIBLE);
						noResultView.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						firstToolTipTv.setText(R.string.sNoInformation);
						noResultView.setVisibility(View.VISIBLE);
					}
					
				}
				// A first page of 12 rows leaves 12 in total and stops paging here; after 20 plus
				// 5 rows the total is 25, and the end is found only when a later request returns
				// no rows and NO_MORE_DATA arrives.
				if (mAllList.size()<20) {
					isScrollBottom = true;
					addFooterView(getActivity().getString(R.string.sNoMoreData));
				}
				break;
			case LOAD_MORE_ONLINE_DATA:
				isLoadingMore = false;
				mAllList.addAll(mLoadList);
				mAdapter.addDatas(mAllList, filterBean, mPoint);
				break;
			case LOAD_FAILED:
				isLoadingMore = false;
				loadingBar.setVisibility(View.GONE);
				// A failed first load shows the retry view; with rows already shown, the footer
				// says so and the next scroll to the end asks for the page again.
				if (mAllList.isEmpty()) {
					loadFailView.setVisibility(View.VISIBLE);
				} else {
					addFooterView(mActivity.getString(R.string.sLoadFailed));
				}
				break;

            // Reached when the travel map is not downloaded: region ids are resolved first, then
            // the online search starts.
            case INIT_DATA:
				MPoint point = CTopWnd.GetPosition();
                // With the local file present the ids come from the map center; otherwise they are
                // looked up for the device position.
                if (Tools.isPANfileExist()){
                    adminId = JniMethods.GetAdminIdByMapCenter();
                    provinceId = JniMethods.GetProvinceIdByMapCenter();
					loadOnlineViatorTripDataSortByReview(onlineDataType);
                } else {
                    Tools.getAdminId(point.x, point.y, new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object obj, boolean isCache) {
                            @SuppressWarnings("unchecked")
                            Map<String, String> map = (Map<String, String>) obj;
                            String isSuccess= map.get("isSucess");
                            // After an unsuccessful lookup the previous ids stay and the search
                            // still runs.
                            if (isSuccess.equals("true")) {
                                adminId = Integer.parseInt(map.get("adminId"));
                                provinceId = Integer.parseInt(map.get("provinceId"));
                            }
                            // The request is started back through mHandler, on the handler's
                            // thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadOnlineViatorTripDataSortByReview(onlineDataType);
                                }
                            });
                        }

                        @Override
                        public void onFailure(Exception e, String errorMsg) {
                            mHandler.sendEmptyMessage(LOAD_FAILED);
                        }
                    });
                }
                break;
			}
		};
	};
	private View loadFailView;
	/**
	 * All rows shown so far; cleared only by resetData and by a manual initData.
	 */
	private ArrayList<RecommendPOIBean> mAllList=new ArrayList<RecommendPOIBean>();

	/**
	 * Resets the views and shows the spinner, then posts the local read to
	 * CommonApplication.zorroHandler; its outcome returns as INIT_DATA_LIST, NO_DATA or INIT_DATA.
	 */
	private void initData(boolean isManualReset) {
		loadingBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		isLoad = true;
		// A manual reset without a pending sort, filter or locale change also returns trip mode
		// to sort type 0 and syncs the activity's sort selection.
		if (isManualReset) {
			mAllList.clear();
			if (flagType == 1 && !isResetData) {
				if (sortType != 0) {
					sortType = 0;
					mActivity.setCurrSortType(com.synoria.worldlist.R.id.ll_popular);
				}
			}
		}
		// Runs after the manual-reset block, which reads isResetData before it is cleared here.
		if (isResetData) {
			begin = 0;
			isResetData = false;
		}
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Whether the travel map for the map-center package is downloaded decides local
				// versus online, and it is checked on every load.
				if (DownloadMapUtils.isTravelMapDownloaded(CTopWnd.GetMapCenterPackageId())) {
					RecommendPOIBean[] listarray= null;
					// Recommend mode reads page type 2 around mPoint, typed mode uses dataType as
					// the page type, and travel books use page type 3.
					if (flagType == 1) {
						if (mPoint==null) {
							mPoint = CTopWnd.GetPosition();
						}
						listarray = CTopWnd.GetTripsByPageType(mPoint.x, mPoint.y, 2);
					}else{
						if (dataType != -1) {
							if (mPoint==null) {
								mPoint = CTopWnd.GetPosition();
							}
							listarray = CTopWnd.GetTripsByPageType(mPoint.x, mPoint.y, dataType);
						} else {
							listarray = CTopWnd.GetTravelbookByPageType(3);
						}
					}
					
					// A null array clears mLoadList.
					if(listarray!=null)
						mLoadList=new ArrayList<RecommendPOIBean>(Arrays.asList(listarray));
					else
						mLoadList=null;
					if(mLoadList!=null&&mLoadList.size()>0){
						mHandler.sendEmptyMessage(INIT_DATA_LIST);
					}else {
						mHandler.sendEmptyMessage(NO_DATA);
					}		
				}else {
					mHandler.sendEmptyMessage(INIT_DATA);
				}
			}
		});
	}
	/**
	 * Only provinceId is sent in the review-sorted search; both are filled in under INIT_DATA.
	 */
	private int adminId,provinceId;
	private int requestLanguage;
	/**
	 * Empty until setDataType is called, in which case the online search sends an empty type.
	 */
	private String onlineDataType = "";

	private void loadOnlineViatorTripData(String city) {
		requestLanguage = Tools.getRequestLanguage();
        Debuglog.i("!!!@@@", "loadOnlineDate");
        OnlineMapLogic.getInstance().asyncSearchTripByCity(city, provinceId, begin, 20, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj, boolean isCache) {
				if(!isCache){
					return;
				}
                Debuglog.i("!!@@", "response" + obj.toString());
                if (obj != null) {
                    if (obj instanceof BasePoiSearcBean) {
                        BasePoiSearcBean poiSearcBean = (BasePoiSearcBean) obj;
                        if (poiSearcBean.getObj() != null) {
                            if (poiSearcBean.getObj() instanceof OnlineObjBean) {
                                OnlineObjBean onlineObjBean = (OnlineObjBean) poiSearcBean.getObj();
                                List poilist = onlineObjBean.getPoilist();
                                List guidelist = onlineObjBean.getGuidelist();
                                mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist, true);
                                if (mLoadList != null && mLoadList.size() > 0) {
                                    mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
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
                } else {
                    if (begin == 0) {
                        mHandler.sendEmptyMessage(NO_DATA);
                    } else {
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                    }
                }
                begin = begin + (mLoadList == null ? 0 : mLoadList.size());
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                Debuglog.i("!!@@", "response onFailure-->" + errorMsg);
                mHandler.sendEmptyMessage(LOAD_FAILED);
            }
        });
	}

	/**
	 * Asks for 20 trips from offset begin in the given type list, sorted by review; the parameter
	 * shadows the int field dataType.
	 */
	private void loadOnlineViatorTripDataSortByReview( String dataType) {
		// desIds默认传空
		requestLanguage = Tools.getRequestLanguage() ;
		if (requestLanguage == 4) {
			requestLanguage = 8;
		}
		OnlineMapLogic.getInstance().asyncSearchTripsSortByReviewInCity("", dataType, provinceId, begin, 20, true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
			@Override
			public void onSuccess(Object obj, boolean isCache) {
				if(!isCache){
					return;
				}
				Debuglog.i("!!@@", "response" + obj.toString());
				int resultCount =0;
				BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean)obj;
				Map<String, Object> resultMap = (Map<String, Object>) basePoiSearcBean.getObj();
				// Any missing or empty level of the response counts as no rows: NO_DATA at offset
				// 0, NO_MORE_DATA after that.
				if (resultMap != null && resultMap.size() > 0) {
					List<Map<String, Object>> tripListMap =  (List<Map<String, Object>>) resultMap.get("Triplist");
					if (tripListMap != null && tripListMap.size() > 0) {
						mLoadList = PoiUtils.getSearchTripByKeywordBean((List) tripListMap);
						if (mLoadList != null&&mLoadList.size()>0) {
							// Every row gets the same recommended and original types before the
							// handler sees it.
							for (int i = 0; i < mLoadList.size(); i++) {
								mLoadList.get(i).m_poiRecommendedType = 0;
								mLoadList.get(i).m_OrigPoitype = 901;
							}
							mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
						}else {
							if(begin==0){
								mHandler.sendEmptyMessage(NO_DATA);
							}else{
								mHandler.sendEmptyMessage(NO_MORE_DATA);
							}
						}
					} else {
						if(begin==0){
							mHandler.sendEmptyMessage(NO_DATA);
						}else{
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
					}
				}else {
					if(begin==0){
						mHandler.sendEmptyMessage(NO_DATA);
					}else{
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				}
				// The offset advances by the size of mLoadList, such as from 20 to 40 after a full
				// page.
				begin+=mLoadList!=null?mLoadList.size():resultCount;
			}

			@Override
			public void onFailure(Exception e, String errorMsg) {
				Debuglog.i("!!@@", "response onFailure-->"+errorMsg);
				mHandler.sendEmptyMessage(LOAD_FAILED);
			}
		});
	}

	
	/**
	 * Only a real change marks a reset; nothing reloads until checkResetGetData or resetData runs.
	 */
	public void sort(int type) {
		if (sortType != type) {
			this.sortType = type;
			isResetData = true;
		}
	}
	
	/**
	 * Stores the new conditions, and a null bean is ignored; only a changed center also moves
	 * mPoint and marks a reset.
	 */
	public void filter(FilterConditionBean filterBean) {
		if (filterBean != null) {
			this.filterBean = filterBean;
			if (this.filterBean.isCenterChange()) {
				mPoint = this.filterBean.getmPoint();
				isResetData = true;
			}
		}
	}


	/**
	 * Clears the rows, the offset and the end-of-list flag, then reloads as a manual reset.
	 */
	public void resetData() {
		mAllList.clear();
		begin = 0;
		isScrollBottom = false;
		initData(true);
	}

	/**
	 * Moves the point to the device position and reloads, but only once the first load has run.
	 */
	public void flushData() {
		mPoint = CTopWnd.GetPosition();
		if (isLoad) {
			resetData();
		}
	}


	/**
	 * Marks a reset that the next checkResetGetData applies.
	 */
	public void changeLocal() {
		isResetData = true;
	}
	/**
	 * Applies a pending reset only after the first load, so an early sort or filter waits for that
	 * normal first load.
	 */
	public void checkResetGetData() {
		if (isResetData && isLoad) {
			resetData();
		}
	}
}
