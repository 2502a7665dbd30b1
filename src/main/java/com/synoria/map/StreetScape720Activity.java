/*
 * Runs a guided tour of 720-degree street panoramas that arrive as a serializable list in the
 * launching intent, shown as a horizontal strip with the current item highlighted. Loading an item
 * takes its image from a local cache or downloads it, then points the native map view (CTopWnd) at
 * that image in panoramic mode. It then fetches the item's POI detail, shows it in a bottom sheet
 * and starts an automatic turn of the panorama, with optional speech. A finished turn advances the
 * tour to the next item, while map gestures, button taps and leaving the screen pause it. Native
 * work goes through the shared CommonApplication.zorroHandler, and currShowPos and the
 * isPauseRotation, isAutoRotation and isClicked flags are read by work posted both there and to
 * the main-looper mHandler.
 */
package com.synoria.map;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.jnibean.WayPointInfo;
import com.common.utils.CommonSynoriaHttpUtils;
import com.common.utils.DataHelper;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.db.NotificationOperDb;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.StreetScape720Adapter;
import com.synoria.map.adapters.UpAndDownListener;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.StreetScapeBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.GestureDetector.GestureUtil;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.PoiDetailInfoItemView;
import com.synoria.views.PoiDetailInfoView;
import com.synoria.worldlist.R;
import com.lzy.okgo.callback.FileCallback;
import com.dorlanor.OnlineMapJniMethods;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.GuidObjBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StreetScape720Activity extends BaseFragmentMapActivity implements View.OnClickListener{

    private FrameLayout map_container;

    private View rl_heli_look_more;
    private View ll_top_map_mode_img;
    private ImageView top_map_mode_img;
    private InfoBarItem mInfoBarItem;
    /**
     * Bottom sheet for the current item's POI detail; its maximum height follows the root layout
     * height less the status bar.
     */
    private PoiDetailInfoView info_detail_view;
    /**
     * Transport type read from settings once in onCreate and passed to every showDetail call.
     */
    private int trafficType;
    //游览
    private RecyclerView visitRecyclerview;
    private LinearLayoutManager layoutManager;
    /**
     * Tour items in display order. currShowPos indexes into this list and can briefly equal its
     * size after the last item finishes (see onResume).
     */
    private ArrayList<StreetScapeBean> mStreetScapeBeanList;
    private StreetScape720Adapter mStreetScape720Adapter;
    /**
     * Current panorama turn. Each rotationRunnable run replaces it, and it is stopped by
     * pauseRotation or by its own frames.
     */
    ValueAnimator valueAnimator;
    private View landmark_bottom_view;
    private ChatDbChangeReceiver dbChangeReceiver;

    private ImageView chat_img;
    private TextView chat_unread_msg_view;

    /**
     * In dp. The collapsed 145 dp sheet minus this gives the 105 dp bottom margin of the map-mode
     * button.
     */
    private final int topModeDescHeight=40;


    private Activity mActivity;

    /**
     * Cache folder for panorama images. File names are appended with no separator added, so the
     * value must already end with one.
     */
    private final String streetScapePath = Utils.getStreetScapePath();
    /**
     * Main-looper handler for view work requested from code running on zorroHandler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Index of the shown item. It is set from the intent, strip taps, the travel-book result and
     * auto-advance.
     */
    private int currShowPos;
    /**
     * Set by a tap on a strip item and cleared by startRotation. While it is set, a finished turn
     * does not advance.
     */
    private boolean isClicked = false;
    /**
     * Set by pauseRotation and cleared when a turn starts. Animator frames check it and stop
     * themselves, and playTTS stays silent while it is set.
     */
    private boolean isPauseRotation =false;
    /**
     * Cleared by pauseRotation and set again by startRotation. A finished turn advances only while
     * it is set.
     */
    private boolean isAutoRotation = true;
    /**
     * Layout params of the map-mode button, cached on first use by setTopModeIconBottomDis.
     */
    RelativeLayout.LayoutParams topMapParams;
    private ImageView iv_audio;
    /**
     * One-entry list holding mInfoBarItem, because showDetail takes a list.
     */
    private List<InfoBarItem> mInfoBartList;

    /**
     * Posted to zorroHandler by startRotation. It first scrolls the strip so the current item
     * stays in view. It then turns the panorama from its present yaw down to -360 degrees, driving
     * the native view on every frame.
     */
    private Runnable rotationRunnable = new Runnable() {
        @Override
        public void run() {
            float panAngle=CTopWnd.GetPanoYAngle();
            // Does nothing for an empty list or an out-of-range index, such as currShowPos equal
            // to the size after the last item.
            if(mStreetScapeBeanList!=null&&mStreetScapeBeanList.size()>0&&currShowPos>=0&&currShowPos< mStreetScapeBeanList.size()){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Once the strip shows cells past index 4 and the current item lies
                            // left of the last visible cell, it scrolls to the previous index.
                            // Otherwise it scrolls one past the current item so the next one
                            // shows, or to the item itself at the end. Any exception from
                            // scrolling is swallowed.
                            if(layoutManager.findLastVisibleItemPosition()>4&&layoutManager.findLastVisibleItemPosition()>currShowPos){
                                visitRecyclerview.scrollToPosition(currShowPos-1);
                            }else{
                                if(currShowPos< mStreetScapeBeanList.size()-1){
                                    visitRecyclerview.scrollToPosition(currShowPos+1);
                                }else{
                                    visitRecyclerview.scrollToPosition(currShowPos);
                                }
                            }
                        }catch (Exception e){
                        }
                    }
                });
                // Reset before the animator is built, so its first frame does not stop it at once.
                isPauseRotation =false;
                // Only one turn may drive the view, so an older animator is cancelled first.
                if(valueAnimator!=null){
                    valueAnimator.cancel();
                }
                // 83 ms per degree over the 360 + panAngle degrees from the current yaw down to
                // -360. Example: yaw 0 gives 29880 ms, about 30 s; yaw -180 gives 180 × 83 = 14940
                // ms.
                long duration= (long) ((360+panAngle)*83);

                valueAnimator = ValueAnimator.ofFloat(panAngle, -360);
                valueAnimator.setDuration(duration);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // 获取当前值
                        float value = (float) animation.getAnimatedValue();
                        Debuglog.i("onAnimationUpdate","onAnimationUpdate="+value);
                        // Every frame clears all pending messages on the shared zorroHandler, so
                        // work still queued there when a frame fires is dropped.
                        CommonApplication.zorroHandler.removeCallbacksAndMessages(null);
                        CTopWnd.SetPanoramicAngle(value);
                        CTopWnd.Apply();
                        SynoriaApplication.m_topWnd.JavaUpdate(0);
                        // pauseRotation sets this flag, and the frame then stops the animator
                        // itself. This also covers the case where a frame's queue clear has
                        // dropped the cancel that pauseRotation posted.
                        if (isPauseRotation){
                            CommonApplication.zorroHandler.removeCallbacksAndMessages(null);
                            valueAnimator.cancel();
                            valueAnimator.removeAllUpdateListeners();
                        }
                        // Only the final frame, at the animator's full fraction, moves the tour on
                        // to the next item. Any other frame just keeps turning.
                        if (animation.getAnimatedFraction()>=1f){
                            valueAnimator.cancel();

                            isPauseRotation=false;
                            // The post-increment compares the old index and then advances it, but
                            // only when the earlier conditions hold. Example with 5 items: at
                            // index 3, 3 < 5 passes, the index becomes 4 and the next check
                            // accepts it. At index 4 it becomes 5, fails the next check, and
                            // onResume later clamps it back to 4.
                            if (mStreetScapeBeanList !=null&& isAutoRotation&&!isClicked&&currShowPos++< mStreetScapeBeanList.size()){
                                CommonApplication.zorroHandler.removeCallbacksAndMessages(null);
                                if (mStreetScapeBeanList !=null&& mStreetScapeBeanList.size()>0&&currShowPos< mStreetScapeBeanList.size()){
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on the main looper because it touches the
                                            // adapter and views.
                                            mStreetScape720Adapter.setCurrSelectPos(currShowPos);
                                            // Stops speech and the turn before the next item
                                            // loads; loadItemData repeats the same pause before
                                            // posting its own work.
                                            pauseRotation(true);
                                            loadItemData(mStreetScapeBeanList.get(currShowPos));
                                        }
                                    });
                                }

                            }
                        }
                    }
                });
                valueAnimator.start();
                Debuglog.i("onAnimationUpdate","end=");
            }

        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before getIntentData, which loads the first item and uses the views
        // through pauseRotation. The badge receiver is registered last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_scape_720);
        mActivity = this;
        trafficType = SettingUtil.getInstance().getTransSpecies();
        initView();
        getIntentData();
        registerReceiver();
    }



    private void initView() {
        CustomRelativeLayout relativeLayout1 = (CustomRelativeLayout) findViewById(R.id.relativeLayout1);
        // Caps the detail sheet at the root height minus the status bar whenever the root is
        // resized.
        relativeLayout1.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                info_detail_view.setMaxHeight(h- Tools.getStatusBarHeight(mActivity));

            }
        });

        View top_divider = findViewById(R.id.top_divider);
        top_divider.setVisibility(View.GONE);

        findViewById(R.id.iv_back).setOnClickListener(this);
        chat_img = (ImageView) findViewById(R.id.chat_img);
        chat_img.setOnClickListener(this);
        chat_img.setAlpha(0.85f);
        chat_unread_msg_view = (TextView) findViewById(com.login.R.id.chat_unread_msg_view);

        iv_audio = (ImageView) findViewById(R.id.iv_audio);
        // The audio button starts from the saved TTS setting.
        iv_audio.setSelected(SettingUtil.getInstance().getTourTTsState());
        iv_audio.setOnClickListener(this);
        rl_heli_look_more = findViewById(R.id.rl_heli_look_more);
        rl_heli_look_more.setOnClickListener(this);
        // Places the look-more button against the 145 dp bottom area.
        setHeliLookMoreBottoMargin();
        ll_top_map_mode_img = findViewById(R.id.ll_top_map_mode_img);
        top_map_mode_img = (ImageView) findViewById(R.id.top_map_mode_img);
        top_map_mode_img.setOnClickListener(this);

        info_detail_view=(PoiDetailInfoView) findViewById(R.id.info_detail_view);
        info_detail_view.setDetailSizeChangeListener(detailSizeChangeListener);
        info_detail_view.setOpenCloseListener(detailOpenCloseListener);

        visitRecyclerview=(RecyclerView) findViewById(R.id.visitRecyclerview);
        layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        visitRecyclerview.setLayoutManager(layoutManager);
        landmark_bottom_view = findViewById(R.id.landmark_bottom_view);
    }


    /**
     * Reads the mode field when it runs, not when it is posted, so the last value stored by
     * setPanoramicMode wins.
     */
    Runnable setPanoramicMode=new Runnable() {
        @Override
        public void run() {
            CTopWnd.SetPanoramicMode(mode);
            Debuglog.i("mode=","setPanoramicMode="+mode);
            MapLogic.refreshMap();
        }
    };
    private boolean mode;
    /**
     * Stores the mode, drops any pending copy of the runnable and reposts it at the front of
     * zorroHandler. Several calls before it runs collapse into one native call with the latest
     * mode.
     */
    private void setPanoramicMode(boolean mode){
        this.mode=mode;
        CommonApplication.zorroHandler.removeCallbacks(setPanoramicMode);
        CommonApplication.zorroHandler.postAtFrontOfQueue(setPanoramicMode);
    }


    @Override
    protected void onResume() {
        // Re-enters panoramic mode. If a detail had loaded before, it reloads the current item,
        // which restarts the tour on return from another screen.
        super.onResume();
        setPanoramicMode(true);

        // Fixed 145 dp bottom area. The sheet height and the look-more margin use the same height.
        ViewGroup.LayoutParams params = landmark_bottom_view.getLayoutParams();
        params.height= Tools.dip2px(mActivity,145);
        landmark_bottom_view.setLayoutParams(params);
        if(mInfoBarItem!=null){
            // After the last item finishes, auto-advance leaves currShowPos equal to the size, and
            // clamping keeps the reload in range. Example: with 5 items, index 5 becomes 4.
            if(currShowPos>=mStreetScapeBeanList.size()){
                currShowPos=mStreetScapeBeanList.size()-1;
            }
            loadItemData(mStreetScapeBeanList.get(currShowPos));
        }

    }

    @Override
    protected void onPause() {
        // pauseRotation clears the zorroHandler queue, so it has to run before setPanoramicMode,
        // whose post would otherwise be dropped.
        super.onPause();
        pauseRotation(true);
        setPanoramicMode(false);
    }

    /**
     * Reads the start index ("showPos", default 0) and the item list. Nothing loads when the list
     * is missing or empty, and the index is not range-checked here.
     */
    private void getIntentData() {
        Intent intent=getIntent();
        currShowPos = intent.getIntExtra("showPos",0);
        mStreetScapeBeanList = (ArrayList<StreetScapeBean>) intent.getSerializableExtra("streetScapeBeans");
        if(mStreetScapeBeanList !=null&& mStreetScapeBeanList.size()>0){
            initRecyclerAdapter(mStreetScapeBeanList,currShowPos);
            loadItemData(mStreetScapeBeanList.get(currShowPos));
        }
    }
    /**
     * A tap sets isClicked, moves currShowPos to the tapped index and loads that item.
     */
    private void initRecyclerAdapter(ArrayList<StreetScapeBean> data,int showPos) {

        mStreetScape720Adapter=new StreetScape720Adapter(mActivity,data);
        visitRecyclerview.setAdapter(mStreetScape720Adapter);
        mStreetScape720Adapter.setCurrSelectPos(showPos);
        mStreetScape720Adapter.setOnRecyclerViewItemClickListener(new StreetScape720Adapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int pos, StreetScapeBean mStreetScapeBean) {
                isClicked = true;
                currShowPos = pos;
                loadItemData(mStreetScapeBean);
            }
        });
    }

    /**
     * Uses the last path segment of the item URL as the cache file name; for example, a URL ending
     * in /tour/pano7.jpg maps to pano7.jpg under streetScapePath. Both branches end by posting the
     * native image switch and the detail request to the front of zorroHandler. The pause at the
     * start has already cleared that queue by then.
     */
    private void loadItemData(final StreetScapeBean streetScapeBean) {
        pauseRotation(true);
        final String url = streetScapeBean.getUrl();
        final String name = url.substring(url.lastIndexOf("/") + 1);
        // A file under the final name appears only after a complete download, because downloads
        // are written under a temporary name and renamed afterwards.
        if (new File(streetScapePath + name).exists()) {
            // The progress dialog stays up until the callback of getPoiDetailInfo dismisses it.
            DialogShowLogic.showDialog(mActivity,getString(com.login.R.string.sProcessing),false);
            CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.SetPanoramicMode(true);
                    CTopWnd.SetPanoramicImageFullPath(streetScapePath + name);
                    MapLogic.refreshMap();
                    getPoiDetailInfo(streetScapeBean);
                }
            });
        }else{
            DialogShowLogic.showDialog(mActivity,getString(com.login.R.string.sProcessing),false);
            final String tempName;
            // Downloads go to a .temp name so a partial file never matches the cache check.
            // Example: pano7.jpg downloads as pano7.temp. replace swaps every .jpg in the name,
            // and a name without .jpg downloads under its final name.
            if(-1!=name.lastIndexOf(".jpg")){
                tempName=name .replace(".jpg",".temp");
            }else{
                tempName=name;
            }
            // Creates the cache folder if it is absent and removes a leftover temp file from an
            // earlier attempt.
            new File(streetScapePath).mkdirs();
            final File tempFile=new File(streetScapePath+tempName);
            if(tempFile.exists()){
                tempFile.delete();
            }
            CommonSynoriaHttpUtils.downloadFile(url, url, new FileCallback(streetScapePath,tempName) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                    // Only a successful HTTP 200 renames the file and shows it. Any other response
                    // just closes the dialog and leaves the file under its temp name.
                    if(response.isSuccessful()){
                        if(response.code()==200){
                            tempFile.renameTo(new File(streetScapePath+name));
                            CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
                                @Override
                                public void run() {
                                    CTopWnd.SetPanoramicMode(true);
                                    CTopWnd.SetPanoramicImageFullPath(streetScapePath + name);
                                    MapLogic.refreshMap();
                                    getPoiDetailInfo(streetScapeBean);
                                }
                            });

                        }
                    }
                    // Dismissed here for every response; when the image is shown, the detail
                    // request dismisses it again as it finishes.
                    DialogShowLogic.dimissDialog();
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<File> response) {
                    super.onError(response);
                    DialogShowLogic.dimissDialog();
                    response.code();
                }
            });
       }
    }
    private void setHeliLookMoreBottoMargin() {
        // Bottom margin = 145 dp in pixels minus half of heli_look_more_height. Example: at
        // density 2 with a 60 px dimension, 290 - 30 = 260 px.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_heli_look_more.getLayoutParams();
        int height = (int) mActivity.getResources().getDimension(com.login.R.dimen.heli_look_more_height)/2;
        layoutParams.bottomMargin = Tools.dip2px(mActivity,145)-height;
        rl_heli_look_more.setLayoutParams(layoutParams);
    }

    private void getPoiDetailInfo(StreetScapeBean streetScapeBean) {
        // Requests the detail by the item's getIdZh in the request language. A result with a
        // detail object becomes a one-item landmark InfoBarItem, which is shown in the sheet and
        // starts the turn with its summary. An empty result or a failure only closes the dialog,
        // so no turn starts.
        OnlineMapLogic.guidDetailByPOIIdForHpoi(Tools.getRequestLanguage(), streetScapeBean.getIdZh(), new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object res,boolean isCache) {
                Debuglog.i("ksdljls", "res"+res);
                BasePoiSearcBean poiSearcBean= (BasePoiSearcBean) res;
                if(poiSearcBean.getObj()!=null){
                    POIDetailInfoBean poiDetailInfoBean = PoiUtils.initPoiDetailBean((GuidObjBean) poiSearcBean.getObj());
                    if(poiDetailInfoBean !=null){
                        mInfoBarItem = PoiUtils.changePoiDetailbean2Infobar(poiDetailInfoBean, null);
                        // These flags mark the item for the detail view as a rotating landmark.
                        mInfoBarItem.isLandmarkRotation=true;
                        mInfoBarItem.isLandMark=true;
                        mInfoBartList = new ArrayList<>();
                        mInfoBartList.add(mInfoBarItem);
                        showDetailView(mInfoBartList, mInfoBarItem);
                        landmark_bottom_view.setVisibility(View.VISIBLE);
                        iv_audio.setVisibility(View.VISIBLE);
                        startRotation(poiDetailInfoBean.m_strSummary);
                    }
                }
                DialogShowLogic.dimissDialog();
            }
            @Override
            public void onFailure(Exception e, String error) {
                Debuglog.i("ksdljls", "res"+error);
                DialogShowLogic.dimissDialog();
            }
        });
    }

    public void startRotation(String summary) {
        // Resets all three rotation flags and restores the audio button from the saved TTS
        // setting, which pauseRotation may have cleared. It then speaks the summary.
        isClicked = false;
        isPauseRotation = false;
        isAutoRotation = true;
        iv_audio.setSelected(SettingUtil.getInstance().getTourTTsState());
        playTTS(summary);
        // postAtTime takes an uptimeMillis value, and 100 ms after boot has always passed, so the
        // runnable runs as soon as zorroHandler reaches it.
        CommonApplication.zorroHandler.postAtTime(rotationRunnable,100);

    }
    private void showDetailView(final List<InfoBarItem> mInfoBartList, final InfoBarItem infoItem) {
        // Sizes and scrolls the sheet by POI type in portrait only; landscape goes straight to
        // showing the sheet and the map-mode button. In every portrait branch the map-mode button
        // sits 40 dp below the sheet's default height, for example 145 - 40 = 105 dp, or 115 - 40
        // = 75 dp for type 904.
        if(null!=info_detail_view &&null!=mInfoBartList){
            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) info_detail_view.getLayoutParams();
            int orientation = getResources().getConfiguration().orientation;
            if(orientation==Configuration.ORIENTATION_PORTRAIT){
                info_detail_view.setIsSupportAssignHeight(false);
                // Type 904 gets a 115 dp default height and opens at the mid height.
                if (infoItem.m_OrigPoitype == 904){
                    info_detail_view.setDefaultShowHeight(115);
                    info_detail_view.showDetail(mInfoBartList, infoItem,  detailClickback, true,true,trafficType);
                    layoutParams.height= Tools.dip2px(mActivity,Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
                    info_detail_view.setLayoutParams(layoutParams);
                    info_detail_view.scrollToMid(Tools.dp2Px(mActivity, Constant.POI_DEFAULT_SHOW_HEIGHT_MID));
                    setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(),info_detail_view.getDefaultShowHeight()-40));
                }else{
                    info_detail_view.setDefaultShowHeight(145);
                    // These five types allow an assigned height with a mid stop. The second height
                    // assignment wins, so the layout gets 145 dp.
                    if(infoItem.m_OrigPoitype == 171||infoItem.m_OrigPoitype == 174 ||infoItem.m_OrigPoitype == 173 ||infoItem.m_OrigPoitype == 183 || infoItem.m_OrigPoitype == 903) {
                        info_detail_view.setIsSupportAssignHeight(true);
                        info_detail_view.setMidHeight(Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
                        info_detail_view.showDetail(mInfoBartList, infoItem, detailClickback, false,true,trafficType);
                        layoutParams.height= Tools.dip2px(mActivity,Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
                        layoutParams.height= Tools.dip2px(mActivity,145);
                        info_detail_view.setLayoutParams(layoutParams);
                        info_detail_view.scrollToBottom();
                        setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(),info_detail_view.getDefaultShowHeight()-40));
                    }else if(Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType)){
                        // Recommended POIs pass the recommend height to setMidHeight, while the
                        // layout again ends at 145 dp.
                        info_detail_view.setIsSupportAssignHeight(true);
                        info_detail_view.setDefaultShowHeight(145);
                        info_detail_view.setMidHeight(Constant.RECOMMEND_POI_DEFAULT_SHOW_HEIGHT_BOTTOM);
                        layoutParams.height= Tools.dip2px(mActivity,Constant.RECOMMEND_POI_DEFAULT_SHOW_HEIGHT_BOTTOM);
                        layoutParams.height= Tools.dip2px(mActivity,145);
                        info_detail_view.setLayoutParams(layoutParams);
                        info_detail_view.showDetail(mInfoBartList, infoItem, detailClickback, false,true,trafficType);
                        info_detail_view.scrollToBottom();
                        setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(),145-topModeDescHeight));
                    }else{
                        // Any other type sits collapsed at the bottom at 145 dp.
                        layoutParams.height = Tools.dip2px(mActivity,145);
                        info_detail_view.setLayoutParams(layoutParams);
                        info_detail_view.showDetail(mInfoBartList, infoItem, detailClickback, false, true, trafficType);
                        info_detail_view.scrollToBottom();
                        setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(),info_detail_view.getDefaultShowHeight()-40));
                    }
                }
                // The look-more button shows only while the strip is visible.
                if(visitRecyclerview.getVisibility()==View.VISIBLE){
                    rl_heli_look_more.setVisibility(View.VISIBLE);
                }else{
                    rl_heli_look_more.setVisibility(View.GONE);
                }

            }
            ll_top_map_mode_img.setVisibility(View.VISIBLE);
            info_detail_view.setVisibility(View.VISIBLE);
             // Finds the item's index in the list by POI id. With the one-item list built in
             // getPoiDetailInfo the index is 0, so the map flag is placed.
             int tol = 0;
             for (int i = 0; i < mInfoBartList.size(); i++) {
                 if(mInfoBartList.get(i).m_nPoiId==infoItem.m_nPoiId){
                     tol = i;
                     break;
                 }
             }
             if(tol==0||mInfoBartList.size()<=1){
                 // Posted to zorroHandler because setPostion calls into the native map.
                 CommonApplication.zorroHandler.post(new Runnable() {
                     @Override
                     public void run() {
                         setPostion(infoItem, (float) infoItem.m_fx, (float) infoItem.m_fy);
                     }
                 });
             }
             info_detail_view.showBottom();
        }
    }


    /**
     * Of these callbacks only onClick and poiDetailInfoBeanFinish act; the others are empty.
     */
    private DetailViewCallBack detailClickback = new DetailViewCallBack() {

        @Override
        public void updataItem(int position, boolean isMvCurrentItemTopWhenClose) {

        }

        @Override
        public void getInfoBarItem(InfoBarItem infoItem) {

        }

        @Override
        public void onPageSelected(int currentIndex, Object currentObject) {

        }

        @Override
        public void getChildView(final PoiDetailInfoItemView childview) {
        }

        @Override
        public void onClick(int viewId, Object objs) {
            InfoBarItem infoItem = (InfoBarItem) objs;
            // The route and taxi buttons stop the tour, leave panoramic mode and open route
            // planning for the tapped item.
            if(viewId==R.id.detail_iconbutton||viewId==R.id.taxi_icon_btn){
                pauseRotation(true);
                setPanoramicMode(false);
                MapLogic.getInstance().jumpToMapPathCalculation(mActivity, infoItem);
            }else if (viewId == R.id.poi_back_btn) {
                if (info_detail_view != null && info_detail_view.isShow()) {
                    info_detail_view.hideView();
                }
            } else if (viewId == R.id.nav_layout) {
                // The tour stops and panoramic mode is switched off before the navigation work is
                // queued. The dialog stays up until that queued work finishes.
                pauseRotation(true);
                setPanoramicMode(false);
                DialogShowLogic.showDialog(mActivity,getString(com.login.R.string.sReCalcOnlinePath),false);
                //路径航点已满则给出提示不让继续导航
                if (mInfoBarItem!=null){
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WayPointInfo[] wayPointInfos = com.synoria.CTopWnd.GetWayPointList();
                            // Six waypoints count as full: the dialog closes and a toast appears
                            // on the UI thread, and no route starts.
                            if (wayPointInfos!=null&&wayPointInfos.length == 6){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogShowLogic.dimissDialog();
                                        Toast.makeText(mActivity, com.login.R.string.sAllWayPointFull, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else {
                                // Clears the searched POI, places the destination flag and
                                // resolves the native POI id from the item's stored coordinates
                                // and name before the path calculation.
                                CTopWnd.SetSearchedPoiId(-1);
                                CTopWnd.SetPoiShowType(-1);
                                MapLogic.setFlagPositionNoRefresh(false,8,  (float) mInfoBarItem.m_fx, (float) mInfoBarItem.m_fy);
                                CTopWnd.CopyFromNavigationPath();
                                CTopWnd.SetCenterRatio(0.5f,0.5f);
                                int poi_data_type = com.synoria.CTopWnd.GetNextPtType();

                                StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
                                staticPOIInfo.m_nStaticLat = (int) mInfoBarItem.m_nStaticLat;
                                staticPOIInfo.m_nStaticLng = (int) mInfoBarItem.m_nStaticLng;
                                staticPOIInfo.m_sStaticName = mInfoBarItem.m_sStaticName;
                                int pid = com.synoria.CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
                                MapLogic.getInstance().SetPathCalPoint(mInfoBarItem, pid, poi_data_type);
                                boolean bRet = com.synoria.CTopWnd.startRoutePlanPathCalculation();
                                com.synoria.CTopWnd.OnNaviSimu(true, false);
                                MapLogic.refreshMap();
                                DialogShowLogic.dimissDialog();
                                // Navigation opens and this activity finishes only if the
                                // calculation started; otherwise a failure toast shows and the
                                // user stays here.
                                if(bRet){
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(mActivity, NavigationActivity.class);
                                            intent.putExtra("transport", SettingUtil.getInstance().getTransSpecies());
                                            intent.putExtra("key", false);
                                            mActivity.startActivity(intent);
                                            finish();
                                        }
                                    });

                                }else {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Tools.showToast(com.login.R.string.sReCalcOnlinePathFail);
                                        }
                                    });

                                }
                                OnlineMapJniMethods.IsOnlineCalcPath();
                            }
                        }
                    });

                }
            }
        }

        @Override
        public void routeItemDel(boolean bNeedReCalcPath) {

        }

        public void poiDetailInfoBeanFinish(POIDetailInfoBean poiDetailInfoBean) {
            // Speaks the summary of a finished detail bean through the same gated playTTS.
            playTTS(poiDetailInfoBean.m_strSummary);
            Debuglog.i("dsjflskj","summary="+poiDetailInfoBean.m_strSummary);
        }
    };

    /**
     * Keeps the map-mode and look-more buttons in step with the sheet. They hide while the full
     * detail is open and come back on close, unless the item is a traffic sign or a route book is
     * showing.
     */
    private PoiDetailInfoView.DetailSizeChangeListener detailSizeChangeListener = new PoiDetailInfoView.DetailSizeChangeListener() {


        @Override
        public void onOpen() {
        }

        @Override
        public void onClose() {

        }

        @Override
        public void onAssignHeight() {

        }


        @Override
        public void onDetailOpen(InfoBarItem infoItem) {
            ll_top_map_mode_img.setVisibility(View.GONE);
            rl_heli_look_more.setVisibility(View.GONE);
        }

        @Override
        public void onDetailClose(InfoBarItem infoItem) {
            if((null!=infoItem&&Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype))||(info_detail_view!=null&&info_detail_view.isRouteBookShow())){
                if(ll_top_map_mode_img.getVisibility()==View.VISIBLE){
                    ll_top_map_mode_img.setVisibility(View.GONE);
                    rl_heli_look_more.setVisibility(View.GONE);
                }
            }else if(info_detail_view!=null&&info_detail_view.getVisibility()==View.VISIBLE){
                ll_top_map_mode_img.setVisibility(View.VISIBLE);
                // 105 dp is the collapsed 145 dp sheet less the 40 dp mode description.
                setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(),105));
                rl_heli_look_more.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void isShowTopMapModBtn(boolean isShow,int poiType) {
            // Hides both buttons when asked. They are shown only for type 145; for other types the
            // buttons are left as they are.
            if(!isShow){
                if(ll_top_map_mode_img.getVisibility()==View.VISIBLE){
                    ll_top_map_mode_img.setVisibility(View.GONE);
                    rl_heli_look_more.setVisibility(View.GONE);
                }
            }else if(poiType==145){
                setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(),105));
                ll_top_map_mode_img.setVisibility(View.VISIBLE);
                rl_heli_look_more.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void isShowHoverBtn(boolean isShow, InfoBarItem infoItem) {

        }

        @Override
        public void onDefaultHeightChange(int height) {

        }
    };

    public void setPostion(InfoBarItem infoItem, float x, float y) {
        // Traffic-sign POIs only switch the native position style. Others get a flag at (x, y),
        // typed by GetNextPtType.
        if(Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)){
            CTopWnd.SetPosStyle(1);
        }else{
            MapLogic.setFlagPosition(true, com.synoria.CTopWnd.GetNextPtType(), x, y,mActivity,infoItem);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                // The on-screen back button runs the same steps as the hardware back key in
                // onKeyDown.
                CTopWnd.OnClick(0,0);
                GestureUtil.removeFromHandle();
                pauseRotation(true);
                setPanoramicMode(false);
                finish();
                break;
            case R.id.iv_audio:
                stopStartAudio();
                break;
            case R.id.chat_img:
                BaseContactUtil.getInstance().jump2Chat(mActivity);
                break;
            case R.id.top_map_mode_img:
                MapLogic.getInstance().jumpToMapPathCalculation(mActivity, mInfoBarItem);
                break;
            case R.id.rl_heli_look_more:
                // The full list goes to DataHelper under this class's simple name before the
                // travel-book screen opens, instead of being sent as an extra.
                DataHelper.getInstance().saveData(StreetScape720Activity.class.getSimpleName(),mStreetScapeBeanList);
                Intent intent=new Intent(mActivity,TravelBookListActivity.class);
                intent.putExtra("cityId",1000);
                intent.putExtra("isFromMapHeli",true);
                intent.putExtra("streetScapeNeedGetData",true);
                // The result comes back through onActivityResult under HELICOPTER_MODE.
                startActivityForResult(intent,HELICOPTER_MODE);
                break;
        }
    }
    /**
     * Request code for the travel-book screen.
     */
    private final int HELICOPTER_MODE=404;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only moves the selection to the returned "visitBeanPos", or keeps the current index if
        // it is absent. onResume, which Android calls after this, reloads the item, but only if a
        // detail had already loaded.
        if(requestCode==HELICOPTER_MODE){
            if(data!=null){
                currShowPos=data.getIntExtra("visitBeanPos",currShowPos);
                mStreetScape720Adapter.setCurrSelectPos(currShowPos);
            }
        }
    }

    private void stopStartAudio() {
        // Toggles speech and saves the choice. Turning it on speaks the item's m_sContent, which
        // playTTS skips while rotation is paused.
        if(iv_audio.isSelected()){
            iv_audio.setSelected(false);
            SynoriaApplication.m_topWnd.JavaStopTTS();
            SettingUtil.getInstance().saveTourTTsState(false);
        }else{
            iv_audio.setSelected(true);
            SettingUtil.getInstance().saveTourTTsState(true);
            playTTS(mInfoBarItem.m_sContent);
        }
    }

    private void playTTS(final String content) {
        // Empty or null text is ignored. The delayed check reads the pause flag and the button
        // when it runs, so a pause within those 100 ms silences it.
        if(!TextUtils.isEmpty(content)){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isPauseRotation&&iv_audio.isSelected()){
                        SynoriaApplication.m_topWnd.JavaSpeak(content
                                , 0);
                    }

                }
            },100);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    @Override
    public ViewGroup getMapContainer() {
        // Looks up the map container once and caches it.
        if (map_container == null) {
            map_container = (FrameLayout) findViewById(R.id.map_container);
        }
        return map_container;
    }

    @Override
    public GestureCallBack getMapGestureCallback() {
        return null;
    }

    @Override
    protected void mapGestureCallBack(int action, int gestureMode, MotionEvent event) {
        super.mapGestureCallBack(action, gestureMode, event);
        Debuglog.i("mapgesture","mapGestureCallBack action="+action+",mode="+gestureMode+",event="+event.getAction());
        // Any map gesture pauses the turn but keeps speech going. The check skips this once the
        // activity is finishing or destroyed.
        if(mActivity!=null&&!mActivity.isFinishing()&&!mActivity.isDestroyed()){
            pauseRotation(false);
        }
    }

    @Override
    protected void mapGestureEnd(int action) {
        super.mapGestureEnd(action);
        // When a gesture ends, the turn restarts from the current yaw with tripSummary as the
        // spoken text, as long as a detail has loaded. It also clears isClicked, so auto-advance
        // resumes.
        if(mStreetScapeBeanList !=null&&mInfoBarItem!=null){
            startRotation(mInfoBarItem.tripSummary);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the same steps as the on-screen back button and consumes the event;
        // other keys go to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                CTopWnd.OnClick(0,0);
                GestureUtil.removeFromHandle();
                pauseRotation(true);
                setPanoramicMode(false);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }




    private void registerReceiver() {
        // getUnreadMsg is called only from this listener, so the badge updates only when one of
        // these two broadcasts arrives.
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("db.chat.action.unread.msg");
        filter.addAction("db.notification.action.change");
        registerReceiver(dbChangeReceiver, filter);
    }

    private void unregisterReceiver() {
        // Unregisters only if registration happened.
        if (dbChangeReceiver != null) {
            unregisterReceiver(dbChangeReceiver);
            dbChangeListener = null;
        }
    }

    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {

        @Override
        public void onChange(Context context, Intent intent) {
            getUnreadMsg();
        }

    };

    private void getUnreadMsg() {
        // Counts unread chat messages, new friend invites and unread notifications off the main
        // thread, then shows their sum on the badge.
        AsyncTask<String, Void, Map<String, Long>> task = new AsyncTask<String, Void,
                Map<String, Long>>() {

            @Override
            protected Map<String, Long> doInBackground(String... params) {
                Map<String, Long> resultMap = new HashMap<String, Long>();
                long allCount = 0;
                long imCount = ImDb.getAllUnreadMsgCount();
                long friendReqCount = ImDb.getNewInvitedCount();
                long notificationCount = NotificationOperDb.getInstance().getAllUnreadNotificationCount();
                allCount = imCount + friendReqCount + notificationCount;
                resultMap.put("notifi_chat", allCount);
                return resultMap;
            }

            @Override
            protected void onPostExecute(Map<String,Long> result) {
                super.onPostExecute(result);
                // Example: 5 + 2 + 0 = 7 shows 7, a sum of 1200 shows 999+, and 0 hides the badge
                // and clears its text. The padding values are raw pixels.
                long count = result.get("notifi_chat");
                if (count > 0) {
                    chat_unread_msg_view.setVisibility(View.VISIBLE);
                    chat_unread_msg_view.setPadding(13, 4, 13, 4);
                    if (count >= 999) {
                        chat_unread_msg_view.setText("999+");
                    } else {
                        chat_unread_msg_view.setText(""
                                + count);
                    }
                } else {
                    chat_unread_msg_view.setText("");
                    chat_unread_msg_view.setVisibility(View.GONE);
                }
            }

        };
        task.execute();
    }


    /**
     * The status bar turns dark while the sheet is open and goes back to transparent when it
     * closes.
     */
    private UpAndDownListener detailOpenCloseListener = new UpAndDownListener() {
        @Override
        public void onOpen() {
            Tools.setStatusBarStyle(mActivity,Color.BLACK,false);

        }

        @Override
        public void onClose() {
            Tools.setStatusBarStyle(mActivity,Color.TRANSPARENT,true);

        }

        @Override
        public void onAssignHeight(int height) {

        }
    };


    private void setTopModeIconBottomDis(int marginDis) {
        // The margin is in pixels. The layout params are read once and reused.
        if (topMapParams==null)topMapParams= (RelativeLayout.LayoutParams) ll_top_map_mode_img.getLayoutParams();
        topMapParams.bottomMargin=marginDis;
        ll_top_map_mode_img.setLayoutParams(topMapParams);
    }
    public void pauseRotation(boolean isStopTTS) {
        // Clears the whole zorroHandler queue, which drops a pending rotationRunnable and any
        // other queued native work. Callers that post work afterwards must call this first.
        CommonApplication.zorroHandler.removeCallbacksAndMessages(null);
        if(isStopTTS){
            // With isStopTTS, this also deselects the audio button, which playTTS checks before
            // speaking. Speech stays off until the button is selected again or startRotation
            // restores it from the saved TTS setting. The saved TTS setting is not touched.
            iv_audio.setSelected(false);
            SynoriaApplication.m_topWnd.JavaStopTTS();
        }
        if (valueAnimator!=null){
            // The local copy makes the queued cancel act on this animator, even if
            // rotationRunnable has replaced the field before the cancel runs.
            final ValueAnimator animator=valueAnimator;
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    animator.cancel();
                    animator.removeAllUpdateListeners();
                }
            });
        }
        // Frames stop themselves on this flag. With isAutoRotation cleared, a finished turn no
        // longer advances.
        isPauseRotation = true;
        isAutoRotation = false;
    }
    @Override
    public boolean isExistDemView() {
        return false;
    }

    @Override
    public boolean isScale() {
        return false;
    }

}
