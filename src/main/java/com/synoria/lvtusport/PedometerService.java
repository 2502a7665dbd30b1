/*
 * Runs as a foreground service that counts the day's steps from the hardware step counter and
 * keeps the count in a persistent notification, in SettingUtil storage and on the server.
 * onStartCommand builds the notification, registers the sensor listener on a new thread and loads
 * the stored count through initTodayData. Each sensor event folds the counter's change into the
 * static CURRENT_STEP, saves it with the raw reading, refreshes the notification and uploads
 * through LvtuSportLogic.updateMySteps. A receiver registered in onCreate listens for date, time
 * and minute-tick broadcasts and resets the stored count when the calendar date changes.
 */
package com.synoria.lvtusport;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.RemoteViews;

import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PedometerService extends Service implements SensorEventListener {

    public static final String TAG = "PedometerService";
    /**
     * Today's step total. It is static so other classes can read it, and it is rewritten by
     * initTodayData, onSensorChanged and updateData, which clamps it to zero or more.
     */
    public static int CURRENT_STEP = 0;
    private BroadcastReceiver mInfoReceiver;
    /**
     * Date in yyyy-MM-dd form set by initTodayData; isNewDay compares the current date against it.
     */
    private static String CURRENT_DATE;
    private SensorManager sensorManager;
    /**
     * Latest raw counter reading, saved as FIRST_COUNT_STEPS so that the next service run can add
     * steps taken while it was not running.
     */
    private int allSteps = 0;
    /**
     * Counter reading at the first event of this run; later events measure from it.
     */
    private int startCount;
    /**
     * Set to 0 once a TYPE_STEP_COUNTER sensor is registered; while it stays -1, onSensorChanged
     * ignores the event values.
     */
    private static int stepSensor = -1;
    /**
     * Steps since startCount already added to CURRENT_STEP, so each event adds only the
     * difference.
     */
    private int previousStepCount;
    private boolean hasRecord;
    /**
     * Raw counter reading saved by the previous run, loaded in initTodayData.
     */
    private int firstStepCount;
    private Intent nfIntent;
    private NotificationManager notificationManager;
    private Notification.Builder builder;
    private Bitmap bitmap;
    private android.app.Notification stepNotification;



    @Override
    public void onCreate() {
        super.onCreate();
        initBroadcastReceiver();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        nfIntent = new Intent(this, LvtuSportActivity.class);
        showNotice();
        // showNotice must run first so stepNotification is built; ID 110 is the same ID showNotice
        // posts under, so later updates replace this foreground notification.
        startForeground(110, stepNotification);
        // Sensor lookup and registration run on a separate thread while initTodayData continues on
        // the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getStepDetector();
            }
        }).start();
        initTodayData();
        // START_STICKY asks the system to recreate the service after it is killed, and each start
        // reloads the stored count.
        return START_STICKY;
    }

    private void initBroadcastReceiver() {
        // 注册广播
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        // TIME_TICK arrives every minute, so isNewDay also runs once a minute besides running on
        // date or clock changes.
        filter.addAction(Intent.ACTION_TIME_TICK);
        mInfoReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case Intent.ACTION_DATE_CHANGED:
                    case Intent.ACTION_TIME_CHANGED:
                    case Intent.ACTION_TIME_TICK:
                        isNewDay();
                        break;
                    default:
                        break;
                }
            }
        };
        registerReceiver(mInfoReceiver, filter);
    }

    /**
     * init today's step data
     */
    private void initTodayData() {
        try {
            // Records the date of initialisation. isNewDay compares against it to detect a new
            // day.
            CURRENT_DATE = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restores the stored total and the last raw reading so that a restart continues the day's
        // count.
        CURRENT_STEP = SettingUtil.getInstance().getInt(Constant.STEPS, Constant.STEPS_DEFAULT);
        firstStepCount = SettingUtil.getInstance().getInt(Constant.FIRST_COUNT_STEPS, Constant.FIRST_COUNT_STEPS_DEFAULT);
        long startStepTime = SettingUtil.getInstance().getLong(Constant.START_STEP_TIME, Constant.START_STEP_TIME_DEFAULT);
        // A zero start time means no day has been recorded yet, either on first use or after
        // isNewDay cleared it, so the current time is stored.
        if(startStepTime == 0){
            SettingUtil.getInstance().putLong(Constant.START_STEP_TIME,System.currentTimeMillis());
        }
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        // Only the day of the month is compared: a start time on the 14th and now on the 15th
        // gives 14 != 15, so the total is cleared and a fresh start time stored.
        int today = instance.get(Calendar.DATE);
        Log.i(TAG, "today" + today);
        instance.setTimeInMillis(startStepTime);
        int lastDay = instance.get(Calendar.DATE);
        Log.i(TAG, "lastDay" + lastDay);
        if(today != lastDay) {
            CURRENT_STEP = 0;
            SettingUtil.getInstance().putInt(Constant.STEPS, CURRENT_STEP);
            SettingUtil.getInstance().putLong(Constant.START_STEP_TIME,System.currentTimeMillis());
        }
        updateData();
        Log.i(TAG, "initTodayData" + CURRENT_STEP);
    }

    private void isNewDay() {
        String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Log.i(TAG, "isNewDay" + time);
        // Resets once the date differs from the date recorded by initTodayData.
        if (!CURRENT_DATE.equals(time)) {
            Log.i(TAG, "isNewDay true");
            // Stores the current raw reading and puts the total and start time back to their
            // defaults. initTodayData then reloads CURRENT_STEP from them for the new day.
            // startCount and previousStepCount are left unchanged, so later events add only new
            // steps.
            SettingUtil.getInstance().putInt(Constant.FIRST_COUNT_STEPS, allSteps);
            SettingUtil.getInstance().putInt(Constant.STEPS, Constant.STEPS_DEFAULT);
            SettingUtil.getInstance().putLong(Constant.START_STEP_TIME,Constant.START_STEP_TIME_DEFAULT);
            initTodayData();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (stepSensor == 0) {
            // TYPE_STEP_COUNTER reports cumulative steps since boot as a float in values[0].
            int tempStep = (int) event.values[0];
            allSteps = tempStep;
            Log.i(TAG, "tempStep event.values[0]" + tempStep);
            // On the first event of this run the current reading becomes the baseline, and steps
            // taken since the saved reading are added once. For example, a saved firstStepCount of
            // 5000, a first reading of 5200 and a stored total of 300 give 500. If the reading is
            // not above the saved value, as after a counter reset, nothing is added.
            if (!hasRecord) {
                Log.i(TAG, "hasRecord false");
                startCount = tempStep;
                if (tempStep > firstStepCount && firstStepCount > 0 && tempStep > 0) {
                    Log.i(TAG, "hasRecord false tempStep" + tempStep + "firstStepCount" + firstStepCount);
                    CURRENT_STEP = CURRENT_STEP + tempStep - firstStepCount;
                }
                hasRecord = true;
            } else {
                Log.i(TAG, "hasRecord true startCount" + startCount);
                // With startCount 5200, readings of 5210 and then 5225 give thisStepCount 10,
                // which adds 10, then 25, which adds 15, leaving previousStepCount at 25.
                int thisStepCount = tempStep - startCount;
                Log.i(TAG, " thisStepCount " + thisStepCount + "previousStepCount" + previousStepCount);
                CURRENT_STEP += (thisStepCount - previousStepCount);
                previousStepCount = thisStepCount;
                Log.i(TAG, "hasRecord true CURRENT_STEP" + CURRENT_STEP);
                Log.i(TAG, "***********************");
            }
        }
        // Runs on every event, even when stepSensor is not 0, so each event saves, refreshes the
        // notification and triggers an upload.
        saveStepData();
        updateData();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    private void getStepDetector() {
        // Any earlier manager reference is dropped before a fresh one is fetched.
        if (sensorManager != null) {
            sensorManager = null;
        }
        // 获取传感器管理器的实例
        sensorManager = (SensorManager) this
                .getSystemService(SENSOR_SERVICE);

        //android4.4以后可以使用计步传感器
        int VERSION_CODES = Build.VERSION.SDK_INT;
        // API 19 is the level that added TYPE_STEP_COUNTER; below it no listener is registered,
        // and the count changes only through stored data and day resets.
        if (VERSION_CODES >= 19) {
            addCountStepListener();
        }

    }

    private void addCountStepListener() {
        // getDefaultSensor returns null on devices without a step counter, which leaves stepSensor
        // at -1.
        Sensor detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (detectorSensor != null) {
            stepSensor = 0;
            Log.i(TAG, "stepSensor = " + stepSensor);
            sensorManager.registerListener(this, detectorSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void saveStepData() {
        // Refreshes the notification, then persists the total and the raw reading; the raw reading
        // becomes firstStepCount on the next start.
        showNotice();
        SettingUtil.getInstance().putInt(Constant.STEPS, CURRENT_STEP);
        SettingUtil.getInstance().putInt(Constant.FIRST_COUNT_STEPS, allSteps);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showNotice() {
        String title = getString(R.string.sBoobuzFitnessTitle);
        // The notification text is the count followed by the localised step word, for example "1 "
        // plus sLessStep for the language at index 8.
        String content = CURRENT_STEP + " ";
        String step = "";
        int language = Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()];
        // this language uses a different word for fewer than two steps
        if (language == 8) {
            if (CURRENT_STEP < 2) {
                step = getString(R.string.sLessStep);
            } else {
                step = getString(R.string.sStep);
            }
        }else{
            step = getString(R.string.sStep);
        }
        int icon = com.synoria.worldlist.R.drawable.icon;
        int NOTIFY_ID = 110;
        // On API 26 and above a channel named after TAG with minimal importance is created on each
        // call, and a custom layout shows the title and count. FLAG_NO_CLEAR keeps the
        // notification from being dismissed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = NOTIFY_ID + "";
            String channelName = TAG;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(mChannel);
            SynoriaApplication mAppContext = SynoriaApplication.getInstance();
            Notification.Builder builder = new Notification.Builder(mAppContext,
                    channelId);
            builder.setSmallIcon(icon);
            stepNotification = builder.build();
            String packName = SynoriaApplication.getInstance().getPackageName();
            RemoteViews contentView = new RemoteViews(packName, com.synoria.worldlist.R.layout.notification_chat_msg_view);
            contentView.setTextViewText(com.synoria.worldlist.R.id.noti_title_tv, title);
            contentView.setTextViewText(com.synoria.worldlist.R.id.noti_content_tv, content + step);
            stepNotification.flags |= Notification.FLAG_NO_CLEAR;
            PendingIntent pendingIntent = PendingIntent.getActivity(SynoriaApplication.getInstance(), 0,
                    nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            stepNotification.contentIntent = pendingIntent;
            stepNotification.contentView = contentView;

            notificationManager.notify(NOTIFY_ID, stepNotification);
        } else {
            // On older versions the large icon is decoded once and cached in bitmap, and the
            // standard title and text fields are used.
            if(bitmap == null) {
                bitmap = BitmapFactory.decodeResource(this.getResources(), icon);
            }
            Context context = getApplicationContext();
            builder = new Notification.Builder(context);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0))
                    .setLargeIcon(bitmap)
                    .setContentTitle(title)
                    .setSmallIcon(icon)
                    .setContentText(content + step);
            stepNotification = builder.build();
            notificationManager.notify(NOTIFY_ID, stepNotification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the foreground notification, stops sensor callbacks and unregisters the receiver
        // added in onCreate.
        stopForeground(true);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        unregisterReceiver(mInfoReceiver);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private void updateData(){
        Log.i(TAG,"updateData" + CURRENT_STEP);
        // Negative totals are clamped to 0 before the count is shown or sent.
        if(CURRENT_STEP  <= 0) {
            CURRENT_STEP = 0;
        }
        Tools.addPedometer(TAG,CURRENT_STEP);
        // The upload runs on the shared fixed thread pool and is queued on every call, whether or
        // not the total changed. Its callback only logs, so a failed upload is superseded by the
        // next one.
        SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // CURRENT_STEP is read when the task runs rather than when it was queued, so each
                // upload sends the latest total.
                LvtuSportLogic.updateMySteps(CURRENT_STEP, new LvtuSportLogic.RecallCallBack() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG,"update steps onSuccess");
                    }

                    @Override
                    public void onFailed() {
                        Log.i(TAG,"update steps onFailed");
                    }
                });
            }
        });

    }
}
