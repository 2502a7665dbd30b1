/*
 * Lists second-level search results and hands the tapped one to whichever flow
 * SynoriaApplication.currState names. onCreate builds the views first, then reads the intent and
 * starts one loader: online house-number or crossroad queries through OnlineMapLogic callbacks,
 * nearby type or brand searches, or offline second-page and crossroad searches. CTopWnd calls run
 * as tasks posted to CommonApplication.zorroHandler and report back as mHandler messages. Those
 * messages swap the result list into one of two list views and dismiss the processing dialog.
 * Nearby results of ten or more go to a pull-to-refresh list, which fetches further pages when its
 * adapter reports reaching the last row.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.beans.SearchResultClickEvent;
import com.common.jnibean.MPoint;
import com.common.jnibean.SearchResultItem;
import com.synoria.views.MarqueeTextView;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.map.adapters.SearchChildResultAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.logics.CommonUseAddrLogic;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.OwnPlaceLogic;
import com.synoria.map.logics.PoiHistoryLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.TripLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.AddressBean;
import com.dorlanor.bean.AddressObjBean;
import com.dorlanor.bean.AdminBean;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.CrossroadBean;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists second-level search results. The intent action picks the mode: "search_online_child" shows
 * online house numbers or crossroads for a road, "search_child" shows nearby places of one type or
 * brand with paging, and any other action shows the offline second page or crossroad search. A
 * tapped result is handed on according to SynoriaApplication.currState.
 */
public class SearchChildActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
/**
 * Pull-to-refresh list used for nearby results of ten or more rows. Its pull modes are disabled,
 * so further pages come only from the adapter's scroll-to-last callback.
 */
private PullToRefreshListView mRefreshListView;
private SearchChildResultAdapter mRefreshAdapter;
/**
 * Inner ListView of mRefreshListView. Footers are attached here whenever the plain list is hidden.
 */
private ListView refreshableView;
private MarqueeTextView nearbyTitle;
/**
 * Plain list used for online, offline and short nearby results. Its click positions map straight
 * to searchResultList indices.
 */
private ListView listView;
private SearchChildResultAdapter mListViewAdapter;

/**
 * Current results, read by both click handlers. MSG_UPDATE_RESULT replaces it with a new list,
 * while the online callbacks clear it and append to it in place.
 */
private List<SearchResultItem> searchResultList;

/**
 * Values of showTag in the offline branch: 0 hides the house-number row; 1 shows it and fetches
 * its range; 2 shows the second-street row unless this screen is itself the second-street list.
 */
private final int SHOW_DIS = 0;
private final int SHOW_EDIT = 1;
private final int NO_SHOW = 2;

/**
 * Set from the intent. Besides the offline meanings above, 0 and 2 select the online house-number
 * and crossroad queries in initOnlineData.
 */
private int showTag = 0;
/**
 * What-codes handled by mHandler. Message 8 is sent without a named constant, from onCreate.
 */
private final static int MSG_UPDATE_RESULT = 1;
private final static int MSG_HOUSE_NUM = 2;
private final static int LOAD_DATA = 3;
private final static int NO_MORE_DATA = 4;
private final static int SET_NEARBY_TITLE = 5;
private final static int MSG_NO_RESULT = 6;
private final static int CHECK_HOUSE_NUM = 7;
/**
 * Index of the chosen first-level result. It is passed to the CTopWnd second-page, crossroad and
 * house-number calls, and forwarded to the second-street screen.
 */
private int position;
private TextView searchNameTv;
/**
 * Result passed in by the caller. Its text becomes the title, and its ids feed the online
 * house-number query.
 */
private SearchResultItem passItem;
//搜索地址时使用，用来判断是主搜索还是下一页搜索
private boolean bMainSearch = true;
//搜索地址为番地Activity还是道路Activity
private boolean isSecondStreet;

/**
 * True when the nearby search is for a brand; loadNearByData then pages with GetNearbyBrandByType
 * and brandtype.
 */
private boolean isBrand;
private int brandtype;
private int poitype;

/**
 * One footer view, reused for both the loading text and the no-more-data text. Its tag lets
 * addFooterView detect whether it is already attached.
 */
private View footerView;

// 周边搜索范围，每新加载附近地点时，将此变量变为新值，再次搜索时，用此变量作为起始搜索范围
private float retRange = 0;

/**
 * Row holding editHouseNum; it is made visible only for offline showTag 1.
 */
private View rlHouswNum;
private EditText editHouseNum;
private ImageView localImg;

/**
 * Row that opens another instance of this activity, listing crossroads for the same road.
 */
private View rlStreet;
/**
 * True for the search_online_child action. It blocks paging in the scroll callback and selects the
 * online reload when the local-name switch is tapped.
 */
private boolean isOnline;
/**
 * Road id sent to asyncSearchCrossByRoadId and forwarded to the second-street screen.
 */
private long twoRoadId;
private long nAdminId;


private long provinceId;
private long countryId;
/**
 * Map position recorded in onPause and put back in onResume.
 */
private MPoint mPoint;
private View searchStreetBtn;
private View noResultView;

/**
 * Intent action. When it is search_child, a tapped item also adds poiHighLight 2 to the map
 * intent.
 */
private String action;

/**
 * Called by mRefreshAdapter when the last row is reached. A page is requested only when offline,
 * while no page is loading, and before NO_MORE_DATA has set isScrollBottom. isLoadingMore is
 * cleared when LOAD_DATA arrives.
 */
ScrollToLastCallback callback = new ScrollToLastCallback() {
	
	@Override
	public void onScrollToLast(Integer position) {
		if(!isOnline && !isLoadingMore){
			if(!isScrollBottom){
				isLoadingMore = true;
				addFooterView(getString(R.string.loading));
				loadNearByData(poitype);
			}
		}
	}
};

/**
 * Set once no further rows can come. Nothing sets it back to false, so every later page request is
 * blocked for the life of this screen.
 */
private boolean isScrollBottom = false;
/**
 * Stops a second page request while one is in flight. NO_MORE_DATA leaves it set, but
 * isScrollBottom blocks paging from then on anyway.
 */
private boolean isLoadingMore = false;
private String footerTag = "footerview";
/**
 * Rows of the latest page. loadNearByData reads its size to decide whether another page can exist,
 * and LOAD_DATA appends it to mRefreshAdapter.
 */
private List<SearchResultItem> loadResultList;
/**
 * Written by the task posted in onCreate and read when message 8 reaches mHandler.
 */
private boolean isShowLocalButton;

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    // Registers with EventBus so onEventMainThread receives SearchResultClickEvent; onDestroy
    // unregisters.
    EventBus.getDefault().register(this);
	
	setContentView(com.synoria.worldlist.R.layout.activity_search_child);
	// initView must run before getIntentData: the intent handling and the loaders it starts use
	// the list views, adapters and searchResultList created there.
	initView();
	getIntentData();
	// Asks CTopWnd whether to show the local-name switch, in a zorroHandler task. Message 8 then
	// applies the answer to localImg.
	CommonApplication.zorroHandler.post(new Runnable() {

		@Override
		public void run() {
			isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
			mHandler.sendEmptyMessage(8);
		}
	}); 

}

@Override
public void onResume() {
	super.onResume();
	// Syncs the switch icon with the stored setting each time the screen returns.
	if (SettingUtil.getInstance().getShowLocalNameState()) {
		localImg.setImageResource(R.drawable.icon_local_switch_on);
	} else {
		localImg.setImageResource(R.drawable.icon_local_switch_off);
	}
	// mPoint is null until the first onPause, so the first resume leaves the position alone. Later
	// resumes restore the position recorded when this screen was paused.
	if (mPoint != null) {
		CTopWnd.SetPosition(mPoint.x, mPoint.y);
	}
}

@Override
public void onPause() {
	super.onPause();
	mPoint = CTopWnd.GetPosition();
}

/**
 * Reads the intent and starts one loader for its action: initOnlineData for search_online_child, a
 * nearby type or brand search for search_child, and initData for any other action.
 */
private void getIntentData(){
	Intent intent = getIntent();
	action = intent.getAction();
	if("search_online_child".equals(action)){
		isOnline = true;
		showTag = intent.getIntExtra("showTag", 0);
		
		// showTag 2 comes from the online second-street row in onClick, which passes ids and a
		// title instead of a SearchResultItem.
		if(showTag ==2){
			twoRoadId = intent.getLongExtra("twoRoadId", 0);
			nAdminId = intent.getLongExtra("nAdminId", 0);
			mRefreshListView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			String searchName = intent.getStringExtra("searchName");
			searchNameTv.setText(searchName);
		}else{
			// Other online values need a SearchResultItem extra. Its road id is kept so the street
			// row can start the crossroad screen.
			passItem = (SearchResultItem) intent.getSerializableExtra("SearchResultItem");
			twoRoadId = passItem.getTwoRoadId();
			mRefreshListView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			rlStreet.setVisibility(View.VISIBLE);
			searchNameTv.setText(passItem.getM_strResultText());
		}
		
		initOnlineData();
	}else if("search_child".equals(action)){
		poitype = intent.getIntExtra("poitype", 0);
		String poiname = intent.getStringExtra("poiname");
		searchNameTv.setText(poiname);
		isBrand = intent.getBooleanExtra("isBrand",false);
		if(isBrand){
			brandtype = intent.getIntExtra("brandtype",0);
			initNearBrandData(poitype,brandtype);
		}else{
			// Only the type search, not the brand search, is recorded with PoiHistoryLogic.
			initNearPoiByData(poitype);
			PoiHistoryLogic.insertPoiHistory(poitype);
		}
	}else{
		// Offline second-page or crossroad list. A second-street request reaches this branch from
		// onClick with no action set and isSecondStreet true.
		mRefreshListView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		position = intent.getIntExtra("position", 0);
		// The offline path also needs a SearchResultItem. It supplies the title unless
		// isSecondStreet is set, and is forwarded to the street screen.
		passItem = (SearchResultItem) intent.getSerializableExtra("SearchResultItem");
		showTag = intent.getIntExtra("showTag", 0);
		bMainSearch = intent.getBooleanExtra("bMainSearch", true);
		isSecondStreet = intent.getBooleanExtra("isSecondStreet", false);
		if(isSecondStreet){
			searchNameTv.setText(R.string.sInputSecondStName);
		}else{
			searchNameTv.setText(passItem.getM_strResultText());
		}
		
		
		// Example: showTag 2 with isSecondStreet false shows the street row, while the same tag on
		// the second-street screen keeps that row hidden.
		switch (showTag) {
		case SHOW_DIS:
			rlHouswNum.setVisibility(View.GONE);
			break;
		case SHOW_EDIT:
			rlHouswNum.setVisibility(View.VISIBLE);
			initHouseNum();
			break;
		case NO_SHOW:
			rlHouswNum.setVisibility(View.GONE);
			if(!isSecondStreet){
				rlStreet.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
		initData();
	}
}

/**
 * Fetches the allowed house-number range text for position and shows it through MSG_HOUSE_NUM. The
 * boolean argument tells CTopWnd whether currState is 0.
 */
private void initHouseNum() {
	CommonApplication.zorroHandler.post(new Runnable() {

		@Override
		public void run() {
			String info = CTopWnd.GetHouseNumRange(position, SynoriaApplication.currState == 0);
			mHandler.sendMessage(mHandler.obtainMessage(MSG_HOUSE_NUM, info));
		}
	});
}

/**
 * Loads the first page of the nearby type search, starting from range 0. The range reached is
 * stored in retRange for the next page. A null or empty result goes to MSG_NO_RESULT instead of
 * MSG_UPDATE_RESULT.
 */
private void initNearPoiByData(final int poitype) {
	CommonApplication.zorroHandler.post(new Runnable() {
		
		@Override
		public void run() {
			SearchResultItem[] searchResult = CTopWnd.GetNearbyPoiByType(poitype, 0);
			retRange = CTopWnd.GetLastNearbySearchRange();
			if(searchResult != null && searchResult.length > 0){
				mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_RESULT, searchResult));
			}else{
				mHandler.sendMessage(mHandler.obtainMessage(MSG_NO_RESULT, searchResult));
			}
		}
	});
}

/**
 * Fetches the next nearby page, starting from retRange. Example: a first page of 25 rows with
 * retRange 40 allows another request. A page of 7 rows, or a retRange of 100 or more, makes the
 * next call send NO_MORE_DATA without searching.
 */
private void loadNearByData(final int poitype) {
	CommonApplication.zorroHandler.post(new Runnable() {
		
		@Override
		public void run() {
			// loadResultList is set by MSG_UPDATE_RESULT when ten or more rows go to the refresh
			// list, and by each loaded page after that.
			if(retRange >= 100 || loadResultList.size() < 10){
				mHandler.sendEmptyMessage(NO_MORE_DATA);
			}else{
				SearchResultItem[] searchResult;
				if(isBrand){
					searchResult = CTopWnd.GetNearbyBrandByType(poitype, brandtype, retRange);
				}else{
					searchResult = CTopWnd.GetNearbyPoiByType(poitype,retRange);
				}
				// The range is read back after every page, so the next request continues from
				// where this one stopped.
				retRange = CTopWnd.GetLastNearbySearchRange();
				if(searchResult != null && searchResult.length > 0){
					// Each page replaces loadResultList, so the size of the latest page, not the
					// running total, drives the check above.
					loadResultList = new ArrayList<SearchResultItem>(Arrays.asList(searchResult));
					mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA, loadResultList));
				}else{
					mHandler.sendEmptyMessage(NO_MORE_DATA);
				}
			}
		}
	});
}

/**
 * Brand variant of the first nearby page. Null or empty results still go to MSG_UPDATE_RESULT,
 * which turns them into an empty list and shows the no-result view.
 */
private void initNearBrandData(final int poitype,final int brandtype) {
	CommonApplication.zorroHandler.post(new Runnable() {
		
		@Override
		public void run() {
			SearchResultItem[] searchResult = CTopWnd.GetNearbyBrandByType(poitype, brandtype, 0);
			retRange = CTopWnd.GetLastNearbySearchRange();
			mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_RESULT, searchResult));
		}
	});
}

/**
 * Clears the shared list and redraws, then queries by road. showTag 0 with segment ids asks for
 * house numbers, showTag 2 asks for crossroads, and any other case only dismisses the processing
 * dialog. Both callbacks dismiss the dialog on success and on failure.
 */
private void initOnlineData(){
	searchResultList.clear();
	mListViewAdapter.notifyDataSetChanged();
	if(showTag == 0 && passItem.getSegIds() != null && passItem.getSegIds().length>0){
		StringBuilder segStr = new StringBuilder();
		for (int i = 0; i < passItem.getSegIds().length; i++) {
			segStr.append(passItem.getSegIds()[i] + ",");
		}
		segStr = new StringBuilder(segStr.substring(0,
                segStr.length() - 1));
		// The country id is derived from the admin id. These ids and the request language go with
		// the road's poi id to the house-number query.
		nAdminId = passItem.getnAdminId();
		provinceId = passItem.getProvinceId();
		countryId = JniMethods.GetCountryIdByAdminId((int)nAdminId);

		// Results come back through OnlineMapCallback. The success path appends to
		// searchResultList and notifies mListViewAdapter directly rather than going through
		// mHandler.
		OnlineMapLogic.getInstance().asyncSearchHouseNumByRoadId(
				passItem.m_poiId, nAdminId, provinceId, countryId,Tools.getRequestLanguage(),new OnlineMapLogic.OnlineMapCallback() {
					
					// The double-brace maps below are anonymous HashMap subclasses, which is why
					// the serial warning is suppressed.
					@SuppressWarnings("serial")
					@Override
					public void onSuccess(Object result, boolean isCache) {
						BasePoiSearcBean addressResult = (BasePoiSearcBean) result;
						List<AddressBean> data = ((AddressObjBean) addressResult.getObj()).getlHN();
						List<AdminBean> adminBeans = ((AddressObjBean) addressResult.getObj()).getAdminlist();
						Map<String, Map<String, String>> addressAdminMap = new HashMap<String, Map<String, String>>();
						// An empty house-number list leaves the screen empty with no footer; only
						// the dialog is dismissed.
						if(data != null && data.size()>0){
							if(adminBeans!= null && adminBeans.size()>0){
								 // Builds one name map per admin area, keyed by the admin id as a
								 // string. The maps are passed with the house numbers to
								 // getSearchAddressByKeywordBean.
								 for (int j = 0; j < adminBeans.size(); j++) {
									 AdminBean adminBean = adminBeans.get(j);
						             Map<String,String> addressMap = new HashMap<String, String>(){{
											 put("AdminlistName",PoiUtils.jointAdminName(adminBean.getName(), adminBean.getParentName()));
					                         put("AdminlistNameZH",PoiUtils.jointAdminName(adminBean.getNameZH(), adminBean.getParentNameZH()));
					                         put("AdminlistNameEN",PoiUtils.jointAdminName(adminBean.getNameEN(), adminBean.getParentNameEN()));
					                         put("AdminlistNamePY",PoiUtils.jointAdminName(adminBean.getNamePY(), adminBean.getParentNamePY()));
					                         put("AdminlistNameFR",PoiUtils.jointAdminName(adminBean.getNameFR(), adminBean.getParentNameFR()));
					                         put("higField",adminBean.getHigField());
					                         put("ProvinceId"+"",adminBean.getProvinceId()+"");
					                         }}; 
					                    addressAdminMap.put(adminBean.getId() + "", addressMap);
					                    }
							}
							searchResultList.addAll(PoiUtils
									.getSearchAddressByKeywordBean(
											((AddressObjBean) addressResult.getObj()).getlHN(),
											addressAdminMap));
							// Every row ends up with poi id 0. The list was cleared at the start,
							// so only these results are touched.
							for (int i = 0; i < searchResultList.size(); i++) {
								searchResultList.get(i).setM_poiId(0);
							}
							mListViewAdapter.notifyDataSetChanged();
							// No further page is requested online, so isScrollBottom is set and
							// the no-more-data footer is shown.
							isScrollBottom = true;
							addFooterView(getString(R.string.sNoMoreData));
						}
						DialogShowLogic.dimissDialog();
					}
					
					@Override
					public void onFailure(Exception ex, String msg) {
						DialogShowLogic.dimissDialog();
					}

				});
	}else if(showTag == 2){
		OnlineMapLogic.getInstance().asyncSearchCrossByRoadId(
				twoRoadId, Tools.getRequestLanguage(),new OnlineMapLogic.OnlineMapCallback() {
					
					
					@Override
					public void onSuccess(Object result, boolean isCache) {
						BasePoiSearcBean addressResult = (BasePoiSearcBean) result;
						List<CrossroadBean> data = ((AddressObjBean) addressResult.getObj()).getLcross();
						List<AdminBean> adminBeans = ((AddressObjBean) addressResult.getObj()).getAdminlist();
						List<AddressBean> addressBeans = ((AddressObjBean) addressResult.getObj()).getLroad();
						// Crossroads are converted together with their admin and road lists and
						// the stored admin and road ids. An empty list leaves the screen empty.
						if(data != null && data.size()>0){
							searchResultList.addAll(PoiUtils
									.getSearchCrossByRoadIdBean(
											data,adminBeans,
											addressBeans,(int)nAdminId,twoRoadId));
							mListViewAdapter.notifyDataSetChanged();
							isScrollBottom = true;
							addFooterView(getString(R.string.sNoMoreData));
						}
						DialogShowLogic.dimissDialog();
					}
					
					@Override
					public void onFailure(Exception ex, String msg) {
						DialogShowLogic.dimissDialog();
					}

				});
	}else{
		DialogShowLogic.dimissDialog();
	}

}

/**
 * Offline load posted to zorroHandler. showTag 1 runs SecondPageSearch, discards its return, then
 * lists CrossRoadSearch results. Otherwise isSecondStreet chooses CrossRoadSearch over
 * SecondPageSearch. A null result reaches MSG_UPDATE_RESULT and shows the no-result view.
 */
private void initData() {
	CommonApplication.zorroHandler.post(new Runnable() {
		
		@Override
		public void run() {
			SearchResultItem[] searchResult = null;
			if(showTag == 1){
				CTopWnd.SecondPageSearch(position, bMainSearch);
				searchResult = CTopWnd.CrossRoadSearch(position, bMainSearch);
			}else{
				if(isSecondStreet){
					searchResult = CTopWnd.CrossRoadSearch(position, bMainSearch);
				}else{
					searchResult = CTopWnd.SecondPageSearch(position,bMainSearch);
				}
				
			}
			
			mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_RESULT, searchResult));
		}
	});
}

private void initView() {
	// The processing dialog stays up until an mHandler message or an online callback dismisses it.
	DialogShowLogic.showDialog(this, getString(R.string.sProcessing), false);
	noResultView = findViewById(R.id.no_result_view);
	localImg = (ImageView) findViewById(R.id.local_img);
	localImg.setOnClickListener(this);
	footerView = LayoutInflater.from(SearchChildActivity.this).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
	// The tag is what addFooterView searches for to avoid attaching the footer twice.
	footerView.setTag(footerTag);
	footerView.setOnClickListener(null);
	mRefreshListView = (PullToRefreshListView) findViewById(com.synoria.worldlist.R.id.refresh_listView);
	mRefreshListView.setOnRefreshListener(this);
	// Pull gestures are disabled; more rows are requested only through the adapter callback set
	// below.
	mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
	mRefreshListView.setOnItemClickListener(itemClickListener);
	refreshableView = mRefreshListView.getRefreshableView();
	searchResultList = new ArrayList<SearchResultItem>();
	// Both adapters are built from the same searchResultList object.
	mRefreshAdapter = new SearchChildResultAdapter(this, searchResultList, isDayNight);
	mRefreshAdapter.setListView(refreshableView);
	mRefreshAdapter.setCallback(callback);
	mRefreshListView.setAdapter(mRefreshAdapter);
	
	listView = (ListView) findViewById(com.synoria.worldlist.R.id.listView);
	listView.setOnItemClickListener(itemClickListener);
	// Touching the plain list hides the keyboard opened by the house-number box.
	listView.setOnTouchListener(listviewTouchListener);
	nearbyTitle = (MarqueeTextView) findViewById(R.id.nearby_title);
	mListViewAdapter = new SearchChildResultAdapter(this, searchResultList, isDayNight);
	listView.setAdapter(mListViewAdapter);
	
	searchNameTv = (TextView) findViewById(R.id.search_tv);
	rlHouswNum = findViewById(com.synoria.worldlist.R.id.rl_housenum);
	editHouseNum = (EditText) findViewById(com.synoria.worldlist.R.id.edit_house_num);
	rlStreet = findViewById(com.synoria.worldlist.R.id.rl_search_second_street);
	rlStreet.setOnClickListener(this);
	findViewById(com.synoria.worldlist.R.id.finish_btn).setOnClickListener(this);
	findViewById(R.id.btnBack).setOnClickListener(this);
	// Submitting from the keyboard with action id 6 and non-empty text checks the house number and
	// hides the keyboard. Any other action returns false and is left to the default handling.
	editHouseNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId == 6 && !TextUtils.isEmpty(editHouseNum.getText())){
				checkHouseNum(Integer.parseInt(editHouseNum.getText().toString()));
				Tools.hideKeyBoard(SearchChildActivity.this);
				return true;
			}
			return false;
		}
	});
	
	// Centers the search on the current map position and sets the current admin from it. The
	// nearby title is then filled in through SET_NEARBY_TITLE.
	CommonApplication.zorroHandler.post(new Runnable() {
		
		@Override
		public void run() {
			MPoint position = CTopWnd.GetPosition();
			CTopWnd.SetSearchCenter(position.x,position.y);
			CTopWnd.SetCurAdmin(position.x, position.y);
			String  title = CTopWnd.GetSearchCenterName();
			title = Tools.formateString(R.string.sSearchAroundxxx, title);
			mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE, title));
		}
	});
}

/**
 * 添加listview底部显示的文字
 */
private void addFooterView(String str){
	// Adding the footer only when its tag is absent keeps repeated calls from attaching it twice.
	// It is not selectable: the click handlers index searchResultList, which has no row for it.
	ListView footerList = listView.getVisibility() == View.VISIBLE ? listView : refreshableView;
	if(footerList.findViewWithTag(footerTag) == null){
		footerList.addFooterView(footerView, null, false);
	}
	// The text is replaced only when str is non-null, so a null call just makes sure the footer is
	// attached.
	final  TextView footerTv = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
	if(str != null){
		footerTv.setText(str);
	}
}

/**
 * Ignores taps while an earlier tap is being handled. The map path clears it 500 ms after starting
 * MapActivity; the route, trip and common-address paths clear it right away.
 */
private boolean isClick = false;
private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  if(!isClick){
         isClick = true;
	     SearchResultItem item = null;
		 // Plain-list positions are list indices. Refresh-list positions are one higher, so
		 // position 1 there is index 0.
		 if(listView.getVisibility() == View.VISIBLE){
		     item = searchResultList.get(position);
		 }else if(mRefreshListView.getVisibility() == View.VISIBLE){
		     item = searchResultList.get(position - 1);
		 }
	    // currState decides what receives the tapped item: the map, a route, a trip, a common
	    // address, an own place, the map center, an MPoint event, a chat location, a selected
	    // position or an info bar event. Any other value does nothing.
	    switch (SynoriaApplication.currState) {
		case 0:
			if(ActivityUtils.isExist2Map()){
				ActivityUtils.clearMap2Map();
			}
			Intent intent = new Intent(SearchChildActivity.this, MapActivity.class);
			intent.setAction("search_result");
			// Crossroad and second-street rows open the map with only the tapped item and
			// poiHighLight 1. Other lists pass every result, cut by limitBeanMost200 around the
			// tapped index, plus the poi type and title.
			if(showTag == 1 || isSecondStreet || showTag == 2){
				List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();
				InfoBarItem infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
				infoBarList.add(infoBarItem);
				intent.putExtra("InfoBarItem", infoBarItem);
				intent.putExtra("InfoBarList", (Serializable) infoBarList);
				intent.putExtra("mode", MapActivity.SEARCH_MODE_VALUE);
				intent.putExtra("poiHighLight", 1);
			}else{
				InfoBarItem infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
				intent.putExtra("InfoBarItem", infoBarItem);
				List<InfoBarItem> infoBarList = PoiLogic.getInstance().searchResult2InforbarList(searchResultList, 0, "");
				// The index passed matches how item was chosen above: position minus one only when
				// the refresh list is the visible one.
				infoBarList = SearchLogic.getInstance().limitBeanMost200(infoBarList, listView.getVisibility() != View.VISIBLE && mRefreshListView.getVisibility() == View.VISIBLE ? position - 1 : position);
				intent.putExtra("InfoBarList", (Serializable) infoBarList);
				intent.putExtra("mode", MapActivity.SEARCH_MODE_VALUE);
				intent.putExtra("poitype", poitype);
				intent.putExtra("poitypeName", searchNameTv.getText().toString());
				if("search_child".equals(action)){
				    intent.putExtra("poiHighLight", 2);
				}
				
			}
			startActivity(intent);
            // isClick is reset 500 ms later, so taps within that window are ignored.
            new Handler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    isClick = false;
                }
            },500);
			break;
		case 1:
			RouteBean bean = new RouteBean();
			bean.setX(item.m_fx);
			bean.setY(item.m_fy);
			bean.setName(item.m_strResultText);
			bean.setPoiId(item.m_poiId);
			bean.setStaticLat(item.getStaticLat());
			bean.setStaticLng(item.getStaticLng());
			bean.setStaticName(item.getStaticName());
			RouteLogic.getInstance().add(bean);
			closeSpecial();
            isClick = false;
			break;
			
		case 2:
			// A rejected item only shows a toast, and the screen stays open.
			if(!Constant.isAllowAddToTrip(item.m_poiId, item.m_OrigPoitype)){
				Toast.makeText(SynoriaApplication.getInstance(), R.string.sCanNotAddTrip, Toast.LENGTH_SHORT).show();
			}else{
				TripDetailBean tripdetailBean = new TripDetailBean();
				tripdetailBean.setName(item.m_strSimpleName);
				tripdetailBean.setPointx(item.m_fx);
				tripdetailBean.setPointy(item.m_fy);
				tripdetailBean.setM_PoiId(item.m_poiId);
				tripdetailBean.setM_OrigPoitype(item.m_OrigPoitype);
				tripdetailBean.setM_poiRecommendedType(item.m_poiRecommendedType);
				tripdetailBean.setM_poiSponsorType(item.m_poiSponsorType);
				tripdetailBean.setM_nPackageId(item.m_nPackageId);
				tripdetailBean.setM_sZipFullPath(item.m_sZipFullPath);
				tripdetailBean.setM_sOnlineRelativePath(item.onlinePhotoPath);
				tripdetailBean.setM_nPicId(item.m_lSmallPicId);
				tripdetailBean.setPoiAddress(item.m_strAddress);
				tripdetailBean.setM_sStaticName(item.getStaticName());
				tripdetailBean.setM_nStaticLat(item.staticLat);
				tripdetailBean.setM_nStaticLng(item.staticLng);				
				TripLogic.getInstance().addTravel(tripdetailBean);
				closeSpecial();
			}
            isClick = false;
			break;
		case 3:
			if(!Constant.isAllowSetCommAddr(item.m_poiId, item.m_OrigPoitype)){
				Toast.makeText(SynoriaApplication.getInstance(), R.string.sCanNotSetCommAddr, Toast.LENGTH_SHORT).show();
			}else{
				// currState returns to 0 before the address is saved and the special screens are
				// closed.
				SynoriaApplication.currState = 0;
				CommUseAddrBean commUseAddrBean = new CommUseAddrBean();
				commUseAddrBean.setPointx(item.m_fx);
				commUseAddrBean.setPointy(item.m_fy);
				commUseAddrBean.setRecordTime(DateUtils.getCurrTime());
				commUseAddrBean.setsPlaceName(item.m_strAddress);
				commUseAddrBean.setM_PoiId(item.m_poiId);
				commUseAddrBean.setM_poiSponsorType(item.m_poiSponsorType);
				commUseAddrBean.setM_OrigPoitype(item.m_OrigPoitype);
				commUseAddrBean.setM_poiRecommendedType(item.m_poiRecommendedType);
				commUseAddrBean.setM_nPackageId(item.m_nPackageId);
				commUseAddrBean.setSimpleName(item.m_strSimpleName);
				commUseAddrBean.setM_nPackageId(item.m_nPackageId);
				commUseAddrBean.setM_nSmallPicId(item.m_lSmallPicId);
				commUseAddrBean.setM_sZipFullPath(item.m_sZipFullPath);
				commUseAddrBean.setM_nStaticLat(item.staticLat);
				commUseAddrBean.setM_nStaticLng(item.staticLng);
				commUseAddrBean.setM_sStaticName(item.staticName);
				commUseAddrBean.setOnlinePhotoPath(item.onlinePhotoPath);
				CommonUseAddrLogic.getInstance().add(commUseAddrBean);
				closeSpecial();
			}
            isClick = false;
			break;
		case 4:
			if(!Constant.isAllowOwnByUser(item.m_poiId, item.m_OrigPoitype)){
				Toast.makeText(SynoriaApplication.getInstance(), R.string.sCanNotOwnByUser, Toast.LENGTH_SHORT).show();
				// Only the rejected case clears isClick here.
				isClick = false;
			}else{
				OwnPlaceLogic.getInstance().notifyChange(PoiLogic.getInstance().searchResult2Inforbar(item, 0, ""));
				closeSpecial();
			}
			break;
			
		case 6:
			// The new center is announced through MapCenterLogic and a map-center event, then
			// written to CTopWnd with SetPosition.
			MapCenterLogic.getInstance().notifyChange(SearchLogic.getInstance().conve2Mpoint(item));
			Tools.sendChangeMapCenterEvent( item.m_fx, item.m_fy, true);
			closeSpecial();
			CTopWnd.SetPosition(item.m_fx, item.m_fy);
			break;
		case 10:
			EventBus.getDefault().post(new MPoint(item.m_fx, item.m_fy));
			closeSpecial();
			break;
		case 7:
			InfoBarItem infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
			ChatUtils.getSendLocationJson(infoBarItem);
			finish();
			ActivityUtils.closeSpecial();
			break;
        case 5:
            SelectPosBean bean2 = new SelectPosBean();
			bean2.setX(item.m_fx);
			bean2.setY(item.m_fy);
			bean2.setName(item.m_strResultText);
			bean2.setPoiId(item.m_poiId);
			bean2.setPoiType(item.m_OrigPoitype);
			EventBus.getDefault().post(bean2);
            finish();
			ActivityUtils.closeSpecial();
            break;
        // Finishes this screen and closes special screens, then posts the converted item as an
        // EventBus event.
        case 8:
            finish();
            ActivityUtils.closeSpecial();
            EventBus.getDefault().post(PoiLogic.getInstance().searchResult2Inforbar(item, 0, ""));
            break;
			
		default:
			break;
		}
	}
	}
};

@Override
public void onClick(View v) {
	// Handles the back button, the house-number confirm button, the second-street row and the
	// local-name switch.
	int id = v.getId();
	if (id == R.id.btnBack) {
		finish();
	} else if (id == com.synoria.worldlist.R.id.finish_btn) {
		// Empty text is ignored. Otherwise the parsed number goes to checkHouseNum, as with the
		// keyboard action.
		if(!TextUtils.isEmpty(editHouseNum.getText())){
			checkHouseNum(Integer.parseInt(editHouseNum.getText().toString()));
		}
	} else if (id == com.synoria.worldlist.R.id.rl_search_second_street) {
		// Opens a new instance with showTag 2. Online, it keeps the online action and passes ids
		// and the title. Offline, it sets no action, so getIntentData takes the offline branch
		// with isSecondStreet true.
		Intent intentStreet = new Intent(this, SearchChildActivity.class);
		if(isOnline){
			intentStreet.setAction("search_online_child");
			intentStreet.putExtra("showTag", 2);
			intentStreet.putExtra("twoRoadId", twoRoadId);
			intentStreet.putExtra("searchName", passItem.getM_strResultText());
			intentStreet.putExtra("nAdminId", nAdminId);
		}else{
			intentStreet.putExtra("showTag", 2);
			intentStreet.putExtra("position", position);
			intentStreet.putExtra("SearchResultItem", passItem);
			intentStreet.putExtra("isSecondStreet", true);
		}
		startActivity(intentStreet);
	} else if (id == R.id.local_img) {
		// Flips the stored local-name setting and icon at once, then updates the CTopWnd
		// preference on zorroHandler and reloads. The online reload is posted back to mHandler
		// because initOnlineData touches the adapter and views.
		if(isOnline){
			if(SettingUtil.getInstance().getShowLocalNameState()){
				SettingUtil.getInstance().saveShowLocalNameState(false);
				localImg.setImageResource(R.drawable.icon_local_switch_off);
				CommonApplication.zorroHandler.post(new Runnable() {
					
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 0, false);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								initOnlineData();
							}
						});
					}
				});
			}else{
				SettingUtil.getInstance().saveShowLocalNameState(true);
				localImg.setImageResource(R.drawable.icon_local_switch_on);
				CommonApplication.zorroHandler.post(new Runnable() {
					
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 1, false);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								initOnlineData();
							}
						});
					}
				});
			}
			
		} else {
			// Same toggle for offline results. initData is called from the zorroHandler task and
			// queues its own task there, so the reload runs after setPrefValue.
			if (SettingUtil.getInstance().getShowLocalNameState()) {
				SettingUtil.getInstance().saveShowLocalNameState(false);
				localImg.setImageResource(R.drawable.icon_local_switch_off);
				CommonApplication.zorroHandler.post(new Runnable() {
	
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 0, false);
						initData();
					}
				});
			} else {
				SettingUtil.getInstance().saveShowLocalNameState(true);
				localImg.setImageResource(R.drawable.icon_local_switch_on);
				CommonApplication.zorroHandler.post(new Runnable() {
	
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 1, false);
						initData();
					}
				});
			}
		}
	}
}

/**
 * Applies results from zorroHandler tasks to the views. It is created without a Looper argument,
 * so its messages run on the looper of the thread that builds the activity.
 */
private Handler mHandler = new Handler(){
    @Override
public void handleMessage(Message msg) {
    	switch (msg.what) {
		case MSG_UPDATE_RESULT:
			// Each result array becomes a new list; null becomes an empty list, which shows the
			// no-result view.
			searchResultList = msg.obj == null ? new ArrayList<SearchResultItem>()
					: new ArrayList<SearchResultItem>(Arrays.asList((SearchResultItem[])msg.obj));
			if(searchResultList == null || searchResultList.size() == 0){
				mRefreshListView.setVisibility(View.GONE);
				noResultView.setVisibility(View.VISIBLE);
			}else {
				noResultView.setVisibility(View.GONE);
			}
			// If the plain list is already visible, results go there whatever their count.
			// Otherwise fewer than ten rows switch to the plain list, and ten or more stay in the
			// refresh list and seed loadResultList for paging. Example: 9 nearby rows show in the
			// plain list and never page.
			if(listView.getVisibility() == View.VISIBLE){
				mListViewAdapter.setData(searchResultList);
			}else{
				if(searchResultList.size() < 10){
					listView.setVisibility(View.VISIBLE);
					mRefreshListView.setVisibility(View.GONE);
					mListViewAdapter.setData(searchResultList);
				}else {
					listView.setVisibility(View.GONE);
					mRefreshAdapter.setData(searchResultList);
					loadResultList = searchResultList;
				}
			}
			msg.obj = null;
			DialogShowLogic.dimissDialog();
			break;
		case MSG_HOUSE_NUM:
			noResultView.setVisibility(View.GONE);
			// The range text is set as the hint, not the value, so the box stays empty until the
			// user types.
			editHouseNum.setHint((String)msg.obj);
			msg.obj = null;
			break;
		case CHECK_HOUSE_NUM:
			checkHouse((SearchResultItem) msg.obj);
			break;
		case SET_NEARBY_TITLE:
			nearbyTitle.setText((String)msg.obj);
			break;
		// Clears the loading guard and appends the new page to the refresh adapter.
		case LOAD_DATA:
			isLoadingMore = false;
			mRefreshAdapter.addData(loadResultList);
			mRefreshListView.onRefreshComplete();
			break;
			
		case NO_MORE_DATA:
			// Ends paging for good, switches the footer to no-more-data and shows a toast.
			isScrollBottom = true;
			addFooterView(getString(R.string.sNoMoreData));
			Toast.makeText(SearchChildActivity.this, R.string.sNoSearchResult, Toast.LENGTH_SHORT).show();
			mRefreshListView.onRefreshComplete();
			break;
		// Sent only by the nearby type search. It hides the refresh list and shows the no-result
		// view.
		case MSG_NO_RESULT:
			mRefreshListView.setVisibility(View.GONE);
			noResultView.setVisibility(View.VISIBLE);
			DialogShowLogic.dimissDialog();
			break;
			
        case 8:
            // Applies the switch visibility computed by the task posted in onCreate.
            localImg.setVisibility(isShowLocalButton?View.VISIBLE:View.GONE);
            break;
		default:
			break;
		}
    }
};

/**
 * Resolves the typed number with CTopWnd.InputHouseNum on zorroHandler. The result, which may be
 * null, goes to checkHouse through CHECK_HOUSE_NUM.
 */
private void checkHouseNum(final int houseNum){
	CommonApplication.zorroHandler.post(new Runnable() {
		
		@Override
		public void run() {
			SearchResultItem serachResult = CTopWnd.InputHouseNum(houseNum);
			mHandler.sendMessage(mHandler.obtainMessage(CHECK_HOUSE_NUM, serachResult));
		}
	});
}

/**
 * Dispatches a house number from typed input by currState, much like the item click, with these
 * differences: a null item does nothing, and there is no isClick guard. State 0 first cancels map
 * highlight and flags and always sends a one-item list. State 6 finishes this screen instead of
 * calling closeSpecial.
 */
private void checkHouse(SearchResultItem item) {
	if(item == null)
		return;
	switch (SynoriaApplication.currState) {
	case 0:
		if(ActivityUtils.isExist2Map()){
			ActivityUtils.clearMap2Map();
		}
		MapLogic.cancelHighLight();
		MapLogic.removeAllFlags();
		Intent intent = new Intent(SearchChildActivity.this, MapActivity.class);
		intent.setAction("search_result");
		List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();
		InfoBarItem infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
		infoBarList.add(infoBarItem);
		intent.putExtra("InfoBarItem", infoBarItem);
		intent.putExtra("InfoBarList", (Serializable) infoBarList);
		intent.putExtra("mode",MapActivity.SEARCH_MODE_VALUE);
		intent.putExtra("poiHighLight", 1);
		startActivity(intent);
       
		break;
	case 1:
		RouteBean bean = new RouteBean();
		bean.setX(item.m_fx);
		bean.setY(item.m_fy);
		bean.setName(item.m_strResultText);
		bean.setPoiId(item.m_poiId);
		bean.setStaticLat(item.getStaticLat());
		bean.setStaticLng(item.getStaticLng());
		bean.setStaticName(item.getStaticName());
		RouteLogic.getInstance().add(bean);
		closeSpecial();
		break;
		
	case 2:
		if(!Constant.isAllowAddToTrip(item.m_poiId, item.m_OrigPoitype)){
			Toast.makeText(this, R.string.sCanNotAddTrip, Toast.LENGTH_SHORT).show();
		}else{
			TripDetailBean tripdetailBean = new TripDetailBean();
			tripdetailBean.setName(item.m_strSimpleName);
			tripdetailBean.setPointx(item.m_fx);
			tripdetailBean.setPointy(item.m_fy);
			tripdetailBean.setM_PoiId(item.m_poiId);
			tripdetailBean.setM_OrigPoitype(item.m_OrigPoitype);
			tripdetailBean.setM_poiRecommendedType(item.m_poiRecommendedType);
			tripdetailBean.setM_poiSponsorType(item.m_poiSponsorType);
			tripdetailBean.setM_nPackageId(item.m_nPackageId);
			tripdetailBean.setM_sZipFullPath(item.m_sZipFullPath);
			tripdetailBean.setM_sOnlineRelativePath(item.onlinePhotoPath);
			tripdetailBean.setM_nPicId(item.m_lSmallPicId);
			tripdetailBean.setPoiAddress(item.m_strAddress);
			tripdetailBean.setM_sStaticName(item.getStaticName());
			tripdetailBean.setM_nStaticLat(item.staticLat);
			tripdetailBean.setM_nStaticLng(item.staticLng);
			TripLogic.getInstance().addTravel(tripdetailBean);
			closeSpecial();
		}
		break;
	case 3:
		if(!Constant.isAllowSetCommAddr(item.m_poiId, item.m_OrigPoitype)){
			Toast.makeText(this, R.string.sCanNotSetCommAddr, Toast.LENGTH_SHORT).show();
		}else{
			SynoriaApplication.currState = 0;
			CommUseAddrBean commUseAddrBean = new CommUseAddrBean();
			commUseAddrBean.setPointx(item.m_fx);
			commUseAddrBean.setPointy(item.m_fy);
			commUseAddrBean.setRecordTime(DateUtils.getCurrTime());
			commUseAddrBean.setsPlaceName(item.m_strAddress);
			commUseAddrBean.setM_PoiId(item.m_poiId);
			commUseAddrBean.setM_poiSponsorType(item.m_poiSponsorType);
			commUseAddrBean.setM_OrigPoitype(item.m_OrigPoitype);
			commUseAddrBean.setM_poiRecommendedType(item.m_poiRecommendedType);
			commUseAddrBean.setM_nPackageId(item.m_nPackageId);
			commUseAddrBean.setSimpleName(item.m_strSimpleName);
			commUseAddrBean.setM_nPackageId(item.m_nPackageId);
			commUseAddrBean.setM_nSmallPicId(item.m_lSmallPicId);
			commUseAddrBean.setM_sZipFullPath(item.m_sZipFullPath);
			commUseAddrBean.setM_nStaticLat(item.staticLat);
			commUseAddrBean.setM_nStaticLng(item.staticLng);
			commUseAddrBean.setM_sStaticName(item.staticName);
			commUseAddrBean.setOnlinePhotoPath(item.onlinePhotoPath);
			CommonUseAddrLogic.getInstance().add(commUseAddrBean);
			closeSpecial();
		}
		break;
		
	case 4:
		if(!Constant.isAllowOwnByUser(item.m_poiId, item.m_OrigPoitype)){
			Toast.makeText(this, R.string.sCanNotOwnByUser, Toast.LENGTH_SHORT).show();
		}else{
			OwnPlaceLogic.getInstance().notifyChange(PoiLogic.getInstance().searchResult2Inforbar(item, 0, ""));
			closeSpecial();
		}
		break;
	case 6:
		Tools.sendChangeMapCenterEvent( item.m_fx, item.m_fy, true);
		MapCenterLogic.getInstance().notifyChange(SearchLogic.getInstance().conve2Mpoint(item));
		finish();
		CTopWnd.SetPosition(item.m_fx, item.m_fy);
		break;
	case 10:
		EventBus.getDefault().post(new MPoint(item.m_fx, item.m_fy));
		closeSpecial();
		break;
	case 7:
		ChatUtils.getSendLocationJson(PoiLogic.getInstance().searchResult2Inforbar(item, 0, ""));
		finish();
		ActivityUtils.closeSpecial();
		break;
        case 8:
            finish();
            ActivityUtils.closeSpecial();
            InfoBarItem infoBarItem1 = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
            EventBus.getDefault().post(infoBarItem1);
            break;
        case 5:
            SelectPosBean bean1 = new SelectPosBean();
			bean1.setX(item.m_fx);
			bean1.setY(item.m_fy);
			bean1.setName(item.m_strResultText);
			bean1.setPoiId(item.m_poiId);
			bean1.setPoiType(item.m_OrigPoitype);
			EventBus.getDefault().post(bean1);
            finish();
			ActivityUtils.closeSpecial();
            break;
		default:
			break;
		}
}

/**
 * Finishes this screen when a posted SearchResultClickEvent has isFinish set; a null event is
 * ignored.
 */
@Subscribe
public void onEventMainThread(SearchResultClickEvent searchClick){
    if(searchClick != null){
        if(searchClick.isFinish()){
            finish();
        }
    }
}

@Override
protected void onDestroy() {
    super.onDestroy();
    // Matches the EventBus register call in onCreate.
    EventBus.getDefault().unregister(this);
}

@Override
public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
}
/**
 * Returns false, so the list still scrolls and handles taps after the keyboard is hidden.
 */
private View.OnTouchListener listviewTouchListener = new View.OnTouchListener(){

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	       Tools.hideKeyBoard(SearchChildActivity.this);
		return false;
	}
	
};


@Override
public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	mHandler.postDelayed(new Runnable() {
		@Override
		public void run() {
		}
	}, 1000);
}
}
