/*
 * Shows a list of bookable products passed in through a ProductIntentBean, lets the user set date
 * and party filters, and keeps a cart in the static fields of CartUtils. onCreate reads the intent
 * first, then builds the views (initView, then initHeadView and showFloatButton), then initData.
 * initData splits the products into pay-now and pay-later lists, groups them by summary, and wires
 * adapter callbacks that change CartUtils.cartBeanList and cartCount. Filter screens return
 * through onActivityResult into setDateAndPeople, which stores hotel changes with FilterOperDb and
 * posts a FilterChangeBean on EventBus. onResume copies cart counts back onto the products, and
 * onDestroy saves a snapshot of the cart on a background thread.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.db.CartOperDb;
import com.synoria.db.FilterOperDb;
import com.synoria.map.adapters.BoobuzProductAdapter;
import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.adapters.ProductHeadAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterChangeBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.shopping.ShoppingBean;
import com.synoria.shopping.ShoppingPayActivity;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.views.AddCountView;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.HotelPaySelectView;
import com.synoria.views.MaxHeightListView;
import com.synoria.views.SelectDialog;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles its own view clicks in onClick: back, cart panel toggle, clear cart, the translucent
 * overlay and checkout.
 */
public class BoobuzProductListActivity extends SwipeBackTopActivity implements View.OnClickListener {
    private ListView productListView;
    private BoobuzProductAdapter productAdapter;
    private LinearLayout filterLayout;
    private DBFilterBean dbFilterBean;
    private int cityId;
    private TextView preDateTv;
    private TextView nextDateTv;
    private TextView adultTv;
    private TextView childTv;
    private ImageView childImage;
    private View headView;
    /**
     * Raw touch position at ACTION_DOWN, compared with the ACTION_UP position to tell a tap from a
     * drag.
     */
    private int downX;
    private int downY;
    /**
     * Set on every ACTION_UP: true when the finger moved at most 5 px on both axes since
     * ACTION_DOWN. The floating button's click listener acts only when it is true.
     */
    private boolean clickormove;
    /**
     * Size of the root layout, set by its size-changed callback. It stays 0 until the first layout
     * pass, so the drag clamping depends on that pass having run.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Root size minus the 60dp floating button, so a margin at this value keeps the whole button
     * on screen. onConfigurationChanged uses it.
     */
    private int maxLeftMargin;
    private int maxTopMargin;
    /**
     * Raw position of the previous touch event. It is updated after each move so that each move
     * applies only the step since the last event.
     */
    private int lastX;
    private int lastY;

    private TextView cartCountTv;
    private View cartView;
    private View cartEmptyView;
    private TextView cartPriceTv;
    private TextView checkOutTv;
    private ProductIntentBean productIntentBean;
    private View loadingView;
    /**
     * Copy of the intent's product array. It stays null when the intent had no products, and the
     * methods below check for that.
     */
    private List<POIDetailBookInfoBean> productList;
    /**
     * Products that can be booked in pay-now mode and in pay-later mode. paySelectView's listener
     * swaps the adapter between the two lists.
     */
    private List<POIDetailBookInfoBean> payNowList = new ArrayList<>();
    private List<POIDetailBookInfoBean> payLaterList = new ArrayList<>();

    private View noVacancyView;
    private View loadFailView;
    private View cartsView;
    /**
     * Current pay mode. It starts from the intent value and changes when the user switches mode in
     * the header.
     */
    private boolean bPayNow;
    private HotelPaySelectView paySelectView;

    private Context mContext;
    /**
     * Layout params that fix the floating button's position after a drag. It stays null until the
     * first ACTION_UP, and onConfigurationChanged does nothing while it is null.
     */
    private RelativeLayout.LayoutParams alertImgBtnParams;
    public ImageButton alertWinImg;
    private TextView reservationTv;
    private FilterConditionBean filterConditionBean;
    private MaxHeightListView cartListView;
    private ProductHeadAdapter headAdapter;
    private RecyclerView rl_type;
    private TextView lineTv;
    private CartAdapter cartAdapter;
    /**
     * Maps each product summary, or the fixed fallback key, to the list of products with that
     * summary. getType fills it.
     */
    private HashMap hashMap = new HashMap();
    /**
     * Distinct summary keys. showType walks it in iteration order to match a tapped position to a
     * key, so that order must equal typeList's.
     */
    private HashSet hashSet = new HashSet();
    /**
     * Key strings copied from hashSet in its iteration order. ProductHeadAdapter shows them as
     * tabs.
     */
    private List typeList = new LinkedList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. initHeadView reads productIntentBean and bPayNow, so
        // getIntentData must run first. initData uses productListView and the header text views,
        // so it must run after initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boobuz_product_list);
        Tools.setStatusBarStyle(this, 0, true);
        mContext = this;
        getIntentData();
        initView();
        initData();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void showFloatButton(boolean show) {
        alertWinImg = (ImageButton) findViewById(R.id.alert_window_imagebtn);
        alertWinImg.setBackgroundResource(R.drawable.partner_boobuz);

        alertWinImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false for every action, so the view's own touch handling still runs and
                // fires the click listener after ACTION_UP. By then clickormove has already been
                // set for that gesture.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();

                        downX = lastX;
                        downY = lastY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Step since the previous event. For example, lastX 100 and a raw x of 112
                        // give dx 12, so the button moves 12 px right.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        int left = v.getLeft() + dx;
                        int top = v.getTop() + dy;
                        int right = v.getRight() + dx;
                        int bottom = v.getBottom() + dy;
                        // Each clamp keeps the button's size and pushes it back inside the root
                        // bounds. For example, with screenWidth 1080 and a 180 px wide view, a
                        // right edge of 1100 becomes 1080 and left becomes 900.
                        if (left < 0) {
                            left = 0;
                            right = left + v.getWidth();
                        }

                        if (right > screenWidth) {
                            right = screenWidth;
                            left = right - v.getWidth();
                        }

                        if (top < 0) {
                            top = 0;
                            bottom = top + v.getHeight();
                        }

                        if (bottom > screenHeight) {
                            bottom = screenHeight;
                            top = bottom - v.getHeight();
                        }

                        // Moves the view directly during the drag. Only the layout params set on
                        // ACTION_UP keep the position through the next layout pass.
                        v.layout(left, top, right, bottom);

                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:

                        // Measured from the ACTION_DOWN point, not from lastX, so a slow drag made
                        // of many small steps still counts as a move.
                        int diffX = (int) (event.getRawX() - downX);

                        int diffY = (int) (event.getRawY() - downY);

                        // a small movement counts as a click rather than a drag
                        if (Math.abs(diffX) <= 5 && Math.abs(diffY) <= 5) {
                            // For example, diffX 4 and diffY -3 give a tap, while diffX 6 gives a
                            // drag.
                            clickormove = true;
                        } else {
                            clickormove = false;
                        }
                        // Without these params a later relayout would put the button back at its
                        // XML position. The 60dp square matches the size used for maxLeftMargin
                        // and maxTopMargin.
                        alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(BoobuzProductListActivity.this, 60), Tools.dip2px(BoobuzProductListActivity.this, 60));
                        alertImgBtnParams.leftMargin = v.getLeft();
                        alertImgBtnParams.topMargin = v.getTop();
                        Debuglog.i("buttonmargin", "onTounch leftMargin=" + v.getLeft() + ",topMargin=" + v.getTop());
                        alertImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
                        v.setLayoutParams(alertImgBtnParams);
                }
                return false;
            }
        });

        alertWinImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens UserAgreementActivity with type 7 only when the gesture was a tap, so
                // releasing a drag does not open it.
                if (clickormove) {
                    Intent intent = new Intent(BoobuzProductListActivity.this, UserAgreementActivity.class);
                    intent.putExtra("type", 7);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Request codes for startActivityForResult. onActivityResult routes these three to
     * setDateAndPeople.
     */
    private final int TICKET_FILTER = 201;
    private final int HOTEL_FILTER = 202;
    private final int PEOPLE_SELECT = 1000;

    /**
     * Reads the ProductIntentBean, which must be present because its fields are read without a
     * null check, and the SHOW_TYPE flag, which defaults to false. For hotels it loads the stored
     * filter record (type 2) for this city and merges it into filterConditionBean.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        productIntentBean = (ProductIntentBean) intent.getSerializableExtra("productIntentBean");
        filterConditionBean = productIntentBean.filterBean;
        cityId = productIntentBean.cityId;
        bPayNow = productIntentBean.bPayNow;
        showType = intent.getBooleanExtra("SHOW_TYPE", false);
        if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
            // Type 2 is the same record type that setDateAndPeople writes for hotel filters, so a
            // saved hotel filter comes back here for the same city.
            dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 2);
            if (dbFilterBean != null) {
                filterConditionBean.setDbFilterBean(dbFilterBean);
            }
        }
    }

    /**
     * True until createCartsView builds the cart panel on the first cart tap.
     */
    private boolean isFirst = true;

    /**
     * Without products it hides the list and returns early, so the filter header is never wired.
     * Otherwise it fills the pay-mode lists, groups the products by type, sets up the adapter and
     * its callbacks, and then configures the filter header by POI type.
     */
    private void initData() {
        if (productIntentBean != null && productIntentBean.bookInfoBeans != null && productIntentBean.bookInfoBeans.length != 0) {
            // The ArrayList holds the same bean objects as the intent array, so m_nSelectCount
            // written on them is seen by the adapter and by setListCart.
            productList = new ArrayList<>(Arrays.asList(productIntentBean.bookInfoBeans));
            if (productList.size() > 0) {
                // A hotel room goes into the pay mode lists it has a rate for, any other product
                // into both.
                for (POIDetailBookInfoBean poiDetailBookInfoBean : productList) {
                    // For example, an Expedia room with only a pay-later rate goes only into
                    // payLaterList, while a product that is not from Expedia goes into both lists.
                    if (!poiDetailBookInfoBean.m_bIsExpedia || poiDetailBookInfoBean.getRateInfoBean(true) != null) {
                        payNowList.add(poiDetailBookInfoBean);
                    }
                    if (!poiDetailBookInfoBean.m_bIsExpedia || poiDetailBookInfoBean.getRateInfoBean(false) != null) {
                        payLaterList.add(poiDetailBookInfoBean);
                    }
                }
                // Must run before the check below, because the type bar is shown only when hashSet
                // holds more than one key.
                getType();
                productAdapter = new BoobuzProductAdapter(mContext, productList);
                // Shows the type bar only when the intent asked for it and there are at least two
                // summaries. Otherwise the adapter keeps the full productList.
                if (hashSet.size() > 1 && showType) {
                    showType();
                }
                productAdapter.setProductIntentBean(productIntentBean);
                productListView.setVisibility(View.VISIBLE);
                productAdapter.setHotelId(productIntentBean.expediaBookingId);
                productAdapter.setPoiType(productIntentBean.poiRecommendedType);
                productListView.setAdapter(productAdapter);
                // Reads the item from the adapter's current list rather than from productList,
                // because showType may have narrowed the adapter to one type's subset.
                productAdapter.setOnItemViewClickListerner(new BoobuzProductAdapter.OnItemViewClickListerner() {
                    @Override
                    public void viewClick(int position, boolean isCart) {
                        if (productList != null && productList.size() != 0) {
                            POIDetailBookInfoBean poiDetailBookInfoBean = productAdapter.getBookInfos().get(position);
                            Intent intent = new Intent();
                            intent.setClass(mContext, BoobuzProductDetailActivity.class);
                            // Stores the chosen product in the shared intent bean, which is then
                            // passed as an extra to BoobuzProductDetailActivity.
                            productIntentBean.currBookInfoBean = poiDetailBookInfoBean;
                            intent.putExtra("productIntentBean", productIntentBean);
                            intent.putExtra("position", position);
                            startActivity(intent);
                        }
                    }
                });
                productAdapter.setOnCountChangedListener(new BoobuzProductAdapter.OnCountChangedListener() {
                    @Override
                    public void countChange(AddCountView addCountView, POIDetailBookInfoBean poiDetailBookInfoBean, CartBean cartBean, int selectCount, boolean isIncrease) {
                        // An Expedia product needs a check-in date first. The date labels turn red
                        // and the step is undone on the view and on the bean, for example plus
                        // from 0 gives 1, which is put back to 0. The cart is not touched.
                        if (poiDetailBookInfoBean.m_bIsExpedia && filterConditionBean.getCheckIn() == 0) {
                            preDateTv.setTextColor(getResources().getColor(com.login.R.color.red));
                            nextDateTv.setTextColor(getResources().getColor(com.login.R.color.red));

                            if (isIncrease) {
                                selectCount -= 1;
                            } else {
                                selectCount += 1;
                            }
                            addCountView.setCount(selectCount);
                            poiDetailBookInfoBean.m_nSelectCount = selectCount;
                            return;
                        }
                        // Hotel cart entries get type 1, the POI title and a reference to the book
                        // info, so the cart can show and price the room.
                        if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
                            cartBean.setType(1);
                            cartBean.setName(productIntentBean.title);
                            cartBean.poiDetailBookInfoBean = poiDetailBookInfoBean;
                        }
                        // Adds the entry when its count becomes positive and it is not in the
                        // cart, removes it when the count drops to zero, and otherwise updates the
                        // stored entry's count through indexOf.
                        if (selectCount > 0 && !CartUtils.cartBeanList.contains(cartBean)) {
                            CartUtils.cartBeanList.add(cartBean);
                        } else if (selectCount == 0 && CartUtils.cartBeanList.contains(cartBean)) {
                            CartUtils.cartBeanList.remove(cartBean);
                        } else {
                            CartUtils.cartBeanList.get(CartUtils.cartBeanList.indexOf(cartBean)).setCount(selectCount);
                        }
                        // cartCount changes by exactly one per callback whatever the new
                        // selectCount is, so it counts single steps.
                        if (isIncrease)
                            CartUtils.cartCount++;
                        else
                            CartUtils.cartCount--;
                        cartCountTv.setText("" + CartUtils.cartCount);
                        getTotalPrice();
                        // Swaps the bottom bar between the empty-cart view and the cart view, and
                        // hides the open cart panel when the cart becomes empty.
                        if (CartUtils.cartCount == 0) {
                            if (cartEmptyView.getVisibility() == View.GONE)
                                cartEmptyView.setVisibility(View.VISIBLE);
                            if (cartsView.getVisibility() == View.VISIBLE)
                                cartsView.setVisibility(View.GONE);

                            if (cartView.getVisibility() == View.VISIBLE)
                                cartView.setVisibility(View.GONE);
                        } else {
                            if (cartEmptyView.getVisibility() == View.VISIBLE)
                                cartEmptyView.setVisibility(View.GONE);
                            if (cartView.getVisibility() == View.GONE)
                                cartView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                productListView.setVisibility(View.GONE);
            }
        } else {
            productListView.setVisibility(View.GONE);
            return;
        }

        // The filter header is set up only when the intent carried a filter bean.
        if (filterConditionBean == null) {
            filterLayout.setVisibility(View.GONE);
        } else {
            // Restaurants skip all header wiring, so their layout visibility stays as inflated and
            // the date and people rows get no listeners here.
            if (filterConditionBean == null || Constant.IsRecom_RESTAURANT(productIntentBean.poiRecommendedType)) {

            } else {
                // Hotels show the filter, attractions and origPoitype 901 keep the inflated
                // visibility, and every other type hides it.
                if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
                    filterLayout.setVisibility(View.VISIBLE);
                } else if (!Constant.IsRecom_ATTRACTION(productIntentBean.poiRecommendedType) && productIntentBean.origPoitype != 901) {
                    filterLayout.setVisibility(View.GONE);
                }
                // A value of 0 means no placeholder. A non-zero value is a string resource shown
                // when no check-in date is set, because a check-in of 0 means the date is unset.
                int preDateRes = 0;
                int nextDateRes = 0;
                if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
                    // Hotels show both a check-in and a check-out label plus separate adult and
                    // child counts. The other types show one date and one people count.
                    if (filterConditionBean.getCheckIn() == 0) {
                        preDateRes = com.login.R.string.sHotelCheckIn;
                        nextDateRes = com.login.R.string.sHotelCheckOut;
                    } else {
                        preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
                        nextDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckOut(), DateUtils.TIME_FORMAT_TWO));
                    }
                    adultTv.setText("" + filterConditionBean.getAdultCount());
                    childTv.setText("" + filterConditionBean.getChildCount());
                } else if (Constant.IsRecom_RESTAURANT(productIntentBean.poiRecommendedType)) {
                    if (filterConditionBean.getCheckIn() == 0) {
                        preDateRes = com.login.R.string.sRestaurantCheckIn;
                    } else {
                        preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(), DateUtils.TIME_FORMAT_ONE));
                    }
                    adultTv.setText("" + filterConditionBean.getPeopleCount());
                } else if (Constant.IsRecom_ATTRACTION(productIntentBean.poiRecommendedType)) {
                    if (filterConditionBean.getCheckIn() == 0) {
                        preDateRes = com.login.R.string.sAttractionCheckIn;
                    } else {
                        preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
                    }
                    adultTv.setText("" + filterConditionBean.getPeopleCount());
                } else if (productIntentBean.origPoitype == 901) {
                    if (filterConditionBean.getCheckIn() == 0) {
                        preDateRes = com.login.R.string.sTravelDate;
                    } else {
                        preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
                    }
                    adultTv.setText("" + filterConditionBean.getPeopleCount());
                }

                if (0 != preDateRes) {
                    preDateTv.setText(preDateRes);
                }
                if (0 != nextDateRes) {
                    nextDateTv.setText(nextDateRes);
                }

                // Hotels open CalendarActivity with the current range (HOTEL_FILTER), restaurants
                // pick a date in a dialog that updates in place, and every other type opens
                // TripCalendarActivity (TICKET_FILTER). An unset check-in is passed as a Date at
                // epoch zero.
                findViewById(com.login.R.id.layout_filter_date).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CalendarActivity.class);
                        if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("firstdate", new Date(filterConditionBean.getCheckIn()));
                            bundle.putSerializable("lastdate", new Date(filterConditionBean.getCheckOut()));
                            intent.putExtras(bundle);
                            ((Activity) mContext).startActivityForResult(intent, HOTEL_FILTER);
                        } else if (Constant.IsRecom_RESTAURANT(productIntentBean.poiRecommendedType)) {
                            final SelectDialog dateDialog = new SelectDialog(mContext, SelectDialog.STYLE_DATE_WITHOUT_NOW);
                            dateDialog.showDialog(new SelectDialog.SelectDialogCallback() {
                                @Override
                                public void onClickCallback(int buttonId) {
                                    if (buttonId == R.id.btn_ok) {
                                        preDateTv.setText(DateUtils.longToStr(dateDialog.getDateTime(), DateUtils.TIME_FORMAT_TWO));
                                        // Updates only the in-memory filter. Unlike the hotel
                                        // result path, nothing is stored or posted.
                                        filterConditionBean.setCheckIn(dateDialog.getDateTime());
                                    }
                                    dateDialog.dismiss();
                                }
                            });
                        } else {
                            intent = new Intent(mContext, TripCalendarActivity.class);
                            intent.putExtra("date", new Date(filterConditionBean.getCheckIn()));
                            ((Activity) mContext).startActivityForResult(intent, TICKET_FILTER);
                        }
                    }
                });

                // Hotels edit the rooms in HotelPeopleSetActivity, starting from the list parsed
                // out of the room group string. Other types use a people dialog that starts at the
                // current people count.
                findViewById(com.login.R.id.layout_filter_people).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
                            Intent intent = new Intent(mContext, HotelPeopleSetActivity.class);
                            intent.putExtra("list", (Serializable) Tools.getPeoleListByRooms(filterConditionBean.getRoomGroup()));
                            ((Activity) mContext).startActivityForResult(intent, PEOPLE_SELECT);
                        } else {
                            final SelectDialog peopleDialog = new SelectDialog(mContext, SelectDialog.STYLE_PEOPLE, 12);
                            peopleDialog.setCurrentItem(filterConditionBean.getPeopleCount(), 0);
                            peopleDialog.showDialog(new SelectDialog.SelectDialogCallback() {
                                @Override
                                public void onClickCallback(int buttonId) {
                                    if (buttonId == R.id.btn_ok) {
                                        int count = peopleDialog.getPeopleCount();
                                        filterConditionBean.setPeopleCount(count);
                                        adultTv.setText("" + peopleDialog.getPeopleCount());
                                    }
                                    peopleDialog.dismiss();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    private void initView() {
        // Looks up the views. initHeadView must run after productListView is found, because it
        // adds the header to that list.
        TextView titleTv = (TextView) findViewById(com.login.R.id.top_bar_title);
        rl_type = (RecyclerView) findViewById(R.id.rl_type);
        titleTv.setText(com.login.R.string.sShop);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        cartView = findViewById(R.id.layout_cart);
        cartEmptyView = findViewById(R.id.layout_cart_empty);
        findViewById(R.id.imageview).setOnClickListener(this);
        findViewById(R.id.layout_delall).setOnClickListener(this);
        findViewById(R.id.view_translucent).setOnClickListener(this);
        cartPriceTv = (TextView) findViewById(R.id.textview_price);
        View totalView = findViewById(R.id.textview_total);
        findViewById(R.id.layout_price).setOnClickListener(this);
        cartCountTv = (TextView) findViewById(R.id.textview_count2);
        productListView = (ListView) findViewById(R.id.listview_product);
        initHeadView();
        cartsView = findViewById(R.id.cart_list);
        checkOutTv = (TextView) findViewById(R.id.button_buy);
        checkOutTv.setOnClickListener(this);
        loadingView = findViewById(com.login.R.id.progress_img);
        loadFailView = findViewById(R.id.textview_load_failed);
        loadFailView.setOnClickListener(this);
        noVacancyView = findViewById(R.id.textview_no_vacancy);

        CustomRelativeLayout cusRelativeLayout = (CustomRelativeLayout) findViewById(com.login.R.id.fragment_layout);
        // Records the root size on each change, so the drag clamping and the margin limits follow
        // size and orientation changes.
        cusRelativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                screenWidth = w;
                screenHeight = h;
                maxLeftMargin = screenWidth - Tools.dip2px(BoobuzProductListActivity.this, 60);
                maxTopMargin = screenHeight - Tools.dip2px(BoobuzProductListActivity.this, 60);
            }
        });
        // Release builds hide the total label, the price layout and the coupon layout. INVISIBLE
        // keeps their space in the layout.
        if (CommonVersionDef.RELEASE_VERSION) {
            totalView.setVisibility(View.INVISIBLE);
            View priceLayout = findViewById(R.id.layout_price);
            if (null != priceLayout) {
                priceLayout.setVisibility(View.INVISIBLE);
            }

            View couponLayout = findViewById(R.id.layout_coupon);
            if (null != couponLayout) {
                couponLayout.setVisibility(View.INVISIBLE);
            }
        }

        cartPriceTv.setVisibility(View.VISIBLE);
        // Shows the price of whatever CartUtils already holds when the screen opens.
        getTotalPrice();
    }

    /**
     * Value of the intent's SHOW_TYPE extra. It is read by initData.
     */
    private boolean showType = false;

    /**
     * Builds the list header that holds the filter fields and the pay-mode selector. It is
     * inflated with no parent and then added to productListView as a header.
     */
    private void initHeadView() {
        headView = LayoutInflater.from(mContext).inflate(R.layout.headview_reservation, null);
        preDateTv = (TextView) headView.findViewById(com.login.R.id.show_pre_date);
        nextDateTv = (TextView) headView.findViewById(com.login.R.id.show_lat_date);
        adultTv = (TextView) headView.findViewById(com.login.R.id.txt_show_adultes_count);
        childTv = (TextView) headView.findViewById(com.login.R.id.txt_show_child_count);
        filterLayout = (LinearLayout) headView.findViewById(com.login.R.id.filter_layout);
        lineTv = (TextView) headView.findViewById(com.login.R.id.lineview);
        childImage = (ImageView) headView.findViewById(com.login.R.id.child_left_img);
        filterLayout.setOnClickListener(this);
        reservationTv = (TextView) headView.findViewById(R.id.reservation_text);
        // POI types that are not recommended types get the sShop text in place of the inflated
        // reservation label.
        if (!Constant.IsRecommendedPoiType(productIntentBean.poiRecommendedType)) {
            reservationTv.setText(getString(com.login.R.string.sShop));
        }
        paySelectView = (HotelPaySelectView) headView.findViewById(R.id.layout_pay_select);
        paySelectView.setPayStatus(bPayNow);
        // Switching pay mode swaps the adapter to the matching list. An empty list shows the
        // no-vacancy view and returns early, leaving paySelectView's visibility as it was.
        paySelectView.setOnHotelPayModeChangeListener(new HotelPaySelectView.OnHotelPayModeChangeListener() {
            @Override
            public void payModeChange(boolean bPayNow) {
                BoobuzProductListActivity.this.bPayNow = bPayNow;
                productAdapter.setbPayNow(bPayNow);
                if (bPayNow) {
                    productAdapter.addDatas(payNowList);
                    if (payNowList.size() == 0) {
                        loadingView.setVisibility(View.GONE);
                        noVacancyView.setVisibility(View.VISIBLE);
                        loadFailView.setVisibility(View.GONE);
                        return;
                    }
                } else {
                    productAdapter.addDatas(payLaterList);
                    if (payLaterList.size() == 0) {
                        loadingView.setVisibility(View.GONE);
                        noVacancyView.setVisibility(View.VISIBLE);
                        loadFailView.setVisibility(View.GONE);
                        return;
                    }
                }
                loadingView.setVisibility(View.GONE);
                noVacancyView.setVisibility(View.GONE);
                loadFailView.setVisibility(View.GONE);
                paySelectView.setVisibility(View.VISIBLE);
            }
        });
        // The floating button belongs to the activity layout, not to this header. It is wired here
        // because initView reaches this point before initData.
        showFloatButton(true);
        // Added before initData calls setAdapter, which older ListView versions require for header
        // views.
        productListView.addHeaderView(headView);
    }

    @Override
    public void onClick(View v) {
        // A tap on filter_layout is consumed and does nothing. The date and people rows have their
        // own listeners.
        switch (v.getId()) {
            case com.login.R.id.filter_layout:
                break;
            case com.login.R.id.btnBack:
                finish();
                break;
            case R.id.imageview:
            case R.id.layout_price:
                // The first tap builds the cart panel. Later taps toggle it, and the adapter is
                // refreshed on opening because counts may have changed from the product list.
                if (isFirst) {
                    createCartsView();
                    cartsView.setVisibility(View.VISIBLE);
                } else {
                    if (cartsView.getVisibility() == View.GONE) {
                        cartsView.setVisibility(View.VISIBLE);
                        cartAdapter.notifyDataSetChanged();
                    } else if (cartsView.getVisibility() == View.VISIBLE) {
                        cartsView.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.layout_delall:
                deleteCart();
                break;
            // Tapping the translucent overlay closes the open cart panel.
            case R.id.view_translucent:
                if (cartsView.getVisibility() == View.VISIBLE) {
                    cartsView.setVisibility(View.GONE);
                }
                break;
            case R.id.button_buy:
                // Checkout opens ShoppingPayActivity with no extras, so the cart it pays for comes
                // from CartUtils' shared state.
                Intent intent = new Intent(mContext, ShoppingPayActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The copy is made on the UI thread, so the background save works on a fixed list while
        // the shared cart can keep changing. The copy is null when the cart list is null.
        super.onDestroy();
        final ArrayList<CartBean> cartSnapshot = CartUtils.cartBeanList == null ? null : new ArrayList<>(CartUtils.cartBeanList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                CartOperDb.getInstance().saveAll(cartSnapshot);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results without data are ignored, so cancelling a picker leaves the filter unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == HOTEL_FILTER || requestCode == TICKET_FILTER || requestCode == PEOPLE_SELECT) && data != null) {
            setDateAndPeople(requestCode, data);
        }
    }

    /**
     * Applies a returned filter. Hotel dates and people are stored in FilterOperDb and announced
     * with a FilterChangeBean for this city. Ticket dates change only the in-memory filter and the
     * label.
     */
    public void setDateAndPeople(final int requestCode, final Intent data) {
        if (requestCode == HOTEL_FILTER) {
            // The calendar returns a list of dates. The first is taken as check-in and the last as
            // check-out, so for a list of three dates the second one is ignored.
            List<Date> fragmentIndecey = (List<Date>) data.getSerializableExtra("dates");
            // Resets the date colours, clearing the red set when a room was added without dates.
            preDateTv.setTextColor(preDateTv.getHintTextColors());
            nextDateTv.setTextColor(nextDateTv.getHintTextColors());
            SimpleDateFormat sd = new SimpleDateFormat("dd-MM-yyyy", Tools.getAppLocale());
            Date checkInTime = fragmentIndecey.get(0);
            Date checkOutTime = fragmentIndecey.get(fragmentIndecey.size() - 1);

            long checkIn = checkInTime.getTime();
            long checkOut = checkOutTime.getTime();
            // An unchanged range returns early, so no database write and no event happen.
            if (filterConditionBean.getCheckIn() == checkIn && filterConditionBean.getCheckOut() == checkOut) {
                return;
            }
            // Creates a hotel record (type 2) for this city on the first change, matching what
            // getIntentData loads.
            if (dbFilterBean == null) {
                dbFilterBean = new DBFilterBean();
                dbFilterBean.setCityId(cityId);
                dbFilterBean.setType(2);
            }
            dbFilterBean.setCheckIn(checkIn);
            dbFilterBean.setCheckOut(checkOut);
            FilterOperDb.getInstance().insert(dbFilterBean);
            FilterChangeBean ins = new FilterChangeBean();
            ins.cityId = cityId;
            EventBus.getDefault().post(ins);
            filterConditionBean.setCheckOut(checkOut);
            filterConditionBean.setCheckIn(checkIn);
            preDateTv.setText(sd.format(checkInTime));
            nextDateTv.setText(sd.format(checkOutTime));
        } else if (requestCode == TICKET_FILTER) {
            Date date = (Date) data.getSerializableExtra("date");
            long checkIn = date.getTime();
            filterConditionBean.setCheckIn(checkIn);
            // Formats with the default locale, while the hotel branch above uses the app locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String time = sdf.format(checkIn);
            preDateTv.setText(time);
        } else if (PEOPLE_SELECT == requestCode) {
            if (data == null) {
                return;
            }
            List hotelRoomList = (List) data.getSerializableExtra("people");
            String roomGroup = Tools.getRoomGroupStr(hotelRoomList);
            // Room groups are compared as strings, so an identical selection returns early without
            // touching the counts.
            if (TextUtils.equals(roomGroup, filterConditionBean.getRoomGroup())) {
                return;
            }
            // Index 0 holds adults and index 1 holds children.
            int[] adultAndChildCount = Tools.getChildAndAdultCount(hotelRoomList);
            filterConditionBean.setAdultCount(adultAndChildCount[0]);
            filterConditionBean.setChildCount(adultAndChildCount[1]);
            adultTv.setText("" + adultAndChildCount[0]);
            childTv.setText("" + adultAndChildCount[1]);
            filterConditionBean.setRoomGroup(roomGroup);
            // Without a check-in date the new counts are kept in memory only, with no database
            // write and no event.
            if (filterConditionBean.getCheckIn() == 0) {
                return;
            }
            if (dbFilterBean == null) {
                dbFilterBean = new DBFilterBean();
                dbFilterBean.setCityId(cityId);
                dbFilterBean.setType(2);
            }
            dbFilterBean.setAdultCount(adultAndChildCount[0]);
            dbFilterBean.setChildCount(adultAndChildCount[1]);
            dbFilterBean.setRoomGroup(roomGroup);
            FilterOperDb.getInstance().insert(dbFilterBean);
            FilterChangeBean ins = new FilterChangeBean();
            ins.cityId = cityId;
            EventBus.getDefault().post(ins);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the activity. Repeated key events go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Builds the cart panel once, with its list capped at half the screen height, for example 960
     * px on a 1920 px screen. The adapter shares CartUtils.cartBeanList, so edits here and in the
     * product list affect the same entries.
     */
    private void createCartsView() {
        cartListView = (MaxHeightListView) findViewById(R.id.mListView);
        cartListView.setListViewHeight(Tools.getScreenHeight(mContext) * 1 / 2);
        isFirst = false;
        cartAdapter = new CartAdapter(this, CartUtils.cartBeanList);
        cartAdapter.setOnCountChangedListener(new CartAdapter.OnCountChangedListener() {
            @Override
            public void countChange(CartBean cartBean, int selectCount, boolean isIncrease) {
                try {
                    // Finds the product row for this cart entry. Non-hotel products match on
                    // product id. Hotel rooms match on rate code, room type code and the current
                    // filter dates, so a room booked for other dates is not matched.
                    List<POIDetailBookInfoBean> bookinfos = productAdapter.getBookInfos();
                    int position = -1;
                    for (int i = 0; i < bookinfos.size(); i++) {
                        POIDetailBookInfoBean poiDetailBookInfoBean = bookinfos.get(i);
                        if (!Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
                            if (poiDetailBookInfoBean.m_lProductId == cartBean.getProductId()) {
                                bookinfos.get(i).m_nSelectCount = selectCount;
                                position = i;
                                break;
                            }
                        } else {
                            if (TextUtils.equals(poiDetailBookInfoBean.rateCode, cartBean.getRateCode())
                                    && TextUtils.equals(poiDetailBookInfoBean.roomTypeCode, cartBean.getRoomTypeCode())
                                    && (filterConditionBean.getCheckIn() == poiDetailBookInfoBean.checkIn)
                                    && (filterConditionBean.getCheckOut() == poiDetailBookInfoBean.checkOut)) {
                                bookinfos.get(i).m_nSelectCount = selectCount;
                                position = i;
                                break;
                            }
                        }
                    }
                    // +1 skips the list header view
                    View addCountView = position < 0 ? null : productListView.getChildAt(position + 1 - productListView.getFirstVisiblePosition());
                    if (addCountView != null) {
                        AddCountView addCount = (AddCountView) addCountView.findViewById(R.id.cartview);
                        if (addCount != null) {
                            addCount.setCount(selectCount);
                        }
                    }
                } catch (Exception e) {
                }
                // Only a count of zero removes the entry. Other counts are assumed to be already
                // set on the shared bean by CartAdapter.
                if (selectCount == 0) {
                    CartUtils.cartBeanList.remove(cartBean);
                    cartAdapter.notifyDataSetChanged();
                }
                // One step per callback, matching the product list's counter.
                if (isIncrease)
                    CartUtils.cartCount++;
                else
                    CartUtils.cartCount--;
                getTotalPrice();
                cartCountTv.setText(CartUtils.cartCount + "");
                if (CartUtils.cartCount == 0) {
                    if (cartsView.getVisibility() == View.VISIBLE)
                        cartsView.setVisibility(View.GONE);
                    if (cartView.getVisibility() == View.VISIBLE)
                        cartView.setVisibility(View.GONE);
                    if (cartEmptyView.getVisibility() == View.GONE)
                        cartEmptyView.setVisibility(View.VISIBLE);
                } else {
                    if (cartEmptyView.getVisibility() == View.VISIBLE)
                        cartEmptyView.setVisibility(View.GONE);
                    if (cartView.getVisibility() == View.GONE)
                        cartView.setVisibility(View.VISIBLE);
                }
            }
        });
        cartListView.setAdapter(cartAdapter);
    }

    /**
     * Empties the shared cart, zeros every product's selected count, resets CartUtils' count and
     * price, and shows the empty-cart bar. It reads cartAdapter, which exists only after the cart
     * panel has been built once.
     */
    public void deleteCart() {
        CartUtils.cartBeanList.clear();
        if (productList != null) {
            for (int i = 0; i < productList.size(); i++) {
                if (productList.get(i).m_nSelectCount != 0) {
                    productList.get(i).m_nSelectCount = 0;
                }
            }
        }
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        cartAdapter.notifyDataSetChanged();
        if (cartsView.getVisibility() == View.VISIBLE)
            cartsView.setVisibility(View.GONE);
        if (cartView.getVisibility() == View.VISIBLE)
            cartView.setVisibility(View.GONE);
        if (cartEmptyView.getVisibility() == View.GONE)
            cartEmptyView.setVisibility(View.VISIBLE);
        CartUtils.cartCount = 0;
        CartUtils.cartPrice = 0;
    }

    /**
     * Copies each cart entry's count onto the products with the same product id. Products not in
     * the cart keep their current count. Hotel entries are matched by id here, not by rate code.
     */
    public void setListCart() {
        for (int i = 0; i < CartUtils.cartBeanList.size(); i++) {
            CartBean cartBean = CartUtils.cartBeanList.get(i);
            long productId = cartBean.getProductId();
            if (productList != null) {
                for (int k = 0; k < productList.size(); k++) {
                    if (productList.get(k).m_lProductId == productId) {
                        productList.get(k).m_nSelectCount = cartBean.getCount();
                    }
                }
            }
        }
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        // The cart may have changed on the detail or payment screens, so the counts and the bar
        // are synced again each time the screen returns.
        super.onResume();
        setListCart();
        if (CartUtils.cartCount != 0) {
            if (cartEmptyView.getVisibility() == View.VISIBLE)
                cartEmptyView.setVisibility(View.GONE);
            if (cartView.getVisibility() == View.GONE)
                cartView.setVisibility(View.VISIBLE);
            cartCountTv.setText("" + CartUtils.cartCount);
        } else {
            if (cartEmptyView.getVisibility() == View.GONE)
                cartEmptyView.setVisibility(View.VISIBLE);
            if (cartView.getVisibility() == View.VISIBLE)
                cartView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (alertImgBtnParams != null) {
                    int leftMargin = alertImgBtnParams.leftMargin;
                    int topMargin = alertImgBtnParams.topMargin;

                    Debuglog.i("buttonmargin", "leftMargin=" + leftMargin + ",topMargin=" + topMargin);
                    if (maxTopMargin <= topMargin) {
                        alertImgBtnParams.topMargin = maxTopMargin;
                    } else {
                        alertImgBtnParams.topMargin = topMargin;
                    }

                    if (maxLeftMargin <= leftMargin) {
                        alertImgBtnParams.leftMargin = maxLeftMargin;
                    } else {
                        alertImgBtnParams.leftMargin = leftMargin;
                    }
                    Debuglog.i("buttonmargin", "maxLeft=" + maxLeftMargin + ",maxTop=" + maxTopMargin + ",leftMargin=" + alertImgBtnParams.leftMargin + ",topMargin=" + alertImgBtnParams.topMargin);
                    alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin, alertImgBtnParams.topMargin, 0, 0);
                    alertWinImg.setLayoutParams(alertImgBtnParams);
                }
            }
        }, 100);
    }

    private void getTotalPrice() {
        // Sums total count times price over CartUtils' shopping list. For example, 2 × 12.5 shows
        // "25.0", because a float is concatenated into the text.
        float totalPrice = 0;
        List<ShoppingBean> datas = CartUtils.getShoppingList();
        for (int i = 0; i < datas.size(); i++) {
            ShoppingBean shoppingBean = datas.get(i);
            totalPrice += shoppingBean.getTotalNum() * shoppingBean.getPrice();
        }
        cartPriceTv.setText(totalPrice + "");
    }

    /**
     * Groups products by m_Summary, and products with an empty summary share one fixed fallback
     * key. The map keeps a list of all products for each key, so each type maps to its
     * products. typeList follows the HashSet's iteration order.
     */
    private void getType() {
        // Null entries are skipped. For example, summaries A, A and empty give A with two products
        // and the fallback key with one, and hashSet then holds two keys.
        for (POIDetailBookInfoBean poiDetailBookInfoBean : productList) {

            if (poiDetailBookInfoBean != null) {
                if (!TextUtils.isEmpty(poiDetailBookInfoBean.m_Summary)) {
                    if (!hashMap.containsKey(poiDetailBookInfoBean.m_Summary)) {
                        hashMap.put(poiDetailBookInfoBean.m_Summary, new ArrayList<POIDetailBookInfoBean>());
                    }
                    ((List) hashMap.get(poiDetailBookInfoBean.m_Summary)).add(poiDetailBookInfoBean);
                    hashSet.add(poiDetailBookInfoBean.m_Summary);
                } else {
                    if (!hashMap.containsKey("其他")) {
                        hashMap.put("其他", new ArrayList<POIDetailBookInfoBean>());
                    }
                    ((List) hashMap.get("其他")).add(poiDetailBookInfoBean);
                    hashSet.add("其他");
                }
            }
        }
        // typeList is filled only after all products are grouped, so each tab has a matching
        // non-empty list in hashMap.
        for (Object type : hashSet) {
            typeList.add(type.toString());
        }
    }

    /**
     * Shows the types as a horizontal tab list and narrows the adapter to one type at a time.
     */
    private void showType() {
        rl_type.setVisibility(View.VISIBLE);
        headAdapter = new ProductHeadAdapter(this, typeList);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rl_type.setLayoutManager(manager);
        rl_type.setAdapter(headAdapter);
        headAdapter.setOnItemclickListener(new ProductHeadAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Walks hashSet until the tapped index, which gives the same key as the tab
                // because typeList was built in hashSet's order and neither has changed since.
                int index = 0;
                for (Object type : hashSet) {
                    if (index == position) {
                        // Copies the list so that changes made through the adapter do not touch
                        // the grouped list kept in hashMap.
                        List<POIDetailBookInfoBean> poiDetailBookInfoBeanList = new LinkedList<>();
                        poiDetailBookInfoBeanList.addAll((List<POIDetailBookInfoBean>) hashMap.get(type.toString()));
                        productAdapter.setData(poiDetailBookInfoBeanList);
                        break;
                    }
                    index++;
                }
            }
        });
        // show the first type initially
        for (Object type : hashSet) {
            // Uses the same copy step as a tab tap, so the first tab's products are shown before
            // any tab is tapped.
            List<POIDetailBookInfoBean> poiDetailBookInfoBeanList = new LinkedList<>();
            poiDetailBookInfoBeanList.addAll((List<POIDetailBookInfoBean>) hashMap.get(type.toString()));
            productAdapter.setData(poiDetailBookInfoBeanList);
            break;
        }
    }
}
