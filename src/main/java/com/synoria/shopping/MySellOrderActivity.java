/*
 * Hosts the seller order screen. It inflates the chat layout and, on first creation only, places a
 * new MySellOrderFragment in the container.
 */
package com.synoria.shopping;

import android.os.Bundle;

import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.worldlist.R;

public class MySellOrderActivity extends BaseFragmentActivity {
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // A restored instance gets the fragment back from the fragment manager, so adding one here
        // as well would stack a second copy.
        if (savedInstanceState == null) {
            MySellOrderFragment myBuyOrderFragment = new MySellOrderFragment();
            getSupportFragmentManager().beginTransaction().add(com.login.R.id.container, myBuyOrderFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
