/*
 * Pages through a list of goods passed in the intent under "product", one GoodsItemFragment per
 * item, starting at the "position" extra. initData builds the pager only when the item at that
 * position is non-null with an id above zero. Each fragment's callback switches pager swiping on
 * or off. Page changes record the selected index and item. On destroy the activity unregisters
 * from ActivityUtils. When Tools.isHasActivity returns false, it also cancels notifications, stops
 * the app's services and quits the top window.
 */
package com.synoria.shopplatform.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.common.download.DownloadTTSService;
import com.common.download.MapDownloadService;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.services.SynoriaForeService;
import com.synoria.services.LocationService;
import com.synoria.shopplatform.bean.MenubarGoodsRsp;
import com.synoria.shopplatform.ui.adapter.GoodsDetailPagerAdapter;
import com.synoria.shopplatform.ui.fragment.GoodsItemFragment;
import com.synoria.shopplatform.ui.views.ProductItemView;
import com.synoria.shopplatform.widget.CustomerProductViewPager;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.synoria.worldlist.download.UpdateApkService;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情信息
 */
public class ProductDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    private CustomerProductViewPager poiViewPager;

    private View topDividerView;
    private List<MenubarGoodsRsp> mGoodsList;
    private MenubarGoodsRsp mGoods;
    private GoodsDetailPagerAdapter mGoodsPAdapter;

    private Context mContext;
    private LayoutInflater mInflater;
    private int currSelPos;
    public FragmentManager fragmentManager;
    private boolean isShowFull;
    private boolean isSlide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, before the shutdown check reads the remaining
        // activities.
        ActivityUtils.add(this);
        mContext = this;
        // Must come before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_product_detail);
        fragmentManager = getSupportFragmentManager();
        initView();
        initData();
    }

    private void initView() {
        topDividerView = findViewById(R.id.top_divider);
        poiViewPager = (CustomerProductViewPager) findViewById(R.id.poiinfo_viewpager);
        poiViewPager.setOnPageChangeListener(this);
        poiViewPager.setSlide(true);
    }

    private void initData() {
        Intent intent = getIntent();
        int productId = -1;
        mGoodsList = new ArrayList<>();
        // The extra must be present and position must lie within it; otherwise the get below
        // throws.
        mGoodsList = (List<MenubarGoodsRsp>) intent.getSerializableExtra("product");
        currSelPos = intent.getIntExtra("position", 0);
        MenubarGoodsRsp goods = mGoodsList.get(currSelPos);
        if (goods != null) {
            productId = goods.getId();
        }
        // A null item, or an id of 0 or less, leaves the pager without an adapter.
        if (productId > 0) {
            fillView(goods);
        }
    }

    private void fillView(MenubarGoodsRsp goodsRsp) {
        if (goodsRsp == null) {
            return;
        }

        ArrayList<Fragment> viewList = new ArrayList<Fragment>();
        int length = mGoodsList.size();
        // One fragment is built for every item, not just the selected one, each given its own
        // index.
        for (int i = 0; i < length; i++) {
            GoodsItemFragment ipoi = new GoodsItemFragment();
            ipoi = GoodsItemFragment.newInstance(mGoodsList.get(i), i);
            ipoi.setGoodsDetailCallback(goodsDetailCallback);
            viewList.add(ipoi);
        }

        mGoodsPAdapter = new GoodsDetailPagerAdapter(getSupportFragmentManager(), viewList);
        poiViewPager.setAdapter(mGoodsPAdapter);
        // Set after the adapter so the pager opens on the item that was tapped rather than the
        // first.
        poiViewPager.setCurrentItem(currSelPos);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        poiViewPager.setCurrentItem(position);
        List<Fragment> listFragmentNoSel = mGoodsPAdapter.getFragmentsList();
        // The posted task runs after this callback returns. It records the item for the new page
        // in mGoods and discards the getItem result; currSelPos is also set at once below.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mGoodsPAdapter != null) {
                    mGoodsPAdapter.getItem(position);
                    currSelPos = position;
                    mGoods = mGoodsList.get(position);

                }
            }
        });
        currSelPos = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Swaps in an empty layout before the shutdown work.
        setContentView(R.layout.view_null);
        ActivityUtils.remove(this);
        // The shutdown below runs only when isHasActivity reports false after this activity was
        // removed.
        boolean isFinish = Tools.isHasActivity();
        if (!isFinish) {
            Tools.cancelNotification(com.login.R.string.sMenuNotification, this);
            Tools.cancelNotification(com.login.R.string.sShare, this);
            stopService(new Intent(SynoriaApplication.getInstance(), SynoriaForeService.class));
            stopService(new Intent(SynoriaApplication.getInstance(), MapDownloadService.class));
            stopService(new Intent(SynoriaApplication.getInstance(), UpdateApkService.class));
            stopService(new Intent(SynoriaApplication.getInstance(), DownloadTTSService.class));
            Tools.cancelNotification(100, ProductDetailActivity.this);
            Tools.cancelAllNotification(ProductDetailActivity.this);
            Tools.cancelNotification(99, ProductDetailActivity.this);
            Tools.cancelNotification(101, ProductDetailActivity.this);
            stopService(new Intent(this, LocationService.class));
            ThemeChangeLogic.cancelThemeAlarm();
            if (SynoriaApplication.m_topWnd != null) {
                SynoriaApplication.m_topWnd.QuitApplication();
                // Cleared after QuitApplication, so later checks see no top window.
                SynoriaApplication.m_topWnd = null;
            }
        }

    }

    public void recycleChildView() {
    }

    private ProductItemView.DetailItemClickListener detailItemClickListener = new ProductItemView.DetailItemClickListener() {
        @Override
        public void onClick(int id) {

        }
    };

    /**
     * Forwards the fragment's flag to the pager. initView starts with swiping on.
     */
    private GoodsItemFragment.GoodsDetailCallback goodsDetailCallback = new GoodsItemFragment.GoodsDetailCallback() {
        @Override
        public void goodsDetailCB(boolean isSlide) {
            poiViewPager.setSlide(isSlide);
        }
    };
}
