package com.synoria.buz.login.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.synoria.map.fragments.MineFragment;

/**
 * The user's own page ("me"): the account, profile and settings of MineFragment, opened from the
 * shop's avatar and settings buttons.
 */
public class MeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MineFragment())
                    .commit();
        }
    }
}
