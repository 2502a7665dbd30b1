/*
 * Runs a keyword search for one category and lists the hits, or searches saved favourites when the
 * intent asks for that. On start, on each non-empty edit and on Enter, a task posted to
 * CommonApplication.zorroHandler checks the network and works out admin, province and country ids.
 * Each path of that task then posts initData to mHandler. Offline and favourite searches fill
 * mList in one step. Online searches call the one OnlineMapLogic method that matches the category,
 * asking for 20 rows from offset begin, and every reply returns as an mHandler message that swaps
 * adapters, footers and tooltips. The fields isLoadingMore, isScrollBottom and begin tie the
 * paging together, and a tapped row is passed on according to SynoriaApplication.currState.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.beans.SearchResultClickEvent;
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
import com.synoria.map.adapters.FavoriteAdapter;
import com.synoria.map.adapters.GestureCallBack;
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
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.views.NoDataView;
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
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener for the clear, back and local-name buttons. It also implements
 * the pull-to-refresh listener interface, whose callbacks stay empty because pulling is switched
 * off.
 */
public class MoreSearchActivity extends BaseMapActivity  implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
    /**
     * Category code read from the intent. It picks the title string, the hint and the single
     * online branch in initData that runs. initView lowers any value above 520 by 50 before the
     * title lookup and the searches.
     */
    private int category;
    /**
     * When true, initData reads OperSDDb favourites instead of searching maps or the network, and
     * INIT_DATA shows them through a FavoriteAdapter on mListView.
     */
    private boolean bFavorite;
    /**
     * Current search text. search() overwrites it with the trimmed contents of the box, and
     * initData returns at once when it is null or empty.
     */
    private String keyWord;
    private ListView mListView;
    /**
     * Rows of the request in flight or of the last one that finished. initData puts a new list
     * here on every call, and each online callback compares its captured reference against this
     * field to drop replies from superseded requests. During online paging it holds only the
     * latest page.
     */
    private List mList = new ArrayList<>();
    private FrameLayout mapContainer;

    /**
     * Search box. Its text drives searchTextWatcher and its focus is switched on and off around
     * the soft keyboard.
     */
    private EditText searchEdit;
    private ImageView mClearButton;
    /**
     * Same view id as loadBar, so hiding either one hides the same spinner.
     */
    private View progressBar;

    /**
     * Adapter on mListView, used for favourites and offline results; online rows go through
     * mSearchResultsAdapter on refreshListView instead.
     */
    private BaseAdapter mAdapter;

    private TextView titleTv;
    private ImageView localImg;
    private TextView notNetWorkTv;
    /**
     * Set by the posted start and search tasks from Utils.isNetworkOK. It chooses between one-shot
     * and paged searches, which list view shows the rows, and how a tapped position maps to a row.
     */
    private boolean isOfflineMap;
    /**
     * Sent with the poi-type search: 1 when Tools.getRequestLanguage() returns 4, otherwise 0.
     */
    int bochinese;

    private Context mContext;
    /**
     * Read by the SHOW_LOCAL_BUTTON message to show or hide localImg; the start and search tasks
     * set it to true before sending that message.
     */
    private boolean isShowLocalButton;

    /**
     * Offset of the next online page. search(), the local-name toggle and onResume's reload reset
     * it to 0. While it is 0 a reply ends in INIT_DATA or NO_DATA, and above 0 in LOAD_DATA or
     * NO_MORE_DATA. Most online callbacks add the size of their page to it after posting their
     * message.
     */
    private int begin;
    /**
     * Looked up by the same id as progressBar, R.id.progress_img.
     */
    private View loadBar;
    /**
     * Area ids passed to several online searches. They come from the native map when the PAN file
     * exists, or from Tools.getAdminId otherwise, and keep earlier values (0 at first) when the
     * online lookup does not succeed.
     */
    private int adminId,provinceId,countryId;
    /**
     * True from the moment callback asks for a page until INIT_DATA, LOAD_DATA or a paged
     * onFailure clears it, so overlapping page requests are blocked.
     */
    private boolean isLoadingMore = false;
    /**
     * Once true, scrolling to the last row asks for nothing more. It is set by NO_DATA,
     * NO_MORE_DATA, a first page shorter than 20 rows, and the one-reply poi-type and brand
     * searches. search(), the local toggle and onResume's reload clear it.
     */
    private boolean isScrollBottom = false;
    private TextView firstToolTipTv,secondToolTipTv;
    private NoDataView noDataView;
    private View noResultView;
    /**
     * Intent extra; when present the search box takes focus on open instead of clearing it.
     */
    private String inputPage;
    private View topLayout;
    /**
     * Y position of the last ACTION_DOWN on mListView, used to measure how far a drag has moved.
     */
    private float downY;
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    private List<SearchResultItem> mLoadList;
    /**
     * Scratch slot reused for each row built in the poi-type and brand loops; every pass puts a
     * new item here.
     */
    SearchResultItem mSearchResultItem;
    /**
     * Collects poi-type or brand rows before they are added to mList. Each online initData clears
     * it, so rows from an earlier search are not carried over.
     */
    List<SearchResultItem> mSearchResultItemList =new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; it lets onEventMainThread close the screen.
        EventBus.getDefault().register(this);
        mContext=this;
        setContentView(com.synoria.worldlist.R.layout.activity_more_search);
        getIntentData();
        initView();
        initListener();
        // The network check and id lookup run as a task on zorroHandler. Every path, including a
        // failed online lookup, ends by posting initData to mHandler, so the first search starts
        // only after the ids are settled, and initData itself does nothing when the intent gave no
        // keyword.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                isOfflineMap = !Utils.isNetworkOK(mContext);
                isShowLocalButton=true;
                mHandler.sendEmptyMessage(SHOW_LOCAL_BUTTON);
                MPoint mpCurPos = CTopWnd.GetPosition();
                // With the PAN file present the three ids come from the native map at the map
                // centre; without it they are asked for online from the current position.
                if (Tools.isPANfileExist()) {
                    adminId = JniMethods.GetAdminIdByMapCenter();
                    provinceId = JniMethods.GetProvinceIdByMapCenter();
                    countryId = JniMethods.GetCountryIdByAdminId(adminId);
                    DownloadMapUtils.isMapDownloaded(CTopWnd.GetMapCenterPackageId());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initData();
                        }
                    });
                } else {
                    // Either callback of this lookup ends by posting initData, so the search runs
                    // whether or not the ids were found.
                    Tools.getAdminId(mpCurPos.x, mpCurPos.y, new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object object, boolean isCache) {
                            Map<String, String> mAdminId = (Map<String, String>) object;
                            // The reply is a string map. Only when "isSucess" equals "true" are
                            // the three ids parsed from it; otherwise they keep their earlier
                            // values, which are 0 on first start.
                            if (mAdminId.get("isSucess").equals("true")) {
                                adminId = Integer.parseInt(mAdminId.get("adminId"));
                                provinceId = Integer.parseInt(mAdminId.get("provinceId"));
                                countryId = Integer.parseInt(mAdminId.get("countryId"));
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    initData();
                                }
                            });
                        }

                        @Override
                        public void onFailure(Exception exception, String errMsg) {
                            // A failed lookup still runs the search with whatever ids are already
                            // set.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    initData();
                                }
                            });
                        }
                    });
                }
            }
        });

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Drops the keyboard when the screen leaves the foreground so it does not stay over the
        // next screen.
        Tools.hideKeyBoard(searchEdit,this);
    }

    /**
     *
     * @param mEditText 输入框
     */
    public void hideSoftInputMethod(EditText mEditText) {
        // Also tells the window to keep the soft input hidden while this activity has focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        String methodName = null;
        if(currentVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN){
            methodName = "setShowSoftInputOnFocus";
        }
        else if(currentVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            // 4.0
            methodName = "setSoftInputShownOnFocus";
        }
        // No method name is chosen below API 14, so TYPE_NULL is the only way left to keep the
        // keyboard closed.
        if(methodName == null){
            mEditText.setInputType(InputType.TYPE_NULL);
        }
        else{
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                // getMethod finds only public methods; the method is then called with false to
                // turn off showing the keyboard on focus.
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(mEditText, false);
            } catch (NoSuchMethodException e) {
                mEditText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the views, sets focus and keyboard behaviour from the intent extras, and builds the
     * first pull-to-refresh adapter over the still empty mList.
     */
    private void initView() {
        mapContainer = (FrameLayout) findViewById(com.synoria.worldlist.R.id.fl_map_container);
        mClearButton = (ImageView) findViewById(R.id.ivclearbutton);
        mClearButton.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_img);
        // The spinner stays visible until a result message or an empty keyword in initData hides
        // it.
        progressBar.setVisibility(View.VISIBLE);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        // This runs before initListener adds searchTextWatcher, so the intent keyword does not
        // start a search from here; the task posted in onCreate starts it.
        searchEdit.setText(keyWord);
        // setEditTextHint reads category before the adjustment below, so the hint follows the raw
        // intent value while the title and searches use the adjusted one.
        setEditTextHint();
        topLayout = findViewById(R.id.top_layout);
        // Capital letters are requested and the keyboard's suggestion bar is turned off for the
        // search box.
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Without inputPage the box is focusable but starts without focus; with it the box asks
        // for focus at once.
        if(TextUtils.isEmpty(inputPage)){
            searchEdit.setFocusable(true);
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.clearFocus();
        }else{
            searchEdit.setFocusable(true);
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.requestFocus();
        }

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The IME search key only hides the keyboard when the box has text. Returning false in
        // both cases lets default handling go on; the search itself is started by
        // searchTextWatcher as the text changes.
        searchEdit
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if(TextUtils.isEmpty(searchEdit.getText())){
                                return false;
                            }
                            Tools.hideKeyBoard(searchEdit, MoreSearchActivity.this);
                        }
                        return false;
                    }
                });
        titleTv = (TextView) findViewById(R.id.search_tv);
        notNetWorkTv = (TextView)findViewById(com.synoria.worldlist.R.id.tv_no_network);
        if (!bFavorite) {
            // Codes above 520 fold back onto the lower range; for example 554 becomes 504, so the
            // title, hint-free branches and searches treat it as category 504.
            if(category > 520) {
                category = category - 50;
            }
            // the title string resource is looked up by category
            try {
                // The title string is named "sMore" plus the category, so 504 reads sMore504.
                // getIdentifier returns 0 when no such string exists, and setText with id 0 throws
                // Resources.NotFoundException, which is swallowed so the layout's title stays.
                titleTv.setText(getResources().getIdentifier("sMore" + category, "string", getPackageName()));
            } catch (Exception e) {

            }
        } else {
            titleTv.setText(R.string.sFavourite);
        }
        findViewById(R.id.btnBack).setOnClickListener(this);
        localImg = (ImageView) findViewById(R.id.local_img);
        localImg.setOnClickListener(this);
        // This reads the same view as progressBar.
        loadBar = findViewById(R.id.progress_img);
        mListView = (ListView) findViewById(com.synoria.worldlist.R.id.listview);
        noResultView = findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView)findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView)findViewById(R.id.second_tooltip_tv);
        // Sets the native search centre and current admin from the current position on
        // zorroHandler before searches run there.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                MPoint mpCurPos = CTopWnd.GetPosition();
                CTopWnd.SetSearchCenter(mpCurPos.x, mpCurPos.y);
                CTopWnd.SetCurAdmin(mpCurPos.x, mpCurPos.y);
            }
        });

        // This first adapter wraps the empty mList; INIT_DATA replaces it with one over
        // mAllLoadList for online results.
        mSearchResultsAdapter=new SearchResultsAdapter(this, mList, DateUtils.isDayNight());

        refreshListView = (PullToRefreshListView)findViewById(com.synoria.worldlist.R.id.refresh_list);
        // mListView stays hidden until INIT_DATA shows it for favourite or offline results.
        mListView.setVisibility(View.GONE);

        // Pull gestures are turned off; more pages come only through the adapter's scroll-to-last
        // callback.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnRefreshListener(this);
        mSearchResultsAdapter.setScrollBottomCallBack(callback);
        refreshableView = refreshListView.getRefreshableView();
        mSearchResultsAdapter.setListView(refreshableView);


        // Remembered so onResume can tell whether the local-name setting changed while the screen
        // was away.
        isLocal = SettingUtil.getInstance().getShowLocalNameState();
        // Touching the box makes it focusable again and opens the keyboard, which undoes
        // hideSoftInputMethod. Returning false lets the EditText still handle the touch itself,
        // such as placing the cursor.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                Tools.showKeyboard(searchEdit, MoreSearchActivity.this);
                return false;
            }
        });
        // When the screen opens with a keyword the results are shown first, so focus alone does
        // not raise the keyboard; touching the box still opens it.
        if (!TextUtils.isEmpty(keyWord)){
            hideSoftInputMethod(searchEdit);
        }
        refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged( AbsListView view, int scrollState ) {
                // A finger drag on the result list hides the keyboard and stops it reopening on
                // focus; flings and idle states are ignored.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://用户手指在拖动的状态
                        Tools.hideKeyBoard(searchEdit,MoreSearchActivity.this);
                        hideSoftInputMethod(searchEdit);
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
            });
    }

    /**
     * Reads the launch extras. When one is missing, category is 0, keyWord and inputPage are null,
     * and bFavorite is false.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        category = intent.getIntExtra("category", 0);
        keyWord = intent.getStringExtra("keyWord");
        bFavorite = intent.getBooleanExtra("bFavorite", false);
        inputPage=intent.getStringExtra("inputPage");
    }

    /**
     * Attaches listeners to mListView only; refreshListView gets its click listener later, when
     * INIT_DATA binds an online adapter.
     */
    private void initListener() {
        searchEdit.addTextChangedListener(searchTextWatcher);
        searchEdit.setOnKeyListener(searchEditListener);
        mListView.setOnItemClickListener(searchResultClickListener);
        mListView.setOnTouchListener(listTouchListener);
    }

    private int loadnumber = 0;
    /**
     * Requests the next online page when the adapter reports its last row. isLoadingMore blocks
     * overlapping requests until INIT_DATA or LOAD_DATA clears it. isScrollBottom blocks further
     * requests once NO_DATA, NO_MORE_DATA, a short first page or a single-page category has set it.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {

        @Override
        public void onScrollToLast(Integer position) {
            // Both guards must be false: one request at a time, and none after paging has ended.
            if (isLoadingMore==false){
                if (isScrollBottom==false){
                    isLoadingMore=true;
                    // The footer shows the loading text at once. A later NO_MORE_DATA or paged
                    // SEARCH_FAIL overwrites it; LOAD_DATA leaves it in place.
                    addFooterView(getString(R.string.loading));
                    // initData is posted with the current begin, so the same category branch asks
                    // for the next offset.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initData();
                        }
                    });
                }
            }

        }
    };


    /**
     * Every online row shown in refreshListView. INIT_DATA refills it from the first page, row
     * clicks read it by position, and the local toggle and onResume clear it before reloading.
     */
    private List<SearchResultItem> mAllLoadList = new ArrayList<>();
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each non-empty change starts a new search from page 0, so typing fires one request
            // per keystroke; replies from earlier keystrokes are dropped by the requestList check
            // in initData. Clearing the box only hides the clear button and leaves the current
            // rows on screen.
            if(!TextUtils.isEmpty(s.toString())){
                mClearButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                search(searchEdit.getEditableText().toString(), true);
            }else{
                mClearButton.setVisibility(View.GONE);
            }
        }
    };



    private boolean isClickSearchKey = false;

    private View.OnKeyListener searchEditListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the release of Enter is handled and consumed, even when the box is empty; the
            // press falls through with false. With text it runs the same search as typing, then
            // hides the keyboard.
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_UP) {
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    isClickSearchKey = true;
                    mClearButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    search(searchEdit.getEditableText().toString(), false);
                }
                Tools.hideKeyBoard(searchEdit,MoreSearchActivity.this);
                return true;
            }
            return false;
        }
    };

    /**
     * Starts a fresh search from page 0. keyWord is taken from the box and trimmed, so "  cafe "
     * searches "cafe"; the two parameters are not read. The network check, id lookup and posting
     * of initData follow the same steps as in onCreate.
     */
    private void search(String keyword, boolean isTYPING) {
        keyWord = searchEdit.getText().toString().trim();
        // Resetting the offset and the end flag makes the first reply count as page one and
        // re-enables scrolling for more.
        begin=0;
        isScrollBottom=false;
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                isOfflineMap = !Utils.isNetworkOK(mContext);
                isShowLocalButton=true;
                mHandler.sendEmptyMessage(SHOW_LOCAL_BUTTON);
                MPoint mpCurPos = CTopWnd.GetPosition();
                if (Tools.isPANfileExist()) {
                    adminId = JniMethods.GetAdminIdByMapCenter();
                    provinceId = JniMethods.GetProvinceIdByMapCenter();
                    countryId = JniMethods.GetCountryIdByAdminId(adminId);
                    DownloadMapUtils.isMapDownloaded(CTopWnd.GetMapCenterPackageId());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initData();
                        }
                    });
                } else {
                    Tools.getAdminId(mpCurPos.x, mpCurPos.y, new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object object, boolean isCache) {
                            Map<String, String> mAdminId = (Map<String, String>) object;
                            if (mAdminId.get("isSucess").equals("true")) {
                                adminId = Integer.parseInt(mAdminId.get("adminId"));
                                provinceId = Integer.parseInt(mAdminId.get("provinceId"));
                                countryId = Integer.parseInt(mAdminId.get("countryId"));
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    initData();
                                }
                            });


                        }

                        @Override
                        public void onFailure(Exception exception, String errMsg) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    initData();
                                }
                            });

                        }
                    });
                }
            }
        });

    }

    /**
     * Starts one request for keyWord at offset begin. Favourite and offline searches run on
     * zorroHandler and always end in INIT_DATA. Online searches run only the branch whose code
     * equals category, one of 512, 513, 504, 509, 502, 506, 505, 508, 507 or 501; another category
     * sends no message. Results and outcomes come back as mHandler messages.
     */
    private void initData() {
        // With no keyword there is nothing to search, so the spinner is hidden and no message is
        // sent; this is what happens on an open without a keyword.
        if (TextUtils.isEmpty(keyWord)) {
            loadBar.setVisibility(View.GONE);
            return;
        }
        // Each call gets a new list, and requestList keeps this call's reference. When the user
        // types "ab" then "abc", the second call replaces mList, so a late reply for "ab" finds
        // requestList != mList and returns without touching the screen.
        mList = new ArrayList<>();
        final List requestList = mList;
        // Favourites take this one-shot path even when online; offline searches do too. Neither
        // pages, so begin is not used here.
        if (isOfflineMap || bFavorite) {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (bFavorite) {
                        mList = OperSDDb.getInstance().searchFavoriteByKey(keyWord);
                        mHandler.sendEmptyMessage(INIT_DATA);
                    } else {
                        SearchResultItem[] arr;
                        // Category 504 uses the native map search; every other category goes
                        // through SearchMore with the category code.
                        if (category == 504) {
                            arr = CTopWnd.SearchMoreMaps(keyWord);
                        } else {
                            arr = CTopWnd.SearchMore(keyWord, category, false, false);
                        }
                        // Arrays.asList gives a fixed-size view of the returned array, so later
                        // code must not add to or clear this list.
                        mList = Arrays.asList(arr);
                        mHandler.sendEmptyMessage(INIT_DATA);
                    }
                }
            });
        } else {
            // mList is already new here; clearing mSearchResultItemList keeps poi-type and brand
            // rows of an earlier search out of this one.
            mList.clear();
            mSearchResultItemList.clear();
            if (category == 512) {
                // The language flag sent with the poi-type search depends on the request language
                // code.
                if (Tools.getRequestLanguage() == 4) {
                    bochinese = 1;
                } else {
                    bochinese = 0;
                }
                OnlineMapLogic.getInstance().asyncSearchPoiType(keyWord, bochinese, new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object object, boolean isCache) {
                        // Drops the reply when a newer initData has replaced mList.
                        if (requestList != mList) return;
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) object;
                        if (basePoiSearcBean.getObj() == null) {
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        List<PoiTypeBean> poiTypeList = (List<PoiTypeBean>) ((Map) basePoiSearcBean.getObj()).get("lpoitype");
                        // Poi-type results arrive in one reply, so isScrollBottom is set and
                        // scrolling never asks for another page. A missing or empty list posts
                        // NO_DATA.
                        if (poiTypeList == null || poiTypeList.size() == 0) {
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        if (poiTypeList != null && poiTypeList.size() > 0) {
                            for (int i = 0; i < poiTypeList.size(); i++) {
                                PoiTypeBean poiTypeBean = poiTypeList.get(i);
                                // Each poi type becomes an online row with item category 4, which
                                // the click handler sends to PoiFragmentLogic.JumpToPoiListPage
                                // with the type id.
                                mSearchResultItem = new SearchResultItem();
                                mSearchResultItem.isOnline = true;
                                mSearchResultItem.setOnlineType(512);
                                mSearchResultItem.setM_eItemCategory(4);
                                mSearchResultItem.setM_OrigPoitype(poiTypeBean.getId());
                                mSearchResultItem.setM_poitype(poiTypeBean.getId());
                                HashMap<String, String> nameMap = new HashMap<>();
                                // Names in three languages go into the map from which CommonTools
                                // picks the display name for the current request language.
                                nameMap.put("nameCN", "" + Tools.GetWithoutPy(poiTypeBean.getNameCN()));
                                nameMap.put("nameEN", "" + Tools.GetWithoutPy(poiTypeBean.getNameEN()));
                                nameMap.put("namePY", "" + Tools.GetWithoutPy(poiTypeBean.getNameFR()));
                                String simpleName = CommonTools.getOnlineBrandResult(nameMap, CommonTools.getRequestLanguage());
                                mSearchResultItem.setM_strSimpleName(simpleName);
                                mSearchResultItemList.add(mSearchResultItem);
                            }
                            // After the empty check above, every poi type added one row, so mList
                            // is non-empty and INIT_DATA is sent. begin is not advanced because
                            // isScrollBottom ends paging.
                            mList.addAll(mSearchResultItemList);
                            if (mList != null && mList.size() > 0) {
                                isScrollBottom=true;
                                mHandler.sendEmptyMessage(INIT_DATA);
                            } else {
                                isScrollBottom=true;
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception exception, String errMsg) {
                        // Poi-type searches never page, so isLoadingMore is not touched on
                        // failure.
                        loadBar.setVisibility(View.GONE);
                        mHandler.sendEmptyMessage(SEARCH_FAIL);
                    }
                });
            }

            if (category == 513) {
                // Brand search by keyword within countryId. Like the poi-type search it returns
                // everything in one reply.
                OnlineMapLogic.getInstance().asyncSearchByKwAndCountryID(keyWord, countryId, new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object object, boolean isCache) {
                        if (requestList != mList) return;
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) object;
                        if (basePoiSearcBean.getObj() == null) {
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        List<BrandBean> brandList = (List<BrandBean>) ((Map) basePoiSearcBean.getObj()).get("lbrand");
                        if (brandList == null || brandList.size() == 0) {
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        if (brandList != null && brandList.size() > 0) {
                            for (int i = 0; i < brandList.size(); i++) {
                                BrandBean brandBean = brandList.get(i);
                                // Brand rows get item category 10, which the click handler passes
                                // to PoiFragmentLogic.ClickBrandJump with their poi type and brand
                                // id.
                                mSearchResultItem = new SearchResultItem();
                                mSearchResultItem.isOnline = true;
                                mSearchResultItem.setOnlineType(513);
                                mSearchResultItem.setM_eItemCategory(10);
                                mSearchResultItem.setM_OrigPoitype(brandBean.getPoiType());
                                mSearchResultItem.setM_brandtype(brandBean.getBrandId());
                                mSearchResultItem.setM_poiSponsorType(brandBean.getSponsorID());
                                HashMap<String, String> nameMap = new HashMap<>();
                                nameMap.put("nameCN", "" + Tools.GetWithoutPy(brandBean.getNameCN()));
                                nameMap.put("nameEN", "" + Tools.GetWithoutPy(brandBean.getNameEN()));
                                nameMap.put("namePY", "" + Tools.GetWithoutPy(brandBean.getNameFR()));
                                // The brand name is picked by getOnlineResult with all three
                                // numeric arguments 0.
                                String simpleName = CommonTools.getOnlineResult(nameMap, 0, 0, 0);
                                mSearchResultItem.setM_strSimpleName(simpleName);
                                mSearchResultItemList.add(mSearchResultItem);
                            }
                            // Every brand added a row, so mList is non-empty here and INIT_DATA is
                            // sent with isScrollBottom set, ending paging.
                            mList.addAll(mSearchResultItemList);
                            if (mList != null && mList.size() > 0) {
                                isScrollBottom=true;
                                mHandler.sendEmptyMessage(INIT_DATA);
                            } else {
                                isScrollBottom=true;
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception exception, String errMsg) {
                        loadBar.setVisibility(View.GONE);
                        mHandler.sendEmptyMessage(SEARCH_FAIL);
                    }
                });
            }

            // Package search by keyword. The downloaded package ids are sent as a comma list, and
            // results already downloaded are dropped again on reply.
            if (category == 504) {
                //已下载地图id
                String  downloadedMaplist = "";
                // The ids are joined with commas and the trailing comma is cut off: ids 3 and 7
                // give "3,7," and then "3,7". With no downloaded maps the string stays empty.
                if (DownloadMapUtils.getDownloadedMaplist() != null && DownloadMapUtils.getDownloadedMaplist().size() > 0) {
                    for (int i = 0; i < DownloadMapUtils.getDownloadedMaplist().size(); i++) {
                        downloadedMaplist += DownloadMapUtils.getDownloadedMaplist().get(i) + ",";
                    }
                    downloadedMaplist = downloadedMaplist.substring(0, downloadedMaplist.length() - 1);
                }
                OnlineMapLogic.getInstance().asyncSearchPackagesByKeyword(keyWord, downloadedMaplist, begin, 20, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object object, boolean isCache) {
                        if (requestList != mList) return;
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) object;
                        Map<String, List<PackageBean>> map = (Map<String, List<PackageBean>>) basePoiSearcBean.getObj();
                        if (null == basePoiSearcBean.getObj()) {
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        if (map.get("packages") != null && map.get("packages").size() > 0) {
                            for (int i = 0; i < map.get("packages").size(); i++) {
                                // Only packages not yet downloaded become rows. Each row has item
                                // category 101 and carries just its package id.
                                boolean mapDownloaded = DownloadMapUtils.isMapDownloaded(map.get("packages").get(i).getId());
                                if (!mapDownloaded) {
                                    SearchResultItem searchResultItem = new SearchResultItem();
                                    searchResultItem.setM_eItemCategory(101);
                                    searchResultItem.setOnline(true);
                                    searchResultItem.setM_nPackageId(map.get("packages").get(i).getId());
                                    mList.add(searchResultItem);
                                }
                            }
                            // The choice uses begin before it is advanced below, so the first
                            // reply gives INIT_DATA or NO_DATA and later ones LOAD_DATA or
                            // NO_MORE_DATA. When 5 of 20 packages are already downloaded, the
                            // first page shows 15 rows and INIT_DATA ends paging because fewer
                            // than 20 arrived.
                            if (mList != null && mList.size() > 0) {
                                if (begin==0){
                                    mHandler.sendEmptyMessage(INIT_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(LOAD_DATA);
                                }
                            } else {
                                if (begin==0){
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        } else {
                            if (begin==0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else{
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }

                        }
                        // begin grows by the packages the server sent for this page, including
                        // those left out above. Two full pages move it from 0 to 20 to 40.
                        begin=begin+(map.get("packages")==null?0:map.get("packages").size());

                    }

                    @Override
                    public void onFailure(Exception exception, String errMsg) {
                        loadBar.setVisibility(View.GONE);
                        mHandler.sendEmptyMessage(SEARCH_FAIL);
                        isLoadingMore=false;
                    }
                });
            }

            if (category == 509) {
                // Keyword search around the resolved admin, province and country ids, 20 rows from
                // offset begin.
                OnlineMapLogic.getInstance().asyncSearchByKeyword(keyWord, begin, 20, adminId, provinceId, countryId, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object object, boolean isCache) {
                        if (requestList != mList) return;
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) object;
                        if (basePoiSearcBean.getObj()==null){
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        List<AdminBean> adminlist=((OnlineObjBean)basePoiSearcBean.getObj()).getAdminlist();
                        // nameMap is keyed by admin id as text; each value maps language keys to
                        // the admin name joined with its parent name, plus higField, so PoiUtils
                        // can label every poi with its area.
                        Map nameMap = new HashMap<>();
                        if (adminlist != null && adminlist.size() > 0) {
                            for (int i = 0; i < adminlist.size(); i++) {
                                AdminBean item=adminlist.get(i);
                                Map<String, String> tempMap = new HashMap<>();
                                tempMap.put("AdminlistName", PoiUtils.jointAdminName(item.getName(), item.getParentName()));
                                tempMap.put("AdminlistNameZH", PoiUtils.jointAdminName(item.getNameZH(), item.getParentNameZH()));
                                tempMap.put("AdminlistNameEN", PoiUtils.jointAdminName(item.getNameEN(), item.getParentNameEN()));
                                tempMap.put("AdminlistNamePY", PoiUtils.jointAdminName(item.getNamePY(), item.getParentNamePY()));
                                tempMap.put("AdminlistNameFR", PoiUtils.jointAdminName(item.getNameFR(), item.getParentNameFR()));
                                tempMap.put("higField", item.getHigField());
                                nameMap.put(item.getId() + "", tempMap);
                            }

                        }
                        // The poi list and guide list are converted into rows together; a reply
                        // without pois counts as empty.
                        if (((OnlineObjBean)basePoiSearcBean.getObj()).getPoilist() != null && ((OnlineObjBean)basePoiSearcBean.getObj()).getPoilist().size() > 0) {
                            mList.addAll(PoiUtils.getSearchByTypeAroundBean(nameMap, ((OnlineObjBean)basePoiSearcBean.getObj()).getPoilist(),((OnlineObjBean)basePoiSearcBean.getObj()).getGuidelist(),mContext));
                            if (mList != null && mList.size() > 0) {
                                if (begin==0){
                                    mHandler.sendEmptyMessage(INIT_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(LOAD_DATA);
                                }
                            } else {
                                if (begin==0){
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        } else {
                            if (begin==0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else{
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                        // begin grows by the rows converted from this page. mList holds only this
                        // page, so a first page of 20 moves begin to 20 and the next request
                        // starts there.
                        begin=begin+(mList==null?0:mList.size());

                    }

                    @Override
                    public void onFailure(Exception exception, String errMsg) {
                        loadBar.setVisibility(View.GONE);
                        mHandler.sendEmptyMessage(SEARCH_FAIL);
                        isLoadingMore=false;
                    }
                });
            }

            if (category == 502) {
                // Address search around the resolved ids, 20 rows from offset begin.
                OnlineMapLogic.getInstance().asyncSearchAddressByKeyword(keyWord, adminId, provinceId, countryId, begin, 20, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object object, boolean isCache) {
                        if (requestList != mList) return;
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) object;
                        if (basePoiSearcBean.getObj()==null){
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        List<AddressBean> laddress = ((AddressObjBean) basePoiSearcBean.getObj()).getLaddress();
                        List<AdminBean> adminlist = ((AddressObjBean) basePoiSearcBean.getObj()).getAdminlist();
                        Map nameMap = new HashMap<>();
                        if (adminlist != null && adminlist.size() > 0) {
                            for (int i = 0; i < adminlist.size(); i++) {
                                AdminBean item = adminlist.get(i);
                                Map<String, String> tempMap = new HashMap<>();
                                tempMap.put("AdminlistName", PoiUtils.jointAdminName(item.getName(), item.getParentName()));
                                tempMap.put("AdminlistNameZH", PoiUtils.jointAdminName(item.getNameZH(), item.getParentNameZH()));
                                tempMap.put("AdminlistNameEN", PoiUtils.jointAdminName(item.getNameEN(), item.getParentNameEN()));
                                tempMap.put("AdminlistNamePY", PoiUtils.jointAdminName(item.getNamePY(), item.getParentNamePY()));
                                tempMap.put("AdminlistNameFR", PoiUtils.jointAdminName(item.getNameFR(), item.getParentNameFR()));
                                // Address rows also keep the admin's province id as text alongside
                                // the names.
                                tempMap.put("ProvinceId", "" + item.getProvinceId());
                                tempMap.put("higField", item.getHigField());
                                nameMap.put(item.getId() + "", tempMap);
                            }
                        }
                        if (laddress != null && laddress.size() > 0) {
                            // Address rows are built from laddress with the admin name map; a 502
                            // row whose HNFlag is 1 later opens the child search screen instead of
                            // the map.
                            mList.addAll(PoiUtils.getSearchAddressByKeywordBean(laddress, nameMap));
                            if (mList != null && mList.size() > 0) {
                                if (begin==0){
                                    mHandler.sendEmptyMessage(INIT_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(LOAD_DATA);
                                }
                            } else {
                                if (begin==0){
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        } else {
                            if (begin==0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else{
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                        begin=begin+(mList==null?0:mList.size());
                    }

                    @Override
                    public void onFailure(Exception exception, String errMsg) {
                        loadBar.setVisibility(View.GONE);
                        mHandler.sendEmptyMessage(SEARCH_FAIL);
                        isLoadingMore=false;
                    }
                });
            }

            if (category == 506) {
                // Travel-book search by keyword only, 20 rows from offset begin, read from the
                // "TBlist" key of the reply.
                OnlineMapLogic.getInstance().asyncSearchTravelBookBykeyword(keyWord, begin, 20, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object object, boolean isCache) {
                        if (requestList != mList) return;
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) object;
                        if (basePoiSearcBean.getObj()==null){
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        Map travelbookMap = (Map) basePoiSearcBean.getObj();
                        if (travelbookMap != null && travelbookMap.size() > 0) {
                            List travelbookList = (List) travelbookMap.get("TBlist");
                            mList.addAll(PoiUtils.getSearchByTypeAroundTravelbookBean(travelbookList));
                            if (mList != null && mList.size() > 0) {
                                if (begin==0){
                                    mHandler.sendEmptyMessage(INIT_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(LOAD_DATA);
                                }
                            } else {
                                if (begin==0){
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        } else {
                            if (begin==0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else{
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                        begin=begin+(mList==null?0:mList.size());
                    }

                    @Override
                    public void onFailure(Exception exception, String errMsg) {
                        loadBar.setVisibility(View.GONE);
                        mHandler.sendEmptyMessage(SEARCH_FAIL);
                        isLoadingMore=false;
                    }
                });
            }

            if (category == 505) {
                // Recommendation search limited by a fixed comma-separated filter string, around
                // the resolved ids, 20 rows from offset begin.
                OnlineMapLogic.getInstance().asyncSearchRecommByKeyword(keyWord, "15001,15002,15003,15004,15244,15251", begin, 20, adminId, provinceId, countryId, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object object, boolean isCache) {
                        if (requestList != mList) return;
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) object;
                        if (basePoiSearcBean.getObj()==null){
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        // A reply without a poi list posts NO_DATA on the first page, NO_MORE_DATA on a later one.
                        if (((OnlineObjBean) basePoiSearcBean.getObj()).getPoilist() == null) {
                            mHandler.sendEmptyMessage(begin == 0 ? NO_DATA : NO_MORE_DATA);
                            return;
                        }
                        // Rows are built only when the payload is an OnlineObjBean; another
                        // payload type counts as an empty page.
                        if (basePoiSearcBean.getObj() instanceof OnlineObjBean) {
                            OnlineObjBean onlineObjBean = (OnlineObjBean) basePoiSearcBean.getObj();
                            List poilist = onlineObjBean.getPoilist();
                            List guidelist = onlineObjBean.getGuidelist();
                            List<AdminBean> adminlist = onlineObjBean.getAdminlist();
                            Map nameMap = new HashMap<>();
                            if (adminlist != null && adminlist.size() > 0) {
                                for (int i = 0; i < adminlist.size(); i++) {
                                    AdminBean item = adminlist.get(i);
                                    Map<String, String> tempMap = new HashMap<>();
                                    tempMap.put("AdminlistName", PoiUtils.jointAdminName(item.getName(), item.getParentName()));
                                    tempMap.put("AdminlistNameZH", PoiUtils.jointAdminName(item.getNameZH(), item.getParentNameZH()));
                                    tempMap.put("AdminlistNameEN", PoiUtils.jointAdminName(item.getNameEN(), item.getParentNameEN()));
                                    tempMap.put("AdminlistNamePY", PoiUtils.jointAdminName(item.getNamePY(), item.getParentNamePY()));
                                    tempMap.put("AdminlistNameFR", PoiUtils.jointAdminName(item.getNameFR(), item.getParentNameFR()));
                                    tempMap.put("higField", item.getHigField());
                                    nameMap.put(item.getId() + "", tempMap);
                                }
                            }
                            mList.addAll(PoiUtils.getSearchByTypeAroundRecommendBean(nameMap, poilist, guidelist, mContext));
                            if (mList != null && mList.size() > 0) {
                                if (begin==0){
                                    mHandler.sendEmptyMessage(INIT_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(LOAD_DATA);
                                }
                            } else {
                                if (begin==0){
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        } else {
                            if (begin==0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else{
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                        begin=begin+(mList==null?0:mList.size());
                    }

                    @Override
                    public void onFailure(Exception exception, String errMsg) {
                        loadBar.setVisibility(View.GONE);
                        mHandler.sendEmptyMessage(SEARCH_FAIL);
                        isLoadingMore=false;
                    }
                });
            }

            if (category == 508) {
                // Same recommendation search as category 505, with a different fixed filter string
                // and the same paging and message rules.
                OnlineMapLogic.getInstance().asyncSearchRecommByKeyword(keyWord, "15241,15242,15245,15247,15248,15250,15005,15006,15007,15243,15249,15008,15009,15010,15246", begin, 20, adminId, provinceId, countryId, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object object, boolean isCache) {
                        if (requestList != mList) return;
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) object;
                        if (basePoiSearcBean.getObj()==null){
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        if (((OnlineObjBean) basePoiSearcBean.getObj()).getPoilist() == null) {
                            mHandler.sendEmptyMessage(begin == 0 ? NO_DATA : NO_MORE_DATA);
                            return;
                        }
                        if (basePoiSearcBean.getObj() instanceof OnlineObjBean) {
                            OnlineObjBean onlineObjBean = (OnlineObjBean) basePoiSearcBean.getObj();
                            List poilist = onlineObjBean.getPoilist();
                            List guidelist = onlineObjBean.getGuidelist();
                            List<AdminBean> adminlist = onlineObjBean.getAdminlist();
                            Map nameMap = new HashMap<>();
                            if (adminlist != null && adminlist.size() > 0) {
                                for (int i = 0; i < adminlist.size(); i++) {
                                    AdminBean item = adminlist.get(i);
                                    Map<String, String> tempMap = new HashMap<>();
                                    tempMap.put("AdminlistName", PoiUtils.jointAdminName(item.getName(), item.getParentName()));
                                    tempMap.put("AdminlistNameZH", PoiUtils.jointAdminName(item.getNameZH(), item.getParentNameZH()));
                                    tempMap.put("AdminlistNameEN", PoiUtils.jointAdminName(item.getNameEN(), item.getParentNameEN()));
                                    tempMap.put("AdminlistNamePY", PoiUtils.jointAdminName(item.getNamePY(), item.getParentNamePY()));
                                    tempMap.put("AdminlistNameFR", PoiUtils.jointAdminName(item.getNameFR(), item.getParentNameFR()));
                                    tempMap.put("higField", item.getHigField());
                                    nameMap.put(item.getId() + "", tempMap);
                                }
                            }
                            mList.addAll(PoiUtils.getSearchByTypeAroundRecommendBean(nameMap, poilist, guidelist, mContext));
                            if (mList != null && mList.size() > 0) {
                                if (begin==0){
                                    mHandler.sendEmptyMessage(INIT_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(LOAD_DATA);
                                }
                            } else {
                                if (begin==0){
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        } else {
                            if (begin==0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else{
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                        begin=begin+(mList==null?0:mList.size());
                    }

                    @Override
                    public void onFailure(Exception exception, String errMsg) {
                        loadBar.setVisibility(View.GONE);
                        mHandler.sendEmptyMessage(SEARCH_FAIL);
                        isLoadingMore=false;
                    }
                });
            }

            if (category == 507) {
                // Trip search by keyword, 20 rows from offset begin; the fifth argument is passed
                // as null.
                OnlineMapLogic.getInstance().asyncSearchTripByKeyword(keyWord, begin, 20, Tools.getRequestLanguage(), null, new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object object, boolean isCache) {
                        if (requestList != mList) return;
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) object;
                        if (basePoiSearcBean.getObj()==null){
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        Map tripListMap = (Map) basePoiSearcBean.getObj();
                        if (tripListMap != null && tripListMap.size() > 0) {
                            // Trip rows are read from the "Triplist" key.
                            List tripList = (List) tripListMap.get("Triplist");
                            // An empty or missing trip list counts as an empty page, giving
                            // NO_DATA on the first page and NO_MORE_DATA later.
                            if (tripList != null && tripList.size() > 0) {
                                mList.addAll(PoiUtils.getSearchByTypeAroundTripBean(tripList));
                                if (mList != null && mList.size() > 0) {
                                    if (begin==0){
                                        mHandler.sendEmptyMessage(INIT_DATA);
                                    }else{
                                        mHandler.sendEmptyMessage(LOAD_DATA);
                                    }
                                } else {
                                    if (begin==0){
                                        mHandler.sendEmptyMessage(NO_DATA);
                                    }else{
                                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                                    }
                                }
                            } else {
                                if (begin==0){
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        } else {
                            if (begin==0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else{
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                        begin=begin+(mList==null?0:mList.size());
                    }

                    @Override
                    public void onFailure(Exception exception, String errMsg) {
                        loadBar.setVisibility(View.GONE);
                        mHandler.sendEmptyMessage(SEARCH_FAIL);
                        isLoadingMore=false;
                    }
                });
            }

            if (category == 501) {
                // Admin-area search by keyword, 20 rows from offset begin, read from the
                // "adminlist" key of the reply.
                OnlineMapLogic.getInstance().asyncSearchAdminBykeyword(keyWord, begin, 20, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object object, boolean isCache) {
                        if (requestList != mList) return;
                        // Clearing makes mList hold only this reply's rows before they are added.
                        mList.clear();
                        Debuglog.i("在线搜索", "在线搜索成功" + object);
                        CTopWnd.GetPosition();
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) object;
                        if (basePoiSearcBean.getObj()==null){
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        Map listMap = (Map) basePoiSearcBean.getObj();
                        if (listMap != null && listMap.size() > 0) {
                            List adminList = (List) listMap.get("adminlist");
                            mList.addAll(PoiUtils.getSearchAdminBean(adminList));
                            if (mList != null && mList.size() > 0) {
                                if (begin==0){
                                    mHandler.sendEmptyMessage(INIT_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(LOAD_DATA);
                                }
                            } else {
                                if (begin==0){
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        } else {
                            if (begin==0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else{
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                        begin=begin+(mList==null?0:mList.size());
                    }

                    @Override
                    public void onFailure(Exception exception, String errMsg) {
                        loadBar.setVisibility(View.GONE);
                        mHandler.sendEmptyMessage(SEARCH_FAIL);
                        isLoadingMore=false;
                    }
                });
            }
        }
    }

    /**
     * Shows tips in the list footer, inflating and tagging the footer view on first use only.
     */
    private void addFooterView(String tips) {
        if(footerView == null ){
            footerView = LayoutInflater.from(this).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
            footerView.setTag(footerTag);
            // A null listener makes the footer ignore taps.
            footerView.setOnClickListener(null);
            footerView.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
        }

        // The tag lookup keeps the footer from being added twice when this runs once per page or
        // message.
        if(refreshableView.findViewWithTag(footerTag) == null){
            refreshableView.addFooterView(footerView);
        }

        TextView textView = (TextView)footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        // A null tips keeps the current text; an empty string blanks it, as the clear button does.
        if(tips != null){
            textView.setText(tips);
        }

    }

    /**
     * Tag used to find the footer inside refreshableView.
     */
    private String footerTag = "footerview";

    private AdapterView.OnItemClickListener searchResultClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Picks the tapped row, leaves early for child address screens, saves it to search
            // history, then acts on its item category.
            SearchResultItem searchResultItem;
            // Online rows are read from mAllLoadList one place back from the position; offline
            // rows are read from mList at the position as given.
            if (!isOfflineMap) {
                // the pull-to-refresh list has a header row
                searchResultItem=mAllLoadList.get(position-1);
            }else {
                searchResultItem=(SearchResultItem) mList.get(position);
            }

            // An online address row with HNFlag 1 opens the child search screen and skips the
            // history save and the switch below.
            if (!isOfflineMap && category == 502 && searchResultItem.getHNFlag() == 1) {
                Intent intent = new Intent(MoreSearchActivity.this, SearchChildActivity.class);
                intent.setAction("search_online_child");
                intent.putExtra("SearchResultItem", searchResultItem);
                startActivity(intent);
                return;
            }
            // Rows with item categories 102, 103 and 104 are not saved to search history.
            if (searchResultItem.m_eItemCategory != 102 &&
                    searchResultItem.m_eItemCategory != 103 &&
                    searchResultItem.m_eItemCategory != 104) {
                SearchLogic.getInstance().saveHistoryItem(searchResultItem);
            }
            switch (searchResultItem.m_eItemCategory) {
                case 1: {
                    // Rows with a house number open the child screen: showTag 1 when the house
                    // block is all digits, 2 otherwise, along with the row's normal result index.
                    if (searchResultItem.m_bContainHouseNumber) {
                        if (searchResultItem.m_bPureDigitHouseBlock) {
                            Intent intent = new Intent(MoreSearchActivity.this, SearchChildActivity.class);
                            int type = 1;
                            intent.putExtra("showTag", type);
                            intent.putExtra("bMainSearch", false);
                            intent.putExtra("position", searchResultItem.m_nNormalResultIndex);
                            intent.putExtra("SearchResultItem", searchResultItem);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MoreSearchActivity.this, SearchChildActivity.class);
                            int type = 2;
                            intent.putExtra("showTag", type);
                            intent.putExtra("bMainSearch", false);
                            intent.putExtra("position", searchResultItem.m_nNormalResultIndex);
                            intent.putExtra("SearchResultItem", searchResultItem);
                            startActivity(intent);
                        }
                    } else {
                        // Rows without a house number go to OnClickAddressItem with the list the
                        // row came from, so case 0 can show that list on the map.
                        if (isOfflineMap){
                            OnClickAddressItem(searchResultItem,mList);
                        }else {
                            OnClickAddressItem(searchResultItem,mAllLoadList);
                        }

                    }
                }
                break;
                case 3:
                // Categories 3 and 11 always pass mList, which online holds only the latest page.
                case 11: {
                    OnClickAddressItem(searchResultItem,mList);
                }
                break;

                case 4:
                    // Poi-type rows open the poi list page for their type id; the two trailing
                    // arguments are 0.
                    PoiFragmentLogic.getInstance().JumpToPoiListPage(MoreSearchActivity.this, searchResultItem.m_OrigPoitype, 0, 0);
                    break;

                case 10:
                    PoiFragmentLogic.getInstance().ClickBrandJump(MoreSearchActivity.this, searchResultItem.m_OrigPoitype, searchResultItem.m_OrigPoitype, searchResultItem.m_brandtype, searchResultItem.m_strResultText);
                    break;
                case 103: {
                    // Before handling, categories 103 and 104 have their poi type set to 902 and
                    // 901 respectively.
                    searchResultItem.m_OrigPoitype = 902;
                    OnClickAddressItem(searchResultItem,mList);
                }
                break;
                case 104: {
                    searchResultItem.m_OrigPoitype = 901;
                    OnClickAddressItem(searchResultItem,mList);

                }
                break;

                default:
                    break;
            }

            }

    };

    /**
     * Acts on the item according to SynoriaApplication.currState, the mode this search was opened
     * for. Modes 2, 3 and 4 show a toast and keep the screen open when the item is not allowed.
     * The other modes finish or move on.
     */
    private void OnClickAddressItem(SearchResultItem searchResultItem, List<SearchResultItem> mList) {
        switch (SynoriaApplication.currState) {
            case 0: {
                // Clears an existing map entry before a new MapActivity is started with the
                // results.
                if (ActivityUtils.isExist2Map())
                    ActivityUtils.clearMap2Map();
                Intent intent = new Intent(MoreSearchActivity.this, MapActivity.class);
                intent.setAction("search_result");

                List<InfoBarItem> infoBarItems = null;
                InfoBarItem infoBarItem = null;
                // A poi row with a non-zero id sends the whole list as info bars so the map can
                // show every result; other rows send a one-item list holding just the tapped row.
                if (searchResultItem.m_eItemCategory == 1
                        && searchResultItem.m_poiId != 0) {
                    infoBarItems = PoiLogic.getInstance().searchResult2InforbarList(
                            mList, 0L, "");
                    infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(
                            searchResultItem, 0L, "");
                    infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(
                            searchResultItem, 0L, "");
                } else {
                    infoBarItems = new ArrayList<>();
                    infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(
                            searchResultItem, 0L, "");
                    infoBarItems.add(infoBarItem);
                }

                // The map gets the tapped item, the list, keyWord as the type name, search mode
                // and highlight flag 1.
                intent.putExtra("InfoBarItem", infoBarItem);
                intent.putExtra("InfoBarList", (Serializable) infoBarItems);
                intent.putExtra("poitypeName", keyWord);
                intent.putExtra("mode", MapActivity.SEARCH_MODE_VALUE);
                intent.putExtra("poiHighLight", 1);
                startActivity(intent);
                break;
            }
            case 1: {// 路线
                // Route mode copies the row's position, name, id and static location into a
                // RouteBean, adds it to RouteLogic, then leaves this screen and
                // ActivityUtils.closeSpecial runs.
                RouteBean bean = new RouteBean();
                SearchResultItem item = searchResultItem;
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
                break;
            }
            case 2:// 行程
                // Trip mode copies position, ids, name, picture and address details into a
                // TripDetailBean and adds it to TripLogic when Constant allows this poi. Otherwise
                // a toast shows and the screen stays open.
                if (Constant.isAllowAddToTrip(searchResultItem.m_poiId,searchResultItem.m_OrigPoitype)) {
                    TripDetailBean tripDetailBean = new TripDetailBean();
                    SearchResultItem searchResultItem1 = searchResultItem;
                    tripDetailBean.setPointx(searchResultItem1.m_fx);
                    tripDetailBean.setPointy(searchResultItem1.m_fy);
                    tripDetailBean.setM_PoiId(searchResultItem1.m_poiId);
                    tripDetailBean.setM_OrigPoitype(searchResultItem1.m_OrigPoitype);
                    tripDetailBean.setM_poiRecommendedType(searchResultItem1.m_poiRecommendedType);
                    tripDetailBean.setM_poiSponsorType(searchResultItem1.m_poiSponsorType);
                    tripDetailBean.setName(searchResultItem1.m_strSimpleName);

                    tripDetailBean.setM_nPackageId(searchResultItem1.m_nPackageId);
                    tripDetailBean.setM_sZipFullPath(searchResultItem1.m_sZipFullPath);
                    tripDetailBean.setM_sOnlineRelativePath(searchResultItem1.onlinePhotoPath);
                    tripDetailBean.setM_nPicId(searchResultItem1.m_lSmallPicId);


                    tripDetailBean.setPoiAddress(searchResultItem1.m_strAddress);

                    tripDetailBean.setM_sStaticName(searchResultItem1.getStaticName());
                    tripDetailBean.setM_nStaticLat(searchResultItem1.staticLat);
                    tripDetailBean.setM_nStaticLng(searchResultItem1.staticLng);
                    TripLogic.getInstance().addTravel(tripDetailBean);
                }else {
                    Tools.showToast(R.string.sCanNotAddTrip);
                    return;
                }

                finish();
                ActivityUtils.closeSpecial();
                break;
            case 3:// 设置常用地址
                if(Constant.isAllowSetCommAddr(searchResultItem.m_poiId,searchResultItem.m_OrigPoitype)) {
                    // The state returns to 0 before saving, so later searches act as plain map
                    // searches again.
                    SynoriaApplication.currState = 0;
                    CommUseAddrBean commUseAddrBean = new CommUseAddrBean();
                    SearchResultItem searchResultItem1 = searchResultItem;
                    commUseAddrBean.setPointx(searchResultItem1.m_fx);
                    commUseAddrBean.setPointy(searchResultItem1.m_fy);
                    commUseAddrBean.setRecordTime(DateUtils.getCurrTime());
                    commUseAddrBean.setsPlaceName(searchResultItem1.m_strAddress);
                    commUseAddrBean.setM_PoiId(searchResultItem1.m_poiId);
                    commUseAddrBean.setM_OrigPoitype(searchResultItem1.m_OrigPoitype);
                    commUseAddrBean.setM_poiRecommendedType(searchResultItem1.m_poiRecommendedType);
                    commUseAddrBean.setM_poiSponsorType(searchResultItem1.m_poiSponsorType);
                    commUseAddrBean.setSimpleName(searchResultItem1.m_strSimpleName);

                    commUseAddrBean.setM_nPackageId(searchResultItem1.m_nPackageId);
                    commUseAddrBean.setM_nSmallPicId(searchResultItem1.m_lSmallPicId);
                    commUseAddrBean.setM_sZipFullPath(searchResultItem1.m_sZipFullPath);
                    commUseAddrBean.setM_nStaticLat(searchResultItem1.staticLat);
                    commUseAddrBean.setM_nStaticLng(searchResultItem1.staticLng);
                    commUseAddrBean.setM_sStaticName(searchResultItem1.staticName);
                    commUseAddrBean.setOnlinePhotoPath(searchResultItem1.onlinePhotoPath);
                    CommonUseAddrLogic.getInstance().add(commUseAddrBean);
                }else {
                    Tools.showToast(R.string.sCanNotSetCommAddr);
                    return;
                }

                // A common address is saved only when Constant allows it; a refused row returns
                // before closeSpecial, so the screen stays open.
                closeSpecial();
                break;
            case 4:// 归属自己
                // The owned-place change is sent as an info bar built from the row, and only when
                // Constant allows it.
                if (Constant.isAllowOwnByUser(searchResultItem.m_poiId,searchResultItem.m_OrigPoitype)) {
                    InfoBarItem infoBarItem1 = PoiLogic.getInstance().searchResult2Inforbar(searchResultItem, 0L, "");
                    OwnPlaceLogic.getInstance().notifyChange(infoBarItem1);
                }else {
                    Tools.showToast(R.string.sCanNotOwnByUser);
                    return;
                }

                closeSpecial();
                break;
            case 5: {// 选择位置
                // The chosen position goes back to its listener as a SelectPosBean on EventBus,
                // then the screen closes.
                SelectPosBean selectPosBean = new SelectPosBean();
                SearchResultItem searchResultItem2 = searchResultItem;
                selectPosBean.setX(searchResultItem2.m_fx);
                selectPosBean.setY(searchResultItem2.m_fy);
                selectPosBean.setName(searchResultItem2.m_strResultText);
                selectPosBean.setPoiId(searchResultItem2.m_poiId);
                selectPosBean.setPoiType(searchResultItem2.m_OrigPoitype);
                EventBus.getDefault().post(selectPosBean);
                finish();
                ActivityUtils.closeSpecial();
                break;
            }
            case 6: {
                //切换当前城市
                SearchResultItem searchItem = searchResultItem;
                // Switching city moves the map centre, tells MapCenterLogic, sets the native
                // position and saves the admin to city history.
                Tools.sendChangeMapCenterEvent(searchItem.m_fx, searchItem.m_fy, true);
                MapCenterLogic.getInstance().notifyChange(SearchLogic.getInstance().conve2Mpoint(searchItem));
                closeSpecial();
                CTopWnd.SetPosition(searchItem.m_fx, searchItem.m_fy);
                SwitchCityLogic.getInstance().saveHistoryFromAdminSearch(searchItem.getM_strSimpleName(), searchItem.getnAdminId(),
                        searchItem.m_fx, searchItem.m_fy);
                break;
            }
            case 7://发送位置
            {
                // Send-location refuses item categories 103 and 104 with a toast and keeps the
                // screen open.
                if (searchResultItem.m_eItemCategory == 103 || searchResultItem.m_eItemCategory == 104) {
                    ToastUtils.showToast(mContext, getString(R.string.sFunctionNotSupport));
                    return;
                }
                ChatUtils.getSendLocationJson(PoiLogic.getInstance().searchResult2Inforbar(searchResultItem, 0L, ""));
                MoreSearchActivity.this.finish();
                ActivityUtils.closeSpecial();
            }
            break;
            case 8: {
                SearchResultItem searchItem = searchResultItem;
                // The screen closes before the info bar is posted on EventBus.
                finish();
                ActivityUtils.closeSpecial();
                InfoBarItem infoBarItem2 = PoiLogic.getInstance().searchResult2Inforbar(searchItem, 0L, "");
                EventBus.getDefault().post(infoBarItem2);
                break;

            }
            case 10: {
                SearchResultItem searchItem = searchResultItem;
                // Only the row's coordinates are posted, as an MPoint.
                EventBus.getDefault().post(new MPoint(searchItem.m_fx, searchItem.m_fy));
                finish();
                ActivityUtils.closeSpecial();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens the full poi info for one row via SearchLogic. The trip id is copied onto the info bar
     * only when isChild is false.
     */
    public void jumpToMap(SearchResultItem searchResultItem, boolean isChild) {
        List<InfoBarItem> poiList = new LinkedList<>();
        InfoBarItem infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(searchResultItem, 0L, "");
        if (!isChild) {
            infoBarItem.m_lTripId = searchResultItem.m_lTripId;
        }
        poiList.add(infoBarItem);
        SearchLogic.getInstance().clickItemShowFullPoiInfo(this, poiList, infoBarItem,1,0);
    }

    /**
     * Each step takes its category's string when category matches and otherwise passes the earlier
     * result on, so exactly one or none applies. Category 505 gives sMore505, which the 508, 507
     * and 501 steps pass through; category 0 gives an empty hint.
     */
    private void setEditTextHint() {
        SpannableString hint513 = category == 513 ? new SpannableString(getString(R.string.sMore513)) : new SpannableString("");
        SpannableString hint512 = category == 512 ? new SpannableString(getString(R.string.sMore512)) : hint513;
        SpannableString hint504 = category == 504 ? new SpannableString(getString(R.string.sMore504)) : hint512;
        SpannableString hint509 = category == 509 ? new SpannableString(getString(R.string.sMore509)) : hint504;
        SpannableString hint502 = category == 502 ? new SpannableString(getString(R.string.sMore502)) : hint509;
        SpannableString hint506 = category == 506 ? new SpannableString(getString(R.string.sMore506)) : hint502;
        SpannableString hint505 = category == 505 ? new SpannableString(getString(R.string.sMore505)) : hint506;
        SpannableString hint508 = category == 508 ? new SpannableString(getString(R.string.sMore508)) : hint505;
        SpannableString hint507 = category == 507 ? new SpannableString(getString(R.string.sMore507)) : hint508;
        SpannableString hint501 = category == 501 ? new SpannableString(getString(R.string.sMore501)) : hint507;
        SpannedString spannedStringHint = new SpannedString(hint501);
        searchEdit.setHint(spannedStringHint);
    }


    /**
     * Message codes for mHandler; each online or offline reply sends one of these.
     */
    private static final int INIT_DATA = 1;
    private static final int LOAD_DATA = 2;
    private static final int NO_MORE_DATA=3;
    private static final int SHOW_LOCAL_BUTTON = 4;
    private static final int NO_DATA = 6;
    private static final int SEARCH_FAIL = 7;

    /**
     * Footer view, inflated once by addFooterView and reused for every tip.
     */
    private View footerView;
    /**
     * Adapter on refreshListView for online rows. INIT_DATA and the clear button replace it, and
     * LOAD_DATA appends pages to it.
     */
    private SearchResultsAdapter mSearchResultsAdapter;

    /**
     * Built with the no-argument constructor, so it runs on the thread that created the activity,
     * which is the main thread; every screen update from search replies goes through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A failure shows the no-network text and leaves the list and progress bar as
                // they are. A failed later page (begin past 0; onFailure has already cleared
                // isLoadingMore) also says so in the footer; the next scroll to the end asks for
                // it again.
                case SEARCH_FAIL:
                    if (begin>0){
                        addFooterView(getString(R.string.sLoadFailed));
                    }
                    notNetWorkTv.setText(R.string.sAlertNetError);
                    notNetWorkTv.setVisibility(View.VISIBLE);
                    break;
                case NO_DATA:
                    // No rows at all: paging ends, the list is hidden, and the no-result view
                    // shows the no-information text.
                    isScrollBottom=true;
                    notNetWorkTv.setVisibility(View.GONE);
                    refreshListView.onRefreshComplete();
                    refreshListView.clearAnimation();
                    refreshListView.setVisibility(View.GONE);
                    firstToolTipTv.setVisibility(View.VISIBLE);
                    loadBar.setVisibility(View.GONE);
                    firstToolTipTv.setText(R.string.sNoInformation);
                    noResultView.setVisibility(View.VISIBLE);
                    break;
                case INIT_DATA:
                    // A first page or one-shot result: the error and empty views hide, the spinner
                    // stops, and the clear button shows when a keyword is set.
                    noResultView.setVisibility(View.GONE);
                    notNetWorkTv.setVisibility(View.GONE);
                    firstToolTipTv.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    mClearButton.setVisibility(TextUtils.isEmpty(keyWord) ? View.GONE : View.VISIBLE);
                    // Clearing this lets the next scroll to the last row ask for another page.
                    isLoadingMore=false;
                    mListView.setVisibility(View.VISIBLE);
                    // Favourites replace mList's adapter on mListView with a FavoriteAdapter that
                    // highlights keyWord; the pull-to-refresh list stays hidden.
                    if (bFavorite) {
                        refreshListView.setVisibility(View.GONE);
                        mAdapter = new FavoriteAdapter(MoreSearchActivity.this, mList);
                        ((FavoriteAdapter) mAdapter).setHighKey(keyWord);
                        mListView.setAdapter(mAdapter);
                    }
                    else {
                        // The list of all online rows starts over from this first page.
                        if(mAllLoadList.size()>0){
                            mAllLoadList.clear();
                        }
                        // Offline rows use a new SearchResultsAdapter on mListView; an empty
                        // result shows the no-information text over it.
                        if (isOfflineMap) {
                            refreshListView.setVisibility(View.GONE);
                            mAdapter = new SearchResultsAdapter(MoreSearchActivity.this, mList, DateUtils.isDayNight());
                            mListView.setAdapter(mAdapter);
                            if(mList.size()==0){
                                noResultView.setVisibility(View.VISIBLE);
                                firstToolTipTv.setVisibility(View.VISIBLE);
                                firstToolTipTv.setText(R.string.sNoInformation);
                            }
                        }else {
                            // Online rows are copied into mAllLoadList and bound through a new
                            // adapter with the scroll callback, so the click listener and paging
                            // both work from that list.
                            mAllLoadList.addAll(mList);
                            mSearchResultsAdapter=new SearchResultsAdapter(MoreSearchActivity.this, mAllLoadList, DateUtils.isDayNight());
                            mListView.setVisibility(View.GONE);
                            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                            refreshListView.setOnRefreshListener(MoreSearchActivity.this);
                            mSearchResultsAdapter.setScrollBottomCallBack(callback);
                            refreshableView = refreshListView.getRefreshableView();
                            mSearchResultsAdapter.setListView(refreshableView);
                            refreshListView.setAdapter(mSearchResultsAdapter);
                            refreshListView.setOnItemClickListener(searchResultClickListener);

                            // A first page shorter than a full page of 20 means nothing more to
                            // fetch: 12 rows end paging and show the no-more-data footer.
                            if(mList.size()<20){
                                isScrollBottom=true;
                                addFooterView(getString(R.string.sNoMoreData));
                            }

                        }

                    }
                    break;
                case LOAD_DATA:
                    // A later page: mList holds just that page and is handed to the adapter to
                    // append.
                    isLoadingMore=false;
                    notNetWorkTv.setVisibility(View.GONE);
                    mSearchResultsAdapter.addData(mList);
                    break;
                case NO_MORE_DATA:
                    // Paging ends and the footer says so; the rows already shown stay.
                    loadBar.setVisibility(View.GONE);
                    isScrollBottom=true;
                    notNetWorkTv.setVisibility(View.GONE);
                    addFooterView(getString(R.string.sNoMoreData));
                    break;
                case SHOW_LOCAL_BUTTON:
                    localImg.setVisibility(isShowLocalButton ? View.VISIBLE : View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public GestureCallBack getMapGestureCallback() {
        return null;
    }

    @Override
    public boolean isScale() {
        return false;
    }

    /**
     * Pull gestures are disabled with Mode.DISABLED, so both pull callbacks are left empty.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }


    @Override
    public void onClick(View v) {
        // The clear, back and local-name buttons are told apart by view id.
        int id = v.getId();
        if (id == R.id.ivclearbutton) {
            // Emptying the box also fires searchTextWatcher, which only hides the clear button for
            // empty text and starts no search.
            searchEdit.setText("");
            boolean bclearList=mList != null & mList.size()>0;
            if (bclearList) {
                // When rows are showing, a new empty mList gets a new adapter on whichever list
                // view matches the current mode, the box regains focus, and the footer text is
                // blanked.
                mList = new ArrayList<>();

                if (isOfflineMap) {
                    mAdapter = new SearchResultsAdapter(this, mList, DateUtils.isDayNight());
                    mListView.setAdapter(mAdapter);
                }else {
                    mSearchResultsAdapter=new SearchResultsAdapter(this, mList, DateUtils.isDayNight());
                    refreshListView.setAdapter(mSearchResultsAdapter);
                }
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                mSearchResultsAdapter.notifyDataSetChanged();
                addFooterView("");

            }else {
                // With no rows, the online list still gets a new empty adapter and a blank footer.
                mList = new ArrayList<>();
                mSearchResultsAdapter=new SearchResultsAdapter(this, mList, DateUtils.isDayNight());
                refreshListView.setAdapter(mSearchResultsAdapter);
                addFooterView("");
            }
        }
        if (id == R.id.btnBack) {
            finish();
        } else if (id == R.id.local_img) {
            // Toggling the local-name setting reloads from the first page, since row names may
            // change.
            begin=0;
            isScrollBottom=false;
            // The setting flips and the icon follows it; the native preference is then set on
            // zorroHandler before initData is posted back to mHandler.
            if (SettingUtil.getInstance().getShowLocalNameState()) {
                SettingUtil.getInstance().saveShowLocalNameState(false);
                localImg.setImageResource(R.drawable.icon_local_switch_off);
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Preference 4 is set to 0 here and to 1 in the other branch.
                        CTopWnd.setPrefValue(4, 0, false);
                        if (!isOfflineMap) {
                            // Online rows are dropped so the reload rebuilds them from page one.
                            mAllLoadList.clear();
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                initData();
                            }
                        });


                    }
                });

            } else {
                SettingUtil.getInstance().saveShowLocalNameState(true);
                localImg.setImageResource(R.drawable.icon_local_switch_on);
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.setPrefValue(4, 1, false);
                        if (!isOfflineMap) {
                            mAllLoadList.clear();
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                initData();
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate so the bus no longer holds this activity.
        EventBus.getDefault().unregister(this);
    }
    /**
     * Closes this screen when a result-click event asks to finish.
     */
    @Subscribe
    public void onEventMainThread(SearchResultClickEvent event) {
        if (event != null && event.isFinish()) {
            MoreSearchActivity.this.finish();
        }
    }

    private View.OnTouchListener listTouchListener = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // The press position is kept as the start point of the drag.
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dis = Math.abs(event.getY() - downY);
                    // Only a drag of more than 2 dp from the press hides the keyboard, so a tap
                    // does not close it.
                    if(dis > Tools.dp2Px(mContext, 2.0f)){
                        Tools.hideKeyBoard(searchEdit, mContext);
                    }
                    // Every move event also stops the keyboard reopening on focus.
                    hideSoftInputMethod(searchEdit);
                    break;
                default:
                    break;
            }
            // Returning false lets the list still scroll and handle row clicks.
            return false;
        }
    };


    @Override
    public ViewGroup getMapContainer() {
        return mapContainer;
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The icon follows the saved local-name setting each time the screen returns.
        if (SettingUtil.getInstance().getShowLocalNameState()) {
            localImg.setImageResource(R.drawable.icon_local_switch_on);
        } else {
            localImg.setImageResource(R.drawable.icon_local_switch_off);
        }
        // A setting changed elsewhere since it was last seen reloads the results; online, paging
        // first restarts at page one. Right after onCreate the values match, since initView has
        // just read them, so no second search starts.
        if (isLocal!=SettingUtil.getInstance().getShowLocalNameState()) {
            if (!isOfflineMap) {
                begin=0;
                isScrollBottom=false;
                mAllLoadList.clear();
            }
            initData();
            isLocal = SettingUtil.getInstance().getShowLocalNameState();
        }

    }

    /**
     * Last local-name setting this screen searched with; compared in onResume.
     */
    private boolean isLocal;
}
