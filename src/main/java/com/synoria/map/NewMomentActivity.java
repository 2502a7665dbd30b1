/*
 * Hosts a single world-moments tab, chooses its fragment from intent flags, and keeps the map
 * position steady around it. onCreate saves the current map centre from CTopWnd, reads the flags,
 * builds the top bar and the tab, and then subscribes to EventBus. When launched from the map it
 * uses a NewWorldMomentFragment. Otherwise a WorldMomentFragment receives the recent and filter
 * flags as arguments. The saved centre is written back to CTopWnd on every resume and re-read
 * after a search result click.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.beans.SearchResultClickEvent;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.chat.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.map.fragments.NewWorldMomentFragment;
import com.synoria.map.fragments.WorldMomentFragment;
import com.synoria.utils.DateUtils;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class NewMomentActivity extends SearchBaseSlideFragmentActivity {

    private WorldMomentFragment worldMomentFragment;
    private NewWorldMomentFragment newWorldRecentMomentFragment;
    private int selectPage = 0;
    private ImageView imageviewSeadMoment;
    TextView textviewTitle;
    LinearLayout commonTop;
    RelativeLayout commonTopTwo;
    boolean isRecentFragment;
    boolean isFilter;
    String title;
    RelativeLayout view;
    boolean isMapActivityInto;
    public MPoint mapCenterPoint;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The centre is captured before any child screen can move the map, so onResume can put it
        // back.
        mapCenterPoint = CTopWnd.GetPosition();
        // Flags and title must be read first: initTopTitleView shows the title and fillTab picks
        // the fragment from the flags.
        getIntentData();
        initTopTitleView();
        fillTab();
        setOffscreenPageLimit(2);
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the saved centre each time the activity comes back to the front.
        if (null!=mapCenterPoint){
            CTopWnd.SetPosition(mapCenterPoint.x,mapCenterPoint.y);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTopTitleView() {
        view = findViewById(R.id.layout_fail);
        commonTop = findViewById(R.id.common_top);
        commonTopTwo = findViewById(R.id.common_top_two);
        // Swaps the standard top bar for the alternate one that carries the title and the moment
        // icon.
        commonTop.setVisibility(View.GONE);
        commonTopTwo.setVisibility(View.VISIBLE);
        textviewTitle = findViewById(com.login.R.id.textview_title);
        textviewTitle.setText(title);
        imageviewSeadMoment = findViewById(R.id.imageview_sead_moment);
        imageviewSeadMoment.setOnClickListener(this);
        imageviewSeadMoment.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the failure layout. Tapping it hides the layout and calls ResetDate on the map-entry
     * fragment; it does nothing when that fragment was not created.
     */
    public void showView() {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newWorldRecentMomentFragment != null) {
                    view.setVisibility(View.GONE);
                    newWorldRecentMomentFragment.ResetDate();
                }

            }
        });

    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void fillTab() {
        searchIcon.setVisibility(View.VISIBLE);
        searchIcon.setOnClickListener(this);
        searchTitle.setOnClickListener(this);
        List<Fragment> fragments = new ArrayList<Fragment>();
        if (isMapActivityInto) {
            newWorldRecentMomentFragment = new NewWorldMomentFragment();
            fragments.add(newWorldRecentMomentFragment);
        } else {
            worldMomentFragment = new WorldMomentFragment();
            Bundle worldBundle = new Bundle();
            // isRecentFragment is passed under two keys, isPublicRecentMoment and
            // isRecentFragment, so the fragment sees the same value for both.
            worldBundle.putBoolean("isPublicRecentMoment", isRecentFragment);
            worldBundle.putBoolean("isRecentFragment", isRecentFragment);
            worldBundle.putBoolean("isFilter", isFilter);
            worldMomentFragment.setArguments(worldBundle);
            fragments.add(worldMomentFragment);
        }
        // DateUtils.isDayNight() picks the day drawable when true and the night drawable
        // otherwise. The label and the selected page are the same either way.
        if (DateUtils.isDayNight()) {
            setNewMomentTabs(fragments, new int[]{com.login.R.drawable.selector_world_snapshot},
                    new int[]{com.login.R.string.sWorld},
                    null, selectPage);
        } else {
            setNewMomentTabs(fragments, new int[]{com.login.R.drawable.selector_world_snapshot_night},
                    new int[]{com.login.R.string.sWorld},
                    null, selectPage);
        }
    }

    public void getIntentData() {
        Intent intent = getIntent();
        // Defaults to true, so with no extra the page is named NewMoment.
        isRecentFragment = intent.getBooleanExtra("isRecentFragment", true);
        if (isRecentFragment) {
            setPageName("NewMoment");
        } else {
            setPageName("NearbyMoment");
        }
        isFilter = intent.getBooleanExtra("isFilter", false);
        title = intent.getStringExtra("title");
        isMapActivityInto = intent.getBooleanExtra("isMapActivityInto", false);
        // Map entry overrides the page name set above, so MomentFriend replaces NewMoment or
        // NearbyMoment.
        if (isMapActivityInto){
            setPageName("MomentFriend");
        }
    }
    @Subscribe
    public void onEventMainThread(SearchResultClickEvent bean) {
        // Refreshes the saved centre after a search result click, so the next onResume restores
        // that position instead of the one from onCreate.
        mapCenterPoint=CTopWnd.GetPosition();
    }

    @Override
    public void initFilterCondtion(int keyId, boolean IsCheck) {

    }

}
