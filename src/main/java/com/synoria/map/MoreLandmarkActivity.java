/*
 * Shows the landmarks of one city as four sliding tabs, each a MoreLandmarkFragment that receives
 * a city id and a landmark type number in its arguments. onCreate sets the title, reads the city
 * id and the starting tab from the intent, then builds the tabs. The intent must be read first
 * because fillTabs copies cityId into every bundle at that moment. Tab icons switch between day
 * and night drawables according to DateUtils.isDayNight(), while the tab titles stay the same.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.MoreLandmarkFragment;
import com.synoria.utils.DateUtils;
import com.login.R;

import java.util.ArrayList;
import java.util.List;

public class MoreLandmarkActivity extends BaseSlideTabFragmentActivity {
    private List<Fragment> mFragmentList;
    private Fragment visitFragment;//景点
    private Fragment transportFragment;//交通
    private Fragment otherFragment;
    private Fragment stadiumFragment;//赛馆

    final int TITLEVIEW = 0;
    final int LANDMARK =1;
    private int cityId;
    private int showPos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.sVirtualCity);
        getIntentData();
        fillTabs();
    }

    public void getIntentData()
    {
        Intent intent = getIntent();
        if(intent != null)
        {
            // A missing cityId extra gives -1, and a missing showPos gives 0, the first tab; with
            // a null intent both keep the int default of 0.
            cityId = intent.getIntExtra("cityId", -1);
            showPos = intent.getIntExtra("showPos", 0);
        }
    }

    private void fillTabs() {
        Bundle bundle1 = new Bundle(); //景点
        bundle1.putInt("cityID", cityId);
        bundle1.putInt("typeID",1);
        Bundle bundle2 = new Bundle();  //交通
        bundle2.putInt("cityID", cityId);
        bundle2.putInt("typeID",2);
        Bundle bundle3 = new Bundle(); //赛馆
        bundle3.putInt("cityID", cityId);
        bundle3.putInt("typeID",3);
        Bundle bundle4 = new Bundle();  //other
        bundle4.putInt("cityID", cityId);
        // Type 0 is the "other" category and is placed on the last tab.
        bundle4.putInt("typeID",0);
        mFragmentList=new ArrayList<Fragment>();

        visitFragment = new MoreLandmarkFragment();
        visitFragment.setArguments(bundle1);

        transportFragment = new MoreLandmarkFragment();
        transportFragment.setArguments(bundle2);


        stadiumFragment = new MoreLandmarkFragment();
        stadiumFragment.setArguments(bundle3);


        otherFragment = new MoreLandmarkFragment();
        otherFragment.setArguments(bundle4);

        // The tab order is visit, stadium, transport, other, so the type numbers run 1, 3, 2, 0.
        // Both the drawable array and the string array below follow this order and must be changed
        // together with it.
        mFragmentList.add(visitFragment);
        mFragmentList.add(stadiumFragment);
        mFragmentList.add(transportFragment);
        mFragmentList.add(otherFragment);
        if (DateUtils.isDayNight()) {
            setFragmentTabs(mFragmentList,
                    new int[] { R.drawable.selector_more_landmark_visit,
                            R.drawable.selector_more_landmark_stadium,
                            R.drawable.selector_more_landmark_transport,
                            R.drawable.selector_more_landmark_other},
                    new int[] { R.string.sLandmarkType1,
                            R.string.sLandmarkType3,
                            R.string.sLandmarkType2,
                            R.string.sLandmarkType0 }, null,showPos);
        }else {
            // The night branch uses the same order and titles; only the icon drawables differ.
            setFragmentTabs(mFragmentList,
                    new int[]{R.drawable.selector_more_landmark_visit_night,
                            R.drawable.selector_more_landmark_stadium_night,
                            R.drawable.selector_more_landmark_transport_night,
                            R.drawable.selector_more_landmark_other_night},
                    new int[]{R.string.sLandmarkType1,
                            R.string.sLandmarkType3,
                            R.string.sLandmarkType2,
                            R.string.sLandmarkType0}, null,showPos);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Beyond the base class handling, only the back button is acted on here, and it closes the
        // screen.
        if(v.getId() == R.id.btnBack)
        {
            finish();
        }
    }
}
