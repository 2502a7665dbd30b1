package com.synoria.shopplatform.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.utils.tools.CommonVersionDef;
import com.dravifen.db.CustomerServiceOperDb;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.buz.login.activitys.MeActivity;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.db.NotificationOperDb;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.map.MapActivity;
import com.synoria.map.QRScanActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.StreetScapeActivity;
import com.synoria.map.bean.StreetScapeBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.shopplatform.bean.HomeMenubarRsp;
import com.synoria.shopplatform.bean.HomeNavRsp;
import com.synoria.shopplatform.bean.HomeNavigation;
import com.synoria.shopplatform.bean.ShoppingHomeBean;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.ui.activity.MainActivity;
import com.synoria.shopplatform.ui.activity.SeckillListActivity;
import com.synoria.shopplatform.ui.activity.SeckillTackAwayActivity;
import com.common.adapters.HeardAndFootWrapper;
import com.synoria.shopplatform.ui.adapter.HomeCouponAdapter;
import com.synoria.shopplatform.ui.adapter.HomeSeckillAdapter;
import com.synoria.shopplatform.utils.Constant;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.shopplatform.utils.ShoppingJumpUtils;
import com.synoria.shopplatform.widget.CustomHorizontalPageNavLayout;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnReadUtils;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.makeramen.roundedimageview.RoundedImageView;
import com.dorlanor.OnlineMapLogic;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.youth.banner.loader.ImageLoaderInterface;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private String mArgument;
    private Activity mActivity;
    private Recommendfragment[] mFragments;
    private int pagerGeneration = 0;
    private SmartRefreshLayout smartRefreshLayout;
    private CoordinatorLayout coordinatorLayout;
    private ImageView iv_banner;
    private ImageView iv_toolbar;
    private ImageView iv_navlayout;
    private TextView tv_chat;
    private TextView tv_map;
    private TextView tv_scan;
    private ImageView iv_chat;
    private ImageView iv_scan;
    private ImageView iv_map;
    private LinearLayout seckill;
    private LinearLayout ll_scan;
    private ImageView iv_back;
    private Toolbar toolbar;
    private LinearLayout llTitle;
    private LinearLayout ll_map;
    private TextView chat_unread_msg_tv;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private LinearLayout search_layout;
    private ViewGroup.LayoutParams toolbarLayoutParams;
    private RelativeLayout.LayoutParams search_layoutLayoutParams;
    private AppBarLayout.LayoutParams appBarLayoutParams;
    private RecyclerView seckillRecyclerView;
    private RecyclerView couponRecyclerView;
    HomeSeckillAdapter homeSeckillAdapter;
    private TextView tv_title;
    private RelativeLayout rl_chat;
    private int scrollFlags;
    private int toolbarMaxHeight = 0;
    private int toolbarMinHeight = 0;
    private int searchMaxTop = 0;
    private int searchMinTop = 0;
    private int searchMaxLeft = 0;
    private int searchMinLeft = 0;
    private int searchMaxRight = 0;
    private int searchMinRight = 0;
    private int rate = 1;
    private boolean hasTitle = false;
    private int oldOffset = 0;
    private ViewPager mViewPager;
    private TabLayout mIndicator;
    private String xy;
    private String level;
    boolean isHome;
    private Banner mBanner;
    CustomHorizontalPageNavLayout horizontalPageNavLayout;
    private ImageView mCenterCard;
    private ImageView mCenterCard1;
    private ImageView user_img;
    private HeardAndFootWrapper mHomeRecyclerAdapter;
    private HomeCouponAdapter homeCouponAdapter;
    private List<HomeNavRsp> mHomeCentrad;
    private RecyclerView mRecyclerView;
    private ChatDbChangeReceiver dbChangeReceiver;
    FragmentPagerAdapter mAdapter;
    private RelativeLayout rl_navlayout;
    HomeNavigation homeNavigation;
    private String poiId;
    public static MPoint[] mPoints;

    public void refreshData() {
        if (homeNavigation != null) {
            List<HomeNavRsp> homeNavigationItem = homeNavigation.getHomeNavigationItem();
            if (homeNavigationItem != null && homeNavigationItem.size() > 0) {
                int row = 2;
                if (homeNavigation.getConfig() != null) {
                    String row1 = homeNavigation.getConfig().getRow();
                    if (!TextUtils.isEmpty(row1)) {
                        try {
                            row = Integer.parseInt(row1);
                            ViewGroup.LayoutParams layoutParams = iv_navlayout.getLayoutParams();
                            layoutParams.height = (int) (Tools.getScreenWidth(mActivity) / 5f) * row
                                    + (int) mActivity.getResources().getDimension(R.dimen.dimen_12dp);
                            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, layoutParams.height);
                            iv_navlayout.setLayoutParams(layoutParams2);
                        } catch (Exception ex) {

                        }

                    }
                }

                if (homeNavigation.getConfig() != null) {
                    horizontalPageNavLayout.setDatas(homeNavigation.getHomeNavigationItem(), homeNavigation.getConfig().getTextColor(), row);

                } else {
                    horizontalPageNavLayout.setDatas(homeNavigation.getHomeNavigationItem(), "", row);

                }
            } else {
                rl_navlayout.setVisibility(View.GONE);
            }
        } else {
            rl_navlayout.setVisibility(View.GONE);
        }
    }

    public static HomeFragment newInstance(boolean isHome, String argument) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT, argument);
        bundle.putBoolean("isHome", isHome);
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setArguments(bundle);
        return homeFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mArgument = bundle.getString(ARGUMENT);
            isHome = bundle.getBoolean("isHome");
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter dbInetntFilter = new IntentFilter();
        dbInetntFilter.addAction("db.chat.action.unread.msg");
        dbInetntFilter.addAction("db.notification.action.change");
        dbInetntFilter.addAction("action.login.success");
        dbInetntFilter.addAction("customer_msg_change");
        mActivity.registerReceiver(dbChangeReceiver, dbInetntFilter);
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.id_stickynavlayout_viewpager);
        coordinatorLayout = (CoordinatorLayout)rootView.findViewById(R.id.coordinatorLayout);
        smartRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smart_refresh);
        seckillRecyclerView = (RecyclerView) rootView.findViewById(R.id.seckill_recycleview);
        couponRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_coupon);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(mActivity);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar_layout);
        collapsingToolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar_layout);
        rl_navlayout = (RelativeLayout) rootView.findViewById(R.id.rl_navlayout);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setOutlineProvider(null);
            collapsingToolbarLayout.setOutlineProvider(ViewOutlineProvider.BOUNDS);
        }
        seckillRecyclerView.setLayoutManager(layoutManager);
        homeSeckillAdapter = new HomeSeckillAdapter(mActivity);
        seckillRecyclerView.setAdapter(homeSeckillAdapter);
        seckillRecyclerView.setNestedScrollingEnabled(false);
        seckillRecyclerView.setHasFixedSize(true);

        homeCouponAdapter = new HomeCouponAdapter(mActivity);
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        couponRecyclerView.setLayoutManager(layoutManager1);
        couponRecyclerView.setAdapter(homeCouponAdapter);

        mIndicator = (TabLayout) rootView.findViewById(R.id.id_stickynavlayout_indicator);
        mBanner = (Banner) rootView.findViewById(R.id.banner_view);
        horizontalPageNavLayout = (CustomHorizontalPageNavLayout) rootView.findViewById(R.id.horizontal_pagenav_layout);
        mCenterCard = (ImageView) rootView.findViewById(R.id.iv_home_center_card);
        mCenterCard1 = (ImageView) rootView.findViewById(R.id.iv_home_center_card1);
        iv_banner = (ImageView) rootView.findViewById(R.id.iv_banner);
        iv_toolbar = (ImageView) rootView.findViewById(R.id.iv_toolbar);
        iv_navlayout = (ImageView) rootView.findViewById(R.id.iv_navlayout);
        seckill = (LinearLayout) rootView.findViewById(R.id.seckill_layout);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        rl_chat = (RelativeLayout) rootView.findViewById(R.id.rl_chat);
        user_img = (ImageView) rootView.findViewById(R.id.user_img);
        user_img.setVisibility(isHome?View.VISIBLE:View.GONE);
        user_img.setOnClickListener(this);
        iv_back = (ImageView) rootView.findViewById(R.id.iv_back);
        iv_back.setVisibility(isHome?View.GONE:View.VISIBLE);
        iv_back.setOnClickListener(this);
        iv_chat = (ImageView) rootView.findViewById(R.id.iv_chat);
        iv_scan = (ImageView) rootView.findViewById(R.id.iv_scan);
        iv_map = (ImageView) rootView.findViewById(R.id.iv_map);
        tv_scan = (TextView) rootView.findViewById(R.id.tv_scan);
        tv_chat = (TextView) rootView.findViewById(R.id.tv_chat);
        tv_map = (TextView) rootView.findViewById(R.id.tv_map);
        chat_unread_msg_tv = (TextView)rootView.findViewById(R.id.chat_unread_msg_tv);
        getUnreadMsg();
        ll_scan = (LinearLayout) rootView.findViewById(R.id.ll_scan);
        ll_scan.setOnClickListener(this);
        ll_map = (LinearLayout) rootView.findViewById(R.id.ll_map);
        ll_map.setOnClickListener(this);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        llTitle = (LinearLayout) rootView.findViewById(R.id.ll_title);
        search_layout = (LinearLayout) rootView.findViewById(R.id.search_layout);
        rootView.findViewById(R.id.ll_chat).setOnClickListener(this);
        appBarLayoutParams = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        //重新设置LayoutParams前，先设置好默认的滚动模式
        appBarLayoutParams.setScrollFlags(0);
        collapsingToolbarLayout.setLayoutParams(appBarLayoutParams);
        if (CommonVersionDef.IS_LUSHAN_APP) {
            iv_toolbar.setImageResource(com.login.R.color.blue_day);
        }
        initListener();
        getSearchLayoutParameter();
        int versionCode = 0;
        try {
            versionCode = SynoriaApplication.getInstance().getPackageManager().getPackageInfo(SynoriaApplication.getInstance().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //读取同版本号的缓存，有的话先直接显示，然后再去请求数据
        String shoppingJson = SettingUtil.getInstance().getShoppingJson(Constant.type+versionCode);
        if (!TextUtils.isEmpty(shoppingJson)){
            try {
                ShoppingHomeBean shoppingHomeBean = new Gson().fromJson(shoppingJson, ShoppingHomeBean.class);
                resolverData(shoppingHomeBean);
            }catch (Exception e){
                SettingUtil.getInstance().deleteShoppingJson("0"+versionCode);
                SettingUtil.getInstance().deleteShoppingJson("1000"+versionCode);
                SettingUtil.getInstance().deleteShoppingJson("2000"+versionCode);
            }

        }
        getData();

        if (versionCode > 0) {
            if (!TextUtils.isEmpty(SettingUtil.getInstance().getShoppingJson(Constant.type+(versionCode - 1)))){
                SettingUtil.getInstance().deleteShoppingJson("0"+(versionCode - 1));
                SettingUtil.getInstance().deleteShoppingJson("1000"+(versionCode - 1));
                SettingUtil.getInstance().deleteShoppingJson("2000"+(versionCode - 1));
            }
        }
        fillUserImg();
        return rootView;
    }

    public void fillUserImg() {
        if (SettingUtil.getInstance().getUserId() > 0){
            String userImgUrl = SettingUtil.getInstance().getUserImgUrl();
            if (!TextUtils.isEmpty(userImgUrl)){
                Glide.with(mActivity).load(userImgUrl).apply(new RequestOptions().fitCenter().error(com.login.R.drawable.login_nophoto).placeholder(com.login.R.drawable.login_nophoto)).into(user_img);
            }else {
                user_img.setImageResource(com.login.R.drawable.login_nophoto);
            }
        }else {
            user_img.setImageResource(com.login.R.drawable.icon_home_me);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void getUnreadMsg() {
        new AsyncTask<String,Void, Map<String,Long>>(){
            @Override
            protected Map<String, Long> doInBackground(String... strings) {
                Map<String,Long> result=new HashMap<>();
                long chatunreadCount=0l;
                chatunreadCount += ImDb.getAllUnreadMsgCount() + ImDb.getNewInvitedCount();
                chatunreadCount += NotificationOperDb.getInstance().getAllUnreadNotificationCount();
                result.put("notifi_chat",chatunreadCount);
                result.put("customer.unread.count",CustomerServiceOperDb.getInstance().findUnReadCount(SynoriaApplication.getInstance()));
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Long> result) {
                super.onPostExecute(result);
                long notifi_chat = result.get("notifi_chat");
                if (notifi_chat > 0) {
                    chat_unread_msg_tv.setVisibility(View.VISIBLE);
                    UnReadUtils.adjustUnReadCount(notifi_chat, chat_unread_msg_tv);
                } else {
                    chat_unread_msg_tv.setText("");
                    chat_unread_msg_tv.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    private void initListener() {
        rootView.findViewById(R.id.search_layout).setOnClickListener(this);
        homeSeckillAdapter.setOnItemclickListener(new HomeSeckillAdapter.OnItemClickTabListener() {
            @Override
            public void onItemClick(Long time, int id, int type, String title) {
                if (1==type){
                    Intent intent = new Intent(mActivity, SeckillListActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("time", time);
                    intent.putExtra("title", title);
                    mActivity.startActivity(intent);
                }else if (2==type){
                    Intent intent = new Intent(mActivity, SeckillTackAwayActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("title", title);
                    mActivity.startActivity(intent);

                }

            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset > 0 || oldOffset == verticalOffset) {
                    return;
                }
                oldOffset = verticalOffset;
                if (hasTitle) {
                    search_layoutLayoutParams.leftMargin = searchMinLeft - 2 * verticalOffset;
                    if (search_layoutLayoutParams.leftMargin <= searchMinLeft) {
                        search_layoutLayoutParams.leftMargin = searchMinLeft;
                    }
                    if (search_layoutLayoutParams.leftMargin >= searchMaxLeft) {
                        search_layoutLayoutParams.leftMargin = searchMaxLeft;
                    }

                    search_layoutLayoutParams.rightMargin = searchMinRight - 2 * rate * verticalOffset;
                } else {
                    search_layoutLayoutParams.rightMargin = searchMinRight - 4 * rate * verticalOffset;
                }
                if (search_layoutLayoutParams.rightMargin <= searchMinRight) {
                    search_layoutLayoutParams.rightMargin = searchMinRight;
                }
                if (search_layoutLayoutParams.rightMargin >= searchMaxRight) {
                    search_layoutLayoutParams.rightMargin = searchMaxRight;
                }
                search_layoutLayoutParams.topMargin = searchMaxTop + verticalOffset;
                if (search_layoutLayoutParams.topMargin <= searchMinTop) {
                    search_layoutLayoutParams.topMargin = searchMinTop;
                }
                if (search_layoutLayoutParams.topMargin >= searchMaxTop) {
                    search_layoutLayoutParams.topMargin = searchMaxTop;
                }
                toolbarLayoutParams.height = toolbarMaxHeight + verticalOffset;
                if (toolbarLayoutParams.height <= toolbarMinHeight) {
                    toolbarLayoutParams.height = toolbarMinHeight;
                }
                if (toolbarLayoutParams.height >= toolbarMaxHeight) {
                    toolbarLayoutParams.height = toolbarMaxHeight;
                }
                float wd = (search_layoutLayoutParams.rightMargin - searchMinRight) / (float) (searchMaxRight - searchMinRight);
                tv_title.setAlpha(1 - wd);
                search_layout.setLayoutParams(search_layoutLayoutParams);
                toolbar.setLayoutParams(toolbarLayoutParams);
            }
        });
        horizontalPageNavLayout.setStreetScapeClick(new CustomHorizontalPageNavLayout.StreetScapeClick() {
            @Override
            public void onclick(String positionCode) {
                goStreetScape(positionCode);
            }
        });
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                smartRefreshLayout.finishRefresh();
            }
        });
        mCenterCard.setOnClickListener(this);
        mCenterCard1.setOnClickListener(this);
    }

    public static final int PAGE_POSITION = 0;
    public static final String ARGUMENT = "argument";

    /**
     * 获得顶部 search 搜索 框的参数
     *
     */
    private void getSearchLayoutParameter() {
        toolbarLayoutParams = toolbar.getLayoutParams();
        RelativeLayout.LayoutParams llTitleLayoutParams = (RelativeLayout.LayoutParams) llTitle.getLayoutParams();
        LinearLayout.LayoutParams rl_chatLayoutParams = (LinearLayout.LayoutParams) rl_chat.getLayoutParams();
        LinearLayout.LayoutParams iv_backLayoutParams = (LinearLayout.LayoutParams) iv_back.getLayoutParams();
        search_layoutLayoutParams = (RelativeLayout.LayoutParams) search_layout.getLayoutParams();
        toolbarMaxHeight = toolbarLayoutParams.height;
        searchMaxTop = search_layoutLayoutParams.topMargin;
        searchMinTop = llTitleLayoutParams.topMargin+(llTitleLayoutParams.height-search_layoutLayoutParams.height)/2;
        toolbarMinHeight = toolbarMaxHeight - (searchMaxTop - searchMinTop);
        searchMinLeft = search_layoutLayoutParams.leftMargin;
        searchMaxLeft = search_layoutLayoutParams.leftMargin + iv_backLayoutParams.width + iv_backLayoutParams.leftMargin;
        searchMinRight = search_layoutLayoutParams.rightMargin;
        searchMaxRight = search_layoutLayoutParams.rightMargin + rl_chatLayoutParams.width + rl_chatLayoutParams.rightMargin + rl_chatLayoutParams.leftMargin;
        //相对布局和线性layout嵌套时添加一个标识，用来设置toolbar不同高度时search控件的位置
        hasTitle = true;
        rate = (searchMaxRight - searchMinRight) / (searchMaxLeft - searchMinLeft);
    }


    private void initSeckillData(List<ShoppingHomeBean.HomeMs> homeMs){
        if (homeMs==null||homeMs.size()==0){
            return;
        }
        seckill.setVisibility(View.VISIBLE);
        homeSeckillAdapter.setDatas(homeMs);
    }

    private void initRecommend(List<HomeMenubarRsp> menubar){
        if (menubar!=null&&menubar.size()>0) {
            EventBus.getDefault().postSticky(menubar);
            mFragments = new Recommendfragment[menubar.size()];
            final long generation = ++pagerGeneration;
            for (int i=0;i<menubar.size();i++){
                mFragments[i]=Recommendfragment.newInstance(menubar.get(i).getId(), PAGE_POSITION);
            }
            mAdapter=new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public int getCount() {
                    return menubar.size();
                }

                @Override
                public Fragment getItem(int position) {
                    return mFragments[position];
                }

                @Override
                public long getItemId(int position) {
                    return (generation << 32) | position;
                }

                @Nullable
                @Override
                public CharSequence getPageTitle(int position) {
                    return menubar.get(position).getKeyword();
                }
            };
            mViewPager.setAdapter(mAdapter);
            mIndicator.setupWithViewPager(mViewPager);
            mViewPager.setCurrentItem(0);
        }
    }

    private void initBanner(List<HomeNavRsp> homeBanner){
        if (homeBanner!=null&&homeBanner.size()>0) {
            //设置图片集合
            List<String> imageList = new ArrayList<>();
            for (HomeNavRsp item:homeBanner){
                imageList.add(item.getImage());
            }
            mBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
            mBanner.setImageLoader(new CustomRoundedImageLoader());
            mBanner.setImages(imageList);
            mBanner.setBannerAnimation(Transformer.Default);
            mBanner.setDelayTime(1500);
            mBanner.setIndicatorGravity(BannerConfig.CENTER);

            mBanner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    HomeNavRsp homeNavRsp = homeBanner.get(position);
                    ShoppingJumpUtils.jump(mActivity,homeNavRsp,xy,level,null,-1,new CustomHorizontalPageNavLayout.StreetScapeClick() {
                        @Override
                        public void onclick(String positionCode) {
                            goStreetScape(positionCode);
                        }
                    });

                }
            });
            mBanner.start();
        }else {
            mBanner.setVisibility(View.GONE);
        }


    }


    @Override
    public void onClick(View view) {
        int i = view.getId();
        if(i == R.id.search_layout){
            if(mActivity.getIntent().getIntExtra("mtype",0)%1000==0){
                Intent intent = new Intent(mActivity,SearchActivity.class);
                mActivity.startActivity(intent);

            }else {
                com.synoria.shopplatform.ui.activity.SearchActivity.launch(mActivity);
            }
        }else if(i == R.id.iv_back){
            mActivity.finish();
        }else if(i == R.id.ll_chat){
            BaseContactUtil.getInstance().jump2Chat(mActivity);
        }else if (i == R.id.iv_home_center_card) {
            if(mHomeCentrad!=null&&mHomeCentrad.size()>0) {
                ShoppingJumpUtils.jump(mActivity, mHomeCentrad.get(0), xy, level, null, -1, null);
            }
        }else if (i == R.id.iv_home_center_card1) {
            if(mHomeCentrad!=null&&mHomeCentrad.size()>1) {
                ShoppingJumpUtils.jump(mActivity, mHomeCentrad.get(1), xy, level, null, -1, null);
            }

        }else if(i == R.id.ll_scan){
            startActivity(new Intent(mActivity, QRScanActivity.class));
        }else if(i == R.id.user_img){
            startActivity(new Intent(mActivity, MeActivity.class));
        }else if(i == R.id.ll_map){
            CTopWnd.SetMode(0);
            Intent intent = new Intent(getActivity(), MapActivity.class);
            intent.setAction("main_back");
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void getData(){
        RetrofitManager.getInstance().getAccountService().homeData().enqueue(new Callback<BaseResultEntity<ShoppingHomeBean>>() {
            @Override
            public void onResponse(Call<BaseResultEntity<ShoppingHomeBean>> call, Response<BaseResultEntity<ShoppingHomeBean>> response) {
                smartRefreshLayout.finishRefresh();
                if (200==response.code()){
                    BaseResultEntity<ShoppingHomeBean> body = response.body();
                    if (1==body.getCode()){
                        resolverData(body.getObj());
                        ShoppingHomeBean shoppingHomeBean = body.getObj();
                        int versionCode = 0;
                        try {
                            versionCode = SynoriaApplication.getInstance().getPackageManager().getPackageInfo(SynoriaApplication.getInstance().getPackageName(), 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        String s = new Gson().toJson(shoppingHomeBean);
                        SettingUtil.getInstance().setShoppingJson(Constant.type+versionCode,s);
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseResultEntity<ShoppingHomeBean>> call, Throwable t) {
                smartRefreshLayout.finishRefresh();
                Debuglog.e("tag","msg"+t.getMessage());
            }
        });
    }

    public void setPosition() {
        float x =0,y =0;
        if (!TextUtils.isEmpty(xy)){
            String[] s = xy.split(",");
            if (s.length >= 2) {
                try {
                    x = Float.parseFloat(s[0]);
                    y = Float.parseFloat(s[1]);
                }catch (Exception e) {
                }
            }
        }
        if (Float.compare(x, 0)==0&& Float.compare(y,0)==0){
            return;
        }
        float finalX = x;
        float finalY = y;
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetPosition(finalX, finalY);
            }
        });
    }

    private void setTitleColorAndPic(String color){
        if (TextUtils.isEmpty(color)){
            return;
        }
        try {
            int color1 = Color.parseColor(color);
            iv_back.setImageBitmap(Tools.setBitmapColor(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_white_back), color1));
            tv_title.setTextColor(color1);
            tv_chat.setTextColor(color1);
            tv_scan.setTextColor(color1);
            tv_map.setTextColor(color1);
            iv_chat.setImageBitmap(Tools.setBitmapColor(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.img_chat), color1));
            iv_scan.setImageBitmap(Tools.setBitmapColor(BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.e_commerce_scan), color1));
            iv_map.setImageBitmap(Tools.setBitmapColor(BitmapFactory.decodeResource(mActivity.getResources(), com.login.R.drawable.icon_on_map_night), color1));
        }catch (Exception ignore){
        }

    }

    private void setMpoints(String faces) {
        if (TextUtils.isEmpty(faces)){
            mPoints = null;
            return;
        }
        List<MPoint> pointsList = new ArrayList<>();
        JsonArray array = new JsonParser().parse(faces).getAsJsonArray();
        for (JsonElement jsonElement : array) {
            JsonArray asJsonArray = jsonElement.getAsJsonArray();
            if (asJsonArray.size() == 2) {//2个值才是点的坐标
                MPoint point = new MPoint((float) asJsonArray.get(0).getAsDouble(), (float) asJsonArray.get(1).getAsDouble());
                pointsList.add(point);
            }
        }
        if (pointsList.size()>0){
            mPoints = new MPoint[pointsList.size()];
            pointsList.toArray(mPoints);
        }
    }

    private int  platformCategory = -1;
    private void resolverData(ShoppingHomeBean data){
        if (data!=null) {
            try {
                RequestOptions options = new RequestOptions().centerCrop()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(com.login.R.color.white)
                        ;
                if (data.getConfig()!=null){
                    setShoppingType(data.getConfig().getPlatformCategory());
                    setMpoints(data.getConfig().getFaces());
                    setThemeColor(data.getConfig().getThemeColor());
                    setTitleColor(data.getConfig().getTitleColor());
                    setTitleColorAndPic(data.getConfig().getTitleColor());
                    String title = data.getConfig().getTitle();
                    xy = data.getConfig().getXy();
                    level = data.getConfig().getLevel();
                    setPosition();
                    if (!TextUtils.isEmpty(title)){
                        tv_title.setText(title);
                        tv_title.getPaint().setFakeBoldText(true);
                    }
                    poiId = data.getConfig().getPoiId();
                    if (!TextUtils.isEmpty(data.getConfig().getTintColor())){
                        coordinatorLayout.setBackgroundColor(Color.parseColor(data.getConfig().getTintColor()));
                    }
                    Glide.with(this).load(data.getConfig().getBackgroundImage()).apply(options).into(iv_toolbar);
                }
                if(data.getConfig()!=null&&!TextUtils.isEmpty(data.getConfig().getSearchFrame())){
                    Drawable background = search_layout.getBackground();
                    if (background != null && background instanceof GradientDrawable){
                        GradientDrawable gradientDrawable = (GradientDrawable) background;
                        gradientDrawable.setStroke(1,Color.parseColor(data.getConfig().getSearchFrame()));
                    }
                }
                if (appBarLayoutParams.getScrollFlags() == 0) {
                    appBarLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
                    collapsingToolbarLayout.setLayoutParams(appBarLayoutParams);
                }
                if(data.getHomeCentrad()!=null&&data.getHomeCentrad().size()>0){
                    mHomeCentrad = data.getHomeCentrad();
                    Glide.with(this).load(data.getHomeCentrad().get(0).getImage()).apply(options).into(mCenterCard);
                    if(data.getHomeCentrad().size()>1){
                        Glide.with(this).load(data.getHomeCentrad().get(1).getImage()).apply(options).into(mCenterCard1);
                    }else {
                        mCenterCard1.setVisibility(View.GONE);
                    }
                }else {
                    mCenterCard.setVisibility(View.GONE);
                    mCenterCard1.setVisibility(View.GONE);
                }

                homeNavigation = data.getHomeNavigation();
                if(homeNavigation!=null){
                    int row = 2;
                    if (homeNavigation.getConfig() != null) {
                        String row1 = homeNavigation.getConfig().getRow();
                        if (!TextUtils.isEmpty(row1)) {
                            try {
                                row = Integer.parseInt(row1);
                                ViewGroup.LayoutParams layoutParams = iv_navlayout.getLayoutParams();
                                layoutParams.height = (int) (Tools.getScreenWidth(mActivity) / 5f) * row
                                        + (int) mActivity.getResources().getDimension(R.dimen.dimen_12dp);
                                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, layoutParams.height);
                                iv_navlayout.setLayoutParams(layoutParams2);
                            } catch (Exception ex) {

                            }

                        }
                        Glide.with(this).load( homeNavigation.getConfig().getBackgroundImage()).apply(options).into(iv_navlayout);
                    }
                    List<HomeNavRsp> homeNavigationItem = homeNavigation.getHomeNavigationItem();
                    if(homeNavigationItem!=null&&homeNavigationItem.size()>0){
                        if (homeNavigation.getConfig()!=null){
                            horizontalPageNavLayout.setPoiId(poiId);
                            horizontalPageNavLayout.setDatas(homeNavigation.getHomeNavigationItem(), homeNavigation.getConfig().getTextColor(),row);

                        }else {
                            horizontalPageNavLayout.setDatas(homeNavigation.getHomeNavigationItem(), "",row);

                        }
                        horizontalPageNavLayout.setXyAndLevel(xy, level);
                        horizontalPageNavLayout.setPlatformCategory(platformCategory);
                    }else {
                        rl_navlayout.setVisibility(View.GONE);
                    }
                }else {
                    rl_navlayout.setVisibility(View.GONE);
                }

                if (data.getHomeBanner()!=null) {
                    if (null != data.getHomeBanner().getConfig()) {
                        Glide.with(this).load(data.getHomeBanner().getConfig().getBackgroundImage()).apply(options).into(iv_banner);
                    }
                    initBanner(data.getHomeBanner().getHomeBannerItem());
                }
                initSeckillData(data.getHomeMs());
                initRecommend(data.getMenubar());
                initCoupon(data.getHomeCoupon());

            }  catch (Exception e){
                Debuglog.e("tag",e.getMessage());
                Debuglog.e("tag","首页数据异常了");
            }

        }
    }

    private void setShoppingType(int platformCategory) {
        this.platformCategory = platformCategory;
    }

    private void setTitleColor(String titleColor) {
        Activity context = getActivity();
        if(context instanceof MainActivity){
            ((MainActivity)context).setTitleColor1(titleColor);
        }
    }

    private void setThemeColor(String themeColor) {
        Activity context = getActivity();
        if(context instanceof MainActivity){
            ((MainActivity)context).setThemeColor(themeColor);
        }
    }

    private void initCoupon(ShoppingHomeBean.HomeCoupon coupon) {
        if(coupon==null||coupon.getHomeCouponItem()==null||coupon.getHomeCouponItem().size()<=0){
            couponRecyclerView.setVisibility(View.GONE);
            return;
        }
        couponRecyclerView.setVisibility(View.VISIBLE);
        homeCouponAdapter.setConfig(coupon.getConfig());
        homeCouponAdapter.setDatas(coupon.getHomeCouponItem());
    }

    private void goStreetScape(String walkCode) {
        String walk = poiId;
        if (!TextUtils.isEmpty(walkCode)){
            walk = walkCode;
        }
        if(!TextUtils.isEmpty(walk)&&platformCategory==1){
            String realWalkCode1 = SHA1Util.getFromBase64(walk);
            String[] s = realWalkCode1.split(";");
            if (s.length>=3){
                MPoint point = new MPoint();
                point.x = Float.parseFloat(s[0]);
                point.y = Float.parseFloat(s[1]);
                String uId  = s[2];
                DialogShowLogic.showDialog(mActivity,getString(com.login.R.string.sProcessing),false);
                OnlineMapLogic.getInstance();
                OnlineMapLogic.getRealpicByPositionNames(uId, point.x, point.y, 0, new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object result, boolean isNetData) {
                        DialogShowLogic.dimissDialog();
                        if (isNetData) {
                            try {
                                JSONObject jsonObject = new JSONObject((String) result);
                                JSONObject obj = jsonObject.optJSONObject("obj");
                                if (obj != null) {
                                    JSONArray lrealpic = obj.optJSONArray("lrealpic");
                                    if (lrealpic != null && lrealpic.length() > 0) {
                                        JSONObject realpic = (JSONObject) lrealpic.get(0);
                                        JSONArray items = realpic.optJSONArray("item");
                                        if (items != null && items.length() > 0) {
                                            List<StreetScapeBean> streetScapeBeans = new ArrayList<>();
                                            for (int i = 0; i < items.length(); i++) {
                                                StreetScapeBean streetScapeBean = new StreetScapeBean();
                                                JSONObject o = (JSONObject) items.get(i);
                                                if (SettingUtil.getInstance().getLanguage() == 0) {
                                                    streetScapeBean.setName(o.optString("itemNameZh"));
                                                } else {
                                                    streetScapeBean.setName(o.optString("itemNameEn"));
                                                }
                                                streetScapeBean.setThumb(o.optString("url"));
                                                streetScapeBean.setUrl(o.optString("url1"));
                                                streetScapeBean.setX(o.optLong("x"));
                                                streetScapeBean.setY(o.optLong("y"));
                                                streetScapeBeans.add(streetScapeBean);
                                            }
                                            if (streetScapeBeans.size() > 0) {
                                                Intent intent = new Intent(mActivity, StreetScapeActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("streetScapeBeans", (Serializable) streetScapeBeans);
                                                intent.putExtras(bundle);
                                                intent.putExtra("dataUrl", ((JSONObject) items.get(0)).optString("dataUrl"));
                                                intent.putExtra("shopping", true);
                                                mActivity.startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }

                    @Override
                    public void onFailure(Exception error, String msg) {
                        DialogShowLogic.dimissDialog();
                    }
                });

            }

        }else if(platformCategory==0||platformCategory==2){
            LatLngPoint point = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
            DialogShowLogic.showDialog(mActivity,getString(com.login.R.string.sProcessing),false);
            OnlineMapLogic.getInstance();
            OnlineMapLogic.getSearchByPoly(point.dlng, point.dlat, new OnlineMapLogic.OnlineMapCallback() {
                @Override
                public void onSuccess(Object result, boolean isNetData) {
                    DialogShowLogic.dimissDialog();
                    if (isNetData) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) result);
                            JSONObject obj = jsonObject.optJSONObject("obj");
                            if (obj!=null){
                                JSONObject realpic = obj.optJSONObject("realpic");
                                if (realpic!=null){
                                    JSONArray item = realpic.optJSONArray("item");
                                    if (item!=null&&item.length()>0){
                                        List<StreetScapeBean> streetScapeBeans = new ArrayList<>();
                                        for (int i = 0; i < item.length(); i++) {
                                            StreetScapeBean streetScapeBean = new StreetScapeBean();
                                            JSONObject o = (JSONObject) item.get(i);
                                            if (SettingUtil.getInstance().getLanguage() == 0) {
                                                streetScapeBean.setName(o.optString("itemNameZh"));
                                            }else {
                                                streetScapeBean.setName(o.optString("itemNameEn"));
                                            }
                                            streetScapeBean.setThumb(o.optString("url"));
                                            streetScapeBean.setUrl(o.optString("url1"));
                                            streetScapeBean.setX(o.optLong("x"));
                                            streetScapeBean.setY(o.optLong("y"));
                                            streetScapeBeans.add(streetScapeBean);
                                        }
                                        if (streetScapeBeans.size()>0){
                                            Intent intent = new Intent(mActivity, StreetScapeActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("streetScapeBeans", (Serializable) streetScapeBeans);
                                            intent.putExtras(bundle);
                                            intent.putExtra("dataUrl",((JSONObject)item.get(0)).optString("dataUrl"));
                                            intent.putExtra("shopping",true);
                                            mActivity.startActivity(intent);
                                        }
                                    }

                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    DialogShowLogic.dimissDialog();
                }
            });

        }
    }

    private class ViewpagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> data;
        private String[] titles;

        public ViewpagerAdapter(List<Fragment> data, FragmentManager fm, String[] str) {
            super(fm);
            this.data = data;
            this.titles = str;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {

            return data.get(position);
        }

        @Override
        public int getCount() {
            return data.size();
        }
    }

    private class CustomRoundedImageLoader implements ImageLoaderInterface{

        @Override
        public void displayImage(Context context, Object path, View imageView) {
            if (imageView instanceof ImageView){
                Glide.with(context).load(path).apply(RequestOptions.bitmapTransform(new RoundedCorners(15))
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                ).into((ImageView) imageView);
            }
        }

        @Override
        public View createImageView(Context context) {
            RoundedImageView imageView = new RoundedImageView(context, null);
            imageView.setCornerRadius(Tools.dip2px(context,10));
            return imageView;
        }
    }

    public class GlideImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).apply(RequestOptions.bitmapTransform(new RoundedCorners(5))
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            ).into(imageView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActivity != null)
            mActivity.unregisterReceiver(dbChangeReceiver);
    }

    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
        @Override
        public void onChange(Context context, Intent intent) {
            getUnreadMsg();
        }
    };
}
