/*
 * Builds a map-download screen with three parts: a recycler of packages at the car position and at
 * the currently displayed map position, a list with one entry wrapping
 * CommonApplication.allWordCity, and a grid of hot entries read from a comma-separated id string.
 * onCreateView reads the arguments, sets isOnline from whether the base package is downloaded,
 * creates the two group headers, finds the views and then runs initData, which rebuilds all three
 * parts. Position package ids come either from a local lookup in CTopWnd when the PAN file exists
 * or from an asynchronous online request, whose callback rebuilds the position rows again.
 * successRefresh and unZipdone rerun initData only after initView has run and while the fragment
 * is visible, while refresh only redraws the existing position rows.
 */
package com.synoria.map.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.CityItemInfo;
import com.common.beans.Country;
import com.common.beans.DownloadInfo;
import com.common.beans.Group;
import com.common.download.DownloadMapUtils;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.MapPackageInfoBean;
import com.synoria.map.NewMapCityDownActivity;
import com.synoria.map.adapters.MapDownloadNewAdapter;
import com.synoria.map.adapters.NewMapDownloadAdapter;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.dorlanor.OnlineMapLogic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TotalMapFragment extends Fragment {
    private ListView listviewAll;
    private GridView gridViewHotCity;
    private Context mContext;
    private List<MapPackageInfoBean> mapPackageInfobeans = new ArrayList<>();
    /**
     * True when the base package is not downloaded, false otherwise; set on each onCreateView.
     */
    private boolean isOnline;
    private List<String> hotCityList;

    /**
     * Keyed by grid position; true when the hot entry there is a country, false when it is a
     * single city.
     */
    private Map<Integer, Boolean> hotCityMap;

    private String searchMapName;

    /**
     * Package ids at the car position; refilled only when positioning has succeeded.
     */
    private List<Integer> locationList = new ArrayList<>();
    /**
     * Package ids at the position the map currently displays.
     */
    private List<Integer> seeMapList = new ArrayList<>();
    /**
     * Country wrappers holding one CityItemInfo each, rebuilt from locationList and seeMapList in
     * updateLocationView.
     */
    private List<Country> countryLocation = new ArrayList<>();
    private List<Country> seeMapLocation = new ArrayList<>();

    private ProgressBar progressImg;//搜索等待小圈

    private ScrollView scrollview_allmap;
    private LinearLayout ll_NavTourMapIntro;
    private LinearLayout linearLayoutAllDown;
    private LinearLayout linearLayoutHotCity;

    private NewMapDownloadAdapter newMapDownAdapter;
    private MapDownloadNewAdapter myAdapter;
    /**
     * One id per grid position, either a country id or a map id, matching the flag in hotCityMap
     * at the same index.
     */
    private List<Integer> hostCityIds;

    private RecyclerView recyclerView;
    /**
     * Set at the end of initView; the refresh entry points check it so that initData never runs
     * before the views exist.
     */
    private boolean isViewCreated = false;
    /**
     * Recycler rows: a Group header followed by the Country it heads, first for the car position
     * and then for the displayed map.
     */
    private List<Object> allData = new ArrayList<>();

    private Group groupSee;
    private Group groupLocation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View layoutView = inflater.inflate(R.layout.fragment_total_map, container, false);
        getIntent();
        if (DownloadMapUtils.isBasePackageDownloaded()) {
            isOnline = false;
        } else {
            isOnline = true;
        }
        // The headers must exist before initData, because updateLocationView inserts them into
        // allData.
        groupSee = new Group(getString(com.login.R.string.sCurrentDisplayMap));
        groupLocation = new Group(getString(com.login.R.string.sCurrentLocationMap));
        // initView must run before initData, which writes into the list, grid and recycler that
        // initView looks up.
        initView(layoutView);
        initData();
        return layoutView;
    }

    private void initData() {
        initLocation();
        initTotal();
        initHotCity();
    }

    /**
     * Only redraws the current position adapter without rebuilding its rows; it does nothing
     * before the first updateLocationView or while the fragment is not visible.
     */
    public void refresh() {
        if (myAdapter != null && isVisible()) {
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Calls made before the view exists or while hidden are dropped rather than deferred;
     * successRefresh uses the same guard.
     */
    public void unZipdone() {
        if (isViewCreated && isVisible()) {
            initData();
        }
    }

    @Override
    public void onResume() {
        // Returning to the fragment rebuilds all three sections through successRefresh, subject to
        // its view and visibility checks.
        super.onResume();
        successRefresh();
    }

    private void initHotCity() {
        // Ids, names and country flags are rebuilt from scratch as three parallel lists indexed by
        // grid position.
        hostCityIds = new ArrayList<>();
        if (CommonApplication.allWordCity != null) {
            String hotmap = CommonApplication.allWordCity.getHotmap();
            hotCityList = new ArrayList<>();
            hotCityMap = new HashMap<>();
            // Splits on an ASCII comma or a full-width comma, so "12,34" and "12，34" both give two
            // entries; each entry must parse as an int.
            String[] split = hotmap.split(",|，");
            for (int i = 0; i < split.length; i++) {
                DownloadInfo downloadInfo = NewMapDownLoadUtils.getDownloadInfoById(Integer.parseInt(split[i]));
                // A DownloadInfo with map id 0 is not treated as a city: the same id is looked up
                // as a country instead and flagged true.
                if (downloadInfo.getMapId() == 0) {
                    Country countryItem = NewMapDownLoadUtils.getCountryById(Integer.parseInt(split[i]));
                    hotCityList.add(countryItem.getCountryName());
                    hotCityMap.put(i, true);
                    hostCityIds.add(countryItem.getCountryId());
                } else {
                    hotCityList.add(downloadInfo.getCityItemInfo().getTitle());
                    hotCityMap.put(i, false);
                    hostCityIds.add(downloadInfo.getMapId());
                }
            }
            // The grid adapter is set only while the fragment is attached to an activity, since
            // the adapter needs it as its context.
            if (getActivity() != null) {
                hotcityAdapter = new HotMapAdapter(getActivity(), R.layout.item_switch_city_top, hotCityList);
                gridViewHotCity.setAdapter(hotcityAdapter);
            }
            if (gridViewHotCity != null) {
                gridViewHotCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Country entries open the download screen with all of that country's
                        // cities; city entries pass a one-element list and send the city title as
                        // "countryName".
                        if (hotCityMap.get(position)) {
                            Intent intent = new Intent(getActivity(), NewMapCityDownActivity.class);
                            Bundle bundle = new Bundle();
                            Country country = NewMapDownLoadUtils.getCountryById(hostCityIds.get(position));
                            bundle.putSerializable("cityItemList", (Serializable) country.getCityItemInfoList());
                            bundle.putString("countryName", country.getCountryName());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), NewMapCityDownActivity.class);
                            Bundle bundle = new Bundle();
                            CityItemInfo cityItem = NewMapDownLoadUtils.getCityItemById(hostCityIds.get(position));
                            List<CityItemInfo> cityItemInfos = new ArrayList<>();
                            cityItemInfos.add(cityItem);
                            bundle.putSerializable("cityItemList", (Serializable) cityItemInfos);
                            bundle.putString("countryName", cityItem.getTitle());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }

                });
            }
        }
    }

    public void successRefresh() {
        if (isViewCreated && isVisible()) {
            initData();
        }
    }


    private void initTotal() {
        MapPackageInfoBean info = new MapPackageInfoBean();
        info.setWordCity(CommonApplication.allWordCity);
        // Clearing first keeps the list at exactly one item across repeated initData calls; the
        // adapter is rebuilt each time.
        mapPackageInfobeans.clear();
        mapPackageInfobeans.add(info);

        if (getActivity() != null) {
            newMapDownAdapter = new NewMapDownloadAdapter(getActivity(), mapPackageInfobeans, null);
            listviewAll.setAdapter(newMapDownAdapter);
        }
    }

    // 去除重复元素
    @SuppressWarnings("rawtypes")
    public static void removeDuplicate(List list) {
        // Keeps the first occurrence of each value: for each i, j walks from the end back to i+1,
        // so a removal never shifts an index still to be visited. Example: [5,3,5,3] loses index 2
        // at i=0, giving [5,3,3], then loses index 2 at i=1, giving [5,3]. Comparison uses equals,
        // so boxed ints match by value.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
    }


    private void initLocation() {
        boolean isPANfileExist = Tools.isPANfileExist();

        // The car position is used only after positioning has succeeded; otherwise locationList
        // keeps whatever it held before.
        if (SynoriaApplication.isPositionSuccess) {
            MPoint point = CTopWnd.GetCarPosition();
            // With the PAN file present, the package id is found locally and at once; without it,
            // an online lookup fills the list later.
            if (isPANfileExist) {
                int packageId = CTopWnd.GetPackageIdByPt(point.x, point.y);
                locationList.clear();
                locationList.add(packageId);
            } else {
                searchOnlinePackageId(point, true);
            }
        }
        // The displayed map position is always resolved, whether or not positioning succeeded.
        MPoint point = CTopWnd.GetPosition();
        if (isPANfileExist) {
            int packageId = CTopWnd.GetPackageIdByPt(point.x, point.y);
            seeMapList.clear();
            seeMapList.add(packageId);
        } else {
            searchOnlinePackageId(point, false);
        }

        // Runs immediately with whatever the lists hold now; any online lookup started above calls
        // updateLocation again when it finishes.
        updateLocation();
    }


    private void searchOnlinePackageId(MPoint point, final boolean isLocation) {
        Tools.getAdminId(point.x, point.y, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object o, boolean isSelf) {
                // The response must hold "isSucess" equal to "true" and a numeric "packageId"; any
                // other success value leaves the lists unchanged and posts no rebuild.
                Map<String, String> map1 = (Map<String, String>) o;
                if (map1 != null) {
                    String isSuccess = map1.get("isSucess");
                    if (!TextUtils.isEmpty(isSuccess) && isSuccess.equals("true")) {
                        String packageIdStr = map1.get("packageId");
                        int packageId = Integer.parseInt(packageIdStr);
                        // isLocation chooses which list the id replaces: the car-position list or
                        // the displayed-map list.
                        if (isLocation) {
                            locationList.clear();
                            locationList.add(packageId);
                        } else {
                            seeMapList.clear();
                            seeMapList.add(packageId);
                        }

                        // The rebuild is posted to a Handler bound to the looper of the thread
                        // running this callback, so it runs after the current work on that thread.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                updateLocation();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Exception error, String msg) {
                // On failure the rows are rebuilt from the existing contents of the lists.
                updateLocation();
            }
        });
    }

    private HotMapAdapter hotcityAdapter;


    private void updateLocationView() {
        // Deduplicated first so that a repeated id does not produce repeated rows.
        removeDuplicate(locationList);
        // countryLocation is rebuilt only when locationList is non-empty; otherwise its earlier
        // contents stay and are used below.
        if (locationList.size() > 0) {
            countryLocation.clear();
            //添加当前定位的位置
            for (int i = 0; i < locationList.size(); i++) {
                // Ids 9999 and 0, and any id that Tools.isChinaId accepts, produce no row.
                if (locationList.get(i) == 9999 || locationList.get(i) == 0
                        || Tools.isChinaId(locationList.get(i))) {
                    continue;
                }
                // Each kept id becomes a Country holding the one CityItemInfo looked up by that
                // id.
                Country country = new Country();
                List<CityItemInfo> listCityItem = new ArrayList<>();
                CityItemInfo cityItemById = NewMapDownLoadUtils.getCityItemById(locationList.get(i));
                listCityItem.add(cityItemById);
                country.setCityItemInfoList(listCityItem);
                countryLocation.add(country);
            }
        }

        //当前查看的位置
        removeDuplicate(seeMapList);
        if (seeMapList.size() > 0) {
            seeMapLocation.clear();
            for (int i = 0; i < seeMapList.size(); i++) {
                // Only 9999 and 0 are skipped here; the isChinaId check for this list is applied
                // later, to the first city only.
                if (seeMapList.get(i) == 9999 || seeMapList.get(i) == 0) {
                    continue;
                }
                Country country = new Country();
                List<CityItemInfo> listCityItem = new ArrayList<>();
                CityItemInfo cityItemById = NewMapDownLoadUtils.getCityItemById(seeMapList.get(i));
                listCityItem.add(cityItemById);
                country.setCityItemInfoList(listCityItem);
                seeMapLocation.add(country);
            }
        }

        allData.clear();
        // Only the first entry of each list is shown, under its header.
        if (countryLocation.size() > 0) {
            allData.add(groupLocation);
            allData.add(countryLocation.get(0));
        }

        if (seeMapLocation.size() > 0) {
            List<CityItemInfo> seeMapCitys = seeMapLocation.get(0).getCityItemInfoList();
            // With a location row present, the displayed-map row is added only if both first
            // cities are non-null, their city ids differ, and Tools.isChinaId rejects the
            // displayed one. For example, location city 7 and displayed city 7 give one section,
            // while 7 and 8 give two.
            if (countryLocation.size() > 0) {
                //过滤和当前定位重复的
                List<CityItemInfo> locationCitys = countryLocation.get(0).getCityItemInfoList();
                if (locationCitys != null && locationCitys.size() > 0 && seeMapCitys!=null && seeMapCitys.size() > 0 ) {
                   CityItemInfo locctionCity = locationCitys.get(0);
                    CityItemInfo seeMapCity = seeMapCitys.get(0);
                    if(locctionCity!=null&&seeMapCity!=null&&locctionCity.getCityId()!=seeMapCity.getCityId() && !Tools.isChinaId(seeMapCity.getCityId())){
                        allData.add(groupSee);
                        allData.add(seeMapLocation.get(0));
                    }
                }
            } else {
                if(seeMapCitys != null && seeMapCitys.size() > 0) {
                    CityItemInfo seeMapCity = seeMapCitys.get(0);
                    if(seeMapCity!= null && !Tools.isChinaId(seeMapCity.getCityId())) {
                        allData.add(groupSee);
                        allData.add(seeMapLocation.get(0));
                    }
                }
            }
        }

        // A new adapter over allData is built on each rebuild, but only while the fragment is
        // attached to an activity.
        if (getActivity() != null) {
            myAdapter = new MapDownloadNewAdapter(getActivity(), allData);
            recyclerView.setAdapter(myAdapter);
        }
    }

    private void initView(final View layoutView) {
        progressImg = (ProgressBar) layoutView.findViewById(com.login.R.id.progress_img);
        scrollview_allmap = (ScrollView) layoutView.findViewById(R.id.scrollview_allmap);
        ll_NavTourMapIntro = (LinearLayout) layoutView.findViewById(R.id.ll_NavTourMapIntro);
        linearLayoutAllDown = (LinearLayout) layoutView.findViewById(R.id.linearLayout_all_down);
        linearLayoutHotCity = (LinearLayout) layoutView.findViewById(R.id.linearLayout_hotCity);
        listviewAll = (ListView) layoutView.findViewById(R.id.listview_all);
        gridViewHotCity = (GridView) layoutView.findViewById(R.id.gridView_hotCity);
        recyclerView = (RecyclerView) layoutView.findViewById(R.id.recyclerrView);
        // Vertical, non-reversed layout for the position rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        isViewCreated = true;
    }

    private Boolean isSearchActivityIn = false;

    public void getIntent() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // getBoolean yields false when the key is absent; the search name is read only when the
        // flag is set.
        isSearchActivityIn = bundle.getBoolean("isSearchActivityIn");
        if (isSearchActivityIn) {
            searchMapName = bundle.getString("searchMapName");
        }
    }

    /**
     * Single entry point for rebuilding the position rows, used both directly from initLocation
     * and from the lookup callbacks.
     */
    private void updateLocation() {
        updateLocationView();
    }

    private class HotMapAdapter extends ArrayAdapter<String> {

        public HotMapAdapter(@NonNull Context context, int resource,
                             @NonNull List<String> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView,
                            @NonNull ViewGroup parent) {
            // The row text is the hot entry name at this position, in the same order as
            // hostCityIds and hotCityMap.
            String cityName = getItem(position);

            // Reuses a recycled row view when the grid supplies one and inflates
            // item_switch_city_top only otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_switch_city_top, parent, false);
            }

            TextView tv_cityName = (TextView) convertView
                    .findViewById(R.id.tv_cityName);

            tv_cityName.setText(cityName);

            return convertView;
        }

    }
}
