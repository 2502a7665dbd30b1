/*
 * Shows the talks list layout and sets its top bar title to the fixed text "Talk".
 */
package com.synoria.map;

import android.os.Bundle;
import android.widget.TextView;

import com.synoria.worldlist.R;

public class TalksListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talks_list);
        initView();
    }

    private void initView() {
        TextView mTvTitle= (TextView) findViewById(com.login.R.id.top_bar_title);
        mTvTitle.setText("Talk");
    }

}
