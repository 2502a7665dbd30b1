/*
 * Shows a bottom popup of download actions for one map entry and carries out the action the user
 * picks. A caller gets the shared instance through getInstance, which also swaps in the context
 * used for inflating, strings, dialogs and download calls. It then calls showPopwindowBottom with
 * the entry's download bean and info. showPopwindow inflates fresh views, asks controlPopViewShow
 * which rows to reveal and whether to show at all, and wires one click listener that dispatches on
 * the row id to NewMapDownLoadUtils or DownMapManger before dismissing. State changes reach other
 * screens as NewMapNoticenBean events on the default EventBus and, for some actions, as codes to
 * onItemAddClick.
 */
package com.synoria.map.logics;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.CityItemInfo;
import com.common.beans.DownloadInfo;
import com.common.beans.NewMapDownBean;
import com.synoria.map.adapters.ClickCallBack;
import com.common.download.DownloadMapUtils;
import com.common.download.ParseJson;
import com.common.download.UnZipMapPackageRunnable;
import com.common.download.newdownload.DownMapManger;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.common.utils.tools.ToastUtils;
import com.common.views.DeleteMapDialog;
import com.synoria.map.Utils;
import com.synoria.map.adapters.NewMapDownloadAdapter;
import com.synoria.map.bean.NewMapNoticenBean;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Kept as a lazily created singleton; every instance field describes the most recently shown
 * popup, so a new show call replaces the views, bean, info and update kind that the click handlers
 * read.
 */
public class ShowDownloadPopWindowLogic {
    /**
     * Static and replaced on every getInstance call, so the last caller's context is the one used
     * for inflation, strings, dialogs and downloads.
     */
    private static Context mContext;
    private static ShowDownloadPopWindowLogic instance;

    /**
     * Download record for the entry; null selects the plain first-download choices in
     * controlPopViewShow.
     */
    private NewMapDownBean newMapDownBean;
    private DownloadInfo downloadInfo;

    /**
     * Set to the map id only when the combined trip-and-navigation download is queued behind
     * another download.
     */
    int cityId;

    private LinearLayout linearLayoutCheckMap;
    private LinearLayout linearLayoutPause;
    private LinearLayout linearLayoutContinue;
    private LinearLayout linearLayoutUpdate;
    private LinearLayout linearLayoutPauseUpdate;
    private LinearLayout linearLayoutCancelUpdate;
    private LinearLayout linearLayoutDownTripNavigation;
    private LinearLayout linearLayoutNavigation;
    private LinearLayout linearLayoutDownTrip;
    private LinearLayout linearLayoutDelete;
    private LinearLayout linearLayoutCancel;
    private LinearLayout linearLayoutDownCancel;
    private LinearLayout linearLayoutContinueUpdate;
    private TextView textviewName;
    private TextView textview_down_trip_navigation;
    private TextView textview_down_navigation;
    private TextView textview_update;
    private TextView textview_down_trip;


    /**
     * Update kind from NewMapDownLoadUtils.isUpdateMap, refreshed at the start of each show: 0
     * selects the navigation size and label, 1 the tourism ones, 2 the summed sizes and the merged
     * download, and a negative value keeps the update row hidden.
     */
    int isUpDateMap = -1;
    private PopupWindow mPopupWindow;
    private  PopupWindow.OnDismissListener dismissListener;
    /**
     * Optional listener told of some actions by code: 0 for cancel, 1 for cancelling a download, 2
     * for a confirmed delete and 3 for either pause row; each call is guarded by a null check.
     */
    NewMapDownloadAdapter.OnAddClickListener onItemAddClick;


    /**
     * The context argument is ignored here; getInstance stores it in the static field instead.
     */
    private ShowDownloadPopWindowLogic(Context context){

    }

    /**
     * Creates the instance on the first call only, but updates mContext on every call, so each
     * caller should come through here before showing to have its own context used.
     */
    public static ShowDownloadPopWindowLogic getInstance(Context context){
        if(instance==null){
            instance =new ShowDownloadPopWindowLogic(context);
        }
        mContext=context;
        return instance;
    }

    /**
     * Clears any listener left by the three-argument overload, so the popup falls back to posting
     * notice 3 on dismiss.
     */
    public void showPopwindowBottom(NewMapDownBean newMapDownBean ,DownloadInfo downloadInfo){
        this.newMapDownBean=newMapDownBean;
        this.downloadInfo=downloadInfo;
        this.dismissListener=null;
        showPopwindow();
    }
    public void showPopwindowBottom(NewMapDownBean newMapDownBean , DownloadInfo downloadInfo, PopupWindow.OnDismissListener dismissListener){
        this.newMapDownBean=newMapDownBean;
        this.downloadInfo=downloadInfo;
        // This listener stays in the field until the two-argument overload clears it, which
        // restores the default notice-3 listener.
        this.dismissListener=dismissListener;
        showPopwindow();
    }

    /**
     * Builds and shows a new popup each time; the update kind is computed first because
     * controlPopViewShow and the update and continue-update handlers all read it.
     */
    private void showPopwindow(){
        isUpDateMap= NewMapDownLoadUtils.isUpdateMap(downloadInfo);

        Tools.hideKeyBoard(mContext);

        // Inflated without a parent; the PopupWindow below supplies the full-width, wrap-content
        // size.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.down_map_pop,null);
        linearLayoutContinueUpdate = (LinearLayout)contentView.findViewById(R.id.linearLayout_continue_update) ;
        linearLayoutCheckMap = (LinearLayout)contentView.findViewById(R.id.linearLayout_check_map) ;
        linearLayoutPause = (LinearLayout)contentView.findViewById(R.id.linearLayout_pause) ;
        linearLayoutContinue = (LinearLayout)contentView.findViewById(R.id.linearLayout_continue) ;
        linearLayoutUpdate = (LinearLayout)contentView.findViewById(R.id.linearLayout_update) ;
        linearLayoutPauseUpdate = (LinearLayout)contentView.findViewById(R.id.linearLayout_pause_update) ;
        linearLayoutCancelUpdate = (LinearLayout)contentView.findViewById(R.id.linearLayout_cancel_update) ;
        linearLayoutDownTripNavigation= (LinearLayout)contentView.findViewById(R.id.linearLayout_down_trip_navigation) ;
        linearLayoutNavigation= (LinearLayout)contentView.findViewById(R.id.linearLayout_down_navigation) ;
        linearLayoutDownTrip= (LinearLayout)contentView.findViewById(R.id.linearLayout_down_trip) ;
        linearLayoutDelete= (LinearLayout)contentView.findViewById(R.id.linearLayout_delete) ;
        linearLayoutCancel= (LinearLayout)contentView.findViewById(R.id.linearLayout_cancel) ;
        linearLayoutDownCancel= (LinearLayout)contentView.findViewById(R.id.linearLayout_down_cancel) ;
        textviewName=(TextView) contentView.findViewById(R.id.textview_name);
        textview_down_trip_navigation=(TextView)contentView.findViewById(R.id.textview_down_trip_navigation);
        textview_down_navigation=(TextView)contentView.findViewById(R.id.textview_down_navigation);
        textview_update=(TextView)contentView.findViewById(R.id.textview_update);
        textview_down_trip=(TextView)contentView.findViewById(R.id.textview_down_trip);
        // Row visibility and labels are set before the window exists; a false result still lets
        // the window and listeners be built but skips showing them.
        boolean isShow = controlPopViewShow(newMapDownBean,downloadInfo);

        mPopupWindow = new PopupWindow(
                contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // A non-null background is what lets PopupWindow dismiss on outside touches and the back
        // key on older platform versions, pairing with setOutsideTouchable.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // A caller-given listener replaces the default one, so the default notice 3 is then not
        // posted.
        if(dismissListener!=null){
            mPopupWindow.setOnDismissListener(dismissListener);
        }else{
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    NewMapNoticenBean popupWindowBottomStateModel = new NewMapNoticenBean();
                    popupWindowBottomStateModel.setNoticen(3);
                    EventBus.getDefault().post(popupWindowBottomStateModel);

                }
            });

        };


        // One listener serves every row; each branch reads this instance's fields, and every path
        // ends in dismiss, which fires the dismiss listener after the action.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.linearLayout_cancel:
                        // Posts notice 2 and reports code 0; no download call is made.
                        notifyHideMengban();
                        if(onItemAddClick!=null){
                            onItemAddClick.onItemClick(0);
                        }
                        break;
                    case R.id.linearLayout_check_map:
                        jump2Map(downloadInfo);
                        notifyHideMengban();
                        break;
                    case R.id.linearLayout_continue :
                        linearLayout_continue_click();
                        break ;
                    case R.id.linearLayout_continue_update :
                        linearLayout_continue_update_click();
                        break ;
                    case R.id.linearLayout_cancel_update :
                        // Removes the partial update package, then posts notices 2 and 99 so
                        // listeners redraw.
                        NewMapDownLoadUtils.deleteUpdateZipPackage(mContext,downloadInfo);
                        notifyAllState();
                        break ;
                    case R.id.linearLayout_pause_update :
                        NewMapDownLoadUtils.pauseDownload(mContext,downloadInfo);
                        notifyAllState();
                        if(onItemAddClick !=null){
                            onItemAddClick.onItemClick(3);
                        }
                        break ;
                    case R.id.linearLayout_down_trip_navigation:
                        notifyHideMengban();
                        //如果现在有地图在下载
                        if(NewMapDownLoadUtils.isMapDowning()){
                            downloadInfo.setDownloadMerge(true);
                            //加到等待队列
                            NewMapDownLoadUtils.addWaitting(downloadInfo);
                            cityId=downloadInfo.getMapId();
                        }else{
                            downloadInfo.setDownloadMerge(true);
                            goToStartDownload(mContext,downloadInfo);
                        }
                        notifyRefresh();
                        break;
                    case R.id.linearLayout_down_navigation:
                        notifyHideMengban();
                        //如果现在有地图在下载
                        if(NewMapDownLoadUtils.isMapDowning()){
                            //加到等待队列
                            NewMapDownLoadUtils.addWaitting(downloadInfo);
                        }else{

                            goToStartDownload(mContext,downloadInfo);
                        }
                        notifyRefresh();
                        break;
                    case R.id.linearLayout_down_trip:
                        //如果现在有地图在下载
                        if(NewMapDownLoadUtils.isMapDowning()){
                            downloadInfo.setDownloadTrip(true);
                            //加到等待队列
                            NewMapDownLoadUtils.addWaitting(downloadInfo);

                        }else{
                            downloadInfo.setDownloadTrip(true);
                            goToStartDownload(mContext,downloadInfo);
                        }
                        notifyAllState();
                        break ;
                    case R.id.linearLayout_delete:
                        // Dialog position 0 only posts notice 2; position 1 deletes the downloaded
                        // entry by map id, reports code 2 and posts 2 then 99. The popup is
                        // dismissed right after the dialog opens, so the callback runs with the
                        // window already gone.
                        new DeleteMapDialog(mContext, new ClickCallBack() {
                            @Override
                            public void onCallBack(int position) {
                                switch (position){
                                    case 0:
                                        notifyHideMengban();
                                        break;

                                    case 1:
                                        NewMapDownLoadUtils.deleteDownloadedCompleteItemById(downloadInfo.getMapId());
                                        if(onItemAddClick !=null){
                                            onItemAddClick.onItemClick(2);
                                        }
                                        notifyAllState();
                                        break;
                                }
                            }
                        }).show();
                        break ;
                    case R.id.linearLayout_down_cancel:
                        // Deletes the partial download package before notifying, so listeners see
                        // the removed state.
                        NewMapDownLoadUtils.deleteDownZipPackage(mContext,downloadInfo);
                        notifyAllState();
                        if(onItemAddClick !=null){
                            onItemAddClick.onItemClick(1);
                        }
                        break ;
                    case R.id.linearLayout_update:
                        linearLayout_update_click();
                        break ;
                    case R.id.linearLayout_pause:
                        //暂停
                        NewMapDownLoadUtils.pauseDownload(mContext,downloadInfo);
                        notifyAllState();
                        if(onItemAddClick !=null){
                            onItemAddClick.onItemClick(3);
                        }
                        break ;
                }
                // Reached after every case, including unmatched ids, so any row click closes the
                // popup.
                mPopupWindow.dismiss();

            }
        };
        // Every row gets the listener even when hidden; only rows revealed by controlPopViewShow
        // can be clicked.
        linearLayoutCheckMap.setOnClickListener(clickListener);
        linearLayoutPause.setOnClickListener(clickListener);
        linearLayoutContinue.setOnClickListener(clickListener);
        linearLayoutUpdate.setOnClickListener(clickListener);
        linearLayoutPauseUpdate.setOnClickListener(clickListener);
        linearLayoutCancelUpdate.setOnClickListener(clickListener);
        linearLayoutDownTripNavigation.setOnClickListener(clickListener);
        linearLayoutNavigation.setOnClickListener(clickListener);
        linearLayoutDownTrip.setOnClickListener(clickListener);
        linearLayoutDelete.setOnClickListener(clickListener);
        linearLayoutCancel.setOnClickListener(clickListener);
        linearLayoutDownCancel.setOnClickListener(clickListener);
        linearLayoutContinueUpdate.setOnClickListener(clickListener);
        // When controlPopViewShow returns false, the freshly built window is never shown and no
        // notice 1 is posted.
        if(isShow){
            show(contentView);
        }



    }

    /**
     * Because showPopwindow always builds a new window, the isShowing check passes on each call
     * from there. Notice 1 is posted only when the window actually opens, pairing with the default
     * dismiss notice 3.
     */
    private void show(View contentView) {
        if(mPopupWindow!=null&& !mPopupWindow.isShowing()){
            mPopupWindow.showAtLocation(contentView,Gravity.BOTTOM,0,0);

            NewMapNoticenBean popupWindowBottomStateModel = new NewMapNoticenBean();
            popupWindowBottomStateModel.setNoticen(1);
            EventBus.getDefault().post(popupWindowBottomStateModel);
        }
    }

    /**
     * Chooses the visible rows and their size labels from the bean's state code and the info's
     * sizes, returning false to suppress the popup. Only rows for the listed state codes are set
     * VISIBLE; any other code leaves the layout's own visibility.
     */
    private boolean  controlPopViewShow(NewMapDownBean newMapDownBean,DownloadInfo downloadInfo) {

        boolean isShow=true;
        int state=0;
        String naviDownType="";
        String tripDownType="";


        int naviMapSize=0;
        int tripSize=0;
        String baseNaviSize="";

        String mergeType="";

        if(newMapDownBean!=null){
            // getDownType must hold an integer string; otherwise Integer.parseInt throws
            // NumberFormatException, which leaves this method before any row is set.
            state=Integer.parseInt(newMapDownBean.getDownType());
            naviDownType=newMapDownBean.getNaviDownType();
            tripDownType=newMapDownBean.getTripDownType();
            mergeType=newMapDownBean.getMergeType();

        }
        int mapId = -1;
        if (downloadInfo!=null) {
            mapId = downloadInfo.getMapId();
            // Every id but 9999 resolves sizes in MB from the info's strings, falling back to
            // Utils.getSizeOfId. Trace: trip "30" and navi "80" give tripSize 30 and naviMapSize
            // 80. Trip "" and navi "80" first load naviMapSize from getSizeOfId(…,1), then
            // overwrite it with 80, leaving tripSize 0. Trip "30" and navi "" replace tripSize
            // with getSizeOfId(…,2) and leave naviMapSize 0.
            if(mapId!=9999){
                if(!TextUtils.isEmpty(downloadInfo.getTripSize())&&!downloadInfo.getTripSize().equals("null")){
                    tripSize=Integer.parseInt(downloadInfo.getTripSize());
                }else{
                    String naviSize=Utils.getSizeOfId(mContext,mapId,1);
                    naviMapSize=Integer.parseInt(naviSize);
                }
                if(!TextUtils.isEmpty(downloadInfo.getNaviMapSize())){
                    naviMapSize=Integer.parseInt(downloadInfo.getNaviMapSize());
                }else{
                    tripSize= Integer.parseInt(Utils.getSizeOfId(mContext,mapId,2));
                }
            }else{
                // For 9999 the navigation size is kept as text and parsed only when update kind 0
                // needs it in state 4.
                baseNaviSize=downloadInfo.getNaviMapSize();
            }
        }

        if(downloadInfo!=null){
            if(mapId==9999) {
                textviewName.setText(mContext.getString(com.login.R.string.sBasePackage));
            }else{
                textviewName.setText(downloadInfo.getCityItemInfo().getTitle());

            }
        }
        //两包都没下载
        if(newMapDownBean==null){
            // Example: trip 30 and navi 80 label the combined row "(110MB)" and the navigation row
            // "(80MB)"; with tripSize 0 only the navigation and cancel rows are revealed.
            if(tripSize>0){
                linearLayoutDownTripNavigation.setVisibility(View.VISIBLE);
                linearLayoutNavigation.setVisibility(View.VISIBLE);
                linearLayoutCancel.setVisibility(View.VISIBLE);
                String down= mContext.getString(com.login.R.string.sDownloadNavAndTourMap)+" ("+(tripSize+naviMapSize)+"MB)";
                textview_down_trip_navigation.setText(down);

                down=mContext.getString(com.login.R.string.sDownloadNavMap)+" ("+naviMapSize+"MB)";
                textview_down_navigation.setText(down);
            }else{
                linearLayoutNavigation.setVisibility(View.VISIBLE);
                linearLayoutCancel.setVisibility(View.VISIBLE);
                String down=mContext.getString(com.login.R.string.sDownloadNavMap)+" ("+naviMapSize+"MB)";
                textview_down_navigation.setText(down);
            }

        }else{

            if(mapId==9999){
                // For 9999 each state reveals one of pause, continue, update, continue-update or
                // pause-update, always together with cancel.
                switch (state){

                    case 0:
                    case 1:
                        linearLayoutPause.setVisibility(View.VISIBLE);
                        linearLayoutCancel.setVisibility(View.VISIBLE);
                        break ;

                    case 2:
                    case 8:
                        linearLayoutContinue.setVisibility(View.VISIBLE);
                        linearLayoutCancel.setVisibility(View.VISIBLE);
                        break ;
                    case 4:
                        // State 4 with a negative update kind is the only case besides the unzip
                        // check that returns false.
                        if(isUpDateMap<0){
                            linearLayoutCancel.setVisibility(View.VISIBLE);
                            isShow=false;
                        }else{
                            linearLayoutUpdate.setVisibility(View.VISIBLE);
                            linearLayoutCancel.setVisibility(View.VISIBLE);
                        }
                        // Only kind 0 gives a size; for example baseNaviSize "80" labels the row
                        // "(80MB)", while other kinds label it with 0MB.
                        int update =0;
                        if(isUpDateMap==0){
                            update=Integer.parseInt(baseNaviSize);
                        }
                        String text=mContext.getString(com.login.R.string.sUpdate)+" ("+update+"MB)";
                        textview_update.setText(text);

                        break ;
                    case 19:
                        linearLayoutPause.setVisibility(View.VISIBLE);
                        linearLayoutCancel.setVisibility(View.VISIBLE);
                        break ;
                    case 5:
                    case 17:
                        linearLayoutContinueUpdate.setVisibility(View.VISIBLE);
                        linearLayoutCancel.setVisibility(View.VISIBLE);
                        break ;
                    case 16:
                        linearLayoutPauseUpdate.setVisibility(View.VISIBLE);
                        linearLayoutCancel.setVisibility(View.VISIBLE);
                        break ;
                }
            }else{
                switch (state){

                    case 0:
                    case 1:
                        linearLayoutDownCancel.setVisibility(View.VISIBLE);
                        linearLayoutPause.setVisibility(View.VISIBLE);
                        linearLayoutCancel.setVisibility(View.VISIBLE);
                        break ;
                    case 4:
                        // A non-empty mergeType other than "4" reveals nothing in state 4; only an
                        // empty mergeType goes on to the naviDownType check.
                        if(!TextUtils.isEmpty(mergeType)){
                            if(mergeType.equals("4")){
                                if(isUpDateMap<0){
                                    linearLayoutCheckMap.setVisibility(View.VISIBLE);
                                    linearLayoutDelete.setVisibility(View.VISIBLE);
                                    linearLayoutCancel.setVisibility(View.VISIBLE);
                                    String downtripNav= mContext.getString(com.login.R.string.sDownloadTourMap)+" (0MB)";
                                    textview_down_trip.setText(downtripNav);
                                }else{
                                    linearLayoutCheckMap.setVisibility(View.VISIBLE);
                                    linearLayoutUpdate.setVisibility(View.VISIBLE);
                                    linearLayoutDelete.setVisibility(View.VISIBLE);
                                    linearLayoutCancel.setVisibility(View.VISIBLE);
                                    String str="";
                                    int showSize=0;
                                    // Example: kind 2 with navi 80 and trip 30 gives sUpdate
                                    // followed by " (110MB)" with no package word; kind 0 gives
                                    // the navigation word and "(80MB)".
                                    switch (isUpDateMap){
                                        case 0:
                                            str=mContext.getString(com.login.R.string.sNavMap);
                                            showSize=naviMapSize;
                                            break;
                                        case 1:
                                            str=mContext.getString(com.login.R.string.sTourism);
                                            showSize=tripSize;
                                            break;
                                        case 2:
                                            showSize=naviMapSize+tripSize;
                                            break;
                                    }
                                    String update=mContext.getString(com.login.R.string.sUpdate)+str+" ("+showSize+"MB)";
                                    textview_update.setText(update);
                                }
                                // This break leaves the outer switch, so the break at the end of
                                // state 4 is reached only by the other branches.
                                break ;
                            }
                        }else {
                            if(!TextUtils.isEmpty(naviDownType)&&naviDownType.equals("4")){
                                if(isUpDateMap<0){
                                    linearLayoutCheckMap.setVisibility(View.VISIBLE);
                                    linearLayoutDownTrip.setVisibility(View.VISIBLE);
                                    linearLayoutDelete.setVisibility(View.VISIBLE);
                                    linearLayoutCancel.setVisibility(View.VISIBLE);
                                    // When a trip size is known, it is replaced by the total size,
                                    // cast to int, of the first city in ParseJson's list with the
                                    // same id; with no list or no match the earlier value stays.
                                    if(tripSize>0){
                                        List<CityItemInfo> modelList=ParseJson.getCityList();
                                        boolean isNotNull= (modelList!=null)&&(modelList.size()>0);
                                        if(isNotNull){
                                            for(CityItemInfo model :modelList){
                                                if(model.getCityId()==mapId){
                                                    tripSize = (int) model.getTotalSize();
                                                    break;
                                                }
                                            }}
                                    }
                                    String downtripNav= mContext.getString(com.login.R.string.sDownloadTourMap)+" ("+tripSize+"MB)";
                                    textview_down_trip.setText(downtripNav);
                                }else{
                                    linearLayoutCheckMap.setVisibility(View.VISIBLE);
                                    linearLayoutUpdate.setVisibility(View.VISIBLE);
                                    linearLayoutCancel.setVisibility(View.VISIBLE);
                                    String str="";
                                    int showSize=0;
                                    // Unlike the merged branch, kind 2 here leaves showSize 0 and
                                    // adds no package word.
                                    switch (isUpDateMap){
                                        case 0:
                                            str=mContext.getString(com.login.R.string.sNavMap);
                                            showSize=naviMapSize;
                                            break;
                                        case 1:
                                            str=mContext.getString(com.login.R.string.sTourism);
                                            showSize=tripSize;
                                            break;
                                        case 2:
                                            break;
                                    }
                                    String update=mContext.getString(com.login.R.string.sUpdate)+str+" ("+showSize+"MB)";
                                    textview_update.setText(update);
                                }

                            }

                        }
                        break ;
                    // States 2, 7 and 8 offer continuing or cancelling the download; state 3 below
                    // shows the same rows as 0 and 1.
                    case 2:
                    case 7:
                    case 8:
                        linearLayoutDownCancel.setVisibility(View.VISIBLE);
                        linearLayoutContinue.setVisibility(View.VISIBLE);
                        linearLayoutCancel.setVisibility(View.VISIBLE);
                        break ;
                    case 3:
                        linearLayoutDownCancel.setVisibility(View.VISIBLE);
                        linearLayoutPause.setVisibility(View.VISIBLE);
                        linearLayoutCancel.setVisibility(View.VISIBLE);
                        break ;
                    // States 5 and 17 offer continuing or cancelling an update, and states 16 and
                    // 19 offer pausing or cancelling it, each beside the check-map row.
                    case 5:
                    case 17:
                        linearLayoutCheckMap.setVisibility(View.VISIBLE);
                        linearLayoutContinueUpdate.setVisibility(View.VISIBLE);
                        linearLayoutCancelUpdate.setVisibility(View.VISIBLE);
                        linearLayoutCancel.setVisibility(View.VISIBLE);
                        break ;
                    case 16:
                    case 19:
                        linearLayoutCheckMap.setVisibility(View.VISIBLE);
                        linearLayoutPauseUpdate.setVisibility(View.VISIBLE);
                        linearLayoutCancelUpdate.setVisibility(View.VISIBLE);
                        linearLayoutCancel.setVisibility(View.VISIBLE);
                        break ;
                }
            }
        }
        // no popup for the map that is being unzipped
        if(isShow){
            // Runs after the rows are set and requires downloadInfo to be non-null whenever isShow
            // is still true.
            if(downloadInfo.getMapId()==UnZipMapPackageRunnable.getUnzipId()){return false;}
        }
        return isShow;
    }
    /**
     * The download starts inside the callback given to checkNetIsMobile, so it happens only if and
     * when that method invokes the callback; the callback uses this method's arguments, not the
     * fields.
     */
    private void goToStartDownload(Context context,DownloadInfo downloadInfo) {

        NewMapDownLoadUtils.checkNetIsMobile(context, new ClickCallBack() {

            @Override
            public void onCallBack(int position) {

                NewMapDownLoadUtils.startDownloadMap(context,
                        downloadInfo);

            }
        });

    }
    /**
     * Ids accepted by DownloadMapUtils.isTTSId are not opened; other ids go to the
     * application-wide operMapCallBack when one is registered, and nothing happens otherwise.
     */
    public void jump2Map(DownloadInfo downloadInfo){
        if(DownloadMapUtils.isTTSId(downloadInfo.getMapId()))return;
        if(CommonApplication.operMapCallBack!=null){
            CommonApplication.operMapCallBack.ViewMapCallBack(downloadInfo.getMapId());
        }
    }
    /**
     * Posts notice 2 only.
     */
    private void notifyHideMengban(){
        NewMapNoticenBean popupWindowBottomStateModel = new NewMapNoticenBean();
        popupWindowBottomStateModel.setNoticen(2);
        EventBus.getDefault().post(popupWindowBottomStateModel);
    }

    /**
     * Posts notice 99 only.
     */
    private void notifyRefresh(){
        NewMapNoticenBean popupWindowBottomStateModel = new NewMapNoticenBean();
        popupWindowBottomStateModel.setNoticen(99);
        EventBus.getDefault().post(popupWindowBottomStateModel);
    }
    /**
     * Posts 2 then 99 in that order, the same as notifyHideMengban followed by notifyRefresh.
     */
    private void notifyAllState(){
        NewMapNoticenBean model = new NewMapNoticenBean();
        model.setNoticen(2);
        EventBus.getDefault().post(model);
        NewMapNoticenBean stateModel = new NewMapNoticenBean();
        stateModel.setNoticen(99);
        EventBus.getDefault().post(stateModel);
    }

/**
 * Shows the sAddToDownloadList message formatted with the city title; it does nothing when the
 * info, its city item or the title is missing or empty.
 */
private void showToast() {
    if (downloadInfo != null) {
        final CityItemInfo model = downloadInfo.getCityItemInfo();
        if (model != null) {
            String name = model.getTitle();
            if (!TextUtils.isEmpty(name)) {
                String Msg = mContext.getResources().getString(com.login.R.string.sAddToDownloadList, name);
                ToastUtils.showToast(mContext, Msg);
            }
        }
    }
}
    /**
     * Resumes an interrupted update with updating flagged first. When another map is downloading,
     * the stored bean is relabelled with code "19" on the part that isUpDateMap selects and queued
     * once; otherwise the info's flags are set and the download starts at once.
     */
    private void linearLayout_continue_update_click() {
        int mapId = downloadInfo.getMapId();
        NewMapDownBean downBean=null;
        // The downloading branch writes to this bean without a null check, so a stored bean for
        // the id must exist there.
        downBean= DownMapManger.getInstance().findFirstBeanById(mapId);


        //如果现在有地图在下载
        downloadInfo.setUpdatingMap(true);
        if(NewMapDownLoadUtils.isMapDowning()){
            // Kind 2 marks the bean as a two-package update and sets the merge and overall type;
            // kind 0 sets the navigation type; any other kind sets the trip type. A bean with
            // downType 19 later renders the pause-update rows.
            if (isUpDateMap ==2) {
                downBean.setTwoUpdateMap(true);
                downBean.setMergeType("19");
                downBean.setDownType("19");
            } else if (isUpDateMap == 0) {
                downBean.setNaviDownType("19");
                downBean.setDownType("19");
            } else {
                downBean.setTripDownType("19");
                downBean.setDownType("19");
            }
            // The contains check keeps the id from appearing twice in the shared queue;
            // updateDownloadMap then saves the relabelled bean.
            if(!DownMapManger.downloadingQueue.contains(mapId)){
                DownMapManger.downloadingQueue.add(mapId);
            }
            DownMapManger.getInstance().updateDownloadMap(downBean);
        }else{

            if(isUpDateMap ==2){
                downloadInfo.setDownloadMerge(true);
            }else if(isUpDateMap ==1){
                downloadInfo.setDownloadTrip(true);
            }else{
                // Kind 0, like any kind other than 1 and 2, clears the trip flag.
                downloadInfo.setDownloadTrip(false);
            }
            goToStartDownload(mContext,downloadInfo);
        }


        notifyAllState();

    }

    /**
     * Resumes a paused download. Trip and merge flags are copied from the stored bean to the info
     * first, so the resumed download keeps its parts. While another map downloads, the bean is
     * relabelled with code "3" and queued, which makes the next popup show down-cancel, pause and
     * cancel; otherwise the download starts now.
     */
    private void linearLayout_continue_click() {
        NewMapDownBean downBean=null;
        int mapId = downloadInfo.getMapId();
        downBean= DownMapManger.getInstance().findFirstBeanById(mapId);
        if(!TextUtils.isEmpty(downBean.getTripDownType())){
            downloadInfo.setDownloadTrip(true);
        }
        if(downBean.isTwoUpdateMap()){
            downloadInfo.setDownloadMerge(true);
        }

        //如果现在有地图在下载
        if(NewMapDownLoadUtils.isMapDowning()){
            // The two-package flag takes priority over the trip check; an empty trip type means
            // only the navigation type is relabelled.
            if (downBean.isTwoUpdateMap()) {
                downBean.setMergeType("3");
                downBean.setDownType("3");
            } else if (TextUtils.isEmpty(downBean.getTripDownType())) {
                downBean.setNaviDownType("3");
                downBean.setDownType("3");
            } else {
                downBean.setTripDownType("3");
                downBean.setDownType("3");
            }
            if(!DownMapManger.downloadingQueue.contains(mapId)){
                DownMapManger.downloadingQueue.add(mapId);
            }
            DownMapManger.getInstance().updateDownloadMap(downBean);
        }else{
            goToStartDownload(mContext,downloadInfo);

        }

        notifyAllState();

    }

    /**
     * Starts an update of the kind in isUpDateMap: 2 sets updating and merge, 1 sets updating and
     * trip, 0 sets updating only. Flags are set before addUpdateWaitting or the start, so either
     * path carries them; a negative kind skips both and only posts 2 and 99.
     */
    private void linearLayout_update_click(){
        notifyHideMengban();
        if (isUpDateMap ==2) {
            //如果现在有地图在下载
            if(NewMapDownLoadUtils.isMapDowning()){
                downloadInfo.setUpdatingMap(true);
                downloadInfo.setDownloadMerge(true);
                //加到等待队列
                NewMapDownLoadUtils.addUpdateWaitting(downloadInfo);

            }else{
                downloadInfo.setUpdatingMap(true);
                downloadInfo.setDownloadMerge(true);
                goToStartDownload(mContext,downloadInfo);
            }

        } else if (isUpDateMap ==1) {
            //如果现在有地图在下载
            if(NewMapDownLoadUtils.isMapDowning()){
                downloadInfo.setDownloadTrip(true);
                downloadInfo.setUpdatingMap(true);
                //加到等待队列
                NewMapDownLoadUtils.addUpdateWaitting(downloadInfo);

            }else{
                downloadInfo.setDownloadTrip(true);
                downloadInfo.setUpdatingMap(true);
                goToStartDownload(mContext,downloadInfo);
            }

        } else if(isUpDateMap==0){
            //如果现在有地图在下载
            if(NewMapDownLoadUtils.isMapDowning()){
                downloadInfo.setUpdatingMap(true);
                //加到等待队列
                NewMapDownLoadUtils.addUpdateWaitting(downloadInfo);

            }else{
                downloadInfo.setUpdatingMap(true);

                goToStartDownload(mContext,downloadInfo);
            }
        }
        notifyRefresh();

    }

}
