/*
 * Shows the promo code screen: it inflates the coupon layout and sets the shared top bar title to
 * the promo code string.
 */
package com.synoria.taxi.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.worldlist.R;

public class MyCouponActivity extends BaseActivity {
	private TextView topTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_my_coupon);
        
        topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
		topTitle.setText(com.login.R.string.sPromoCode);
	}
}
