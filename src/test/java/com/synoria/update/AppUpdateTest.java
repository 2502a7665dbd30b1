package com.synoria.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.download.MapDownloadService;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.common.utils.tools.CommonVersionDef;
import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.map.MapJobTest;
import com.synoria.map.MyMapDownloadActivity;
import com.synoria.map.UpdateApkActivity;
import com.synoria.map.Utils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.synoria.worldlist.download.UpdateApkService;
import com.synoria.worldlist.setting.SettingMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The self-update job: at start the app reads the version file of the download server; when it
 * names a newer app, the download screen asks for the update (and downloads no map data made for
 * the newer app), and "Update" leads to its download and the check of the downloaded file; a
 * version file the app can't use changes nothing. Update packages the app already has installed
 * are removed at start.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppUpdateTest {

    private static final String VERSION_FILE = "/zip/Version_16.json";

    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        app = StartApp.prepare(System.out);
        backend.pointAppAt();
        CommonApplication.apkVersionInfo = null;
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /** The version file for apps (this one: map keys) of the given version. */
    private static String versionFile(int appVersion, String appKey) {
        return "{\"versioninfo\":{\"appversion\":{\"-value\":\"" + appVersion + "\"},"
                + "\"basepackagesize\":{\"-value\":\"1\"},"
                + "\"checknewversion_" + appKey + "\":{\"-value\":\"" + appVersion + "\"},"
                + "\"basepackageversion_" + appKey + "\":{\"-value\":\"5\"},"
                + "\"updateinfo\":{\"language\":[{\"-type\":\"en\",\"-content\":\"Faster search\"}]},"
                + "\"maps\":{\"map\":[{\"-id\":\"101\",\"-version\":\"3\",\"-tourversion\":\"2\","
                + "\"-navsize\":\"12\",\"-toursize\":\"4\"}]}}}";
    }

    /** Asks for map 101 as the download list does; the download service it starts, or null. */
    private Intent askForMap(Activity screen) {
        DownloadInfo map = new DownloadInfo();
        map.setMapId(101);
        NewMapDownLoadUtils.startDownloadMap(screen, map);
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (MapDownloadService.class.getName().equals(service.getComponent().getClassName())) {
                return service;
            }
        }
        return null;
    }

    @Test
    public void aNewerAppOnTheServerIsOfferedAndItsMapsWait() throws Exception {
        int installed = Tools.getVersionCode();
        backend.answer(VERSION_FILE, versionFile(installed + 1, "map"));
        Activity main = StartApp.followStart(app, System.out);
        assertNotNull(main);
        assertTrue("version file not read", Backend.idleUntil(() -> CommonApplication.apkVersionInfo != null, 5000));
        assertEquals(installed + 1, CommonApplication.apkVersionInfo.getApkVersion());
        assertEquals("Faster search", CommonApplication.apkVersionInfo.getUpdateInfos().get(0).getUpdateInfo());

        // the download screen, from the main map's menu
        MapJobTest.showMenuRow(main, R.id.buz_map_download_view).performClick();
        Activity downloads = Robolectric.buildActivity(MyMapDownloadActivity.class, started(MyMapDownloadActivity.class)).setup().get();
        assertNull("a map of the newer app was downloaded", askForMap(downloads));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        assertTrue(offer.isShowing());
        assertEquals(app.getString(com.login.R.string.sUpdateMapAndApkTip),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());

        // "Update" opens the update screen, whose button downloads the newer app
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idleAll();
        Activity update = Robolectric.buildActivity(UpdateApkActivity.class, started(UpdateApkActivity.class)).setup().get();
        offersTheUpdateWithoutProgress(update);
        update.findViewById(R.id.update_now).performClick();
        assertTrue("no progress during the download", update.findViewById(R.id.relativeLayout_progress).isShown());
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (service != null && !UpdateApkService.class.getName().equals(service.getComponent().getClassName()));
        assertNotNull("the download of the app did not start", service);
        assertFalse("\"Update now\" would ask again once downloaded", service.getBooleanExtra("isWifi", true));

        // the service downloads the new app from the update link (this machine's server); the
        // file is no package signed like this app, so its check refuses it and the screen says so
        backend.answer("/apk/update.apk", "not a signed package");
        Robolectric.buildService(UpdateApkService.class, service).create().startCommand(0, 1);
        TextView size = update.findViewById(R.id.size_text);
        assertTrue("the download did not end", Backend.idleUntil(() -> app.getString(R.string.sDownloadFail).equals(size.getText().toString()), 5000));
        assertNotNull(backend.request("/apk/update.apk"));
        assertFalse(new File(Utils.getUnZipTempPath(), "Update" + (installed + 1) + ".apk").exists());
    }

    /** Before the download: the offer with its labelled button and the notice on old maps, no progress. */
    private static void offersTheUpdateWithoutProgress(Activity update) {
        TextView button = update.findViewById(R.id.btn_update);
        assertTrue(update.findViewById(R.id.update_now).isShown() && button.isShown());
        assertEquals(update.getString(com.login.R.string.sUpdate), button.getText().toString());
        assertTrue(update.findViewById(R.id.delete_map_notice).isShown());
        for (int id : new int[]{R.id.relativeLayout_progress, R.id.update_progress, R.id.background_update, R.id.cancel_update}) {
            assertFalse(update.getResources().getResourceEntryName(id), update.findViewById(id).isShown());
        }
    }

    /** The app's request to open that screen (other screens skipped). */
    private Intent started(Class<? extends Activity> cls) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not opened");
    }

    /** This build is version 16: the version file naming version 16 offers no update, and maps download. */
    @Test
    public void theSameVersionOnTheServerOffersNoUpdate() throws Exception {
        backend.answer(VERSION_FILE, versionFile(16, "map"));
        Activity main = StartApp.followStart(app, System.out);
        assertTrue("version file not read", Backend.idleUntil(() -> CommonApplication.apkVersionInfo != null, 5000));
        assertNotNull("the map was not downloaded", askForMap(main));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aVersionFileForAnotherAppChangesNothing() throws Exception {
        backend.answer(VERSION_FILE, versionFile(Tools.getVersionCode() + 1, "trip"));
        CommonVersionDef.VERSION_FILE_URL += "?trip"; // this test's asks, not an earlier test's late one
        Activity main = StartApp.followStart(app, System.out);
        assertTrue(Backend.idleUntil(() -> countVersionRequests() > 0, 5000));
        Backend.idleUntil(() -> false, 500);
        assertNull(CommonApplication.apkVersionInfo);

        // without version information no map is downloaded and the file is asked for again
        int asked = countVersionRequests();
        assertNull(askForMap(main));
        assertTrue(Backend.idleUntil(() -> countVersionRequests() > asked, 5000));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private int countVersionRequests() {
        int n = 0;
        for (RecordedRequest r : backend.requests) {
            if (r.getPath().endsWith(VERSION_FILE + "?trip")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void updatePackagesOfTheInstalledVersionAreRemovedAtStart() throws Exception {
        // an earlier run of the app left update packages in its storage folder
        assertNotNull(StartApp.followStart(app, System.out));
        int installed = Tools.getVersionCode();
        File folder = new File(Utils.getUnZipTempPath());
        assertTrue(folder.getPath(), folder.getPath().startsWith(CommonApplication.keyDownloadStorageRoot));
        folder.mkdirs();
        File done = new File(folder, "Update" + installed + ".apk");
        File half = new File(folder, "Update" + installed + ".download");
        File newer = new File(folder, "Update" + (installed + 1) + ".apk");
        for (File f : new File[]{done, half, newer}) {
            assertTrue(f.createNewFile());
        }
        // the app is started again
        assertNotNull(StartApp.followStart(app, System.out));
        assertFalse(done.exists());
        assertFalse(half.exists());
        assertTrue(newer.exists());
    }

    /**
     * An app download from the settings screen that the server can't serve ends, and the user's
     * next try downloads again.
     */
    @Test
    public void aFailedDownloadFromTheSettingsCanBeTriedAgain() throws Exception {
        assertNotNull(StartApp.followStart(app, System.out));
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class), service.onBind(null));
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        // the link and notification manager as the update check leaves them; this server has no such file
        ReflectionHelpers.setField(settings, "updateNotificationManager", settings.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
        ReflectionHelpers.setField(settings, "fileAddr", backend.url("/apk/update.apk"));
        ReflectionHelpers.setField(settings, "fileName", "update.apk");
        for (int attempt = 1; attempt <= 2; attempt++) {
            ReflectionHelpers.callInstanceMethod(settings, "startUpdate"); // "升级" in the offer
            StartApp.idleAll();
            Intent start;
            do {
                start = shadowOf(app).getNextStartedService();
            } while (start != null && !UpdateService.ACTION_START_UPDATE.equals(start.getAction()));
            assertNotNull("try " + attempt + " did not start", start);
            service.onStartCommand(start, 0, attempt);
            assertTrue("the failed download never ended", Backend.idleUntil(() -> UpdateThread.getCurState() != UpdateThread.STATE_START
                    && !(Boolean) ReflectionHelpers.getStaticField(SettingMainActivity.class, "isServiceRun"), 5000));
            assertEquals(attempt, backend.count("/apk/update.apk"));
        }
    }
}
