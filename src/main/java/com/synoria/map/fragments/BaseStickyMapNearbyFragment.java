/*
 * Abstract fragment that builds a map-result screen around a sticky layout: a horizontal tab
 * strip, an optional middle view, an indicator container, and a pinned-header result list whose
 * adapter and layout manager come from subclasses. onCreateView stores the activity and inflates
 * the layout, then initView registers a broadcast receiver, looks up the views and calls
 * initRecycleView to wire both lists, so the subclass list hooks run during view creation. The
 * list area switches between a progress bar, the results and a no-result message: showProgressBar,
 * showRecycleView and noResult each show one of these and hide the other two. A set-map-center
 * broadcast clears needSetmapCenter, and onDestroyView unregisters the receiver.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.map.adapters.TabAdapter;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.views.MapResultView.BaseStickyNavLayout;
import com.synoria.worldlist.R;
import com.tuacy.pinnedheader.PinnedHeaderItemDecoration;
import com.tuacy.pinnedheader.PinnedHeaderRecyclerView;

import java.util.List;

public abstract class BaseStickyMapNearbyFragment extends Fragment{
    private RelativeLayout rl_middleview;
    public ImageView img_switch_menu;
    private RelativeLayout indicatorHideContainerLayout;
    private BaseStickyNavLayout basestickyNavLayout;
    private RecyclerView tabRecycleView;
    public PinnedHeaderRecyclerView recyclerView;
    private View noResultView;
    private ProgressBar progressBar;
    private FrameLayout fr_tab;
    private NestedScrollView id_nested_scrollview;
    private TextView firstTooltipTv;
    private TextView secondTooltipTv;

    private TabAdapter mTabAdapter;
    private TabAdapter.OnItemClickTabListener tabOnItemClickListener;

    private View view;
    private Activity mActivity;
    public int itemType = 2;
    /**
     * Starts true, and only SetMapCenterReceiver changes it, setting it to false; nothing in this
     * class sets it back to true.
     */
    public boolean needSetmapCenter = true;
    /**
     * Registered with the host activity in initView and unregistered in onDestroyView, so each
     * view creation is matched by one unregister.
     */
    private SetMapCenterReceiver receiver;
    private OnListItemClickCallback onListItemClickCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Captured before inflation because initRecycleView passes it to TabAdapter, and
        // setChildToHideContainer and setMiddleView use it for dp-to-pixel conversion.
        mActivity = getActivity();
        view = inflater.inflate(R.layout.fragment_base_map_nearby1, container, false);
        initView();
        return view;
    }

    private void initView() {
        receiver=new SetMapCenterReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.synoria.need.set.map.center");
        // Registered on the activity rather than on the fragment, so the receiver lives until
        // onDestroyView removes it.
        getActivity().registerReceiver(receiver,filter);

        basestickyNavLayout = view.findViewById(R.id.stickNavLayout);
        indicatorHideContainerLayout = view.findViewById(R.id.id_stickynavlayout_indicator_hide_container);
        rl_middleview = view.findViewById(R.id.id_stickynavlayout_middleview);
        // The middle row starts hidden; after setMiddleView adds content, setMiddleVisable is
        // still needed to show it.
        rl_middleview.setVisibility(View.GONE);
        tabRecycleView = view.findViewById(R.id.tab_recycleview_list);
        fr_tab = view.findViewById(R.id.fr_tab);
        id_nested_scrollview = view.findViewById(R.id.id_nested_scrollview);
        // These ids come from the com.login R class, so the inflated layout must contain views
        // from that module with these ids.
        noResultView = view.findViewById(com.login.R.id.no_result_view);
        firstTooltipTv = view.findViewById(com.login.R.id.first_tooltip_tv);
        secondTooltipTv = view.findViewById(com.login.R.id.second_tooltip_tv);
        recyclerView = view.findViewById(R.id.id_recycleview_list);
        progressBar = view.findViewById(com.login.R.id.progress_img);
        img_switch_menu=  view.findViewById(R.id.img_switch_menu);
        // Must run after the lookups above, because it dereferences both tabRecycleView and
        // recyclerView.
        initRecycleView();
    }

    /**
     * Hides both the nested scroll view and the tab frame, whereas isShowTabLayout toggles only
     * the scroll view.
     */
    public void setTabGone(){
        id_nested_scrollview.setVisibility(View.GONE);
        fr_tab.setVisibility(View.GONE);
    }
    public void setTabVisable(){
        id_nested_scrollview.setVisibility(View.VISIBLE);
        fr_tab.setVisibility(View.VISIBLE);
    }
    public void setMiddleVisable(){
        rl_middleview.setVisibility(View.VISIBLE);
    }
    public void setMiddleGone(){
        rl_middleview.setVisibility(View.GONE);
    }
    public void setHot(){
        basestickyNavLayout.setHotRecommend(true);
    }
    private void initRecycleView() {
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabRecycleView.setLayoutManager(layoutManager);
        // The listener field holds whatever was stored earlier and is usually null on first
        // creation. setTabOnItemClickListener also pushes the listener to this adapter, so it has
        // to be called after onCreateView has created mTabAdapter.
        mTabAdapter = new TabAdapter(mActivity, tabOnItemClickListener,null);
        tabRecycleView.setAdapter(mTabAdapter);

        // Both subclass hooks are called here, inside onCreateView, so a subclass must be able to
        // build its adapter and layout manager before its own view setup runs.
        recyclerView.setLayoutManager(getListLayoutManager());
        recyclerView.setAdapter(getListAdapter());
        recyclerView.addItemDecoration(new PinnedHeaderItemDecoration());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);

                // the list can no longer scroll down: it has reached its end
                if(!recyclerView.canScrollVertically(1)){
                    Debuglog.i("recyctobottom","onListBottom");
                    // The check runs on every scroll state change, not only when scrolling stops.
                    // A list already at its end, or shorter than the screen, can therefore trigger
                    // this several times in one gesture, so subclasses that load more pages should
                    // ignore repeated calls.
                    onListBottom();
                }

            }
        });
    }


    public abstract RecyclerView.Adapter getListAdapter();
    public abstract RecyclerView.LayoutManager getListLayoutManager();

    /**
     * Empty by default; subclasses override it to react when the list reaches its end.
     */
    public void onListBottom(){}

    /**
     * The value goes to BaseStickyNavLayout without dp conversion, unlike the heights passed to
     * setChildToHideContainer and setMiddleView.
     */
    public void setStickyDefaultShowHeight(int height){
        basestickyNavLayout.setDefaultShowPosition(height);
    }
    public void setCanScroll(boolean canScroll){
        basestickyNavLayout.setCanScroll(canScroll);
    }

    public int getStickDefaultShowHeight(){
        return basestickyNavLayout.getDefaultShowPosition();
    }

    public void scrollToDefaultShowPosition(){
        basestickyNavLayout.scrollToDefaultShowPosition();
    }

    public void setStatusListener(BaseStickyNavLayout.StatusListener statusListenter){
        basestickyNavLayout.setStatusListener(statusListenter);
    }


    /**
     * Accepts one child only; a second call throws. The container height is converted from dp, and
     * the child is stretched to full width with zero height, aligned to the bottom. The cast is
     * valid because addView gives the child RelativeLayout parameters.
     */
    public void setChildToHideContainer(View view, int height)throws Exception{
        if (indicatorHideContainerLayout.getChildCount() > 0) {
            throw new Exception("Already have a child");
        }
        indicatorHideContainerLayout.addView(view);

        indicatorHideContainerLayout.getLayoutParams().height = Tools.dp2Px(mActivity, height);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = 0;
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view.setLayoutParams(lp);
    }

    /**
     * Accepts one child only and sets the row height from dp. It does not change visibility, so
     * call setMiddleVisable afterwards.
     */
    public void setMiddleView(View view, int height)throws Exception{
        if (rl_middleview.getChildCount() > 0) {
            throw new Exception("Already have a child");
        }
        rl_middleview.addView(view);
        rl_middleview.getLayoutParams().height=Tools.dp2Px(mActivity,height);
    }

    /**
     * Looks the scroll view up again instead of using the field; both refer to the same view. The
     * tab frame fr_tab is left unchanged.
     */
    public void isShowTabLayout(boolean isShow){
        View id_nested_scrollview = view.findViewById(R.id.id_nested_scrollview);
            id_nested_scrollview.setVisibility(isShow? View.VISIBLE:View.GONE);
    }

    public void setTabOnItemClickListener(TabAdapter.OnItemClickTabListener tabOnItemClickListener) {
        this.tabOnItemClickListener = tabOnItemClickListener;
        mTabAdapter.setOnItemclickListener(tabOnItemClickListener);
    }

    /**
     * Replaces the tab data, scrolls so that pos is on screen, then marks it as selected; pos
     * should be a valid index into datas.
     */
    public void setTabDatas(List<TabItem> datas,int pos){
        mTabAdapter.setDatas(datas);
        tabRecycleView.scrollToPosition(pos);
        mTabAdapter.setCurrSelectPos(pos);
    }

    public RecyclerView getRecycleView() {
        return recyclerView;
    }
    public RecyclerView getTabView(){return tabRecycleView;}

    public void showRecycleView(){
        recyclerView.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }
    /**
     * resId is a string resource shown in the first tooltip; the second tooltip is never set in
     * this class.
     */
    public void noResult(int resId){
        noResultView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        firstTooltipTv.setText(resId);
    }
    public void noResult(String result){
        noResultView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
       firstTooltipTv.setText(result);
    }

    public void showProgressBar(){
        progressBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Only hides the progress bar; the caller still decides between showRecycleView and noResult.
     */
    public void loadComplete(){
            progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onDestroyView() {
        // The null check lets a subclass that never ran this class's initView, and so never
        // registered the receiver, skip unregistering.
        if (receiver!=null) getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    public abstract void showMultiPoiOnMap();

    public abstract void loadOnlinePoiForMap();

    public abstract void resetMapCenter();

    /**
     * Plain per-tab data holder that setTabDatas hands to TabAdapter.
     */
    public static class TabItem {
        public String brandName;
        public int nameResId;
        public int imgResId;
        public int lightImgResId;
        public int brandId;
        public int poiType;
    }

    /**
     * The null checks let this run when initView has not set the fields; otherwise it has the same
     * effect as showProgressBar.
     */
    public void onReLoad(){
        if (progressBar!=null)
            progressBar.setVisibility(View.VISIBLE);
        if (noResultView!=null)
            noResultView.setVisibility(View.GONE);
        if (recyclerView!=null)
            recyclerView.setVisibility(View.GONE);
    }


    public void setOnListItemClickListener(OnListItemClickCallback onListItemClickListener){
        this.onListItemClickCallback=onListItemClickListener;
    }

    public OnListItemClickCallback getOnListItemClickCallback(){
        return onListItemClickCallback;
    }

    public interface OnListItemClickCallback{
        void onItemClickCallback(Bundle bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A non-static inner class, so onReceive can write the enclosing fragment's needSetmapCenter.
     */
    public class SetMapCenterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null){
                String action=intent.getAction();
                // The action is checked again even though the filter registers only this action.
                if ("com.synoria.need.set.map.center".equals(action)){
                    needSetmapCenter=false;
                }
            }
        }
    }


}
