/*
 * Lists the flash-sale goods for one id in a two-column staggered grid with pull-to-refresh and
 * paged load-more. onCreate reads id and title, builds the grid and refresh listeners in initView,
 * then loads page 0 through getData(true, false). getData owns the page counter: a refresh resets
 * it, and a load-more advances it before the request and rolls it back on failure. The response
 * decides whether more pages exist by comparing its size with 20. Results replace the adapter's
 * data on refresh and are appended on load-more.
 */
package com.synoria.shopplatform.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.shopplatform.bean.SecKillBean;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.ui.adapter.SeckillListAdapter;
import com.synoria.shopplatform.widget.StaggeredDividerItemDecoration;
import com.synoria.worldlist.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeckillTackAwayActivity extends SmartBaseFragmentActivity implements View.OnClickListener {
    public static final String ARGUMENT = "argument";
    public static Long currentSeckillTime;
    RecyclerView mRecyclerView;
    private Activity mActivity;
    private String title;
    private SmartRefreshLayout smartRefreshLayout ;
    private TextView tvTitle;
    private SeckillListAdapter seckillAdapter;
    private List<SecKillBean> mList;
    /**
     * Seckill id from the "id" extra, -1 when absent, sent with every page request.
     */
    private int id;
    /**
     * Zero-based index of the last page requested; only getData changes it.
     */
    private int page=0;
    private int type =-1;
    boolean isInTheSnap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);//设置透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_seckill_tack_away);
        getIntentData();
        // initView must run before getData so that smartRefreshLayout and seckillAdapter exist
        // when the response arrives.
        initView();
        tvTitle = (TextView) findViewById(com.login.R.id.title_tv);
        findViewById(R.id.back_btn).setOnClickListener(this);
        if(!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }


        getData(true,false);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.seckill_recycleview);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh);
        // Two vertical columns; GAP_HANDLING_NONE stops the manager from moving items between
        // spans to close gaps after scrolling.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        StaggeredDividerItemDecoration decoration = new StaggeredDividerItemDecoration(mActivity, 5);
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(decoration);
        seckillAdapter = new SeckillListAdapter(mActivity);
        mRecyclerView.setAdapter(seckillAdapter);

        //开启加载更多
        smartRefreshLayout.setEnableLoadMore(true);
        //开启下拉刷新
        smartRefreshLayout.setEnableRefresh(true);

        // Pulling down reloads from page 0; reaching the bottom requests the next page.
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener(){

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                getData(false,true);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getData(true, false);
            }
        });
        //开启自动加载功能（非必须）
        smartRefreshLayout.setEnableAutoLoadMore(true);
    }

    /**
     * At each call site here exactly one of the two flags is true; the callback reads them to
     * choose between replacing and appending.
     */
    private void getData(boolean isRefresh ,boolean isLoadMore){
        if (isRefresh) {
            // Example: after pages 0 to 2 are loaded, page is 2; a refresh sets it to 0, and a
            // load-more sets it to 3 before the request goes out.
            page = 0;
        }
        if(isLoadMore){
            page ++;
        }
        RetrofitManager.getInstance().getAccountService()
                .getSeckillById(id,page,20)
                .enqueue(new Callback<BaseResultEntity<List<SecKillBean>>>() {
                    @Override
                    public void onResponse(Call<BaseResultEntity<List<SecKillBean>>> call, Response<BaseResultEntity<List<SecKillBean>>> response) {
                        if (200 == response.code()) {
                            BaseResultEntity<List<SecKillBean>> result = response.body();
                            if (result != null) {
                                if(result.getObj()!=null){
                                    List<SecKillBean> bean = result.getObj();
                                    // A short page is the last one: 13 items ends load-more with
                                    // no more data, while 20 re-enables it. When the final page
                                    // holds exactly 20, the next request returns fewer and ends it
                                    // then.
                                    if(bean.size()<20){
                                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                                    }else {
                                        smartRefreshLayout.setNoMoreData(false);
                                    }
                                    if (isRefresh) {
                                        smartRefreshLayout.finishRefresh();
                                        // A refresh replaces the adapter's items with this page; a
                                        // load-more below appends to them.
                                        seckillAdapter.setDatas(bean,isInTheSnap);
                                    }
                                    if (isLoadMore) {
                                        smartRefreshLayout.finishLoadMore();
                                        seckillAdapter.addDatas(bean);
                                    }
                                    // The return skips the failure path, which is reached for a
                                    // non-200 code, a null body or a null getObj.
                                    return;
                                }

                            }
                        }
                        // Every unusable response goes through onFailure with a null throwable, so
                        // the refresh or load-more indicator closes as failed and the page counter
                        // is rolled back.
                        onFailure(call, null);
                    }

                    @Override
                    public void onFailure(Call<BaseResultEntity<List<SecKillBean>>> call, Throwable t) {
                        if (isRefresh) {
                            smartRefreshLayout.finishRefresh(false);
                        }
                        if (isLoadMore) {
                            // Undoes the increment made before the request, so the next load-more
                            // asks for the same page. Example: page 3 fails, page returns to 2,
                            // and the retry requests 3; the guard keeps page from dropping below
                            // 0.
                            if (page > 0) {
                                page--;
                            }
                            smartRefreshLayout.finishLoadMore(false);
                        }
                    }
                });
    }


    private void getIntentData(){
        Intent intent  = getIntent();
        if(intent!=null){
            id = intent.getIntExtra("id",-1);
            title = intent.getStringExtra("title");
        }
    }

    /**
     * The back button finishes the activity; the ll_chat case calls jump2Chat with this activity.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.ll_chat:
                BaseContactUtil.getInstance().jump2Chat(this);
                break;
        }
    }
}
