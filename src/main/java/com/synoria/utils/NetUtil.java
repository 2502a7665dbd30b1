package com.synoria.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.synoria.runnable.BRInteraction;

import java.util.ArrayList;
import java.util.List;

/**
 * Network state as the screens keep it: 1 Wi-Fi, 0 mobile data, -1 no network.
 */
public class NetUtil {

    private static final int NETWORK_NONE = -1;
    private static final int NETWORK_MOBILE = 0;
    private static final int NETWORK_WIFI = 1;

    private static BroadcastReceiver netChangeReceiver;

    public static int getNetWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NETWORK_NONE;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        return NETWORK_MOBILE;
    }

    /**
     * Listens for connectivity changes for the life of the process and passes each new state to
     * every open activity that implements BRInteraction. Registering twice has no further effect.
     */
    @SuppressWarnings("deprecation")
    public static void registerNetChangeReceiver(Context context) {
        if (netChangeReceiver != null) {
            return;
        }
        netChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = getNetWorkState(context);
                List<Activity> activities = new ArrayList<Activity>(ActivityUtils.acys);
                for (Activity activity : activities) {
                    if (activity instanceof BRInteraction) {
                        ((BRInteraction) activity).onNetChange(state);
                    }
                }
            }
        };
        context.getApplicationContext().registerReceiver(netChangeReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
