/*
 * Shows a sticky bottom list of popular places for one category code (3001, 3002, 3003 or 3005) on
 * a two-column grid, wrapped in a header and footer adapter. onActivityCreated sets the panel
 * status listener and then reads the arguments. If they carry a non-empty recommendation list,
 * that list is shown at once; otherwise an online hot search fills it. Either way lastList ends up
 * as the recommendation items followed by a group entry, a recommend entry, a nearby-brand entry
 * and a near-all entry, and the adapter renders lastList. The panel status hides the tabs at top
 * and middle and shows them near the bottom.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.JniMethods;
import com.common.adapters.HeardAndFootWrapper;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.map.adapters.MapHotAdapter;
import com.synoria.map.adapters.MapNearAdapter;
import com.synoria.utils.Constant;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.MapResultView.BaseStickyNavLayout;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;

import java.util.LinkedList;
import java.util.List;

public class MapHotFragment extends BaseStickyMapNearbyFragment implements MapNearAdapter.OnItemClickListener {
    String title="";
    int type=0;
    private TextView tv_noResult;
    private boolean subType=false;
    private int poiType=0;
    /**
     * Entries rendered by the adapter; nothing here clears it, so each load appends to what is
     * already there.
     */
    private List<Object> lastList=new LinkedList<>();
    private Activity mActivity;
    private MapHotAdapter mHotAdapter;
    private HeardAndFootWrapper mHeardAndFootWrapper;
    private boolean canScroll=true;
    private List<RecommendPOIBean> recommendList;
    private int brandId=0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity=getActivity();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewSet();
        getBundleData();
    }


    @Override
    public void onReLoad() {
        super.onReLoad();
    }

    private void initViewSet() {
        setStatusListener(new BaseStickyNavLayout.StatusListener() {
            @Override
            public void onStatusCallback(BaseStickyNavLayout.Status status) {
                Log.i("MapResultNavLayout", "status=" + status);
                // showMultiPoiOnMap has an empty body in this class, so at TOP only the tabs
                // change; MID also calls setHot.
                switch (status) {
                    case TOP:
                        setTabGone();
                        showMultiPoiOnMap();
                        break;
                    case MID:
                        setTabGone();
                        setHot();
                        showMultiPoiOnMap();
                        break;
                    case HIGER_BOTTOM:
                        setTabVisable();
                        break;
                }
            }
        });
    }

    /**
     * Maps the category code to the search type: 3002 gives 11, 3003 gives 12, 3005 gives 20, and
     * 3001 gives 29 when subType is set, else 10. Any other code returns without searching, so the
     * list stays empty.
     */
    private void initData() {
        int iType=0;
        if(type == 3002){
            iType = 11;
        }else if(type == 3003) {
            iType = 12;
        }else if(type == 3005) {
            iType = 20;
        }else if(type==3001) {
            if (subType)
                iType = 29;
            else
                iType = 10;
        }else {
            return;
        }

        // The setting is an index into LANGUAGE_LIST; the looked-up value is what the search
        // receives.
        int langId=Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()];
        if(iType==29&&(langId==4))
            langId=8;// tour search uses language 8 instead of 4

        // The search is scoped to the province at the current map centre.
        int nProvId=JniMethods.GetProvinceIdByMapCenter();
        boolean both=true;
        OnlineMapLogic.getInstance().asyncSearchHot(""+iType, nProvId, 0, 50, both, langId, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object data, boolean isSucess) {
                // Anything but a successful result holding an OnlineObjBean is ignored, as are
                // failures, so the list just stays empty.
                if (isSucess && (data instanceof BasePoiSearcBean)) {
                    BasePoiSearcBean poiSearcBean = (BasePoiSearcBean) data;
                    if ((poiSearcBean.getObj() != null) && (poiSearcBean.getObj() instanceof OnlineObjBean)) {
                        OnlineObjBean onlineObjBean = (OnlineObjBean) poiSearcBean.getObj();
                        List poilist = onlineObjBean.getPoilist();
                        List guidelist = onlineObjBean.getGuidelist();
                        // Merges the admin, POI and guide lists into recommendation beans, which
                        // go into lastList before the fixed entries that the posted task appends.
                        recommendList= PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist, false);
                        lastList.addAll(recommendList);
                        // The entries are appended and the adapter refreshed inside the posted
                        // task; the wrapper is the one notified because it is the adapter attached
                        // to the list.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                createDidian(type);
                                creatNear(type);
                                // Only the online path calls showRecycleView.
                                showRecycleView();
                                mHotAdapter.setDatas(lastList);
                                mHotAdapter.setType(type);
                                mHotAdapter.setRecommList(recommendList);
                                mHeardAndFootWrapper.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String msg) {

            }
        });
    }


    @Override
    public void loadOnlinePoiForMap() {

    }
    @Override
    public void onListBottom() {
        super.onListBottom();
    }

    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    @Override
    public GridLayoutManager getListLayoutManager() {
        if(linearLayoutManager==null){
            linearLayoutManager=new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        gridLayoutManager = new GridLayoutManager(getContext(),2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // Until the adapter has data, every position spans both columns, so a loading or
                // empty state fills the width.
                if (mHotAdapter!=null&&mHotAdapter.getData()!=null&&mHotAdapter.getData().size()>0) {
                    int viewType = mHotAdapter.getItemViewType(position);
                    // these view types take the full row
                    return (viewType == 0 ||
                            viewType== 2||
                            viewType== 3
                            ||viewType==4)? 2:1;
                }else
                    return 2;
            }
        });

        return gridLayoutManager;
    }

    @Override
    public RecyclerView.Adapter getListAdapter() {
        // Built once and reused, so later calls return the same wrapper around the same
        // mHotAdapter.
        if(mHeardAndFootWrapper==null) {
            if (mHotAdapter == null) {
                mHotAdapter = new MapHotAdapter(mActivity, getRecycleView());
                mHotAdapter.setOnItemclickListener(null);
            }
            mHeardAndFootWrapper = new HeardAndFootWrapper(mHotAdapter);
        }
        return mHeardAndFootWrapper;
    }

    /**
     * Depends on getListAdapter having already created mHotAdapter, which the non-empty branch
     * below uses directly.
     */
    private void getBundleData(){
        Bundle bundle=getArguments();
        if(bundle!=null) {
            // Unchecked cast; a missing key gives null, which sends control to the online search.
            recommendList= (List<RecommendPOIBean>) bundle.getSerializable(Constant.HOT_RECOMMEND);
            type = bundle.getInt(Constant.HOT_RECOMMEND_TYPE, 0);
            poiType=bundle.getInt(Constant.SHOW_HOT_POITYPE,0);
            subType = bundle.getBoolean(Constant.SHOW_TOUR_TYPE,false);
            // Codes outside the four known ones leave title as the empty string.
            if (type == 3002) {
                title = getString(R.string.sPopularSleep);
            } else if(type == 3003) {
                title = getString(R.string.sPopularEat);
            } else if(type == 3005) {
                title = getString(R.string.sPopularShopping);
            }else if(type==3001) {
                title = getString(R.string.sPopularAttraction);
            }
            // Builds the list synchronously from the passed data, in the same order as the online
            // path.
            if(recommendList!=null&&recommendList.size()!=0){
                lastList.addAll(recommendList);
                createDidian(type);
                creatNear(type);
                mHotAdapter.setDatas(lastList);
                mHotAdapter.setType(type);
                mHotAdapter.setRecommList(recommendList);
            }else
                initData();
        }
        // canScroll starts true here, so the panel first shows at half the screen height; when
        // false it takes the full screen height and scrolling is turned off.
        if(canScroll){
            setCanScroll(true);
            setStickyDefaultShowHeight(Tools.getScreenHeight(mActivity)/2);
        }else{
            setCanScroll(false);
            setStickyDefaultShowHeight(Tools.getScreenHeight(mActivity));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Appends the nearby-brand entry, with true when brandId is not positive, then the near-all
     * entry for this category.
     */
    private void creatNear(int type){
        if(brandId>0){
            lastList.add(new MapHotAdapter.NearBrand(poiType,false));
        }else
            lastList.add(new MapHotAdapter.NearBrand(poiType,true));
        lastList.add(new MapHotAdapter.NearAll(type));
    }
    /**
     * Appends a group entry and then the recommend entry, which is built with true when brandId is
     * not positive.
     */
    private void createDidian(int type){
        lastList.add(new MapHotAdapter.Group());
        if (brandId>0)
            lastList.add(new MapHotAdapter.NearCommend(type,false));
        else
            lastList.add(new MapHotAdapter.NearCommend(type,true));
    }

    @Override
    public void onItemClick(View view, int viewType, Object data) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Signals load completion only once lastList has entries, either from the arguments or
        // from a finished search; an empty or failed search never triggers it.
        if(lastList.size()>0){
            loadComplete();
        }
    }


    @Override
    public void showMultiPoiOnMap() {
    }

    @Override
    public void resetMapCenter() {
    }
}
