/*
 * Lists public transport routes computed by the engine and lets the user change the start time and
 * transport type. Engine calls run on CommonApplication.zorroHandler and store their result in
 * mList; mHandler then fills the RecyclerView or shows the no-data view, and closes the progress
 * dialog. Picking a date posts the start time to the engine and broadcasts the change action. The
 * receiver registered in onActivityCreated catches that broadcast and calls regetData, which
 * recalculates and reloads the routes. Tapping a route opens PublicTransportMapActivity with the
 * whole list and the tapped position, and onDestroy unregisters the receiver.
 */
package com.synoria.map.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.map.MapActivity;
import com.synoria.map.PublicTransportMapActivity;
import com.synoria.map.TransportSelectActivity;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.PublicTrafficAdapter;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.receivers.PublicTransportTypeChangeReceiver;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.SelectDialog;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PublicTransportFragment extends Fragment implements View.OnClickListener {
    private RecyclerView mRecycleView;
    private MapActivity mActivity;
    private PublicTrafficAdapter mAdapter;
    private View dateSelectView, publicTransportLayout, noDataView;
    private TextView transportTypeTv, timeTv;
    /**
     * Start time in milliseconds chosen in the date dialog; it is handed to the engine before
     * routes are recalculated.
     */
    private long currTime;
    /**
     * Written on the engine handler's thread and read on the UI thread when mHandler fills the
     * adapter or a route is tapped.
     */
    private List<PublicRouteBean> mList;
    private final int FILL_DATA = 1;
    private final int NO_DATA = 2;
    private final int LOAD_ROUTE_DATA = 3;
    private DetailViewCallBack detailClickback;
    private ImageView timeIconImg, transportTypeImg;
    private View transportTypeView;
    private PublicTransportTypeChangeReceiver changeReceiver;
    /**
     * Any change broadcast refreshes the routes without opening the map screen.
     */
    private PublicTransportTypeChangeReceiver.ChangeListener changeListener = new PublicTransportTypeChangeReceiver.ChangeListener() {
        @Override
        public void onReceive(Context context, Intent intent) {
            regetData(false);
        }
    };

    private PublicTrafficAdapter.OnItemClickListener onItemClickListener = new PublicTrafficAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, Object mItem) {
            Intent mapIntent = new Intent(mActivity, PublicTransportMapActivity.class);
            // The whole list is passed with the index so the map screen can show the tapped route
            // among the others; mList is always built as an ArrayList, which satisfies the
            // Serializable cast.
            mapIntent.putExtra("publicRouteDatas", (Serializable) mList);
            mapIntent.putExtra("showPos", position);
            startActivity(mapIntent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MapActivity, or this cast fails.
        mActivity = ((MapActivity) getActivity());
        View view = inflater.inflate(R.layout.fragment_public_transport, container, false);
        initView(view);
        return view;
    }
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case FILL_DATA:
                    mAdapter.setData(mList);
                    mRecycleView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    // For FILL_DATA sent by regetData, obj is the boxed isJumpPublicMap flag; true
                    // opens the map at the first route.
                    if((boolean)msg.obj){
                        Intent intent = new Intent(mActivity, PublicTransportMapActivity.class);
                        intent.putExtra("publicRouteDatas",(Serializable)mList);
                        intent.putExtra("showPos", 0);
                        startActivity(intent);
                    }
                    // Both outcomes close the progress dialog that getData or regetData opened.
                    DialogShowLogic.dimissDialog();
                    break;
                case NO_DATA:
                    noDataView.setVisibility(View.VISIBLE);
                    mRecycleView.setVisibility(View.GONE);
                    DialogShowLogic.dimissDialog();
                    break;
            }
        }
    };

    private void initRouteListData() {
                // The engine is queried on the calling thread, and its result is posted to
                // mHandler as a LOAD_ROUTE_DATA message.
                String[] strings = CTopWnd.GetRoutePlanList();
                Message msg = new Message();
                msg.what = LOAD_ROUTE_DATA;
                msg.obj = strings;
            mHandler.sendMessage(msg);
    }

    /**
     * switch day or night style
     *
     * @param a
     */
    public void switchDayAndNight(TypedArray a) {
        // Drawables and colors are read from the given typed array by index; both text colors fall
        // back to black when the color is missing.
        publicTransportLayout.setBackgroundDrawable(a.getDrawable(515));
        transportTypeTv.setTextColor(a.getColor(489, Color.BLACK));
        timeTv.setTextColor(a.getColor(489, Color.BLACK));
        timeIconImg.setImageDrawable(a.getDrawable(346));
        transportTypeImg.setImageDrawable(a.getDrawable(245));
        mRecycleView.setBackgroundDrawable(a.getDrawable(515));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No routes are requested here; the list fills only once a reload runs, for example after
        // the change broadcast.
        mAdapter = new PublicTrafficAdapter(mActivity);
        mAdapter.setOnItemClickListener(onItemClickListener);
        mRecycleView.setAdapter(mAdapter);
        changeReceiver=new PublicTransportTypeChangeReceiver(changeListener);
        IntentFilter intentFilter=new IntentFilter();
        // This action string must match the one sent after a date is picked, or the list is never
        // refreshed.
        intentFilter.addAction("com.action.public.transport.type.cahnge");
        mActivity.registerReceiver(changeReceiver,intentFilter);

    }

    private void getData() {

        // The check keeps a second progress dialog from stacking over one that is already showing.
        if (!DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.showDialog(mActivity, mActivity.getString(com.login.R.string.sProcessing), true);
        }

        // Reads the routes without recalculating, so they reflect whatever the engine last
        // computed.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                PublicRouteBean[] publicRouteBeans = CTopWnd.GetPublicRoutes();
                if (publicRouteBeans != null && publicRouteBeans.length > 0) {
                    mList = new ArrayList<>(Arrays.asList(publicRouteBeans));
                    mHandler.sendEmptyMessage(FILL_DATA);
                } else {
                    mHandler.sendEmptyMessage(NO_DATA);
                }
            }

        });
    }
    /**
     * isJumpPublicMap travels through the FILL_DATA message and decides whether the map screen
     * opens once the routes arrive.
     */
    public void regetData(final boolean isJumpPublicMap){
        if (!DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.showDialog(mActivity, SynoriaApplication.getInstance().getString(com.login.R.string.sProcessing), true);
        }
        // Posted behind the engine work already queued, so a start time or transport type set
        // before the change was announced is in place when the routes are recalculated.
        // ReCalculatePath must come before GetPublicRoutes, or the routes reflect the old
        // settings.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.ReCalculatePath(4, true);
                PublicRouteBean[] publicRouteBeans = CTopWnd.GetPublicRoutes();
                if (publicRouteBeans != null && publicRouteBeans.length > 0) {
                    mList = new ArrayList<PublicRouteBean>(Arrays
                            .asList(publicRouteBeans));
                    // obtainMessage boxes the flag into msg.obj, where the handler unboxes it.
                    mHandler.sendMessage(mHandler.obtainMessage(FILL_DATA, isJumpPublicMap));
                } else {
                    // A null or empty route array both end in the no-data view.
                    mHandler.sendEmptyMessage(NO_DATA);
                }
            }
        });
    }

    private void initView(View view) {
        mRecycleView = (RecyclerView) view.findViewById(R.id.recycle_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Routes are laid out in a single vertical column.
        mRecycleView.setLayoutManager(layoutManager);
        publicTransportLayout = view.findViewById(R.id.public_transport_layout);
        noDataView = view.findViewById(R.id.no_data_prompt_tv);
        dateSelectView = view.findViewById(R.id.date_select_view);
        dateSelectView.setOnClickListener(this);
        transportTypeView = view.findViewById(R.id.transport_type_view);
        transportTypeView.setOnClickListener(this);
        timeTv = (TextView) view.findViewById(R.id.time_tv);
        transportTypeTv = (TextView) view.findViewById(R.id.transport_type_tv);
        timeIconImg = (ImageView) view.findViewById(R.id.time_icon_img);
        transportTypeImg = (ImageView) view.findViewById(R.id.transport_type_img);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        changeListener=null;
        // mActivity is set in onCreateView; the receiver is unregistered only when that ran.
        if (mActivity!=null){
            mActivity.unregisterReceiver(changeReceiver);
        }
        changeReceiver=null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.date_select_view) {
                final SelectDialog dateDialog = new SelectDialog(mActivity, SelectDialog.STYLE_DATE);
                dateDialog.setIsPublicTransportation(true);
                dateDialog.showDialog(new SelectDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int resId) {
                        if (resId == R.id.btn_ok) {
                            long li = dateDialog.getDateTime();
                            // A returned value of 1 is replaced by the current system time; any
                            // other value is used as the start time.
                            if (li == 1) {
                                currTime = System.currentTimeMillis();
                            } else {
                                currTime = li;
                            }
                            timeTv.setText(dateDialog.getDateTextInfo());
                            // The new time is posted to the engine thread, not set directly,
                            // because engine calls in this class run on that handler.
                            CommonApplication.zorroHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CTopWnd.SetPathStartTime(currTime);
                                }
                            });
                            // This fragment's own receiver catches the broadcast and recalculates
                            // the routes with the new time.
                            Intent intent=new Intent();
                            intent.setAction("com.action.public.transport.type.cahnge");
                            SynoriaApplication.getInstance().sendBroadcast(intent);

                            dateDialog.dismiss();
                        } else if (resId == R.id.btn_cancel) {
                            dateDialog.dismiss();
                        }
                    }
                });
        } else if (id == R.id.transport_type_view) {
                // The transport type is chosen in a separate activity; this fragment only opens
                // it.
                Intent intent=new Intent(mActivity,TransportSelectActivity.class);
                startActivity(intent);
        }
    }

    public void languageChange(){
        // Does nothing before the view exists; otherwise it reapplies the label from resources in
        // the current language.
        if(transportTypeTv != null ){
            transportTypeTv.setText(com.login.R.string.sTransportSelect);
        }
    }
}
