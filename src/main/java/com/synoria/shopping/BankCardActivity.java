/*
 * Shows the bank card screen from the activity_bank_card layout and connects the back button to
 * close the activity.
 */
package com.synoria.shopping;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.worldlist.R;

public class BankCardActivity extends BaseFragmentActivity {
    private ImageView btnBack;
    private RecyclerView recy_bank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card);
        initView();
    }

    private void initView() {
        btnBack = (ImageView) findViewById(com.login.R.id.btnBack);
        recy_bank = (RecyclerView) findViewById(R.id.recy_bank);

        // Tapping the back button only finishes this activity; it sends no result back to the
        // screen that opened it.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();
            }
        });
    }
}
