/*
 * Shows five tabbed result fragments around a search center and routes sort, filter, search, map
 * and local-name actions to every tab. On create it reads the launch extras and wires the views.
 * It then posts a job to CommonApplication.zorroHandler that reads the position, center name, city
 * id and admin levels from CTopWnd. The result comes back to mHandler as INIT_FILTER, which builds
 * one shared FilterConditionBean and the tab fragments. The sort popup, the filter-screen result
 * and EventBus events all call the fragment fields directly, so fillTab must have filled them
 * before any of those arrive.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.EventViewController;
import com.common.beans.SearchResultClickEvent;
import com.synoria.CTopWnd;
import com.synoria.chat.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.fragments.CampingFragment;
import com.synoria.map.fragments.VisitFragment;
import com.synoria.map.logics.ThemeChangeLogic;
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

public class BookingHotelFragmentActivity extends SearchBaseSlideFragmentActivity implements View.OnClickListener{

    /**
     * Holds the tab fragments in tab order, mixing VisitFragment and CampingFragment instances, so
     * callers type-check each entry before use.
     */
    private List<Fragment> mFragmentList ;
    /**
     * Tab to select first, from the "showPos" extra; -1 when absent, and passed unchanged to
     * setFragmentTabs.
     */
    private int showPos = -1;
    private TypedArray typedArray;
    /**
     * Request code the filter screen's result must carry for onActivityResult to apply it.
     */
    public final int REQUEST_HOTEL_CODE = 1002;
    /**
     * mHandler message codes: INIT_FILTER carries the city id in arg1, LOCAL resets every tab, and
     * LOCAL_IMG refreshes the local-name button.
     */
    private final int INIT_FILTER = 2001;
    private final int LOCAL = 202;
    private final int LOCAL_IMG = 203;
    /**
     * Shared by the visible rows of the sort popup; it closes the popup first, so the dismiss
     * listener hides the dim overlay, then applies the tapped row's id.
     */
    private View.OnClickListener sortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sortPopWindow.dismiss();
            setSort(v.getId());
        }
    };
    private TextView discountTv,popTv,priceHighTv,priceLowTv,starTv,rankTv,nearbyTv,nameTv;
    private PopupWindow sortPopWindow;
    /**
     * Current sort key, 0 to 7, as mapped in setSort; it starts at 0, the popular row.
     */
    private int preSortPosition = 0;
    /**
     * Popup offset from the bottom edge in pixels (50dp), set when the popup is first built and
     * reused for every later show and the landscape height.
     */
    private int bottom;
    private ImageView localImg;
    private AdminInfo [] adminInfos;
    /**
     * Admin level matched to packageId, or the first level when no package was given; stays null
     * if no level matches.
     */
    private AdminInfo selectAdmin;
    /**
     * After initFragmentList, filterBean and defautFilterBean are the same object;
     * onActivityResult later replaces filterBean with the bean returned by the filter screen.
     */
    private FilterConditionBean filterBean;
    private FilterConditionBean defautFilterBean;
    private VisitFragment hotelFragment;
    private VisitFragment vacationFragment;
    private VisitFragment flyFragment;
    private VisitFragment apartFragment;
    private VisitFragment aribnbFragment;
    private CampingFragment campingFragment;
    private VisitFragment allFragment;
    /**
     * When true, initFragmentList only moves the existing filter to the new center instead of
     * rebuilding the tabs; it is cleared at the end of every initFragmentList run.
     */
    private boolean isClickMap;
    private boolean isShowLocalButton;
    /**
     * Mirrors the saved show-local-name setting so onResume can tell when it changed elsewhere;
     * starts false.
     */
    private boolean isShowLocalName;
    private Context mContext;
    /**
     * Admin id from the "packageId" extra, -1 when absent; used to pick selectAdmin from the admin
     * levels.
     */
    private int packageId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so both onEventMainThread handlers only
        // fire while the activity exists.
        EventBus.getDefault().register(this);
        this.mContext = this;
        // Intent data must be read before initData, because initFragmentList uses packageId and
        // fillTab uses showPos.
        getIntentData();
        initView();
        initData();

    }
    @Subscribe
    public void onEventMainThread(EventViewController bean) {
        if(bean!=null&&bean.isFinishListPage()){
            finish();
        }
    }

    @Subscribe
    public void onEventMainThread(SearchResultClickEvent bean){
        if(bean!=null){
            int mapPackgeId =  CTopWnd.GetMapCenterPackageId();
            Tools.SetCurrentPackageId(mapPackgeId);
            setMapCenter();
            for (int i = 0; i < mFragmentList.size(); i++) {
                if(mFragmentList.get(i) instanceof VisitFragment){
                    VisitFragment sleepFragment = (VisitFragment)mFragmentList.get(i);
                    sleepFragment.flushData();
                }else if(mFragmentList.get(i) instanceof CampingFragment){
                    CampingFragment campingFragment = (CampingFragment)mFragmentList.get(i);
                    campingFragment.flushData();
                }
            }

        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            JumpUtils.dealBackLogic(mContext);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main looper; background jobs use it to hand results back to the UI thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == INIT_FILTER){
                initFragmentList(msg.arg1);
            }else if(msg.what == LOCAL){
                if(hotelFragment!=null){
                    hotelFragment.resetData();
                }
                if(vacationFragment!=null){
                    vacationFragment.resetData();
                }
                if(flyFragment!=null){
                    flyFragment.resetData();
                }
                if(apartFragment!=null){
                    apartFragment.resetData();
                }
                if(aribnbFragment!=null){
                    aribnbFragment.resetData();
                }
                if(campingFragment!=null){
                    campingFragment.resetData();
                }
                if(allFragment!=null){
                    allFragment.resetData();
                }
            }else if(msg.what == LOCAL_IMG){
                if(isShowLocalButton){
                    localImg.setVisibility(View.VISIBLE);
                    if(SettingUtil.getInstance().getShowLocalNameState()){
                        localImg.setImageResource(R.drawable.icon_local_switch_on);
                    }else{
                        localImg.setImageResource(R.drawable.icon_local_switch_off);
                    }
                }else{
                    localImg.setVisibility(View.GONE);
                }

            }
        }
    };

    private void initData(){
        // A limit of 7 pages on each side is more than the five tabs need, so every tab fragment
        // stays alive and can receive the sort, filter and reset calls.
        setOffscreenPageLimit(7);
        // The CTopWnd reads run as a job on CommonApplication.zorroHandler; mPoint, centerName and
        // adminInfos are written there and read by initFragmentList once the INIT_FILTER message
        // is handled.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mPoint = CTopWnd.GetPosition();
                centerName = CTopWnd.GetSearchCenterName();
                int cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
                adminInfos = CTopWnd.GetAdminLevels();
                Message message = mHandler.obtainMessage();
                message.what = INIT_FILTER;
                message.arg1 = cityId;
                mHandler.sendMessage(message);

            }
        });
    }
    /**
     * Builds the default filter for cityId unless isClickMap is set. Currency 0 gives a max price
     * of 2000; 1, 2 or 3 give 300; any other value leaves the bean's own default. Admin choice:
     * with packageId 12 and levels whose ids are 5 and 12, the second level is chosen; with
     * packageId -1 the first level is used. Null or empty levels leave selectAdmin unchanged.
     */
    private void initFragmentList(int cityId){
        if(!isClickMap){
            defautFilterBean = new FilterConditionBean();
            DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 2);
            int currency = SettingUtil.getInstance().getCurrency();
            switch (currency) {
                case 0:
                    defautFilterBean.setMaxPrice(2 * 1000);
                    break;
                case 1:
                    defautFilterBean.setMaxPrice(300);
                    break;
                case 2:
                case 3:
                    defautFilterBean.setMaxPrice(300);
                    break;
            }
            defautFilterBean.setDbFilterBean(dbFilterBean);
            defautFilterBean.setCityId(cityId);
            defautFilterBean.setmPoint(mPoint);
            defautFilterBean.setCenterName(centerName);
            defautFilterBean.setAdminInfos(adminInfos);
            // Replaced again inside fillTab, so only the list fillTab builds reaches the pager.
            mFragmentList = new ArrayList<>();
            if(adminInfos!=null&&adminInfos.length>0){
                if(packageId!=-1){
                    for(int i=0;i<adminInfos.length;i++){
                        if(adminInfos[i].m_nAdminId==packageId){
                            selectAdmin=adminInfos[i];
                            break;
                        }
                    }
                }else{
                    selectAdmin=adminInfos[0];
                }
            }
            defautFilterBean.setSelectAdmin(selectAdmin);
            // The shared filter starts as the default bean itself, not a copy, so later changes to
            // filterBean also change defautFilterBean.
            filterBean=defautFilterBean;
        }
        // In the map-click path the existing filter only moves to the new center, and the existing
        // fragments get it via setNearBy; those fragment fields must already be filled.
        if(isClickMap){
            filterBean.setmPoint(mPoint);
            filterBean.setCenterName(centerName);
        }
        if(isClickMap){
            hotelFragment.setNearBy(filterBean);
            apartFragment.setNearBy(filterBean);
            aribnbFragment.setNearBy(filterBean);
            campingFragment.setNearBy(filterBean);
            allFragment.setNearBy(filterBean);
        }
        if(!isClickMap){
            fillTab();
        }
        isClickMap = false;
    }


    /**
     * Reads the starting tab and the admin package id from the launch intent; both default to -1.
     */
    private void getIntentData(){
        Intent intent = getIntent();
        if (intent != null) {
            showPos = intent.getIntExtra("showPos", -1);
        }
        packageId=intent.getIntExtra("packageId", -1);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app-wide current state as 0 on every resume.
        SynoriaApplication.currState = 0;
        // When isClickMap is set, the current position also becomes the CTopWnd search center
        // before the filter is rebuilt through the same INIT_FILTER path as initData.
        if(isClickMap){
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPoint = CTopWnd.GetPosition();
                    CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
                    centerName = CTopWnd.GetSearchCenterName();
                    int cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
                    adminInfos = CTopWnd.GetAdminLevels();
                    Message message = mHandler.obtainMessage();
                    message.what = INIT_FILTER;
                    message.arg1 = cityId;
                    mHandler.sendMessage(message);

                }
            });
        }

        // Every resume re-asks CTopWnd whether to show the local-name button; LOCAL_IMG then
        // updates it on the main thread.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
                mHandler.sendEmptyMessage(LOCAL_IMG);
            }
        });

        // Catches a local-name setting changed on another screen: isShowLocalName flips to match
        // it and each created tab reloads. Example: the mirror is false and the saved setting is
        // true, so it becomes true and the tabs reset; the next resume finds them equal and does
        // nothing.
        if(isShowLocalName!=SettingUtil.getInstance().getShowLocalNameState()){
            isShowLocalName=isShowLocalName?false:true;
            if(hotelFragment!=null){
                hotelFragment.resetData();
            }
            if(vacationFragment!=null){
                vacationFragment.resetData();
            }
            if(flyFragment!=null){
                flyFragment.resetData();
            }
            if(apartFragment!=null){
                apartFragment.resetData();
            }
            if(aribnbFragment!=null){
                aribnbFragment.resetData();
            }
            if(campingFragment!=null){
                campingFragment.resetData();
            }
            if(allFragment!=null){
                allFragment.resetData();
            }
        }
    }
    /**
     * Wires the sort, search, filter, map and local-name controls to onClick and loads the themed
     * attributes used for sort-row colours. It must run after super.onCreate, where the base class
     * sets up sortBtn, searchTitle and searchIcon.
     */
    private void initView(){
        sortBtn.setOnClickListener(this);
        searchTitle.setOnClickListener(this);
        searchIcon.setVisibility(View.VISIBLE);
        View filterLayout =  findViewById(R.id.layout_filter);
        filterLayout.setOnClickListener(this);
        findViewById(R.id.filterLayout).setVisibility(View.VISIBLE);
        typedArray = ThemeChangeLogic.getViewTyped(this);
        searchIcon.setOnClickListener(this);
        localImg = (ImageView) findViewById(R.id.local_img);
        localImg.setOnClickListener(this);
        findViewById(R.id.layout_map).setOnClickListener(this);
        setPagerSlidingPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Fragment fragment = mFragmentList.get(position);
            }
        });
    }

    /**
     * Creates the five tab fragments in tab order, each with the same filterBean plus its own
     * "hotelType" and "nRecomType" arguments; the camping tab has no "hotelType". The icon and
     * title arrays below are indexed like mFragmentList, so a new tab needs an entry at the same
     * index in all three.
     */
    private void fillTab(){
        mFragmentList = new ArrayList<>();
        allFragment = new VisitFragment();
        Bundle bundle0 = new Bundle();
        bundle0.putSerializable("filterBean", filterBean);
        bundle0.putInt("hotelType", 6);
        bundle0.putInt("nRecomType", 15252);
        allFragment.setArguments(bundle0);
        mFragmentList.add(allFragment);
        hotelFragment = new VisitFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("filterBean", filterBean);
        bundle1.putInt("hotelType", 1);
        bundle1.putInt("nRecomType", 15244);
        hotelFragment.setArguments(bundle1);
        mFragmentList.add(hotelFragment);
        apartFragment = new VisitFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putSerializable("filterBean", filterBean);
        bundle3.putInt("hotelType", 4);
        bundle3.putInt("nRecomType", 15002);
        apartFragment.setArguments(bundle3);
        mFragmentList.add(apartFragment);
        aribnbFragment = new VisitFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putSerializable("filterBean", filterBean);
        bundle4.putInt("hotelType", 5);
        bundle4.putInt("nRecomType", 15003);
        aribnbFragment.setArguments(bundle4);
        mFragmentList.add(aribnbFragment);
        Bundle bundle5 = new Bundle();
        bundle5.putSerializable("filterBean", filterBean);
        bundle5.putInt("nRecomType", 15004);
        campingFragment = new CampingFragment();
        campingFragment.setArguments(bundle5);
        mFragmentList.add(campingFragment);
        setFragmentTabs(mFragmentList, new int[]{com.synoria.worldlist.R.drawable.selector_hotel,com.synoria.worldlist.R.drawable.selector_hotel,
                        com.synoria.worldlist.R.drawable.selector_hotel_apartment,com.synoria.worldlist.R.drawable.selector_hotel_bandb,
                        com.synoria.worldlist.R.drawable.selector_hotel_camping}, new int[]{R.string.sViatorAll,R.string.sHotel,R.string.sApartment,
                        R.string.sBandB,R.string.sCamping}, null,
                showPos);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_sort:
                // The popup is built and shown on the first tap; later taps only show it again
                // with the dim overlay.
                if(sortPopWindow==null){
                    sortPopWindow();
                }else{
                    Tools.setHalfTransparentIsShow(halfTransparentView, true);
                    sortPopWindow.showAtLocation(sortBtn, Gravity.BOTTOM | Gravity.LEFT, 0, bottom);
                }
                break;
            case R.id.layout_map:
                // Only a VisitFragment tab can open the map; on the camping tab this does nothing.
                Fragment currFragment = mFragmentList.get(getCurrItem());
                if(currFragment instanceof VisitFragment){
                    VisitFragment visitFragment = (VisitFragment)currFragment;
                    visitFragment.jumpToMap();
                }
                break;
            case R.id.search_icon:
            case R.id.search_textview:
                // Opens the search screen in mode 2 with category 3 and the current filter and its
                // center point, so filterBean must already be set.
                Intent intent = new Intent(mContext, RecomendSearchActivity.class);
                intent.putExtra("searchMode", 2);
                List<Integer> categoryList = new LinkedList<>();
                categoryList.add(3);
                intent.putExtra("categoryList", (Serializable) categoryList);
                intent.putExtra("category", 3);
                intent.putExtra("point", filterBean.getmPoint());
                intent.putExtra("filter", filterBean);
                startActivity(intent);
                break;
            case R.id.local_img:
                // Flips the mirror and the saved setting together so onResume does not see a
                // change and reset the tabs a second time. The icon changes at once, the native
                // preference is written on the zorro handler, and the tabs reset afterwards
                // through the LOCAL message.
                isShowLocalName=isShowLocalName?false:true;
                if (SettingUtil.getInstance().getShowLocalNameState()) {
                    SettingUtil.getInstance().saveShowLocalNameState(false);
                    localImg.setImageResource(R.drawable.icon_local_switch_off);
                    CommonApplication.zorroHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(4, 0,false);//IS_SHOW_LOCAL_NAME
                            mHandler.sendEmptyMessage(LOCAL);
                        }
                    });

                } else {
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
            case R.id.backBtn:
                this.finish();
                break;
            default:
                break;
        }
    }
    /**
     * Builds the sort popup 160dp wide, shown bottom-left with a 50dp offset from sortBtn. In
     * landscape (orientation 2) its height is the screen height minus that offset and the title
     * bar; otherwise it wraps its content.
     */
    public void sortPopWindow() {
        sortPopWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(com.synoria.worldlist.R.layout.sort_dialog_layout,
                null);

        bottom = Tools.dip2px(this, 50);
        sortPopWindow.setWidth(Tools.dip2px(this, 160));
        if (2 == getResources().getConfiguration().orientation) {
            sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom
                    - getTitleHeight());
        } else {
            sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Focusable and outside-touchable together let a tap outside close it, which runs the
        // dismiss listener and hides the overlay.
        sortPopWindow.setFocusable(true);
        sortPopWindow.setTouchable(true);
        sortPopWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.bg_transparent));
        // 设置点击窗口外边窗口消失
        sortPopWindow.setOutsideTouchable(true);
        // 设置弹出窗体的布局
        sortPopWindow.setContentView(view);
        sortPopWindow.showAtLocation(sortBtn, Gravity.BOTTOM
                | Gravity.LEFT, 0, bottom);
        Tools.setHalfTransparentIsShow(halfTransparentView, true);
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Tools.setHalfTransparentIsShow(halfTransparentView, false);
            }
        });

        // Only the popular, nearby and rank rows stay visible and clickable; the star row gets the
        // listener but is hidden.
        View  starViwe = view.findViewById(com.synoria.worldlist.R.id.ll_star);
        starViwe.setOnClickListener(sortListener);
        starViwe.setVisibility(View.GONE);
        view.findViewById(com.synoria.worldlist.R.id.ll_popular).setOnClickListener(sortListener);
        view.findViewById(com.synoria.worldlist.R.id.ll_coupon).setVisibility(View.GONE);
        view.findViewById(com.synoria.worldlist.R.id.ll_price_high).setVisibility(View.GONE);
        view.findViewById(com.synoria.worldlist.R.id.ll_price_low).setVisibility(View.GONE);
        view.findViewById(com.synoria.worldlist.R.id.ll_nearby).setOnClickListener(sortListener);
        view.findViewById(com.synoria.worldlist.R.id.ll_rank).setOnClickListener(sortListener);
        view.findViewById(com.synoria.worldlist.R.id.ll_name).setVisibility(View.GONE);
        // These views are reached only through the popup, so getTextViewByPosition returns valid
        // views only after this method has run.
        popTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.popTv);
        discountTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.discountTv);
        priceHighTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.priceHighTv);
        priceLowTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.priceLowTv);
        starTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.starTv);
        rankTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.rankTv);
        nearbyTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.nearbyTv);
        // On first build the saved choice is highlighted only when it is popular (0) or nearby
        // (6).
        if (preSortPosition == 0) {
            popTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_selected_text_color,Color.BLACK));
        } else if (preSortPosition == 6) {
            nearbyTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_selected_text_color,Color.BLACK));
        }
        nameTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.nameTv);
    }


    /**
     * The previous entry reverts to sort_text_color and the new one gets selected_text_color. This only
     * happens once the popup exists, because the TextViews are found when it is inflated. An
     * unknown id leaves preSortPosition unchanged, but the tabs are still re-sorted with it.
     */
    private void setSort(int id) {
        // Steps: reset the old row's colour, map the id to a key, sort every tab, highlight the
        // new row. Example: tapping ll_nearby while at 0 turns popTv back to the sort colour, sets
        // preSortPosition to 6, calls sort(6) on all five tabs and highlights nearbyTv.
        if (sortPopWindow != null) {
            getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_sort_text_color,Color.BLACK));
        }
        switch (id) {
            case com.synoria.worldlist.R.id.ll_name:
                if (preSortPosition != 7) {
                    preSortPosition = 7;
                }
                break;
            case com.synoria.worldlist.R.id.ll_star:
                if (preSortPosition != 4) {
                    preSortPosition = 4;
                }
                break;
            case com.synoria.worldlist.R.id.ll_popular:
                if (preSortPosition != 0) {
                    preSortPosition = 0;
                }
                break;
            case com.synoria.worldlist.R.id.ll_rank:
                if (preSortPosition != 5) {
                    preSortPosition = 5;
                }
                break;
            case com.synoria.worldlist.R.id.ll_coupon:
                if (preSortPosition != 1) {
                    preSortPosition = 1;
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
            case com.synoria.worldlist.R.id.ll_nearby:
                if (preSortPosition != 6) {
                    preSortPosition = 6;
                }
                break;
        }

        // Every tab is re-sorted, not only the visible one, so all five fragment fields must be
        // non-null here.
        allFragment.sort(preSortPosition);
        hotelFragment.sort(preSortPosition);
        apartFragment.sort(preSortPosition);
        aribnbFragment.sort(preSortPosition);
        campingFragment.sort(preSortPosition);
        if (sortPopWindow != null) {
            getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_selected_text_color,Color.BLACK));
        }

    }
    /**
     * Public entry point that applies a sort row id as if it had been tapped in the popup.
     */
    public void setCurrSortType(int id){
        setSort(id);
    }
    /**
     * Maps a sort key to its popup row label, using the same numbering as setSort: 0 popular, 1
     * coupon, 2 high price, 3 low price, 4 star, 5 rank, 6 nearby, 7 name. Any other key returns
     * null.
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
    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(final int requestCode,int resultCode,Intent data){
        // Results for other request codes, and results with no data, are ignored.
        if(requestCode==REQUEST_HOTEL_CODE){
            if(data!=null){
                filterBean= (FilterConditionBean) data.getSerializableExtra("filterBean");
                // The returned bean replaces the shared filter, and its point becomes the map
                // center.
                mapCenterPoint=filterBean.getmPoint();
                AdminInfo newAdminInfo=filterBean.getSelectAdmin();
                // When the sort is popular (0) or rank (5) and the chosen admin level differs, the
                // bean is flagged so the tabs can react, and selectAdmin follows it.
                // Objects.equals also treats two null admins as equal.
                if((preSortPosition == 0 || preSortPosition == 5) && !Objects.equals(newAdminInfo, selectAdmin)){
                    filterBean.setAdminChange(true);
                    selectAdmin=newAdminInfo;
                }
                // Every tab gets the same bean. The change flags are cleared only after all five
                // filter calls, so each tab sees them set during its own call.
                allFragment.filter(filterBean);
                hotelFragment.filter(filterBean);
                apartFragment.filter(filterBean);
                aribnbFragment.filter(filterBean);
                campingFragment.filter(filterBean);
                filterBean.setCenterChange(false);
                filterBean.setAdminChange(false);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus so no events reach this finished activity.
        EventBus.getDefault().unregister(this);
        viewPager=null;
        this.mFragmentList = null;
        sortPopWindow = null;
        // A TypedArray must be recycled once it is no longer needed; it is nulled afterwards.
        typedArray.recycle();
        typedArray=null;
        filterBean=null;
        defautFilterBean=null;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (sortPopWindow != null) {
            if (2 == getResources().getConfiguration().orientation) {
                sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom
                        - getTitleHeight());
            } else {
                sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (sortPopWindow.isShowing()) {
                sortPopWindow.dismiss();
                sortPopWindow.showAtLocation(sortBtn, Gravity.BOTTOM
                        | Gravity.LEFT, 0, bottom);
            }
            if (sortPopWindow.isShowing()) {
                Tools.setHalfTransparentIsShow(halfTransparentView, true);
            }
        }
    }

    @Override
    public void initFilterCondtion(int cityId,boolean isChangeMapCenter) {

    }
}
