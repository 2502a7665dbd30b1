/*
 * Displays one tappable entry whose label is picked by the type passed in. On tap it opens
 * MapActivity with MapNearFragment, handing it a Bundle built from the same type. The type selects
 * both the label string and the category and subType values placed in the Bundle.
 */
package com.synoria.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.MapActivity;
import com.synoria.map.fragments.MapNearFragment;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.R;

public class NearAllView extends LinearLayout {
    private View view;
    private TextView tv_type;
    private int type;
    private Context context;
    private LayoutInflater mInflater;
    private String imageUrl;
    private String name;
    private String imageLink;
    public NearAllView(Context context,int type) {
        super(context);
        this.context = context;
        this.type = type;
        initView();
    }
    private void initView()
    {
        mInflater = LayoutInflater.from(context);
        view = mInflater.inflate(R.layout.same_type_recommend_view, null);
        tv_type = (TextView) view.findViewById(R.id.tv_type);
        // Only the four listed type values set a label; any other value keeps the layout's own
        // text.
        switch (type)
        {
            case 3003:
                tv_type.setText(context.getString(com.login.R.string.sEveryRestNearby));
                break;
            case 3002:
                tv_type.setText(context.getString(com.login.R.string.sEveryHotelNearby));
                break;
            case 3001:
                tv_type.setText(context.getString(com.login.R.string.sEveryTourNearby));
                break;
            case 3005:
                tv_type.setText(context.getString(com.login.R.string.sEveryShoppingNearby));
                break;
        }
        // Both the inflated root and the label handle taps, so a tap on either reaches click().
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                click();
            }
        });
        tv_type.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                click();
            }
        });
        this.addView(view);
    }
    private void click()
    {
        // canScroll is true only while SynoriaApplication.currState is 0.
        boolean canScroll = SynoriaApplication.currState == 0;
        Bundle bundle = new Bundle();
        bundle.putBoolean("canScroll", canScroll);
        // category repeats the type and is paired with a fixed subType for each case. An unlisted
        // type leaves both keys out of the Bundle.
        switch (type)
        {
            case 3003:
                bundle.putInt("category", 3003);
                bundle.putInt("subType", 51);
                break;
            case 3002:
                bundle.putInt("category", 3002);
                bundle.putInt("subType", 4202);
                break;
            case 3001:
                bundle.putInt("category", 3001);
                bundle.putInt("subType", 4813);
                break;
            case 3005:
                bundle.putInt("category", 3005);
                bundle.putInt("subType", 72);
                break;
        }
        // fragmentName names the fragment class that startMapActivityWithNearSearchFragment is to
        // show.
        bundle.putString("fragmentName",
                MapNearFragment.class.getName());
        MapActivity.startMapActivityWithNearSearchFragment(context, bundle);
    }
}
