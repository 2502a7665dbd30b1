/*
 * Shows a tabbed list of trip-sharing posts for one of three page types (youth, family, event),
 * taken from the launching intent, with one TripSharFragment per tab. onCreate reads the intent,
 * builds the views and registers with EventBus. The first initFilterCondition call builds a
 * FilterConditionBean from the stored per-city record, and only that first call creates the tabs;
 * each tab gets the bean and its own sharType through its arguments. Later EventBus posts for
 * filter, guest and date changes update the shared filterBean; guest and date changes also store
 * it with FilterOperDb. Clicks open publish screens chosen by the current tab position, a sort
 * popup that re-sorts every tab, a search screen, and a local-name toggle whose native call is
 * posted to CommonApplication.zorroHandler and whose result comes back through mHandler.
 */
package com.synoria.tripsharing;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.SearchResultClickEvent;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.db.FilterOperDb;
import com.synoria.map.HotelFilterActivity;
import com.synoria.map.OrderFragmentActivity;
import com.synoria.map.RecomendSearchActivity;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.fragments.HotelFragment;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.tripsharing.fragment.TripSharFragment;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Fields such as sortBtn, filterBtn, sendrelease, searchIcon, alertWinImg and halfTransparentView,
 * and methods such as setFragmentTabs, setOffscreenPageLimit and showCommonTitle, are not declared
 * here and come from SearchBaseSlideFragmentActivity.
 */
public class TripSharListActivity extends SearchBaseSlideFragmentActivity{
    private View btnMap,filterLayout;
	private ImageView localImg ;
	private PopupWindow sortPopWindow,publishPopWindow;
    /**
     * Comes from the "currencyCode" extra and is -1 when the extra is absent.
     */
    private int sendHotelCurrencyCode;
	private TextView nearbyTv,checkInTv,likeTv,viewTv;
    private TextView popularTv,rankTv,hotelNearbyTv,couponTv,priceLowTv,priceHighTv,startTv,nameTv,recentTv;
    /**
     * Theme attributes from ThemeChangeLogic, used for the highlight and primary text colours in
     * the sort popup. It is recycled in onDestroy, so it must not be read after that.
     */
    private TypedArray typedArray;
    
    private LinearLayout layoutRelease;
    private ImageView moreBtn;
    /**
     * Index of the tab selected when the tabs are built. It is -1 only until getIntentData
     * replaces it with the "currentItem" extra, which defaults to 0.
     */
    private int currentItem=-1;
    
    /**
     * The youth and family pages fill tripSharFragment, 1, 7, 2 and 3, in that tab order. The
     * event page fills 4 through 13 in tab order. setTripShareSort re-sorts through these fields,
     * not through mFragmentList.
     */
    private TripSharFragment tripSharFragment, tripSharFragment1, tripSharFragment2,
                             tripSharFragment3, tripSharFragment4, tripSharFragment5,
                             tripSharFragment6, tripSharFragment7, tripSharFragment8,
                             tripSharFragment9, tripSharFragment10, tripSharFragment11,
							tripSharFragment12,tripSharFragment13;
    /**
     * Every call on this fragment in this class sits behind a null check.
     */
    private HotelFragment sleepFragment;
    
    /**
     * Built once by fillNewTab, in the same order as the tabs. Every element is a
     * TripSharFragment, which the cast in onEventMainThread relies on.
     */
    private List<Fragment> mFragmentList;
    /**
     * Taken from the "key" extra, default true. infoBarItem is read only when this is false.
     */
    private boolean isFromTourService;
    private InfoBarItem infoBarItem;
    /**
     * Request code passed to startActivityForResult when the filter screen is opened.
     */
    public final int REQUEST_TRIP_CODE=1002;
	/**
	 * Written by the Runnable that onResume posts to zorroHandler. It is read in mHandler's
	 * LOCAL_IMG branch, which runs only after that Runnable has sent the message.
	 */
	private boolean isShowLocalButton;
    /**
     * Vertical offset in pixels (95 dp) at which the publish popup is shown.
     */
    private int top;
    /**
     * Zero-based position of the selected tab, kept up to date by onPageSelected and 0 before any
     * page change. onClick maps it to a publish type and to a map target.
     */
    private int currentPos;
    /**
     * Publish screen code chosen in onClick. Because it is a field, a tab position with no mapping
     * reuses the previous value. The initial 0 matches no case.
     */
    private int type;
    /**
     * Pixel offset (50 dp) from the bottom edge where the sort popup is shown. It is also
     * subtracted from the popup height in landscape.
     */
    private int bottom;
    /**
     * The filter-layout click opens HotelFilterActivity only while this is false. initView sets it
     * to true, and no code in this class sets it to false.
     */
    private boolean isJmup;
    private FilterConditionBean defautFilterBean;
	
	/**
	 * Filter state shared by the handlers below. It is null until the first initFilterCondition
	 * call. filterChanged, changePeopleEvent, changeDateEvent and changeMapCenterFlush all
	 * dereference it without a check.
	 */
	private FilterConditionBean filterBean;
    /**
     * One of the PAGETYPE values, from the "pagetype" extra with youth as the default. It selects
     * the title, the tabs and the publish mapping. Any other value gets the event title and no
     * tabs.
     */
    private int nPageType;
    /**
     * Passed to setOffscreenPageLimit in onCreate. 14 is more than the ten tabs of the event page,
     * which is the largest set built here.
     */
    private int offscreenPageLimit = 14;

	/**
	 * Lets fillNewTab run only on the first initFilterCondition call, so the tabs are not rebuilt
	 * when the city filter is read again.
	 */
	private boolean isFillTab=false;
    private boolean isSendHotelListJump=false;

    /**
     * These page type codes travel in the "pagetype" extra, in every fragment's "nPageType"
     * argument and in every publish intent.
     */
    public static int PAGETYPE_YOUTH = 1;
    public static int PAGETYPE_FAMILY = 2;
    public static int PAGETYPE_EVENT = 3;


    /**
     * Only the page type goes into the intent, so getIntentData falls back to its defaults: "key"
     * true, sort position 3, currency code -1 and current tab 0.
     */
    public static void actionStart(Context context,int nPageType)
    {
        Intent intent=new Intent(context, TripSharListActivity.class);
        intent.putExtra("pagetype",nPageType);
        context.startActivity(intent);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registration is paired with unregister in onDestroy. The subscribers below can receive
        // events from this point, even before filterBean is set.
        EventBus.getDefault().register(this);
        typedArray=ThemeChangeLogic.getViewTyped(this);
        getIntentData();
		findViewById(com.synoria.worldlist.R.id.common_top).setVisibility(View.VISIBLE);
        findViewById(com.synoria.worldlist.R.id.common_top_two).setVisibility(View.GONE);
		initView();
        bottomView.setVisibility(View.VISIBLE);
        setOffscreenPageLimit(offscreenPageLimit);
        setMapCenter(false);

	}

    /**
     * Rebuilds the filter for cityId. When needFlush is true it then re-centres on the current map
     * position through changeMapCenterFlush, which relies on the filterBean that was just set.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void initFilterCondtion(int cityId, boolean needFlush)
    {
        initFilterCondition(cityId);
        if(needFlush)
            changeMapCenterFlush();
    }
    @Subscribe
    public void onEventMainThread(SearchResultClickEvent event){
        if(event != null){
            Tools.SetCurrentPackageId(CTopWnd.GetMapCenterPackageId());
            setMapCenter(true);
            if(mFragmentList != null){
                for(Fragment f : mFragmentList){
                    TripSharFragment baseFragment = (TripSharFragment) f;
                    baseFragment.flushData();
                }
            }

        }
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void initFilterCondition(int cityId)
    {
        FilterConditionBean filterBean=new FilterConditionBean();
        DBFilterBean testbean = FilterOperDb.getInstance().getRecord(cityId, 2);
		// With no stored record, a default is built and inserted so the next call finds it.
		// Example: called at clock time T on day D, it gives check-in at T on day D+1 and
		// check-out at T on day D+2, two adults and a max coupon of 30.
		if(testbean==null){
			testbean=new DBFilterBean();

			Date date = new Date();
	        Calendar c = new GregorianCalendar();
	        c.setTime(date);
	        c.add(Calendar.DAY_OF_MONTH, 1);
			testbean.setCheckIn(c.getTime().getTime());
	        c.add(Calendar.DAY_OF_MONTH, 1);
			testbean.setCheckOut(c.getTime().getTime());
			testbean.setAdultCount(2);
			testbean.setMaxCoupon(30);
			testbean.setCityId(cityId);
			testbean.setType(2);

			FilterOperDb.getInstance().insert(testbean);
		}
        // The max price depends on the currency setting: 0 gives 2000, and 1, 2 or 3 give 300. Any
        // other value leaves the bean's own default price untouched.
        switch (SettingUtil.getInstance().getCurrency())
        {
            case 0:
                filterBean.setMaxPrice(2000);
                break;
            case 1:
            case 2:
            case 3:
                filterBean.setMaxPrice(300);
                break;
        }
		filterBean.setDbFilterBean(testbean);
        filterBean.setCityId(cityId);

        this.filterBean=filterBean;
		this.filterBean.setSearchDistance(filterBean.getSearchDistance());
       
        // The current map position is stored in the bean; the search branch of onClick later
        // passes it on as "point".
        MPoint point=CTopWnd.GetPosition();
        this.filterBean.setmPoint(point);

		// Only the first call builds tabs. Each fragment keeps the bean from that call in its
		// arguments, while later calls replace only the activity's filterBean.
		if(!isFillTab)
		{
			isFillTab = true;
			fillNewTab();
		}

    }
	/**
	 * Refers to the same view as filterLayout; both are found by R.id.filterLayout.
	 */
	private View bottomView;
	private void initView()
	{
        // Any nPageType other than youth or family gets the event title.
        if(nPageType == PAGETYPE_YOUTH)
        {
            showCommonTitle(getString(R.string.sYouthSharingTitle));
        }
        else if(nPageType == PAGETYPE_FAMILY)
        {
            showCommonTitle(getString(R.string.sFamliySharingTitle));
        }
        else
        {
            showCommonTitle(getString(R.string.sEventSharingTitle));
        }

        // The page change listener keeps currentPos in step with the selected tab.
        setPagerSlidingPageChangeListener(listener);

        filterLayout = findViewById(R.id.filterLayout);
        filterLayout.setVisibility(View.VISIBLE);
		bottomView = findViewById(R.id.filterLayout);
        // Clicks on these views reach onClick, which dispatches on the view id.
        sortBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        filterBtn.setClickable(true);
        filterBtn.setVisibility(View.GONE);
        sendrelease.setVisibility(View.VISIBLE);
        isJmup=true;
        filterLayout.setOnClickListener(this);
		searchIcon.setOnClickListener(this);

		localImg = (ImageView)findViewById(R.id.local_img);
		localImg.setOnClickListener(this);

        moreBtn=(ImageView)findViewById(R.id.publish_more_btn);
        moreBtn.setOnClickListener(this);

        btnMap = findViewById(R.id.layout_map);
        btnMap.setVisibility(View.VISIBLE);
        btnMap.setOnClickListener(this);
        // The map button is made visible and then hidden, so it ends hidden with its click
        // listener still attached.
        btnMap.setVisibility(View.GONE);

		alertWinImg = (ImageButton) findViewById(com.synoria.worldlist.R.id.alert_window_imagebtn);
        // The alert button starts hidden, and onPageSelected hides it again on every page change.
        alertWinImg.setVisibility(View.GONE);


        layoutRelease = (LinearLayout) findViewById(com.synoria.worldlist.R.id.layout_release);
        layoutRelease.setOnClickListener(this);
	}


    /**
     * Builds a new popup on each call and replaces the field. It is 160 dp wide and shown at the
     * window's top-right, 5 px in and 95 dp down. Showing it turns on the half-transparent
     * overlay. The dismiss listener turns the overlay off again, whether the popup closes through
     * an entry or an outside touch.
     */
    private void publishPopWindow() {
        publishPopWindow=new PopupWindow(this);
        View view= LayoutInflater.from(this).inflate(com.synoria.worldlist.R.layout.popupwindow_publish,null);
        publishPopWindow.setContentView(view);
        
        publishPopWindow.setWidth(Tools.dip2px(this,160));
        publishPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        publishPopWindow.setFocusable(true);
        publishPopWindow.setTouchable(true);
        publishPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent_pic));
        publishPopWindow.setOutsideTouchable(true);
        top=Tools.dip2px(this,95);
        publishPopWindow.showAtLocation(moreBtn, Gravity.TOP | Gravity.RIGHT,5,top);
        Tools.setHalfTransparentIsShow(halfTransparentView, true);
        publishPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Tools.setHalfTransparentIsShow(halfTransparentView, false);
            }
        } );
        View layoutPublishTripShare,layoutMyOrder,layoutMyBooking, llMyShare;
        layoutPublishTripShare= view.findViewById(com.synoria.worldlist.R.id.ll_publish);
        llMyShare= view.findViewById(com.synoria.worldlist.R.id.ll_my_sharing);
        layoutMyOrder= view.findViewById(com.synoria.worldlist.R.id.ll_my_order);
        layoutMyBooking= view.findViewById(com.synoria.worldlist.R.id.ll_my_booking);
        layoutPublishTripShare.setOnClickListener(publishListener);
        llMyShare.setOnClickListener(publishListener);
        layoutMyOrder.setOnClickListener(publishListener);
        layoutMyBooking.setOnClickListener(publishListener);

    }
    /**
     * The popup is dismissed before anything else, so the overlay clears even when the login check
     * stops the click. The publish entry only runs the login check and opens nothing. The other
     * three entries open their screens only when isLoginSuccess returns true.
     */
    private View.OnClickListener publishListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            publishPopWindow.dismiss();
            int id = v.getId();
            if (id == com.synoria.worldlist.R.id.ll_publish)
            {
                UserLogic.isLoginSuccess(CommonApplication.mContext,null);
            }
            else if (id == com.synoria.worldlist.R.id.ll_my_sharing)
            {
                if(!UserLogic.isLoginSuccess(CommonApplication.mContext,null))
                    return;
                Intent intent = new Intent(TripSharListActivity.this, PublishMysharingsActivity.class);
                startActivity(intent);
            }
            else if (id == com.synoria.worldlist.R.id.ll_my_order)
            {
                if(!UserLogic.isLoginSuccess(CommonApplication.mContext,null))
                    return;
                Intent intent1 = new Intent(TripSharListActivity.this, PublishMyOdersActivity.class);
                startActivity(intent1);
            }
            else if (id == com.synoria.worldlist.R.id.ll_my_booking)
            {
                if(!UserLogic.isLoginSuccess(CommonApplication.mContext,null))
                    return;
                Intent intent2 = new Intent(TripSharListActivity.this, OrderFragmentActivity.class);
                startActivity(intent2);
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.M)
	private void fillNewTab() {
        mFragmentList = new ArrayList<>();

        if(this.nPageType == this.PAGETYPE_YOUTH)
        {
            Bundle fragmentBundle = new Bundle();
            fragmentBundle.putSerializable("filterBean", this.filterBean);
            fragmentBundle.putInt("nPageType", this.PAGETYPE_YOUTH);
            fragmentBundle.putInt("sharType", 1);

            tripSharFragment = new TripSharFragment();
            tripSharFragment.setArguments(fragmentBundle);
            mFragmentList.add(tripSharFragment);

            Bundle fragmentBundle1 = new Bundle();
            fragmentBundle1.putSerializable("filterBean", this.filterBean);
            fragmentBundle1.putInt("nPageType", this.PAGETYPE_YOUTH);
            fragmentBundle1.putInt("sharType", 3);

            tripSharFragment1 = new TripSharFragment();
            tripSharFragment1.setArguments(fragmentBundle1);
            mFragmentList.add(tripSharFragment1);

            // The youth third tab is held in tripSharFragment7, so tab order and field numbers
            // differ. Tab 3 is tripSharFragment7, tab 4 is tripSharFragment2 and tab 5 is
            // tripSharFragment3.
            Bundle fragmentBundle7 = new Bundle();
            fragmentBundle7.putSerializable("filterBean", this.filterBean);
            fragmentBundle7.putInt("sharType", 15);
            fragmentBundle7.putInt("nPageType", this.PAGETYPE_YOUTH);

            tripSharFragment7 = new TripSharFragment();
            tripSharFragment7.setArguments(fragmentBundle7);
            mFragmentList.add(tripSharFragment7);

            Bundle fragmentBundle2 = new Bundle();
            fragmentBundle2.putSerializable("filterBean", this.filterBean);
            fragmentBundle2.putInt("sharType", 2);
            fragmentBundle2.putInt("nPageType", this.PAGETYPE_YOUTH);

            tripSharFragment2 = new TripSharFragment();
            tripSharFragment2.setArguments(fragmentBundle2);
            mFragmentList.add(tripSharFragment2);

            Bundle fragmentBundle3 = new Bundle();
            fragmentBundle3.putSerializable("filterBean", this.filterBean);
            fragmentBundle3.putInt("sharType", 4);
            fragmentBundle3.putInt("nPageType", this.PAGETYPE_YOUTH);
            tripSharFragment3 = new TripSharFragment();
            tripSharFragment3.setArguments(fragmentBundle3);
            mFragmentList.add(tripSharFragment3);
        }

        if(this.nPageType == this.PAGETYPE_FAMILY)
        {
           Bundle fragmentBundle = new Bundle();
           fragmentBundle.putSerializable("filterBean", this.filterBean);
           fragmentBundle.putInt("sharType", 101);
           fragmentBundle.putInt("nPageType",this. PAGETYPE_FAMILY);

           tripSharFragment = new TripSharFragment();
           tripSharFragment.setArguments(fragmentBundle);
           mFragmentList.add(tripSharFragment);

           Bundle fragmentBundle1 = new Bundle();
           fragmentBundle1.putSerializable("filterBean", this.filterBean);
           fragmentBundle1.putInt("sharType", 103);
           fragmentBundle1.putInt("nPageType", this.PAGETYPE_FAMILY);

           tripSharFragment1 = new TripSharFragment();
           tripSharFragment1.setArguments(fragmentBundle1);
           mFragmentList.add(tripSharFragment1);

           Bundle bundle3 = new Bundle();
           bundle3.putInt("nPageType", this.PAGETYPE_FAMILY);
           bundle3.putSerializable("filterBean", this.filterBean);
           bundle3.putInt("sharType", 115);

           // The family page also keeps its third tab, sharType 115, in tripSharFragment7.
           tripSharFragment7 = new TripSharFragment();
           tripSharFragment7.setArguments(bundle3);
           mFragmentList.add(tripSharFragment7);

           Bundle fragmentBundle2 = new Bundle();
           fragmentBundle2.putSerializable("filterBean", this.filterBean);
           fragmentBundle2.putInt("sharType", 102);
           fragmentBundle2.putInt("nPageType", this.PAGETYPE_FAMILY);

           tripSharFragment2 = new TripSharFragment();
           tripSharFragment2.setArguments(fragmentBundle2);
           mFragmentList.add(tripSharFragment2);

           Bundle fragmentBundle3 = new Bundle();
           fragmentBundle3.putSerializable("filterBean", this.filterBean);
           fragmentBundle3.putInt("sharType", 104);
           fragmentBundle3.putInt("nPageType", this.PAGETYPE_FAMILY);
           tripSharFragment3 = new TripSharFragment();
           tripSharFragment3.setArguments(fragmentBundle3);
           mFragmentList.add(tripSharFragment3);

        }

        if(this.nPageType == this.PAGETYPE_EVENT)
        {

            Bundle fragmentBundle = new Bundle();
            fragmentBundle.putSerializable("filterBean", this.filterBean);
            fragmentBundle.putInt("sharType", 5);
            fragmentBundle.putInt("nPageType", this.PAGETYPE_EVENT);

            tripSharFragment4 = new TripSharFragment();
            tripSharFragment4.setArguments(fragmentBundle);
            mFragmentList.add(tripSharFragment4);

            Bundle fragmentBundle2 = new Bundle();
            fragmentBundle2.putSerializable("filterBean", this.filterBean);
            fragmentBundle2.putInt("sharType", 6);
            fragmentBundle2.putInt("nPageType", this.PAGETYPE_EVENT);

            tripSharFragment5 = new TripSharFragment();
            tripSharFragment5.setArguments(fragmentBundle2);
            mFragmentList.add(tripSharFragment5);

            Bundle fragmentBundle3 = new Bundle();
            fragmentBundle3.putSerializable("filterBean", this.filterBean);
            fragmentBundle3.putInt("sharType", 7);
            fragmentBundle3.putInt("nPageType", this.PAGETYPE_EVENT);

            tripSharFragment6 = new TripSharFragment();
            tripSharFragment6.setArguments(fragmentBundle3);
            mFragmentList.add(tripSharFragment6);

            Bundle fragmentBundle4 = new Bundle();
            fragmentBundle4.putSerializable("filterBean", this.filterBean);
            fragmentBundle4.putInt("sharType", 8);
            fragmentBundle4.putInt("nPageType", this.PAGETYPE_EVENT);

            // On the event page, tripSharFragment7 holds the fourth tab (sharType 8). Only one
            // page type is built per activity, so this does not clash with the youth and family
            // use of the same field.
            tripSharFragment7 = new TripSharFragment();
            tripSharFragment7.setArguments(fragmentBundle4);
            mFragmentList.add(tripSharFragment7);

            Bundle fragmentBundle5 = new Bundle();
            fragmentBundle5.putSerializable("filterBean", this.filterBean);
            fragmentBundle5.putInt("sharType", 9);
            fragmentBundle5.putInt("nPageType", this.PAGETYPE_EVENT);

            tripSharFragment8 = new TripSharFragment();
            tripSharFragment8.setArguments(fragmentBundle5);
            mFragmentList.add(tripSharFragment8);

            Bundle fragmentBundle6 = new Bundle();
            fragmentBundle6.putSerializable("filterBean", this.filterBean);
            fragmentBundle6.putInt("sharType", 10);
            fragmentBundle6.putInt("nPageType", this.PAGETYPE_EVENT);

            tripSharFragment9 = new TripSharFragment();
            tripSharFragment9.setArguments(fragmentBundle6);
            mFragmentList.add(tripSharFragment9);

            Bundle fragmentBundle7 = new Bundle();
            fragmentBundle7.putSerializable("filterBean", this.filterBean);
            fragmentBundle7.putInt("sharType", 11);
            fragmentBundle7.putInt("nPageType", this.PAGETYPE_EVENT);

            tripSharFragment10 = new TripSharFragment();
            tripSharFragment10.setArguments(fragmentBundle7);
            mFragmentList.add(tripSharFragment10);

            Bundle fragmentBundle8 = new Bundle();
            fragmentBundle8.putSerializable("filterBean", this.filterBean);
            fragmentBundle8.putInt("sharType", 12);
            fragmentBundle8.putInt("nPageType", this.PAGETYPE_EVENT);

            tripSharFragment11 = new TripSharFragment();
            tripSharFragment11.setArguments(fragmentBundle8);
            mFragmentList.add(tripSharFragment11);

            Bundle fragmentBundle9 = new Bundle();
            fragmentBundle9.putSerializable("filterBean", this.filterBean);
            fragmentBundle9.putInt("sharType", 13);
            fragmentBundle9.putInt("nPageType", this.PAGETYPE_EVENT);

			tripSharFragment12 = new TripSharFragment();
			tripSharFragment12.setArguments(fragmentBundle9);
			mFragmentList.add(tripSharFragment12);

			Bundle fragmentBundle10 = new Bundle();
			fragmentBundle10.putSerializable("filterBean", this.filterBean);
			fragmentBundle10.putInt("sharType", 14);
			fragmentBundle10.putInt("nPageType", this.PAGETYPE_EVENT);

			tripSharFragment13 = new TripSharFragment();
			tripSharFragment13.setArguments(fragmentBundle10);
			mFragmentList.add(tripSharFragment13);
        }

      // Icons and titles are given one per fragment, in the same order as mFragmentList. That is
      // five entries here, matching sharTypes 1, 3, 15, 2, 4. currentItem picks the tab that
      // starts selected.
      if(this.nPageType == this.PAGETYPE_YOUTH)
      {
          setFragmentTabs(mFragmentList, new int[]{
					  com.synoria.worldlist.R.drawable.trip_sharing_selector_hotel,
					  com.synoria.worldlist.R.drawable.trip_sharing_selector_aprtment,
                      com.synoria.worldlist.R.drawable.trip_sharing_trip_shring,
					  com.synoria.worldlist.R.drawable.trip_sharing_selector_resort,
					  com.synoria.worldlist.R.drawable.trip_sharing_selector_camping},


                  new int[]{R.string.sHotelSharing, R.string.sApartmentSharing,R.string.sTripSharing,  R.string.sResortSharing, R.string.sCampingSharing}, null,currentItem);
      }

        if(this.nPageType == this.PAGETYPE_FAMILY)
        {
            setFragmentTabs(mFragmentList, new int[]{


                    com.synoria.worldlist.R.drawable.trip_sharing_selector_hotel,
					com.synoria.worldlist.R.drawable.trip_sharing_selector_aprtment,
                    com.synoria.worldlist.R.drawable.trip_sharing_trip_shring,
					com.synoria.worldlist.R.drawable.trip_sharing_selector_resort,
					com.synoria.worldlist.R.drawable.trip_sharing_selector_camping},

                    new int[]{ R.string.sHotelSharing,R.string.sApartmentSharing, R.string.sTripSharing,R.string.sResortSharing, R.string.sCampingSharing }, null,currentItem);
        }

        // Ten icons and ten titles, one per event fragment, in the order of sharTypes 5 to 14.
        if(this.nPageType == this.PAGETYPE_EVENT)
        {
            setFragmentTabs(mFragmentList, new int[]{
					com.synoria.worldlist.R.drawable.trip_sharing_selector_taxi_car_driver,
					com.synoria.worldlist.R.drawable.trip_sharing_selector_car_pooling,
					com.synoria.worldlist.R.drawable.trip_sharing_selector_car_rental,

                    com.synoria.worldlist.R.drawable.trip_sharing_selector_visit_tour,
                    com.synoria.worldlist.R.drawable.trip_sharing_selector_tour_guide,
                    com.synoria.worldlist.R.drawable.trip_sharing_selector_shop_tour,

                    com.synoria.worldlist.R.drawable.trip_sharing_selector_restaurant,
                    com.synoria.worldlist.R.drawable.trip_sharing_selector_bar,
                    com.synoria.worldlist.R.drawable.trip_sharing_selector_club,
					com.synoria.worldlist.R.drawable.trip_sharing_selector_sport},

                    new int[]{R.string.sTaxiCarDriverSharing, R.string.sCarPoolingSharing,R.string.sCarRentalSharing,
							  R.string.sVisitTourSharing, R.string.sTourGuideSharing, R.string.sShopTourSharing,
                            R.string.sRestaurantSharing,	R.string.sBarSharing, R.string.sClubSharing, R.string.sSportSharing,}, null,currentItem);
        }

	}
	
	/**
	 * Reads all launch extras, with a default for each one that is absent. hotelSortPosition is
	 * overwritten here from "sortType", which defaults to 3.
	 */
	private void getIntentData(){
		Intent intent=getIntent();
		isFromTourService=intent.getBooleanExtra("key", true);
		if(!isFromTourService){
			infoBarItem=(InfoBarItem)intent.getSerializableExtra("infoitem");
		}
        hotelSortPosition=intent.getIntExtra("sortType", 3);
        sendHotelCurrencyCode=intent.getIntExtra("currencyCode", -1);
        isSendHotelListJump=intent.getBooleanExtra("isSendHotelList", false);
		currentItem =intent.getIntExtra("currentItem",0);
        nPageType=intent.getIntExtra("pagetype",PAGETYPE_YOUTH);

	}

	@Override
	public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // After the login check, currentPos is mapped to a publish type, and that type picks the
        // publish activity. Example: on the event page with the fourth tab selected, currentPos is
        // 3, so 3+1 == 4 gives type 8 and PublishVisitTourSharingActivity opens.
        if (id == com.synoria.worldlist.R.id.layout_release)
        {
                if(!UserLogic.isLoginSuccess(CommonApplication.mContext,null))
                    return;

                // Event page: tab positions 0 to 9 give types 5 to 14, that is type = currentPos +
                // 5. These are the same numbers as the tabs' sharTypes.
                if(this.nPageType == this.PAGETYPE_EVENT)
                {

                    if(currentPos+1 == 1)
                    {
                        type = 5;
                    }
                    else if(currentPos+1 ==2)
                    {
                        type = 6;
                    }
                    else if(currentPos+1 ==3)
                    {
                        type = 7;
                    }
                    else if(currentPos+1 ==4)
                    {
                        type = 8;
                    }
                    else if(currentPos+1 ==5)
                    {
                        type = 9;
                    }
                    else if(currentPos+1 == 6)
                    {
                        type = 10;
                    }
                    else if(currentPos+1 ==7)
                    {
                        type = 11;
                    }
                    else if(currentPos+1 ==8)
                    {
                        type = 12;
                    }
                    else if(currentPos+1 ==9)
                    {
                        type = 13;
                    }
                    else if(currentPos+1 ==10)
					{
						type = 14;
					}
                }

                // Family and youth use the same mapping: positions 0 to 4 give types 1, 3, 8, 2,
                // 4. In tab order that opens PublishHotelSharingActivity,
                // PublishApartmentSharingActivity, PublishVisitTourSharingActivity,
                // PublishResortSharingActivity and PublishCampingSharingActivity.
                if(this.nPageType == this.PAGETYPE_FAMILY)
                {

                    if(currentPos+1 == 1)
                    {
                        type = 1;
                    }
                    else if(currentPos+1 ==2)
                    {
                        type = 3;
                    }
                    else if(currentPos+1 ==3)
                    {
                        type = 8;
                    }
                    else if(currentPos+1 ==4)
                    {
                        type = 2;
                    }
                    else if(currentPos+1 ==5)
                    {
                        type = 4;
                    }
                }
                if(this.nPageType == this.PAGETYPE_YOUTH)
                {

                    if(currentPos+1 == 1)
                    {
                        type = 1;
                    }
                    else if(currentPos+1 ==2)
                    {
                        type = 3;
                    }
                    else if(currentPos+1 ==3)
                    {
                        type = 8;
                    }
                    else if(currentPos+1 ==4)
                    {
                        type = 2;
                    }
                    else if(currentPos+1 ==5)
                    {
                        type = 4;
                    }
                }

                // Each case opens one publish activity, with "isModify" set to "no" and the
                // current page type. A type outside 1 to 14, including the initial 0, opens
                // nothing.
                switch (type) {
                    case 1:
                        Intent intent = new Intent(CommonApplication.mContext,PublishHotelSharingActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("isModify", "no");
                        bundle.putInt("nPageType",nPageType);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;

                    case 2:
                        Intent intent1 = new Intent(CommonApplication.mContext,PublishResortSharingActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("isModify", "no");
                        bundle1.putInt("nPageType",nPageType);
                        intent1.putExtras(bundle1);
                        startActivity(intent1);
                        break;

                    case 3:
                        Intent intent2 = new Intent(CommonApplication.mContext,PublishApartmentSharingActivity.class);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("isModify", "no");
                        bundle2.putInt("nPageType",nPageType);
                        intent2.putExtras(bundle2);
                        startActivity(intent2);
                        break;

                    case 4:
                        Intent intent3 = new Intent(CommonApplication.mContext,PublishCampingSharingActivity.class);
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("isModify", "no");
                        bundle3.putInt("nPageType",nPageType);
                        intent3.putExtras(bundle3);
                        startActivity(intent3);
                        break;



                    case 5:
                        Intent intent5 = new Intent(CommonApplication.mContext,PublishTaxiCarDriverSharingActivity.class);
                        Bundle bundle5 = new Bundle();
                        bundle5.putString("isModify", "no");
                        bundle5.putInt("nPageType",nPageType);
                        intent5.putExtras(bundle5);
                        startActivity(intent5);
                        break;

                    case 6:
                        Intent intent6 = new Intent(CommonApplication.mContext,PublishCarPoolingSharingActivity.class);
                        Bundle bundle6 = new Bundle();
                        bundle6.putString("isModify", "no");
                        bundle6.putInt("nPageType",nPageType);
                        intent6.putExtras(bundle6);
                        startActivity(intent6);
                        break;

                    case 7:
                        Intent intent7 = new Intent(CommonApplication.mContext,PublishCarRentalSharingActivity.class);
                        Bundle bundle7 = new Bundle();
                        bundle7.putString("isModify", "no");
                        bundle7.putInt("nPageType",nPageType);
                        intent7.putExtras(bundle7);
                        startActivity(intent7);
                        break;

                    case 8:
                        Intent intent8 = new Intent(CommonApplication.mContext,PublishVisitTourSharingActivity.class);
                        Bundle bundle8 = new Bundle();
                        bundle8.putString("isModify", "no");
                        bundle8.putInt("nPageType",nPageType);
                        intent8.putExtras(bundle8);
                        startActivity(intent8);
                        break;

                    case 9:
                        Intent intent9 = new Intent(CommonApplication.mContext,PublishTourGuideSharingActivity.class);
                        Bundle bundle9 = new Bundle();
                        bundle9.putString("isModify", "no");
                        bundle9.putInt("nPageType",nPageType);
                        intent9.putExtras(bundle9);
                        startActivity(intent9);
                        break;

                    case 10:
                        Intent intent10 = new Intent(CommonApplication.mContext,PublishShopTourSharingActivity.class);
                        Bundle bundle10 = new Bundle();
                        bundle10.putString("isModify", "no");
                        bundle10.putInt("nPageType",nPageType);
                        intent10.putExtras(bundle10);
                        startActivity(intent10);
                        break;

                    case 11:
                        Intent intent11 = new Intent(CommonApplication.mContext,PublishRestaurantSharingActivity.class);
                        Bundle bundle11 = new Bundle();
                        bundle11.putString("isModify", "no");
                        bundle11.putInt("nPageType",nPageType);
                        intent11.putExtras(bundle11);
                        startActivity(intent11);
                        break;

                    case 12:
                        Intent intent12 = new Intent(CommonApplication.mContext,PublishBarSharingActivity.class);
                        Bundle bundle12 = new Bundle();
                        bundle12.putString("isModify", "no");
                        bundle12.putInt("nPageType",nPageType);
                        intent12.putExtras(bundle12);
                        startActivity(intent12);
                        break;

                    case 13:
                        Intent intent13 = new Intent(CommonApplication.mContext,PublishClubSharingActivity.class);
                        Bundle bundle13 = new Bundle();
                        bundle13.putString("isModify", "no");
                        bundle13.putInt("nPageType",nPageType);
                        intent13.putExtras(bundle13);
                        startActivity(intent13);
                        break;

					case 14:
						Intent intent14 = new Intent(CommonApplication.mContext,PublishSportSharingActivity.class);
						Bundle bundle14 = new Bundle();
						bundle14.putString("isModify", "no");
						bundle14.putInt("nPageType",nPageType);
						intent14.putExtras(bundle14);
						startActivity(intent14);
						break;
                }
        }
        else if (id == R.id.btn_back)
        {
				finish(); 
        }
        else if (id == R.id.publish_more_btn)
        {
                publishPopWindow();
        }
        else if (id == R.id.layout_filter)
        {
                if(!isJmup)
                {
                    Intent intent = new Intent(); 
                    intent.setClass(this, HotelFilterActivity.class);
                    intent.putExtra("filterBean",filterBean);
                    startActivityForResult(intent, REQUEST_TRIP_CODE); 

                }
        }
        else if (id == R.id.layout_sort)
        {
                sortPopWindow();
        }
        else if (id == R.id.layout_map)
        {
                if(currentPos==0)
                {
                    if(sleepFragment!=null) {
                        sleepFragment.jump2Map();
                    }
                }
                else if(currentPos==1)
                {
                    tripSharFragment .jumpToMap();
                }
        }
        else if (id == R.id.search_textview)
        {
				// Opens the recommend search in mode 2, with category 3 passed both as a list and
				// as a single value. The point and filter are sent only once filterBean exists.
				Intent intentSearch=new Intent(CommonApplication.mContext, RecomendSearchActivity.class);
				intentSearch.putExtra("searchMode", 2);
				List<Integer> categoryList =new LinkedList<Integer>();
				categoryList.add(3);
				// LinkedList implements Serializable; the cast selects the putExtra(String,
				// Serializable) overload.
				intentSearch.putExtra("categoryList", (Serializable)categoryList);
				intentSearch.putExtra("category", 3);
				if (filterBean!=null)
				{
					intentSearch.putExtra("point",filterBean .getmPoint());
					intentSearch.putExtra("filter", filterBean);
				}
				startActivity(intentSearch);
        }
        else if (id == R.id.local_img)
        {
				// The stored setting and the icon flip at once on this thread. The CTopWnd
				// preference write is posted to zorroHandler, and the LOCAL message it sends then
				// re-centres sleepFragment through mHandler.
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

				}else{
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
        }
	}

    @Subscribe
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void filterChanged(FilterConditionBean filterBean)
    {
        boolean isStarChanged = false;
        boolean isPriceChange = false;
        boolean isDistanceChange = false;

        // Objects.equals treats two null star selections as equal. It needs API 19, which is why
        // the method carries the KITKAT annotation.
        if(!Objects.equals(this.filterBean.getSelectStar(), filterBean.getSelectStar()))
        {
            isStarChanged = true;
        }


        if(this.filterBean.getMinPrice() != filterBean.getMinPrice() || this.filterBean.getMaxPrice() != filterBean.getMaxPrice())
        {
            isPriceChange = true;
        }

        if(this.filterBean.getSearchDistance() != filterBean.getSearchDistance())
        {
            isDistanceChange = true;
        }

        if(isStarChanged || isPriceChange || isDistanceChange)
        {
            this.filterBean = filterBean;
            filterData(this.filterBean);
        }

    }

    /**
     * Asks sleepFragment to refresh for a local change. It does nothing while the fragment is
     * null.
     */
    public void flushData()
    {
        if(sleepFragment!=null) {
            sleepFragment.changeLocalFlush();
        }
    }

    /**
     * Passes the filter to sleepFragment and does nothing while the fragment is null.
     */
    public void filterData(FilterConditionBean filter)
    {
	    if(sleepFragment!=null) {
            sleepFragment.filterData(filter);
        }
    }
    /**
     * Stores the current map position in filterBean before handing the bean to sleepFragment. The
     * result of GetPackageIdByPt is not kept here. filterBean must already be set.
     */
    public void changeMapCenterFlush()
    {
        MPoint point=CTopWnd.GetPosition();
        filterBean.setmPoint(point);
        CTopWnd.GetPackageIdByPt(point.x, point.y);
        if(sleepFragment!=null) {
            sleepFragment.changeMapCenter(this.filterBean);
        }
    }

	/**
	 * Room and guest update; a null or empty list is ignored. Only a changed adult or child count
	 * or room grouping is stored, persisted and applied. Either way, the people-changed flag is set to match, and
	 * the center and admin change flags are cleared afterwards.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
    public void changePeopleEvent(List<HotelPeopleSetBean> list)
    {
        // Because of type erasure, EventBus delivers any posted List to both this handler and
        // changeDateEvent. Checking the class of the first element lets each handler ignore the
        // other's list.
        if (list!=null && list.size()!=0 && ((List<?>) list).get(0) instanceof HotelPeopleSetBean){
            String hotelPeopleStr = Tools.getRoomGroupStr(list);
            // The returned array holds adults at index 0 and children at index 1.
            int[] iAdultAndChild=Tools.getChildAndAdultCount(list);
            int iAdultCount=iAdultAndChild[0];
            int iChildCount=iAdultAndChild[1];
            // TextUtils.equals handles nulls, so a bean with no room group counts as changed
            // against any non-null group string.
            if(filterBean.getChildCount() != iChildCount || filterBean.getAdultCount() != iAdultCount || !TextUtils.equals(filterBean.getRoomGroup(), hotelPeopleStr))
            {
                filterBean.setHotelPeopleChanged(true);
                filterBean.setAdultCount(iAdultCount);
                filterBean.setChildCount(iChildCount);
                filterBean.setRoomGroup(hotelPeopleStr);
                if(sleepFragment != null)
                {
                    sleepFragment.flushPeopleCount(iAdultCount, iChildCount);
                }
                FilterOperDb.getInstance().insertFilterBean(filterBean);
                filterData(filterBean);
            }
            else
            {
                filterBean.setHotelPeopleChanged(false);
            }
            if(sleepFragment!=null) {
                sleepFragment.changeDateAndPeople(filterBean);
            }
            filterBean.setCenterChange(false);
			filterBean.setAdminChange(false);
        }
    }

	
	@Subscribe(threadMode = ThreadMode.MainThread)
    public void changeDateEvent(List<Date> selectedDates)
    {
        // Same erasure check as in changePeopleEvent. The first and last elements become check-in
        // and check-out. Example: a three-day selection gives check-in at the first date's time
        // and check-out at the third's; a single date gives equal check-in and check-out.
        if (selectedDates!=null && selectedDates.size()!=0 && ((List<?>) selectedDates).get(0) instanceof Date){
            long checkInDate=selectedDates.get(0).getTime();
            long checkOutDate=selectedDates.get(selectedDates.size()-1).getTime();
            // Unlike the guest handler, an unchanged range leaves the date-changed flag as it is
            // and stores nothing. A changed range is stored, but filterData is not called.
            if(filterBean.getCheckIn()!=checkInDate
                ||filterBean.getCheckOut()!=checkOutDate){

                filterBean.setHotelDateChanged(true);
                filterBean.setCheckIn(checkInDate);
                filterBean.setCheckOut(checkOutDate);
                if(sleepFragment!=null) {
                    sleepFragment.flushCheckDate(checkInDate, checkOutDate);
                    sleepFragment.changeDateAndPeople(filterBean);
                }
                FilterOperDb.getInstance().insertFilterBean(filterBean);

            }
        }
    }

    /**
     * tripShareSortPosition indexes the four trip share entries (0 to 3). hotelSortPosition starts
     * at 3 and is overwritten by the "sortType" extra.
     */
    private int tripShareSortPosition=0,hotelSortPosition=3;
    /**
     * Builds a new popup on each call. The field stays non-null from creation until dismissal,
     * when the listener clears it; onConfigurationChanged relies on that. Orientation 2 is
     * Configuration.ORIENTATION_LANDSCAPE. In landscape the height is screen height minus bottom
     * minus 60 px, for example 1080 - 100 - 60 = 920 when bottom is 100 px. Otherwise the popup
     * wraps its content.
     */
    public void sortPopWindow() {
      	sortPopWindow=new PopupWindow((Context)this);
      	View view=LayoutInflater.from(this).inflate(com.synoria.worldlist.R.layout.sort_trip_sharing_dialog_layout, null);
      	bottom=Tools.dip2px(this,50);

        sortPopWindow.setWidth(Tools.dip2px(this, 160));
      	if(2 == getResources().getConfiguration().orientation){
      		sortPopWindow.setHeight(Tools.getScreenHeight(this)-bottom-60);
      	}else{
      		sortPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);	
      	}
      	sortPopWindow.setFocusable(true);
      	sortPopWindow.setTouchable(true);
      	sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent_pic));
      	sortPopWindow.setOutsideTouchable(true);
        sortPopWindow.setContentView(view);
        sortPopWindow.showAtLocation(filterLayout, Gravity.BOTTOM|Gravity.LEFT, 0, bottom);
        Tools.setHalfTransparentIsShow(halfTransparentView, true);
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
	         	sortPopWindow=null;
	         	Tools.setHalfTransparentIsShow(halfTransparentView, false);
			}
		});
		// Only the trip share entries are shown, so sortListener receives their view ids.
		initTripShareSort(view);
    }

    /**
     * Shows the hotel sort list. Each entry's tag is the sort code that setHotelSort passes to
     * sleepFragment.sort; the name entry is hidden and has no tag. The entries use sortListener,
     * which passes only the view id on to setTripShareSort.
     */
    private void initSleepSort(View view){
    	view.findViewById(com.synoria.worldlist.R.id.hotel_sort_layout).setVisibility(View.VISIBLE);
    	view.findViewById(com.synoria.worldlist.R.id.trip_share_sort_layout).setVisibility(View.GONE);
    	View layoutPopular=view.findViewById(com.synoria.worldlist.R.id.ll_popular);
    	layoutPopular.setTag(0);
    	layoutPopular.setOnClickListener(sortListener);
    	popularTv=(TextView) view.findViewById(com.synoria.worldlist.R.id.popTv);
    	View layoutRank=view.findViewById(com.synoria.worldlist.R.id.ll_rank);
    	layoutRank.setTag(1);
    	layoutRank.setOnClickListener(sortListener);
    	rankTv=(TextView) view.findViewById(com.synoria.worldlist.R.id.rankTv);
    	View layoutHotelNearby=view.findViewById(com.synoria.worldlist.R.id.ll_hotel_nearby);
		layoutHotelNearby.setTag(2);
		layoutHotelNearby.setVisibility(View.VISIBLE);
    	layoutHotelNearby.setOnClickListener(sortListener);
    	hotelNearbyTv=(TextView) view.findViewById(com.synoria.worldlist.R.id.hotelNearbyTv);
    	View layoutCoupon=view.findViewById(com.synoria.worldlist.R.id.ll_coupon);
    	layoutCoupon.setTag(3);
    	layoutCoupon.setOnClickListener(sortListener);
    	couponTv=(TextView) view.findViewById(com.synoria.worldlist.R.id.discountTv);
    	View layoutPriceLow=view.findViewById(com.synoria.worldlist.R.id.ll_price_low);
    	layoutPriceLow.setTag(5);
    	layoutPriceLow.setOnClickListener(sortListener);
    	priceLowTv=(TextView) view.findViewById(com.synoria.worldlist.R.id.priceLowTv);
    	View layoutPriceHigh=view.findViewById(com.synoria.worldlist.R.id.ll_price_high);
    	layoutPriceHigh.setTag(4);
    	layoutPriceHigh.setOnClickListener(sortListener);
    	priceHighTv=(TextView) view.findViewById(com.synoria.worldlist.R.id.priceHighTv);
    	View layoutStar=view.findViewById(com.synoria.worldlist.R.id.ll_star);
    	layoutStar.setTag(6);
    	layoutStar.setOnClickListener(sortListener);
    	startTv=(TextView) view.findViewById(com.synoria.worldlist.R.id.starTv);
    	View layoutName=view.findViewById(com.synoria.worldlist.R.id.ll_name);
    	layoutName.setVisibility(View.GONE);
    	layoutName.setOnClickListener(sortListener);
    	nameTv=(TextView) view.findViewById(com.synoria.worldlist.R.id.nameTv);
    	getTextViewByPosition(hotelSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color,Color.BLACK));
    }
    
    /**
     * Shows the trip share list and gives the current sort entry the highlight colour. The four
     * text view fields are assigned only here, so getTextViewByPosition returns null before the
     * first call.
     */
    public void initTripShareSort(View view){
    	view.findViewById(com.synoria.worldlist.R.id.hotel_sort_layout).setVisibility(View.GONE);
    	view.findViewById(com.synoria.worldlist.R.id.trip_share_sort_layout).setVisibility(View.VISIBLE);
    	View layoutNearby=view.findViewById(com.synoria.worldlist.R.id.ll_nearby);
    	layoutNearby.setOnClickListener(sortListener);
    	nearbyTv=(TextView) view.findViewById(com.synoria.worldlist.R.id.nearbyTv);
    	View layoutCheckIn=view.findViewById(com.synoria.worldlist.R.id.ll_check_in);
    	layoutCheckIn.setOnClickListener(sortListener);
    	checkInTv=(TextView) view.findViewById(com.synoria.worldlist.R.id.checkInTv);
        View layoutLike=view.findViewById(com.synoria.worldlist.R.id.ll_like);
        layoutLike.setOnClickListener(sortListener);
    	likeTv=(TextView) view.findViewById(com.synoria.worldlist.R.id.likeTv);
    	View layoutView=view.findViewById(com.synoria.worldlist.R.id.ll_view);
    	layoutView.setOnClickListener(sortListener);
    	viewTv=(TextView) view.findViewById(com.synoria.worldlist.R.id.viewTv);
    	getTextViewByPosition(tripShareSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color,Color.BLACK));
    }

    /**
     * Dismissing first runs the dismiss listener, which nulls sortPopWindow and clears the
     * overlay. The clicked view id then selects the new trip share sort.
     */
    private View.OnClickListener sortListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sortPopWindow.dismiss();
            setTripShareSort(v.getId());
		}
	};

	private final int INIT_FILTER = 0x7D1;

	/**
	 * What codes handled by mHandler: LOCAL re-centres after the local-name toggle, and LOCAL_IMG
	 * updates the local button.
	 */
	private final int LOCAL = 202;
	private final int LOCAL_IMG = 203;
	/**
	 * Created with no Looper argument while the activity is constructed, so it is bound to the
	 * main thread. Runnables on zorroHandler send their results here, so views are touched only on
	 * that thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == INIT_FILTER) {
			}else if(msg.what == LOCAL){
				// Re-centres sleepFragment with the current filterBean once the preference write
				// has been made.
				if (sleepFragment!=null) {
					sleepFragment.changeMapCenter(filterBean);
				}
			}else if(msg.what == LOCAL_IMG){
					// The button shows only when CTopWnd reported that it should; its icon follows
					// the stored local-name setting.
					if(isShowLocalButton){
						localImg.setVisibility(View.VISIBLE);
						if (SettingUtil.getInstance().getShowLocalNameState()) {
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
    @Override
    protected void onResume() {
		super.onResume();
		SynoriaApplication.currState = 0;
		CommonApplication.zorroHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				isShowLocalButton=CTopWnd.IsShowLocalAddressBtn();
				mHandler.sendEmptyMessage(LOCAL_IMG);
			}
		});
	}

    /**
     * Order matters: the old entry gets the primary text colour before initId moves
     * tripShareSortPosition, then the new entry gets the highlight colour. Every created tab is re-sorted,
     * including those not in view, and null fields are skipped. Clicking the current entry still
     * re-sorts.
     */
    private void setTripShareSort(int id) {
        getTextViewByPosition(tripShareSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color,Color.BLACK));
        initId(id);
        if(tripSharFragment!=null) {
            tripSharFragment.sortData(tripShareSortPosition, false);
        }
        if(tripSharFragment1!=null) {
            tripSharFragment1.sortData(tripShareSortPosition, false);
        }
        if(tripSharFragment2!=null) {
            tripSharFragment2.sortData(tripShareSortPosition, false);
        }
        if(tripSharFragment3!=null) {
            tripSharFragment3.sortData(tripShareSortPosition, false);
        }
        if(tripSharFragment4!=null) {
            tripSharFragment4.sortData(tripShareSortPosition, false);
        }
        if(tripSharFragment5!=null) {
            tripSharFragment5.sortData(tripShareSortPosition, false);
        }
        if(tripSharFragment6!=null) {
            tripSharFragment6.sortData(tripShareSortPosition, false);
        }
        if(tripSharFragment7!=null) {
            tripSharFragment7.sortData(tripShareSortPosition, false);
        }
        if(tripSharFragment8!=null) {
            tripSharFragment8.sortData(tripShareSortPosition, false);
        }
        if(tripSharFragment9!=null) {
            tripSharFragment9.sortData(tripShareSortPosition, false);
        }
        if(tripSharFragment10!=null) {
            tripSharFragment10.sortData(tripShareSortPosition, false);
        }
        if(tripSharFragment11!=null) {
            tripSharFragment11.sortData(tripShareSortPosition, false);
        }
		if(tripSharFragment12!=null) {
			tripSharFragment12.sortData(tripShareSortPosition, false);
		}
		if(tripSharFragment13!=null) {
			tripSharFragment13.sortData(tripShareSortPosition, false);
		}
        getTextViewByPosition(tripShareSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color,Color.BLACK));
    }
    /**
     * The view's tag must be an Integer, because it is unboxed as the sort code. initHotelId then
     * moves hotelSortPosition by view id, so the highlight and the sort code come from different
     * sources. The old highlight is cleared first and the new one is set last.
     */
    private void setHotelSort(int which,View v){
    	int click=0;
    	getTextViewByPosition(hotelSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color,Color.BLACK));
		click=(Integer)v.getTag();
        initHotelId(v.getId());
        if(sleepFragment!=null) {
            sleepFragment.sort(click);
        }
        getTextViewByPosition(hotelSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color,Color.BLACK));
    }
    /**
     * Positions 0 to 3 map to nearby, check-in, like and view; any other value falls back to
     * nearbyTv. Example: the default hotelSortPosition of 3 selects viewTv, and 5 falls back to
     * nearbyTv.
     */
    private TextView getTextViewByPosition(int position){
    	TextView tv=nearbyTv;
        switch (position) {
            case 0:
            	tv=nearbyTv;
                break;

            case 1:
            	tv=checkInTv;
                break;

            case 2:
            	tv=likeTv;
                break;

            case 3:
            	tv=viewTv;
                break;
			default:
				tv=nearbyTv;
				break;
               
        }
        return tv;
    }
    
    /**
     * Maps a trip share entry's view id to a position from 0 to 3. An unknown id, or the entry
     * that is already current, leaves tripShareSortPosition unchanged; the early returns only skip
     * assigning the same value.
     */
    private void initId(int id){
        if (id == com.synoria.worldlist.R.id.ll_nearby) {
            	if(tripShareSortPosition==0){
            		return;
            	}
            	tripShareSortPosition=0;
        } else if (id == com.synoria.worldlist.R.id.ll_check_in) {
            	if(tripShareSortPosition==1){
            		return;
            	}
            	tripShareSortPosition=1;
        } else if (id == com.synoria.worldlist.R.id.ll_like) {
            	if(tripShareSortPosition==2){
            		return;
            	}
                tripShareSortPosition=2;
        } else if (id == com.synoria.worldlist.R.id.ll_view) {
            	if(tripShareSortPosition==3){
            		return;
            	}
                tripShareSortPosition=3;
        }
    }
    /**
     * Maps hotel entry ids to positions: popular 0, rank 1, hotel nearby 2, coupon 3, price low 4,
     * price high 5, star 6, name 7. Recent shares position 1 with rank. An unknown id changes
     * nothing.
     */
    private void initHotelId(int id){
        if (id == com.synoria.worldlist.R.id.ll_popular) {
            	if(hotelSortPosition==0){
            		return;
            	}
            	hotelSortPosition=0;
        } else if (id == com.synoria.worldlist.R.id.ll_rank) {
            	if(hotelSortPosition==1){
            		return;
            	}
            	hotelSortPosition=1;
        } else if (id == com.synoria.worldlist.R.id.ll_hotel_nearby) {
            	if(hotelSortPosition==2){
            		return;
            	}
            	hotelSortPosition=2;
        } else if (id == com.synoria.worldlist.R.id.ll_coupon) {
            	if(hotelSortPosition==3){
            		return;
            	}
            	hotelSortPosition=3;
        } else if (id == com.synoria.worldlist.R.id.ll_price_low) {
            	if(hotelSortPosition==4){
            		return;
            	}
            	hotelSortPosition=4;
        } else if (id == com.synoria.worldlist.R.id.ll_price_high) {
            	if(hotelSortPosition==5){
            		return;
            	}
            	hotelSortPosition=5;
        } else if (id == com.synoria.worldlist.R.id.ll_star) {
            	if(hotelSortPosition==6){
            		return;
            	}
            	hotelSortPosition=6;
        } else if (id == com.synoria.worldlist.R.id.ll_recent) {
				if (hotelSortPosition==1)
                {
                    return;
                }
				hotelSortPosition=1;
        } else if (id == com.synoria.worldlist.R.id.ll_name) {
            	if (hotelSortPosition==7)
            	{
            		return;
            	}
            	hotelSortPosition=7;
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        typedArray.recycle();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if(sortPopWindow==null){
    		return;
    	}
		if(2 == getResources().getConfiguration().orientation){
			sortPopWindow.setHeight(Tools.getScreenHeight(this)-bottom-getTitleHeight());
		}else{
			sortPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);	
		}
		if (sortPopWindow.isShowing()) {
			// dismiss() runs the listener that nulls the field, so the popup is kept and put back
			PopupWindow popup = sortPopWindow;
			popup.dismiss();
			sortPopWindow = popup;
			// The re-shown popup is anchored on sortBtn rather than filterLayout, with the same
			// gravity and offset.
			sortPopWindow.showAtLocation(sortBtn, Gravity.BOTTOM|Gravity.LEFT, 0, bottom);
		}
		// The dismiss above ran the listener that hides the overlay, so the overlay is turned back
		// on for the re-shown popup.
		if(sortPopWindow.isShowing()){
			Tools.setHalfTransparentIsShow(halfTransparentView, true);
		}
    }

	private void setFilterBtnClickable(int position){
	}

	private void setMapBtnClickable(int pos){
	}
    
    /**
     * Only onPageSelected does any work. The currentPos it records feeds the release and map
     * branches of onClick.
     */
    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int pos) {
            currentPos=pos;
            alertWinImg.setVisibility(View.GONE);
			setFilterBtnClickable(pos);
            alertWinImg.setVisibility(View.GONE);
			setMapBtnClickable(pos);
		}
	};
}
