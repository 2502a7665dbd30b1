/*
 * Hosts the shopping cart fragment in the fl_fragment container, with a back image that finishes
 * the activity. onCreate reuses a fragment already held by that container, or else creates
 * ShopCarFragment.newInstance("shopcar"). showFragment then adds it if it is not yet attached, or
 * shows it otherwise.
 */
package com.synoria.shopplatform.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.synoria.shopplatform.ui.fragment.BaseFragment;
import com.synoria.shopplatform.ui.fragment.ShopCarFragment;
import com.synoria.worldlist.R;

public class CartActivity extends SmartBaseFragmentActivity{

    private ImageView back;
    private BaseFragment shopCarFragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        back = (ImageView) findViewById(R.id.back_img);
        fragmentManager = getSupportFragmentManager();
        /*获取购物车页面的fragment*/
        shopCarFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.fl_fragment);
        if (shopCarFragment == null) {
            shopCarFragment = ShopCarFragment.newInstance("shopcar");
        }
        /*显示fragment*/
        showFragment(shopCarFragment);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 显示目标fragment
     * @param targetFragment   目标fragment
     */
    private void showFragment(BaseFragment targetFragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        /*若是全新的fragment则添加，否则显示*/
        if (!targetFragment.isAdded()) {
            transaction.add(R.id.fl_fragment, targetFragment).commit();
        } else {
            transaction.show(targetFragment).commit();
        }
    }
}
