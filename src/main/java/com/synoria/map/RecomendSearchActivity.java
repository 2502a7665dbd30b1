/*
 * Runs a search screen for recommended places on an Android map: text typed into one EditText
 * feeds either a flat result list or a RecommendSearchFragment, and an empty box shows entries
 * built from the search history. Offline, the list comes from native CTopWnd searches posted to
 * the application's zorroHandler; online, it comes from an asynchronous universal search in
 * OnlineMapLogic. Native results return to the UI through mHandler messages, which also sequence
 * fragment creation after the map center and admin data are known. The fields searchMode and
 * jumpMode decide which path typing takes. filterBean is the filter state, shared with the
 * fragment, the filter, people and date screens (through activity results) and EventBus
 * filter-change events.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.db.FilterOperDb;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.adapters.CommonSearchAdapter;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterChangeBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.RecommendSearchFragment;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.GuidBaseInfo;
import com.dorlanor.bean.PoiBean;
import com.dorlanor.bean.UnivealSearchBean;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class RecomendSearchActivity extends BaseFragmentActivity implements OnClickListener {

	private View clearButton;//清除按钮
	private boolean bClickMap = false;
	/**
	 * Result rows for the flat list: onlineSearch swaps in a new list per request, while jniSearch
	 * clears and refills it in place.
	 */
	private List<RecommendPOIBean> searchList = new ArrayList<>();//搜索结果
	public String centerName;
	/**
	 * Mode the screen was opened with; clearing the box or emptying the text restores searchMode
	 * to it.
	 */
	private int jumpMode = 0;
	/**
	 * True when the network check in onCreate fails; picks native search and fragment loading over
	 * the online requests.
	 */
	private boolean isOfflineMap;
	private String searchKeyWord;
	private CommonSearchAdapter mAdapter;
	/**
	 * Categories from the intent; both the native search and the history query walk them in this
	 * order, so it sets the order of sections.
	 */
	private List<Integer> categoryList;//传过来的类型集合
	/**
	 * Modes 2, 3 and 4 send typing to the fragment, other values to the flat list; it is set from
	 * the intent, to 3 by showFragmentData and to 4 for online category 5.
	 */
	private int searchMode = 0;//搜索状态

	//type：0搜索 1属性搜索 2点击地图找类型 3按过滤条件搜索
	private View mClearButton;
	private View searchBtn;
	private EditText searchEditText;
	private View noResultView;
	private View progressBar;
	private ListView searchResultList;
	private TextView titleText;
	private List<RecommendPOIBean> favoriteList = new LinkedList<>();
	private View dataBaseLayout;
	private View searchResultLayout;
	private ListView dataBaseListView;
	private ImageView localImg;
	private boolean isShowLocalButton;
	/**
	 * Hides the keyboard once a finger drags more than 2 dp vertically from where it went down;
	 * returning false leaves scrolling and clicks to the list itself.
	 */
	private OnTouchListener listTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float y;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					y = event.getY();
					if(Math.abs(y - downY) > Tools.dp2Px(RecomendSearchActivity.this, 2.0f)){
						Tools.hideKeyBoard(searchEditText, RecomendSearchActivity.this);
					}
					break;
			}
			return false;
		}
	};
	private float downY;
	private TypedArray typedArray;
	private Context mContext;
	private View fragmentLayout;
	private int category;
	private String keyWord;
	private View filterLayout;
	/**
	 * Admin levels from the map center, read in initFragmentData; initFilterCondition selects the
	 * first one when any exist.
	 */
	private AdminInfo[] adminInfos;
	private int cityId;
	/**
	 * Admin, province and country ids, filled in onCreate from native calls or an online lookup
	 * and sent with each online search.
	 */
	private long adminId;
	private long provinceid;
	private long countryId;
	public MPoint mapCenterPoint;
	public MPoint mPoint;
	private RecommendSearchFragment recommendFragment;
	/**
	 * Filter state handed to the fragment and to the filter, people and date screens; it may be
	 * replaced whole by initFilterCondition or by a filter-page result.
	 */
	private FilterConditionBean filterBean;
	/**
	 * Request codes, so onActivityResult can tell the people picker, calendar and filter page
	 * results apart.
	 */
	private final int REQUEST_HOTEL_CODE = 1111;  // 房间人数 request
	private final int SET_DATE = 2222;            // 时间 request
	private final int FILTER_PAGE = 3333;
	private View datePeopleFilterView;            // 过滤item

	private TextView checkInTv, checkOutTv;       // 入住时间和退房时间
	private TextView adultTv,childTv;             // 成人child
	private PopupWindow sortPopWindow;
	private View sortBtn, mapBtn, filterBtn;
	private TextView popTv, discountTv, priceHighTv, priceLowTv, starTv, rankTv, nearbyTv, nameTv;
	/**
	 * Index of the current sort choice, 0 to 7, as read by getTextViewByPosition and sort; it
	 * starts at 0.
	 */
	private int preSortPosition;//user selested index
	public View halfTransparentView;
	/**
	 * Pixel offset (50 dp) from the bottom edge at which the sort popup is shown; set when the
	 * popup is first built.
	 */
	private int bottom;
	/**
	 * Message codes handled by mHandler.
	 */
	private final int LOCAL_IMG = 2;
	private final int LOCAL_BUTTON = 5;
	private final int CHANGE_LOCAL = 3;
	private final int INIT_DATA = 4;
	private final int SEARCH_DATA = 6;
	private final int GET_FAVORITE = 7;
	private final int SHOW_DATABASE_DATA = 8;
	/**
	 * Reused by onlineSearch for each new row and each section header while a response is
	 * unpacked.
	 */
	RecommendPOIBean mRecommendPOIBean;
	RecommendPOIBean mRecommendPOIBean1;

	/**
	 * Order matters: getIntentData must run before initCommomView, because the hint depends on
	 * searchMode and category, and initCommomView finds the EditText and list that
	 * initSearchFunction wires up.
	 */
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mContext = this;
		setContentView(R.layout.activity_recommend_search);
		typedArray = ThemeChangeLogic.getViewTyped(this);
		EventBus.getDefault().register(this);
		getIntentData();
		initCommomView();
		initSearchFunction();

		// Decided once here; later network changes do not switch paths for this screen.
		isOfflineMap = !Utils.isNetworkOK(mContext);
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the zorroHandler: gets admin ids and decides whether the filter bar
				// appears, then always queues SHOW_DATABASE_DATA.
				boolean bMapDownloaded = DownloadMapUtils.isMapDownloaded(CTopWnd.GetMapCenterPackageId());
				MPoint mPoint = CTopWnd.GetPosition();
				// With Tools.isPANfileExist() true, ids come from native calls, and the filter bar
				// is shown only when the map package at the center is not downloaded; otherwise
				// ids are fetched online for the current position.
				if(Tools.isPANfileExist()){
					adminId = JniMethods.GetAdminIdByMapCenter();
					provinceid = JniMethods.GetProvinceIdByMapCenter();
					countryId = JniMethods.GetCountryIdByMapCenter();
					if(!bMapDownloaded)
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								initShowMoreView();
							}
						});
				}else{
					Tools.getAdminId(mPoint.x, mPoint.y, new OnlineMapLogic.OnlineMapCallback() {
						@Override
						public void onSuccess(Object obj, boolean isJson) {
							Map<String, String> baseMap = (Map<String, String>)obj;
							String isSucess = baseMap.get("isSucess");
							// Ids arrive as strings in the result map and are parsed to numbers;
							// the filter bar is shown only after a successful lookup, and a
							// failure leaves ids at 0.
							if(isSucess.equals("true")){
								String adminLongid = baseMap.get("adminId");
								adminId = Integer.parseInt(adminLongid);
								String provinceLongid = baseMap.get("provinceId");
								provinceid = Integer.parseInt(provinceLongid);
								String countryId_ = baseMap.get("countryId");
								countryId = Integer.parseInt(countryId_);
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										initShowMoreView();
									}
								});
							}
						}

						@Override
						public void onFailure(Exception e, String msg) {

						}
					});
				}
				// Sent without waiting for the online admin lookup, so on that path the history
				// view may appear before the ids are known.
				mHandler.sendEmptyMessage(SHOW_DATABASE_DATA);
			}
		});
	}
	/**
	 * Wires the EditText: keyboard pop-up, the text watcher that routes each change, and the Enter
	 * key; it also looks up the views that the watcher uses.
	 */
	private void initSearchFunction(){
		// Shows the soft keyboard once, 500 ms after setup, then cancels the timer so the task
		// does not repeat.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				final InputMethodManager inputManager = (InputMethodManager) searchEditText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(searchEditText, 0);
				timer.cancel();
			}
		};
		timer.schedule(task, 500);

		searchEditText.setFocusable(true);
		searchEditText.setFocusableInTouchMode(true);
		searchEditText.requestFocus();
		searchEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// In mode 3 this step is skipped, so the search button and layouts stay as the
				// fragment path left them.
				if (searchMode != 3) {
					int length = s.length();
					if (length != 0) {
						searchBtn.setVisibility(View.GONE);
					} else {
						noResultView.setVisibility(View.GONE);
						dataBaseLayout.setVisibility(View.VISIBLE);
						searchResultLayout.setVisibility(View.GONE);
						searchBtn.setVisibility(View.VISIBLE);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Empty text drops any queued native search and returns to the history view and
				// the opening mode.
				if (TextUtils.isEmpty(s.toString())) {
					searchMode = jumpMode;
					CommonApplication.zorroHandler.removeCallbacks(jniSearch);
					mClearButton.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					fragmentLayout.setVisibility(View.GONE);
					searchResultLayout.setVisibility(View.GONE);
					dataBaseLayout.setVisibility(View.VISIBLE);
				} else {
					keyWord = s.toString();
					// Modes 2, 3 and 4 go to the fragment; any other mode shows the progress view
					// and searches into the flat list.
					if(searchMode != 3 && searchMode != 2 && searchMode != 4){
						mClearButton.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						dataBaseLayout.setVisibility(View.GONE);
						searchResultLayout.setVisibility(View.VISIBLE);
						if (isOfflineMap)
							search(s.toString());
						else
							onlineSearch(s.toString());
					}else{
						mClearButton.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						fragmentLayout.setVisibility(View.VISIBLE);
						searchResultLayout.setVisibility(View.GONE);
						dataBaseLayout.setVisibility(View.GONE);
						// First non-empty text creates the fragment: offline through
						// initFragmentData, which gathers center data before adding it, online
						// directly through addFragment.
						if (recommendFragment == null){
							if(isOfflineMap)
								initFragmentData();
							else
								addFragment();
						}else{
							// Online categories 8, 5, 3, 4 and 6 reset the fragment keyword and
							// call their own loader; offline, or any other category, uses
							// initData.
							if(!isOfflineMap && category == 8)
							{
								recommendFragment.setNewKeayWord();
								recommendFragment.initViatorTripOnlineData(keyWord,category,false);
							}
							else if(!isOfflineMap && category == 5)
							{
								recommendFragment.setNewKeayWord();
								recommendFragment.initAttractionOnlineData(keyWord,category,false);
							}
							else if(!isOfflineMap && category == 3)
							{
								recommendFragment.setNewKeayWord();
								recommendFragment.initHotelOnlineData(keyWord,category,false);
							}
							else if(!isOfflineMap && category == 4)
							{
								recommendFragment.setNewKeayWord();
								recommendFragment.initRestaurantOnlineData(keyWord,category,false);
							}
							else if(!isOfflineMap && category == 6)
							{
								recommendFragment.setNewKeayWord();
								recommendFragment.initShoppingOnlineData(keyWord,category,false);
							}
							else {
								recommendFragment.initData(keyWord,category,false);
							}
						}
					}
				}
			}
		});
		// Enter on key-up only hides the keyboard and consumes the event; no search is started,
		// since searching follows text changes.
		searchEditText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						if (event.getAction() == KeyEvent.ACTION_UP) {
							Tools.hideKeyBoard(searchEditText, RecomendSearchActivity.this);
							return true;
						}
						return false;
				}
				return false;
			}
		});

		// These views are first found here, after the watcher is attached, so no text change may
		// reach the watcher before this point.
		noResultView = findViewById(R.id.no_result_view);
		progressBar = findViewById(R.id.progress_img);

		mClearButton = findViewById(R.id.ivclearbutton);
		mClearButton.setOnClickListener(this);

		// Replaces the searchBtn found in initCommomView; the text watcher hides and shows this
		// view.
		searchBtn = findViewById(R.id.left_image);

		// The adapter starts with the current searchList; later results reach it through setData
		// or notifiData.
		mAdapter = new CommonSearchAdapter(this, searchList);
		searchResultList.setAdapter(mAdapter);
	}

	/**
	 * Called when the fragment finishes loading: ends the progress state and brings back the clear
	 * button.
	 */
	public void fragmentSearchFinish(){//fragment search finished
		mClearButton.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Finds the shared views and sets the hint from searchMode and category, which must already be
	 * read from the intent.
	 */
	private void initCommomView(){
		findViewById(R.id.btnBack).setOnClickListener(this);
		// Same view id as mClearButton, which initSearchFunction sets later; both fields refer to
		// the one clear control.
		clearButton = findViewById(R.id.ivclearbutton);
		clearButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		searchResultLayout = findViewById(R.id.search_result_layout);
		dataBaseLayout = findViewById(R.id.database_layout);
		fragmentLayout = findViewById(R.id.fragment_layout);

		halfTransparentView = findViewById(R.id.viewId);

		searchBtn = findViewById(com.synoria.worldlist.R.id.image_search);
		findViewById(R.id.search_text_layout).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.search_textview);
		searchEditText = (EditText)findViewById(R.id.search_edit);
		// Mode 1 has its own hint; otherwise category 3, 4, 6, 5, 8 and 1 each pick a hint string,
		// and other values keep the layout default.
		if (searchMode == 1)
			searchEditText.setHint(getString(R.string.sBookingAPPSearchTip));
		else {
			switch (category) {
				case 3:
					searchEditText.setHint(getString(R.string.sHotelSearchTip));
					break;
				case 4:
					searchEditText.setHint(getString(R.string.sRestaurantSearchTip));
					break;
				case 6:
					searchEditText.setHint(getString(R.string.sShopSearchTip));
					break;
				case 5:
					searchEditText.setHint(getString(R.string.sAttractionSearchTip));
					break;
				case 8:
					searchEditText.setHint(getString(R.string.sTripSearchTip));
					break;
				case 1:
					searchEditText.setHint(getString(R.string.sTravelBookSearchTip));
					break;
			}
		}
		titleText.setVisibility(View.GONE);
		searchEditText.setVisibility(View.VISIBLE);
		searchResultList = (ListView)findViewById(R.id.mList);
		searchResultList.setOnTouchListener(listTouchListener);

		// Toggles the stored local-name setting, swaps the icon at once, then pushes the new value
		// to the native side on the zorroHandler; CHANGE_LOCAL reloads the fragment afterwards.
		localImg = (ImageView)findViewById(R.id.local_img);
		localImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SettingUtil.getInstance().getShowLocalNameState()) {
					SettingUtil.getInstance().saveShowLocalNameState(false);
					localImg.setImageResource(R.drawable.icon_local_switch_off);
					CommonApplication.zorroHandler.post(new Runnable() {

						@Override
						public void run() {
							CTopWnd.setPrefValue(4, 0, false);
							mHandler.sendEmptyMessage(CHANGE_LOCAL);
						}
					});
				}else{
					SettingUtil.getInstance().saveShowLocalNameState(true);
					localImg.setImageResource(R.drawable.icon_local_switch_on);
					CommonApplication.zorroHandler.post(new Runnable() {

						@Override
						public void run() {
							CTopWnd.setPrefValue(4, 1, false);
							mHandler.sendEmptyMessage(CHANGE_LOCAL);
						}
					});
				}
			}
		});
	}
	/**
	 * Shows the filter, sort and map bar and puts keyWord back into the box; setText here also
	 * fires the text watcher, which may start a search.
	 */
	private void initShowMoreView() {
		filterLayout = findViewById(R.id.filterLayout);
		if (!TextUtils.isEmpty(keyWord)) {
			titleText.setText(keyWord);
			searchEditText.setText(keyWord);
			clearButton.setVisibility(View.VISIBLE);
			searchEditText.setSelection(keyWord.length());
		}

		filterLayout.setVisibility(View.VISIBLE);
		filterBtn = findViewById(R.id.layout_filter);
		sortBtn = findViewById(R.id.layout_sort);
		mapBtn = findViewById(R.id.layout_map);

		filterBtn.setOnClickListener(this);
		sortBtn.setOnClickListener(this);
		mapBtn.setOnClickListener(this);
	}
	/**
	 * Online search for the flat list; only modes other than 2 and 3 send a request, and empty
	 * text sends nothing.
	 */
	private void onlineSearch(String content){
		if(content.length() == 0) return;
		if(searchMode == 2) {
		}else if(searchMode == 3) {
		}else{
			searchKeyWord = content;
			// Each call makes a fresh list and makes it searchList, so the callback can tell
			// whether a newer search has started.
			final List<RecommendPOIBean> resultList = new ArrayList<RecommendPOIBean>();
			searchList = resultList;
			SettingUtil.getInstance().getLanguage();
			OnlineMapLogic.getInstance().asyncUniveralsearchBooking(searchKeyWord, adminId, provinceid, countryId, 0, 3, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
				@Override
				public void onSuccess(Object obj, boolean isJson) {
					Debuglog.i("在线搜索", "在线搜索成功"+obj);
					// Stale response check: if "ab" was sent and then "abc", searchList is the
					// "abc" list by the time the "ab" reply arrives, so that reply is dropped.
					if (resultList != searchList) return;
					BasePoiSearcBean basePoi = (BasePoiSearcBean)obj;
					MPoint pos = CTopWnd.GetPosition();
					// Each non-empty group adds a header row (view type 1) tagged with a type, 3
					// here, followed by item rows (view type 0) with name, coordinates and
					// distance.
					if(((UnivealSearchBean)basePoi.getObj()).getLhotel() != null && ((UnivealSearchBean)basePoi.getObj()).getLhotel().size() > 0) {
						mRecommendPOIBean1 = new RecommendPOIBean();
						mRecommendPOIBean1.setViewType(1);
						mRecommendPOIBean1.setM_OrigPoitype(3);
						searchList.add(mRecommendPOIBean1);
						for (int i = 0; i < ((UnivealSearchBean)basePoi.getObj()).getLhotel().size(); i++) {
							mRecommendPOIBean = new RecommendPOIBean();
							mRecommendPOIBean.setViewType(0);
							PoiBean poiBean = ((UnivealSearchBean<GuidBaseInfo>)basePoi.getObj()).getLhotel().get(i);
							Map<String, String> mNameMapList = new ArrayMap<>();
							mRecommendPOIBean.setM_strTitle(poiBean.getNameZH());
							mRecommendPOIBean.setM_fPtX(poiBean.getX());
							mRecommendPOIBean.setM_fPtY(poiBean.getY());
							mRecommendPOIBean1.setM_OrigPoitype(3);
							mRecommendPOIBean.isOnlineInfo = true;
							// Guide entries attach to a place when their linked POI id equals the
							// place id; a later match overwrites the fields from an earlier one.
							if(((UnivealSearchBean)basePoi.getObj()).getLhotelguide() != null) {
								for (int j = 0; j < ((UnivealSearchBean) basePoi.getObj()).getLhotelguide().size(); j++) {
									if (((UnivealSearchBean<GuidBaseInfo>) basePoi.getObj()).getLhotelguide().get(j).getLinkPoiId() == poiBean.getId()) {
										mRecommendPOIBean.setM_strSummary(((UnivealSearchBean<GuidBaseInfo>) basePoi.getObj()).getLhotelguide().get(j).getSummary());
										mRecommendPOIBean.setM_nLikeNumber(((UnivealSearchBean<GuidBaseInfo>) basePoi.getObj()).getLhotelguide().get(j).getLike());
										mRecommendPOIBean.setM_nReviewNumber(((UnivealSearchBean<GuidBaseInfo>) basePoi.getObj()).getLhotelguide().get(j).getReviewNumber());
										mRecommendPOIBean.setM_nReadNumber(((UnivealSearchBean<GuidBaseInfo>) basePoi.getObj()).getLhotelguide().get(j).getReadNumber());
										// A picture URL is built only when a photo path exists and
										// the main photo number is positive.
										if(((UnivealSearchBean<GuidBaseInfo>) basePoi.getObj()).getLhotelguide().get(j).getPhotoPath() != null && ((UnivealSearchBean<GuidBaseInfo>) basePoi.getObj()).getLhotelguide().get(j).getMainPhoto()>0)
										{
											String strUrl = Tools.getOnlinePicUrl(((UnivealSearchBean<GuidBaseInfo>) basePoi.getObj()).getLhotelguide().get(j).getPhotoPath(), ((UnivealSearchBean<GuidBaseInfo>) basePoi.getObj()).getLhotelguide().get(j).getMainPhoto() + "", true);
											mRecommendPOIBean.setOnLineUri(strUrl);
										}
									}
								}
							}
							// Distance is measured from the position read once at the start of
							// this callback, not from the search center.
							String strDis = SearchLogic.getInstance().getDis(poiBean.getX(), poiBean.getY(), pos.x, pos.y);
							mRecommendPOIBean.setDistanceStr(strDis);
							searchList.add(mRecommendPOIBean);
						}
						// The adapter is refreshed after each group, so a reply with hotels and
						// trips refreshes it twice.
						mAdapter.setData(searchList);
					}

					// Second group: a header tagged 5, with guide data joined by linked POI id as
					// above, but no picture URL.
					if(((UnivealSearchBean)basePoi.getObj()).getlVisit() != null && ((UnivealSearchBean)basePoi.getObj()).getlVisit().size() > 0) {
						mRecommendPOIBean1 = new RecommendPOIBean();
						mRecommendPOIBean1.setViewType(1);
						mRecommendPOIBean1.setM_OrigPoitype(5);
						searchList.add(mRecommendPOIBean1);
						for (int i = 0; i < ((UnivealSearchBean)basePoi.getObj()).getlVisit().size(); i++) {
							mRecommendPOIBean = new RecommendPOIBean();
							PoiBean poiBean = ((UnivealSearchBean<GuidBaseInfo>)basePoi.getObj()).getlVisit().get(i);
							mRecommendPOIBean.setViewType(0);
							Map<String, String> mNameMapList = new ArrayMap<>();
							mRecommendPOIBean.setM_strTitle(poiBean.getNameZH());
							mRecommendPOIBean.setM_fPtX(poiBean.getX());
							mRecommendPOIBean.setM_fPtY(poiBean.getY());
							mRecommendPOIBean.isOnlineInfo = true;
							if(((UnivealSearchBean)basePoi.getObj()).getlVguide() != null) {
								for (int j = 0; j < ((UnivealSearchBean) basePoi.getObj()).getlVguide().size(); j++) {
									GuidBaseInfo guideBasekHotelInfo = ((UnivealSearchBean<GuidBaseInfo>) basePoi.getObj()).getlVguide().get(j);
									if (guideBasekHotelInfo.getLinkPoiId() == poiBean.getId()) {
										mRecommendPOIBean.setM_strSummary(((UnivealSearchBean<GuidBaseInfo>) basePoi.getObj()).getlVguide().get(j).getSummary());
										mRecommendPOIBean.setM_nLikeNumber(((UnivealSearchBean<GuidBaseInfo>) basePoi.getObj()).getlVguide().get(j).getLike());
										mRecommendPOIBean.setM_nReviewNumber(((UnivealSearchBean<GuidBaseInfo>) basePoi.getObj()).getlVguide().get(j).getReviewNumber());
										mRecommendPOIBean.setM_nReadNumber(((UnivealSearchBean<GuidBaseInfo>) basePoi.getObj()).getlVguide().get(j).getReadNumber());
									}
								}
							}
							String strDis = SearchLogic.getInstance().getDis(poiBean.getX(), poiBean.getY(), pos.x, pos.y);
							mRecommendPOIBean.setDistanceStr(strDis);
							searchList.add(mRecommendPOIBean);
						}
						mAdapter.setData(searchList);
					}

					// Third group: a header tagged 8; trip items carry summary and counts
					// themselves, so no guide join is done.
					if(((UnivealSearchBean)basePoi.getObj()).getLtrip() != null && ((UnivealSearchBean)basePoi.getObj()).getLtrip().size() > 0) {
						mRecommendPOIBean1 = new RecommendPOIBean();
						mRecommendPOIBean1.setViewType(1);
						mRecommendPOIBean1.setM_OrigPoitype(8);
						searchList.add(mRecommendPOIBean1);
						for(int j = 0;j < ((UnivealSearchBean)basePoi.getObj()).getLtrip().size();j++)
						{
							mRecommendPOIBean = new RecommendPOIBean();
							Map<String, String> mNameMapList = new ArrayMap<>();
							mRecommendPOIBean.setViewType(0);
							mRecommendPOIBean.setM_strTitle(((UnivealSearchBean<GuidBaseInfo>)basePoi.getObj()).getLtrip().get(j).getNameZH());
							mRecommendPOIBean.setM_fPtX(((UnivealSearchBean<GuidBaseInfo>)basePoi.getObj()).getLtrip().get(j).getX());
							mRecommendPOIBean.setM_fPtY(((UnivealSearchBean<GuidBaseInfo>)basePoi.getObj()).getLtrip().get(j).getY());
							mRecommendPOIBean.isOnlineInfo = true;
							mRecommendPOIBean.setM_strSummary(((UnivealSearchBean<GuidBaseInfo>)basePoi.getObj()).getLtrip().get(j).getSummary());
							mRecommendPOIBean.setM_nLikeNumber(((UnivealSearchBean<GuidBaseInfo>)basePoi.getObj()).getLtrip().get(j).getLike());
							mRecommendPOIBean.setM_nReviewNumber(((UnivealSearchBean<GuidBaseInfo>)basePoi.getObj()).getLtrip().get(j).getReviewNumber());
							mRecommendPOIBean.setM_nReadNumber(((UnivealSearchBean<GuidBaseInfo>)basePoi.getObj()).getLtrip().get(j).getReadNumber());
							String strDis = SearchLogic.getInstance().getDis(((UnivealSearchBean<GuidBaseInfo>)basePoi.getObj()).getLtrip().get(j).getX(), ((UnivealSearchBean<GuidBaseInfo>)basePoi.getObj()).getLtrip().get(j).getY(), pos.x, pos.y);
							mRecommendPOIBean.setDistanceStr(strDis);
							searchList.add(mRecommendPOIBean);
						}
						mAdapter.setData(searchList);
					}

					// Ends the progress state only; the result layout stays as afterTextChanged
					// set it, and no SEARCH_DATA message is sent on this path.
					progressBar.setVisibility(View.GONE);
				}

				// On failure the rows already in the list stay; only the progress view is hidden.
				@Override
				public void onFailure(Exception e, String msg) {
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}
	/**
	 * Builds the history list shown when the box is empty; runs from mHandler, so the database
	 * read below happens on that thread.
	 */
	private void showDataBaseData(){
		dataBaseListView = (ListView)findViewById(R.id.database_listview);
		dataBaseListView.setOnTouchListener(listTouchListener);

		// Records are gathered per category in categoryList order; with a null or empty list
		// nothing is read and an empty result is shown.
		final List<AdressHistoryRecordBean> mHistoryList = new ArrayList<AdressHistoryRecordBean>();
		if(categoryList != null && categoryList.size() > 0)
		{
			for(int j = 0;j < categoryList.size();j++)
			{
				int category = categoryList.get(j);
				List<AdressHistoryRecordBean> list = OperSDDb.getInstance().getHistoryRecordsByType(category);
				if (list != null)
					mHistoryList.addAll(list);
			}
		}
		// Native lookups run on the zorroHandler: each record's coordinates and name are matched
		// to a POI id, then all ids are resolved in one call.
		CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Integer> po = new LinkedList<Integer>();
                for (int i = 0; i < mHistoryList.size(); i++) {
                    AdressHistoryRecordBean re = mHistoryList.get(i);
                    StaticPOIInfo pp = new StaticPOIInfo();
                    pp.m_nStaticLat = re.getM_nStaticLat();
                    pp.m_nStaticLng = re.getM_nStaticLng();
                    pp.m_sStaticName = re.getM_sStaticName();
                    // A returned id of 0 means no match, and that record is left out.
                    int PoiId = CTopWnd.GetPoiIDByStaticInfo(pp);
                    if (PoiId != 0)
                        po.add(PoiId);
                }
                long[] ids = new long[po.size()];
                for(int k=0;k < po.size();k++)
                {
                    ids[k] = po.get(k);
                }
                RecommendPOIBean[] searchClickResult = CTopWnd.GetRecommendInfoByPoiIds(ids);

                // A null result leaves favoriteList as it was; GET_FAVORITE is sent either way so
                // the history view is shown.
                if (searchClickResult != null) {
                    java.util.List<RecommendPOIBean> searchClickList = Arrays.asList(searchClickResult);
                    favoriteList.clear();
                    favoriteList.addAll(searchClickList);
                }
                Message msg = mHandler.obtainMessage();
                msg.what=GET_FAVORITE;
                mHandler.sendMessage(msg);
            }
        });
	}
	/**
	 * Reads the launch extras; jumpMode keeps the starting mode for later resets.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		categoryList  = (List<Integer>)intent.getSerializableExtra("categoryList");
		searchMode = intent.getIntExtra("searchMode", 0);
		jumpMode = searchMode;
		keyWord = intent.getStringExtra("keyWord");
		category = intent.getIntExtra("category", 0);
		mPoint = (MPoint) intent.getSerializableExtra("point");

		// mPoint ends up as the filter's point when a filter extra is present, and the current
		// position otherwise.
		filterBean = (FilterConditionBean) intent.getSerializableExtra("filter");
		if(filterBean != null)
			mPoint = filterBean.getmPoint();
		else
			mPoint = CTopWnd.GetPosition();
	}

	/**
	 * Switches to the fragment path for a category: mode 3, filter bar shown, and the people and
	 * date bar only for category 3 once it exists.
	 */
	public void showFragmentData(final int category) {
		searchMode=3;
		searchResultLayout.setVisibility(View.GONE);
		dataBaseLayout.setVisibility(View.GONE);
		fragmentLayout.setVisibility(View.VISIBLE);
		initShowMoreView();
		this.category = category;

		if(datePeopleFilterView != null) {
			if (category == 3) {
				datePeopleFilterView.setVisibility(View.VISIBLE);
			} else {
				datePeopleFilterView.setVisibility(View.GONE);
			}
		}

		// Without a fragment, one is created through initFragmentData; otherwise the current text
		// is reloaded with the offline or online loader.
		if (recommendFragment == null) {
			initFragmentData();
		}else if(isOfflineMap){
			recommendFragment.initData(searchEditText.getText().toString(),category,false);
		}else{
			recommendFragment.initOnlineData(searchEditText.getText().toString(),category,false);
		}
	}

	/**
	 * Creates the fragment and replaces fragment_container with it; for category 3 the filter bean
	 * and people and date bar are built first so the bundle carries the filled bean.
	 */
	private void addFragment() {
		// cityId is whatever initFragmentData last stored, or 0 if it has not run, as on the
		// online path.
		if (category == 3){
			initFilterCondition(cityId);
			initDatePeopleView();
		}

		fragmentLayout.setVisibility(View.VISIBLE);
		dataBaseLayout.setVisibility(View.GONE);
		searchResultLayout.setVisibility(View.GONE);
		recommendFragment = new RecommendSearchFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("category", category);
		// The fragment gets isOnline as 0 or 1 instead of a boolean.
		if(isOfflineMap)
			bundle.putInt("isOnline", 0);
		else
			bundle.putInt("isOnline", 1);
		bundle.putString("keyWord", keyWord);
		bundle.putSerializable("filterBean", filterBean);
		recommendFragment.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Each call replaces the fragment with a new instance; the field always points at the
		// newest one.
		transaction.replace(R.id.fragment_container, recommendFragment);
		transaction.commit();
	}

	/**
	 * Applies an outside filter change to hotels only; it needs filterBean set, reads the stored
	 * record for the event's city, and reloads with the changed flag when rooms or dates differ.
	 * Objects.equals needs API 19, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	@Subscribe
	public void onEventMainThread(FilterChangeBean filterChangeBean) {
		if(category != 3)
			return;
		final DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(filterChangeBean.cityId, 2);
		if(dbFilterBean != null)
		{
			// Room groups compare as strings and null is allowed; a change also copies the adult
			// and child counts.
			if (!Objects.equals(dbFilterBean.getRoomGroup(), filterBean.getRoomGroup())) {
				filterBean.setRoomGroup(dbFilterBean.getRoomGroup());
				filterBean.setHotelPeopleChanged(true);
				filterBean.setAdultCount(dbFilterBean.getAdultCount());
				filterBean.setChildCount(dbFilterBean.getChildCount());
				if(recommendFragment != null)
					recommendFragment.initData(keyWord,category,true);
			}else{
				filterBean.setHotelPeopleChanged(false);
			}
			// Dates are long millisecond values compared directly; if both rooms and dates
			// changed, initData runs twice.
			if (filterBean.getCheckIn() != dbFilterBean.getCheckIn() || filterBean.getCheckOut() != dbFilterBean.getCheckOut()) {
				filterBean.setCheckIn(dbFilterBean.getCheckIn());
				filterBean.setCheckOut(dbFilterBean.getCheckOut());
				filterBean.setHotelDateChanged(true);
				if(recommendFragment != null)
					recommendFragment.initData(keyWord,category,true);
			}else{
				filterBean.setHotelDateChanged(false);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// bClickMap is set by the map button and cleared here, so only the first resume after a
		// map visit re-reads the position and asks for nearby sort. sort() runs again
		// only if another order was picked in between.
		if (bClickMap) {
			bClickMap = false;
			mPoint = CTopWnd.GetPosition();
			setCurrSortType(com.synoria.worldlist.R.id.ll_nearby);
		}
	}
	/**
	 * Gets the center data on the zorroHandler before any fragment exists: search center, admin,
	 * center name, cityId, admin levels and whether the local button shows.
	 */
	public void initFragmentData() {
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				mPoint = CTopWnd.GetPosition();
				mapCenterPoint = mPoint;
				CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
				CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
				centerName = CTopWnd.GetSearchCenterName();
				cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
				adminInfos = CTopWnd.GetAdminLevels();
				isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
				// Messages are handled in order, so the local button is set before INIT_DATA calls
				// addFragment, and cityId and adminInfos are ready when addFragment reads them.
				mHandler.sendEmptyMessage(LOCAL_BUTTON);
				mHandler.sendEmptyMessage(INIT_DATA);
			}
		});
	}

	/**
	 * Fills the people and date bar from filterBean, which must be non-null; results from the two
	 * pickers arrive in onActivityResult.
	 */
	public void initDatePeopleView() {
		datePeopleFilterView = findViewById(R.id.date_people_filter);
		datePeopleFilterView.setVisibility(View.VISIBLE);
		checkInTv = (TextView) datePeopleFilterView.findViewById(R.id.show_pre_date);
		checkOutTv = (TextView) datePeopleFilterView.findViewById(R.id.show_lat_date);
		checkInTv.setText(DateUtils.getHotelFilterStr(filterBean.getCheckIn()));
		checkOutTv.setText(DateUtils.getHotelFilterStr(filterBean.getCheckOut()));

		adultTv = (TextView) datePeopleFilterView.findViewById(R.id.txt_show_adultes_count);
		childTv = (TextView) datePeopleFilterView.findViewById(R.id.txt_show_child_count);
		int childCount = filterBean.getChildCount();
		int adultCount = filterBean.getAdultCount();
		if(childCount > 1)
			childTv.setText(childCount + "");
		else
			childTv.setText(childCount + "");
		if(adultCount > 1)
			adultTv.setText(adultCount + "");
		else
			adultTv.setText(adultCount + "");

		// The people picker receives the rooms as a list rebuilt from the room-group string.
		datePeopleFilterView.findViewById(R.id.layout_filter_people).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HotelPeopleSetActivity.class);
				String rooms = filterBean.getRoomGroup();
				intent.putExtra("list", (Serializable) Tools.getPeoleListByRooms(rooms));
				startActivityForResult(intent, REQUEST_HOTEL_CODE);
			}
		});
		// The calendar is opened with the current check-in and check-out as its first and last
		// dates.
		datePeopleFilterView.findViewById(R.id.layout_filter_date).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CalendarActivity.class);
				Bundle bundle = new Bundle();
				Date dateIn = new Date(filterBean.getCheckIn());
				Date dateOut = new Date(filterBean.getCheckOut());
				bundle.putSerializable("firstdate", dateIn);
				bundle.putSerializable("lastdate", dateOut);
				intent.putExtras(bundle);
				startActivityForResult(intent, SET_DATE);
			}
		});
	}
	/**
	 * Builds a new filterBean for a city from the stored record, creating and inserting a default
	 * record when none exists.
	 */
	public void initFilterCondition(int cityId){
		FilterConditionBean filterConditionBean = new FilterConditionBean();
		DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 2);
		// Default stay: check-in tomorrow, check-out the day after, 2 adults; opened on the 10th,
		// that gives the 11th and the 12th, kept as millisecond timestamps.
		if(dbFilterBean == null)
		{
			dbFilterBean = new DBFilterBean();
			Date today = new Date();
			Calendar preCal = new GregorianCalendar();
			preCal.setTime(today);
			preCal.add(Calendar.DATE, 1);
			Date din = preCal.getTime();
			dbFilterBean.setCheckIn(din.getTime());
			preCal.add(Calendar.DATE, 1);
			Date dOut = preCal.getTime();
			dbFilterBean.setCheckOut(dOut.getTime());
			dbFilterBean.setAdultCount(2);
			FilterOperDb.getInstance().insert(dbFilterBean);
		}
		// Max price is 2000 for currency 0 and 300 for 1 to 3; any other value keeps the bean's
		// own default.
		switch (SettingUtil.getInstance().getCurrency())
		{
			case 0:
				filterConditionBean.setMaxPrice(2000);
				break;
			case 1:
			case 2:
			case 3:
				filterConditionBean.setMaxPrice(300);
				break;
		}
		filterConditionBean.setDbFilterBean(dbFilterBean);
		filterConditionBean.setCityId(cityId);
		// Replaces any filter passed in the intent; the point and, when present, the first admin
		// level are copied in.
		filterBean = filterConditionBean;
		filterBean.setmPoint(mPoint);
		if(adminInfos != null && adminInfos.length > 0)
		{
			filterBean.setAdminInfos(adminInfos);
			filterBean.setSelectAdmin(adminInfos[0]);
		}
	}

	/**
	 * Created with the default constructor during activity construction, so messages are handled
	 * on the main thread and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Sent after the local-name toggle reaches the native side; the fragment reloads
				// so names show in the new form.
				case CHANGE_LOCAL:
					if (recommendFragment != null) {
						recommendFragment.initData(keyWord, category, false);
					}
					break;
				case LOCAL_IMG:
					if (isShowLocalButton) {
						localImg.setVisibility(View.VISIBLE);
						if (SettingUtil.getInstance().getShowLocalNameState()) {
							localImg.setImageResource(R.drawable.icon_local_switch_on);
						} else {
							localImg.setImageResource(R.drawable.icon_local_switch_off);
						}
					} else {
						localImg.setVisibility(View.GONE);
					}
					break;
				// Same display logic as LOCAL_IMG, but when the button is hidden it looks localImg
				// up again before hiding it.
				case LOCAL_BUTTON:
					if (isShowLocalButton) {
						localImg.setVisibility(View.VISIBLE);
						if (SettingUtil.getInstance().getShowLocalNameState()) {
							localImg.setImageResource(R.drawable.icon_local_switch_on);
						} else {
							localImg.setImageResource(R.drawable.icon_local_switch_off);
						}
					} else {
						localImg = (ImageView) findViewById(R.id.local_img);
						localImg.setVisibility(View.GONE);
					}
					break;
				// Posted by initFragmentData once center data is ready.
				case INIT_DATA:
					addFragment();
					break;
				// Native results are used only when their keyword equals the current
				// searchKeyWord; an older search's message is ignored, as in onlineSearch.
				case SEARCH_DATA:
					if (TextUtils.equals(msg.obj.toString(), searchKeyWord)) {
						progressBar.setVisibility(View.GONE);
						if(searchList != null && searchList.size() != 0) {
							noResultView.setVisibility(View.GONE);
							dataBaseLayout.setVisibility(View.GONE);
							mClearButton.setVisibility(View.VISIBLE);
							searchResultLayout.setVisibility(View.VISIBLE);
						}else{
							mClearButton.setVisibility(View.VISIBLE);
							noResultView.setVisibility(View.VISIBLE);
							searchResultLayout.setVisibility(View.GONE);
						}
						mAdapter.notifiData(searchKeyWord);
					}
					break;
				// Gives the history list a new adapter over favoriteList and shows the history
				// layout in place of the others.
				case GET_FAVORITE:
					if(favoriteList != null && favoriteList.size() >= 0)
					{
						dataBaseLayout.setVisibility(View.VISIBLE);
						CommonSearchAdapter mAdapter = new CommonSearchAdapter(mContext, favoriteList);
						dataBaseListView.setAdapter(mAdapter);
					}
					fragmentLayout.setVisibility(View.GONE);
					dataBaseLayout.setVisibility(View.VISIBLE);
					searchResultLayout.setVisibility(View.GONE);
					break;
				// Offline, mode 1 shows history, and mode 2 also shows the filter bar first;
				// online, category 5 switches to mode 4, so typing goes to the fragment.
				case SHOW_DATABASE_DATA:
					if(isOfflineMap){
						if(searchMode == 1){
							showDataBaseData();
						}else if(searchMode == 2){
							initShowMoreView();
							searchResultLayout.setVisibility(View.GONE);
							showDataBaseData();
						}
					}else{
						if(category == 5)
							searchMode=4;
					}
					break;
			}
		}
	};

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			// Resets to the opening mode and clears the fragment; setText("") then runs the
			// watcher's empty-text path.
			case R.id.ivclearbutton:
				searchMode = jumpMode;
				dataBaseLayout.setVisibility(View.VISIBLE);
				fragmentLayout.setVisibility(View.GONE);
				searchResultLayout.setVisibility(View.GONE);
				if(recommendFragment !=null) {
					recommendFragment.clearData();
				}
				searchEditText.setText("");
				break;
			case R.id.btnBack:
				finish();
				break;
			// The category picks the filter screen: 3 hotel, 4 restaurant, 6 coupon, 5 ticket; the
			// result returns under FILTER_PAGE.
			case R.id.layout_filter: {
				Intent intent = new Intent();
				switch (category) {
					case 3:
						intent.setClass(this, HotelFilterActivity.class);
						break;
					case 4:
						intent.setClass(this, RestaurantFilterActivity.class);
						break;
					case 6:
						intent.setClass(this, CouponFilterActivity.class);
						break;
					case 5:
						intent.setClass(this, TicketFilterActivity.class);
						break;
				}
				intent.putExtra("filterBean", filterBean);
				startActivityForResult(intent, FILTER_PAGE);
				break;
			}
			// Shows the fragment's current list on the map, passing whether the current sort is a
			// nearby kind; bClickMap makes the next onResume re-sort.
			case R.id.layout_map: {
				bClickMap = true;
				if(recommendFragment != null && recommendFragment.getRecommendList() != null)
					MapLogic.showRecomPoiOnMapWithFilter(recommendFragment.getRecommendList(), this, -2, Constant.isNearbyKindSort(preSortPosition), filterBean);
				break;
			}
			// The popup is built on first tap; later taps show the same one again at the same
			// offset with the dimming overlay.
			case R.id.layout_sort:
				if (sortPopWindow == null) {
					sortPopWindow();
				} else {
					Tools.setHalfTransparentIsShow(halfTransparentView, true);
					sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
				}
				break;
		}
	}

	/**
	 * For people, res[0] is the adult count and res[1] the child count. The filter is stored and
	 * reapplied only when one of the counts or the room grouping differs from the current bean.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch needs filterBean set and data present; a cancelled picker returning no
		// Intent changes nothing.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_HOTEL_CODE && data != null) {
			List list = (List) data.getSerializableExtra("people");
			String roomGroup = Tools.getRoomGroupStr(list);
			int[] res = Tools.getChildAndAdultCount(list);
			int adultNum = res[0];
			int childNum = res[1];
			// Equal counts and room group only clear the changed flag; anything different updates
			// the bean and text, refilters the fragment and stores the filter.
			if(filterBean.getChildCount() == childNum && filterBean.getAdultCount() == adultNum && TextUtils.equals(filterBean.getRoomGroup(), roomGroup))
			{
				filterBean.setHotelPeopleChanged(false);
			}else{
				filterBean.setHotelPeopleChanged(true);
				filterBean.setAdultCount(adultNum);
				filterBean.setChildCount(childNum);
				filterBean.setRoomGroup(roomGroup);
				flushPeopleCount(adultNum, childNum);
				if(recommendFragment != null)
					recommendFragment.filter(filterBean);
				FilterOperDb.getInstance().insertFilterBean(filterBean);
			}
			// Center and admin change flags are cleared after every people result, whether or not
			// the people changed.
			filterBean.setCenterChange(false);
			filterBean.setAdminChange(false);
		}else if(requestCode == SET_DATE && data != null){//flush date
			List<Date> dates = (List<Date>) data.getSerializableExtra("dates");
			long checkIn = dates.get(0).getTime();
			long checkOut = dates.get(dates.size()-1).getTime();
			// No change, no refilter; unlike the people branch, the changed flag is left as it
			// was.
			if(filterBean.getCheckIn() != checkIn || filterBean.getCheckOut() != checkOut)
			{
				filterBean.setHotelDateChanged(true);
				filterBean.setCheckIn(checkIn);
				filterBean.setCheckOut(checkOut);
				flushCheckDate(checkIn, checkOut);
				if(recommendFragment != null)
					recommendFragment.filter(filterBean);
				FilterOperDb.getInstance().insertFilterBean(filterBean);
			}
		}else if (requestCode == FILTER_PAGE && data != null) {

			// A returned bean replaces the current one wholesale; a null extra keeps the old
			// filter.
			FilterConditionBean filterBean2 = (FilterConditionBean) data.getSerializableExtra("filterBean");
			if(filterBean2 != null){
				filterBean=filterBean2;
				if(recommendFragment != null)
					recommendFragment.filter(filterBean);
			}
		}
	}
	/**
	 * Writes the dates into filterBean and the bar; initDatePeopleView must have run, since it
	 * creates the text views.
	 */
	public void flushCheckDate(long  checkIn,long checkout) {
		filterBean.setCheckIn(checkIn);
		filterBean.setCheckOut(checkout);
		checkInTv.setText(DateUtils.getHotelFilterStr(filterBean.getCheckIn()));
		checkOutTv.setText(DateUtils.getHotelFilterStr(filterBean.getCheckOut()));
	}
	/**
	 * Writes the counts into filterBean and the bar; like flushCheckDate, it needs the views from
	 * initDatePeopleView.
	 */
	public void flushPeopleCount(int adultNum, int childNum){
		filterBean.setAdultCount(adultNum);
		filterBean.setChildCount(childNum);
		if(childNum > 1)
			childTv.setText(childNum + "");
		else
			childTv.setText(childNum + "");
		if(adultNum > 1)
			adultTv.setText(adultNum + "");
		else
			adultTv.setText(adultNum + "");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Offline search; any running native search is stopped first, even when the new text is empty.
	 */
	private void search(String searchString) {
		CTopWnd.StopSearch();
		if(searchString.length() == 0) return;
		// Mode 2 only records the keyword and shows the fragment layout; mode 3 does nothing.
		if(searchMode == 2) {
			keyWord = searchString;
			fragmentLayout.setVisibility(View.VISIBLE);
			dataBaseLayout.setVisibility(View.GONE);
			searchResultLayout.setVisibility(View.GONE);
		}else if(searchMode == 3) {
		} else {
			// Removing before posting leaves at most one queued jniSearch, so fast typing searches
			// only the latest keyword.
			searchKeyWord = searchString;
			progressBar.setVisibility(View.VISIBLE);
			dataBaseLayout.setVisibility(View.GONE);
			noResultView.setVisibility(View.GONE);
			searchResultLayout.setVisibility(View.GONE);
			CommonApplication.zorroHandler.removeCallbacks(jniSearch);
			CommonApplication.zorroHandler.post(jniSearch);
		}
	}
	/**
	 * Runs on the zorroHandler: refills searchList category by category, then sends SEARCH_DATA
	 * tagged with the keyword it used.
	 */
	Runnable jniSearch = new Runnable() {
		@Override
		public void run() {
			// Cleared in place, so the adapter's list changes before SEARCH_DATA is handled.
			searchList.clear();

			if(categoryList != null)
			{
				for(int i = 0;i < categoryList.size();i++)
				{
					int category = categoryList.get(i);
					RecommendPOIBean[] recommendArray = CTopWnd.SearchRecommendPOIsByCategory(category, searchKeyWord);
					if(recommendArray != null) {
						List<RecommendPOIBean> list = Arrays.asList(recommendArray);
						RecommendPOIBean mRecommendPOIBean3 = new RecommendPOIBean();
						mRecommendPOIBean3.viewType = 1;
						mRecommendPOIBean3.m_OrigPoitype = categoryList.get(i);
						// Each category with hits adds a header tagged with that category: 5 hits
						// give the header and the first 3 rows, with searchResult unset; 2 hits
						// give a header with searchResult 2 and both rows; 0 hits add nothing.
						if(list.size() > 3) {
							searchList.add(mRecommendPOIBean3);
							List<RecommendPOIBean> subList = list.subList(0, 3);
							searchList.addAll(subList);
						}else if(list.size() > 0){
							mRecommendPOIBean3.searchResult = list.size();
							searchList.add(mRecommendPOIBean3);
							searchList.addAll(list);
						}
					}
				}
			}
			// searchKeyWord is read again here; if the user typed meanwhile, the tag may already
			// be the newer keyword.
			Message msg = mHandler.obtainMessage();
			msg.what=SEARCH_DATA;
			msg.obj = searchKeyWord;
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * Maps a sort index 0 to 7 to its popup label; any other index gives null, and the labels
	 * exist only once the popup is built.
	 */
	private TextView getTextViewByPosition(int position) {
		TextView textView = null;
		switch (position) {
			case 0:
				textView = popTv;
				break;
			case 1:
				textView = discountTv;
				break;
			case 2:
				textView = priceHighTv;
				break;
			case 3:
				textView = priceLowTv;
				break;
			case 4:
				textView = starTv;
				break;
			case 5:
				textView = rankTv;
				break;
			case 6:
				textView = nearbyTv;
				break;
			case 7:
				textView = nameTv;
				break;
		}
		return textView;
	}
	/**
	 * Handles a tap in the sort popup: un-highlights the old choice, sorts only when the choice
	 * changed, then highlights the new one.
	 */
	private void setSort(int id) {
		// The colour steps check sortPopWindow because the label views exist only after the popup
		// has been built.
		if (sortPopWindow != null) {
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
		}
		switch (id) {
			case com.synoria.worldlist.R.id.ll_star:
				if (preSortPosition != 4){
					preSortPosition = 4;
					sort(preSortPosition);
				}
				break;
			case com.synoria.worldlist.R.id.ll_coupon:
				if (preSortPosition != 1){
					preSortPosition = 1;
					sort(preSortPosition);
				}
				break;
			case com.synoria.worldlist.R.id.ll_popular:
				if (preSortPosition != 0){
					preSortPosition = 0;
					sort(preSortPosition);
				}
				break;
			case com.synoria.worldlist.R.id.ll_price_high:
				if (preSortPosition != 2){
					preSortPosition = 2;
					sort(preSortPosition);
				}
				break;
			case com.synoria.worldlist.R.id.ll_price_low:
				if (preSortPosition != 3){
					preSortPosition = 3;
					sort(preSortPosition);
				}
				break;
			case com.synoria.worldlist.R.id.ll_nearby:
				if (preSortPosition != 6){
					preSortPosition = 6;
					sort(preSortPosition);
				}
				break;
			case com.synoria.worldlist.R.id.ll_rank:
				if (preSortPosition != 5){
					preSortPosition = 5;
					sort(preSortPosition);
				}
				break;
			case com.synoria.worldlist.R.id.ll_name:
				if (preSortPosition != 7){
					preSortPosition = 7;
				}
				break;
		}
		// The highlight colour comes from the theme's TypedArray, with black as the fallback.
		if (sortPopWindow != null) {
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color, Color.BLACK));
		}
	}
	/**
	 * Same selection steps as setSort, for callers outside the popup such as onResume; a choice
	 * equal to the current one leaves the list unsorted.
	 */
	public void setCurrSortType(int id) {
		if (sortPopWindow != null) {
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
		}

		switch (id) {
			case com.synoria.worldlist.R.id.ll_star:
				if (preSortPosition != 4){
					preSortPosition = 4;
					sort(preSortPosition);
				}
				break;
			case com.synoria.worldlist.R.id.ll_coupon:
				if (preSortPosition != 1){
					preSortPosition = 1;
					sort(preSortPosition);
				}
				break;
			case com.synoria.worldlist.R.id.ll_popular:
				if (preSortPosition != 0){
					preSortPosition = 0;
					sort(preSortPosition);
				}
				break;
			case com.synoria.worldlist.R.id.ll_price_high:
				if (preSortPosition != 2){
					preSortPosition = 2;
					sort(preSortPosition);
				}
				break;
			case com.synoria.worldlist.R.id.ll_price_low:
				if (preSortPosition != 3){
					preSortPosition = 3;
					sort(preSortPosition);
				}
				break;
			case com.synoria.worldlist.R.id.ll_nearby:
				if (preSortPosition != 6){
					preSortPosition = 6;
					sort(preSortPosition);
				}
				break;
			case com.synoria.worldlist.R.id.ll_rank:
				if (preSortPosition != 5){
					preSortPosition = 5;
					sort(preSortPosition);
				}
				break;
			case com.synoria.worldlist.R.id.ll_name:
				if (preSortPosition != 7){
					preSortPosition = 7;
					sort(preSortPosition);
				}
				break;
		}
		if (sortPopWindow != null) {
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color, Color.BLACK));
		}
	}
	/**
	 * Turns a sort index into the fragment's sort code: 0→0, 2→5, 3→4, 4→6, 5→1, 6→2, 7→7, and 1
	 * or any other index keeps 3; price high (2), for example, sends 5. Without a fragment it does
	 * nothing.
	 */
	public void sort(int sortIndex) {
		if (recommendFragment != null) {
			int param = 3;
			switch (sortIndex) {
				case 0:
					param = 0;
					break;
				case 2:
					param = 5;
					break;
				case 3:
					param = 4;
					break;
				case 4:
					param = 6;
					break;
				case 5:
					param = 1;
					break;
				case 6:
					param = 2;
					break;
				case 7:
					param = 7;
					break;
			}
			recommendFragment.sort(param);
		}
	}
	/**
	 * Closes the popup before applying the choice, so the overlay is cleared by the dismiss
	 * listener.
	 */
	private OnClickListener sortListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			sortPopWindow.dismiss();
			setSort(v.getId());
		}
	};
	/**
	 * Builds and shows the sort popup 160 dp wide above the sort button, and keeps the label views
	 * that the highlight code uses.
	 */
	public void sortPopWindow() {
		sortPopWindow = new PopupWindow(this);
		View contentView = LayoutInflater.from(this).inflate(com.synoria.worldlist.R.layout.sort_dialog_layout, null);
		// In landscape the height is screen height minus bottom minus 60 px; at 2× density on a
		// 1080 px screen, bottom is 100, so the height is 920.
		bottom = Tools.dip2px(this, 50);
		sortPopWindow.setWidth(Tools.dip2px(this, 160));
		if(Configuration.ORIENTATION_LANDSCAPE == this.getResources().getConfiguration().orientation )
			sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - 60);
		else
			sortPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable, outside-touchable and given a background, so a tap outside closes it and
		// fires the dismiss listener.
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent_pic));

		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(contentView);
		sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
		// The star option is wired only for category 3 and hidden otherwise; the name option is
		// always hidden.
		if(category == 3)
			contentView.findViewById(com.synoria.worldlist.R.id.ll_star).setOnClickListener(sortListener);
		else
			contentView.findViewById(com.synoria.worldlist.R.id.ll_star).setVisibility(View.GONE);
		contentView.findViewById(com.synoria.worldlist.R.id.ll_popular).setOnClickListener(sortListener);
		contentView.findViewById(com.synoria.worldlist.R.id.ll_coupon).setOnClickListener(sortListener);
		contentView.findViewById(com.synoria.worldlist.R.id.ll_price_high).setOnClickListener(sortListener);
		contentView.findViewById(com.synoria.worldlist.R.id.ll_price_low).setOnClickListener(sortListener);
		contentView.findViewById(com.synoria.worldlist.R.id.ll_nearby).setOnClickListener(sortListener);
		contentView.findViewById(com.synoria.worldlist.R.id.ll_rank).setOnClickListener(sortListener);
		contentView.findViewById(com.synoria.worldlist.R.id.ll_name).setVisibility(View.GONE);
		popTv = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.popTv);
		nearbyTv = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.nearbyTv);
		// At build time only the popular or nearby label can start highlighted; later changes go
		// through setSort.
		if (preSortPosition == 0)
			popTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color, Color.BLACK));
		else if (preSortPosition == 6)
			nearbyTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color, Color.BLACK));
		discountTv = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.discountTv);
		priceHighTv = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.priceHighTv);
		priceLowTv = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.priceLowTv);
		starTv = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.starTv);
		rankTv = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.rankTv);
		nameTv = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.nameTv);
		// Dims the screen while the popup is open; the dismiss listener removes the dimming.
		Tools.setHalfTransparentIsShow(halfTransparentView, true);
		sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Tools.setHalfTransparentIsShow(halfTransparentView, false);
			}
		});
	}
	/**
	 * The TypedArray is recycled here, so the sort colour code must not run after this;
	 * unregistering stops filter-change events reaching a finished activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		typedArray.recycle();
		EventBus.getDefault().unregister(this);
	}
}
