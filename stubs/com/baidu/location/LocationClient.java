// Stand-in for the Baidu Location SDK's LocationClient, over Android's LocationManager: each location the host reports goes to the registered listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String TAG = "LocationClient";

    private final LocationManager mManager;
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final LocationListener mHostListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
            if (mOption.scanSpan < 1000) stop();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        synchronized (mListeners) {
            if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) mOption = option;
    }

    public void start() {
        if (mStarted || mManager == null) return;
        mStarted = true;
        List<String> all = mManager.getAllProviders();
        List<String> providers = new ArrayList<>();
        providers.add(LocationManager.NETWORK_PROVIDER);
        if (mOption.openGps) providers.add(LocationManager.GPS_PROVIDER);
        long interval = Math.max(mOption.scanSpan, 1000);
        for (String provider : providers) {
            if (all == null || !all.contains(provider)) continue;
            try {
                mManager.requestLocationUpdates(provider, interval, 0, mHostListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                Log.w(TAG, "no permission for " + provider + " locations");
            }
        }
    }

    public void stop() {
        if (!mStarted) return;
        mStarted = false;
        try {
            mManager.removeUpdates(mHostListener);
        } catch (SecurityException ignored) {
        }
    }

    private void deliver(Location location) {
        BDLocation bd = new BDLocation(location, mOption.needAltitude);
        List<BDAbstractLocationListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<>(mListeners);
        }
        for (BDAbstractLocationListener l : listeners) l.onReceiveLocation(bd);
    }
}
