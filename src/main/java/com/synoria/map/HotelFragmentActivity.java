/*
 * Hosts a pager of five lodging result lists (all, hotel, apartment, B&B, camping) and drives
 * their filtering, sorting, search and local-name display. Startup posts native position, city and
 * admin-level queries to CommonApplication.zorroHandler, and the results return to the main-thread
 * mHandler as INIT_FILTER, which builds the default FilterConditionBean and then the tabs. Sort
 * picks from a lazily built popup, filter results from onActivityResult, and EventBus
 * notifications are all fanned out to the same fragment fields. filterBean, preSortPosition and
 * isShowLocalName are the shared state, and isShowLocalName is kept in step with the persisted
 * SettingUtil flag.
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
import android.view.View.OnClickListener;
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
import com.synoria.map.fragments.CampingFragment;
import com.synoria.map.fragments.SearchBaseSlideFragmentActivity;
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

public class HotelFragmentActivity extends SearchBaseSlideFragmentActivity implements OnClickListener{
    private Context mContext;
    private List<Fragment> mFragmentList;
    private PopupWindow sortPopWindow;
    /**
     * Current sort code, 0 to 7 as mapped in setSort; it starts at 0, matching the popular row
     * that sortPopWindow highlights when the popup is first built.
     */
    private int preSortPosition = 0;
    /**
     * Vertical offset in pixels for placing the sort popup, set to 50dp in sortPopWindow and
     * reused whenever the popup is shown again.
     */
    private int bottom;
    /**
     * Tab index to select first, read from the intent; -1 when the caller supplies none.
     */
    private int showPos = -1;
    /**
     * Filter shared by all tabs; it starts as defautFilterBean and is replaced by the bean
     * returned in onActivityResult.
     */
    private FilterConditionBean filterBean;
    private FilterConditionBean defautFilterBean;
    /**
     * Request code that onActivityResult checks before accepting a returned filterBean.
     */
    public final int REQUEST_HOTEL_CODE = 1002;
    private AdminInfo[] adminInfos;

    /**
     * Message codes for mHandler: INIT_FILTER carries a city id in arg1, LOCAL resets every list,
     * and LOCAL_IMG refreshes the local-name toggle icon.
     */
    private final int INIT_FILTER = 2001;
    private final int LOCAL=202;
    private final int LOCAL_IMG=203;
    /**
     * Admin id requested by the caller, or -1 to fall back to the first admin level.
     */
    private int packageId;
    private AdminInfo selectAdmin;
    private ImageView localImg;
    /**
     * Set on the background handler from the native query and read on the main thread when
     * LOCAL_IMG arrives.
     */
    private boolean isShowLocalButton;
    /**
     * Mirror of SettingUtil's show-local-name flag; onResume compares the two to detect a change
     * made elsewhere.
     */
    private boolean isShowLocalName;
    private boolean isClickMap = false;
    /**
     * Created on the main thread without a Looper argument, so it is bound to the main looper;
     * background runnables send messages here so that views and fragments are only touched on the
     * UI thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==INIT_FILTER){
                initFragmentList(msg.arg1);
            }else if(msg.what==LOCAL){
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

            } else if(msg.what== LOCAL_IMG){
                // The icon reflects the persisted setting, not isShowLocalName, so it is right
                // even before onResume syncs the field.
                if(isShowLocalButton){
                    localImg.setVisibility(View.VISIBLE);
                    if(SettingUtil.getInstance().getShowLocalNameState()) {
                        localImg.setImageResource(R.drawable.icon_local_switch_on);
                    }else {
                        localImg.setImageResource(R.drawable.icon_local_switch_off);
                    }
                }else{
                    localImg.setVisibility(View.GONE);
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy; getIntentData must run
        // before initView and initData, because initFragmentList reads packageId and fillTab reads
        // showPos.
        EventBus.getDefault().register(this);
        mContext = this;
        getIntentData();
        initView();
        initData();
    }

    @Subscribe
    public void onEventMainThread(EventViewController bean) {
        if (bean != null) {
            // Lets another screen close this list through an EventViewController event.
            if (bean.isFinishListPage()) {
                finish();
            }
        }
    }


    @Subscribe
    public void onEventMainThread(SearchResultClickEvent bean) {
        if (bean != null) {
            // A search result was picked: the current map-center package becomes the active
            // package, the map is recentred, and every visit and camping list reloads its data. It
            // assumes the tabs have been built, since mFragmentList is null until then.
            int mapPackgeId = CTopWnd.GetMapCenterPackageId();
            Tools.SetCurrentPackageId(mapPackgeId);
            setMapCenter();

            for(int i = 0; i <  mFragmentList.size(); i++){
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
        // The back key first runs the shared back handling in JumpUtils, then falls through to the
        // default behaviour, which finishes the activity.
        if (KeyEvent.KEYCODE_BACK == keyCode)
            JumpUtils.dealBackLogic(mContext);
        return super.onKeyDown(keyCode, event);
    }


    private void initData(){
        // With five tabs, a limit of 7 keeps every fragment alive, so the fragment fields used by
        // setSort and onActivityResult stay attached while the user swipes.
        setOffscreenPageLimit(7);
        // Native queries run on the background handler; the city id travels in arg1 of
        // INIT_FILTER, while the point, centre name and admin levels are passed through fields set
        // before the message is sent.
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
     * Runs on the main thread when INIT_FILTER arrives. On first use it builds the default filter
     * from the stored record for the city, a currency-based price ceiling and the native location
     * data, then creates the tabs. With isClickMap set, it only updates the point and centre name
     * and pushes them to the existing tabs through setNearBy.
     */
    private void initFragmentList(int cityId){
        if(!isClickMap) {
            defautFilterBean = new FilterConditionBean();
            // Reads the stored filter record for this city; the second argument is passed through
            // as given.
            DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 2);
            int currency = SettingUtil.getInstance().getCurrency();
            // Currency 0 gets a ceiling of 2000 and currencies 1 to 3 get 300; any other value
            // leaves the bean's own default.
            switch (currency){
                case 0:
                    defautFilterBean.setMaxPrice(2000);
                    break;
                case 1:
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

            mFragmentList = new ArrayList<Fragment>();
            // Chooses the admin level. With packageId 7 and levels whose ids are 3, 7 and 9, the
            // loop stops at the second entry. If no id matches, selectAdmin keeps its earlier
            // value, which is null on first use. If adminInfos is null or empty, nothing is
            // chosen.
            if (adminInfos != null && adminInfos.length > 0) {
                if (packageId != -1) {
                    for (int i = 0; i < adminInfos.length; i++) {
                        if (adminInfos[i].m_nAdminId == packageId) {
                            selectAdmin = adminInfos[i];
                            break;
                        }
                    }
                }else {
                    selectAdmin = adminInfos[0];
                }
            }
            // Stored in the filter and also kept in selectAdmin, so onActivityResult can tell when
            // a returned filter names a different admin.
            defautFilterBean.setSelectAdmin(selectAdmin);
            filterBean = defautFilterBean;
        }

        if(isClickMap){
            filterBean.setmPoint(mPoint);
            filterBean.setCenterName(centerName);
        }
        if(isClickMap) {
            hotelFragment.setNearBy(filterBean);
            apartFragment.setNearBy(filterBean);
            aribnbFragment.setNearBy(filterBean);
            campingFragment.setNearBy(filterBean);
            allFragment.setNearBy(filterBean);
        }
        // Tabs are created only on the full-initialisation path; the flag is cleared afterwards,
        // so the next INIT_FILTER rebuilds the default filter unless isClickMap is set again.
        if(!isClickMap){
            fillTab();
        }
        isClickMap = false;
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            showPos = intent.getIntExtra("showPos", -1);
        }
        // The intent extras supply packageId, which initFragmentList later uses to select the
        // admin level.
        packageId = intent.getIntExtra("packageId", -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records on the application that this screen is now in front; the value is simply passed
        // through.
        SynoriaApplication.currState = 0;
        // The nearby path also moves the native search centre to the current position before
        // querying, then reuses INIT_FILTER, which takes the setNearBy branch because isClickMap
        // is still true.
        if(isClickMap) {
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
        // Asks on each resume whether the local-address button should show, since the answer can
        // change while the screen is hidden; LOCAL_IMG then applies it on the main thread.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
                mHandler.sendEmptyMessage(LOCAL_IMG);
            }
        });
        // If the setting was changed on another screen, the field is flipped to match (two
        // booleans that differ become equal after one flip), and every existing list reloads.
        if(isShowLocalName!=SettingUtil.getInstance().getShowLocalNameState()){
            isShowLocalName = !isShowLocalName ? true : false;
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

    private void initView(){
        // Assumes the base class has already inflated the layout, since sortBtn, searchTitle and
        // searchIcon are used directly.
        showSearchTitle(getString(R.string.sHotelSearchTip));
        sortBtn.setOnClickListener(this);
        searchTitle.setOnClickListener(this);
        searchIcon.setVisibility(View.VISIBLE);
        View filterLayout = findViewById(R.id.layout_filter);
        filterLayout.setOnClickListener(this);
        findViewById(R.id.filterLayout).setVisibility(View.VISIBLE);
        // Themed attributes used for the sort popup's text colours; this array is recycled in
        // onDestroy.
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
     * Direct references to the tab fragments; only fillTab assigns them, and setSort,
     * onActivityResult and the LOCAL handler call into them.
     */
    private VisitFragment allFragment;
    private VisitFragment hotelFragment;
    private VisitFragment vacationFragment;
    private VisitFragment flyFragment;
    private VisitFragment apartFragment;
    private VisitFragment aribnbFragment;
    private CampingFragment campingFragment;
    /**
     * Builds the five tabs in a fixed order, each receiving the shared filterBean under
     * "filterBean" plus its own type codes. resIds and nameIds are parallel to mFragmentList, so
     * entry i gives the icon and label of tab i; the all and hotel tabs share the same icon.
     * showPos picks the starting tab.
     */
    private void fillTab(){
        mFragmentList = new ArrayList<Fragment>();
        allFragment = new VisitFragment();
        Bundle bundleAll = new Bundle();
        bundleAll.putSerializable("filterBean",filterBean);
        bundleAll.putInt("hotelType", 6);
        bundleAll.putInt("nRecomType", 15252);
        allFragment.setArguments(bundleAll);
        mFragmentList.add(allFragment);

        hotelFragment = new VisitFragment();
        Bundle bundleHotel = new Bundle();
        bundleHotel.putSerializable("filterBean",filterBean);
        bundleHotel.putInt("hotelType", 1);
        bundleHotel.putInt("nRecomType", 15244);
        hotelFragment.setArguments(bundleHotel);
        mFragmentList.add(hotelFragment);

        apartFragment = new VisitFragment();
        Bundle bundleApart = new Bundle();
        bundleApart.putSerializable("filterBean",filterBean);
        bundleApart.putInt("hotelType", 4);
        bundleApart.putInt("nRecomType", 15002);
        apartFragment.setArguments(bundleApart);
        mFragmentList.add(apartFragment);

        aribnbFragment = new VisitFragment();
        Bundle bundleAribn = new Bundle();
        bundleAribn.putSerializable("filterBean",filterBean);
        bundleAribn.putInt("hotelType", 5);
        bundleAribn.putInt("nRecomType", 15003);
        aribnbFragment.setArguments(bundleAribn);
        mFragmentList.add(aribnbFragment);

        // The camping tab takes no hotelType, only the filter and its recommendation type.
        Bundle bundleCamping = new Bundle();
        bundleCamping.putSerializable("filterBean",filterBean);
        bundleCamping.putInt("nRecomType", 15004);
        campingFragment = new CampingFragment();
        campingFragment.setArguments(bundleCamping);
        mFragmentList.add(campingFragment);
        int[] resIds = new int[]{com.synoria.worldlist.R.drawable.selector_hotel ,com.synoria.worldlist.R.drawable.selector_hotel ,com.synoria.worldlist.R.drawable.selector_hotel_apartment
                ,com.synoria.worldlist.R.drawable.selector_hotel_bandb ,com.synoria.worldlist.R.drawable.selector_hotel_camping};
        int[] nameIds = new int[]{R.string.sViatorAll,R.string.sHotel,R.string.sApartment,R.string.sBandB,R.string.sCamping};
        setFragmentTabs(mFragmentList, resIds, nameIds, null, showPos);
    }

    /**
     * The base class handles the click first, then the view id decides the action.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_sort:
                // The popup is built and shown on the first tap; later taps only re-show it
                // together with the dimming overlay.
                if(sortPopWindow == null){
                    sortPopWindow();
                }else{
                    Tools.setHalfTransparentIsShow(halfTransparentView, true);
                    sortPopWindow.showAtLocation(sortBtn,
                            Gravity.BOTTOM | Gravity.LEFT, 0, bottom);
                }
                break;
            // Only visit lists can open the map, so tapping map while the camping tab is current
            // does nothing.
            case R.id.layout_map:
                int currItem = getCurrItem();
                Fragment currFragment = mFragmentList.get(currItem);
                if(currFragment instanceof VisitFragment){
                    VisitFragment visitFragment = (VisitFragment)currFragment;
                    visitFragment.jumpToMap();
                }

                break;
            case R.id.backBtn:
                finish();
                break;
            case R.id.search_textview:
            case R.id.search_icon:
                Intent intent = new Intent(mContext, RecomendSearchActivity.class);
                intent.putExtra("searchMode", 2);
                // The search screen receives a single-entry category list, the current filter and
                // its point, so results use the same centre as the lists.
                List<Integer> categoryList = new LinkedList<>();
                categoryList.add(3);
                intent.putExtra("categoryList", (Serializable) categoryList);
                intent.putExtra("category",3);
                intent.putExtra("point",filterBean.getmPoint());
                intent.putExtra("filter",filterBean);
                startActivity(intent);
                break;
            case R.id.local_img:
                // Flips the field and the persisted setting together so that onResume sees no
                // mismatch, updates the icon at once, pushes the new value natively on the
                // background handler, and then sends LOCAL to reload every list.
                isShowLocalName = !isShowLocalName;
                if(SettingUtil.getInstance().getShowLocalNameState()){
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
            default:
                break;
        }
    }
    private TextView nameTv;
    private TextView popTv;
    private TextView discountTv;
    private TextView priceHighTv;
    private TextView priceLowTv;
    private TextView starTv;
    private TextView rankTv;
    private TextView nearbyTv;
    /**
     * Builds the sort popup and shows it straight away. Star, coupon, price and name rows are
     * hidden, which leaves popular, nearby and rank as the rows the user can pick; the TextViews
     * are kept for getTextViewByPosition.
     */
    public void sortPopWindow() {
        sortPopWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(
                com.synoria.worldlist.R.layout.sort_dialog_layout, null);
        bottom = Tools.dip2px(this, 50);
        sortPopWindow.setWidth(Tools.dip2px(this, 160));
        // In landscape the height is capped at what remains below the title. For example, if
        // bottom came out as 100 pixels and the title as 112 on a 1080-pixel-high screen, the
        // popup would be 868 pixels tall.
        if (Configuration.ORIENTATION_LANDSCAPE == getResources()
                .getConfiguration().orientation)
            sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom
                    - getTitleHeight());
        else
            sortPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
        sortPopWindow.setFocusable(true);
        sortPopWindow.setTouchable(true);
        sortPopWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.bg_transparent));
        // Focusable with a background drawable and outside touches enabled, so tapping outside the
        // popup dismisses it.
        sortPopWindow.setOutsideTouchable(true);
        sortPopWindow.setContentView(view);
        sortPopWindow.showAtLocation(sortBtn, Gravity.BOTTOM | Gravity.LEFT, 0,
                bottom);
        Tools.setHalfTransparentIsShow(halfTransparentView, true);

        // Any dismissal, whether from a row tap, an outside tap or onConfigurationChanged, removes
        // the dimming overlay.
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Tools.setHalfTransparentIsShow(halfTransparentView, false);
            }
        });
        View starViwe = view.findViewById(com.synoria.worldlist.R.id.ll_star);
        starViwe.setOnClickListener(sortListener);
        starViwe.setVisibility(View.GONE);
        view.findViewById(com.synoria.worldlist.R.id.ll_popular).setOnClickListener(sortListener);
        view.findViewById(com.synoria.worldlist.R.id.ll_coupon).setVisibility(View.GONE);
        view.findViewById(com.synoria.worldlist.R.id.ll_price_high).setVisibility(View.GONE);
        view.findViewById(com.synoria.worldlist.R.id.ll_price_low).setVisibility(View.GONE);
        view.findViewById(com.synoria.worldlist.R.id.ll_nearby).setOnClickListener(sortListener);
        view.findViewById(com.synoria.worldlist.R.id.ll_rank).setOnClickListener(sortListener);
        view.findViewById(com.synoria.worldlist.R.id.ll_name).setVisibility(View.GONE);
        popTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.popTv);
        discountTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.discountTv);
        priceHighTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.priceHighTv);
        priceLowTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.priceLowTv);
        starTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.starTv);
        rankTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.rankTv);
        nearbyTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.nearbyTv);
        // Highlights the current choice when the popup is first built; only codes 0 and 6 are
        // handled here, so a rank choice made before the popup exists is not highlighted.
        if (preSortPosition == 0){
            popTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_selected_text_color,Color.BLACK));
        } else if (preSortPosition == 6){
            nearbyTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_selected_text_color,Color.BLACK));
        }

        nameTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.nameTv);

    }

    private TypedArray typedArray;
    /**
     * Applies a sort chosen by view id. The old row is reset to the normal colour, the id is
     * turned into a code, all five tabs are sorted by it, and the new row is highlighted. For
     * example, tapping rank while on popular resets popTv, sets the code to 5, sorts each tab by 5
     * and colours rankTv. An unknown id keeps the current code and re-sorts by it.
     */
    private void setSort(int id) {
        // Text colours are only touched once the popup exists, because before that every row
        // TextView is null.
        if (sortPopWindow != null)
            getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_sort_text_color,Color.BLACK));
        switch (id) {
            case com.synoria.worldlist.R.id.ll_popular:
                preSortPosition = 0;
                break;
            case com.synoria.worldlist.R.id.ll_nearby:
                preSortPosition = 6;
                break;
            case com.synoria.worldlist.R.id.ll_name:
                preSortPosition = 7;
                break;
            case com.synoria.worldlist.R.id.ll_star:
                preSortPosition = 4;
                break;
            case com.synoria.worldlist.R.id.ll_price_high:
                preSortPosition = 2;
                break;
            case com.synoria.worldlist.R.id.ll_price_low:
                preSortPosition = 3;
                break;
            case com.synoria.worldlist.R.id.ll_rank:
                preSortPosition = 5;
                break;
            case com.synoria.worldlist.R.id.ll_coupon:
                preSortPosition = 1;
                break;
            default:
                break;
        }
        // The tab fragments must already exist, which holds once INIT_FILTER has been handled.
        allFragment.sort(preSortPosition);
        hotelFragment.sort(preSortPosition);
        apartFragment.sort(preSortPosition);
        aribnbFragment.sort(preSortPosition);
        campingFragment.sort(preSortPosition);
        if (sortPopWindow != null)
            getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_selected_text_color,Color.BLACK));
    }

    private OnClickListener sortListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is dismissed first, which also removes the overlay, and the sort is
            // applied after.
            sortPopWindow.dismiss();
            setSort(v.getId());
        }
    };

    /**
     * Public entry point that applies a sort by the same view ids the popup rows use.
     */
    public void setCurrSortType(int id) {
        setSort(id);
    }
    /**
     * Inverse of the mapping in setSort: it turns a sort code back into its popup TextView and
     * returns null for codes outside 0 to 7.
     */
    private TextView getTextViewByPosition(int position){
        TextView tv = null;
        switch (position){
            case 0:
                tv = popTv;
                break;
            case 6:
                tv = nearbyTv;
                break;
            case 7:
                tv = nameTv;
                break;
            case 4:
                tv = starTv;
                break;
            case 2:
                tv = priceHighTv;
                break;
            case 3:
                tv = priceLowTv;
                break;
            case 5:
                tv = rankTv;
                break;
            case 1:
                tv = discountTv;
                break;
        }
        return tv;
    }

    /**
     * Objects.equals needs API 19, hence the lint suppression. The returned filter replaces the
     * shared one, and its point becomes the map centre.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==REQUEST_HOTEL_CODE&&data!=null){
            filterBean = (FilterConditionBean) data.getSerializableExtra("filterBean");
            mapCenterPoint = filterBean.getmPoint();
            AdminInfo newAdminInfo = filterBean.getSelectAdmin();
            // A change of admin is flagged only while sorting by code 0 or 5; Objects.equals also
            // treats two nulls as equal, so a null admin that stays null raises no flag.
            if ((preSortPosition == 0 || preSortPosition == 5) && !Objects.equals(newAdminInfo, selectAdmin)) {
                filterBean.setAdminChange(true);
                selectAdmin = newAdminInfo;
            }
            // Every tab receives the same bean and sees the change flags during this call.
            allFragment.filter(filterBean);
            hotelFragment.filter(filterBean);
            apartFragment.filter(filterBean);
            aribnbFragment.filter(filterBean);
            campingFragment.filter(filterBean);
            // The flags are cleared after the tabs are notified, so a change is reported only once
            // and a later reuse of filterBean does not repeat it.
            filterBean.setCenterChange(false);
            filterBean.setAdminChange(false);
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate so the bus no longer holds this activity.
        EventBus.getDefault().unregister(this);
        viewPager = null;
        mFragmentList = null;
        sortPopWindow = null;
        // Recycles the themed array obtained in initView; it runs once, and the field is then
        // nulled.
        typedArray.recycle();
        typedArray = null;
        filterBean = null;
        defautFilterBean = null;
    }


    /**
     * Recomputes the popup height for the new orientation, using the same rule as sortPopWindow.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(sortPopWindow!=null){
            if (Configuration.ORIENTATION_LANDSCAPE == getResources()
                    .getConfiguration().orientation)
                sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom
                        - getTitleHeight());
            else
                sortPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
            // A showing popup is dismissed and shown again so the new height takes effect.
            // Dismissal fires onDismiss, which hides the overlay, so the overlay is shown again
            // afterwards.
            if(sortPopWindow.isShowing()){
                sortPopWindow.dismiss();
                sortPopWindow.showAtLocation(sortBtn,Gravity.BOTTOM | Gravity.LEFT, 0,
                        bottom);
            }
            if (sortPopWindow.isShowing())
                Tools.setHalfTransparentIsShow(halfTransparentView, true);
        }
    }
}
