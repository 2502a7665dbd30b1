/*
 * Shows a list of camping places for HotelFragmentActivity that can be paged, filtered and
 * re-sorted, and loads it only once the fragment is both visible and has its views. Every load
 * starts in initData, which bumps loadGeneration and asks on CommonApplication.zorroHandler
 * whether the map package at the centre is present; the FIRST_INIT_DATA message then picks native
 * or online queries. Loaders hand pages back through fields such as mLoadList and through messages
 * to mHandler, which merges them into mAllList, filters them with FilterLogic and passes the
 * result to HotelAdapter. Further pages come from the adapter's scroll callback, while filter,
 * sort, setNearBy, resetData and flushData let the activity restart or reshape the list.
 */
package com.synoria.map.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.beans.hotelbean.HotelSummary;
import com.common.download.DownloadMapUtils;
import com.common.download.ParseJson;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.POITYPE;
import com.common.utils.tools.CommonTools;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.common.jnibean.MPoint;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.HotelFragmentActivity;
import com.synoria.map.HotelInfoBean;
import com.synoria.map.adapters.HotelAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelListBean;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CurrentMapView;
import com.synoria.views.NoDataView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;
import com.dorlanor.bean.PoiBean;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists camping POIs (type 15004). When the map package at the map centre is downloaded, data
 * comes from the native CTopWnd queries; otherwise it comes from OnlineMapLogic searches. Paging
 * state (begin, end, range, count, cacheList) is shared by both paths and is only reset on a
 * centre change.
 */
public class CampingFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener2<ListView> {
    public static final int REQUEST_HOTEL_CODE = 1002;
    private HotelFragmentActivity mActivity;
    private HotelAdapter mAdapter;
    /**
     * Every bean loaded since the last reset on the native path; on the online path it holds only
     * the first page, because later pages go to the adapter alone. filter, jumpToMap and the price
     * lookup all read from it.
     */
    private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
    /**
     * The list object given to HotelAdapter when it is built; later data reaches the adapter
     * through addDatas instead.
     */
    private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
    /**
     * mAllList after FilterLogic.filterHotel with the current filterBean; sort reorders it in
     * place and redisplays it.
     */
    private List<RecommendPOIBean> mFilterList;
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    /**
     * Set once the first load has begun, so the two visibility callbacks start only one initial
     * load; no code here sets it back to false. filter and flushData also read it to skip work
     * before that first load.
     */
    private boolean isLoad;
    private FilterConditionBean filterBean;
    /**
     * 0 and 5 are the paged orders that are sent to the data source; any other value sorts loaded
     * data with PoiLogic. FIRST_INIT_DATA sets 0 together with the popular button and 6 together
     * with the nearby button.
     */
    private int sortType;
    private int type;
    private View noResultView;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    private ProgressBar loadingBar;
    private int count;
    private MPoint mPoint;
    /**
     * Radius passed to the native nearby search; after each search it is replaced by
     * CTopWnd.GetLastNearbySearchRange, and that value is the radius of the next nearby call.
     */
    private float range;
    /**
     * Offset of the next page for the native sorted queries and the online searches, advanced by
     * the size of each page received. After a native sorted query end is set to begin + 20; for
     * example a first page of 20 leaves begin at 20 and end at 40.
     */
    private int begin = 0;
    private int end = 20;
    private View loadFailView;
    private View footerView;
    private String footerTag = "footerview";
    /**
     * Nearby results past the first 100 of a native batch, served 100 at a time by loadMoreData
     * before another native query is made. It is cleared only when a native load restarts on a
     * centre change.
     */
    private List<RecommendPOIBean> cacheList = new ArrayList<RecommendPOIBean>();
    /**
     * HotelAdapter calls this through setCallback. Pull-to-refresh is set to DISABLED in this
     * class, so this is the path by which further pages are requested.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            // isLoadingMore stops a second fetch while one is pending, and LOAD_MORE_DATA and
            // LOAD_MORE_ONLINE_DATA clear it. isScrollBottom stays set after NO_DATA or
            // NO_MORE_DATA until sort(), resetData() or a reload that restarts paging clears it.
            if (!isLoadingMore && !isScrollBottom) {
                isLoadingMore = true;
                // The footer shows the loading text while the page is fetched, and NO_MORE_DATA
                // rewrites it to the no-more-data text.
                addFooterView(mActivity.getString(R.string.loading));
                loadMoreData();
            }

        }
    };
    private boolean isScrollBottom = false;
    private boolean isLoadingMore = false;
    /**
     * Page handed from a loader to mHandler; LOAD_MORE_DATA, INIT_ONLINE_DATA_LIST and
     * LOAD_MORE_ONLINE_DATA read it from here, while the first native page travels in msg.obj
     * instead.
     */
    private List<RecommendPOIBean> mLoadList = new ArrayList<RecommendPOIBean>();
    /**
     * Starts as the camping type code; loadOnlineData overwrites it with the guide type sent to
     * the review and rank searches.
     */
    private String hotelTypes = "15004";

    /**
     * The position is taken again whenever an online load starts. Every online around search is
     * centred on it.
     */
    private LatLngPoint mlatlngPoing = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
    /**
     * Whether the map package at the map centre was downloaded when the last load began;
     * loadMoreData reads it to choose the native or online source for every later page.
     */
    private boolean hasOfflineMap;
    private CurrentMapView currentMapView;
    /**
     * Header and footer added on NO_DATA; they are kept in fields so that initData and the next
     * NO_DATA can remove them before anything new is shown.
     */
    private NoDataView noDataView;
    private int requestLanguage;
    private int adminId;
    private int provinceId;
    /**
     * Copies of the initData arguments, read later by FIRST_INIT_DATA to decide whether to reset
     * paging and sort.
     */
    private boolean isCenterChange;
    private boolean isResetSort;
    private boolean isResetNearBy;
    /**
     * Bumped by every initData; online callbacks capture it when the request starts and drop their
     * result if it has changed since. For example a request sent at generation 3 that answers
     * after a centre change moved it to 4 sends no message.
     */
    private int loadGeneration;

    // message codes handled by mHandler
    private final int INIT_DATA_LIST = 1;
    private final int NO_DATA = 2;
    private final int LOAD_MORE_DATA = 3;
    private final int NO_MORE_DATA = 4;
    /**
     * Sent once the package check has run; its handler chooses the native or online path.
     */
    private final int FIRST_INIT_DATA = 5;
    private final int INIT_FAIL = 6;
    private final int INIT_ONLINE_DATA_LIST = 7;
    private final int LOAD_MORE_ONLINE_DATA = 8;

    /**
     * Starts in the popular order, 0.
     */
    public CampingFragment(){
        sortType = 0;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a HotelFragmentActivity; any other host throws
        // ClassCastException.
        mActivity = (HotelFragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_ticket_view, container, false);
        mActivity = (HotelFragmentActivity) getActivity();
        // Inflated once and tagged, so addFooterView can tell through findViewWithTag whether it
        // is already attached to the list.
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView = (PullToRefreshListView) view
                .findViewById(com.synoria.worldlist.R.id.refresh_list_view);
        // Pull gestures are turned off here and again on the online path; paging relies on the
        // adapter callback.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshableView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(this);
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
        // filterBean may still be null here; filter, setNearBy or the native first load set it
        // later, and it is passed again with each addDatas call.
        mAdapter = new HotelAdapter(mActivity,mAdapterList,filterBean, 15004,getString(R.string.sCamping));
        mAdapter.setListView(refreshableView);
        mAdapter.setCallback(callback);
        refreshListView.setAdapter(mAdapter);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        loadFailView = view.findViewById(com.synoria.worldlist.R.id.layout_fail);
        // Shown only by INIT_FAIL, which arises when the first online page fails. A tap restarts
        // the load without a centre change, so begin is still 0 and the same first page is
        // requested again.
        loadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshListView.setVisibility(View.GONE);
                loadFailView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                initData(false,false,false);
            }
        });

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible is true only once the view exists and is attached, so a hint that arrives
        // before onCreateView leaves the first load to onActivityCreated.
        if (!isLoad && isVisibleToUser && isVisible()) {
            initData(false,false,false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void addFooterView(String str) {
        // Looking the footer up by tag stops it from being added twice when the loading text and
        // the no-more-data text follow each other.
        View viewByTag = refreshableView.findViewWithTag(footerTag);
        if (viewByTag == null) {
            refreshableView.addFooterView(footerView);
        }
        TextView moreTextView = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        // A null text keeps whatever the footer already shows.
        if (str != null) {
            moreTextView.setText(str);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the visible hint was given before the views existed.
        if (!isLoad && getUserVisibleHint()) {
            initData(false,false,false);
        }
    }

    /**
     * Every load passes through here. isCenterChange restarts paging, isResetSort moves the order
     * back to popular, and isResetNearBy together with isResetSort moves it to nearby; the last
     * two are honoured only on the native path in FIRST_INIT_DATA.
     */
    private void initData(final boolean isCenterChange,final boolean isResetSort,final boolean isResetNearBy) {
        this.isCenterChange = isCenterChange;
        this.isResetSort = isResetSort;
        this.isResetNearBy = isResetNearBy;
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        // Views left by an earlier NO_DATA are removed, so a new empty result does not stack a
        // second header and footer.
        if (noDataView != null) {
            refreshableView.removeFooterView(noDataView);
        }
        if (currentMapView != null) {
            refreshableView.removeHeaderView(currentMapView);
        }
        if (isCenterChange) {
            isScrollBottom = false;
            isLoadingMore = false;
        }
        // Set before the asynchronous check, so a second visibility callback that arrives during
        // it does not start another load.
        isLoad = true;
        loadGeneration++;
        // The package check runs on CommonApplication.zorroHandler and its answer comes back
        // through mHandler, so the path choice and the view changes happen in FIRST_INIT_DATA.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                int packageId = CTopWnd.GetMapCenterPackageId();
                hasOfflineMap = DownloadMapUtils.isMapDownloaded(packageId);
                mHandler.sendEmptyMessage(FIRST_INIT_DATA);
            }
        });
    }

    private void loadMoreData() {
        // count is the size of the last native batch. A batch of 0 means the source is exhausted.
        // A range of 50 or more stops the widening nearby search. Online data pages by begin.
        if (!hasOfflineMap) {
            loadOnlineData();
        } else if (count == 0 || range >= 50) {
            mHandler.sendEmptyMessage(NO_MORE_DATA);
        } else if (cacheList.size() != 0 && sortType != 0 &&
                sortType != 5) {
            mLoadList = new ArrayList<RecommendPOIBean>();
            Iterator<RecommendPOIBean> iterator = cacheList.iterator();
            RecommendPOIBean bean;
            while (iterator.hasNext()) {
                bean = iterator.next();
                mLoadList.add(bean);
                // Removing through the iterator takes each entry out of the cache, so it is never
                // served twice.
                iterator.remove();
                if (mLoadList.size() == 100) {
                    break;
                }
            }
            mHandler.sendEmptyMessage(LOAD_MORE_DATA);
        } else {
            // The native query runs on zorroHandler and writes begin, end, range, count and
            // mLoadList there before mHandler is told.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    RecommendPOIBean[] beans = null;
                    if (sortType == 0) {
                        // Sort 0 uses mode 1 and sort 5 uses mode 2, both limited to adminId; a
                        // full batch of 20 moves the window from 0 to 20 on to 20 to 40.
                        beans = CTopWnd.GetRecommendPOIsByTypeSorted(15004, 1, begin, end,adminId);
                        begin += beans == null ? 0 :beans.length;
                        end = begin + 20;
                    } else if (sortType == 5) {
                        beans = CTopWnd.GetRecommendPOIsByTypeSorted(15004, 2, begin, end,adminId);
                        begin += beans == null ? 0 : beans.length;
                        end = begin + 20;
                    } else {
                        beans = CTopWnd.GetRecommendPOIsByType(15004, mPoint.x, mPoint.y, range);
                        // The value read back becomes the radius of the next nearby call.
                        range = CTopWnd.GetLastNearbySearchRange();
                    }
                    if (beans != null && beans.length > 0) {
                        if (sortType == 0 || sortType ==
                                5) {
                            count = beans.length;
                            mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(beans));
                            mHandler.sendEmptyMessage(LOAD_MORE_DATA);
                        } else {
                            count = beans.length;
                            mLoadList = new ArrayList<RecommendPOIBean>();
                            // show the first 100 results, keep the rest for the next page
                            for (int i = 0; i < beans.length; i++) {
                                if (i < 100) {
                                    mLoadList.add(beans[i]);
                                } else {
                                    cacheList.add(beans[i]);
                                }
                            }
                            mHandler.sendEmptyMessage(LOAD_MORE_DATA);
                        }
                    } else {
                        // An empty or null batch sets count to 0, so the next loadMoreData ends
                        // paging without calling the native code.
                        count = 0;
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                    }
                }
            });

        }
    }

    private void loadHotelOnlineDate(String poiType) {
        // The around search always uses a fixed radius of 50000 and pages of 20 starting at begin.
        // It is centred on the position taken when the current online load started.
        range = 50000.0F;
        Debuglog.i("!!!@@@", "loadOnlineDate");
        final int generation = loadGeneration;
        // poiType is the literal camping code here, unlike the guide type used by the review and
        // rank searches, and the bean conversion below passes true where those searches pass
        // false.
        OnlineMapLogic.getInstance().asyncSearchByRecommAround(poiType, mlatlngPoing.dlat, mlatlngPoing.dlng, range, begin, 20, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object object, boolean isSucess) {
                if (generation != loadGeneration) {
                    return;
                }
                // A non-empty list is the first page when begin is 0 and a later page otherwise.
                // An empty list, a missing or unexpected object and an unsuccessful reply all end
                // in NO_DATA on the first page and NO_MORE_DATA after it.
                if (isSucess) {
                    if (object != null && object instanceof BasePoiSearcBean) {
                        BasePoiSearcBean bean = (BasePoiSearcBean) object;
                        if (bean.getObj() != null && bean.getObj() instanceof OnlineObjBean) {
                            OnlineObjBean objBean = (OnlineObjBean) bean.getObj();
                            List<PoiBean> poilist = objBean.getPoilist();
                            List<Object> guidelist = objBean.getGuidelist();
                            mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(objBean.getAdminlist(), poilist, guidelist, true);
                            if (mLoadList != null && mLoadList.size() > 0) {
                                if (begin == 0) {
                                    mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                } else {
                                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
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
                        // begin grows by the size of mLoadList only when the reply is a
                        // BasePoiSearcBean, after the message is sent; mHandler reads mLoadList,
                        // not begin. For example pages of 20 and 13 leave begin at 33, and the
                        // next call asks from row 33.
                        begin += mLoadList == null ? 0 : mLoadList.size();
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
            }

            @Override
            public void onFailure(Exception e, String s) {
                if (generation != loadGeneration) {
                    return;
                }
                // The retry view is shown when the first page fails. A later page ends paging.
                mHandler.sendEmptyMessage(begin == 0 ? INIT_FAIL : NO_MORE_DATA);
            }
        });
    }
    /**
     * Pages online results for sort 0, ordered by review within provinceId, 20 rows from begin.
     * The reply is handled as in the around search, with the same generation check and the same
     * advance of begin.
     */
    private void loadHotelOnlineDataSortByReview(String poiType) {
        final int generation = loadGeneration;
        OnlineMapLogic.getInstance().asyncSearchSortByReview(poiType, provinceId, begin, 20, true,requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object object, boolean isSucess) {
                if (generation != loadGeneration) {
                    return;
                }
                if (isSucess) {
                    Debuglog.i("!!@@", "response" + object.toString());
                    if (object != null && object instanceof BasePoiSearcBean) {
                        BasePoiSearcBean bean = (BasePoiSearcBean) object;
                        if (bean.getObj() != null && bean.getObj() instanceof OnlineObjBean) {
                            OnlineObjBean objBean = (OnlineObjBean) bean.getObj();
                            List<PoiBean> poilist = objBean.getPoilist();
                            List<Object> guidelist = objBean.getGuidelist();
                            mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(objBean.getAdminlist(), poilist, guidelist, false);
                            if (mLoadList != null && mLoadList.size() > 0) {
                                if (begin == 0) {
                                    mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                } else {
                                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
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
                        begin += mLoadList != null ? mLoadList.size() : 0;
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
            }

            @Override
            public void onFailure(Exception e, String s) {
                // On failure a log line is written and the retry view is shown, or paging ends.
                Debuglog.i("!!@@", "response onFailure-->" + s);
                if (generation != loadGeneration) {
                    return;
                }
                mHandler.sendEmptyMessage(begin == 0 ? INIT_FAIL : NO_MORE_DATA);
            }
        });
    }
    /**
     * Same flow as the review search but ordered by rank; loadOnlineData uses it for sort 5.
     */
    private void loadHotelOnlineDataSortByRank(String poiType) {
        final int generation = loadGeneration;
        OnlineMapLogic.getInstance().asyncSearchSortByRank(poiType,provinceId, begin, 20, true,requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object object, boolean isSucess) {
                if (generation != loadGeneration) {
                    return;
                }
                if (isSucess) {
                    Debuglog.i("!!@@", "response" + object.toString());
                    if (object != null && object instanceof BasePoiSearcBean) {
                        BasePoiSearcBean bean = (BasePoiSearcBean) object;
                        if (bean.getObj() != null && bean.getObj() instanceof OnlineObjBean) {
                            OnlineObjBean objBean = (OnlineObjBean) bean.getObj();
                            List<PoiBean> poilist = objBean.getPoilist();
                            List<Object> guidelist = objBean.getGuidelist();
                            mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(objBean.getAdminlist(), poilist, guidelist, false);
                            if (mLoadList != null && mLoadList.size() > 0) {
                                if (begin == 0) {
                                    mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                } else {
                                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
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
                        begin += mLoadList != null ? mLoadList.size() : 0;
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
            }

            @Override
            public void onFailure(Exception e, String s) {
                Debuglog.i("!!@@", "response onFailure-->" + s);
                if (generation != loadGeneration) {
                    return;
                }
                mHandler.sendEmptyMessage(begin == 0 ? INIT_FAIL : NO_MORE_DATA);
            }
        });
    }
    /**
     * Reads the request language again for each online page and chooses the search by sortType: 0
     * by review, 5 by rank, and any other value, 6 included, the around search.
     */
    private void loadOnlineData() {
        requestLanguage = CommonTools.getRequestLanguage();
        // The camping code is mapped to the matching guide type and kept as a string for the
        // review and rank searches.
        hotelTypes = "" + POITYPE.MatchTouristType2GuideType(15004);
        if (0 == sortType) {
            loadHotelOnlineDataSortByReview(hotelTypes);
        } else if (5 == sortType) {
            loadHotelOnlineDataSortByRank(hotelTypes);
        } else if (6 == sortType) {
            loadHotelOnlineDate("15004");

        } else {
            loadHotelOnlineDate("15004");
        }
    }
    public void filter(FilterConditionBean filterBean) {
        // A null filter is ignored.
        if (filterBean != null) {
            this.filterBean = filterBean;
            // adminId falls back to 0 when no admin is selected; it is an argument of the native
            // sorted queries.
            adminId = this.filterBean.getSelectAdmin() == null ? 0 : this.filterBean.getSelectAdmin().m_nAdminId;
            mPoint = this.filterBean.getmPoint();
            // A change of date or of people reloads from the first page.
            if(this.filterBean.isHotelDateChanged() || this.filterBean.isHotelPeopleChanged()){
                initData(true,false,false);
            }else if(filterBean.isCenterChange()){
                if(isLoad){
                    initData(true,true,false);
                }
            }else {
                // Loaded data is filtered locally unless a paged order is active and the admin
                // changed, because the paged native queries take adminId and must then be fetched
                // again. For example sort 6 with an admin change filters locally, while sort 0
                // with one reloads.
                if(!(sortType == 0 || sortType == 5) || !filterBean.isAdminChange()){
                    mFilterList = FilterLogic.filterHotel(mAllList, filterBean);
                    if (mFilterList != null && mFilterList.size() > 0) {
                        // The argument equals the current order, so sort takes its local branch:
                        // it reorders mFilterList and redraws it.
                        sort(sortType);
                        refreshListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                    } else {
                        if (isLoad) {
                            firstToolTipTv.setText(R.string.sNoSearchResult);
                            secondToolTipTv.setText(R.string.sTryAnotherPOI);
                            noResultView.setVisibility(View.VISIBLE);
                            refreshListView.setVisibility(View.GONE);
                            mAdapter.addDatas(mFilterList, false,this.filterBean,mPoint);
                        }
                    }
                }else {
                    initData(true,false,false);
                }
            }

        }
    }
    public void sort(final int sortType) {
        // Both paging guards are cleared so that a new order can load pages again.
        isScrollBottom = false;
        isLoadingMore = false;
        // The four clauses are true exactly when the order moves between 0 and 5, or between the
        // paged group of 0 and 5 and any other value; those orders come from the source, so the
        // list reloads from the first page. For example 0 to 6 reloads, while 6 to 3 and 0 to 0
        // only re-sort mFilterList locally.
        if (this.sortType == 0 && sortType == 5
                || this.sortType == 5 && sortType == 0
                || (this.sortType == 0 || this.sortType == 5) && (sortType != 0 && sortType != 5)
                || (sortType == 0 || sortType == 5) && (this.sortType != 0 && this.sortType != 5)) {
            this.sortType = sortType;
            initData(true,false,false);
        } else {
            this.sortType = sortType;
            if (mFilterList != null && mFilterList.size() > 0) {
                // A missing point falls back to the current position, so sortHotel always receives
                // a point.
                if (mPoint == null) {
                    mPoint = CTopWnd.GetPosition();
                }
                PoiLogic.getInstance().sortHotel(sortType, mFilterList, mPoint);
                mAdapter.addDatas(mFilterList,false,this.filterBean,mPoint);
                refreshListView.setSelection(0);
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Built with the no-argument constructor, so it delivers messages on the looper of the thread
     * that creates the fragment; every view change the loaders cause goes through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_DATA_LIST: {
                    // The first native page arrives in msg.obj. It is sorted and appended, then
                    // the whole of mAllList is filtered and shown from the top; an empty filter
                    // result shows the no-information tooltip instead.
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    loadingBar.setVisibility(View.GONE);
                    if (mPoint == null) {
                        mPoint = CTopWnd.GetPosition();
                    }
                    PoiLogic.getInstance().sortHotel(sortType, mLoadList, mPoint);
                    mAllList.addAll(mLoadList);
                    mFilterList = FilterLogic.filterHotel(mAllList, filterBean);
                    mAdapter.addDatas(mFilterList,false,filterBean, mPoint);
                    refreshListView.setSelection(0);
                    if (mFilterList == null || mFilterList.size() < 1) {
                        refreshListView.setVisibility(View.GONE);
                        firstToolTipTv.setText(R.string.sNoInformation);
                        noResultView.setVisibility(View.VISIBLE);
                    } else {
                        refreshListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                    }

                }
                break;
                // The first online page is appended to mAllList and shown without PoiLogic sorting
                // and without FilterLogic.
                case INIT_ONLINE_DATA_LIST: {
                    loadingBar.setVisibility(View.GONE);
                    if (mPoint == null) {
                        mPoint = CTopWnd.GetPosition();
                    }
                    mAllList.addAll(mLoadList);
                    mAdapter.addDatas(mAllList,false,filterBean, mPoint);
                    refreshListView.setSelection(0);
                    refreshListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);

                }
                break;
                // Later online pages go to the adapter with true as the second argument and no
                // filter, and are not added to mAllList.
                case LOAD_MORE_ONLINE_DATA:{
                    isLoadingMore = false;
                    mAdapter.addDatas(mLoadList,true,null, mPoint);
                }
                break;
                // An empty first page leaves the list visible with a fresh CurrentMapView header
                // and NoDataView footer, the footer's tip text view being handed to the header;
                // isScrollBottom stops further scroll loads.
                case NO_DATA: {
                    isScrollBottom = true;
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    if (noDataView != null) {
                        refreshableView.removeFooterView(noDataView);
                    }
                    if (currentMapView != null) {
                        refreshableView.removeHeaderView(currentMapView);
                    }

                    noDataView = new NoDataView(mActivity);
                    TextView noDataViewTextView = noDataView.getTipTextView();
                    currentMapView = new CurrentMapView(mActivity,noDataViewTextView);
                    refreshableView.addHeaderView(currentMapView);
                    refreshableView.addFooterView(noDataView);

                    noResultView.setVisibility(View.GONE);
                }
                break;
                // Unlike the first page, the merged list is re-sorted as a whole, so rows loaded
                // earlier can change position before filtering and redraw.
                case LOAD_MORE_DATA: {
                    isLoadingMore = false;
                    mAllList.addAll(mLoadList);
                    PoiLogic.getInstance().sortHotel(sortType, mAllList,
                            mPoint);
                    mFilterList = FilterLogic.filterHotel(mAllList, filterBean);
                    mAdapter.addDatas(mFilterList, false, filterBean,mPoint);
                    refreshListView.onRefreshComplete();
                }
                break;

                // Also reached when a later online page fails, so an error past the first page
                // shows as the end of the list.
                case NO_MORE_DATA: {
                    isScrollBottom = true;
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();
                }
                break;

                case FIRST_INIT_DATA: {


                    // The native path reloads filterBean from the fragment arguments, replacing
                    // any filter passed in by filter or setNearBy, and takes mPoint and adminId
                    // from it.
                    if(hasOfflineMap) {
                        filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
                        mPoint = filterBean.getmPoint();
                        adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
                        // With isResetSort the order becomes nearby, 6, when isResetNearBy is also
                        // set and popular, 0, otherwise; the activity's sort button is updated
                        // only when the value actually changes.
                        if(isResetSort){
                            if(isResetNearBy){
                                if(sortType != 6){
                                    sortType = 6;
                                    mActivity.setCurrSortType(com.synoria.worldlist.R.id.ll_nearby);
                                }
                            }else {
                                if(sortType != 0){
                                    sortType = 0;
                                    mActivity.setCurrSortType(com.synoria.worldlist.R.id.ll_popular);
                                }
                            }
                        }

                        // A centre change resets all native paging state; without one, the new
                        // page is appended to what mAllList already holds.
                        if(isCenterChange){
                            mAllList.clear();
                            range = 0;
                            count = 0;
                            begin = 0;
                            end = 20;
                            cacheList.clear();
                        }
                        CommonApplication.zorroHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mPoint == null) {
                                    mPoint = CTopWnd.GetPosition();
                                }
                                RecommendPOIBean[] beans = null;
                                if (sortType == 0) {
                                    beans = CTopWnd.GetRecommendPOIsByTypeSorted(15004, 1, begin, end, adminId);
                                    begin += beans == null ? 0 :beans.length;
                                    end = begin + 20;
                                } else if (sortType == 5) {
                                    beans = CTopWnd.GetRecommendPOIsByTypeSorted(15004, 2, begin, end, adminId);
                                    begin += beans == null ? 0 : beans.length;
                                    end = begin + 20;
                                } else {
                                    beans = CTopWnd.GetRecommendPOIsByType(15004, mPoint.x, mPoint.y, range);

                                    range = CTopWnd.GetLastNearbySearchRange();

                                }

                                if (beans != null && beans.length > 0) {
                                    if (sortType == 0 || sortType ==
                                            5) {
                                        count = beans.length;
                                        mHandler.obtainMessage(INIT_DATA_LIST, new ArrayList<RecommendPOIBean>(Arrays.asList(beans))).sendToTarget();
                                    } else {
                                        count = beans.length;
                                        // As in loadMoreData, at most 100 nearby results are shown
                                        // and the rest go to cacheList.
                                        List<RecommendPOIBean> page = new ArrayList<RecommendPOIBean>();
                                        for (int i = 0; i < beans.length; i++) {
                                            if (i < 100) {
                                                page.add(beans[i]);
                                            } else {
                                                cacheList.add(beans[i]);
                                            }
                                        }
                                        mHandler.obtainMessage(INIT_DATA_LIST, page).sendToTarget();
                                    }
                                } else {
                                    count = 0;
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }

                            }
                        });
                     }else {
                        // The online path keeps pull mode disabled and centres every around search
                        // on the current position.
                        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        // This local point shadows the field, so mPoint itself keeps its earlier
                        // value.
                        MPoint mPoint = CTopWnd.GetPosition();
                        mlatlngPoing = MathLib.Mercat2LatLon(mPoint);
                        // Only mAllList and begin are reset for online paging; count, range, end
                        // and cacheList belong to the native path.
                        if(isCenterChange){
                            mAllList.clear();
                            begin = 0;
                        }
                        // The ids come either from the local file synchronously or from an
                        // asynchronous lookup. loadOnlineData runs once the lookup has answered.
                        if(Tools.isPANfileExist()){
                            adminId = JniMethods.GetAdminIdByMapCenter();
                            provinceId = JniMethods.GetProvinceIdByMapCenter();
                            loadOnlineData();
                        }else {
                            Tools.getAdminId(mPoint.x,mPoint.y,new OnlineMapLogic.OnlineMapCallback() {
                                @Override
                                public void onSuccess(Object object, boolean isSucess) {
                                    // A reply whose isSucess entry is not "true" keeps the earlier
                                    // adminId and provinceId, as does a failure; both callbacks go
                                    // on to loadOnlineData.
                                    Map<String,String> map= (Map<String, String>) object;
                                    String isSucessflag=map.get("isSucess");
                                    if(isSucessflag.equals("true")){
                                        adminId = Integer.parseInt(map.get("adminId"));
                                        provinceId = Integer.parseInt(map.get("provinceId"));
                                    }
                                    loadOnlineData();
                                }

                                @Override
                                public void onFailure(Exception e, String s) {
                                    loadOnlineData();
                                }
                            });
                        }
                    }
                }
                break;

                // Hides the list and the spinner and shows loadFailView, whose tap retries the
                // load.
                case INIT_FAIL:
                    refreshListView.onRefreshComplete();
                    refreshListView.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }

    };


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the next page 500 ms later through mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreData();

            }
        }, 500);
    }

    /**
     * Restarts paging from the first page at the current centre, keeping the sort order.
     */
    public void resetData() {
        isScrollBottom = false;
        isLoadingMore = false;
        initData(true,false,false);
    }

    /**
     * Asks HttpServicesImp for prices of every loaded bean that has a booking id but no summary
     * yet, then marks each of those beans as priced or as having no vacancy.
     */
    private void getPriceInfoByList() {
        if (mAllList == null || mAllList.size() == 0) {
            return;
        }
        String hotelIds = "";
        List<String> hotelIdList = new ArrayList<String>();
        for (int i = 0; i < mAllList.size(); i++) {
            if (!TextUtils.isEmpty(mAllList.get(i).GetExpediaBookingId()) && mAllList.get(i).hotelSummary == null) {
                String hotelId = mAllList.get(i).GetExpediaBookingId();
                // A comma goes before every id but the first.
                if (!hotelIds.isEmpty()) {
                    hotelIds += ",";
                }
                hotelIds += hotelId;
                hotelIdList.add(hotelId);
            }
        }
        // Dates are epoch milliseconds from the filter. A check-in of 0 means none was chosen:
        // check-in becomes the same time tomorrow and check-out the day after, replacing the
        // filter's check-out as well.
        long checkInData = filterBean.getCheckIn();
        long checkOutData = filterBean.getCheckOut();
        if (checkInData == 0) {
            Date now = new Date();
            Calendar c = new GregorianCalendar();
            c.setTime(now);
            c.add(Calendar.DATE, 1);
            checkInData = c.getTime().getTime();
            c.add(Calendar.DATE, 1);
            checkOutData = c.getTime().getTime();
        }
        String occupancy = filterBean.getRoomGroup();
        // Both dates are divided by 1000 into seconds and formatted as MM/dd/yyyy; the
        // comma-joined ids, 100 and the room group from the filter go with them.
        HttpServicesImp.getInstance().searchExpediaHotelByIdList(Tools.getHotelLocale(), Tools.getHotelCurrencyCode(), hotelIds,
                DateUtils.showDate(checkInData / 1000, "MM/dd/yyyy"), DateUtils.showDate(checkOutData / 1000, "MM/dd/yyyy"),
                100, occupancy, new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {

                        try {
                            String jsonResult = result;
                            // The reply text passes through ParseJson.jsonToArray for four element
                            // names and loses every @ character before org.json reads it;
                            // getString throws JSONException on a missing key, and the catch block
                            // prints it.
                            jsonResult = ParseJson.jsonToArray(jsonResult, "\\\"HotelSummary\\\"");
                            jsonResult = ParseJson.jsonToArray(jsonResult, "\\\"RateInfo\\\"");
                            jsonResult = ParseJson.jsonToArray(jsonResult, "\\\"Surcharge\\\"");
                            jsonResult = ParseJson.jsonToArray(jsonResult, "\\\"RoomRateDetails\\\"");
                            jsonResult = jsonResult.replaceAll("@", "");
                            JSONObject obj2 = new JSONObject(jsonResult);

                            String res2 = obj2.getString("response");
                            if (res2 != null) {
                                JSONObject obj = new JSONObject(res2);

                                String HotelListResponse = obj.getString("HotelListResponse");
                                if (HotelListResponse != null) {

                                    Gson gson = new Gson();
                                    HotelInfoBean hotelInfoBean = gson.fromJson(HotelListResponse.toString(), HotelInfoBean.class);
                                    if (hotelInfoBean != null) {
                                        HotelListBean hotelListBean = hotelInfoBean.getHotelList();
                                        if (hotelListBean != null) {
                                            List<HotelSummary> hotelListSummary = hotelListBean.getHotelSummary();
                                            if (hotelListSummary == null || hotelListSummary.size() == 0) {
                                                return;
                                            }
                                            // Each summary is matched to the first bean whose
                                            // booking id equals the hotel id written as a decimal
                                            // string, and that bean gains the summary and the
                                            // price flag.
                                            for (int i = 0; i < hotelListSummary.size(); i++) {
                                                long httpId = hotelListSummary.get(i).getHotelId();
                                                for (int j = 0; j < mAllList.size(); j++) {
                                                    RecommendPOIBean bean = mAllList.get(j);
                                                    if (bean.GetExpediaBookingId().equals(httpId + "")) {
                                                        bean.hotelSummary = hotelListSummary.get(i);
                                                        bean.m_bHasExpediaPrice = true;
                                                        com.synoria.utils.Debuglog.i("hotelId", httpId + "-->" + bean.m_strTitle);
                                                        break;
                                                    }
                                                }
                                            }

                                            // Beans that were asked about but got no summary are
                                            // marked as having no vacancy.
                                            for (int k = 0; k < mAllList.size(); k++) {
                                                RecommendPOIBean bean = mAllList.get(k);
                                                String httpId = bean.GetExpediaBookingId();
                                                if (bean.hotelSummary == null) {
                                                    if (hotelIdList != null && hotelIdList.contains(httpId)) {
                                                        bean.bNoVacancy = true;
                                                    }
                                                }
                                            }

                                            for (int k = 0; k < mAllList.size(); k++) {
                                                RecommendPOIBean bean = mAllList.get(k);
                                                String httpId = bean.GetExpediaBookingId();
                                                if (bean.hotelSummary == null) {
                                                    if (hotelIdList != null && hotelIdList.contains(httpId)) {
                                                        bean.bNoVacancy = true;
                                                    }
                                                }
                                            }
                                            // The list is filtered again from mAllList and
                                            // redrawn, so the new prices appear within the current
                                            // filter.
                                            mFilterList = FilterLogic.filterHotel(mAllList, filterBean);
                                            mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
                                        }

                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        com.synoria.utils.Debuglog.i("dfa", s);
                    }
                });

    }
    /**
     * Passes the whole unfiltered mAllList to the map, with a flag from Constant saying whether
     * sortType counts as a nearby kind of order.
     */
    public void jumpToMap() {
        boolean isBySort = Constant.isNearbyKindSort(sortType);
        MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, 15004, isBySort, filterBean);
    }
    /**
     * Applies a filter and reloads from the first page, asking the native path to switch to the
     * nearby order.
     */
    public void setNearBy(FilterConditionBean filterBean) {
        this.filterBean = filterBean;
        adminId = this.filterBean.getSelectAdmin() == null ? 0 : this.filterBean.getSelectAdmin().m_nAdminId;
        mPoint = this.filterBean.getmPoint();
        initData(true,true,true);
    }
    /**
     * Takes the current position as the reference point and reloads only if a first load has
     * already happened; the native path then replaces mPoint with the point in the arguments'
     * filter.
     */
    public void flushData() {
        mPoint = CTopWnd.GetPosition();
        if(isLoad){
            resetData();
        }
    }
}
