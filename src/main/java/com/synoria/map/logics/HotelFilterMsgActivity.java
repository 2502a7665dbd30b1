/*
 * Collects hotel search filters (stay dates, guests per room, price range, maximum distance, star
 * levels, sort order and map centre) and hands them back to the calling screen as JSON. onCreate
 * registers a map-centre listener and reads the current position, then initView sets default dates
 * and wires the widgets, and initData fills the labels. The calendar and people screens are
 * started for a result, and onActivityResult folds their answers back into the fields. The search
 * button checks the star choice, builds a HotelFilterMsgBean, serialises it with Gson and finishes
 * with RESULT_OK. onDestroy unregisters the listener and resets the application state.
 */
package com.synoria.map.logics;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.map.BaseActivity;
import com.synoria.map.CalendarActivity;
import com.synoria.map.ChooseStarCallback;
import com.synoria.map.HotelPeopleSetActivity;
import com.synoria.map.SwitchCityActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.HotelFilterMsgBean;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.HotelFilterDialog;
import com.synoria.views.HotelStarView;
import com.synoria.views.RangeBar.RangeBar;
import com.synoria.worldlist.R;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

public class HotelFilterMsgActivity extends BaseActivity implements View.OnClickListener, ChooseStarCallback{

    private TextView topTitle;
    private TextView centerTv;
    private View btnBack;
    private TextView adminTv;
    private TextView checkInTv, checkOutTv;
    private TextView adultTv,childTv;
    private TextView maxPriceTv,minPriceTv;
    private TextView maxPlaceTv,minPlaceTv;
    private TextView selectDaysTv,hotelStarTip;

    private SeekBar distanceBar;
    private MPoint mPoint;
    /**
     * Price and distance defaults that the search bean gets if the user never moves the bars; the
     * range-bar callback overwrites both prices, and maxDistance matches the seek bar's maximum of
     * 30.
     */
    private int maxPrice = 1000;
    private int minPrice = 0;
    private int maxDistance = 30;
    private RangeBar priceBar;
    private HotelStarView hotelStarView;
    private int cityId;
    /**
     * Check-in and check-out as milliseconds since the epoch, passed to DateUtils for display and
     * sent unchanged in the search bean.
     */
    private long checkInValue,checkOutValue;
    private int childCount = 0, adultCount = 1;
    /**
     * Request codes given to startActivityForResult; onActivityResult tells the calendar reply
     * (SET_DATE) from the people reply (PEOPLE_SELECT) by them.
     */
    private final int SET_DATE = 1, SET_STAR = 2;
    private final int PEOPLE_SELECT = 1000;

    private Context context = this;
    /**
     * Room and occupant encoding made by Tools.getRoomGroupStr and turned back into a list by
     * Tools.getPeoleListByRooms when the people screen is opened; it goes into the search bean as
     * it is.
     */
    private String roomGroup = "1";
    private RelativeLayout layout_popularity;
    private TextView text_popularity;
    /**
     * Sort code 0 to 7 chosen in the sort dialog; 0 is the default shown before any choice.
     */
    private int sortType = 0;
    private HotelFilterDialog hotelFilterDialog;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_filter_msg);
        // Registered before the views exist, so the listener must not fire before initView has set
        // centerTv; it is removed in onDestroy.
        MapCenterLogic.getInstance().addListener(mDataChangeListener);
        mPoint = CTopWnd.GetPosition();
        // initView must run first, because initData writes into the views it looks up and reads
        // the default dates it sets.
        initView();
        initData();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen closed without a result intent leaves every field as it was.
        if (data == null) return;
        if(requestCode== SET_DATE) {
            // The calendar returns every date of the stay, so the first is check-in and the last
            // is check-out; for example, three dates give 3 - 1 = 2 nights. An empty list would
            // throw at get(0).
            List<Date> dateList = (List<Date>) data.getSerializableExtra("dates");
            checkInValue = dateList.get(0).getTime();
            checkInTv.setText(DateUtils.getHotelFilterStr(checkInValue));
            checkOutValue = dateList.get(dateList.size() - 1).getTime();
            checkOutTv.setText(DateUtils.getHotelFilterStr(checkOutValue));

            int days = dateList.size() - 1;
            if (days > 1) {
                selectDaysTv.setText(days + " " + getString(com.login.R.string.sNights));
            } else {
                selectDaysTv.setText(days + " " + getString(com.login.R.string.sNight));
            }
            selectDaysTv.setVisibility(View.VISIBLE);

            TypedArray array=ThemeChangeLogic.getViewTyped(this);
            // Both date fields take the default colour of their own hint text.
            int defautTextColor=checkInTv.getHintTextColors().getDefaultColor();
            checkInTv.setTextColor(defautTextColor);
            checkOutTv.setTextColor(defautTextColor);
            array.recycle();
        }else if(requestCode==PEOPLE_SELECT){
            // Tools.getChildAndAdultCount returns adults at index 0 and children at index 1; the
            // labels then show bare numbers, without the unit words that initData adds.
            List roomInfoList=  (List) data.getSerializableExtra("people");
            roomGroup= Tools.getRoomGroupStr(roomInfoList);
            int[]count=Tools.getChildAndAdultCount(roomInfoList);
            adultCount=count[0];
            childCount=count[1];
            adultTv.setText(""+adultCount);
            childTv.setText(""+childCount);
        }
    }

    private void initView() {
        centerTv=(TextView)findViewById(R.id.textview_center);
        btnBack=findViewById(com.login.R.id.btnBack);
        topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(com.login.R.string.sFilter);
        checkInTv= (TextView)findViewById(R.id.textview_checkIn);
        checkOutTv= (TextView)findViewById(R.id.textview_checkout);
        adultTv=(TextView)findViewById(com.login.R.id.txt_show_adultes_count);
        childTv=(TextView)findViewById(com.login.R.id.txt_show_child_count);
        distanceBar=(SeekBar)findViewById(R.id.place_seek);
        priceBar=(RangeBar)findViewById(R.id.price_seek);
        maxPriceTv=(TextView)findViewById(R.id.price_max_show);
        minPriceTv=(TextView)findViewById(R.id.price_min_show);
        maxPlaceTv=(TextView)findViewById(R.id.place_max_show);
        minPlaceTv=(TextView)findViewById(R.id.place_min_show);
        hotelStarTip=(TextView)findViewById(R.id.illegeStarTip);
        selectDaysTv=(TextView)findViewById(R.id.show_select_day);
        layout_popularity = (RelativeLayout) findViewById(R.id.layout_popularity);
        text_popularity = (TextView) findViewById(R.id.text_popularity);
        hotelStarView=(HotelStarView)findViewById(R.id.star_view);


        // Defaults are tomorrow and the day after, at the current time of day, so the two stamps
        // are exactly 24 h apart.
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(calendar.DATE, 1);//把日期往后增加一天,整数  往后推,负数往前移动
        checkInValue=calendar.getTime().getTime();
        calendar.add(calendar.DATE, 1);
        checkOutValue=calendar.getTime().getTime();

        checkInTv.setText(DateUtils.getHotelFilterStr(checkInValue));
        checkOutTv.setText(DateUtils.getHotelFilterStr(checkOutValue));

        // Utils.initRangeBar returns the bar to use, which replaces the field.
        priceBar=Utils.initRangeBar(priceBar);
        priceBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex) {
                // Prices change only when Utils returns exactly two values, min then max;
                // otherwise the previous prices stay.
                List<Integer>range=Utils.showRangebar(maxPriceTv,minPriceTv,leftPinIndex,rightPinIndex);
                if(range!=null&&range.size()==2){
                    minPrice=range.get(0);
                    maxPrice=range.get(1);
                }
            }
        });
        Utils.initRangeBarRange(priceBar);
        // Distance labels start at the full 0 to 30 km span, matching the seek bar set up in
        // clicklistener.
        minPlaceTv.setText(0+"km");
        maxPlaceTv.setText(30+"km+");

        centerTv.setText(com.login.R.string.btnCurrentCar);
        clicklistener();
    }

    private void clicklistener() {
        findViewById(R.id.layout_center).setOnClickListener(this);
        btnBack.setOnClickListener(this);
        findViewById(R.id.choose_people_layout).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        // Maximum and starting progress are both 30, so the bar starts at the maxDistance default.
        distanceBar.setMax(30);
        distanceBar.setProgress(30);
        distanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress is taken directly as kilometres; only the top value 30 gets a "+" in
                // its label, to show the open-ended top step.
                maxDistance=progress;
                if(progress==30){
                    maxPlaceTv.setText(progress+"km+");
                }else{
                    maxPlaceTv.setText(progress+"km");
                }
            }
        });
        // Same price mapping as the listener set in initView.
        priceBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex) {
                List<Integer>range=Utils.showRangebar(maxPriceTv,minPriceTv,leftPinIndex,rightPinIndex);
                if(range!=null&&range.size()==2){
                    minPrice=range.get(0);
                    maxPrice=range.get(1);
                }
            }
        });
        findViewById(R.id.calendar).setOnClickListener(this);
        layout_popularity.setOnClickListener(this);
    }

    private void initData() {
        // The plural word is used only above 1, so the defaults show "0" with the singular child
        // word and "1" with the singular adult word.
        if(childCount>1){
            childTv.setText(childCount+" "+getString(com.login.R.string.sChildren));
        }else{
            childTv.setText(childCount+" "+getString(com.login.R.string.sChild));
        }
        if(adultCount>1){
            adultTv.setText(adultCount+" "+getString(com.login.R.string.sAdults));
        }else{
            adultTv.setText(adultCount+" "+getString(com.login.R.string.sAdult));
        }

        // The else branch hides the night count when either stamp is 0; initView always sets both
        // first.
        if(checkInValue!=0&&checkOutValue!=0){
            checkInTv.setText(DateUtils.getHotelFilterStr(checkInValue));
            checkOutTv.setText(DateUtils.getHotelFilterStr(checkOutValue));
            // Whole days between the two timestamps, rounded to the nearest day. The defaults are 24 h
            // apart, giving 1.
            long days=Math.round((checkOutValue-checkInValue)/(1000.0*60*60*24));
            if(days>1){
                selectDaysTv.setText(days+""+" "+getString(com.login.R.string.sNights));
            }else{
                selectDaysTv.setText(days+""+" "+getString(com.login.R.string.sNight));
            }
        }else{
            selectDaysTv.setVisibility(View.GONE);
        }

        // The star view reports picks through chooseStarCallback, which refills selectStar, the
        // list read when the search is built.
        hotelStarView.setData(context, selectStar, this);

    }


    protected void onDestroy() {
        super.onDestroy();
        MapCenterLogic.getInstance().removeListener(mDataChangeListener);
        // Puts the shared application state back to its default when the screen goes away.
        SynoriaApplication.currState = Constant.STATE_DEFAULT;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // sortType codes 0 to 7 are sent unchanged in the search bean. Every choice closes the
        // dialog.
        if (viewId == R.id.layout_popularity) {
            // A new dialog is built on each click; the field keeps the current one so its listener
            // can dismiss it.
            hotelFilterDialog = new HotelFilterDialog(context);
            hotelFilterDialog.setOnDialogClickListener(new HotelFilterDialog.OnDialogClickListener() {
                @Override
                public void onDialogClick(int id) {
                    if (id == R.id.ll_popular) {
                        text_popularity.setText(com.login.R.string.sPopularity);
                        sortType = 0;
                        hotelFilterDialog.dismiss();
                    } else if (id == R.id.ll_rank) {
                        text_popularity.setText(com.login.R.string.sRank);
                        hotelFilterDialog.dismiss();
                        sortType = 1;
                    } else if (id == R.id.ll_hotel_nearby) {
                        text_popularity.setText(com.login.R.string.sNearby);
                        hotelFilterDialog.dismiss();
                        sortType = 2;
                    } else if (id == R.id.ll_coupon) {
                        text_popularity.setText(com.login.R.string.sDiscount);
                        sortType = 3;
                        hotelFilterDialog.dismiss();
                    } else if (id == R.id.ll_price_high) {
                        text_popularity.setText(com.login.R.string.sPriceLowToHigh);
                        sortType = 4;
                        hotelFilterDialog.dismiss();
                    } else if (id == R.id.ll_price_low) {
                        text_popularity.setText(com.login.R.string.sPriceHighToLow);
                        sortType = 5;
                        hotelFilterDialog.dismiss();
                    } else if (id == R.id.ll_star) {
                        text_popularity.setText(com.login.R.string.sStar);
                        sortType = 6;
                        hotelFilterDialog.dismiss();
                    } else if (id == R.id.ll_name) {
                        text_popularity.setText(com.login.R.string.sNameAToZ);
                        sortType = 7;
                        hotelFilterDialog.dismiss();
                    } else if (id == com.login.R.id.cancel) {
                        hotelFilterDialog.dismiss();
                    }
                }
            });
            hotelFilterDialog.show();
        } else if (viewId == R.id.layout_center) {
            SwitchCityActivity.actionStart(this);
        } else if (viewId == com.login.R.id.viewId || viewId == com.login.R.id.btnBack) {
            this.finish();
        } else if (viewId == R.id.choose_people_layout) {
            Intent intent = new Intent(this, HotelPeopleSetActivity.class);
            // The current roomGroup is turned back into a list, so the people screen opens with
            // the present choice.
            intent.putExtra("list", (Serializable) Tools.getPeoleListByRooms(roomGroup));
            startActivityForResult(intent, PEOPLE_SELECT);
        } else if (viewId == R.id.search_btn) {
            String json;
            Intent data = new Intent();
            // If Tools.isSelectStarAvailable rejects the star choice, only the tip is shown and
            // the screen stays open.
            boolean available= Tools.isSelectStarAvailable(selectStar);
            if(available){
                HotelFilterMsgBean mHotelFilterMsgBean=new HotelFilterMsgBean();
                mHotelFilterMsgBean.setPointX(mPoint.x);
                mHotelFilterMsgBean.setPointY(mPoint.y);
                mHotelFilterMsgBean.setCheckIn(checkInValue);
                mHotelFilterMsgBean.setCheckOut(checkOutValue);
                // Stars are joined with commas and no trailing comma, e.g. [3, 4, 5] gives
                // "3,4,5"; an empty list gives "".
                StringBuilder builder = new StringBuilder();
                if( selectStar != null && selectStar.size() != 0){
                    for(int i = 0; i < selectStar.size(); i++){
                        builder.append(String.valueOf(selectStar.get(i)));
                        if( i != selectStar.size() - 1){
                            builder.append(",");
                        }
                    }
                }
                mHotelFilterMsgBean.setSelectStar(builder.toString());
                mHotelFilterMsgBean.setRoomGroup(roomGroup);
                mHotelFilterMsgBean.setMinPrice(minPrice);
                mHotelFilterMsgBean.setMaxPrice(maxPrice);
                // Minimum distance is always 0; only the upper bound comes from the seek bar.
                mHotelFilterMsgBean.setMinDistance(0);
                mHotelFilterMsgBean.setMaxDistance(maxDistance);
                mHotelFilterMsgBean.setSortType(sortType);
                mHotelFilterMsgBean.setCurrencyCode(SettingUtil.getInstance().getCurrency());
                mHotelFilterMsgBean.setType("msg_type_list_hotel");
                Gson gson = new Gson();
                json = gson.toJson(mHotelFilterMsgBean);
                // The caller reads the JSON from the "hotelfilter" extra of the RESULT_OK intent.
                data.putExtra("hotelfilter", json);
                setResult(RESULT_OK, data);
                finish();
            }else{
                hotelStarTip.setVisibility(View.VISIBLE);
            }
        } else if (viewId == R.id.calendar) {
            Intent toCal = new Intent(HotelFilterMsgActivity.this, CalendarActivity.class);
            Bundle bundle = new Bundle();
            // The calendar receives the current stay, so it opens on the dates already chosen.
            bundle.putSerializable("firstdate", new Date(checkInValue));
            bundle.putSerializable("lastdate", new Date(checkOutValue));
            toCal.putExtras(bundle);
            startActivityForResult(toCal, SET_DATE);
        }
    }

    /**
     * Fires when MapCenterLogic reports a new centre: it expects a CenterMapBean, replaces mPoint
     * used by the search, pushes the point to CTopWnd and shows the centre name.
     */
    private DataChangeListener mDataChangeListener = new DataChangeListener() {
        @Override
        public void onChange(Object object) {
            SynoriaApplication.currState=Constant.STATE_DEFAULT;
            CenterMapBean bean = (CenterMapBean) object;
            mPoint = bean.mPoint;
            CTopWnd.SetPosition(mPoint.x,mPoint.y);
            centerTv.setText(bean.centerMapName);
        }
    };

    /**
     * Initialised with the field declarations, before onCreate, so it exists when initData hands
     * it to the star view.
     */
    List<Integer> selectStar = new LinkedList<>();

    @Override
    public void chooseStarCallback(List<Integer> selectStar) {
        // Clearing and then adding copies the picked values into this activity's own list.
        this.selectStar.clear();
        this.selectStar.addAll(selectStar);
    }
}
