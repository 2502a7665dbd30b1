package com.albetor.sdk.reflect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Observable;
import java.util.Observer;

/**
 * Watches connectivity broadcasts and tells one observer when the connection changes.
 */
public final class NetworkMonitor {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    private static final Object LOCK = new Object();

    private static Context appContext;
    private static Receiver receiver;
    private static final ChangeObservable observable = new ChangeObservable();
    private static volatile NetworkType lastNetwork;
    private static volatile boolean last3gwap;

    private NetworkMonitor() {
    }

    /**
     * What changed between two connectivity broadcasts.
     */
    public static final class Change {
        /** The connection type or its precision differs from the one before. */
        public final boolean connectionChanged;
        /** The mobile APN switched to 3gwap, which needs its own proxy. */
        public final boolean switchedTo3gwap;

        Change(NetworkType previous, NetworkType current, boolean switchedTo3gwap) {
            this.connectionChanged = previous == null || !previous.isSameAs(current);
            this.switchedTo3gwap = switchedTo3gwap;
        }
    }

    static final class ChangeObservable extends Observable {
        void publish(Change change) {
            setChanged();
            notifyObservers(change);
        }
    }

    static final class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectivityChanged(context);
        }
    }

    /**
     * Replaces any earlier observer. The current network is read at once.
     */
    public static void register(Context context, Observer observer) {
        synchronized (LOCK) {
            unregisterLocked();
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            lastNetwork = NetworkType.getCurrent(appContext);
            last3gwap = is3gwap(appContext);
            observable.addObserver(observer);
            receiver = new Receiver();
            try {
                appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            } catch (Throwable t) {
                DeviceInfo.errorWithThrowable(TAG, "register network receiver", t);
                receiver = null;
            }
        }
    }

    public static void unregister() {
        synchronized (LOCK) {
            unregisterLocked();
        }
    }

    private static void unregisterLocked() {
        observable.deleteObservers();
        if (receiver != null && appContext != null) {
            try {
                appContext.unregisterReceiver(receiver);
            } catch (Throwable ignored) {
            }
        }
        receiver = null;
    }

    /**
     * The network seen at the last registration or broadcast; null before registration.
     */
    public static NetworkType getLastNetwork() {
        return lastNetwork;
    }

    static void onConnectivityChanged(Context context) {
        NetworkType current = NetworkType.getCurrent(context);
        boolean wap = is3gwap(context);
        Change change;
        synchronized (LOCK) {
            change = new Change(lastNetwork, current, wap && !last3gwap);
            lastNetwork = current;
            last3gwap = wap;
        }
        DeviceInfo.infoFormat(TAG, "network changed to %s", current.getName());
        observable.publish(change);
    }

    @SuppressWarnings("deprecation")
    private static boolean is3gwap(Context context) {
        try {
            ConnectivityManager cm = DeviceInfo2.getConnectivityManager(context);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                    && "3gwap".equalsIgnoreCase(info.getExtraInfo());
        } catch (Throwable t) {
            return false;
        }
    }
}
