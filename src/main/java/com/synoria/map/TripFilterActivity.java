/*
 * Edits a search filter (stay dates, adult and child counts, minimum discount and price range) and
 * returns it to the caller as the "filterBean" extra. onCreate posts work to
 * CommonApplication.zorroHandler that sets the search center and current admin area from the
 * current position, then sends a "search around" text back through mHandler for the title.
 * loadData copies the incoming bean into fields, and initView draws those fields and wires the
 * controls. After that, the listeners, the people dialog and the calendar result keep the fields
 * current. The search button writes every field back into filterBean and finishes, while the back
 * buttons finish without setting a result.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.views.MarqueeTextView;
import com.synoria.CTopWnd;
import com.synoria.bean.LocomotionFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.RangeBar.RangeBar;
import com.synoria.views.SelectDialog;
import com.synoria.worldlist.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TripFilterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rebuilt on every click but used only when the calendar is opened.
     */
    private Intent calender;// 日历
    private RelativeLayout calendar;
    private int mYear;
    private int mMonth;
    private int mDay ;
    private int mWeek;
    private String adult ;
    private String adults ;
    private String child ;
    private String children ;
    Calendar dateStart = Calendar.getInstance();
    private TextView topTitle;
    private TextView showPreDate,showLatDate,showPreWeek,showLatWeek,showAdultsCount,showChilsCount,showSelectStar,showMaxZhekou,showMinZheKou,showMaxPrice,showMinPrice,showSelectDay,showLocomotiontext,dividerTextView;
    private RelativeLayout chooseDateLayout,choosePeopleLayout,chooseStarLayout;
    private List<Integer> currSelectStars = new ArrayList<Integer>();
    /**
     * Discount bounds in percent; the seek bar changes only minPercent, and the maximum label is
     * fixed at 100%.
     */
    private int maxPercent = 100;
    private int minPercent = 0;
    /**
     * Price bounds are first copied from the bean, then reset from it in initView, then changed by
     * the range bar listener.
     */
    private int maxPrice = 0;
    private int minPrice = 0;
    private SeekBar zheKouSeek;
    private RangeBar priceSeek;
    private boolean isBuxian;
    private int highStar,lowStar;
    private Bundle bundle = new Bundle();
    private Date firstdate;
    private Date lastdate;
    /**
     * Number of nights between check-in and check-out; stays 1 until both dates are known.
     */
    private int selectDay=1;
    private int adultsNewValue;
    private int childsNewValue;
    /**
     * Check-in and check-out as epoch milliseconds; if either is 0, initView falls back to the
     * default dates.
     */
    private long startDateMillion;
    private long endDateMillion;
    private FilterConditionBean filterBean;
    private List<Date> dates;

    private Context context = TripFilterActivity.this;
    private int requestCode;
    public static int  RESULT_CODE;
    private boolean isSelectAll = true;
    private View showOnMap;

    private int filterBeanChildsCount;
    private int filterBeanAdultsCount;
    private SelectDialog adultDialog;
    private MarqueeTextView nearbyTitleView;
    private final int SET_NEARBY_TITLE = 1;
    /**
     * Created on the activity's thread, so the title text computed in the posted work is applied
     * to the view from that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SET_NEARBY_TITLE) {
                nearbyTitleView.setText((String)msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tirp_filter);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // The position becomes both the search center and the current admin area before
                // the center's name is formatted into the title.
                MPoint mPoint = CTopWnd.GetPosition();
                CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
                CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
                String nearbyText = Tools.formateString(com.login.R.string.sSearchAroundxxx, CTopWnd.GetSearchCenterName());
                mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE, nearbyText));
            }
        });
        // loadData must run first, because initView reads the counts, dates and prices it copies.
        loadData();
        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the dialog's window after a configuration change, but only once the people
        // dialog has been created.
        if(adultDialog != null) {
            adultDialog.setWindow(context);
        }
    }

    private void loadData(){
        Intent intent = getIntent();
        filterBean = (FilterConditionBean)intent.getSerializableExtra("filterBean");
        // Without an incoming bean, the counts and dates stay 0 and the prices and discounts keep
        // their field defaults.
        if (filterBean != null) {
            filterBeanAdultsCount = filterBean.getAdultCount();
            filterBeanChildsCount = filterBean.getChildCount();

            startDateMillion = filterBean.getCheckIn();
            endDateMillion = filterBean.getCheckOut();
            maxPercent = filterBean.getMaxDiscount();
            minPercent = filterBean.getMinDiscount();
            maxPrice = filterBean.getMaxPrice();
            minPrice = filterBean.getMinPrice();
            isBuxian = filterBean.isBuxian();
            minPrice = filterBean.getMinPrice();
            maxPrice = filterBean.getMaxPrice();
            // The locomotion list is not edited on this screen; search passes it back as received.
            selectLocomotionss = filterBean.getLocomotionFilterBeanList();
        }
    }

    private void initView(){
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        topTitle = (TextView)findViewById(com.login.R.id.title);
        nearbyTitleView = (MarqueeTextView) findViewById(com.login.R.id.nearby_title);
        topTitle.setText(com.login.R.string.sFilter);
        showOnMap = findViewById(com.login.R.id.map_btn);
        showOnMap.setVisibility(View.GONE);
        findViewById(com.login.R.id.viewId).setOnClickListener(this);
        showPreDate = (TextView)findViewById(com.login.R.id.show_pre_date);
        showLatDate = (TextView)findViewById(com.login.R.id.show_lat_date);
        showPreWeek = (TextView)findViewById(R.id.show_pre_week);
        showLatWeek = (TextView)findViewById(R.id.show_lat_week);
        choosePeopleLayout = (RelativeLayout)findViewById(R.id.choose_people_layout);
        choosePeopleLayout.setOnClickListener(this);
        showAdultsCount =(TextView) findViewById(com.login.R.id.txt_show_adultes_count);
        showChilsCount = (TextView)findViewById(com.login.R.id.txt_show_child_count);
        showSelectStar = (TextView)findViewById(R.id.txt_cuisines_select);
        findViewById(R.id.search_btn).setOnClickListener(this);
        zheKouSeek = (SeekBar)findViewById(R.id.coupon_seek);
        priceSeek = (RangeBar)findViewById(R.id.price_seek);
        showMaxPrice = (TextView)findViewById(R.id.price_max_show);
        showMinPrice = (TextView)findViewById(R.id.price_min_show);
        showMaxZhekou = (TextView)findViewById(R.id.coupon_max_show);
        showMinZheKou = (TextView)findViewById(R.id.coupon_min_show);
        showSelectDay = (TextView)findViewById(R.id.show_select_day);

        //add this  to deal seekbar action
        zheKouSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress below 4 snaps to 0: dragging to 3 shows "0%", and dragging to 4 shows
                // "4%".
                minPercent = progress;
                if(minPercent<4){
                    minPercent = 0;
                }
                showMinZheKou.setText(minPercent+"%");
            }
        });
        priceSeek = Utils.initRangeBar(priceSeek);
        priceSeek.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                // These indices start at 0 and change only here; search writes them into the bean
                // as the thumb positions.
                leftIndex = leftThumbIndex;
                rightIndex = rightThumbIndex;
                List<Integer> list = Utils.showRangebar(showMaxPrice, showMinPrice, leftThumbIndex, rightIndex);
                // The prices are updated only when Utils.showRangebar returns exactly two values,
                // minimum first.
                if(list!= null && list.size()== 2){
                    minPrice = list.get(0);
                    maxPrice = list.get(1);
                }
            }
        });

        // The plural label is used only above one, so 0 and 1 get the singular. The people dialog
        // later parses the number back from this text, so it must stay before the first space.
        if (filterBeanChildsCount >1 ){
            showChilsCount.setText(filterBeanChildsCount +" "+getString(com.login.R.string.sChildren));
        }else {
            showChilsCount.setText(filterBeanChildsCount +" "+getString(com.login.R.string.sChild));
        }
        if (filterBeanAdultsCount > 1){
            showAdultsCount.setText(filterBeanAdultsCount +" "+getString(com.login.R.string.sAdults));
        }else {
            showAdultsCount.setText(filterBeanAdultsCount +" "+getString(com.login.R.string.sAdult));
        }

        // Both stored dates are needed; otherwise initData supplies default dates and millisecond
        // values.
        if (startDateMillion != 0 && endDateMillion != 0){
            Date startDate = new Date(startDateMillion);
            firstdate = startDate;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

            SimpleDateFormat sdf = new SimpleDateFormat("E", Tools.getAppLocale());
            String firstWeek = sdf.format(startDate);
            String firstDate = simpleDateFormat.format(startDate);
            showPreDate.setText(firstDate);
            showPreWeek.setText(firstWeek);

            Date endDate = new Date(endDateMillion);
            lastdate = endDate;
            // Nights are the millisecond gap divided by one day and rounded, so a clock shift does
            // not lose a night: a 47-hour gap gives 169200000 / 86400000 ≈ 1.96, which rounds to
            // 2.
            selectDay = (int) Math.round((endDateMillion - startDateMillion) / 86400000.0);
            String lastWeek = sdf.format(endDate);
            String lastDate = simpleDateFormat.format(endDate);
            showLatWeek.setText(lastWeek);
            showLatDate.setText(lastDate);
        }else {
            initData();
        }

        if (selectDay > 1){
            showSelectDay.setText(selectDay+" "+getString(com.login.R.string.sNights));
        }else {
            showSelectDay.setText(selectDay+" "+getString(com.login.R.string.sNight));
        }

        //刚进来不是选择过类型等条件的
        filterBean = Utils.getFilterBean(filterBean, showMaxPrice);
        // filterBean is replaced by the result of Utils.getFilterBean. The prices and range bar
        // thumbs are then reset from it, overriding the prices copied in loadData.
        maxPrice =  filterBean.getMaxPrice();
        minPrice = filterBean.getMinPrice();
        priceSeek = Utils.initRangeBar(priceSeek);
        priceSeek.setThumbIndices(filterBean.getThumbLeftIndex(), filterBean.getThumbRightIndex());

        // The discount bar and its label both start from the minPercent loaded from the bean.
        zheKouSeek.setProgress(minPercent);
        showMinZheKou.setText(minPercent+"%");
        showMaxZhekou.setText("100%");
        calendar = (RelativeLayout)findViewById(R.id.calendar);
        calendar.setOnClickListener(this);
    }

    /**
     * Defaults the stay to one night: if today is day D, check-in is D+1 and check-out is D+2.
     */
    private void initData(){
        Date currentDate = new Date();
        Calendar c = new GregorianCalendar();
        c.setTime(currentDate);
        c.add(Calendar.DATE, 1);
        firstdate = c.getTime();
        c.add(Calendar.DATE, 1);
        lastdate= c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",Tools.getAppLocale());
        SimpleDateFormat sdf2 = new SimpleDateFormat("E",Tools.getAppLocale());
        String firstDate = sdf.format(firstdate);
        String firstDateWeek = sdf2.format(firstdate);
        showPreWeek.setText(firstDateWeek);
        String lastDate = sdf.format(lastdate);
        String lastDateWeek = sdf2.format(lastdate);
        showLatWeek.setText(lastDateWeek);
        showLatDate.setText(lastDate);
        // The check-in date text is written only when requestCode is not 1000, while the check-in
        // weekday is always written.
        if(requestCode != 1000){
            showPreDate.setText(firstDate);
        }
        //用于人的展示
        adult = getResources().getString(com.login.R.string.sAdult);
        adults = getResources().getString(com.login.R.string.sAdults);
        child = getResources().getString(com.login.R.string.sChild);
        children = getResources().getString(com.login.R.string.sChildren);
        // Storing the defaults as milliseconds lets the search button return them even if the
        // calendar is never opened.
        startDateMillion = firstdate.getTime();
        endDateMillion = lastdate.getTime();
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data keeps the current dates and nights.
        if(data == null){ return;}

        // Request code 1 matches the one used when onClick opens the calendar.
        if(requestCode == 1){
            dates = (List<Date>)data.getSerializableExtra("dates");

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",Tools.getAppLocale());
            SimpleDateFormat sdf2 = new SimpleDateFormat("E",Tools.getAppLocale());
            // The first date is read as check-in and the last as check-out, so the list must hold
            // at least one date.
            firstdate = dates.get(0); //取开始日期
            startDateMillion = firstdate.getTime();
            String firstWeek = sdf2.format(firstdate);
            String firstDate = sdf.format(firstdate);
            lastdate= dates.get(dates.size()-1);
            endDateMillion = lastdate.getTime();
            String lastWeek = sdf2.format(lastdate);
            String lastDate = sdf.format(lastdate);
            showPreDate.setText(firstDate);
            showLatDate.setText(lastDate);
            showPreWeek.setText(firstWeek);
            showLatWeek.setText(lastWeek);
            // Nights are one less than the number of dates returned: three dates give two nights.
            selectDay = dates.size()-1;
            if(selectDay >1 ){
                showSelectDay.setText(selectDay+" "+getString(com.login.R.string.sNights));
            }else{
                showSelectDay.setText(selectDay+" "+getString(com.login.R.string.sNight));
            }
        }
    }

    private int leftIndex = 0;
    private int rightIndex = 0;

    private List<LocomotionFilterBean> selectLocomotionss;
    @Override
    public void onClick(View v) {
        calender = new Intent(this,CalendarActivity.class);
        int id = v.getId();
        if (id == com.login.R.id.btnBack || id == com.login.R.id.viewId) {
            finish();
        } else if (id == R.id.choose_people_layout) {
            //添加成人小孩
            adultDialog = new SelectDialog(context, SelectDialog.STYLE_ADULT_CHILD);
            // Each count is read from its label as the text before the first space, so "2 Adults"
            // gives 2. A label with no space makes indexOf return -1, and substring then throws.
            int defaultAdultCount = Integer.parseInt(showAdultsCount.getText().toString().substring(0,showAdultsCount.getText().toString().indexOf(" ")));
            int defaultChildCount = Integer.parseInt(showChilsCount.getText().toString().substring(0,showChilsCount.getText().toString().indexOf(" ")));
            adultDialog.setCurrentItem(defaultAdultCount, defaultChildCount);
            adultDialog.showDialog(new SelectDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int id) {
                    // OK copies the dialog's labels and counts into the views, the fields and
                    // filterBean; cancel only closes the dialog.
                    if(id == R.id.btn_ok) {
                        showAdultsCount.setText(adultDialog.getAdultInfo());
                        showChilsCount.setText(adultDialog.getChildInfo());
                        filterBeanChildsCount = adultDialog.getChildCount();
                        filterBeanAdultsCount = adultDialog.getAdultCount();
                        filterBean.setAdultCount(filterBeanAdultsCount);
                        filterBean.setChildCount(filterBeanChildsCount);
                        adultDialog.dismiss();
                    } else if(id == R.id.btn_cancel) {
                        adultDialog.dismiss();
                    }
                }
            });
        } else if (id == R.id.search_btn) {
            Intent intent = new Intent();
            // 开始搜索
            filterBean.setCheckIn(startDateMillion);
            filterBean.setCheckOut(endDateMillion);
            // should save all filter data

            filterBean.setMaxPrice(maxPrice);
            filterBean.setMinPrice(minPrice);

            filterBean.setMaxDiscount(maxPercent);
            filterBean.setMinDiscount(minPercent);

            filterBean.setIsBuxian(isBuxian);
            filterBean.setSelectedAllLocomotion(isSelectAll);
            filterBean.setThumbLeftIndex(leftIndex);
            filterBean.setThumbRightIndex(rightIndex);
            filterBean.setLocomotionFilterBeanList(selectLocomotionss);
            intent.putExtra("filterBean", filterBean);

            // A requestCode of 1000 gets the standard RESULT_OK; any other value of the
            // requestCode field is passed as the result code itself.
            if(requestCode == 1000 ){
                setResult(RESULT_OK,intent);
            }else{
                setResult(requestCode,intent);
            }
            finish();
        } else if (id == R.id.calendar) {
            // The current dates go to the calendar in a reused bundle, and its reply arrives in
            // onActivityResult under request code 1.
            bundle.putSerializable("firstdate", firstdate);
            bundle.putSerializable("lastdate", lastdate);
            calender.putExtras(bundle);
            startActivityForResult(calender, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the application-wide currState whenever this screen is destroyed.
        SynoriaApplication.currState = 0;
    }

}
