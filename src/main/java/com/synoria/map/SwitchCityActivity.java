/*
 * Provides a city picker on top of the map. It shows a letter-indexed list of all cities with a
 * header of the current-position city, history cities and hot cities, plus a search box for admin
 * areas. Typing runs a search: offline through native calls on CommonApplication.zorroHandler, or
 * online in pages of 20. All results come back to the UI through mHandler message codes. The
 * static starters save SynoriaApplication.currState and force it to 6, and onDestroy restores it.
 * OnClickAddressItem chooses what a picked result does by reading that shared state, and picking a
 * city recenters the map and finishes.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.MPoint;
import com.common.jnibean.SearchResultItem;
import com.common.utils.CommonConstant;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.views.MarqueeTextView;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.LatLngPoint;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.map.adapters.FavoriteAdapter;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.SearchResultsAdapter;
import com.synoria.map.adapters.SwitchCityAdapter;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.SwitchCityBean;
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
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.views.SortListView.LetterListView;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Supplies BaseMapActivity with the map container, turns scaling off and gives no gesture
 * callback. It also registers as the pull-to-refresh listener, but the list runs with
 * Mode.DISABLED, so paging comes from the adapter's scroll-to-last callback and not from pull
 * gestures.
 */
public class SwitchCityActivity extends BaseMapActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>
{
	/**
	 * Returned by getMapContainer so the base activity can place the map view inside this layout.
	 */
	private FrameLayout mapContainer;
	private View backBtn;
	private MarqueeTextView nearby_title;
	private TextView location_city;
	private RelativeLayout rl_city;
	private GridView hotCityGridView;
	private GridView historyCityGridView;
	private LetterListView mLetterListView;
	private TextView tv_historyCityTitle;
	private ListView mListView;
	
	
	private Context mContext;
	private static int currState = 6;
	/**
	 * Message codes for mHandler. Background searches send these so that every view change happens
	 * on the handler's thread. No code here uses the value 5.
	 */
	private final int INIT_DATA = 1;
	private final int LOAD_DATA = 2;
	private final int NO_MORE_DATA = 3;
	private final int SHOW_LOCAL_BUTTON = 4;
	private final int NO_DATA = 6;
	private final int SEARCH_FAIL = 7;
	private ImageView mClearButton;
	private ImageView localImg;
	private EditText searchEdit;
	private View progressBar;
	private View noResultView;
	private TextView firstToolTipTv;
	/**
	 * Set again on each search from the network state. It decides whether results go to mListView
	 * over mList (offline) or to the pull-to-refresh list over mAllLoadList (online), and the
	 * click listener reads the matching list.
	 */
	private boolean isOfflineMap;
	private boolean bFavorite;
	private View footerView;
	private BaseAdapter mAdapter;
	/**
	 * Trimmed text of the search box. initSearch does nothing when it is empty, and the online
	 * callback compares it with the keyword captured at request time to drop stale replies.
	 */
	private String keyWord;
	private String inputPage;
	private SwitchCityAdapter adapter; 
	private List<SwitchCityBean> mHotCityList = new ArrayList<SwitchCityBean>();
	private List<SwitchCityBean> mAllCityList = new ArrayList<SwitchCityBean>();
	private List<SwitchCityBean> mHistoryCityList = new ArrayList<SwitchCityBean>();
	private boolean bChineseLan = false;
	private int nUILan = 4;
	List<SearchResultItem> mSearchResultItemList = new ArrayList<SearchResultItem>();
	private TopCityAdapter hotCityAdapter; 
	private TopCityAdapter historyCityAdapter; 
	/**
	 * Stays null until the reverse lookup in initView calls back. Until then, a tap on the
	 * location city does nothing.
	 */
	private SwitchCityBean currentPositionCityBean; 

	private PullToRefreshListView refreshListView;
	private ListView refreshableView;

	private View loadBar;
	private TextView notNetWorkTv;
	private SearchResultsAdapter mSearchResultsAdapter;
	/**
	 * Only the value 501 starts an online search in initSearch. Offline, the value goes to
	 * CTopWnd.SearchMore, except that 504 switches to SearchMoreMaps. The click listener checks
	 * for 502.
	 */
	private int category = 501;
	private boolean isLoadingMore = false;
	/**
	 * Together with provinceId and countryId, filled by search() from native map data or from the
	 * online lookup. When the online lookup fails, the previous values stay.
	 */
	private int adminId;
	private int provinceId;
	private int countryId;
	/**
	 * The list behind the online adapter. Row positions from the online list map into it with an
	 * offset of one for the list header.
	 */
	private List<SearchResultItem> mAllLoadList = new ArrayList<SearchResultItem>();
	/**
	 * Holds the latest page or result set. initSearch replaces it with a new list, so any adapter
	 * built over an earlier mList keeps that earlier list.
	 */
	private List mList = new ArrayList();
	/**
	 * Offset of the next online page. search() resets it to 0, and each successful reply adds the
	 * number of rows it returned. For example, a 20-row first page makes it 20, so the next
	 * request asks for rows from 20 on; a 15-row second page then makes it 35.
	 */
	private int begin;
	/**
	 * Value of SynoriaApplication.currState saved by the static starters and written back in
	 * onDestroy. Starting twice before a destroy saves 6 the second time.
	 */
	private static int preCurrState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView must find the views before initData fills the adapters and
        // grids. initListener runs last, so the text watcher is attached only after setup and no
        // search fires during it.
        super.onCreate(savedInstanceState);
        setPageName("SwitchCity");
        setContentView(com.synoria.worldlist.R.layout.activity_switch_city);
        mContext = this;
        getIntentData();
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Gives the shared state back to the caller's mode, so that other screens reading
        // currState don't stay in city-switch mode.
        SynoriaApplication.currState=preCurrState;
    }

    @Override
    public ViewGroup getMapContainer() {
        return mapContainer;
    }

    /**
     * Saves the current shared state and forces it to 6. This makes OnClickAddressItem take the
     * city-switch branch for results picked on this screen.
     */
    public static void actionStart(Context context){
        preCurrState=SynoriaApplication.currState;
        SynoriaApplication.currState = 6;
        Intent intent=new Intent(context,SwitchCityActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same state handling as actionStart, with an extra isFromMapPage flag set to true in the
     * intent.
     */
    public static void actionStartShowMapBg(Context context){
        preCurrState=SynoriaApplication.currState;
        SynoriaApplication.currState = 6;
        Intent intent=new Intent(context,SwitchCityActivity.class);
        intent.putExtra("isFromMapPage", true);
        context.startActivity(intent);
    }

	/**
	 * True once the last page is known. search() resets it for each new keyword.
	 */
	private boolean isScrollBottom = false;
	
	/**
	 * Loads the next page when the adapter reports its last row. isLoadingMore keeps a single page
	 * request in flight and is cleared by INIT_DATA, LOAD_DATA and SEARCH_FAIL. isScrollBottom, set by NO_DATA
	 * and NO_MORE_DATA or a short first page, stops requests once the end is reached.
	 */
	ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            if (isLoadingMore || isScrollBottom) return;
            isLoadingMore = true;
            addFooterView(getString(R.string.loading));
            // Posting runs initSearch after the adapter's callback has returned. isLoadingMore was
            // already set above, so repeated scroll events in between are ignored.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initSearch();
                }
            });
        }
    };
	
	/**
     * add foot view
     */
    private String footerTag = "footerview";
    /**
     * Inflates the footer once and reuses it. It looks the footer up by its tag so it is added to
     * the list at most once, even though INIT_DATA and the clear button call this again. A null
     * txt keeps the current text, and "" blanks it.
     */
    private void addFooterView(String txt){
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
            footerView.setTag(footerTag);
            footerView.setOnClickListener(null);
            footerView.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
        }
        if (refreshableView.findViewWithTag(footerTag) == null) {
            refreshableView.addFooterView(footerView);
        }

        TextView moreText = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if (txt != null) {
            moreText.setText(txt);
        }
    }
	
	private boolean isClickSearchKey = false;

    /**
     * Handles the hardware Enter key. On key up with text present, it shows progress and searches.
     * Key up is consumed even when the box is empty, while key down falls through with false.
     */
    private View.OnKeyListener searchEditListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (!TextUtils.isEmpty(searchEdit.getText())) {
                        isClickSearchKey = true;
                        progressBar.setVisibility(View.VISIBLE);
                        // search() reads the box again itself, so the text passed here does not
                        // decide the keyword.
                        search(searchEdit.getEditableText().toString(), false);
                    }
                    Tools.hideKeyBoard(searchEdit, SwitchCityActivity.this);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Each change of the text starts a new search, so typing fires one search per keystroke.
     * Replies for older keywords are dropped in initSearch. Emptying the box brings back the
     * letter list and hides the result area without searching.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s.toString())) {
                Log.i("edit", "not empty");
                mClearButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                mLetterListView.setVisibility(View.GONE);
                rl_city.setVisibility(View.VISIBLE);
                keyWord = s.toString();
                search(searchEdit.getEditableText().toString(), true);
            } else {
                Log.i("edit", " empty");
                mClearButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                mLetterListView.setVisibility(View.VISIBLE);
                rl_city.setVisibility(View.GONE);
            }
        }
    };
    private void getIntentData() {
    	getIntent();
	}

	/**
	 * Looks up views, sets up the first online results adapter and the search box, and starts a
	 * reverse lookup of the car position when positioning has succeeded.
	 */
	private void initView() {
		notNetWorkTv = (TextView) findViewById(com.synoria.worldlist.R.id.tv_no_network);
		// loadBar and progressBar (below) both look up R.id.progress_img, so showing or hiding
		// either changes the same view.
		loadBar = findViewById(R.id.progress_img);
		loadBar.setVisibility(View.GONE);
		mSearchResultsAdapter = new SearchResultsAdapter(this, mList, DateUtils.isDayNight());
		refreshListView = (PullToRefreshListView) findViewById(com.synoria.worldlist.R.id.refresh_list);
        // Pull gestures are turned off. Further pages load only through the adapter's
        // scroll-to-last callback.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		refreshListView.setOnRefreshListener(this);
		mSearchResultsAdapter.setScrollBottomCallBack(callback);
		refreshableView = refreshListView.getRefreshableView();
		mSearchResultsAdapter.setListView(refreshableView);
		firstToolTipTv = (TextView) findViewById(R.id.first_tooltip_tv);
        noResultView = findViewById(R.id.no_result_view);
        mClearButton = (ImageView) findViewById(R.id.ivclearbutton);
        mClearButton.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_img);
        progressBar.setVisibility(View.GONE);
        localImg = (ImageView) findViewById(R.id.local_img);
        localImg.setVisibility(View.GONE);
		mapContainer = (FrameLayout) findViewById(com.synoria.worldlist.R.id.fl_map_container);
		findViewById(R.id.searchBar).setBackgroundColor(getResources().getColor(R.color.white));
		findViewById(R.id.local_img).setVisibility(View.GONE);
		findViewById(R.id.left_image).setOnClickListener(this);
		findViewById(R.id.search_textview).setOnClickListener(this);
		nearby_title = (MarqueeTextView) findViewById(R.id.search_textview);
		findViewById(R.id.search_edit).setVisibility(View.GONE);
		mLetterListView = (LetterListView) findViewById(com.synoria.worldlist.R.id.letterlistview);
		mLetterListView.setVisibility(View.VISIBLE);
		// Current city, history grid and hot grid live in one head view added to the letter list.
		// That header is why the letter list's click handler reads position - 1.
		View headView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.switchcity_head_view, null);
		mLetterListView.addHeadView(headView);
		historyCityGridView = (GridView) headView.findViewById(com.synoria.worldlist.R.id.historyCityGridView);
		hotCityGridView = (GridView) headView.findViewById(com.synoria.worldlist.R.id.hotCityGridView);
		tv_historyCityTitle = (TextView) headView.findViewById(com.synoria.worldlist.R.id.tv_historyCityTitle);
		location_city = (TextView) headView.findViewById(com.synoria.worldlist.R.id.tv_locationCity);
		location_city.setOnClickListener(this);
		// Without a successful position fix, the location text keeps its layout value and
		// currentPositionCityBean stays null.
		if(SynoriaApplication.isPositionSuccess){
			MapCenterLogic.getInstance().getFullCityNameByPosition(mContext, CTopWnd.GetCarPosition(), new MapCenterLogic.GetCityNameCallback() {
				@Override
				public void onGetName(final String fullCityName, final String cityName, final int adminId) {
					// The callback's thread is not assumed, so the views and
					// currentPositionCityBean are set through runOnUiThread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							String locationCity = fullCityName;
							if (adminId == 0) {// no admin area at this position
								locationCity = getString(R.string.sEmptyArea);
							}
							location_city.setText(locationCity);
							currentPositionCityBean = new SwitchCityBean();
							currentPositionCityBean.setHistoryNameStr(cityName);
							currentPositionCityBean.setAdminid(adminId);
							// Stores the car position as latitude and longitude. clickCityItem
							// converts these back to Mercator when this bean is picked.
							LatLngPoint pos = MathLib.Mercat2LatLon(CTopWnd.GetCarPosition());
							currentPositionCityBean.setLat(pos.dlat);
							currentPositionCityBean.setLng(pos.dlng);
						}
					});
				}
			});
		}
		// search edit
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.setVisibility(View.VISIBLE);
		searchEdit.setHint(R.string.sMapDownloadSearch);
		searchEdit.setInputType(528385);
        searchEdit.setHintTextColor(Color.GRAY);
        // On the keyboard's search action with text present, only the keyboard is hidden. It
        // returns false in every case, so the default editor handling still runs.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchEdit.getText()))
                        return false;
                    Tools.hideKeyBoard(searchEdit, SwitchCityActivity.this);
                    searchEdit.getText().toString();
                }
                return false;
            }
        });

		// rl_city holds mListView and stays hidden until text is typed.
		rl_city = (RelativeLayout) findViewById(com.synoria.worldlist.R.id.rl_city);
		mListView = (ListView) findViewById(com.synoria.worldlist.R.id.listview);
		rl_city.setVisibility(View.GONE);
		
	}
	
	/**
	 * The search box gets both the watcher and the Enter-key listener. Starting a touch scroll on
	 * the results list hides the soft keyboard so more rows can be seen.
	 */
	private void initListener() {
		searchEdit.addTextChangedListener(searchTextWatcher);
		searchEdit.setOnKeyListener(searchEditListener);
		mListView.setOnItemClickListener(searchResultClickListener);
		refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    hideSoftInput(searchEdit);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
	}

	/**
	 * Resets paging for a new keyword, then resolves admin, province and country ids on
	 * zorroHandler. With a local map file (Tools.isPANfileExist) it uses native calls; otherwise
	 * it asks online for the current position. Every branch, including the online failure, ends by
	 * posting initSearch to mHandler, so a search still runs when the id lookup fails.
	 */
	private void search(final String mKey, final boolean fromTextWatcher) {
		keyWord = searchEdit.getText().toString().trim();
		begin = 0;
		isScrollBottom = false;
		CommonApplication.zorroHandler.post(new Runnable() {
			public void run() {
				// Offline mode is decided here, before initSearch, because initSearch and
				// INIT_DATA branch on it.
				isOfflineMap = !Utils.isNetworkOK(mContext);
				mHandler.sendEmptyMessage(SHOW_LOCAL_BUTTON);
				MPoint point = CTopWnd.GetPosition();
				if(Tools.isPANfileExist()){
					adminId = JniMethods.GetAdminIdByMapCenter();
					provinceId = JniMethods.GetProvinceIdByMapCenter();
					countryId =JniMethods.GetCountryIdByAdminId(adminId);
					DownloadMapUtils.isMapDownloaded(CTopWnd.GetMapCenterPackageId());
					mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initSearch();
                        }
                    });
	            }else {
					// Only a reply whose isSucess entry equals "true" updates the three ids; any
					// other reply keeps the previous ones.
					Tools.getAdminId(point.x, point.y, new OnlineMapLogic.OnlineMapCallback() {
						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(Object obj,boolean isFromDao) {
							Map<String,String> resultMap = (Map)obj;
							String isSucess = resultMap.get("isSucess");
							if (isSucess.equals("true")) {
								adminId = Integer.parseInt(resultMap.get("adminId"));
								provinceId = Integer.parseInt(resultMap.get("provinceId"));
								countryId = Integer.parseInt(resultMap.get("countryId"));
							}
							mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    initSearch();
                                }
                            });
						}
						@Override
						public void onFailure(Exception ex, String currTask) {
							mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    initSearch();
                                }
                            });
						}
					});
	            }
			}
		});
	}
	
	/**
	 * Created with the activity, so it runs its messages and posted runnables on the main thread.
	 * The searches on zorroHandler and in the online callbacks reach the views only through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows the first page of a new search. Online, it rebuilds the pull-to-refresh list
			// over a fresh copy of mList. Offline, it fills mListView over mList and shows the
			// no-result view when that list is empty.
			case INIT_DATA:
				noResultView.setVisibility(View.GONE);
				notNetWorkTv.setVisibility(View.GONE);
				firstToolTipTv.setVisibility(View.GONE);
				refreshListView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				mClearButton.setVisibility(TextUtils.isEmpty(keyWord) ? View.GONE : View.VISIBLE);
				// Clears the flag set by the scroll callback, so paging can start again for the
				// new result set.
				isLoadingMore = false;
				mListView.setVisibility(View.VISIBLE);
				// In favorites mode the pull-to-refresh list is hidden, and a FavoriteAdapter over
				// mList highlights the keyword.
				if(bFavorite){
					refreshListView.setVisibility(View.GONE);
					mAdapter = new FavoriteAdapter(SwitchCityActivity.this, mList);
                    ((FavoriteAdapter)mAdapter).setHighKey(keyWord);
				}
				else {
					// Clears before copying so that mAllLoadList holds only the new first page.
					// The click listener indexes into this list.
					if(mAllLoadList.size() > 0)
						mAllLoadList.clear();
					if(!isOfflineMap){
						mAllLoadList.addAll(mList);
						// Each first page gets a new adapter, so the scroll callback and list view
						// are wired again on it. The adapter built in initView is no longer used
						// once this runs.
						mSearchResultsAdapter = new SearchResultsAdapter(SwitchCityActivity.this, mAllLoadList, DateUtils.isDayNight());
						mListView.setVisibility(View.GONE);
						refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
						refreshListView.setOnRefreshListener(SwitchCityActivity.this);
						mSearchResultsAdapter.setScrollBottomCallBack(callback);
						refreshableView = refreshListView.getRefreshableView();
						mSearchResultsAdapter.setListView(refreshableView);
						refreshListView.setAdapter(mSearchResultsAdapter);
						refreshListView.setOnItemClickListener(searchResultClickListener);
						// 20 is the page size asked for in initSearch. A shorter page means no
						// more rows: for example, 7 rows set isScrollBottom and show the no-more
						// footer at once, so scrolling to the end never asks again.
						if(mList.size() < 20){
							isScrollBottom = true;
							addFooterView(getString(R.string.sNoMoreData));
						}
					}
					else{
						// Offline results have no paging: the whole result array is shown at once
						// in mListView.
						refreshListView.setVisibility(View.GONE);
						mAdapter = new SearchResultsAdapter(SwitchCityActivity.this, mList, DateUtils.isDayNight());
		                mListView.setAdapter(mAdapter);
		                if (mList.size()== 0) {
		                	noResultView.setVisibility(View.VISIBLE);
		                	firstToolTipTv.setVisibility(View.VISIBLE);
		                	firstToolTipTv.setText(R.string.sNoInformation);
						}
					}
				}
				break;
			// A later online page is appended through the current adapter. Clearing isLoadingMore
			// lets the next scroll to the end ask for the page after it.
			case LOAD_DATA:
				isLoadingMore = false;
				notNetWorkTv.setVisibility(View.GONE);
				mSearchResultsAdapter.addData(mList);
				break;
			// An empty later page marks the end and shows the no-more footer, so the scroll
			// callback stops asking.
			case NO_MORE_DATA:
                loadBar.setVisibility(View.GONE);
                isScrollBottom = true;
                notNetWorkTv.setVisibility(View.GONE);
                addFooterView(getString(R.string.sNoMoreData));
                break;
			// An empty first page hides the result list and shows the no-information tip.
			// isScrollBottom keeps the scroll callback from asking for more.
			case NO_DATA:
                isScrollBottom = true;
                notNetWorkTv.setVisibility(View.GONE);
                refreshListView.onRefreshComplete();
                refreshListView.clearAnimation();
                refreshListView.setVisibility(View.GONE);
                firstToolTipTv.setVisibility(View.VISIBLE);
                loadBar.setVisibility(View.GONE);
                firstToolTipTv.setText(R.string.sNoInformation);
                noResultView.setVisibility(View.VISIBLE);
                break;
			// Sent at the start of every search; it keeps the local-position image hidden.
			case SHOW_LOCAL_BUTTON:
				localImg.setVisibility(View.GONE);
				break;
			case SEARCH_FAIL:
				// A failed later page says so in the footer; the next scroll to the end asks for it again.
				if (isLoadingMore) {
					addFooterView(getString(R.string.sLoadFailed));
				}
				isLoadingMore = false;
				// The network-error text shows for failed first pages and failed later pages
				// alike.
				notNetWorkTv.setText(R.string.sAlertNetError);
				notNetWorkTv.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

    };
    
    
    /**
     * Takes the tapped result from the list that matches the current mode. Items that 502 marks as
     * having children open a child search. The item is saved to history unless its item category
     * is 102, 103 or 104, and then it is dispatched on that category: house-number items open
     * SearchChildActivity, categories 4 and 10 jump to POI pages, and the other handled categories
     * go to OnClickAddressItem.
     */
    private AdapterView.OnItemClickListener searchResultClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			SearchResultItem item;
			if (!isOfflineMap) {
				// the pull-to-refresh list has a header row
				item = mAllLoadList.get(position-1);
			} else {
				item = ((SearchResultItem) mList.get(position));
			}
			// Online only, when category is 502 and the item's HN flag is 1: it opens the child
			// search and skips the history save and the dispatch below.
			if(!isOfflineMap && category == 502 && item.getHNFlag() == 1){
				Intent intent = new Intent(SwitchCityActivity.this, SearchChildActivity.class);
				intent.setAction("search_online_child");
				intent.putExtra("SearchResultItem",  item);
				startActivity(intent);
				return;
			}
			if (item.m_eItemCategory != 102 && item.m_eItemCategory != 103
			&& item.m_eItemCategory != 104)
				SearchLogic.getInstance().saveHistoryItem(item);
			switch (item.m_eItemCategory) {
                case 1:
                {
                    if (item.m_bContainHouseNumber)//包含门牌号
                    {
                        if (item.m_bPureDigitHouseBlock)//门牌号属于区间
                        {
                            // Both house-number branches open the same screen and differ only in
                            // showTag, 1 for the interval case and 2 otherwise.
                            Intent intent = new Intent(SwitchCityActivity.this, SearchChildActivity.class);
                            intent.putExtra("showTag", 1);
                            intent.putExtra("bMainSearch", false);
                            intent.putExtra("position", item.m_nNormalResultIndex);
                            intent.putExtra("SearchResultItem", item);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SwitchCityActivity.this, SearchChildActivity.class);
                            intent.putExtra("showTag", 2);
                            intent.putExtra("bMainSearch", false);
                            intent.putExtra("position", item.m_nNormalResultIndex);
                            intent.putExtra("SearchResultItem", item);
                            startActivity(intent);
                        }
                    } else {
                        // The online item came from mAllLoadList, so that list is passed on as the
                        // data set that goes with it.
                        if (isOfflineMap) {
                            OnClickAddressItem(item, mList);
                        } else {
                            OnClickAddressItem(item, mAllLoadList);
                        }
                    }
                }
                break;
                case 3:
                case 11:
                    OnClickAddressItem(item, mList);
                    break;
                case 4://点击大类别
                {
                    PoiFragmentLogic.getInstance().JumpToPoiListPage(SwitchCityActivity.this, item.m_OrigPoitype, 0, 0);
                }
                break;
                case 10://品牌
                {
                    PoiFragmentLogic.getInstance().ClickBrandJump(SwitchCityActivity.this, item.m_OrigPoitype, item.m_OrigPoitype, item.m_brandtype, item.m_strResultText);
                }
                break;
                case 103: {
                    // Cases 103 and 104 overwrite the item's m_OrigPoitype in place before
                    // dispatch. Whatever later reads this item sees the new type.
                    item.m_OrigPoitype = 902;
                    OnClickAddressItem(item, mList);
                }
                break;
                case 104: {
                    item.m_OrigPoitype = 901;
                    OnClickAddressItem(item, mList);
                }
                break;
                default:
                break;
            }
		}

    };
    
    /**
     * Turns the saved language setting into a code through CommonConstant.LANGUAGE_LIST, and
     * treats code 4 as Chinese. It then loads hot and all cities, builds the index letters, and
     * wires the letter list, the hot grid and the history grid so that each click ends in
     * clickCityItem.
     */
    private void initData() {
    	int appLanguageIndex = SettingUtil.getInstance().getLanguage();
        nUILan = CommonConstant.LANGUAGE_LIST[appLanguageIndex];
        bChineseLan = (nUILan == 4);
        Map<String, List<SwitchCityBean>> cityMap = SwitchCityLogic.getInstance().loadCities(bChineseLan, nUILan);
        mHotCityList = cityMap.get("hotcity");
        mAllCityList = cityMap.get("allcity");
        
        // letters for the index bar
    	List<String> tvIndexList = new ArrayList<>();
        final String language = Tools.getCurrentLanguage();
        StringBuffer letters = new StringBuffer();
        // The index letters depend on the current language. For any language other than zh, en or
        // fr, no case runs and the letter string stays empty.
        switch (language) {
            case "zh":
            	// Collects each city's first index letter once, in the order the cities first show
            	// it. For example, cities starting A, A, B, C give the string "↑ABC#", with "↑"
            	// first and "#" last.
            	for(int i=0; i<mAllCityList.size();i++){
            		String letter = mAllCityList.get(i).getLetterCN();
            		if (!tvIndexList.contains(letter))
                        tvIndexList.add(letter);
            	}
            	letters.append("↑");
                for (int i = 0; i < tvIndexList.size(); i++)
                	letters.append(tvIndexList.get(i));
                letters.append("#");
                break;
            case "en":
            	for(int i=0; i<mAllCityList.size();i++){
            		String letter = mAllCityList.get(i).getNameEN().substring(0, 1);
            		if (!tvIndexList.contains(letter))
                        tvIndexList.add(letter);
            	}
            	letters.append("↑");
                for (int i = 0; i < tvIndexList.size(); i++)
                	letters.append(tvIndexList.get(i));
                letters.append("#");
                break;
            case "fr":
            	for(int i=0; i<mAllCityList.size();i++){
            		String letter = mAllCityList.get(i).getNameFR().substring(0, 1);
            		if (!tvIndexList.contains(letter))
                        tvIndexList.add(letter);
            	}
            	letters.append("↑");
                for (int i = 0; i < tvIndexList.size(); i++)
                	letters.append(tvIndexList.get(i));
                letters.append("#");
                break;
        } 
        adapter = new SwitchCityAdapter(this, mAllCityList, bChineseLan);
        mLetterListView.setAdapter(adapter, letters.toString());
        // Passes the list's current height and whether the screen is portrait along with the
        // letters, so the letter bar can be laid out.
        mLetterListView.setLetterAdapter(mLetterListView.getHeight(), 
        		getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT, letters.toString());
        mLetterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 skips the head view added in initView, so row 1 maps to the first
                // city in the adapter.
                SwitchCityBean item = (SwitchCityBean) adapter.getItem(position - 1);
                clickCityItem(item);
            }
        });
        mLetterListView.setEditText(searchEdit);
        
        hotCityAdapter = new TopCityAdapter(mContext, com.synoria.worldlist.R.layout.item_switch_city_top, mHotCityList);
        hotCityGridView.setAdapter(hotCityAdapter);
        hotCityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SwitchCityBean item = hotCityAdapter.getItem(position);
				clickCityItem(item);
			}
		});
       
        // The same list object is handed to saveHistoryCity in clickCityItem each time a city is
        // picked.
        mHistoryCityList  =  SwitchCityLogic.getInstance().getHistoryCity(bChineseLan);
    	historyCityAdapter = new TopCityAdapter(mContext, com.synoria.worldlist.R.layout.item_switch_city_top, mHistoryCityList);
    	historyCityGridView.setAdapter(historyCityAdapter);
    	historyCityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SwitchCityBean item = historyCityAdapter.getItem(position);
				clickCityItem(item);
			}
		});
    	// With no history, both the title and the grid are hidden, so the header shows only the
    	// location and hot cities.
    	if (historyCityAdapter.getCount() == 0) {
			tv_historyCityTitle.setVisibility(View.GONE);
			historyCityGridView.setVisibility(View.GONE);
		}
    } 
    
    /**
     * Runs one search for keyWord. An empty keyword just hides the load bar. Offline searches run
     * on zorroHandler and always answer with INIT_DATA. Online, a search starts only for category
     * 501 and asks for 20 rows from begin; the reply becomes INIT_DATA or NO_DATA when begin is 0,
     * and LOAD_DATA or NO_MORE_DATA for later pages.
     */
    private void initSearch() {
		if (TextUtils.isEmpty(keyWord)) {
			loadBar.setVisibility(View.GONE);
			return;
		}
		mList = new ArrayList();
		if(isOfflineMap){//离线
			CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(bFavorite){
                        mList = OperSDDb.getInstance().searchFavoriteByKey(keyWord);//收藏
                        mHandler.sendEmptyMessage(INIT_DATA);

                    } else {
                        SearchResultItem resultItems[];
                        if(category != 504)
                            resultItems = CTopWnd.SearchMore(keyWord,category,false,false);
                        else
                            resultItems = CTopWnd.SearchMoreMaps(keyWord);//离线地图

                        // Arrays.asList wraps the returned array in a list of fixed size, which
                        // INIT_DATA then shows directly.
                        mList = Arrays.asList(resultItems);
                        mHandler.sendEmptyMessage(INIT_DATA);

                    }

                }
            });
		}else{
			mList.clear();
			mSearchResultItemList.clear();
			if(category == 501){
				final String reqKey = keyWord;
				final int reqBegin = begin;
				OnlineMapLogic.getInstance().asyncSearchAdminBykeyword(keyWord, begin, 20, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
					@Override
					public void onSuccess(Object object,boolean isFromDao) {
						// A reply for an older keyword or offset is ignored.
						if (!reqKey.equals(keyWord) || reqBegin != begin)
							return;
						mList.clear();
						Debuglog.i("在线搜索","在线搜索成功" + object);
						CTopWnd.GetPosition();
						List list ;
						BasePoiSearcBean basePoiSearcBean =(BasePoiSearcBean) object;
						if(basePoiSearcBean.getObj() == null){
							mHandler.sendEmptyMessage(NO_DATA);
							return;
						}
						Map objMap = (Map) basePoiSearcBean.getObj();
						if(objMap != null && objMap.size() > 0){
							
							list = (List) objMap.get("adminlist");
							mList.addAll(PoiUtils.getSearchAdminBean(list));
							if(mList != null && mList.size() > 0){
								// begin is still the request offset here, because it is advanced
								// only after the message is sent. That tells the first page
								// (INIT_DATA) apart from later pages (LOAD_DATA).
								if(begin == 0)
									mHandler.sendEmptyMessage(INIT_DATA);
								else
									mHandler.sendEmptyMessage(LOAD_DATA);
							}else{
								if(begin == 0)
									mHandler.sendEmptyMessage(NO_DATA);
								else
									mHandler.sendEmptyMessage(NO_MORE_DATA);
							}
							
						}else{
							if(begin == 0)
								mHandler.sendEmptyMessage(NO_DATA);
							else
								mHandler.sendEmptyMessage(NO_MORE_DATA);
						}
						// Moves the offset by the rows just received, so an empty page leaves it
						// unchanged.
						begin += (mList == null? 0:mList.size());
					}
					@Override
					public void onFailure(Exception ex, String currTask) {
                        // A failed request gives SEARCH_FAIL whatever the offset. The footer and
                        // the error text are decided in mHandler.
                        loadBar.setVisibility(View.GONE);
                        mHandler.sendEmptyMessage(SEARCH_FAIL);
					}
				});
			}



		}


    }
    

	/**
	 * The back button finishes the activity, and taps on the left image or the title do nothing.
	 * The location city is picked only once its bean exists. The clear button empties the search
	 * box and puts empty adapters in place, with a blank footer.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id != R.id.left_image && id != R.id.search_textview) {
			if (id == com.synoria.worldlist.R.id.tv_locationCity) {
				if (currentPositionCityBean != null)
					clickCityItem(currentPositionCityBean);
			} else if (id == R.id.ivclearbutton) {
	            // Clearing the text fires the watcher with empty text, which hides the result area
	            // and shows the letter list again.
	            searchEdit.setText("");
	            if((mList != null) & (mList.size() > 0)){
	                mList = new ArrayList();
	                if(isOfflineMap){
	                    mAdapter = new SearchResultsAdapter(this, mList, DateUtils.isDayNight());
	                    mListView.setAdapter(mAdapter);
	                }else{
	                    mSearchResultsAdapter = new SearchResultsAdapter(this, mList, DateUtils.isDayNight());
	                    refreshListView.setAdapter(mSearchResultsAdapter);
	                }
	                searchEdit.setFocusable(true);
	                searchEdit.setFocusableInTouchMode(true);
	                searchEdit.requestFocus();
	                mSearchResultsAdapter.notifyDataSetChanged();
	                addFooterView("");
	            }else{
	                mList = new ArrayList();
	                mSearchResultsAdapter = new SearchResultsAdapter(this, mList, DateUtils.isDayNight());
	                refreshListView.setAdapter(mSearchResultsAdapter);
	                addFooterView("");
	            }
			}
		}
	} 
    
    /**
     * Saves the city to history, converts its latitude and longitude to a Mercator point, and
     * sends a change-center event at zoom 12.4. It then sets the position and notifies
     * MapCenterLogic. finish() only schedules teardown, so the lines after it still run. An admin
     * border is drawn only when the city has a nonzero admin id.
     */
    private void clickCityItem(SwitchCityBean item) {
		SwitchCityLogic.getInstance().saveHistoryCity(bChineseLan, mHistoryCityList, item);
		MPoint point = MathLib.LatLon2Mercat(item.getLat(), item.getLng());
		CenterMapBean centerMapBean = new CenterMapBean();
		centerMapBean.centerMapName = item.getHistoryNameStr();
		centerMapBean.mPoint = point;
		Tools.sendChangeMapCenterEventNew(point.x, point.y, true, 12.4F);
		finish();
		CTopWnd.SetPosition(point.x, point.y);
		int adminid=item.getAdminid();
		if(adminid != 0)
			Tools.drawAdminBorder(adminid,30);
		MapCenterLogic.getInstance().notifyChange(centerMapBean);
    	
	}


    /**
     * Hides the keyboard only when the input method manager reports itself active, and does
     * nothing for a null view.
     */
    private void hideSoftInput(View v) {
        if(v != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
        }
    }

	/**
	 * Decides the action on SynoriaApplication.currState. 0 opens MapActivity with info bars, 1
	 * adds a route point, 2 adds a trip stop, and 3 saves a common address. 4 sets an own place, 5
	 * posts a SelectPosBean, 6 recenters the map and saves admin history, and 7 sends the location
	 * to chat. 8 posts an InfoBarItem and 10 posts an MPoint. Other values do nothing. The static
	 * starters set 6, so that branch is the usual one here.
	 */
	private void OnClickAddressItem(SearchResultItem item, List<SearchResultItem> data){
        switch(SynoriaApplication.currState){
            case 0:{
                if(ActivityUtils.isExist2Map()){
                    ActivityUtils.clearMap2Map();
                }
                Intent intent=new Intent(this,MapActivity.class);
                intent.setAction("search_result");
                List<InfoBarItem> infoBarList;
                InfoBarItem info ;
                // A category 1 item with a nonzero poiId gets info bars built from the whole data
                // list. Any other item gets a one-entry list holding only itself.
                if(item.m_eItemCategory == 1 && item.m_poiId !=0){
	                infoBarList = PoiLogic.getInstance().searchResult2InforbarList(data, 0, "");
	                PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
	                info = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                }else{
                	infoBarList = new ArrayList<InfoBarItem>();
                	info = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                	infoBarList.add(info);
                }

                intent.putExtra("InfoBarItem",info);
                intent.putExtra("InfoBarList", (Serializable)infoBarList);
                intent.putExtra("poitypeName",this.keyWord);
                intent.putExtra("mode", 1);
                intent.putExtra("poiHighLight",1);
                startActivity(intent);
            }
            break;
            case 1://路线查询中返回路线查询结果
            {
            	RouteBean bean = new RouteBean();
				bean.setX(item.m_fx);
				bean.setY(item.m_fy);
				bean.setName(item.m_strResultText);
				bean.setPoiId(item.m_poiId);
				bean.setStaticLat(item.getStaticLat());
				bean.setStaticLng(item.getStaticLng());
				bean.setStaticName(item.getStaticName());
                RouteLogic.getInstance().add(bean);
                finish();
                ActivityUtils.closeSpecial();
            }
            break;
            case 2://添加行程
            {
            	// Only items that Constant.isAllowAddToTrip accepts are added and close the
            	// screen; others show a toast and the screen stays open.
            	if(Constant.isAllowAddToTrip(item.m_poiId, item.m_OrigPoitype)){
                    TripDetailBean bean = new TripDetailBean();

                    bean.setPointx(item.m_fx);
                    bean.setPointy(item.m_fy);
                    bean.setM_PoiId(item.m_poiId);
                    bean.setM_OrigPoitype(item.m_OrigPoitype);
                    bean.setM_poiRecommendedType(item.m_poiRecommendedType);
                    bean.setM_poiSponsorType(item.m_poiSponsorType);
                    bean.setName(item.m_strSimpleName);

                    bean.setM_nPackageId(item.m_nPackageId);
                    bean.setM_sZipFullPath(item.m_sZipFullPath);
                    bean.setM_sOnlineRelativePath(item.onlinePhotoPath);
                    bean.setM_nPicId(item.m_lSmallPicId);
                    bean.setPoiAddress(item.m_strAddress);
                    
					bean.setM_sStaticName(item.getStaticName());
					bean.setM_nStaticLat(item.staticLat);
					bean.setM_nStaticLng(item.staticLng);
                    
                    TripLogic.getInstance().addTravel(bean);
                    finish();

                    ActivityUtils.closeSpecial();
            	}else{
					Tools.showToast(R.string.sCanNotAddTrip);
				}
            }
            break;
            case 3://设置常用地址
            {
				if(Constant.isAllowSetCommAddr(item.m_poiId, item.m_OrigPoitype)){
					// Resets the shared state to 0 before saving. onDestroy later writes
					// preCurrState over it.
					SynoriaApplication.currState=0;
					CommUseAddrBean bean = new CommUseAddrBean();

					bean.setPointx(item.m_fx);
					bean.setPointy(item.m_fy);
					bean.setRecordTime(DateUtils.getCurrTime());
					bean.setsPlaceName(item.m_strAddress);

					bean.setM_PoiId(item.m_poiId);
					bean.setM_OrigPoitype(item.m_OrigPoitype);
					bean.setM_poiRecommendedType(item.m_poiRecommendedType);
					bean.setM_poiSponsorType(item.m_poiSponsorType);
					bean.setSimpleName(item.m_strSimpleName);
					bean.setM_nPackageId(item.m_nPackageId);
					bean.setM_nSmallPicId(item.m_lSmallPicId);
					bean.setM_sZipFullPath(item.m_sZipFullPath);

					bean.setM_nStaticLat(item.staticLat);
					bean.setM_nStaticLng(item.staticLng);
					bean.setM_sStaticName(item.staticName);
					bean.setOnlinePhotoPath(item.onlinePhotoPath);
					
                    CommonUseAddrLogic.getInstance().add(bean);
                    closeSpecial();
				}else{
					Tools.showToast(R.string.sCanNotSetCommAddr);
				}
            }
            break;
            case 4:
            {
            	if(Constant.isAllowOwnByUser(item.m_poiId, item.m_OrigPoitype)){
            		InfoBarItem info = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                    OwnPlaceLogic.getInstance().notifyChange(info);
                    closeSpecial();
            	}else{
					Tools.showToast(R.string.sCanNotOwnByUser);
				}
            }
            break;
            case 5:
            {
            	SelectPosBean selectPosBean = new SelectPosBean();
            	selectPosBean.setX(item.m_fx);
            	selectPosBean.setY(item.m_fy);
            	selectPosBean.setName(item.m_strResultText);
            	selectPosBean.setPoiId(item.m_poiId);
            	selectPosBean.setPoiType(item.m_OrigPoitype);
            	
            	EventBus.getDefault().post(selectPosBean);

            	finish();
            	ActivityUtils.closeSpecial();
            }
            break;
            case 6:
            {
                // Recenters the map on the result and notifies MapCenterLogic, then sets the
                // position and saves the admin area to city history with its name, admin id and
                // coordinates.
                Tools.sendChangeMapCenterEvent(item.m_fx, item.m_fy, true);
                MapCenterLogic.getInstance().notifyChange(SearchLogic.getInstance().conve2Mpoint(item));

                closeSpecial();
                CTopWnd.SetPosition(item.m_fx, item.m_fy);
                SwitchCityLogic.getInstance().saveHistoryFromAdminSearch(item.getM_strSimpleName(), item.getnAdminId(), item.m_fx, item.m_fy);
            }
            break;
            case 7 :
            {
            	// Cases 103 and 104 break out of the switch after the toast, so the screen stays
            	// open and nothing is sent.
            	if(item.m_eItemCategory == 103
            			|| item.m_eItemCategory == 104)
            	{
					ToastUtils.showToast(mContext, getString(R.string.sFunctionNotSupport));
            		break;
            	}

            	ChatUtils.getSendLocationJson(PoiLogic.getInstance().searchResult2Inforbar(item, 0, ""));
            	finish();
            	ActivityUtils.closeSpecial();
            }
            break;
            case 8:{
                finish();
                ActivityUtils.closeSpecial();
                InfoBarItem info = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                EventBus.getDefault().post(info);
            }
            break;
            case 10:
                EventBus.getDefault().post(new MPoint(item.m_fx, item.m_fy));
                finish();
                ActivityUtils.closeSpecial();
                break;
            default:
                break;
        }
	}

    @Override
    public boolean isScale() {
        return false;
    }

    @Override
    public GestureCallBack getMapGestureCallback() {
        return null;
    }
    
    /**
     * Grid adapter for hot and history cities. Each cell shows the bean's history name, and a
     * recycled cell view is reused when the grid offers one.
     */
    private class TopCityAdapter extends ArrayAdapter<SwitchCityBean> {
    	public TopCityAdapter(@NonNull Context context, int resource, @NonNull List<SwitchCityBean> objects) {
			super(context, resource, objects);
		}
    	@NonNull
    	@Override
    	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    		SwitchCityBean item = getItem(position);
    		if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(com.synoria.worldlist.R.layout.item_switch_city_top, parent,false);
 			}
    		 TextView cityName_tv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.tv_cityName);
    		 cityName_tv.setText(item.getHistoryNameStr());
    		return convertView;
    	}
    }

	
	/**
	 * Left empty: the list runs with Mode.DISABLED, so these pull callbacks are not how pages load
	 * here.
	 */
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {

	}

	
	
}
