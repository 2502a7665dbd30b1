/*
 * Shows the static taxi pay-info layout and does nothing beyond inflating it.
 */
package com.synoria.taxi.activitys;

import android.os.Bundle;

import com.synoria.map.BaseActivity;
import com.synoria.worldlist.R;

public class PayInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_pay_info);
    }
}
