/*
 * Hosts one fragment whose class name comes in the launch extras, shows the given title, and
 * offers an icon that switches the hosted list between one and two columns. startWaterTourActivity
 * passes the caller's bundle through as extras. onCreate reads the extras in getIntentData before
 * initView, because initView needs title and showColumn. The icon's tag records which drawable is
 * shown, and onClick uses it to choose the new column count for the hosted fragment's
 * setSwitchItem.
 */
package com.synoria.map.fragments.water;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.MyTripFragment;
import com.synoria.worldlist.R;

public class WaterTourActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView titleTv;
    private String title;
    private Fragment fragment;
    private int showColumn;
    private ImageView tv_switch;
    /**
     * Every key of the given bundle becomes an intent extra; getIntentData expects fragmentName
     * and title and optionally showColumn.
     */
    public static void startWaterTourActivity(Context context, Bundle bundle){
        Intent intent = new Intent(context,WaterTourActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_tour);
        getIntentData();
        initView();
    }

    private void initView() {
        findViewById(com.login.R.id.btn_back).setOnClickListener(this);
        tv_switch = findViewById(R.id.iv_switch);
        tv_switch.setVisibility(View.VISIBLE);
        titleTv =  findViewById(R.id.tv_title);
        titleTv.setText(title);
        // The tag holds the drawable id so onClick can tell which icon is shown: showColumn 2
        // shows caidan and showColumn 1 shows iconset0194.
        if (showColumn==2){
            tv_switch.setImageDrawable(getDrawable(com.login.R.drawable.caidan));
            tv_switch.setTag(com.login.R.drawable.caidan);
        }else if (showColumn==1){
            tv_switch.setImageDrawable(getDrawable(com.login.R.drawable.iconset0194));
            tv_switch.setTag(com.login.R.drawable.iconset0194);
        }
        tv_switch.setOnClickListener(this);
    }

    public void getIntentData(){
        Bundle bundle = getIntent().getExtras();
        // Defaults to one column when the extra is absent.
        showColumn = bundle.getInt("showColumn", 1);
        String fragmentName  = bundle.getString("fragmentName");
        title = bundle.getString("title");
        // After recreation the fragment manager has already restored the hosted fragment.
        fragment = getSupportFragmentManager().findFragmentById(com.login.R.id.fragment_container);
        if (fragment != null) {
            return;
        }
        try {
            // The named class is built through its no-argument constructor and gets showColumn as
            // its arguments, which WaterTouristRouteFragment reads in onAttach; any exception here
            // is only printed.
            fragment  = (Fragment) Class.forName(fragmentName).newInstance();
            Bundle bundle1 = new Bundle();
            bundle1.putInt("showColumn",showColumn);
            fragment.setArguments(bundle1);
            getSupportFragmentManager().beginTransaction().add(com.login.R.id.fragment_container,fragment).commit();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.login.R.id.btn_back){
            finish();
        }else if (id == R.id.iv_switch){
            int switchItem = 0;
            // From iconset0194 the icon turns to caidan and the count becomes 2; from any other
            // tag it turns back and the count becomes 1. Example: a default launch with showColumn
            // 1 sends 2 on the first tap.
            if ((int)tv_switch.getTag()==com.login.R.drawable.iconset0194) {
                tv_switch.setImageDrawable(getDrawable(com.login.R.drawable.caidan));
                tv_switch.setTag(com.login.R.drawable.caidan);
                switchItem = 2;
            }else {
                tv_switch.setImageDrawable(getDrawable(com.login.R.drawable.iconset0194));
                tv_switch.setTag(com.login.R.drawable.iconset0194);
                switchItem = 1;
            }
            // Only these four fragment types receive the new count; any other hosted fragment
            // keeps its layout.
            if (fragment!=null){
                if (fragment instanceof WaterTravelBookRecommendFragment){
                    ((WaterTravelBookRecommendFragment) fragment).setSwitchItem(switchItem);
                }else  if (fragment instanceof WaterTouristRouteFragment){
                    ((WaterTouristRouteFragment) fragment).setSwitchItem(switchItem);
                }else if (fragment instanceof WaterFallToDoListFragment){
                    ((WaterFallToDoListFragment) fragment).setSwitchItem(switchItem);
                }else if (fragment instanceof MyTripFragment){
                    ((MyTripFragment) fragment).setSwitchItem(switchItem);
                }
            }
        }
    }
}
