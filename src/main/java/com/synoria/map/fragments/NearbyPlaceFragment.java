/*
 * Shows the nearby-place categories in a ListView, working under either a SearchActivity or a
 * PlaceBrandNearbyActivity host. onCreateView builds the view and an empty PlaceNearbyListAdapter.
 * onActivityCreated then calls initData, which posts a Runnable to CommonApplication.zorroHandler.
 * That Runnable fetches POI type ids from CTopWnd, splits them into seven groups and wraps each
 * group in a SearchPlaceNearbyBean, then messages mHandler, which passes the list to the adapter.
 * The adapter and mContext must be set before the Runnable runs, which the Fragment lifecycle
 * order of onCreateView before onActivityCreated provides.
 */
package com.synoria.map.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.map.PlaceBrandNearbyActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.PlaceNearbyListAdapter;
import com.synoria.map.bean.SearchPlaceNearbyBean;
import com.synoria.worldlist.R;

import java.util.LinkedList;
import java.util.List;

public class NearbyPlaceFragment extends Fragment{

    private PlaceNearbyListAdapter adapter;
    private Context mContext;
    private PlaceBrandNearbyActivity mActivity;
    private SearchActivity mSearchActivity;
    /**
     * Shared by the posted Runnable, which fills it, and mHandler, which hands it to the adapter;
     * the same instance is reused on every load.
     */
    private List<SearchPlaceNearbyBean> placeNearbyBeans = new LinkedList<SearchPlaceNearbyBean>();
    private ListView mListView;
    /**
     * Message code that mHandler recognises as "the category list is ready".
     */
    private final int LOAD_POI_TYPE_DATA = 1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Any host that is not a SearchActivity is cast to PlaceBrandNearbyActivity, so any other
        // host type throws ClassCastException here. Only the search host also gets its touch
        // listener attached to the list.
        if (getActivity() instanceof SearchActivity) {
            mSearchActivity = (SearchActivity)getActivity();
            mContext = mSearchActivity;
            View view = inflater.inflate(R.layout.fragment_search_placenearby,container, false);
            mListView = (ListView) view.findViewById(R.id.listView);
            mListView.setOnTouchListener(mSearchActivity.getTounchListener());
            adapter = new PlaceNearbyListAdapter(mSearchActivity);
            mListView.setAdapter(adapter);
            return view;
        }else {
            mActivity = (PlaceBrandNearbyActivity)getActivity();
            mContext = mActivity;
            View view = inflater.inflate(R.layout.fragment_search_placenearby,container, false);
            mListView = (ListView) view.findViewById(R.id.listView);
            adapter = new PlaceNearbyListAdapter(mActivity);
            mListView.setAdapter(adapter);
            return view;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView so the load starts after the adapter and context
        // exist.
        initData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void initData() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                int[] arrPoi3002 = new int[6];
                int[] arrPoi3003 = new int[6];
                int[] arrPoi3001 = new int[6];
                int[] arrPoi3004 = new int[6];
                int[] arrPoi3005 = new int[6];
                int[] arrPoi3006 = new int[6];
                int[] arrPoi3007 = new int[6];
                // Category 0 returns one flat array. When it holds exactly 42 entries (seven
                // groups of six), it is sliced into consecutive runs of six. Otherwise each group
                // is fetched on its own, and each array then has whatever length, or null, that
                // call returns.
                int[] arrAllTypes = CTopWnd.GetPoiTypesByCategory(0);
                //上级分类为0能获取到6个6个6个6个6个6个6个的小分类
                if(arrAllTypes!=null&&arrAllTypes.length==42){
                    // Slice order is 3002, 3003, 3001, 3004, 3005, 3006, 3007; for example, with i
                    // = 2, arrPoi3003[2] takes arrAllTypes[8] and arrPoi3001[2] takes
                    // arrAllTypes[14].
                    for (int i = 0; i < 6; i++) {
                        arrPoi3002[i] = arrAllTypes[i];
                        arrPoi3003[i] = arrAllTypes[i+6];
                        arrPoi3001[i] = arrAllTypes[i+12];
                        arrPoi3004[i] = arrAllTypes[i+18];
                        arrPoi3005[i] = arrAllTypes[i+24];
                        arrPoi3006[i] = arrAllTypes[i+30];
                        arrPoi3007[i] = arrAllTypes[i+36];
                    }
                }else {
                    arrPoi3006 = CTopWnd.GetPoiTypesByCategory(3006);
                    arrPoi3007= CTopWnd.GetPoiTypesByCategory(3007);
                    arrPoi3001 = CTopWnd.GetPoiTypesByCategory(3001);
                    arrPoi3004 = CTopWnd.GetPoiTypesByCategory(3004);
                    arrPoi3005= CTopWnd.GetPoiTypesByCategory(3005);
                    arrPoi3003 = CTopWnd.GetPoiTypesByCategory(3003);
                    arrPoi3002 = CTopWnd.GetPoiTypesByCategory(3002);
                }

                // Beans go into the shared list in the same order as the slices above, and the
                // adapter gets them in that order. Each run clears the list before adding the
                // seven beans.
                placeNearbyBeans.clear();
                // Each bean pairs a display name from the com.login string resources with its
                // type-id array and its group code.
                SearchPlaceNearbyBean plnb = new SearchPlaceNearbyBean();
                plnb.setPlaceNearbyName(mContext.getString(com.login.R.string.s3002));
                plnb.setTypeArrays(arrPoi3002);
                plnb.setPlaceNearbyType(3002);
                placeNearbyBeans.add(plnb);

                SearchPlaceNearbyBean plnb1 = new SearchPlaceNearbyBean();
                plnb1.setPlaceNearbyName(mContext.getString(com.login.R.string.s3003));
                plnb1.setTypeArrays(arrPoi3003);
                plnb1.setPlaceNearbyType(3003);
                placeNearbyBeans.add(plnb1);

                SearchPlaceNearbyBean plnb2 = new SearchPlaceNearbyBean();
                plnb2.setPlaceNearbyName(mContext.getString(com.login.R.string.s3001));
                plnb2.setTypeArrays(arrPoi3001);
                plnb2.setPlaceNearbyType(3001);
                placeNearbyBeans.add(plnb2);

                SearchPlaceNearbyBean plnb3 = new SearchPlaceNearbyBean();
                plnb3.setPlaceNearbyName(mContext.getString(com.login.R.string.s3004));
                plnb3.setTypeArrays(arrPoi3004);
                plnb3.setPlaceNearbyType(3004);
                placeNearbyBeans.add(plnb3);

                SearchPlaceNearbyBean plnb4 = new SearchPlaceNearbyBean();
                plnb4.setPlaceNearbyName(mContext.getString(com.login.R.string.s3005));
                plnb4.setTypeArrays(arrPoi3005);
                plnb4.setPlaceNearbyType(3005);
                placeNearbyBeans.add(plnb4);

                SearchPlaceNearbyBean plnb5 = new SearchPlaceNearbyBean();
                plnb5.setPlaceNearbyName(mContext.getString(com.login.R.string.s3006));
                plnb5.setTypeArrays(arrPoi3006);
                plnb5.setPlaceNearbyType(3006);
                placeNearbyBeans.add(plnb5);

                SearchPlaceNearbyBean plnb6 = new SearchPlaceNearbyBean();
                plnb6.setPlaceNearbyName(mContext.getString(com.login.R.string.s3007));
                plnb6.setTypeArrays(arrPoi3007);
                plnb6.setPlaceNearbyType(3007);
                placeNearbyBeans.add(plnb6);

                // The list is attached as msg.obj, but handleMessage reads the field
                // placeNearbyBeans directly.
                mHandler.sendMessage(mHandler.obtainMessage(LOAD_POI_TYPE_DATA, placeNearbyBeans));

            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this fragment, so
     * setData runs on that thread rather than the thread behind zorroHandler.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_POI_TYPE_DATA:
                    adapter.setData(placeNearbyBeans);
                    break;
                default:
                    break;
            }
        }
    };
}
