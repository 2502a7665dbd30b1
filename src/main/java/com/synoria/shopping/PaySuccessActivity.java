/*
 * Payment success screen whose tvLook link opens MyBuyOrderActivity.
 */
package com.synoria.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.worldlist.R;

public class PaySuccessActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);

        // This screen is not finished when the order list opens, so pressing back from the order
        // list returns here.
        findViewById(R.id.tvLook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PaySuccessActivity.this,MyBuyOrderActivity.class);
                startActivity(intent);
            }
        });
    }
}
