/*
 * Hosts three moment feeds in a ViewPager under a sticky panel over the map, and keeps the map
 * markers in step with the feed on screen. Page 0 is the friend feed, page 1 the recent public
 * feed and page 2 the filtered feed. The tab views tv_sMenuFriend, tv_new and tv_more select these
 * pages through setTitleSelect, whose positions are the page index plus one. When the page, the
 * panel status or the first callback list changes, the chosen moments are copied into mList, and
 * showMultiPoiOnMap posts up to five of them to the map engine on CommonApplication.zorroHandler.
 * The map center and zoom captured on that handler when the activity is created are written back
 * by onDestroy when needSetmapCenter is set, unless resetMapCenter has replaced them with newer
 * values first.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.adapters.HeardAndFootWrapper;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MapStateBean;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.jnibean.PoiIdPosBean;
import com.synoria.map.EditMomentActivity;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.fragments.waterfalldynamic.WaterFallFriendMomentFragment;
import com.synoria.map.fragments.waterfalldynamic.WaterFallWorldMomentFragment;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.MathLib;
import com.synoria.utils.Tools;
import com.synoria.views.MapResultView.BaseNewStickyNavLayout;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MomentsMapFrament  extends BaseStickyMapMomentFragment implements View.OnClickListener{
    private int adminId;
    private BaseNewStickyNavLayout basestickyNavLayout;
    private View view;
    private TextView tv_sMenuFriend,tv_more;
    private TextView tv_new;
    private ViewPager viewPager;
    private PagerSlidingTabAdapter slidTabAdapter;
    private List<Fragment> listFragments;
    private WaterFallFriendMomentFragment fristFragment;
    private int firstsortType;
    private WaterFallWorldMomentFragment secondFragment;
    private WaterFallWorldMomentFragment thirdFragment;
    private boolean isRecentFragment  = false;
    private boolean isPublicRecentMoment = false;
    private boolean isFilter = false;
    boolean isPersonal = false;
    long userId = 0;
    private ImageView img_switch_menu,imageview_sead_moment;
    private MapStateBean mapStateBean;
    private TextView footTv;
    private View footerView;
    private Activity mActivity;
    private List<Object> mLoadList;
    /**
     * mOrigZoomLevel and mPoint hold the map zoom and center that onDestroy writes back to the
     * map; onActivityCreated and resetMapCenter overwrite them.
     */
    private float mOrigZoomLevel;
    private int mPagePos;
    private MPoint mPoint;
    private LatLngPoint mlatlngPoing;
    private int provinceId;
    private float range;
    private int sortType;
    private TabLayout tablayout;
    private long time;
    private boolean isCanLoadingMore = false;
    private boolean isLoadingBottom = false;
    private boolean isLocal = true;
    private int page = 1;
    private int count = 20;
    private int radius = 100000;
    /**
     * Page shown first. initFragment selects it before the page listener is attached, and calls
     * setTitleSelect(2) to match it.
     */
    private int showPos = 1;
    /**
     * Moments currently drawn on the map, copied from a child feed's list; showMultiPoiOnMap reads
     * only its first five entries.
     */
    private List<MomentBean> mList = new ArrayList<>();
    /**
     * Set by the first momentsCB call; while it is true, later callback lists do not replace
     * mList.
     */
    boolean isPoiOnMap = false;
    /**
     * Registered with MapCenterLogic in onCreateView and removed in onDestroyView. On each change
     * it resets the filtered feed and snapshots the map state into mapStateBean.
     */
    private DataChangeListener mDataChangeListener = new DataChangeListener() {
        @Override
        public void onChange(Object o) {
            if (thirdFragment != null) {
                thirdFragment.resetData();
            }
            mapStateBean = MapStateBean.saveMapState();
        }
    };
    private boolean hasOfflineMap = false;
    private int start = 0;
    private int pageSize = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        // The footer is inflated without a parent; onListBottom later makes it visible with the
        // loading text.
        footerView = LayoutInflater.from(mActivity).inflate(R.layout.list_footer_view, null);
        footTv = (TextView) footerView.findViewById(R.id.more_text);
        view = inflater.inflate(R.layout.fragment_map_moment,container,false);
        // initView must run before initFragment, because initFragment calls setTitleSelect, which
        // colors the tab views found in initView.
        initView();
        initFragment();
        MapCenterLogic.getInstance().addListener(mDataChangeListener);
        return view;
    }


    @Override
    public void onReLoad() {
        super.onReLoad();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewSet();

        // This task runs on CommonApplication.zorroHandler, as do the map updates in
        // showMultiPoiOnMap and onDestroy. It saves the current center and zoom for onDestroy,
        // then sets that same point as search center, current admin and position.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                Debuglog.i("getNearby", "onActivityCreated");
                mPoint = CTopWnd.GetPosition();
                mOrigZoomLevel = CTopWnd.GetLevel();
                CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
                CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
                CTopWnd.SetPosition(mPoint.x, mPoint.y);
                // mlatlngPoing is the same center converted from Mercator to latitude/longitude.
                mlatlngPoing = MathLib.Mercat2LatLon(mPoint);
                // The admin and province ids are read after the center calls above.
                adminId = JniMethods.GetAdminIdByMapCenter();
                provinceId = JniMethods.GetProvinceIdByMapCenter();
            }
        });
    }

    private void initView(){
        basestickyNavLayout = (BaseNewStickyNavLayout) view.findViewById(R.id.stickNavLayout);
        tv_sMenuFriend = (TextView) view.findViewById(R.id.tv_sMenuFriend);
        tv_more = (TextView) view.findViewById(R.id.tv_more);
        tv_new = (TextView) view.findViewById(R.id.tv_new);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        img_switch_menu = (ImageView) view.findViewById(R.id.img_switch_menu);
        imageview_sead_moment = (ImageView) view.findViewById(R.id.imageview_sead_moment);
        // All five clickable views route to onClick, which switches on the view id.
        tv_sMenuFriend.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        tv_new.setOnClickListener(this);
        img_switch_menu.setOnClickListener(this);
        imageview_sead_moment.setOnClickListener(this);
    }

    private void initFragment() {
        // The order of insertion fixes the page order: index 0 friend, 1 recent public, 2
        // filtered.
        listFragments = new LinkedList<>();
        // Friend feed: not personal, userId 0 and an empty moment type list. It gets no
        // momentsCallback, so its moments reach the map only through page selection.
        fristFragment  = new WaterFallFriendMomentFragment();
        Bundle args0 = new Bundle();
        args0.putBoolean("isPersonal", false);
        args0.putLong("userId", 0);
        List<Integer> momentTypes = new LinkedList<>();
        args0.putSerializable("momentType", (Serializable)momentTypes);
        fristFragment.setArguments(args0);
        listFragments.add(fristFragment);

        // Recent public feed, the page shown first.
        secondFragment  = new WaterFallWorldMomentFragment();
        Bundle args = new Bundle();
        args.putBoolean("isRecentFragment",true);
        args.putBoolean("isPublicRecentMoment",true);
        args.putBoolean("isFilter",false);
        secondFragment.setArguments(args);
        secondFragment.setMomentsCallback(momentsCallback);
        listFragments.add(secondFragment);

            // Filtered feed; this is also the one that mDataChangeListener resets.
            thirdFragment  = new WaterFallWorldMomentFragment();
            Bundle args2 = new Bundle();
            args2.putBoolean("isRecentFragment", false);
            args2.putBoolean("isPublicRecentMoment", false);
            args2.putBoolean("isFilter", true);
            thirdFragment.setArguments(args2);
            thirdFragment.setMomentsCallback(momentsCallback);
            listFragments.add(thirdFragment);

        slidTabAdapter = new PagerSlidingTabAdapter(getChildFragmentManager(),listFragments);
        viewPager.setAdapter(slidTabAdapter);
        // A limit of 3 covers both neighbours of each of the three pages, so every child fragment
        // stays alive and its mList stays readable from onPageSelected.
        viewPager.setOffscreenPageLimit(3);

        // This page is selected before the listener is attached, so the initial move to page 1
        // does not run onPageSelected; the first markers come from momentsCallback instead.
        viewPager.setCurrentItem(showPos, true);
        setTitleSelect(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                // mList is emptied and refilled by copying the selected child's list, so later
                // changes in that child reach the map only at the next selection.
                mList.clear();
                if (i == 0) {
                    // Without a login the friend page is refused: the pager jumps back to page 1
                    // and the recent feed's moments are used.
                    if (UserLogic.isLoginSuccess(mActivity, null)) {
                        setTitleSelect(1);
                        mList.addAll(fristFragment.mList);

                    } else {
                        viewPager.setCurrentItem(1);
                        setTitleSelect(2);
                        mList.clear();
                        mList.addAll(secondFragment.mList);

                    }
                } else {
                    if (i == 1) {
                        setTitleSelect(2);
                        mList.addAll(secondFragment.mList);

                    } else {
                        setTitleSelect(3);
                        mList.addAll(thirdFragment.mList);
                    }

                }

                // This runs for every page, so the markers follow the newly selected feed. With an
                // empty list nothing is drawn and the previous markers stay.
                showMultiPoiOnMap();

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                Debuglog.e("MomentsMapFrament ", "onPageScrolled");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * 标题切换
     */
    private void setTitleSelect(int position) {
        // mPagePos stores the page index; for example, position 3 gives page 2. The selected tab
        // gets white text and the others blue_day. A position outside 1 to 3 only updates
        // mPagePos.
        mPagePos = position - 1;
        switch (position) {
            case 1:
                tv_sMenuFriend.setSelected(true);
                tv_more.setSelected(false);
                tv_new.setSelected(false);

                tv_sMenuFriend.setTextColor(getResources().getColor(com.login.R.color.white));
                tv_new.setTextColor(getResources().getColor(com.login.R.color.blue_day));
                tv_more.setTextColor(getResources().getColor(com.login.R.color.blue_day));
                break;
            case 2:
                tv_sMenuFriend.setSelected(false);

                tv_new.setSelected(true);
                tv_more.setSelected(false);

                tv_sMenuFriend.setTextColor(getResources().getColor(com.login.R.color.blue_day));
                tv_new.setTextColor(getResources().getColor(com.login.R.color.white));
                tv_more.setTextColor(getResources().getColor(com.login.R.color.blue_day));
                break;
            case 3:
                tv_sMenuFriend.setSelected(false);
                tv_new.setSelected(false);
                tv_more.setSelected(true);
                tv_sMenuFriend.setTextColor(getResources().getColor(com.login.R.color.blue_day));
                tv_new.setTextColor(getResources().getColor(com.login.R.color.blue_day));
                tv_more.setTextColor(getResources().getColor(com.login.R.color.white));
                break;
            default:

                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sMenuFriend:
                // The friend tab does nothing without a login, matching the redirect in
                // onPageSelected.
                if (UserLogic.isLoginSuccess(mActivity, null)) {
                    setTitleSelect(1);
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.tv_more:
                setTitleSelect(3);
                viewPager.setCurrentItem(2);

                break;
            case R.id.tv_new:
                setTitleSelect(2);
                viewPager.setCurrentItem(1);
                break;
            case R.id.img_switch_menu:   //列表切换
                // All three feeds switch their item layout together. The icon then follows the
                // first feed's item type: type 1 shows iconset0194 and any other type shows
                // caidan.
                if (fristFragment!=null) {
                    fristFragment.setSwitchItem();
                }
                if (secondFragment!=null) {
                    secondFragment.setSwitchItem();
                }
                if (thirdFragment!=null) {
                    thirdFragment.setSwitchItem();
                }

                if (fristFragment.getItemType()==1){
                    img_switch_menu.setImageDrawable(mActivity.getDrawable(com.login.R.drawable.iconset0194));
                }else{
                    img_switch_menu.setImageDrawable(mActivity.getDrawable(com.login.R.drawable.caidan));
                }
                break;
            case R.id.imageview_sead_moment:
                // Composing a moment needs a login; EditMomentActivity is opened with a style
                // extra of 9.
                if (UserLogic.isLoginSuccess(mActivity, null)) {
                    Intent intent2 = new Intent(this.mActivity, EditMomentActivity.class);
                    intent2.putExtra("style", 9);
                    startActivity(intent2);
                }

                break;

        }
    }

    @Override
    public void onListBottom() {
        super.onListBottom();
        // The footer switches to the loading text only while isCanLoadingMore is set. The flag is
        // cleared at once, so repeated bottom events do not repeat this step.
        if (isCanLoadingMore) {
            footerView.setVisibility(View.VISIBLE);
            footTv.setText(com.login.R.string.loading);
            isCanLoadingMore = false;
        }

    }

    /**
     * Given to the recent and filtered feeds. Only the first list delivered puts markers on the
     * map; after that, page selections refresh mList.
     */
    private WaterFallWorldMomentFragment.MomentsCallback momentsCallback = new WaterFallWorldMomentFragment.MomentsCallback() {
        @Override
        public void momentsCB(List<MomentBean> beanList) {
            if (!isPoiOnMap) {
             mList.clear();
                mList.addAll(beanList);
                isPoiOnMap = true;
                showMultiPoiOnMap();
            }

        }
    };

    private void initViewSet() {
        // By default the sticky panel rests at half the screen height.
        setStickyDefaultShowHeight(Tools.getScreenHeight(mActivity) / 2);

        setStatusListener(new BaseNewStickyNavLayout.StatusListener() {
            @Override
            public void onStatusCallback(BaseNewStickyNavLayout.Status status) {
                Log.i("MapResultNavLayout", "status=" + status);
                // Reaching TOP or MID redraws the markers from mList; other states leave the map
                // unchanged.
                switch (status) {
                    //滑到了最上方
                    case TOP:
                        showMultiPoiOnMap();

                        break;
                    //显示默认的高度
                    case MID:
                        showMultiPoiOnMap();

                        break;

                    default:
                        break;
                }
            }

        });
    }

    @Override
    public void setStickyDefaultShowHeight(int definedHeight) {
        basestickyNavLayout.setDefaultShowPosition(definedHeight);
    }

    public void setStatusListener(BaseNewStickyNavLayout.StatusListener listener) {
        basestickyNavLayout.setStatusListener(listener);
    }


    @Override
    public int getStickDefaultShowHeight() {
        return basestickyNavLayout.getDefaultShowPosition();
    }

    @Override
    public void scrollToDefaultShowPosition() {
        basestickyNavLayout.scrollToDefaultShowPosition();
    }


    @Override
    public void resetMapCenter() {
        // Replaces the center and zoom that onDestroy restores with the map's current values.
        mPoint = CTopWnd.GetPosition();
        mOrigZoomLevel = CTopWnd.GetLevel();
        // needSetmapCenter comes from the base class. When it is set, the lat/lon and the ids are
        // recomputed as well.
        if(needSetmapCenter)
            setMapCenter();
    }

    public void setMapCenter(){
        // The center is read and converted on the calling thread. Only the id lookups are posted
        // to zorroHandler, so adminId and provinceId change only after that task runs.
        mPoint = CTopWnd.GetPosition();
        mlatlngPoing = MathLib.Mercat2LatLon(mPoint);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                Debuglog.i("getNearby", "setMapCenter");
                adminId = JniMethods.GetAdminIdByMapCenter();
                provinceId = JniMethods.GetProvinceIdByMapCenter();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(needSetmapCenter) {
            // post runs this restore after any tasks already waiting on
            // CommonApplication.zorroHandler. It puts the map back to the saved position and zoom
            // and clears the nearby moment POIs. If mPoint is null, only the zoom is restored.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPoint != null)
                        CTopWnd.SetPosition(mPoint.x, mPoint.y);
                    CTopWnd.SetLevel(mOrigZoomLevel);
                    CTopWnd.ShowMultiNearbyPOIonMap(null);
                }
            });
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the addListener in onCreateView, so map-center changes stop reaching this
        // fragment once its views are gone.
        MapCenterLogic.getInstance().removeListener(mDataChangeListener);
    }


    GridLayoutManager gridLayoutManager;
    LinearLayoutManager   linearLayoutManager;
    @Override
    public LinearLayoutManager getListLayoutManager() {
        // The vertical LinearLayoutManager is created once, but the method returns a new
        // two-column GridLayoutManager on every call.
        if (linearLayoutManager==null){
            linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        gridLayoutManager = new GridLayoutManager(getContext(),2);
        // Items whose wrapper view type is 1 fill one column and sit two per row; every other type
        // spans both columns. While mHeardAndFootWrapper is null, each item takes one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mHeardAndFootWrapper != null){
                    if (mHeardAndFootWrapper.getItemViewType(position) == 1) {
                        return 1;
                    }else {
                        return 2;
                    }
                }else {
                    return 1;
                }
            }
        });
        return gridLayoutManager;
    }

    private int preSortPosition;
    private HeardAndFootWrapper mHeardAndFootWrapper;

    @Override
    public RecyclerView.Adapter getListAdapter() {

        if (mHeardAndFootWrapper == null) {
            // 构造布局文件
            LayoutInflater.from(mActivity).inflate(R.layout.best_container_layout, null ,false);
        }
        return mHeardAndFootWrapper;
    }

    @Override
    public void showMultiPoiOnMap() {
        Debuglog.i("getMoments", "showMultiPoiOnMap");
        // Nothing is drawn or cleared when mList is null or empty.
        if(mList != null && mList.size() > 0)
        {
            int length = mList.size();
            // At most five markers are drawn: with 8 moments, length becomes 5 and entries 0 to 4
            // are used.
            if(length > 5)
                length = 5;
            // Two parallel arrays describe the same moments. pois holds position and moment id;
            // recomPois holds the same position and id, plus type 174 in both of its type fields.
            final PoiIdPosBean[] pois = new PoiIdPosBean[length];
            final RecommendPOIBean[] recomPois = new RecommendPOIBean[length];
            for(int n = 0; n < pois.length; n++)
            {
                PoiIdPosBean poiBean = new PoiIdPosBean();
                MomentBean poi = mList.get(n);
                poiBean.m_fx = poi.getPosX();
                poiBean.m_fy = poi.getPosY();
                poiBean.m_nPoiId = poi.getMomentId();
                pois[n] = poiBean;

                RecommendPOIBean recomPoiBean = new RecommendPOIBean();
                recomPoiBean.m_fPtX = poi.getPosX();
                recomPoiBean.m_fPtY = poi.getPosY();
                recomPoiBean.m_lItemId = poi.getMomentId();
                recomPoiBean.m_poiType = 174;
                recomPoiBean.m_OrigPoitype = 174;
                recomPois[n] = recomPoiBean;
            }
            // The arrays are built on the calling thread and handed to zorroHandler. The posted
            // task passes -1 to SetSearchedPoiId and SetPoiShowType, shows the nearby POIs, adds
            // the online POIs, applies and refreshes the map, then calls loadOnlinePoiForMap,
            // whose body is empty in this class.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.SetSearchedPoiId(-1L);
                    CTopWnd.SetPoiShowType(-1);
                    CTopWnd.ShowMultiNearbyPOIonMap(pois);
                    CTopWnd.AddOnLineMapPOI(recomPois, 1);
                    CTopWnd.Apply();
                    MapLogic.refreshMap();
                    loadOnlinePoiForMap();
                }
            });
        }
    }

    @Override
    public void loadOnlinePoiForMap() {
    }

}
