/*
 * Shows the buyer order screen by placing a MyBuyOrderFragment in its container.
 */
package com.synoria.shopping;

import android.os.Bundle;

import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.worldlist.R;

public class MyBuyOrderActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            MyBuyOrderFragment myShoppingFragment = new MyBuyOrderFragment();
            getSupportFragmentManager().beginTransaction().add(com.login.R.id.container, myShoppingFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
