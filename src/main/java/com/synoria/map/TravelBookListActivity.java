/*
 * Shows a grid of destinations or virtual-city trips and hands all its data to
 * TravelBookListAdapter. The data comes from intent extras or from copies of static lists held by
 * MapActivity, ArActivity or StreetScapeActivity. The grid has 2 columns in portrait and 4 in
 * landscape, set both at creation and on a configuration change.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.adapters.TravelBookListAdapter;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.map.bean.StreetScapeBean;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class TravelBookListActivity extends SwipeBackActivity {


    private TravelBookDetailBean travelBookDetailBean;// 传递的数据
    String title = "";
    GridView gridView;
    private List<HeliVisitBean> heliVisitBeanList;// 虚拟旅行的数据
    private int cityId;
    private boolean isFromMapHeli = false;// 是不是从地图点击内置旅行进来的
    private boolean streetScapeMode = false;//是否从街景进来
    private List<StreetScapeBean> streetScapeBeans;//街景数据


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_travel_book_list);
        getIntentData();
        initView();

    }

    /**
     * Android calls this only for changes the activity handles itself; otherwise the activity is
     * recreated and initView sets the column count again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            if (gridView != null)
                gridView.setNumColumns(2);
        } else {
            //横屏
            if (gridView != null)
                gridView.setNumColumns(4);
        }
    }

    public void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {

            // This key uses a lower-case b; without it the bean stays null and the adapter
            // receives null.
            travelBookDetailBean = (TravelBookDetailBean) intent.getSerializableExtra("travelBookbean");
            title = intent.getStringExtra("title");
            heliVisitBeanList = (List<HeliVisitBean>) intent.getSerializableExtra("heliVisitBeanList");
            // Stays -1 when the caller sends no city id.
            cityId = intent.getIntExtra("cityId", -1);
            isFromMapHeli = intent.getBooleanExtra("isFromMapHeli", false);// 是否是内置旅行
            boolean needGetData = intent.getBooleanExtra("needGetData", false);
            boolean arneedGetData = intent.getBooleanExtra("arneedGetData", false);
            boolean streetScapeNeedGetData=intent.getBooleanExtra("streetScapeNeedGetData",false);
            // The later flags win: with needGetData and arneedGetData both set, the AR list
            // replaces the map list. The static list must be non-null, and a new ArrayList holds a
            // copy of its entries.
            if (needGetData) {
                heliVisitBeanList = new ArrayList<>(MapActivity.heliVisitBeanList);
            }
            if (arneedGetData) {
                heliVisitBeanList = new ArrayList<>(ArActivity.heliVisitBeanList);
            }
            if(streetScapeNeedGetData){
                // Street-scape mode also takes the trip list from StreetScapeActivity along with
                // its street-scape data.
                streetScapeMode=true;
                heliVisitBeanList=new ArrayList<>(StreetScapeActivity.heliVisitBeanList);
                streetScapeBeans=new ArrayList<>(StreetScapeActivity.streetScapeBeanData);
            }

        }

    }

    public void initView() {
        TextView view = (TextView) findViewById(com.login.R.id.top_bar_title);
        // Any non-null trip list, even an empty one, gives the virtual-city title.
        if (heliVisitBeanList != null) {
            view.setText(com.login.R.string.sVirtualCity);
        } else {
            view.setText(com.login.R.string.sPopularDestinations);
        }
        gridView = (GridView) findViewById(R.id.trip_gridView);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            gridView.setNumColumns(4);
        } else {
            gridView.setNumColumns(2);
        }

        // The adapter receives every field as read, including nulls for the lists or the bean that
        // the intent did not supply.
        TravelBookListAdapter travelBookListAdapter = new TravelBookListAdapter(this, travelBookDetailBean, heliVisitBeanList, cityId, isFromMapHeli,streetScapeMode,streetScapeBeans);
        gridView.setAdapter(travelBookListAdapter);
    }
}
