/*
 * Adds one map point, passed in as a serialized info-bar item, to a saved trip the user taps or to
 * a trip just created on the create-trip screen. onCreate loads the saved trips into the list. A
 * tap on a trip, or a CreateTripSuccessEvent, runs addPoint2Trip, which posts work to
 * CommonApplication.zorroHandler that reads the trip's points and appends the new one unless it is
 * already there. That work then sends TRIP_CHANGE to mHandler, which writes the merged points back
 * into the trip as JSON, saves it and closes the screen. The create buttons instead pass the
 * single point to CreateMyTripActivity as JSON.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.CreateTripSuccessEvent;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.map.adapters.MyTripListAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MyTripBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.OnlineRecordTools;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.login.R;
import com.dorlanor.bean.OnlineBatchFavoriteBean;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AddToMyTripActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context mContext;
    private MyTripListAdapter mAdapter;
    private View noTripView, tripContentView;
    private ListView listView;
    /**
     * Saved trips from OnlineRecordLogic; the adapter shows them and onItemClick indexes this list
     * by row position, so its order must match the adapter's.
     */
    List<OnlineBatchFavoriteBean>tripList;
    /**
     * Trip that receives the point: set by a row tap, or created empty by the event handler when
     * none was chosen.
     */
    OnlineBatchFavoriteBean onlineBatchFavoriteBean;
    private  InfoBarItem mInfobarItem;
    /**
     * Holds only the point read from the intent; onClick turns it into the JSON for a new trip.
     */
    private List<TripDetailBean> tripDetailBeans  = new LinkedList<>();
    /**
     * tripDetail is the intent point and the value checked for duplicates; saveTripDetailBean is
     * one instance refilled from the recommend lookup on each call.
     */
    private  TripDetailBean tripDetail, saveTripDetailBean = new TripDetailBean();
    /**
     * Merged point list passed from the posted runnable to mHandler; replaced wholesale on each
     * add.
     */
    List<TripDetailBean> tripDetailBeansList = new ArrayList<>();
    private final int TRIP_CHANGE = 1;
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == TRIP_CHANGE) {
                // A null trip means nothing to save, so the dialog closes with a failure toast and
                // the screen stays open.
                if (onlineBatchFavoriteBean != null) {
                    // Local list shadows the tripList field; the field backing the adapter is not
                    // touched.
                    List<OnlineBatchFavoriteBean> tripList = new ArrayList<>();
                    MyTripBean myTripBean = new MyTripBean();
                    myTripBean.setTripArr(tripList);
                    tripList.addAll(OnlineRecordTools.getOnlineBatchFavoriteList(tripDetailBeansList));
                    // The whole point list is stored as Gson JSON in the trip's addition-info
                    // field, then persisted by trip id.
                    onlineBatchFavoriteBean.setAddtionInfo(new Gson().toJson(myTripBean));
                    OnlineRecordLogic.updateMytripFavoriteById(onlineBatchFavoriteBean);
                    DialogShowLogic.dimissDialog();
                    if (onlineBatchFavoriteBean != null) {
                        com.synoria.utils.Tools.showToast(R.string.sAddToMyTripOK);
                    }
                    finish();
                }else{
                    DialogShowLogic.dimissDialog();
                    com.synoria.utils.Tools.showToast(R.string.sFailed);
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_add_to_my_trip);
        // Paired with unregister in onDestroy so trip-creation events stop reaching a finished
        // screen.
        EventBus.getDefault().register(this);
        mContext = this;
        // initView must come first because initData toggles views it looks up; the adapter is
        // built after initData because it needs tripList.
        initView();
        initData();
        mAdapter = new MyTripListAdapter(mContext, tripList);
        listView.setAdapter(mAdapter);
        getIntentData();
    }
    @Subscribe
    public void onEventMainThread(CreateTripSuccessEvent bean) {
        if(bean != null) {
            if(onlineBatchFavoriteBean==null){
                onlineBatchFavoriteBean=new OnlineBatchFavoriteBean();
            }
            addPoint2Trip();
            if (bean.isFinish()){
                finish();
            }
        }
    }
    public void initData() {
        // A null or empty result shows the empty-state view and hides the list.
        tripList = OnlineRecordLogic.getAllMyTripFavorite();
        if (tripList != null && tripList.size() != 0) {
            noTripView.setVisibility(View.GONE);
            tripContentView.setVisibility(View.VISIBLE);
        } else {
            noTripView.setVisibility(View.VISIBLE);
            tripContentView.setVisibility(View.GONE);
        }
    }

    public void initView() {
        TextView topTitle = (TextView) findViewById(R.id.top_bar_title);
        topTitle.setText(mContext.getString(R.string.sAddToMyTrip));
        listView = (ListView) findViewById(com.synoria.worldlist.R.id.trip_list_view);
        listView.setOnItemClickListener(this);
        noTripView = findViewById(com.synoria.worldlist.R.id.no_trip_view);
        tripContentView = findViewById(com.synoria.worldlist.R.id.trip_content);
        findViewById(com.synoria.worldlist.R.id.create_trip_btn).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.create_trip_layout).setOnClickListener(this);
    }

    /**
     * Copies the info-bar item's name, coordinates, POI id, type, package and path fields into
     * tripDetail, narrowing the static lng/lat to int, so tripDetailBeans ends up with this one
     * point.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mInfobarItem = (InfoBarItem) intent.getSerializableExtra("infoBarItem");
            tripDetail=new TripDetailBean();
            tripDetail.setName(mInfobarItem.m_strSimpleName);
            tripDetail.setPointx(mInfobarItem.m_fx);
            tripDetail.setPointy(mInfobarItem.m_fy);
            tripDetail.setM_PoiId(mInfobarItem.m_nPoiId);
            tripDetail.setM_OrigPoitype(mInfobarItem.m_OrigPoitype);
            tripDetail.setM_poiRecommendedType(mInfobarItem.m_poiRecommendedType);
            tripDetail.setM_poiSponsorType( mInfobarItem.m_poiSponsorType);
            tripDetail.setM_nPackageId( mInfobarItem.m_nPackageId);
            tripDetail.setM_sZipFullPath(mInfobarItem.m_sZipFullPath);
            tripDetail.setM_sOnlineRelativePath(mInfobarItem.m_sOnlineRelativePath);
            tripDetail.setM_nPicId(mInfobarItem.m_nSmallPicId);
            tripDetail.setM_nStaticLng((int) mInfobarItem.m_nStaticLng);
            tripDetail.setM_nStaticLat((int) mInfobarItem.m_nStaticLat);
            tripDetail.setM_sStaticName(mInfobarItem.m_sStaticName);
            tripDetailBeans.add(tripDetail);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The layout and the button behave the same way.
        if (id == com.synoria.worldlist.R.id.create_trip_layout || id == com.synoria.worldlist.R.id.create_trip_btn) {
            List<OnlineBatchFavoriteBean> onlineBatchFavoriteBeanList = new ArrayList<>();
            MyTripBean myTripBean1 = new MyTripBean();
            // Converts the one-point list to favorite beans and wraps it in a MyTripBean, so the
            // create screen receives the point as "addtionInfo" JSON with addPoint true and
            // tripFlag 1.
            onlineBatchFavoriteBeanList.addAll(OnlineRecordTools.getOnlineBatchFavoriteList(tripDetailBeans));
            myTripBean1.setTripArr(onlineBatchFavoriteBeanList);
            String result1 = new Gson().toJson(myTripBean1);
            Intent intent = new Intent(mContext, CreateMyTripActivity.class);
            intent.putExtra("addPoint", true);
            intent.putExtra("tripFlag", 1);
            intent.putExtra("addtionInfo", result1);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Needs mInfobarItem from the intent as well as a trip; either one missing shows the
        // failure toast.
        onlineBatchFavoriteBean = tripList.get(position);
        if (onlineBatchFavoriteBean != null && mInfobarItem != null) {
            addPoint2Trip();
        }else {
            com.synoria.utils.Tools.showToast(R.string.sFailed);
        }
    }

    /**
     * The duplicate check uses contains, so it depends on TripDetailBean's equality. When the
     * point is already in the trip, only a toast appears and no TRIP_CHANGE is sent, so the screen
     * stays open.
     */
    public void addPoint2Trip(){
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // The recommend lookup takes an id array; here it holds the single POI id.
                long[] Ids = new long[1];
                Ids[0]=mInfobarItem.m_nPoiId;
                List<TripDetailBean> tripDetailBeans = OnlineRecordTools.getTripDetailBean(onlineBatchFavoriteBean);
                if (tripDetailBeans!=null&&tripDetailBeans.contains(tripDetail)){
                    Toast.makeText(AddToMyTripActivity.this,R.string.sAddedToTrip, Toast.LENGTH_LONG).show();
                }else {
                    RecommendPOIBean[] recommendPOIBeans=CTopWnd.GetRecommendInfoByPoiIds(Ids);
                    if (recommendPOIBeans!=null&&recommendPOIBeans.length>0){
                        if (recommendPOIBeans!=null&&recommendPOIBeans.length>0){
                            // Only the first result is used; it supplies the stored name,
                            // coordinates, picture and type fields in place of the info-bar
                            // values.
                            RecommendPOIBean recommendPOIBean=recommendPOIBeans[0];
                            saveTripDetailBean.setM_PoiId(mInfobarItem.m_nPoiId);
                            saveTripDetailBean.setPointy(recommendPOIBean.m_fPtY);
                            saveTripDetailBean.setM_nPicId(recommendPOIBean.m_nPicId);
                            saveTripDetailBean.setM_OrigPoitype(recommendPOIBean.m_OrigPoitype);
                            saveTripDetailBean.setM_poiRecommendedType(recommendPOIBean.m_poiRecommendedType);
                            saveTripDetailBean.setM_poiSponsorType(recommendPOIBean.m_poiSponsorType);
                            saveTripDetailBean.setM_sZipFullPath(recommendPOIBean.m_sZipFullPath);
                            saveTripDetailBean.setM_sOnlineRelativePath(recommendPOIBean.m_sOnlineRelativePath);
                            saveTripDetailBean.setPointx(recommendPOIBean.m_fPtX);
                            saveTripDetailBean.setPointy(recommendPOIBean.m_fPtY);
                            saveTripDetailBean.setName(recommendPOIBean.m_strTitle);
                            // Static name and coordinates are filled only when the static lookup
                            // returns a record.
                            StaticPOIInfo staticPOIInfo = CTopWnd.GetStaticInfoByPoiID(saveTripDetailBean.getM_PoiId());
                            if (staticPOIInfo!=null){
                                saveTripDetailBean.setM_nStaticLng(staticPOIInfo.m_nStaticLng);
                                saveTripDetailBean.setM_nStaticLat(staticPOIInfo.m_nStaticLat);
                                saveTripDetailBean.setM_sStaticName(staticPOIInfo.m_sStaticName);
                            }
                        }
                    }
                    // If the recommend lookup returned nothing, the point copied from the info
                    // bar item is appended instead.
                    tripDetailBeans.add(recommendPOIBeans!=null&&recommendPOIBeans.length>0 ? saveTripDetailBean : tripDetail);
                    // Cleared before refilling so each run hands mHandler exactly the trip's
                    // current points plus the new one.
                    tripDetailBeansList.clear();
                    tripDetailBeansList.addAll(tripDetailBeans);
                    // Saving and finishing move to mHandler's thread through a TRIP_CHANGE
                    // message.
                    Message m = mHandler.obtainMessage();
                    m.what = TRIP_CHANGE;
                    mHandler.sendMessage(m);
                }

            }
        });
    }
}
