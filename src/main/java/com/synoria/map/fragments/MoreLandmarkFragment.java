/*
 * Shows, as a grid, the landmarks of one city that match one type id, or a no-result view when
 * none match. onCreateView reads cityID and typeID from the arguments, which must be present.
 * onActivityCreated then loads the city's landmarks through Tools.initLandMarkPosition, filters
 * them into finalBeanList and binds them to a MoreLandmarkListAdapter. The grid has 3 columns in
 * portrait and 6 in landscape; adapter view type 1 takes one cell and every other type a full row.
 */
package com.synoria.map.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoria.map.MoreLandmarkActivity;
import com.synoria.map.adapters.MoreLandmarkListAdapter;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.utils.DividerItemDecoration;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class MoreLandmarkFragment extends Fragment {
    private int cityID;
    private int typeID;
    private MoreLandmarkActivity mActivity;
    private RecyclerView recyclerView;
    private View noResultView;
    private MoreLandmarkListAdapter mAdapter;
    private HeliVisitBean bean;
    private List<HeliVisitBean> landmarkBeanList , finalBeanList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be a MoreLandmarkActivity, or this cast throws.
        mActivity = (MoreLandmarkActivity) getActivity();
        View mView = inflater.inflate(R.layout.fragment_more_landmark , container , false);
        recyclerView = (RecyclerView) mView.findViewById(R.id.landmark_recyclerview);
        noResultView = mView.findViewById(com.login.R.id.no_result_view);
        // A missing key falls back to city 0 or type 1.
        cityID = getArguments().getInt("cityID" , 0);
        typeID = getArguments().getInt("typeID" , 1);
        // Created here so that initData, which runs later from onActivityCreated, can append the
        // matching landmarks.
        finalBeanList = new ArrayList<>();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData(){
        landmarkBeanList = Tools.initLandMarkPosition(cityID);
        // An empty landmark list shows the no-result view and returns before any adapter or
        // layout manager is set.
        if (landmarkBeanList.size() ==0){
            noResultView.setVisibility(View.VISIBLE);
            return;
        }else {
            // Keeps only the landmarks whose type id equals typeID, in their original order; for
            // example, with typeID 2, entries of type 1 and 3 are skipped.
            for (int i = 0; i < landmarkBeanList.size(); i++) {
                bean = landmarkBeanList.get(i);
                if (bean.getTypeID() == typeID) {
                    finalBeanList.add(bean);
                }
            }
            // When nothing matches, the no-result view is shown, but the adapter and grid are
            // still set up with the empty list.
            if (finalBeanList.size() ==0){
                noResultView.setVisibility(View.VISIBLE);
            }

            mAdapter = new MoreLandmarkListAdapter(mActivity,finalBeanList, cityID);

            GridLayoutManager layoutManager ;
            // In portrait the grid has 3 spans: type 1 items sit three per row, while type 0 and
            // any other type fill the whole row.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutManager = new GridLayoutManager(mActivity,3);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {//霸多少了
                        int nType = mAdapter.getItemViewType(position);
                        switch (nType) {
                            case 0:
                                return 3;
                            case 1:
                                return 1;
                            default:
                                return 3;
                        }
                    }
                });
            }
            else {
                // In landscape the grid has 6 spans, so type 1 items sit six per row and every
                // other type still fills the row.
                layoutManager = new GridLayoutManager(mActivity,6);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {//霸多少了
                        int nType = mAdapter.getItemViewType(position);
                        switch (nType) {
                            case 0:
                                return 6;
                            case 1:
                                return 1;
                            default:
                                return 6;
                        }
                    }
                });
            }

            recyclerView.addItemDecoration(new DividerItemDecoration(mActivity, 1, 5, 5, 5, 0, false));

            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setAdapter(mAdapter);
        }
    }

}
