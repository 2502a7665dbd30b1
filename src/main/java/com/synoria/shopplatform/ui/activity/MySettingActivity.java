/*
 * Shows the settings layout with the action bar hidden and looks up a RecyclerView and a count
 * TextView, which this class does not fill.
 */
package com.synoria.shopplatform.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.synoria.worldlist.R;

public class MySettingActivity extends SmartBaseActivity {

    private RecyclerView recyclerView;
    private TextView tvNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);
        getSupportActionBar().hide();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tvNum = (TextView) findViewById(R.id.tvNum);
    }
}
