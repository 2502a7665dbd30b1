/*
 * Shows tour and activity listings as 21 swipeable tabs, each a list fragment fed the same filter
 * bundle, with shared sort, filter, city and search controls above them. Startup reads the intent,
 * sets the map centre, wires the views, then posts a CTopWnd position lookup through zorroHandler,
 * whose reply arrives as an INIT_FILTER message on mHandler and builds the filter and tabs. The
 * local-name toggle and its visibility go through the same route: the setting is written or read
 * on zorroHandler, then a LOCAL or LOCAL_IMG message updates the fragments or the button. Sorting
 * runs through a lazily built popup whose row index in preSortPosition is pushed to every list
 * tab. The filter screen returns a new FilterConditionBean through onActivityResult.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.EventViewController;
import com.common.beans.SearchResultClickEvent;
import com.synoria.CTopWnd;
import com.synoria.db.FilterOperDb;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.fragments.BookingRecommendFragment;
import com.synoria.map.fragments.PartnerFragment;
import com.synoria.map.fragments.RecommendFragment;
import com.synoria.map.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one field per tab fragment, so broadcasts such as changeLocal and sort can reach each tab
 * by name instead of iterating mFragmentList.
 */
public class TripFragmentActivity extends SearchBaseSlideFragmentActivity {


    private RecommendFragment all;
    private BookingRecommendFragment recommend;
    /**
     * Tab fragments in pager order; index 0 is the booking tab and indices 1 to 20 are
     * RecommendFragments, and this order must match the icon and label arrays passed to
     * setFragmentTabs.
     */
    private List<Fragment> mFragmentList;
    /**
     * Themed colour attributes read in initData and recycled in onDestroy; the sort popup reads
     * its highlight and normal text colours from here, so it must be set before sortPopWindow()
     * runs.
     */
    private TypedArray typedArray;
    private RecommendFragment ari;
    private RecommendFragment classes;
    private RecommendFragment cruises;
    private RecommendFragment cultural;
    private RecommendFragment daytrip;
    private RecommendFragment friendly;
    private RecommendFragment food;
    private RecommendFragment holiday;
    private RecommendFragment luxury;
    private RecommendFragment multiday;
    private RecommendFragment privateFragment;
    private RecommendFragment show;
    private RecommendFragment tickets;
    private RecommendFragment shopping;
    private RecommendFragment parks;
    private RecommendFragment tours;
    private RecommendFragment transfert;
    private RecommendFragment vip;
    private RecommendFragment walkBike;
    private LinearLayout viewTop;
    private LinearLayout searchTopView;
    private LinearLayout topSearch;
    private View viewTopSpace;
    private TextView cityValue;
    private boolean isFromTourService;
    private InfoBarItem infoBarItem;
    /**
     * Vertical offset in pixels for the sort popup, set to 50dp in sortPopWindow() and reused when
     * reshowing or resizing it, so it is 0 until the popup is first built.
     */
    private int bottom;
    private PopupWindow sortPopWindow;
    /**
     * Starting tab index; overwritten in getIntentData from the "currentItem" extra (default 0)
     * before the tabs are built.
     */
    private int currentItem = -1;
    /**
     * Request code for the filter screen; onActivityResult accepts a returned filter only for this
     * code.
     */
    public final int REQUEST_TRIP_CODE = 1002;
    /**
     * Live filter shared with the tabs' bundle and the filter screen; replaced by whatever the
     * filter screen returns.
     */
    private FilterConditionBean filterBean;
    /**
     * Defaults built from the stored record and price cap; filterBean starts as this same object,
     * not a separate copy.
     */
    private FilterConditionBean defautFilterBean;
    private View filterLayout;
    private LinearLayout ivClearSwitchView;
    /**
     * mHandler message codes: INIT_FILTER builds the tabs from the city id in arg1, LOCAL
     * refreshes local names in every tab, LOCAL_IMG refreshes the local toggle button.
     */
    private final int INIT_FILTER = 2001;
    private  final int LOCAL = 202;
    private  final int LOCAL_IMG = 203;
    private  final int GET_ADMIN_ID = 1;
    private ImageView localImg;
    private EditText searchEdit;
    private LinearLayout llSelectCity;
    /**
     * Result of CTopWnd.IsShowLocalAddressBtn, fetched in onResume; while false the local toggle
     * stays hidden on every page.
     */
    private boolean isShowLocalButton;
    /**
     * Name of the current search centre; filled asynchronously through zorroHandler, so it may
     * hold the old value until that runnable has run.
     */
    public String centerName;



    /**
     * Created as a field of the activity, so it handles messages on the thread that built the
     * activity; zorroHandler runnables post here to touch views and fragments.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == INIT_FILTER){
                // arg1 carries the city id found from the map position in initData.
                int pkgId = msg.arg1;
                initFragmentList(pkgId);
            }else if (msg.what == LOCAL){
                // Each tab field is null until INIT_FILTER has built the tabs, hence a null check
                // before every changeLocal call.
                if (recommend != null)
                    recommend.changeLocal();
                if (all != null)
                    all.changeLocal();
                if (ari != null)
                    ari.changeLocal();
                if (cruises != null)
                    cruises.changeLocal();
                if (classes != null)
                    classes.changeLocal();
                if (walkBike != null)
                    walkBike.changeLocal();
                if (vip != null)
                    vip.changeLocal();
                if (transfert != null)
                    transfert.changeLocal();
                if (tours != null)
                    tours.changeLocal();
                if (parks != null)
                    parks.changeLocal();
                if (tickets != null)
                    tickets.changeLocal();
                if (show != null)
                    show.changeLocal();
                if (shopping != null)
                    shopping.changeLocal();
                if (privateFragment != null)
                    privateFragment.changeLocal();
                if (multiday != null)
                    multiday.changeLocal();
                if (luxury != null)
                    luxury.changeLocal();
                if (holiday != null)
                    holiday.changeLocal();
                if (food != null)
                    food.changeLocal();
                if (friendly != null)
                    friendly.changeLocal();
                if (daytrip != null)
                    daytrip.changeLocal();
                if (cultural != null)
                    cultural.changeLocal();
                // Only the visible page is reloaded now; this lookup expects mFragmentList to
                // exist, so LOCAL is only meaningful after the tabs are built.
                Fragment fragment = mFragmentList.get(viewPager.getCurrentItem());
                if (fragment instanceof RecommendFragment) {
                    ((RecommendFragment) fragment).resetData();
                }
            }else if (msg.what == LOCAL_IMG){
                // Same visibility rule as onPageSelected: shown only if the setting allows it and
                // the current page is a RecommendFragment or PartnerFragment, with the icon
                // reflecting the saved on/off state.
                if (isShowLocalButton){
                    Fragment fragment = mFragmentList.get(getCurrItem());
                    if (fragment instanceof RecommendFragment||fragment instanceof PartnerFragment) {
                            localImg.setVisibility(View.VISIBLE);
                            if (SettingUtil.getInstance().getShowLocalNameState()){
                                localImg.setImageResource(R.drawable.icon_local_switch_on);
                            }else{
                                localImg.setImageResource(R.drawable.icon_local_switch_off);
                            }
                    } else {
                        localImg.setVisibility(View.GONE);
                    }
                }else{
                    localImg.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Binds the header views, then runs getIntentData before initData so currentItem is known when
     * the tabs are built; initView attaches the page listener before the tabs exist.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setPageName("Tour");
        // Registered here and unregistered in onDestroy; the two onEventMainThread methods receive
        // finish and search-result events.
        EventBus.getDefault().register(this);
        llSelectCity = (LinearLayout) findViewById(com.synoria.worldlist.R.id.llselect_city);
        searchEdit = (EditText)findViewById(R.id.search_edit);

        // The city selector is shown and clickable; a tap opens SwitchCityActivity through
        // onClick.
        llSelectCity.setVisibility(View.VISIBLE);
        llSelectCity.setOnClickListener(this);
        viewTop = (LinearLayout) findViewById(R.id.view_top);
        searchTopView = (LinearLayout) findViewById(com.synoria.worldlist.R.id.search_top_view);
        topSearch = (LinearLayout) findViewById(com.synoria.worldlist.R.id.top_search);
        ivClearSwitchView = (LinearLayout) findViewById(R.id.iv_clear_switch_view);
        ivClearSwitchView.setVisibility(View.GONE);
        viewTopSpace = findViewById(com.synoria.worldlist.R.id.view_top_space);
        cityValue = (TextView) findViewById(com.synoria.worldlist.R.id.tvcity_value);
        viewTop.setBackgroundColor(getResources().getColor(R.color.white));
        searchTopView.setVisibility(View.GONE);
        topSearch.setVisibility(View.VISIBLE);
        viewTopSpace.setVisibility(View.VISIBLE);
        searchEdit.setOnClickListener(this);
        // The search box never takes focus or shows a cursor, so a tap reaches onClick and opens
        // MoreSearchActivity rather than the keyboard.
        searchEdit.setCursorVisible(false);
        searchEdit.setFocusable(false);
        searchEdit.setFocusableInTouchMode(false);
        getIntentData();

        setMapCenter();
        initView();
        initData();
    }

    /**
     * Reads the map position, lets MapCenterLogic write the centre name into the nearby title and
     * city label, then refreshes centerName through zorroHandler, so centerName can lag the labels
     * briefly.
     */
    @Override
    public void setMapCenter(){
        mPoint = CTopWnd.GetPosition();
        MapCenterLogic.getInstance().SetMapCenterName(this, mPoint, nearbyTitleTv, cityValue);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                centerName = CTopWnd.GetSearchCenterName();
            }
        });
    }
    /**
     * Closes this list when another screen posts an EventViewController with isFinishListPage set.
     */
    @Subscribe
    public void onEventMainThread(EventViewController eventViewController){
        if (eventViewController!=null){
            if (eventViewController.isFinishListPage()){
                finish();
            }
        }
    }
    /**
     * After a search result is picked, the current package id follows the map centre, the header
     * is recentred, and every tab is told to flushData; tabs exist only once mFragmentList is
     * built, hence the null check.
     */
    @Subscribe
    public void onEventMainThread(SearchResultClickEvent event){
        if (event!=null){
            Tools.SetCurrentPackageId(CTopWnd.GetMapCenterPackageId());
            setMapCenter();
            if (mFragmentList!=null) {
                for (int i = 0; i < mFragmentList.size(); i++) {
                    ((RecommendFragment)mFragmentList.get(i)).flushData();
                }
            }
        }
    }
    /**
     * Each resume re-queries whether the local toggle may be shown and then refreshes the button
     * through LOCAL_IMG, so a setting changed elsewhere is picked up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SynoriaApplication.currState = 0;
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
                mHandler.sendEmptyMessage(LOCAL_IMG);
            }
        });
    }

    /**
     * Builds nothing directly: the position, centre name and city id are fetched on zorroHandler,
     * and the tab list is created later when INIT_FILTER reaches mHandler.
     */
    private void initData() {
        // There are 21 tabs, so a limit of 20 covers every page other than the current one.
        setOffscreenPageLimit(20);
        typedArray = ThemeChangeLogic.getViewTyped(this);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mPoint = CTopWnd.GetPosition();
                centerName = CTopWnd.GetSearchCenterName();
                // The city id found here becomes msg.arg1 and is used by initFragmentList as both
                // the filter's city and the key for the stored filter record.
                int pkgid = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
                Message msg = mHandler.obtainMessage();
                msg.what = INIT_FILTER;
                msg.arg1 = pkgid;
                mHandler.sendMessage(msg);
            }
        });


        }

    /**
     * Builds the default filter for a city and then the tabs; runs on mHandler after initData's
     * lookup, so mPoint and centerName are already refreshed.
     */
    private void initFragmentList(int pkgid) {
        defautFilterBean = new FilterConditionBean();
        DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(pkgid, 3);
        defautFilterBean.setDbFilterBean(dbFilterBean);
        defautFilterBean.setCityId(pkgid);


        // Sets the default price cap by the saved currency setting: 0 gives 2000, 1 to 3 give 300,
        // and any other value leaves the bean's own default.
        switch (SettingUtil.getInstance().getCurrency()) {
            case 0:
                defautFilterBean.setMaxPrice(2000);
                break;
            case 1:
                defautFilterBean.setMaxPrice(300);
                break;
            case 2:
                defautFilterBean.setMaxPrice(300);
                break;
            case 3:
                defautFilterBean.setMaxPrice(300);
                break;
            default:
                break;
        }

        // filterBean and defautFilterBean point to the same object, so setting the point and
        // centre name here also changes the defaults.
        filterBean = defautFilterBean;
        filterBean.setmPoint(mPoint);
        filterBean.setCenterName(centerName);
        // Replaced again at the start of fillNewTab, so the list fillNewTab builds is the one
        // kept.
        mFragmentList = new ArrayList<>();
        fillNewTab();
    }

    /**
     * Wires the header buttons to onClick and attaches the page listener; the map layout and alert
     * image start hidden and the search title shows the trip hint.
     */
    private void initView() {
        setPagerSlidingPageChangeListener(listener);
        searchIcon.setVisibility(View.VISIBLE);
        filterLayout = findViewById(R.id.filterLayout);
        sortBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        localImg = (ImageView)findViewById(R.id.local_img);
        localImg.setOnClickListener(this);

        showFloatButton(false);
        findViewById(R.id.layout_map).setVisibility(View.GONE);
        alertWinImg.setVisibility(View.GONE);
        showSearchTitle(getString(R.string.sTripSearchTip));
        searchEdit.setText(getString(R.string.sTripSearchTip));
    }

    /**
     * All tabs share one Bundle holding filterBean. Tab 0 is the booking fragment with flag type
     * 1; tabs 1 to 20 are RecommendFragments, each given its own data type (30 for the first, then
     * 5 to 23 in order) that sets what its list loads.
     */
    private void fillNewTab() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("filterBean", filterBean);
        mFragmentList = new ArrayList<Fragment>();
        recommend = new BookingRecommendFragment();
        recommend.setArguments(bundle);
        recommend.setFlagType(1);
        mFragmentList.add(recommend);
        all = new RecommendFragment();
        all.setArguments(bundle);
        all.setDataType(30);
        mFragmentList.add(all);
        ari = new RecommendFragment();
        ari.setArguments(bundle);
        ari.setDataType(5);
        mFragmentList.add(ari);
        classes = new RecommendFragment();
        classes.setArguments(bundle);
        classes.setDataType(6);
        mFragmentList.add(classes);
        cruises = new RecommendFragment();
        cruises.setArguments(bundle);
        cruises.setDataType(7);
        mFragmentList.add(cruises);
        cultural = new RecommendFragment();
        cultural.setArguments(bundle);
        cultural.setDataType(8);
        mFragmentList.add(cultural);
        daytrip = new RecommendFragment();
        daytrip.setArguments(bundle);
        daytrip.setDataType(9);
        mFragmentList.add(daytrip);
        friendly = new RecommendFragment();
        friendly.setArguments(bundle);
        friendly.setDataType(10);
        mFragmentList.add(friendly);
        food = new RecommendFragment();
        food.setArguments(bundle);
        food.setDataType(11);
        mFragmentList.add(food);
        holiday = new RecommendFragment();
        holiday.setArguments(bundle);
        holiday.setDataType(12);
        mFragmentList.add(holiday);
        luxury = new RecommendFragment();
        luxury.setArguments(bundle);
        luxury.setDataType(13);
        mFragmentList.add(luxury);
        multiday = new RecommendFragment();
        multiday.setArguments(bundle);
        multiday.setDataType(14);
        mFragmentList.add(multiday);
        privateFragment = new RecommendFragment();
        privateFragment.setArguments(bundle);
        privateFragment.setDataType(15);
        mFragmentList.add(privateFragment);
        shopping = new RecommendFragment();
        shopping.setArguments(bundle);
        shopping.setDataType(16);
        mFragmentList.add(shopping);
        show = new RecommendFragment();
        show.setArguments(bundle);
        show.setDataType(17);
        mFragmentList.add(show);
        tickets = new RecommendFragment();
        tickets.setArguments(bundle);
        tickets.setDataType(18);
        mFragmentList.add(tickets);
        parks = new RecommendFragment();
        parks.setArguments(bundle);
        parks.setDataType(19);
        mFragmentList.add(parks);
        tours = new RecommendFragment();
        tours.setArguments(bundle);
        tours.setDataType(20);
        mFragmentList.add(tours);
        transfert = new RecommendFragment();
        transfert.setArguments(bundle);
        transfert.setDataType(21);
        mFragmentList.add(transfert);
        vip = new RecommendFragment();
        vip.setArguments(bundle);
        vip.setDataType(22);
        mFragmentList.add(vip);
        walkBike = new RecommendFragment();
        walkBike.setArguments(bundle);
        walkBike.setDataType(23);
        mFragmentList.add(walkBike);
        // Chooses day or night tab icons from DateUtils.isDayNight; both branches pass the same 21
        // labels and open on currentItem.
        if (DateUtils.isDayNight()) {
            setFragmentTabs(mFragmentList, new int[]{com.synoria.worldlist.R.drawable.viator_selector_diy,
                    com.synoria.worldlist.R.drawable.viator_selector_all, com.synoria.worldlist.R.drawable.viator_selector_air,
                    com.synoria.worldlist.R.drawable.viator_selector_classes, com.synoria.worldlist.R.drawable.viator_selector_cruises,
                    com.synoria.worldlist.R.drawable.viator_selector_cultural, com.synoria.worldlist.R.drawable.viator_selector_daytrip,
                    com.synoria.worldlist.R.drawable.viator_selector_friendly, com.synoria.worldlist.R.drawable.viator_selector_food,
                    com.synoria.worldlist.R.drawable.viator_selector_holiday, com.synoria.worldlist.R.drawable.viator_selector_luxury,
                    com.synoria.worldlist.R.drawable.viator_selector_multiday, com.synoria.worldlist.R.drawable.viator_selector_private,
                    com.synoria.worldlist.R.drawable.viator_selector_shopping, com.synoria.worldlist.R.drawable.viator_selector_show,
                    com.synoria.worldlist.R.drawable.viator_selector_tickets, com.synoria.worldlist.R.drawable.viator_selector_parks,
                    com.synoria.worldlist.R.drawable.viator_selector_tours, com.synoria.worldlist.R.drawable.viator_selector_transfers,
                    com.synoria.worldlist.R.drawable.viator_selector_vip, com.synoria.worldlist.R.drawable.viator_selector_walkbike}, new int[]{
                    R.string.sViatorDIY, R.string.sViatorAll, R.string.sViatorAir,
                    R.string.sViatorClasses, R.string.sViatorCurises,
                    R.string.sViatorCultural, R.string.sViatorDaytrip,
                    R.string.sViatorFriendly, R.string.sViatorFood,
                    R.string.sViatorHoliday, R.string.sViatorLuxury,
                    R.string.sViatorMultiDay, R.string.sViatorPrivate,
                    R.string.sViatorShopping, R.string.sViatorShow,
                    R.string.sViatorTickets, R.string.sViatorParks,
                    R.string.sViatorTours, R.string.sViatorTransfer,
                    R.string.sViatorVIP, R.string.sViatorWalkBike}, null, currentItem);
        } else {
            setFragmentTabs(mFragmentList, new int[]{com.synoria.worldlist.R.drawable.viator_selector_diy_night,
                    com.synoria.worldlist.R.drawable.viator_selector_all_night,
                    com.synoria.worldlist.R.drawable.viator_selector_air_night,
                    com.synoria.worldlist.R.drawable.viator_selector_classes_night,
                    com.synoria.worldlist.R.drawable.viator_selector_cruises_night,
                    com.synoria.worldlist.R.drawable.viator_selector_cultural_night,
                    com.synoria.worldlist.R.drawable.viator_selector_daytrip_night,
                    com.synoria.worldlist.R.drawable.viator_selector_friendly_night,
                    com.synoria.worldlist.R.drawable.viator_selector_food_night,
                    com.synoria.worldlist.R.drawable.viator_selector_holiday_night,
                    com.synoria.worldlist.R.drawable.viator_selector_luxury_night,
                    com.synoria.worldlist.R.drawable.viator_selector_multiday_night,
                    com.synoria.worldlist.R.drawable.viator_selector_private_night,
                    com.synoria.worldlist.R.drawable.viator_selector_shopping_night,
                    com.synoria.worldlist.R.drawable.viator_selector_show_night,
                    com.synoria.worldlist.R.drawable.viator_selector_tickets_night,
                    com.synoria.worldlist.R.drawable.viator_selector_parks_night,
                    com.synoria.worldlist.R.drawable.viator_selector_tours_night,
                    com.synoria.worldlist.R.drawable.viator_selector_transfers_night,
                    com.synoria.worldlist.R.drawable.viator_selector_vip_night,
                    com.synoria.worldlist.R.drawable.viator_selector_walkbike_night}, new int[]{
                    R.string.sViatorDIY, R.string.sViatorAll, R.string.sViatorAir,
                    R.string.sViatorClasses, R.string.sViatorCurises,
                    R.string.sViatorCultural, R.string.sViatorDaytrip,
                    R.string.sViatorFriendly, R.string.sViatorFood,
                    R.string.sViatorHoliday, R.string.sViatorLuxury,
                    R.string.sViatorMultiDay, R.string.sViatorPrivate,
                    R.string.sViatorShopping, R.string.sViatorShow,
                    R.string.sViatorTickets, R.string.sViatorParks,
                    R.string.sViatorTours, R.string.sViatorTransfer,
                    R.string.sViatorVIP, R.string.sViatorWalkBike}, null, currentItem);
        }
    }


    /**
     * "key" defaults to true; infoitem is read only when it is explicitly false. currentItem
     * defaults to 0 if the extra is absent.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        isFromTourService = intent.getBooleanExtra("key", true);
        if (!isFromTourService) {
            infoBarItem = (InfoBarItem) intent.getSerializableExtra("infoitem");
        }
        currentItem = intent.getIntExtra("currentItem", 0);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; the switch below adds this screen's ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
            case com.synoria.worldlist.R.id.menu_list:
                finish();
                break;
            case R.id.layout_sort:
                // The first tap builds the popup, and sortPopWindow() already shows it and the
                // overlay; later taps only reshow the cached window at the same offset.
                if (sortPopWindow == null) {
                    sortPopWindow();
                } else {
                    Tools.setHalfTransparentIsShow(halfTransparentView, true);
                    sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
                }
                break;
            case R.id.layout_filter:
                // The filter screen gets the current filterBean and isTrip=true; its answer
                // returns through onActivityResult with REQUEST_TRIP_CODE.
                Intent intent = new Intent();
                intent.setClass(TripFragmentActivity.this, TicketFilterActivity.class);
                intent.putExtra("filterBean", filterBean);
                intent.putExtra("isTrip", true);
                startActivityForResult(intent, REQUEST_TRIP_CODE);
                break;
            case com.synoria.worldlist.R.id.llselect_city:
                SwitchCityActivity.actionStart(this);
                break;
            case R.id.local_img:
                // Flips the saved local-name setting and icon at once, then writes the matching
                // preference through zorroHandler and only afterwards sends LOCAL, so the tabs
                // reload after the preference has changed.
                if (SettingUtil.getInstance().getShowLocalNameState()){
                    SettingUtil.getInstance().saveShowLocalNameState(false);
                    localImg.setImageResource(R.drawable.icon_local_switch_off);
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(4,0,false);
                            mHandler.sendEmptyMessage(LOCAL);
                        }
                    });
                }else{
                    SettingUtil.getInstance().saveShowLocalNameState(true);
                    localImg.setImageResource(R.drawable.icon_local_switch_on);
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(4,1,false);
                            mHandler.sendEmptyMessage(LOCAL);
                        }
                    });
                }
                break;
            case R.id.search_icon:
            case R.id.search_edit:
                // The search icon and box both open MoreSearchActivity, passing a fixed category
                // and this page's name as the input source.
                Intent intent2 = new Intent(this, MoreSearchActivity.class);
                intent2.putExtra("category", 507);
                intent2.putExtra("inputPage", "TripFragmentActivity");
                startActivity(intent2);
                break;

        }
    }

    /**
     * resultCode is not checked; any non-null data for REQUEST_TRIP_CODE replaces filterBean. The
     * title is rewritten only when the centre name changed, and TextUtils.equals treats two nulls
     * as equal.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TRIP_CODE) {
            if (data != null) {
                filterBean = (FilterConditionBean) data.getSerializableExtra("filterBean");
                // The returned filter's centre-change flag is cleared when it is taken over.
                filterBean.setCenterChange(false);
                if (!TextUtils.equals(centerName,filterBean.getCenterName())){
                    centerName = filterBean.getCenterName();
                    setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new Object[]{centerName}));
                }
            }

        }
    }

    /**
     * Builds, shows and caches the sort popup, 160dp wide and placed 50dp above the bottom left of
     * sortBtn. In landscape (orientation 2) its height is screen height minus that offset and the
     * title bar, for example 1080 - 150 - 168 = 762 px; otherwise it wraps its content.
     */
    public void sortPopWindow() {
        sortPopWindow = new PopupWindow(this);
        View popView = LayoutInflater.from(this).inflate(
                com.synoria.worldlist.R.layout.sort_dialog_layout, null);
        bottom = Tools.dip2px(this, 50);
        sortPopWindow.setWidth(Tools.dip2px(this, 160));
        if (2 == this.getResources().getConfiguration().orientation) {
            sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - getTitleHeight());
        } else {
            sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Focusable, outside-touchable and given a background drawable, so a touch outside the
        // popup dismisses it, and the dismiss listener then hides the overlay.
        sortPopWindow.setFocusable(true);
        sortPopWindow.setTouchable(true);
        sortPopWindow
                .setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent_pic));
        sortPopWindow.setOutsideTouchable(true);
        sortPopWindow.setContentView(popView);
        sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
        Tools.setHalfTransparentIsShow(halfTransparentView, true);
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Tools.setHalfTransparentIsShow(halfTransparentView, false);
            }
        });
        // The star row keeps its listener but is hidden, so position 4 cannot be picked from the
        // popup.
        View llStar = popView.findViewById(com.synoria.worldlist.R.id.ll_star);
        llStar.setOnClickListener(sortListener);
        llStar.setVisibility(View.GONE);
        popView.findViewById(com.synoria.worldlist.R.id.ll_popular).setOnClickListener(sortListener);
        popView.findViewById(com.synoria.worldlist.R.id.ll_coupon).setOnClickListener(sortListener);
        popView.findViewById(com.synoria.worldlist.R.id.ll_price_high).setOnClickListener(sortListener);
        popView.findViewById(com.synoria.worldlist.R.id.ll_price_low).setOnClickListener(sortListener);
        popView.findViewById(com.synoria.worldlist.R.id.ll_nearby).setOnClickListener(sortListener);
        popView.findViewById(com.synoria.worldlist.R.id.ll_rank).setOnClickListener(sortListener);
        popView.findViewById(com.synoria.worldlist.R.id.ll_name).setOnClickListener(sortListener);

        // These text views are created only here, so setSort and getTextViewByPosition need the
        // popup to have been built first.
        popTv = (TextView) popView.findViewById(com.synoria.worldlist.R.id.popTv);
        discountTv = (TextView) popView.findViewById(com.synoria.worldlist.R.id.discountTv);
        priceHighTv = (TextView) popView.findViewById(com.synoria.worldlist.R.id.priceHighTv);
        priceLowTv = (TextView) popView.findViewById(com.synoria.worldlist.R.id.priceLowTv);
        starTv = (TextView) popView.findViewById(com.synoria.worldlist.R.id.starTv);
        rankTv = (TextView) popView.findViewById(com.synoria.worldlist.R.id.rankTv);
        nearbyTv = (TextView) popView.findViewById(com.synoria.worldlist.R.id.nearbyTv);
        // The popular row starts highlighted, matching the initial preSortPosition of 0.
        popTv.setTextColor(typedArray.getColor(
                com.synoria.worldlist.R.styleable.myView_highlight_color, 0xff000000));
        nameTv = (TextView) popView.findViewById(com.synoria.worldlist.R.id.nameTv);
    }

    private TextView popTv;

    private TextView priceHighTv;

    private TextView priceLowTv;

    private TextView starTv;

    private TextView rankTv;

    private TextView discountTv;
    private TextView nearbyTv;
    private TextView nameTv;

    /**
     * Public entry for applying a sort by row id; like setSort it needs the popup's text views to
     * exist.
     */
    public void setCurrSortType(int type) {
        setSort(type);
    }

    /**
     * Closes the popup before sorting, so the overlay is hidden by the dismiss listener whatever
     * row was tapped.
     */
    private View.OnClickListener sortListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            sortPopWindow.dismiss();
            setSort(v.getId());
        }
    };


    /**
     * Index of the active sort row, from 0 to 7, in the same order getTextViewByPosition uses.
     */
    private int preSortPosition = 0;

    /**
     * Maps a row id to a sort index: popular 0, coupon 1, price high 2, price low 3, star 4, rank
     * 5, nearby 6, name 7; an unknown id keeps the previous index. Example: from popular, tapping
     * price low turns popTv back to normal, sets 3, sorts all tabs by 3 and highlights priceLowTv.
     */
    private void setSort(int id) {

        // preSortPosition still holds the previous choice here, so this restores the old row
        // before the switch overwrites the index.
        getTextViewByPosition(preSortPosition).setTextColor(
                typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color,
                        0xff000000));

        switch (id) {
            case com.synoria.worldlist.R.id.ll_star:
                // Each case only changes the index when it differs; either way sortData still runs
                // afterwards, so picking the same row sorts again.
                if (preSortPosition == 4) {
                    break;
                } else {
                    preSortPosition = 4;
                }
                break;
            case com.synoria.worldlist.R.id.ll_popular:
                if (preSortPosition == 0) {
                    break;
                } else {
                    preSortPosition = 0;
                }
                break;
            case com.synoria.worldlist.R.id.ll_coupon:
                if (preSortPosition == 1) {
                    break;
                } else {
                    preSortPosition = 1;
                }
                break;
            case com.synoria.worldlist.R.id.ll_price_high:
                if (preSortPosition == 2) {
                    break;
                } else {
                    preSortPosition = 2;
                }
                break;
            case com.synoria.worldlist.R.id.ll_price_low:
                if (preSortPosition == 3) {
                    break;
                } else {
                    preSortPosition = 3;
                }
                break;
            case com.synoria.worldlist.R.id.ll_rank:
                if (preSortPosition == 5) {
                    break;
                } else {
                    preSortPosition = 5;
                }
                break;
            case com.synoria.worldlist.R.id.ll_nearby:
                if (preSortPosition == 6) {
                    break;
                } else {
                    preSortPosition = 6;
                }
                break;
            case com.synoria.worldlist.R.id.ll_name:
                if (preSortPosition == 7) {
                    break;
                } else {
                    preSortPosition = 7;
                }

                break;

            default:
                break;
        }

        // The chosen row is highlighted with highlight_color and the old one is reset with primary_text_color,
        // both read from typedArray with black as the fallback.
        sortData(preSortPosition);
        getTextViewByPosition(preSortPosition).setTextColor(
                typedArray.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color,
                        0xff000000));

    }

    /**
     * Sorts the 20 RecommendFragment tabs; the booking tab at index 0 is not sent the sort. Only
     * the visible page is reset at once, and the other tabs keep the new order until they load.
     */
    private void sortData(int type) {

        all.sort(type);
        ari.sort(type);
        classes.sort(type);
        cruises.sort(type);
        cultural.sort(type);
        daytrip.sort(type);
        friendly.sort(type);
        food.sort(type);
        holiday.sort(type);
        luxury.sort(type);
        multiday.sort(type);
        privateFragment.sort(type);
        shopping.sort(type);
        show.sort(type);
        tickets.sort(type);
        parks.sort(type);
        tours.sort(type);
        transfert.sort(type);
        vip.sort(type);
        walkBike.sort(type);
        Fragment fragment = mFragmentList.get(viewPager.getCurrentItem());
        if (fragment instanceof RecommendFragment) {
            ((RecommendFragment) fragment).resetData();
        }
    }

    /**
     * On each page change, a RecommendFragment page may reload through checkResetGetData, the
     * local toggle follows the same rule as LOCAL_IMG, and the alert image is hidden on the first
     * tab and shown on every later one.
     */
    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            Fragment fragment = mFragmentList.get(position);
            if (fragment instanceof RecommendFragment){
                (( RecommendFragment)fragment).checkResetGetData();
            }
            if (isShowLocalButton){
                if (fragment instanceof RecommendFragment||fragment instanceof PartnerFragment) {
                    localImg.setVisibility(View.VISIBLE);
                    if (SettingUtil.getInstance().getShowLocalNameState()){
                        localImg.setImageResource(R.drawable.icon_local_switch_on);
                    }else{
                        localImg.setImageResource(R.drawable.icon_local_switch_off);
                    }
                }else{
                    localImg.setVisibility(View.GONE);
                }
            }else{
                localImg.setVisibility(View.GONE);
            }

            alertWinImg.setVisibility(position < 1?View.GONE:View.VISIBLE);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Releases the themed attribute array taken in initData and stops event delivery; the array
     * must not be read after this point.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        typedArray.recycle();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns null for any index outside 0 to 7, and any of these fields is null until the popup
     * has been built.
     */
    private TextView getTextViewByPosition(int position) {
        switch (position) {
            case 0:
                return popTv;
            case 1:
                return discountTv;
            case 2:
                return priceHighTv;
            case 3:
                return priceLowTv;
            case 4:
                return starTv;
            case 5:
                return rankTv;
            case 6:
                return nearbyTv;
            case 7:
                return nameTv;
        }
        return null;
    }

    /**
     * Only acts once the popup exists. Its height is recomputed for the new orientation, and a
     * showing popup is dismissed and reshown so the new size takes effect.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (sortPopWindow == null) {
            return;
        }
        if (2 == this.getResources().getConfiguration().orientation) {
            sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - getTitleHeight());
        } else {
            sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (sortPopWindow.isShowing()) {
            sortPopWindow.dismiss();
            sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
        }

        // dismiss() above fires the dismiss listener, which hides the overlay, so it is turned
        // back on when the popup is showing again.
        if (sortPopWindow.isShowing())
            Tools.setHalfTransparentIsShow(halfTransparentView, true);
    }
}
