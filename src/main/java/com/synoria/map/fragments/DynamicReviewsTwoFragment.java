/*
 * Loads one page of discovery entries for the current user, filtered by the object and process
 * type strings passed as arguments, adds detail to them, and shows them in a vertical
 * RecyclerView. initData makes a first request and builds an id entry for each item of object type
 * 1, 2 or 3. It then makes a second request for online POI details and copies them into the
 * matching type-2 items. Results reach the UI as DynamicReviewsHandler messages, and the INIT_DATA
 * case builds a new adapter over mMoreList. Pull-to-refresh schedules REFRESH_DATA two seconds
 * later, which starts a new list and calls initData again.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.adapters.DynamicReviewsTwoAdapter;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.BoobuzParameter;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicReviewsTwoFragment extends Fragment {
    private static final String ARG_PARAM1 = "objTypes";
    private static final String ARG_PARAM2 = "processTypes";
    /**
     * Filled from the arguments in onCreateView and passed unchanged to discoverNewFriends; they
     * stay null when the fragment has no arguments.
     */
    private String OBJ_TYPES;
    private String PROCESS_TYPES;
    private RecyclerView recycler;
    private DynamicReviewsTwoAdapter dynamicReviewsTwoAdapter;

    /**
     * Values of Message.what handled by DynamicReviewsHandler: INIT_DATA carries the list of
     * DiscoveryBean, and the two fail codes carry the error message string from the callback.
     */
    private final int INIT_DATA = 1;
    private final int INIT_DATA_FAIL = 21;
    private final int NO_RESULT = 2;
    private final int LOAD_MORE_DATA_FAIL = 4;
    private final int REFRESH_DATA = 100;
    /**
     * Rows shown by the adapter; INIT_DATA appends to it, and REFRESH_DATA replaces it with a new
     * empty list before reloading.
     */
    private List<DiscoveryBean> mMoreList = new ArrayList<>();
    /**
     * Nothing in this class changes it, so every request asks for page 1 with a page size of 20.
     */
    private int page = 1;

    /**
     * Used by every network callback to hand results to the looper thread; onDestroy sets it to
     * null, and the callbacks test for that before posting.
     */
    private DynamicReviewsHandler mHandler = new DynamicReviewsHandler(getActivity());
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Delay in milliseconds between the swipe gesture and the REFRESH_DATA reload.
     */
    private final int REFRESH_DURATION = 2000;


    /**
     * Both strings go into the argument Bundle, so onCreateView can read them back when the
     * fragment's view is created.
     */
    public static DynamicReviewsTwoFragment newInstance(String objTypes, String processTypes) {
        DynamicReviewsTwoFragment fragment = new DynamicReviewsTwoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, objTypes);
        args.putString(ARG_PARAM2, processTypes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            OBJ_TYPES = getArguments().getString(ARG_PARAM1);
            PROCESS_TYPES = getArguments().getString(ARG_PARAM2);
        }
        View inflate = inflater.inflate(R.layout.fragment_dynamic_reviews_two, container, false);
        initView(inflate);
        initData();
        initRefreshLayout();
        return inflate;
    }

    private void initRefreshLayout() {
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe does not reload right away: REFRESH_DATA is delivered 2000 ms later,
                // and the handler starts the reload there.
                mHandler.sendEmptyMessageDelayed(REFRESH_DATA, REFRESH_DURATION);
            }
        });
    }

    private void initData() {
        // First request: up to 20 discovery items for this user and these filters; the callback
        // fields hold the parsed list so the nested callbacks can reach it.
        HttpServicesImp.getInstance().discoverNewFriends(SettingUtil.getInstance().getUserId(), OBJ_TYPES, PROCESS_TYPES, page, 20, new HttpServicesImp.HttpRequestCallBack2() {
            private List<DiscoveryBean> moreList;

            @Override
            public void onSuccess(String Result, boolean status) {
                // The raw answer passes through CTopWnd.RevertJSONPhotoSequence before it is
                // parsed as JSON.
                String revertMessage = CTopWnd.RevertJSONPhotoSequence(Result);
                try {
                    JSONObject json = new JSONObject(revertMessage);
                    JSONArray jsonArray = json.optJSONArray("info");
                    // When "info" is missing or empty the method returns without posting a
                    // message, so no rows appear and no toast is shown.
                    if (jsonArray != null && jsonArray.length() != 0) {
                        moreList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<DiscoveryBean>>() {
                        }.getType());
                    } else {
                        return;
                    }
                    BoobuzParameter boobuzParameter = new BoobuzParameter();
                    boobuzParameter.setUserId(SettingUtil.getInstance().getUserId());
                    List<BoobuzParamInfo> list = new ArrayList<BoobuzParamInfo>();
                    // Object types 1, 2 and 3 map to the same POI resource type number, and other
                    // types are skipped; for items of types 1, 4 and 2 the list gets two entries.
                    for (int i = 0; i < moreList.size(); i++) {
                        DiscoveryBean discoveryBean = moreList.get(i);
                        if (discoveryBean.getObjType() == 2) {
                            BoobuzParamInfo boobuzParamInfo = new BoobuzParamInfo();
                            boobuzParamInfo.setPoiId(discoveryBean.getObjId());
                            boobuzParamInfo.setPoiResourceType(2);
                            list.add(boobuzParamInfo);
                        } else if (discoveryBean.getObjType() == 3) {
                            BoobuzParamInfo boobuzParamInfo = new BoobuzParamInfo();
                            boobuzParamInfo.setPoiId(discoveryBean.getObjId());
                            boobuzParamInfo.setPoiResourceType(3);
                            list.add(boobuzParamInfo);
                        } else if (discoveryBean.getObjType() == 1) {
                            BoobuzParamInfo boobuzParamInfo = new BoobuzParamInfo();
                            boobuzParamInfo.setPoiId(discoveryBean.getObjId());
                            boobuzParamInfo.setPoiResourceType(1);
                            list.add(boobuzParamInfo);
                            // This is reached once for each type-1 item, so one runnable is posted
                            // per such item, and each runnable walks the whole list.
                            if(moreList!=null&&moreList.size()!=0){
                                // Fill in trip info from the locally known POIs
                                CommonApplication.zorroHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < moreList.size(); i++) {
                                            DiscoveryBean discoveryBean = moreList.get(i);
                                            StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
                                            staticPOIInfo.m_nStaticLat = discoveryBean.getPoiLat();
                                            staticPOIInfo.m_nStaticLng = discoveryBean.getPoiLng();
                                            staticPOIInfo.m_sStaticName = discoveryBean.getPoiName();
                                            // An id of 0 means the name and coordinates matched no
                                            // known POI, so that item gets no trip info.
                                            int nPoiId = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
                                            if (nPoiId != 0) {
                                                TripPoiInfoBean getTourPoiDescById = CTopWnd.GetTourPoiDescById(nPoiId);
                                                discoveryBean.setTripInfo(getTourPoiDescById);
                                            }

                                        }
                                    }
                                });
                            }

                        }
                    }
                    // If no item had type 1, 2 or 3 there is nothing to ask for, and nothing is
                    // shown.
                    if(list.size()==0){
                        return;
                    }
                    boobuzParameter.setIdArray(list);
                    final Gson gson = new Gson();
                    // Second request: only the id array is serialized to JSON, and the same Gson
                    // instance later parses the answer.
                    HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), gson.toJson(boobuzParameter.getIdArray()), new HttpServicesImp.HttpRequestCallBack2() {
                        @Override
                        public void onSuccess(String Result, boolean status) {
                            // An answer that arrives after onDestroy is dropped.
                            if (mHandler == null) {
                                return;
                            }
                            // A false status shows the network-exception toast and leaves the list
                            // unshown.
                            if (!status) {
                                Toast.makeText(getContext(), getString(com.login.R.string.sGPRSNetException), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (TextUtils.isEmpty(Result)) {
                                return;
                            }
                            try {
                                String revertMessage = CTopWnd.RevertJSONPhotoSequence(Result);
                                JSONObject jsonObject = new JSONObject(revertMessage);
                                // Details are read from the "infor" key, not the "info" key used
                                // by the first answer.
                                JSONArray jsonArray = jsonObject.optJSONArray("infor");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    List<PoiOnlineInfoBean> poiOnlineInfoBeans = new ArrayList<>();
                                    poiOnlineInfoBeans = gson.fromJson(jsonArray.toString(), new TypeToken<List<PoiOnlineInfoBean>>() {
                                    }.getType());

                                    // For each detail entry, every list item is scanned, and only
                                    // type-2 items whose object id equals the POI id receive
                                    // coordinates, snapshot text, photos and user id; type-1 and
                                    // type-3 items keep their original fields.
                                    for (int i = 0; i < poiOnlineInfoBeans.size(); i++) {
                                        PoiOnlineInfoBean poiOnlineInfoBean = poiOnlineInfoBeans.get(i);
                                            for(int j=0;j<moreList.size();j++) {
                                                DiscoveryBean discoveryBean = moreList.get(j);
                                                if(discoveryBean.getObjType()==2) {
                                                    if (discoveryBean.getObjId() == poiOnlineInfoBean.getPoiId()) {
                                                        PoiGenInfoBean genInfo = poiOnlineInfoBean.getGenInfo();
                                                        if (genInfo != null) {
                                                            discoveryBean.setX(genInfo.getX());
                                                            discoveryBean.setY(genInfo.getY());
                                                        }
                                                        ProfileBean profile = poiOnlineInfoBean.getProfile();
                                                        if (profile != null) {
                                                            discoveryBean.setSnapshotName(profile.getContent());
                                                        }
                                                        discoveryBean.setPoiPhotos(poiOnlineInfoBean.getPhotos());
                                                        discoveryBean.setUserId(poiOnlineInfoBean.getUserId());
                                                    }
                                                }
                                            }
                                    }
                                    // The list is posted only when "infor" has entries, so an
                                    // empty details answer also leaves the screen empty.
                                    Message message = mHandler.obtainMessage();
                                    message.obj = moreList;
                                    message.what = INIT_DATA;
                                    mHandler.sendMessage(message);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            if (mHandler != null) {
                                // LOAD_MORE_DATA_FAIL has no action in the handler, so a failed
                                // details request changes nothing on screen.
                                mHandler.obtainMessage(LOAD_MORE_DATA_FAIL, msg).sendToTarget();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (mHandler != null) {
                    // A failed first request shows the callback's message as a toast.
                    mHandler.obtainMessage(INIT_DATA_FAIL, msg).sendToTarget();
                }
            }
        });
    }


    private void initView(View inflate) {
        recycler = (RecyclerView) inflate.findViewById(R.id.recycler);
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflate.findViewById(R.id.refresh_r);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Removing all callbacks and messages drops a pending REFRESH_DATA and any queued result
        // before the handler is set to null.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * Non-static inner class, so its cases read and write the fragment's fields and views
     * directly.
     */
    class DynamicReviewsHandler extends Handler {
        WeakReference<Activity> mWeakReference;

        public DynamicReviewsHandler(Activity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_DATA:
                    // msg.obj is the moreList posted by the details callback, cast back without a
                    // type check.
                    List<DiscoveryBean> moreList = (List<DiscoveryBean>) msg.obj;
                    mMoreList.addAll(moreList);
                    // Each INIT_DATA creates a new adapter and layout manager over the whole
                    // mMoreList instead of notifying an existing adapter.
                    dynamicReviewsTwoAdapter = new DynamicReviewsTwoAdapter(getContext(),mMoreList);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recycler.setLayoutManager(layoutManager);
                    recycler.setAdapter(dynamicReviewsTwoAdapter);
                    break;
                case INIT_DATA_FAIL:
                    String failMsg = (String) msg.obj;
                    Toast.makeText(getContext(), failMsg, Toast.LENGTH_SHORT).show();
                    break;
                case NO_RESULT:
                    String noResultMsg = (String) msg.obj;
                    Toast.makeText(getContext(), noResultMsg, Toast.LENGTH_SHORT).show();
                    break;
                case LOAD_MORE_DATA_FAIL:
                    break;
                case REFRESH_DATA:
                    // A new empty list comes first so the coming INIT_DATA does not append to the
                    // old rows; the spinner is stopped as soon as the request starts, not when its
                    // data arrives.
                    mMoreList = new ArrayList<>();
                    initData();
                    mSwipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), getString(com.login.R.string.refreshs), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
