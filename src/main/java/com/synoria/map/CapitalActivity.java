/*
 * Shows a screen titled with a fixed English string, with the map button hidden and the back
 * button closing the activity.
 */
package com.synoria.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.bean.ShoppingBean;
import com.synoria.map.adapters.CouponAdapter;
import com.synoria.worldlist.R;

import java.util.List;

public class CapitalActivity extends BaseActivity implements View.OnClickListener{
    private ListView listView;
    private List<ShoppingBean> mList;
    private CouponAdapter mAdapter;
    private TextView nearbyTitle;
    private final int INIT_DATA_LIST = 1;
    private final int SET_NEARBY_TITLE = 2;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_NEARBY_TITLE:
                    nearbyTitle.setText((String) msg.obj);
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemclick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capital_view);
        findViewById(R.id.back_btn).setOnClickListener(this);
        TextView textView = (TextView)findViewById(R.id.title);
        // GONE also removes the map button's space from the top bar layout.
        findViewById(R.id.map_btn).setVisibility(View.GONE);
        // The title is a literal string rather than a resource, so it reads the same in every
        // locale.
        textView.setText("The romantic capital");
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; clicks from any other view fall through the switch with
        // no effect.
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
