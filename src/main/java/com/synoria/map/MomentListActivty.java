/*
 * Shows one user's moments by hosting a single FriendMomentFragment in the moment container.
 * onCreate reads the intent extras into fields before initView runs, so the title choice and the
 * fragment arguments use the caller's values.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.FriendMomentFragment;
import com.synoria.worldlist.R;

public class MomentListActivty extends BaseFragmentActivity {
    private long userId;
    private Context mContext;
    private boolean bIsMyMoment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_moment);
        getIntentData();

        initView();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
        tvTitle.setText(bIsMyMoment ? com.login.R.string.sMyMoments : com.login.R.string.sMoments);


        FragmentManager manager = getSupportFragmentManager();
        // If a fragment is already registered under this tag, for example after the fragment
        // manager restores state on recreation, a second copy is not added.
        if (manager.findFragmentByTag("tag") != null) return;

        FriendMomentFragment momentFragment = new FriendMomentFragment();
        Bundle bundle = new Bundle();
        // The fragment is always marked personal, whether or not the list is the user's own; only
        // the title depends on bIsMyMoment.
        bundle.putBoolean("isPersonal", true);
        bundle.putLong("userId", userId);
        momentFragment.setArguments(bundle);

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.moment_container, momentFragment, "tag");
        transaction.commit();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if(intent != null) {
            // When the caller gives no userId extra, -1 reaches the fragment; with a null intent
            // the field keeps its default of 0.
            userId = intent.getLongExtra("userId", -1);
            bIsMyMoment = intent.getBooleanExtra("isMyMoment", false);
            if (bIsMyMoment)
                setPageName("MyMomentList");
        }
    }
}
