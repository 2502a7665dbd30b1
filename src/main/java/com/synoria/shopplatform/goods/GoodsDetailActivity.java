/*
 * Shows goods details as swipeable pages, one fragment for each item of the list passed in the
 * launching intent, opening at the passed position.
 */
package com.synoria.shopplatform.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.synoria.shopplatform.bean.MenubarGoodsRsp;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class GoodsDetailActivity extends FragmentActivity {
    private ViewPager mViewPager;
    private List<MenubarGoodsRsp> mGoodsList = new ArrayList<>();
    private GoodsPagerAdapter mGoodsPagerAdapter;
    private int currSelPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_goods_detail);
        mViewPager = findViewById(R.id.goods_view_pager);
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // The "product" extra replaces the empty list set at the field. If the extra is absent,
        // the list becomes null and the pager shows no pages.
        mGoodsList = (List<MenubarGoodsRsp>) intent.getSerializableExtra("product");
        currSelPos = intent.getIntExtra("position", 0);
        mGoodsPagerAdapter = new GoodsPagerAdapter(getSupportFragmentManager(), mGoodsList);
        mViewPager.setAdapter(mGoodsPagerAdapter);
        // This runs after setAdapter so the page at the requested index exists. A missing
        // "position" extra opens the first page.
        mViewPager.setCurrentItem(currSelPos);
    }

    public class GoodsPagerAdapter extends FragmentStatePagerAdapter {
        private List<MenubarGoodsRsp> mDataList;

        public GoodsPagerAdapter(FragmentManager fragmentManager, List<MenubarGoodsRsp> datalist) {
            super(fragmentManager);
            this.mDataList = datalist;
        }

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter asks for fragments only as pages come near the screen.
            // Each fragment gets its item and its index in the list.
            return GoodsDetailFragment.newInstance(mDataList.get(position), position);
        }
    }

}
