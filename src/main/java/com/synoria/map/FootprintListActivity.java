/*
 * Shows a list of footprints passed in by the caller, titled from the intent. onCreate reads the
 * extras first, because initData uses the title and list and the adapter also receives the center
 * point from them. Pull to refresh is turned off, so the list shows only what was passed.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.synoria.map.adapters.UserFootprintAdapter;
import com.synoria.map.bean.FootprintBean;
import com.synoria.worldlist.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class FootprintListActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView mListView;
    private List<FootprintBean> list;
    private TextView titleTv;
    private String title;
    private float centerX, centerY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footprint_list);
        getIntentData();
        initView();
        initData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        list = (List<FootprintBean>) intent.getSerializableExtra("list");
        // A missing center defaults to 0, 0; the adapter receives these coordinates together with
        // the list.
        centerX = intent.getFloatExtra("centerX", 0);
        centerY = intent.getFloatExtra("centerY", 0);
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.top_bar_title);
        findViewById(R.id.btnBack).setOnClickListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.listview_footprint);
        // With the mode DISABLED no pull gesture starts a refresh, so the labels set below are
        // only text for the loading layout.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.sPushToRefresh));
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
    }

    private void initData() {
        // With no title extra, the title view keeps whatever text its layout gives it.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        mListView.setAdapter(new UserFootprintAdapter(this, list, centerX, centerY));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

}
