/*
 * Shows one user's discovery feed in a vertical RecyclerView: places when style is 0, reviews when
 * style is 1, and for any other style two fixed rows with no loading. The style given at
 * construction decides which inner adapter is built and wrapped in an LRecyclerViewAdapter.
 * setUserId then puts a viewType 1 row in the list and calls loadData, which fetches up to count
 * items for the current page and adds detail to them. Places get detail from local POI lookups on
 * a background handler; reviews get it from a second request for online POI details. loadData
 * reports each outcome as a what code to mHandler, which rewrites the adapter's list;
 * recyclerView() drops the adapters.
 */
package com.synoria.views.PoiDetailViews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.map.adapters.BoobuzPlaceAdapter;
import com.synoria.map.adapters.BoobuzReviewAdapter;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.BoobuzParameter;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoobuzPlaceView extends LinearLayout{
    private Context context;
    private RecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;
    private BoobuzPlaceAdapter boobuzPlaceDataAdapter;
    private BoobuzReviewAdapter boobuzReviewDataAdapter;
    /**
     * Page number and page size are sent with both feed requests. count also decides the footer: a
     * page of 20 or more gets a viewType 5 row, a shorter page gets a viewType 2 row.
     */
    private int page = 1;
    private int count = 20;
    private View progView,noResultView,loadFailView,view;
    /**
     * 0 selects places and 1 selects reviews. initView, loadData and mHandler all read it, so it
     * must be set before initView runs; only the three-argument constructor does that, and the XML
     * constructors leave it at 0.
     */
    private int style;
    /**
     * The user whose feed is requested; 0 makes setUserId stop before loading.
     */
    private long userId;

    /**
     * Assigns style and userId before initView, because initView picks the adapter from style and
     * passes userId into it. callBack and mHandler are already initialized here, since instance
     * field initializers run right after super().
     */
    public BoobuzPlaceView( Context context,int style,long userId) {
        super(context);
        this.style=style;
        this.userId=userId;
        initView(context);
    }

    /**
     * Leaves style and userId at 0, so a place adapter is built for user 0 and nothing loads until
     * setUserId is called with a non-zero id.
     */
    public BoobuzPlaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BoobuzPlaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Stores the id and, when it is non-zero, resets the list to a single viewType 1 row and
     * starts loadData. The branch follows the style argument, whereas loadData and mHandler follow
     * the style field. A style other than 0 or 1 only stores the id.
     */
    public void setUserId( long userId,int style) {
        this.userId=userId;
        // Zero returns before touching the list, so the view keeps whatever it last showed.
        if(userId==0){
            return;
        }
        if(style==0){
            DiscoveryBean dataBean = new DiscoveryBean();
            dataBean.setViewType(1);
            // This adapter exists only if the view was built with style 0, and it is null after
            // recyclerView(). The request is sent either way.
            if(boobuzPlaceDataAdapter!=null){
                boobuzPlaceDataAdapter.clear();
                boobuzPlaceDataAdapter.getDataList().add(dataBean);
                adapter.notifyDataSetChanged();
            }
            loadData();
        }else if(style==1){
            DiscoveryBean dataBean = new DiscoveryBean();
            dataBean.setViewType(1);
            if(boobuzReviewDataAdapter!=null){
                boobuzReviewDataAdapter.clear();
                boobuzReviewDataAdapter.getDataList().add(dataBean);
                adapter.notifyDataSetChanged();
            }
            loadData();
        }

    }

    public void  scroll2Top(){
        if(recyclerView!=null){
            recyclerView.scrollToPosition(0);
        }

    }
    public  void  addHeaderView(View view){//头部添加自定义view
        if(adapter!=null){
            adapter.addHeaderView(view);
        }
    }
    /**
     * Delegates to the wrapper adapter and does nothing once recyclerView() has cleared it.
     */
    public void removeHeaderView(){
        if(adapter!=null){
            adapter.removeHeaderView();
        }
    }
    /**
     * Inflates the layout, wires the retry click and the layout manager, and builds the adapter
     * that matches style. Only after that does it add the inflated tree to this layout.
     */
    private void  initView(Context context){
        this.context=context;
        // Inflated with attachToRoot false, so the addView at the end of this method adds it
        // exactly once.
        view = LayoutInflater.from(context).inflate(R.layout.view_place_review, this, false);
        noResultView=view.findViewById(com.login.R.id.no_result_view);
        progView=view.findViewById(com.login.R.id.progress_img);
        loadFailView=view.findViewById(R.id.layout_fail);
        recyclerView=(RecyclerView)view.findViewById(com.login.R.id.recyclerview);
        // Tapping the failure layout shows the progress view, hides itself and repeats the same
        // request with the current page and userId.
        loadFailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progView.setVisibility(View.VISIBLE);
                loadFailView.setVisibility(View.GONE);
                loadData();
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Styles 0 and 1 hand callBack to their inner adapter through setRecyclerAdapter; the
        // fallback branch registers no callback.
        if(style==0){
            boobuzPlaceDataAdapter = new BoobuzPlaceAdapter(context,userId);
            adapter = new LRecyclerViewAdapter(boobuzPlaceDataAdapter,context);
            boobuzPlaceDataAdapter.setRecyclerAdapter(adapter,callBack);
        }else if(style==1){
            boobuzReviewDataAdapter = new BoobuzReviewAdapter(context,userId);
            adapter = new LRecyclerViewAdapter(boobuzReviewDataAdapter,context);
            boobuzReviewDataAdapter.setRecyclerAdapter(adapter,callBack);
        }else {
            boobuzReviewDataAdapter = new BoobuzReviewAdapter(context,userId);
            adapter = new LRecyclerViewAdapter(boobuzReviewDataAdapter,context);
            DiscoveryBean dataBean = new DiscoveryBean();
            dataBean.setViewType(3);
            boobuzReviewDataAdapter.getDataList().add(dataBean);
            dataBean = new DiscoveryBean();
            dataBean.setViewType(4);
            boobuzReviewDataAdapter.getDataList().add(dataBean);
        }
        recyclerView.setAdapter(adapter);
        this.addView(view);
    }

    /**
     * Handed to the inner adapters. Position 0 reruns setUserId with the current userId and style,
     * which puts the viewType 1 row back and reloads; other positions are ignored.
     */
    ClickCallBack callBack=new ClickCallBack() {
        @Override
        public void onCallBack(int position) {
            if(position==0){
                setUserId(userId,style);
            }
        }
    };

    /**
     * Sends one discovery request for userId, page and count. The first two string arguments
     * depend on style: "2,3" and "1" for reviews, "1" and "101,102,103,105" for places. Results
     * are reported to mHandler as messages, so the list is only rewritten in handleMessage.
     */
    private void  loadData(){
        if(style==1){ //review
            HttpServicesImp.getInstance().discoverNewFriends(userId, "2,3", "1", page, count, new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(String responseInfo, boolean success) {
                    final String jsonStr = CTopWnd.RevertJSONPhotoSequence(responseInfo);
                    try {
                        JSONObject result = new JSONObject(jsonStr);
                        JSONArray jsonArray = result.optJSONArray("info");
                        // A missing or empty info array is reported as NO_RESULT, not as a
                        // failure.
                        if(jsonArray==null||jsonArray.length()==0){
                            mHandler.sendEmptyMessage(NO_RESULT);
                        }else {
                            Gson gson = new Gson();
                            final List<DiscoveryBean> moreList = gson.fromJson(jsonArray.toString(), new TypeToken<List<DiscoveryBean>>() {
                            }.getType());
                            // Builds the id list for the follow-up request. Only entries with
                            // objType 2 contribute, each as a BoobuzParamInfo with poiResourceType
                            // 2; for example, entries with objTypes 2, 3, 2 produce two ids.
                            BoobuzParameter boobuzParameter=new BoobuzParameter();
                            boobuzParameter.setUserId(SettingUtil.getInstance().getUserId());
                            List<BoobuzParamInfo> ids=new ArrayList<>();
                            for (int i = 0; i <moreList.size() ; i++) {
                                DiscoveryBean discoveryBean=moreList.get(i);
                                if(discoveryBean.getObjType()==2){
                                    BoobuzParamInfo boobuzParamInfo=new BoobuzParamInfo();
                                    boobuzParamInfo.setPoiId(discoveryBean.getObjId());
                                    boobuzParamInfo.setPoiResourceType(2);
                                    ids.add(boobuzParamInfo);
                                }
                            }
                            // When no entry has objType 2, the parsed list is delivered without a
                            // second request.
                            if(ids.size()!=0){
                                boobuzParameter.setIdArray(ids);
                                final Gson gsonReq = new Gson();
                                // Only the id array is serialized and sent, together with the
                                // logged-in user's id from SettingUtil rather than the viewed
                                // userId.
                                HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), gsonReq.toJson(boobuzParameter.getIdArray()).toString(), new HttpServicesImp.HttpRequestCallBack2() {

                                    @Override
                                    public void onSuccess(String result, boolean success) {
                                        if (!success) {
                                            mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                                        } else {
                                            // A successful but empty body sends no message at all,
                                            // so the list stays as it was.
                                            if (!TextUtils.isEmpty(result)) {
                                                try {
                                                    String respon = CTopWnd.RevertJSONPhotoSequence(result);
                                                    JSONObject resultJson = new JSONObject(respon);
                                                    // The detail response is read from the key infor,
                                                    // not info.
                                                    JSONArray jsonArr = resultJson.optJSONArray("infor");
                                                    if (jsonArr != null && jsonArr.length() > 0) {
                                                        List<PoiOnlineInfoBean> poiOnlineInfoBeans = gsonReq.fromJson(jsonArr.toString(), new TypeToken<List<PoiOnlineInfoBean>>() {
                                                        }.getType());
                                                        // Compares every online record with every objType 2
                                                        // entry by id, so an id that appears in several
                                                        // entries updates each of them. Entries without a
                                                        // match keep their parsed values. Coordinates and
                                                        // snapshot name are copied only when genInfo and
                                                        // profile are present, while photos are always
                                                        // copied.
                                                        for (int i = 0; i <poiOnlineInfoBeans.size(); i++) {
                                                            PoiOnlineInfoBean poiOnlineInfoBean=poiOnlineInfoBeans.get(i);
                                                            for (int j = 0; j < moreList.size(); j++) {
                                                                DiscoveryBean broobuzBean = moreList.get(j);
                                                                if(broobuzBean.getObjType()==2&&broobuzBean.getObjId()==poiOnlineInfoBean.getPoiId()){
                                                                    PoiGenInfoBean genInfoBean = poiOnlineInfoBean.getGenInfo();
                                                                    if (genInfoBean != null) {
                                                                        broobuzBean.setX(genInfoBean.getX());
                                                                        broobuzBean.setY(genInfoBean.getY());
                                                                    }
                                                                    ProfileBean profileBean=poiOnlineInfoBean.getProfile();
                                                                    if(profileBean!=null){
                                                                        broobuzBean.setSnapshotName(profileBean.getContent());
                                                                    }
                                                                    broobuzBean.setPoiPhotos(poiOnlineInfoBean.getPhotos());
                                                                }
                                                            }
                                                        }
                                                        Message msg = mHandler.obtainMessage();
                                                        msg.obj = moreList;
                                                        msg.what = INIT_DATA;
                                                        mHandler.sendMessage(msg);
                                                    }else {
                                                        // success is already true on this path, so an empty
                                                        // infor array delivers the list without any details
                                                        // added.
                                                        if(success){
                                                            Message msg = mHandler.obtainMessage();
                                                            msg.obj = moreList;
                                                            msg.what = INIT_DATA;
                                                            mHandler.sendMessage(msg);
                                                        }else {
                                                            mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                                                        }
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                                    }
                                });
                            }else {
                                Message msg = mHandler.obtainMessage();
                                msg.obj = moreList;
                                msg.what = INIT_DATA;
                                mHandler.sendMessage(msg);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                }
            });
        }else{ //place
            // On the place path, a false success flag goes straight to INIT_DATA_FAIL without
            // parsing.
            HttpServicesImp.getInstance().discoverNewFriends(userId, "1", "101,102,103,105", page, count, new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(String responseInfo, boolean success) {
                    if (success) {
                        try {
                            final String jsonStr = CTopWnd.RevertJSONPhotoSequence(responseInfo);
                            JSONObject result = new JSONObject(jsonStr);
                            JSONArray jsonArray = result.optJSONArray("info");
                            if(jsonArray==null||jsonArray.length()==0){
                                mHandler.sendEmptyMessage(NO_RESULT);
                            }else {
                                Gson gson = new Gson();
                                final List<DiscoveryBean> moreList = gson.fromJson(jsonArray.toString(), new TypeToken<List<DiscoveryBean>>() {
                                }.getType());
                                // A non-empty array still ends in INIT_DATA_FAIL if Gson yields no
                                // entries.
                                if(moreList!=null&&moreList.size()!=0){
                                    // The local POI lookups run as a Runnable on
                                    // CommonApplication.zorroHandler. INIT_DATA is sent only after
                                    // the loop finishes, so mHandler receives the list with every
                                    // entry already processed.
                                    CommonApplication.zorroHandler.post(new Runnable() {
                                        public void run() {
                                            for (int i = 0; i < moreList.size(); i++) {
                                                DiscoveryBean boobuzBean=moreList.get(i);
                                                // Each entry is matched to a locally known POI by
                                                // latitude, longitude and name. An id of 0 means no
                                                // match, and only matched entries get a tour
                                                // description in tripInfo.
                                                StaticPOIInfo stinfo = new StaticPOIInfo();
                                                stinfo.m_nStaticLat = boobuzBean.getPoiLat();
                                                stinfo.m_nStaticLng = boobuzBean.getPoiLng();
                                                stinfo.m_sStaticName = boobuzBean.getPoiName();
                                                int nId = CTopWnd.GetPoiIDByStaticInfo(stinfo);
                                                if (nId != 0) {
                                                    boobuzBean.setTripInfo(CTopWnd.GetTourPoiDescById(nId));
                                                }
                                            }
                                            Message msg = mHandler.obtainMessage();
                                            msg.obj = moreList;
                                            msg.what = INIT_DATA;
                                            mHandler.sendMessage(msg);
                                        }

                                    });
                                }else {
                                    mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            page--;
                            mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                        }
                    } else {
                        mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                    }
                }

                @Override
                public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                    mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                }
            });
        }
    }

    /**
     * what codes for mHandler. loadData sends INIT_DATA with the item list in obj, while
     * INIT_DATA_FAIL and NO_RESULT carry no payload.
     */
    private final int INIT_DATA=1;
    private final int INIT_DATA_FAIL=2;
    private final int NO_RESULT=3;
    private final int LOAD_MORE_DATA=4;
    private final int LOAD_MORE_DATA_FAIL=5;
    private final int NO_MORE_DATA=6;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the view, and every
     * request outcome is applied to the list here. Exceptions are caught and ignored, so a message
     * that arrives after recyclerView() has nulled the adapters is dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    // Replaces the whole list, including the viewType 1 row, with the new items
                    // plus one footer row. With count 20, 12 items give 12 rows and a viewType 2
                    // row, while exactly 20 items give a viewType 5 row.
                    case INIT_DATA:
                        List<DiscoveryBean> moreList = (List<DiscoveryBean>) msg.obj;
                        // Style 0 fills the place adapter; any other style fills the review
                        // adapter.
                        if(style==0){ //place
                            boobuzPlaceDataAdapter.getDataList().clear();
                            boobuzPlaceDataAdapter.getDataList().addAll(moreList);
                            if(moreList.size()<count){
                                DiscoveryBean noMoredataBean = new DiscoveryBean();
                                noMoredataBean.setViewType(2);
                                boobuzPlaceDataAdapter.getDataList().add(noMoredataBean);
                            }else {
                                DiscoveryBean loadMoreData = new DiscoveryBean();
                                loadMoreData.setViewType(5);
                                boobuzPlaceDataAdapter.getDataList().add(loadMoreData);
                            }
                            adapter.notifyDataSetChanged();

                        }else{
                            boobuzReviewDataAdapter.getDataList().clear();
                            boobuzReviewDataAdapter.getDataList().addAll(moreList);
                            if(moreList.size()<count){
                                DiscoveryBean noMoredataBean = new DiscoveryBean();
                                noMoredataBean.setViewType(2);
                                boobuzReviewDataAdapter.getDataList().add(noMoredataBean);
                            }else {
                                DiscoveryBean loadMoreData = new DiscoveryBean();
                                loadMoreData.setViewType(5);
                                boobuzReviewDataAdapter.getDataList().add(loadMoreData);
                            }
                            adapter.notifyDataSetChanged();

                        }
                        // Only this success case hides the overlay views and shows the list. The
                        // failure and no-result cases below show their state as a list row
                        // instead.
                        loadFailView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        break;
                    case INIT_DATA_FAIL:
                        // Only styles 0 and 1 are handled, and a null adapter is skipped. The list
                        // either becomes a single viewType 3 row or is left untouched.
                        if(style==0&&boobuzPlaceDataAdapter!=null){
                            boobuzPlaceDataAdapter.getDataList().clear();
                            DiscoveryBean dataFail = new DiscoveryBean();
                            dataFail.setViewType(3);
                            boobuzPlaceDataAdapter.getDataList().add(dataFail);
                            adapter.notifyDataSetChanged();
                        }else if(style==1&&boobuzReviewDataAdapter!=null){
                            boobuzReviewDataAdapter.getDataList().clear();
                            DiscoveryBean dataFail = new DiscoveryBean();
                            dataFail.setViewType(3);
                            boobuzReviewDataAdapter.getDataList().add(dataFail);
                            adapter.notifyDataSetChanged();
                        }

                        break;
                    case NO_RESULT:
                        // Uses viewType 2, the same row type as the short-page footer, but here it
                        // is the only row in the list.
                        if(style==0){
                            boobuzPlaceDataAdapter.getDataList().clear();
                            DiscoveryBean noResultData = new DiscoveryBean();
                            noResultData.setViewType(2);
                            boobuzPlaceDataAdapter.getDataList().add(noResultData);
                            adapter.notifyDataSetChanged();
                        }else {
                            boobuzReviewDataAdapter.getDataList().clear();
                            DiscoveryBean noResultData = new DiscoveryBean();
                            noResultData.setViewType(2);
                            boobuzReviewDataAdapter.getDataList().add(noResultData);
                            adapter.notifyDataSetChanged();
                        }

                        break;
                }

            } catch (Exception e) {
            }
        }
    };
    /**
     * Clears and drops both inner adapters and the wrapper reference. Afterwards setUserId still
     * sends requests, but its list reset is skipped, and INIT_DATA or NO_RESULT results throw
     * inside handleMessage and are caught there.
     */
    public void recyclerView() {
        if(boobuzReviewDataAdapter!=null){
            boobuzReviewDataAdapter.getDataList().clear();
            boobuzReviewDataAdapter=null;
        }
        if(boobuzPlaceDataAdapter!=null){
            boobuzPlaceDataAdapter.getDataList().clear();
            boobuzPlaceDataAdapter=null;
        }
        if(adapter!=null){
            adapter=null;
        }
    }

}
