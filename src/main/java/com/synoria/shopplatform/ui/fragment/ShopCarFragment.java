/*
 * Runs the shopping-cart screen: it shows cart lines grouped under one shop entry, keeps the
 * total, the checked quantity and the select-all box in step with the lines, and deletes checked
 * lines both locally and on the server. Below the cart it runs a two-column recommendation grid
 * that loads 20 goods at a time for a menubar id received as a sticky EventBus event. Cart state
 * lives in two static lists: raw beans in allrealShopData and display groups in allShopData.
 * initdata rebuilds the display groups from the raw beans, getShopCart replaces both lists from
 * the server, and dealDelete trims both. initView must run before the other init methods, because
 * they use the views it binds.
 */
package com.synoria.shopplatform.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.bean.CommentBean;
import com.synoria.shopplatform.bean.GoodsAndNumBean;
import com.synoria.shopplatform.bean.HomeMenubarRsp;
import com.synoria.shopplatform.bean.MenubarGoodsRsp;
import com.synoria.shopplatform.bean.ShopCartBean;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.ui.activity.OrderActivity;
import com.synoria.shopplatform.ui.activity.ProductDetailActivity;
import com.common.adapters.HeardAndFootWrapper;
import com.synoria.shopplatform.ui.adapter.RecommendAdapter;
import com.synoria.shopplatform.ui.adapter.ShoppingCarAdapter;
import com.synoria.shopplatform.ui.adapter.ShoppingcarOneShopAdapter;
import com.synoria.shopplatform.ui.views.ProductItemInfoView;
import com.synoria.shopplatform.utils.Constant;
import com.synoria.shopplatform.widget.StaggeredDividerItemDecoration;
import com.synoria.utils.Debuglog;
import com.synoria.worldlist.R;
import com.scwang.smartrefresh.header.FunGameHitBlockHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 购物车
 */

public class ShopCarFragment extends BaseFragment implements ShoppingCarAdapter.CheckboxChangedListener,
        ShoppingCarAdapter.NumChangedListener {
    /**
     * Bundle key that newInstance writes the argument under and onCreate reads it back from.
     */
    public static final String ARGUMENT = "argument";
    public static final int PAGE_POSITION = 3;
    /**
     * Set to true at the end of initView, once every view field has been bound.
     */
    private boolean initViewFinished = false;
    private String mArgument;
    private Context mContext;

    AppBarLayout mAppBarLayout;
    ViewPager vpRecommend;

    private Activity mActivity;
    private RecommendAdapter mRecommendAdapter;
    private HeardAndFootWrapper mHeardAndFootWrapper;
    private View footerView;
    private TextView footTv;
    private RecyclerView rv_recommend;
    /**
     * Handed to RecommendAdapter when it is built; loadData clears it whenever a fresh, non
     * load-more query starts.
     */
    private List<MenubarGoodsRsp> recommendList = new ArrayList<>();
    /**
     * Gates load-more. It becomes true only after a successful page that may be followed by
     * another, and it is cleared before each request so one bottom-reach fires only one request.
     */
    private boolean isCanLoadingMore = false;
    /**
     * Menubar id of the first menubar entry, kept so that load-more requests query the same
     * menubar.
     */
    private int recommendId;
    SmartRefreshLayout refresh;

    /**
     * Puts the argument in the arguments Bundle rather than a field, so it survives the fragment
     * being recreated by the system.
     */
    public static ShopCarFragment newInstance(String argument) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT, argument);
        ShopCarFragment rightFragment = new ShopCarFragment();
        rightFragment.setArguments(args);
        return rightFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mArgument = bundle.getString(ARGUMENT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflated with a null parent, so the layout parameters on the layout's root are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_shopping, null);
        // Order matters: initListener and initRvRecommend dereference the view fields assigned in
        // initView.
        initView(view);
        initListener();
        initTab();
        initRvRecommend();
        // Guarded because EventBus throws if the same subscriber is registered twice. Because the
        // subscriber is sticky, the last posted menubar list is delivered as soon as registration
        // happens.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }

    private void initView(View view) {
        mActivity = getActivity();
        // One footer view is reused for the whole grid; footTv in it shows the loading,
        // no-more-data and failure messages.
        footerView = LayoutInflater.from(mActivity).inflate(R.layout.list_footer_view, null);
        footTv = (TextView) footerView.findViewById(R.id.more_text);

        // The title view comes from another module's resources; the null check covers a layout
        // that has no view with that id.
        TextView textTitle = (TextView) view.findViewById(com.login.R.id.top_bar_title);
        if (textTitle != null) {
            textTitle.setText(com.login.R.string.sShoppingCart);
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        rv_recommend = (RecyclerView) view.findViewById(R.id.rv_recommend_rv);
        tvHowMuch = (TextView) view.findViewById(R.id.tvHowMuch);
        tvEdit = (TextView) view.findViewById(R.id.tvEdit);
        tvDelete = (TextView) view.findViewById(R.id.tvDelete);
        buttonBuy = (Button) view.findViewById(R.id.buttonBuy);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        llBuy = (LinearLayout) view.findViewById(R.id.llBuy);
        llEdit = (LinearLayout) view.findViewById(R.id.llEdit);
        rlEmpty = (RelativeLayout) view.findViewById(R.id.rlEmpty);
        llNotEmpty = (LinearLayout) view.findViewById(R.id.llNotEmpty);
        ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        refresh = (SmartRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setRefreshHeader(new FunGameHitBlockHeader(getActivity()));
        // A refresh header is installed, but pull-to-refresh stays turned off.
        refresh.setEnableRefresh(false);

        initViewFinished = true;
    }

    private void initRvRecommend() {
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops the staggered layout manager from moving items around to close
        // gaps between the columns.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv_recommend.setLayoutManager(staggeredGridLayoutManager);
        mRecommendAdapter = new RecommendAdapter(getActivity(), recommendList);
        mRecommendAdapter.setOnItemClickListener(new RecommendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MenubarGoodsRsp value, int position) {
                // Copies every loaded recommendation into a new MenubarGoodsRsp that carries only
                // its id and image. The detail screen gets the whole list plus the tapped
                // position, so it can start on the tapped item.
                List<MenubarGoodsRsp> datas = mRecommendAdapter.getDatas();
                List<MenubarGoodsRsp> productList = new ArrayList<>();
                for (int i = 0; i < datas.size(); i++) {
                    MenubarGoodsRsp price = new MenubarGoodsRsp();
                    price.setId(datas.get(i).getId());
                    price.setImage(datas.get(i).getImage());
                    productList.add(price);
                }

                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                Bundle mbundle = new Bundle();
                // The cast works because ArrayList implements Serializable.
                mbundle.putSerializable("product", (Serializable) productList);
                mbundle.putInt("position", position);
                intent.putExtras(mbundle);
                startActivity(intent);
            }
        });
        // The wrapper is the adapter attached to the RecyclerView, so data changes are announced
        // through mHeardAndFootWrapper, not through mRecommendAdapter.
        mHeardAndFootWrapper = new HeardAndFootWrapper(mRecommendAdapter);
        mHeardAndFootWrapper.addFootView(footerView);
        rv_recommend.setAdapter(mHeardAndFootWrapper);
        ((SimpleItemAnimator) rv_recommend.getItemAnimator()).setSupportsChangeAnimations(false);
        rv_recommend.addItemDecoration(new StaggeredDividerItemDecoration(mActivity, 5));
        rv_recommend.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot move further down. The flag
                // is cleared before loadData, so further scroll-state changes during the request
                // do not queue duplicate pages.
                if (!recyclerView.canScrollVertically(1)) {// 滑动到底部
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
     * Only the first menubar entry drives the recommendations; a null or empty list leaves the
     * grid as it is.
     */
    private void initRecommend(List<HomeMenubarRsp> menubarList) {
        if (menubarList != null && menubarList.size() > 0) {
            recommendId = menubarList.get(0).getId();
            loadData(false, menubarList.get(0).getId());
        }
    }

    /**
     * Zero-based page index sent to menubarData. Example: the first load requests page 0 and, on a
     * non-null result, moves to 1; the next bottom-reach then requests page 1.
     */
    private int page = 0;

    /**
     * A fresh load (isLoadingMore false) clears the list and resets page to 0; load-more keeps
     * both. Pages are always 20 items long, and loading stays disabled until the callback decides
     * otherwise.
     */
    private void loadData(boolean isLoadingMore, int id) {
        if (!isLoadingMore) {
            recommendList.clear();
            page = 0;
        }
        isCanLoadingMore = false;
        RetrofitManager.getInstance().getAccountService().menubarData(id, page, 20).enqueue(new Callback<BaseResultEntity<List<MenubarGoodsRsp>>>() {
            @Override
            public void onResponse(Call<BaseResultEntity<List<MenubarGoodsRsp>>> call, Response<BaseResultEntity<List<MenubarGoodsRsp>>> response) {
                // A non-200 response shows the failure in the footer; a failed load-more may be
                // retried by scrolling again, as in onFailure.
                if (200 == response.code()) {
                    // On a 200 response the body is dereferenced with no null check.
                    List<MenubarGoodsRsp> menubarList = response.body().getObj();
                    isCanLoadingMore = true;
                    if (menubarList != null) {
                        page++;
                        // A short page marks the end. Example: 13 items show the no-more-data text
                        // and disable loading, while exactly 20 keep it enabled, so a later null
                        // or short page ends it.
                        if (menubarList.size() < 20) {
                            footTv.setText(com.login.R.string.sNoMoreData);
                            isCanLoadingMore = false;
                        }
                        mRecommendAdapter.addDatas(isLoadingMore, menubarList);
                    } else {
                        footTv.setText(com.login.R.string.sNoMoreData);
                        isCanLoadingMore = false;
                    }
                    mHeardAndFootWrapper.notifyDataSetChanged();
                } else {
                    footTv.setText(com.login.R.string.sLoadFailed);
                    isCanLoadingMore = isLoadingMore;
                    mHeardAndFootWrapper.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<BaseResultEntity<List<MenubarGoodsRsp>>> call, Throwable t) {
                footTv.setText(com.login.R.string.sLoadFailed);
                mHeardAndFootWrapper.notifyDataSetChanged();
                // page is not incremented on failure, so a retried load-more asks for the same
                // page again.
                if (isLoadingMore) {
                    isCanLoadingMore = true;
                } else {
                    isCanLoadingMore = false;
                }
            }
        });

    }

    /**
     * Delivered on the main thread, including an event posted before registration. Every later
     * post starts a new fresh load for that list's first entry.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void onEventMainThread(List<HomeMenubarRsp> menubarList) {
        if (menubarList != null)
            initRecommend(menubarList);
    }

    private void initTab() {
    }

    private void initListener() {
        //全选
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // isClick tells a user tap apart from the programmatic setChecked in
                // checkAllChecked. That method sets isClick to false first, so the listener only
                // resets the flag instead of pushing the state down to every line.
                if (isClick) {
                    // On a user tap, every group and every line takes the new state; the adapter
                    // is then refreshed and the total and checked quantity recomputed.
                    for (ShoppingCarAdapter.ShoppingDingdan allShopData1 : allShopData) {
                        allShopData1.setChecked(b);

                        for (int j = 0; j < allShopData1.getDingdanList().size(); j++) {
                            ShoppingcarOneShopAdapter.Dingdan dingdan = allShopData1.getDingdanList().get(j);
                            dingdan.setChecked(b);
                        }
                    }
                    shoppingCarAdapter.notifyDataSetChanged();
                    countPrice();
                    checkAllNum();
                } else {
                    isClick = true;
                }
            }
        });
        // 跳转到订单确认界面
        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dingdanNum is the checked quantity kept by checkAllNum; with nothing checked, a
                // toast is shown instead of opening the order screen.
                if (dingdanNum > 0) {
                    Intent intent = new Intent(getActivity(), OrderActivity.class);
                    startActivity(intent);
                } else
                    Toast.makeText(getActivity(), getString(com.login.R.string.sNotSelectProduct), Toast.LENGTH_LONG).show();
            }
        });
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isBuy true means the buy bar is showing. A tap swaps to the edit bar, which
                // holds the delete button, relabels the button, and then flips the flag.
                if (isBuy) {
                    tvEdit.setText(getString(com.login.R.string.sFinish));
                    llBuy.setVisibility(View.GONE);
                    llEdit.setVisibility(View.VISIBLE);

                } else {
                    tvEdit.setText(getString(com.login.R.string.btnEditTrip));
                    llBuy.setVisibility(View.VISIBLE);
                    llEdit.setVisibility(View.GONE);
                }
                isBuy = !isBuy;
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dealDelete();
            }
        });
    }

    /**
     * Skips the rebuild when the cart is non-empty and its raw beans equal the snapshot taken by
     * the last rebuild, compared element by element with List.equals. An empty cart never
     * short-circuits, so it is rebuilt on every resume.
     */
    private void initdata() {
        if (allrealShopData.size() > 0 && localShopData.equals(allrealShopData)) {
            return;
        }

        // Takes the snapshot that the next call compares against.
        localShopData.clear();
        localShopData.addAll(allrealShopData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // All raw beans go into a single shop group. Fresh Dingdan objects are built from the
        // beans, so the display lines are new objects on every rebuild.
        if (allrealShopData.size() > 0) {
            allShopData.clear();

            List<ShoppingcarOneShopAdapter.Dingdan> shopData = new LinkedList<ShoppingcarOneShopAdapter.Dingdan>();
            for (int i = 0; i < allrealShopData.size(); i++) {

                String name = allrealShopData.get(i).getName();
                String other = allrealShopData.get(i).getType();
                float price = allrealShopData.get(i).getPrice();
                int number = allrealShopData.get(i).getNum();
                String imgUrl = allrealShopData.get(i).getImgUrl();
                int id = allrealShopData.get(i).getId();
                String goodsSkuId = allrealShopData.get(i).getGoodsSkuId();
                ShoppingcarOneShopAdapter.Dingdan dingdan = new ShoppingcarOneShopAdapter.Dingdan(name, other, price, number, imgUrl, id, goodsSkuId);
                shopData.add(dingdan);
            }
            ShoppingCarAdapter.ShoppingDingdan shopDingdan = new ShoppingCarAdapter.ShoppingDingdan("示例商城", shopData);
            allShopData.add(shopDingdan);
            llNotEmpty.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.VISIBLE);
            rlEmpty.setVisibility(View.GONE);
        } else {
            llNotEmpty.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
            rlEmpty.setVisibility(View.VISIBLE);
        }


        // A new adapter is made on each rebuild. Registering this fragment as both listeners
        // routes line check and quantity changes to checkBoxChanged and numChanged.
        shoppingCarAdapter = new ShoppingCarAdapter(getActivity(), allShopData);
        shoppingCarAdapter.setCheckListener(this);
        shoppingCarAdapter.setNumListener(this);
        shoppingCarAdapter.setOnItemclickListener(new ShoppingCarAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int poi, Object data) {
                ShoppingcarOneShopAdapter.Dingdan dindan = (ShoppingcarOneShopAdapter.Dingdan) data;
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                MenubarGoodsRsp price = new MenubarGoodsRsp();
                price.setId(dindan.getId());
                if (dindan.getGoodsSkuId() != null) {
                    if (dindan.getGoodsSkuId().length() > 6) {
                        price.setId(Integer.parseInt(dindan.getGoodsSkuId().substring(0, 6)));
                    } else {
                        price.setId(Integer.parseInt(dindan.getGoodsSkuId()));
                    }
                }
                price.setImage(dindan.getImgUrl());
                List<MenubarGoodsRsp> productList = new ArrayList<>();
                productList.add(price);
                Bundle mbundle = new Bundle();
                mbundle.putSerializable("product", (Serializable) productList);
                mbundle.putInt("position", poi);
                intent.putExtras(mbundle);
                mContext.startActivity(intent);
            }
        });
        recyclerView.setAdapter(shoppingCarAdapter);
        // Totals and the select-all state are first computed from local data; getShopCart then
        // replaces both static lists with the server's cart and notifies this adapter.
        checkAllNum();
        countPrice();
        checkAllChecked();
        getShopCart();
    }

    /**
     * Removes checked items from the local lists at once and collects their SKU ids, each followed
     * by a comma, for one server delete. Example: checked SKUs A1 and B2 build "A1,B2,", which is
     * trimmed to "A1,B2".
     */
    private void dealDelete() {
        StringBuffer stringBuffer = new StringBuffer();
        for (Iterator iterator = allShopData.iterator(); iterator.hasNext(); ) {
            ShoppingCarAdapter.ShoppingDingdan shopDingdan = (ShoppingCarAdapter.ShoppingDingdan) iterator.next();
            //商家删除，所以里面所有的都要删除
            if (shopDingdan.isChecked()) {
                for (int j = 0; j < allrealShopData.size(); j++) {
                    GoodsAndNumBean goodsAndNumBean = allrealShopData.get(j);
                    String goodsSkuId = goodsAndNumBean.getGoodsSkuId();
                    stringBuffer.append(goodsSkuId + ",");
                }
                iterator.remove();
                allrealShopData.clear();
            } else {
                for (Iterator<ShoppingcarOneShopAdapter.Dingdan> it = shopDingdan.getDingdanList().iterator(); it.hasNext(); ) {
                    ShoppingcarOneShopAdapter.Dingdan dingdan = it.next();
                    if (dingdan.isChecked()) {
                        it.remove();
                        stringBuffer.append(dingdan.getGoodsSkuId() + ",");
                        // Raw beans are matched to the removed line by SKU id, so only the bean
                        // for that SKU is removed.
                        for (Iterator<GoodsAndNumBean> realIt = allrealShopData.iterator(); realIt.hasNext(); ) {
                            GoodsAndNumBean goodsAndNumBean = realIt.next();
                            if (dingdan.getGoodsSkuId() != null && dingdan.getGoodsSkuId().equals(goodsAndNumBean.getGoodsSkuId())) {
                                realIt.remove();
                            }
                        }
                    }
                }
            }
        }
        if (stringBuffer.length() > 0) {
            String s = stringBuffer.toString();
            // 去掉末尾多余的逗号
            String substring = s.substring(0, s.length() - 1);
            clearGoosCar(substring);
        }
        // noNum is the quantity summed over the lines left after the removal; zero switches the
        // screen to the empty view.
        checkAllNumWithoutDelete();
        shoppingCarAdapter.notifyDataSetChanged();
        // Records the number of distinct cart lines left, not their summed quantity.
        ProductItemInfoView.numInCart = allrealShopData.size();
        if (noNum == 0) {
            llNotEmpty.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
            rlEmpty.setVisibility(View.VISIBLE);
        } else {
            isBuy = !isBuy;

            if (isBuy) {
                tvEdit.setText(getString(com.login.R.string.sFinish));
                llBuy.setVisibility(View.GONE);
                llEdit.setVisibility(View.VISIBLE);

            } else {
                tvEdit.setText(getString(com.login.R.string.btnEditTrip));
                llBuy.setVisibility(View.VISIBLE);
                llEdit.setVisibility(View.GONE);
            }

        }
    }

    private RecyclerView recyclerView;
    private CheckBox checkBox;
    private TextView tvHowMuch;
    private TextView tvEdit;
    private TextView tvDelete;
    private Button buttonBuy;

    private LinearLayout llBuy;
    private LinearLayout llEdit;
    private RelativeLayout rlEmpty;
    private LinearLayout llNotEmpty;
    private LinearLayout ll_bottom;
    private ShoppingCarAdapter shoppingCarAdapter;

    /**
     * True while the buy bar is shown; the edit button and dealDelete flip it.
     */
    private boolean isBuy = true;
    /**
     * True except in the short window where checkAllChecked changes the select-all box by code.
     */
    private boolean isClick = true;

    /**
     * Summed quantity of the checked lines, recomputed by checkAllNum; the buy button needs it to
     * be above zero.
     */
    private int dingdanNum = 0;
    /**
     * Summed quantity of all lines, checked or not, recomputed by checkAllNumWithoutDelete.
     */
    private int noNum = 0;

    /**
     * Copy of allrealShopData from the last rebuild; initdata compares against it to skip needless
     * work.
     */
    private List<GoodsAndNumBean> localShopData = new LinkedList<>();

    /**
     * A quantity change alters the total and the checked quantity but cannot change which lines
     * are checked, so select-all is not re-evaluated.
     */
    @Override
    public void numChanged() {
        countPrice();
        checkAllNum();
    }

    @Override
    public void checkBoxChanged() {
        countPrice();
        checkAllChecked();
        checkAllNum();
    }


    /**
     * Static, so both lists outlive any one fragment instance and its view. allShopData is the
     * list handed to ShoppingCarAdapter; allrealShopData holds the beans it is built from. Both
     * are public, so other classes can change them.
     */
    public static List<ShoppingCarAdapter.ShoppingDingdan> allShopData = new LinkedList<>();
    public static List<GoodsAndNumBean> allrealShopData = new LinkedList<>();

    // 计算总价钱
    private void countPrice() {
        // Sums quantity times price over the checked lines. Example: 2 × 9.5 plus 1 × 3.0 gives
        // 22.0, shown as "22.0" through float string conversion.
        float price = 0;
        for (ShoppingCarAdapter.ShoppingDingdan allShopData1 : allShopData) {
            for (int j = 0; j < allShopData1.getDingdanList().size(); j++) {
                ShoppingcarOneShopAdapter.Dingdan dingdan = allShopData1.getDingdanList().get(j);
                if (dingdan.isChecked())
                    price += dingdan.getNumber() * dingdan.getPrice();
            }
        }
        tvHowMuch.setText(price + "");
    }

    // 判断是否全选
    private void checkAllChecked() {
        // Counts the checked groups. The box is checked only when every group is checked and at
        // least one group exists, so an empty cart unchecks it.
        int a = 0;
        for (ShoppingCarAdapter.ShoppingDingdan allShopData1 : allShopData) {
            if (allShopData1.isChecked())
                a++;
        }

        if (a == allShopData.size() && a != 0) {
            // setChecked is called only when the state really changes: CompoundButton notifies the
            // listener only on a change, and if it did not fire, isClick would stay false and
            // swallow the user's next tap.
            if (!checkBox.isChecked()) {
                isClick = false;
                checkBox.setChecked(true);
            }
        } else {
            if (checkBox.isChecked()) {
                isClick = false;
                checkBox.setChecked(false);
            }
        }
    }

    // 获取总的购买数量
    private void checkAllNum() {
        // Example: checked lines with quantities 2 and 3 give 5, shown in the buy button as its
        // label followed by "(5)".
        dingdanNum = 0;
        for (ShoppingCarAdapter.ShoppingDingdan allShopData1 : allShopData) {
            for (int j = 0; j < allShopData1.getDingdanList().size(); j++) {
                ShoppingcarOneShopAdapter.Dingdan dingdan = allShopData1.getDingdanList().get(j);
                if (dingdan.isChecked())
                    dingdanNum += dingdan.getNumber();
            }
        }
        buttonBuy.setText(getString(com.login.R.string.sPurchaseCheckout) + "(" + dingdanNum + ")");
    }

    private void checkAllNumWithoutDelete() {
        // Counts every line whether or not it is checked; dealDelete and getShopCart use the
        // result to decide between the cart and empty views.
        noNum = 0;
        for (ShoppingCarAdapter.ShoppingDingdan allShopData1 : allShopData) {
            for (int j = 0; j < allShopData1.getDingdanList().size(); j++) {
                ShoppingcarOneShopAdapter.Dingdan dingdan = allShopData1.getDingdanList().get(j);
                noNum += dingdan.getNumber();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds whenever the fragment resumes, so lines added to the static lists while it was
        // paused appear.
        initdata();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments that are shown and hidden through transactions get no onResume, so becoming
        // visible also rebuilds the cart.
        if (!hidden) {
            initdata();
        }
    }


    //请求购物车，展示购物车的内容
    private void getShopCart() {
        // Requests page 0 with 20 items using the stored auth token. Only a 200 response with
        // result code 1 and a non-null list changes anything; other codes and network failures
        // leave both lists as they are.
        RetrofitManager.getInstance().getAccountService().getShopCart(Constant.xAuthToken, 0, 20).enqueue(new Callback<BaseResultEntity<List<ShopCartBean>>>() {
            @Override
            public void onResponse(Call<BaseResultEntity<List<ShopCartBean>>> call, Response<BaseResultEntity<List<ShopCartBean>>> response) {
                if (200 == response.code()) {
                    BaseResultEntity<List<ShopCartBean>> body = response.body();
                    int code1 = body.getCode();
                    if (code1 != 1)
                        return;
                    List<ShopCartBean> obj = body.getObj();
                    if (obj != null) {
                        // Both static lists are rebuilt from scratch, one raw bean and one display
                        // line per server item, in the same order.
                        allrealShopData.clear();
                        allShopData.clear();
                        List<ShoppingcarOneShopAdapter.Dingdan> shopData = new LinkedList<ShoppingcarOneShopAdapter.Dingdan>();
                        for (int i = 0; i < obj.size(); i++) {
                            ShopCartBean shopCatBean = obj.get(i);
                            GoodsAndNumBean bean = new GoodsAndNumBean();
                            bean.setImgUrl(shopCatBean.getImage());
                            bean.setName(shopCatBean.getName());
                            bean.setNum(shopCatBean.getNumber());
                            bean.setPrice(shopCatBean.getPrice());
                            bean.setId(shopCatBean.getId());
                            bean.setGoodsSkuId(shopCatBean.getGoodsSkuId());
                            bean.setAttr(shopCatBean.getAttr());
                            allrealShopData.add(bean);


                            String name = bean.getName();
                            String other = bean.getType();
                            float price = bean.getPrice();
                            int number = bean.getNum();
                            String imgUrl = bean.getImgUrl();
                            int id = bean.getId();
                            String goodsSkuId = bean.getGoodsSkuId();
                            ShoppingcarOneShopAdapter.Dingdan dingdan = new ShoppingcarOneShopAdapter.Dingdan(name, other, price, number, imgUrl, id, goodsSkuId);
                            shopData.add(dingdan);
                        }
                        ShoppingCarAdapter.ShoppingDingdan shopDingdan = new ShoppingCarAdapter.ShoppingDingdan("示例商城", shopData);
                        // The group is added only when there are items, so an empty result leaves
                        // allShopData empty and checkAllChecked sees zero groups.
                        if (obj.size() > 0) {
                            allShopData.add(shopDingdan);
                        }
                        // shoppingCarAdapter is assigned in initdata before initdata calls this
                        // method, so it exists when the first response arrives.
                        shoppingCarAdapter.notifyDataSetChanged();
                        checkAllNumWithoutDelete();
                        // 保存购物车中的商品数量
                        ProductItemInfoView.numInCart = allrealShopData.size();

                        // An empty result clears both lists and switches to the empty view.
                        if (obj.size() > 0) {
                            llNotEmpty.setVisibility(View.VISIBLE);
                            ll_bottom.setVisibility(View.VISIBLE);
                            rlEmpty.setVisibility(View.GONE);
                        } else {
                            llNotEmpty.setVisibility(View.GONE);
                            ll_bottom.setVisibility(View.GONE);
                            rlEmpty.setVisibility(View.VISIBLE);
                        }

                    }

                }
            }

            @Override
            public void onFailure(Call<BaseResultEntity<List<ShopCartBean>>> call, Throwable t) {
                String message = t.getMessage();
            }
        });
    }


    //        删除商品
    private void clearGoosCar(String goodsSkuId) {
        // Sends the comma-joined SKU ids in a single request. The local lists were already trimmed
        // by dealDelete, so success needs no further work, while any other outcome shows a toast
        // and reloads the server cart to restore the local lists.
        RetrofitManager.getInstance().getAccountService().delectShopCart(Constant.xAuthToken, String.valueOf(goodsSkuId)).enqueue(new Callback<BaseResultEntity<CommentBean>>() {
            @Override
            public void onResponse(Call<BaseResultEntity<CommentBean>> call, Response<BaseResultEntity<CommentBean>> response) {
                if (200 == response.code()) {
                    BaseResultEntity<CommentBean> body = response.body();
                    int code1 = body.getCode();
                    if (code1 == 1)
                        return;
                }
                Toast.makeText(mContext, com.login.R.string.sDeleteFail, Toast.LENGTH_SHORT).show();
                getShopCart();
            }

            @Override
            public void onFailure(Call<BaseResultEntity<CommentBean>> call, Throwable t) {
                String message = t.getMessage();
                Toast.makeText(mContext, com.login.R.string.sDeleteFail, Toast.LENGTH_SHORT).show();
                getShopCart();
            }
        });
    }


    //         修改商品数量
    private void updateGoosCar(String goodsSkuId) {
        RetrofitManager.getInstance().getAccountService().updateShopCart(Constant.xAuthToken, String.valueOf(goodsSkuId), 0, 0).enqueue(new Callback<BaseResultEntity<CommentBean>>() {
            @Override
            public void onResponse(Call<BaseResultEntity<CommentBean>> call, Response<BaseResultEntity<CommentBean>> response) {
                if (200 == response.code()) {
                    BaseResultEntity<CommentBean> body = response.body();
                    int code1 = body.getCode();
                    if (code1 != 1)
                        return;
                }
            }

            @Override
            public void onFailure(Call<BaseResultEntity<CommentBean>> call, Throwable t) {
                String message = t.getMessage();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the guarded register in onCreateView, so each created view registers once and
        // receives the sticky menubar list again.
        EventBus.getDefault().unregister(this);
    }
}
