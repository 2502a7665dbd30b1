/*
 * Runs the map search screen: the search box drives everything through a text watcher. Typing
 * non-empty text rebuilds a set of result fragments in a ViewPager, kept in step with a horizontal
 * tab RecyclerView, and clearing the text brings back the search history layout. Map and native
 * search state live behind CTopWnd and are changed on CommonApplication.zorroHandler. Position and
 * zoom are saved in onPause and put back in onResume. A picked result is handled according to
 * SynoriaApplication.currState, and EventBus events (result clicks, map download notices) are
 * received between the register call in onCreate and the unregister call in onDestroy.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.beans.NewMapDownBean;
import com.common.beans.SearchResultClickEvent;
import com.common.download.DownloadLogic;
import com.common.download.DownloadMapUtils;
import com.common.download.newdownload.DownMapManger;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.common.jnibean.MPoint;
import com.common.jnibean.SearchResultItem;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.fragments.BuzSearchUserFragment;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.fragment.ImBuzSearchContactFragment;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.map.adapters.FragmentAdapter;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.adapters.SearchTabAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.NewMapNoticenBean;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.fragments.HistoryFragment;
import com.synoria.map.fragments.MoreSearchFragment;
import com.synoria.map.fragments.SearchFragment;
import com.synoria.map.logics.CommonUseAddrLogic;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.OwnPlaceLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.TripLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.login.R;
import com.dorlanor.OnlineMapLogic;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for the clear button, back button, local-name toggle and the map download dim
 * background through the single onClick below.
 */
public class SearchActivity extends BaseFragmentMapActivity implements View.OnClickListener {

	private EditText searchEdit;
	private ImageView mClearButton;
	private ImageView localImg;
	public int landspaceNumber = 8; // 横屏时TAB显示个数
	public int portraitNumber = 4; // 竖屏时TAB显示个数
	private View backBtn;
	private LayoutInflater mInflater;
	FragmentManager manager;
	FragmentTransaction transaction;
	/**
	 * Argument keys shared with the result fragments built in fillResultFragment; KEY is also the
	 * Intent extra read by getIntentData for the initial search text.
	 */
	public static final String ADMIN_ID = "adminId";
	public static final String PROVINCEID = "provinceid";
	public static final String COUNTRY_ID = "countryId";
	public static final String KEY = "key";
	// 地图
	private FrameLayout mapContainer;
	/**
	 * The first ("all") result page; the download listener and NewMapNoticenBean events refresh
	 * it, and it stays null until text has been typed once.
	 */
	SearchFragment searchFragment ;
	private View mapdownloadDialogBg;
	/**
	 * Container for the search history; it is visible while the search box is empty and hidden as
	 * soon as text is present.
	 */
	private RelativeLayout llSearchResultLayout;//搜索结果页面
	// fragment 的 adapter
	private List<Fragment> mResultFragments;
	private FragmentAdapter mResultFragmentAdapter;
	private ViewPager mResultViewPager;
	
	private RecyclerView rvTab;
	private SearchTabAdapter tabAdapter;
	private PagerSlidingTabAdapter slidTabAdapter;
	public static int currSetCommonAddressType = -1;
	private View viewLine;
    private Activity mActivity;
    private int showPos;
    private String searchKey;
    private HistoryFragment historyFragment;// 搜索历史
    private FrameLayout fl_no_input;
    private boolean isMapOnline;
    /**
     * Zoom level captured in onPause together with mPoint and applied again in onResume.
     */
    private float mOrigZoomLevel;
    /**
     * Map position captured in onPause; a SearchResultClickEvent sets it to null so onResume does
     * not pull the map back to the old spot after a result moved it.
     */
    private MPoint mPoint;
    private boolean isFromChat;
    private String roomJid;
    /**
     * When true, onResume copies preCurrState back into SynoriaApplication.currState and then
     * clears both values.
     */
    private boolean isJump2MapCenter = false;
    /**
     * Set in onCreate when currState is 6; only then may a SearchResultClickEvent with isFinish()
     * close this screen.
     */
    private boolean isChangeMapCenter = false;
	/***********常规类型*********/
	private int[] tabResIds = new int[]{R.string.sSearchResultCategoryAll, R.string.sMore501, R.string.sMore502, R.string.sMore509,
			R.string.sMore505, R.string.sMore515, R.string.sMore514, R.string.sMore516, R.string.sMore513
			,R.string.sSearchTabTitleType, R.string.sContacts, R.string.sBoobuz};
	
	/**
	 * Tab titles used when currState is not 0: the "all" tab, nine category tabs, and no contact
	 * or user tabs.
	 */
	private int[] tabResIdsNonDefaultState = new int[]{R.string.sSearchResultCategoryAll, R.string.sMore501, R.string.sMore502, R.string.sMore509,
			R.string.sMore505, R.string.sMore515, R.string.sMore514, R.string.sMore516, R.string.sMore513
			,R.string.sSearchTabTitleType};
	/**
	 * One category per MoreSearchFragment; value i goes to result page i + 1, because page 0 is
	 * the "all" SearchFragment.
	 */
	private int[] categoryValues = new int[]{501, 502, 509, 505, 515, 514, 516, 513, 512};

	/***************BoobuzLite类型***************/
    private int[] tabResIdsBoobuzLite = new int[]{R.string.sSearchResultCategoryAll, R.string.sMore501, R.string.sMore502, R.string.sMore509, R.string.sMore513,R.string.sSearchTabTitleType};
    private int[] categoryValuesBoobuzLite = new int[]{501, 502, 509, 513, 512};


    ImBuzSearchContactFragment buzContactFragment;
	
	/**
	 * Start Y of the current touch, shared by the result layout touch listener and
	 * listTouchListener to measure vertical drag distance.
	 */
	private float downY;

	/**
	 * Set true in onPause and false again in the online branch of onResume.
	 */
	private boolean isjump=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: EventBus registration comes first so events can arrive, getIntentData
		// must run before initView because the hint depends on isFromChat, and initView must run
		// before initListener because it creates tabAdapter.
		super.onCreate(savedInstanceState);
		setPageName("Search");
		EventBus.getDefault().register(this);
		if(SynoriaApplication.currState==6){
			isChangeMapCenter = true;
		}
		manager = getSupportFragmentManager();
		setContentView(com.synoria.worldlist.R.layout.activity_search_layout);
        mActivity = this;
		
		mInflater = getLayoutInflater();
		getIntentData(); 
		initView();
		initListener();
		setTopTitle();
		fillTabLayout();

		// The text is set only after initListener has attached the text watcher, so a key passed
		// in the Intent immediately triggers fillResultFragment and shows results instead of
		// history.
		if (!TextUtils.isEmpty(searchKey)){
            searchEdit.setText(searchKey);
        }
        showSoftInputFromWindow(searchEdit);
	}


	/***********填充搜索结果**************/
    private void fillResultFragment() {
        // The selected page is read before the adapter is replaced so the user stays on the same
        // tab while typing; for example, on tab 3 each keystroke rebuilds the pages and
        // setCurrentItem(3) restores it.
        int realPos = mResultViewPager.getCurrentItem();

		isDynamic = false;
		mResultFragments = new ArrayList<>();
		// Page 0 gets the search text, the region ids last computed by setTopTitle, the current
		// tab and the chat room id.
		searchFragment = new SearchFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY, searchEdit.getText().toString());
		bundle.putInt(ADMIN_ID, adminId);
		bundle.putInt(PROVINCEID, provinceid);
		bundle.putInt(COUNTRY_ID, countryId);
		bundle.putInt("currtab", realPos);
		bundle.putString("roomJid", roomJid);
		searchFragment.setArguments(bundle);
		mResultFragments.add(searchFragment);

        // True only when currState is 0; in that state two extra pages for contacts and users are
        // appended.
        boolean isBoobuzLite = SynoriaApplication.currState == 0;

		// Both branches give 9: tabResIds has 12 titles, minus 3 is 9, and
		// tabResIdsNonDefaultState has 10, minus 1 is 9. That matches the nine entries of
		// categoryValues, so the loop makes pages 1 to 9.
		int len = isBoobuzLite?(tabResIds.length-3):tabResIdsNonDefaultState.length-1;
		for (int i = 0; i < len; i++) {
			MoreSearchFragment fragment = new MoreSearchFragment();
			Bundle bundle1 = new Bundle();
			bundle1.putInt("category", categoryValues[i]);

			bundle1.putString(KEY, searchEdit.getText().toString());
			bundle1.putInt(ADMIN_ID, adminId);
			bundle1.putInt(PROVINCEID, provinceid);
			bundle1.putInt(COUNTRY_ID, countryId);
			bundle1.putInt("currtab", realPos);
			fragment.setArguments(bundle1);
			mResultFragments.add(fragment);
		}

		// Contacts come from initContactData, which runs only for a logged-in user (userId > 0),
		// so contactBeans can still be null here.
		if(isBoobuzLite)
		{
            buzContactFragment = new ImBuzSearchContactFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable("contacts", (Serializable) contactBeans);
            bundle2.putString(KEY, searchEdit.getText().toString());
            buzContactFragment.setArguments(bundle2);
            mResultFragments.add(buzContactFragment);

			BuzSearchUserFragment buzSearchUserFragment = new BuzSearchUserFragment();
			Bundle bundle3 = new Bundle();
			bundle3.putString(KEY, searchEdit.getText().toString());
			buzSearchUserFragment.setArguments(bundle3);
			mResultFragments.add(buzSearchUserFragment);
		}
		// The title array must have as many entries as mResultFragments: 1 + 9 + 2 = 12 for
		// tabResIds in state 0, and 1 + 9 = 10 for tabResIdsNonDefaultState otherwise.
		mResultFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mResultFragments, isBoobuzLite ? tabResIds : tabResIdsNonDefaultState);
        tabAdapter.setDatas(isBoobuzLite ? tabResIds : tabResIdsNonDefaultState);
		mResultViewPager.setAdapter(mResultFragmentAdapter);
        mResultViewPager.setCurrentItem(realPos);

	}
    /**
     * Lets fragments switch the visible result page, for example from the "all" page to a category
     * page.
     */
    public void setCurrentPage(int position){
        mResultViewPager.setCurrentItem(position);
    }
    public int getCurrentPage(){
        return  mResultViewPager.getCurrentItem();
    }
	 
	 
	@Override
	protected void onStop() {
		super.onStop();
	}


    @Subscribe
	public void onEventMainThread(SearchResultClickEvent bean) {
		if (bean != null) {
            CommonApplication.zorroHandler.post(new Runnable() {
                public void run() {
                    CTopWnd.SetPosition(bean.getX(), bean.getY());
                    CTopWnd.SetPosStyle(2);
                    CTopWnd.SetLevel(6);
                    CTopWnd.SetMode(0);
                    CTopWnd.SetAngle(0);
                    setTopTitle();
                    // finish is routed through runOnUiThread so it runs on the main thread
                    // whatever thread is behind zorroHandler.
                    if(isChangeMapCenter && bean.isFinish()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                }
            });
			// This runs right away, before the posted runnable, so a later onResume will not
			// restore the position saved before the click.
			mPoint = null;
		}
	}
	
	/**
	 * Despite the name, this sets adminId, provinceid, countryId and isMapOnline for the current
	 * map center, which the next fillResultFragment passes on to the fragments.
	 */
	public void setTopTitle()
	{
		// The position is read on the calling thread before posting, so the online lookup uses the
		// center as it was at call time.
		final MPoint point = CTopWnd.GetPosition();
        CommonApplication.zorroHandler.post(new Runnable() {
			public void run() {
                if (Tools.isPANfileExist()) {
                    adminId = JniMethods.GetAdminIdByMapCenter();
                    provinceid = JniMethods.GetProvinceIdByMapCenter();
                    countryId = JniMethods.GetCountryIdByMapCenter();
                    // With local map data present, isMapOnline is true only when the package under
                    // the map center has been downloaded.
                    if (DownloadMapUtils.isMapDownloaded(CTopWnd.GetMapCenterPackageId()))
                        isMapOnline = true;
                    else
                        isMapOnline = false;
                } else {
                    // -1 marks the asynchronous lookup as still pending; it stays -1 when
                    // onFailure is called, becomes 0 on an unsuccessful reply, and becomes the
                    // parsed id on success.
                    adminId = -1;
                    isMapOnline = false;

                    Tools.getAdminId(point.x, point.y, new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object o, boolean isNetData) {
                            Map<String, String> info = (Map<String, String>) o;
                            // The reply counts as successful only when "isSucess" is exactly
                            // "true"; the three ids are read with Integer.parseInt, so they must
                            // be decimal strings.
                            if (info != null && info.get("isSucess") != null && (info.get("isSucess").equals("true"))) {
                                adminId = Integer.parseInt(info.get("adminId"));
                                provinceid = Integer.parseInt(info.get("provinceId"));
                                countryId = Integer.parseInt(info.get("countryId"));
                            } else {
                                adminId = 0;
                            }
                        }

                        @Override
                        public void onFailure(Exception exception, String msg) {

                        }
                    });
                }
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers the download listener here and removes it in onPause, so progress updates only
		// reach this screen while it is in the foreground.
		DownloadLogic.getInstance().setDownloadListener(downloadingListener);
		SynoriaApplication.isMap = true;
		// Resumes the shared GL map surface that onPause paused; isMap tells the application that
		// a map screen is in front.
		SynoriaApplication.mGLSurfaceview.onResume();
		if(isJump2MapCenter){
			SynoriaApplication.currState = preCurrState;
			preCurrState = 0;
			isJump2MapCenter = false;
		}

		// In both branches the local-name icon follows the saved ShowLocalName setting, so it is
		// correct again after returning from another screen.
		if(!isMapOnline)
		{
			if (SettingUtil.getInstance().getShowLocalNameState()) {
				localImg.setImageResource(R.drawable.icon_local_switch_on);
			} else {
				localImg.setImageResource(R.drawable.icon_local_switch_off);
			}
		}
		else
		{
			if (SettingUtil.getInstance().getShowLocalNameState()) {
				localImg.setImageResource(R.drawable.icon_local_switch_on);
			} else {
				localImg.setImageResource(R.drawable.icon_local_switch_off);
			}

                // Only in the online branch is the native search state reset and the saved
                // position applied at once on the calling thread.
                isjump = false;
                if (mPoint != null)
                    CTopWnd.SetPosition(mPoint.x, mPoint.y);
                CommonApplication.zorroHandler.post(new Runnable() {
                    public void run() {
                        CTopWnd.ResetSearchState();

                    }
                });
        }
        if(mPoint != null){
            // A final copy is used because mPoint can be set to null by a SearchResultClickEvent
            // before the posted runnable runs.
            final MPoint restorePoint = mPoint;
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.SetPosition(restorePoint.x, restorePoint.y);
                    CTopWnd.SetLevel(mOrigZoomLevel);
                }
            });
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		DownloadLogic.getInstance().removeDownloadListener(downloadingListener);
		SynoriaApplication.isMap = false;
		SynoriaApplication.mGLSurfaceview.onPause();
		SynoriaApplication.mGLSurfaceview.m_renderer.bRendering = false;
		MapLogic.isRunn = false;
        isjump = true;
        mPoint = CTopWnd.GetPosition();
        mOrigZoomLevel = CTopWnd.GetLevel();
        hideKeyBoard();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        EventBus.getDefault().unregister(this);
		// Cancels anything still queued on mUpdateHandler, such as the delayed keyboard hide, so
		// nothing runs after the activity is gone.
		mUpdateHandler.removeCallbacksAndMessages(null);
		// Ends any native search still running when the screen is destroyed.
		CTopWnd.StopSearch();
		if( mResultFragments != null && mResultFragments.size() > 0 ){
            for( int i = 0 ; i < mResultFragments.size() ; i ++ ){
                mResultFragments.clear();
            }
            mResultFragments = null ;
        }

	}
	
	
	public ViewGroup getMapContainer() {
		return mapContainer;
	}

	/**
	 * Reads the launch extras; showPos defaults to 0, isFromChat to false, and the key and roomJid
	 * may be null.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		showPos = intent.getIntExtra("showPos", 0);
		searchKey = intent.getStringExtra(KEY);
		isFromChat = intent.getBooleanExtra("isFromChat",false);
		roomJid = intent.getStringExtra("roomJid");
	}

    public void hideKeyBoard() {
        Tools.hideKeyBoard(searchEdit,mActivity);
    }

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		mapContainer = (FrameLayout) findViewById(com.synoria.worldlist.R.id.fl_map_container);
        mapdownloadDialogBg = findViewById(com.synoria.worldlist.R.id.mapdownloadDialogBg);
        // Starts hidden; a NewMapNoticenBean with value 1 shows it and value 2 hides it.
        mapdownloadDialogBg.setVisibility(View.GONE);
        mapdownloadDialogBg.setOnClickListener(this);
		viewLine = findViewById(com.synoria.worldlist.R.id.view_line);
		rvTab = (RecyclerView) findViewById(com.synoria.worldlist.R.id.rvTab);
		mResultViewPager = (ViewPager) findViewById(com.synoria.worldlist.R.id.result_viewpager);
		fl_no_input = (FrameLayout) findViewById(com.synoria.worldlist.R.id.fl_no_input);
        mResultViewPager.setOnTouchListener(listTouchListener);
		llSearchResultLayout = (RelativeLayout) findViewById(com.synoria.worldlist.R.id.ll_search_result_layout);
		// Returning true consumes every touch on the history area; the keyboard is hidden once a
		// vertical drag goes past 2 dp.
		llSearchResultLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float deltaY = Math.abs(event.getY() - downY);
					if (deltaY > Tools.dp2Px(mActivity, 2)) {
						Tools.hideKeyBoard(searchEdit, mActivity);
					}
				}
				return true;
			}
		});
		mClearButton = (ImageView) findViewById(R.id.ivclearbutton);
		localImg = (ImageView) findViewById(R.id.local_img);
        localImg.setVisibility(View.GONE);

		searchEdit = (EditText) findViewById(R.id.search_edit);
		// The chat hint is applied last, so it wins over the map-center hint when both conditions
		// hold.
		if (SynoriaApplication.currState==6)
		{
			searchEdit.setHint(getString(R.string.sSetLocationTip));
		}
		else
        {
            searchEdit.setHint(getString(R.string.sUniversalSearchBuzz));
        }
		if(isFromChat){
			searchEdit.setHint(getString(R.string.sChatSearchTip));
		}
		// Word suggestions are turned off, so the search box gets plain text input.
		searchEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        backBtn = findViewById(R.id.btnBack);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returning false lets the default IME action handling continue after the keyboard
                // and history layout are hidden.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchEdit.getText()) == false) {
                        // hide soft input
                        Tools.hideKeyBoard(searchEdit, SearchActivity.this);
                        String txt = searchEdit.getText().toString();
                        llSearchResultLayout.setVisibility(View.GONE);

                    }
                }
                return false;
            }
        });

        // Contacts are loaded only for a signed-in user; otherwise contactBeans stays null.
        if( SettingUtil.getInstance().getUserId() > 0 ) {
            initContactData();
        }

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTab.setLayoutManager(llm);
        tabAdapter = new SearchTabAdapter(this, null, null);
        rvTab.setAdapter(tabAdapter);
	}

	/**
	 * Keeps the tab strip and ViewPager in step in both directions: a tab click selects the page,
	 * and a page change selects and scrolls to the tab.
	 */
	private void initListener(){
		searchEdit.addTextChangedListener(searchTextWatcher);
		searchEdit.setOnKeyListener(searchEditListener);
		mClearButton.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		localImg.setOnClickListener(this);
		tabAdapter.setOnItemclickListener(new SearchTabAdapter.OnItemClickTabListener() {
            @Override
            public void onItemClick(View view, int realPos, Object item) {
                mResultViewPager.setCurrentItem(realPos);
            }
        });
		mResultViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The position check skips the update when the tab click already selected this
                // tab, avoiding a second scroll and adapter update.
                if(tabAdapter != null && tabAdapter.getCurrSelectPos() != position){
                    rvTab.scrollToPosition(position);
                    tabAdapter.setCurrSelectPos(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

	}


    /**
     * 填充搜索历史Fragment
     */
    private void fillTabLayout() {
        // Adds the history fragment into fl_no_input, passing roomJid; commitAllowingStateLoss
        // lets the commit go ahead even after the state has been saved.
        historyFragment = new HistoryFragment();
        Bundle bun = new Bundle();
        bun.putString("roomJid", roomJid);
        historyFragment.setArguments(bun);
        transaction = manager.beginTransaction();
        transaction.add(com.synoria.worldlist.R.id.fl_no_input, historyFragment);
        transaction.commitAllowingStateLoss();
    }
	/** 是否是横屏 */
	public boolean isLandspace() {
		// True when the current resource configuration is landscape.
		return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// After a configuration change the window width is set to the display width so the layout
		// fills the screen in the new orientation.
		Display display = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取窗口当前的参数值
		p.width = display.getWidth(); // 宽度
		this.getWindow().setAttributes(p);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clearing the text fires the text watcher's empty branch, which shows the history; the
		// keyboard is reopened only when isMapOnline is true.
		if (id == R.id.ivclearbutton) {
			mClearButton.setVisibility(View.GONE);
			searchEdit.setText("");
			if (isMapOnline)
				Tools.showSoftInput(searchEdit, this);
		} else if (id == com.synoria.worldlist.R.id.mapdownloadDialogBg) {
        	mapdownloadDialogBg.setVisibility(View.GONE);
		} else if (id == R.id.btnBack) {
			// The native search is stopped before finishing, the same as the hardware back key in
			// onKeyDown.
			CTopWnd.StopSearch();
            finish();
		} else if (id == R.id.left_image) {
			searchEdit.requestFocus();
			Tools.showSoftInput(searchEdit, mActivity);
		} else if (id == R.id.local_img) {
			// Flips the saved local-name setting, updates the icon, and on zorroHandler pushes the
			// new value to the native layer, then reruns local() on every result page that exists.
			if (SettingUtil.getInstance().getShowLocalNameState()) {
				SettingUtil.getInstance().saveShowLocalNameState(false);
				localImg.setImageResource(R.drawable.icon_local_switch_off);
				CommonApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 0, false);
                        // Non-empty text means afterTextChanged has already built
                        // mResultFragments, so the loop over the pages has a list to walk.
                        if (!TextUtils.isEmpty(searchEdit.getText())){
                            if(searchFragment!=null)
                                searchFragment.local();
                            for (Fragment fragment: mResultFragments) {
                                if(fragment instanceof MoreSearchFragment)
                                    ((MoreSearchFragment)fragment).local();
                            }

                        }
					}
				});
			} else {
				SettingUtil.getInstance().saveShowLocalNameState(true);
				localImg.setImageResource(R.drawable.icon_local_switch_on);
				CommonApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 1, false);
                        if (!TextUtils.isEmpty(searchEdit.getText())){
                            if(searchFragment!=null)
                                searchFragment.local();
                            for (Fragment fragment: mResultFragments) {
                                if(fragment instanceof MoreSearchFragment)
                                    ((MoreSearchFragment)fragment).local();
                            }

                        }
					}
				});
			}
		}
	}

	/**
	 * Converts one result to an InfoBarItem and opens its full POI info; the result's trip id is
	 * copied only when isStopHere is false.
	 */
	public void jumpToMap(SearchResultItem pOnItem, boolean isStopHere)
	{
		InfoBarItem poiInfo = null;
		List<InfoBarItem> infolList = new LinkedList<InfoBarItem>();
		poiInfo = PoiLogic.getInstance().searchResult2Inforbar(pOnItem, 0, "");
		if(!isStopHere)
			poiInfo.m_lTripId = pOnItem.m_lTripId;

		infolList.add(poiInfo);
		SearchLogic.getInstance().clickItemShowFullPoiInfo(this, infolList, poiInfo, 1,0);
	}
	
	public EditText getSearchEdit(){
		return searchEdit;
		
	}

	public View.OnTouchListener getTounchListener(){
		return listTouchListener;
	}

	/**
	 * Cleared by fillResultFragment once result pages have been built.
	 */
	boolean isDynamic = true;
	
	/**
	 * Enter on key-up hides the keyboard and is consumed; the key-down event and other keys fall
	 * through to default handling.
	 */
	private View.OnKeyListener searchEditListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
				Tools.hideKeyBoard(searchEdit, mActivity);
			
				
				return true;
			}
			return false;
		}
	};
	/**
	 * Hides the keyboard on a vertical drag of more than 2 dp but returns false, so the ViewPager
	 * and fragments still get the event; getTounchListener exposes it to fragments.
	 */
	private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = Math.abs(event.getY() - downY);
				if (deltaY > Tools.dp2Px(mActivity, 2)) {
					Tools.hideKeyBoard(searchEdit, mActivity);
				}
			}
			return false;
		}
	};

	
	
	
	
	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Trace: typing "a" hides the history, shows the tab strip, divider and pager, and
			// rebuilds the pages; deleting back to "" reverses this and resets the pager to page
			// 0.
			if (TextUtils.isEmpty(s.toString()) == false) {
				if (llSearchResultLayout.getVisibility() == View.VISIBLE) {
					llSearchResultLayout.setVisibility(View.GONE);
				}
				if(rvTab != null && rvTab.getVisibility() == View.GONE) {
                    rvTab.setVisibility(View.VISIBLE);
                }
				viewLine.setVisibility(View.VISIBLE);
				if(mResultViewPager != null && mResultViewPager.getVisibility() == View.GONE) {
					mResultViewPager.setVisibility(View.VISIBLE);
				}
                // Runs on every non-empty change, so each keystroke rebuilds every result page
                // with the new text.
                fillResultFragment();
				mClearButton.setVisibility(View.VISIBLE);
			}
			else
			{
				// 显示历史搜索
				if (llSearchResultLayout.getVisibility() == View.GONE) {
					llSearchResultLayout.setVisibility(View.VISIBLE);
				}
                if(rvTab != null && rvTab.getVisibility() == View.VISIBLE) {
                    rvTab.setVisibility(View.GONE);
                }
				viewLine.setVisibility(View.GONE);
				if(mResultViewPager != null && mResultViewPager.getVisibility() == View.VISIBLE) {
					mResultViewPager.setVisibility(View.GONE);
				    mResultViewPager.setCurrentItem(0);
				}
				mClearButton.setVisibility(View.GONE);
				
			}
			
			
		}
	};

	/**
	 * Hides the keyboard 500 ms after any page other than 0 is selected; it is posted on
	 * mUpdateHandler so onDestroy can cancel it.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			if(arg0!=0){
				mUpdateHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Tools.hideKeyBoard(searchEdit, mActivity);
					}
				}, 500);

			}

		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};

	/**
	 * Dispatches a picked result by SynoriaApplication.currState. 0 opens MapActivity, 1 adds a
	 * route point, 2 adds to the trip, 3 sets a common address, 4 marks an own place, 5 posts a
	 * SelectPosBean, 6 moves the map center without closing, 7 sends a chat location, 8 posts an
	 * InfoBarItem, and 10 posts an MPoint. Other states do nothing.
	 */
	private void OnClickAddressItem(SearchResultItem PoiItemReturnTemp, List<SearchResultItem> infoList) {
		// The branch is chosen by the global currState, so the same result list serves plain
		// search, route, trip, common-address, own-place, chat and map-center picking.
		switch (SynoriaApplication.currState) {
		case 0:
			// Any existing map-to-map activity chain is cleared before a new MapActivity is
			// started with the search results.
			if (ActivityUtils.isExist2Map()) {
				ActivityUtils.clearMap2Map();
			}
			Intent intent = new Intent(mActivity, MapActivity.class);
			intent.setAction("search_result");
			List<InfoBarItem> infolList = new ArrayList<InfoBarItem>();
			InfoBarItem poiInfo = null;

			// A category 1 item with a non-zero POI id sends the whole trimmed result list so the
			// map can show every hit; any other item is sent alone as a one-element list.
			if (PoiItemReturnTemp.m_eItemCategory == 1 && PoiItemReturnTemp.m_poiId != 0) {
				// 搜索的POI
				List<SearchResultItem> tempList = SearchLogic.getInstance().getTrimList(infoList);
				infolList = PoiLogic.getInstance().searchResult2InforbarList(tempList, 0, "");
				poiInfo = PoiLogic.getInstance().searchResult2Inforbar(PoiItemReturnTemp, 0, "");
			} else {
				// 搜索的IMAGE等 
				infolList = new ArrayList<InfoBarItem>();
				poiInfo = PoiLogic.getInstance().searchResult2Inforbar(PoiItemReturnTemp, 0, "");
				infolList.add(poiInfo);
			}

			intent.putExtra("InfoBarItem", poiInfo);
			intent.putExtra("InfoBarList", (Serializable) infolList);
			// 传递搜索关键字
			intent.putExtra("poitypeName", searchEdit.getText().toString());
			intent.putExtra("mode", MapActivity.SEARCH_MODE_VALUE);
			intent.putExtra("poiHighLight", 1);
			startActivity(intent);
			break;

		case 1:
			 RouteBean bean = new RouteBean();
			 bean.setX(PoiItemReturnTemp.m_fx);
			 bean.setY(PoiItemReturnTemp.m_fy);
			 bean.setName(PoiItemReturnTemp.m_strResultText);
			 bean.setPoiId(PoiItemReturnTemp.m_poiId);
			 bean.setStaticName(PoiItemReturnTemp.getStaticName());
			 bean.setStaticLng(PoiItemReturnTemp.getStaticLng());
			 bean.setStaticLat(PoiItemReturnTemp.getStaticLat());
			 RouteLogic.getInstance().add(bean);
            finish();
            ActivityUtils.closeSpecial();
			break;
		case 2:
			if (Constant.isAllowAddToTrip(PoiItemReturnTemp.m_poiId, PoiItemReturnTemp.m_OrigPoitype)) {
				TripDetailBean pointTripDetails = new TripDetailBean();
				pointTripDetails.setPointx(PoiItemReturnTemp.m_fx);
				pointTripDetails.setPointy(PoiItemReturnTemp.m_fy);
				pointTripDetails.setM_PoiId(PoiItemReturnTemp.m_poiId);
				pointTripDetails.setM_OrigPoitype(PoiItemReturnTemp.m_OrigPoitype);
				pointTripDetails.setM_poiRecommendedType(PoiItemReturnTemp.m_poiRecommendedType);
				pointTripDetails.setM_poiSponsorType(PoiItemReturnTemp.m_poiSponsorType);
				pointTripDetails.setName(PoiItemReturnTemp.m_strSimpleName);
				pointTripDetails.setM_nPackageId(PoiItemReturnTemp.m_nPackageId);
				pointTripDetails.setM_sZipFullPath(PoiItemReturnTemp.m_sZipFullPath);
                pointTripDetails.setM_sOnlineRelativePath(PoiItemReturnTemp.onlinePhotoPath);
				pointTripDetails.setM_nPicId(PoiItemReturnTemp.m_lSmallPicId);
				pointTripDetails.setPoiAddress(PoiItemReturnTemp.m_strAddress);
				pointTripDetails.setM_sStaticName(PoiItemReturnTemp.getStaticName());
                pointTripDetails.setM_nStaticLat(PoiItemReturnTemp.staticLat);
                pointTripDetails.setM_nStaticLng(PoiItemReturnTemp.staticLng);
				TripLogic.getInstance().addTravel(pointTripDetails);
                finish();
                ActivityUtils.closeSpecial();
			} else {

				Tools.showToast(R.string.sCanNotAddTrip);
			}

			break;
		case 3:
			if (Constant.isAllowSetCommAddr(PoiItemReturnTemp.m_poiId, PoiItemReturnTemp.m_OrigPoitype)) {
					// currState is reset to 0 before the address is saved, so the next search acts
					// as a plain search again.
					SynoriaApplication.currState = 0;

					CommUseAddrBean pointCommonAddress = new CommUseAddrBean();
					pointCommonAddress.setPointx(PoiItemReturnTemp.m_fx);
					pointCommonAddress.setPointy(PoiItemReturnTemp.m_fy);
					pointCommonAddress.setRecordTime(DateUtils.getCurrTime());
					pointCommonAddress.setsPlaceName(PoiItemReturnTemp.m_strAddress);
					pointCommonAddress.setM_PoiId(PoiItemReturnTemp.m_poiId);
					pointCommonAddress.setM_OrigPoitype(PoiItemReturnTemp.m_OrigPoitype);
					pointCommonAddress.setM_poiRecommendedType(PoiItemReturnTemp.m_poiRecommendedType);
					pointCommonAddress.setM_poiSponsorType(PoiItemReturnTemp.m_poiSponsorType);
					pointCommonAddress.setM_nPackageId(PoiItemReturnTemp.m_nPackageId);
					pointCommonAddress.setSimpleName(PoiItemReturnTemp.m_strSimpleName);
					pointCommonAddress.setM_nPackageId(PoiItemReturnTemp.m_nPackageId);
					pointCommonAddress.setM_nSmallPicId(PoiItemReturnTemp.m_lSmallPicId);
					pointCommonAddress.setM_sZipFullPath(PoiItemReturnTemp.m_sZipFullPath);
                    pointCommonAddress.setM_nStaticLat(PoiItemReturnTemp.staticLat);
                    pointCommonAddress.setM_nStaticLng(PoiItemReturnTemp.staticLng);
                    pointCommonAddress.setM_sStaticName(PoiItemReturnTemp.staticName);
					pointCommonAddress.setOnlinePhotoPath(PoiItemReturnTemp.onlinePhotoPath);
					CommonUseAddrLogic.getInstance().add(pointCommonAddress);
                    closeSpecial();
			} else {

				Tools.showToast(R.string.sCanNotSetCommAddr);
			}
			break;
		case 4:
			if (Constant.isAllowOwnByUser(PoiItemReturnTemp.m_poiId, PoiItemReturnTemp.m_OrigPoitype)) {
				InfoBarItem tmpItem = PoiLogic.getInstance().searchResult2Inforbar(PoiItemReturnTemp, 0, "");
				OwnPlaceLogic.getInstance().notifyChange(tmpItem);
                closeSpecial();
			} else {
				Tools.showToast(R.string.sCanNotOwnByUser);
			}
			break;
			case 5:
				SelectPosBean bean_poi = new SelectPosBean();
				bean_poi.setX(PoiItemReturnTemp.m_fx);
				bean_poi.setY(PoiItemReturnTemp.m_fy);
				bean_poi.setName(PoiItemReturnTemp.m_strResultText);
				bean_poi.setPoiId(PoiItemReturnTemp.m_poiId);
				bean_poi.setPoiType(PoiItemReturnTemp.m_OrigPoitype);
		        EventBus.getDefault().post(bean_poi);
				finish();
				ActivityUtils.closeSpecial();
				break;
			case 6:
				// Unlike most cases, this one does not finish; the screen closes only through a
				// SearchResultClickEvent with isFinish() while isChangeMapCenter is set.
				Tools.sendChangeMapCenterEvent(PoiItemReturnTemp.m_fx, PoiItemReturnTemp.m_fy, true);
				MapCenterLogic.getInstance().notifyChange(SearchLogic.getInstance().conve2Mpoint(PoiItemReturnTemp));
				CTopWnd.SetPosition(PoiItemReturnTemp.m_fx, PoiItemReturnTemp.m_fy);
				break;
			case 7:
				// Items in categories 103 and 104 cannot be sent as a chat location and only show
				// a toast; other items are converted with roomJid and sent.
				if(PoiItemReturnTemp.m_eItemCategory == 103 || PoiItemReturnTemp.m_eItemCategory == 104){
                    ToastUtils.showToast(mActivity, getString(R.string.sFunctionNotSupport));
                }
				else{
					InfoBarItem infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(PoiItemReturnTemp,0,roomJid);
					ChatUtils.getSendLocationJson(infoBarItem);
					finish();
					ActivityUtils.closeSpecial();
				}
				break;
            case 8:
                    // finish only schedules the close, so the InfoBarItem is still built and
                    // posted afterwards in this same call.
                    finish();
                    ActivityUtils.closeSpecial();
                    InfoBarItem tmpItem = PoiLogic.getInstance().searchResult2Inforbar(PoiItemReturnTemp, 0, "");
                    EventBus.getDefault().post(tmpItem);
                break;
            case 10:
                EventBus.getDefault().post(new MPoint(PoiItemReturnTemp.m_fx, PoiItemReturnTemp.m_fy));
                finish();
                ActivityUtils.closeSpecial();
                break;
						
			default:
				break;
		}
	}

	/**
	 * Saved value of SynoriaApplication.currState that onResume puts back when isJump2MapCenter is
	 * true.
	 */
	private int preCurrState = 0;

	@Override
	public void landscape() {
		super.landscape();
	}


	@Override
	public void portrait() {
		super.portrait();
	}

	
	
	/**
	 * Messages are ignored once the activity is finishing or destroyed; onDestroy also clears the
	 * queue.
	 */
	private Handler mUpdateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(isDestroyed() || isFinishing()){
                return;
            }
			switch(msg.what){
			}
		}
	};

	
@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	if(keyCode == KeyEvent.KEYCODE_BACK){
		CTopWnd.StopSearch();
	}
	return super.onKeyDown(keyCode, event);
}


	/**
	 * Turns the download ratio and file size into a progress value, stores it on the first
	 * matching map bean, and refreshes the "all" page; it does nothing until searchFragment
	 * exists.
	 */
	DownloadLogic.Downloadinglistener downloadingListener=new DownloadLogic.Downloadinglistener() {
		@Override
		public void loading(int mapId, long downloadRatio, long fileSize, String downloadState) {
			int pro = NewMapDownLoadUtils.getProgress(downloadRatio, fileSize);
			if (searchFragment != null) {
				NewMapDownBean bean = DownMapManger.getInstance().findFirstBeanById(mapId);
				if (bean!=null) {
					bean.setProgress(pro);
					DownMapManger.getInstance().updateDownloadMap(bean);
				}

				Log.i("search","ativity"+ Thread.currentThread().getName());
				searchFragment.refresh();
			}

		}
	};
   
	/**
	 * Region ids filled by setTopTitle and copied into every result page bundle; until setTopTitle
	 * sets them they keep the default 0.
	 */
	int adminId,provinceid,countryId;
	private void initContactData()
	{
		// Loads all IM contacts and groups for the contacts result page.
		contactBeans = ImDb.getAllContactAndGroup();
	}
	private List<BaseContactBean> contactBeans;
	@Subscribe
	public void onEventMainThread(NewMapNoticenBean bean){
		if (null!=bean){
            if (bean.getNoticen()==1){
                mapdownloadDialogBg.setVisibility(View.VISIBLE);
            }
			 if (bean.getNoticen()==2){
				 mapdownloadDialogBg.setVisibility(View.GONE);
			 }
			if (bean.getNoticen()==3){
				searchFragment.refresh();
			}
		}
	}
	
	
	
    /**
     * The view is made focusable in both modes before requestFocus so the focus request can
     * succeed, then the IME is asked to show with no flags.
     */
    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm=(InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText,0);
    }




	/**
	 * The map hooks required by BaseFragmentMapActivity are turned off here: no DEM view, no
	 * gesture callback and no scaling.
	 */
	@Override
	public boolean isExistDemView() {
		return false;
	}

	@Override
	public GestureCallBack getMapGestureCallback() {
		return null;
	}

	@Override
	public boolean isScale() {
		return false;
	}

}
