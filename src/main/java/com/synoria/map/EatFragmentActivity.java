/*
 * Hosts the eat list screen, which shows four list fragments as tabs that share one
 * FilterConditionBean and are kept in step by this activity. On create it posts work to
 * CommonApplication.zorroHandler that reads the position, search center name, city id and admin
 * levels from CTopWnd, then hands the city id back to mHandler, which builds the default filter
 * and the tabs. Sort choices from a popup built on first use, results from
 * RestaurantFilterActivity, local-name toggles and EventBus search events each reach every list
 * fragment. A map click sets isClickMap, so the next onResume re-reads the position and only
 * updates the existing fragments' nearby center instead of rebuilding the tabs.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.synoria.map.fragments.BrunchFragment;
import com.synoria.map.fragments.NightBarsFragment;
import com.synoria.map.fragments.RestaurantFragment;
import com.synoria.map.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.map.fragments.SnackbarFragment;
import com.synoria.map.fragments.TripAdvisortEatFragment;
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

public class EatFragmentActivity extends SearchBaseSlideFragmentActivity implements View.OnClickListener {
    /**
     * Tab index to open first, read from the "showPos" intent extra; it is -1 when absent and is
     * passed unchanged to setFragmentTabs.
     */
    private int showPos = -1;
    private Context mContext;
    private SnackbarFragment snackbarFragment;
    private BrunchFragment brunchFragment;
    private TripAdvisortEatFragment tripAdvisortEatFragment;
    private NightBarsFragment nightBarsFragment;
    private TypedArray typedArray;
    private RestaurantFragment restaurantFragment;
    /**
     * Tab pages in display order, built by fillTab and read by the map click to find the fragment
     * under viewPager's current item. It is null until the first INIT_FILTER message is handled,
     * and again after onDestroy.
     */
    private List<Fragment> mFragmentList;
    /**
     * Active sort code, 0 to 7; each code names one popup row through getTextViewByPosition and is
     * passed as is to each fragment's sort. It starts at 0, the popular row.
     */
    private int preSortPosition = 0;
    /**
     * Request code for RestaurantFilterActivity, matched again in onActivityResult.
     */
    public final int REQUEST_RESTAURANT_CODE = 1001;
    private final boolean SHOW_TOP_RESTAURANT = false;
    /**
     * What codes for mHandler messages: INIT_FILTER carries the city id in arg1, LOCAL resets
     * fragment data and LOCAL_IMG refreshes the local-name icon.
     */
    private final int INIT_FILTER = 2001;
    private final int LOCAL = 202;
    private final int LOCAL_IMG = 203;
    /**
     * Written inside the zorroHandler Runnable and read only once the LOCAL_IMG message sent after
     * it reaches mHandler.
     */
    private boolean isShowLocalButton;
    /**
     * Local-name state this screen last applied; onResume compares it with the saved setting to
     * decide whether the fragments must reset.
     */
    private boolean isShowLocalName;
    private ImageView localImg;

    private PopupWindow sortPopWindow;
    private TextView popTv;
    private TextView discountTv;
    private TextView priceHighTv;
    private TextView priceLowTv;
    private TextView starTv;
    private TextView rankTv;
    private TextView nameTv;
    private TextView nearbyTv;
    /**
     * Vertical offset in pixels for the sort popup, converted from 50 dp when the popup is first
     * built; it is also subtracted from the landscape popup height.
     */
    private int bottom;

    /**
     * Filter shared by all tabs. After the first init it is the same object as defautFilterBean;
     * it is replaced by the bean the filter screen returns, and passed on to search, filter and
     * map updates.
     */
    private FilterConditionBean filterBean;
    private FilterConditionBean defautFilterBean;
    /**
     * Set when the map button is pressed; it makes the next onResume and INIT_FILTER update only
     * the center of the existing filter, and is cleared again at the end of initFragmentList.
     */
    private boolean isClickMap = false;
    /**
     * Admin id from the "packageId" extra, -1 when absent; it selects the initial selectAdmin from
     * adminInfos.
     */
    private int packageId;
    /**
     * Admin level currently applied; it is compared with the one the filter screen returns in
     * order to flag an admin change.
     */
    private AdminInfo selectAdmin;
    private AdminInfo[] adminInfos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; the two onEventMainThread handlers receive
        // events only in between.
        EventBus.getDefault().register(this);
        mContext = this;
        // Intent extras are read first, so packageId and showPos are set before the INIT_FILTER
        // message uses them.
        getIntentData();
        // initView only wires the click listeners; the tabs appear later, when mHandler handles
        // INIT_FILTER.
        initView();
        initData();
    }

    /**
     * Closes this list page when another screen posts an EventViewController that asks list pages
     * to finish; null events are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventViewController bean) {
        if(bean != null){
            if(bean.isFinishListPage()){
                finish();
            }
        }
    }

    /**
     * After a search result is picked, makes the package id of the current map center the current
     * package, re-centers through setMapCenter and asks each list fragment that exists to flush
     * its data.
     */
    @Subscribe
    public void onEventMainThread(SearchResultClickEvent bean) {
        if(bean != null){
            int mapPackgeId= CTopWnd.GetMapCenterPackageId();
            Tools.SetCurrentPackageId(mapPackgeId);
            setMapCenter();
            if(restaurantFragment != null){
                restaurantFragment.flushData();
            }
            if(snackbarFragment  != null){
                snackbarFragment.flushData();
            }
            if(brunchFragment  != null){
                brunchFragment.flushData();
            }
            if(nightBarsFragment  != null){
                nightBarsFragment.flushData();
            }

        }
    }

    /**
     * The back key first runs JumpUtils.dealBackLogic and is then still passed to the default key
     * handling, so this method does not consume it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            JumpUtils.dealBackLogic(mContext);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The engine reads run inside a Runnable on CommonApplication.zorroHandler. Only the city id
     * travels back in the INIT_FILTER message; mPoint, centerName and adminInfos stay in fields
     * for initFragmentList to read.
     */
    private void initData(){
        // The limit of 5 is larger than the four tabs that fillTab adds.
        setOffscreenPageLimit(5);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mPoint = CTopWnd.GetPosition();
                centerName =CTopWnd.GetSearchCenterName();
                int cityId =CTopWnd.GetCityIdByPosition(mPoint.x,mPoint.y);
                adminInfos=CTopWnd.GetAdminLevels();
                // obtainMessage returns a Message targeted at mHandler, so handleMessage later
                // runs initFragmentList on the thread that owns mHandler.
                Message message =mHandler.obtainMessage();
                message.what =INIT_FILTER;
                message.arg1 =cityId;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Builds or refreshes the shared filter for the given city id. On a normal call it makes a
     * default bean with the city's saved record, a price cap based on currency, the center point,
     * center name and admin levels, picks selectAdmin and then creates the tabs. After a map click
     * it only updates the point and center name on the existing bean and passes it to the four
     * fragments' setNearBy.
     */
    private void initFragmentList(int cityId){
        if(!isClickMap) {
            defautFilterBean = new FilterConditionBean();
            DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 1);
            // the initial maximum price depends on the currency setting
            int currency =SettingUtil.getInstance().getCurrency();
            // Currency 0 gives a cap of 2000 and currencies 1 to 3 a cap of 300; any other value
            // leaves the bean's own default max price.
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
            // With packageId 12 and admin ids 5, 12, 30, the loop picks the second entry. If no id
            // matches, or the admin levels are null or empty, selectAdmin keeps its previous
            // value, which is null on first use. Without a packageId the first level is used.
            if(adminInfos !=null &&adminInfos.length>0){
                if(packageId!=-1){
                    for (int i =0;i<adminInfos.length;i++){
                        if(adminInfos[i].m_nAdminId ==packageId){
                            selectAdmin =adminInfos[i];
                            break;
                        }
                    }
                }else {
                    selectAdmin =adminInfos[0];
                }
            }
            defautFilterBean.setSelectAdmin(selectAdmin);
            // From here on filterBean and defautFilterBean refer to the same object, so a change
            // made through one shows in both until onActivityResult replaces filterBean.
            filterBean = defautFilterBean;
        }
        if(isClickMap){
            filterBean.setmPoint(mPoint);
            filterBean.setCenterName(centerName);
        }
        // These calls need the four fragments that an earlier non-map pass created through
        // fillTab.
        if (isClickMap) {
            restaurantFragment.setNearBy(filterBean);
            snackbarFragment.setNearBy(filterBean);
            brunchFragment.setNearBy(filterBean);
            nightBarsFragment.setNearBy(filterBean);
        }
        if(!isClickMap){
            fillTab();
        }
        // Reset last, so only one INIT_FILTER after a map click takes the refresh path.
        isClickMap =false;
    }



    /**
     * Reads "showPos" and "packageId" from the launching intent; each defaults to -1.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            showPos = intent.getIntExtra("showPos", -1);
        }
        packageId =intent.getIntExtra("packageId",-1);
    }

    /**
     * Each resume does up to three things. After a map click it re-reads the position, makes it
     * the search center and posts a new INIT_FILTER. It always asks the engine whether the
     * local-address button should show. It also resets the fragments if the saved local-name
     * setting changed while this screen was away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SynoriaApplication.currState = 0;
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
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
                mHandler.sendEmptyMessage(LOCAL_IMG);
            }
        });
        // Example: the field starts as false; if the saved setting is true, the first resume flips
        // the field to true and resets each existing fragment, and later resumes do nothing until
        // the setting changes again. Fragments may still be null here, because the tabs are built
        // asynchronously.
        if (isShowLocalName!=SettingUtil.getInstance().getShowLocalNameState()) {
            isShowLocalName = !isShowLocalName;
            if(restaurantFragment != null) {
                restaurantFragment.resetData();
            }
            if(snackbarFragment != null) {
                snackbarFragment.resetData();
            }
            if(brunchFragment != null) {
                brunchFragment.resetData();
            }
            if(nightBarsFragment != null) {
                nightBarsFragment.resetData();
            }
            if(tripAdvisortEatFragment != null) {
                tripAdvisortEatFragment.resetData();
            }
        }
    }

    /**
     * Hooks the inherited title, sort, filter and search views to this activity's onClick, and
     * loads the themed attributes that the sort popup uses for its text colors.
     */
    private void initView() {
        showSearchTitle(getString(R.string.sRestaurantSearchTip));
        sortBtn.setOnClickListener(this);
        searchTitle.setOnClickListener(this);
        searchIcon.setVisibility(View.VISIBLE);
        View filterLayout =findViewById(R.id.layout_filter);
        filterLayout.setOnClickListener(this);
        findViewById(R.id.filterLayout).setVisibility(View.VISIBLE);
        // The TypedArray is kept for the whole life of the activity and recycled in onDestroy.
        typedArray = ThemeChangeLogic.getViewTyped(this);
        searchIcon.setOnClickListener(this);
        localImg = (ImageView)findViewById(R.id.local_img);
        localImg.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        findViewById(R.id.layout_map).setOnClickListener(this);
    }

    /**
     * Creates the four list fragments and shows them as tabs. All four receive the same Bundle, so
     * each gets the current filterBean under "filterBean".
     */
    private void fillTab() {
        mFragmentList = new ArrayList<Fragment>();
        Bundle bundle = new Bundle();
        bundle.putSerializable("filterBean",filterBean);

        restaurantFragment = new RestaurantFragment();
        restaurantFragment.setArguments(bundle);
        mFragmentList.add(restaurantFragment);

        snackbarFragment = new SnackbarFragment();
        snackbarFragment.setArguments(bundle);
        mFragmentList.add(snackbarFragment);

        brunchFragment = new BrunchFragment();
        brunchFragment.setArguments(bundle);
        mFragmentList.add(brunchFragment);

        nightBarsFragment = new NightBarsFragment();
        nightBarsFragment.setArguments(bundle);
        mFragmentList.add(nightBarsFragment);

        // Both branches pass icon and title arrays in the same order as mFragmentList, so index i
        // of each array belongs to the i-th fragment. Only the icon set differs, chosen by
        // DateUtils.isDayNight.
        if (DateUtils.isDayNight()) {
            setFragmentTabs(
                    mFragmentList,
                    new int[] { com.synoria.worldlist.R.drawable.selector_recommended_restaurant,
                            com.synoria.worldlist.R.drawable.selector_recommended_snackbar,
                            com.synoria.worldlist.R.drawable.selector_recommended_brunch,
                            com.synoria.worldlist.R.drawable.selector_recommended_nightbar},
                    new int[] {R.string.sRestaurant, R.string.sSnackBar,
                            R.string.sBrunch,R.string.sNightBars }, null, showPos);

        } else {
            setFragmentTabs(
                    mFragmentList,
                    new int[] { com.synoria.worldlist.R.drawable.selector_recommended_restaurant_night,
                            com.synoria.worldlist.R.drawable.selector_recommended_snackbar_night,
                            com.synoria.worldlist.R.drawable.selector_recommended_brunch_night,
                            com.synoria.worldlist.R.drawable.selector_recommended_nightbar_night},
                    new int[] {R.string.sRestaurant, R.string.sSnackBar,
                            R.string.sBrunch,R.string.sNightBars}, null, showPos);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.search_textview:
            case R.id.search_icon:
                // Opens the search screen with the current filter and its center point. This needs
                // filterBean, which exists only after the first INIT_FILTER has been handled.
                Intent intent = new Intent(mContext, RecomendSearchActivity.class);
                intent.putExtra("searchMode", 2);
                List<Integer> categoryList =new LinkedList<>();
                categoryList.add(4);
                intent.putExtra("categoryList", (Serializable) categoryList);
                intent.putExtra("category", 4);
                intent.putExtra("point",filterBean.getmPoint());
                intent.putExtra("filter", filterBean);
                startActivity(intent);
                break;
            case R.id.local_img:
                // The field and the saved setting flip together, so the next onResume finds them
                // equal and does not reset the fragments a second time. The engine preference is
                // updated on zorroHandler, and only then is LOCAL sent to reset the fragments'
                // data.
                isShowLocalName = !isShowLocalName;
                if(SettingUtil.getInstance().getShowLocalNameState()){
                    SettingUtil.getInstance().saveShowLocalNameState(false);
                    localImg.setImageResource(R.drawable.icon_local_switch_off);
                    CommonApplication.zorroHandler.post(new Runnable() {
        	            @Override
        	            public void run() {
        	            	CTopWnd.setPrefValue(0x4,0,false);
        	            	mHandler.sendEmptyMessage(LOCAL);        	            
        	            }
        	        });
                }else{
                    SettingUtil.getInstance().saveShowLocalNameState(true);
                    localImg.setImageResource(R.drawable.icon_local_switch_on);
                    CommonApplication.zorroHandler.post(new Runnable() {
            	            @Override
            	            public void run() {
            	            	CTopWnd.setPrefValue(0x4,1,false);
            	            	mHandler.sendEmptyMessage(LOCAL);
            	            	}
            	        });
                }

                break;
            case R.id.layout_sort:
                // The popup is built and shown on first use; later clicks show the same instance
                // again at the same anchor and dim the background again.
                if (null == sortPopWindow) {
                    sortPopWindow();
                } else {
                    Tools.setHalfTransparentIsShow(halfTransparentView, true);
                    sortPopWindow.showAtLocation(sortBtn, Gravity.BOTTOM | Gravity.LEFT,
                            0, bottom);
                }
                break;
            case R.id.layout_filter:
                Intent intent2 = new Intent();
                intent2.putExtra("filterBean",filterBean);
                intent2.setClass(this, RestaurantFilterActivity.class);
                startActivityForResult(intent2, REQUEST_RESTAURANT_CODE);
                break;
            // Ignored until the tabs exist. Otherwise it sets isClickMap, so returning to this
            // screen refreshes the nearby center, and lets the fragment on the current page open
            // the map.
            case  R.id.layout_map:
                if (mFragmentList == null) {
                    break;
                }
                isClickMap =true;
                Fragment fragment =mFragmentList.get(viewPager.getCurrentItem());
                if(fragment instanceof  TripAdvisortEatFragment){
                    tripAdvisortEatFragment.jumpToMap();
                }else if(fragment instanceof RestaurantFragment){
                    restaurantFragment.jumpToMap();
                }else if(fragment instanceof BrunchFragment){
                    brunchFragment.jumpToMap();
                }else if(fragment instanceof NightBarsFragment){
                    nightBarsFragment.jumpToMap();
                }else if(fragment instanceof SnackbarFragment){
                    snackbarFragment.jumpToMap();
                }
                break;
        }
    }
    /**
     * Created without a Looper argument, this Handler is bound to the thread that constructs the
     * activity. Every branch below therefore touches views and fragments on the UI thread, after
     * the zorroHandler work has finished.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == INIT_FILTER) {
                initFragmentList(msg.arg1);
            }else if (msg.what == LOCAL) {
            	// Each fragment is null-checked because LOCAL can arrive before fillTab has
            	// created them.
            	if (restaurantFragment !=null) {
            		restaurantFragment.resetData();
				}
            	if (snackbarFragment !=null) {
            		snackbarFragment.resetData();
				}
            	if (brunchFragment !=null) {
            		brunchFragment.resetData();
				}
            	if (nightBarsFragment!=null) {
            		nightBarsFragment.resetData();
				}
                if(tripAdvisortEatFragment != null) {
                    tripAdvisortEatFragment.resetData();
                }
            }else if(msg.what == LOCAL_IMG){
        		// Shows the icon in the on or off state that matches the saved setting, or hides
        		// it when the engine says the button should not appear.
        		if(isShowLocalButton){
        			localImg.setVisibility(View.VISIBLE);
        			if (SettingUtil.getInstance().getShowLocalNameState()) {
        				localImg.setImageResource(R.drawable.icon_local_switch_on);
        			} else {
        				localImg.setImageResource(R.drawable.icon_local_switch_off);
        			}
        		} else {
        			localImg.setVisibility(View.GONE);
        		}
            }
        }
    };

    /**
     * Builds the sort popup once, shows it above the sort button and keeps its rows' text views
     * for highlighting. In landscape the height is the screen height minus bottom and the title
     * height; for example, a 1080 px screen with bottom at 100 px and a 120 px title gives 860 px.
     * In portrait the popup wraps its content.
     */
    public void sortPopWindow() {
        sortPopWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(
                com.synoria.worldlist.R.layout.sort_dialog_layout, null);
        bottom = Tools.dip2px(this, 50);
        sortPopWindow.setWidth(Tools.dip2px(this, 160));
        if (Configuration.ORIENTATION_LANDSCAPE == getResources()
                .getConfiguration().orientation) {
            sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom
                    - getTitleHeight());
        } else {
            sortPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Focusable, with a transparent background and outside touches enabled, so a touch outside
        // closes the popup and fires the dismiss listener, which hides the half transparent
        // overlay.
        sortPopWindow.setFocusable(true);
        sortPopWindow.setTouchable(true);
        sortPopWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.bg_transparent));
        sortPopWindow.setOutsideTouchable(true);
        sortPopWindow.setContentView(view);
        sortPopWindow.showAtLocation(sortBtn, Gravity.BOTTOM | Gravity.LEFT,
                0, bottom);
        Tools.setHalfTransparentIsShow(halfTransparentView, true);
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Tools.setHalfTransparentIsShow(halfTransparentView, false);
            }
        });

        // Only the popular, nearby and rank rows stay visible with sortListener. The star row gets
        // the listener but is hidden, and the coupon, price and name rows are hidden without one.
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

        // Text views are looked up even for hidden rows, so getTextViewByPosition can return a
        // view for every code from 0 to 7.
        popTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.popTv);
        discountTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.discountTv);
        priceHighTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.priceHighTv);
        priceLowTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.priceLowTv);
        starTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.starTv);
        rankTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.rankTv);
        nearbyTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.nearbyTv);
        // The row for the current code is highlighted when the popup is first built; this covers
        // codes 0 and 6.
        if(preSortPosition == 0){
            popTv.setTextColor(typedArray.getColor(
                    com.synoria.worldlist.R.styleable.myView_selected_text_color,
                    Color.BLACK));
        }else if(preSortPosition ==6){
            nearbyTv.setTextColor(typedArray.getColor(
                    com.synoria.worldlist.R.styleable.myView_selected_text_color,
                    Color.BLACK));
        }

        nameTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.nameTv);
    }

    /**
     * The popup is dismissed before setSort runs, so the overlay is hidden whichever row was
     * chosen.
     */
    private View.OnClickListener sortListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sortPopWindow.dismiss();
            setSort(v.getId());
        }
    };

    /**
     * Applies a sort row id to all four fragments. A row whose code is already active changes only
     * the highlight; otherwise preSortPosition takes the new code and each fragment's sort
     * receives it. The color steps run only once the popup exists, because its text views are null
     * before that, and the fragment calls need the tabs from fillTab.
     */
    private void setSort(int id){
        // un-highlight the previous sort entry, highlight the new one afterwards
        if (null != sortPopWindow) {
            // sort_text_color is the normal row colour and selected_text_color the highlight colour;
            // the old row is reset before the position changes.
            getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(
                    com.synoria.worldlist.R.styleable.myView_sort_text_color,
                    Color.BLACK));
        }
        // Row to code mapping: popular 0, coupon 1, price high 2, price low 3, star 4, rank 5,
        // nearby 6, name 7. An unknown id leaves the code as it was.
        switch (id) {
            case com.synoria.worldlist.R.id.ll_popular:
                if (preSortPosition!=0) {
                    preSortPosition =0;
                    restaurantFragment.sort(0);
                    snackbarFragment.sort(0);
                    brunchFragment.sort(0);
                    nightBarsFragment.sort(0);
                }
                break;
            case com.synoria.worldlist.R.id.ll_coupon:
                if (preSortPosition!=1) {
                    preSortPosition =1;
                    restaurantFragment.sort(1);
                    snackbarFragment.sort(1);
                    brunchFragment.sort(1);
                    nightBarsFragment.sort(1);
                }
                break;
            case com.synoria.worldlist.R.id.ll_price_high:
                if(preSortPosition!=2){
                    preSortPosition =2;
                    restaurantFragment.sort(2);
                    snackbarFragment.sort(2);
                    brunchFragment.sort(2);
                    nightBarsFragment.sort(2);
                }
                break;
            case com.synoria.worldlist.R.id.ll_price_low:
                if (preSortPosition!=3) {
                    preSortPosition =3;
                    restaurantFragment.sort(3);
                    snackbarFragment.sort(3);
                    brunchFragment.sort(3);
                    nightBarsFragment.sort(3);
                }
                break;
            case com.synoria.worldlist.R.id.ll_star:
                if (preSortPosition!=4) {
                    preSortPosition =4;
                    restaurantFragment.sort(4);
                    snackbarFragment.sort(4);
                    brunchFragment.sort(4);
                    nightBarsFragment.sort(4);
                }
                break;
            case com.synoria.worldlist.R.id.ll_rank:
                if(preSortPosition!=5){
                    preSortPosition =5;
                    restaurantFragment.sort(5);
                    snackbarFragment.sort(5);
                    brunchFragment.sort(5);
                    nightBarsFragment.sort(5);
                }
                break;
            case com.synoria.worldlist.R.id.ll_nearby:
                if(preSortPosition!=6){
                    preSortPosition =6;
                    restaurantFragment.sort(6);
                    snackbarFragment.sort(6);
                    brunchFragment.sort(6);
                    nightBarsFragment.sort(6);
                }
                break;
            case com.synoria.worldlist.R.id.ll_name:
                if(preSortPosition!=7){
                    preSortPosition =7;
                    restaurantFragment.sort(7);
                    snackbarFragment.sort(7);
                    brunchFragment.sort(7);
                    nightBarsFragment.sort(7);
                }
                break;
        }
        // Highlights the row of the current code; if the code did not change, this is the same row
        // that was just reset.
        if (null != sortPopWindow) {
            getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(
                    com.synoria.worldlist.R.styleable.myView_selected_text_color,
                    Color.BLACK));
        }

    }


    /**
     * Public entry to setSort for callers outside this class; it takes a row view id, not a sort
     * code.
     */
    public void setCurrSortType(int id){
        setSort(id);
    }

    /**
     * Maps a sort code from 0 to 7 to its popup text view. Any other code yields null, and every
     * result is null before sortPopWindow has run.
     */
    private TextView getTextViewByPosition(int position){
        TextView textView =null;
        switch (position){
            case 0:
                textView =popTv;
                break;
            case 1:
                textView =discountTv;
                break;
            case  2:
                textView =priceHighTv;
                break;
            case 3:
                textView =priceLowTv;
                break;
            case 4:
                textView =starTv;
                break;
            case 5:
                textView =rankTv;
                break;
            case 7:
                textView =nameTv;
                break;
            case 6:
                textView =nearbyTv;
                break;
        }
        return textView;
    }

    @SuppressLint("NewApi")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the filter screen's result is handled, and only when it returns data; the result
        // code is not checked.
        if(requestCode == REQUEST_RESTAURANT_CODE && data!=null){
            // The returned bean replaces the shared filter, and its point becomes the inherited
            // mapCenterPoint.
            filterBean = (FilterConditionBean) data.getSerializableExtra("filterBean");
            mapCenterPoint =filterBean.getmPoint();
            AdminInfo newAdminInfo =filterBean.getSelectAdmin();
            // The admin change is flagged only under sort code 0 or 5, and only when the new admin
            // differs; Objects.equals treats two nulls as equal. In that case selectAdmin is
            // updated as well.
            if ((preSortPosition == 0 ||  preSortPosition == 5 ) &&
            		!Objects.equals(newAdminInfo,selectAdmin)) {
            	filterBean.setAdminChange(true);
				selectAdmin =newAdminInfo;
			}
            // Only restaurantFragment is checked, because the other three are created in the same
            // fillTab call.
            if (restaurantFragment != null) {
                restaurantFragment.filter(filterBean);
                snackbarFragment.filter(filterBean);
                brunchFragment.filter(filterBean);
                nightBarsFragment.filter(filterBean);
            }
            // The change flags are cleared after the four filter calls, so those calls see them
            // set and the stored bean holds them as false for any later use.
            filterBean.setCenterChange(false);
            filterBean.setAdminChange(false);
        }
    }

    /**
     * Undoes onCreate's EventBus registration and releases the theme attributes; a TypedArray may
     * be recycled only once, so the field is cleared right after.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        viewPager =null;
        mFragmentList =null;
        sortPopWindow =null;
        typedArray.recycle();
        typedArray =null;
        filterBean =null;
        defautFilterBean =null;
    }

    /**
     * Recomputes the popup height for the new orientation, using the same rule as sortPopWindow.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        if(sortPopWindow !=null){
            if(Configuration.ORIENTATION_LANDSCAPE== getResources().getConfiguration().orientation){
                sortPopWindow.setHeight(Tools.getScreenHeight(this)-bottom-getTitleHeight());
            }else {
                sortPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            }
            // A showing popup is dismissed and shown again so the new size takes effect. The
            // dismiss fires the listener that hides the overlay, so the second check turns the
            // overlay back on.
            if (sortPopWindow.isShowing()){
                sortPopWindow.dismiss();
                sortPopWindow.showAtLocation(sortBtn, Gravity.BOTTOM | Gravity.LEFT,0, bottom);
            }
            if (sortPopWindow.isShowing()){
                Tools.setHalfTransparentIsShow(halfTransparentView, true);
            }
        }
    }
}
