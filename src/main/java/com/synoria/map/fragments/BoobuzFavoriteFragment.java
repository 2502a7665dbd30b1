/*
 * Shows the signed-in user's IM contacts whose permission allows their position to be shown, in a
 * pull-to-refresh list with name search and a sort popup. initData builds mFollowerList from the
 * local contact database, sends one request for those contacts, and merges the returned counts,
 * rank, summary and photos into the matching beans by id. The network callback only posts a
 * message code to mHandler, which sets which of the list, progress, empty and failure views is
 * visible. INIT_DATA copies mFollowerList into defaultList, the master list that filter, sortData,
 * setSort and setSortType later read and reorder. preSortPosition holds the active sort (0 to 5)
 * and chooses which popup label is highlighted.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.map.MapActivity;
import com.synoria.map.adapters.BoobuzAdapter;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.RecordTools;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener and as the click listener for the "my page" and "sort"
 * bottom-bar rows.
 */
public class BoobuzFavoriteFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
    private Activity mActivity;
    /**
     * Beans built by initData and filled in by the network callback; the item-click handler also
     * replaces it with the adapter's current list.
     */
    private List<BoobuzInfoBean> mFollowerList;
    private PullToRefreshListView mListView;
    private BoobuzAdapter mAdapter;
    private View noResultView;
    private TextView firstTooltipTv;
    private TextView secondTooltipTv;
    private ProgressBar mProgBar;
    private View loadFailView;
    /**
     * Overlay found in the host activity by id; it is shown while the sort popup is open and
     * hidden when the popup is dismissed.
     */
    public View halfTransparentView;
    private View bottomView;
    private PopupWindow sortPopWindow;
    private TextView nearbyTv,recentTv,likeTv,viewTv,rankTv,nameTv;
    /**
     * Theme attributes read in onActivityCreated and used for the normal and highlight label
     * colours; onDestroy recycles it, so it must have been obtained by then.
     */
    private TypedArray typedArray ;
    private String searchKey;
    /**
     * Starts at 1 and is written only by setSortType.
     */
    private int sortType = 1;
    /**
     * Vertical offset in pixels for the sort popup; set to 50dp when the popup is first built and
     * reused on each later show.
     */
    private int bottom;
    /**
     * Master copy of the loaded contacts; filtering builds a separate list and leaves it
     * unchanged, while sorting reorders it in place.
     */
    private List<BoobuzInfoBean> defaultList = new ArrayList<BoobuzInfoBean>();
    /**
     * Message codes for mHandler: loaded, request or parse failure, and nothing to show.
     */
    private final int INIT_DATA = 1;
    private final int LOAD_FAIL = 2;
    private final int NO_DATA = 3;
    /**
     * Sorts defaultList through BoobuzLogic even before the adapter exists. The list is
     * refreshed and scrolled to the top only when the adapter exists and there is something to
     * show.
     */
    public void setSortType(int sortType)
    {
        this.sortType = sortType;
        BoobuzLogic.getInstance().sortBoobuz(defaultList,sortType);
        if(null != mAdapter)
        {
            if(null != defaultList&&defaultList.size()>0)
            {
                mAdapter.setDatas(defaultList);
                mListView.setSelection(0);
            }
        }
    }
    /**
     * A Handler made with no arguments binds to the Looper of the thread that creates the
     * fragment. The HTTP callbacks send only codes here, so all view changes run on that thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case INIT_DATA:
                {
                    // Every branch ends the pull-refresh animation, whether or not the load was
                    // started by a pull.
                    mListView.onRefreshComplete();
                    defaultList.clear();
                    // defaultList becomes a new copy of mFollowerList, so later sorting and
                    // filtering do not reorder mFollowerList itself.
                    defaultList=new ArrayList<BoobuzInfoBean>();
                    defaultList.addAll(mFollowerList);
                    // The list is always put into name order after a load, whatever
                    // preSortPosition holds. Lists of zero or one item skip the sort.
                    if(null != defaultList&&defaultList.size()>1)
                    {
                        Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                            @Override
                            public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                                // Compares the lowercased pinyin of each nickname, so letter case
                                // does not affect the order.
                                return Tools.getPinYin(lhs.getNickname()).toLowerCase().compareTo(Tools.getPinYin(rhs.getNickname()).toLowerCase());
                            }
                        });
                    }
                    // Views change only after the adapter has the data, so the list never appears
                    // with stale rows alongside it.
                    mAdapter.addDatas(defaultList,false);
                    loadFailView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mProgBar.setVisibility(View.GONE);

                }break;
                case LOAD_FAIL:
                {
                    mListView.onRefreshComplete();
                    noResultView.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    mProgBar.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.VISIBLE);
                }break;
                case NO_DATA:
                {
                    mListView.onRefreshComplete();
                    // The adapter is refreshed so any rows still held stop showing before the list
                    // is hidden.
                    if(null != mAdapter)
                    {
                        mAdapter.notifyDataSetChanged();
                    }
                    noResultView.setVisibility(View.VISIBLE);
                    firstTooltipTv.setText(R.string.sNoBuddy);
                    secondTooltipTv.setText(R.string.sNoBuddyTip);
                    mListView.setVisibility(View.GONE);
                    mProgBar.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.GONE);
                }break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // Start time and page name are used by onPause to record how long the page stayed open.
        createTime = System.currentTimeMillis();
        pageName = "VisibleFriend";
        View rootView = inflater.inflate(com.synoria.worldlist.R.layout.fragment_followers, container, false);
        mListView = (PullToRefreshListView) rootView.findViewById(com.synoria.worldlist.R.id.listView);
        mListView.setOnRefreshListener(this);
        // Only pull-down is enabled, so onPullUpToRefresh is left empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(mActivity.getString(R.string.pull_to_refresh_pull));
        startLabels.setReleaseLabel(mActivity.getString(R.string.pull_to_refresh_release));
        startLabels.setRefreshingLabel(mActivity.getString(R.string.pull_to_refresh_refreshing));
        mProgBar = (ProgressBar) rootView.findViewById(R.id.progress_img);
        firstTooltipTv = (TextView) rootView.findViewById(R.id.first_tooltip_tv);
        secondTooltipTv = (TextView) rootView.findViewById(R.id.second_tooltip_tv);
        // The adapter starts empty and is filled by INIT_DATA.
        mAdapter = new BoobuzAdapter(mActivity, new ArrayList<BoobuzInfoBean>(), getString(R.string.sBoobuzProfile1));
        mListView.setAdapter(mAdapter);
        noResultView = rootView.findViewById(R.id.no_result_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ids are re-read from the adapter so they follow what is shown now, filtered
                // or sorted, rather than the load order.
                mFollowerList = mAdapter.getDatas();
                List<Long> idList = new ArrayList<Long>();
                for (int i = 0; i < mFollowerList.size(); i++) {
                    idList.add(mFollowerList.get(i).getId());
                }
                // 点击的是下拉头或底部footer时不跳转
                if (position - 1 < 0 || position - 1 >= mFollowerList.size()) {
                    return;
                }
                ContactLogic.getInstance();
                // Passes every id on screen plus the tapped one, so the contact page can move
                // between the listed contacts.
                ContactLogic.jump2ContactInfopage(mActivity, idList, mFollowerList.get(position - 1).getId(), null);
            }
        });
        loadFailView = rootView.findViewById(com.synoria.worldlist.R.id.layout_fail);
        loadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initData only queues handler messages, so these two visibility changes take
                // effect first and any result message then overrides them.
                initData();
                loadFailView.setVisibility(View.GONE);
                mProgBar.setVisibility(View.VISIBLE);
            }
        });
        bottomView = rootView.findViewById(com.synoria.worldlist.R.id.layout_bottom);
        rootView.findViewById(com.synoria.worldlist.R.id.layout_my_page).setOnClickListener(this);
        rootView.findViewById(R.id.layout_sort).setOnClickListener(this);
        // The bottom bar is hidden but still serves as the anchor view for the sort popup.
        bottomView.setVisibility(View.GONE);

        View footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        TextView footerViewTv = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        // The footer has no text and no divider, so it only pads the end of the list. Taps on it
        // are rejected by the bounds check in the item-click handler.
        footerViewTv.setText("");
        footerView.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
        mListView.getRefreshableView().addFooterView(footerView);
        halfTransparentView = mActivity.findViewById(R.id.viewId);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a login, no request is made and a login prompt takes the place of the list.
        if (SettingUtil.getInstance().loginSuccess() > 0) {
            initData();
        } else {
            mProgBar.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            firstTooltipTv.setText(R.string.sFriendLogin);
            secondTooltipTv.setText(R.string.sFriendLoginTip);
        }
        // Read after the first load starts; the sort popup and onDestroy both need it.
        typedArray=ThemeChangeLogic.getViewTyped(getActivity());
    }

    /**
     * Rebuilds mFollowerList from the local contacts and requests server data for them. Each
     * result arrives later as a message to mHandler. When not logged in, only the empty view is
     * shown, with no tooltip text set.
     */
    public void initData() {
        if (SettingUtil.getInstance().loginSuccess() > 0) {
            List<BaseContactBean> imMapList = ImDb.getAllContact();
            if (null != imMapList && imMapList.size() != 0) {
                List<BoobuzParamInfo> apiBeans = new ArrayList<>();
                mFollowerList = new ArrayList<>();
                for (int i = 0; i < imMapList.size(); i++) {
                    //过滤隐私
                    BaseContactBean imMap = imMapList.get(i);
                    // Contacts whose permission fails isShowPosition are left out of both the
                    // request and the displayed list.
                    if(BaseContactUtil.getInstance().isShowPosition(imMap.permission)){
                        BoobuzParamInfo paramInfo = new BoobuzParamInfo();
                        paramInfo.setPoiId(imMapList.get(i).rid);
                        // Each kept contact becomes one request entry holding its rid and a fixed
                        // resource type, paired with a bean that starts with only id, image and
                        // nickname.
                        paramInfo.setPoiResourceType(3);
                        apiBeans.add(paramInfo);
                        BoobuzInfoBean boobuzInfoBean = new BoobuzInfoBean();
                        boobuzInfoBean.setId(imMap.rid);
                        boobuzInfoBean.setImage(imMap.image);
                        boobuzInfoBean.setNickname(imMap.name);
                        mFollowerList.add(boobuzInfoBean);
                    }
                }
                // If every contact was filtered out, no request is sent.
                if(apiBeans.size() == 0){
                    mHandler.sendEmptyMessage(NO_DATA);
                    return;
                }
                Gson gson = new Gson();
                // The whole list is sent as one JSON array with the current user id.
                HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId()
                        , gson.toJson(apiBeans).toString(), new HttpServicesImp.HttpRequestCallBack2() {
                            @Override
                            public void onSuccess(String result, boolean isNextPage) {
                                if (null != result) {
                                    try {
                                        String stringTemp = result;
                                        // The reply text is passed through
                                        // CTopWnd.RevertJSONPhotoSequence before it is parsed.
                                        stringTemp = CTopWnd.RevertJSONPhotoSequence(stringTemp);
                                        result = stringTemp;
                                        JSONObject jb = new JSONObject(result);
                                        JSONArray infor = jb.optJSONArray("infor");
                                        if (null != infor && infor.length() > 0) {
                                            int infoSize = infor.length();
                                            for (int i = 0; i < infoSize; i++) {
                                                JSONObject tempJb = infor.optJSONObject(i);
                                                // Each returned entry is matched by a linear scan of
                                                // mFollowerList on poiId. Only the first bean with
                                                // that id is updated, and an entry with no match is
                                                // skipped. Example: for poiId 42 with beans [7, 42,
                                                // 42], only the bean at index 1 gets the counts.
                                                long id = tempJb.optLong("poiId");
                                                int size = mFollowerList.size();
                                                for (int j = 0; j < size; j++) {
                                                    BoobuzInfoBean info = mFollowerList.get(j);
                                                    if (id != info.getId()) {
                                                        continue;
                                                    }
                                                    // org.json opt getters fall back when a key is
                                                    // missing: optInt gives 0 and optDouble gives NaN,
                                                    // so a missing rank is stored as NaN.
                                                    info.setLikeNum(tempJb.optInt("likeNum"));
                                                    info.setTalkNum(tempJb.optInt("talkNum"));
                                                    info.setReadNum(tempJb.optInt("readNum"));
                                                    info.setRank((float) tempJb.optDouble("rank"));
                                                    JSONObject profile = tempJb.optJSONObject("profile");
                                                    if (null != profile) {
                                                        info.setSummary(profile.optString("content"));
                                                    }
                                                    JSONArray photoJa = tempJb.optJSONArray("poiPhotos");
                                                    if (null != photoJa) {
                                                        List<PhotoInfo> photoList = new ArrayList<>();
                                                        for (int k = 0; k < photoJa.length(); k++) {
                                                            // getJSONObject throws if a photo element is not an
                                                            // object; the catch below then reports LOAD_FAIL for
                                                            // the whole load.
                                                            JSONObject itemJb = photoJa.getJSONObject(k);
                                                            PhotoInfo photoInfo = new PhotoInfo();
                                                            photoInfo.setPhotoId(itemJb.optLong("photoId"));
                                                            photoInfo.setThumUrl(itemJb.optString("thumUrl"));
                                                            photoInfo.setUrl(itemJb.optString("url"));
                                                            photoInfo.setVideoUrl(itemJb.optString("videoUrl"));
                                                            photoList.add(photoInfo);
                                                        }
                                                        info.setPhoto(photoList);
                                                    }
                                                    break;
                                                }
                                            }
                                            // Beans the reply did not mention keep zero counts and
                                            // no photos but are still listed.
                                            mHandler.sendEmptyMessage(INIT_DATA);
                                        }else {
                                            // An empty or missing "infor" array still shows the
                                            // contacts when isNextPage is true; otherwise the
                                            // empty view appears.
                                            if(isNextPage){
                                                mHandler.sendEmptyMessage(INIT_DATA);
                                            }else {
                                                mHandler.sendEmptyMessage(NO_DATA);
                                            }

                                        }
                                    } catch (JSONException e) {
                                        // A parse error throws away the partly merged data and
                                        // shows the failure view.
                                        e.printStackTrace();
                                        mHandler.sendEmptyMessage(LOAD_FAIL);
                                    }
                                } else {
                                    mHandler.sendEmptyMessage(LOAD_FAIL);
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String error) {
                                mHandler.sendEmptyMessage(LOAD_FAIL);
                            }
                        });


            } else {
                mHandler.sendEmptyMessage(NO_DATA);
            }
        } else {
            // Only reached when the login is lost between the caller's check and this call. The
            // tooltip text stays as it was.
            noResultView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mProgBar.setVisibility(View.GONE);
        }

    }
    /**
     * Matches the typed text as a case-insensitive substring of the raw nickname, not its pinyin.
     * For example, "an" matches "Daniel". Empty text restores defaultList in its current order.
     * Beans with an empty nickname never match.
     */
    public void filter(String text) {
        this.searchKey = text;
        if(null != defaultList&&defaultList.size()>=1)
        {
            if(TextUtils.isEmpty(text))
            {
                noResultView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mProgBar.setVisibility(View.GONE);
                mAdapter.setDatas(defaultList);
            }else
            {
                List<BoobuzInfoBean> filterdList = new ArrayList<BoobuzInfoBean>();
                String name = "";
                int size = defaultList.size();
                for (int i = 0; i < size; i++) {
                    BoobuzInfoBean info = defaultList.get(i);
                    name = info.getNickname();
                    if(!TextUtils.isEmpty(name))
                    {
                        if (name.toLowerCase().contains(text.toLowerCase())) {
                            filterdList.add(info);
                        }
                    }
                }

                // The adapter gets the filtered copy, so a later sort that calls
                // setDatas(defaultList) drops the filter from the screen.
                mAdapter.setDatas(filterdList);
                if(filterdList.size()==0)
                {
                    noResultView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    mProgBar.setVisibility(View.GONE);
                }else
                {
                    noResultView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mProgBar.setVisibility(View.GONE);
                }
            }
        }else
        {
            // Before anything has loaded, or when nothing loaded, any search shows the empty view.
            noResultView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mProgBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // After 500 ms both lists are cleared and reloaded. Filtering or sorting during the
        // request therefore sees an empty defaultList.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != mFollowerList) {
                    mFollowerList.clear();
                }
                defaultList.clear();
                initData();
            }
        }, 500);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.layout_my_page) {
            startActivity(new Intent(mActivity,MapActivity.class));
        } else if (id == R.id.layout_sort) {
            // The popup is built and shown on the first tap; later taps only show it again at the
            // same offset.
            if(sortPopWindow == null){
                sortPopWindow();
            }else {
                Tools.setHalfTransparentIsShow(halfTransparentView, true);
                sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM | Gravity.LEFT, 0, bottom);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the theme attributes obtained in onActivityCreated.
        typedArray.recycle();
    }

    public void sortPopWindow() {
        sortPopWindow = new PopupWindow(getActivity());
        View sortView = LayoutInflater.from(getActivity()).inflate(com.synoria.worldlist.R.layout.sort_snapshot_dialog_layout, null);
        // Example: at density 2, bottom is 100 px and the width is 320 px. In landscape on a 1080
        // px tall screen, the height is 1080 - 100 - 60 = 920 px. In portrait the height follows
        // the content.
        bottom = Tools.dip2px(getActivity(), 50);
        sortPopWindow.setWidth(Tools.dip2px(getActivity(), 160));
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            sortPopWindow.setHeight(Tools.getScreenHeight(getActivity()) - bottom - 60);
        } else {
            sortPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // A focusable popup with a background drawable and outside touch enabled closes when the
        // user taps outside it, and the dismiss listener then hides the overlay.
        sortPopWindow.setFocusable(true);
        sortPopWindow.setTouchable(true);
        sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent_pic));
        sortPopWindow.setOutsideTouchable(true);
        sortPopWindow.setContentView(sortView);
        sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM | Gravity.LEFT, 0, bottom);
        Tools.setHalfTransparentIsShow(halfTransparentView , true);
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Tools.setHalfTransparentIsShow(halfTransparentView, false);
            }
        });
        View nearbyLl, recentLl, likeLl, viewLl, rankLl,nameLl;
        nearbyLl = sortView.findViewById(com.synoria.worldlist.R.id.ll_nearby);
        nearbyLl.setOnClickListener(sortListener);
        recentLl = sortView.findViewById(com.synoria.worldlist.R.id.ll_recent);
        recentLl.setOnClickListener(sortListener);
        likeLl = sortView.findViewById(com.synoria.worldlist.R.id.ll_like);
        likeLl.setOnClickListener(sortListener);
        viewLl = sortView.findViewById(com.synoria.worldlist.R.id.ll_view);
        viewLl.setOnClickListener(sortListener);
        rankLl = sortView.findViewById(com.synoria.worldlist.R.id.ll_rank);
        rankLl.setOnClickListener(sortListener);
        nameLl=sortView.findViewById(com.synoria.worldlist.R.id.ll_name);
        nameLl.setOnClickListener(sortListener);
        // The name row is made visible in this shared layout.
        nameLl.setVisibility(View.VISIBLE);
        nearbyTv = (TextView) sortView.findViewById(com.synoria.worldlist.R.id.nearbyTv);
        recentTv= (TextView) sortView.findViewById(com.synoria.worldlist.R.id.recentTv);
        likeTv= (TextView) sortView.findViewById(com.synoria.worldlist.R.id.likeTv);
        viewTv= (TextView) sortView.findViewById(com.synoria.worldlist.R.id.viewTv);
        rankTv= (TextView) sortView.findViewById(com.synoria.worldlist.R.id.rankTv);
        nameTv= (TextView) sortView.findViewById(com.synoria.worldlist.R.id.nameTv);
        // The name label starts highlighted, matching the default preSortPosition of 5.
        nameTv.setTextColor(typedArray.getColor(R.styleable.myView_highlight_color, Color.BLACK));
    }
    /**
     * Runs setSort first, because setSort resets the old label's colour and updates
     * preSortPosition; only then can the new label be highlighted. Tapping the current sort again
     * still leaves its label highlighted, because setSort returns after the reset.
     */
    private View.OnClickListener sortListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            sortPopWindow.dismiss();
            setSort(v.getId());
            getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(R.styleable.myView_highlight_color, Color.BLACK));
            switch (preSortPosition){
            }
        }
    };
    /**
     * Sort choices run 0 nearby, 1 recent, 2 likes, 3 views, 4 rank and 5 name, the same numbering
     * used by sortData, setSort and getTextViewByPosition.
     */
    private int preSortPosition = 5;//默认按照名称
    private boolean isVisibleToUser;
    /**
     * Set when sortData is called while the fragment is hidden; the sort is then applied on the
     * next visible hint.
     */
    private boolean isToRefresh = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        if(isToRefresh && isVisibleToUser) {
            // Applies the deferred sort before the base class records the new hint.
            sortData(preSortPosition);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     *
     * @param position 0为附近，1最近，2赞数，3访问 4评分 5名称
     */
    public void sortData(int position){
        // The position is stored before the visibility check, so a deferred call still sets the
        // sort that will be applied later.
        preSortPosition = position;
        if (!isVisibleToUser){
            isToRefresh = true;
            return;
        }
        switch (position) {
            case 0:
                // An empty list returns before setDatas, so the adapter keeps what it was showing.
                if (defaultList==null||defaultList.size()==0)
                    return;
                Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                    @Override
                    public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                        // Orders ascending by the distance from SearchLogic's center to each
                        // contact's Mercator point, so the nearest comes first.
                        MPoint one = MathLib.LatLon2Mercat(
                                lhs.getLat(), lhs.getLng());
                        MPoint two = MathLib.LatLon2Mercat(
                                rhs.getLat(), rhs.getLng());

                        return SearchLogic.getInstance().toCenterDis(one.x, one.y)
                                - SearchLogic.getInstance().toCenterDis(two.x, two.y);

                    }
                });
                break;
            case 1:
                if (defaultList==null||defaultList.size()==0)
                    return;
                Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                    @Override
                    public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                        // Orders by update time, newest first.
                        if (rhs.getUpdateTime() > lhs.getUpdateTime()) {
                            return 1;
                        } else if (rhs.getUpdateTime() == lhs.getUpdateTime()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
                break;
            case 2:
                if (defaultList==null||defaultList.size()==0)
                    return;
                Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                    @Override
                    public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                        // Orders by likes, most first. With lhs = 3 and rhs = 7 it returns 4, so
                        // the 7 sorts ahead.
                        return rhs.getLikeNum() - lhs.getLikeNum();
                    }
                });
                break;
            case 3:
                if (defaultList==null||defaultList.size()==0)
                    return;
                Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                    @Override
                    public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                        return rhs.getReadNum() - lhs.getReadNum();
                    }
                });
                break;
            case 4:
                if (defaultList==null||defaultList.size()==0)
                    return;
                Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                    @Override
                    public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                        // Arguments are swapped for highest rank first. Float.compare ranks NaN
                        // above every number, so contacts with a missing rank come first.
                        return Float.compare(rhs.getRank(), lhs.getRank());
                    }
                });
                break;
            case 5:
                if (defaultList==null||defaultList.size()==0)
                    return;
                Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                    @Override
                    public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                        return Tools.getPinYin(lhs.getNickname()).toLowerCase().compareTo(Tools.getPinYin(rhs.getNickname()).toLowerCase());
                    }
                });
                break;
        }
        // A position outside 0 to 5 matches no case, so the adapter gets defaultList in its
        // current order.
        mAdapter.setDatas(defaultList);
    }
    private void setSort(int id) {
        // The current label's colour is reset before the row id is checked, even when the same row
        // is tapped again.
        getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(R.styleable.myView_primary_text_color, Color.BLACK));
        if (id == com.synoria.worldlist.R.id.ll_nearby) {
            // Tapping the active sort again returns without re-sorting.
            if(preSortPosition == 0){
                return;
            }
            // preSortPosition changes even when the list is empty, so the highlighted label
            // follows the choice with nothing to sort.
            preSortPosition = 0;
            if (defaultList==null||defaultList.size()==0)
                return;
            Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                @Override
                public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                    MPoint one = MathLib.LatLon2Mercat(
                            lhs.getLat(), lhs.getLng());
                    MPoint two = MathLib.LatLon2Mercat(
                            rhs.getLat(), rhs.getLng());

                    return SearchLogic.getInstance().toCenterDis(one.x, one.y)
                            - SearchLogic.getInstance().toCenterDis(two.x, two.y);

                }
            });
            mAdapter.setDatas(defaultList);
        } else if (id == com.synoria.worldlist.R.id.ll_recent) {
            if(preSortPosition == 1){
                return;
            }
            preSortPosition = 1;
            if (defaultList==null||defaultList.size()==0)
                return;
            Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                @Override
                public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                    if (rhs.getUpdateTime() > lhs.getUpdateTime()) {
                        return 1;
                    } else if (rhs.getUpdateTime() == lhs.getUpdateTime()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            mAdapter.setDatas(defaultList);
        } else if (id == com.synoria.worldlist.R.id.ll_like) {
            if(preSortPosition == 2){
                return;
            }
            preSortPosition = 2;
            if (defaultList==null||defaultList.size()==0)
                return;
            Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                @Override
                public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                    return rhs.getLikeNum() - lhs.getLikeNum();
                }
            });
            mAdapter.setDatas(defaultList);
        } else if (id == com.synoria.worldlist.R.id.ll_view) {
            if(preSortPosition == 3){
                return;
            }
            preSortPosition = 3;
            if (defaultList==null||defaultList.size()==0)
                return;
            Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                @Override
                public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                    return rhs.getReadNum() - lhs.getReadNum();
                }
            });
            mAdapter.setDatas(defaultList);
        } else if (id == com.synoria.worldlist.R.id.ll_rank) {
            if(preSortPosition == 4){
                return;
            }
            preSortPosition = 4;
            if (defaultList==null||defaultList.size()==0)
                return;
            Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                @Override
                public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                    return Float.compare(rhs.getRank(), lhs.getRank());
                }
            });
            mAdapter.setDatas(defaultList);
        }else if(id == com.synoria.worldlist.R.id.ll_name){
            if(preSortPosition == 5){
                return;
            }
            preSortPosition = 5;
            if (defaultList==null||defaultList.size()==0)
                return;
            Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                @Override
                public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                    return Tools.getPinYin(lhs.getNickname()).toLowerCase().compareTo(Tools.getPinYin(rhs.getNickname()).toLowerCase());
                }
            });
            mAdapter.setDatas(defaultList);
        }
    }
    /**
     * Returns null for any position outside 0 to 5, and returns the null fields if the popup has
     * not been built. Callers call setTextColor on the result directly, so the popup must exist
     * first.
     */
    private TextView getTextViewByPosition(int position){
        TextView sortedByTv = null;
        switch(position){
            case 0:
                sortedByTv = nearbyTv;
                break;
            case 1:
                sortedByTv = recentTv;
                break;
            case 2:
                sortedByTv = likeTv;
                break;
            case 3:
                sortedByTv = viewTv;
                break;
            case 4:
                sortedByTv = rankTv;
                break;
            case 5:
                sortedByTv = nameTv;
                break;
        }
        return sortedByTv;
    }
    /**
     * Both are set in onCreateView.
     */
    private long createTime;
    private String pageName = "";
    @Override
    public void onPause() {
        // Records the time since the view was created once, then clears pageName so later pauses
        // add no record until onCreateView sets it again.
        if(!TextUtils.isEmpty(pageName)){
            RecordTools.insertPageRecord(pageName,System.currentTimeMillis() - createTime);
            pageName = "";
        }
        super.onPause();
    }
}
