/*
 * Shows the discover items of one type in a two-column staggered grid. onCreate reads the type
 * from the arguments, onCreateView builds the grid with an empty adapter and a spacing decoration,
 * and onActivityCreated sends the first request. When that request succeeds, its result replaces
 * the adapter's data.
 */
package com.synoria.shopplatform.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoria.shopplatform.bean.DiscoverDetailBean;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.ui.adapter.FindChildAdapter;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.shopplatform.widget.StaggeredDividerItemDecoration;
import com.synoria.worldlist.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindChildfragment extends BaseFragment {
    public static final String ARGUMENT = "argument";
    private Activity mActivity;
    RecyclerView findRecyclerview;
    private String mArgument;
    private RecyclerView mRecyclerView;
    private String type;
    FindChildAdapter mAdapter;

    /**
     * Puts the first parameter under ARGUMENT and the type under "type"; of the two, only the type
     * is sent with the request.
     */
    public static FindChildfragment newInstance(String ARGUMENT,String type) {
        FindChildfragment fragment = new FindChildfragment();
        Bundle bundle = new Bundle();
        bundle.putString(FindChildfragment.ARGUMENT, ARGUMENT);
        bundle.putString("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        if (getArguments() != null) {
            mArgument = getArguments().getString(ARGUMENT);
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_child, container, false);
        mRecyclerView = view.findViewById(R.id.find_recyclerview);
        // Two vertical columns. GAP_HANDLING_NONE turns off the manager's gap handling, so it does
        // not move items between columns after scrolling.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecyclerView.setLayoutManager(layoutManager);
         // Created with no data; loadData fills it when the response arrives.
         mAdapter =new FindChildAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setAnimation(null);
        StaggeredDividerItemDecoration staggeredDividerItemDecoration=new StaggeredDividerItemDecoration(mActivity,5);
        mRecyclerView.addItemDecoration(staggeredDividerItemDecoration);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, so mAdapter is set. false makes the result replace the
        // grid's data rather than append to it.
        loadData(false);
    }

    private void loadData(boolean isLoadMore) {
        // The request always uses the fixed arguments 0 and 20 with the stored type; isLoadMore
        // only chooses between addData and setNewData.
        RetrofitManager.getInstance().getAccountService().discoverDetailsData(type,0,20).enqueue(new Callback<BaseResultEntity<List<DiscoverDetailBean>>>() {
            @Override
            public void onResponse(Call<BaseResultEntity<List<DiscoverDetailBean>>> call, Response<BaseResultEntity<List<DiscoverDetailBean>>> response) {
                // Only HTTP 200 updates the grid; for any other code the grid keeps its current
                // items.
                if (200==response.code()){
                    List<DiscoverDetailBean> discoverDetailBeanList = response.body().getObj();
                    if (isLoadMore) {
                        mAdapter.addData(discoverDetailBeanList);
                    } else {
                        mAdapter.setNewData(discoverDetailBeanList);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResultEntity<List<DiscoverDetailBean>>> call, Throwable t) {
                String msg = t.getMessage();
                // Failures are only logged under this tag; nothing is shown to the user and the
                // grid is left as it is.
                Debuglog.e("FindChildfragment", "discoverDetailsData failed: " + msg);
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
