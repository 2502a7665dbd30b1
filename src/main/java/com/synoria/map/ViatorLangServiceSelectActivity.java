/*
 * Lists the language services passed in the "map" extra and returns the key of the tapped one. The
 * display values fill langList in map iteration order; a tap maps its position back to a value,
 * finds the first key with that value, and returns it as "selectLangService" with RESULT_OK before
 * finishing.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.synoria.map.adapters.ViatorLangServiceAdapter;
import com.synoria.worldlist.R;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViatorLangServiceSelectActivity extends BaseActivity{
    private PullToRefreshListView pullToRefreshListView;
    private Map<String, String> map;
    private List<String> langList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_pickup_list);
        getIntentData();
        initView();
        initData();
    }

    private void getIntentData(){
        map = (Map<String, String>) getIntent().getSerializableExtra("map");
    }
    private void initData(){
        // langList keeps only the values, so the tapped value has to be matched back to its key in
        // the click handler.
        for(String key : map.keySet()){
            langList.add(map.get(key));
        }
        pullToRefreshListView.setAdapter(new ViatorLangServiceAdapter(this, langList));
    }
    private void initView(){
        // The spinner is hidden because the list is filled at once from the intent, with no
        // loading.
        findViewById(com.login.R.id.progress_img).setVisibility(View.GONE);
        pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.listview);
        ((TextView)findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sHotelPickUp);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are offset by one, so the first row arrives as position 1 and
                // maps to langList index 0.
                String selectStr = langList.get(position-1);
                for(String key:map.keySet()) {
                    String str = map.get(key);
                    // If two keys share the same display string, the first one met in iteration
                    // wins; break stops after the first match.
                    if(TextUtils.equals(str, selectStr)){
                        Intent intent = new Intent();
                        intent.putExtra("selectLangService", key);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    }
                }

            }
        });
    }
}
