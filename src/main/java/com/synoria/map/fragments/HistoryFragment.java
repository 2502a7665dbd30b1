/*
 * Builds the default page of the search screen inside SearchActivity. The page is a header of
 * category shortcuts, home/company, favorites, trip, current-location and pick-on-map rows,
 * followed by a RecyclerView of past search records. onCreateView reads launch flags from the
 * activity's intent and picks which header rows are visible. onActivityCreated then loads
 * home/company and the history list off the main thread and registers listeners with HistoryLogic
 * and CommonUseAddrLogic, which onDestroy removes. Taps on a saved or current place are routed by
 * the shared SynoriaApplication.currState to one action: show on map, add to trip or route, send
 * to chat, or post an event.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.adapters.HeardAndFootWrapper;
import com.common.jnibean.MPoint;
import com.common.jnibean.SearchResultItem;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.map.FavoriteActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.NearPoiActivity;
import com.synoria.map.NewSetActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.SelectFromMapActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.HistoryAdapter;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.fragments.water.WaterTourActivity;
import com.synoria.map.logics.CommonUseAddrLogic;
import com.synoria.map.logics.CommonUseAddrLogic.CommonUseChangListener;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.HistoryLogic;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.OwnPlaceLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.TripLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DividerItemDecoration;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.OnlineRecordTools;
import com.synoria.utils.Tools;
import com.login.R;
import com.dorlanor.bean.OnlineBatchFavoriteBean;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the click listener for the home/company, set/delete, select-on-map and current-location
 * rows; the category shortcuts and the favorite and trip rows use their own anonymous listeners.
 */
public class HistoryFragment extends Fragment implements OnClickListener {
    /**
     * Filled on a background thread by initHomeCompany and read in its onPostExecute; null means
     * no address is saved, which shows the set label instead of the delete icon. The click
     * handlers fetch the address again rather than reading these fields.
     */
    CommUseAddrBean mHomeBean;
    CommUseAddrBean mCompanyBean;
    private LinearLayout ll_house;
    private View view_middle;
    private LinearLayout ll_food;
    private LinearLayout ll_play;
    private LinearLayout ll_out;
    private LinearLayout ll_service;
    private TextView tv_more;
    private RecyclerView hisRv;
    private TextView tv_home_set;
    private TextView tv_company_set;
    private TextView tv_home;
    private TextView tv_company;
    private ImageView iv_company_delete;
    private ImageView iv_home_delete;
    private RelativeLayout rl_home,rl_company;
    private RelativeLayout rl_current;
    private RelativeLayout rl_select;
    private LinearLayout ll_top;
    private LinearLayout ll_user;
    private LinearLayout ll_top_user;
    private RelativeLayout rl_favorite;
    private RelativeLayout rl_myTrip;
    private View view_bottom;

    private HeardAndFootWrapper mHeardAndFootWrapper;
    private HistoryAdapter historyAdapter;
    /**
     * Snapshot of the shared state taken in onCreateView; setCommAddrShow(false) writes it back
     * after a common address has been saved.
     */
    private int currState;
    /**
     * Replaced on each reload by initHistoryData; the handler appends nearby-place items to it
     * after the history records.
     */
    private List<OnlineBatchFavoriteBean> historyRecord;
    private SearchActivity mActivity;
    /**
     * Read from the fragment arguments and handed to the HistoryAdapter.
     */
    private String roomJid;
    /**
     * Which common address is being set: the home branches of onClick store 2, the company
     * branches store 1. commonUseChangeListener and the current-location action in state 3 tag the
     * saved bean with this value, and the listener also picks its confirmation message from it.
     */
    private int addrType = 2;

    /**
     * When true, the select-on-map and current-location rows are shown and the trip row is hidden,
     * overriding the first visibility pass in onCreateView.
     */
    private boolean isShowMapSelectedBtn = false;

    /**
     * 不可设置常用地址
     */
    private boolean isCannotSetCommonAddress = false;
    /**
     * 是搜索中切换过来设置常用地址
     */
    private boolean isFromSerchAndSetCommonAddr = false;
    /**
     * 是否显示home company
     */
    private boolean showHomeCompany = false;
    public HistoryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the fragment to have been created with an arguments bundle; a missing roomJid
        // key just yields null.
        Bundle arguments = getArguments();
        roomJid = arguments.getString("roomJid");
        currState = SynoriaApplication.currState;
        // The host activity must be a SearchActivity, since this cast and getTounchListener depend
        // on it.
        mActivity = (SearchActivity) getActivity();
        Intent intent = mActivity.getIntent();
        isFromSerchAndSetCommonAddr = intent.getBooleanExtra("isFromSerchAndSetCommonAddr", false);
        isShowMapSelectedBtn = intent.getBooleanExtra("isShowMapSelectedBtn", false);
        isCannotSetCommonAddress = intent.getBooleanExtra("isCannotSetCommonAddress", false);
        // Unlike the other flags, this one defaults to true when the extra is absent.
        showHomeCompany = intent.getBooleanExtra("showHomeCompany", true);
        // Only in combined set-address and map-select mode is the pending type taken from
        // NewSetActivity. A value of 0 or less still replaces addrType but leaves the static
        // SearchActivity type as it was. With 0, for example, commonUseChangeListener later sends
        // neither refresh message.
        if (isShowMapSelectedBtn && isFromSerchAndSetCommonAddr) {
            addrType = NewSetActivity.commAddressType;
            if (addrType > 0) {
                SearchActivity.currSetCommonAddressType = addrType;
            }
        }
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_search_history_view, container, false);
        hisRv = (RecyclerView) view.findViewById(com.synoria.worldlist.R.id.history_list_view);
        hisRv.addItemDecoration(new DividerItemDecoration(mActivity, 1,2,true));
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        hisRv.setLayoutManager(layoutManager);
        historyAdapter = new HistoryAdapter(mActivity, roomJid);
        // The wrapper adds the header row in front of the adapter's items; the adapter is given
        // the wrapper so refreshes go through the wrapper's notifyDataSetChanged.
        mHeardAndFootWrapper = new HeardAndFootWrapper(historyAdapter);
        historyAdapter.setParentAdapter(mHeardAndFootWrapper);
        // initHeadView assigns every header view field, so it must run before initListener and
        // before the visibility code below.
        View headView = initHeadView();
        mHeardAndFootWrapper.addHeaderView(headView);
        hisRv.setOnTouchListener(mActivity.getTounchListener());
        hisRv.setAdapter(mHeardAndFootWrapper);
        initListener();
        // Visibility is set in two passes: this block chooses between set-address mode and normal
        // mode, then the isShowMapSelectedBtn block overrides it. Example: launched from the home
        // row with both flags true and showHomeCompany false, the select, current and favorite
        // rows end up visible, while home, company and trip are hidden.
        if (isFromSerchAndSetCommonAddr) {
            rl_select.setVisibility(View.VISIBLE);
            rl_current.setVisibility(View.VISIBLE);
            rl_home.setVisibility(View.GONE);
            rl_company.setVisibility(View.GONE);
            rl_favorite.setVisibility(View.GONE);
            rl_myTrip.setVisibility(View.GONE);
        } else {
            // ll_top_user is only made visible here and ll_user only in the map-select block;
            // neither is hidden anywhere in this class.
            ll_top_user.setVisibility(View.VISIBLE);
            rl_select.setVisibility(View.GONE);
            rl_current.setVisibility(View.GONE);
            rl_home.setVisibility(View.VISIBLE);
            rl_company.setVisibility(View.VISIBLE);
            rl_favorite.setVisibility(View.VISIBLE);
            rl_myTrip.setVisibility(View.VISIBLE);
        }
        if (isShowMapSelectedBtn) {
            ll_user.setVisibility(View.VISIBLE);
            rl_select.setVisibility(View.VISIBLE);
            rl_current.setVisibility(View.VISIBLE);
            rl_favorite.setVisibility(View.VISIBLE);
            if (!showHomeCompany) {
                rl_home.setVisibility(View.GONE);
                rl_company.setVisibility(View.GONE);
            }
            rl_myTrip.setVisibility(View.GONE);
        }
        // The home and company labels depend on the shared state at creation time and are not
        // updated if it changes later.
        if (SynoriaApplication.currState == Constant.STATE_DEFAULT) {
            tv_home.setText(getString(R.string.sGoHome));
            tv_company.setText(getString(R.string.sGoToCompany));
        } else {
            tv_home.setText(getString(R.string.sHome));
            tv_company.setText(getString(R.string.sCompany));
        }
        return view;
    }

    /**
     * Inflated without a parent because the wrapper places the view as its header; the layout
     * root's params from XML therefore are not applied at this point.
     */
    private View initHeadView() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View view = inflater.inflate(com.synoria.worldlist.R.layout.history_head, null);
        ll_house = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.ll_house);
        view_middle = view.findViewById(com.synoria.worldlist.R.id.view_middle);
        ll_food = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.ll_food);
        ll_play = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.ll_play);
        ll_out = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.ll_out);
        ll_service = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.ll_service);
        tv_more = (TextView) view.findViewById(com.synoria.worldlist.R.id.tv_more);
        tv_home_set = (TextView) view.findViewById(com.synoria.worldlist.R.id.tv_home_set);
        tv_company_set = (TextView) view.findViewById(com.synoria.worldlist.R.id.tv_company_set);
        tv_home = (TextView) view.findViewById(com.synoria.worldlist.R.id.tv_home);
        tv_company = (TextView) view.findViewById(com.synoria.worldlist.R.id.tv_company);
        iv_company_delete = (ImageView) view.findViewById(com.synoria.worldlist.R.id.iv_company_delete);
        iv_home_delete = (ImageView) view.findViewById(com.synoria.worldlist.R.id.iv_home_delete);
        rl_home = (RelativeLayout) view.findViewById(com.synoria.worldlist.R.id.rl_home);
        rl_company = (RelativeLayout) view.findViewById(com.synoria.worldlist.R.id.rl_company);
        rl_favorite = (RelativeLayout) view.findViewById(com.synoria.worldlist.R.id.rl_favorite);
        rl_current = (RelativeLayout) view.findViewById(com.synoria.worldlist.R.id.rl_current);
        rl_select = (RelativeLayout) view.findViewById(com.synoria.worldlist.R.id.rl_select);
        rl_myTrip = (RelativeLayout) view.findViewById(com.synoria.worldlist.R.id.rl_myTrip);
        ll_top = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.ll_top);
        ll_user = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.ll_user);
        ll_top_user = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.ll_top_user);
        view_bottom = view.findViewById(com.synoria.worldlist.R.id.view_bottom);
        return view;
    }

    /**
     * Each category row passes its own fixed pair of codes to Utils.gotoMap. The service row and
     * the more link both open NearPoiActivity, but only the more link adds type=false.
     */
    private void initListener() {
        ll_house.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.gotoMap(3002, 4202, getActivity());
            }
        });
        ll_food.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.gotoMap(3003, 51, getActivity());
            }
        });
        ll_play.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.gotoMap(3001, 4813, getActivity());
            }
        });
        ll_out.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.gotoMap(3006, 1, getActivity());
            }
        });
        ll_service.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentOPOI = new Intent(getActivity(), NearPoiActivity.class);
                startActivity(intentOPOI);
            }
        });

        tv_more.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentOPOI = new Intent(mActivity, NearPoiActivity.class);
                intentOPOI.putExtra("type", false);
                startActivity(intentOPOI);
            }
        });
        rl_favorite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentOPOI = new Intent(mActivity, FavoriteActivity.class);
                startActivity(intentOPOI);
            }
        });
        rl_myTrip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // WaterTourActivity is given the fragment class name to host, a title and a column
                // count of 2.
                Bundle bundle = new Bundle();
                bundle.putString("fragmentName",
                        MyTripFragment.class.getName());
                bundle.putString("title",
                        getString(R.string.sViatorMyTrip));
                bundle.putInt("showColumn", 2);
                WaterTourActivity.startWaterTourActivity(mActivity,
                        bundle);
            }
        });
        // These rows all go through onClick(View), which tells them apart by view id.
        tv_home_set.setOnClickListener(this);
        tv_company_set.setOnClickListener(this);
        iv_company_delete.setOnClickListener(this);
        iv_home_delete.setOnClickListener(this);
        rl_home.setOnClickListener(this);
        rl_company.setOnClickListener(this);
        rl_select.setOnClickListener(this);
        rl_current.setOnClickListener(this);
    }

    /**
     * Home/company and history are loaded before the listeners are registered. The common-address
     * listener is added only in normal mode, the same condition under which onDestroy removes it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHomeCompany();
        initHistoryData();
        HistoryLogic.getInstance().addListener(histroyChangeListener);
        if (!isFromSerchAndSetCommonAddr
                && !isShowMapSelectedBtn) {
            CommonUseAddrLogic.getInstance().addListener(commonUseChangeListener);
        }
    }

    /**
     * Skipped entirely in set-address mode, so mHomeBean and mCompanyBean stay null there. The
     * AsyncTask's string result carries nothing; the fields written in doInBackground are what
     * onPostExecute reads.
     */
    @SuppressLint("StaticFieldLeak")
    private void initHomeCompany() {
        if (!isFromSerchAndSetCommonAddr) {
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    mHomeBean = OnlineRecordLogic.getHomeByUser();
                    mCompanyBean = OnlineRecordLogic.getCompanyByUser();
                    return "";
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // A saved address shows its delete icon. A missing one shows the set label,
                    // and its whole row is hidden unless the shared state is the default one.
                    if (mHomeBean != null) {
                        iv_home_delete.setVisibility(View.VISIBLE);
                        tv_home_set.setVisibility(View.GONE);
                    } else {
                        iv_home_delete.setVisibility(View.GONE);
                        tv_home_set.setVisibility(View.VISIBLE);
                        if (SynoriaApplication.currState == Constant.STATE_DEFAULT) {
                            rl_home.setVisibility(View.VISIBLE);
                        } else {
                            rl_home.setVisibility(View.GONE);
                        }
                    }
                    if (mCompanyBean != null) {
                        iv_company_delete.setVisibility(View.VISIBLE);
                        tv_company_set.setVisibility(View.GONE);
                    } else {
                        iv_company_delete.setVisibility(View.GONE);
                        tv_company_set.setVisibility(View.VISIBLE);
                        if (SynoriaApplication.currState == Constant.STATE_DEFAULT) {
                            rl_company.setVisibility(View.VISIBLE);
                        } else {
                            rl_company.setVisibility(View.GONE);
                        }
                    }
                    // In map-select mode both delete icons are hidden after the checks above,
                    // whatever was loaded.
                    if (isShowMapSelectedBtn) {
                        iv_company_delete.setVisibility(View.GONE);
                        iv_home_delete.setVisibility(View.GONE);
                    }
                }
            }.execute();
        }
    }

    /**
     * Loads the history list in the background, sorts it newest first by createTime and drops
     * records whose upload state is 2. The remaining records are tagged as "history" so the
     * adapter can tell them from nearby-place items appended later. onPostExecute publishes the
     * list on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private void initHistoryData() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                historyRecord = OnlineRecordLogic.getHistoryRecord();
                if (historyRecord != null) {
                    // Compares explicitly instead of subtracting, so equal times return 0 and the
                    // sort is stable for them.
                    Collections.sort(historyRecord,
                            new Comparator<OnlineBatchFavoriteBean>() {
                                public int compare(OnlineBatchFavoriteBean o1, OnlineBatchFavoriteBean o2) {
                                    if (o1.getCreateTime() > o2.getCreateTime()) {
                                        return -1;
                                    } else if (o1.getCreateTime() < o2.getCreateTime()) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                    // After remove, i-- keeps the index on the element that moved into slot i.
                    // Example: for [A(2), B(2), C], A is removed and i returns to 0. B is then
                    // checked there and removed, and C is tagged at index 0.
                    for (int i = 0; i < historyRecord.size(); i++) {
                        // records in upload state 2 are left out
                        if (historyRecord.get(i).getUploadState() == 2) {
                            historyRecord.remove(i);
                            i--;
                        } else {
                            historyRecord.get(i).setViewType("history");
                        }

                    }
                }
                return "";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The bottom divider is hidden when there is nothing to list, both for a null
                // result and for an empty one.
                if (historyRecord == null || historyRecord.size() == 0) {
                    view_bottom.setVisibility(View.GONE);
                } else {
                    view_bottom.setVisibility(View.VISIBLE);
                }
                historyAdapter.setData(historyRecord);
                mHeardAndFootWrapper.notifyDataSetChanged();
                // With five or fewer records the list is topped up. Any history at all loads
                // sponsored nearby places, while an empty list uses Load3NearestPlace. A null list
                // or six or more records add nothing. Example: 3 records lead to LoadSponsorNearby
                // and 0 records to Load3NearestPlace.
                if (historyRecord != null && historyRecord.size() <= 5) {
                    // The load runs on zorroHandler and reads the historyRecord field when it
                    // runs, not when it was posted.
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            SearchResultItem[] searchResultItems = null;
                            if(historyRecord!=null&&historyRecord.size()!=0){
                                searchResultItems = CTopWnd.LoadSponsorNearby();
                            }else {
                                searchResultItems = CTopWnd.Load3NearestPlace();
                            }
                            if (searchResultItems != null && searchResultItems.length > 0) {
                                // The array is wrapped in a new ArrayList so the conversion gets a
                                // list it can work on instead of the fixed-size Arrays.asList
                                // view.
                                List<SearchResultItem> newSearchResultItems = new ArrayList<>(Arrays.asList(searchResultItems));
                                List<OnlineBatchFavoriteBean> onlineBatchFavoriteBeens = OnlineRecordTools.searchResult2OnlineBean(newSearchResultItems);
                                for (int i = 0; i < onlineBatchFavoriteBeens.size(); i++) {
                                    onlineBatchFavoriteBeens.get(i).setViewType("placeNearby");
                                }
                                // Views may only be touched on the thread that owns
                                // mUpdateHandler, so the converted items are sent back as
                                // FILL_HISTORY_VIEW.
                                mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(FILL_HISTORY_VIEW, onlineBatchFavoriteBeens));

                            }
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Message codes handled by mUpdateHandler below.
     */
    private final int FILL_HISTORY_VIEW = 1;
    private final int UPDATE_COMM_USE_ADRESS = 2;
    private final int REFRESH_HOME_VALUE_TV = 3;
    private final int REFRESH_COMPANY_VALUE_TV = 4;
    private final int REFRESH_HISTORY_RECORD = 5;
    private final int SET_EXPERIENCE_POINT = 6;

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds the fragment, which is where the view updates happen.
     */
    @SuppressLint("HandlerLeak")
    private Handler mUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Appends the nearby items after the history records, so they always follow them
                // in the list, then refreshes the bottom divider and the wrapper.
                case FILL_HISTORY_VIEW:
                    List<OnlineBatchFavoriteBean> onlineBatchFavoriteBeens = ( List<OnlineBatchFavoriteBean>) msg.obj;
                    if (historyRecord != null) {
                        historyRecord.addAll(onlineBatchFavoriteBeens);
                    }
                    if (historyRecord.size() <= 0) {
                        view_bottom.setVisibility(View.GONE);
                    } else {
                        view_bottom.setVisibility(View.VISIBLE);
                    }
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    break;
                case UPDATE_COMM_USE_ADRESS:
                    break;
                // Sent once the home address has been saved. Shows the toast, restores the state
                // snapshot and swaps the set label for the delete icon.
                case REFRESH_HOME_VALUE_TV:
                    Tools.showToast(R.string.sHomeSuccess);
                    setCommAddrShow(false);
                    iv_home_delete.setVisibility(View.VISIBLE);
                    tv_home_set.setVisibility(View.GONE);
                    break;
                // Same as the home case, for the company address.
                case REFRESH_COMPANY_VALUE_TV:
                    Tools.showToast(R.string.sCompanySuccess);
                    setCommAddrShow(false);
                    iv_company_delete.setVisibility(View.VISIBLE);
                    tv_company_set.setVisibility(View.GONE);
                    break;
                // Sent by histroyChangeListener so that the reload is started from the main
                // thread.
                case REFRESH_HISTORY_RECORD:
                    initHistoryData();
                    break;
                // Lets the current-location action, which runs on zorroHandler, post the selected
                // position through EventBus from this handler's thread.
                case SET_EXPERIENCE_POINT:
                    SelectPosBean selectBean = (SelectPosBean) msg.obj;
                    EventBus.getDefault().post(selectBean);
                    break;
            }
        }
    };

    /**
     * Each id branch below handles one header row. Only the current-location branch leaves the
     * calling thread; the other branches work synchronously here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.rl_current) {
            // Does nothing until the device has a location fix.
            if (!Tools.isLocationFixed(mActivity)) {
                return;
            }
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Dispatches on the shared state. 2 adds the car position to the trip after a
                    // permission check, 1 adds it to the route and 3 stores it as the common
                    // address of type addrType. 7 sends it as a chat location, 5 posts a
                    // SelectPosBean, 6 recenters the map and 10 posts an MPoint. Any other value
                    // does nothing.
                    switch (SynoriaApplication.currState) {
                        case 2:
                            CommUseAddrBean addrBeanTrip = CTopWnd.GetCarPositionInfo();
                            // Positions that are not allowed in a trip stop here with a toast,
                            // without closing anything.
                            if (!Constant.isAllowAddToTrip(addrBeanTrip.getM_PoiId(), addrBeanTrip.getM_poiType())) {
                                Toast.makeText(mActivity, R.string.sCanNotAddTrip, Toast.LENGTH_LONG).show();
                                return;
                            }
                            TripDetailBean tripBean = new TripDetailBean();
                            tripBean.setName(addrBeanTrip.sPlaceName);
                            tripBean.setPointx(addrBeanTrip.pointx);
                            tripBean.setPointy(addrBeanTrip.pointy);
                            tripBean.setM_PoiId(addrBeanTrip.getM_PoiId());
                            tripBean.setM_poiType(addrBeanTrip.getM_poiType());
                            tripBean.setM_nPackageId(addrBeanTrip.m_nPackageId);
                            tripBean.setM_sZipFullPath(addrBeanTrip.m_sZipFullPath);
                            tripBean.setM_sOnlineRelativePath(addrBeanTrip.getOnlinePhotoPath());
                            TripLogic.getInstance().addTravel(tripBean);
                            ActivityUtils.closeSpecial();
                            break;
                        case 1:
                            CommUseAddrBean routeAddrBean = CTopWnd.GetCarPositionInfo();
                            RouteBean routeBean = new RouteBean();
                            // RouteBean takes float coordinates, so the position's coordinates are
                            // narrowed.
                            routeBean.setX((float) routeAddrBean.getPointx());
                            routeBean.setY((float) routeAddrBean.getPointy());
                            routeBean.setName(routeAddrBean.getsPlaceName());
                            routeBean.setPoiId(routeAddrBean.getM_PoiId());
                            routeBean.setStaticLat(routeAddrBean.getM_nStaticLat());
                            routeBean.setStaticLng(routeAddrBean.getM_nStaticLng());
                            routeBean.setStaticName(routeAddrBean.getM_sStaticName());
                            RouteLogic.getInstance().add(routeBean);
                            mActivity.finish();
                            ActivityUtils.closeSpecial();
                            break;
                        case 3:
                            CommUseAddrBean commonUseBean = CTopWnd.GetCarPositionInfo();
                            mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(UPDATE_COMM_USE_ADRESS, commonUseBean));
                            // The type is set from addrType, which the home or company branch set
                            // before this search page was opened.
                            commonUseBean.setType(addrType);
                            CommonUseAddrLogic.getInstance().add(commonUseBean);
                            ActivityUtils.closeSpecial();
                            break;
                        case 7:
                            CommUseAddrBean commonUseBean1 = CTopWnd.GetCarPositionInfo();

                            ChatUtils.getSendLocationJson(PoiLogic.getInstance().commUserAdd2Info(commonUseBean1));
                            mActivity.finish();
                            break;
                        case 5:
                            CommUseAddrBean addrBean1 = CTopWnd.GetCarPositionInfo();
                            SelectPosBean bean = new SelectPosBean();
                            bean.setX((float) addrBean1.getPointx());
                            bean.setY((float) addrBean1.getPointy());
                            bean.setName(addrBean1.getsPlaceName());
                            bean.setPoiId(addrBean1.getM_PoiId());
                            mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(SET_EXPERIENCE_POINT, bean));
                            mActivity.finish();
                            ActivityUtils.closeSpecial();
                            break;
                        case 6:
                            MPoint point = CTopWnd.GetCarPosition();
                            // Moves the map position first, and finishes only if
                            // sendChangeMapCenterEvent reports that the event was sent.
                            CTopWnd.SetPosition(point.x, point.y);
                            boolean sendChangeMapCenterEventM = Tools.sendChangeMapCenterEvent(point.x, point.y,true);
                            if(sendChangeMapCenterEventM){
                                mActivity.finish();
                            }
                            break;
                        case 10:
                            CommUseAddrBean addrBean2 = CTopWnd.GetCarPositionInfo();
                            // The position travels as a float MPoint posted through EventBus.
                            EventBus.getDefault().post(new MPoint((float)addrBean2.getPointx(),(float)addrBean2.getPointy()));
                            mActivity.finish();
                            ActivityUtils.closeSpecial();
                            break;
                        default:
                            break;
                    }
                }
            });
        } else if (id == com.synoria.worldlist.R.id.rl_select) {
            // Opens SelectFromMapActivity.
            Intent intent = new Intent(mActivity, SelectFromMapActivity.class);
            startActivity(intent);
        } else if (id == com.synoria.worldlist.R.id.home_item_view
                || id == com.synoria.worldlist.R.id.tv_home_set) {
            CommUseAddrBean homebean = OnlineRecordLogic.getHomeByUser();
            if (homebean == null) {
                addrType = 2;
                SearchActivity.currSetCommonAddressType = 2;
                SynoriaApplication.currState = 3;
                Intent intentOPOI = new Intent(mActivity, SearchActivity.class);
                intentOPOI.putExtra("isFromSerchAndSetCommonAddr", true);
                intentOPOI.putExtra("isShowMapSelectedBtn", true);
                intentOPOI.setAction("comm_use_addr");
                startActivity(intentOPOI);
            } else {
                clickCommonTurnLogic(homebean);
            }
        } else if (id == com.synoria.worldlist.R.id.tv_company_set) {
            // Same flow as the home branch, with type 1 for the company.
            CommUseAddrBean companybean =  OnlineRecordLogic.getCompanyByUser();
            if (companybean == null) {
                addrType = 1;
                SearchActivity.currSetCommonAddressType = 1;
                SynoriaApplication.currState = 3;
                Intent intentOPOI = new Intent(mActivity, SearchActivity.class);
                intentOPOI.putExtra("isFromSerchAndSetCommonAddr", true);
                intentOPOI.putExtra("isShowMapSelectedBtn", true);
                intentOPOI.setAction("comm_use_addr");
                startActivity(intentOPOI);
            } else {
                clickCommonTurnLogic(companybean);
            }
        } else if (id == com.synoria.worldlist.R.id.iv_home_delete) {
            // The icons are switched before the delete call; true deletes the home address and
            // false the company address.
            iv_home_delete.setVisibility(View.GONE);
            tv_home_set.setVisibility(View.VISIBLE);
            OnlineRecordLogic.deleteHomeOrCompany(true);
        } else if (id == com.synoria.worldlist.R.id.iv_company_delete) {
            iv_company_delete.setVisibility(View.GONE);
            tv_company_set.setVisibility(View.VISIBLE);
            OnlineRecordLogic.deleteHomeOrCompany(false);
        } else if (id == com.synoria.worldlist.R.id.rl_home) {
            // Same as the set label, but the new page also gets showHomeCompany=false, so its own
            // home and company rows are hidden.
            CommUseAddrBean homeBean =  OnlineRecordLogic.getHomeByUser();
            if (homeBean == null) {
                addrType = 2;
                SearchActivity.currSetCommonAddressType = 2;
                SynoriaApplication.currState = 3;
                Intent intentOPOI = new Intent(mActivity, SearchActivity.class);
                intentOPOI.putExtra("isFromSerchAndSetCommonAddr", true);
                intentOPOI.putExtra("isShowMapSelectedBtn", true);
                intentOPOI.putExtra("showHomeCompany", false);
                intentOPOI.setAction("comm_use_addr");
                startActivity(intentOPOI);
            } else {
                clickCommonTurnLogic(homeBean);
            }
        } else if (id == com.synoria.worldlist.R.id.rl_company) {
            CommUseAddrBean companyBean =  OnlineRecordLogic.getCompanyByUser();
            if (companyBean == null) {
                addrType = 1;
                SearchActivity.currSetCommonAddressType = 1;
                SynoriaApplication.currState = 3;
                Intent intentOPOI = new Intent(mActivity, SearchActivity.class);
                intentOPOI.putExtra("isFromSerchAndSetCommonAddr", true);
                intentOPOI.putExtra("isShowMapSelectedBtn", true);
                intentOPOI.putExtra("showHomeCompany", false);
                intentOPOI.setAction("comm_use_addr");
                startActivity(intentOPOI);
            } else {
                clickCommonTurnLogic(companyBean);
            }
        }

    }

    /**
     * True switches the shared state to 3 for setting a common address; false writes back the
     * value seen in onCreateView.
     */
    public void setCommAddrShow(boolean isSetComAddress) {
        if(isSetComAddress) {
            SynoriaApplication.currState = 3;
        } else {
            SynoriaApplication.currState = currState;
        }
    }

    /**
     * Converts the saved address to an InfoBarItem and acts on it according to the shared state.
     * State values without a case do nothing.
     */
    private void clickCommonTurnLogic(CommUseAddrBean bean) {
        InfoBarItem infoBarItem = PoiLogic.getInstance().commUserAdd2Info(bean);
        switch (SynoriaApplication.currState) {
            case Constant.STATE_DEFAULT:
                // In the default state, any map stack is cleared and old highlights and flags are
                // removed. MapActivity is then opened with a one-item result list.
                if (ActivityUtils.isExist2Map())
                    ActivityUtils.clearMap2Map();
                MapLogic.cancelHighLight();
                MapLogic.removeAllFlags();
                List<InfoBarItem> list = new ArrayList<>();
                list.add(infoBarItem);
                Intent intent = new Intent(mActivity, MapActivity.class);
                intent.setAction("search_result");
                intent.putExtra("InfoBarItem", infoBarItem);
                // ArrayList is Serializable, which this putExtra overload needs, hence the cast.
                intent.putExtra("InfoBarList", (Serializable) list);
                intent.putExtra("poiHighLight", 1);
                intent.putExtra("mode", 1);
                startActivity(intent);
                break;
            case 2:
                // A place not allowed in a trip only shows a toast; the activity stays open.
                if (!Constant.isAllowAddToTrip(bean.getM_PoiId(), bean.getM_OrigPoitype())) {
                    Tools.showToast(R.string.sCanNotAddTrip);
                } else {
                    TripDetailBean tripDetailBean = new TripDetailBean();
                    tripDetailBean.setM_PoiId(bean.getM_PoiId());
                    tripDetailBean.setM_OrigPoitype(bean.getM_OrigPoitype());
                    tripDetailBean.setM_poiRecommendedType(bean.getM_poiRecommendedType());
                    tripDetailBean.setM_poiSponsorType(bean.getM_poiSponsorType());
                    tripDetailBean.setPointx(bean.getPointx());
                    tripDetailBean.setPointy(bean.getPointy());
                    // For trips the name comes from the static name and the address from the place
                    // name, unlike the route case, which uses the place name as the name.
                    tripDetailBean.setName(bean.getM_sStaticName());
                    tripDetailBean.setPoiAddress(bean.getsPlaceName());
                    /**
                     设置图片path
                     */

                    tripDetailBean.setM_sOnlineRelativePath(bean.expand1);
                    tripDetailBean.setM_nStaticLat(bean.getM_nStaticLat());
                    tripDetailBean.setM_nStaticLng(bean.getM_nStaticLng());
                    tripDetailBean.setM_nPackageId(bean.getM_nPackageId());
                    // The trip's picture id comes from the small picture id.
                    tripDetailBean.setM_nPicId(bean.getM_nSmallPicId());


                    TripLogic.getInstance().addTravel(tripDetailBean);
                    mActivity.finish();
                }
                // Logged in both branches.
                Debuglog.i("poitype", "5_1");
                break;
            case 6:
                // MPoint is filled field by field with float coordinates and sent through
                // MapCenterLogic instead of EventBus.
                MPoint point = new MPoint();
                point.x = (float) bean.getPointx();
                point.y = (float) bean.getPointy();
                CenterMapBean centerMapBean = new CenterMapBean();
                centerMapBean.centerMapName = bean.getSimpleName();
                centerMapBean.mPoint = point;
                MapCenterLogic.getInstance().notifyChange(centerMapBean);
                mActivity.finish();
                break;
            case 1:
                RouteBean routeBean = new RouteBean();
                routeBean.setX(bean.getPointx());
                routeBean.setY(bean.getPointy());
                routeBean.setName(bean.getsPlaceName());
                routeBean.setPoiId(bean.getM_PoiId());
                routeBean.setStaticLat(bean.getM_nStaticLat());
                routeBean.setStaticLng(bean.getM_nStaticLng());
                routeBean.setStaticName(bean.getM_sStaticName());
                RouteLogic.getInstance().add(routeBean);
                mActivity.finish();
                break;
            case 7:
                ChatUtils.getSendLocationJson(infoBarItem);
                mActivity.finish();
                break;
            case 4:
                // Returns before closeSpecial, so a refused place leaves the screens open.
                if (!Constant.isAllowOwnByUser(bean.getM_PoiId(), bean.getM_OrigPoitype())) {
                    Tools.showToast(R.string.sCanNotOwnByUser);
                    return;
                }
                OwnPlaceLogic.getInstance().notifyChange(infoBarItem);
                ActivityUtils.closeSpecial();
                break;
            case 5:
                SelectPosBean posBean = new SelectPosBean();
                posBean.setX((float) bean.getPointx());
                posBean.setY((float) bean.getPointy());
                posBean.setName(bean.getsPlaceName());
                posBean.setPoiId(bean.getM_PoiId());
                posBean.setPoiType(bean.getM_OrigPoitype());
                EventBus.getDefault().post(posBean);
                mActivity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 8:
                // In this case the screens are closed before the InfoBarItem is posted.
                mActivity.finish();
                ActivityUtils.closeSpecial();
                EventBus.getDefault().post(infoBarItem);
                break;
            case 10:
                EventBus.getDefault().post(new MPoint((float)bean.getPointx(),(float)bean.getPointy()));
                mActivity.finish();
                break;
        }
    }

    /**
     * Registered only in normal mode. Tags the changed bean with addrType, saves it with
     * addHomeOrCompany and queues the matching refresh message. The static type is then reset to
     * -1 and the shared state to the default. The queued message runs later on the handler thread,
     * so its setCommAddrShow(false) overwrites that default with the snapshot taken in
     * onCreateView.
     */
    private CommonUseChangListener commonUseChangeListener = new CommonUseChangListener() {

        @Override
        public void onChange(Object object) {
            CommUseAddrBean bean = (CommUseAddrBean) object;
            bean.setType(addrType);
            OnlineRecordLogic.addHomeOrCompany(bean);
            String simpleName = bean.getSimpleName();
            switch (addrType) {
                case 1:
                    mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(REFRESH_COMPANY_VALUE_TV,simpleName));
                    break;
                case 2:
                    mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(REFRESH_HOME_VALUE_TV,simpleName));
                    break;
                default:
                    break;
            }
            SearchActivity.currSetCommonAddressType = -1;
            SynoriaApplication.currState = Constant.STATE_DEFAULT;
        }
    };
    /**
     * Any history change reloads the whole list through the handler.
     */
    private DataChangeListener histroyChangeListener = new DataChangeListener() {

        @Override
        public void onChange(Object object) {
            mUpdateHandler.sendEmptyMessage(REFRESH_HISTORY_RECORD);
        }
    };
    /**
     * The history listener is always removed. In normal mode the common-address listener is
     * removed as well, and the shared state returns to the default unless it is 10. Set-address
     * mode resets the state under the same rule. Map-select mode alone leaves the state untouched.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        HistoryLogic.getInstance().removeListener(histroyChangeListener);
        if (!isFromSerchAndSetCommonAddr
                && !isShowMapSelectedBtn) {
            if (commonUseChangeListener != null)
                CommonUseAddrLogic.getInstance().removeListener(commonUseChangeListener);
            if (SynoriaApplication.currState != 10) {
                SynoriaApplication.currState = Constant.STATE_DEFAULT ;
            }
        }
        if (isFromSerchAndSetCommonAddr) {
            if (SynoriaApplication.currState != 10) {
                SynoriaApplication.currState = Constant.STATE_DEFAULT ;
            }
        }
        // Nulled after removal so the null check above skips removal if onDestroy runs again.
        commonUseChangeListener = null;
    }
}
