/*
 * Tab-less variant that replaces onCreateView with a different layout and keeps private copies of
 * the list, progress, no-result and filter-button views. Because the superclass's onCreateView and
 * initView never run, the superclass view fields and receiver stay null, and the final state
 * methods here act on this class's copies. initView registers the fragment with the default
 * EventBus and onDestroy unregisters it. In release builds, onPause records the time since
 * onCreateView under pageName once. The sticky-layout setters do nothing.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.map.adapters.TabAdapter;
import com.synoria.utils.RecordTools;
import com.synoria.utils.VersionDef;
import com.synoria.views.MapResultView.BaseStickyNotabNavLayout;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public abstract class BaseStickyNotabMapNearbyFragment extends BaseStickyMapNearbyFragment{
    private RelativeLayout indicatorHideContainerLayout;
    private BaseStickyNotabNavLayout basestickyNavLayout;
    private RecyclerView recyclerView;
    private View noResultView;
    private Button btn_setFilter;
    private ProgressBar progressBar;
    private TextView firstTooltipTv;

    private TabAdapter.OnItemClickTabListener tabOnItemClickListener;

    private View view;
    private Activity mActivity;
    /**
     * An empty name turns page recording off; onPause clears the name after one record, so the
     * next record needs another setPageName.
     */
    private String pageName = "";
    /**
     * Set on each onCreateView, so the recorded time is measured from view creation, not from
     * resume.
     */
    private long createTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        createTime = System.currentTimeMillis();
        mActivity = getActivity();
        view = inflater.inflate(R.layout.fragment_base_notab_map_nearby, container, false);
        initView();
        return view;
    }

    private void initView() {
        indicatorHideContainerLayout = view.findViewById(R.id.id_stickynavlayout_indicator_hide_container);
        noResultView = view.findViewById(com.login.R.id.no_result_view);
        firstTooltipTv = view.findViewById(com.login.R.id.first_tooltip_tv);
        btn_setFilter = view.findViewById(R.id.btn_setFilter);
        recyclerView = view.findViewById(R.id.id_recycleview_list);
        progressBar = view.findViewById(com.login.R.id.progress_img);
        initRecycleView();

        // initView runs on every onCreateView but unregistering happens only in onDestroy, so the
        // guard stops a second register call, which EventBus rejects.
        if(!EventBus.getDefault().isRegistered(this) )
            EventBus.getDefault().register(this);
    }

    /**
     * As a sticky subscriber it receives the last posted sticky String[] event on the main thread
     * as soon as it registers; the handler only logs it.
     */
    @Subscribe(sticky=true,threadMode = ThreadMode.MainThread)
    public void receiveEventBus(String[] s){
        Log.e("======","wewewe");
    }

    private void initRecycleView() {
        recyclerView.setLayoutManager(getListLayoutManager());
        recyclerView.setAdapter(getListAdapter());
        // getListAdapter is called again here, which refreshes the attached adapter only if the
        // subclass returns the same instance both times.
        getListAdapter().notifyDataSetChanged();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
                // The bottom check runs only when scrolling comes to rest.
                if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    return ;
                }
                // The subclass must return the same layout manager it set on the list, or these
                // counts describe a different manager.
                int totalItemCount = getListLayoutManager().getItemCount();

                // Example: with 20 items and last visible index 19, 19 + 1 equals 20, so
                // onListBottom fires. With an empty list, the last visible position is -1 and -1 +
                // 1 equals 0, which the totalItemCount > 0 check filters out.
                if ((totalItemCount > 0) && (totalItemCount == getListLayoutManager().findLastVisibleItemPosition() + 1)) {
                    onListBottom();
                }

            }
        });

    }

    public abstract RecyclerView.Adapter getListAdapter();
    /**
     * Narrowed to LinearLayoutManager so findLastVisibleItemPosition is available; this still
     * satisfies the superclass's abstract method.
     */
    public abstract LinearLayoutManager getListLayoutManager();

    @Override
    public void onListBottom(){}

    /**
     * Left empty because this layout has no sticky navigation bar to adjust.
     */
    public void setStickyDefaultShowHeight(int height){
    }

    public void scrollToDefaultShowPosition(){
    }

    /**
     * The parameter type differs from the superclass method, so this is an overload rather than an
     * override.
     */
    public void setStatusListener(BaseStickyNotabNavLayout.StatusListener statusListenter){
    }

    /**
     * Unlike the superclass version, this ignores the height argument.
     */
    final
    public void setChildToHideContainer(View view, int height)throws Exception{
        if (indicatorHideContainerLayout.getChildCount() > 0) {
            throw new Exception("Already have a child");
        }
        indicatorHideContainerLayout.addView(view);

        //通过设置容器高度为0去掉下拉距离约束
        indicatorHideContainerLayout.getLayoutParams().height = 0;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = 0;
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view.setLayoutParams(lp);
    }


    final
    public RecyclerView getRecycleView() {
        return recyclerView;
    }

    final
    public void showRecycleView(){
        recyclerView.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }
    /**
     * The listener replaces any earlier one on the filter button, and null clears it.
     */
    final
    public void noResult(int resId, View.OnClickListener listener){
        noResultView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        firstTooltipTv.setText(resId);
        btn_setFilter.setOnClickListener(listener);
    }
    final
    public void noResult(String result){
        noResultView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        firstTooltipTv.setText(result);
    }

    final
    public void showProgressBar(){
        progressBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    final
    public void loadComplete(){
        progressBar.setVisibility(View.GONE);
    }

    public abstract void showMultiPoiOnMap();

    public void setIsShowToTop(boolean show){
    }


    protected void setPageName(String pageName) {
        this.pageName = pageName;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Example: created at 10000 ms and paused at 25000 ms, the record stores 15000.
        if (VersionDef.RELEASE_VERSION && !TextUtils.isEmpty(pageName)) {
            RecordTools.insertPageRecord(pageName, System.currentTimeMillis() - createTime);
            pageName = "";
        }
    }

    @Override
    public void onReLoad() {
        // The superclass version finds its own fields null and skips them, so these lines do the
        // actual switch on this class's views.
        super.onReLoad();
        progressBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the isRegistered guard in initView, so an unregister without a prior register is
        // avoided.
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
