/*
 * Builds the account page: a header with the user's avatar and name, shortcut rows that open order
 * and coupon web pages, and a two-column grid of recommended goods below them. onCreateView
 * inflates the layout, wires the views through initView, fills the user header and registers on
 * EventBus. A sticky list of menu bars then reaches onEventMainThread, which starts the first
 * goods load with the first entry's id. The scroll listener and the loadData callbacks share page,
 * recommendId and isCanLoadingMore: the listener asks for the next page at the bottom of the list,
 * and the callbacks decide whether paging stays on.
 */
package com.synoria.shopplatform.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.buz.login.activitys.MeActivity;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.shopplatform.bean.HomeMenubarRsp;
import com.synoria.shopplatform.bean.MenubarGoodsRsp;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.ui.activity.MainActivity;
import com.synoria.shopplatform.ui.activity.OrderWebviewActivity;
import com.synoria.shopplatform.ui.activity.ProductDetailActivity;
import com.common.adapters.HeardAndFootWrapper;
import com.synoria.shopplatform.ui.adapter.RecommendAdapter;
import com.synoria.shopplatform.utils.ShoppingJumpUtils;
import com.synoria.shopplatform.widget.StaggeredDividerItemDecoration;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.scwang.smartrefresh.header.FunGameHitBlockHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    public static final String ARGUMENT = "argument";
    public static final int PAGE_POSITION = 4;
    RelativeLayout reLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    RelativeLayout relativeLayout;
    SmartRefreshLayout refresh;
    AppBarLayout mAppBarLayout;
    long userId;
    RelativeLayout reHeadLayout;
    private List<MenubarGoodsRsp> recommendList = new ArrayList<>();
    private Activity mActivity;
    /**
     * Gate for load-more. It is set false before every request, so a second bottom scroll cannot
     * start a duplicate, and set true again only by a callback that expects more pages.
     */
    private boolean isCanLoadingMore = false;
    /**
     * Page index sent to menubarData. It is reset to 0 on a first-page load and advanced by one
     * after any response with a non-null list.
     */
    private int page = 0;
    private TextView footTv;
    private View footerView;
    private RecyclerView recycle_view;//推荐
    private RecommendAdapter mRecommendAdapter;
    /**
     * Menu bar id taken from the latest sticky event; the scroll listener reuses it so that later
     * pages come from the same list as the first.
     */
    private int recommendId;
    private SimpleDraweeView user_avatar_img;
    private TextView user_name_tv;
    private TextView setting_btn;
    private LinearLayout coupon_layout;
    private LinearLayout pending_payment_layout;
    private LinearLayout goods_received_layout;
    private LinearLayout all_orders_layout;
    private LinearLayout return_after_sales_layout;
    private HeardAndFootWrapper mHeardAndFootWrapper;
    /**
     * Set once the views exist; fillUserInfo does nothing while it is false, so it can be called
     * before onCreateView without touching null views.
     */
    private boolean initViewFinished = false;

    public MyFragment() {
    }

    public static MyFragment newInstance(String argument) {
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT, argument);

        MyFragment myFragment = new MyFragment();
        myFragment.setArguments(arguments);
        return myFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mydetails, null);
        mActivity = getActivity();

        //底部更多
        footerView = LayoutInflater.from(mActivity).inflate(R.layout.list_footer_view, null);
        footTv = (TextView) footerView.findViewById(R.id.more_text);
        initView(view);
        // A refresh header is installed but pull-to-refresh is turned off, so the layout only
        // hosts the scrolling content.
        refresh.setRefreshHeader(new FunGameHitBlockHeader(getActivity()));
        refresh.setEnableRefresh(false);
        // Must be set before fillUserInfo, which returns early while the flag is false.
        initViewFinished = true;
        fillUserInfo();
        // The check stops a re-created view from registering twice. Because the subscriber is
        // sticky, the last posted menu bar list is delivered right after registering.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * Applies the host MainActivity's title color string to the user name. It returns if the
     * header views are not found yet, and any string Color.parseColor cannot read leaves the
     * current color unchanged.
     */
    private void setTitleColor() {
        if (null == reLayout || null == collapsingToolbarLayout) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            String titleColor = ((MainActivity) activity).getTitleColor1();
            try {
                int color = Color.parseColor(titleColor);
                user_name_tv.setTextColor(color);
            } catch (Exception ex) {

            }


        }
    }

    /**
     * Applies the host's theme color string to both header backgrounds under the same rules as
     * setTitleColor: no views means no change, and an unreadable color means no change.
     */
    private void setThemeColor() {
        if (null == reLayout || null == collapsingToolbarLayout) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            String themeColor = ((MainActivity) activity).getThemeColor();
            try {
                reLayout.setBackgroundColor(Color.parseColor(themeColor));
                collapsingToolbarLayout.setBackgroundColor(Color.parseColor(themeColor));
            } catch (Exception ex) {

            }


        }
    }

    //加载控件
    private void initView(View view) {
        // Looks up every view and makes this fragment the click listener for the name, the
        // settings button and the five shortcut rows. It then sets up the recommended-goods grid
        // with its footer, item clicks and bottom-of-list paging.
        reLayout = (RelativeLayout) view.findViewById(R.id.re_layout);
        collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.scroll);
        reHeadLayout = (RelativeLayout) view.findViewById(R.id.re_head_layout);

        recycle_view = (RecyclerView) view.findViewById(R.id.recycle_view);

        coupon_layout = (LinearLayout) view.findViewById(R.id.coupon_layout);
        pending_payment_layout = (LinearLayout) view.findViewById(R.id.pending_payment_layout);
        goods_received_layout = (LinearLayout) view.findViewById(R.id.goods_received_layout);
        all_orders_layout = (LinearLayout) view.findViewById(R.id.all_orders_layout);
        return_after_sales_layout = (LinearLayout) view.findViewById(R.id.return_after_sales_layout);

        relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout);
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        refresh = (SmartRefreshLayout) view.findViewById(R.id.refresh);

        // This avatar id comes from the login module's resources, not from this module's R.
        user_avatar_img = (SimpleDraweeView) view.findViewById(com.login.R.id.user_avatar_img);
        user_name_tv = (TextView) view.findViewById(R.id.user_name_tv);
        user_name_tv.setOnClickListener(this);
        setting_btn = (TextView) view.findViewById(R.id.setting_btn);
        setting_btn.setOnClickListener(this);

        pending_payment_layout.setOnClickListener(this);
        goods_received_layout.setOnClickListener(this);
        all_orders_layout.setOnClickListener(this);
        return_after_sales_layout.setOnClickListener(this);
        coupon_layout.setOnClickListener(this);

        // Two vertical columns. GAP_HANDLING_NONE stops the manager from moving items between
        // columns to fill gaps.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recycle_view.setLayoutManager(layoutManager);
        mRecommendAdapter = new RecommendAdapter(mActivity, recommendList);
        mRecommendAdapter.setOnItemClickListener(new RecommendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MenubarGoodsRsp urbanGoodsEntry, int evry) {
                // Copies every loaded item, keeping only id and image, so the detail screen gets
                // the whole list plus the tapped position. For example, tapping an item while 40
                // are loaded passes 40 copies with evry as the position.
                List<MenubarGoodsRsp> datas = mRecommendAdapter.getDatas();
                List<MenubarGoodsRsp> product = new ArrayList<>();
                for (int i = 0; i < datas.size(); i++) {
                    MenubarGoodsRsp detailEntry = new MenubarGoodsRsp();

                    detailEntry.setId(datas.get(i).getId());
                    detailEntry.setImage(datas.get(i).getImage());

                    product.add(detailEntry);
                }

                Intent it = new Intent(getActivity(), ProductDetailActivity.class);
                Bundle budle = new Bundle();
                budle.putSerializable("product", (Serializable) product);
                budle.putInt("position", evry);
                it.putExtras(budle);
                startActivity(it);
            }
        });
        // The wrapper appends the footer row after the adapter's items, so loadData sends its
        // change notices to the wrapper rather than to mRecommendAdapter.
        mHeardAndFootWrapper = new HeardAndFootWrapper(mRecommendAdapter);
        mHeardAndFootWrapper.addFootView(footerView);
        recycle_view.setAdapter(mHeardAndFootWrapper);
        ((SimpleItemAnimator) recycle_view.getItemAnimator()).setSupportsChangeAnimations(false);
        recycle_view.addItemDecoration(new StaggeredDividerItemDecoration(mActivity, 5));

        recycle_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once the list can scroll no further down. This
                // fires on every scroll state change at the bottom, so the isCanLoadingMore check
                // keeps it to a single request.
                if (!recyclerView.canScrollVertically(1)) {
                    Debuglog.i("recyctobottom", "onListBottom");

                    if (isCanLoadingMore) {
                        isCanLoadingMore = false;
                        footerView.setVisibility(View.VISIBLE);
                        footTv.setText(com.login.R.string.loading);
                        loadData(true, recommendId);
                    }

                }
            }
        });

    }

    /**
     * Only the first menu bar is used. Its id is kept for paging and a first-page load replaces
     * the list; a null or empty list changes nothing.
     */
    private void initRecommend(List<HomeMenubarRsp> homeMenubarRsp) {
        if (null != homeMenubarRsp && homeMenubarRsp.size() > 0) {
            recommendId = homeMenubarRsp.get(0).getId();
            loadData(false, homeMenubarRsp.get(0).getId());
        }

    }

    /**
     * 作用 ：商品列表
     */
    private void loadData(final boolean isLoadMore, int id) {
        // A first-page load clears recommendList, the list handed to the adapter, and restarts at
        // page 0. A load-more keeps both.
        if (!isLoadMore) {
            recommendList.clear();
            page = 0;
        }
        // Blocks further bottom-scroll requests until one of the callbacks below decides.
        this.isCanLoadingMore = false;
        // Requests 20 items of menu bar id at the current page. The callbacks run later and read
        // this call's isLoadMore.
        Call<BaseResultEntity<List<MenubarGoodsRsp>>> followEntryCall = RetrofitManager.getInstance().getAccountService().menubarData(id, page, 20);
        followEntryCall.enqueue(new Callback<BaseResultEntity<List<MenubarGoodsRsp>>>() {
            @Override
            public void onResponse(Call<BaseResultEntity<List<MenubarGoodsRsp>>> call, Response<BaseResultEntity<List<MenubarGoodsRsp>>> response) {
                // Any other status shows the failure in the footer; a failed load-more re-arms
                // paging, as onFailure does.
                if (200 == response.code()) {
                    List<MenubarGoodsRsp> gradeDetailsEntries = response.body().getObj();
                    isCanLoadingMore = true;
                    if (null != gradeDetailsEntries) {
                        page++;
                        // A short page means the end. For example, 13 items after full pages sets
                        // the footer to no more data and stops paging, while exactly 20 keeps
                        // paging on.
                        if (gradeDetailsEntries.size() < 20) {
                            footTv.setText(com.login.R.string.sNoMoreData);
                            isCanLoadingMore = false;
                        }
                        mRecommendAdapter.addDatas(isLoadMore, gradeDetailsEntries);
                    } else {
                        footTv.setText(com.login.R.string.sNoMoreData);
                        isCanLoadingMore = false;
                    }
                    // Notifies through the wrapper so the footer's new text is redrawn along with
                    // the items.
                    mHeardAndFootWrapper.notifyDataSetChanged();
                } else {
                    footTv.setText(com.login.R.string.sLoadFailed);
                    isCanLoadingMore = isLoadMore;
                    mHeardAndFootWrapper.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<BaseResultEntity<List<MenubarGoodsRsp>>> call, Throwable t) {
                // A failed first page leaves paging off until the next menu bar event starts a
                // fresh load. In no failure case does page advance, so a retried load-more asks
                // for the same page.
                footTv.setText(com.login.R.string.sLoadFailed);
                mHeardAndFootWrapper.notifyDataSetChanged();
                if (isLoadMore) {
                    isCanLoadingMore = true;
                } else {
                    isCanLoadingMore = false;
                }
            }
        });
    }

    /**
     * Sticky on the main thread: it receives the last posted list even if that list was posted
     * before this fragment registered, and it may touch views directly. EventBus matches on the
     * List class alone, so any List posted as an event reaches this method.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void onEventMainThread(List<HomeMenubarRsp> urbanDetailEntries) {
        if (null != urbanDetailEntries) {
            initRecommend(urbanDetailEntries);
        }

    }


    /**
     * With a positive stored user id, it shows the saved avatar (or the default picture when no
     * URL is stored) and lets Tools.fillUserInfo set the name. Otherwise it shows the default
     * picture and a log-in prompt.
     */
    public void fillUserInfo() {

        if (initViewFinished) {
            userId = SettingUtil.getInstance().getUserId();
            if (userId > 0) {
                String userImgUrl = SettingUtil.getInstance().getUserImgUrl();
                if (!TextUtils.isEmpty(userImgUrl)) {
                    ImageLoader.loadImage(user_avatar_img, userImgUrl);
                } else {
                    ImageLoader.loadDrawable(user_avatar_img, com.login.R.drawable.login_nophoto);
                }
                Tools.fillUserInfo(getActivity(), userId, user_name_tv, null, null);
            } else {
                ImageLoader.loadDrawable(user_avatar_img, com.login.R.drawable.login_nophoto);
                user_name_tv.setText(com.login.R.string.sTipTop1Login);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so events stop reaching views that no longer
        // exist.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        // The four order rows and the coupon row each open a web page with their own title after a
        // shop login. Settings opens MeActivity, and tapping the name goes through
        // UserLogic.isLoginSuccess.
        if (view.getId() == R.id.pending_payment_layout) {
            jumpWebActivity("待付款订单","https://commerce.shop.example/#/order/?type=1");
        } else if (view.getId() == R.id.goods_received_layout) {
            jumpWebActivity("待收货订单","https://commerce.shop.example/#/order/?type=2");
        } else if (view.getId() == R.id.return_after_sales_layout) {
            jumpWebActivity("退换/售后订单","https://commerce.shop.example/#/order/?type=3");
        } else if (view.getId() == R.id.all_orders_layout) {
            jumpWebActivity("全部订单","https://commerce.shop.example/#/order/?type=4");
        } else if (view.getId() == R.id.coupon_layout) {
            jumpWebActivity("我的优惠券","https://commerce.shop.example/#/myCoupons");
        }else if(view.getId()==R.id.setting_btn){
            startActivity(new Intent(mActivity, MeActivity.class));
        }else if(view.getId()==R.id.user_name_tv){
            UserLogic.isLoginSuccess(mActivity,null);
        }
    }

    /**
     * Shows a processing dialog, then logs in to the shop. On success the web view receives the
     * url, title and token, and each of the three outcomes closes the dialog.
     */
    private void jumpWebActivity(String titleStr,String url) {
        DialogShowLogic.showDialog(mActivity, getString(com.login.R.string.sProcessing), true);
        ShoppingJumpUtils.loginShop(mActivity, new ShoppingJumpUtils.SmartLoginCallback() {
            @Override
            public void onSuccess(String token) {
                Intent intent = new Intent(mActivity, OrderWebviewActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("title",titleStr);
                intent.putExtra("token", token);
                mActivity.startActivity(intent);
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onFailed(String msg) {
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onAccountLogging() {
                DialogShowLogic.dimissDialog();
            }
        });
    }
}
