package com.synoria.lvtusport;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.utils.Constant;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pedometer job: the step service (started as the IM login starts it) counts today's steps
 * from the phone's step counter, keeps them, shows them in its notification and sends them to the
 * server; the sport page shows them. The counter is the phone's total since its start.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PedometerTest {

    private Backend backend;
    private Application app;
    private Sensor counter;
    private ShadowSensorManager sensors;
    private PedometerService service;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        app = StartApp.prepare(System.out);
        backend.pointAppAt();
        assertNotNull(StartApp.followStart(app, System.out));
        counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(counter);
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /** Earlier today the service counted `steps`; the phone's counter then stood at `counterThen`. */
    private void countedBefore(int steps, int counterThen, long when) {
        SettingUtil.getInstance().putInt(Constant.STEPS, steps);
        SettingUtil.getInstance().putInt(Constant.FIRST_COUNT_STEPS, counterThen);
        SettingUtil.getInstance().putLong(Constant.START_STEP_TIME, when);
    }

    private void startService() throws Exception {
        service = Robolectric.buildService(PedometerService.class, new Intent(app, PedometerService.class))
                .create().startCommand(0, 1).get();
        assertEquals("its foreground type (SDK 34)", ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH, app.getPackageManager()
                .getServiceInfo(new ComponentName(app, PedometerService.class), 0).getForegroundServiceType());
        assertTrue("no step listener", Backend.idleUntil(() -> sensors.hasListener(service, counter), 5000));
    }

    private void walk(int counterNow) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{counterNow}).build());
        StartApp.idleAll();
    }

    @Test
    public void stepsOfTheCounterAreCountedShownAndSent() throws Exception {
        backend.answer("/motion/updateUserStepNum", "{\"code\":1}");
        countedBefore(100, 4990, System.currentTimeMillis());
        startService();
        walk(5000);   // 10 steps while the service was not running
        walk(5012);
        walk(5020);
        assertEquals(130, PedometerService.CURRENT_STEP);
        assertEquals(130, SettingUtil.getInstance().getInt(Constant.STEPS, 0));

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(110);
        TextView text = shown.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.noti_content_tv);
        assertEquals("130 " + app.getString(com.login.R.string.sStep), text.getText().toString());
        assertTrue("not sent", Backend.idleUntil(() -> backend.sent("/motion/updateUserStepNum", "num=130"), 5000));

        // the sport page (opened from the me page) shows today's steps
        LvtuSportActivity page = Robolectric.buildActivity(LvtuSportActivity.class, new Intent(app, LvtuSportActivity.class)).setup().get();
        TextView today = page.findViewById(R.id.tv_today_step);
        assertEquals("130 " + app.getString(com.login.R.string.sStep), today.getText().toString());
    }

    @Test
    public void aLowerCounterOrANewDayCountsNothingOld() throws Exception {
        // after a phone restart the counter starts again below the saved one: nothing is added
        countedBefore(100, 4990, System.currentTimeMillis());
        startService();
        walk(30);
        assertEquals(100, PedometerService.CURRENT_STEP);
        walk(42);
        assertEquals(112, PedometerService.CURRENT_STEP);
        service.onDestroy();

        // the count was started on another day: yesterday's steps are not today's
        countedBefore(100, 4990, System.currentTimeMillis() - 2L * 24 * 3600 * 1000);
        startService();
        assertEquals(0, PedometerService.CURRENT_STEP);
    }

    @Test
    public void aSecondStartOnANewDayKeepsTodaysSteps() throws Exception {
        // the count was started on another day; today the service starts, counts and starts again
        countedBefore(100, 4990, System.currentTimeMillis() - 2L * 24 * 3600 * 1000);
        startService();
        walk(5000);
        walk(5012);
        int today = PedometerService.CURRENT_STEP;
        assertTrue(today >= 12);
        service.onDestroy();
        startService();
        assertEquals(today, PedometerService.CURRENT_STEP);
    }
}
