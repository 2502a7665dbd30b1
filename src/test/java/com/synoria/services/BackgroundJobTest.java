package com.synoria.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.common.CommonApplication;
import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.utils.SynoriaApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bg job: the position service the main map starts, and the receivers of system broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackgroundJobTest {

    /** The position found stays in static state, which the test runner keeps for the next tests. */
    @After
    public void forgetThePosition() {
        SynoriaApplication.isPositionSuccess = false;
        LocationService.bLocated = false;
    }

    /**
     * The main map starts the position service; a GPS fix is handed to the screens, and the map
     * package of the place is looked up online and announced.
     */
    @Test
    public void mainMapStartsThePositionService() throws Exception {
        Application app = StartApp.prepare(System.out);
        try (Backend backend = new Backend()) {
            backend.pointAppAt();
            backend.answer("package/packageByPoint", "{\"success\":true,\"obj\":{\"1\":{\"id\":42,\"adminId\":7,"
                    + "\"provinceId\":3,\"countryId\":2,\"adminName\":\"Paris\",\"adminFullName\":\"Paris, France\"}}}");
            StartApp.followStart(app, System.out);
            SynoriaApplication.isPositionSuccess = false;
            LocationService.bLocated = false;

            Intent start = nextService(LocationService.class);
            LocationService service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1).get();
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(48.8566);
            fix.setLongitude(2.3522);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            StartApp.idleAll();

            Intent position = lastBroadcast("com.synoria.action.service.position");
            assertEquals(1, position.getIntExtra("gpsstatude", 0));
            assertEquals(48.8566, position.getDoubleExtra("latitude", 0), 1e-9);
            assertTrue(LocationService.bLocated);

            assertTrue("the map package of the place is announced", Backend.idleUntil(() -> lastBroadcast("location_success") != null, 5000));
            Intent located = lastBroadcast("location_success");
            assertEquals(42, located.getIntExtra("cityId", 0));
            assertEquals(42, CommonApplication.currentPositionId);
            assertTrue(backend.request("package/packageByPoint").getBody().readUtf8().contains("fy="));
            service.onDestroy();
        }
        assertTrue(StartApp.crashes.isEmpty());
    }

    /**
     * With GPS switched off the service says so at once; a change of the clock reschedules the
     * day/night alarms of the map's colours; a lost network is announced to the app.
     */
    @Test
    public void gpsOffClockChangeAndLostNetwork() throws Exception {
        Activity main = StartApp.followStart(System.out);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildService(LocationService.class, nextService(LocationService.class)).create().startCommand(0, 1);
        StartApp.idleAll();
        assertEquals(-1, lastBroadcast("com.synoria.action.service.position").getIntExtra("gpsstatude", 0));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getScheduledAlarms().clear();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        StartApp.idleAll();
        assertEquals("day, dawn, night and dusk", 4, shadowOf(alarms).getScheduledAlarms().size());

        StartApp.onTop(main);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StartApp.idleAll();
        assertNotNull(lastBroadcast("internet_inavailable"));
        assertTrue(StartApp.crashes.isEmpty());
    }

    /** The last service start for this class that the app asked for. */
    private static Intent nextService(Class<?> cls) {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /** The last broadcast of the app with this action, or null. */
    private static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }
}
