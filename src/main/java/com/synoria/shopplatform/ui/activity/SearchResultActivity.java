/*
 * Shows paged product search results for the keyword passed in the launching intent, in a list or
 * a two-column staggered grid, with a right-hand filter drawer and a sort header. onCreate reads
 * the key and builds the views before it requests the first page, because the header text and the
 * request both need the key. getData sends one cancellable Retrofit call at a time; its callback
 * either replaces the active adapter's data or appends to it. A scroll listener asks for the next
 * page when the user nears the end, gated by isCanLoadMore. Header taps go through
 * searchResultDataSort, which restyles the header and re-queries, and the shared fields sortType,
 * popType, priceUp, page and listView carry the state between these paths.
 */
package com.synoria.shopplatform.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.shopplatform.bean.GoodsBean;
import com.synoria.shopplatform.bean.MenubarGoodsRsp;
import com.synoria.shopplatform.bean.SearchResultBean;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.httptool.retrofit.service.AccountInterface;
import com.synoria.shopplatform.ui.adapter.SearchProductGridResultAdapter;
import com.synoria.shopplatform.ui.adapter.SearchProductResultAdapter;
import com.synoria.shopplatform.utils.Tools;
import com.synoria.shopplatform.widget.StaggeredDividerItemDecoration;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Sort codes sent unchanged as the request's sortType; with POPTYPE_NEW (2) and POPTYPE_REVIEW
     * (3) they make up every value sortType is given.
     */
    private static final int PRICE_TYPE =5;
    private static final int COMPREHENSIVE_TYPE =1;
    private static final int SALES_TYPE =4;
    private  Context mContext;
    private  DrawerLayout mDrawerLayout;
    private  AppBarLayout appBarLayout;
    private LinearLayoutManager linearLayoutManager;
    private StaggeredGridLayoutManager gridLayoutManager;
    private StaggeredDividerItemDecoration staggeredDividerItemDecoration;
    private RecyclerView resultRecyclerView;
    private SearchProductResultAdapter searchProductResultAdapter;
    private SearchProductGridResultAdapter searchProductGridResultAdapter;
    private View line_comprehensive,line_sales,line_price;
    private ImageView iv_arrow_comprehensive,iv_arrow_price;
    private TextView tv_filter,tv_comprehensive,tv_sales,tv_price,tv_search_key;
    private  String key;
    /**
     * The sort code currently in effect; searchResultDataSort compares incoming codes against it
     * to choose between re-querying, opening the popup or doing nothing.
     */
    private int sortType = COMPREHENSIVE_TYPE;
    /**
     * True only after a page came back with exactly 20 items, or after a load-more failed; the
     * scroll listener clears it before requesting, so only one load-more runs at a time.
     */
    private  boolean isCanLoadMore = false;
    /**
     * Zero-based page index: reset to 0 for a fresh query, raised before each load-more and
     * lowered again when that load-more fails.
     */
    private  int page = 0;
    private ImageView ivSwitch;
    /**
     * The single in-flight search; each new request and onDestroy cancel it so that only the
     * latest response reaches the adapters.
     */
    private Call<BaseResultEntity<SearchResultBean>> baseResultEntityCall;
    private static final int POPTYPE_NEW = 2;//新品排序
    private static final int POPTYPE_REVIEW = 3;//评论排序
    /**
     * Remembers which comprehensive sub-sort (1, 2 or 3) was last picked in the popup; a tap on
     * the comprehensive header re-applies it.
     */
    private int popType = COMPREHENSIVE_TYPE;//类型
    private PopupWindow mPopupWindow;
    /**
     * Drives the price request: true sends direction 2 with the up arrow, false sends direction 1
     * with the down arrow.
     */
    private boolean priceUp = false;//价格排序
    /**
     * True while the linear layout and the list adapter are installed, false while the staggered
     * grid and the grid adapter are; the scroll listener's casts depend on this matching.
     */
    private boolean listView = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Must come before setContentView, because Android rejects window features requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Makes the status bar transparent and asks for dark icons on it; setStatusBarColor takes
        // effect only with translucent status cleared and system bar backgrounds drawn, hence the
        // two flag calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(  //未来显示状态栏效果
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        setContentView(R.layout.activity_search_result);
        // Runs before initView and getData because the header shows the key and the request sends
        // it.
        getIntentData();
        initView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // A null outline provider removes the app bar's elevation shadow.
            appBarLayout.setOutlineProvider(null);
        }
        initListener();
        // The first query uses the comprehensive sort at page 0 and shows the progress dialog.
        getData(COMPREHENSIVE_TYPE,false);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (null != intent){
            key = intent.getStringExtra("key");
        }
    }

    /**
     * The sortType parameter shadows the field; loadMore picks between appending the next page
     * silently and loading page 0 behind a blocking dialog.
     */
    private void getData(int sortType,boolean loadMore) {
        if(!loadMore){
            DialogShowLogic.showDialog(mContext, mContext.getString(com.login.R.string.sProcessing), true);
        }
        // Stays empty for every sort except price, where it carries only the direction key.
        Map<String,Integer> priceCondition = new HashMap<>();
        if (sortType == PRICE_TYPE){
            if (priceUp){
                priceCondition.put("direction",2);
            }else {
                priceCondition.put("direction",1);
            }
        }
        // A fresh search loads page 0; the first scroll near the end then loads page 1, the next
        // page 2, and any fresh search starts again at 0.
        if (loadMore){
            ++page;
        }else{
            page = 0;
        }
        AccountInterface accountInterface = RetrofitManager.getInstance().getAccountService();
        // A cancelled older call ends in onFailure, which returns at once on isCanceled, so it
        // neither hides the new dialog nor changes page.
        if (baseResultEntityCall!=null){
            baseResultEntityCall.cancel();
        }
        // The value 20 here must match the full-page check in onResponse, or paging would stop
        // early or keep requesting.
        int pageSize = 20;
        baseResultEntityCall = accountInterface.searchGoods(key,page,pageSize,sortType,priceCondition);
        baseResultEntityCall.enqueue(new Callback<BaseResultEntity<SearchResultBean>>() {
            @Override
            public void onResponse(Call<BaseResultEntity<SearchResultBean>> call, Response<BaseResultEntity<SearchResultBean>> response) {
                int code = response.code();
                // The dialog is hidden for any HTTP status; only a 200 goes on to read the body.
                DialogShowLogic.dimissDialog();
                if (200 == code){
                    BaseResultEntity body = response.body();
                    SearchResultBean goodsBeanList  = (SearchResultBean) body.getObj();
                    if (null != goodsBeanList){
                        List<GoodsBean> GoodsBeans  = goodsBeanList.getSearchGoods();
                        // A null or empty list leaves both adapters and isCanLoadMore as they
                        // were.
                        if (null != GoodsBeans && GoodsBeans.size()>0){
                            // A full page means more may follow: 20 items re-enable paging, 13
                            // items end it.
                            if (GoodsBeans.size()==20){
                                isCanLoadMore = true;
                            }else {
                                isCanLoadMore = false;
                            }
                            // A fresh result puts the matching adapter back on the RecyclerView
                            // before replacing its data; a load-more result is appended to the
                            // adapter already shown.
                            if (listView) {//true显示list，false显示grid
                                if(loadMore){
                                    searchProductResultAdapter.addData(GoodsBeans);
                                }else{
                                    resultRecyclerView.setAdapter(searchProductResultAdapter);
                                    searchProductResultAdapter.setData(GoodsBeans);
                                }
                            } else {
                                if(loadMore){
                                    searchProductGridResultAdapter.addData(GoodsBeans);
                                }else{
                                    resultRecyclerView.setAdapter(searchProductGridResultAdapter);
                                    searchProductGridResultAdapter.setData(GoodsBeans);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResultEntity<SearchResultBean>> call, Throwable t) {
                t.getMessage();
                // Cancellation comes from a newer request or from onDestroy, so returning here
                // leaves the dialog and page counter to that newer request.
                if (call.isCanceled()){
                    return;
                }
                DialogShowLogic.dimissDialog();
                // A failed page re-arms paging so the next scroll can try the same page again.
                if(loadMore){
                    --page;
                    isCanLoadMore = true;
                }
            }
        });
    }

    /**
     * 产品跳转
     */
    private void goProduct(GoodsBean clickData, List<GoodsBean> data) {
        // The position comes from indexOf, so equal items resolve to the first match, and an item
        // not in the list gives -1.
        int position = data.indexOf(clickData);
        // The detail screen receives every loaded result reduced to id and image, plus the tapped
        // index, so it can page through the same results.
        List<MenubarGoodsRsp> vlist = new ArrayList<MenubarGoodsRsp>();
        for (int i = 0; i < data.size(); i++) {
            GoodsBean goods = data.get(i);
            MenubarGoodsRsp info = new MenubarGoodsRsp();
            info.setId(goods.getId());
            info.setImage(goods.getImage());
            vlist.add(info);
        }
        Intent intent = new Intent(mContext,
                ProductDetailActivity.class);
        Bundle bundle = new Bundle();
        // ArrayList implements Serializable, so the cast of the list itself holds.
        bundle.putSerializable("product", (Serializable) vlist);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    /**
     *刷新数据
     */
    private void refreshData(int sortType) {
        // Always a fresh query: page resets to 0 and the dialog is shown.
        getData(sortType,false);
    }

    private void initListener() {
        // The drawer is locked closed from initView; it unlocks once open so it can be swiped
        // shut, and locks again on close so only the filter button opens it.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // Each adapter hands over its own current data, so the index given to the detail screen
        // matches the list on screen.
        searchProductResultAdapter.setOnClickListener(new SearchProductResultAdapter.onClickListener() {
            @Override
            public void onClickListener(GoodsBean clickData) {
                goProduct(clickData, searchProductResultAdapter.getData());
            }
        });
        searchProductGridResultAdapter.setOnClickListener(new SearchProductGridResultAdapter.onClickListener() {
            @Override
            public void onClickListener(GoodsBean clickData) {
                goProduct(clickData, searchProductGridResultAdapter.getData());
            }
        });
        resultRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This flag is the only guard against duplicate page requests while a load-more is
                // still running.
                if (isCanLoadMore){
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = -1;
                    // The cast must match the layout manager that changeListGrid installed, which
                    // listView tracks.
                    if (listView){
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    }else {
                        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)layoutManager;
                        // The staggered grid gives one last-visible position per span; the entry
                        // for the last span is used.
                        int[] positions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
                        if (null != positions && positions.length>0){
                            lastVisibleItemPosition =  positions[positions.length-1];
                        }
                    }
                    // With 40 items loaded, the next page is requested once the last visible
                    // position reaches 35.
                    if (lastVisibleItemPosition >= layoutManager.getItemCount() - 5) {//到了最后几个就开始执行加载更多
                        isCanLoadMore = false;
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Uses the sortType field, so the next page keeps the sort currently selected in the
        // header.
        getData(sortType,true);
    }


    private void initView() {
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        RelativeLayout rl_menu = (RelativeLayout)findViewById(R.id.rl_menu);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//设置默认不能滑动出来
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams)rl_menu.getLayoutParams();
        // 17/20 of the screen width, e.g. 918 px on a 1080 px wide screen.
        layoutParams.width = Tools.getScreenWidth(mContext)*17/20;//设置侧边栏长度
        rl_menu.setLayoutParams(layoutParams);
        resultRecyclerView = (RecyclerView)findViewById(R.id.rc_result);
        linearLayoutManager = new LinearLayoutManager(mContext);
        resultRecyclerView.setLayoutManager(linearLayoutManager);
        searchProductResultAdapter = new SearchProductResultAdapter(mContext);
        searchProductGridResultAdapter = new SearchProductGridResultAdapter(mContext);
        resultRecyclerView.setAdapter(searchProductResultAdapter);
        // The divider decoration and the two-column grid manager are built once and reused on
        // every switch; the decoration is attached only in grid mode.
        staggeredDividerItemDecoration = new StaggeredDividerItemDecoration(mContext,5);
        gridLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);//不留间隙
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_search).setOnClickListener(this);
        findViewById(R.id.rl_filter).setOnClickListener(this);
        findViewById(R.id.rl_price).setOnClickListener(this);
        findViewById(R.id.rl_sales).setOnClickListener(this);
        findViewById(R.id.rl_comprehensive).setOnClickListener(this);
        ivSwitch = (ImageView)findViewById(R.id.iv_change_list_grid);
        ivSwitch.setOnClickListener(this);
        line_comprehensive = findViewById(R.id.line_comprehensive);//综合
        line_sales = findViewById(R.id.line_sales);//销量
        line_price = findViewById(R.id.line_price);//价格
        iv_arrow_comprehensive = (ImageView)findViewById(R.id.iv_arrow_comprehensive);//综合
        iv_arrow_price = (ImageView)findViewById(R.id.iv_arrow_price);//价格
        tv_comprehensive = (TextView)findViewById(R.id.tv_comprehensive);
        // The comprehensive label starts bold and black to match the initial sortType.
        tv_comprehensive.getPaint().setFakeBoldText(true);
        tv_comprehensive.setTextColor(mContext.getResources().getColor(com.login.R.color.black));
        tv_sales = (TextView)findViewById(R.id.tv_sales);
        tv_price =(TextView)findViewById(R.id.tv_price);
        tv_filter = (TextView)findViewById(R.id.tv_filter);
        tv_search_key = (TextView)findViewById(R.id.tv_search_key);
        if(!TextUtils.isEmpty(key)){
            tv_search_key.setText(key);
        }
    }

    /**
     * Returns true only when it actually closed the right drawer.
     */
    public boolean hideDrawerMenu() {
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
        {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            return true;
        }

        return false;
    }

    /**
     * Opens or closes the right drawer in code, which works even while the drawer is locked
     * closed.
     */
    public void setDrawerMenuVisibility()
    {
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        else
            mDrawerLayout.openDrawer(Gravity.RIGHT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back closes the drawer first, then the sort popup, and only after that falls through to
        // the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT)){
                hideDrawerMenu();
                return true;
            }else if(null != mPopupWindow && mPopupWindow.isShowing()){
                mPopupWindow.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Three header groups: comprehensive codes 1, 2 and 3 share one header, and tapping it while
     * already active opens the sub-sort popup instead of re-querying; tapping sales again does
     * nothing; price always re-queries and toggles its direction.
     */
    private void searchResultDataSort(int sortType) {
        Resources resources = mContext.getResources();
        // onClick passes popType here, and the popup sets popType and sortType together, so
        // equality means the comprehensive header is already active with that sub-sort.
        if (SearchResultActivity.POPTYPE_REVIEW ==sortType || POPTYPE_NEW == sortType || COMPREHENSIVE_TYPE == sortType) {
            if(this.sortType == sortType){
                //只有选中综合排序，才显示这个筛选flag
                showFilterView(popType);
            }else{
                //当前选中的是综合排序
                this.sortType = sortType;
                line_comprehensive.setVisibility(View.VISIBLE);
                line_sales.setVisibility(View.INVISIBLE);
                line_price.setVisibility(View.INVISIBLE);
                tv_comprehensive.getPaint().setFakeBoldText(true);
                tv_comprehensive.setTextColor(resources.getColor(com.login.R.color.black));
                tv_sales.getPaint().setFakeBoldText(false);
                tv_sales.setTextColor(resources.getColor(com.login.R.color.text_level1));
                tv_price.getPaint().setFakeBoldText(false);
                tv_price.setTextColor(resources.getColor(com.login.R.color.text_level1));
                // Resets the price arrow to the neutral icon; priceUp is left as it was, because
                // the price branch sets it to true whenever price is entered from another sort.
                iv_arrow_price.setImageResource(R.drawable.ic_up_down);
                refreshData(sortType);
            }
        } else if(SALES_TYPE ==sortType) {
            if(this.sortType != sortType) {
                this.sortType = sortType;
                line_comprehensive.setVisibility(View.INVISIBLE);
                line_sales.setVisibility(View.VISIBLE);
                line_price.setVisibility(View.INVISIBLE);
                tv_comprehensive.getPaint().setFakeBoldText(false);
                tv_comprehensive.setTextColor(resources.getColor(com.login.R.color.text_level1));
                tv_sales.getPaint().setFakeBoldText(true);
                tv_sales.setTextColor(resources.getColor(com.login.R.color.black));
                tv_price.getPaint().setFakeBoldText(false);
                tv_price.setTextColor(resources.getColor(com.login.R.color.text_level1));
                iv_arrow_price.setImageResource(R.drawable.ic_up_down);
                refreshData(sortType);
            }
        }else if(PRICE_TYPE == sortType){
            // Coming from another sort, price starts with priceUp true (up arrow, direction 2);
            // later taps alternate false (direction 1), true, false.
            if (this.sortType == sortType && priceUp ){
                priceUp = false;
                iv_arrow_price.setImageResource(R.drawable.ic_down);
            }else {
                iv_arrow_price.setImageResource(R.drawable.ic_up);
                priceUp = true;
            }
            this.sortType = sortType;
            line_comprehensive.setVisibility(View.INVISIBLE);
            line_sales.setVisibility(View.INVISIBLE);
            line_price.setVisibility(View.VISIBLE);
            tv_comprehensive.getPaint().setFakeBoldText(false);
            tv_comprehensive.setTextColor(resources.getColor(com.login.R.color.text_level1));
            tv_sales.getPaint().setFakeBoldText(false);
            tv_sales.setTextColor(resources.getColor(com.login.R.color.text_level1));
            tv_price.getPaint().setFakeBoldText(true);
            tv_price.setTextColor(resources.getColor(com.login.R.color.black));
            refreshData(sortType);
        }
    }

    /**
     * 显示综合排序过滤框
     */
    private void showFilterView(int sortType) {
        // A new popup is inflated on every call, and mPopupWindow then points to that newest
        // instance.
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_search_result_sort_view, null);
        mPopupWindow  = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable lets outside touches dismiss the popup; on older platform versions
        // an outside-touchable popup without a background ignores them.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_arrow_comprehensive.setImageResource(R.drawable.ic_down);
            }
        });
        // Tapping the popup's root view outside the option rows dismisses it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // Each option sets popType and sortType before refreshing, so the next header tap treats
        // that sub-sort as active and opens the popup instead of re-querying; the header label
        // shows the choice.
        view.findViewById(R.id.rl_comprehensive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popType = COMPREHENSIVE_TYPE;
                SearchResultActivity.this.sortType = COMPREHENSIVE_TYPE;
                tv_comprehensive.setText("综合");
                refreshData(COMPREHENSIVE_TYPE);
                mPopupWindow.dismiss();
            }
        });
        view.findViewById(R.id.rl_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popType = POPTYPE_NEW;
                SearchResultActivity.this.sortType = POPTYPE_NEW;
                tv_comprehensive.setText("新品");
                refreshData(POPTYPE_NEW);
                mPopupWindow.dismiss();
            }
        });
        view.findViewById(R.id.rl_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popType = POPTYPE_REVIEW;
                SearchResultActivity.this.sortType = POPTYPE_REVIEW;
                tv_comprehensive.setText("评论");
                refreshData(POPTYPE_REVIEW);
                mPopupWindow.dismiss();
            }
        });
        // These locals, including tv_comprehensive, which shadows the field, refer to rows inside
        // the popup, not to the header.
        TextView tv_comprehensive = (TextView)view.findViewById(R.id.tv_comprehensive);
        TextView tv_new = (TextView)view.findViewById(R.id.tv_new);
        TextView tv_review = (TextView)view.findViewById(R.id.tv_review);
        ImageView iv_comprehensive = (ImageView)view.findViewById(R.id.iv_comprehensive);
        ImageView iv_new = (ImageView)view.findViewById(R.id.iv_new);
        ImageView iv_review = (ImageView)view.findViewById(R.id.iv_review);
        Resources resources = mContext.getResources();
        // The sortType parameter is the popType passed in, and it picks which row is shown bold
        // with its check icon.
        if (COMPREHENSIVE_TYPE == sortType){
            tv_comprehensive.setTextColor(resources.getColor(com.login.R.color.black));
            tv_comprehensive.getPaint().setFakeBoldText(true);
            iv_comprehensive.setVisibility(View.VISIBLE);
        }else if (POPTYPE_NEW == sortType){
            tv_new.setTextColor(resources.getColor(com.login.R.color.black));
            tv_new.getPaint().setFakeBoldText(true);
            iv_new.setVisibility(View.VISIBLE);
        }else if (POPTYPE_REVIEW == sortType){
            tv_review.setTextColor(resources.getColor(com.login.R.color.black));
            tv_review.getPaint().setFakeBoldText(true);
            iv_review.setVisibility(View.VISIBLE);
        }
        // The header arrow points up while the popup is open; the dismiss listener turns it down
        // again.
        iv_arrow_comprehensive.setImageResource(R.drawable.ic_up);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {//7.0以下
            mPopupWindow.showAsDropDown(line_comprehensive,0,10);
        } else {//7.0以上需求动态适配屏幕高度
            Rect rect = new Rect();
            line_comprehensive.getGlobalVisibleRect(rect);
            Resources resources2 =line_comprehensive.getResources();
            DisplayMetrics dm = resources2.getDisplayMetrics();
            int h = dm.heightPixels - rect.bottom;
            h = h-10;
            mPopupWindow.setHeight(h);
            mPopupWindow.showAsDropDown(line_comprehensive,0,10);
        }
    }

    /**
     * Switches between list and grid by swapping the layout manager, adapter and decoration,
     * copies the data across so both adapters hold the same results, and scrolls the new layout to
     * about where the old one was.
     */
    private void changeListGrid() {
        int firstCompletelyVisiblePos = -1;
        if(listView){
            listView = !listView;
            ivSwitch.setImageResource(R.drawable.ic_list);
            // Takes the first item that is at least partly visible, not only fully visible ones.
            firstCompletelyVisiblePos  = linearLayoutManager.findFirstVisibleItemPosition();
            resultRecyclerView.setLayoutManager(gridLayoutManager);
            resultRecyclerView.setAdapter(searchProductGridResultAdapter);
            resultRecyclerView.addItemDecoration(staggeredDividerItemDecoration);
            searchProductGridResultAdapter.setData(searchProductResultAdapter.getData());
        }else{
            listView = !listView;
            ivSwitch.setImageResource(R.drawable.ic_grid);
            int spanCount = gridLayoutManager.getSpanCount();
            int[] firstCompletelyVisiblePosArray = new int[spanCount];
            gridLayoutManager.getSpanCount();
            // Only the first span's value is used as the grid's top position.
            firstCompletelyVisiblePosArray = gridLayoutManager.findFirstVisibleItemPositions(firstCompletelyVisiblePosArray);
            firstCompletelyVisiblePos = firstCompletelyVisiblePosArray[0];
            resultRecyclerView.setLayoutManager(linearLayoutManager);
            resultRecyclerView.removeItemDecoration(staggeredDividerItemDecoration);
            resultRecyclerView.setAdapter(searchProductResultAdapter);
            searchProductResultAdapter.setData(searchProductGridResultAdapter.getData());
        }
        // In the two-column grid, an odd position is moved back to the even one before it, e.g. 7
        // becomes 6.
        if(!listView&&(firstCompletelyVisiblePos%2==1)){//grid，处于右边的图
            --firstCompletelyVisiblePos;
        }
        // Stays -1 when nothing was visible, as with an empty list, and then no scroll is made.
        if(-1 != firstCompletelyVisiblePos){
            resultRecyclerView.scrollToPosition(firstCompletelyVisiblePos);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.rl_comprehensive == id){
            // Passing popType rather than COMPREHENSIVE_TYPE keeps the last chosen sub-sort when
            // the header is tapped again.
            searchResultDataSort(popType);
        }else if (R.id.rl_price == id){
            searchResultDataSort(PRICE_TYPE);
        }else if (R.id.rl_sales == id){
            searchResultDataSort(SALES_TYPE);
        }else if (R.id.rl_filter == id){//筛选
            setDrawerMenuVisibility();
        }else if (R.id.iv_back == id){
            finish();
        }else if (R.id.rl_search == id){
            // Opens the search screen on top of this one without finishing it.
            Intent intent = new Intent(mContext,SearchActivity.class);
            mContext.startActivity(intent);
        }else if (R.id.iv_change_list_grid == id){
            changeListGrid();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps the callback from touching views after destruction, and the dialog is
        // dismissed so it does not outlive the activity window.
        if (baseResultEntityCall!=null){
            baseResultEntityCall.cancel();
        }
        DialogShowLogic.dimissDialog();
        super.onDestroy();
    }

}
