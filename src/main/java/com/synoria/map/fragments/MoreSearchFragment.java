/*
 * Shows one category of "more" search results for a keyword read from the fragment arguments, and
 * acts on the item the user picks. Loading is lazy: onCreateView and setUserVisibleHint call
 * requestData only once the view is set up and the page is visible, and requestData starts
 * initData. initData searches favourites or the offline engine on CommonApplication.zorroHandler,
 * or calls one OnlineMapLogic search chosen by category, most of them in pages of 20 starting at
 * begin. Each search reports back by sending a state code to mHandler, which swaps adapters,
 * footers and tips. Scrolling to the last row fetches the next page through the same initData, and
 * a click routes the item through OnClickAddressItem according to SynoriaApplication.currState.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.MPoint;
import com.common.jnibean.SearchResultItem;
import com.common.utils.tools.CommonTools;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.map.MapActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.SearchChildActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.FavoriteAdapter;
import com.synoria.map.adapters.SearchResultsAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.logics.CommonUseAddrLogic;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.OwnPlaceLogic;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.SwitchCityLogic;
import com.synoria.map.logics.TripLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.AddressBean;
import com.dorlanor.bean.AddressObjBean;
import com.dorlanor.bean.AdminBean;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.BrandBean;
import com.dorlanor.bean.OnlineObjBean;
import com.dorlanor.bean.PackageBean;
import com.dorlanor.bean.PoiTypeBean;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pull handlers of OnRefreshListener2 are empty and the refresh list is kept in DISABLED mode;
 * further pages come only from the adapter's scroll-to-last callback.
 */
public class MoreSearchFragment extends Fragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
    private Context mContext;
    private View view;
    private View footerView;
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    /**
     * Results of the latest search step. Offline and favourite searches put their whole result
     * here, while each online call holds only the page just fetched, which INIT_DATA copies into
     * mAllLoadList and LOAD_DATA hands to the adapter.
     */
    private List mList =new ArrayList();
    private BaseAdapter mAdapter;
    private SearchResultsAdapter mSearchResultsAdapter;
    private View topLayout;
    private TextView titleTv;
    private int category;
    private String keyWord;
    private boolean bFavorite;
    private View top_divider;
    /**
     * Set while a next page is being fetched after a scroll to the last row, so onScrollToLast
     * cannot queue another initData until INIT_DATA, LOAD_DATA, SEARCH_FAIL or a failure callback
     * clears it.
     */
    private boolean isLoadingMore = false;
    /**
     * Once true, reaching the last row no longer fetches. It is set by a first online page under
     * 20 rows, by NO_MORE_DATA and NO_DATA, and at once by the single-shot 512 and 513 searches;
     * only local() sets it back to false.
     */
    private boolean isScrollBottom = false;
    /**
     * Together with isVisibleToUser this forms the lazy-load gate: data is requested only when
     * both are true, whichever of onCreateView or setUserVisibleHint comes last.
     */
    private boolean isViewInitFinished;
    private boolean isVisibleToUser;
    private int adminId;
    private int provinceId;
    private int countryId;
    /**
     * Scratch item reused while converting each online poi type or brand entry; the objects are
     * kept only through mSearchResultItemList.
     */
    private SearchResultItem mSearchResultItem;
    /**
     * Collects the converted items of a 512 or 513 online search before they are added to mList;
     * initData clears it at the start of each online search.
     */
    private List<SearchResultItem> mSearchResultItemList = new ArrayList<SearchResultItem>();
    private TextView textview_tip;
    private ListView mListView;
    /**
     * Backs the SearchResultsAdapter of the refresh list in online mode. INIT_DATA refills it from
     * the first page, local() empties it, and online clicks read from it with the row position
     * shifted by one.
     */
    private List<SearchResultItem> mAllLoadList = new ArrayList<SearchResultItem>();
    private View progressBar;
    /**
     * True from the moment initData starts a search until mHandler handles any state code;
     * requestData checks it so a repeated visibility change does not start a second first load.
     */
    private boolean loadingData = false;
    private TextView notNetWorkTv;
    /**
     * Fixed once, when the view is set up, from the network state at that moment. True sends
     * searches to the local engine and makes clicks index mList directly; false uses the online
     * searches and mAllLoadList.
     */
    private boolean isOfflineMap;
    /**
     * Passed to the 512 poi type search: 1 when Tools.getRequestLanguage() returns 4, otherwise 0.
     */
    int bochinese;
    
    /**
     * State codes sent to mHandler and kept in searchState. NO_DATA works out to 2+4 = 6, so the
     * five codes 1, 2, 3, 6 and 7 stay distinct.
     */
    private final int INIT_DATA = 1;
    private final int LOAD_DATA = 2;
    private final int NO_MORE_DATA = 3;
    private final int NO_DATA = 2+4;
    private final int SEARCH_FAIL = 7;
    /**
     * Offset of the next online page. Each paged callback adds the size of the page it kept, so
     * after a first page of 20 the next request starts at 20; local() resets it to 0. Callbacks
     * test begin == 0 to tell a first page (INIT_DATA, NO_DATA) from a later one (LOAD_DATA,
     * NO_MORE_DATA).
     */
    private int begin;
    /**
     * Last state code handled. Starting at SEARCH_FAIL rather than NO_DATA or NO_MORE_DATA lets
     * the first requestData through; after either of those two, requestData does nothing more.
     */
    private int searchState = SEARCH_FAIL;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. The search callbacks send their outcome here, and every view change
     * for a result happens in handleMessage.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Every message first records its code, clears loadingData and hides the spinner, so
            // any outcome, success or failure, ends the busy state.
            searchState = message.what;
            loadingData = false;
            if (progressBar!=null){
                progressBar.setVisibility(View.GONE);
            }
            Log.i("handleMessag", "msg.what"+message.what);
            switch (message.what)
            {
                case INIT_DATA:
                    textview_tip.setVisibility(View.GONE);
                    notNetWorkTv.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    isLoadingMore = false;
                    mListView.setVisibility(View.VISIBLE);
                    // Favourite results go to the plain list with a FavoriteAdapter that
                    // highlights keyWord, and the refresh list is hidden.
                    if (bFavorite)
                    {
                        refreshListView.setVisibility(View.GONE);
                        mAdapter = new FavoriteAdapter(mContext, mList);
                        ((FavoriteAdapter)mAdapter).setHighKey(keyWord);
                        mListView.setAdapter(mAdapter);
                    }else{
                        // Online first page: mAllLoadList is replaced by this page, and a new
                        // SearchResultsAdapter over it is put on the refresh list, wired to the
                        // scroll-to-last callback and to searchResultClickListener.
                        if (mAllLoadList.size()>0){
                            mAllLoadList.clear();
                        }
                        if (!isOfflineMap){
                            mAllLoadList.addAll(mList);
                            mSearchResultsAdapter = new SearchResultsAdapter(mContext, mAllLoadList, DateUtils.isDayNight());
                            mSearchResultsAdapter.setKeyword(keyWord);
                            mListView.setVisibility(View.GONE);
                            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                            mSearchResultsAdapter.setScrollBottomCallBack(callback);
                            refreshableView = refreshListView.getRefreshableView();
                            mSearchResultsAdapter.setListView(refreshableView);
                            refreshListView.setAdapter(mSearchResultsAdapter);
                            refreshListView.setOnItemClickListener(searchResultClickListener);
                            // Online pages are requested 20 at a time, so a first page below 20 is
                            // the whole result: with 12 rows isScrollBottom is set and the footer
                            // says there is no more data. isAdded() guards getString, which needs
                            // the fragment attached.
                            if (mList.size()<20){
                            	isScrollBottom = true;
                            	if (isAdded()){
                            		addFooterView(getString(R.string.sNoMoreData));
                            	}
                            }
                           
                            // Leaves the switch here so the offline handling below is skipped for
                            // online results.
                            break;
                        }
                        // Offline results arrive all at once and are shown in the plain list with
                        // a new adapter over mList; an empty result shows the tip text instead.
                        refreshListView.setVisibility(View.GONE);
                        mAdapter = new SearchResultsAdapter(mContext, mList, DateUtils.isDayNight());
                        mListView.setAdapter(mAdapter);
                        if (mList.size() == 0)
                        {
                            textview_tip.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case LOAD_DATA:
                    isLoadingMore = false;
                    notNetWorkTv.setVisibility(View.GONE);
                    // A later online page: mList holds only the rows just fetched, and the adapter
                    // created for the first page receives them.
                    mSearchResultsAdapter.addData(mList);
                    break;
                case NO_MORE_DATA:
                    // No further page exists, so scrolling stops fetching and the footer says so.
                    isScrollBottom = true;
                    notNetWorkTv.setVisibility(View.GONE);
                    if (isAdded()){//解决没有加入Activity问题。
                    	addFooterView(getString(R.string.sNoMoreData));
                    }
                    
                    break;
                case NO_DATA:
                    isScrollBottom = true;
                    notNetWorkTv.setVisibility(View.GONE);
                    // Nothing was found at all: any refresh animation is ended, the refresh list
                    // is hidden and the tip is shown.
                    refreshListView.onRefreshComplete();
                    refreshListView.clearAnimation();
                    refreshListView.setVisibility(View.GONE);
                    textview_tip.setVisibility(View.VISIBLE);
                    break;
                case SEARCH_FAIL:
                    // A failed later page (begin past 0) says so in the footer; the next scroll to
                    // the end asks for it again. Most onFailure callbacks clear isLoadingMore before
                    // this runs, so begin tells a later page.
                    if (begin > 0 && isAdded()){
                    	addFooterView(getString(R.string.sLoadFailed));
                    }
                    isLoadingMore = false;
                    notNetWorkTv.setText(R.string.sAlertNetError);
                    notNetWorkTv.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is asked for again, the first inflated view is reused. It is detached from
        // its old parent first, since a view can have only one parent, and a load starts if the
        // page is visible.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            if (isVisibleToUser&&isViewInitFinished) {
                requestData();
            }
            return view;
        }
        // First creation: getIntentData must run before initView, which reads bFavorite and
        // category, and the online or offline choice is made before the view is marked ready.
        view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_more_search, container,false);
        mContext = getActivity();
        getIntentData();
        initView(view);
        initListener();
        isOfflineMap = !Utils.isNetworkOK(mContext);
        isViewInitFinished = true;
        // setUserVisibleHint may have run before the view existed; this check loads data if the
        // page was already visible by then.
        if (isVisibleToUser && isViewInitFinished) {
            requestData();
        }
        Log.i("handleMessag", "onCreateView"+isVisibleToUser+"isViewInitFinished"+isViewInitFinished);
        return view;
    }

    private void initListener() {
        mListView.setOnItemClickListener(searchResultClickListener);
        mListView.setOnTouchListener(listTouchListener);
    }

    private AdapterView.OnItemClickListener searchResultClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// The row position maps to a different list per mode. In online mode the refresh
        	// list's rows run one ahead of mAllLoadList, so position 1 reads index 0; offline rows
        	// match mList directly.
        	SearchResultItem searchResultItem = null;
        	if (!isOfflineMap){
        		 searchResultItem = mAllLoadList.get(position - 1);
        	}else{
        		 searchResultItem = (SearchResultItem) mList.get(position);
        	}
        	
        	if(!isOfflineMap){
	        	// An online result of category 502 with HNFlag 1 only opens SearchChildActivity
	        	// with action search_online_child: no history entry is saved and no address
	        	// handling runs.
	        	if(category == 502){
	        		if(searchResultItem.getHNFlag() == 1) {//online map 
	                    Intent intent = new Intent(mContext,SearchChildActivity.class);
	                    intent.setAction ("search_online_child");
	                    intent.putExtra("SearchResultItem", searchResultItem);
	                    startActivity(intent);
	                    return;
	                }
	        	}
        	}
        	// Items of categories 102, 103 and 104 are kept out of search history; every other
        	// clicked item is saved before its action runs.
        	if (searchResultItem.m_eItemCategory != 102
        			&& searchResultItem.m_eItemCategory != 103
        			&& searchResultItem.m_eItemCategory != 104) {
        		SearchLogic.getInstance().saveHistoryItem(searchResultItem);
        	}
            // Item categories without a case here are saved to history but otherwise do nothing on
            // click.
            switch (searchResultItem.m_eItemCategory)
            {
                case 1:
                {
                    // Address results with house numbers open SearchChildActivity with bMainSearch
                    // false and the item's m_nNormalResultIndex as position; showTag is 1 when the
                    // item has a pure-digit house block and 2 otherwise.
                    if (searchResultItem.m_bContainHouseNumber)
                    {
                        if (searchResultItem.m_bPureDigitHouseBlock)
                        {
                            //有门牌块
                            Intent intent = new Intent(mContext, SearchChildActivity.class);
                            intent.putExtra("showTag", 1);
                            intent.putExtra("bMainSearch", false);
                            intent.putExtra("position", searchResultItem.m_nNormalResultIndex);
                            intent.putExtra("SearchResultItem", searchResultItem);
                            startActivity(intent);
                        } else
                        {
                            //没有门牌块
                            Intent intent = new Intent(mContext, SearchChildActivity.class);
                            intent.putExtra("showTag", 2);
                            intent.putExtra("bMainSearch", false);
                            intent.putExtra("position", searchResultItem.m_nNormalResultIndex);
                            intent.putExtra("SearchResultItem", searchResultItem);
                            startActivity(intent);
                        }
                    }else {
                    	// Without house numbers the item is acted on directly, passing the list on
                    	// screen, which can become the info bar list when the map is opened.
                    	if(isOfflineMap)
                    		OnClickAddressItem(searchResultItem, mList);
                    	else
                    		OnClickAddressItem(searchResultItem, mAllLoadList);
                    }
                    break;
                }
                case 3:
                case 11:
                {
                    // These categories pass mList in either mode.
                    OnClickAddressItem(searchResultItem, mList);
                    break;
                }
                // Poi type results open the poi list page for m_OrigPoitype; brand results open
                // the brand page with that poi type passed twice, plus m_brandtype and the display
                // text.
                case 4:
                    PoiFragmentLogic.getInstance().JumpToPoiListPage(mContext,
                            searchResultItem.m_OrigPoitype, 0, 0);
                    break;
                case 10:
                    PoiFragmentLogic.getInstance().ClickBrandJump(mContext,searchResultItem.m_OrigPoitype, searchResultItem.m_OrigPoitype,
                            searchResultItem.m_brandtype, searchResultItem.m_strResultText);
                    break;
                // These two item kinds skip history and get a fixed m_OrigPoitype before the
                // shared handler, which also refuses them in send-location mode.
                case 103:
            		searchResultItem.m_OrigPoitype = 902;
            		OnClickAddressItem(searchResultItem, mList);
                    break;
                case 104:
                	searchResultItem.m_OrigPoitype = 901;
            		OnClickAddressItem(searchResultItem, mList);
                    break;
            }
        }
    };
    /**
     * Called by SearchResultsAdapter when the last row is reached. The two flags allow one page
     * load at a time and none after the end. The loading footer appears at once, while initData is
     * posted to mHandler and runs later on that handler's thread rather than inside the adapter's
     * callback.
     */
    private ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer position) {
            if (!isLoadingMore && !isScrollBottom)
            {
                isLoadingMore = true;
                if (isAdded()){
                	addFooterView(getString(R.string.loading));
                }
                
                mHandler.post(new Runnable() {
                    public void run() {
                        Log.i("handleMessag", "initData callback");
                        initData();
                    }
                });
            }
        }
    };

    /**
     * Acts on the clicked item according to SynoriaApplication.currState, the mode the search was
     * opened in. curSearchResultItemList matters only in mode 0, where it becomes the info bar
     * list.
     */
    private void OnClickAddressItem(SearchResultItem outFavorItem, List<SearchResultItem> curSearchResultItemList)
    {
        Intent intent;
        // currState is an application-wide mode; in this method only the common-address case
        // changes it.
        switch (SynoriaApplication.currState){
            case Constant.STATE_DEFAULT: // 在地图上显示
            {
                if(ActivityUtils.isExist2Map())
                {
                    ActivityUtils.clearMap2Map();
                }
                intent = new Intent(mContext, MapActivity.class);
                intent.setAction("search_result");
                List<InfoBarItem> infoBarList;
                InfoBarItem inforBarItem;
                // A category 1 item with a poi id, or a category 1 item while this fragment shows
                // category 501, takes the whole passed list as the info bar list; any other item
                // gets a one-item list holding just its own conversion. The clicked item is
                // converted separately to become the selected entry.
                if (outFavorItem.m_eItemCategory == 1 && (outFavorItem.m_poiId != 0 ||category==501))
                {
                	infoBarList = PoiLogic.getInstance().searchResult2InforbarList(curSearchResultItemList,0,"");
                    PoiLogic.getInstance().searchResult2Inforbar(outFavorItem,0,"");
                    inforBarItem = PoiLogic.getInstance().searchResult2Inforbar(outFavorItem,0,"");
                } else {
                    infoBarList=new ArrayList<InfoBarItem>();
                    InfoBarItem tmp = PoiLogic.getInstance().searchResult2Inforbar(outFavorItem,0,"");
                    infoBarList.add(tmp);
                    inforBarItem = tmp;
                }
                intent.putExtra("InfoBarItem",inforBarItem);
                intent.putExtra("InfoBarList",(Serializable) infoBarList);
                intent.putExtra("poitypeName",  keyWord);

                intent.putExtra("mode", 1);
                
                intent.putExtra("poiHighLight", 1);
                startActivity(intent);
            }
            break;
            case 1: // 加入路线
            {
                // Route mode: the item's coordinates, name, poi id and static position fields
                // become a RouteBean handed to RouteLogic, then the activity finishes and
                // ActivityUtils.closeSpecial() runs.
                RouteBean routeItem = new RouteBean();
                routeItem.setX(outFavorItem.m_fx);
                routeItem.setY(outFavorItem.m_fy);
                routeItem.setName(outFavorItem.m_strResultText);
                routeItem.setPoiId(outFavorItem.m_poiId);
                routeItem.setStaticLat(outFavorItem.getStaticLat());
                routeItem.setStaticLng(outFavorItem.getStaticLng());
                routeItem.setStaticName(outFavorItem.getStaticName());
                RouteLogic.getInstance().add(routeItem);
                getActivity().finish();
                ActivityUtils.closeSpecial();
            }
                break;
            case 2: // 加入行程
            {
                // Trip mode first asks Constant.isAllowAddToTrip about this poi id and type; a
                // refusal shows a toast and breaks out of the switch, leaving the screen open.
                if (!Constant.isAllowAddToTrip(outFavorItem.m_poiId,outFavorItem.m_OrigPoitype))
                {
                    Tools.showToast(R.string.sCanNotAddTrip);
                    break;
                }else{
                    TripDetailBean tripDetailBean = new TripDetailBean();
                    tripDetailBean.setPointx(outFavorItem.m_fx);
                    tripDetailBean.setPointy(outFavorItem.m_fy);
                    
                    tripDetailBean.setM_PoiId(outFavorItem.m_poiId);
                    tripDetailBean.setM_OrigPoitype(outFavorItem.m_OrigPoitype);
                    tripDetailBean.setM_poiRecommendedType(outFavorItem.m_poiRecommendedType);
                    tripDetailBean.setM_poiSponsorType(outFavorItem.m_poiSponsorType);
                    tripDetailBean.setName(outFavorItem.m_strSimpleName);
                    tripDetailBean.setM_nPackageId(outFavorItem.m_nPackageId);
                    tripDetailBean.setM_sZipFullPath(outFavorItem.m_sZipFullPath);
                    tripDetailBean.setM_sOnlineRelativePath(outFavorItem.onlinePhotoPath);
                    tripDetailBean.setM_nPicId(outFavorItem.m_lSmallPicId);
                    tripDetailBean.setPoiAddress(outFavorItem.m_strAddress);
                    tripDetailBean.setM_sStaticName(outFavorItem.getStaticName());
                    tripDetailBean.setM_nStaticLat(outFavorItem.staticLat);
                    tripDetailBean.setM_nStaticLng(outFavorItem.staticLng);
                    TripLogic.getInstance().addTravel(tripDetailBean);
                    getActivity().finish();
                    ActivityUtils.closeSpecial();
                }
            }
                break;
            case 3: // 设为常用地址
            {
            	// Common-address mode has the same kind of check through
            	// Constant.isAllowSetCommAddr, and a refusal also leaves the screen open.
            	if (!Constant.isAllowSetCommAddr(outFavorItem.m_poiId,outFavorItem.m_OrigPoitype))
            	{
            		Tools.showToast(R.string.sCanNotSetCommAddr);
            		break;
            	}
                // currState goes back to STATE_DEFAULT before saving, so clicks after this one
                // show items on the map again. Unlike the route and trip cases, the activity is
                // not finished here; only closeSpecial() runs.
                SynoriaApplication.currState = Constant.STATE_DEFAULT;
                CommUseAddrBean commUseAddrBean = new CommUseAddrBean();
                commUseAddrBean.setPointx(outFavorItem.m_fx);
                commUseAddrBean.setPointy(outFavorItem.m_fy);
                commUseAddrBean.setRecordTime(DateUtils.getCurrTime());
                commUseAddrBean.setsPlaceName(outFavorItem.m_strAddress);
                commUseAddrBean.setM_PoiId(outFavorItem.m_poiId);
                commUseAddrBean.setM_OrigPoitype(outFavorItem.m_OrigPoitype);
                commUseAddrBean.setM_poiRecommendedType(outFavorItem.m_poiRecommendedType);
                commUseAddrBean.setM_poiSponsorType(outFavorItem.m_poiSponsorType);
                commUseAddrBean.setSimpleName(outFavorItem.m_strSimpleName);
                commUseAddrBean.setM_nPackageId(outFavorItem.m_nPackageId);
                commUseAddrBean.setM_nSmallPicId(outFavorItem.m_lSmallPicId);
                commUseAddrBean.setM_sZipFullPath(outFavorItem.m_sZipFullPath);
                commUseAddrBean.setM_nStaticLat(outFavorItem.staticLat);
                commUseAddrBean.setM_nStaticLng(outFavorItem.staticLng);
                commUseAddrBean.setM_sStaticName(outFavorItem.staticName);
                commUseAddrBean.setOnlinePhotoPath(outFavorItem.onlinePhotoPath);
                CommonUseAddrLogic.getInstance().add(commUseAddrBean);
                ActivityUtils.closeSpecial();
            }
                break;

            case 4: // 设为自己的地点
            {
                if (!Constant.isAllowOwnByUser(outFavorItem.m_poiId,outFavorItem.m_OrigPoitype))
                {
                    Tools.showToast(R.string.sCanNotOwnByUser);
                    break;
                }else{

                    // Own-place mode: after the check the item is converted to an InfoBarItem and
                    // passed to OwnPlaceLogic.notifyChange.
                    InfoBarItem infoBarItem= PoiLogic.getInstance().searchResult2Inforbar(outFavorItem,0,"");
                    OwnPlaceLogic.getInstance().notifyChange(infoBarItem);
                    ActivityUtils.closeSpecial();
                }
            }
                break;

            case 5: // 选择位置
            {
                // Select-position mode posts a SelectPosBean with coordinates, name, poi id and
                // poi type on the default EventBus, then finishes.
                SelectPosBean selectPosBean=new SelectPosBean();
                selectPosBean.setX(outFavorItem.m_fx);
                selectPosBean.setY(outFavorItem.m_fy);
                selectPosBean.setName(outFavorItem.m_strResultText);
                selectPosBean.setPoiId(outFavorItem.m_poiId);
                selectPosBean.setPoiType(outFavorItem.m_OrigPoitype);
                EventBus.getDefault().post(selectPosBean);
                getActivity().finish();
                ActivityUtils.closeSpecial();
            }
                break;

            case 6: // 切换地图中心
            {
                // Map-centre mode: the new centre is sent as an event, given to MapCenterLogic and
                // set on CTopWnd, and the item's simple name, admin id and coordinates are saved
                // to city-switch history.
                Tools.sendChangeMapCenterEvent(outFavorItem.m_fx,outFavorItem.m_fy,true);
                MapCenterLogic.getInstance().notifyChange(SearchLogic.getInstance().conve2Mpoint(outFavorItem));
                ActivityUtils.closeSpecial();
                CTopWnd.SetPosition(outFavorItem.m_fx,outFavorItem.m_fy);
                SwitchCityLogic.getInstance().saveHistoryFromAdminSearch(outFavorItem.getM_strSimpleName(),outFavorItem.getnAdminId(),outFavorItem.m_fx,outFavorItem.m_fy);
            }
            break;
            case 7: // 发送位置
                // Send-location mode refuses items of categories 103 and 104 with a toast; any
                // other item is converted to an InfoBarItem and passed to
                // ChatUtils.getSendLocationJson before finishing.
                if (outFavorItem.m_eItemCategory==103||outFavorItem.m_eItemCategory==104)
                    ToastUtils.showToast(mContext,getString(R.string.sFunctionNotSupport));
                else {
                    ChatUtils.getSendLocationJson(PoiLogic.getInstance().searchResult2Inforbar(outFavorItem,0,""));
                    getActivity().finish();
                    ActivityUtils.closeSpecial();
                }

                break;
            // Mode 8 closes the screen first, then posts the converted InfoBarItem on the default
            // EventBus.
            case 8:
                getActivity().finish();
                ActivityUtils.closeSpecial();
                InfoBarItem infoBarItem= PoiLogic.getInstance().searchResult2Inforbar(outFavorItem,0,"");
                EventBus.getDefault().post(infoBarItem);
                break;
            case 10: // 选择坐标点
            {
                // Mode 10 posts only the coordinates as an MPoint and finishes
                // CommonApplication.mActivity instead of getActivity().
                EventBus.getDefault().post(new MPoint(outFavorItem.m_fx,outFavorItem.m_fy));
                CommonApplication.mActivity.finish();
                ActivityUtils.closeSpecial();
            }
            break;
        }
    }

    /**
     * Shows text in the list footer, creating the footer once and reusing it. The footerTag set on
     * it lets findViewWithTag tell whether it is already attached, so repeated calls change the
     * text instead of stacking footers; a null text keeps the current one. refreshableView must
     * already be set, which initView does.
     */
    private void addFooterView(final String text) {
        if (footerView == null) {
            footerView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
            footerView.setTag(footerTag);
            footerView.setOnClickListener(null);
            footerView.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
        }
        if (refreshableView.findViewWithTag(footerTag) == null&& isAdded()) {
            refreshableView.addFooterView(footerView);
        }
        TextView textView = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        top_divider = footerView.findViewById(com.synoria.worldlist.R.id.top_divider);
        top_divider.setVisibility(View.GONE);
        if (text != null)
            textView.setText(text);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("handleMessag", "setUserVisibleHint"+isVisibleToUser);
        if(!isViewInitFinished&&view!=null){
            mContext = getActivity();
            getIntentData();
            initView(view);
            initListener();
            isOfflineMap = !Utils.isNetworkOK(mContext);
            isViewInitFinished = true;
        }
        this.isVisibleToUser = isVisibleToUser;
        if (this.isVisibleToUser && isViewInitFinished) {
            requestData();
        }
    }

    /**
     * Starts the first load only when needed: not after NO_MORE_DATA or NO_DATA, not when mList
     * already holds rows, and not while a load is running. Paging and local() bypass it by calling
     * initData directly.
     */
    public void requestData() {
        if (searchState == NO_MORE_DATA || searchState == NO_DATA){
            Log.i("handleMessag", "NO_MORE_DATA");
            return;
        }
        if (mList != null){
            if(mList.size() > 0){
                Log.i("handleMessag", "mList.size()>0");
                return;
            }else if(!loadingData) {
                initData();
            }
        }
    }

    /**
     * Runs one search step for keyWord. A blank keyword hides the spinner and returns without
     * setting loadingData or sending any state; otherwise each search below reports back through
     * an mHandler message.
     */
    private void initData() {
        Log.i("handleMessag", "initData");
        if (progressBar!=null){
            progressBar.setVisibility(View.VISIBLE);
        }
        if(TextUtils.isEmpty(keyWord)){
            if (progressBar!=null){
                progressBar.setVisibility(View.GONE);
            }
            return;
        }else{
            Log.i("handleMessag", "initData not empty");
            // mList is replaced rather than cleared, so an adapter already built over the old list
            // keeps its rows until a new adapter is set.
            mList = new ArrayList<SearchResultItem>();
        }
        loadingData = true;
        if(isOfflineMap || bFavorite){
        	Log.i("handleMessag", "initData isOfflineMap");
            // Offline and favourite searches run on zorroHandler and report back through mHandler.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The favourite query is by keyword only. For the map engine, category 504
                    // calls SearchMoreMaps and any other category SearchMore with both flags
                    // false; the array is copied into a new ArrayList, since Arrays.asList alone
                    // gives a fixed-size list.
                    if (bFavorite)
                    {
                        mList = OperSDDb.getInstance().searchFavoriteByKey(keyWord);
                        mHandler.sendEmptyMessage(INIT_DATA);
                    } else {
                        SearchResultItem[] allresultarray;
                        if (category != 504) {
                            allresultarray = CTopWnd.SearchMore(keyWord, category, false, false);
                        } else {
                            allresultarray = CTopWnd.SearchMoreMaps(keyWord);
                        }
                        mList = new ArrayList<SearchResultItem>(Arrays.asList(allresultarray));
                        mHandler.sendEmptyMessage(INIT_DATA);
                    }
                }
            });
        }else{
            Log.i("handleMessag", "initData onlineMap category"+category);
            // mList is empty already; mSearchResultItemList is cleared so 512 or 513 results from
            // an earlier run are not added again.
            mList.clear();
            mSearchResultItemList.clear();
            // 512 and 513 fetch a single unpaged result: begin is neither sent nor advanced, and
            // isScrollBottom is set before INIT_DATA so the scroll callback never asks for more.
            if (category == 512) {
            	if(Tools.getRequestLanguage() == 4){
            		bochinese = 1;
            	}else{
            		bochinese = 0;
            	}
                OnlineMapLogic.getInstance().asyncSearchPoiType(keyWord,bochinese, new OnlineMapLogic.OnlineMapCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object object,boolean isNetRequest) {
                        BasePoiSearcBean tmp = (BasePoiSearcBean)object;
                        if(tmp.getObj() == null){
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        Map<String, Object> tmpMap = (Map<String, Object>) tmp.getObj();
                        List<PoiTypeBean> lTmp = (List<PoiTypeBean>) tmpMap.get("lpoitype");
                        // Each poi type becomes an online item of item category 4 with its id as
                        // both m_OrigPoitype and m_poitype. Names pass through Tools.GetWithoutPy
                        // and are joined to an empty string, so a null name becomes the text null;
                        // the namePY key takes the FR name, and CommonTools picks the name for the
                        // request language.
                        if (lTmp!=null&&lTmp.size()>0){
                            for(int i=0;i<lTmp.size();i++){
                                mSearchResultItem = new SearchResultItem();
                                mSearchResultItem.isOnline = true;
                                mSearchResultItem.setOnlineType(512);
                                mSearchResultItem.setM_eItemCategory(4);
                                mSearchResultItem.setM_OrigPoitype(lTmp.get(i).getId());
                                mSearchResultItem.setM_poitype(lTmp.get(i).getId());
                                Map<String, String> nameMap = new HashMap<String, String>();
                                nameMap.put("nameCN", ""+Tools.GetWithoutPy(lTmp.get(i).getNameCN()));
                                nameMap.put("nameEN", ""+Tools.GetWithoutPy(lTmp.get(i).getNameEN()));
                                nameMap.put("namePY", ""+Tools.GetWithoutPy(lTmp.get(i).getNameFR()));
                                String highName = CommonTools.getOnlineBrandResult(nameMap,CommonTools.getRequestLanguage());
                                mSearchResultItem.setM_strSimpleName(highName);
                                mSearchResultItemList.add(mSearchResultItem);
                            }
                            mList.addAll(mSearchResultItemList);
                            if(mList != null && mList.size()>0) {
                                isScrollBottom = true;
                                mHandler.sendEmptyMessage(INIT_DATA);
                            } else {
                                isScrollBottom = true;
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }else{
                            mHandler.sendEmptyMessage(NO_DATA);
                        }

                    }

                    @Override
                    public void onFailure(Exception ex, String error) {
                        mHandler.sendEmptyMessage(SEARCH_FAIL);
                    }
                });
            }
            else if (category == 513) {
                OnlineMapLogic.getInstance().asyncSearchByKwAndCountryID(keyWord, countryId, new OnlineMapLogic.OnlineMapCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object object,boolean isNetRequest) {
                        BasePoiSearcBean tmp = (BasePoiSearcBean)object;
                        if(tmp.getObj() == null)
                        {
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        Map<String, Object> tmpMap = (Map<String, Object>) tmp.getObj();
                        // Brand entries become items of item category 10 carrying poi type and
                        // brand id, which the brand click uses, plus the sponsor id; names are
                        // built as for poi types.
                        List<BrandBean> lTmp = (List<BrandBean>) tmpMap.get("lbrand");
                        if (lTmp!=null&&lTmp.size()>0){
                            for(int i=0;i<lTmp.size();i++){
                                mSearchResultItem = new SearchResultItem();
                                mSearchResultItem.isOnline = true;
                                mSearchResultItem.setOnlineType(513);
                                mSearchResultItem.setM_eItemCategory(10);
                                mSearchResultItem.setM_OrigPoitype(lTmp.get(i).getPoiType());
                                mSearchResultItem.setM_brandtype(lTmp.get(i).getBrandId());
                                mSearchResultItem.setM_poiSponsorType(lTmp.get(i).getSponsorID());
                                Map<String, String> nameMap = new HashMap<String, String>();
                                nameMap.put("nameCN", ""+Tools.GetWithoutPy(lTmp.get(i).getNameCN()));
                                nameMap.put("nameEN", ""+Tools.GetWithoutPy(lTmp.get(i).getNameEN()));
                                nameMap.put("namePY", ""+Tools.GetWithoutPy(lTmp.get(i).getNameFR()));
                                String highName = CommonTools.getOnlineBrandResult(nameMap,CommonTools.getRequestLanguage());
                                mSearchResultItem.setM_strSimpleName(highName);
                                mSearchResultItemList.add(mSearchResultItem);
                            }

                            mList.addAll(mSearchResultItemList);
                            if(mList != null && mList.size() > 0) {
                                isScrollBottom = true;
                                mHandler.sendEmptyMessage(INIT_DATA);
                            } else {
                                isScrollBottom = true;
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }else{
                            mHandler.sendEmptyMessage(NO_DATA);
                        }

                    }

                    @Override
                    public void onFailure(Exception ex, String error) {
                        mHandler.sendEmptyMessage(SEARCH_FAIL);
                    }
                });
            }
            else if(category == 504)
            {
                // 已下载地图的 id 列表，以逗号分隔
                String keyWords ="";
                // With downloaded ids 12 and 40 the loop builds 12,40, and substring drops the
                // last comma to give 12,40; no downloads leave the string empty.
                if(null != DownloadMapUtils.getDownloadedMaplist() && DownloadMapUtils.getDownloadedMaplist().size()>0){
                    for(int i=0; i < DownloadMapUtils.getDownloadedMaplist().size(); i++)
                    {
                        keyWords += DownloadMapUtils.getDownloadedMaplist().get(i)+",";
                    }
                    keyWords = keyWords.substring(0,keyWords.length()-1);
                }else{
                    keyWords = "";
                }
	        	

                OnlineMapLogic.getInstance().asyncSearchPackagesByKeyword(keyWord, keyWords, begin, 20, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object object,boolean isNetRequest) {
                        BasePoiSearcBean tmp = (BasePoiSearcBean)object;
                        Map<String, Object> tmpMap = (Map<String, Object>) tmp.getObj();
                        if(tmp.getObj() == null)
                        {
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        if (tmpMap.get("packages")!=null&&((List<PackageBean>)tmpMap.get("packages")).size()>0) {
                            for(int i=0 ; i < ((List<PackageBean>)tmpMap.get("packages")).size(); i++)
                            {
                                // Only packages not yet downloaded become rows, as item category
                                // 101 with just the package id set; a page whose packages are all
                                // downloaded counts as empty.
                                if(!DownloadMapUtils.isMapDownloaded(((List<PackageBean>)tmpMap.get("packages")).get(i).getId())){
                                    SearchResultItem item = new SearchResultItem();
                                    item.setM_eItemCategory(101);
                                    item.setOnline(true);
                                    item.setM_nPackageId(((List<PackageBean>) tmpMap.get("packages")).get(i).getId());
                                    mList.add(item);
                                }
                            }
                            // Shared page pattern: rows on a first page send INIT_DATA and on a
                            // later page LOAD_DATA, while no rows send NO_DATA first and
                            // NO_MORE_DATA later. The paged searches below repeat the same choice.
                            if(mList != null && mList.size() > 0){
                                if(begin == 0)
                                    mHandler.sendEmptyMessage(INIT_DATA);
                                else
                                    mHandler.sendEmptyMessage(LOAD_DATA);
                            }else{
                                if(begin == 0){
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        }else{
                            if(begin == 0)
                                mHandler.sendEmptyMessage(NO_DATA);
                            else
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                        // begin grows by the rows kept, not by the rows returned: 20 packages of
                        // which 3 are already downloaded move it by 17.
                        begin = begin + (mList!=null?mList.size():0);
                    }

                    @Override
                    public void onFailure(Exception ex, String error) {
                    	mHandler.sendEmptyMessage(SEARCH_FAIL);
                    }
                });
            }else if(category == 509){
                // Keyword POI search within adminId, provinceId and countryId. The admin list
                // becomes a map keyed by admin id text, each entry holding joined names per
                // language, higField, provinceId and adminId, which PoiUtils uses to build rows
                // from the poi and guide lists.
                OnlineMapLogic.getInstance().asyncSearchByKeyword(keyWord, begin, 20,adminId,provinceId,countryId, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object object,boolean isNetRequest) {
                        BasePoiSearcBean tmp = (BasePoiSearcBean)object;
                        Map<String, Object> tmpMap;
                        if(tmp.getObj() == null)
                        {
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        Map<String, Object> adminMap = new HashMap<String, Object>();
                        List<AdminBean> admin = ((OnlineObjBean) tmp.getObj()).getAdminlist();
                        if(admin !=null && admin.size()>0 ){
                            for(int i=0;i<admin.size();i++){
                                tmpMap = new HashMap<String, Object>();
                                AdminBean ad = admin.get(i);
                                tmpMap.put("AdminlistName", PoiUtils.jointAdminName(ad.getName(), ad.getParentName()));
                                tmpMap.put("AdminlistNameZH", PoiUtils.jointAdminName(ad.getNameZH(), ad.getParentNameZH()));
                                tmpMap.put("AdminlistNameEN", PoiUtils.jointAdminName(ad.getNameEN(), ad.getParentNameEN()));
                                tmpMap.put("AdminlistNamePY", PoiUtils.jointAdminName(ad.getNamePY(), ad.getParentNamePY()));
                                tmpMap.put("AdminlistNameFR", PoiUtils.jointAdminName(ad.getNameFR(), ad.getParentNameFR()));
                                tmpMap.put("higField", ad.getHigField());
                                adminMap.put("" + ad.getId(), tmpMap);
                                // These two puts come after adminMap.put yet still reach the
                                // stored entry, because the map object itself is what adminMap
                                // holds.
                                tmpMap.put("provinceId",""+ad.getProvinceId());
                                tmpMap.put("adminId",""+ad.getId());
                            }
                        }

                        if(((OnlineObjBean) tmp.getObj()).getPoilist() !=null && ((OnlineObjBean) tmp.getObj()).getPoilist().size()>0){
                            mList.addAll(PoiUtils.getSearchByTypeAroundBean((Map) adminMap,((OnlineObjBean) tmp.getObj()).getPoilist(), ((OnlineObjBean) tmp.getObj()).getGuidelist(), mContext));
                            if(mList != null && mList.size() > 0) {
                                if(begin == 0)
                                    mHandler.sendEmptyMessage(INIT_DATA);
                                else
                                    mHandler.sendEmptyMessage(LOAD_DATA);
                            } else {
                                if(begin == 0){
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                        	}
                        }else{
                            if(begin == 0)
                                mHandler.sendEmptyMessage(NO_DATA);
                            else
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                        begin = begin + (mList!=null?mList.size():0);
                    }

                    @Override
                    public void onFailure(Exception ex, String error) {
                        mHandler.sendEmptyMessage(SEARCH_FAIL);
                        isLoadingMore =false;
                    }
                });
            }else if(category==502)
            {
                // Address search in the same admin area. Admin entries carry joined names and
                // ProvinceId, PoiUtils builds rows from the address list, and a page with no
                // addresses ends the search like an empty one.
                OnlineMapLogic.getInstance().asyncSearchAddressByKeyword(keyWord,adminId,provinceId,countryId,begin,20,Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object object,boolean isNetRequest) {
                        BasePoiSearcBean tmp = (BasePoiSearcBean)object;
                        Map<String, Object> tmpMap;
                        if(tmp.getObj() == null)
                        {
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }

                        List<AddressBean> laddress =((AddressObjBean) tmp.getObj()).getLaddress();
                        List<AdminBean> adminlist = ((AddressObjBean) tmp.getObj()).getAdminlist();
                        Map<String, Object> adminMap = new HashMap<String, Object>();
                        if (adminlist!=null&&adminlist.size()>0){
                            for(int i=0;i<adminlist.size();i++){
                                tmpMap = new HashMap<String, Object>();
                                AdminBean ad = adminlist.get(i);
                                tmpMap.put("AdminlistName", PoiUtils.jointAdminName(ad.getName(), ad.getParentName()));
                                tmpMap.put("AdminlistNameZH", PoiUtils.jointAdminName(ad.getNameZH(), ad.getParentNameZH()));
                                tmpMap.put("AdminlistNameEN", PoiUtils.jointAdminName(ad.getNameEN(), ad.getParentNameEN()));
                                tmpMap.put("AdminlistNamePY", PoiUtils.jointAdminName(ad.getNamePY(), ad.getParentNamePY()));
                                tmpMap.put("ProvinceId", ""+adminlist.get(i).getProvinceId());
                                adminMap.put(""+ad.getId(), tmpMap);
                            }
                        }

                        if (laddress!=null&&laddress.size()>0){
                            mList.addAll(PoiUtils.getSearchAddressByKeywordBean(laddress, (Map) adminMap));
                            if(mList != null && mList.size() > 0) {
                                if(begin == 0) {
                                    mHandler.sendEmptyMessage(INIT_DATA);
                                } else {
                                    mHandler.sendEmptyMessage(LOAD_DATA);
                                }
                            } else {
                                if(begin == 0) {
                                    mHandler.sendEmptyMessage(NO_DATA);
                                } else {
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        }else{
                            if(begin == 0) {
                                mHandler.sendEmptyMessage(NO_DATA);
                            } else {
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                        begin = begin + (mList!=null?mList.size():0);
                    }

                    @Override
                    public void onFailure(Exception ex, String error) {
                        mHandler.sendEmptyMessage(SEARCH_FAIL);
                        isLoadingMore =false;
                    }
                });
            }
            else if(category==506)
            {
            	// Travel book search: rows come from the TBlist entry of the returned map, and an
            	// empty map ends the search.
            	OnlineMapLogic.getInstance().asyncSearchTravelBookBykeyword(keyWord,begin,20, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object object,boolean isNetRequest) {
                        BasePoiSearcBean tmp = (BasePoiSearcBean)object;
                        Map<String, Object> tmpMap;
                        if(tmp.getObj() == null)
                        {
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        tmpMap = (Map<String, Object>) tmp.getObj();
                        if (tmpMap!=null&&tmpMap.size()>0){
                            List TBlist = (List)tmpMap.get("TBlist");
                            mList.addAll(PoiUtils.getSearchByTypeAroundTravelbookBean(TBlist));
                            if(mList != null && mList.size() > 0) {
                                if(begin == 0) {
                                    mHandler.sendEmptyMessage(INIT_DATA);
                                } else {
                                    mHandler.sendEmptyMessage(LOAD_DATA);
                                }
                            } else {
                                if(begin == 0) {
                                    mHandler.sendEmptyMessage(NO_DATA);
                                } else {
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        }else{
                            if(begin == 0)
                                mHandler.sendEmptyMessage(NO_DATA);
                            else
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                        begin = begin + (mList==null?0:mList.size());
                    }

                    @Override
                    public void onFailure(Exception ex, String error){
                        mHandler.sendEmptyMessage(SEARCH_FAIL);
                        isLoadingMore =false;
                    }
                });
            }else if(category == 505
                    ||category == 514
                    ||category == 515
                    ||category == 516){
                // Each of the four categories sends its own fixed set of poi types with the
                // keyword to the recommendation search.
                String searchPoitypes="";
                if(category == 505) searchPoitypes = "15001,15002,15003,15004,15244,15251";
                else if(category == 515) searchPoitypes = "15005,15006,15007,15243,15249";
                else if(category == 516) searchPoitypes = "15008,15009,15010,15246";
                else if(category == 514) searchPoitypes = "15241,15242,15245,15247,15248,15250";
                
                OnlineMapLogic.getInstance().asyncSearchRecommByKeyword(keyWord,searchPoitypes,begin,20,adminId,provinceId,countryId,Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object object ,boolean isNetRequest) {
                        BasePoiSearcBean tmp = (BasePoiSearcBean)object;
                        Map<String, Object> tmpMap;
                        if(tmp.getObj() == null)
                        {
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }

                        // A missing POI list ends the search: NO_DATA on the first page, NO_MORE_DATA on a later one.
                        if (((OnlineObjBean) tmp.getObj()).getPoilist()==null){
                            mHandler.sendEmptyMessage(begin == 0 ? NO_DATA : NO_MORE_DATA);
                            return;
                        }

                        if(tmp.getObj() != null && tmp.getObj() instanceof OnlineObjBean) {
                            OnlineObjBean obj = (OnlineObjBean) tmp.getObj();
                            List poiList = obj.getPoilist();
                            List guidList = obj.getGuidelist();
                            // Admin entries here hold only the four joined name variants, keyed by
                            // admin id text; PoiUtils combines them with the poi and guide lists.
                            List<AdminBean> adminlists = obj.getAdminlist();
                            Map<String, Object> adminMap = new HashMap<String, Object>();
                            if(adminlists !=null && adminlists.size()>0 ){
                                for(int i=0;i<adminlists.size();i++){
                                    tmpMap = new HashMap<String, Object>();
                                    AdminBean ad = adminlists.get(i);
                                    tmpMap.put("AdminlistName", PoiUtils.jointAdminName(ad.getName(), ad.getParentName()));
                                    tmpMap.put("AdminlistNameZH", PoiUtils.jointAdminName(ad.getNameZH(), ad.getParentNameZH()));
                                    tmpMap.put("AdminlistNameEN", PoiUtils.jointAdminName(ad.getNameEN(), ad.getParentNameEN()));
                                    tmpMap.put("AdminlistNamePY", PoiUtils.jointAdminName(ad.getNamePY(), ad.getParentNamePY()));
                                    adminMap.put("" + ad.getId(), tmpMap);
                                }
                            }
                            mList.addAll(PoiUtils.getSearchByTypeAroundRecommendBean((Map) adminMap, poiList, guidList, mContext));
                            if(mList != null && mList.size() > 0) {
                                if(begin == 0) {
                                    mHandler.sendEmptyMessage(INIT_DATA);
                                } else {
                                    mHandler.sendEmptyMessage(LOAD_DATA);
                                }
                            } else {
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
                        begin = begin + (mList!=null?mList.size():0);
                    }

                    @Override
                    public void onFailure(Exception ex, String error) {
                        mHandler.sendEmptyMessage(SEARCH_FAIL);
                        isLoadingMore =false;
                    }
                });
            }else if(category==501){
            	OnlineMapLogic.getInstance().asyncSearchAdminBykeyword(keyWord, begin, 20,Tools.getRequestLanguage(),new OnlineMapLogic.OnlineMapCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object object,boolean isNetRequest) {
                        // This callback empties mList itself before filling it from the adminlist
                        // entry; the rest follows the shared page pattern.
                        mList.clear();
                        Debuglog.i("在线搜索","在线搜索成功"+object);
                        BasePoiSearcBean tmp = (BasePoiSearcBean)object;
                        Map<String, Object> tmpMap;
                        if(tmp.getObj() == null)
                        {
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        tmpMap = (Map<String, Object>) tmp.getObj();
                        if(tmpMap.size()>0){
                            List<AdminBean> adminlist = (List<AdminBean>) tmpMap.get("adminlist");
                            mList.addAll(PoiUtils.getSearchAdminBean(adminlist));
                            if(mList != null && mList.size() > 0) {
                                if(begin == 0){
                                    mHandler.sendEmptyMessage(INIT_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(LOAD_DATA);
                                }
                            } else {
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
                        begin = begin + (mList==null?0:mList.size());
                    }

                    @Override
                    public void onFailure(Exception ex, String error) {
                    	mHandler.sendEmptyMessage(SEARCH_FAIL);
                    	isLoadingMore =false;
                    }
                });
            }else if(category==507){
            	// Trip search, with null for the extra argument; rows come from the Triplist
            	// entry, and a missing or empty one ends the search.
            	OnlineMapLogic.getInstance().asyncSearchTripByKeyword(keyWord,begin,20,Tools.getRequestLanguage(),null, new OnlineMapLogic.OnlineMapCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object object,boolean isNetRequest) {
                        BasePoiSearcBean tmp = (BasePoiSearcBean)object;
                        Map<String, Object> tmpMap;
                        if(tmp.getObj() == null)
                        {
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        tmpMap = (Map<String, Object>) tmp.getObj();
                        if (tmpMap!=null && tmpMap.size()>0){
                            List Triplist = (List) tmpMap.get("Triplist");
                            if (Triplist!=null&&Triplist.size()>0){
                                mList.addAll(PoiUtils.getSearchByTypeAroundTripBean(Triplist));
                                if(mList != null && mList.size() > 0) {
                                    if(begin == 0){
                                        mHandler.sendEmptyMessage(INIT_DATA);
                                    }else{
                                        mHandler.sendEmptyMessage(LOAD_DATA);
                                    }
                                } else {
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
                        }else{
                            if(begin == 0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else{
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                        begin = begin + (mList==null?0:mList.size());
                    }

                    @Override
                    public void onFailure(Exception ex, String error) {
                        mHandler.sendEmptyMessage(SEARCH_FAIL);
                        isLoadingMore =false;
                    }
                });
            }
        }
    }
    /**
     * Finds the views and prepares the refresh list with an adapter over mList before any data
     * arrives, so footers and state messages have a list to act on even before INIT_DATA. It needs
     * bFavorite and category from getIntentData.
     */
    private void initView(View view) {
        progressBar= view.findViewById(R.id.progress_img);
        progressBar.setVisibility(View.GONE);
        topLayout=view.findViewById(R.id.top_layout);
        titleTv=(TextView)view.findViewById(R.id.search_tv);
        textview_tip = (TextView) view.findViewById(com.synoria.worldlist.R.id.textview_tip);
        notNetWorkTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.tv_no_network);
        if (!bFavorite) {
            try {
                // Categories above 520 are lowered by 50 here, and the lowered value is the one
                // later searches use: 562 becomes 512, which picks the title string sMore512 and
                // the 512 online search. A missing string resource makes setText throw, which is
                // swallowed, leaving the title as laid out.
                if (category>520)
                    category-=50;
                titleTv.setText(getResources().getIdentifier("sMore" + category, "string", mContext.getPackageName()));
            }catch (Exception e){
            }
        } else
        {
            titleTv.setText(R.string.sFavourite);
        }
        mListView = (ListView) view.findViewById(com.synoria.worldlist.R.id.listview);
        // Posted to zorroHandler before any search of this fragment, so an offline search posted
        // there later runs after the centre and admin have been set.
        CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				//以当前地图位置作为搜索中心
		        MPoint point = CTopWnd.GetPosition();
		        CTopWnd.SetSearchCenter(point.x, point.y);
		        CTopWnd.SetCurAdmin(point.x, point.y);
			}
		});
        mSearchResultsAdapter = new SearchResultsAdapter(mContext, mList, DateUtils.isDayNight());
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.worldlist.R.id.refresh_list);
        mListView.setVisibility(View.GONE);
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnRefreshListener(this);
        mSearchResultsAdapter.setScrollBottomCallBack(callback);
        refreshableView = refreshListView.getRefreshableView();
        mSearchResultsAdapter.setListView(refreshableView);
        // Starting a touch scroll hides the keyboard; the cast means the host activity must be a
        // SearchActivity.
        refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState){
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        ((SearchActivity)getActivity()).hideKeyBoard();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Reads the search parameters from the arguments. Without arguments every field keeps its
     * default, so keyWord stays null and initData returns at once; missing int keys read as 0.
     */
    private void getIntentData() {
        Bundle bundle=getArguments();
        if (bundle==null)
            return;
        category = bundle.getInt("category");
        keyWord = bundle.getString("key");
        bFavorite = bundle.getBoolean("bFavorite", false);
        adminId = bundle.getInt("adminId");
        provinceId = bundle.getInt("provinceid");
        countryId = bundle.getInt("countryId");
    	
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Restarts the search from the first page: begin goes back to 0, scrolling may fetch again and
     * online rows already loaded are dropped. It posts initData directly, so neither searchState
     * nor loadingData is checked.
     */
    public void local() {
        begin = 0 ;
        isScrollBottom = false;
        if (!isOfflineMap){
        	mAllLoadList.clear();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
    /**
     * Declared below the code that uses it, but all field initialisers run during construction, so
     * addFooterView always sees it set.
     */
    private String footerTag = "footerview";
    /**
     * Y position of the last ACTION_DOWN on the plain list, read by listTouchListener.
     */
    private float downY;

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops the messages and runnables already queued on mHandler when the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
    /**
     * On the plain list, a finger moving more than 2 dp from where it went down hides the
     * keyboard. Returning false leaves the touch to the list for scrolling and clicks, and the
     * host must again be a SearchActivity.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downY=event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getY()-downY)>Tools.dp2Px(getActivity(),2)){
                        ((SearchActivity)getActivity()).hideKeyBoard();
                    }
                    break;
            }
            return false;
        }
    };

}
