/*
 * Shows recommended places of type 15250 around the current map position, loaded from the online
 * recommendation search. onCreateView finds the views. initAddress and initData then each post a
 * task to CommonApplication.zorroHandler: the first reads the position and ids, and the second
 * starts the request. A Handler runs posts in the order they were made, so mPoint is set before
 * initData's task reads it. The search callback stores the page in mLoadList and sends a code to
 * mHandler, which updates the adapter and switches between progress bar, list and empty view.
 * Tapping an item opens the full POI view for it and its neighbouring results.
 */
package com.synoria.map.fragments.water;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * State is shared between the zorroHandler tasks, the search callbacks and mHandler through these
 * fields. The public no-argument constructor takes its column mode from the arguments bundle in
 * onAttach.
 */
@SuppressLint("ValidFragment")
public class WaterFallToDoListFragment extends Fragment {
    private Activity mActivity;
    private LatLngPoint mlatlngPoing;
    private TextView first_tooltip_tv;
    private TextView second_tooltip_tv;
    private RelativeLayout no_result_view;
    private MPoint mPoint;
    private ProgressBar progress_img;
    private RecyclerView friend_recycler;
    private WaterFallToDoListAdapter mRecommendAdapter;
    /**
     * Holds the most recent page converted by PoiUtils. It is written in the search callback and
     * read later when mHandler processes the message.
     */
    private List<Object> mLoadList;
    private int adminId;
    private int provinceId ;
    /**
     * Search radius passed to asyncSearchByRecommAround. It is reset to 0 in initData and set to
     * 100000 before each request.
     */
    private float range;
    /**
     * 1 selects a single-column LinearLayoutManager and 2 a two-column staggered grid. It is read
     * from the arguments in onAttach, with 1 as the default.
     */
    private int showColumn=1;

    /**
     * Offset of the next page requested. It is reset to 0 in initData and grows by the size of
     * each page received, so 0 marks a first page throughout the callbacks.
     */
    private int start = 0;
    private boolean hasOfflineMap = false;
    private int requestLanguage = Tools.getRequestLanguage();
    /**
     * Message codes for mHandler. The search callback picks one by whether the page is empty and
     * whether start is still 0.
     */
    private final int INIT_OFFLINE_DATA_LIST = 1;
    private final int INIT_ONLINE_DATA_LIST = 5;
    private final int NO_DATA = 2;
    private final int LOAD_MORE_DATA = 3;
    private final int NO_MORE_DATA = 4;
    private final int LOAD_MORE_ONLINE_DATA = 6;
    /**
     * This is the list handed to the adapter for a first page. It is cleared and refilled on every
     * INIT_ONLINE_DATA_LIST message.
     */
    private List<Object> lastList = new LinkedList<>();
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the fragment. Search callbacks send codes here so that view and adapter changes
     * happen on that thread.
     */
    private @SuppressLint("HandlerLeak") Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Drops any message that arrives once the activity is gone or closing, so a late
            // search reply does not touch the views of a dead screen.
            if(mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed())
            {
                return;
            }
            switch (msg.what) {
                case INIT_ONLINE_DATA_LIST: {
                    if (mActivity.isFinishing()) return;
                    // lastList is filled whenever the page holds at least 1 item. With 1 to 4,
                    // or 5 or more, every item is copied.
                    lastList.clear();
                    if (mLoadList != null) {
                        if (mLoadList.size() >= 5) {
                            lastList.clear();
                            for (int i = 0; i < mLoadList.size(); i++) {
                                lastList.add(mLoadList.get(i));
                            }
                        } else if (mLoadList.size() >= 1 && mLoadList.size() < 5) {
                            lastList.clear();
                            for (int i = 0; i < mLoadList.size(); i++) {
                                lastList.add(mLoadList.get(i));
                            }
                        }
                    }

                    // Replaces the adapter contents with the first page, shows the list in place
                    // of the progress bar and jumps back to the top.
                    mRecommendAdapter.setDatas(lastList);
                    showRecycleView();
                    friend_recycler.scrollToPosition(0);
                }
                break;
                // Later pages are appended to what the adapter already holds rather than replacing
                // it, and only the progress bar is hidden.
                case LOAD_MORE_ONLINE_DATA:
                    if (mActivity.isFinishing()) return;
                    mRecommendAdapter.addDatas(mLoadList);
                    mRecommendAdapter.notifyDataSetChanged();
                    loadComplete();
                    break;

                // Clears the adapter and shows the empty view. The map cleanup runs on the
                // zorroHandler thread, where this class makes its other CTopWnd calls.
                case NO_DATA: {
                    mRecommendAdapter.setDatas(null);
                    progress_img.setVisibility(View.GONE);
                    friend_recycler.setVisibility(View.GONE);
                    no_result_view.setVisibility(View.VISIBLE);
                    mRecommendAdapter.notifyDataSetChanged();
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MapLogic.cancelHighLight();
                            com.synoria.CTopWnd.ShowMultiNearbyPOIonMap(null);
                        }
                    });
                }
                break;

            }

        }


    };
    public WaterFallToDoListFragment() {}
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Arguments must be set before attach. The hosting activity supplies showColumn in a
        // bundle, and a missing key falls back to 1.
        showColumn = getArguments().getInt("showColumn",1);
    }

    /**
     * 1 switches to a vertical list and 2 to a two-column staggered grid, telling the adapter
     * which item layout to use. Any other value keeps the current layout manager. Setting the
     * adapter again after the manager change makes the recycler rebind its items.
     */
    public void setSwitchItem(int switchItem){
        if(switchItem==1){
            friend_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecommendAdapter.setItmeLayout(1);
        }else if(switchItem==2){
            friend_recycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            mRecommendAdapter.setItmeLayout(2);
        }
        friend_recycler.setAdapter(mRecommendAdapter);
        mRecommendAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume(){
        super.onResume();
        if(mRecommendAdapter!=null){
            mRecommendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The hosting activity calls this when this page is selected in the pager. It does nothing
     * before initAddress has created the adapter.
     */
    public void notifyAdapter(){
        if(mRecommendAdapter!=null){
            mRecommendAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_water_fall_to_do_list, container, false);
        // initView must run before initAddress, which attaches the layout manager and adapter to
        // friend_recycler.
        mActivity = getActivity();
        initView(view);
        initAddress();
        initData();
        return view;
    }


    /**
     * Reads the map position, its lat/lng form and the admin and province ids on the zorroHandler
     * thread. Only on the first call does it build the adapter with item type 15250 and its click
     * handler.
     */
    private void initAddress() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mPoint = com.synoria.CTopWnd.GetPosition();
                mlatlngPoing = MathLib.Mercat2LatLon(mPoint);
                adminId = JniMethods.GetAdminIdByMapCenter();
                provinceId = JniMethods.GetProvinceIdByMapCenter();
            }
        });
        if (mRecommendAdapter == null) {
            mRecommendAdapter = new WaterFallToDoListAdapter(mActivity,15250);
            mRecommendAdapter.setItmeLayout(showColumn);
            mRecommendAdapter.setOnItemclickListener(new WaterFallToDoListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View iv, int position, Object obj) {
                    // The pending jump bean is cleared first, so even a null item leaves it reset.
                    SynoriaApplication.jumpInfoBean = null;
                    if (obj == null)
                        return;
                    RecommendPOIBean poiBean = (RecommendPOIBean) obj;
                    // Builds the tapped item's info bar and sets its distance from mPoint, then
                    // records it in search history. It then converts the whole adapter list the
                    // same way so the detail view can move among the results around position.
                    InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(poiBean, null, "", false);
                    infoBarItem.m_strResultText = poiBean.m_strTitle + ", " + poiBean.m_strAddress;
                    //重新设置距离

                    infoBarItem.poiDistance=SearchLogic.getInstance().getDis(poiBean.m_fPtX, poiBean.m_fPtY,mPoint.x,mPoint.y);

                    SearchLogic.getInstance().saveHistoryItem(infoBarItem);
                    List<InfoBarItem> infoBarItemList = PoiLogic.getInstance().recommendPOI2InfoBarList(mRecommendAdapter.getDatas(), null, "", false);
                    for(int i=0;i<infoBarItemList.size();i++){
                        infoBarItemList.get(i).poiDistance=SearchLogic.getInstance().getDis((float) infoBarItemList.get(i).m_fx, (float) infoBarItemList.get(i).m_fy,mPoint.x,mPoint.y);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("InfoBarItem", infoBarItem);
                    bundle.putSerializable("InfoBarList", (Serializable) SearchLogic.getInstance().limitBeanMost200(infoBarItemList, position));
                    bundle.putInt("mode", 1);
                    bundle.putInt("poiHighLight", 2);
                    bundle.putInt("poitype",15250);
                    bundle.putInt("brandId",0);
                    // Opens the full POI view for the tapped item, together with the list trimmed
                    // by limitBeanMost200 around position.
                    SearchLogic.getInstance().clickItemShowFullPoiInfo(WaterFallToDoListFragment.this.getActivity(), SearchLogic.getInstance().limitBeanMost200(infoBarItemList, position), infoBarItem, 1, 0);

                }
            });

            // Chooses the initial layout manager from showColumn the same way setSwitchItem does
            // for values 1 and 2.
            if(showColumn==1){
                friend_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            }else if(showColumn==2){
                friend_recycler.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
            }
            friend_recycler.setAdapter(mRecommendAdapter);
        }

    }

    /**
     * Shows only the progress bar, hiding both the list and the empty view until a handler message
     * picks one of them.
     */
    public void showProgressBar() {
        progress_img.setVisibility(View.VISIBLE);
        no_result_view.setVisibility(View.GONE);
        friend_recycler.setVisibility(View.GONE);
    }

    /**
     * Resets paging to the first page. Then, on the zorroHandler thread, it moves the map position
     * to mPoint and records whether the travel map for the centre package is downloaded. It starts
     * the first request once the admin and province ids are settled.
     */
    private void initData() {
        showProgressBar();
        range = 0f;
        start = 0;
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {

                com.synoria.CTopWnd.SetPosition(mPoint.x, mPoint.y);
                int packageId = com.synoria.CTopWnd.GetMapCenterPackageId();
                hasOfflineMap = DownloadMapUtils.isTravelMapDownloaded(packageId);
                // With the PAN file, admin and province ids come from native code. Otherwise they
                // are looked up online from the same point. If that lookup fails, the ids already
                // read are kept and loading still proceeds.
                if (Tools.isPANfileExist()) {
                    adminId = JniMethods.GetAdminIdByMapCenter();
                    provinceId =JniMethods.GetProvinceIdByMapCenter();
                    loadAttractionOnlineDate("15250");
                } else {
                    Tools.getAdminId(mPoint.x, mPoint.y, new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object entity, boolean isOnlineData) {
                            // The ids are parsed from the map's string values only when "isSucess"
                            // is "true". In every case the first page is then requested.
                            Map<String, String> map = ( Map<String, String>)entity;
                            if(map.get("isSucess").equals("true")){
                                adminId = Integer.parseInt(map.get("adminId"));
                                provinceId = Integer.parseInt(map.get("provinceId"));
                            }
                            loadAttractionOnlineDate("15250");
                        }
                        @Override
                        public void onFailure(Exception e, String msg) {
                            loadAttractionOnlineDate("15250");
                        }
                    });
                }
            }
        });
    }

    /**
     * Three views come from com.login.R and the recycler from the app's own R. friend_recycler
     * must be found here before initAddress sets it up.
     */
    private void initView(View view) {
        first_tooltip_tv = view.findViewById(com.login.R.id.first_tooltip_tv);
        second_tooltip_tv = view.findViewById(com.login.R.id.second_tooltip_tv);
        no_result_view = view. findViewById(com.login.R.id.no_result_view);
        progress_img = view. findViewById(com.login.R.id.progress_img);
        friend_recycler = (RecyclerView) view.findViewById(R.id.friend_recycler);
    }



    /**
     * Asks for up to 20 items of the given type within range of mlatlngPoing, starting at offset
     * start. Being synchronized on the fragment, two calls cannot set requestLanguage and read
     * start at the same time.
     */
    private  synchronized void loadAttractionOnlineDate(String PoiType) {
        range = 100000f;
        // The language swap applies only to type "15250" when Tools.getRequestLanguage() is 4.
        // Every other call resets to Tools.getRequestLanguage(), so the swap does not persist.
        if (PoiType.equals("15250") && Tools.getRequestLanguage() == 4)
            requestLanguage = 8;
        else
            requestLanguage = Tools.getRequestLanguage();

        OnlineMapLogic.getInstance().asyncSearchByRecommAround(PoiType, mlatlngPoing.dlat, mlatlngPoing.dlng, range, start, 20, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object entity, boolean isOnlineData) {
                // Replies not flagged as online data send no message, so the progress bar stays
                // up.
                if (isOnlineData) {
                    if (entity instanceof BasePoiSearcBean && entity != null) {
                        BasePoiSearcBean poiSearcBean = (BasePoiSearcBean) entity;
                        if (poiSearcBean.getObj() != null && poiSearcBean.getObj() instanceof OnlineObjBean) {
                            OnlineObjBean obj = (OnlineObjBean) poiSearcBean.getObj();
                            List poilist = obj.getPoilist();
                            List guidelist = obj.getGuidelist();
                            // Merges the admin, poi and guide lists into recommend beans. The
                            // result stays in mLoadList for the handler to read when it processes
                            // the message.
                            mLoadList = (List<Object>) PoiUtils.getRecommendBeanByPoiGuideList(obj.getAdminlist(), poilist, guidelist, true);
                            if (mLoadList != null && mLoadList.size() > 0) {
                                // With start at 0, a non-empty page is shown fresh; otherwise it
                                // is appended. For example, a first page of 20 sends
                                // INIT_ONLINE_DATA_LIST and then moves start from 0 to 20.
                                if (start == 0)
                                    mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                else
                                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
                            } else {
                                if (start == 0)
                                    mHandler.sendEmptyMessage(NO_DATA);
                                else
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        } else {
                            if (start == 0)
                                mHandler.sendEmptyMessage(NO_DATA);
                            else
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                        // The offset advances only after the message is sent. The handler reads
                        // mLoadList, not start, so this order does not change what is shown.
                        start += mLoadList == null ? 0 : mLoadList.size();
                    } else {
                        // An entity that is not a BasePoiSearcBean is treated as an empty page.
                        if (start == 0)
                            mHandler.sendEmptyMessage(NO_DATA);
                        else
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                    }
                }
            }

            // A failure shows the empty result, as only first pages are asked for here.
            @Override
            public void onFailure(Exception e, String msg) {
                mHandler.sendEmptyMessage(NO_DATA);
            }
        });

    }

    /**
     * Shows the list and hides the progress bar and empty view, once a first page has arrived.
     */
    public void showRecycleView() {
        friend_recycler.setVisibility(View.VISIBLE);
        no_result_view.setVisibility(View.GONE);
        progress_img.setVisibility(View.GONE);
    }

    /**
     * Hides only the progress bar, leaving the list and the empty view as they are.
     */
    public void loadComplete() {
        progress_img.setVisibility(View.GONE);
    }

}
