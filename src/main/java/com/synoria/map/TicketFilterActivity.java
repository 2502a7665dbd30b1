/*
 * Collects search filter conditions (check-in date, number of people, minimum discount, price
 * range, search centre and administrative area) and hands them back to the calling screen.
 * getIntentData seeds the working fields from the FilterConditionBean extra, initView binds the
 * widgets and initData writes the values into them. Centre changes arrive through
 * mDataChangeListener, registered with MapCenterLogic. Calls into CTopWnd are posted to
 * CommonApplication.zorroHandler, and their results return as mHandler messages that update the
 * views. The search button stores a DBFilterBean through FilterOperDb and returns the updated bean
 * as the activity result.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.RangeBar.RangeBar;
import com.synoria.views.SelectAdminDialog;
import com.synoria.views.SelectDialog;
import com.synoria.worldlist.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TicketFilterActivity extends BaseActivity implements View.OnClickListener {
    private SelectDialog dateDialog;
    private SelectDialog peopleDialog;
    private SelectAdminDialog adminDialog;
    private SeekBar zheSeek;
    private View adminLayout;
    private TextView adminTv;
    private TextView centerTv;
    private RangeBar priceSeek;
    /**
     * Discount bounds in percent. Only the seek bar listener changes them, and once it fires
     * maxPercent is fixed at 50.
     */
    private int minPercent = 0;
    private int maxPercent = 100;
    private TextView priceMaxPercent;
    private TextView priceMinPercent;
    private TextView peopleTv;
    /**
     * Price bounds. initData replaces them with the values Utils.getFilterBean yields, and the
     * range bar listener replaces them again whenever a thumb moves.
     */
    private int pMaxPrice = 0;
    private int pMinPrice = 0;
    private TextView checkInTv;
    private TextView topTitle;
    private FilterConditionBean filterBean;
    private TextView minDiscountTv;
    private TextView maxDiscountTv;
    private int peopleCount;
    public static final int INTENT_COUPON = 1;
    public static final int INTENT_TICKET = 2;
    /**
     * Check-in time in epoch milliseconds. 0 means no date has been picked, and the search button
     * refuses to proceed while it stays 0.
     */
    private long checkInValue;
    private int cityId;
    private MPoint mPoint;
    private AdminInfo[] adminInfos;
    private AdminInfo selectAdminInfo;
    /**
     * Chooses the date label text in initView and the stored DBFilterBean type in onClick: 3 when
     * true, 4 when false.
     */
    private boolean isTrip = false;
    /**
     * Holds a value only during SET_ADMIN handling and is reset to false at the end of it.
     */
    private boolean bChangeAdmin = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_filter);
        // Order matters: initView reads isTrip, which getIntentData sets. initData writes into
        // views that initView looks up.
        getIntentData();
        initView();
        initData();
    }

    /**
     * Runs the CTopWnd calls on the zorroHandler thread: it sets the search centre and current
     * admin from the point, then posts the resolved centre name to mHandler as SET_NEARBY_TITLE so
     * that centerTv is changed on this activity's thread.
     */
    private void getCenterName(final MPoint point){
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetSearchCenter(point.x, point.y);
                CTopWnd.SetCurAdmin(point.x, point.y);
                mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE, CTopWnd.GetSearchCenterName()));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in initData, so MapCenterLogic stops delivering centre
        // changes to this finished activity.
        MapCenterLogic.getInstance().removeListener(mDataChangeListener);
        SynoriaApplication.currState = 0;
    }

    /**
     * Receives a CenterMapBean. If its point equals the current mPoint, the bean is marked as
     * having no centre change. Otherwise the new point is stored in the field and the bean, and
     * CTopWnd is moved to it. The city id and admin levels are then recomputed off this thread,
     * and the level array comes back through SET_ADMIN.
     */
    private DataChangeListener mDataChangeListener = new DataChangeListener() {
		@Override
		public void onChange(Object o) {
            SynoriaApplication.currState = 0;
            CenterMapBean centerMapBean = (CenterMapBean) o;
            if(TicketFilterActivity.this.mPoint != null && TicketFilterActivity.this.mPoint.equals(centerMapBean.mPoint)){
                filterBean.setCenterChange(false);
            }else{
                filterBean.setCenterChange(true);
                TicketFilterActivity.this.mPoint = centerMapBean.mPoint;
                filterBean.setmPoint(mPoint);
                CTopWnd.SetPosition(mPoint.x, mPoint.y);
            }

            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // mPoint is read when the task runs, not when it is posted. cityId is written
                    // on the zorroHandler thread and read later by the search button.
                    cityId = CTopWnd.GetCityIdByPosition(mPoint.x,mPoint.y);
                    AdminInfo[] infos = CTopWnd.GetAdminLevels();
                    mHandler.sendMessage(mHandler.obtainMessage(SET_ADMIN, infos));
                }
            });
			centerTv.setText(centerMapBean.centerMapName);
		}
	};
    private void getIntentData(){
        Intent intent = getIntent();
        // If there is no extra, a default FilterConditionBean is used, so later getters always
        // have a bean to read.
        filterBean = (FilterConditionBean) intent.getSerializableExtra("filterBean");
        if(filterBean==null){
            filterBean = new FilterConditionBean();
        }
        isTrip = intent.getBooleanExtra("isTrip",false);
        pMinPrice = filterBean.getMinPrice();
        pMaxPrice = filterBean.getMaxPrice();
        maxPercent = filterBean.getMaxDiscount();
        minPercent = filterBean.getMinDiscount();
        peopleCount = filterBean.getPeopleCount();
        // A count of 0 is treated as unset and defaults to 2 people.
        if(peopleCount==0){
            peopleCount = 2;
        }
        cityId = filterBean.getCityId();
        mPoint = filterBean.getmPoint();
        checkInValue = filterBean.getCheckIn();
        selectAdminInfo = filterBean.getSelectAdmin();
        adminInfos = filterBean.getAdminInfos();
    }

    private void initData(){
        MapCenterLogic.getInstance().addListener(mDataChangeListener);
        minDiscountTv.setText(minPercent+"%");
        zheSeek.setProgress(minPercent);
        priceMinPercent.setText(""+pMinPrice);
        // Label format: a non-zero minimum of 20 shows ">-20%", and zero shows ">0%". The seek bar
        // listener uses the same format.
        if(filterBean.getMinDiscount()!=0){
            minDiscountTv.setText(">-"+filterBean.getMinDiscount()+"%");
        }else{
            minDiscountTv.setText(">"+filterBean.getMinDiscount()+"%");
        }
        // The bean returned by Utils.getFilterBean replaces filterBean, and both price bounds are
        // read back from it.
        filterBean = Utils.getFilterBean(filterBean,priceMaxPercent);
        pMaxPrice = filterBean.getMaxPrice();
        pMinPrice = filterBean.getMinPrice();
        priceSeek = Utils.initRangeBar(priceSeek);
        // Restores the thumb positions saved in the bean by the previous search.
        priceSeek.setThumbIndices(filterBean.getThumbLeftIndex(),filterBean.getThumbRightIndex());
        peopleTv.setText(peopleCount+" "+getString(com.login.R.string.sPeople));
        // With no date chosen, the label keeps the prompt text set in initView.
        if(checkInValue!=0) {
            checkInTv.setText(com.synoria.utils.DateUtils.getTimeStr(checkInValue, "dd-MM-yyyy"));
        }
        // A stored centre name is preferred. Otherwise the name is resolved asynchronously from
        // mPoint. With neither, centerTv keeps its layout text.
        if(filterBean.getCenterName()!=null){
            centerTv.setText(filterBean.getCenterName());
        }else if(mPoint!=null){
            getCenterName(mPoint);
        }
        // The admin row is hidden when no levels are known. A later SET_ADMIN message with levels
        // makes it visible again.
        if(adminInfos==null||adminInfos.length==0){
            adminLayout.setVisibility(View.GONE);
        }else if(selectAdminInfo!=null&&selectAdminInfo.m_sAdminName!=null){
            adminTv.setText(selectAdminInfo.m_sAdminName);
        }
    }

    private void initView(){
        adminTv = (TextView) findViewById(R.id.textview_admin);
        adminLayout = findViewById(R.id.layout_admin);
        adminLayout.setOnClickListener(this);
        centerTv = (TextView) findViewById(R.id.textview_center);
        findViewById(R.id.layout_center).setOnClickListener(this);
        peopleTv = (TextView) findViewById(R.id.txt_show_people_count);
        checkInTv = (TextView) findViewById(R.id.show_date);
        if(isTrip){
            checkInTv.setText(com.login.R.string.sTravelDate);
        }else{
            checkInTv.setText(com.login.R.string.sAttractionCheckIn);
        }
        topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(com.login.R.string.sFilter);
        maxDiscountTv = (TextView) findViewById(R.id.zhe_max_show);
        // The fixed "-50%" label matches the seek bar maximum of 50 set below.
        maxDiscountTv.setText("-50%");
        minDiscountTv = (TextView) findViewById(R.id.zhe_min_show);

        priceMinPercent = (TextView) findViewById(R.id.price_min_show);
        priceMaxPercent = (TextView) findViewById(R.id.price_max_show);
        findViewById(com.login.R.id.viewId).setOnClickListener(this);
        zheSeek = (SeekBar) findViewById(R.id.zhe_kou_seek);
        zheSeek.setMax(50);
        priceSeek = (RangeBar) findViewById(R.id.price_seek);
        priceSeek.setTickHeight(0);
        zheSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            // Progress 0..50 becomes the minimum discount. For example, progress 15 gives
            // minPercent 15 and the label ">-15%".
            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                maxPercent = 50;
                minPercent = arg1;
                if(minPercent!=0){
                    minDiscountTv.setText(">-"+minPercent+"%");
                }else{
                    minDiscountTv.setText(">"+minPercent+"%");
                }
            }
        });
        // initData calls Utils.initRangeBar again and keeps the RangeBar it returns.
        Utils.initRangeBar(priceSeek);
        // Saves the thumb indices for the result. Utils.showRangebar maps them to prices and
        // updates both price labels. Prices change only when it returns exactly two values;
        // otherwise the previous bounds stay.
        priceSeek.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                leftIndex = leftThumbIndex;
                rightIndex = rightThumbIndex;
                List<Integer> prices = Utils.showRangebar(priceMaxPercent,priceMinPercent,leftThumbIndex,rightThumbIndex);
                if(prices!=null&&prices.size()==2){
                    pMinPrice = prices.get(0);
                    pMaxPrice = prices.get(1);
                }
            }
        });
        Calendar calendar = Calendar.getInstance();
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.searchBtn).setOnClickListener(this);
        findViewById(R.id.calendar_layout).setOnClickListener(this);
        findViewById(R.id.people_layout).setOnClickListener(this);
    }

    /**
     * Both start at 0 and change only in the range bar listener. The search button writes them
     * into the bean as they stand.
     */
    private int leftIndex = 0;
    private int rightIndex = 0;
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button and the viewId view both close the screen without setting a result.
        if (id == com.login.R.id.viewId || id == com.login.R.id.btnBack) {
            finish();
        } else if (id == R.id.layout_center) {
            SwitchCityActivity.actionStart(this);
        } else if (id == R.id.searchBtn) {
            // Search is blocked until a date is chosen. The label turns red, and onActivityResult
            // restores its colour.
            if(checkInValue==0){
                checkInTv.setTextColor(getResources().getColor(com.login.R.color.red));
                return;
            }
            // Saves date, city and adult count as a DBFilterBean record before returning the
            // result.
            DBFilterBean bean = new DBFilterBean();
            bean.setCheckIn(checkInValue);
            bean.setCityId(cityId);
            bean.setAdultCount(peopleCount);
            if (isTrip) {
                bean.setType(3);
            } else {
                bean.setType(4);
            }
            FilterOperDb.getInstance().insert(bean);
            Intent intent = new Intent();
            // Copies every working field into the bean. The centre name is taken from the label's
            // current text.
            filterBean.setMaxDiscount(maxPercent);
            filterBean.setMinDiscount(minPercent);
            filterBean.setMaxPrice(pMaxPrice);
            filterBean.setMinPrice(pMinPrice);
            filterBean.setmPoint(mPoint);
            filterBean.setCheckIn(checkInValue);
            filterBean.setCenterName(centerTv.getText().toString());
            filterBean.setCityId(cityId);
            filterBean.setAdminInfos(adminInfos);
            filterBean.setSelectAdmin(selectAdminInfo);
            filterBean.setThumbRightIndex(rightIndex);
            filterBean.setThumbLeftIndex(leftIndex);
            intent.putExtra("filterBean", filterBean);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.calendar_layout) {
            // Opens the calendar at the current date. With checkInValue 0, that is the epoch Date.
            // Request code 100 is handled in onActivityResult.
            Intent intent1 = new Intent(this, TripCalendarActivity.class);
            intent1.putExtra("date", new Date(checkInValue));
            startActivityForResult(intent1, 100);
        } else if (id == R.id.people_layout) {
            peopleDialog = new SelectDialog(this, SelectDialog.STYLE_PEOPLE, 12);
            // Parses the current count from the label text before its first space, e.g. "2 People"
            // gives 2. This relies on the label starting with a number followed by a space, as
            // initData writes it.
            peopleDialog.setCurrentItem(Integer.parseInt(peopleTv.getText().toString().substring(0, peopleTv.getText().toString().indexOf(" "))), 0);
            peopleDialog.showDialog(new SelectDialog.SelectDialogCallback() {

                @Override
                public void onClickCallback(int id) {
                    // Only the OK button changes the count. Cancel just closes the dialog.
                    if (id == R.id.btn_ok) {
                        peopleTv.setText(peopleDialog.getPeopelInfo());
                        peopleCount = peopleDialog.getPeopleCount();
                        filterBean.setPeopleCount(peopleCount);
                        peopleDialog.dismiss();
                    } else if (id == R.id.btn_cancel) {
                        peopleDialog.dismiss();
                    }
                }

            });
        } else if (id == R.id.layout_admin) {
            // The dialog lists adminInfos, and the clicked position arg2 indexes that same array.
            adminDialog = new SelectAdminDialog(this, adminInfos);
            adminDialog.setSelectAdmin(selectAdminInfo);
            adminDialog.showDialog(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    selectAdminInfo = adminInfos[arg2];
                    filterBean.setSelectAdmin(selectAdminInfo);
                    adminTv.setText(selectAdminInfo.m_sAdminName);
                    adminDialog.dismiss();
                }

            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (dateDialog != null && dateDialog.isShowing()) {
            dateDialog.setWindow(this);
        }
        if (peopleDialog != null && peopleDialog.isShowing()) {
            peopleDialog.setWindow(this);
        }
        if (adminDialog != null && adminDialog.isShowing()) {
            adminDialog.setWindow(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with request code 100 is handled. The intent is expected to
        // carry a Date under "date".
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    Date date = (Date) data.getSerializableExtra("date");
                    checkInValue =date.getTime();
                    // Uses the same dd-MM-yyyy pattern as initData.
                    checkInTv.setText(new SimpleDateFormat("dd-MM-yyyy").format(checkInValue));
                    // Resets the text colour to the default hint colour, undoing the red set by
                    // the search button.
                    int defaultColor = checkInTv.getHintTextColors().getDefaultColor();
                    checkInTv.setTextColor(defaultColor);
                    break;
            }
        }

    }

    /**
     * Message codes for results posted from the zorroHandler tasks.
     */
    private final int SET_NEARBY_TITLE = 1;
    private final int SET_ADMIN = 2;

    /**
     * Created on the activity's thread, so text and visibility changes from posted results run
     * there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_NEARBY_TITLE:
                    centerTv.setText((String) msg.obj);
                    break;
                case SET_ADMIN:
                    AdminInfo[] infos = (AdminInfo[]) msg.obj;
                    // Arrays.equals compares element by element, and two null arrays count as
                    // equal. When the levels are unchanged, the user's chosen admin is kept. When
                    // they change, the selection resets to the first level, or to null if the new
                    // array is empty.
                    bChangeAdmin = !(Arrays.equals(infos,adminInfos));
                    if(bChangeAdmin){
                        adminInfos = infos;
                        if(adminInfos==null||adminInfos.length==0){
                            selectAdminInfo = null;
                            adminLayout.setVisibility(View.GONE);
                        }else{
                            adminLayout.setVisibility(View.VISIBLE);
                            selectAdminInfo = adminInfos[0];
                            filterBean.setSelectAdmin(selectAdminInfo);
                            if(selectAdminInfo!=null){
                                if(selectAdminInfo.m_sAdminName!=null){
                                    adminTv.setText(selectAdminInfo.m_sAdminName);
                                }
                            }
                        }
                    }
                    bChangeAdmin = false;
                    break;
                default:
                    break;
            }
        }
    };
}
