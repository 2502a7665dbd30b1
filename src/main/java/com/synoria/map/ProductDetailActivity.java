/*
 * Shows the bookable products of one point of interest as pages of a ViewPager, one
 * ProductDetailFragment per product, starting on the product that matches the booking passed in
 * the intent. onCreate clears the cart, reads the intent, builds the views and then filters the
 * product list and creates the fragments, in that order. Page changes stop auto play on the old
 * fragment, start it on the new one and update the title. Date and guest results from filter
 * screens update the shared filter, save it to the database, post a FilterChangeBean on EventBus
 * and reload room availability into every fragment. Hotel and attraction pages also get a
 * draggable partner button that opens an agreement page when tapped.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.db.CartOperDb;
import com.synoria.db.FilterOperDb;
import com.synoria.map.adapters.ProductDetailAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterChangeBean;
import com.synoria.map.bean.HotelRoomCallBackBean;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.ProductDetailFragment;
import com.synoria.map.logics.HotelLogic;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

public class ProductDetailActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

    /**
     * Index in productList of the page shown first. initData sets it from the current booking, and
     * clickListener checks the list ends against it.
     */
    private int currentPos = 0;
    private TextView topTitleTv;
    /**
     * Starts empty. Whatever it holds when back is pressed is returned to the caller under the
     * "cartBeans" extra.
     */
    public List<CartBean> cartBeans = new LinkedList<>();
    private ViewPager viewPager;
    private ProductIntentBean productIntentBean;
    /**
     * Filtered copy of the intent's bookInfoBeans. Index i matches fragment i in fragmentList, so
     * the title lookup in onPageSelected depends on the two lists keeping the same order.
     */
    private List<POIDetailBookInfoBean> productList;
    private List<Fragment> fragmentList;
    private ProductDetailAdapter adapter;
    private Context mContext;
    /**
     * Stored hotel filter record for the city, using type 2. It is loaded only for hotel POIs, and
     * setDateAndPeople creates it if it is still null.
     */
    private DBFilterBean dbFilterBean;

    /**
     * Index from the intent. It only picks the first title, and it indexes the unfiltered
     * bookInfoBeans array, not productList.
     */
    private int position = 0;
    /**
     * Page selected last, so onPageSelected knows which fragment's auto play to stop.
     */
    private int prePosition;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail_layout);
        //清空购物车
        CartUtils.clearCart();
        mContext = this;
        // getIntentData must run first because initView reads productIntentBean. initView must run
        // before initData because initData attaches the adapter to viewPager.
        getIntentData();
        initView();
        initData();
    }

    private void initView() {
        viewPager = (ViewPager)findViewById(R.id.product_viepager);
        // Keeps the screen size and the largest margins a 60dp button can use. The drag clamp and
        // onConfigurationChanged read these values. Example: at a width of 1080 px and 3x density,
        // 60dp is 180 px, so maxLeftMargin is 900.
        CustomRelativeLayout onLinSResizeListenerLin = (CustomRelativeLayout) findViewById(com.login.R.id.fragment_layout);
        onLinSResizeListenerLin.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                screenWidth = w;
                screenHeight = h;
                maxLeftMargin = screenWidth - Tools.dip2px(ProductDetailActivity.this, 60);
                maxTopMargin = screenHeight - Tools.dip2px(ProductDetailActivity.this, 60);
            }
        });
        // Hotels get the Expedia-style button and attractions get the other one. Other POI types
        // get no button, so alertWinImg and alertImgBtnParams stay null.
        if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
            showFloatButton(true);
        }else if(Constant.IsRecom_ATTRACTION(productIntentBean.poiRecommendedType)){
            showFloatButton(false);
        }
        topTitleTv = (TextView)findViewById(R.id.product_name);
        topTitleTv.setText(productIntentBean.bookInfoBeans[position].m_PartnerName);
        findViewById(com.login.R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void getIntentData() {
        productIntentBean = (ProductIntentBean)getIntent().getSerializableExtra("productIntentBean");
        position = getIntent().getIntExtra("position",0);
    }

    /**
     * Builds productList and fragmentList, picks the first page and wires the pager. If the intent
     * has no bookInfoBeans, productList and fragmentList both stay null.
     */
    private void initData() {
        if(productIntentBean!=null && productIntentBean.bookInfoBeans!=null) {
            productList = new ArrayList<POIDetailBookInfoBean>(Arrays.asList(productIntentBean.bookInfoBeans));
        }
        if(productList!=null) {
            // Drops entries that are not products and entries with a nonzero trip id. After each
            // removal, i-- makes the loop check the element that moved into slot i. Example: with
            // [A non-product, B], A is removed, B moves to index 0, and i goes to -1 and then back
            // to 0.
            for(int i=0;i<productList.size();i++) {
                POIDetailBookInfoBean productBean = productList.get(i);
                if(!productBean.m_bIsProduct){
                    productList.remove(productBean);
                    if(currentPos!=0)
                        currentPos--;
                    i--;
                }else if(productBean.m_lTripId!=0){
                    productList.remove(productBean);
                    if(currentPos!=0)
                        currentPos--;
                    i--;
                }
            }
            // Non-Expedia bookings match on product id. Expedia bookings match when both rateCode
            // and roomTypeCode are equal, and TextUtils.equals counts two nulls as equal. The loop
            // does not break, so the last match wins. If nothing matches, currentPos keeps its
            // earlier value.
            for(int i = 0; i < productList.size(); i++) {
                POIDetailBookInfoBean productBean = productList.get(i);
                if(!productIntentBean.currBookInfoBean.m_bIsExpedia && productIntentBean.currBookInfoBean.m_lProductId == productBean.m_lProductId) {
                    currentPos = i;
                }else if(productIntentBean.currBookInfoBean.m_bIsExpedia && TextUtils.equals(productBean.rateCode, productIntentBean.currBookInfoBean.rateCode)&&TextUtils.equals(productBean.roomTypeCode, productIntentBean.currBookInfoBean.roomTypeCode)){
                    currentPos = i;
                }
            }
            fragmentList = new ArrayList<Fragment>();
            for(int i = 0;i<productList.size();i++) {
                POIDetailBookInfoBean productBean = productList.get(i);
                ProductDetailFragment fragment = new ProductDetailFragment();
                Bundle bundle = new Bundle();
                // Every fragment gets the same POI-wide values plus its own index and bean.
                // bBoobuz is true only when poiResourceType is 3.
                bundle.putBoolean("bBoobuz",productIntentBean.poiResourceType==3);
                bundle.putInt("currPos", currentPos);
                bundle.putInt("position",i);
                bundle.putLong("userId",productIntentBean.poiId);
                bundle.putInt("poiType",productIntentBean.poiRecommendedType);
                bundle.putInt("packageId",productIntentBean.packageId);
                bundle.putInt("packageId",productIntentBean.packageId);
                bundle.putString("iconName",productIntentBean.iconName);
                bundle.putLong("pictureId",productIntentBean.smallPicId);
                bundle.putDouble("staticLat",productIntentBean.staticLat);
                bundle.putDouble("staticLng",productIntentBean.staticLng);
                bundle.putString("staticName",productIntentBean.staticName);
                bundle.putString("hotelPhoneNumber",productIntentBean.hotelPhoneNumber);
                bundle.putString("hotelImgURL", productIntentBean.hotelImgURL);
                bundle.putSerializable("bookInfoBean",productBean);
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
            }
        }
        // Seeds prePosition with the first page, so the first page change stops that page's auto
        // play.
        prePosition = currentPos;
        adapter = new ProductDetailAdapter(getSupportFragmentManager(),fragmentList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(currentPos);

        //过滤器
        if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
            // Reads the stored filter for this city with type 2, the same type that
            // setDateAndPeople writes.
            dbFilterBean = FilterOperDb.getInstance().getRecord(productIntentBean.cityId, 2);
        }
    }

    /**
     * Handles the left and right slide buttons by moving one page. It does nothing at the first
     * page (left) or the last page (right), judged from currentPos.
     */
    ClickListener clickListener = new ClickListener(){
        @Override
        public void selectPos(int what) {
            if(what == R.id.detail_slide_left_button){
                if(currentPos==0)
                    return;
                viewPager.setCurrentItem(currentPos-1);
            }else if(what == R.id.detail_slide_right_button){
                if(currentPos==productList.size()-1)
                    return;
                viewPager.setCurrentItem(currentPos+1);
            }
        }
    };
    /**
     * Callback that passes the id of the pressed slide button.
     */
    public interface ClickListener{
        void selectPos(int what);
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int postion) {
        // Stops auto play on the page that was showing and starts it on the new page. Every entry
        // in fragmentList is a ProductDetailFragment, so both instanceof checks pass.
        Fragment fragment= fragmentList.get(prePosition);
        if(fragment!=null && fragment instanceof ProductDetailFragment) {
            ProductDetailFragment productDetailFragment = (ProductDetailFragment)fragment;
            productDetailFragment.stopAutoPlayThread();
        }
        fragment= fragmentList.get(postion);
        if(fragment!=null && fragment instanceof ProductDetailFragment) {
            ProductDetailFragment productDetailFragment = (ProductDetailFragment)fragment;
            productDetailFragment.startAutoPlayThread();
        }
        prePosition = postion;
        // Title comes from the filtered productList, at the same index as the fragment.
        topTitleTv.setText(productList.get(postion).m_PartnerName);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Sends the list as a Serializable result with RESULT_OK. It is set before
        // super.onBackPressed, which finishes the activity.
        intent.putExtra("cartBeans",(Serializable)cartBeans);
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    @Override
    public Resources getResources() {
        // Every resource lookup in this activity goes through Tools.getResource.
        return Tools.getResource(super.getResources());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //每次退出将数据库保存好的购物车重新保存
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread so the database write stays off the main thread. It saves
                // CartUtils.cartBeanList, not this activity's cartBeans.
                CartOperDb.getInstance().saveAll(CartUtils.cartBeanList);
            }
        });
        thread.start();
    }

    /**
     * Request codes for the filter screens. TICKET_FILTER passes the check in onActivityResult,
     * but setDateAndPeople has no branch for it, so nothing changes.
     */
    private final int TICKET_FILTER = 201;
    private final int HOTEL_FILTER = 202;
    private final int PEOPLE_SELECT = 203;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, such as one from a cancelled screen, is ignored.
        if((requestCode == HOTEL_FILTER || requestCode == TICKET_FILTER||requestCode == PEOPLE_SELECT)&&data!=null) {
            setDateAndPeople(requestCode, data);
        }
    }

    /**
     * Applies a result from the date or guest picker to productIntentBean.filterBean and then
     * reloads room availability.
     */
    public void setDateAndPeople(int requestCode,Intent data){
        if(requestCode == HOTEL_FILTER) {
            // The first date is check-in and the last is checkout. Example: [3rd, 4th, 5th] gives
            // check-in on the 3rd and checkout on the 5th. An empty list throws on get(0).
            List<Date> dates = (List<Date>) data.getSerializableExtra("dates");
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Tools.getAppLocale());
            Date startDate = dates.get(0);
            Date endDate = dates.get(dates.size() - 1);
            long checkInLong = startDate.getTime();
            long checkoutLong = endDate.getTime();
            // Unchanged dates return early, which skips the database write, the event and the
            // reload.
            if(productIntentBean.filterBean.getCheckIn()==checkInLong&&productIntentBean.filterBean.getCheckOut()==checkoutLong)
                return;
            if(dbFilterBean==null){
                dbFilterBean = new DBFilterBean();
                dbFilterBean.setCityId(productIntentBean.cityId);
                dbFilterBean.setType(2);
            }
            dbFilterBean.setCheckIn(checkInLong);
            dbFilterBean.setCheckOut(checkoutLong);
            FilterOperDb.getInstance().insert(dbFilterBean);
            FilterChangeBean filterChangeBean = new FilterChangeBean();
            filterChangeBean.cityId = productIntentBean.cityId;
            // Subscribers receive the city id of the changed filter.
            EventBus.getDefault().post(filterChangeBean);
            // The in-memory filter is updated before getExpediaAvailableRoom reads it.
            productIntentBean.filterBean.setCheckOut(checkoutLong);
            productIntentBean.filterBean.setCheckIn(checkInLong);
            getExpediaAvailableRoom();
        }else if(PEOPLE_SELECT==requestCode) {
            if (data == null) {
                return;
            }
            List peopleBeans = (List) data.getSerializableExtra("people");
            // The guest list is reduced to a room-group string. If that string is unchanged,
            // nothing else runs.
            String roomGroup = Tools.getRoomGroupStr(peopleBeans);
            if(TextUtils.equals(roomGroup, productIntentBean.filterBean.getRoomGroup()))
                return;
            // nums[0] holds the adult count and nums[1] the child count.
            int[] nums = Tools.getChildAndAdultCount(peopleBeans);
            productIntentBean.filterBean.setAdultCount(nums[0]);
            productIntentBean.filterBean.setChildCount(nums[1]);
            productIntentBean.filterBean.setRoomGroup(roomGroup);
            // The guest change is saved and broadcast only once a check-in date exists. Otherwise
            // only the in-memory filter changes, but the reload below still runs.
            if(productIntentBean.filterBean.getCheckIn()!=0) {
                if(dbFilterBean==null){
                    dbFilterBean = new DBFilterBean();
                    dbFilterBean.setCityId(productIntentBean.cityId);
                    dbFilterBean.setType(2);
                }
                dbFilterBean.setAdultCount(nums[0]);
                dbFilterBean.setChildCount(nums[1]);
                dbFilterBean.setRoomGroup(roomGroup);
                FilterOperDb.getInstance().insert(dbFilterBean);
                FilterChangeBean filterChangeBean = new FilterChangeBean();
                filterChangeBean.cityId = productIntentBean.cityId;
                EventBus.getDefault().post(filterChangeBean);
            }
            getExpediaAvailableRoom();
        }
    }

    /**
     * expedia根据日期获取有库存的余量
     * */
    public void getExpediaAvailableRoom(){
        // If no check-in is set, the stay defaults to tomorrow through the day after, at the
        // current time of day. Example: called on the 10th, it searches the 11th to the 12th.
        long checkInLong=0;
        long checkoutLong=0;
        if(productIntentBean.filterBean!=null){
            checkInLong = productIntentBean.filterBean.getCheckIn();
            checkoutLong = productIntentBean.filterBean.getCheckOut();
        }

        final String roomGroup = productIntentBean.filterBean.getRoomGroup();
        Date date = new Date();
        if(checkInLong==0){
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 1);
            Date tomorrow = calendar.getTime();
            checkInLong = tomorrow.getTime();
            calendar.add(Calendar.DATE, 1);
            Date otherday = calendar.getTime();
            checkoutLong = otherday.getTime();
        }
        // Final copies that the callback closures can capture.
        final long checkIn = checkInLong;
        final long chectOut = checkoutLong;
        // Calls getNewRoomInfo on each fragment before the search starts. The cast relies on every
        // fragment being a ProductDetailFragment.
        for(int i=0;i<fragmentList.size();i++){
            ProductDetailFragment fragment = (ProductDetailFragment) fragmentList.get(i);
            fragment.getNewRoomInfo();
        }
        HotelLogic.getInstance().searchAvailableRoom(productIntentBean.expediaBookingId, checkInLong, checkoutLong,
                roomGroup, productIntentBean.title, "",new HotelLogic.HotelRoomCallBack() {
                    @Override
                    public void callBack(boolean bSuccess, final HotelRoomCallBackBean bean) {
                        // On success, a null rooms array becomes an empty list. On failure, each
                        // fragment receives null. Each fragment receives the same list instance.
                        if (bSuccess) {
                            POIDetailBookInfoBean[] rooms = bean.rooms;
                            List<POIDetailBookInfoBean> mList = new ArrayList<>();
                            if(rooms!=null){
                                mList = new ArrayList<POIDetailBookInfoBean>(Arrays.asList(rooms));
                            }
                            for (int i = 0; i < fragmentList.size(); i++) {
                                final ProductDetailFragment fragment = (ProductDetailFragment) fragmentList.get(i);
                                final List<POIDetailBookInfoBean> finalMList = mList;
                                // runOnUiThread makes the fragment update happen on the main
                                // thread, whichever thread the callback uses.
                                ProductDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fragment.loadList(roomGroup, checkIn, chectOut,finalMList);
                                    }
                                });
                            }
                        }else{
                            for (int i = 0; i < fragmentList.size(); i++) {
                                final ProductDetailFragment fragment = (ProductDetailFragment) fragmentList.get(i);
                                ProductDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fragment.loadList(roomGroup, checkIn, chectOut,null);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * True when the last gesture on the button was a tap rather than a drag. The click listener
     * reads it.
     */
    private boolean clickormove;
    /**
     * lastX and lastY hold the last raw pointer position, used for move deltas. downX and downY
     * hold the press position, used for the tap test.
     */
    private int lastX;
    private int lastY;
    private int downX;
    private int  downY;
    private int screenWidth;
    private int screenHeight;
    private int maxLeftMargin;
    private int maxTopMargin;
    /**
     * Params written at the end of a drag and re-clamped in onConfigurationChanged. They stay null
     * until the first ACTION_UP.
     */
    private RelativeLayout.LayoutParams alertImgBtnParams;
    public  ImageButton alertWinImg;
    /**
     * Shows the partner button, lets the user drag it within the screen, and opens the agreement
     * page on a tap.
     */
    public void showFloatButton(final boolean bExpedia){
        alertWinImg = (ImageButton)findViewById(R.id.alert_window_imagebtn);
        alertWinImg.setVisibility(View.VISIBLE);
        // Release builds use the normal Expedia drawable and other builds use the debug one. The
        // non-Expedia drawable is the same in both.
        if(VersionDef.RELEASE_VERSION)
            alertWinImg.setBackgroundResource(bExpedia? R.drawable.partner_expedia:R.drawable.partner_viator);
        else
            alertWinImg.setBackgroundResource(bExpedia? R.drawable.partner_expedia_debug:R.drawable.partner_viator);
        alertWinImg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        downX = lastX;
                        downY = lastY;
                    break;

                    case MotionEvent.ACTION_MOVE:
                        // Moves the button by the pointer delta and clamps it to the screen on
                        // each side. Example: a 180 px view at left 950 with dx 20 gives l 970 and
                        // r 1150. r is then clamped to a width of 1080, so l becomes 900.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        int l = v.getLeft() + dx;
                        int b = v.getBottom() + dy;
                        int r = v.getRight() + dx;
                        int t = v.getTop() + dy;
                        if (l < 0) {
                            l = 0;
                            r = l + v.getWidth();
                        }
                        if (r > screenWidth) {
                            r = screenWidth;
                            l = r - v.getWidth();
                        }
                        if (t < 0) {
                            t = 0;
                            b = t + v.getHeight();
                        }
                        if (b > screenHeight) {
                            b = screenHeight;
                            t = b - v.getHeight();
                        }
                        // layout moves the view straight away, but the position holds only until
                        // ACTION_UP writes it into the layout params.
                        v.layout(l, t, r, b);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                    break;

                    case MotionEvent.ACTION_UP:
                        int upDx = (int)(event.getRawX()-downX);
                        int upDy = (int)(event.getRawY()- downY);
                        // A press that moves 5 px or less on both axes counts as a tap.
                        if (Math.abs(upDx)<=5 && Math.abs(upDy)<=5) {// 点击
                            clickormove = true;
                        }else {// 移动
                            clickormove = false;
                        }
                        // Writes the current position into new 60dp margins, so later layout
                        // passes keep the button where it was dropped.
                        alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(ProductDetailActivity.this, 60), Tools.dip2px(ProductDetailActivity.this,60));
                        alertImgBtnParams.leftMargin = v.getLeft();
                        alertImgBtnParams.topMargin = v.getTop();
                        Debuglog.i("buttonmargin", "onTounch leftMargin="+v.getLeft()+",topMargin="+v.getTop());
                        alertImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
                        v.setLayoutParams(alertImgBtnParams);
                    break;
                }
                // Returning false leaves the event to the view, so its click listener still runs
                // after ACTION_UP.
                return false;
            }
        });
        alertWinImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only taps open the page. It uses type 5 for Expedia and 6 otherwise.
                if(clickormove) {//点击屏幕进入详细信息页面
                    Intent intent = new Intent(ProductDetailActivity.this, UserAgreementActivity.class);
                    intent.putExtra("type",bExpedia?5:6);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Handler mHandler = new Handler();
        // After 100 ms, clamps the saved margins to maxLeftMargin and maxTopMargin, which the size
        // listener updates. Example: a left margin of 1500 against a max of 900 becomes 900.
        // Nothing happens if the button was never dragged.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(alertImgBtnParams!=null){
                    int leftMargin = alertImgBtnParams.leftMargin;
                    int topMargin = alertImgBtnParams.topMargin;
                    Debuglog.i("buttonmargin", "leftMargin="+leftMargin+",topMargin="+topMargin);
                    if(maxTopMargin<=topMargin)
                        alertImgBtnParams.topMargin = maxTopMargin;
                    else
                        alertImgBtnParams.topMargin = topMargin;
                    if(maxLeftMargin<=leftMargin)
                        alertImgBtnParams.leftMargin = maxLeftMargin;
                    else
                        alertImgBtnParams.leftMargin = leftMargin;
                    Debuglog.i("buttonmargin", "maxLeft="+maxLeftMargin+",maxTop="+maxTopMargin+",leftMargin="+alertImgBtnParams.leftMargin+",topMargin="+alertImgBtnParams.topMargin);
                    alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin, alertImgBtnParams.topMargin, 0, 0);
                    alertWinImg.setLayoutParams(alertImgBtnParams);
                }
            }
        }, 100);
    }
}
