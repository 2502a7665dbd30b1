/*
 * Displays a list of DiscoveryBean entries seeded from the launching intent, and appends further
 * pages fetched from HttpServicesImp whenever the adapter reports a scroll to the last row. The
 * isBoobuz extra picks the title, the adapter type and one of two request paths in loadMoreData.
 * The boobuz path may issue a second request to fill place details for entries of object type 2,
 * while the other path attaches trip descriptions looked up through CTopWnd. Every network outcome
 * is sent to mHandler as one of three message codes, and the handler alone merges moreList into
 * mList and updates the footer. The flags isLoadingMore and isScrollBottom stop the scroll
 * callback from starting a second load while one is pending, and stop all loading once a page
 * comes back empty.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.adapters.DiscoveryAdapter;
import com.synoria.map.adapters.ReviewBoobuzAdapter;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.BoobuzParameter;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.views.SwipeBackActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a paged list of discovered reviews or places.
 */
public class DiscoveryActivity extends SwipeBackActivity  implements PullToRefreshBase.OnRefreshListener2<ListView>{

    private TextView titleTv;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Holds either a ReviewBoobuzAdapter or a DiscoveryAdapter, chosen in initData; the handler
     * checks the concrete type before calling notifyDataSetChanged.
     */
    private ListAdapter mAdapter;
    /**
     * Backing list shared with the adapter. After the first fill in initData only the handler
     * appends to it, so the adapter keeps seeing the same instance.
     */
    private List<DiscoveryBean> mList = new ArrayList<DiscoveryBean>();
    private List<DiscoveryBean> intentList;
    private boolean isBoobuz;
    /**
     * Next page to request, starting at 2 while the first rows come from the intent extra. It
     * advances only after a response is accepted, so a failed request repeats the same page.
     */
    private int page = 2;
    /**
     * Page size for the non-boobuz request; the boobuz request passes 20 directly.
     */
    private int count = 20;
    private ListView refreshableView;
    private View footerView;
    /**
     * Tag set on footerView so that addFooterView can tell whether the footer is already attached
     * to the list.
     */
    private String footerTag = "footerview";
    private Context mContext;
    private View loadFailView;
    private View noResultView;
    /**
     * Latest page parsed by loadMoreData. The network callbacks write it and the handler reads it
     * on LOAD_MORE_DATA, so it must be set before that message is sent.
     */
    private List<DiscoveryBean> moreList;
    /**
     * Passed to both adapters and as the first argument to discoverNewFriends; it is -1 when the
     * intent has no userId extra.
     */
    private long userId;
    ScrollToLastCallback callback = new ScrollToLastCallback() {

        @Override
        public void onScrollToLast(Integer currentPage) {
            // The adapter calls this when the last row is reached. It does nothing while a load is
            // pending or after an empty page has set isScrollBottom, so repeated scroll events
            // start no duplicate request.
            if(!isLoadingMore && !isScrollBottom){
                isLoadingMore = true;
                addFooterView(getString(R.string.loading));
                loadMoreData();
            }
        }
    };
    /**
     * Set only by NO_DATA and never cleared, which ends paging for this activity instance.
     */
    private boolean isScrollBottom = false;
    private boolean isLoadingMore = false;
    private final int NO_DATA = 3;
    private final int LOAD_MORE_DATA =1;
    private final int FAIL = 2;

    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * activity, the main thread. Network and background callbacks send messages here so that list
     * and footer changes happen on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case LOAD_MORE_DATA:
                isLoadingMore = false;
                // Appends the page stored in moreList. The adapter shares mList, so notifying it
                // is enough to show the new rows.
                mList.addAll(moreList);
                if (mAdapter instanceof ReviewBoobuzAdapter) {
                    ((ReviewBoobuzAdapter) mAdapter).notifyDataSetChanged();
                } else {
                    ((DiscoveryAdapter) mAdapter).notifyDataSetChanged();
                }
                // Called in every branch so the pull-to-refresh view always leaves its refreshing
                // state.
                pullToRefreshListView.onRefreshComplete();
                break;
            case FAIL:
                isLoadingMore = false;
                // Switches the footer to the reload text, which also arms its retry click
                // listener.
                addFooterView(mContext.getString(R.string.sReload));
                pullToRefreshListView.onRefreshComplete();
                break;
            case NO_DATA:
                isLoadingMore = false;
                // Blocks further scroll-triggered loads; the footer then reports that no more data
                // exists.
                isScrollBottom = true;
                addFooterView(mContext.getString(R.string.sNoMoreData));
                pullToRefreshListView.onRefreshComplete();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_discovery);
        mContext = this;
        // Order matters: initView reads the isBoobuz value set by getIntentData, and initData
        // needs the refreshableView set by initView.
        getIntentData();
        initView();
        initData();
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(com.synoria.worldlist.R.id.listview);
        // Proxy for the pull-start loading labels, which are configured below even though the mode
        // is disabled.
        ILoadingLayout startLabels = pullToRefreshListView.getLoadingLayoutProxy(true, false);
        // Pull gestures are off; more pages are loaded only through the adapter's scroll callback.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setOnRefreshListener(this);
        refreshableView = pullToRefreshListView.getRefreshableView();
        // Inflated once and reused; addFooterView attaches it on first use and afterwards only
        // changes its text.
        footerView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.list_footer_view,
                null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        startLabels.setPullLabel(getString(R.string.pull_to_refresh_pull));
        startLabels.setReleaseLabel(getString(R.string.pull_to_refresh_release));
        startLabels.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing));
        TextView tvTitle = (TextView) findViewById(R.id.top_bar_title);
        if(isBoobuz)
            tvTitle.setText(R.string.sReviews);
        else
            tvTitle.setText(R.string.sPlaces);


    }

    private void initData() {
        // The intent list may be absent, which leaves mList empty until a page is loaded.
        if(intentList != null )
            mList.addAll(intentList);
        if(isBoobuz){
            // Each adapter receives the shared mList, the user id, the scroll callback and the
            // list view it watches.
            mAdapter = new ReviewBoobuzAdapter(this, mList);
            ((ReviewBoobuzAdapter)mAdapter).setUserId(userId);
            ((ReviewBoobuzAdapter) mAdapter).setCallback(callback);
            ((ReviewBoobuzAdapter) mAdapter).setListView(refreshableView);
        }
        else{
            mAdapter = new DiscoveryAdapter(this, mList);
            ((DiscoveryAdapter)mAdapter).setUserId(userId);
            ((DiscoveryAdapter) mAdapter).setListView(refreshableView);
            ((DiscoveryAdapter) mAdapter).setCallback(callback);
        }
        pullToRefreshListView.getRefreshableView().setAdapter(mAdapter);

    }

    /**
     * Shows the footer with the given text; the reload text makes it clickable to retry.
     */
    private void addFooterView(String tag) {
        // Adds the footer only once; later calls just change its text.
        if (refreshableView.findViewWithTag(footerTag) == null) {
            refreshableView.addFooterView(footerView);
        }
        final TextView textView = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if (tag != null) {
            textView.setText(tag);
        }
        // Only the reload text installs the retry listener. It stays attached afterwards but acts
        // only while the text still reads reload.
        if (tag.equals(mContext.getString(R.string.sReload))) {
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ignores clicks while the footer shows loading or no-more text, so a retry
                    // starts only from the failed state.
                    if (textView.getText().toString().equals(mContext.getString(R.string.sReload))) {
                        textView.setText(mContext.getString(R.string.sLoading));
                        // Marks a load as pending so the scroll callback does not start a second
                        // one during the retry.
                        isLoadingMore = true;
                        loadMoreData();
                    }
                }
            });
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        isBoobuz =  intent.getBooleanExtra("isBoobuz", false);
        // Unchecked cast of a serializable extra; it is null when the extra is missing, which
        // initData allows.
        intentList = (List<DiscoveryBean>) intent.getSerializableExtra("list");
        userId = intent.getLongExtra("userId", -1);
    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
        // Pull gestures are disabled in initView; both refresh handlers only post empty runnables
        // after 500 ms and change no state.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 500);
    }

    @Override
    public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);
    }

    private void loadMoreData() {
        if (isBoobuz) {
            // Boobuz path: requests one page of discovery items with the string filters "2,3" and
            // "1" and a fixed size of 20. It may then fetch extra place info before reporting
            // LOAD_MORE_DATA.
            HttpServicesImp.getInstance().discoverNewFriends(userId, "2,3", "1", page, 20, new HttpServicesImp.HttpRequestCallBack2() {

                @Override
                public void onSuccess(String result, boolean success) {
                    // The response passes through CTopWnd.RevertJSONPhotoSequence before it is
                    // parsed as JSON.
                    String str = CTopWnd.RevertJSONPhotoSequence(result);
                    try {
                        JSONObject json = new JSONObject(str);
                        JSONArray jsonArray = json.optJSONArray("info");
                        // A missing or empty info array ends paging through NO_DATA.
                        if (jsonArray!=null && jsonArray.length()!=0) {
                            Gson gson = new Gson();
                            moreList = gson.fromJson(jsonArray.toString(), new TypeToken<List<DiscoveryBean>>() {
                            }.getType());
                            final BoobuzParameter boobuzParameter = new BoobuzParameter();
                            boobuzParameter.setUserId(SettingUtil.getInstance().getUserId());
                            List<BoobuzParamInfo> idArray = new ArrayList<BoobuzParamInfo>();
                            // Collects the ids of entries with type 2 as place lookups with
                            // resource type 2; other entries stay as parsed. For example, a page
                            // of 20 items where 5 have type 2 gives a 5-element idArray.
                            for (int i = 0; i < moreList.size(); i++) {
                                DiscoveryBean bean = moreList.get(i);
                                if(bean.getObjType() == 2){
                                    BoobuzParamInfo info = new BoobuzParamInfo();
                                    info.setPoiId(bean.getObjId());
                                    info.setPoiResourceType(2);
                                    idArray.add(info);
                                }else{
                                    continue;
                                }
                            }
                            // With no type-2 entries there is nothing to enrich, so the page is
                            // accepted at once and page advances.
                            if(idArray.size() == 0){
                                page++ ;
                                mHandler.sendEmptyMessage(LOAD_MORE_DATA);
                            }else{
                                boobuzParameter.setIdArray(idArray);
                                final Gson gson2 = new Gson();
                                // Second request: sends the id list as a JSON array, together with
                                // the user id from SettingUtil rather than the userId extra.
                                HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), gson2.toJson(boobuzParameter.getIdArray()).toString(), new HttpServicesImp.HttpRequestCallBack2() {

                                    @Override
                                    public void onSuccess(String result, boolean success) {
                                        // A failed second request rejects the whole page without
                                        // advancing page, so a retry repeats both requests.
                                        if (!success) {
                                            mHandler.sendEmptyMessage(FAIL);
                                            return;
                                        }
                                        if(!TextUtils.isEmpty(result)){
                                            try {
                                                String str = CTopWnd.RevertJSONPhotoSequence(result);
                                                JSONObject json = new JSONObject(str);
                                                // Place info comes back under the key infor, unlike
                                                // the info key of the first response.
                                                JSONArray jsonArray = json.optJSONArray("infor");
                                                if (jsonArray!=null && jsonArray.length()>0) {
                                                    List<PoiOnlineInfoBean> list = new ArrayList<PoiOnlineInfoBean>();
                                                    Gson gson = new Gson();
                                                    list = gson.fromJson(jsonArray.toString(), new TypeToken<List<PoiOnlineInfoBean>>() {
                                                    }.getType());
                                                    for(int i = 0 ; i < list.size() ; i++){
                                                        PoiOnlineInfoBean bean = list.get(i);
                                                        // Nested scan that matches each returned place to
                                                        // every moreList entry of type 2 with the same id,
                                                        // copying coordinates, snapshot name and photos. For
                                                        // n results and m entries it makes n times m
                                                        // comparisons.
                                                        for(int j = 0 ; j < moreList.size() ; j++ ){
                                                            DiscoveryBean bean2 = moreList.get(j);
                                                            if(bean2.getObjType() == 2 && bean2.getObjId() == bean.getPoiId()){
                                                                PoiGenInfoBean genInfo = bean.getGenInfo();
                                                                if(genInfo != null){
                                                                    bean2.setX(genInfo.getX());
                                                                    bean2.setY(genInfo.getY());
                                                                }
                                                                ProfileBean profile = bean.getProfile();
                                                                if(profile != null){
                                                                    bean2.setSnapshotName(profile.getContent());
                                                                }
                                                                bean2.setPoiPhotos(bean.getPhotos());
                                                            }else{
                                                                continue;
                                                            }
                                                        }
                                                    }
                                                    page++ ;
                                                    mHandler.sendEmptyMessage(LOAD_MORE_DATA);
                                                }else{
                                                    // An empty or missing infor array still accepts the
                                                    // page, with its entries left unenriched.
                                                    if (success) {
                                                        page++ ;
                                                        mHandler.sendEmptyMessage(LOAD_MORE_DATA);
                                                    }else {
                                                        mHandler.sendEmptyMessage(FAIL);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // Parse errors report FAIL and leave page unchanged.
                                                mHandler.sendEmptyMessage(FAIL);
                                            }
                                        }else{
                                            // An empty body on a successful response also accepts
                                            // the page as first parsed.
                                            page++ ;
                                            mHandler.sendEmptyMessage(LOAD_MORE_DATA);
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        mHandler.sendEmptyMessage(FAIL);
                                    }
                                });
                            }
                        } else {
                            mHandler.sendEmptyMessage(NO_DATA);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(FAIL);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mHandler.sendEmptyMessage(FAIL);
                }
            });
        } else {
            // Non-boobuz path: requests a page of size count with the filters "1" and
            // "101,102,103,105", then attaches trip descriptions on CommonApplication.zorroHandler
            // before reporting.
            HttpServicesImp.getInstance().discoverNewFriends(userId, "1", "101,102,103,105", page, count, new HttpServicesImp.HttpRequestCallBack2() {

                @Override
                public void onSuccess(String result, boolean success) {
                    if (success) {
                        // page advances before parsing and the catch below steps it back. For
                        // example, page 3 becomes 4 and returns to 3 if the JSON fails, so the
                        // retry asks for 3 again.
                        page++;
                        try {
                            String str = CTopWnd.RevertJSONPhotoSequence(result);
                            JSONObject json = new JSONObject(str);
                            JSONArray jsonArray = json.optJSONArray("info");
                            if (jsonArray!=null && jsonArray.length()!=0) {
                                Gson gson = new Gson();
                                moreList = gson.fromJson(jsonArray.toString(), new TypeToken<List<DiscoveryBean>>() {
                                }.getType());
                                // Gson can yield null or an empty list; both end paging through
                                // NO_DATA, with page already advanced.
                                if(moreList!=null && moreList.size()!=0){
                                    // Lookups run as a runnable on zorroHandler. LOAD_MORE_DATA is
                                    // sent only after every bean in moreList has been checked, so
                                    // the handler appends the enriched list.
                                    CommonApplication.zorroHandler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            for (int i = 0; i < moreList.size(); i++) {
                                                DiscoveryBean bean = moreList.get(i);
                                                StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
                                                staticPOIInfo.m_nStaticLat = bean.getPoiLat();
                                                staticPOIInfo.m_nStaticLng = bean.getPoiLng();
                                                staticPOIInfo.m_sStaticName = bean.getPoiName();
                                                // Looks up an id from the bean's latitude, longitude
                                                // and name; 0 means no match and leaves tripInfo
                                                // unset.
                                                final int nPoiID = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
                                                if (nPoiID != 0) {
                                                    // has description
                                                    TripPoiInfoBean desc = CTopWnd.GetTourPoiDescById(nPoiID);
                                                    bean.setTripInfo(desc);
                                                }
                                            }
                                            mHandler.sendEmptyMessage(LOAD_MORE_DATA);
                                        }
                                    });
                                }else {
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }

                            } else {
                                mHandler.sendEmptyMessage(NO_DATA);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Undoes the early increment so the failed page is requested again on
                            // retry.
                            page--;
                            mHandler.sendEmptyMessage(FAIL);
                        }
                    } else {
                        mHandler.sendEmptyMessage(FAIL);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mHandler.sendEmptyMessage(FAIL);
                }
            });
        }

    }

}
