/*
 * Base fragment for a sticky map "moment" screen built around a ViewPager. onCreateView inflates
 * the layout, finds the sticky nav layout and the pager, and registers the fragment on EventBus.
 * The list-state methods inherited as final are empty here, and the tab, filter and reload methods
 * skip their work while the views they need are unset. onPause logs time on screen once per page
 * name, and onDestroy unregisters from EventBus.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.map.adapters.TabAdapter;
import com.synoria.utils.RecordTools;
import com.synoria.utils.VersionDef;
import com.synoria.views.MapResultView.BaseNewStickyNavLayout;
import com.synoria.views.MapResultView.NearbyRecommendFilterView;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class BaseStickyMapMomentFragment extends BaseStickyMapNearbyFragment{
    private Activity mActivity;
    private RecyclerView tabRecycleView;


    private RecyclerView recyclerView;
    private View noResultView;
    private View view;
    private NearbyRecommendFilterView filterView;




    private BaseNewStickyNavLayout basestickyNavLayout;
    private TextView firstTooltipTv;

    private TabAdapter.OnItemClickTabListener tabOnItemClickListener;
    private TabAdapter mTabAdapter;
    /**
     * Wall-clock milliseconds at view creation. onPause uses it to compute how long the page was
     * shown.
     */
    private long createTime;
    /**
     * Empty means there is nothing to record. onPause clears it after recording, so each
     * setPageName call produces at most one record.
     */
    private String pageName = "";
    private View nearbyHeardView;

    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Taken before inflation, so the logged time counts from when this view was created.
        createTime = System.currentTimeMillis();
        mActivity = getActivity();
        view = inflater.inflate(R.layout.fragment_map_moment, container, false);
        initView();
        return view;
    }

    private void initView(){
        basestickyNavLayout = view.findViewById(R.id.stickNavLayout);


        // Pages inside the sticky nav layout. Subclasses reach the pager through getViewPager.
        viewPager = view.findViewById(R.id.id_stickynavlayout_viewpager);

        // The check keeps a recreated view from registering the fragment twice. onDestroy removes
        // the registration.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }


    private void initRecycleView(){
        LinearLayoutManager tablayoutManager = new LinearLayoutManager(getActivity());
        tablayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        tabRecycleView.setLayoutManager(tablayoutManager);

        mTabAdapter = new TabAdapter(mActivity,tabOnItemClickListener,null);
        tabRecycleView.setAdapter(mTabAdapter);

        RecyclerView.LayoutManager layoutManager = getListLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.Adapter adapter = getListAdapter();
        recyclerView.setAdapter(adapter);
        getListAdapter().notifyDataSetChanged();



        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    getListLayoutManager().getItemCount();
                }

            }


            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager){

                    int position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    if (position == 1){
                        nearbyHeardView.setVisibility(View.VISIBLE);
                    }else if (position == 0){
                        nearbyHeardView.setVisibility(View.GONE);
                    }
                }

                if (layoutManager instanceof GridLayoutManager){

                    int position = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    if (position == 1){
                        nearbyHeardView.setVisibility(View.VISIBLE);
                    }else if (position == 0){
                        nearbyHeardView.setVisibility(View.GONE);
                    }
                }
            }
        });


    }



    public void setNewTabOnItemClickListener(TabAdapter.OnItemClickTabListener listener){
        this.tabOnItemClickListener = listener;
        mTabAdapter.setOnItemclickListener(listener);

    }

    public void setTabSelect(int pos){

        mTabAdapter.setCurrSelectPos(pos);
    }
    /**
     * Returns without any change while the tab adapter or the tab list is unset. Otherwise
     * defaultSelect serves as both the scroll target and the selected tab index.
     */
    public void setNewTabDatas(List<TabItem> list, int defaultSelect){
        if (mTabAdapter == null || tabRecycleView == null){
            return;
        }
        mTabAdapter.setDatas(list);
        tabRecycleView.scrollToPosition(defaultSelect);
        mTabAdapter.setCurrSelectPos(defaultSelect);
    }



    /**
     * Does nothing while filterView is unset.
     */
    public void setCurrFiltterSortPos(int pos){
        if (filterView != null){
            filterView.setCurrSortPos(pos);
        }
    }


    /**
     * Returns null while filterView is unset, so callers must check the result.
     */
    public NearbyRecommendFilterView getFilterView(){
        return filterView;
    }





    public void setIsShowToTop(boolean isShowToTop){
        basestickyNavLayout.setIsShowToTop(isShowToTop);
    }

    /**
     * Final, so every subclass gets the pager found in initView. It is null before onCreateView.
     */
    public final ViewPager getViewPager(){
        return viewPager;
    }

    /**
     * Final and empty: calls leave the screen unchanged, and subclasses cannot override them.
     */
    @Override
    public final void showProgressBar() {

    }

    @Override
    public final void loadComplete() {

    }
    @Override
    public final void noResult(String key) {

    }

    public final void noResult(int message, View.OnClickListener listener) {

    }
    @Override
    public final void showRecycleView() {

    }

    /**
     * Empty by default, and subclasses may override it.
     */
    @Override
    public void onListBottom() {

    }




    public BaseNewStickyNavLayout getBasestickyNavLayout() {
        return basestickyNavLayout;
    }

    /**
     * Updates this fragment's own tabs through setNewTabDatas, which may return early, then
     * applies the data, scroll position and selection to the given list and adapter and refreshes
     * that adapter.
     */
    public final void setTabDatas(List<TabItem> list, int defaultSelect, RecyclerView tabRecycleView, TabAdapter tabAdapter){
        setNewTabDatas(list,defaultSelect);
        tabAdapter.setDatas(list);
        tabRecycleView.scrollToPosition(defaultSelect);
        tabAdapter.setCurrSelectPos(defaultSelect);
        tabAdapter.notifyDataSetChanged();
    }

    protected void setPageName(String pageName){
        this.pageName = pageName;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records only in release builds and only for a non-empty page name. Example: a view
        // created at 2000 ms and paused at 9000 ms records 7000 ms.
        if (VersionDef.RELEASE_VERSION && !TextUtils.isEmpty(pageName)){
            long retainTime = System.currentTimeMillis() - createTime;
            RecordTools.insertPageRecord(pageName,retainTime);
            pageName = "";
        }
    }

    @Override
    public void onReLoad(){
        super.onReLoad();
        // After the parent's reload handling, hides the results list only when one has been
        // assigned.
        if (recyclerView != null){
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }


}
