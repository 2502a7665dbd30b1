/*
 * Sets up a sticky map "nearby" results screen. onCreateView inflates the layout, and initView
 * finds the sticky nav layout, the header view with its horizontal tab list and filter view, and
 * the results list, then wires both lists and registers the fragment on EventBus. Subclasses
 * supply the results list's layout manager and adapter. Scrolling that list shows or hides the
 * header and calls onListBottom at the end. The sticky-position methods delegate to
 * BaseNewStickyNavLayout and the tab methods to TabAdapter, while onPause logs time on screen and
 * onDestroy unregisters from EventBus.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public abstract class BaseNewStickyMapNearbyFragment extends BaseStickyMapNearbyFragment{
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
     * Wall-clock milliseconds at view creation. onPause subtracts it from the current time to get
     * how long the page was shown.
     */
    private long createTime;
    /**
     * An empty name means there is nothing to record. onPause records only a non-empty name and
     * then clears it, so each setPageName call yields at most one record.
     */
    private String pageName = "";
    /**
     * Header holding the tab list and filter view. The results list's scroll listener switches it
     * between VISIBLE and GONE.
     */
    private View nearbyHeardView;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Taken before inflation, so the time logged in onPause counts from when this view was
        // created.
        createTime = System.currentTimeMillis();
        mActivity = getActivity();
        // Inflated against container without attaching, so the root's layout attributes apply
        // while the fragment manager adds the view itself.
        view = inflater.inflate(R.layout.fragment_new_base_map_nearby, container, false);
        initView();
        return view;
    }

    private void initView(){
        basestickyNavLayout = view.findViewById(R.id.stickNavLayout);
        filterView = view.findViewById(R.id.filter_view);

        nearbyHeardView = view.findViewById(R.id.nearby_heard_view);
        tabRecycleView = nearbyHeardView.findViewById(R.id.tab_recycleview_list);
        // This lookup replaces the one above, so filterView refers to the filter view inside the
        // header view.
        filterView = nearbyHeardView.findViewById(R.id.filter_view);

        recyclerView = view.findViewById(R.id.id_recycleview_list);


        // Must run after the lookups above, because it configures tabRecycleView and recyclerView.
        initRecycleView();
        // The check keeps a recreated view from registering the same fragment on EventBus a second
        // time. onDestroy removes the registration.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }


    private void initRecycleView(){
        LinearLayoutManager tablayoutManager = new LinearLayoutManager(getActivity());
        tablayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        tabRecycleView.setLayoutManager(tablayoutManager);

        // The adapter receives whatever listener the field holds at this moment. A listener set
        // later reaches the adapter through setNewTabOnItemClickListener.
        mTabAdapter = new TabAdapter(mActivity,tabOnItemClickListener,null);
        tabRecycleView.setAdapter(mTabAdapter);

        // The bottom check below reads its positions from getListLayoutManager(), so its numbers
        // are right only if that method returns the manager installed here.
        RecyclerView.LayoutManager layoutManager = getListLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.Adapter adapter = getListAdapter();
        recyclerView.setAdapter(adapter);
        getListAdapter().notifyDataSetChanged();



        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Checked only when scrolling stops. The last visible index plus one is compared
                // with the item count: with 20 items and index 19 visible, 19 + 1 = 20 and
                // onListBottom runs.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    int totalItemCount = getListLayoutManager().getItemCount();
                    int lastVisibleItem = getListLayoutManager().findLastVisibleItemPosition() + 1;
                    // With an empty list, findLastVisibleItemPosition returns -1, giving 0 == 0.
                    // This guard keeps that case from counting as reaching the bottom.
                    if (totalItemCount > 0) {

                        if (totalItemCount == lastVisibleItem){
                            onListBottom();
                        }
                    }
                }

            }


            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // The header appears once the first visible item is at position 1 and hides at
                // position 0. Any other position leaves its visibility unchanged.
                if (layoutManager instanceof LinearLayoutManager){

                    int position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    if (position == 1){
                        nearbyHeardView.setVisibility(View.VISIBLE);
                    }else if (position == 0){
                        nearbyHeardView.setVisibility(View.GONE);
                    }
                }

                // GridLayoutManager is a subclass of LinearLayoutManager, so for a grid both
                // branches run and set the same visibility.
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



    /**
     * Requires onCreateView to have run, since mTabAdapter is created there. The field keeps the
     * listener so a later onCreateView builds its new adapter with it.
     */
    public void setNewTabOnItemClickListener(TabAdapter.OnItemClickTabListener listener){
        this.tabOnItemClickListener = listener;
        mTabAdapter.setOnItemclickListener(listener);

    }

    public void setTabSelect(int pos){

        mTabAdapter.setCurrSelectPos(pos);
    }
    /**
     * defaultSelect serves both as the scroll target and as the selected tab index, so it must be
     * a valid index into list.
     */
    public void setNewTabDatas(List<TabItem> list, int defaultSelect){
        mTabAdapter.setDatas(list);
        tabRecycleView.scrollToPosition(defaultSelect);
        mTabAdapter.setCurrSelectPos(defaultSelect);
    }

    @Override
    public abstract void showMultiPoiOnMap();

    /**
     * Applies to the filter view found inside the header view.
     */
    public void setCurrFiltterSortPos(int pos){
        filterView.setCurrSortPos(pos);
    }


    public NearbyRecommendFilterView getFilterView(){
        return filterView;
    }



    @Override
    public void setStickyDefaultShowHeight(int sctickyDefaultShowHeight){
        basestickyNavLayout.setDefaultShowPosition(sctickyDefaultShowHeight);
    }

    public void setIsShowToTop(boolean isShowToTop){
        basestickyNavLayout.setIsShowToTop(isShowToTop);
    }

    public void setStatusListener(BaseNewStickyNavLayout.StatusListener listener){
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
    public final RecyclerView getRecycleView() {
        return recyclerView;
    }
    @Override
    public abstract LinearLayoutManager getListLayoutManager();

    @Override
    public abstract RecyclerView.Adapter getListAdapter();


    /**
     * Final overrides: apart from showRecycleView, which makes the results list visible again,
     * calls have no visible effect, and subclasses cannot override them.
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
        recyclerView.setVisibility(View.VISIBLE);
    }
    /**
     * After the parent's reload handling, hides the results list. showRecycleView makes it visible
     * again.
     */
    @Override

    public void onReLoad(){
        super.onReLoad();
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Invoked by the scroll listener when scrolling stops with the last item visible. It does
     * nothing here, and subclasses override it to react.
     */
    @Override
    public void onListBottom() {

    }

    public BaseNewStickyNavLayout getBasestickyNavLayout() {
        return basestickyNavLayout;
    }

    /**
     * Updates this fragment's own tabs through setNewTabDatas, then applies the same data, scroll
     * position and selection to the given list and adapter. Only the given adapter is told to
     * refresh its data.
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
        // Records only in release builds. Example: a view created at 1000 ms and paused at 6000 ms
        // records 5000 ms under pageName.
        if (VersionDef.RELEASE_VERSION && !TextUtils.isEmpty(pageName)){
            long retainTime = System.currentTimeMillis() - createTime;
            RecordTools.insertPageRecord(pageName,retainTime);
            pageName = "";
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
