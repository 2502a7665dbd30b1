/*
 * Shows keyword search results for one category of places or trips, taken either from a native
 * offline search or from paged online requests, and for hotels fetches live prices and drops rows
 * by them. onCreateView reads the arguments, builds the views and resolves the region ids of the
 * map center, and only then starts the search and builds the category's adapter. Search callbacks
 * fill searchList and post a message to mHandler, whose cases switch between the loading,
 * no-result and list views and push rows into the adapter. Online paging keeps its offset in begin
 * and its pages in mAllList, guarded by isNewKeyWord, isLoadingMore and isScrollBottom, and the
 * adapters' scroll-to-last callback requests each next page.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.beans.hotelbean.HotelSummary;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.RecomendSearchActivity;
import com.synoria.map.adapters.CouponAdapter;
import com.synoria.map.adapters.HotelAdapter;
import com.synoria.map.adapters.RestaurantAdapter;
import com.synoria.map.adapters.TicketAdapter;
import com.synoria.map.adapters.TripTravelBookListAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.HotelLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Implements the two-way refresh listener, but only the pull-down handler does work, and initView
 * registers it only in offline mode.
 */
public class RecommendSearchFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private ListView searchListView;
    private BaseAdapter mAdapter;
    private String searchKeyWord;
    /**
     * Map position used as the distance center for the adapters, sorting and paging; filter()
     * replaces it with the center of the new filter bean.
     */
    private MPoint mPoint;
    /**
     * Rows of the current native search or the current online page. The adapters are built on this
     * list, but the online callbacks assign a new list for each page.
     */
    private List<RecommendPOIBean> searchList = new ArrayList<>();
    /**
     * All online pages loaded so far for the current keyword. After each page the whole list is
     * handed to the adapter's addDatas, and it is emptied when a new keyword starts.
     */
    private List<RecommendPOIBean> mAllList = new ArrayList<>();
    private boolean bClickMap = false;
    /**
     * Category code from the arguments that picks both the loader and the adapter.
     */
    public   int category;
    /**
     * Region ids of the map center. They are filled in onCreateView before any search starts and
     * are sent with every online recommendation request.
     */
    public   int countryId;
    public   int provinceId;
    public   int adminId;
    public   View halfTransparentView;
    private View loadingView;
    private PullToRefreshListView refreshListView;
    /**
     * Full native result set. Arrays.asList wraps the native array without copying, so this list
     * has a fixed size; sort and filter rebuild searchList from it.
     */
    private List<RecommendPOIBean> recommendList;
    private int searchCategory;
    private String keyWord;
    /**
     * Message codes handled by mHandler. The search callbacks send these so that view changes run
     * on mHandler's thread.
     */
    public static final int GET_PRICE = 1;
    public static final int FLUSH_LIST = 2;
    public static final int LOAD_FAILED = 3;
    public static final int NO_DATA = 4;
    public static final int INIT_ONLINE_SEARCH_LIST = 5;
   //加载更多
    public static final int INIT_MORE_ONLINE_SEARCH_LIST = 6;
    //无更多数据
    public static final int NO_MORW_ONLINE_DATA = 7;
    /**
     * Native search for searchKeyWord in searchCategory, posted to CommonApplication.zorroHandler.
     * The result array is handed to mHandler before searchList is touched, so list changes run on
     * mHandler's thread.
     */
    private Runnable jniSearch = new Runnable() {
        @Override
        public void run() {
            final RecommendPOIBean [] recommArray = CTopWnd.SearchRecommendPOIsByCategory(searchCategory, searchKeyWord);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    searchList.clear();
                    if(recommArray!=null&&recommArray.length!=0){
                        recommendList = Arrays.asList(recommArray);
                        // Every branch, including default, copies the whole result into
                        // searchList.
                        switch (category) {
                            case 3:
                                searchList.addAll(recommendList);
                                break;
                            case 4:
                                searchList.addAll(recommendList);
                                break;
                            case 5:
                                searchList.addAll(recommendList);
                                break;
                            case 6:
                                searchList.addAll(recommendList);
                                break;
                            default:
                                searchList.addAll(recommendList);
                                break;
                        }
                        // GET_PRICE shows the list, sorts it and, for hotels, starts the price
                        // request.
                        mHandler.sendMessage(mHandler.obtainMessage(GET_PRICE, searchKeyWord));
                    }else {
                        // A null or empty native result is reported as no data.
                        mHandler.sendMessage(mHandler.obtainMessage(NO_DATA, searchKeyWord));
                        return;
                    }
                }
            });

        }
    };
    /**
     * Non-zero selects the online loaders and turns off pull-to-refresh in initView. It is read
     * from the arguments.
     */
    public int isOnline;

    /**
     * True while a hotel price request is out. getPriceByList returns at once while it is set, and
     * FLUSH_LIST or LOAD_FAILED clears it.
     */
    private boolean isLoading = false;
    private View noResultView;
    /**
     * Built with no looper argument, so it runs on the thread that constructs the fragment. Every
     * view change for search results goes through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Used for native results and for trip results from initOnlineData: it shows the
                // list, re-sorts it and asks getPriceByList for hotel prices.
                case GET_PRICE:
                    ((RecomendSearchActivity) mActivity).fragmentSearchFinish();
                    noResultView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    // sort(0) rebuilds searchList from recommendList only when recommendList has
                    // rows. Otherwise searchList stays as the callback filled it.
                    sort(0);
                    msg.obj.toString();
                    mAdapter.notifyDataSetChanged();
                    getPriceByList();
                    break;
                // 刷新条目
                case FLUSH_LIST:
                    // Ends a price request. Clearing isLoading lets another request start, and the
                    // pull-down indicator closes.
                    isLoading = false;
                    refreshListView.onRefreshComplete();
                    mAdapter.notifyDataSetChanged();
                    break;
                // 获取数据失败
                case LOAD_FAILED:
                    isLoading = false;
                    // A failed later page keeps the rows shown; the next scroll to the end asks
                    // for it again.
                    if (isLoadingMore) {
                        addFooterView(mActivity.getString(R.string.sLoadFailed));
                    }
                    isLoadingMore = false;
                    refreshListView.onRefreshComplete();
                    break;
                // 没有数据
                case NO_DATA:
                    ((RecomendSearchActivity) mActivity).fragmentSearchFinish();
                    // A first search with no rows replaces the list with the no-result view.
                    refreshListView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    break;

                // First page of an online search. Both paging flags are cleared so that scrolling
                // to the end can ask for the next page.
                case INIT_ONLINE_SEARCH_LIST:
                    isLoadingMore=false;
                    isScrollBottom = false;
                    ((RecomendSearchActivity) mActivity).fragmentSearchFinish();
                    noResultView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    isLoading = false;
                    // The loader emptied mAllList when it saw isNewKeyWord, so after this it holds
                    // just the first page.
                    mAllList.addAll(searchList);
                    if (mAdapter != null) {
                        // Categories 3, 4 and 6 use their own adapters, and any other category
                        // takes the TicketAdapter branch. Each addDatas call receives the whole
                        // accumulated list.
                        if (category == 3) {
                            ((HotelAdapter) mAdapter).addDatas(mAllList,false,filterConditionBean,mPoint);
                        } else if (category == 4) {
                            ((RestaurantAdapter) mAdapter).addDatas(mAllList,false, filterConditionBean, mPoint);
                        } else if(category == 6){
                            ((CouponAdapter) mAdapter).addDatas(mAllList,false);
                        }else {
                            ((TicketAdapter) mAdapter).addDatas(mAllList,false,filterConditionBean,mPoint);
                        }
                    }
                    // A new keyword's results start at the top.
                    refreshListView.setSelection(0);
                    // A first page shorter than 20 rows gets the no-more-data footer at once.
                    // isScrollBottom stays false in this case.
                    if(mAllList.size() < 20){
                        addFooterView(mActivity.getString(R.string.sNoMoreData));
                    }
                    break;
                // Later page: it is appended to mAllList, and the adapter again receives the whole
                // list.
                case INIT_MORE_ONLINE_SEARCH_LIST:
                    isLoadingMore=false;
                    loadingView.setVisibility(View.GONE);
                    ((RecomendSearchActivity) mActivity).fragmentSearchFinish();
                    mAllList.addAll(searchList);
                    if (mAdapter != null) {
                        if (category == 3) {
                            ((HotelAdapter) mAdapter).addDatas(mAllList,false,filterConditionBean,mPoint);
                        } else if (category == 4) {
                            ((RestaurantAdapter) mAdapter).addDatas(mAllList,false, filterConditionBean, mPoint);
                        } else if(category == 6){
                            ((CouponAdapter) mAdapter).addDatas(mAllList,false);
                        }else {
                            ((TicketAdapter) mAdapter).addDatas(mAllList,false,filterConditionBean,mPoint);
                        }

                    }
                    // A page shorter than the 20 rows requested is taken as the last one, and
                    // isScrollBottom blocks further requests. For example, a page of 12 rows after
                    // 40 ends paging at 52 rows.
                    if (searchList.size() < 20) {
                        isScrollBottom = true;
                        addFooterView(mActivity.getString(R.string.sNoMoreData));
                        refreshListView.onRefreshComplete();
                    }
                    break;

                case NO_MORW_ONLINE_DATA:
                    // Sent when a later page comes back empty. It marks the end so that
                    // onScrollToLast asks for nothing more; isLoadingMore is left set.
                    isScrollBottom = true;
                    loadingView.setVisibility(View.GONE);
                    ((RecomendSearchActivity) mActivity).fragmentSearchFinish();
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();
                    break;

                default:
                    break;
            }

        }
    };
    /**
     * Hotel conditions copied from filterConditionBean by initSearchCondition.
     */
    private int minPrice;
    private int maxPrice;
    private long checkInDate;
    private long checkOutDate;
    private int days;
    private String roomGroup;
    private LatLngPoint latLngPoint;
    private boolean bFilterNoVancy;
    private int preSortPosition;
    private boolean isShowLocalButton;
    /**
     * Hides the soft keyboard once a touch moves more than 2 dp vertically from where it went
     * down, so the keyboard closes when the results are scrolled.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        float y = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    y = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getY() - y) > Tools.dp2Px(mActivity, 2)) {
                        Tools.hideKeyBoard(mActivity);
                    }
                    break;
                default:
                    break;
            }

            // Returning false leaves the event to the list, so it still scrolls and takes clicks.
            return false;
        }
    };
    /**
     * Stored in onAttach and used for strings, keyboard handling and the fragmentSearchFinish
     * calls. Those handler cases cast it, so the host must be RecomendSearchActivity.
     */
    private Activity mActivity;
    private TextView noResultText;
    /**
     * Filter from the arguments. filter() compares a new bean against this one before swapping it
     * in.
     */
    private FilterConditionBean filterConditionBean;
    /**
     * 是否已到底部，无更多数据
     */
    private boolean isScrollBottom = false;

    /**
     * Set true in onCreateView and by setNewKeayWord, and set false by the scroll-to-last
     * callback. No loader sets it back to true.
     */
    boolean isNewKeyWord; //fasle ==>加载更多
    /**
     * Type list sent with the online recommendation request. Each loader sets its own before
     * requesting.
     */
    private String recommendTypes;
    private View proBar;
    /**
     * One footer shared by the loading, failed and no-more-data texts. addFooterView attaches it
     * at most once and finds it again by footerTag.
     */
    private View footerView;
    /**
     * Set by onScrollToLast when it asks for the next page. It is cleared by
     * INIT_ONLINE_SEARCH_LIST, INIT_MORE_ONLINE_SEARCH_LIST and LOAD_FAILED.
     */
    private boolean isLoadingMore = false;
    private String footerTag="footerview";
    /**
     * Language code sent by the trip loader.
     */
    private int requestLanguage;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_rec_search, container, false);
        isNewKeyWord=true;
        // Distance center for the adapters that initAdapter builds later.
        mPoint = CTopWnd.GetPosition();
        getArgumentData();
        initView(view);
        // The region lookup runs as a task on CommonApplication.zorroHandler. Each path posts the
        // search and the adapter setup back to mHandler.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                final MPoint mPoint = CTopWnd.GetPosition();
                // When Tools.isPANfileExist() is true, the ids come from native calls on the map
                // center; otherwise they are requested online.
                if (Tools.isPANfileExist()) {
                    adminId = JniMethods.GetAdminIdByMapCenter();
                    provinceId = JniMethods.GetProvinceIdByMapCenter();
                    countryId = JniMethods.GetCountryIdByMapCenter();
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Online mode with category 8, 5, 3, 4 or 6 goes to the matching paged
                            // loader. Offline mode and every other category use the native search
                            // in initData.
                            if (isOnline != 0 && category==8){
                                initViatorTripOnlineData(keyWord, category,false);
                            }else if (isOnline != 0 && category==5){
                                initAttractionOnlineData(keyWord, category,false);
                            }else if (isOnline != 0 && category==3){
                                initHotelOnlineData(keyWord, category,false);
                            } else if (isOnline != 0 && category==4){
                                initRestaurantOnlineData(keyWord, category,false);
                            } else if (isOnline != 0 && category==6) {
                                initShoppingOnlineData(keyWord, category,false);
                            }else {
                                initData(keyWord, category,false);
                            }
                            // initAdapter runs within this same task, so mAdapter exists before
                            // any result message the searches queue on mHandler is handled.
                            initAdapter();
                        }
                    });
                } else {
                    OnlineMapLogic.OnlineMapCallback callback = new OnlineMapLogic.OnlineMapCallback() {

                        @Override
                        public void onSuccess(Object obj, boolean arg1) {
                            Map<String, String> map = (Map<String, String>) obj;
                            // The ids change only when the reply reports success. Otherwise the
                            // search runs with the ids the fields already hold, which are zero
                            // unless set earlier.
                            if (map.get("isSucess").equals("true")) {
                                adminId = Integer.parseInt(map.get("adminId"));
                                provinceId = Integer.parseInt(map.get("provinceId"));
                                countryId = Integer.parseInt(map.get("countryId"));
                            }

                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (isOnline != 0 && category==8){
                                        initViatorTripOnlineData(keyWord, category,false);
                                    }else if (isOnline != 0 && category==5){
                                        initAttractionOnlineData(keyWord, category,false);
                                    }else if (isOnline != 0 && category==3){
                                        initHotelOnlineData(keyWord, category,false);
                                    } else if (isOnline != 0 && category==4){
                                        initRestaurantOnlineData(keyWord, category,false);
                                    } else if (isOnline != 0 && category==6) {
                                        initShoppingOnlineData(keyWord, category,false);
                                    }else {
                                        initData(keyWord, category,false);
                                    }
                                    initAdapter();
                                }
                            });
                        }

                        @Override
                        public void onFailure(Exception e, String errorMsg) {
                        }
                    };
                    // The lookup uses the mPoint field read at the start of onCreateView.
                    Tools.getAdminId(mPoint.x, mPoint.y, callback);
                }
            }
        });
        return view;
    }

    /**
     * Offline results can be pulled down to refresh hotel prices. Online results disable pulling
     * and page through the adapters' scroll-to-last callback instead.
     */
    public void initView(View view) {
            refreshListView = (PullToRefreshListView) view.findViewById(R.id.mList);
            if(isOnline == 0){
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                refreshListView.setOnRefreshListener(this);
            }else{
                refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            searchListView = refreshListView.getRefreshableView();
            searchListView.setOnTouchListener(listTouchListener);
            searchListView.setVisibility(View.VISIBLE);
            loadingView = view.findViewById(com.synoria.worldlist.R.id.loading);
            noResultView = view.findViewById(R.id.no_result_view);
            noResultText = (TextView) view.findViewById(R.id.first_tooltip_tv);

        // The footer is inflated once here and attached later by addFooterView, and its tag lets
        // it be found in the list. setOnClickListener(null) still marks the view clickable, so the
        // footer itself takes taps made on it.
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
    }

    /**
     * Without arguments, the fields keep their defaults: category 0, isOnline 0, and a null
     * keyWord and filterConditionBean.
     */
    private void getArgumentData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyWord = bundle.getString("keyWord");
            category = bundle.getInt("category");
            isOnline = bundle.getInt("isOnline");
            filterConditionBean = (FilterConditionBean) bundle.getSerializable("filterBean");
        }
    }

    /**
     * Builds one adapter over searchList for the category and attaches it. Categories with no case
     * leave mAdapter null, and nothing is attached. Hotels, restaurants, shopping and online
     * attractions also get the list view and the scroll-to-last callback that drives paging.
     */
    private void initAdapter() {
        switch (category) {
            case 3:
                //酒店
                mAdapter = new HotelAdapter(mActivity, searchList,new FilterConditionBean(), 15244,getString(R.string.sHotel));
                ((HotelAdapter) mAdapter).setCenter(mPoint.x, mPoint.y);
                ((HotelAdapter) mAdapter).setListView(searchListView);
                ((HotelAdapter) mAdapter).setCallback(callback);
                break;
            case 4:
                //餐厅
                mAdapter = new RestaurantAdapter(mActivity, searchList,new FilterConditionBean(), 15243,getString(R.string.sRestaurant));
                ((RestaurantAdapter) mAdapter).setCenter(mPoint.x, mPoint.y);
                ((RestaurantAdapter) mAdapter).setListView(searchListView);
                ((RestaurantAdapter) mAdapter).setCallback(callback);
                break;
            case 5:
                //景点
                FilterConditionBean filterConditionBean=new FilterConditionBean();
                filterConditionBean.setmPoint(CTopWnd.GetPosition());
                mAdapter = new TicketAdapter(mActivity, searchList,filterConditionBean, 15242,getString(R.string.sNightEvent));
                ((TicketAdapter) mAdapter).setCenter(mPoint.x, mPoint.y);
                if(isOnline!=0){
                    ((TicketAdapter) mAdapter).setListView(searchListView);
                    ((TicketAdapter) mAdapter).setCallback(callback);
                }
                break;
            case 1:
                //攻略
                mAdapter = new TripTravelBookListAdapter(mActivity, searchList, new FilterConditionBean(), "");
                ((TripTravelBookListAdapter) mAdapter).setTrip(false);
                ((TripTravelBookListAdapter) mAdapter).setCenter(mPoint.x, mPoint.y);
                break;
            case 8:
                //在线攻略
                mAdapter = new TripTravelBookListAdapter(mActivity, searchList, new FilterConditionBean(), getString(R.string.sTrip));
                ((TripTravelBookListAdapter) mAdapter).setCenter(mPoint.x, mPoint.y);
                break;
            case 2:
                //游记
                mAdapter = new TripTravelBookListAdapter(mActivity, searchList, new FilterConditionBean(), "");
                ((TripTravelBookListAdapter) mAdapter).setTrip(true);
                ((TripTravelBookListAdapter) mAdapter).setCenter(mPoint.x, mPoint.y);
                break;
            case 6:
                //购物
                mAdapter = new CouponAdapter(mActivity, searchList,  15246, getString(R.string.sOutletStores));
                ((CouponAdapter) mAdapter).setCenter(mPoint.x, mPoint.y);
                ((CouponAdapter) mAdapter).setListView(searchListView);
                ((CouponAdapter) mAdapter).setCallback(callback);
                break;
            default:
                break;
        }
        if(mAdapter!=null) {
            refreshListView.setAdapter(mAdapter);
        }
    }
    /**
     * keyWord must not be null. An empty keyword starts no search and leaves the views as they
     * are.
     */
    public void initData(String keyWord,int category,boolean isPup){
        if (keyWord.length() == 0) {
            return;
        }
        this.keyWord = keyWord;
        this.searchKeyWord = keyWord;
        this.searchCategory = category;
        // Stops a native search still running and drops a queued one, so only the latest keyword
        // posts results.
        CTopWnd.StopSearch();
        loadingView.setVisibility(View.VISIBLE);
        CommonApplication.zorroHandler.removeCallbacks(jniSearch);
        CommonApplication.zorroHandler.post(jniSearch);
    }

    /**
     * Unlike the paged loaders, it neither checks isNewKeyWord nor advances begin; it reads begin
     * as it stands.
     */
    public void initOnlineData(String keyWord,int category,boolean isPup){
        if (keyWord.length() == 0) {
            return;
        }
        this.keyWord = keyWord;
        this.searchKeyWord = keyWord;
        this.searchCategory = category;
        searchList.clear();
        // Trip results are appended to searchList, and GET_PRICE is reused to show them. An empty
        // or missing Triplist shows the no-data view, as an empty map does.
        OnlineMapLogic.getInstance().asyncSearchTripByKeyword(keyWord, begin,20,Tools.getRequestLanguage(),null, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj, boolean islocal) {
                Map resultMap = (Map) ((BasePoiSearcBean) obj).getObj();
                if (resultMap != null && resultMap.size() > 0) {
                    List triplist = (List) resultMap.get("Triplist");
                    if (triplist != null && triplist.size() > 0) {
                        searchList.addAll(PoiUtils.getSearchTripByKeywordBean(triplist));
                        mAdapter.notifyDataSetChanged();
                        mHandler.sendMessage(mHandler.obtainMessage(GET_PRICE, searchKeyWord));
                    } else {
                        mHandler.sendMessage(mHandler.obtainMessage(NO_DATA, searchKeyWord));
                    }
                }else{
                    mHandler.sendMessage(mHandler.obtainMessage(NO_DATA, searchKeyWord));
                }
            }

            // A failed request posts nothing, so the views stay as they were.
            @Override
            public void onFailure(Exception e, String errorMsg) {

            }
        });
    }
    //初始化景点搜索
    public void initAttractionOnlineData(String keyWord,int category, boolean isPup){
        if (keyWord.length() == 0) {
            return;
        }
        this.keyWord = keyWord;
        this.searchKeyWord = keyWord;
        this.searchCategory = category;
        recommendTypes = "15241,15242,15245,15247,15248,15250";
        // Cleared before the request so the previous page does not linger if the reply brings no
        // list.
        searchList.clear();
        if (isNewKeyWord){
            begin = 0;
            mAllList.clear();
        }
        OnlineMapLogic.getInstance().asyncSearchRecommByKeyword(keyWord, recommendTypes, begin, 20, adminId, provinceId, countryId, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj, boolean islocal) {
                BasePoiSearcBean bean = (BasePoiSearcBean) obj;
                // If the reply is not an OnlineObjBean, no message is sent and begin grows by the
                // size of the list cleared above, which is zero.
                if (bean.getObj() != null && bean.getObj() instanceof OnlineObjBean) {
                    OnlineObjBean object = (OnlineObjBean) bean.getObj();
                    List beans = object.getPoilist();
                    List guidelist = object.getGuidelist();
                    // searchList is replaced, not filled, so the adapter sees the new rows only
                    // through addDatas in the handler.
                    searchList = PoiUtils.getRecommendBeanByPoiGuideList(object.getAdminlist(), beans, guidelist,true);
                    if (searchList !=null&&searchList.size() > 0) {
                        // begin still holds this request's offset here, so 0 marks a first page.
                        // It is advanced only after the message is sent.
                        if(begin == 0) {
                            mHandler.sendEmptyMessage(INIT_ONLINE_SEARCH_LIST);
                        } else {
                            mHandler.sendEmptyMessage(INIT_MORE_ONLINE_SEARCH_LIST);
                        }
                    }else {
                        if(begin == 0) {
                            mHandler.sendEmptyMessage(NO_DATA);
                        } else {
                            mHandler.sendEmptyMessage(NO_MORW_ONLINE_DATA);
                        }
                    }
                }
                // Advancing by the rows actually received keeps the next offset exact. For
                // example, pages of 20 and then 7 rows set begin to 20 and then 27.
                begin += searchList == null? 0:searchList.size();
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                // A failure on the first page is shown as no data.
                mHandler.sendEmptyMessage(begin == 0 ? NO_DATA : LOAD_FAILED);
            }
        });
    }
    //初始化行程攻略
    public void initViatorTripOnlineData(String keyWord,int category,boolean isPup){
        if (keyWord.length() == 0) {
            return;
        }
        requestLanguage = Tools.getRequestLanguage();
        // A request language of 4 is sent as 8. Every other value passes through unchanged.
        if (requestLanguage == 4){
            requestLanguage = 8;
        }
        this.keyWord = keyWord;
        this.searchKeyWord = keyWord;
        this.searchCategory = category;
        recommendTypes = "5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23";
        searchList.clear();
        if (isNewKeyWord){
            begin = 0;
            mAllList.clear();
        }
        OnlineMapLogic.getInstance().asyncSearchTripByKeyword(keyWord, begin,20,requestLanguage,null, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj, boolean islocal) {
                Map resultMap = (Map) ( (BasePoiSearcBean) obj).getObj();
                if (resultMap != null && resultMap.size() > 0) {
                    // A missing or empty Triplist ends the search the same way an empty page does:
                    // no data on the first request, and the end of paging after that.
                    List triplist = (List) resultMap.get("Triplist");
                    if (triplist != null && triplist.size() > 0) {
                        searchList = PoiUtils.getSearchTripByKeywordBean(triplist);
                        if (searchList !=null&&searchList.size() > 0) {
                            if(begin == 0) {
                                mHandler.sendEmptyMessage(INIT_ONLINE_SEARCH_LIST);
                            } else {
                                mHandler.sendEmptyMessage(INIT_MORE_ONLINE_SEARCH_LIST);
                            }
                        }else {
                            if(begin == 0) {
                                mHandler.sendEmptyMessage(NO_DATA);
                            } else {
                                mHandler.sendEmptyMessage(NO_MORW_ONLINE_DATA);
                            }
                        }
                    } else {
                        mHandler.sendEmptyMessage(begin == 0 ? NO_DATA : NO_MORW_ONLINE_DATA);
                    }
                } else {
                    mHandler.sendEmptyMessage(begin == 0 ? NO_DATA : NO_MORW_ONLINE_DATA);
                }
                // The offset moves by the trip rows received. The list cleared above adds nothing
                // when the reply had no trips.
                begin += searchList == null? 0:searchList.size();
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                mHandler.sendEmptyMessage(begin == 0 ? NO_DATA : LOAD_FAILED);
            }
        });
    }

    //初始化购物
    public void initShoppingOnlineData(String keyWord,int category,boolean isPup){
        if (keyWord.length() == 0) {
            return;
        }
        this.keyWord = keyWord;
        this.searchKeyWord = keyWord;
        this.searchCategory = category;
        recommendTypes = "15008,15009,15010,15246";
        searchList.clear();
        if (isNewKeyWord){
            begin = 0;
            mAllList.clear();
        }
        OnlineMapLogic.getInstance().asyncSearchRecommByKeyword(keyWord, recommendTypes, begin, 20, adminId, provinceId, countryId, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj, boolean islocal) {
                BasePoiSearcBean bean = (BasePoiSearcBean) obj;
                if (bean.getObj() != null && bean.getObj() instanceof OnlineObjBean) {
                    OnlineObjBean object = (OnlineObjBean) bean.getObj();
                    List beans = object.getPoilist();
                    List guidelist = object.getGuidelist();
                    searchList = PoiUtils.getRecommendBeanByPoiGuideList(object.getAdminlist(), beans, guidelist,true);
                    if (searchList !=null&&searchList.size() > 0) {
                        if(begin == 0) {
                            mHandler.sendEmptyMessage(INIT_ONLINE_SEARCH_LIST);
                        } else {
                            mHandler.sendEmptyMessage(INIT_MORE_ONLINE_SEARCH_LIST);
                        }
                    }else {
                        if(begin == 0) {
                            mHandler.sendEmptyMessage(NO_DATA);
                        } else {
                            mHandler.sendEmptyMessage(NO_MORW_ONLINE_DATA);
                        }
                    }
                }
                begin += searchList == null? 0:searchList.size();
            }
            @Override
            public void onFailure(Exception e, String errorMsg) {
                mHandler.sendEmptyMessage(begin == 0 ? NO_DATA : LOAD_FAILED);
            }
        });
    }
    //初始化餐厅
    public void initRestaurantOnlineData(String keyWord,int category, boolean isPup){
        if (keyWord.length() == 0) {
            return;
        }
        this.keyWord = keyWord;
        this.searchKeyWord = keyWord;
        this.searchCategory = category;
        recommendTypes = "15005,15006,15007,15243,15249";
        searchList.clear();
        if (isNewKeyWord){
            begin = 0;
            mAllList.clear();
        }
        OnlineMapLogic.getInstance().asyncSearchRecommByKeyword(keyWord, recommendTypes, begin, 20, adminId, provinceId, countryId, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj, boolean islocal) {
                BasePoiSearcBean bean = (BasePoiSearcBean) obj;
                if (bean.getObj() != null && bean.getObj() instanceof OnlineObjBean) {
                    OnlineObjBean object = (OnlineObjBean) bean.getObj();
                    List beans = object.getPoilist();
                    List guidelist = object.getGuidelist();
                    searchList = PoiUtils.getRecommendBeanByPoiGuideList(object.getAdminlist(), beans, guidelist,true);
                    if (searchList !=null&&searchList.size() > 0) {
                       if(begin == 0) {
                           mHandler.sendEmptyMessage(INIT_ONLINE_SEARCH_LIST);
                       } else {
                           mHandler.sendEmptyMessage(INIT_MORE_ONLINE_SEARCH_LIST);
                       }
                    }else {
                        if(begin == 0) {
                            mHandler.sendEmptyMessage(NO_DATA);
                        } else {
                            mHandler.sendEmptyMessage(NO_MORW_ONLINE_DATA);
                        }
                    }
                }
                begin += searchList == null? 0:searchList.size();
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                mHandler.sendEmptyMessage(begin == 0 ? NO_DATA : LOAD_FAILED);
            }
        });
    }

    /**
     * Makes the next loader call a fresh search that resets begin and mAllList. After any
     * load-more, call it before searching a new keyword, since no loader sets the flag back. It
     * always returns true.
     */
    public boolean setNewKeayWord(){
        isNewKeyWord = true;
        return isNewKeyWord;
    }

    /**
     * 在线搜索酒店
     */
    public void initHotelOnlineData(final String keyWord,int category,boolean isPup){
        if (keyWord.length() == 0) {
            return;
        }
        this.keyWord = keyWord;
        this.searchKeyWord = keyWord;
        this.searchCategory = category;
        recommendTypes = "15001,15002,15003,15004,15244,15251";
        searchList.clear();
        if (isNewKeyWord){
            begin = 0;
            mAllList.clear();
        }
        //请求在线酒店信息begin 0-20,服务器每次返回20条数据，假如返回20条数据，下次begin应该为0+20; 假如第二次返回的是10条，下一次begin为20+10.
        OnlineMapLogic.getInstance().asyncSearchRecommByKeyword(keyWord, recommendTypes, begin, 20, adminId, provinceId, countryId, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj, boolean islocal) {
                BasePoiSearcBean bean = (BasePoiSearcBean) obj;
                if (bean.getObj() != null && bean.getObj() instanceof OnlineObjBean) {
                    OnlineObjBean object = (OnlineObjBean) bean.getObj();
                    List beans = object.getPoilist();
                    List guidelist = object.getGuidelist();
                    searchList = PoiUtils.getRecommendBeanByPoiGuideList(object.getAdminlist(), beans, guidelist,true);
                    if (searchList !=null&&searchList.size() > 0) {
                       if(begin == 0) {
                           mHandler.sendEmptyMessage(INIT_ONLINE_SEARCH_LIST);
                       } else {
                           mHandler.sendEmptyMessage(INIT_MORE_ONLINE_SEARCH_LIST);
                       }
                    }else {
                        if(begin == 0) {
                            mHandler.sendEmptyMessage(NO_DATA);
                        } else {
                            mHandler.sendEmptyMessage(NO_MORW_ONLINE_DATA);
                        }
                    }
                }
                begin += searchList == null? 0:searchList.size();
            }
            @Override
            public void onFailure(Exception e, String errorMsg) {
                mHandler.sendEmptyMessage(begin == 0 ? NO_DATA : LOAD_FAILED);
            }
        });
    }

    /**
     * Empties both lists and resets the offset and the keyword. mAdapter must already exist.
     */
    public void clearData() {
        searchList.clear();
        mAllList.clear();
        begin = 0;
        keyWord = "";
        mAdapter.notifyDataSetChanged();
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void filter(FilterConditionBean filterConditionBeanCopy) {
        if (filterConditionBeanCopy == null) {
            return;
        }

        // The stars and price bounds are read from the previous bean before filterConditionBean is
        // replaced below; the center is taken from the new bean. If the comparisons ran after the swap they would
        // always find equal values, and the list would never be refiltered.
        mPoint = filterConditionBeanCopy.getmPoint();
        boolean bStarIsSame = Objects.equals(filterConditionBeanCopy.getSelectStar(), filterConditionBean.getSelectStar());
        boolean b = filterConditionBeanCopy.getMinPrice() != filterConditionBean.getMinPrice() || filterConditionBeanCopy.getMaxPrice() != filterConditionBean.getMaxPrice();
        filterConditionBean = filterConditionBeanCopy;
        initSearchCondition();
        // Only a change of stars or price re-filters locally, using the native recommendList, and
        // filterHotel's result replaces searchList.
        if (b || !bStarIsSame) {
            List<RecommendPOIBean> filterList = FilterLogic.filterHotel(recommendList, filterConditionBean);
            searchList.clear();
            searchList.addAll(filterList);
            // An empty filter result swaps the list for the no-result view. A non-empty one
            // restores the list and resets the no-result text.
            if (searchList.size() == 0) {
                noResultView.setVisibility(View.VISIBLE);
                searchListView.setVisibility(View.GONE);
                noResultText.setText("Sorry, we did not find any offer corresponding to your request");
            } else {
                noResultView.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
                noResultText.setText(getString(R.string.sNoSearchResult));
            }
            mAdapter.notifyDataSetChanged();
        }else {
            // Without a stars or price change, a change of people, dates or center calls
            // autoRefresh on the list. In offline mode the refresh listener is
            // onPullDownToRefresh, which re-requests prices.
            if (filterConditionBean.isHotelPeopleChanged() || filterConditionBean.isHotelDateChanged() || filterConditionBean.isCenterChange()){
                refreshListView.autoRefresh();
            }
        }

    }

    /**
     * Copies the hotel conditions into fields. With no check-in date, it uses tomorrow and the day
     * after, which are one calendar day apart.
     */
    private void initSearchCondition() {
        latLngPoint = MathLib.Mercat2LatLon(filterConditionBean.getmPoint());
        checkInDate = filterConditionBean.getCheckIn();
        checkOutDate = filterConditionBean.getCheckOut();
        bFilterNoVancy = !filterConditionBean.isShowNoVancy();
        if (checkInDate == 0) {
            Date nowDate = new java.util.Date();
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(nowDate);
            calendar.add(Calendar.DATE, 1);
            checkInDate = calendar.getTime().getTime();
            calendar.add(Calendar.DATE, 1);
            checkOutDate = calendar.getTime().getTime();
        }
        roomGroup = filterConditionBean.getRoomGroup();
        // The millisecond gap is divided down to whole days, dropping any remainder.
        days = (int) ((checkOutDate - checkInDate) / 1000 / 60 / 60 / 24);
        minPrice = filterConditionBean.getMinPrice();
        maxPrice = filterConditionBean.getMaxPrice();
        // A maximum equal to 2000 under currency 0, or 300 under currencies 1 to 3, is stored as
        // 0. Other currency values keep the maximum unchanged.
        switch (SettingUtil.getInstance().getCurrency()) {
            case 0:
                if (maxPrice == 2000) {
                    maxPrice = 0;
                }
                break;
            case 1:
            case 2:
            case 3:
                if (maxPrice == 300) {
                    maxPrice = 0;
                }
                break;
        }
    }

    /**
     * Requests live prices for the hotel rows in searchList and removes rows from the adapter's
     * list by the results. It runs only for category 3 with a filter bean, at least one row and no
     * request already out.
     */
    private void getPriceByList() {
        if (category != 3) {
            return;
        }
        if (filterConditionBean == null) {
            return;
        }
        if (searchList == null || searchList.size() == 0) {
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Booking ids are joined with commas, skipping rows without one. For example, ids 11,
        // empty and 33 give "11,33", while ids 11, 22 and empty give "11,22,", whose trailing
        // comma is cut below.
        String idString = "";
        List<String> hotelIdList = new ArrayList<>();
        for (int i = 0; i < searchList.size(); i++) {
            if (!TextUtils.isEmpty(searchList.get(i).GetExpediaBookingId())) {
                String expediaBookingId = searchList.get(i).GetExpediaBookingId();
                idString += expediaBookingId;
                hotelIdList.add(expediaBookingId);
                if (i != searchList.size() - 1) {
                    idString += ",";
                }
            }
        }
        if (idString.endsWith(",")) {
            idString = idString.substring(0, idString.length() - 1);
        }
        long checkInDate = filterConditionBean.getCheckIn();
        long checkOutDate = filterConditionBean.getCheckOut();
        boolean bFilterNoVancy = !filterConditionBean.isShowNoVancy();
        // Same default stay as initSearchCondition: tomorrow to the day after.
        if (checkInDate == 0) {
            Date nowDate = new java.util.Date();
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(nowDate);
            calendar.add(Calendar.DATE, 1);
            checkInDate = calendar.getTime().getTime();
            calendar.add(Calendar.DATE, 1);
            checkOutDate = calendar.getTime().getTime();
        }
        String roomGroup = filterConditionBean.getRoomGroup();
        int minPrice = filterConditionBean.getMinPrice();
        int maxPrice = filterConditionBean.getMaxPrice();
        // The top of the price range is widened: 2000 becomes 20000000 under currency 0, and 300
        // becomes 300000 under currencies 1 to 3, so rates above those values pass the range
        // check.
        switch (SettingUtil.getInstance().getCurrency()) {
            case 0:
                if (maxPrice == 2000) {
                    maxPrice = 20000000;
                }
                break;
            case 1:
            case 2:
            case 3:
                if (maxPrice == 300) {
                    maxPrice = 300000;
                }
                break;
            default:
                break;
        }
        int days = (int) ((checkOutDate - checkInDate) / 1000 / 60 / 60 / 24);
        int      maxPriceValue = maxPrice;
        // The dates go to DateUtils.showDate in seconds, with the MM/dd/yyyy pattern.
        HotelLogic.getInstance().getHotelPriceByList(idString, DateUtils.showDate(checkInDate / 1000, "MM/dd/yyyy"), DateUtils.showDate(checkOutDate / 1000, "MM/dd/yyyy"), 100, roomGroup, days, new HotelLogic.HotelPriceCallBack() {


            @Override
            public void callBack(boolean success, List<HotelSummary> hotelSummaryList) {
                if (success) {
                    if (hotelSummaryList != null && hotelSummaryList.size() != 0) {
                        // Each returned summary is attached to the row whose booking id equals its
                        // hotel id as a string, and is given the stay length in days.
                        for (int i = 0; i < hotelSummaryList.size(); i++) {
                            long id = hotelSummaryList.get(i).getHotelId();
                            hotelSummaryList.get(i).setDays(days);
                            for (int j = 0; j < searchList.size(); j++) {
                                RecommendPOIBean recommendPOIBean = searchList.get(j);
                                if (recommendPOIBean.GetExpediaBookingId().equals("" + id)) {
                                    recommendPOIBean.hotelSummary = hotelSummaryList.get(i);
                                    Debuglog.i("hotelId", id + "-->" + recommendPOIBean.m_strTitle);
                                    break;
                                }
                            }
                        }
                        // The second pass removes rows from the adapter's list in three cases.
                        // Rows with no booking id go when no-vacancy hotels are hidden. Rows that
                        // were asked about but got no summary are marked bNoVacancy and go under
                        // the same setting. Rows whose low rate lies outside minPrice to the
                        // widened maximum always go.
                        for (int i = 0; i < searchList.size(); i++) {
                            RecommendPOIBean recommendPOIBean = searchList.get(i);
                            String expediaBookingId = recommendPOIBean.GetExpediaBookingId();
                            if (bFilterNoVancy && TextUtils.isEmpty(expediaBookingId)) {
                                //过滤掉无空房酒店
                                List<RecommendPOIBean> list = ((HotelAdapter)mAdapter).getmList();
                                if(list!=null) {
                                    if (list.remove(recommendPOIBean)){
                                        // Stepping i back after a removal keeps the loop from
                                        // skipping a row when the adapter's list is searchList
                                        // itself.
                                        i--;
                                    }
                                    list.remove(recommendPOIBean);
                                }
                            }else if (hotelIdList.contains(expediaBookingId)){
                                List<RecommendPOIBean> list = ((HotelAdapter)mAdapter).getmList();
                                if (recommendPOIBean.hotelSummary == null) {
                                    recommendPOIBean.bNoVacancy = true;
                                    if (bFilterNoVancy && list!=null){
                                        if (list.remove(recommendPOIBean)){
                                            i--;
                                        }
                                        list.remove(recommendPOIBean);
                                    }
                                }else {
                                    // For example, with minPrice 50 and a widened maximum of
                                    // 300000, a low rate of 45 drops the row and 450 keeps it.
                                    float fLowRate = Float.parseFloat(recommendPOIBean.hotelSummary.getLowRate());
                                    if (fLowRate < minPrice || fLowRate > maxPriceValue) {
                                        if (list.remove(recommendPOIBean)){
                                            i--;
                                        }
                                        list.remove(recommendPOIBean);
                                    }
                                }
                            }
                        }
                    }
                    // FLUSH_LIST follows any successful reply, even an empty one, so isLoading is
                    // cleared and the refresh indicator closes.
                    mHandler.sendEmptyMessage(FLUSH_LIST);
                } else {
                    // A failed price request clears isLoading through LOAD_FAILED and keeps the
                    // rows as they are.
                    mHandler.sendEmptyMessage(LOAD_FAILED);
                }
            }
        });
    }

    /**
     * Sorts recommendList by the given way around mPoint and copies it into searchList. With no
     * native results it does nothing.
     */
    public void sort(int sortWay) {
        if (recommendList != null && recommendList.size() > 0) {
            PoiLogic.getInstance().sortSearchListHotel(sortWay, recommendList, mPoint);
            searchList.clear();
            searchList.addAll(recommendList);
            refreshListView.setSelection(0);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns searchList itself, not recommendList, so callers see the rows currently shown.
     */
    public List<RecommendPOIBean> getRecommendList() {
        return searchList;
    }

    /**
     * If getPriceByList starts no request, isLoading is still false and the indicator closes at
     * once. Otherwise FLUSH_LIST or LOAD_FAILED closes it when the reply arrives.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!isLoading) {
            getPriceByList();
        }
        if (!isLoading) {
            refreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Offset of the next online page. A new keyword or clearData resets it to 0, and it advances
     * by the rows each page returns.
     */
    private int begin = 0;
    /**
     * Handed to the adapters in initAdapter as their ScrollToLastCallback, and asks for the next
     * online page.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer i) {
            // 滑动到底部  此处不知 例如：线上酒店 多次滑动 到底部， 加载多次loadmore，所以需要设置标记，待前次加载完成，再设下次（分页）
            if (!isLoadingMore && !isScrollBottom) {
                // The loading footer appears before the request. In offline mode no branch below
                // matches, so only the flag and the footer change.
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.loading));
                // With isNewKeyWord false, the loader keeps begin and mAllList, so the new page is
                // appended to the earlier ones.
                if (isOnline != 0 &&  category == 8){
                    isNewKeyWord = false;
                    initViatorTripOnlineData(keyWord, category,false);
                }else if (isOnline != 0 && category==5){
                    isNewKeyWord = false;
                    initAttractionOnlineData(keyWord, category,false);
                }else if (isOnline != 0 && category==3){
                    isNewKeyWord = false;
                    initHotelOnlineData(keyWord, category,false);
                }else if (isOnline != 0 && category==4){
                    isNewKeyWord = false;
                    initRestaurantOnlineData(keyWord, category,false);
                }else if (isOnline != 0 && category==6) {
                    isNewKeyWord = false;
                    initShoppingOnlineData(keyWord, category, false);
                }
            }

        }
    };

    /**
     * Attaches the shared footer only when the list holds no view tagged footerTag, then sets its
     * text. A null text keeps the current one.
     */
    private void addFooterView(String string){
        if(searchListView.findViewWithTag(footerTag) == null) {
            searchListView.addFooterView(footerView);
        }
        TextView textView = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if (string!=null){
            textView.setText(string);
        }
    }
}
