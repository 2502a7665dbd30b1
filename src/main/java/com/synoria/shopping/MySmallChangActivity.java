/*
 * Shows the small-change screen. It makes the title bar's text action visible with a fixed label
 * and closes when the back image is tapped.
 */
package com.synoria.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.worldlist.R;

public class MySmallChangActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView btnBack;
    private TextView reset;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_small_chang);
        initView();
    }

    private void initView(){
        btnBack = (ImageView)findViewById(com.login.R.id.btnBack);
        reset = (TextView)findViewById(R.id.reset);
        reset.setVisibility(View.VISIBLE);
        // Only the label is set here, and no click listener is attached to this view.
        reset.setText("零钱明细");

        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Any id other than the back button falls through with no action.
            case com.login.R.id.btnBack:
                finish();
                break;
        }
    }
}
