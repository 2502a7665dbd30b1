/*
 * Displays one saved trip: a photo pager in the header, a list of trip points that can be
 * reordered by dragging, and a top bar that changes as the page scrolls. The trip arrives as the
 * "onlineBatchFavorite" extra, and tripDetailBeans holds its points in shown order.
 * updateDatabaseAndView rebuilds the adapter's list from those points, turns them into JSON in the
 * favorite's addition info and saves it through OnlineRecordLogic. Added points arrive through the
 * TripLogic listener and are handled on mHandler. Edits to the trip arrive as an EventBus event. A
 * Timer rotates the header photos by posting page numbers to mHandler.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.CreateTripSuccessEvent;
import com.synoria.bean.TripPhotoBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.map.adapters.DeleteTripCallBack;
import com.synoria.map.adapters.MyTripAdapter;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.MyTripBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TripLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.OnlineRecordTools;
import com.synoria.utils.Tools;
import com.synoria.utils.VibratorUtil;
import com.synoria.views.CustomViewPager;
import com.synoria.views.InnerScrollView;
import com.synoria.views.MyTriplayoutManger;
import com.synoria.views.SortRecyclerView.DefaultItemTouchHelpCallback;
import com.synoria.views.SortRecyclerView.DefaultItemTouchHelper;
import com.google.gson.Gson;
import com.login.R;
import com.dorlanor.bean.OnlineBatchFavoriteBean;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the header arrows, the trip name, date and edit targets, both
 * add buttons, route planning and the finish button; onClick dispatches on the view id.
 */
public class MyTripDetailActivity extends BaseActivity implements View.OnClickListener{
    private CustomViewPager tripViewPager;
    private View tripTopView,addTripPointView, tripContainer,noResultView,
            tripTopContainer,topDivider, editBoldView,
            editView,finishView, footerView,finishBtn,addPointBtn;
    private TextView tripName,tripNameBold,tripItemNameView,tripTimeText;
    /**
     * Message codes handled by mHandler; together with PAGE_CODE they must stay distinct, because
     * handleMessage switches on them.
     */
    private static final int TRIP_CHANGE = 1;
    private static final int NO_SUPPORT_PATH_CALC = 3;
    private static final int PROGRESSBAR_GONE = 2;
    /**
     * Points in shown order and the source that updateDatabaseAndView rebuilds from. initData
     * replaces this list, changeListener appends to it, and dragging swaps items in step with
     * tripPoiInfoBeans.
     */
    private List<TripDetailBean> tripDetailBeans = new LinkedList<>();
    /**
     * Passed as a Serializable extra to both image screens; sortPicture and fillPicture clear it
     * before building the photo lists.
     */
    private List<TripPhotoBean> tripPhotos = new LinkedList<>();
    /**
     * The same list instance is handed to MyTripAdapter in initView, so it is cleared and refilled
     * in place; assigning a new list would leave the adapter showing the old one.
     */
    private List<TripPoiInfoBean> tripPoiInfoBeans = new LinkedList<>();
    /**
     * Parallel lists: index i in each describes the same photo. They are filled only from points
     * whose picture id is positive, in trip order.
     */
    private List<Long> localPhotoIds = new LinkedList<>();
    private List<String> localPicPath = new LinkedList<>();
    private List<String> onLinePath = new LinkedList<>();
    private Context mContext;
    private PoiViewPagerAdapter poiViewPagerAdapter;
    private ImageView backView;
    private ProgressBar progressBar;
    private View preImg;
    private View headerView;
    
    private View nextImg;
    private static final int PAGE_CODE = 4;
    private MyTripAdapter myTripAdapter;
    private MyTriplayoutManger linearLayoutManager;
    private RecyclerView recyclerView;
    /**
     * Starts as an empty bean. getIntentData replaces it with the intent extra, which can make it
     * null, and CreateTripSuccessEvent can replace it again.
     */
    OnlineBatchFavoriteBean batchFavoriteBean = new OnlineBatchFavoriteBean();
    /**
     * Scroll threshold in pixels, set in onCreate from 20dp through Tools.dp2Px; offsets above it
     * switch the top bar to opaque.
     */
    private int defH;
    private InnerScrollView scrollView;
    /**
     * Delete mode: set by a long press and cleared by the finish button or when the last point is
     * deleted. updateDatabaseAndView reads it so rebuilt rows keep their delete view, and
     * onKeyDown reads it to route back presses.
     */
    private boolean isShowDelete = false;


    /**
     * Registers both listeners before building the views; onDestroy unregisters them. The setup
     * calls must keep this order: getIntentData writes to tripName from initView and tripTimeText
     * from addHeaderView, and initData uses views from both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("MyTrip");
        setContentView(com.synoria.worldlist.R.layout.activity_my_trip_detail);
        TripLogic.getInstance().addListener(changeListener);
        EventBus.getDefault().register(this);
        mContext = this;
        // defH must be set before any scroll callback arrives, which happens only after the views
        // are built below.
        defH = Tools.dp2Px(mContext, 20);
        initView();
        addHeaderView();
        getIntentData();
        initData();
    }
    /**
     * Called after each new PoiViewPagerAdapter is created, so the click listener is attached to
     * the adapter the pager currently holds. Any tap stops auto play. A preview tap opens
     * ImgPreviewActivity at the tapped index; otherwise the grid screen opens.
     */
    public void setViewPagerClick(){
        if (poiViewPagerAdapter != null) {
            poiViewPagerAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {
                @Override
                public void imageClick(boolean isPreview, int clickPos,List<PhotoInfo> imgs) {
                    stopAutoPlayThread();
                    if (isPreview) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", clickPos);
                        intent.putExtra("title", batchFavoriteBean.getName());
                        intent.putExtra("isMyTrip", true);
                        // LinkedList implements Serializable, so the cast succeeds for the list
                        // assigned to tripPhotos.
                        intent.putExtra("tripBeans", (Serializable) tripPhotos);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, ShowImageGridViewActivity.class);
                        intent.putExtra("title", batchFavoriteBean.getName());
                        intent.putExtra("tripBeans", (Serializable) tripPhotos);
                        intent.putExtra("isMyTrip", true);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Keeps the current bean when the event carries none. It reloads the upload state from
     * OperSDDb so the saved record carries the stored sync state, saves the record, and then
     * redraws the header text.
     */
    @Subscribe
    public void onEventMainThread(CreateTripSuccessEvent createTripSuccessEvent) {
        if (createTripSuccessEvent.getOnlineBatchFavoriteBean() != null) {
            batchFavoriteBean = createTripSuccessEvent.getOnlineBatchFavoriteBean();
        }
        int state = OperSDDb.getInstance().getOnlineFavoriteState(batchFavoriteBean.getId());
        batchFavoriteBean.setUploadState(state);
        OnlineRecordLogic.updateMytripFavoriteById(batchFavoriteBean);
        flushTripInfo();
    }

    /**
     * Writes the name to both title views, so the bar shows it in either state. The date comes
     * from getCreateTime in day.month.year form with a four-digit year; getIntentData instead
     * parses it from getcId.
     */
    public void flushTripInfo() {
        if (batchFavoriteBean != null) {
            tripName.setText(batchFavoriteBean.getName());
            tripNameBold.setText(batchFavoriteBean.getName());
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            tripTimeText.setText(sdf.format(new Date(batchFavoriteBean.getCreateTime())));
        }
    }

    /**
     * Does nothing when batchFavoriteBean is null, so the views keep their layout defaults. With
     * points, it shows the list and delegates to updateDatabaseAndView, which also writes the trip
     * back.
     */
    public void initData() {
        if (batchFavoriteBean != null) {
            tripDetailBeans = OnlineRecordTools.getTripDetailBean(batchFavoriteBean);
            if (tripDetailBeans != null && tripDetailBeans.size()>0) {
                tripContainer.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.GONE);
                addTripPointView.setVisibility(View.VISIBLE);
                updateDatabaseAndView();
            } else {
                tripContainer.setVisibility(View.GONE);
                addTripPointView.setVisibility(View.GONE);
                tripDetailBeans = new LinkedList<>();
                noResultView.setVisibility(View.VISIBLE);
                fillPicture();
            }
        }
    }

    /**
     * Rebuilds tripPoiInfoBeans from tripDetailBeans, marking each copy online and carrying the
     * current delete mode. It then saves the trip as JSON, notifies the adapter and refreshes the
     * joined names and photos from tripDetailBeans.
     */
    public void updateDatabaseAndView() {
        if (tripDetailBeans != null &&tripDetailBeans.size()>=0) {
            tripPoiInfoBeans.clear();
            for (int i = 0; i < tripDetailBeans.size(); i++) {
                TripPoiInfoBean poiInfoBean = new TripPoiInfoBean();
                poiInfoBean.name = tripDetailBeans.get(i).getName();
                poiInfoBean.strAddress = tripDetailBeans.get(i).getPoiAddress();
                poiInfoBean.pointx = (float) tripDetailBeans.get(i).getPointx();
                poiInfoBean.pointy = (float) tripDetailBeans.get(i).getPointy();
                poiInfoBean.m_lPicId = tripDetailBeans.get(i).getM_nPicId();
                poiInfoBean.m_sOnlineRelativePath = tripDetailBeans.get(i).getM_sOnlineRelativePath();
                poiInfoBean.m_sZipFullPath = tripDetailBeans.get(i).m_sZipFullPath;
                poiInfoBean.m_sStaticName = tripDetailBeans.get(i).getM_sStaticName();
                poiInfoBean.m_nStaticLat = tripDetailBeans.get(i).getM_nStaticLat();
                poiInfoBean.m_nStaticLng = tripDetailBeans.get(i).getM_nStaticLng();
                poiInfoBean.m_OrigPoitype = tripDetailBeans.get(i).getM_OrigPoitype();
                poiInfoBean.m_poiSponsorType = tripDetailBeans.get(i).getM_poiSponsorType();
                poiInfoBean.m_poiRecommendedType = tripDetailBeans.get(i).getM_poiRecommendedType();
                poiInfoBean.isOnline = true;
                // New rows in delete mode must show their delete view like the existing ones;
                // outside delete mode the bean's default is kept.
                if (isShowDelete) {
                    poiInfoBean.isShowDeleteView = true;
                }
                tripPoiInfoBeans.add(poiInfoBean);

            }
            // The points are converted to OnlineBatchFavoriteBean items and wrapped in MyTripBean,
            // and Gson serializes that wrapper into the favorite's addition info.
            List<OnlineBatchFavoriteBean> beans = new ArrayList<>();
            MyTripBean tripBean = new MyTripBean();
            tripBean.setTripArr(beans);
            beans.addAll(OnlineRecordTools.getOnLineFavoriteBean(tripPoiInfoBeans));


            // Reads the stored upload state before the write, so the record written back keeps it.
            int state = OperSDDb.getInstance().getOnlineFavoriteState(batchFavoriteBean.getId());
            batchFavoriteBean.setUploadState(state);
            batchFavoriteBean.setAddtionInfo(new Gson().toJson(tripBean));
            OnlineRecordLogic.updateMytripFavoriteById(batchFavoriteBean);
            myTripAdapter.notifyDataSetChanged();
            flushTripName();
            fillPicture();
        }
        // Closes any dialog that DialogShowLogic reports as showing once the list has been rebuilt
        // and saved.
        if (DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.dimissDialog();
        }
    }

    /**
     * Binds the header views. The date note, date text and route view get click handling here, and
     * any touch on the pager stops auto play through filpperTouchListener.
     */
    public void addHeaderView() {
        headerView = findViewById(com.synoria.worldlist.R.id.header_view);
        preImg = headerView.findViewById(com.synoria.worldlist.R.id.preImg);
        nextImg = headerView.findViewById(com.synoria.worldlist.R.id.nextImg);
        preImg.setOnClickListener(this);
        nextImg.setOnClickListener(this);
        tripViewPager = (CustomViewPager) headerView.findViewById(com.synoria.worldlist.R.id.trip_pager);
        tripViewPager.setOnPageChangeListener(viewPageChangeListener);
        tripViewPager.setOnTouchListener(filpperTouchListener);
        tripContainer = findViewById(com.synoria.worldlist.R.id.trip_container);
        headerView.findViewById(com.synoria.worldlist.R.id.trip_date_note).setOnClickListener(this);
        headerView.findViewById(com.synoria.worldlist.R.id.route_plan_view).setOnClickListener(this);
        noResultView = findViewById(R.id.no_result_view);
        tripItemNameView = (TextView) headerView.findViewById(com.synoria.worldlist.R.id.trip_point_name);
        tripTimeText = (TextView) headerView.findViewById(com.synoria.worldlist.R.id.trip_time_text);
        tripTimeText.setOnClickListener(this);
        addPointBtn = findViewById(com.synoria.worldlist.R.id.add_trip_place_btn);
        addPointBtn.setOnClickListener(this);
    }

    /**
     * If the extra is missing, batchFavoriteBean becomes null and initData then does nothing.
     * getcId must be a decimal number of milliseconds; otherwise Long.parseLong throws
     * NumberFormatException.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            batchFavoriteBean = (OnlineBatchFavoriteBean) intent.getSerializableExtra("onlineBatchFavorite");
            if (batchFavoriteBean != null) {
                tripName.setText(batchFavoriteBean.getName());
                tripNameBold.setText(batchFavoriteBean.getName());
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                tripTimeText.setText(sdf.format(new Date(Long.parseLong(batchFavoriteBean.getcId()))));
            }
        }
    }

    /**
     * Saves the given list in its current order without rebuilding the adapter list. The finish
     * button uses it to store a dragged order.
     */
    public void resortDataBaseTrip(List<TripPoiInfoBean> infoBeens) {
        List<OnlineBatchFavoriteBean> beans = OnlineRecordTools.getOnLineFavoriteBean(infoBeens);
        MyTripBean tripBean = new MyTripBean();
        tripBean.setTripArr(beans);
        batchFavoriteBean.setAddtionInfo(new Gson().toJson(tripBean));
        int state = OperSDDb.getInstance().getOnlineFavoriteState(batchFavoriteBean.getId());
        batchFavoriteBean.setUploadState(state);
        OnlineRecordLogic.updateMytripFavoriteById(batchFavoriteBean);
    }

    /**
     * Scrolling of the list itself is turned off, and the page moves through scrollView, whose
     * offsets drive the top bar. Rows reorder by drag only; swiping is disabled, so onSwiped never
     * needs to act.
     */
    public void initView() {
        progressBar = (ProgressBar) findViewById(com.synoria.worldlist.R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(com.synoria.worldlist.R.id.trip_recycler);
        linearLayoutManager = new MyTriplayoutManger(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setScrollEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        DefaultItemTouchHelper helper = new DefaultItemTouchHelper(onItemTouchCallbackListener);
        helper.attachToRecyclerView(recyclerView);
        helper.setDragEnable(true);
        helper.setSwipeEnable(false);

        myTripAdapter = new MyTripAdapter(mContext, tripPoiInfoBeans, deleteCallBack);
        recyclerView.setAdapter(myTripAdapter);
        myTripAdapter.setOnItemClickListener(new MyTripAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean canShowMenu) {
                // Guards against a click position that is no longer valid after a delete.
                if (position < tripPoiInfoBeans.size()) {
                    // Both branches pass the whole trip and the clicked point, each converted by
                    // PoiLogic with the sMyTrip label; canShowMenu only chooses which SearchLogic
                    // entry point handles the click.
                    if (canShowMenu) {
                        SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(tripPoiInfoBeans,mContext.getString(R.string.sMyTrip)), PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBeans.get(position),mContext.getString(R.string.sMyTrip)), 1, 0);
                    } else {
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(tripPoiInfoBeans,mContext.getString(R.string.sMyTrip)), PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBeans.get(position),mContext.getString(R.string.sMyTrip)), 1, 0);
                    }
                }
            }
        });
        myTripAdapter.setOnItemLongClickListener(new MyTripAdapter.OnLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // Enters delete mode for every row at once, hides the add-point view and shows the
                // footer and finish views.
                VibratorUtil.Vibrate(MyTripDetailActivity.this, 70);
                isShowDelete = true;
                if (tripPoiInfoBeans != null && tripPoiInfoBeans.size() > 0) {
                    for (int i = 0; i < tripPoiInfoBeans.size(); i++) {
                        tripPoiInfoBeans.get(i).isShowDeleteView = true;
                    }
                }
                addTripPointView.setVisibility(View.GONE);
                footerView.setVisibility(View.VISIBLE);
                myTripAdapter.notifyDataSetChanged();
                finishView.setVisibility(View.VISIBLE);
            }
        });
        addTripPointView = findViewById(com.synoria.worldlist.R.id.add_trip_point);
        addTripPointView.setOnClickListener(this);
        tripName = (TextView) findViewById(com.synoria.worldlist.R.id.trip_name);
        tripNameBold = (TextView) findViewById(com.synoria.worldlist.R.id.trip_name_bold);
        backView = (ImageView) findViewById(R.id.btnBack);
        editView = findViewById(com.synoria.worldlist.R.id.trip_edit);
        editBoldView = findViewById(com.synoria.worldlist.R.id.trip_edit_bold);
        editBoldView.setOnClickListener(this);
        backView.setOnClickListener(this);
        editView.setOnClickListener(this);
        tripTopView = findViewById(com.synoria.worldlist.R.id.trip_top_view);
        topDivider = findViewById(com.synoria.worldlist.R.id.trip_top_divider);
        tripTopContainer = findViewById(com.synoria.worldlist.R.id.trip_top_container);
        scrollView = (InnerScrollView) findViewById(com.synoria.worldlist.R.id.trip_scrollview);
        scrollView.setScrollViewListener(scrollViewListener);
        finishView = findViewById(com.synoria.worldlist.R.id.finish_view);
        finishBtn = findViewById(com.synoria.worldlist.R.id.finish_btn);
        finishBtn.setOnClickListener(this);
        finishView.setOnClickListener(this);
        footerView = findViewById(com.synoria.worldlist.R.id.footer_view);
        // Must stay after the assignments above, because setTopInfoAlpha touches tripTopView,
        // topDivider, tripTopContainer, tripName, tripNameBold, editView, editBoldView and
        // backView.
        setTopInfoAlpha(0);
    }
    /**
     * Renumbers the visible rows after a drag. Rows are found by a tag equal to the point name, so
     * points sharing a name resolve to the same row view. Numbers 1 to 9 show as "#1" to "#9";
     * from 10 on they show as plain numbers, e.g. index 11 shows "12".
     */
    public void flushTripId(int position, int newPosition) {
        for (int i = 0; i < tripPoiInfoBeans.size();i++) {
            TripPoiInfoBean infoBean = tripPoiInfoBeans.get(i);
            View view = recyclerView.findViewWithTag(infoBean.name);
            if (view != null) {
                TextView textView = (TextView) view.findViewById(com.synoria.worldlist.R.id.text_number);
                if (textView != null) {
                    Debuglog.i("!!@@", "tripName Tag is Not null-->" + infoBean.name);
                    int oldPos = i+1;
                    if (oldPos < 10) {
                        textView.setText("#"+oldPos);
                    }else{
                        textView.setText(oldPos+"");
                    }
                }
            }
        }
    }

    /**
     * Deletes at the position the adapter reports, and -1 is ignored. The point is removed from
     * both lists at the same index, and the trip is saved through updateDatabaseAndView.
     */
    DeleteTripCallBack deleteCallBack = new DeleteTripCallBack() {
        @Override
        public void deletePoint(int position) {
            if (position == -1) {
                return;
            }
            if (position < tripPoiInfoBeans.size()) {
                TripPoiInfoBean tripPoiInfoBean = tripPoiInfoBeans.get(position);
                tripPoiInfoBeans.remove(position);
                // Removes a second occurrence of the same object as well, if the list held one.
                if (tripPoiInfoBeans.contains(tripPoiInfoBean)) {
                    tripPoiInfoBeans.remove(tripPoiInfoBean);
                }
                // tripDetailBeans already holds the shown order and loses the same index.
                // updateDatabaseAndView then rebuilds tripPoiInfoBeans from it and saves the
                // shortened trip.
                if (tripDetailBeans == null) {
                    tripDetailBeans = OnlineRecordTools.getTripDetailBean(batchFavoriteBean);
                }
                if (tripDetailBeans != null && position < tripDetailBeans.size()) {
                    tripDetailBeans.remove(position);
                    updateDatabaseAndView();
                }
                // With points left, the names and photos are refreshed from the remaining rows.
                // With none left, delete mode ends and the empty view replaces the list.
                if (tripPoiInfoBeans.size() > 0) {
                    sortTripName(tripPoiInfoBeans);
                    sortPicture(tripPoiInfoBeans);
                } else {
                    fillPicture();
                    isShowDelete = false;
                    footerView.setVisibility(View.GONE);
                    tripContainer.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    finishView.setVisibility(View.GONE);
                }
                myTripAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Joins point names with ", ", so points A, B and C give "A, B, C" and an empty list gives an
     * empty string. It reads tripDetailBeans, while sortTripName reads the list it is given.
     */
    public void flushTripName() {
        StringBuilder builder = new StringBuilder();
        tripItemNameView.setVisibility(View.VISIBLE);
        for (int i = 0; i < tripDetailBeans.size(); i++) {
            builder.append(tripDetailBeans.get(i).getName());
            if (i != tripDetailBeans.size()-1) {
                builder.append(", ");
            }
        }
        tripItemNameView.setText(builder.toString());
    }

    /**
     * Same join as flushTripName, but over the adapter rows, so it shows a dragged order before
     * that order is saved.
     */
    public void sortTripName(List<TripPoiInfoBean> poiInfoBeens) {
        StringBuilder builder = new StringBuilder();
        tripItemNameView.setVisibility(View.VISIBLE);
        for (int i = 0; i < poiInfoBeens.size(); i++) {
            builder.append(poiInfoBeens.get(i).name);
            if (i != poiInfoBeens.size()-1) {
                builder.append(", ");
            }
        }
        tripItemNameView.setText(builder.toString());
    }

    /**
     * Builds the photo lists from the adapter rows in their current order and installs a new pager
     * adapter. The next arrow shows only when there is more than one photo. Without any photo, the
     * placeholder is shown.
     */
    public void sortPicture(List<TripPoiInfoBean> infoBeens) {
        tripPhotos.clear();
        localPhotoIds.clear();
        localPicPath.clear();
        onLinePath.clear();
        preImg.setVisibility(View.GONE);
        nextImg.setVisibility(View.GONE);
        for (int i = 0; i < infoBeens.size(); i++) {
            TripPoiInfoBean infoBean = infoBeens.get(i);
            if (infoBean.m_lPicId>0) {
                localPhotoIds.add(infoBean.m_lPicId);
                localPicPath.add(infoBean.m_sZipFullPath);
                onLinePath.add(infoBean.m_sOnlineRelativePath);
            }
        }
        if (localPhotoIds != null && localPhotoIds.size() != 0) {
            long[] localIds = new long[localPhotoIds.size()];
            for (int i = 0; i < localPhotoIds.size(); i++) {
                localIds[i] = localPhotoIds.get(i);
            }
            // A new adapter replaces the one the pager holds, so setViewPagerClick must run again
            // before setAdapter.
            poiViewPagerAdapter = new PoiViewPagerAdapter(mContext, localIds, 0, null);
            String[] strings = new String[localPicPath.size()];
            if (localPicPath != null &&localPicPath.size()>0) {
                for (int i = 0; i < localPicPath.size(); i++) {
                    strings[i] = localPicPath.get(i);
                }
            }
            String[] onLinePathStr = new String[onLinePath.size()];
            for (int i = 0; i < onLinePath.size(); i++) {
                onLinePathStr[i] = onLinePath.get(i);
            }
            poiViewPagerAdapter.setLocalPhotoPaths(strings);
            poiViewPagerAdapter.setOnlineRelativePaths(onLinePathStr);
            setViewPagerClick();
            tripViewPager.setAdapter(poiViewPagerAdapter);
            if (localPhotoIds.size() > 1) {
                nextImg.setVisibility(View.VISIBLE);
            }
            startAutoPlayThread();
        } else {
            setNoPicture();
        }
    }

    /**
     * Same as sortPicture but reads tripDetailBeans and skips null entries. Online paths are set
     * only when at least one exists.
     */
    public void fillPicture() {
        if (tripDetailBeans == null || tripDetailBeans.size() == 0) {
            setNoPicture();
        } else {
            preImg.setVisibility(View.GONE);
            nextImg.setVisibility(View.GONE);
            tripPhotos.clear();
            localPhotoIds.clear();
            localPicPath.clear();
            onLinePath.clear();
            for (int i = 0; i < tripDetailBeans.size(); i++) {
                TripDetailBean tripDetailBean = tripDetailBeans.get(i);
                if (tripDetailBean != null && tripDetailBean.getM_nPicId() > 0) {
                    localPhotoIds.add(tripDetailBean.getM_nPicId());
                    localPicPath.add(tripDetailBean.getM_sZipFullPath());
                    onLinePath.add(tripDetailBean.getM_sOnlineRelativePath());
                }
            }
            if (localPhotoIds != null && localPhotoIds.size() > 0) {
                long[] localIds = new long[localPhotoIds.size()];
                for (int i = 0; i < localPhotoIds.size(); i++) {
                    localIds[i] = localPhotoIds.get(i);
                }
                poiViewPagerAdapter = new PoiViewPagerAdapter(mContext, localIds, 0, null);
                String[] strings = new String[localPicPath.size()];
                if (localPicPath != null && localPicPath.size() > 0) {
                    for (int i = 0; i < localPicPath.size(); i++) {
                        strings[i] = localPicPath.get(i);
                    }
                }
                if (onLinePath != null && onLinePath.size() > 0){
                    String[] onlinePaths = new String[onLinePath.size()];
                    for (int i = 0; i < onLinePath.size(); i++) {
                        onlinePaths[i] = onLinePath.get(i);
                    }
                    poiViewPagerAdapter.setOnlineRelativePaths(onlinePaths);
                }
                poiViewPagerAdapter.setLocalPhotoPaths(strings);
                setViewPagerClick();
                tripViewPager.setAdapter(poiViewPagerAdapter);
            } else {
                setNoPicture();
            }
            if (localPhotoIds.size() > 1) {
                nextImg.setVisibility(View.VISIBLE);
            }
            // startAutoPlayThread returns at once unless there is more than one local path, and
            // does nothing while already playing.
            startAutoPlayThread();
        }
    }

    /**
     * Gives the pager an adapter showing the bg_trip drawable and hides both arrows.
     */
    public void setNoPicture() {
        PoiViewPagerAdapter adapter = new PoiViewPagerAdapter(mContext, null, 0, null);
        adapter.setLocalPhotoPaths(null);
        adapter.setNoPic(true, R.drawable.bg_trip);
        tripViewPager.setAdapter(adapter);
        nextImg.setVisibility(View.GONE);
        preImg.setVisibility(View.GONE);
    }
    private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            int lastIndex = localPhotoIds == null ? 0 : localPhotoIds.size() - 1;
            if (position == lastIndex) {//滑到最后一页
                nextImg.setVisibility(View.GONE);
                preImg.setVisibility(View.VISIBLE);
            } else if (position == 0) {//第一页
                nextImg.setVisibility(View.VISIBLE);
                preImg.setVisibility(View.GONE);
            } else {
                nextImg.setVisibility(View.VISIBLE);
                preImg.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Auto play state shared by start and stop. The timer thread increments pagePosition, and
     * startAutoPlayThread resets it to 0.
     */
    private boolean isPlaying=false;
    private int pagePosition=0;
    private Timer timer;

    /**
     * A new Timer and task are made on every start, because a cancelled Timer cannot schedule
     * again and a TimerTask cannot be scheduled twice.
     */
    public class AutoPlayTask extends TimerTask {
        @Override
        public void run() {
            // Sends the running counter; mHandler wraps it onto the photo count, so with 3 photos
            // the pages shown are 0, 1, 2, 0, 1 and so on. The page change is posted to mHandler
            // because TimerTask runs on the timer's own thread, not the UI thread.
            mHandler.sendMessage(mHandler.obtainMessage(PAGE_CODE,pagePosition,0));
            pagePosition++;
        }
    }

    /**
     * Receives each point added through TripLogic and resets currState, which onClick set to 2 for
     * the add flow. The point is appended here, and view work is left to mHandler through
     * TRIP_CHANGE.
     */
    DataChangeListener changeListener = new DataChangeListener() {
        @Override
        public void onChange(Object bean) {
            SynoriaApplication.currState = 0;
            TripDetailBean tripBean;
            tripBean = (TripDetailBean) bean;
            tripDetailBeans.add(tripBean);
            Message msg = mHandler.obtainMessage();
            msg.what = TRIP_CHANGE;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Created as a field of the activity, so it is bound to the looper of the thread that builds
     * the activity. Timer ticks, trip changes and route-plan results come back through it. For
     * PAGE_CODE, arg1 is the running counter, wrapped here onto the photo count.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TRIP_CHANGE:
                    if (batchFavoriteBean != null) {
                        flushTripPointData();
                    }
                    break;
                // Hides the progress bar, closes any dialog and shows the sCheckPathOptionNotCar
                // message.
                case NO_SUPPORT_PATH_CALC:
                    progressBar.setVisibility(View.GONE);
                    DialogShowLogic.dimissDialog();
                    Toast.makeText(mContext, R.string.sCheckPathOptionNotCar, Toast.LENGTH_SHORT).show();
                    break;
                case PROGRESSBAR_GONE:
                    progressBar.setVisibility(View.GONE);
                    break;
                // With 3 photos, counter 7 selects page 7 % 3 = 1. A count of 0 skips the move, so
                // the modulo never divides by zero.
                case PAGE_CODE:
                    int photoCount = localPhotoIds == null ? 0 : localPhotoIds.size();
                    if (photoCount > 0) {
                        tripViewPager.setCurrentItem(msg.arg1 % photoCount);
                    }
                    break;
            }
        }
    };

    
    /**
     * Like initData but without refreshing the pictures when empty. A null list is replaced first,
     * so later appends from changeListener have a list.
     */
    public void flushTripPointData() {
        if (batchFavoriteBean != null) {
            if (tripDetailBeans == null) {
                tripDetailBeans = new LinkedList<>();
            }
            if (tripDetailBeans != null && tripDetailBeans.size()>0) {
                noResultView.setVisibility(View.GONE);
                tripContainer.setVisibility(View.VISIBLE);
                addTripPointView.setVisibility(View.VISIBLE);
                updateDatabaseAndView();
            } else {
                addTripPointView.setVisibility(View.GONE);
                tripDetailBeans = new LinkedList<>();
                noResultView.setVisibility(View.VISIBLE);
                tripContainer.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == com.synoria.worldlist.R.id.add_trip_place_btn || i == com.synoria.worldlist.R.id.add_trip_point) {
            // currState 2 marks the add-point flow; changeListener and onDestroy set it back to 0.
            SynoriaApplication.currState = 2;
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("isShowMapSelectedBtn", true);
            startActivity(intent);
        } else if (i == R.id.btnBack) {
            finish();
        } else if (i == com.synoria.worldlist.R.id.trip_date_note || i == com.synoria.worldlist.R.id.trip_time_text
                || i == com.synoria.worldlist.R.id.trip_name || i == com.synoria.worldlist.R.id.trip_name_bold
                || i == com.synoria.worldlist.R.id.trip_edit_name || i == com.synoria.worldlist.R.id.trip_edit
                || i == com.synoria.worldlist.R.id.trip_edit_bold) {
            // Every name, date and edit target opens CreateMyTripActivity with tripFlag 2 and,
            // when present, the current bean; the change returns through CreateTripSuccessEvent.
            Intent intent = new Intent(mContext, CreateMyTripActivity.class);
            intent.putExtra("tripFlag", 2);
            if (batchFavoriteBean != null) {
                intent.putExtra("onlineBatchFavorite", batchFavoriteBean);
            }
            startActivity(intent);
        } else if (i == com.synoria.worldlist.R.id.nextImg) {
            if (onLinePath != null) {
                // Wraps from the last page to the first; with 3 paths, page 2 moves to (2 + 1) % 3
                // = 0.
                tripViewPager.setCurrentItem((tripViewPager.getCurrentItem() + 1) % onLinePath.size());
            }
        } else if (i == com.synoria.worldlist.R.id.preImg) {
            if (onLinePath != null) {
                tripViewPager.setCurrentItem((tripViewPager.getCurrentItem() - 1) % onLinePath.size());
            }
        } else if (i == com.synoria.worldlist.R.id.route_plan_view) {
            clickRoutePlan();
        } else if (i == com.synoria.worldlist.R.id.finish_btn) {
            // Leaves delete mode: it clears every delete flag and drops footer rows, saves the
            // dragged order with resortDataBaseTrip, then refreshes names and photos from the
            // rows.
            if (isShowDelete) {
                for (int j = 0; j < tripPoiInfoBeans.size(); j++) {
                    tripPoiInfoBeans.get(j).isShowDeleteView = false;
                    isShowDelete = false;
                    if (tripPoiInfoBeans.get(j).isFooterView) {
                        tripPoiInfoBeans.remove(j);
                    }
                }
                footerView.setVisibility(View.GONE);
                sortTripName(tripPoiInfoBeans);
                resortDataBaseTrip(tripPoiInfoBeans);
                sortPicture(tripPoiInfoBeans);
                finishView.setVisibility(View.GONE);
                addTripPointView.setVisibility(View.VISIBLE);
                myTripAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * With no points, it opens AddNewTripActivity instead. Otherwise it shows the progress bar and
     * builds the route on CommonApplication.zorroHandler.
     */
    public void clickRoutePlan() {
        if (tripDetailBeans == null || tripDetailBeans.size() == 0) {
            Intent intent = new Intent(mContext, AddNewTripActivity.class);
            intent.putExtra("tripFlag", 2);
            startActivity(intent);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Switches the map style and hides all map icons before the route is computed.
                    CTopWnd.OnMapViewStyleChanged(3);
                    PositionLogic.hideAllIconOnMap();
                    // One RecommendPOIBean per point, in trip order, carrying title, street,
                    // coordinates, id and the three POI types.
                    RecommendPOIBean[] ptArr = new RecommendPOIBean[tripDetailBeans.size()];
                    for (int i = 0; i < tripDetailBeans.size(); i++) {
                        TripDetailBean tripDetailBean = tripDetailBeans.get(i);
                        RecommendPOIBean recommendPoiBean = new RecommendPOIBean();
                        recommendPoiBean.m_strTitle = tripDetailBean.getName();
                        recommendPoiBean.m_strAddress = tripDetailBean.getStreet();
                        recommendPoiBean.m_fPtX = (float) tripDetailBean.getPointx();
                        recommendPoiBean.m_fPtY = (float) tripDetailBean.getPointy();
                        recommendPoiBean.m_lItemId = tripDetailBean.getId();
                        recommendPoiBean.m_OrigPoitype = tripDetailBean.m_OrigPoitype;
                        recommendPoiBean.m_poiSponsorType = tripDetailBean.m_poiSponsorType;
                        recommendPoiBean.m_poiRecommendedType = tripDetailBean.m_poiRecommendedType;
                        ptArr[i] = recommendPoiBean;
                    }
                    CTopWnd.CalcPathWithMultiPt(ptArr);
                    // The progress bar is hidden through mHandler, the activity's own handler,
                    // rather than from the runnable. MapActivity then opens with action "my_trip"
                    // and showRoute set.
                    mHandler.sendEmptyMessage(PROGRESSBAR_GONE);
                    Intent intent = new Intent(mContext, MapActivity.class);
                    intent.setAction("my_trip");
                    intent.putExtra("showRoute", true);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Only the endpoints change the layout: 0 gives the gradient background with bold name, bold
     * edit view and night back icon; 255 gives a clear container with the plain name. Any other
     * value only sets the two background alphas.
     */
    public void setTopInfoAlpha(int alpha) {
        if (tripTopView != null) {
            tripTopView.getBackground().setAlpha(alpha);
            topDivider.getBackground().setAlpha(alpha);
        }
        if (alpha == 0) {
            tripTopContainer.setBackgroundResource(R.drawable.bg_gradual_transparent_down);
            tripName.setVisibility(View.GONE);
            tripNameBold.setVisibility(View.VISIBLE);
            editView.setVisibility(View.GONE);
            editBoldView.setVisibility(View.VISIBLE);
            backView.setImageResource(R.drawable.z_back_night);
        } else if (alpha == 255) {
            tripTopContainer.setBackgroundColor(0);
            tripNameBold.setVisibility(View.GONE);
            tripName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any touch on the pager stops auto play. Returning false leaves the event unconsumed, so the
     * pager still handles swipes.
     */
    private View.OnTouchListener filpperTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            stopAutoPlayThread();
            return false;
        }
    };

    /**
     * Swaps the adapter rows and tripDetailBeans at the same indices, so both lists keep the same
     * order for the next rebuild or save. Bounds are checked against the rows only. When the rows
     * are not empty it returns true, even if the move was out of range.
     */
    private DefaultItemTouchHelpCallback.OnItemTouchCallbackListener onItemTouchCallbackListener = new DefaultItemTouchHelpCallback.OnItemTouchCallbackListener() {
        @Override
        public boolean onMove(int srcPosition, int targetPosition) {
            if (tripPoiInfoBeans != null && tripPoiInfoBeans.size()>0) {
                if (srcPosition < tripPoiInfoBeans.size() && targetPosition < tripPoiInfoBeans.size()) {
                    Collections.swap(tripPoiInfoBeans, srcPosition, targetPosition);
                    // Without this swap, the next updateDatabaseAndView would rebuild the rows in
                    // the order before the drag.
                    Collections.swap(tripDetailBeans, srcPosition, targetPosition);
                    myTripAdapter.notifyItemMoved(srcPosition, targetPosition);
                    flushTripId(srcPosition, targetPosition);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onSwiped(int adapterPosition) {

        }
    };

    InnerScrollView.ScrollViewListener scrollViewListener = new InnerScrollView.ScrollViewListener() {
        @Override
        public void scrollBottom() {

        }

        // Offsets above defH give an opaque bar with the back icon from the theme's typed array,
        // which is recycled after use. Offsets at or below defH restore the transparent gradient
        // bar and night back icon; with defH 40, t 41 is opaque and t 40 is transparent.
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            if (t > defH) {
                if ((tripTopView.getAlpha() != 255)) {
                    // The TypedArray is released with recycle() once its drawable has been read.
                    TypedArray viewTyped = ThemeChangeLogic.getViewTyped((Activity) mContext);
                    backView.setImageDrawable(viewTyped.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_back));
                    if (tripName.getVisibility() == View.GONE) {
                        tripName.setVisibility(View.VISIBLE);
                    }
                    if (tripNameBold.getVisibility() == View.VISIBLE) {
                        tripNameBold.setVisibility(View.GONE);
                    }
                    if (editView.getVisibility() == View.GONE) {
                        editView.setVisibility(View.VISIBLE);
                    }
                    if (editBoldView.getVisibility() == View.VISIBLE) {
                        editBoldView.setVisibility(View.GONE);
                    }
                    tripTopView.getBackground().setAlpha(255);
                    tripTopContainer.setBackgroundColor(0);
                    topDivider.getBackground().setAlpha(255);
                    viewTyped.recycle();
                }
            } else {
                backView.setImageResource(R.drawable.z_back_night);
                if (tripName.getVisibility() == View.VISIBLE) {
                    tripName.setVisibility(View.GONE);
                }
                if (tripNameBold.getVisibility() == View.GONE) {
                    tripNameBold.setVisibility(View.VISIBLE);
                }
                if (editView.getVisibility() == View.VISIBLE) {
                    editView.setVisibility(View.GONE);
                }
                if (editBoldView.getVisibility() == View.GONE) {
                    editBoldView.setVisibility(View.VISIBLE);
                }
                tripTopView.getBackground().setAlpha(0);
                tripTopContainer.setBackgroundResource(R.drawable.bg_gradual_transparent_down);
                topDivider.getBackground().setAlpha(0);
            }
        }
    };
    /**
     * Starts only with more than one local path and when not already playing. It restarts from
     * page 0 with the first tick at once and then every 1500 ms.
     */
    public void startAutoPlayThread() {
        if (localPicPath.size() <= 1) {
            return;
        }
        if (isPlaying == false) {
            isPlaying = true;
            pagePosition = 0;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            autoTask = new AutoPlayTask();
            timer.schedule(autoTask, 0L, 1500);
        }
    }


    /**
     * Cancels and purges the timer but keeps the reference; the next start cancels it again and
     * replaces it.
     */
    public void stopAutoPlayThread() {
        if (isPlaying == true) {
            isPlaying = false;
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
        }
    }
    private AutoPlayTask autoTask;

    /**
     * Removes the EventBus and TripLogic registrations made in onCreate, resets currState, and
     * stops the timer so no further page messages are posted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        SynoriaApplication.currState = 0;
        TripLogic.getInstance().removeListener(changeListener);
        stopAutoPlayThread();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In delete mode, back acts like the finish button, saving the order and leaving delete
        // mode. It returns false without calling super, so the screen stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isShowDelete) {
                finishBtn.performClick();
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
