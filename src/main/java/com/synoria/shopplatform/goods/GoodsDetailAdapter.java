/*
 * Builds a product detail page as a fixed list of four rows: a goods header with image banner,
 * price, coupons and chosen attributes; an appraisal row; an HTML detail row; and a two-column
 * grid of recommended goods. Callers push data through the setters at the bottom. Each setter
 * stores its data in a shared field and refreshes the row that reads it. Each holder's fillView
 * reads those fields on bind, returning early or showing placeholders when data is absent. A
 * successful add-to-cart from the header records the chosen SKU, merges the item into the cart
 * fragment's static list and updates the badge view passed to setCartGoodsNumTv.
 */
package com.synoria.shopplatform.goods;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.FlowLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.logics.TourWebViewClient;
import com.synoria.shopplatform.bean.GoodsAndNumBean;
import com.synoria.shopplatform.bean.GoodsAttrbean;
import com.synoria.shopplatform.bean.GoodsRsp;
import com.synoria.shopplatform.bean.GoodsSkuAlbum;
import com.synoria.shopplatform.bean.GoodsSkuRsp;
import com.synoria.shopplatform.bean.MenubarGoodsRsp;
import com.synoria.shopplatform.httptool.OdooHtppImp;
import com.synoria.shopplatform.ui.adapter.RecommendAdapter;
import com.synoria.shopplatform.ui.fragment.GoodsInfoFragment;
import com.synoria.shopplatform.ui.fragment.ShopCarFragment;
import com.synoria.shopplatform.ui.views.CouponDialog;
import com.synoria.shopplatform.ui.views.CustomAddCartDialog;
import com.synoria.shopplatform.widget.StaggeredDividerItemDecoration;
import com.synoria.utils.ToastUtils;
import com.synoria.worldlist.R;
import com.albetor.sdk.instrumentation.InstrumentedWebView;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoodsDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private final int goods_type = 0;
    private final int appraise_type = 1;
    private final int detail_type = 2;
    private final int recommend_type = 3;
    /**
     * Row order is the order of this list, and each position holds its own index (0 to 3), so a
     * row's position and its view type are the same number; the setters rely on this when they
     * refresh rows 0, 2 and 3.
     */
    List<Integer> types = new ArrayList<>();
    private LayoutInflater mInflater;
    private GoodsRsp mGoodsRsp;
    private GoodsSkuRsp mCurrSelectGoodsSkuRsp;
    private TextView cartGoodsNumTv;
    private String mDetailInfoHtmlStr;
    private List<MenubarGoodsRsp> mRcommentList;

    public GoodsDetailAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        types.add(goods_type);
        types.add(appraise_type);
        types.add(detail_type);
        types.add(recommend_type);
    }

    //视图复用
    @Override
    public int getItemViewType(int position) {
        // The position indexes into types, so any position outside 0 to 3 throws instead of
        // falling back to a default type.
        return types.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // viewType is passed where a position is expected; this gives the right type only because
        // types maps each index to itself, so reordering types would break it.
        switch (getItemViewType(viewType)) {
            case goods_type:
                View goodsView = mInflater.inflate(R.layout.goods_layout, parent, false);
                GoodsHolder goodsHolder = new GoodsHolder(goodsView);
                viewHolder = goodsHolder;
                break;
            case appraise_type:
                View appraiseView = mInflater.inflate(R.layout.appraise_layout, parent, false);
                AppraiseHolder appraiseHolder = new AppraiseHolder(appraiseView);
                viewHolder = appraiseHolder;
                break;
            case detail_type:
                View detailView = mInflater.inflate(R.layout.goods_detail_layout, parent, false);
                DetailHolder detailHolder = new DetailHolder(detailView);
                viewHolder = detailHolder;
                break;
            case recommend_type:
                View recommendView = mInflater.inflate(R.layout.recommend_layout, parent, false);
                RecommendHolder recommendHolder = new RecommendHolder(recommendView);
                viewHolder = recommendHolder;
                break;
        }
        // Stays null only for a view type outside the four constants, which the fixed types list
        // never produces.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case goods_type:
                GoodsHolder goodsHolder = (GoodsHolder) holder;
                goodsHolder.fillView();
                break;
            case appraise_type:
                AppraiseHolder appraiseHolder = (AppraiseHolder) holder;
                appraiseHolder.fillView();
                break;
            case detail_type:
                DetailHolder detailHolder = (DetailHolder) holder;
                detailHolder.fillView();
                break;
            case recommend_type:
                RecommendHolder recommendHolder = (RecommendHolder) holder;
                recommendHolder.fillView();
                break;
        }
    }

    @Override
    public int getItemCount() {
        // types is assigned at construction and never cleared, so this always returns 4, even
        // before any data arrives.
        return types == null ? 0 : types.size();
    }

    //布局器
    class GoodsHolder extends RecyclerView.ViewHolder {

        private TextView original_price_tv;
        private TextView selected_goods_attr_desc_tv;
        private TextView goods_desc_tv;
        private TextView price_tv;
        private Banner mBanner;
        private View coupon_layout;
        private FlowLayout flow_layout;
        /**
         * Wraps the selected-attributes label; tapping it opens the add-to-cart dialog.
         */
        private View selected_layout;

        @SuppressLint("RestrictedApi")
        public GoodsHolder(@NonNull View itemView) {
            super(itemView);
            mBanner = itemView.findViewById(R.id.banner_view);
            price_tv = (TextView) itemView.findViewById(R.id.price_tv);
            original_price_tv = (TextView) itemView.findViewById(R.id.original_price_tv);
            goods_desc_tv = (TextView) itemView.findViewById(R.id.goods_desc_tv);
            selected_layout = itemView.findViewById(R.id.selected_layout);
            selected_goods_attr_desc_tv = (TextView) itemView.findViewById(R.id.selected_goods_attr_desc_tv);
            coupon_layout = itemView.findViewById(R.id.coupon_layout);
            flow_layout = (FlowLayout) itemView.findViewById(R.id.flow_layout);
            // Single-line mode keeps the coupon chips on one row.
            flow_layout.setSingleLine(true);
        }

        public void fillView() {
            // Nothing is drawn until setGoodsRsp supplies data, so the header stays in its
            // inflated state until then.
            if (mGoodsRsp == null) return;
            initBanner();
            List<GoodsSkuRsp> goodsSkuList = mGoodsRsp.getGoodsSkuList();
            // Only the first SKU sets the header price. The large price shows its market price,
            // and the struck-through "原价" line shows its plain price.
            if (goodsSkuList != null && goodsSkuList.size() > 0) {
                GoodsSkuRsp goodsSkuRsp = goodsSkuList.get(0);
                double displayPrice = goodsSkuRsp.getMarketPrice();
                // Example: a market price of 12.5 formats to "¥12.50", with at least one integer
                // digit and exactly two decimals.
                String moneyString = "¥" + new DecimalFormat("######0.00").format(displayPrice);
                SpannableStringBuilder style = new SpannableStringBuilder(moneyString);
                // For "¥12.50", the sign at [0,1) and the cents "50" at [4,6) get 15sp, and "12."
                // at [1,4) gets 25sp; the last two characters are always the cents because of the
                // 0.00 pattern.
                style.setSpan(new AbsoluteSizeSpan(15, true), 0, moneyString.indexOf("¥") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                style.setSpan(new AbsoluteSizeSpan(25, true), moneyString.indexOf("¥") + 1, moneyString.length() - 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                style.setSpan(new AbsoluteSizeSpan(15, true), moneyString.length() - 2, moneyString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                price_tv.setText(style);
                // The strike-through flag is ORed into the paint's existing flags, so repeated
                // binds leave it set and keep the other paint flags.
                original_price_tv.getPaint().setFlags(original_price_tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                original_price_tv.setText("原价: " + "￥" + goodsSkuRsp.getPrice());
            } else {
                price_tv.setText("--");
                original_price_tv.setText("--");
            }
            List<GoodsRsp.CouponBean> couponList = mGoodsRsp.getCouponNewList();
            if (couponList != null && couponList.size() > 0) {
                coupon_layout.setVisibility(View.VISIBLE);
                int couponNum = couponList.size();
                // Caps the chips at three; the coupon dialog opened from this layout still gets
                // the full list.
                couponNum = couponNum >= 3 ? 3 : couponNum;
                // Clears chips from an earlier bind so that rebinding does not add duplicates.
                flow_layout.removeAllViews();
                for (int i = 0; i < couponNum; i++) {
                    // Each chip is inflated without a parent, so its layout params come from the
                    // FlowLayout when it is added.
                    TextView textView = (TextView) mInflater.inflate(R.layout.red_bg_text, null);
                    textView.setText(couponList.get(i).getName());
                    flow_layout.addView(textView);
                }
            } else {
                coupon_layout.setVisibility(View.GONE);
                flow_layout.removeAllViews();
            }
            goods_desc_tv.setText(mGoodsRsp.getName());




            if (mGoodsRsp.getAttrList() != null && mGoodsRsp.getAttrList().size() != 0) {
                StringBuffer attrStringBuffer = new StringBuffer();
                /**
                 * List<Map<String, Set<GoodsAttrbean>>>
                 * */
                List<Map<String, Set<GoodsAttrbean>>> attrList = mGoodsRsp.getAttrList();
                // With a selected SKU, the label names the chosen value of each attribute group.
                // Otherwise it names the first value of each group, and set iteration order
                // decides which value counts as first.
                if (mCurrSelectGoodsSkuRsp != null) {
                    List<Integer> goodsAttrId = mCurrSelectGoodsSkuRsp.getGoodsAttrId();
                    // Assumes the i-th id of the SKU belongs to the i-th group in attrList, so
                    // attrList needs at least as many entries as the SKU has ids; if no value
                    // matches, that group adds nothing to the label.
                    for (int i = 0; i < goodsAttrId.size(); i++) {
                        Map<String, Set<GoodsAttrbean>> map = attrList.get(i);
                        Set<Map.Entry<String, Set<GoodsAttrbean>>> entries = map.entrySet();
                        for (Iterator<Map.Entry<String, Set<GoodsAttrbean>>> iterator = entries.iterator(); iterator.hasNext(); ) {
                            Map.Entry<String, Set<GoodsAttrbean>> entry = iterator.next();
                            Set<GoodsAttrbean> value = entry.getValue();
                            for (GoodsAttrbean attrbean : value) {
                                if (attrbean.getId() == goodsAttrId.get(i)) {
                                    attrStringBuffer.append(attrbean.getName() + ",");
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < attrList.size(); i++) {
                        Map<String, Set<GoodsAttrbean>> stringSetMap = attrList.get(i);
                        Set<Map.Entry<String, Set<GoodsAttrbean>>> entries = stringSetMap.entrySet();
                        for (Iterator<Map.Entry<String, Set<GoodsAttrbean>>> iterator = entries.iterator(); iterator.hasNext(); ) {
                            Map.Entry<String, Set<GoodsAttrbean>> entry = iterator.next();
                            Set<GoodsAttrbean> value = entry.getValue();
                            // Assumes every group's set is non-empty, since next() on an empty
                            // set's iterator throws.
                            attrStringBuffer.append(value.iterator().next().getName() + ",");
                        }
                    }
                }
                // Example: with groups whose picked values are "Red" and "XL", the label becomes
                // "Red,XL,1件", always ending with a quantity of one.
                attrStringBuffer.append("1件");
                selected_goods_attr_desc_tv.setText(attrStringBuffer.toString());
            } else {
                /**
                 * 如果没有商品属性就显示描述；
                 * */
                selected_goods_attr_desc_tv.setText(mGoodsRsp.getDescribe());
            }

            // Both click listeners are replaced on every bind, and they read mGoodsRsp when
            // tapped, so they always see the latest data.
            coupon_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mGoodsRsp.getCouponNewList() != null && mGoodsRsp.getCouponNewList().size() > 0) {
                        CouponDialog couponDialog = new CouponDialog(mContext, mGoodsRsp.getCouponNewList());
                        couponDialog.show();
                    }
                }
            });
            selected_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomAddCartDialog customAddCartDialog = new CustomAddCartDialog(mContext, com.login.R.style.customDialog, mGoodsRsp);
                    // An existing selection is copied into an Integer array in attribute-group
                    // order so that the dialog opens with the same values preselected.
                    if (mCurrSelectGoodsSkuRsp != null&&mCurrSelectGoodsSkuRsp.getGoodsAttrId().size()>0) {
                        Integer[] str=new Integer[mCurrSelectGoodsSkuRsp.getGoodsAttrId().size()];
                        List<Integer> goodsAttrId = mCurrSelectGoodsSkuRsp.getGoodsAttrId();
                        for (int i=0;i<mCurrSelectGoodsSkuRsp.getGoodsAttrId().size();i++){
                            str[i] = mCurrSelectGoodsSkuRsp.getGoodsAttrId().get(i);
                        }
                        customAddCartDialog.setCurrSelectAttr(str);
                    }
                    customAddCartDialog.show();
                    // The callback is set after show(); this works only while the dialog calls it
                    // on confirm and not during show itself.
                    customAddCartDialog.setCustomAddCartDialogCB(new CustomAddCartDialog.CustomAddCartDialogCBInterface() {
                        @Override
                        public void confirm(GoodsAndNumBean goodsAndNumBean,String itemId) {
                            if (goodsAndNumBean != null && goodsAndNumBean.getGoodsSkuRsp() != null) {
                                // The selection is stored only once adding to the cart succeeds.
                                OdooHtppImp.addToShopCart(goodsAndNumBean.getGoodsSkuRsp()
                                        .getId(), goodsAndNumBean.getNum(), new OdooHtppImp.OdooCallback() {
                                    @Override
                                    public void onSuccess(Object result, boolean isSuccess) {
                                        if (isSuccess) {
                                            // No notify follows here, so the attribute label picks
                                            // up the new SKU on its next bind.
                                            mCurrSelectGoodsSkuRsp = goodsAndNumBean.getGoodsSkuRsp();
                                            boolean sameId = false;
                                            // Entries are merged by id: a matching entry gains the
                                            // added quantity and is counted once, and any other id
                                            // is appended as a new entry.
                                            for (GoodsAndNumBean bean : ShopCarFragment.allrealShopData) {
                                                if (bean.getId() == goodsAndNumBean.getId()) {
                                                    sameId = true;
                                                    bean.setNum(bean.getNum() + goodsAndNumBean.getNum());
                                                }
                                            }
                                            if (!sameId) {
                                                ShopCarFragment.allrealShopData.add(goodsAndNumBean);
                                            }
                                            // cartGoodsNumTv must have been set through
                                            // setCartGoodsNumTv before any add succeeds. The badge
                                            // shows the number of distinct entries, not total
                                            // units; for example, adding 2 more of an item already
                                            // in the list leaves the count unchanged.
                                            cartGoodsNumTv.setVisibility(View.VISIBLE);
                                            cartGoodsNumTv.setText(ShopCarFragment.allrealShopData.size()+"");
                                        } else {
                                            ToastUtils.showToast(mContext, com.login.R.string.sFailed);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception e, String error) {
                                        ToastUtils.showToast(mContext, com.login.R.string.sFailed);
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }

        /**
         * Banner images come only from the first SKU's album, the same SKU that sets the header
         * price; with no SKUs the banner keeps whatever it showed before.
         */
        private void initBanner() {
            List<String> images = new ArrayList();
            List<GoodsSkuRsp> goodsSkuList = mGoodsRsp.getGoodsSkuList();
            if (goodsSkuList == null || goodsSkuList.size() <= 0) {
                return;
            }
            List<GoodsSkuAlbum> goodsSkuAlbum = goodsSkuList.get(0).getGoodsSkuAlbum();
            for (int i = 0; i < goodsSkuAlbum.size(); i++) {
                String url = goodsSkuAlbum.get(i).getUrl();
                images.add(goodsSkuAlbum.get(i).getUrl());
            }
            mBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR); //设置指示器式样
            mBanner.setImageLoader(new GoodsInfoFragment.GlideImageLoader());         //设置图片加载器
            mBanner.setImages(images);
            mBanner.setBannerAnimation(Transformer.Default);      //设置动画
            // Auto-play runs only when there is more than one image, since a single image has
            // nothing to rotate to.
            if (goodsSkuAlbum.size() > 1) {
                mBanner.isAutoPlay(true);
            } else {
                mBanner.isAutoPlay(false);
            }
            mBanner.setIndicatorGravity(BannerConfig.CENTER);     //设置指示位置
            // start() comes after all the settings so that the banner builds its pages with the
            // image list and style set above.
            mBanner.start();
        }
    }

    @InstrumentedWebView
    class DetailHolder extends RecyclerView.ViewHolder {
        private WebView detail_webview;

        public DetailHolder(@NonNull View itemView) {
            super(itemView);
            detail_webview = itemView.findViewById(R.id.detail_webview);
            // JavaScript is on so that scripts in the detail HTML run.
            WebSettings settings = detail_webview.getSettings();
            settings.setJavaScriptEnabled(true);
            //使网页响应你的点击事件
            WebView v = detail_webview;
            // The cast requires this adapter to be built with an Activity context; any other
            // Context throws here when the first detail row is created.
            WebViewClient client = new TourWebViewClient((Activity) mContext);
            if (!(v instanceof WebView)) {
                v.setWebViewClient(client);
            } else {
                // Routes the client through WebviewInstrumentation, which is the branch taken
                // because v is declared as a WebView.
                WebviewInstrumentation.setWebViewClient(v, client);
            }
            // Color 0 is fully transparent, so the row's background shows behind the page.
            detail_webview.setBackgroundColor(0);
            //设置自适应屏幕，两者合用
            LinearLayout.LayoutParams paramsLinear = (LinearLayout.LayoutParams) detail_webview.getLayoutParams();
            paramsLinear.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            paramsLinear.width = ViewGroup.LayoutParams.MATCH_PARENT;
            detail_webview.setLayoutParams(paramsLinear);
        }

        public void fillView() {
            // With no HTML yet the WebView keeps its current content; setProductInfo refreshes
            // this row once HTML arrives.
            if (TextUtils.isEmpty(mDetailInfoHtmlStr)) return;
            // Loads the HTML string straight into the WebView with an empty base URL and an empty
            // history URL.
            detail_webview.loadDataWithBaseURL("", mDetailInfoHtmlStr, "text/html", "UTF-8",
                    "");
        }
    }

    class AppraiseHolder extends RecyclerView.ViewHolder {

        public AppraiseHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void loadData(boolean is) {
        }

        public void fillView() {
        }
    }

    class RecommendHolder extends RecyclerView.ViewHolder {
        private RecyclerView recycle_view;
        private RecommendAdapter mRecommendAdapter;

        public RecommendHolder(@NonNull View itemView) {
            super(itemView);
            recycle_view = itemView.findViewById(R.id.recycle_view);
            // Two columns stacked vertically, so recommended items of different heights pack into
            // a staggered grid.
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            staggeredGridLayoutManager.setAutoMeasureEnabled(true);
            recycle_view.setLayoutManager(staggeredGridLayoutManager);
            //设置瀑布流的分割线
            recycle_view.addItemDecoration(new StaggeredDividerItemDecoration(mContext, 5));
        }

        public void fillView() {
            //填充推荐视图
            mRecommendAdapter = new RecommendAdapter(mContext, mRcommentList);
            mRecommendAdapter.setOnItemClickListener(new RecommendAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(MenubarGoodsRsp rsp, int position) {
                    Intent intent=new Intent(mContext, GoodsDetailActivity.class);
                    // The new detail screen receives the whole recommendation list as "product"
                    // plus the tapped index as "position", not just the tapped item.
                    List<MenubarGoodsRsp> datas = mRecommendAdapter.getDatas();
                    Bundle bundle=new Bundle();
                    // The cast requires the adapter's list to be a Serializable implementation, or
                    // it throws when tapped.
                    bundle.putSerializable("product", (Serializable) datas);
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
            recycle_view.setAdapter(mRecommendAdapter);
        }
    }

    public void setGoodsRsp(GoodsRsp goodsRsp) {
        mGoodsRsp = goodsRsp;
        // Only the header row reads mGoodsRsp, so only position 0 is refreshed.
        notifyItemChanged(0);
    }

    public void setCartGoodsNumTv(TextView cartGoodsNumTv) {
        // Stored for later use only; the badge is written only after a successful add to the cart.
        this.cartGoodsNumTv = cartGoodsNumTv;
    }

    public void setCurrSelectGoodsSkuRsp(GoodsSkuRsp currSelectGoodsSkuRsp) {
        mCurrSelectGoodsSkuRsp = currSelectGoodsSkuRsp;
        // Refreshes every row, although only the header reads the selected SKU.
        notifyDataSetChanged();
    }

    public void setProductInfo(String productInfo) {
        mDetailInfoHtmlStr = productInfo;
        // Position 2 is the HTML detail row in the fixed types order.
        notifyItemChanged(2);
    }

    public void setRecommentData(List<MenubarGoodsRsp> recommentBean) {
        mRcommentList = recommentBean;
        // Position 3 is the recommendation row, whose fillView builds a fresh adapter from this
        // list.
        notifyItemChanged(3);
    }
}
