/*
 * Builds one product-detail page as a LinearLayout: it inflates the detail layout, fills an image
 * carousel from the first SKU's album URLs, and sets up a tab strip over a pager of recommendation
 * fragments, one per menubar entry. The full constructor runs these steps in a fixed order,
 * because the carousel and pager steps use the views that initView looks up. Text fields and
 * reviews are filled later, when getDetailInfo is called on the same goods item. The view must be
 * created with a ProductDetailActivity context, since the pager adapter takes that activity's
 * fragment manager.
 */
package com.synoria.shopplatform.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.synoria.shopplatform.bean.GoodsRsp;
import com.synoria.shopplatform.bean.GoodsSkuAlbum;
import com.synoria.shopplatform.bean.HomeMenubarRsp;
import com.synoria.shopplatform.ui.activity.ProductDetailActivity;
import com.synoria.shopplatform.ui.adapter.DetailViewCallBack;
import com.synoria.shopplatform.ui.fragment.Recommendfragment;
import com.synoria.shopplatform.widget.ReviewsLayout;
import com.synoria.worldlist.R;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProductItemView extends LinearLayout implements View.OnClickListener{

    private static final int TTS_COMPLETE = 22;

    private Banner mBanner;
    private TextView productInfoTv;
    private TextView couponInfoTv;
    private TextView checkCouponTv;
    private TextView couponTv1;
    private TextView couponTv2;
    private TextView couponTv;
    private ReviewsLayout reviewsLy;
    private TextView productParaTv;
    private TextView shipAddrTv;
    private TabLayout productRecommendTab;
    private ViewPager productRecommendVp;

    private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    private boolean lazyDataIsDo = false;

    public final int TRAFFIC_LIKE = -3;
    public final int TRAFFINC_UNLIKE = -2;
    public final int TRIP_LIKE = -4;
    private final int COMPLETE = 2;
    private final int CANCLE = 3;
    private final int FILL_TOP_VIEW = 4;
    private final int SHOW_TOAST = 5;
    private final int PAGE_CODE = 6;
    private final int LOAD_INFO = 9;
    private final int LOAD_PRODUCT = 13;
    private final int ONLINE_RECOMMENDATION = 14;
    private final int LOAD_UPDATE = 16;
    private final int CHECK_IN = 18;
    private final int IS_EXIST_FAVORITE = 17;
    private final int START_PLAY = 20;
    private final int STOP_PLAY = 21;
    private final int START_ANIM = 23;

    /**
     * Runs on the Looper of the thread that creates the view. Message codes COMPLETE and CANCLE
     * each show a short toast through mContext, and every other code is ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMPLETE:
                    Toast.makeText(mContext, "成功", Toast.LENGTH_SHORT).show();
                    break;
                case CANCLE:
                    Toast.makeText(mContext, "取消", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private LayoutInflater mInflater;
    GoodsRsp mGoodsItem;
    private Context mContext;
    private Recommendfragment[] mFragments;
    PagerAdapter mAdapter;
    private DetailViewCallBack detailCallBack;
    private DetailItemClickListener clickListener;
    private boolean isShowLeftBtn;
    private boolean isShowRightBtn;
    private ProductItemView productItemView;
    /**
     * Builds an empty layout with no inflated views and no goods item, so methods that read those
     * fields need the full constructor instead.
     */
    public ProductItemView(Context context) {
        super(context);
    }

    /**
     * All fields are stored before initView runs, and initView runs before initBanner and
     * initRecommend, which use mBanner, the tab strip and the pager that it finds.
     */
    public ProductItemView(Context context, GoodsRsp goodsItem,DetailViewCallBack detailCallBack,DetailItemClickListener clickListener, boolean isShowLeftBtn , boolean isShowRightBtn, int key) {
        super(context);
        this.clickListener = clickListener;
        this.isShowLeftBtn = isShowLeftBtn;
        this.isShowRightBtn = isShowRightBtn;
        this.mGoodsItem = goodsItem;
        this.detailCallBack = detailCallBack;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        productItemView = this;
        initView();
        initBanner();
        initRecommend();
    }

    public void initView() {
        // The layout is inflated without a parent, so the root's XML layout_* attributes are not
        // applied, and addView attaches it with this LinearLayout's default params.
        View convertView = mInflater.inflate(R.layout.item_product_view, null);
        addView(convertView);
        mBanner = (Banner)convertView.findViewById(R.id.banner_view);
        productInfoTv = (TextView)convertView.findViewById(R.id.product_info_tv);
        couponInfoTv = (TextView)convertView.findViewById(R.id.coupon_info_tv);
        checkCouponTv = (TextView)convertView.findViewById(R.id.check_coupon_tv);
        couponTv = (TextView)convertView.findViewById(R.id.coupon_tv);
        couponTv1 = (TextView)convertView.findViewById(R.id.coupon_tv1);
        couponTv2 = (TextView)convertView.findViewById(R.id.coupon_tv2);
        productParaTv = (TextView)convertView.findViewById(R.id.product_parameters_tv);
        shipAddrTv = (TextView)convertView.findViewById(R.id.shipping_addressing_tv);
        reviewsLy = (ReviewsLayout)convertView.findViewById(com.login.R.id.reviews_layout);
        productRecommendTab = (TabLayout)convertView.findViewById(R.id.product_recommend_tb);
        productRecommendVp = (ViewPager)convertView.findViewById(R.id.product_recommend_vp);
    }

    private void initRecommend(){
        // If the menubar is null or empty, no adapter is set, mFragments stays null and the tab
        // strip stays empty.
        final List<HomeMenubarRsp> menubar = mGoodsItem.getMenubar();
        if (null != menubar && menubar.size() > 0){
            // One fragment is built per entry from that entry's id and 0; for example, three
            // entries give three fragments and three tabs.
            mFragments = new Recommendfragment[menubar.size()];
            for (int i = 0 ;i < menubar.size() ; i++){
                mFragments[i] = Recommendfragment.newInstance(menubar.get(i).getId(), 0);
            }
            // The cast throws ClassCastException unless the context is a ProductDetailActivity.
            mAdapter = new FragmentPagerAdapter(((ProductDetailActivity)mContext).fragmentManager){

                @Override
                public int getCount() {
                    // The count is read from the captured list on each call, so it matches
                    // mFragments only while that list keeps the size it had here.
                    return menubar.size();
                }

                @Override
                public Fragment getItem(int position) {
                    return mFragments[position];
                }
                @Nullable
                @Override
                public CharSequence getPageTitle(int position) {
                    // The tab strip takes its titles from these keywords.
                    return menubar.get(position).getKeyword();
                }
            };
            productRecommendVp.setAdapter(mAdapter);
            // Called after setAdapter so the tabs are created from the adapter's pages and titles.
            productRecommendTab.setupWithViewPager(productRecommendVp);
            productRecommendVp.setCurrentItem(0);
        }
    }

    private void initBanner() {
        List<String> imagesUrl = new ArrayList<>();
        // Only the first SKU's album is shown, and an empty SKU list throws
        // IndexOutOfBoundsException here.
        List<GoodsSkuAlbum> goodsSkuAlbums = mGoodsItem.getGoodsSkuList().get(0).getGoodsSkuAlbum();
        for (int i = 0; i < goodsSkuAlbums.size(); i++) {
            imagesUrl.add(goodsSkuAlbums.get(i).getUrl());
        }
        mBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        mBanner.setImageLoader(new GlideImageLoader());
        mBanner.setImages(imagesUrl);
        mBanner.setBannerAnimation(Transformer.Default);
        mBanner.isAutoPlay(false);
        mBanner.setIndicatorGravity(BannerConfig.CENTER);
        // Called after all settings so the banner is built with the circle indicator, centered
        // gravity and no autoplay.
        mBanner.start();
    }

    /**
     * The banner passes each URL string from imagesUrl as path, and Glide loads it into the page's
     * ImageView.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    }

    /**
     * Fills the name, description, a fixed shipping-address text and the appraisal data from
     * mGoodsItem, so it needs the full constructor and views from initView.
     */
    public void getDetailInfo(){
        productInfoTv.setText(mGoodsItem.getName());
        productParaTv.setText(mGoodsItem.getDescribe());
        shipAddrTv.setText("测试省样例市示范街12号样板楼3层");
        reviewsLy.setPoiInfoBeanData(mGoodsItem.getAppraise());
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * The full constructor stores this callback in clickListener, and it receives a plain int id.
     */
    public interface DetailItemClickListener{
        public void onClick(int id);
    }



}
