/*
 * Shows three slots, each of which can take the label and icon of an app package returned by
 * CommonUtils.getUninstallApkInfo, and opens that package through SwitchAppUtils when its slot is
 * tapped. The position in that list picks the slot, and only the two package names handled in the
 * switch change a slot. Unchanged slots keep the activity as their click listener, and onClick
 * reacts only to the close button.
 */
package com.synoria.map;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.utils.CommonUtils;
import com.common.utils.tools.SwitchAppUtils;
import com.synoria.worldlist.R;

import java.util.List;

public class DownloadMoreBoobuzAppActivity extends BaseActivity implements View.OnClickListener {
    private View oneLayout;
    private View twoLayout;
    private View threeLayout;
    private Context mContext;
    /**
     * Read only by isInstalled.
     */
    private PackageManager packageManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        packageManager = getPackageManager();
        setContentView(R.layout.activity_download_more_apk);
        oneLayout = findViewById(R.id.one_layout);
        twoLayout = findViewById(R.id.two_layout);
        threeLayout = findViewById(R.id.three_layout);
        // These first listeners send slot taps to onClick, which ignores them; a recognised
        // package later replaces the listener of its slot.
        oneLayout.setOnClickListener(this);
        twoLayout.setOnClickListener(this);
        threeLayout.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        TextView name1 = (TextView) findViewById(R.id.name_one);
        ImageView image1 = (ImageView) findViewById(R.id.image_one);
        TextView name2 = (TextView) findViewById(R.id.name_two);
        ImageView image2 = (ImageView) findViewById(R.id.image_two);
        TextView name3 = (TextView) findViewById(R.id.name_three);
        ImageView image3 = (ImageView) findViewById(R.id.image_three);
        List<String> lis = CommonUtils.getUninstallApkInfo(mContext);
        // Any list size other than 3 returns before any slot is filled, leaving every slot with
        // the layout's own content.
        if(lis.size() != 3){
            return;
        }
        // Position i picks the slot. For example, the list ["com.synoria.trip", an unknown name,
        // "com.synoria.worldlist"] puts the trip label in slot one and the map label in slot
        // three, and leaves slot two unchanged.
        for(int i = 0 ; i < lis.size() ; i++){
            String str = lis.get(i);
            switch (str){
                case "com.synoria.worldlist":
                    switch (i){
                        case 0:
                            name1.setText(mContext.getString(com.login.R.string.sBoobuzMap));
                            image1.setImageResource(com.login.R.drawable.icon_map);
                            // Replaces the slot's listener so that a tap opens the map package
                            // instead of reaching onClick.
                            oneLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.worldlist");
                                }
                            });
                            break;
                        case 1:
                            name2.setText(mContext.getString(com.login.R.string.sBoobuzMap));
                            image2.setImageResource(com.login.R.drawable.icon_map);
                            twoLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.worldlist");
                                }
                            });
                            break;
                        case 2:
                            name3.setText(mContext.getString(com.login.R.string.sBoobuzMap));
                            image3.setImageResource(com.login.R.drawable.icon_map);
                            threeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.worldlist");
                                }
                            });
                            break;
                    }
                    break;
                case "com.synoria.trip":
                    switch (i){
                        case 0:
                            name1.setText(mContext.getString(com.login.R.string.sBoobuzTrip));
                            image1.setImageResource(com.login.R.drawable.icon_trip);
                            // Same pattern for the trip package: the label, icon and launch target
                            // come from that package's branch.
                            oneLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.trip");
                                }
                            });
                            break;
                        case 1:
                            name2.setText(mContext.getString(com.login.R.string.sBoobuzTrip));
                            image2.setImageResource(com.login.R.drawable.icon_trip);
                            twoLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.trip");
                                }
                            });
                            break;
                        case 2:
                            name3.setText(mContext.getString(com.login.R.string.sBoobuzTrip));
                            image3.setImageResource(com.login.R.drawable.icon_trip);
                            threeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.trip");
                                }
                            });
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * The lifecycle overrides only call the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the close button ends the activity; slot taps that still reach here do nothing.
        if (v.getId() == R.id.close) {
            finish();
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            // Succeeds when the package manager knows the package, and with the
            // GET_UNINSTALLED_PACKAGES flag this includes packages removed with their data kept;
            // NameNotFoundException maps to false.
            packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
