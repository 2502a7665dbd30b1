/*
 * Lets the user build or edit a trip of at most six places over a live map, and stores the trip's
 * name, date and ordered places through OperDb when the user leaves with the back button or back
 * key. Places arrive two ways: a map tap yields search results shown as ViewPager pages, whose
 * current page the add button takes, and TripLogic's change listener delivers beans chosen
 * elsewhere. Both paths check for duplicates, post CTopWnd lookups to
 * CommonApplication.zorroHandler, and send the filled bean to mHandler, which appends it to
 * mTripList and rebinds the list. mTripList, mInfoBarList and mInfoItem are shared by the gesture
 * callback, click handlers, pager listener and handler, and the listener registered in onCreate is
 * removed in onDestroy.
 */
package com.synoria.map;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.jnibean.SearchResultItem;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.db.OperDb;
import com.synoria.map.adapters.AddTripDragAdapter;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.ViewPagerAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.TripLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.login.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The activity is the click listener for every button wired in findView, and it supplies the map
 * hooks through the overrides below.
 */
public class AddNewTripActivity extends BaseMapActivity implements View.OnClickListener {
    /**
     * parentId not -1 is Edit trip,parentId is -1 is New trip
     */
    private FrameLayout mMapContainer;

    /**
     * Panel holding the trip list; showAddMenu swaps it with hide_img, so exactly one of the two
     * is visible.
     */
    private RelativeLayout tripLinearLayout;
    private EditText tripNameEdit;
    /**
     * Stays DEFAULT_INTENT for a new trip; saveTrip uses it to choose between inserting a record
     * and updating the record with this id.
     */
    int parentId;// Trip ID
    private TextView tripDateTv;
    /**
     * Reused by every saveTrip call; only its name and time are set before it is written.
     */
    TripRecordBean tripRecord = new TripRecordBean();
    private ListView listView;
    /**
     * Ordered places of the trip; each place's list position becomes its rank when saved.
     */
    List<TripDetailBean> mTripList = new ArrayList<TripDetailBean>();
    /**
     * Capacity checked by setAddBtnIsShow, callResult and the TRIP_CHANGE message; with six places
     * the add entry hides and map taps stop opening the detail bar.
     */
    private final int MAX_LIST = 6;// Trip list Max
    private final int SHOW_DATE = 1;
    TripDetailBean tripDetail = new TripDetailBean();
    private RelativeLayout all_rel;
    private View title;
    private View recenterView;
    private View addNewPlace;// Add poi
    private View tripBottmLayout;
    private ImageView hide_img;
    private View leftBtn, rightBtn, addBtn;
    private ViewPager tripViewPager;
    /**
     * Date picker state with a zero-based month, set to today in init and updated by
     * mDateSetListener.
     */
    int year;
    int month;
    int day;
    /**
     * Null until TripCalendarActivity returns a result; after that it is passed back to the
     * calendar as its starting date.
     */
    private Date date;// Getting time
    private final int DEFAULT_INTENT = -1;
    /**
     * 1 marks a new trip and 2 an edited one, which decides how back handling treats an empty
     * name; it defaults to 1 when the intent carries no flag.
     */
    private int tripFlag;// New trip or Edit trip flag
    private ViewPagerAdapter pagerAdapter;
    /**
     * Results of the last map tap, one per pager page; set to null when a tap with a null result
     * closes a visible detail bar.
     */
    private List<InfoBarItem> mInfoBarList;// Record selected result lists

    /**
     * Data monitoring
     */
    DataChangeListener changeListener = new DataChangeListener() {

        @Override
        public void onChange(Object value) {
            // This field is overwritten on every change event, so the runnable below works on a
            // local reference taken when it was posted. contains() decides duplicates with
            // TripDetailBean's equals.
            tripDetail = (TripDetailBean) value;
            final TripDetailBean changedBean = tripDetail;
            if (mTripList != null && mTripList.contains(tripDetail)) {// Already in the trip, stop here
                Toast.makeText(AddNewTripActivity.this, R.string.sAddedToTrip, Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Native lookups run on zorroHandler; the finished bean goes back to mHandler, so
                // the list and views are changed from mHandler's thread.
                CommonApplication.zorroHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Static info is optional: without it the bean keeps its current static
                        // name, coordinates and online flag.
                        StaticPOIInfo staticPOIInfo = CTopWnd.GetStaticInfoByPoiID(changedBean.getM_PoiId());
                        if (staticPOIInfo != null) {
                            changedBean.setM_sStaticName(staticPOIInfo.m_sStaticName);
                            changedBean.setM_nStaticLng(staticPOIInfo.m_nStaticLng);
                            changedBean.setM_nStaticLat(staticPOIInfo.m_nStaticLat);
                            changedBean.setbOnlinePOI(false);
                        }
                        TripPoiInfoBean tBean = CTopWnd.GetTourPoiDescById(changedBean.getM_PoiId());
                        // Copies the picture id from the tour description of the same POI.
                        changedBean.setM_nPicId(tBean.m_lPicId);
                        mHandler.sendMessage(mHandler.obtainMessage(TRIP_CHANGE, changedBean));
                    }
                });
            }

        }
    };

    /**
     * Set once a drag passes the 15-pixel threshold and cleared when the gesture ends; the end
     * branch restores hidden views only when it is set.
     */
    private boolean isMove = false;// Record whether Drag Map
    /**
     * Start point of the current gesture, used to measure the drag distance.
     */
    float lastX;// Record X coordinates
    float lastY;// Record Y coordinate

    /**
     * These overrides hand BaseMapActivity the container found in findView and the gesture
     * callback below; isScale reports false.
     */
    @Override
    public FrameLayout getMapContainer() {
        return mMapContainer;
    }

    @Override
    public GestureCallBack getMapGestureCallback() {
        return gesture;
    }

    @Override
    public boolean isScale() {
        return false;
    }

    /**
     * Only callResult and callBack react; the other gesture events are ignored on this screen.
     */
    private GestureCallBack gesture = new GestureCallBack() {
        @Override
                public void upCallBack(int b) {
                }
        @Override
                public void singleClickBlankMap() {
                }
        @Override
                public void onScrollEnd() {
                }
        @Override
                public void onRotating() {
                }
        @Override
                public void onGestureEnd(int i) {
                }
        @Override
                public void doubleClick() {
                }
        @Override
                public void clickSubway() {
                }


        @Override
        public void callResult(Object result, boolean poi) {
            // isBlankResult is true when result is non-null, so the first branch handles a null
            // result: it hides the bar, passes false for the last shown item's flag and drops the
            // result list.
            boolean isBlankResult = result != null ? true : false;
            if (!isBlankResult) {
                if (tripBottmLayout.getVisibility() == View.VISIBLE) {
                    tripBottmLayout.setVisibility(View.GONE);
                    if (mInfoItem != null) {
                        MapLogic.setFlagPositionNoRefresh(false, 8, (float) mInfoItem.m_fx, (float) mInfoItem.m_fy);
                    }
                    mInfoBarList = null;
                }
            } else {
                if (mTripList != null && mTripList.size() == MAX_LIST) {// Trip is full, stop here
                    return;
                }

                // Non-null results are read as a SearchResultItem array and converted to info-bar
                // items; the first item becomes mInfoItem and the opening page.
                SearchResultItem[] results = (SearchResultItem[]) result;
                mInfoBarList = new ArrayList<InfoBarItem>();
                List<SearchResultItem> mList = Arrays.asList(results);
                mInfoBarList = PoiLogic.getInstance().searchResult2InforbarList(mList, 0, "");
                mInfoItem = mInfoBarList.get(0);
                showDetailView(mInfoBarList, mInfoBarList.get(0));
            }
        }

        @Override
        public void callBack(int isPoint, int ptNum, MotionEvent event) {
            // The isPoint codes are compared as given: 0 and 5 record the start point and collapse
            // the add menu, 1 and 6 restore views hidden by a drag, and 2 measures the drag.
            switch (isPoint) {
                case 0:
                case 5:
                    lastX = event.getX();
                    lastY = event.getY();
                    showAddMenu(false);
                    break;
                case 6:
                case 1:
                    if (isMove) {// Map move ended, show the views again
                        all_rel.setVisibility(View.VISIBLE);
                        title.setVisibility(View.VISIBLE);
                        recenterView.setVisibility(View.VISIBLE);
                        isMove = false;
                    }
                    break;
                case 2:
                    if (ptNum == 3 || ptNum == 5 || ptNum == 4 || ptNum == 2) {// Record the movement of the map
                        float scrollX = event.getX() - lastX;
                        float scrollY = event.getY() - lastY;
                        // Straight-line distance from the start point; a move of 9 across and 12
                        // down gives exactly 15, which fails the strict > 15 test, so the views
                        // stay visible.
                        float move = (float) Math.sqrt(scrollX * scrollX + scrollY * scrollY);
                        if (move > 15) {// move space over 15,continue
                            CTopWnd.SetPosStyle(2);// after moving the map, change the position mode
                            isMove = true;
                            // recenterView is not hidden here, but it is shown again with these
                            // panels when the gesture ends.
                            all_rel.setVisibility(View.GONE);
                            title.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: findView must run before init, which writes to tripDateTv and the list
        // panel, and getIntentData runs after init so a stored trip's date replaces today's.
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.trip_edit);
        SetTitleText(R.string.sEditMyTrip);
        findView();
        init();
        getIntentData();
        TripLogic.getInstance().addListener(changeListener);// Add Monitoring
        CommonApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                // These display resets go through zorroHandler like the other CTopWnd calls.
                CTopWnd.SetPoiShowType(-1);
                CTopWnd.SetSearchedPoiId(-1L);
            }
        });
    }

    /**
     * Hide the add button when the trip is full
     */
    public void setAddBtnIsShow() {
        // Example: with six places the entry hides; when the adapter callback later fires with
        // five places, it shows again.
        if (mTripList != null && mTripList.size() == MAX_LIST) {// Trip is full, hide the button
            addNewPlace.setVisibility(View.GONE);
        } else {
            addNewPlace.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Getting data from the previous interface
     */
    private void getIntentData() {
        Intent tripIntent = getIntent();
        // A missing parentID extra yields DEFAULT_INTENT, which keeps the screen in new-trip mode.
        parentId = tripIntent.getIntExtra("parentID", DEFAULT_INTENT);
        tripFlag = tripIntent.getIntExtra("tripFlag", 1);// get start Activity flag
        if (parentId != DEFAULT_INTENT) {// Edit
            // Edit mode replaces the list with the stored places; a null result falls back to an
            // empty list so later size and add calls work.
            mTripList = OperDb.getInstance().getTripDetailBeans(parentId);
            if (mTripList == null) {
                mTripList = new ArrayList<TripDetailBean>();
            }
            TripRecordBean mTripRecord = OperDb.getInstance().getOneTripRecordBean(parentId);
            if (mTripRecord != null) {
                tripNameEdit.setText(mTripRecord.gettPlaceName());
                // The stored trip time is in milliseconds and is shown as day.month.year with
                // two-digit day and month.
                SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                tripDateTv.setText(format.format(new Date(mTripRecord.getTripTime())));
            }
            setAddBtnIsShow();
            // A fresh adapter is bound each time the list content is replaced or grows, here and
            // in mHandler.
            listView.setAdapter(new AddTripDragAdapter(AddNewTripActivity.this, mTripList, listView, callback));
        }
    }

    private void findView() {
        // Looks up views from two R classes, wires the buttons to onClick and the pager to
        // pageListener.
        tripNameEdit = (EditText) findViewById(com.synoria.worldlist.R.id.trip_edit_name);
        tripNameEdit.requestFocus();// getting focus
        tripNameEdit.requestFocusFromTouch();

        tripDateTv = (TextView) findViewById(com.synoria.worldlist.R.id.trip_edit_date);
        listView = (ListView) findViewById(com.synoria.worldlist.R.id.listView);
        hide_img = (ImageView) findViewById(com.synoria.worldlist.R.id.hide_img);
        tripLinearLayout = (RelativeLayout) findViewById(com.synoria.worldlist.R.id.list_rel);
        mMapContainer = (FrameLayout) findViewById(com.synoria.worldlist.R.id.map_container_fra);
        recenterView = findViewById(R.id.recenter);
        all_rel = (RelativeLayout) findViewById(com.synoria.worldlist.R.id.all_container_rel);
        title = findViewById(R.id.title);
        addNewPlace = findViewById(com.synoria.worldlist.R.id.add_new_place);
        tripBottmLayout = findViewById(com.synoria.worldlist.R.id.rl_trip_bottom_layout);
        leftBtn = findViewById(com.synoria.worldlist.R.id.trip_left_btn);
        rightBtn = findViewById(com.synoria.worldlist.R.id.trip_right_btn);
        addBtn = findViewById(com.synoria.worldlist.R.id.add_trip_icon);
        tripViewPager = (ViewPager) findViewById(com.synoria.worldlist.R.id.trip_viewpager);
        tripViewPager.setOnPageChangeListener(pageListener);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        recenterView.setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.trip_edit_finish).setOnClickListener(this);
        tripDateTv.setOnClickListener(this);
        tripDateTv.setOnClickListener(this);
        hide_img.setOnClickListener(this);
        addNewPlace.setOnClickListener(this);

        // mAdapter is built over the list held at this moment and is used only to resize the list
        // view in onConfigurationChanged.
        mAdapter = new AddTripDragAdapter(this, mTripList, listView, callback);
    }

    private AddTripDragAdapter mAdapter;

    @Override
    public void onClickBack(View v) {

        // The back button either saves and closes or shows a name prompt; any other title view
        // collapses the add menu. A new trip with no name and no places closes unsaved, an edited
        // trip always needs a name, and other tripFlag values do nothing.
        if (v.getId() == R.id.btnBack) {
            if (tripFlag == 1)// New trip,
            {
                if (tripNameEdit.getText().toString().equals("")) { // Trip name
                    // is empty

                    if (mTripList.size() > 0)// Places already added: ask for a name, otherwise just leave
                    {
                        Toast.makeText(getApplicationContext(), R.string.sEnterTripNameTip, Toast.LENGTH_LONG).show();

                    } else {
                        finish();

                    }

                } else {
                    saveTrip();
                    finish();
                }
            } else if (tripFlag == 2) {
                if (tripNameEdit.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.sEnterTripNameTip, Toast.LENGTH_LONG).show();

                } else {
                    saveTrip();
                    finish();
                }
            }
        } else {
            showAddMenu(false);
        }
    }

    private void init() {
        // Shows today's date and opens the add menu; the map container is looked up again here
        // after findView.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);// Calendar months start at 0
        day = c.get(Calendar.DAY_OF_MONTH);
        // Example: day 5 and month index 2 display as 05.03. followed by the year.
        showDateText(year, month, day);
        mMapContainer = (FrameLayout) findViewById(com.synoria.worldlist.R.id.map_container_fra);
        showAddMenu(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from SearchActivity or TripCalendarActivity.
        CommonApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                CTopWnd.OnMapViewStyleChanged(2);
            }
        });
        MapLogic.exitNaviStyle(true);
    }

    /**
     * Page the pager opens on; it keeps its value between calls of showDetailView.
     */
    private int currItem = 0;

    /**
     * Detail of information when you click start Brouse Result and Move Points
     *
     * @param infoItem
     */
    private void showDetailView(final List<InfoBarItem> lstInfoItem, final InfoBarItem infoItem) {
        // Builds one page per item, opens the page whose result text equals infoItem's (the last
        // match wins), then moves the map flag to infoItem on zorroHandler.
        if (tripBottmLayout.getVisibility() == View.GONE) {
            tripBottmLayout.setVisibility(View.VISIBLE);
        }
        InfoBarItem item;
        List<View> views = new ArrayList<View>();
        if (lstInfoItem.size() > 0) {
            for (int i = 0, len = lstInfoItem.size(); i < len; i++) {
                item = lstInfoItem.get(i);
                View view = getLayoutInflater().inflate(com.synoria.worldlist.R.layout.detail_tv, null);
                TextView name = (TextView) view.findViewById(com.synoria.worldlist.R.id.poi_name);
                ImageView poi_img = (ImageView) view.findViewById(com.synoria.worldlist.R.id.poi_img);
                name.setText(item.m_strSimpleName);
                // A zero small-picture id means a bundled type icon; when DateUtils.isDayNight()
                // returns false, non-sponsor types use the _w resource variant while sponsor types
                // keep the plain one.
                if (item.m_nSmallPicId == 0) {
                    if (DateUtils.isDayNight()) {
                        int nameResID = Tools.getPoiTypeWithSubImgId(this.getResources(), item.m_poiSponsorType, item.m_iconName, this.getPackageName(), "");
                        poi_img.setImageResource(nameResID);
                    } else {
                        if (Constant.isSponsorType(item.m_poiSponsorType)) {
                            int nameResID = Tools.getPoiTypeWithSubImgId(this.getResources(), item.m_poiSponsorType, item.m_iconName, this.getPackageName(), "");
                            poi_img.setImageResource(nameResID);
                        } else {
                            int nameResID = Tools.getPoiTypeWithSubImgId(this.getResources(), item.m_poiSponsorType, item.m_iconName, this.getPackageName(), "_w");
                            poi_img.setImageResource(nameResID);
                        }
                    }

                } else {

                    // Density is truncated to an int, so 1.5 becomes 1 and 2.75 becomes 2 before
                    // it is used as the zip picture scale; a null bitmap leaves the image view
                    // unchanged.
                    int scale = (int) AddNewTripActivity.this.getResources().getDisplayMetrics().density;
                    Bitmap bitmap = Tools.getZipPicByZipPath(item.m_nSmallPicId, item.m_sZipFullPath, scale);

                    if (bitmap != null) {
                        poi_img.setImageBitmap(bitmap);
                    }
                }

                views.add(view);
                if (lstInfoItem.get(i).m_strResultText.equals(infoItem.m_strResultText)) {
                    currItem = i;
                }
            }
            pagerAdapter = new ViewPagerAdapter(views);
            tripViewPager.setAdapter(pagerAdapter);

            tripViewPager.setCurrentItem(currItem);
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    setPostion((float) infoItem.m_fx, (float) infoItem.m_fy);// Top Flag
                }
            });
        }
        // Runs even for an empty list, where a size of 0 hides both arrows.
        judgeIsShowSildeBtn(views.size(), currItem);
    }

    private void judgeIsShowSildeBtn(int size, int currItem) {
        // Example with three pages: page 0 shows only the right arrow, page 1 both, page 2 only
        // the left; one page or none hides both.
        if (size > 1)// more than one side handle button
        {
            if (currItem == 0) {
                leftBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.VISIBLE);
            } else if (currItem == size - 1) {
                leftBtn.setVisibility(View.VISIBLE);
                rightBtn.setVisibility(View.GONE);
            } else {
                leftBtn.setVisibility(View.VISIBLE);
                rightBtn.setVisibility(View.VISIBLE);
            }
        } else {
            leftBtn.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
        }
    }

    private InfoBarItem mInfoItem;

    public void setPostion(float x, float y) {
        // Passes true for the flag at x, y; callers post this to zorroHandler.
        MapLogic.setFlagPositionNoRefresh(true, 8, x, y);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors onClickBack for the hardware back key, but lets super end the screen instead of
        // calling finish; returning true keeps the screen open after the name prompt, and a new
        // trip with an empty name and no places falls through unsaved.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tripFlag == 1)// New trip
            {
                if (tripNameEdit.getText().toString().equals("")) {// Name is empty and places exist: ask for a name
                    if (mTripList.size() > 0) {
                        Toast.makeText(getApplicationContext(), R.string.sEnterTripNameTip, Toast.LENGTH_LONG).show();
                        return true;
                    }

                } else {

                    saveTrip();

                }
            } else if (tripFlag == 2) {
                if (tripNameEdit.getText().toString().equals("")) {// Editing with an empty name: ask for a name
                    Toast.makeText(getApplicationContext(), R.string.sEnterTripNameTip, Toast.LENGTH_LONG).show();
                    return true;
                } else {
                    saveTrip();
                }
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Save Trip Data
     */
    private void saveTrip() {
        // Writes the record, then replaces all stored details; each place's rank becomes its list
        // index, so places A, B and C are saved with ranks 0, 1 and 2.
        long parentID;
        tripRecord.settPlaceName(tripNameEdit.getText().toString());
        // The date is parsed back from the displayed text, so that text has to match
        // DateUtils.TIME_FORMAT_TWO.
        tripRecord.setTripTime(DateUtils.timeStr2Millisecond(tripDateTv.getText().toString(), DateUtils.TIME_FORMAT_TWO));
        if (parentId == DEFAULT_INTENT)// New Trip
        {
            // A new trip takes the id returned by the insert as each detail's parent id.
            parentID = OperDb.getInstance().saveTripRecord(tripRecord);
            if (mTripList != null && mTripList.size() > 0)// add ParentId and Rank when saving details
            {
                for (int i = 0, len = mTripList.size(); i < len; i++) {
                    mTripList.get(i).setParentID((int) parentID);
                    mTripList.get(i).setRank(i);
                }
            }

        } else {
            OperDb.getInstance().saveTripRecord(tripRecord, parentId);
            if (mTripList != null && mTripList.size() > 0) {
                for (int i = 0, len = mTripList.size(); i < len; i++) {
                    mTripList.get(i).setParentID(parentId);
                    mTripList.get(i).setRank(i);
                }
            }

        }
        // Details are deleted and rewritten rather than merged, so for an edited trip places
        // removed from the list disappear from storage.
        OperDb.getInstance().delAllTripDetail(parentId);// delete database Trip Detail
        OperDb.getInstance().saveAllTripDetail(mTripList);

    }

    private void creatDialogOfExit() {
        // Asks for confirmation; Yes finishes the screen and No only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.sExitEdit).setPositiveButton(getString(R.string.sYes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.sNo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // dismiss and do nothing

            }
        });
        builder.create().show();

    }

    /**
     * Show Adding menu
     */
    private void showAddMenu(boolean flag) {
        // true shows the list panel and hides the handle image; false does the reverse.
        if (flag == true) {
            tripLinearLayout.setVisibility(View.VISIBLE);
            hide_img.setVisibility(View.GONE);
        } else {
            tripLinearLayout.setVisibility(View.GONE);
            hide_img.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // For SHOW_DATE builds a DatePickerDialog opened on the stored year, zero-based month and
        // day; any other id gets null.
        switch (id) {
            case SHOW_DATE:
                return new DatePickerDialog(this, mDateSetListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Stores the picked date in the fields so a later dialog opens on it, then redraws the
            // date text.
            AddNewTripActivity.this.year = year;
            AddNewTripActivity.this.month = monthOfYear;
            AddNewTripActivity.this.day = dayOfMonth;
            showDateText(AddNewTripActivity.this.year, AddNewTripActivity.this.month, AddNewTripActivity.this.day);
        }
    };

    private void showDateText(int mYear, int mMonth, int mDay) {
        // Pads day and month to two digits and converts the zero-based month; day 12 with month
        // index 10 gives 12.11. followed by the year.
        String dateStr = "";
        if (mDay < 10) {
            dateStr += "0" + mDay + ".";
        } else {
            dateStr += mDay + ".";
        }
        if (mMonth + 1 < 10) {
            dateStr += "0" + (mMonth + 1) + ".";
        } else {
            dateStr += (mMonth + 1) + ".";
        }
        dateStr += mYear;
        tripDateTv.setText(dateStr);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the list view height after a configuration change handled by the activity.
        mAdapter.setListViewHeightBasedOnChildren(listView);
    }

    @Override
    protected void onDestroy() {
        // Passes false for the last shown result's flag, resets the shared state set when search
        // opened, and unregisters changeListener so TripLogic no longer calls into this destroyed
        // screen.
        super.onDestroy();
        if (mInfoItem != null) {
            MapLogic.setFlagPositionNoRefresh(false, 8, (float) mInfoItem.m_fx, (float) mInfoItem.m_fy);
        }
        SynoriaApplication.currState = 0;
        TripLogic.getInstance().removeListener(changeListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The arrows step the pager; ViewPager keeps the index within its pages, and
        // judgeIsShowSildeBtn hides the arrow at each end.
        if (id == com.synoria.worldlist.R.id.trip_left_btn) {
            int current_left = tripViewPager.getCurrentItem();

            tripViewPager.setCurrentItem(current_left - 1);

        } else if (id == com.synoria.worldlist.R.id.trip_right_btn) {
            int current_right = tripViewPager.getCurrentItem();

            tripViewPager.setCurrentItem(current_right + 1);

        } else if (id == com.synoria.worldlist.R.id.add_trip_icon) {// Check first whether the place is already in the trip
            final InfoBarItem item = mInfoBarList.get(tripViewPager.getCurrentItem());
            // A temporary bean filled like the one to be added is checked with contains, which
            // uses TripDetailBean.equals, before any native lookup; it carries the result text as
            // its name, while the added bean uses the simple name.
            TripDetailBean mTempBean = new TripDetailBean();
            mTempBean.setM_PoiId(item.m_nPoiId);
            mTempBean.setName(item.m_strResultText);
            mTempBean.setM_OrigPoitype(item.m_OrigPoitype);
            mTempBean.setM_poiRecommendedType(item.m_poiRecommendedType);
            mTempBean.setM_poiSponsorType(item.m_poiSponsorType);
            mTempBean.setPointx((float) item.m_fx);
            mTempBean.setPointy((float) item.m_fy);
            if (mTripList != null && mTripList.contains(mTempBean)) {
                Toast.makeText(AddNewTripActivity.this, R.string.sAddedToTrip, Toast.LENGTH_SHORT).show();
                return;
            }

            // POI ids and types refused by Constant.isAllowAddToTrip get a toast and nothing is
            // posted.
            if (Constant.isAllowAddToTrip(item.m_nPoiId, item.m_OrigPoitype) == false) {
                Toast.makeText(AddNewTripActivity.this, R.string.sCanNotAddTrip, Toast.LENGTH_SHORT).show();
                return;
            }
            // Picture id and static info are looked up on zorroHandler; the finished bean reaches
            // mHandler as GET_PITCURE_ID.
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    TripPoiInfoBean mTripPoiInfoBean = CTopWnd.GetTourPoiDescById(item.m_nPoiId);
                    TripDetailBean tempTripBean = new TripDetailBean();
                    tempTripBean.setM_nPicId(mTripPoiInfoBean.m_lPicId);
                    tempTripBean.setM_PoiId(item.m_nPoiId);
                    tempTripBean.setName(item.m_strSimpleName);
                    tempTripBean.setM_OrigPoitype(item.m_OrigPoitype);
                    tempTripBean.setM_poiRecommendedType(item.m_poiRecommendedType);
                    tempTripBean.setM_poiSponsorType(item.m_poiSponsorType);
                    tempTripBean.setPointx((float) item.m_fx);
                    tempTripBean.setPointy((float) item.m_fy);
                    // Rank 0 is provisional; saveTrip reassigns ranks by list position.
                    tempTripBean.setRank(0);

                    StaticPOIInfo staticPOIInfo = CTopWnd.GetStaticInfoByPoiID(item.m_nPoiId);
                    if (staticPOIInfo != null) {
                        tempTripBean.setM_sStaticName(staticPOIInfo.m_sStaticName);
                        tempTripBean.setM_nStaticLng(staticPOIInfo.m_nStaticLng);
                        tempTripBean.setM_nStaticLat(staticPOIInfo.m_nStaticLat);
                        tempTripBean.setbOnlinePOI(false);
                    }
                    mHandler.sendMessage(mHandler.obtainMessage(GET_PITCURE_ID, tempTripBean));
                }
            });
        } else if (id == com.synoria.worldlist.R.id.add_new_place) {
            // Marks the shared application state for the search screen; onDestroy resets it to 0.
            SynoriaApplication.currState = 2;
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        } else if (id == R.id.recenter) {
            // Recenter hides itself until the end of a later drag shows it again.
            recenterView.setVisibility(View.GONE);
            MapLogic.backToDefaultStyle();
            MapLogic.refreshMap();
        } else if (id == com.synoria.worldlist.R.id.trip_edit_date) {
            Intent dateIntent = new Intent(this, TripCalendarActivity.class);
            dateIntent.putExtra("date", date);
            startActivityForResult(dateIntent, 0);
        } else if (id == com.synoria.worldlist.R.id.hide_img) {
            showAddMenu(true);
        }
    }

    private final int HIDE_RECENTER = 3;
    private final int REFRESH_ANGLE = 4;
    private final int GET_PITCURE_ID = 5;
    private final int TRIP_CHANGE = 6;

    /**
     * Built with the no-argument constructor, so it handles messages on the thread that creates
     * the activity; all list and view changes from posted work arrive here.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_RECENTER:
                    recenterView.setVisibility(View.GONE);

                    break;
                case GET_PITCURE_ID: {
                    // Reads the pager's current result again to pass false for its flag, then adds
                    // the bean, refreshes the add entry and list, and closes the detail bar.
                    final InfoBarItem item = mInfoBarList.get(tripViewPager.getCurrentItem());
                    mTripList.add((TripDetailBean) msg.obj);
                    setAddBtnIsShow();
                    listView.setAdapter(new AddTripDragAdapter(AddNewTripActivity.this, mTripList, listView, callback));
                    MapLogic.setFlagPositionNoRefresh(false, 8, (float) item.m_fx, (float) item.m_fy);
                    tripBottmLayout.setVisibility(View.GONE);
                    Toast.makeText(AddNewTripActivity.this, R.string.sSetSuccess, Toast.LENGTH_SHORT).show();
                }

                break;
                case TRIP_CHANGE: {
                    TripDetailBean changedBean = (TripDetailBean) msg.obj;
                    // The list can fill between the post in onChange and this message, so capacity
                    // is checked again here and extra places are dropped without a message.
                    if (mTripList.size() >= MAX_LIST) {
                        break;
                    }
                    mTripList.add(changedBean);
                    setAddBtnIsShow();
                    listView.setAdapter(new AddTripDragAdapter(AddNewTripActivity.this, mTripList, listView, callback));
                }
                break;
            }
        }
    };

    /**
     * ViewPager OnPageChangeListener
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Updates the arrows, records the page's item as mInfoItem and moves the flag; the
            // posted runnable reads mInfoItem when it runs, so fast paging flags the latest page.
            judgeIsShowSildeBtn(pagerAdapter.getCount(), position);
            mInfoItem = mInfoBarList.get(position);// Record the current page
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    setPostion((float) mInfoItem.m_fx, (float) mInfoItem.m_fy);// Top Flag
                }
            });
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * Fired by AddTripDragAdapter with a position this code does not use; it only refreshes the
     * add entry.
     */
    private ClickCallBack callback = new ClickCallBack() {
        @Override
        public void onCallBack(int pos) {
            setAddBtnIsShow();
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data leaves the shown date unchanged.
        if (data == null) {
            return;
        }
        if (requestCode == 0) {
            date = (Date) data.getSerializableExtra("date");
            // Formats with the app locale; the picker fields year, month and day keep their
            // earlier values.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Tools.getAppLocale());
            String tempDate = dateFormat.format(date);
            tripDateTv.setText(tempDate);
        }
    }
}
