/*
 * Shows a trip booking list with a single tab (a BookingRecommendFragment) inside a sliding pager
 * host, plus a filter screen, a sort popup and a switch for showing local names. onCreate
 * registers with EventBus, reads the intent extras and wires up the views. initData then posts a
 * position, centre-name and city-id lookup to CommonApplication.zorroHandler, and the INIT_FILTER
 * message that comes back on mHandler builds the filter bean and the fragment list. mFragmentList
 * and recommend are only assigned by that message, so the LOCAL and LOCAL_IMG handling and the
 * page callbacks need it to have arrived first. Filter results from TicketFilterActivity and sort
 * choices from the popup are both pushed into recommend.
 */
package com.synoria.map.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.EventViewController;
import com.common.beans.SearchResultClickEvent;
import com.synoria.CTopWnd;
import com.synoria.db.FilterOperDb;
import com.synoria.map.MoreSearchActivity;
import com.synoria.map.TicketFilterActivity;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.login.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class BookingTripFragmentActivity extends com.synoria.chat.fragments.SearchBaseSlideFragmentActivity {

    /**
     * Holds this activity, used as the Context for JumpUtils and for the search intent.
     */
    private Context mContext;
    private List<Fragment> mFragmentList;
    private View filterLayout;
    /**
     * Current filter: sent to TicketFilterActivity and replaced by the bean it returns in
     * onActivityResult.
     */
    private FilterConditionBean filterBean;
    /**
     * Filter built from the stored record for the current city. Until a filter result arrives it
     * is the same object as filterBean, so the point and centre name set on filterBean also appear
     * here.
     */
    private FilterConditionBean defautFilterBean;
    private boolean isFromTourService;
    private InfoBarItem infoBarItem;
    /**
     * Tab index from the intent (default 1). It decides in initData whether bottomView is shown,
     * and it is passed to setFragmentTabs.
     */
    private int currentItem = -1;
    /**
     * Request code for TicketFilterActivity, matched in onActivityResult.
     */
    public final int REQUEST_TRIP_CODE = 1002;
    /**
     * mHandler message codes: INIT_FILTER carries the city id in arg1, LOCAL follows a local-name
     * switch change, and LOCAL_IMG refreshes the local button.
     */
    private final int INIT_FILTER = 2001;
    private final int LOCAL = 202;
    private final int LOCAL_IMG = 203;
    private final int GET_ADMIN_ID = 1;
    private PopupWindow sortPopWindow;
    private TextView popTv;
    private TextView discountTv;
    private TextView priceHighTv;
    private TextView priceLowTv;
    private TextView starTv;
    private TextView rankTv;
    private TextView nearbyTv;
    private TextView nameTv;
    /**
     * The only fragment in the list, and the target of every filter and sort change.
     */
    private BookingRecommendFragment recommend;
    private View bottomView;
    /**
     * Vertical pixel offset of the sort popup above the bottom edge. It stays 0 until
     * sortPopWindow first sets it to 50dp.
     */
    private int bottom;

    private ImageView localImg;

    //theme
    private TypedArray typedArray;
    /**
     * Written by the runnable posted in onResume and read on mHandler's thread in LOCAL_IMG and in
     * onPageSelected.
     */
    private boolean isShowLocalButton;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so that both onEventMainThread overloads
        // receive events.
        EventBus.getDefault().register(this);
        mContext = this;
        // Runs before initData, because initData reads currentItem to decide whether bottomView is
        // shown.
        getIntentData();
        initView();
        initData();
    }

    @Subscribe
    public void onEventMainThread(EventViewController event){
        // Closes the list page when another screen posts an event with the finish flag set.
        if (event != null && event.isFinishListPage()){
            finish();
        }
    }

    @Subscribe
    public void onEventMainThread(SearchResultClickEvent event){
        if (event != null){
            // After a search result is clicked, the current package id is set to the map centre's
            // package and the map is recentred.
            Tools.SetCurrentPackageId(CTopWnd.GetMapCenterPackageId());
            setMapCenter();
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // The back key runs the shared back logic, then still falls through to the default
            // handling in super.
            JumpUtils.dealBackLogic(mContext);

        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onResume() {
        super.onResume();
        SynoriaApplication.currState = Constant.STATE_DEFAULT;
        // The engine is queried on zorroHandler; only the LOCAL_IMG message touches localImg, and
        // it needs mFragmentList to exist already.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
                mHandler.sendEmptyMessage(LOCAL_IMG);
            }
        });

    }

    private void initData() {
        // Keeps one page on either side of the current one alive in the pager.
        setOffscreenPageLimit(1);
        typedArray = ThemeChangeLogic.getViewTyped(this);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // mPoint and centerName are written here and read later by initFragmentList when
                // INIT_FILTER is handled.
                mPoint = CTopWnd.GetPosition();
                centerName= CTopWnd.GetSearchCenterName();
                int adminId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
                Message msg = mHandler.obtainMessage();
                msg.what = INIT_FILTER;
                msg.arg1 = adminId;
                mHandler.sendMessage(msg);
            }
        });
        // Pages 0 and 1 keep the bottom bar hidden, the same rule onPageScrolled applies; with the
        // default currentItem of 1 it is left as the layout has it.
        if (currentItem != 0 && currentItem != 1){
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    private void initFragmentList(int adminId) {
        defautFilterBean = new FilterConditionBean();
        //恢复之前的筛选参数
        DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(adminId, 3);
        defautFilterBean.setDbFilterBean(dbFilterBean);
        defautFilterBean.setCityId(adminId);
        int priceUnit = SettingUtil.getInstance().getCurrency();
        // The maximum price depends on the currency setting: 0 gives 2000, 1 to 3 give 300, and
        // any other value leaves the bean's own default.
        switch (priceUnit){
            case 0:
                defautFilterBean.setMaxPrice(2000);
                break;
            case 1:
            case 2:
            case 3:
                defautFilterBean.setMaxPrice(300);
                break;

        }

        // Same object, not a copy, so later setters on filterBean also change defautFilterBean.
        filterBean = defautFilterBean;
        filterBean.setmPoint(mPoint);
        filterBean.setCenterName(centerName);
        mFragmentList = new ArrayList<>();


        // fillNewTab puts filterBean into the fragment arguments, so the point and centre name
        // must be set first.
        fillNewTab();
        // Hides the tab strip again after fillNewTab has set the tabs, matching the call initView
        // makes earlier.
        setTabLayoutGone();
    }

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Builds the filter and the fragments once the lookup posted by initData returns.
            if (msg.what == INIT_FILTER){
                initFragmentList(msg.arg1);
            }else if (msg.what == LOCAL){
                // After the local-name setting changes, recommend updates its local text first.
                // The page now showing is then reloaded if it is a recommend fragment; with one
                // tab, that is the same instance.
                if (recommend != null){
                    recommend.changeLocal();
                }

                Fragment fragment = mFragmentList.get(viewPager.getCurrentItem());
                if (fragment instanceof BookingRecommendFragment) {
                    ((BookingRecommendFragment) fragment).resetData();
                }
            }else if(msg.what == LOCAL_IMG){
                // The local button shows only when the engine allows it and the current page is a
                // recommend or PartnerFragment page; its icon follows the saved show-local-name
                // state.
                if (isShowLocalButton){
                    Fragment fragment = mFragmentList.get(getCurrItem());
                    if (fragment instanceof BookingRecommendFragment || fragment instanceof PartnerFragment){
                        localImg.setVisibility(View.VISIBLE);
                        if(SettingUtil.getInstance().getShowLocalNameState()){
                            localImg.setImageResource(R.drawable.icon_local_switch_on);
                        }else{
                            localImg.setImageResource(R.drawable.icon_local_switch_off);
                        }
                    }else {
                        localImg.setVisibility(View.GONE);
                    }
                }else {
                    localImg.setVisibility(View.GONE);
                }

            }
        }
    };

    private void initView() {
        // Registers the listener below so the page position drives the visibility of the filter
        // layout, bottom bar, local button and alert image.
        setPagerSlidingPageChangeListener(listener);
        filterLayout = findViewById(R.id.layout_filter);
        filterLayout.setOnClickListener(this);
        searchTitle.setOnClickListener(this);
        searchIcon.setVisibility(View.VISIBLE);
        bottomView = findViewById(R.id.filterLayout);
        sortBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        localImg = (ImageView) findViewById(R.id.local_img);
        localImg.setOnClickListener(this);
        showFloatButton(false);
        alertWinImg.setVisibility(View.GONE);
        setTabLayoutGone();
        findViewById(R.id.layout_map).setVisibility(View.GONE);

        if (searchTitle != null){
            searchTitle.setText(R.string.sTripSearchTip);
        }
    }
    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(final int i, final float v, final int i2) {
            // i is the position of the left page during a scroll. On pages 0 and 1 the filter
            // layout and bottom bar are hidden; later pages re-show only the bottom bar, never the
            // filter layout.
            if (i == 0 || i == 1){
                if (filterLayout.getVisibility() == View.VISIBLE){
                    filterLayout.setVisibility(View.GONE);
                }
                if (bottomView.getVisibility() == View.VISIBLE){
                    bottomView.setVisibility(View.GONE);
                }

            }else {
                if (bottomView.getVisibility() == View.GONE){
                    bottomView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPageSelected(final int i) {
            // A recommend page re-checks its data when selected. The local button follows the same
            // rule as LOCAL_IMG, and the alert image appears only from page 2 on.
            Fragment fragment = mFragmentList.get(i);
            boolean isRecommend = fragment instanceof BookingRecommendFragment;
            if (isRecommend){
                ((BookingRecommendFragment)fragment).checkResetGetData();
            }
            if (isShowLocalButton){
                if (isRecommend || fragment instanceof PartnerFragment){
                    localImg.setVisibility(View.VISIBLE);
                    if(SettingUtil.getInstance().getShowLocalNameState()){
                        localImg.setImageResource(R.drawable.icon_local_switch_on);
                    }else{
                        localImg.setImageResource(R.drawable.icon_local_switch_off);
                    }
                }else {
                    localImg.setVisibility(View.GONE);
                }
            }else {
                localImg.setVisibility(View.GONE);
            }

            alertWinImg.setVisibility(i<2 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onPageScrollStateChanged(final int i) {

        }
    };



    @RequiresApi(api = Build.VERSION_CODES.M)
    private void fillNewTab() {
        //初始化fragment列表，设置标签
        Bundle bundle = new Bundle();
        // The fragment gets the filter as a serializable argument, so it starts with the restored
        // city filter.
        bundle.putSerializable("filterBean", filterBean);
        // Replaces the list created in initFragmentList; this one is what the pager, mHandler and
        // sortData index.
        mFragmentList = new ArrayList<>();


        recommend = new BookingRecommendFragment();
        recommend.setArguments(bundle);
        recommend.setFlagType(1);
        mFragmentList.add(recommend);


        // DateUtils.isDayNight picks the day tab drawable when true; otherwise the night selector
        // is used.
        if (DateUtils.isDayNight()) {
            setFragmentTabs(mFragmentList, new int[]{com.synoria.worldlist.R.drawable.viator_selector_diy}, new int[]{R.string.sViatorDIY}, null, currentItem);
        } else {
            if (!VersionDef.RELEASE_VERSION) {
                setFragmentTabs(mFragmentList, new int[]{com.synoria.worldlist.R.drawable.viator_selector_diy_night}, new int[]{R.string.sViatorDIY}, null, currentItem);
            } else {
                setFragmentTabs(mFragmentList, new int[]{com.synoria.worldlist.R.drawable.viator_selector_diy_night}, new int[]{R.string.sViatorDIY}, null, currentItem);
            }

        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // With the "key" extra absent, isFromTourService is true and "infoitem" is not read.
        isFromTourService = intent.getBooleanExtra("key", true);
        if (!isFromTourService) {
            infoBarItem = (InfoBarItem) intent.getSerializableExtra("infoitem");
        }
        currentItem = intent.getIntExtra("currentItem", 1);
    }

    @Override
    public void onClick( View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.btn_back:
                JumpUtils.dealBackLogic(mContext);
                // Unlike the hardware back key, this button also finishes the activity itself.
                finish();
                break;
            case R.id.layout_filter:
                Intent intent = new Intent();
                intent.setClass(this, TicketFilterActivity.class);
                intent.putExtra("filterBean", filterBean);
                intent.putExtra("isTrip", true);
                // The result comes back in onActivityResult under REQUEST_TRIP_CODE.
                startActivityForResult(intent, REQUEST_TRIP_CODE);
                break;
            case R.id.layout_sort:

                    // The first tap builds the popup, which also shows it; later taps reuse it and
                    // dim the background with halfTransparentView.
                    if (sortPopWindow == null)
                        sortPopWindow();
                    else {
                        Tools.setHalfTransparentIsShow(halfTransparentView,true);
                        sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
                    }
                break;
            case R.id.local_img:
                // Flips the saved state and swaps the icon at once. Engine preference 4 is then
                // set to 0 or 1 on zorroHandler, and LOCAL is sent so the list reloads afterwards.
                if (SettingUtil.getInstance().getShowLocalNameState()){
                    SettingUtil.getInstance().saveShowLocalNameState(false);
                    localImg.setImageResource(R.drawable.icon_local_switch_off);
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(4, 0,false);
                            mHandler.sendEmptyMessage(LOCAL);
                        }
                    });
                }else {
                    SettingUtil.getInstance().saveShowLocalNameState(true);
                    localImg.setImageResource(R.drawable.icon_local_switch_on);
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(4, 1,false);
                            mHandler.sendEmptyMessage(LOCAL);
                        }
                    });
                }
                break;
            case R.id.search_icon:
            // The search icon and the title both open MoreSearchActivity, tagged with this page's
            // name as inputPage.
            case R.id.search_textview:
                Intent intentSearch = new Intent(mContext,MoreSearchActivity.class);
                intentSearch.putExtra("category", 507);
                intentSearch.putExtra("inputPage", "BookingTripFragmentActivity");
                startActivity(intentSearch);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked: any non-null result data for this request replaces the
        // filter.
        if (requestCode == REQUEST_TRIP_CODE && data != null) {

            filterBean = (FilterConditionBean) data.getSerializableExtra("filterBean");
            recommend.filter(filterBean);
            // The centre-change flag is cleared after recommend has applied the filter. The title
            // is rewritten only when the returned centre name differs from the current one.
            filterBean.setCenterChange(false);
            if (!TextUtils.equals(centerName,filterBean.getCenterName())){
                centerName = filterBean.getCenterName();
                setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, centerName));
            }

        }
    }

    /**
     * Builds the sort popup, shows it and wires each sort row to sortListener; the text views it
     * finds are the ones setSort recolours.
     */
    public void sortPopWindow() {

        //填充sort list
        this.sortPopWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(com.synoria.worldlist.R.layout.sort_dialog_layout, null);
        // 50dp converted to pixels; the popup sits this far above the bottom edge, and onClick and
        // onConfigurationChanged reuse the value.
        bottom = Tools.dip2px(this, 50);
        sortPopWindow.setWidth(Tools.dip2px(this, 160));
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. There the height is screen height
        // minus offset minus title height; for example 1080 - 100 - 150 = 830 px. Portrait wraps
        // the content.
        if (2 == getResources().getConfiguration().orientation) {
            sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - getTitleHeight());
        } else
            sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background set, so a touch outside dismisses the
        // popup.
        sortPopWindow.setFocusable(true);
        sortPopWindow.setTouchable(true);
        sortPopWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_transparent_pic));
        sortPopWindow.setOutsideTouchable(true);
        sortPopWindow.setContentView(view);
        sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
        Tools.setHalfTransparentIsShow(halfTransparentView,true);
        // Removing the dim on dismiss covers both a row tap and a touch outside.
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Tools.setHalfTransparentIsShow(halfTransparentView,false);
            }
        });

        View starView = view.findViewById(com.synoria.worldlist.R.id.ll_star);
        starView.setOnClickListener(sortListener);
        // The star row keeps its listener but is hidden, so position 4 cannot be chosen from the
        // popup.
        starView.setVisibility(View.GONE);

        view.findViewById(com.synoria.worldlist.R.id.ll_popular).setOnClickListener(sortListener);
        view.findViewById(com.synoria.worldlist.R.id.ll_coupon).setOnClickListener(sortListener);
        view.findViewById(com.synoria.worldlist.R.id.ll_price_high).setOnClickListener(sortListener);
        view.findViewById(com.synoria.worldlist.R.id.ll_price_low).setOnClickListener(sortListener);
        view.findViewById(com.synoria.worldlist.R.id.ll_nearby).setOnClickListener(sortListener);
        view.findViewById(com.synoria.worldlist.R.id.ll_rank).setOnClickListener(sortListener);
        view.findViewById(com.synoria.worldlist.R.id.ll_name).setOnClickListener(sortListener);
        popTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.popTv);
        discountTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.discountTv);
        priceHighTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.priceHighTv);
        priceLowTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.priceLowTv);
        starTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.starTv);
        rankTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.rankTv);
        nearbyTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.nearbyTv);

        // Highlights the popular row at first, matching the initial preSortPosition of 0.
        popTv.setTextColor(typedArray.getColor(R.styleable.myView_highlight_color, Color.BLACK));

        nameTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.nameTv);
    }

    private View.OnClickListener sortListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Closes the popup before sorting, so the dim is cleared through the dismiss listener.
            sortPopWindow.dismiss();
            setSort(v.getId());
        }
    };

    public void setCurrSortType(int type) {
        // Takes a row view id, not a position; any other value keeps the current position and just
        // re-sorts.
        setSort(type);
    }

    /**
     * Index 0 to 7 of the active sort row, shared by setSort, sortData and getTextViewByPosition.
     */
    private int preSortPosition = 0;//初始为最热
    private void setSort(int id) {
        // primary_text_color is the unselected text colour and highlight_color the selected one.
        // The old choice is greyed before the new one is highlighted.
        getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(R.styleable.myView_primary_text_color,Color.BLACK));
        // Maps the tapped row id to its position. Picking the same row again keeps the position
        // but still re-sorts. For example, from popular, tapping price-low greys popTv, sets 3,
        // calls sortData(3) and highlights priceLowTv.
        switch (id) {
            case com.synoria.worldlist.R.id.ll_coupon:
                if (preSortPosition != 1) {
                    preSortPosition = 1;
                    if (!VersionDef.RELEASE_VERSION) {
                    }
                }
                break;
            case com.synoria.worldlist.R.id.ll_price_high:
                if (preSortPosition != 2) {
                    preSortPosition = 2;
                }
                break;
            case com.synoria.worldlist.R.id.ll_price_low:
                if (preSortPosition != 3) {
                    preSortPosition = 3;
                }
                break;
            case com.synoria.worldlist.R.id.ll_star:
                if (preSortPosition != 4) {
                    preSortPosition = 4;
                    if (!VersionDef.RELEASE_VERSION) {
                    }
                }
                break;
            case com.synoria.worldlist.R.id.ll_nearby:
                if (preSortPosition != 6) {
                    preSortPosition = 6;
                    if (!VersionDef.RELEASE_VERSION) {
                    }
                }
                break;
            case com.synoria.worldlist.R.id.ll_name:
                if (preSortPosition != 7) {
                    preSortPosition = 7;
                    if (!VersionDef.RELEASE_VERSION) {
                    }
                }
                break;
            case com.synoria.worldlist.R.id.ll_rank:
                if (preSortPosition != 5) {
                    preSortPosition = 5;
                    if (!VersionDef.RELEASE_VERSION) {
                    }
                }
                break;
            case com.synoria.worldlist.R.id.ll_popular:
                if (preSortPosition != 0) {
                    preSortPosition = 0;
                    if (!VersionDef.RELEASE_VERSION) {
                    }
                }
                break;

            default:
                break;
        }
        // Runs on every call, even when the position is unchanged, so re-selecting a row reloads
        // the list.
        sortData(preSortPosition);
        getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(R.styleable.myView_highlight_color, Color.BLACK));
    }

    private void sortData(int sortType) {
        // recommend stores the sort type, and the page now showing reloads if it is a recommend
        // fragment.
        recommend.sort(sortType);
        Fragment fragment = mFragmentList.get(viewPager.getCurrentItem());
        if (fragment instanceof BookingRecommendFragment) {
            ((BookingRecommendFragment) fragment).resetData();
        }
    }

    private TextView getTextViewByPosition(int postion) {
        // Position to sort-row text view, matching the numbers setSort assigns; any value outside
        // 0 to 7 gives null.
        switch (postion) {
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
            default:
                break;
        }
        return null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The TypedArray from ThemeChangeLogic is released here, so sort colours cannot be read
        // after destroy.
        typedArray.recycle();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nothing to resize until the popup has been built once.
        if (sortPopWindow == null)
            return;
        if (2 == getResources().getConfiguration().orientation) {
            sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - getTitleHeight());
        } else
            sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A popup that is showing is dismissed and shown again so the new height takes effect.
        // Dismissing clears the dim through the listener, so the dim is turned back on afterwards.
        if (sortPopWindow.isShowing()){
            sortPopWindow.dismiss();
            sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
        }
        if (sortPopWindow.isShowing())
            Tools.setHalfTransparentIsShow(halfTransparentView,true);
    }

    @Override
    public void initFilterCondtion(int type, boolean isTrip) {

    }
}
