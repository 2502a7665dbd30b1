/*
 * Shows the stops of one trip as a list under a header row, and lets the user start route planning
 * for that trip. The launching intent supplies the trip, an archive path for the adapter and an
 * online flag; when online it also carries the stop details themselves. When offline, the details
 * are looked up by the trip's POI ids through CTopWnd, in work posted to
 * CommonApplication.zorroHandler. Either way a FILL_VIEW message to mHanler ends in fillData,
 * which attaches the header and adapter and shows the joined stop names. getIntentData must run
 * before initView, because the adapter is built with zipFullPath.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.NewTripBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.adapters.TripListAdapter;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class TripDetailInfoActivity extends SwipeBackActivity implements View.OnClickListener {
    private Context mContext;
    private List<TripPoiInfoBean> mList = new LinkedList<>();
    private NewTripBean tripBean;
    private TripListAdapter adapter;
    private ListView listView;
    private LayoutInflater mInflater;
    private View tripTitleView;
    /**
     * Filled either from the intent extra "tripPoiInfo" or by the offline lookup; fillData does
     * nothing while it is null.
     */
    private TripPoiInfoBean tripPoiInfoBeans[];
    private String title;
    private String zipFullPath = "";
    private boolean isOnline;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detail_info_layout);
        mContext = TripDetailInfoActivity.this;
        mInflater = LayoutInflater.from(mContext);
        getIntentData();
        initView();
        if (isOnline) {
            mHanler.sendEmptyMessage(FILL_VIEW);
        }else {
            initData();
        }
    }

    private void initView() {
        TextView tvTitile = (TextView) findViewById(com.login.R.id.top_bar_title);
        tvTitile.setText(com.login.R.string.sTrip);
        listView = (ListView) findViewById(R.id.show_trip_detail_list);
        // The adapter starts on the empty mList; fillData hands it the real stops later through
        // setData.
        adapter = new TripListAdapter(mContext, mList, zipFullPath);
        // The header hides its title, show-all link and divider, so only the route-plan button in
        // it takes clicks.
        tripTitleView = mInflater.inflate(R.layout.poi_trip_layout_model, null);
        tripTitleView.findViewById(R.id.route_plan).setOnClickListener(this);
        tripTitleView.findViewById(R.id.trip_title).setVisibility(View.GONE);
        tripTitleView.findViewById(R.id.click_show_all).setVisibility(View.GONE);
        tripTitleView.findViewById(R.id.top_divider_line).setVisibility(View.GONE);
    }

    private void initData() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if (tripBean != null) {
                    // With no tripBean the array keeps whatever the intent supplied, and FILL_VIEW
                    // is still sent so the view is filled from that.
                    tripPoiInfoBeans = CTopWnd.GetTourPoiDescByIds(tripBean.m_nPoiIds);
                }
                mHanler.sendEmptyMessage(FILL_VIEW);
            }
        });
    }


    private final int FILL_VIEW = 10;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the activity, so
     * fillData runs there once the posted lookup has finished.
     */
    Handler mHanler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FILL_VIEW){
                fillData();
            }
        }
    };
    private void fillData(){
        // With no stop data the header and adapter are never attached, so the list stays empty.
        if (tripPoiInfoBeans == null){
            return;
        }
        List<TripPoiInfoBean> data = Arrays.asList(tripPoiInfoBeans);
        tripTitleView.setVisibility(View.VISIBLE);
        // The header is added before setAdapter, because older ListView versions accept header
        // views only before an adapter is set.
        listView.addHeaderView(tripTitleView);
        listView.setAdapter(adapter);
        TextView templateName = (TextView) findViewById(R.id.trip_name);
        templateName.setClickable(false);
        templateName.setBackgroundDrawable(null);
        templateName.setVisibility(View.VISIBLE);
        StringBuffer sf = new StringBuffer();
        // Joins the names with ", " and no trailing separator: stops A, B and C give "A, B, C",
        // and a single stop gives just its name.
        for(int i = 0;i<data.size();i++){
            if(i!= data.size()-1){
                sf.append(data.get(i).name);
                sf.append(", ");
            }else{
                sf.append(data.get(i).name);
            }
        }
        templateName.setText(sf.toString());
        adapter.setData(data);
    }

    private void getIntentData(){
        Intent intent = getIntent();
        if (intent!= null){
            title = intent.getStringExtra("title");
            tripBean =(NewTripBean)intent.getSerializableExtra("newTripBean");
            zipFullPath = intent.getStringExtra("zipFullPath");
            tripPoiInfoBeans =(TripPoiInfoBean[])intent.getSerializableExtra("tripPoiInfo");
            isOnline = intent.getBooleanExtra("isOnline",false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.route_plan) {
            if (isOnline) {
                // When online, the button offers the navigation download for the map-center
                // package instead of planning a route.
                Tools.showNavDownloadDialog(mContext, CTopWnd.GetMapCenterPackageId());
            } else {
                Tools.changeToCarModeForOnlinePathCal();
                // The loading dialog stays up until the end of the posted work, after MapActivity
                // has been started with action "my_trip" and showRoute set.
                DialogShowLogic.showDialog(mContext, getResources().getString(com.login.R.string.sLoading), false);
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.OnMapViewStyleChanged(3);
                        PositionLogic.hideAllIconOnMap();
                        Intent intent = new Intent(mContext, MapActivity.class);
                        if (tripBean != null) {
                            CTopWnd.ShowTripOnMap(tripBean.m_nPoiIds);
                            intent.putExtra("isSwthToSubway", false);
                        }
                        intent.putExtra("showRoute", true);
                        intent.setAction("my_trip");
                        mContext.startActivity(intent);
                        DialogShowLogic.dimissDialog();
                    }
                });

            }
        }
    }
}
