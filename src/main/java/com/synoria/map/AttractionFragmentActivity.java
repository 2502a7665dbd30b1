/*
 * Shows attraction lists for the current map center in six swipeable tabs: two VisitFragment tabs
 * with different nRecomType values, then night, park, play and sport. Position, city and admin
 * levels are read from CTopWnd inside runnables posted to CommonApplication.zorroHandler. Results
 * come back through mHandler as INIT_FILTER, which builds the shared FilterConditionBean and the
 * tabs on first load, or pushes a new center to the existing tabs after a return from the map.
 * Sort choices from a popup, results from TicketFilterActivity and the local-name toggle are sent
 * to every tab. EventBus events can close the page or refresh all lists.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.EventViewController;
import com.common.beans.SearchResultClickEvent;
import com.synoria.CTopWnd;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.fragments.NightFragment;
import com.synoria.map.fragments.ParkFragment;
import com.synoria.map.fragments.PlayFragment;
import com.synoria.map.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.map.fragments.SportFragment;
import com.synoria.map.fragments.ViatorAttractionFragment;
import com.synoria.map.fragments.VisitFragment;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 *	It will show the attraction list detail information
 */
public class AttractionFragmentActivity extends SearchBaseSlideFragmentActivity implements View.OnClickListener {
	/**
	 * Used both as the startActivityForResult request code and as the "requestCode" extra, and
	 * checked again in onActivityResult.
	 */
	private final static int REQUEST_TICKET_CODE = 1007;
	private static final boolean SHOW_TOP_ATTRACTION = false;
	private List<Fragment> mFragmentList;
	private VisitFragment visitFragment, todoFragment;

	/**
	 * Index of the tab to open first, taken from the "showPos" extra and passed to
	 * setFragmentTabs; -1 when the extra is missing.
	 */
	private int showPos = -1;
	private ViatorAttractionFragment viatorAttractionFragment;
	private NightFragment nightFragment;
	private ParkFragment parkFragment;
	private PlayFragment playFragment;
	private SportFragment sportFragment;
	//nearby and admin
	private AdminInfo[] adminInfos;
	/**
	 * Admin level used as the list scope. It is chosen in initFragmentList and replaced in
	 * onActivityResult only when the admin-change rule there applies.
	 */
	private AdminInfo selectAdmin;

	private PopupWindow sortPopWindow;
	/**
	 * Current sort code, one of the *_SORT constants; it starts at HOT_SORT (0). setSort compares
	 * against it so that choosing the same sort again does nothing.
	 */
	private int preSortPosition = 0;

	private TextView popTv, discountTv, priceHighTv, priceLowTv, starTv, rankTv, nearbyTv, nameTv;

	/**
	 * Set when the map button is tapped. The next onResume then reloads the center, and
	 * initFragmentList updates the existing tabs instead of rebuilding them, then clears the flag.
	 */
	private boolean isClickMap = false;

	/**
	 * Kept in step with the selected ViewPager page by the listener set in initView.
	 */
	private int currentFragmentPosition = 0;

	/**
	 * Built only when tabs are first created: filter record from FilterOperDb, city, admin levels
	 * and currency-based max price.
	 */
	private FilterConditionBean defautFilterBean;

	/**
	 * Starts as the same object as defautFilterBean and is replaced by the bean returned from
	 * TicketFilterActivity. Every tab receives this reference through its arguments, setNearBy or
	 * filter.
	 */
	private FilterConditionBean filterBean;

	/**
	 * Popup y offset in pixels, set to 50dp by sortPopWindow; it stays 0 until the popup is first
	 * built.
	 */
	private int bottom;

	/**
	 * Theme attributes holding the sort text colours; recycled in onDestroy.
	 */
	private TypedArray typedArray;

	private Context mContext;
	/**
	 * Admin id from the "packageId" extra; -1 means take the first admin level.
	 */
	private int packageId;

	private ImageView localImg;

	/**
	 * Written by a zorroHandler runnable in onResume and read when mHandler handles LOCAL_IMG.
	 */
	private boolean isShowLocalButton;

	/**
	 * Message code whose arg1 carries the city id found for the current position.
	 */
	private final int INIT_FILTER = 2001;
    /**
     * Created with the no-argument constructor during activity construction, so it runs on the
     * main thread. The runnables posted to zorroHandler send messages here so that views and
     * fragments are changed only on that thread.
     */
    Handler mHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) 
    	{
    		// Posted from initData on first load and from onResume after a map visit.
    		if(msg.what == INIT_FILTER)
    		{
                int cityId = msg.arg1;
                initFragmentList(cityId);
    		}
    		else if(msg.what == LOCAL)
    		{
    			// LOCAL is sent after the local-name preference changes; each tab that exists
    			// reloads its data. Null checks cover tabs that were never created.
    			if (viatorAttractionFragment != null) {
    				viatorAttractionFragment.resetData();
				}
    			if (visitFragment != null) {
    				visitFragment.resetData();
    			}
    			if (nightFragment != null) {
    				nightFragment.resetData();
    			}
    			if (parkFragment != null) {
    				parkFragment.resetData();
    			}
    			if (playFragment != null) {
    				playFragment.resetData();
    			}
    			if (sportFragment != null) {
    				sportFragment.resetData();
    			}
    			if (todoFragment != null) {
    				todoFragment.resetData();
    			}
    		}
    		else if (msg.what == LOCAL_IMG) {
    			// The button's visibility comes from CTopWnd, and its icon follows the saved
    			// local-name state.
    			if (isShowLocalButton) {
    				localImg.setVisibility(View.VISIBLE);
    				if (SettingUtil.getInstance().getShowLocalNameState()) {
    					localImg.setImageResource(R.drawable.icon_local_switch_on);
    				}else {
    					localImg.setImageResource(R.drawable.icon_local_switch_off);
    				}
    			}else {
    				localImg.setVisibility(View.GONE);
    			}
			}
    		
    	}
    };
   

	private void initFragmentList(int cityId) {
		// Defaults are built only on the first load; after a map visit the current filterBean,
		// which may hold filters the user chose, is kept.
		if (!isClickMap) {
			defautFilterBean = new FilterConditionBean();
			
			DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 4);
			defautFilterBean.setDbFilterBean(dbFilterBean);
			defautFilterBean.setCityId(cityId);
			
			defautFilterBean.setCityId(cityId);
			defautFilterBean.setAdminInfos(adminInfos);
			
			filterBean = defautFilterBean;
			
			// Max price depends on the currency setting: 0 gives 2000; 1, 2 or 3 give 300; any
			// other value leaves the bean's own default.
			int currency = SettingUtil.getInstance().getCurrency();
			switch (currency) {
				case 0:
					defautFilterBean.setMaxPrice(2000);
					break;
				case 1:
				case 2:
				case 3:
					defautFilterBean.setMaxPrice(300);
					break;
				default:
					break;
			}
		}

		// Point and center name are refreshed on both paths, so a map visit moves the search
		// center while the other filters stay.
		filterBean.setmPoint(mPoint);
		filterBean.setCenterName(centerName);

        // With packageId 12, the entry whose m_nAdminId is 12 is chosen. If none matches, or the
        // array is null or empty, selectAdmin keeps its previous value, which is null at first.
        if(adminInfos != null && adminInfos.length > 0){
        	if(packageId != -1){
        		for(int i = 0; i < adminInfos.length; i++){
        			if(adminInfos[i].m_nAdminId == packageId){
        				selectAdmin = adminInfos[i];
        				break;
        			}
        		}
        	}else{
        		selectAdmin = adminInfos[0];
        	}
        }
		filterBean.setSelectAdmin(selectAdmin);

		// First load creates the tab list; a map return only hands the updated bean to the six
		// tabs that already exist.
		if (!isClickMap) {
			mFragmentList = new ArrayList<Fragment>();
			fillNewTab();
		} else {
			visitFragment.setNearBy(filterBean);
			todoFragment.setNearBy(filterBean);
			nightFragment.setNearBy(filterBean);
			parkFragment.setNearBy(filterBean);
			playFragment.setNearBy(filterBean);
			sportFragment.setNearBy(filterBean);
		}

		isClickMap = false;
	}

	@Subscribe
	public void onEventMainThread(EventViewController bean) 
	{
		// Lets another screen ask this list page to close through an EventBus event.
		if(bean != null && bean.isFinishListPage())
		{
			finish();
		}
	}

	/**
	 * Refreshes the lists around the new map center after a search result was clicked
	 * @param bean
     */
	@Subscribe
	public void  onEventMainThread(SearchResultClickEvent bean) {
		if (null == bean) {
			return;
		}

		// Takes the package at the map center as the current one, moves the list center there,
		// then asks each tab to reload.
		int mapPackgeId = CTopWnd.GetMapCenterPackageId();
		Tools.SetCurrentPackageId(mapPackgeId);
		setMapCenter();

		for (int i = 0; i < mFragmentList.size(); i++) {
			if(mFragmentList.get(i) instanceof VisitFragment) {
				VisitFragment visitFragment = (VisitFragment) mFragmentList.get(i);
				visitFragment.flushData();
			}else if (mFragmentList.get(i) instanceof NightFragment) {
				NightFragment nightFragment = (NightFragment) mFragmentList.get(i);
				nightFragment.flushData();
			}else if (mFragmentList.get(i) instanceof ParkFragment) {
				ParkFragment parkFragment = (ParkFragment) mFragmentList.get(i);
				parkFragment.flushData();
			}else if (mFragmentList.get(i) instanceof PlayFragment) {
				PlayFragment playFragment = (PlayFragment) mFragmentList.get(i);
				playFragment.flushData();
			}else if (mFragmentList.get(i) instanceof SportFragment) {
				SportFragment sportFragment = (SportFragment) mFragmentList.get(i);
				sportFragment.flushData();
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is paired with the unregister in onDestroy, so the @Subscribe methods
		// receive events only while the activity exists.
		EventBus.getDefault().register(this);
		mContext = this;
		// Order matters: the intent extras must be read before initData, whose INIT_FILTER message
		// builds the tabs using showPos and packageId.
		getIntentData();
		initView();
		initData();
	}


	/**
	 * 点击返回按钮
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Runs the shared back handling, then still falls through to the default key handling.
			JumpUtils.dealBackLogic(mContext);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (null != intent) {
			showPos = intent.getIntExtra("showPos", -1);
		}
		// The limit of 6 matches the six tabs built in fillNewTab.
		setOffscreenPageLimit(6);
		packageId = intent.getIntExtra("packageId", -1);
	}

	private void initView() {
		showSearchTitle(getString(R.string.sAttractionSearchTip));
		sortBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		searchTitle.setOnClickListener(this);

		searchIcon.setVisibility(View.VISIBLE);
		View viewLayoutFilter = findViewById(R.id.layout_filter);
		viewLayoutFilter.setOnClickListener(this);
		View filterlayout = findViewById(R.id.filterLayout);
		filterlayout.setVisibility(View.VISIBLE);
		searchIcon.setOnClickListener(this);
   	 	findViewById(R.id.layout_map).setOnClickListener(this);
		showFloatButton(false);
		// Only page selection is tracked; the scroll callbacks are left empty.
		setPagerSlidingPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int i) {
				currentFragmentPosition = i;
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the application's shared currState to 0 whenever this screen comes to the front.
		SynoriaApplication.currState = 0;
		// After a map visit, the map's current position becomes the new search center, and an
		// INIT_FILTER message sends it to the tabs.
		if (isClickMap) {
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					// mPoint, centerName and adminInfos are written on the zorroHandler side, and
					// mHandler reads them after the message arrives.
					mPoint = CTopWnd.GetPosition();
					CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
		            centerName = CTopWnd.GetSearchCenterName();
		            int cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
		            
		            adminInfos = CTopWnd.GetAdminLevels();
		            Message msg = mHandler.obtainMessage();
		         	msg.what = INIT_FILTER;
		        	msg.arg1 = cityId;
		        	mHandler.sendMessage(msg);
				}
			});
		}
		
		// Checked on every resume, so the local-name button follows any change made while another
		// screen was open.
		CommonApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();

				mHandler.sendEmptyMessage(LOCAL_IMG);
			}
		});

		// If the saved setting differs, the flag is flipped, which makes it equal to the setting
		// again.
		if (isShowLocalName != SettingUtil.getInstance().getShowLocalNameState()) {
			isShowLocalName  = isShowLocalName? false:true;
		}
	}

    private void initData() {

    	// Loaded before the first tab build and before the sort popup can exist, since both colour
    	// paths read it.
    	typedArray = ThemeChangeLogic.getViewTyped(this);

    	CommonApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
		        //this nearby fragment all need to use nearby center
				mPoint = CTopWnd.GetPosition();
		        centerName = CTopWnd.GetSearchCenterName();
		        int cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
		        adminInfos = CTopWnd.GetAdminLevels();
		        Message msg = mHandler.obtainMessage();
	         	msg.what = INIT_FILTER;
	        	msg.arg1 = cityId;
	        	mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Local-name switch state kept on the activity; flipped on each button tap and synced with
	 * SettingUtil in onResume.
	 */
	private boolean isShowLocalName;

	/**
	 * Tells mHandler to make every tab reload after the local-name preference changes.
	 */
	private final int LOCAL = 202;

	/**
	 * Tells mHandler to update the visibility and icon of the local-name button.
	 */
	private final int LOCAL_IMG = 203;

	/**
	 * Tab order here must match the icon and title arrays below, because the map button looks up
	 * mFragmentList by the pager's current item index.
	 */
	private void fillNewTab() {
		mFragmentList = new ArrayList<Fragment>();

		Bundle bundle1 = new Bundle();
		bundle1.putSerializable("filterBean", filterBean);
		visitFragment = new VisitFragment();
		
		// The two VisitFragment tabs get separate bundles, which differ only in nRecomType. The
		// four remaining tabs share one bundle.
		Bundle visitBundle = new Bundle();
		visitBundle.putSerializable("filterBean", filterBean);
		visitBundle.putInt("nRecomType", VISITIMPRESSIT);
		visitFragment.setArguments(visitBundle);

		mFragmentList.add(visitFragment);
		
		todoFragment = new VisitFragment();
		Bundle visitBundle2 = new Bundle();
		visitBundle2.putSerializable("filterBean", filterBean);
		visitBundle2.putInt("nRecomType", VIATOR_TOP_ATTRACTION_VIEW);
		todoFragment.setArguments(visitBundle2);
		todoFragment.setIsTodoFragment(true);

		mFragmentList.add(todoFragment);

		Bundle bundle = new Bundle();
		bundle.putSerializable("filterBean", filterBean);
		nightFragment = new NightFragment();
		nightFragment.setArguments(bundle);
		mFragmentList.add(nightFragment);

		parkFragment = new ParkFragment();
		parkFragment.setArguments(bundle);
		mFragmentList.add(parkFragment);

		playFragment = new PlayFragment();
		playFragment.setArguments(bundle);
		mFragmentList.add(playFragment);

		sportFragment = new SportFragment();
		sportFragment.setArguments(bundle);
		mFragmentList.add(sportFragment);
		
		// True selects the plain selector drawables and false the *_night set. The titles are the
		// same in both cases.
		if(DateUtils.isDayNight()) {
			setFragmentTabs(mFragmentList, new int[]{com.synoria.worldlist.R.drawable.selector_ticket_visit, com.synoria.worldlist.R.drawable.viator_selector_todo, com.synoria.worldlist.R.drawable.selector_recommended_night_event, com.synoria.worldlist.R.drawable.selector_recommended_park ,com.synoria.worldlist.R.drawable.selector_ticket_play, com.synoria.worldlist.R.drawable.selector_ticket_sports},
					new int[]{R.string.sAttraction, R.string.sViatorTodo, R.string.sNightEvent, R.string.sPark ,R.string.sEntertainment, R.string.sSport}, null, showPos);
		} else{
			setFragmentTabs(mFragmentList, new int[]{com.synoria.worldlist.R.drawable.selector_ticket_visit_night, com.synoria.worldlist.R.drawable.viator_selector_todo_night, com.synoria.worldlist.R.drawable.selector_recommended_night_event_night, com.synoria.worldlist.R.drawable.selector_recommended_park_night ,com.synoria.worldlist.R.drawable.selector_ticket_play_night, com.synoria.worldlist.R.drawable.selector_ticket_sports_night},
					new int[]{R.string.sAttraction, R.string.sViatorTodo, R.string.sNightEvent, R.string.sPark ,R.string.sEntertainment, R.string.sSport}, null, showPos);
		}
		// The local-name button listener is set only once the tabs are built.
		localImg = (ImageView) findViewById(R.id.local_img);
		localImg.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.layout_sort:
				// The first tap builds and shows the popup. Later taps show the cached window
				// again and restore the dim overlay, which the dismiss listener hides.
				if (null == sortPopWindow) {
                	sortPopWindow();
            	} else {
					Tools.setHalfTransparentIsShow(halfTransparentView, true);
            		sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
            	}
				break;
			case R.id.layout_map: {
					isClickMap = true;
			 		// The pager's current item is used as the index into mFragmentList, so the tab
			 		// opens its own map view. onResume sees isClickMap on return.
			 		Fragment selectFragment = mFragmentList.get(viewPager.getCurrentItem());
				 	if (selectFragment instanceof ViatorAttractionFragment) {
						viatorAttractionFragment.jumpToMap();
					} else if (selectFragment instanceof VisitFragment) {
				 		((VisitFragment)selectFragment).jumpToMap();
				 	} else if (selectFragment instanceof NightFragment) {
						nightFragment.jumpToMap();
				 	} else if (selectFragment instanceof ParkFragment) {
				 		parkFragment.jumpToMap();
				 	} else if (selectFragment instanceof PlayFragment) {
				 		playFragment.jumpToMap();
				 	} else if (selectFragment instanceof SportFragment) {
				 		sportFragment.jumpToMap();
				 	}
				}
				break;
			case R.id.layout_filter:{
				Intent intent = new Intent();
        		// The whole current filter bean goes to TicketFilterActivity; the edited bean
        		// comes back in onActivityResult under the same "filterBean" key.
        		intent.setClass(this, TicketFilterActivity.class);
        		intent.putExtra("filterBean", filterBean);
        		intent.putExtra("requestCode", REQUEST_TICKET_CODE);
        		startActivityForResult(intent, REQUEST_TICKET_CODE);
        		break;
			}
			case R.id.search_icon:
			case R.id.search_textview:{
				// Opens search with mode 2 and category 5 as both list and single extra, centred
				// on the filter's current point.
				Intent intent = new Intent(mContext, RecomendSearchActivity.class);
	        	intent.putExtra("searchMode", 2);
	        	List<Integer> categoryList = new LinkedList<>();
	        	categoryList.add(5);
	        	intent.putExtra("categoryList", (Serializable) categoryList);
	        	intent.putExtra("category", 5);
	        	intent.putExtra("point", filterBean.getmPoint());
	        	intent.putExtra("filter", filterBean);
		        startActivity(intent);
				break;
			}
			case R.id.local_img:
				// Flips the saved setting and the icon right away. The CTopWnd preference is
				// written on zorroHandler, after which LOCAL makes every tab reload.
				isShowLocalName = isShowLocalName?false: true;
				if (SettingUtil.getInstance().getShowLocalNameState()) {
					SettingUtil.getInstance().saveShowLocalNameState(false);
					localImg.setImageResource(R.drawable.icon_local_switch_off);
					CommonApplication.zorroHandler.post(new Runnable() {

						@Override
						public void run() {
							CTopWnd.setPrefValue(4, 0, false);
							mHandler.sendEmptyMessage(LOCAL);
						}
					});
				}else {
					SettingUtil.getInstance().saveShowLocalNameState(true);
					localImg.setImageResource(R.drawable.icon_local_switch_on);
					CommonApplication.zorroHandler.post(new Runnable() {

						@Override
						public void run() {
							CTopWnd.setPrefValue(4, 1, false);
							mHandler.sendEmptyMessage(LOCAL);
						}
					});
				}

				break;
			case R.id.backBtn:
				finish();
				break;

			default:
				break;
		}

	}

	public void sortPopWindow() {
    	sortPopWindow = new PopupWindow(this);
    	View contentView = LayoutInflater.from(this).inflate(com.synoria.worldlist.R.layout.sort_dialog_layout, null);
    	// 50dp converted to pixels: the popup's bottom offset, and in landscape part of the height
    	// it may not cover.
    	bottom = Tools.dip2px(this, 50);
    	sortPopWindow.setWidth(Tools.dip2px(this, 160));
    	// Orientation 2 is landscape. The height is capped at screen height minus the offset and
    	// the title height; in portrait the popup wraps its content.
    	if (2 == getResources().getConfiguration().orientation) {
    		sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - getTitleHeight());
    	} else {
    		sortPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
    	}
    	sortPopWindow.setFocusable(true);
     	sortPopWindow.setTouchable(true);
	 	sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
	 	sortPopWindow.setOutsideTouchable(true);
    	sortPopWindow.setContentView(contentView);
    	sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
    	Tools.setHalfTransparentIsShow(halfTransparentView, true);
    	sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
    		 @Override
	         public void onDismiss() {
    			 Tools.setHalfTransparentIsShow(halfTransparentView, false); 
	         }
	    });
    	// Only the popular, nearby and rank rows stay visible. The star row gets a listener but is
    	// hidden, as are the coupon, price and name rows.
    	contentView.findViewById(com.synoria.worldlist.R.id.ll_star).setOnClickListener(sortListener);
    	contentView.findViewById(com.synoria.worldlist.R.id.ll_star).setVisibility(View.GONE);
    	contentView.findViewById(com.synoria.worldlist.R.id.ll_popular).setOnClickListener(sortListener);
    	contentView.findViewById(com.synoria.worldlist.R.id.ll_coupon).setVisibility(View.GONE);
    	contentView.findViewById(com.synoria.worldlist.R.id.ll_price_high).setVisibility(View.GONE);
    	contentView.findViewById(com.synoria.worldlist.R.id.ll_price_low).setVisibility(View.GONE);
    	contentView.findViewById(com.synoria.worldlist.R.id.ll_nearby).setOnClickListener(sortListener);
    	contentView.findViewById(com.synoria.worldlist.R.id.ll_rank).setOnClickListener(sortListener);
    	contentView.findViewById(com.synoria.worldlist.R.id.ll_name).setVisibility(View.GONE);
    	popTv = (TextView)contentView.findViewById(com.synoria.worldlist.R.id.popTv);
    	discountTv = (TextView)contentView.findViewById(com.synoria.worldlist.R.id.discountTv);
    	priceHighTv = (TextView)contentView.findViewById(com.synoria.worldlist.R.id.priceHighTv);
    	priceLowTv = (TextView)contentView.findViewById(com.synoria.worldlist.R.id.priceLowTv);
    	starTv = (TextView)contentView.findViewById(com.synoria.worldlist.R.id.starTv);
    	rankTv = (TextView)contentView.findViewById(com.synoria.worldlist.R.id.rankTv);
    	nearbyTv = (TextView)contentView.findViewById(com.synoria.worldlist.R.id.nearbyTv);

    	// Initial highlight for the current sort, which is HOT_SORT (0) or DISTANCE_SORT (6).
    	// Theme entry selected_text_color is the selected colour, as in setSort.
    	if (preSortPosition == HOT_SORT) {
    		popTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_selected_text_color, Color.BLACK));
		}else if (preSortPosition == DISTANCE_SORT) {
			nearbyTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_selected_text_color, Color.BLACK));
		}
    	nameTv = (TextView)contentView.findViewById(com.synoria.worldlist.R.id.nameTv);
    }

    private  View.OnClickListener sortListener  = new View.OnClickListener() {

    	@Override
    	public void onClick(View v) {
	        // Dismissing first lets the dismiss listener clear the dim overlay before the tabs
	        // re-sort.
	        sortPopWindow.dismiss();
    		setSort(v.getId());
    	}
    };

	/**
	 * Takes the clicked row's view id, not a *_SORT value. The old option is reset to theme colour
	 * sort_text_color before the switch and the new one gets selected_text_color after it.
	 * Choosing the current sort again leaves the fragments untouched.
	 */
	private void setSort(int id) {
		// The row TextViews exist only after the popup is built; before that, sorting still
		// reaches the tabs but no colours change.
		if (sortPopWindow != null) {
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_sort_text_color, Color.BLACK));
		}

		switch (id) {

			case com.synoria.worldlist.R.id.ll_name:
				// Each case has the same pattern. For example, a tap on the nearby row while the
				// sort is HOT_SORT (0) resets popTv's colour, stores DISTANCE_SORT (6), calls
				// sort(6) on all six tabs, then highlights nearbyTv.
				if (preSortPosition != NAME_SORT) {
					preSortPosition = NAME_SORT;
					visitFragment.sort(NAME_SORT);
					todoFragment.sort(NAME_SORT);
					nightFragment.sort(NAME_SORT);
					parkFragment.sort(NAME_SORT);
					playFragment.sort(NAME_SORT);
					sportFragment.sort(NAME_SORT);
				}
				break;

			case com.synoria.worldlist.R.id.ll_star: {
					if (preSortPosition != STAR_SORT) {
						preSortPosition = STAR_SORT;
						visitFragment.sort(STAR_SORT);
						todoFragment.sort(STAR_SORT);
						nightFragment.sort(STAR_SORT);
						parkFragment.sort(STAR_SORT);
						playFragment.sort(STAR_SORT);
						sportFragment.sort(STAR_SORT);
					}
				}
				break;
			case com.synoria.worldlist.R.id.ll_popular: {
	    			if (preSortPosition != HOT_SORT) {
						preSortPosition = HOT_SORT;
						visitFragment.sort(HOT_SORT);
						todoFragment.sort(HOT_SORT);
						nightFragment.sort(HOT_SORT);
						parkFragment.sort(HOT_SORT);
						playFragment.sort(HOT_SORT);
						sportFragment.sort(HOT_SORT);
					}
				}
				break;
			case com.synoria.worldlist.R.id.ll_rank: {
	    			if (preSortPosition != RECOM_SORT) {
						preSortPosition = RECOM_SORT;
						visitFragment.sort(RECOM_SORT);
						todoFragment.sort(RECOM_SORT);
		    			nightFragment.sort(RECOM_SORT);
						parkFragment.sort(RECOM_SORT);
						playFragment.sort(RECOM_SORT);
						sportFragment.sort(RECOM_SORT);
					}
				}
				break;
			case com.synoria.worldlist.R.id.ll_coupon: {
					if (preSortPosition != DISCOUNT_SORT) {
						preSortPosition = DISCOUNT_SORT;
						visitFragment.sort(DISCOUNT_SORT);
						todoFragment.sort(DISCOUNT_SORT);
						nightFragment.sort(DISCOUNT_SORT);
						parkFragment.sort(DISCOUNT_SORT);
						playFragment.sort(DISCOUNT_SORT);
						sportFragment.sort(DISCOUNT_SORT);
					}
				}
				break;
			case com.synoria.worldlist.R.id.ll_price_high: {
					if (preSortPosition != PRICE_DOWN_SORT) {
						preSortPosition = PRICE_DOWN_SORT;
						visitFragment.sort(PRICE_DOWN_SORT);
						todoFragment.sort(PRICE_DOWN_SORT);
						nightFragment.sort(PRICE_DOWN_SORT);
						parkFragment.sort(PRICE_DOWN_SORT);
						playFragment.sort(PRICE_DOWN_SORT);
						sportFragment.sort(PRICE_DOWN_SORT);
					}
				}
				break;
			case com.synoria.worldlist.R.id.ll_price_low: {
					if (preSortPosition != PRICE_UP_SORT) {
						preSortPosition = PRICE_UP_SORT;
						visitFragment.sort(PRICE_UP_SORT);
						todoFragment.sort(PRICE_UP_SORT);
						nightFragment.sort(PRICE_UP_SORT);
						parkFragment.sort(PRICE_UP_SORT);
						playFragment.sort(PRICE_UP_SORT);
						sportFragment.sort(PRICE_UP_SORT);
					}
				}
				break;
			case com.synoria.worldlist.R.id.ll_nearby: {
					if (preSortPosition != DISTANCE_SORT) {
						preSortPosition = DISTANCE_SORT;
						visitFragment.sort(DISTANCE_SORT);
						todoFragment.sort(DISTANCE_SORT);
						nightFragment.sort(DISTANCE_SORT);
						parkFragment.sort(DISTANCE_SORT);
						playFragment.sort(DISTANCE_SORT);
						sportFragment.sort(DISTANCE_SORT);
					}
				}
				break;
			default:
				break;
		}

		if (sortPopWindow != null) {
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_selected_text_color, Color.BLACK));
		}
	}
    

	/**
	 * Passes the value straight to setSort, so it must be one of the sort row view ids.
	 */
	public void setCurrSortType(int type) {
		setSort(type);
	}
    
    /**
     * Maps a *_SORT code to its popup row text; returns null for any other code.
     */
    private TextView getTextViewByPosition(int position) {
    	TextView tv = null;
    	switch (position) {
		case HOT_SORT:
			tv = popTv;
			break;
		case DISCOUNT_SORT:
			tv = discountTv;
			break;
		case PRICE_DOWN_SORT:
			tv = priceHighTv;
			break;
		case PRICE_UP_SORT:
			tv = priceLowTv;
			break;
		case STAR_SORT:
			tv = starTv;
			break;
		case RECOM_SORT:
			tv = rankTv;
			break;
		case DISTANCE_SORT:
			tv = nearbyTv;
			break;
		case NAME_SORT:
			tv = nameTv;
			break;
		default:
			break;
		}
    	return tv;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The result is handled only when the filter screen returned data; the returned bean
    	// replaces filterBean.
    	if (requestCode == REQUEST_TICKET_CODE && null != data) {
    		filterBean = (FilterConditionBean) data.getSerializableExtra("filterBean");

		    //mapCenter need set
		    mapCenterPoint = filterBean.getmPoint();

		    AdminInfo newAdminInfo = filterBean.getSelectAdmin();

		    // The admin change is flagged only under the popular or rank sort. Example: with
		    // RECOM_SORT (5) and a different admin returned, the bean is flagged and selectAdmin
		    // is updated; under DISTANCE_SORT (6) neither happens.
		    if ((preSortPosition == HOT_SORT || preSortPosition == RECOM_SORT) && !Objects.equals(newAdminInfo, selectAdmin)) {
			    filterBean.setAdminChange(true);
			    this.selectAdmin = newAdminInfo;
		    }
	        
	        visitFragment.filter(filterBean);
	        todoFragment.filter(filterBean);
		    nightFragment.filter(filterBean);
		    parkFragment.filter(filterBean);
		    playFragment.filter(filterBean);
		    sportFragment.filter(filterBean);

		    // Both change flags are cleared only after all six tabs have been given the bean.
		    filterBean.setCenterChange(false);
		    filterBean.setAdminChange(false);
    	}
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
		EventBus.getDefault().unregister(this);
		viewPager = null;
		mFragmentList = null;
    	sortPopWindow = null;
    	// Returns the theme TypedArray obtained in initData.
    	typedArray.recycle();
    	typedArray = null;
    	filterBean = null;
    	defautFilterBean = null;
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	// Only a popup that has been built needs to be resized for the new orientation.
    	if (sortPopWindow != null) {
    		if (2 == getResources().getConfiguration().orientation) {
    			sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - getTitleHeight());
    		} else {
    			sortPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
    		}
    		
    		// A popup that is showing is dismissed and shown again so the new height takes effect.
    		// The dismiss listener hides the overlay, so it is shown again below.
    		if (sortPopWindow.isShowing()) {
    			sortPopWindow.dismiss();
    			sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
			}
    		
    		if (sortPopWindow.isShowing()) {
    			Tools.setHalfTransparentIsShow(halfTransparentView, true);
			}
		}
    }

    /**
     * Sort codes passed to each tab's sort method and stored in preSortPosition;
     * getTextViewByPosition maps them to popup rows.
     */
    private final int HOT_SORT = 0;
    private final int PRICE_UP_SORT = 3;
    private final int PRICE_DOWN_SORT = 2;
    private final int DISCOUNT_SORT = 1;
    private final int RECOM_SORT = 5;
    private final int DISTANCE_SORT = 6;
    private final int STAR_SORT = 4;
    private final int NAME_SORT = 7;
    
    private final static int VIATOR_TOP_ATTRACTION_VIEW = 15250;
    /**
     * nRecomType value given to the first visit tab.
     */
    private final static int VISITIMPRESSIT = 15241;
}
