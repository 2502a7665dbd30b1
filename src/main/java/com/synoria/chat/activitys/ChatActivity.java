/*
 * Hosts the chat list fragment in its own activity. It snapshots the map state before creation and
 * restores that snapshot on every resume, and it can force day mode from an intent flag.
 */
package com.synoria.chat.activitys;

import android.os.Bundle;

import com.synoria.bean.MapStateBean;
import com.synoria.chat.fragments.ChatFragment;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

public class ChatActivity extends BaseFragmentActivity  {
    private MapStateBean mapStateBean;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // The snapshot is taken before super.onCreate and reapplied in onResume.
        mapStateBean = MapStateBean.saveMapState();
        setPageName("Message");
        boolean isDayNightMode = getIntent().getBooleanExtra("isDayNightMode",false);
        // Day mode is set only when the flag is true, before super.onCreate runs; otherwise the
        // global mode is left as it is.
        if(isDayNightMode){
            DateUtils.dayNightMode = DateUtils.DAY_MODE;
        }
        super.onCreate(savedInstanceState);
        Tools.setStatusBarStyle(this,0,true);
        setContentView(R.layout.activity_chat);
		
        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on a fresh start to avoid a duplicate.
        if (savedInstanceState == null) {
            ChatFragment newFragment = new ChatFragment();
            Bundle args = new Bundle();
            args.putInt("showPos", 0);
            newFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(com.login.R.id.container,newFragment).commit();
        }
	}

    @Override
    protected void onResume() {
        super.onResume();
        MapStateBean.setMapState(mapStateBean);
    }
}
