/*
 * Loads a list of nearby items for the current map position and a chosen type, shows it in tabs as
 * a grid or a list, and mirrors the first entries as markers on the map. After the activity is
 * created, initViewSet and getBundleData build either one child tab or four parent tabs and call
 * initData. The request's response fills mSmartList and the adapter, then posts INIT_SMART_DATA to
 * mHandler, which builds mInfoBarItems and mInfoBarPositions and calls showMultiPoiOnMap. Item
 * clicks lead to a POI detail, a user card or a chat; calls into CTopWnd are posted to
 * CommonApplication.zorroHandler, and onDestroy restores the saved map center and zoom there.
 */
package com.synoria.shopplatform.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.adapters.HeardAndFootWrapper;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.common.jnibean.SearchResultItem;
import com.synoria.CTopWnd;
import com.synoria.bean.MrBoobuzIconBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.db.UserInfoOperDb;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.jnibean.PoiIdPosBean;
import com.synoria.map.adapters.TabAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.fragments.BaseStickyMapNearbyFragment;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.shopplatform.bean.SmartBean;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.ui.activity.MainActivity;
import com.synoria.shopplatform.ui.adapter.SmartAdapter;
import com.synoria.shopplatform.utils.Constant;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.MapResultView.BaseStickyNavLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.login.R;
import com.dorlanor.bean.GuidObjBean;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmartFragment extends BaseStickyMapNearbyFragment {
    private Activity mActivity;
    /**
     * Map center and zoom saved when the view is created; the center is the query point for
     * initData, and both are restored in onDestroy and refreshed by resetMapCenter.
     */
    private MPoint mPoint;
    private float mOrigZoomLevel;
    private TextView footTv;
    private View footerView;
    private HeardAndFootWrapper mHeardAndFootWrapper;
    private SmartAdapter smartAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * onListBottom only acts while this is true and then clears it; initData also clears it on
     * every reload.
     */
    private boolean isCanLoadMore = false;
    /**
     * Maps a parent tab index to the request subType, in the same order as the poiType values in
     * getParentTab; for example currPos 2 gives subType 3.
     */
    int[] types= {1, 2, 3, 4};
    /**
     * Layout mode: 2 is the two-column staggered grid and 1 is the linear list, toggled by the
     * menu button set up in onResume.
     */
    private int itemType = 2;
    /**
     * Read from the arguments; picks one child tab over the four parent tabs and is sent as 1 or 0
     * for the first request argument.
     */
    boolean isShowChild;
    private int subType;
    List<InfoBarItem> mInfoBarItems = new LinkedList<>();
    private TabItem currTabItem;
    private boolean canScroll = true;
    private int currPos = 0;
    List<TabItem> tabList = new ArrayList<>();
    /**
     * Switching tabs stores the chosen tab and position, uses its poiType as subType and reloads
     * with the progress bar shown.
     */
    private TabAdapter.OnItemClickTabListener clickTabListener = new TabAdapter.OnItemClickTabListener() {

        @Override
        public void onItemClick(View view, int pos, Object data) {
            currTabItem = tabList.get(pos);
            showProgressBar();
            currPos = pos;
            subType = currTabItem.poiType;
            initData();
        }
    };
    /**
     * Current results; adapter positions index this list directly.
     */
    private List<SmartBean> mSmartList = new ArrayList<>();
    /**
     * Most recent request; callbacks from any other call are dropped, so a slower older response
     * cannot overwrite newer data.
     */
    private Call<BaseResultEntity<List<SmartBean>>> mSmartCall;
    /**
     * Parallel to mInfoBarItems: entry k is the mSmartList index of info bar item k. If only
     * results 0 and 2 carry POI data, this holds [0, 2].
     */
    private List<Integer> mInfoBarPositions = new ArrayList<>();
    /**
     * A whole-item click writes the shared Constant.SHOPPING_TYPE before MainActivity starts and
     * also passes the same value as the "mtype" extra.
     */
    SmartAdapter.OnItemClickListener smartOnItemClickListener = new SmartAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(SmartBean smartBean, int pos) {
            Constant.SHOPPING_TYPE = smartBean.getMtype();
            Intent intent = new Intent(mActivity, MainActivity.class);
            intent.putExtra("mtype" , Constant.SHOPPING_TYPE);
            startActivity(intent);
        }

        // Dispatches clicks on child views by id; the POI image id comes from a different R class
        // than the avatar and chat ids.
        @Override
        public void onClick(View view, int pos) {
            int id = view.getId();
            if (id == com.synoria.worldlist.R.id.poi_img) {
                onClickPoiImg(pos);
            } else if (id == R.id.user_avatar_img) {
                onClickUserImg(pos);
            } else if (id == R.id.chat_btn) {
                onClickChat(pos);
            }
        }
    };
    /**
     * Message codes handled by mHandler; CHAT_POI and CHAT_USER carry a ConversationBean, or none
     * when the lookup failed.
     */
    private final int INIT_SMART_DATA = 1;
    private final int CHAT_POI = 2;
    private final int CHAT_USER = 3;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ConversationBean conversationBean;
            switch (msg.what) {
                // Rebuilds the info bar list from scratch. Only results whose poiMap is non-empty
                // and yields a non-null detail bean are added, so indices here can fall behind
                // mSmartList indices, which mInfoBarPositions records.
                case INIT_SMART_DATA:
                    mInfoBarItems.clear();
                    mInfoBarPositions.clear();
                    for (int i = 0; i < mSmartList.size(); i++) {
                        if (!TextUtils.isEmpty(mSmartList.get(i).getPoiMap())) {
                            GuidObjBean guidObjBean = new Gson().fromJson(
                                    mSmartList.get(i).getPoiMap(),
                                    new TypeToken<GuidObjBean>() {
                                    }.getType());
                            POIDetailInfoBean bean = PoiUtils.initPoiDetailBean(guidObjBean);
                            if (bean != null) {
                                InfoBarItem infobarItem = PoiUtils.changePoiDetailbean2Infobar(bean, new InfoBarItem());
                                // Marks the item as coming from online data.
                                infobarItem.isLoadOnLineInfo = true;
                                // The small picture id is copied only when the basic guide block
                                // exists; otherwise the converted item keeps its own value.
                                if (guidObjBean.getGuidebasic() != null)
                                    infobarItem.m_nSmallPicId = guidObjBean.getGuidebasic().getMainPhoto();
                                mInfoBarItems.add(infobarItem);
                                mInfoBarPositions.add(i);
                            }
                        }
                    }
                    // Markers are drawn after both lists are complete.
                    showMultiPoiOnMap();
                    break;
                case CHAT_POI:
                    // A null bean means the call-center lookup failed or returned no "obj", so a
                    // toast is shown instead of opening the chat.
                    conversationBean = (ConversationBean) msg.obj;
                    if (conversationBean != null) {
                        Intent intent = new Intent();
                        // The conversation is stored before the chat screen opens, and "ctype" 3
                        // matches the type set in loadCallcenterInfo.
                        ImDb.insertConversation(conversationBean);
                        intent.setClass(mActivity, ImTabChatActivity.class);
                        intent.putExtra("rid", conversationBean.rid);
                        intent.putExtra("ctype", 3);
                        mActivity.startActivity(intent);
                    } else {
                        Toast.makeText(mActivity, R.string.sLoadFailed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CHAT_USER:
                    conversationBean = (ConversationBean) msg.obj;
                    if(conversationBean != null) {
                        Intent intent = new Intent();
                        // User chats use insertOrUpdateConversation and "ctype" 1, matching the
                        // bean built in onClickChat.
                        ImDb.insertOrUpdateConversation(conversationBean);
                        intent.setClass(mActivity, ImTabChatActivity.class);
                        intent.putExtra("rid", conversationBean.rid);
                        intent.putExtra("ctype", 1);
                        mActivity.startActivity(intent);
                    } else {
                        Tools.showToast(R.string.sLoadFailed);
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        // The footer must exist before getListAdapter adds it to the wrapper, and its text doubles
        // as the load state.
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footTv = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        // Captures the map position and zoom at view creation so they can be restored when the
        // fragment is destroyed.
        mPoint = CTopWnd.GetPosition();
        mOrigZoomLevel = CTopWnd.GetLevel();
        footTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the reload text triggers a request, so taps while loading or while the
                // footer is blank do nothing.
                if (footTv.getText().equals(getString(R.string.sReload))) {
                    footTv.setText(getString(R.string.loading));
                    initData();
                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tab click listener is set before getBundleData creates the tabs and starts the first
        // load.
        initViewSet();
        getBundleData();
    }

    /**
     * Requires fragment arguments. In parent mode currPos must be 0 to 3, because it indexes types
     * and the four-entry tab list.
     */
    private void getBundleData() {
        footTv.setText("");
        Bundle bundle = getArguments();
        isShowChild = bundle.getBoolean("isShowChild", false);
        if(isShowChild) {
            subType = bundle.getInt("subType");
            int nameResId = bundle.getInt("nameResId");
            getChildTab(subType, nameResId);
        } else {
            currPos = bundle.getInt("currPos");
            subType = types[currPos];
            getParentTab();
        }

        // A scrollable sticky layout starts at half the screen height; otherwise it takes the full
        // screen height.
        if(canScroll) {
            setCanScroll(true);
            setStickyDefaultShowHeight(Tools.getScreenHeight(mActivity) / 2);
        } else {
            setCanScroll(false);
            setStickyDefaultShowHeight(Tools.getScreenHeight(mActivity));
        }
    }

    /**
     * Builds a single tab for the given type and label; currPos still has its initial 0 here,
     * which matches that one tab.
     */
    private void getChildTab(int poiType, int nameResId) {
        tabList.clear();
        TabItem tabItem =  new TabItem();
        tabItem.nameResId = nameResId;
        tabItem.poiType = poiType;
        tabList.add(tabItem);
        setTabDatas(tabList, currPos);
        initData();
    }

    /**
     * Four tabs with poiType 1 to 4 in the same order as types, so a tab position and
     * types[position] agree. The last tab uses the sSmartType_5 label.
     */
    private void getParentTab() {
        tabList.clear();
        TabItem tabItem =  new TabItem();
        tabItem.nameResId = R.string.sSmartType_1;
        tabItem.poiType = 1;
        tabList.add(tabItem);

        TabItem tabItem1 =  new TabItem();
        tabItem1.nameResId = R.string.sSmartType_2;
        tabItem1.poiType = 2;
        tabList.add(tabItem1);

        TabItem tabItem3 =  new TabItem();
        tabItem3.nameResId = R.string.sSmartType_3;
        tabItem3.poiType = 3;
        tabList.add(tabItem3);

        TabItem tabItem2 =  new TabItem();
        tabItem2.nameResId = R.string.sSmartType_5;
        tabItem2.poiType = 4;
        tabList.add(tabItem2);
        // currTabItem is set only in parent mode; in child mode it stays unset until a tab is
        // clicked.
        currTabItem = tabList.get(currPos);
        setTabDatas(tabList, currPos);
        initData();
    }

    /**
     * Shows the layout switch button, and redraws the markers when the sticky panel settles at the
     * top or middle position; other statuses are ignored.
     */
    private void initViewSet() {
        img_switch_menu.setVisibility(View.VISIBLE);
        setTabOnItemClickListener(clickTabListener);
        setStatusListener(new BaseStickyNavLayout.StatusListener() {
            @Override
            public void onStatusCallback(BaseStickyNavLayout.Status status) {
                Log.i("MapResultNavLayout", "status=" + status);
                switch (status) {
                    case TOP://顶部
                        showMultiPoiOnMap();
                        break;
                    case MID://悬停位置
                        showMultiPoiOnMap();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        img_switch_menu.setVisibility(View.VISIBLE);
        img_switch_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemType == 2) {
                    // Switching from grid (2) to list (1): a row background, the list icon and the
                    // cached linear layout manager.
                    recyclerView.setBackgroundResource(R.drawable.list_item_bg);
                    img_switch_menu.setImageDrawable(getActivity().getDrawable(R.drawable.caidan));
                    recyclerView.setLayoutManager(getListLayoutManager());
                    itemType = 1;
                    smartAdapter.setItemType(1);

                } else {
                    recyclerView.setBackgroundColor(mActivity.getResources().getColor(R.color.gray6));
                    img_switch_menu.setImageDrawable(getActivity().getDrawable(R.drawable.iconset0194));
                    StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(staggeredGridLayoutManager);
                    itemType = 2;
                    smartAdapter.setItemType(2);
                }
                // The wrapper is attached again so its items rebind under the new layout manager
                // and item type.
                recyclerView.setAdapter(mHeardAndFootWrapper);
                mHeardAndFootWrapper.notifyDataSetChanged();
            }
        });
    }

    /**
     * Empties the list and the footer text first, so stale items and reload text disappear while
     * the new request runs. The request sends the child flag as 1 or 0, the fixed value 100000,
     * the saved center and subType.
     */
    private void initData() {
        mSmartList.clear();
        if(smartAdapter != null) {
            smartAdapter.notifyDataSetChanged();
        }
        isCanLoadMore = false;
        footTv.setText("");
        Call<BaseResultEntity<List<SmartBean>>> call = RetrofitManager
                .getInstance()
                .getAccountService()
                .getListByXY((isShowChild ? 1 : 0),100000, mPoint.x, mPoint.y, subType);
        // Cancelling the old call makes Retrofit report it through onFailure, which the identity
        // check below then ignores.
        if (mSmartCall != null) {
            mSmartCall.cancel();
        }
        mSmartCall = call;
        call.enqueue(new Callback<BaseResultEntity<List<SmartBean>>>() {
            @Override
            public void onResponse(Call<BaseResultEntity<List<SmartBean>>> call, Response<BaseResultEntity<List<SmartBean>>> response) {
                // Drops responses from calls that a newer initData has replaced.
                if (call != mSmartCall) {
                    return;
                }
                loadComplete();
                showRecycleView();
                // Success needs HTTP 200 and a result code of 1; any other outcome leaves the list
                // empty and offers reload in the footer.
                if(response.code() == 200) {
                    BaseResultEntity<List<SmartBean>> result = response.body();
                    if(result.getCode() == 1) {
                        List<SmartBean> smartList = result.getObj();
                        // A null or empty result list clears the adapter and draws no markers.
                        if(smartList != null && smartList.size() > 0) {
                            mSmartList.addAll(smartList);
                            smartAdapter.setDatas(mSmartList);
                            // The handler reads mSmartList directly; the message object is not
                            // used.
                            mHandler.sendMessage(mHandler.obtainMessage(INIT_SMART_DATA, mSmartList));
                        } else {
                            mSmartList.clear();
                            smartAdapter.setDatas(mSmartList);
                        }
                    } else {
                        footTv.setText(R.string.sReload);
                    }
                } else {
                    footTv.setText(R.string.sReload);
                }
                // The wrapper is refreshed on every path, so the footer text change also shows.
                mHeardAndFootWrapper.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<BaseResultEntity<List<SmartBean>>> call, Throwable t) {
                if (call != mSmartCall) {
                    return;
                }
                loadComplete();
                showRecycleView();
                footTv.setText(R.string.sReload);
                mHeardAndFootWrapper.notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.LayoutManager getListLayoutManager() {
        if (linearLayoutManager == null) {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        return linearLayoutManager;
    }

    @Override
    public RecyclerView.Adapter getListAdapter() {
        if (mHeardAndFootWrapper == null) {
            smartAdapter = new SmartAdapter(mActivity, mPoint);
            mHeardAndFootWrapper = new HeardAndFootWrapper(smartAdapter);
            mHeardAndFootWrapper.addFootView(footerView);
            smartAdapter.setOnItemClickListener(smartOnItemClickListener);
            img_switch_menu.setImageDrawable(getActivity().getDrawable(R.drawable.iconset0194));
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(staggeredGridLayoutManager);
            itemType = 2;
            smartAdapter.setItemType(2);
            recyclerView.setBackgroundColor(mActivity.getResources().getColor(R.color.gray6));
        }
        return mHeardAndFootWrapper;
    }

    /**
     * Results with POI data go to the call-center lookup; other results with a base bean open a
     * user chat through CHAT_USER. A POI result whose detail bean is null does nothing.
     */
    private void onClickChat(int pos) {
        SmartBean.BaseBean base = mSmartList.get(pos).getBaseBean();
        if (!TextUtils.isEmpty(mSmartList.get(pos).getPoiMap())) {
            GuidObjBean guidObjBean = new Gson().fromJson(
                    mSmartList.get(pos).getPoiMap(),
                    new TypeToken<GuidObjBean>() {
                    }.getType());
            POIDetailInfoBean bean = PoiUtils.initPoiDetailBean(guidObjBean);
            if (bean != null) {
                loadCallcenterInfo(bean);
            }
        } else if (base != null) {
            ConversationBean conversationBean = new ConversationBean();
            conversationBean.nickName = base.getName();
            conversationBean.image = base.getImage();
            conversationBean.rid = base.getUserid();
            conversationBean.ctype = 1;
            mHandler.sendMessage(mHandler.obtainMessage(CHAT_USER, conversationBean));
        }
    }

    /**
     * Runs on zorroHandler because it queries CTopWnd; pos is read against mSmartList when the
     * runnable runs.
     */
    private void onClickUserImg(int pos) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                SmartBean.BaseBean base = mSmartList.get(pos).getBaseBean();
                List<InfoBarItem> itemList = new LinkedList<>();
                SearchResultItem item = CTopWnd.GetBoobuzInfoByUserId(base.getUserid());
                InfoBarItem infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(item, base.getUserid(), "");
                infoBarItem.buzSelectTab = 0;
                // When the permission check hides the position, the coordinates are set to 0 so
                // the user's location is not shown.
                infoBarItem.showPosition = BaseContactUtil.getInstance().isShowPosition(ImDb.getPermissionToMe(base.getUserid()));
                if (infoBarItem.showPosition) {
                    infoBarItem.m_fx = item.m_fx;
                    infoBarItem.m_fy = item.m_fy;
                } else {
                    infoBarItem.m_fx = 0;
                    infoBarItem.m_fy = 0;
                }
                itemList.add(infoBarItem);
                SearchLogic.getInstance().clickItemShowFullPoiInfo(mActivity, itemList, infoBarItem, 1,-1);
            }
        });
    }

    private void onClickPoiImg(int pos) {
        // The adapter position indexes mSmartList and is mapped to its index in mInfoBarItems.
        pos = mInfoBarPositions.indexOf(pos);
        // A result with no info bar item has nothing to show.
        if (pos < 0) {
            return;
        }
        InfoBarItem itemWhole = mInfoBarItems.get(pos);
        Bundle bundle = new Bundle();
        bundle.putSerializable("InfoBarItem", itemWhole);
        // The list passed on is built from mInfoBarItems around the chosen index by
        // limitBeanMost200.
        bundle.putSerializable("InfoBarList", (Serializable) SearchLogic.getInstance().limitBeanMost200(mInfoBarItems, pos));
        bundle.putInt("mode", 1);
        bundle.putInt("poiHighLight", 2);
        // The application's currState picks the target: 0 hands the bundle to the list callback, 1
        // adds the item as a route point and closes, 10 posts its coordinates on EventBus and
        // closes, and any other value opens the highlighted item through SearchLogic.
        switch (SynoriaApplication.currState) {
            case 0:
                if (getOnListItemClickCallback() != null)
                    getOnListItemClickCallback().onItemClickCallback(bundle);
                break;
            case 1://路线页面
                RouteBean bean = new RouteBean();
                bean.setX((float) itemWhole.m_fx);
                bean.setY((float) itemWhole.m_fy);
                bean.setName(itemWhole.getNickName());
                bean.setPoiId(0);
                bean.setStaticName(itemWhole.m_sStaticName);
                bean.setStaticLng((int) itemWhole.m_nStaticLng);
                bean.setStaticLat((int) itemWhole.m_nStaticLat);
                RouteLogic.getInstance().add(bean);
                mActivity.finish();
                ActivityUtils.closeSpecial();
                break;
            case 10:
                EventBus.getDefault().post(new MPoint((float)itemWhole.m_fx, (float)itemWhole.m_fy));
                mActivity.finish();
                ActivityUtils.closeSpecial();
                break;
            default:
                SearchLogic.getInstance().clickHightItemIntentLogic(mActivity, mInfoBarItems, itemWhole, 2, pos, 0, 0);
                break;
        }
    }

    /**
     * Left empty, so the call at the end of the marker runnable in showMultiPoiOnMap has no effect
     * here.
     */
    @Override
    public void loadOnlinePoiForMap() {
    }

    @Override
    public void onReLoad() {
        super.onReLoad();
        initData();
    }

    @Override
    public void onListBottom() {
        super.onListBottom();
        if (isCanLoadMore) {
            footerView.setVisibility(View.VISIBLE);
            footTv.setText(R.string.loading);
            Debuglog.i("loadMore", "pos=");
            isCanLoadMore = false;
        }
    }

    @Override
    public void showMultiPoiOnMap() {
        Debuglog.i("SmartFragment", "showMultiPoiOnMap");
        if (mSmartList != null && mSmartList.size() > 0) {
            int size = mSmartList.size();
            int pageSize = 5;
            size = (size > pageSize) ? pageSize : size;
            final List<PoiIdPosBean> pois = new ArrayList<>();
            final List<RecommendPOIBean> recomPois = new ArrayList<>();
            final List<MrBoobuzIconBean> boobuzIcons = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                PoiIdPosBean bean = new PoiIdPosBean();
                SmartBean smartBean = mSmartList.get(i);
                RecommendPOIBean recommendPOIBean = new RecommendPOIBean();
                // Both branches add one entry to pois and one to recomPois, so the two arrays
                // passed to the map stay aligned.
                if (!TextUtils.isEmpty(smartBean.getPoiMap())) {
                    GuidObjBean guidObjBean = new Gson().fromJson(
                            smartBean.getPoiMap(),
                            new TypeToken<GuidObjBean>() {
                            }.getType());
                    POIDetailInfoBean poiDetailInfoBean = PoiUtils.initPoiDetailBean(guidObjBean);
                    if (poiDetailInfoBean != null) {
                        bean.m_fx = guidObjBean.getPoi().getX();
                        bean.m_fy = guidObjBean.getPoi().getY();
                        recommendPOIBean.m_fPtX = guidObjBean.getPoi().getX();
                        recommendPOIBean.m_fPtY = guidObjBean.getPoi().getY();
                        bean.m_nPoiId = poiDetailInfoBean.m_lServerPoiId;
                        recommendPOIBean.m_lItemId = poiDetailInfoBean.m_lServerPoiId;
                        recommendPOIBean.m_poiType = poiDetailInfoBean.m_nOrigPoiType;
                        recommendPOIBean.m_OrigPoitype = poiDetailInfoBean.m_nOrigPoiType;
                        pois.add(bean);
                        recomPois.add(recommendPOIBean);
                    }
                } else if (smartBean.getBaseBean() != null){
                    MrBoobuzIconBean boobuzIconBean = new MrBoobuzIconBean();
                    SearchResultItem  item = CTopWnd.GetBoobuzInfoByUserId(smartBean.getBaseBean().getUserid());
                    boobuzIconBean.x = (float)smartBean.getX();
                    boobuzIconBean.y = (float)smartBean.getY();
                    boobuzIconBean.z = 0;
                    boobuzIconBean.fHeading = 0.f;
                    boobuzIconBean.bIsMe = false;
                    // bMale is false only when the gender value is 2.
                    boobuzIconBean.bMale = smartBean.getBaseBean().getGender() != 2;
                    long uId = smartBean.getBaseBean().getUserid();
                    // Avatar and profile types come from the stored user record; when parsing
                    // fails the exception is swallowed and the icon keeps its default values.
                    if (uId > 0) {
                        UserInfo userInfo = UserInfoOperDb.getInstance().findUserInfo(uId);
                        try {
                            boobuzIconBean.nAvatarType = Integer.parseInt(userInfo.getAvatar());
                            boobuzIconBean.nProfileType = Integer.parseInt(userInfo.getCategory());
                        } catch (Exception ignore) {

                        }
                    }
                    boobuzIconBean.nHatType = smartBean.getBaseBean().getMile();
                    boobuzIconBean.lBoobuzId = uId;
                    boobuzIconBean.bIsMyFollower = false;
                    boobuzIconBean.sImageUrl = smartBean.getBaseBean().getImage();
                    boobuzIconBean.sNickName = smartBean.getBaseBean().getName();
                    boobuzIconBean.updateTime = 0;
                    boobuzIcons.add(boobuzIconBean);
                    bean.m_fx = (float)smartBean.getX();
                    bean.m_fy = (float)smartBean.getY();
                    bean.m_nPoiId = item.getM_poiId();
                    pois.add(bean);
                    recomPois.add(PoiUtils.searchResult2RecommendPOI(item));
                }
            }

            // Icons are posted before the marker runnable below, and zorroHandler runs posted
            // runnables in order, so icons are set first.
            if(boobuzIcons.size() > 0) {
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MrBoobuzIconBean[] boobuzBuffer = new MrBoobuzIconBean[boobuzIcons.size()];
                        boobuzIcons.toArray(boobuzBuffer);
                        CTopWnd.SetBoobuzIcon(boobuzBuffer);
                    }
                });
            }

            // The arrays are sized now; the lists are not changed later, so toArray fills these
            // exact arrays inside the runnable.
            final PoiIdPosBean[] poisTemp = new PoiIdPosBean[pois.size()];
            final RecommendPOIBean[] recomPoisTemp = new RecommendPOIBean[recomPois.size()];
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Clears the searched POI and the show type before the new set of nearby
                    // markers is applied and the map refreshed.
                    CTopWnd.SetSearchedPoiId(-1L);
                    CTopWnd.SetPoiShowType(-1);
                    CTopWnd.ShowMultiNearbyPOIonMap(pois.toArray(poisTemp));
                    CTopWnd.AddOnLineMapPOI(recomPois.toArray(recomPoisTemp), 1);
                    CTopWnd.Apply();
                    MapLogic.refreshMap();
                    loadOnlinePoiForMap();
                }
            });
        }
    }

    @Override
    public void resetMapCenter() {
        mPoint = CTopWnd.GetPosition();
        mOrigZoomLevel = CTopWnd.GetLevel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag comes from the superclass; when it is set, the saved center and zoom are
        // restored and the nearby markers are cleared.
        if(needSetmapCenter) {
            // Posting at the end of the queue makes the map restore run after any runnables
            // already waiting on zorroHandler, such as marker updates posted by showMultiPoiOnMap.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(null != mPoint)
                        CTopWnd.SetPosition(mPoint.x, mPoint.y);
                    CTopWnd.SetLevel(mOrigZoomLevel);
                    CTopWnd.ShowMultiNearbyPOIonMap(null);
                }
            });
        }
    }

    /*获取聊天窗口相关信息*/
    private void loadCallcenterInfo(POIDetailInfoBean bean) {
        String bx = "" + (((int) (bean.m_fx / 10.0)) * 10);
        String by = "" + (((int) (bean.m_fy / 10.0)) * 10);
        String poiName = bean.name;

        String token = SHA1Util.getBase64(bx + ";" + by + ";" + poiName);
        final long uid = SettingUtil.getInstance().getUserId();
        if (uid > 0) {
            ChatHttpImp.getPoiCallcenterInfoByPoiId(token, new ChatHttpImp.ChatCallback() {
                @Override
                public void onSuccess(Object object, boolean isOK) {
                    if (isOK) {
                        JSONObject obj = null;
                        try {
                            // A body that does not parse leaves obj null, which ends in an empty
                            // CHAT_POI message and the failure toast.
                            obj = new JSONObject((String) object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject jb = obj == null ? null : obj.optJSONObject("obj");
                        if (jb != null) {
                            ConversationBean conversationBean = new ConversationBean();
                            conversationBean.nickName = jb.optString("callcenterName");
                            conversationBean.image = jb.optString("callcenterImgurl");
                            conversationBean.rid = jb.optLong("callcenterID");
                            conversationBean.ctype = 3;
                            mHandler.sendMessage(mHandler.obtainMessage(CHAT_POI, conversationBean));
                        } else {
                            mHandler.sendEmptyMessage(CHAT_POI);
                        }
                    }
                }

                @Override
                public void onFailure(Exception e, String message) {
                    Debuglog.i("20200117","getPoiCallcenterInfoByPoiId onFailure");
                    // Network failure takes the same path as an unusable reply: an empty CHAT_POI
                    // message and a toast.
                    mHandler.sendEmptyMessage(CHAT_POI);
                }

            });
        }
    }
}
