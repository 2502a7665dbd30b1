/*
 * Shows either a user's reviews or places, chosen by the isReview extra. The title is set from it,
 * and the user id is passed to the place view with mode 1 for reviews and 0 for places.
 */
package com.synoria.chat.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.synoria.views.PoiDetailViews.BoobuzPlaceView;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;

public class NewDiscoveryActivity extends SwipeBackActivity {
    private boolean isReview;
    private long userId;
    private BoobuzPlaceView placeView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_discovery);
        getIntentData();
        // initView must run first so that placeView is bound before initData uses it.
        initView();
        initData();
    }

    private void initView() {
        TextView textView=(TextView) findViewById(com.login.R.id.top_bar_title);
        if (isReview) {
            textView.setText(com.login.R.string.sReviews);
        }else {
            textView.setText(com.login.R.string.sPlaces);
        }
        placeView=(BoobuzPlaceView) findViewById(R.id.placeview);
    }

    private void getIntentData() {
        Intent intent = this.getIntent();
        isReview = intent.getBooleanExtra("isReview", false);
        // A missing extra gives user id 0.
        userId=intent.getLongExtra("userId", 0);
    }

    private void initData() {
        if (isReview) {
            placeView.setUserId(userId, 1);
		}else {
			placeView.setUserId(userId, 0);
		}
    }
}
