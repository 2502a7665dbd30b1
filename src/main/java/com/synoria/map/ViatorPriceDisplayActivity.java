/*
 * Lets the user pick a date on a month calendar, a tour grade and a head count for each age band
 * of one product, shows the resulting prices, and puts the choice in the cart before opening
 * checkout. onCreate reads the product from the Intent, builds the calendar, then sends two
 * requests: a per-month pricing request that fills tourGradesMap keyed by booking date, and a
 * product request that supplies age bands, booking questions, hotel pickup and per-grade language
 * services. Tapping a day fills the grade list, and any change of day, grade or count reruns
 * getAgeBands, which picks the pricing matrix that fits the adult count and then calls fillPrice
 * to redraw unit prices, the total and the description text. Selection state (selectDay,
 * currenTourGradeCode, selectPriceList) is reset on every month change, and the buy button refuses
 * to proceed until all of it is set. A draggable floating badge opens an agreement screen when it
 * is tapped without being dragged.
 */
package com.synoria.map;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.bean.viator.AgeBandPrice;
import com.synoria.bean.viator.PriceDesBean;
import com.synoria.bean.viator.PricingMatrix;
import com.synoria.bean.viator.TourGrade;
import com.synoria.bean.viator.ViatorCartBean;
import com.synoria.bean.viator.ViatorDate;
import com.synoria.bean.viator.ViatorPrice;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.db.CartOperDb;
import com.synoria.map.adapters.CalendarAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.ViatorAgeBand;
import com.synoria.map.bean.ViatorBookingQuestions;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.CartUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.utils.VersionDef;
import com.synoria.views.AddCountView;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViatorPriceDisplayActivity extends SwipeBackTopActivity implements GestureDetector.OnGestureListener, View.OnClickListener {
    private GestureDetector gestureDetector = null;
    private CalendarAdapter calAdapter = null;
    private GridView gridView = null;
    private TextView topText = null;
    /**
     * Month offset from the starting month, passed to each new CalendarAdapter; it is decremented
     * and incremented by the arrows, and reaching zero hides the previous-month arrow, so the user
     * cannot page before the starting month.
     */
    private int jumpMonth = 0;
    private int jumpYear = 0;
    /**
     * year_c, month_c and day_c hold tomorrow's date (month 1-based), set in the constructor and
     * handed to every CalendarAdapter as the calendar's reference date.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private LinearLayout tourGradeLayout;
    private LinearLayout tourGradeContainerLayout;
    private View preMonthView;
    private View nextMonthView;
    /**
     * Day of month the user tapped; 0 means no day is chosen, which blocks the buy button and
     * makes the age-band counters refuse changes.
     */
    private int selectDay;
    /**
     * Each "year,month" entry marks a month whose pricing has already been merged into
     * tourGradesMap, so getPrice skips the request when the user pages back to it.
     */
    private List<String> recordList = new ArrayList<>();//格式为年,月
    /**
     * The key is the yyyy-MM-dd booking date and the value is the full grade list for that day;
     * the same map is handed to the calendar adapter and read again when a day is tapped.
     */
    private Map<String, List<TourGrade>> tourGradesMap = new HashMap<>();//key ：time
    private String currentTourGradeName = "";
    /**
     * Code of the selected tour grade; null means no grade is chosen, and the buy button then
     * refuses with a tip.
     */
    private String currenTourGradeCode = "";
    private String productCode;
    private TextView totalPriceTv;
    private String currency;
    /**
     * 0 while a pricing request is pending, 1 once dates arrived for the month, 2 after a failure
     * or an empty result.
     */
    private int getPrieceState = 0;
    private int getAgeBandState = 0;
    private LinearLayout ageBandLayout;
    /**
     * Band id of the age band flagged as adult; its counter decides which pricing matrix applies
     * and whether buying is allowed.
     */
    private long adultBandId;
    private List<ViatorAgeBand> ageBands;
    private TextView priceDesTv;
    private long pictureId;
    private String tripName;
    private String path;
    private String address;
    private boolean hotelPickup = false;

    /**
     * priceTvMap and countViewMap are filled once in fillAgeBands, one entry per age band id, and
     * fillPrice walks them together.
     */
    private Map<Long, TextView> priceTvMap = new HashMap<>();
    private Map<Long, AddCountView> countViewMap = new HashMap<>();
    /**
     * Unit price per band id taken from the matched pricing matrix; it is cleared on every
     * recompute, so a band without a match is priced at 0.
     */
    private Map<Long, Float> priceMap = new HashMap<>();
    private float totalPrice;
    /**
     * The band prices of the matrix whose adult range fits the chosen adult count; null means no
     * matrix fits, and buying is refused.
     */
    private List<AgeBandPrice> selectPriceList;
    private List<ViatorBookingQuestions> bookingQuestions;
    /**
     * Maps each grade code to its language-service map from the product response; the value is
     * null when a grade has none.
     */
    private Map<String, Map<String, String>> langServiceMap = new HashMap<>();

    /**
     * Formatting tomorrow's date loads it into the formatter's own calendar, which is then read
     * back, so year_c, month_c and day_c describe tomorrow and not today.
     */
    public ViatorPriceDisplayActivity() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        sdf.format(calendar.getTime());
        year_c = sdf.getCalendar().get(Calendar.YEAR);
        month_c = sdf.getCalendar().get(Calendar.MONTH) + 1;
        day_c = sdf.getCalendar().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The order matters: the Intent data must be read before the requests that send productCode,
     * and initView must build calAdapter before getPrice reads its shown year and month.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viator_price);
        gestureDetector = new GestureDetector(this);
        getIntentData();
        Tools.setStatusBarStyle(this, 0, true);
        initView();
        getPrice();
        getProduct();
    }

    public ImageButton alertWinImg;
    private int screenHeight;
    private int screenWidth;
    private int lastX, lastY, downX, downY;
    private int maxTopMargin, maxLeftMargin;
    private RelativeLayout.LayoutParams alertImgBtnParams;
    private boolean clickormove;
    /**
     * Shows the partner badge and makes it draggable inside the bounds reported by onSizeChanged;
     * a release never larger than 5 px counts as a tap and opens the agreement screen with a type
     * chosen by the flag.
     */
    public void showFloatButton(boolean bExpedia)
    {
        alertWinImg = (ImageButton) findViewById(R.id.alert_window_imagebtn);
        alertWinImg.setVisibility(View.VISIBLE);
        // Release builds use the normal badge for either flag, while other builds use a separate
        // drawable when the flag is true.
        if(VersionDef.RELEASE_VERSION)
        {
            alertWinImg.setBackgroundResource(bExpedia?R.drawable.partner_expedia:R.drawable.partner_viator);
        }
        else
        {
            alertWinImg.setBackgroundResource(bExpedia?R.drawable.partner_expedia_debug:R.drawable.partner_viator);
        }
        //按钮的触摸事件监听
        alertWinImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener returns false, so the button's click listener still receives the
                // tap and then reads clickormove to tell a tap from a drag.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        //按钮按下时记录原来的位置
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        downX = lastX;
                        downY = lastY;
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {


                        //计算和原来位置距离
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        //计算原位置加上计算的位置
                        int left = v.getLeft() + dx;
                        int top = v.getTop() + dy;
                        int right = v.getRight() + dx;
                        int bottom = v.getBottom() + dy;
                        // Each edge is clamped while keeping the view's size: with screenWidth
                        // 1080 and a 180 px wide view, a computed left of 950 gives right 1130,
                        // which is pulled back to right 1080 and left 900.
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

                        //设置按钮的布局位置
                        v.layout(left, top, right, bottom);
                        //记录这一次的位置。
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        //实时判断，如果在有效距离内放开也算是点击
                        if (Math.abs((int) (event.getRawX() - downX)) > 5 || Math.abs((int) (event.getRawY() - downY)) > 5)
                            clickormove = false;
                        else
                            clickormove = true;
                        // The final position is written into new 60dp LayoutParams as margins,
                        // because a position set only through layout() would be lost on the next
                        // layout pass; onConfigurationChanged later clamps these same params.
                        alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(ViatorPriceDisplayActivity.this, 60), Tools.dip2px(ViatorPriceDisplayActivity.this, 60));
                        alertImgBtnParams.leftMargin = v.getLeft();
                        alertImgBtnParams.topMargin = v.getTop();
                        Debuglog.i("buttonmargin", "onTounch leftMargin=" + v.getLeft() + ",topMargin=" + v.getTop());
                        alertImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
                        v.setLayoutParams(alertImgBtnParams);
                    }
                    break;
                }
                return false;
            }
        });

        alertWinImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a release within the 5 px threshold opens the agreement screen; after a
                // drag the click is ignored.
                if(clickormove)
                {
                    Intent intent = new Intent(ViatorPriceDisplayActivity.this, UserAgreementActivity.class);
                    intent.putExtra("type", bExpedia?5:6);
                    startActivity(intent);
                }
            }
        });
    }

    private void getIntentData() {
        Intent intent = getIntent();
        productCode = intent.getStringExtra("productCode");
        tripName = intent.getStringExtra("tripName");
        // pictureId defaults to 0 when the Intent has no such extra; the string extras are null
        // when absent.
        pictureId = intent.getLongExtra("pictureId", 0);
        path = intent.getStringExtra("path");
        address = intent.getStringExtra("address");
    }

    private void initView() {
        ((TextView) findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sSetDateAndNumber);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gridview);
        topText = (TextView) findViewById(R.id.tv_month);
        preMonthView = findViewById(R.id.imageview_pre_month);
        nextMonthView = findViewById(R.id.imageview_next_month);
        preMonthView.setOnClickListener(this);
        nextMonthView.setOnClickListener(this);
        tourGradeLayout = (LinearLayout) findViewById(R.id.layout_tour_grade);
        tourGradeContainerLayout = (LinearLayout) findViewById(R.id.layout_tour_grade_container);
        totalPriceTv = (TextView) findViewById(R.id.textview_total_price);
        findViewById(R.id.button_buy).setOnClickListener(this);

        // false passes a month offset of 0, so the first calendar shows the starting month.
        configGridView(false);
        addTextToTopTextView(topText);
        ageBandLayout = (LinearLayout) findViewById(R.id.layout_age_band);
        priceDesTv = (TextView) findViewById(R.id.textview_price_des);
        ((CustomRelativeLayout)findViewById(com.login.R.id.fragment_layout)).setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                screenWidth = w;
                screenHeight = h;
                maxLeftMargin = w - Tools.dip2px(ViatorPriceDisplayActivity.this, 60);
                maxTopMargin = h - Tools.dip2px(ViatorPriceDisplayActivity.this, 60);
            }
        });
        showFloatButton(false);
    }

    /**
     * 点击上一个月
     */
    private void jumpToPreMonth() {
        // Paging to another month drops the chosen day, grade, matched prices and the description,
        // because they belong to the month being left.
        selectPriceList = null;
        currenTourGradeCode = null;
        currentTourGradeName = null;
        priceDesList.clear();
        priceDesTv.setText("");
        tourGradeLayout.setVisibility(View.GONE);
        selectDay = 0;
        jumpMonth--;
        // A new adapter is built for the new offset before getPrice, because getPrice reads the
        // month to load from calAdapter.
        configGridView(true);
        addTextToTopTextView(topText);
        // Offset 0 is the starting month, so the previous arrow is hidden and the user cannot page
        // before it.
        if (jumpMonth == 0) {
            preMonthView.setVisibility(View.GONE);
        }
        getPrice();
        tourGradeContainerLayout.removeAllViews();
    }

    /**
     * 点击下一个月
     */
    private void jumpToNextMonth() {
        selectPriceList = null;
        currenTourGradeCode = null;
        currentTourGradeName = null;
        priceDesList.clear();
        priceDesTv.setText("");
        tourGradeLayout.setVisibility(View.GONE);
        selectDay = 0;
        jumpMonth++;
        configGridView(true);
        addTextToTopTextView(topText);
        // Any month after the starting one can page back, so the previous arrow is shown again.
        preMonthView.setVisibility(View.VISIBLE);
        getPrice();
        tourGradeContainerLayout.removeAllViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reach the GestureDetector, but every gesture callback here returns false, so
        // nothing is consumed.
        return this.gestureDetector.onTouchEvent(event);
    }

    /**
     * 创建头部文字
     */
    public void addTextToTopTextView(TextView view) {
        StringBuffer textDate = new StringBuffer();
        SimpleDateFormat dateFormatter = new SimpleDateFormat(getString(com.login.R.string.month_name_format), Tools.getAppLocale());
        Date date = new Date();
        // The day is set to 1 before the month so the date cannot roll over: on 31 January,
        // setting the month to February first would yield 3 March.
        date.setDate(1);
        // java.util.Date months are 0-based and years count from 1900, hence the -1 and -1900 on
        // the adapter's 1-based month and full year.
        date.setMonth(Integer.parseInt(calAdapter.getShowMonth()) - 1);
        date.setYear(Integer.parseInt(calAdapter.getShowYear()) - 1900);
        Debuglog.i("@@@", calAdapter.getShowYear() + "," + calAdapter.getShowMonth());
        String month = dateFormatter.format(date);
        view.setText(month);
    }

    private void addGridView() {
        gridView = (GridView) findViewById(R.id.gridview);
    }

    /**
     * Requests the pricing matrix for the adapter's shown month unless that month is already in
     * recordList, merges the returned dates into tourGradesMap, and rebuilds the grid so the
     * calendar sees the new prices.
     */
    private void getPrice() {
        Debuglog.i("viator", calAdapter.getShowYear() + "," + calAdapter.getShowMonth());
        // A cached month returns before any dialog is shown, so paging back to it costs no
        // request.
        if (recordList.contains(calAdapter.getShowYear() + "," + calAdapter.getShowMonth())) {
            return;
        }
        DialogShowLogic.showDialog(this, getString(com.login.R.string.sLoading), false);
        // Pressing back while loading dismisses the dialog and closes the screen rather than
        // leaving it without prices.
        DialogShowLogic.dialog.setOnKeyListener(new DialogInterface.OnKeyListener( ) {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if(keyCode ==KeyEvent.KEYCODE_BACK){
                    dialog.dismiss ();
                    finish ();
                }
                return false;
            }
        });
        // The state is reset before each request so the callback can tell whether this response
        // produced dates.
        getPrieceState = 0;
        HttpServicesImp.getInstance().tourgradesPricingmatrix(productCode, calAdapter.getShowMonth() + "", calAdapter.getShowYear() + "", Tools.getHotelCurrencyCode(), new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean cache) {
                Debuglog.i("result", "success-->" + result);
                DialogShowLogic.dimissDialog();
                try {
                    JSONObject resultObj = new JSONObject(result);
                    // The payload is a JSON string nested in "response"; optString gives an empty
                    // string when the key is absent, which fails to parse and goes to the catch
                    // path.
                    String json = resultObj.optString("response");
                    if (json != null) {
                        JSONObject jsonObject = new JSONObject(json).optJSONObject("data");
                        if (jsonObject != null) {
                            JSONArray datesJson = jsonObject.optJSONArray("dates");
                            if (datesJson != null && datesJson.length() != 0) {
                                getPrieceState = 1;
                                // The month is recorded only when dates came back, so a month with
                                // no dates is requested again on the next visit.
                                recordList.add(calAdapter.getShowYear() + "," + calAdapter.getShowMonth());
                                Gson gson = new Gson();
                                List<ViatorDate> viatorDates = gson.fromJson(datesJson.toString(), new TypeToken<List<ViatorDate>>() {
                                }.getType());
                                for (int i = 0; i < viatorDates.size(); i++) {
                                    ViatorDate viatorDate = viatorDates.get(i);
                                    if (viatorDate != null) {
                                        List<TourGrade> tourGrades = viatorDate.getTourGrades();
                                        if (tourGrades != null&& tourGrades.size() != 0) {
                                            for (int j = 0; j < tourGrades.size(); j++) {
                                                TourGrade grade = tourGrades.get(j);
                                                // Only the first grade of each date is used to find
                                                // the day key (its first pricing matrix's booking
                                                // date), but the whole grade list for that date is
                                                // stored under it.
                                                if (grade != null && j == 0) {
                                                    if(grade.getPricingMatrix()!=null && grade.getPricingMatrix().size() != 0){
                                                        tourGradesMap.put(grade.getPricingMatrix().get(0).getBookingDate(), tourGrades);
                                                        //获取到货币类型
                                                        try{
                                                            // The currency code is taken from the first price of
                                                            // the first band of that matrix; any missing level
                                                            // is ignored and currency keeps its previous value.
                                                            currency = grade.getPricingMatrix().get(0).getAgeBandPrices().get(0).getPrices().get(0).getCurrencyCode();
                                                        }catch (Exception e){}
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // A fresh adapter is built for the current offset so the calendar
                                // receives the updated tourGradesMap.
                                configGridView(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Tools.showToast(com.login.R.string.sLoadFailed);
                    DialogShowLogic.dimissDialog();
                    getPrieceState = 2;
                    return;
                }
                // Reaching here without state 1 means the response parsed but held no dates, which
                // is reported as a load failure.
                if (getPrieceState != 1) {
                    Tools.showToast(com.login.R.string.sLoadFailed);
                    DialogShowLogic.dimissDialog();
                    getPrieceState = 2;
                    return;
                }
                if (getAgeBandState == 1 && getPrieceState == 1) {
                    DialogShowLogic.dimissDialog();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                getPrieceState = 2;
                Tools.showToast(com.login.R.string.sLoadFailed);
                DialogShowLogic.dimissDialog();
                Debuglog.i("result", "fail-->" + msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The buy branch checks, in order, a chosen day, at least one adult, a chosen grade and a
        // matched price list, showing one tip and stopping at the first that is missing.
        int vId = v.getId();
        if (vId == com.login.R.id.btnBack) {
            finish();
        } else if (vId == R.id.imageview_pre_month) {
            jumpToPreMonth();
        } else if (vId == R.id.imageview_next_month) {
            jumpToNextMonth();
        } else if (vId == R.id.button_buy) {
            if (selectDay == 0) {
                Tools.showToast(com.login.R.string.sSetDateTip);
                return;
            }
            AddCountView adultCountView = countViewMap.get(adultBandId);
            int selectAdultCount = adultCountView != null ? adultCountView.getCount() : 0;
            if(selectAdultCount  == 0){
                Tools.showToast(com.login.R.string.sSelectAdultTip);
                return;
            }
            if (currenTourGradeCode == null) {
                Tools.showToast(com.login.R.string.sSelectTripTypeTip);
                return;
            }
            if (selectPriceList == null) {
                Tools.showToast(com.login.R.string.sSelectCorrectAdultTip);
                return;
            }
            CartBean bean = new CartBean();
            bean.bookingId = productCode;
            bean.setType(2);
            Calendar calendar = Calendar.getInstance();
            // Calendar.set changes only the date fields, so the travel time keeps the current time
            // of day.
            calendar.set(Integer.parseInt(calAdapter.getShowYear()), Integer.parseInt(calAdapter.getShowMonth()) - 1, Integer.parseInt(calAdapter.getShowDay()));
            bean.setTravelDate(calendar.getTimeInMillis());
            bean.setOption(currentTourGradeName);
            bean.setName(tripName);
            bean.setPictureId(pictureId);
            bean.setUnit(UnitConvert.getCurrencyByStr(currency));
            bean.setPath(path);
            bean.setAddress(address);
            Map<Long, ViatorCartBean> viatorCartBeanMap = new HashMap<>();
            // Every age band gets a cart entry, including bands with a count of 0; the price is
            // set only when the matched matrix priced that band.
            for (Long aLong : countViewMap.keySet()) {
                AddCountView addCountView = countViewMap.get(aLong);
                ViatorCartBean viatorCartBean = new ViatorCartBean();
                viatorCartBean.setBandId(aLong);
                viatorCartBean.setBandName(getBandById(aLong));
                viatorCartBean.setCount(addCountView.getCount());
                if(priceMap.containsKey(aLong)){
                    viatorCartBean.setPrice(priceMap.get(aLong));
                }
                // The Long key is unboxed for the comparison, so this is a numeric match against
                // the adult band id.
                boolean adult = (adultBandId== aLong) ? true : false;
                viatorCartBean.setAdult(adult);
                viatorCartBeanMap.put(aLong, viatorCartBean);
            }
            bean.setBookingQuestionses(bookingQuestions);
            bean.setHotelPickup(hotelPickup);
            bean.setCount(1);//购买一组旅游信息
            bean.setViatorCartBeanMap(viatorCartBeanMap);
            bean.setRoomTypeCode(currenTourGradeCode);
            // Yields null when the chosen grade had no language services or was absent from the
            // product response.
            bean.setLangService(langServiceMap.get(currenTourGradeCode));
            // The bean is added to the shared cart list before checkout opens; onDestroy, reached
            // through finish, then writes that list to the database.
            CartUtils.addCartBean(bean);
            Intent intent = new Intent(this, ViatorCheckoutActivity.class);
            intent.putExtra("cart", bean);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Rebuilds the grade buttons for the tapped day, keeps the previous selection only if its code
     * is still offered, and wires each button to reselect and reprice.
     */
    private void fillToutGrade(List<TourGrade> grades) {
        tourGradeContainerLayout.removeAllViews();
        // A day with no grades clears the selection, so buying stays blocked until a day with
        // grades is picked.
        if (grades == null || grades.size() == 0) {
            tourGradeLayout.setVisibility(View.GONE);
            currentTourGradeName = null;
            currenTourGradeCode = null;
            return;
        }
        // A single grade is selected automatically; if its code is DEFAULT or default the hidden
        // list stays empty, while any other single grade falls through and is shown and
        // highlighted because its code now matches.
        if (grades.size() == 1) {
            currenTourGradeCode = grades.get(0).getGradeCode();
            tourGradeLayout.setVisibility(View.GONE);
            if("DEFAULT".equals(currenTourGradeCode) || "default".equals(currenTourGradeCode)){
                return;
            }
        }
        tourGradeLayout.setVisibility(View.VISIBLE);
        TypedArray typedArray = ThemeChangeLogic.getViewTyped(this);
        boolean have = false;
        for (int i = 0; i < grades.size(); i++) {
            TourGrade tourGrade = grades.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.item_tour_grade, null);
            TextView gradeTv = (TextView) view.findViewById(R.id.textview_tour);
            gradeTv.setText(tourGrade.getGradeTitle());
            // Only the button whose code equals the current selection gets the clicked style and
            // refreshes the selected name.
            if (!TextUtils.equals(currenTourGradeCode, tourGrade.getGradeCode())) {
                gradeTv.setTextColor(typedArray.getColor(R.styleable.MapTypeBase_theme_text, 0xff000000));
                gradeTv.setBackgroundDrawable(typedArray.getDrawable(R.styleable.MapTypeBase_ViatorGradeBg));
            } else {
                have = true;
                currentTourGradeName = tourGrade.getGradeTitle();
                currenTourGradeCode = tourGrade.getGradeCode();
                gradeTv.setTextColor(0xffffffff);
                gradeTv.setBackgroundDrawable(typedArray.getDrawable(R.styleable.MapTypeBase_ViatorGradeBg_Clicked));
            }
            gradeTv.setTag(grades.get(i).getGradeCode());
            // The listener captures this loop's tourGrade, so each button selects its own grade.
            gradeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentTourGradeName = tourGrade.getGradeTitle();
                    currenTourGradeCode = tourGrade.getGradeCode();
                    TypedArray typedArray = ThemeChangeLogic.getViewTyped(ViatorPriceDisplayActivity.this);
                    for (int i = 0; i < tourGradeContainerLayout.getChildCount(); i++) {
                        View child = tourGradeContainerLayout.getChildAt(i);
                        TextView textView = (TextView) child.findViewById(R.id.textview_tour);
                        // Buttons are matched by title text against the new name here, not by
                        // code, so two grades with the same title would both be highlighted.
                        if (!TextUtils.equals(currentTourGradeName, textView.getText().toString())) {
                            // Unselected buttons use plain black text when DateUtils.isDayNight()
                            // is true, and the theme's text colour otherwise.
                            if (DateUtils.isDayNight()){
                                textView.setTextColor(0xff000000);
                            } else {
                                textView.setTextColor(typedArray.getColor(R.styleable.MapTypeBase_theme_text, 0xff000000));
                            }
                            textView.setBackgroundDrawable(typedArray.getDrawable(R.styleable.MapTypeBase_ViatorGradeBg));
                        } else {
                            textView.setTextColor(0xffffffff);
                            textView.setBackgroundDrawable(typedArray.getDrawable(R.styleable.MapTypeBase_ViatorGradeBg_Clicked));
                        }
                    }
                    // The TypedArray obtained in this listener is recycled once the children are
                    // styled, before repricing.
                    typedArray.recycle();
                    getAgeBands();
                    fillPrice();
                }
            });
            tourGradeContainerLayout.addView(view);
        }
        // A previously selected grade that this day does not offer is dropped, so the user must
        // pick again.
        if (!have) {
            currenTourGradeCode = null;
            currentTourGradeName = null;
        }
        typedArray.recycle();
    }

    /**
     * 初始化日历控件
     */
    private void configGridView(boolean needShowNumber) {
        calAdapter = new CalendarAdapter(ViatorPriceDisplayActivity.this, this.getResources(), needShowNumber ? jumpMonth : 0, jumpYear, year_c, month_c, day_c);
        calAdapter.setOnMyItemClickListener(new CalendarAdapter.OnItemClickListener() {

            @Override
            public void itemClick(int position, int day, int month, int year) {
                selectDay = day;
                int startPosition = calAdapter.getStartPositon();
                int endPosition = calAdapter.getEndPosition();
                if ((startPosition <= position + 7) && (position <= endPosition - 7)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month - 1, day);
                }
                Calendar calendar = Calendar.getInstance();
                // The tapped date is turned into the same yyyy-MM-dd form used for the keys of
                // tourGradesMap, so the lookup finds that day's grades.
                calendar.set(year, month - 1, selectDay);
                String time = DateUtils.longToStr(calendar.getTimeInMillis(), "yyyy-MM-dd");
                fillToutGrade(tourGradesMap.get(time));
                // Grades are filled first because getAgeBands matches prices against the grade
                // selection that fillToutGrade may have just changed.
                getAgeBands();
                fillPrice();
            }
        });
        // Passes the chosen day, "0" after a month change, into the new adapter.
        calAdapter.setShowDay("" + selectDay);
        calAdapter.setPriceMap(tourGradesMap);
        gridView.setAdapter(calAdapter);
    }

    /**
     * Loads the product details; without at least one age band the screen cannot price anything,
     * so every failure path shows a toast and closes the screen.
     */
    private void getProduct() {

        HttpServicesImp.getInstance().getViatorProduct(productCode, Tools.getHotelCurrencyCode(), new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean cache) {
                try {
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    // A code other than "200" skips all parsing, leaving ageBands null, so the
                    // check after the try closes the screen.
                    if (TextUtils.equals(code, "200")) {
                        String response = jsonObject.getString("response");
                        JSONObject jsonobj = new JSONObject(response).optJSONObject("data");
                        if (jsonobj != null) {
                            JSONArray ageBandsArray = jsonobj.optJSONArray("ageBands");
                            if (ageBandsArray != null) {
                                ageBands = gson.fromJson(ageBandsArray.toString(), new TypeToken<List<ViatorAgeBand>>() {
                                }.getType());
                            }
                            JSONArray bookingQuestionsArray = jsonobj.optJSONArray("bookingQuestions");
                            if (bookingQuestionsArray != null) {
                                bookingQuestions = gson.fromJson(bookingQuestionsArray.toString(), new TypeToken<List<ViatorBookingQuestions>>() {
                                }.getType());
                            }
                            hotelPickup = jsonobj.optBoolean("hotelPickup", false);
                            JSONArray tourGradesArray = jsonobj.optJSONArray("tourGrades");
                            if (tourGradesArray != null) {
                                for (int i = 0; i < tourGradesArray.length(); i++) {
                                    JSONObject tourGradeObj = tourGradesArray.getJSONObject(i);
                                    // Grade code and language services are stored for every grade,
                                    // including a null map when langServices is absent, so the buy
                                    // step can look them up by code.
                                    String gradeCode = tourGradeObj.optString("gradeCode");
                                    JSONObject langService = tourGradeObj.optJSONObject("langServices");
                                    Map<String, String> langServiceMap = null;
                                    if (langService != null) {

                                        langServiceMap = gson.fromJson(langService.toString(), new TypeToken<Map<String, String>>() {
                                        }.getType());
                                    }
                                    ViatorPriceDisplayActivity.this.langServiceMap.put(gradeCode, langServiceMap);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getAgeBandState = 2;
                    Tools.showToast(com.login.R.string.sLoadFailed);
                    DialogShowLogic.dimissDialog();
                    finish();
                    return;
                }
                if (ageBands == null || ageBands.size() == 0) {
                    getAgeBandState = 2;
                    Tools.showToast(com.login.R.string.sLoadFailed);
                    DialogShowLogic.dimissDialog();
                    finish();
                    return;
                }
                // This dismisses the shared loading dialog, which may also belong to a pricing
                // request still pending.
                DialogShowLogic.dimissDialog();
                fillAgeBands();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                getAgeBandState = 2;
                Tools.showToast(com.login.R.string.sLoadFailed);
                finish();
                DialogShowLogic.dimissDialog();
            }
        });

    }

    /**
     * Adds one row per age band with a name, a counter and a unit price view, registering the
     * counter and price view under the band id; if several bands are flagged adult, the last one
     * sets adultBandId.
     */
    private void fillAgeBands() {
        for (int i = 0; i < ageBands.size(); i++) {
            final ViatorAgeBand ageBand = ageBands.get(i);
            if (ageBand.isAdult()) {
                adultBandId = ageBand.getBandId();
            }
            View view = LayoutInflater.from(this).inflate(R.layout.item_viator_age_band, null);
            TextView nameTv = (TextView) view.findViewById(R.id.textview_name);
            nameTv.setText(ageBand.getDisplayStr());
            final AddCountView addCountView = (AddCountView) view.findViewById(R.id.addcountview);
            TextView priceTv = (TextView) view.findViewById(R.id.textview_price);
            addCountView.setOnCountSelectedListener(new AddCountView.OnCountSelectedListener() {
                @Override
                public void countSelect(int count, boolean isReduce) {
                    // Without a chosen day no price can apply, so the change is refused: a tip is
                    // shown, an adjusted count is written back, and the method returns without
                    // repricing.
                    if(selectDay ==0){
                        Tools.showToast(com.login.R.string.sSetDateTip);
                        count = isReduce ? count-1 : count +1;
                        addCountView.setCount(count);
                        return;
                    }
                    // Any accepted count change reruns matching, since the adult count can move
                    // the selection to another pricing matrix.
                    getAgeBands();
                    fillPrice();
                }
            });
            priceTvMap.put(ageBand.getBandId(), priceTv);
            countViewMap.put(ageBand.getBandId(), addCountView);
            ageBandLayout.addView(view);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 延迟后将悬浮按钮的位置限制在新的布局范围内
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (alertImgBtnParams != null) {
                    int leftMargin = alertImgBtnParams.leftMargin;
                    int topMargin = alertImgBtnParams.topMargin;
                    Debuglog.i("buttonmargin", "leftMargin=" + leftMargin + ",topMargin=" + topMargin);

                    // Margins beyond the new limits are pulled in: with maxTopMargin 1200, a saved
                    // topMargin of 1500 becomes 1200, while 800 stays 800.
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
                    Debuglog.i("buttonmargin", "maxLeft=" + maxLeftMargin + ",maxTop=" + maxTopMargin
                            + ",leftMargin=" + alertImgBtnParams.leftMargin + ",topMargin=" + alertImgBtnParams.topMargin);
                    alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin, alertImgBtnParams.topMargin, 0, 0);
                    alertWinImg.setLayoutParams(alertImgBtnParams);
                }
            }
        }, 100);

    }

    /**
     * Finds the chosen day's grades, takes the grade matching currenTourGradeCode, collects a
     * description for every pricing matrix of that grade, and keeps as selectPriceList a matrix
     * whose adult range holds the chosen adult count, loading each band's first price into
     * priceMap.
     */
    private void getAgeBands() {
        priceMap.clear();
        priceDesList.clear();
        selectPriceList = null;
        AddCountView adultCountView = countViewMap.get(adultBandId);
        int selectAdultCount = adultCountView != null ? adultCountView.getCount() : 0;
        Calendar calendar = Calendar.getInstance();
        // The date comes from the adapter's shown year, month and day and is formatted the same
        // way as the keys of tourGradesMap.
        calendar.set(Integer.parseInt(calAdapter.getShowYear()), Integer.parseInt(calAdapter.getShowMonth()) - 1, Integer.parseInt(calAdapter.getShowDay()));
        String time = DateUtils.longToStr(calendar.getTimeInMillis(), "yyyy-MM-dd");
        if (tourGradesMap != null && tourGradesMap.containsKey(time)) {
            List<TourGrade> tourGrades = tourGradesMap.get(time);
            if (tourGrades != null && tourGrades.size() > 0) {
                for (int i = 0; i < tourGrades.size(); i++) {
                    TourGrade tourGrade = tourGrades.get(i);
                    if (TextUtils.equals(currenTourGradeCode, tourGrade.getGradeCode())) {
                        List<PricingMatrix> pricingMatrixes = tourGrade.getPricingMatrix();
                        if (pricingMatrixes != null && pricingMatrixes.size() > 0) {
                            for (int j = 0; j < pricingMatrixes.size(); j++) {
                                List<AgeBandPrice> ageBandPrices = pricingMatrixes.get(j).getAgeBandPrices();
                                priceDesList.add(getPriceDesListByMatrix(ageBandPrices));
                                if (ageBandPrices != null && ageBandPrices.size() > 0) {
                                    for (int k = 0; k < ageBandPrices.size(); k++) {
                                        AgeBandPrice ageBandPrice = ageBandPrices.get(k);
                                        // A maximum of 0 means no upper limit: with matrices for
                                        // 1-2 adults and 3-0 adults and 4 adults chosen, the first
                                        // fails 4 <= 2 and the second matches because 4 >= 3 and
                                        // its maximum is 0.
                                        if (ageBandPrice.getBandId() == adultBandId
                                                && selectAdultCount >= ageBandPrice.getMinimumCountRequired()
                                                && (ageBandPrice.getMaximumCountRequired() == 0 || selectAdultCount <= ageBandPrice.getMaximumCountRequired())
                                                ) {
                                            selectPriceList = ageBandPrices;
                                            // The break leaves only the band loop, so the matrix
                                            // loop goes on and a later matrix that also fits
                                            // replaces the earlier one.
                                            break;
                                        }
                                    }
                                }
                            }
                            // Only the matched matrix fills priceMap, one entry per band from its
                            // first price, so bands missing from that matrix later show a price of
                            // 0.
                            if (selectPriceList != null && selectPriceList.size() != 0) {
                                for (int k = 0; k < selectPriceList.size(); k++) {
                                    AgeBandPrice ageBandPrice = selectPriceList.get(k);
                                    long ageBandName = ageBandPrice.getBandId();
                                    PriceDesBean priceDesBean = new PriceDesBean();
                                    priceDesBean.setBandId(ageBandName);
                                    boolean adult = (adultBandId== ageBandName) ? true : false;
                                    priceDesBean.setAdult(adult);
                                    List<ViatorPrice> prices = ageBandPrice.getPrices();
                                    if (prices != null && prices.size() != 0) {
                                        ViatorPrice price = prices.get(0);
                                        priceMap.put(ageBandName, price.getPrice());
                                        priceDesBean.setPrice(price.getPrice());
                                    }
                                }
                            }
                        }
                        // Only the first grade whose code matches is used.
                        break;
                    }
                }
            }
        }
        fillPrice();
    }

    /**
     * Returns the band's description, or "" when the id is unknown or the bands have not loaded.
     */
    private String getBandById(long bandId) {
        if (ageBands == null) {
            return "";
        }
        for (int i = 0; i < ageBands.size(); i++) {
            ViatorAgeBand band = ageBands.get(i);
            if (band.getBandId() == bandId) {
                return band.getDescription();
            }
        }
        return "";
    }

    List<List<PriceDesBean>> priceDesList = new ArrayList<>();

    /**
     * Turns one matrix's band prices into description entries with their count limits, first price
     * and name, putting the adult entry first: bands [child, adult, senior] become [adult, child,
     * senior].
     */
    private List<PriceDesBean> getPriceDesListByMatrix(List<AgeBandPrice> ageBandPrices) {
        List<PriceDesBean> priceDesList = new ArrayList<>();
        if (ageBandPrices == null || ageBandPrices.size() == 0) {
            return priceDesList;
        }
        for (int i = 0; i < ageBandPrices.size(); i++) {
            AgeBandPrice ageBandPrice = ageBandPrices.get(i);
            long ageBandName = ageBandPrice.getBandId();
            PriceDesBean priceDesBean = new PriceDesBean();
            priceDesBean.setBandId(ageBandName);
            boolean adult = (adultBandId == ageBandName ) ? true : false;
            priceDesBean.setAdult(adult);
            priceDesBean.setMinRequestCount(ageBandPrice.getMinimumCountRequired());
            priceDesBean.setMaxRequestCount(ageBandPrice.getMaximumCountRequired());
            List<ViatorPrice> prices = ageBandPrice.getPrices();
            if (prices != null && prices.size() != 0) {
                ViatorPrice price = prices.get(0);
                priceDesBean.setPrice(price.getPrice());
            }
            priceDesBean.setBandName(getBandById(ageBandName));
            if(ageBandName == adultBandId ){
                priceDesList.add(0, priceDesBean);
            } else {
                priceDesList.add(priceDesBean);
            }
        }
        return priceDesList;
    }

    /**
     * Builds one line per pricing matrix with its entries separated by ", ", so two matrices give
     * two lines joined by a newline.
     */
    private String getPriceDescripStr() {
        if (priceDesList.size() == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        PriceDesBean priceDesBean;
        for (int i = 0; i < priceDesList.size(); i++) {
            List<PriceDesBean> list = priceDesList.get(i);
            for (int j = 0; j < list.size(); j++) {
                priceDesBean = list.get(j);
                if (priceDesBean.isAdult()) {
                    // The adult prefix depends on the count limits: min 1 and max 0 uses the
                    // sMoreAdult format with 1, min 1 and max 4 gives "1-4 " plus the adult label,
                    // and min 1 and max 1 uses s1Adult.
                    if (priceDesBean.getMinRequestCount() == 1) {//一个以上的成人
                        if (priceDesBean.getMaxRequestCount() == 0) {
                            sb.append(String.format(getString(com.login.R.string.sMoreAdult), priceDesBean.getMinRequestCount())+": ");
                        } else if (priceDesBean.getMinRequestCount() != priceDesBean.getMaxRequestCount()) {
                            sb.append("1-"+priceDesBean.getMaxRequestCount()+" "+getString(com.login.R.string.sAdultWithColon)+" ");
                        } else {
                            sb.append(getString(com.login.R.string.s1Adult) + " ");
                        }
                    } else {
                        // For minima other than 1: max 0 uses the sMoreAdults format, min 2 and
                        // max 5 gives "2-5 Adults: ", and equal limits such as 3 and 3 use the
                        // sSeveralAdults format.
                        if (priceDesBean.getMaxRequestCount() == 0) {
                            sb.append(String.format(getString(com.login.R.string.sMoreAdults), priceDesBean.getMinRequestCount()) + ": ");
                        } else if (priceDesBean.getMinRequestCount() != priceDesBean.getMaxRequestCount()) {
                            sb.append(priceDesBean.getMinRequestCount() + "-" + priceDesBean.getMaxRequestCount() + " " + getString(com.login.R.string.sAdults) + ": ");
                        } else {
                            sb.append(String.format(getString(com.login.R.string.sSeveralAdults), priceDesBean.getMinRequestCount()) + ": ");
                        }

                    }
                    // The price is passed through Tools.getPriceByUnit and Tools.getPriceStr and
                    // followed by the unit from Tools.getShowUnit.
                    sb.append(String.format(getString(com.login.R.string.sPerAdult), (Tools.getPriceStr(Tools.getPriceByUnit(priceDesBean.getPrice(), 1)) + Tools.getShowUnit())));
                } else {
                    // Other bands are labelled by a substring of their name, checked in the order
                    // Child, Youth, Infant, Senior; a name matching none adds no text but still
                    // gets the separator.
                    String s = priceDesBean.getBandName();
                    if(s != null) {
                        if (((s.contains("Child"))))
                            sb.append(String.format(getString(com.login.R.string.sPerChild), (Tools.getPriceStr(Tools.getPriceByUnit(priceDesBean.getPrice(), 1)) + Tools.getShowUnit())));
                        else if ( (s.contains("Youth")))
                            sb.append(String.format(getString(com.login.R.string.sPerYouth), (Tools.getPriceStr(Tools.getPriceByUnit(priceDesBean.getPrice(), 1)) + Tools.getShowUnit())));
                        else if (((s.contains("Infant"))))
                            sb.append(String.format(getString(com.login.R.string.sPerInfant), (Tools.getPriceStr(Tools.getPriceByUnit(priceDesBean.getPrice(), 1)) + Tools.getShowUnit())));
                        else if (((s.contains("Senior"))))
                            sb.append(String.format(getString(com.login.R.string.sPerSenior), (Tools.getPriceStr(Tools.getPriceByUnit(priceDesBean.getPrice(), 1)) + Tools.getShowUnit())));
                    }
                }
                if(j != list.size() -1){
                    sb.append(", ");
                }
            }
            if(i != priceDesList.size() -1)
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Redraws each band's unit price and the total for the currency parsed from the pricing data;
     * each band's price, or 0 when unmatched, is combined with its counter value through
     * Tools.operFloat and folded into totalPrice.
     */
    private void fillPrice() {
        totalPrice = 0;
        Float price;
        for (Long bandName : priceTvMap.keySet()) {
            TextView priceTv = priceTvMap.get(bandName);
            AddCountView addCountView = countViewMap.get(bandName);
            price = priceMap.get(bandName) != null ? priceMap.get(bandName) : 0;
            float pric = Tools.operFloat(price, addCountView.getCount(), 3);
            totalPrice = Tools.operFloat(pric, totalPrice, 1);
            Tools.setPrice(ViatorPriceDisplayActivity.this, priceTv, price, UnitConvert.getCurrencyByStr(currency), false, false, true);
        }
        Tools.setPrice(ViatorPriceDisplayActivity.this, totalPriceTv, totalPrice, UnitConvert.getCurrencyByStr(currency), false, false, true);
        // The description text is rebuilt from priceDesList on every redraw, so it always follows
        // the last call to getAgeBands.
        priceDesTv.setText(getPriceDescripStr());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cart list is written to the database on a separate thread, so this also covers a
        // bean added just before finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CartOperDb.getInstance().saveAll(CartUtils.cartBeanList);//保存集合中的元素到数据库单线程中
            }
        }).start();
    }

    /**
     * This and the other gesture callbacks below do nothing and return false, so the detector used
     * in onTouchEvent never reports a touch as handled.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
