/*
 * Shows a hotel list inside a HotelFragment, with a toolbar for search, city switching, filtering,
 * sorting, the map and a local-name toggle, a check-in/check-out and guest bar, and a draggable
 * floating partner button. On creation the activity registers with EventBus and wires its views.
 * getMapCenter then reads the position, gets a city id through CommonApplication.zorroHandler, and
 * back on the UI thread builds filterBean from the saved FilterOperDb record or from defaults,
 * then adds the fragment. Date, people and filter results arrive as EventBus events, which update
 * the shared filterBean, save it, refresh the bar and pass it to the fragment. mHandler carries
 * results from posted work back to the views.
 */
package com.synoria.map;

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
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.views.MarqueeTextView;
import com.synoria.CTopWnd;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.HotelFragment;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CustomRelativeLayout;
import com.login.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The activity is its own click listener for the toolbar views and the MapCenterLogic callback
 * target. filterBean stays null until the first initFilterCondition runs from getMapCenter's
 * posted work.
 */
public class HotelListActivity extends BaseFragmentActivity implements  View.OnClickListener, MapCenterLogic.OnSetMapCenterNameListener {
    private Context mContext;
    public ImageButton alertWinImg;
    private RelativeLayout.LayoutParams alertImgBtnParams;
    /**
     * lastX and lastY hold the raw touch point of the previous drag event. downX and downY hold
     * the point of ACTION_DOWN, which is used to tell a tap from a drag.
     */
    private int lastX;
    private int lastY;
    private int downX;
    private int downY;
    /**
     * Size of fragment_layout as reported by onSizeChanged, used as the drag bounds for the
     * floating button. It is zero until the first layout pass.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * True when the last touch on the floating button moved at most 5 px on each axis. The click
     * listener acts only when this is true.
     */
    private boolean clickormove;
    private int maxLeftMargin;
    private int maxTopMargin;
    public TextView nearbyTitleTv;
    /**
     * Pixel offset of the sort popup from the bottom edge. sortPopWindow sets it to 50dp when it
     * first builds the popup.
     */
    private int bottom;
    public TextView cityText;
    private View searchIcon;
    private MarqueeTextView title;
    private TypedArray typedArray;
    private TextView popTv;
    private TextView nearbyTv;
    private TextView discountTv;
    private TextView priceLowToHighTv;
    private TextView priceHighToLowTv;
    private TextView starTv;
    private TextView rankTv;
    private TextView nameTv;
    private View priceLowToHighLayout;
    private View priceHighToLowLayout;
    public View halfTransparentView;
    private ImageView localImg;
    /**
     * Written inside getMapCenter's posted runnable and read by mHandler's LOCAL_BUTTON case.
     */
    private boolean isShowLocalButton;
    /**
     * Mirrors SettingUtil's show-local-name state. onResume re-syncs it, and local_img clicks flip
     * it.
     */
    private boolean isShowLocalName;
    /**
     * Message codes that mHandler switches on.
     */
    private final int SET_NEARBY_TITLE=1;
    private final int LOCAL_BUTTON=2;
    private final int LOCAL=3;
    private View filterLayout;
    private View datePeopleFilterView;
    private TextView checkInTv;
    private TextView checkOutTv;
    private TextView adultTv;
    private TextView childTv;
    /**
     * Shared filter state. initFilterCondition sets it, filterChanged may replace it, and it is
     * passed to the fragment and to the search, filter and calendar screens.
     */
    public FilterConditionBean filterBean;
    private HotelFragment hotelFragment;
    /**
     * Stored by onNewIntent and only ever cleared again by onResume.
     */
    private Intent onHomeIntent;
    public View filterBtn;
    public View sortBtn;
    /**
     * Set before leaving for the city switch or the map. onResume uses it to reload the position
     * and filter once.
     */
    private boolean isClickMap;
    public MPoint mPoint;//当前中心点
    public MPoint mapCenterPoint;
    private AdminInfo[] adminInfos;
    public String centerName;
    /**
     * Built with the no-argument Handler during construction on the main thread, so its messages
     * are handled there even when posted code sends them.
     */
    private Handler mHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Expects msg.obj to be the title String.
                case SET_NEARBY_TITLE:
                    if (nearbyTitleTv != null){
                        nearbyTitleTv.setText((String) msg.obj);
                    }
                    break;
                // Sets the icon from SettingUtil's saved state, not from isShowLocalName.
                case LOCAL_BUTTON:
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
                    break;
                // Sent after the native preference is written. Redraws the icon and asks the
                // fragment to recenter with the current filterBean.
                case LOCAL:
                    if (isShowLocalName) {
                        localImg.setImageResource(R.drawable.icon_local_switch_on);
                    }else {
                        localImg.setImageResource(R.drawable.icon_local_switch_off);
                    }
                    if (hotelFragment != null) {
                        hotelFragment.changeMapCenter(filterBean);
                    }
                    break;
                default:
                    break;
            }
        }
    } ;
    /**
     * Used as is, in pixels, by sortPopWindow when it sizes the popup in landscape.
     */
    private int titleHeight = 60;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(com.synoria.worldlist.R.layout.activity_hotel_list);
        // Paired with the unregister call in onDestroy. Registration happens before initView and
        // getMapCenter so no event posted during setup is missed.
        EventBus.getDefault().register(this);
        initView();
        // On the first load the fragment is not asked to recenter, because addFragment creates it
        // with the new filterBean.
        getMapCenter(false);
    }

    /**
     * Only the first call creates the fragment, passing hotelType 6 and the current filterBean.
     * Later calls do nothing, so later centre changes reach the fragment through changeMapCenter.
     */
    public void addFragment(){
        if (hotelFragment == null) {
            Bundle bundle = new Bundle();
            hotelFragment= new HotelFragment();
            bundle.putInt("hotelType", 6);
            bundle.putSerializable("filterBean",filterBean);
            hotelFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, hotelFragment);
            transaction.commit();
        }
    };

    @Override
    protected void onResume(){
        if (onHomeIntent != null) {
            onHomeIntent = null;
        }

        super.onResume();
        // The setting may have changed on another screen. In that case the flag is flipped and the
        // icon redrawn to match.
        if(isShowLocalName!=SettingUtil.getInstance().getShowLocalNameState()) {
            isShowLocalName = !isShowLocalName;
            if (isShowLocalName) {
                localImg.setImageResource(R.drawable.icon_local_switch_on);
            } else {
                localImg.setImageResource(R.drawable.icon_local_switch_off);
            }
            flushData();
        }
        SynoriaApplication.currState = 0;
        // Returning from the city switch or the map reloads the position with isChangeMapCenter
        // true, so changeMapCenterFlush runs after the new filterBean is built. The flag is
        // cleared first so this happens once per trip.
        if (isClickMap) {
            isClickMap = false;
            getMapCenter(true);
            flushData();
        }
    }

    public void initView(){
        CustomRelativeLayout layout = ((CustomRelativeLayout) findViewById(R.id.fragment_layout));
        // These sizes bound the floating button's drag. For example, with a width of 1080 px and
        // 60dp equal to 180 px, maxLeftMargin is 900.
        layout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                screenWidth = w;
                screenHeight = h;
                maxLeftMargin = screenWidth - Tools.dip2px(HotelListActivity.this, 60);
                maxTopMargin = screenHeight - Tools.dip2px(HotelListActivity.this, 60);
            }
        });
        findViewById(R.id.ll_select_city).setOnClickListener(this);
        cityText = (TextView) findViewById(R.id.tv_city_value);
        searchIcon = findViewById(R.id.left_image);
        searchIcon.setOnClickListener(this);
        title = (MarqueeTextView) findViewById(R.id.search_textview);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.sHotelSearchTip);
        title.setOnClickListener(this);
        nearbyTitleTv=(TextView)findViewById(R.id.nearby_title);
        filterLayout = findViewById(R.id.filterLayout);
        filterLayout.setVisibility(View.VISIBLE);
        halfTransparentView=findViewById(R.id.viewId);
        filterBtn = findViewById(R.id.layout_filter);
        sortBtn = findViewById(R.id.layout_sort);
        sortBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        typedArray= ThemeChangeLogic.getViewTyped(this);
        localImg = (ImageView) findViewById(R.id.local_img);
        localImg.setOnClickListener(this);
        findViewById(R.id.layout_map).setOnClickListener(this);
        findViewById(R.id.map_img).setVisibility(View.GONE);
        findViewById(R.id.btnMenuView).setVisibility(View.GONE);
        View ivBack = findViewById(R.id.btn_back);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // true selects the first partner image and the agreement type 5 on click.
        showFloatButton(true);
    }

    /**
     * Builds a new FilterConditionBean for cityId from the record FilterOperDb returns for
     * (cityId, 2). When there is no record, the defaults are check-in tomorrow, check-out the day
     * after, 2 adults and maxCoupon 30, and that record is inserted so the next load finds it.
     */
    public void initFilterCondition(int cityId){
        FilterConditionBean filterBean = new FilterConditionBean();
        DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 2);
        if (dbFilterBean == null){
            dbFilterBean = new DBFilterBean();
            Date date = new Date();
            Calendar cal = new GregorianCalendar();
            cal.setTime(date);
            // Each add moves one day from the current time of day. At 15:00 on day D this gives
            // check-in at D+1 15:00 and check-out at D+2 15:00.
            cal.add(Calendar.DATE, 1);
            //明天时间
            dbFilterBean.setCheckIn(cal.getTime().getTime());
            cal.add(Calendar.DATE, 1);
            //后天时间
            dbFilterBean.setCheckOut(cal.getTime().getTime());
            dbFilterBean.setAdultCount(2);
            dbFilterBean.setMaxCoupon(30);
            FilterOperDb.getInstance().insert(dbFilterBean);
        }
        // Currency 0 gives a max price of 2000, and 1 to 3 give 300. Any other code leaves the
        // bean's own default.
        switch (SettingUtil.getInstance().getCurrency()) {
            case 0:
                filterBean.setMaxPrice(2000);
                break;
            case 1:
            case 2:
            case 3:
                filterBean.setMaxPrice(300);
                break;
        }
        filterBean.setDbFilterBean(dbFilterBean);
        filterBean.setCityId(cityId);
        // Stores every admin level and preselects index 0. A null or empty result leaves the
        // bean's admin fields unset.
        adminInfos = CTopWnd.GetAdminLevels();
        if (adminInfos != null && adminInfos.length > 0){
            filterBean.setAdminInfos(adminInfos);
            //默认选中第一个
            filterBean.setSelectAdmin(adminInfos[0]);
        }
        // The field is assigned only after the bean is filled, and initDatePeopleView and
        // addFragment below both read it.
        this.filterBean = filterBean;
        this.filterBean.setSearchDistance(filterBean.getSearchDistance());
        MPoint point = CTopWnd.GetPosition();
        this.filterBean.setmPoint(point);
        initDatePeopleView();
        addFragment();
    }

    /**
     * Looks up the date and people bar again and reattaches its listeners on each call. The labels
     * are filled from filterBean, which must already be set.
     */
    public void initDatePeopleView(){
        datePeopleFilterView = findViewById(R.id.date_people_filter);
        checkInTv = (TextView) datePeopleFilterView.findViewById(R.id.show_pre_date);
        checkOutTv = (TextView) datePeopleFilterView.findViewById(R.id.show_lat_date);
        checkInTv.setText(DateUtils.getHotelFilterStr(filterBean.getCheckIn()));
        checkOutTv.setText(DateUtils.getHotelFilterStr(filterBean.getCheckOut()));
        adultTv = (TextView) datePeopleFilterView.findViewById(R.id.txt_show_adultes_count);
        childTv = (TextView) datePeopleFilterView.findViewById(R.id.txt_show_child_count);
        int childCount = filterBean.getChildCount();
        int adultCount = filterBean.getAdultCount();
        if (childCount > 1){
            childTv.setText(childCount+"");
        }else {
            childTv.setText(childCount+"");
        }
        if (adultCount > 1){
            adultTv.setText(adultCount+"");
        }else {
            adultTv.setText(adultCount+"");
        }
        // Builds the people picker's room list from filterBean's roomGroup string and passes
        // isEventBus true. changePeopleEvent is this class's handler for a posted List of
        // HotelPeopleSetBean.
        datePeopleFilterView.findViewById(R.id.layout_filter_people).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HotelPeopleSetActivity.class);
                List<HotelPeopleSetBean> list = Tools.getPeoleListByRooms(filterBean.getRoomGroup());
                intent.putExtra("list", (Serializable) list);
                intent.putExtra("isEventBus", true);
                startActivity(intent);
            }
        });
        // Passes the current stay as Date objects under firstdate and lastdate. changeDateEvent is
        // the handler here for a posted List of Date.
        datePeopleFilterView.findViewById(R.id.layout_filter_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, CalendarActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("firstdate",new Date(filterBean.getCheckIn()));
                bundle.putSerializable("lastdate",new Date(filterBean.getCheckOut()));
                intent.putExtras(bundle);
                intent.putExtra("isEventBus", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                break;
            case R.id.left_image:
            case R.id.search_textview:
                // Search needs filterBean, which is null until the first city lookup returns.
                if (filterBean == null) {
                    break;
                }
                // Opens search in mode 2 with category 3, given both as a one-item list and as a
                // single value, along with the filter's point and the whole filter.
                Intent intent = new Intent(mContext, RecomendSearchActivity.class);
                intent.putExtra("searchMode", 2);
                List<Integer> categoryList = new LinkedList<>();
                categoryList.add(3);
                intent.putExtra("categoryList", (Serializable)categoryList);
                intent.putExtra("category", 3);
                intent.putExtra("point", filterBean.getmPoint());
                intent.putExtra("filter", filterBean);
                startActivity(intent);
                break;
            case R.id.layout_filter:
                Intent filterIntent=new Intent();
                filterIntent.setClass(HotelListActivity.this, HotelFilterActivity.class);
                filterIntent.putExtra("filterBean",filterBean);
                startActivity(filterIntent);
                break;
            case R.id.layout_sort:
                // The first tap builds and shows the popup. Later taps show the same window again
                // and turn the dim overlay back on.
                if (sortPopWindow == null){
                    sortPopWindow();
                }else {
                    Tools.setHalfTransparentIsShow(halfTransparentView, true);
                    sortPopWindow.showAtLocation(sortBtn, Gravity.BOTTOM | Gravity.LEFT, 0,bottom);
                }
                break;
            case R.id.ll_select_city:
                // Set before leaving so onResume reloads the position and filter on return.
                isClickMap = true;
                SwitchCityActivity.actionStart(this);
                break;
            case R.id.local_img:
                // Flips and saves the setting on the UI thread. It then writes preference 4 as 1
                // or 0 through zorroHandler and sends LOCAL so the icon and the fragment update
                // afterwards.
                isShowLocalName=!isShowLocalName;
                SettingUtil.getInstance().saveShowLocalNameState(isShowLocalName);
                CommonApplication.zorroHandler.post(new Runnable() {
                    public void run() {
                        CTopWnd.setPrefValue(4,isShowLocalName?1:0,false);
                        mHandler.sendEmptyMessage(LOCAL);
                    }
                });
                break;
            case R.id.layout_map:
                clickMapButton();
                break;
        }
    }

    /**
     * Called on the main thread for a posted List.
     */
    @Subscribe(threadMode= ThreadMode.MainThread)
    public void changePeopleEvent(List<HotelPeopleSetBean> list) {
        if (list == null || list.size() == 0){
            return;
        }
        // EventBus matches on the erased type List, so date lists reach this method and people
        // lists reach changeDateEvent. The type of the first element decides which handler acts.
        Object firstPeople = ((List<?>) list).get(0);
        if (!(firstPeople instanceof HotelPeopleSetBean)) {
            return;
        }
        String roomGroupStr = Tools.getRoomGroupStr(list);
        // arr[0] is the adult total and arr[1] is the child total over all rooms.
        int[] arr = Tools.getChildAndAdultCount(list);
        int adultCount = arr[0];
        int childCount = arr[1];
        // The adult and child totals and the room grouping are compared, so regrouping the same
        // people into different rooms, for example 2 adults in one room versus 1 + 1 in two rooms,
        // is stored and saved too.
        if (filterBean.getChildCount() == childCount && filterBean.getAdultCount() == adultCount
                && TextUtils.equals(filterBean.getRoomGroup(), roomGroupStr)){
            // Nothing is saved or refiltered when the people are unchanged, but the fragment is
            // still given the counts and the bean below.
            filterBean.setHotelPeopleChanged(false);
        }else {
            filterBean.setHotelPeopleChanged(true);
            filterBean.setAdultCount(adultCount);
            filterBean.setChildCount(childCount);
            filterBean.setRoomGroup(roomGroupStr);
            // Refreshes the bar, saves the bean through FilterOperDb and reruns the fragment's
            // filter with the new counts.
            flushPeopleCount(adultCount, childCount);
            FilterOperDb.getInstance().insertFilterBean(filterBean);
            filterData(filterBean);
        }
        if (hotelFragment != null) {
            hotelFragment.flushCheckPeople(adultCount, childCount);
            hotelFragment.changeDateAndPeople(filterBean);
        }
        // Clears the centre and admin flags after the fragment has been told, so they are not
        // still set on the next people event.
        filterBean.setCenterChange(false);
        filterBean.setAdminChange(false);
    }

    /**
     * The first element is taken as check-in and the last as check-out. A one-element list gives
     * equal check-in and check-out times.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void changeDateEvent(List<Date> list){
        if (list == null || list.size() == 0){
            return;
        }
        Object firstDate = ((List<?>) list).get(0);
        if (!(firstDate instanceof Date)) {
            return;
        }
        long fDate = list.get(0).getTime();
        long lDate = list.get(list.size() - 1).getTime();
        // A same-range result leaves the bean, the bar and the saved record untouched.
        if (filterBean.getCheckIn() == fDate && filterBean.getCheckOut() == lDate){
            //do nothing
        }else {
            filterBean.setHotelDateChanged(true);
            filterBean.setCheckIn(fDate);
            filterBean.setCheckOut(lDate);
            flushCheckDate(fDate, lDate);
            if (hotelFragment != null) {
                hotelFragment.flushCheckDate(fDate, lDate);
                hotelFragment.changeDateAndPeople(filterBean);
            }
            FilterOperDb.getInstance().insertFilterBean(filterBean);
        }
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread. KITKAT is required
     * because Objects.equals is API 19.
     */
    @Subscribe
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void filterChanged(FilterConditionBean filterBean){
        boolean isPriceChanged, isStarChanged, isDistanceChanged;
        // Only the star selection, which is compared null-safely, the min and max price and the
        // search distance are compared. If just another field differs, the incoming bean is
        // dropped. If any of these three differ, it replaces this.filterBean and the list is
        // refiltered.
        isStarChanged = !Objects.equals(this.filterBean.getSelectStar(), filterBean.getSelectStar());
        isPriceChanged = !(this.filterBean.getMinPrice() == filterBean.getMinPrice() && this.filterBean.getMaxPrice() == filterBean.getMaxPrice());
        isDistanceChanged = !(this.filterBean.getSearchDistance() == filterBean.getSearchDistance());
        Debuglog.i("!!@@","before Sort-->" + isStarChanged + "  " + isPriceChanged + " " + isDistanceChanged);
        if (isStarChanged || isPriceChanged || isDistanceChanged){
            this.filterBean = filterBean;
            filterData(this.filterBean);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        this.onHomeIntent = intent;
    }

    /**
     * Registers this activity as the listener before SetMapCenterName so that onSetMapCenterName
     * can fill cityText and nearbyTitleTv. The city lookup is then posted.
     */
    public void getMapCenter(final boolean isChangeMapCenter){
        mPoint = CTopWnd.GetPosition();
        MapCenterLogic.getInstance().setOnSetMapCenterNameListener(this);
        MapCenterLogic.getInstance().SetMapCenterName(mContext,mPoint,nearbyTitleTv,cityText);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // initFilterCondition touches views and fragments, so it runs through
                // runOnUiThread. mPoint is read here, so a later getMapCenter call can change
                // which point is looked up.
                final int cityId = CTopWnd.GetCityIdByPosition(mPoint.x,mPoint.y);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initFilterCondition(cityId);
                        if (isChangeMapCenter) {
                            changeMapCenterFlush();
                        }
                    }
                });
                // Set after the UI runnable is queued, then handed to mHandler so the icon is
                // updated on the main thread.
                isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
                mHandler.sendEmptyMessage(LOCAL_BUTTON);
            }
        });

    }

    public void flushData(){
        if (hotelFragment != null){
        }

    }

    /**
     * Reads the position again instead of using mPoint, stores it in filterBean, and passes the
     * bean to the fragment.
     */
    public void changeMapCenterFlush(){
        MPoint point = CTopWnd.GetPosition();
        this.filterBean.setmPoint(point);
        CTopWnd.GetPackageIdByPt(point.x, point.y);
        if (hotelFragment != null){
            hotelFragment.changeMapCenter(this.filterBean);
        }
    }

    /**
     * Setting isClickMap makes onResume reload the position after the map screen closes. Before
     * the fragment exists, this only sets the flag.
     */
    public void clickMapButton(){
        isClickMap = true;
        if (hotelFragment != null) {
            hotelFragment.jump2Map();
        }

    }

    /**
     * Shows both counts as plain numbers in the bar and keeps filterBean's counts in step with
     * them.
     */
    public void flushPeopleCount(int adultCount, int childCount){
        filterBean.setAdultCount(adultCount);
        filterBean.setChildCount(childCount);
        if (childCount > 1){
            childTv.setText(childCount+"");
        }else {
            childTv.setText(childCount+"");
        }
        if (adultCount > 1){
            adultTv.setText(adultCount+"");
        }else {
            adultTv.setText(adultCount+"");
        }
    }

    /**
     * Stores the millisecond times in filterBean, then shows them through
     * DateUtils.getHotelFilterStr.
     */
    public void flushCheckDate(long checkInTime,long checkOutTime){
        filterBean.setCheckIn(checkInTime);
        filterBean.setCheckOut(checkOutTime);
        checkInTv.setText(DateUtils.getHotelFilterStr(filterBean.getCheckIn()));
        checkOutTv.setText(DateUtils.getHotelFilterStr(filterBean.getCheckOut()));
    }

    /**
     * Passes the condition to the fragment. Before addFragment has run, this does nothing.
     */
    public void filterData(FilterConditionBean condition) {
        if (hotelFragment != null) {
            hotelFragment.filterData(condition);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (typedArray != null) {
            typedArray.recycle();
        }

    }

    @Override
    public void onSetMapCenterName(final Map<String, String> data) {
        if (data != null) {
            cityText.setText(data.get("cityValue"));
            nearbyTitleTv.setText(data.get("nearbyTitle"));
        }
    }

    /**
     * Null until the first sort tap. setSort uses this to know whether the entry text views exist.
     */
    PopupWindow sortPopWindow;

    public void sortPopWindow(){

        sortPopWindow = new PopupWindow(HotelListActivity.this);
        View view = LayoutInflater.from(HotelListActivity.this).inflate(com.synoria.worldlist.R.layout.sort_dialog_layout, null);
        // The popup is anchored at the bottom left, raised by 50dp. At density 2 that is 100 px.
        bottom = Tools.dip2px(HotelListActivity.this, 50);
        sortPopWindow.setWidth(Tools.dip2px(HotelListActivity.this, 160));
        // In landscape the height fills the screen minus that offset and titleHeight. For example,
        // a 1080 px screen at density 3 gives 1080 - 150 - 60 = 870. In portrait it wraps its
        // content.
        if(Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation){
            sortPopWindow.setHeight(Tools.getScreenHeight(HotelListActivity.this) -bottom - getTitleHeight());
        }else {
            sortPopWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // Focusable and outside-touchable with a background drawable, so a tap outside dismisses
        // the popup.
        sortPopWindow.setFocusable(true);
        sortPopWindow.setTouchable(true);
        sortPopWindow.setBackgroundDrawable(HotelListActivity.this.getResources().getDrawable(R.drawable.bg_transparent_pic));
        sortPopWindow.setOutsideTouchable(true);
        sortPopWindow.setContentView(view);
        sortPopWindow.showAtLocation(sortBtn, Gravity.BOTTOM | Gravity.LEFT, 0,bottom);
        Tools.setHalfTransparentIsShow(halfTransparentView, true);
        // Removes the dim overlay on every dismiss, matching each show.
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Tools.setHalfTransparentIsShow(halfTransparentView, false);
            }
        });
        // Each entry's tag is its sort position, 0 to 7. sortListener passes it to setSort, and
        // getTextViewByPosition maps it back to a label.
        View llStar = view.findViewById(com.synoria.worldlist.R.id.ll_star);
        llStar.setOnClickListener(sortListener);
        llStar.setTag(6);
        View llPop = view.findViewById(com.synoria.worldlist.R.id.ll_popular);
        llPop.setOnClickListener(sortListener);
        llPop.setTag(0);
        View llCoupon = view.findViewById(com.synoria.worldlist.R.id.ll_coupon);
        llCoupon.setTag(3);
        llCoupon.setOnClickListener(sortListener);
        priceLowToHighLayout = view.findViewById(com.synoria.worldlist.R.id.ll_price_high);
        priceLowToHighLayout.setOnClickListener(sortListener);
        priceLowToHighLayout.setTag(4);
        priceHighToLowLayout = view.findViewById(com.synoria.worldlist.R.id.ll_price_low);
        priceHighToLowLayout.setOnClickListener(sortListener);
        priceHighToLowLayout.setTag(5);
        View llNearBy = view.findViewById(com.synoria.worldlist.R.id.ll_nearby);
        llNearBy.setOnClickListener(sortListener);
        llNearBy.setTag(2);
        View llRank = view.findViewById(com.synoria.worldlist.R.id.ll_rank);
        llRank.setOnClickListener(sortListener);
        llRank.setTag(1);
        View llName = view.findViewById(com.synoria.worldlist.R.id.ll_name);
        llName.setOnClickListener(sortListener);
        llName.setTag(7);
        // The name entry keeps tag 7 but is hidden, so it cannot be picked from this popup.
        llName.setVisibility(View.GONE);
        popTv=(TextView)view.findViewById(com.synoria.worldlist.R.id.popTv);
        nearbyTv=(TextView)view.findViewById(com.synoria.worldlist.R.id.nearbyTv);
        discountTv=(TextView)view.findViewById(com.synoria.worldlist.R.id.discountTv);
        priceLowToHighTv =(TextView)view.findViewById(com.synoria.worldlist.R.id.priceHighTv);
        priceHighToLowTv =(TextView)view.findViewById(com.synoria.worldlist.R.id.priceLowTv);
        starTv=(TextView)view.findViewById(com.synoria.worldlist.R.id.starTv);
        rankTv=(TextView)view.findViewById(com.synoria.worldlist.R.id.rankTv);
        nameTv=(TextView)view.findViewById(com.synoria.worldlist.R.id.nameTv);
        // The labels are new on each build, so the current position is highlighted here. With the
        // default of 3, that is discountTv.
        TextView textView = getTextViewByPosition(preSortPosition);
        if (textView != null) {
            textView.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color, Color.BLACK));
        }
    }
    public int getTitleHeight(){
        return titleHeight;
    }
    /**
     * Selecting the current position again does nothing. Otherwise the fragment re-sorts. Before
     * the popup exists, only the position is recorded, and sortPopWindow highlights it later.
     */
    public void setSort(int position){
        if (preSortPosition == position){
            return;
        }
        if (hotelFragment != null) {
            hotelFragment.sort(position);
        }
        if (sortPopWindow == null){
            preSortPosition = position;
            return;
        }
        // Position must be 0 to 7; any other value gives no text view. Color primary_text_color
        // marks unselected entries and highlight_color marks the selected one.
        TextView preTextView = getTextViewByPosition(preSortPosition);
        preTextView.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
        preSortPosition = position;
        // Going from 3 to 4, for example, turns discountTv back to the primary colour and
        // highlights priceLowToHighTv.
        TextView nextTextView = getTextViewByPosition(preSortPosition);
        nextTextView.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color, Color.BLACK));
    }
    /**
     * Starts at 3, the discount entry.
     */
    public int preSortPosition = 3;
    /**
     * Returns null for any other value, and for every value before sortPopWindow has filled these
     * fields.
     */
    private TextView getTextViewByPosition(int preSortPosition2) {
        switch (preSortPosition2) {
            case 0:
                return popTv;
            case 1:
                return rankTv;
            case 2:
                return nearbyTv;
            case 3:
                return discountTv;
            case 4:
                return priceLowToHighTv;
            case 5:
                return priceHighToLowTv;
            case 6:
                return starTv;
            case 7:
                return nameTv;
        }
        return null;
    }
    /**
     * The tag is cast and unboxed to int. Any exception from that or from setSort is swallowed so
     * the popup is still dismissed.
     */
    private View.OnClickListener sortListener  = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            try {
                int position = (int) v.getTag();
                setSort(position);

            } catch (Exception e) {

            }
            sortPopWindow.dismiss();
        }

    };

    /**
     * The flag picks the first partner image and type 5 when true, and the second image and type 6
     * when false. RELEASE_VERSION selects between two images for the first partner.
     */
    public void showFloatButton(boolean bExpedia){
        alertWinImg = (ImageButton) this.findViewById(com.synoria.worldlist.R.id.alert_window_imagebtn);
        alertWinImg.setVisibility(View.VISIBLE);
        if(VersionDef.RELEASE_VERSION){
            alertWinImg.setBackgroundResource(bExpedia?com.synoria.worldlist.R.drawable.partner_expedia:com.synoria.worldlist.R.drawable.partner_viator);
        }else {
            alertWinImg.setBackgroundResource(bExpedia?com.synoria.worldlist.R.drawable.partner_expedia_debug:com.synoria.worldlist.R.drawable.partner_viator);
        }
        // Drags the button with view.layout. It returns false so the standard click handling still
        // runs after ACTION_UP.
        alertWinImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //记录按下时的触摸坐标
                        lastX = (int) motionEvent.getRawX();
                        lastY = (int) motionEvent.getRawY();
                        downX = lastX;
                        downY = lastY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The offsets are measured from the previous move event, not from the
                        // press, and are applied to the current edges.
                        int dx = (int) motionEvent.getRawX() - lastX;
                        int dy = (int) motionEvent.getRawY() - lastY;
                        //根据偏移位移更新layout方法改变按钮的位置
                        int left = view.getLeft() + dx;//按钮左边的新位置
                        int top = view.getTop() + dy;  //按钮上边的新位置
                        int right = view.getRight() + dx;//按钮右边的新位置
                        int bottom = view.getBottom() + dy;//按钮下边的新位置
                        //对left，top，right，bottom进行边缘出界判断
                        //如果小于左边和上边的界限值，将边缘值赋为0
                        if (left < 0) {
                            left = 0;
                            right = left + view.getWidth();
                        }
                        //如果大于右边和下边的界限值，将边缘值赋为屏幕宽高
                        if (right > screenWidth) {
                            right = screenWidth;
                            left = right - view.getWidth();
                        }
                        if (top < 0) {
                            top = 0;
                            bottom = top + view.getHeight();
                        }
                        if (bottom > screenHeight) {
                            bottom = screenHeight;
                            top = bottom - view.getHeight();
                        }
                        //更新按钮位置
                        view.layout(left, top, right, bottom);
                        lastX = (int) motionEvent.getRawX();
                        lastY = (int) motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The gesture counts as a tap when it moves at most 5 px on both axes. A
                        // press at (100,200) released at (103,198) is a tap.
                        if (Math.abs((int) (motionEvent.getRawX() - downX))<=5 && Math.abs((int) (motionEvent.getRawY() - downY)) <= 5){
                            clickormove=true;
                        }else {
                            clickormove=false;
                        }
                        // Stores the final position as margins on fresh 60dp layout params,
                        // because a later layout pass would otherwise put the button back where
                        // view.layout moved it from.
                        alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(HotelListActivity.this, 60), Tools.dip2px(HotelListActivity.this, 60));
                        alertImgBtnParams.leftMargin = view.getLeft();
                        alertImgBtnParams.topMargin = view.getTop();
                        Debuglog.i("buttonmargin","onTounch leftMargin="+view.getLeft()+",topMargin="+view.getTop());
                        alertImgBtnParams.setMargins(view.getLeft(), view.getTop(), 0, 0);
                        view.setLayoutParams(alertImgBtnParams);
                        break;
                }
                return false;
            }
        });

        alertWinImg.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v){
                // ACTION_UP sets clickormove before the click fires, so a drag ends without
                // opening the agreement screen.
                if (!clickormove){
                    return;
                }
                Intent showExpedia = new Intent(HotelListActivity.this,UserAgreementActivity.class);
                showExpedia.putExtra("type", bExpedia?5:6);
                HotelListActivity.this.startActivity(showExpedia);
            }
        });
    }
}
