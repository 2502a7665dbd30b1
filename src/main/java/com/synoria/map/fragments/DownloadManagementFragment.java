/*
 * Shows the user's map packages in three sections (downloading, waiting for update, downloaded),
 * with bulk-action buttons above the list and a footer row for purchase, the Wi-Fi auto-download
 * switch and storage space. onCreateView builds the section headers, runs initView, then runs
 * initBottomView, which sets the button states and calls initListView. initListView queries the
 * download manager, turns the results into Country entries, flattens them with their headers into
 * allData and installs a new adapter. onResume and the bulk-action clicks repeat that same
 * initBottomView pass, so the screen is always rebuilt from the manager's current state rather
 * than patched in place.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.beans.CityItemInfo;
import com.common.beans.Country;
import com.common.beans.DownloadInfo;
import com.common.beans.Group;
import com.common.beans.NewMapDownBean;
import com.synoria.map.adapters.ClickCallBack;
import com.common.download.UnZipMapPackageRunnable;
import com.common.download.newdownload.DownMapManger;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.synoria.map.MapActivity;
import com.synoria.map.MapPurchaseActivity;
import com.synoria.map.MyRecyclerView.HeaderRecyclerView;
import com.synoria.map.StorageManager;
import com.synoria.map.Utils;
import com.synoria.map.adapters.MapDownloadNewAdapter;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapPurchaseLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One onClick switch serves the three header buttons and the footer's purchase row, auto-download
 * row and switch image, since the fragment registers itself as their listener.
 */
public class DownloadManagementFragment extends Fragment implements View.OnClickListener {
    private TextView textviewAllUpdate,textviewAllDown,textviewAllpaused;
    View view;
    private HeaderRecyclerView recyclerView;
    /**
     * Each of the three section lists is cleared and refilled on every initListView pass; downList
     * may also be replaced by a new list when the base package is present.
     */
    private List<Country> downingList = new ArrayList<>();
    private List<Country> updateList = new ArrayList<>();
    private List<Country> downList = new ArrayList<>();
    private MapDownloadNewAdapter myAdapter;
    /**
     * Header objects created once in onCreateView; initListView inserts each one into allData only
     * in front of a non-empty section.
     */
    private Group groupDowning,groupUpdate,groupDown;
    private LinearLayout ll_buy,ll_auto;
    private Activity mActivity;
    private TextView tv_networkStatus;
    private int selectPos =-1;
    private long innerSpaceSize =0;
    String totalSize;
    String spaceMb;
    private String[] paths;
    private  TextView innerSizeText;
    /**
     * Becomes true inside initView; until then initListView only updates the update button and
     * returns before touching the lists or the adapter.
     */
    private boolean isViewCreated=false;
    private ImageView wifiAutoSwitchImg;
    private TextView textviewNoMap;
    String baseMapString="";
    /**
     * Flat mixed list of Group headers and Country rows that the adapter renders in order.
     */
    private List<Object> allData = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_download_management, container, false);
        mActivity = getActivity();
        // The headers are created before initView and initBottomView so the first list build can
        // already insert them.
        groupDowning = new Group(getString(com.login.R.string.sDownloading));
        groupUpdate = new Group(getString(com.login.R.string.sToUpdate));
        groupDown = new Group(getString(com.login.R.string.sDownloadedTitle));
        // initView must come first: initBottomView dereferences the buttons, and initListView
        // needs the recycler view, the footer views and isViewCreated.
        initView(view);
        initBottomView();

        baseMapString = getString(com.login.R.string.sBasePackage);

        return view;
    }


    /**
     * Resets all three bulk buttons to gray and disabled, enables each one the manager state
     * allows, then rebuilds the list through initListView.
     */
    private void initBottomView(){
        // Returns early only when all three buttons are null, as happens before initView has run.
        if(textviewAllDown==null&&textviewAllUpdate==null&&textviewAllpaused==null){
            return;
        }

        textviewAllDown.setBackgroundResource(com.login.R.drawable.bg_round_corner_gray_btn_normal);
        textviewAllUpdate.setBackgroundResource(com.login.R.drawable.bg_round_corner_gray_btn_normal);
        textviewAllpaused.setBackgroundResource(com.login.R.drawable.bg_round_corner_gray_btn_normal);

        textviewAllDown.setEnabled(false);
        textviewAllpaused.setEnabled(false);
        textviewAllUpdate.setEnabled(false);
        // "Download all" is enabled when findNotFinishMap returns at least one entry.
        List<NewMapDownBean> totalDowning  = DownMapManger.getInstance().findNotFinishMap();
        if (totalDowning!=null&&totalDowning.size()>0) {
            textviewAllDown.setBackgroundResource(com.login.R.drawable.selector_bg_round_corner_dark_blue_btn);
            textviewAllDown.setEnabled(true);

        }
        // "Pause all" is enabled whenever findAllMap returns any entry at all.
        List<NewMapDownBean> paused = DownMapManger.getInstance().findAllMap();
        if (paused!=null&&paused.size()>0){
            textviewAllpaused.setBackgroundResource(com.login.R.drawable.selector_bg_round_corner_dark_blue_btn);
            textviewAllpaused.setEnabled(true);

        }

        initListView();

    }


    /**
     * Sets the update button first, then, once the view exists, rebuilds the three sections,
     * merges them into allData, installs a new adapter, toggles the empty-state text and refreshes
     * the storage figures.
     */
    private void initListView(){
        List<Integer> updatedMapIdList = NewMapDownLoadUtils.getUpdateMapId();
        List<NewMapDownBean> updateDownings = DownMapManger.getInstance().findAllUpdateMapDowning();
        List<NewMapDownBean> updatePause = DownMapManger.getInstance().findAllUpdateMapPause();
        boolean isUnziping = UnZipMapPackageRunnable.getIsUnziping();
        // While unzipping is in progress the update button depends only on paused update
        // downloads; otherwise it also compares pending update ids with update downloads already
        // running.
        if (isUnziping){
            if (updatePause!=null&&updatePause.size()>0){
                textviewAllUpdate.setBackgroundResource(com.login.R.drawable.selector_bg_round_corner_dark_blue_btn);
                textviewAllUpdate.setEnabled(true);
            }else {
                textviewAllUpdate.setEnabled(false);
            }

        }else {
            if (updatedMapIdList!=null&&updatedMapIdList.size()>0&&updateDownings!=null){
                boolean  updating = false;
                boolean  updatePaused = false;
                // Example: 3 maps need an update and 1 of them is already downloading, so 3 > 1
                // sets updating and the button is enabled; with all 3 downloading and none paused
                // it is disabled.
                if (updatedMapIdList.size() > updateDownings.size()) {
                    updating = true;
                }
                if (updatePause!=null&&updatePause.size()>0){
                    updatePaused = true;
                }
                if (updating||updatePaused){
                    textviewAllUpdate.setBackgroundResource(com.login.R.drawable.selector_bg_round_corner_dark_blue_btn);
                    textviewAllUpdate.setEnabled(true);
                }else {
                    textviewAllUpdate.setEnabled(false);
                }

            }

        }


        if(!isViewCreated)
            return;
        final int updateSize = updatedMapIdList.size();
        updateList.clear();
        if(updateSize>0){
        // getUpdateMapList replaces the list object; only the entries that survive the filter are
        // copied back into it.
        updateList = NewMapDownLoadUtils.getUpdateMapList();
            List<Country> chinaId = new ArrayList<>();
            //过滤掉中国地图
            for(Country c:updateList){
                // Each Country is identified by the city id of its first CityItemInfo, so every
                // entry here must carry a non-empty list.
                if(Tools.isChinaId(c.getCityItemInfoList().get(0).getCityId())){
                    continue;
                }
                chinaId.add(c);
            }
            updateList.clear();
            updateList.addAll(chinaId);
        }

        // Each running download becomes a Country with a single CityItemInfo. Id 9999 gets a bare
        // CityItemInfo holding only that id, id 0 is skipped, and any other id is looked up and
        // kept unless Tools.isChinaId matches it.
        List<NewMapDownBean> downingMapList = DownMapManger.getInstance().findAllDowning();
        downingList.clear();
        if(downingMapList!=null&&downingMapList.size()>0){
            int size = downingMapList.size();
            for (int i = 0; i < size; i++) {
                int mapId = downingMapList.get(i).getMapDownId();
               Country c = new Country();
                List<CityItemInfo> list = new ArrayList<>();
                if(mapId==9999){
                    CityItemInfo cityItemInfo = new CityItemInfo();
                    cityItemInfo.setCityId(9999);
                    list.add(cityItemInfo);
                    c.setCityItemInfoList(list);
                    downingList.add(c);
                }else if(mapId!=0){
                    list.add(NewMapDownLoadUtils.getCityItemById(mapId));
                    c.setCityItemInfoList(list);
                    if(!Tools.isChinaId(mapId)){
                        downingList.add(c);
                    }

                }

            }

        }


        // The downloaded section is built from getDiffrent of every downloaded map id and the ids
        // that need updating.
        List<Integer> allMapList = DownMapManger.getInstance().findAllDownMapInt();
        List<Integer>  downedMapList = null;
        boolean hasBaseMap =false;
        if (allMapList!=null){
            downedMapList = NewMapDownLoadUtils.getDiffrent(allMapList,updatedMapIdList);
        }
        downList.clear();
        if(downedMapList!=null&&downedMapList.size()>0){
            for (int i = 0; i < downedMapList.size(); i++) {
                // Id 9999 only sets hasBaseMap and adds no row here, and id 0 is skipped; the base
                // package row is added at the head after sorting.
                if(downedMapList.get(i)==9999){
                    hasBaseMap = true;
                } else if(downedMapList.get(i)==9999||downedMapList.get(i)==0){
                    continue;
                }else {
                    Country c = new Country();
                    List<CityItemInfo> list = new ArrayList<>();
                    list.add(NewMapDownLoadUtils.getCityItemById(downedMapList.get(i)));
                    c.setCityItemInfoList(list);
                    if(!Tools.isChinaId(downedMapList.get(i))){
                        downList.add(c);
                    }

                }

            }

        }
        // Sorting runs before the base package is inserted, so the comparator never looks up
        // download info for id 9999 and the base row stays first whatever its name.
        sortDownlaodMap();

        // the base package always goes first in the downloaded list
        if(hasBaseMap){
            // Builds a new list with the base package row followed by the sorted maps, then makes
            // it the new downList.
            List<Country> chinaId = new ArrayList<>();
            Country c  = new Country();
            List<CityItemInfo> cityItemInfoList = new ArrayList<>();
            CityItemInfo info = new CityItemInfo();
            info.setCityId(9999);
            cityItemInfoList. add(info);
            c.setCityItemInfoList(cityItemInfoList );
            c.setCountryName(baseMapString);
            chinaId.add(c);
            chinaId.addAll(downList);
            downList.clear();
            downList  = chinaId;
        }

        // The downloading flag tests the filtered downingList, so it matches whether a
        // downloading section is shown.
        boolean downingSize =    downingList!=null&&downingList.size()>0;
        boolean updteSize =      updateList!=null&&updateList.size()>0;
        boolean downSizeBoo =    downList!=null&&downList.size()>0;
        // Order is downloading, then update, then downloaded. Example: 2 downloading, 0 updates
        // and 3 downloaded give [groupDowning, c1, c2, groupDown, d1, d2, d3], 7 items with no
        // update header.
        allData.clear();
        if(downingList!=null&&downingList.size()>0){
            allData.add(groupDowning);
            for (Object obj:downingList) {
                allData.add(obj);
            }
        }
        if(updateList!=null&&updateList.size()>0){
            allData.add(groupUpdate);
            for (Object obj:updateList) {
                allData.add(obj);
            }
        }
        if(downList!=null&&downList.size()>0){
            allData.add(groupDown);
            for (Object obj:downList) {
                allData.add(obj);
            }
        }



        // A new adapter is built over allData on every rebuild, but only while the fragment is
        // attached to an activity.
        if(getActivity()!=null){
            myAdapter = new MapDownloadNewAdapter(getActivity(),allData);
            recyclerView.setAdapter(myAdapter);
        }


        // The "no map" text sits in the footer and is shown only when all three sections are
        // empty.
        if(!downingSize&&!updteSize&&!downSizeBoo){
            textviewNoMap.setVisibility(View.VISIBLE);
        }else {
            textviewNoMap.setVisibility(View.GONE);
        }

        setMemory();



    }
    /**
     * Shows available and total space for the first storage path as "available/total"; with no
     * paths known the text is left unchanged.
     */
    private void setMemory() {
        selectPos = SettingUtil.getInstance().getSelectPos();
        paths = StorageManager.paths;
        if(paths==null||paths.length==0)
            return;

        innerSpaceSize = Utils.getAvailableSpaceGb(paths[0]);
        // The byte total from getMemoryInfo and the available figure are both divided by 1024
        // before UnitConvert formats them.
        totalSize = UnitConvert.getFileSizeStr((int)(getMemoryInfo(new File(paths[0]))/1024L), true);
        spaceMb = UnitConvert.getFileSizeStr(innerSpaceSize /1024L, true);
        innerSizeText.setText(" " + spaceMb + "/" + totalSize);
    }


    /**
     * Sorts downloaded maps by display name: the country name from download info, or the city
     * title when the entry holds a single CityItemInfo. Every entry built in initListView holds
     * exactly one, so the title is used here.
     */
    private void sortDownlaodMap(){
        Collections.sort(downList, new Comparator<Country>() {

            @Override
            public int compare(Country lhs, Country rhs) {
                List<CityItemInfo> list1 = lhs.getCityItemInfoList();
                List<CityItemInfo> list2 = rhs.getCityItemInfoList();
                int id1 = list1.get(0).getCityId();
                int id2 = list2.get(0).getCityId();

                DownloadInfo infoById_1 = NewMapDownLoadUtils.getDownloadInfoById(id1);
                DownloadInfo infoById_2 = NewMapDownLoadUtils.getDownloadInfoById(id2);



                String country_1 = infoById_1.getCountryName();
                String country_2 = infoById_2.getCountryName();
                //城市有重名，需要区分
                if(list1.size()==1)
                {
                    country_1=infoById_1.getCityItemInfo().getTitle();
                }
                if(list2.size()==1)
                {
                    country_2=infoById_2.getCityItemInfo().getTitle();
                }
                // When the selected language maps to 4, both keys become lowercase pinyin so the
                // comparison follows romanized order; otherwise the raw strings are compared with
                // String.compareTo.
                if(Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()] == 4){
                    country_1 = Tools.getPinYin(country_1).toLowerCase();
                    country_2 = Tools.getPinYin(country_2).toLowerCase();
                }
                return country_1.compareTo(country_2);
            }
        });

    }

    /**
     * Total filesystem size in bytes, block count times block size; for example 1,000,000 blocks
     * of 4096 bytes give 4,096,000,000.
     */
    private long getMemoryInfo(File file) {
        long blocks = 0,blockSize;
        StatFs sf = null;
        sf = new StatFs(file.getPath());
        blockSize = sf.getBlockSize();
        blocks = sf.getBlockCount();
        return blocks*blockSize;
    }

    /**
     * Finds the header views, sets a vertical list layout, shows the network label and registers
     * the click handlers, then inflates the footer and attaches it below the list.
     */
    private void initView (View view){
        textviewAllUpdate = (TextView)view.findViewById(R.id.textview_all_update);
        textviewAllDown = (TextView)view.findViewById(R.id.textview_all_down);
        textviewAllpaused = (TextView)view.findViewById(R.id.textview_all_paused);
        tv_networkStatus = (TextView)view.findViewById(R.id.tv_networkStatus);
        recyclerView = (HeaderRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        setNetWorkStatusText();
        // Set before the footer is inflated, but initListView only runs later from initBottomView,
        // so the footer views it uses already exist by then.
        isViewCreated=true;
        textviewAllUpdate.setOnClickListener(this);
        textviewAllDown.setOnClickListener(this);
        textviewAllpaused.setOnClickListener(this);

        // The footer is inflated without a parent and added through addFooterView, so storage,
        // purchase, auto-download and empty-state views scroll with the end of the list.
        View layoutView = LayoutInflater.from(getActivity()).inflate(R.layout.ll_buy_auto_space, null, false);
        ll_buy = (LinearLayout) layoutView.findViewById(R.id.map_purchase_layout);
        ll_auto = (LinearLayout) layoutView.findViewById(R.id.map_wifi_auto_download_view);
        innerSizeText = (TextView) layoutView.findViewById(R.id.innner_storage_size);
        wifiAutoSwitchImg = (ImageView) layoutView.findViewById(R.id.map_wifi_auto_download_switch);
        textviewNoMap = (TextView) layoutView.findViewById(R.id.textview_no_map);
        // The switch image is set from the saved setting so it matches the stored value when the
        // screen opens.
        if(SettingUtil.getInstance().isWifiAutoState()){
            wifiAutoSwitchImg.setImageResource(com.login.R.drawable.assist_setting_switcher_on);
        }else
            wifiAutoSwitchImg.setImageResource(com.login.R.drawable.assist_setting_switcher_off);
        wifiAutoSwitchImg.setOnClickListener(this);
        ll_auto.setOnClickListener(this);
        ll_buy.setOnClickListener(this);
        recyclerView.addFooterView(layoutView);
    }


    /**
     * With isDownloaded true the whole screen is rebuilt, which also replaces the adapter;
     * notifyDataSetChanged then redraws whatever adapter is current.
     */
    public void refresh(boolean isDownloaded){
        if (isDownloaded){
            initBottomView();
        }
        if (myAdapter!=null){
            myAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Updates only the network label; the lists are not rebuilt.
     */
    public void netChanged() {
        setNetWorkStatusText();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {

        switch (v.getId()){


            // Bulk update runs inside the checkNetIsMobile callback and passes the current
            // updateList, which initListView has already filtered; the buttons and list are
            // rebuilt afterwards.
            case R.id.textview_all_update:
                NewMapDownLoadUtils.checkNetIsMobile(getContext(), new ClickCallBack() {
                    @Override
                    public void onCallBack(int cityId) {
                        NewMapDownLoadUtils.allUpdate(getActivity(),updateList,true);
                        initBottomView();
                    }
                });

                break;

            case R.id.textview_all_down:
                NewMapDownLoadUtils.checkNetIsMobile(getContext(), new ClickCallBack() {
                    @Override
                    public void onCallBack(int cityId) {
                        NewMapDownLoadUtils.allDown(getActivity(),true);
                        // After "download all" the screen is rebuilt only if an adapter has
                        // already been installed.
                        if (myAdapter!=null){
                            initBottomView();
                        }
                    }
                });

                break;

            case R.id.textview_all_paused:
                    // Pausing goes through no network check and rebuilds the screen right away.
                    NewMapDownLoadUtils.pauseAllTask(true);
                    initBottomView();


                break;
            case R.id.map_purchase_layout:
                // A loading dialog is shown before the purchase lookup. The result is handled
                // through runOnUiThread so dialogs, toasts and activity starts run on the main
                // thread.
                DialogShowLogic.showDialog(mActivity, getString(com.login.R.string.sLoading), true);
                MapPurchaseLogic.getInstance().jumpToPurchasePage(Constant.BUY_WORLD_MAP_PAGCKAGEID, new MapPurchaseLogic.CallBack() {
                    @Override
                    public void callback(int result) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the dialog is no longer showing when the result arrives, the
                                // result is ignored completely.
                                if (!DialogShowLogic.isDialogShowing()) return;
                                DialogShowLogic.dimissDialog();
                                // Result 0 opens the purchase screen; 3, 4 and 5 show their own
                                // messages; 6 clears via ActivityUtils and restarts MapActivity
                                // with mode 0 and the MAIN action; any other value shows the
                                // generic failure toast.
                                if (result == 0) {
                                    Intent in = new Intent();
                                    in.setClass(mActivity,  MapPurchaseActivity.class);
                                    startActivity(in);
                                } else if (result == 3) {
                                    Tools.showToast(com.login.R.string.sTryNavigation);
                                } else if (result == 4) {
                                    Tools.showToast(com.login.R.string.sAlertNetError);
                                } else if (result == 5) {
                                    Tools.showToast("Sorry, In-app purchase not supported on this device!");
                                } else if (result == 6) {
                                    ActivityUtils.clearDownloadAndMap();
                                    final Intent downloadIntent = new Intent(mActivity, MapActivity.class);
                                    downloadIntent.putExtra("mode", 0);
                                    downloadIntent.setAction("android.intent.action.MAIN");
                                    mActivity.startActivity(downloadIntent);
                                }else {
                                    Tools.showToast(com.login.R.string.sGetBuyInfoFail);
                                }
                            }
                        });
                    }
                });
                break;





            // The row and the switch image both flip the same saved setting and redraw the image
            // to match the new value.
            case R.id.map_wifi_auto_download_view:
            case R.id.map_wifi_auto_download_switch:
                if(SettingUtil.getInstance().isWifiAutoState()){
                    SettingUtil.getInstance().saveWifiAutoState(false);
                    wifiAutoSwitchImg.setImageResource(com.login.R.drawable.assist_setting_switcher_off);

                }else {
                    SettingUtil.getInstance().saveWifiAutoState(true);
                    wifiAutoSwitchImg.setImageResource(com.login.R.drawable.assist_setting_switcher_on);

                }


                break;
        }



    }

    /**
     * Wi-Fi is checked before mobile data, so with both available the Wi-Fi text wins. The null
     * check covers calls from netChanged before initView has run.
     */
    private void setNetWorkStatusText() {
        if (tv_networkStatus != null){
            if (Utils.isWifiOk()){
                tv_networkStatus.setText(com.login.R.string.sDownloadWifi);
            }else if (Utils.isMobileOk()){
                tv_networkStatus.setText(com.login.R.string.sDownload4G);
            }else{
                tv_networkStatus.setText(com.login.R.string.sAlertNetError);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen rebuilds the sections from the manager's current state.
        refresh(true);
    }
}
