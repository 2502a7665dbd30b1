package com.synoria.call;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.synoria.map.logics.TTSManager;
import com.synoria.worldlist.R;

/**
 * Foreground service of the world list launcher, bound by its MainActivity. While bound it keeps
 * a notification up (icon and app name from the binding intent's "statusbaricon" and "appname"
 * extras) and watches the phone's call state: a ringing or answered call stops the voice
 * guidance.
 */
public class CallService extends Service {

    private static final String CHANNEL_ID = "synoria_call";
    private static final int NOTIFICATION_ID = 0x5ca11;

    private final ServiceBinder binder = new ServiceBinder();
    private TelephonyManager telephonyManager;
    private PhoneStateListener statusListener;

    public class ServiceBinder extends Binder {
        public CallService getService() {
            return CallService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && "com.synoria.foreground".equals(intent.getAction())) {
            startForeground(NOTIFICATION_ID, buildNotification(
                    intent.getIntExtra("statusbaricon", R.drawable.statusbaricon),
                    intent.getStringExtra("appname")));
        }
        registStatusListener();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        unRegistStatusListener();
        stopForeground(true);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        unRegistStatusListener();
        super.onDestroy();
    }

    private void registStatusListener() {
        if (statusListener != null) {
            return;
        }
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }
        statusListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    TTSManager.getInstance().JavaStopTTS();
                }
            }
        };
        try {
            telephonyManager.listen(statusListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            // Without the phone-state permission the service runs without watching calls.
            statusListener = null;
        }
    }

    /** Stops watching the call state; safe to call more than once. */
    public void unRegistStatusListener() {
        if (telephonyManager != null && statusListener != null) {
            telephonyManager.listen(statusListener, PhoneStateListener.LISTEN_NONE);
        }
        statusListener = null;
    }

    @SuppressWarnings("deprecation")
    private Notification buildNotification(int icon, String appName) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.sForegroundChannelName), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(icon)
                .setContentTitle(appName != null ? appName : getString(R.string.app_name))
                .setContentText(getString(R.string.sForegroundServiceText))
                .setOngoing(true);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                piFlags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, piFlags));
        }
        return builder.build();
    }
}
