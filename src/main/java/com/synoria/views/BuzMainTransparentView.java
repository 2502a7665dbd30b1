/*
 * Hosts the map home page's overlay of map controls, tab buttons and a map-download progress card,
 * and turns their clicks into activity launches or callbacks. initView inflates the layout, wires
 * each control to this view's onClick, and links the top transparent area to the recycler view and
 * operate callback given to the constructor. Download progress flows in through
 * updateDownloadProgress, which fills the card's header via showDownloadView the first time it is
 * shown or when the item changes. flushDownloadState hides the card once
 * CommonApplication.downloadingQueue is empty. The recenter and compass clicks go to the
 * MainPageClickBack set through setClickCallback, if one is set.
 */
package com.synoria.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.callback.TransparentOperateCallBack;
import com.common.download.DownloadMapUtils;
import com.common.utils.tools.CommonVersionDef;
import com.common.utils.views.TransparentView;
import com.synoria.CTopWnd;
import com.synoria.map.MapActivity;
import com.synoria.map.MyMapDownloadActivity;
import com.synoria.map.adapters.MainPageClickBack;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.login.R;

public class BuzMainTransparentView extends LinearLayout implements View.OnClickListener{
    private Context mContext;
    private LinearLayout mapDownloadView;
    private ImageView cityIcon;
    private TextView cityName;
    TextView downloadSize;
    TextView downloadTime;
    private ProgressBar downloadProgressBar;
    /**
     * Id of the download item whose title and icon the card now shows; 0 means none, and
     * flushDownloadState resets it to 0.
     */
    private int currentDownloadId;
    private MainPageClickBack mClickBack;
    private TransparentOperateCallBack transparentOperateCallBack;
    private ImageView compassImg;
    private ImageView recenter;
    private RelativeLayout rl_top_map,fl_top_map;
    private com.common.views.CustomRecyclerView customRecyclerView;
    //map tabs
    private View mapbutton_map,mapbutton_navi, mapbutton_taxi, mapbutton_subway, mapbutton_public_trans;


    /**
     * The recycler view and callback are stored before initView because initView reads them to
     * link the top transparent view; the attrs constructor leaves both null, so that linking is
     * skipped.
     */
    public BuzMainTransparentView(Context context,  TransparentOperateCallBack transparentOperateCallBack, com.common.views.CustomRecyclerView customRecyclerView){
        super(context);
        this.transparentOperateCallBack = transparentOperateCallBack;
        this.customRecyclerView = customRecyclerView;
        mContext = context;
        initView();
    }
    public BuzMainTransparentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public void setClickCallback(MainPageClickBack callBack) {
        mClickBack = callBack;
    }

    private void initView(){
        // Inflated with a null root and then added with addView, so the layout's root is a child
        // of this LinearLayout rather than this view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_common_transparent_layout, null);

        mapDownloadView = (LinearLayout)view.findViewById(R.id.map_download_view);
        cityIcon = (ImageView)view.findViewById(R.id.city_icon);
        cityName = (TextView)view.findViewById(R.id.city_name);
        downloadSize = (TextView)view.findViewById(R.id.downloading_size_text);
        downloadSize = (TextView)view.findViewById(R.id.downloading_size_text);
        downloadTime = (TextView)view.findViewById(R.id.downloading_remain_time_text);
        downloadProgressBar = (ProgressBar)view.findViewById(R.id.downloading_progressbar);

        fl_top_map = (RelativeLayout)view.findViewById(R.id.fl_top_map);

        mapDownloadView.setOnClickListener(this);



        compassImg = (ImageView)view.findViewById(R.id.compass);
        compassImg.setOnClickListener(this);
        recenter = (ImageView)view.findViewById(R.id.recenter);
        recenter.setOnClickListener(this);
        mapbutton_map = view.findViewById(R.id.mapbutton_map);
        mapbutton_map.setOnClickListener(this);
        mapbutton_navi = view.findViewById(R.id.mapbutton_navi);
        mapbutton_navi.setOnClickListener(this);
        mapbutton_taxi = view.findViewById(R.id.mapbutton_taxi);
        mapbutton_taxi.setOnClickListener(this);
        mapbutton_subway = view.findViewById(R.id.mapbutton_subway);
        mapbutton_subway.setOnClickListener(this);
        mapbutton_public_trans = view.findViewById(R.id.mapbutton_public_trans);
        mapbutton_public_trans.setOnClickListener(this);
        TransparentView mTVTransparentView = (TransparentView) view.findViewById(R.id.top_transparent_view);
        mTVTransparentView.setOnClickListener(this);
        // Gives the recycler view the transparent top area and the recenter button, only when one
        // was passed in.
        if (this.customRecyclerView != null){
            this.customRecyclerView.setTopTransparentView(mTVTransparentView,recenter);
        }
        if (transparentOperateCallBack != null){
            mTVTransparentView.setTransparentOperateCallBack(transparentOperateCallBack);
        }
        addView(view);

    }
    public ImageView getCompassImage() {
        return compassImg;
    }
    public ImageView getRecenterImage() {
        return recenter;
    }

    /**
     * Resizes the top map area to topHeight; if fl_top_map has no layout params yet, the call does
     * nothing.
     */
    public void setTopHeight(int topHeight) {
        ViewGroup.LayoutParams layoutParams = fl_top_map.getLayoutParams();
        if (layoutParams != null){
            layoutParams.height = topHeight;
            fl_top_map.setLayoutParams(layoutParams);
        }


    }

    /**
     * The header is refilled only when the card is hidden or a different item reports, so repeated
     * updates for the same item only move the bar and texts. Sizes are divided by 1024 before the
     * int cast, and the bar and both size strings use the same scaled numbers, e.g. max 5242880
     * and transfer 2621440 give a bar of 5120 with progress 2560.
     */
    public void updateDownloadProgress(int itemId, long max, long transfer, String remainTime ) {
        if(mapDownloadView.getVisibility() == GONE || itemId != currentDownloadId) {
            currentDownloadId = itemId;
            mapDownloadView.setVisibility(VISIBLE);
            showDownloadView(currentDownloadId);
        }
        downloadProgressBar.setMax((int)(max/1024));
        downloadProgressBar.setProgress((int)(transfer/1024));
        downloadTime.setText(remainTime);
        String downedSize = DownloadMapUtils.getDownloadMapSize((int)(transfer/1024), true);
        String totalSize = DownloadMapUtils.getDownloadMapSize((int)(max/1024), true);
        downloadSize.setText(downedSize + " / " + totalSize);
    }
    /**
     * Id 0 and ids with no DownloadInfo leave the header as it was. Id 9999 first gets the
     * base-package title, which stays when the info has no city item; otherwise the city item's
     * title and country icon replace it.
     */
    public void showDownloadView(int itemId) {
        if(itemId == 0) {
            return;
        }
        DownloadInfo infoDownload = DownloadMapUtils.getDownloadInfoById(itemId);
        if (infoDownload == null) {
            return;
        }
        if(itemId == 9999) {
            cityName.setText(mContext.getString(R.string.sBasePackage));
        }
        if(infoDownload.getCityItemInfo() == null) {
            return ;
        }
        String countryId = DownloadMapUtils.getCountryIcon(infoDownload);
        DownloadMapUtils.addCountryIcon(mContext, cityIcon, countryId);
        cityName.setText(infoDownload.getCityItemInfo().getTitle());
    }
    /**
     * Only an empty queue hides the card; clearing currentDownloadId means the next progress
     * report refills the header even for the same item.
     */
    public void flushDownloadState() {
        if(CommonApplication.downloadingQueue.size() == 0) {
            mapDownloadView.setVisibility(GONE);
            currentDownloadId = 0;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fl_top_map || id == R.id.top_transparent_view || id == R.id.mapbutton_map) {
            // Map

            if (id == R.id.mapbutton_map) {
                // Only the map tab sets mode 0 before opening MapActivity; the other ids in this
                // branch open it without a mode change.
                CTopWnd.SetMode(0);
            }
            Intent mapActivity = new Intent();
            mapActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mapActivity.setClass(mContext, MapActivity.class);

            mContext.startActivity(mapActivity);
        } else if (id == R.id.map_download_view || id == R.id.download_btn) {

            mContext.startActivity(new Intent(mContext, MyMapDownloadActivity.class));

        } else if (id == R.id.recenter) {
            if (mClickBack != null) {
                mClickBack.clickBack(recenter, R.id.recenter);
            }

        } else if (id == R.id.compass) {
            if (mClickBack != null) {
                mClickBack.clickBack(compassImg, R.id.compass);
            }
        } else {
            // Navigation, subway and public transport share two gates: without the PAN file a
            // download dialog opens for package 0, and if the package at the map centre is not
            // downloaded the dialog opens for that package. Only when both pass does MapActivity
            // open with the tab's boolean extra.
            if(id == R.id.mapbutton_navi) {// Navigation
                if(!Tools.isPANfileExist()){
                    Tools.showNavDownloadDialog(this.mContext, 0);
                    return;
                }
                int packageId=CTopWnd.GetMapCenterPackageId();
                boolean isMapDownloaded = DownloadMapUtils.isMapDownloaded(packageId);
                if (!isMapDownloaded) {
                    Tools.showNavDownloadDialog(this.mContext,packageId);
                    return;
                }
                Intent carRoutePlan = new Intent();
                carRoutePlan.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                carRoutePlan.setClass(this.mContext, MapActivity.class);
                carRoutePlan.putExtra("isOpenCarRoutePlan", true);
                mContext.startActivity(carRoutePlan);
            }else if(id == R.id.mapbutton_taxi) {// Taxi
                boolean isTaxiAvailable = CTopWnd.IsTaxiAvailable();
                // Taxi is refused with a toast only in release builds when CTopWnd reports it
                // unavailable; other builds open it regardless.
                if(CommonVersionDef.RELEASE_VERSION && !isTaxiAvailable){
                    ToastUtils.showToast(mContext,mContext.getString(R.string.sTaxiNotSupported));
                }
                else
                {
                    Intent taxi = new Intent();
                    taxi.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    taxi.setClass(this.mContext, MapActivity.class);
                    taxi.putExtra("isOpenTaxi", true);
                    mContext.startActivity(taxi);
                }
            }else if(id == R.id.mapbutton_subway) {// Subway
                if(!Tools.isPANfileExist()){
                    Tools.showNavDownloadDialog(this.mContext, 0);
                    return;
                }
                int packageId=CTopWnd.GetMapCenterPackageId();
                boolean isMapDownloaded = DownloadMapUtils.isMapDownloaded(packageId);
                if (!isMapDownloaded) {
                    Tools.showNavDownloadDialog(this.mContext,packageId);
                    return;
                }
                Intent subway = new Intent();
                subway.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                subway.setClass(this.mContext, MapActivity.class);
                subway.putExtra("isOpenSubway", true);
                mContext.startActivity(subway);
            }else if(id == R.id.mapbutton_public_trans) {// Public Trans
                if(!Tools.isPANfileExist()){
                    Tools.showNavDownloadDialog(this.mContext, 0);
                    return;
                }
                int packageId=CTopWnd.GetMapCenterPackageId();
                boolean isMapDownloaded = DownloadMapUtils.isMapDownloaded(packageId);
                if (!isMapDownloaded) {
                    Tools.showNavDownloadDialog(this.mContext,packageId);
                    return;
                }
                Intent publicTrans = new Intent();
                publicTrans.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                publicTrans.setClass(this.mContext, MapActivity.class);
                publicTrans.putExtra("isOpenPublicTrans", true);
                mContext.startActivity(publicTrans);
            }
        }
    }

}
