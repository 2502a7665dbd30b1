package com.synoria.worldlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.map.MapActivity;
import com.synoria.map.Synoria;
import com.synoria.map.Utils;
import com.synoria.services.SynoriaForeService;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.setting.SynoriaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The legacy job: the old world list launcher opens the map of a city it has downloaded.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LegacyJobTest {

    private static final String CITY_PACKAGE = "com.synoria.france";

    /**
     * A city whose map is on the phone opens, as the world list starts it, through the app's
     * start to the main map, with the city's package as the app's version (no foreground service,
     * the world list's payments).
     */
    @Test
    public void worldListOpensTheMapOfACity() throws Exception {
        Application app = StartApp.prepare(System.out);
        // What the world list left on the phone: the storage it downloads to, the city's map.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        Utils.setConfig(Utils.KEY_DOWNLOAD_STORAGE_ROOT, root);
        assertTrue(new File(Utils.getAppFolder(CITY_PACKAGE), "0").mkdirs());

        Activity main = StartApp.follow(cityIntent(app), System.out);
        assertNotNull("the start stopped before the main map", main);
        assertTrue(main instanceof MapActivity);
        assertTrue("a world list city pays as the Chinese versions do", SynoriaApplication.m_topWnd.JavaIsAliPayPayment());
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            assertTrue(!SynoriaForeService.class.getName().equals(service.getComponent().getClassName()));
        }
        assertTrue(StartApp.crashes.isEmpty());
    }

    /**
     * A city whose map isn't on the phone: the app says it isn't installed and leaves. The world
     * list's first start shows its guide once and closes.
     */
    @Test
    public void cityWithoutItsMapAndFirstStart() throws Exception {
        Application app = StartApp.prepare(System.out);
        Synoria synoria = Robolectric.buildActivity(Synoria.class, cityIntent(app)).setup().get();
        StartApp.idleAll();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("旅图未正常安装或无法访问磁盘", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idleAll();
        assertTrue(synoria.isFinishing());

        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.idleAll();
        assertEquals(GuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    /** An entry to the activity that the server turns down (neither success nor exist) closes the spinner and says so. */
    @Test
    public void aTurnedDownEntryClosesTheSpinner() throws Exception {
        StartApp.prepare(System.out);
        String host = com.synoria.Utils.serverHost;
        try (Backend backend = new Backend()) {
            com.synoria.Utils.serverHost = backend.url("/");
            backend.answer("/worldActivity!attendActivity", "{\"itype\":\"closed\"}");
            SynoriaActivity form = Robolectric.buildActivity(SynoriaActivity.class).setup().get();
            ((EditText) form.findViewById(R.id.attendUserName)).setText("Anna");
            ((EditText) form.findViewById(R.id.attendLocation)).setText("Paris");
            form.findViewById(R.id.attendTheActivity).performClick();
            assertTrue(Backend.idleUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            com.synoria.Utils.serverHost = host;
        }
    }

    /** The intent of the world list for a downloaded city (MainActivity's list click). */
    private static Intent cityIntent(Application app) {
        Intent intent = new Intent(app, Synoria.class);
        intent.putExtra("startMode", "worldlist");
        intent.putExtra("packageName", CITY_PACKAGE);
        intent.putExtra("appName", "France地图");
        return intent;
    }
}
