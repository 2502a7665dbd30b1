package com.synoria.map;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.NewMapDownBean;
import com.common.download.MapDownloadService;
import com.common.download.UnZipMapPackageRunnable;
import com.common.download.newdownload.DownMapManger;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.common.utils.tools.CommonSettingUtil;
import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.CusGLSurfaceView;
import com.synoria.worldlist.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map download job: from the main map's menu the download screen opens; a map asked for on a
 * phone without the base package first fetches the base package from the download server into
 * the storage folder, where it is unpacked. The world map is bought only through a payment that
 * is paid: the payment stand-in never pays, so the purchase check stays in force.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MapDownloadTest {

    private static final String BASE_PACKAGE = "/zip/-1-5.zip";

    private Backend backend;
    private Application app;
    private Activity main;

    /** Started with the server's version file: this app version, base package version 5. */
    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        app = StartApp.prepare(System.out);
        backend.pointAppAt();
        CommonApplication.apkVersionInfo = null;
        backend.answer("/zip/Version_16.json", versionFile(Tools.getVersionCode()));
        main = StartApp.followStart(app, System.out);
        assertNotNull(main);
        assertTrue("no version file", Backend.idleUntil(() -> CommonApplication.apkVersionInfo != null, 5000));
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /** The version file of the download server, as DownloadMapUtils reads it. */
    static String versionFile(int appVersion) {
        return "{\"versioninfo\":{\"appversion\":{\"-value\":\"" + appVersion + "\"},"
                + "\"basepackagesize\":{\"-value\":\"1\"},"
                + "\"checknewversion_map\":{\"-value\":\"" + appVersion + "\"},"
                + "\"basepackageversion_map\":{\"-value\":\"5\"},"
                + "\"updateinfo\":{\"language\":[{\"-type\":\"en\",\"-content\":\"Faster search\"}]},"
                + "\"maps\":{\"map\":[{\"-id\":\"101\",\"-version\":\"3\",\"-tourversion\":\"2\","
                + "\"-navsize\":\"12\",\"-toursize\":\"4\",\"-date\":\"20250101\"}]}}}";
    }

    /** A base package: the engine's folders 1 (base data) and 9 (version). */
    private static Buffer basePackage() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("1/base.dat"));
            zip.write(new byte[2048]);
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("9/version.txt"));
            zip.write("5".getBytes("UTF-8"));
            zip.closeEntry();
        }
        return new Buffer().write(bytes.toByteArray());
    }

    private MyMapDownloadActivity openDownloads() {
        MapJobTest.showMenuRow(main, R.id.buz_map_download_view).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MyMapDownloadActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MyMapDownloadActivity.class, started).setup().get();
    }

    /** Asks for map 101 as the download list does, and runs the download service the app starts. */
    private void downloadMap101(Activity screen) {
        com.common.beans.DownloadInfo map = new com.common.beans.DownloadInfo();
        map.setMapId(101);
        NewMapDownLoadUtils.startDownloadMap(screen, map);
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !MapDownloadService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull("no download started", service);
        assertEquals(9999, ((com.common.beans.DownloadInfo) service.getSerializableExtra("downloadInfo")).getMapId());
        Robolectric.buildService(MapDownloadService.class, service).create().startCommand(0, 1);
    }

    /** A map not downloaded: its page shows its download rows and none of the buttons for a downloaded map. */
    @Test
    public void aMapNotDownloadedOffersOnlyItsDownload() throws Exception {
        openDownloads();
        // the page a download list row opens for its map (Provence, which no test downloads)
        Intent row = new Intent(app, MapDetailActivity.class).putExtra("mapId", 102);
        MapDetailActivity page = Robolectric.buildActivity(MapDetailActivity.class, row).setup().get();
        StartApp.idleAll();
        assertTrue("no download rows", StartApp.whole(page.findViewById(R.id.rl_all)) && StartApp.whole(page.findViewById(R.id.rl_navi)));
        for (int id : new int[]{R.id.tv_delete, R.id.tv_see, R.id.tv_cancelDown, R.id.tv_continueDown,
                R.id.tv_cancelUpdate, R.id.tv_continueUpdate, R.id.rl_travel_assistant}) {
            assertFalse(page.getResources().getResourceEntryName(id), page.findViewById(id).isShown());
        }
    }

    /** A map page that another map page covered shows its own map again when the user comes back to it. */
    @Test
    public void aMapPageComingBackResumesItsOwnMap() throws Exception {
        openDownloads();
        ActivityController<MapDetailActivity> first = Robolectric.buildActivity(MapDetailActivity.class,
                new Intent(app, MapDetailActivity.class).putExtra("mapId", 102)).setup();
        CusGLSurfaceView ownMap = SynoriaApplication.mGLSurfaceview;
        first.pause();
        ActivityController<MapDetailActivity> second = Robolectric.buildActivity(MapDetailActivity.class,
                new Intent(app, MapDetailActivity.class).putExtra("mapId", 101)).setup();
        second.pause();
        first.resume();
        second.stop().destroy();
        StartApp.idleAll();
        assertSame(ownMap, SynoriaApplication.mGLSurfaceview);
        assertFalse("its map stays paused", ownMap.isPause);
    }

    @Test
    public void aMapFirstFetchesTheBasePackageIntoTheStorageFolder() throws Exception {
        backend.answer(BASE_PACKAGE, new MockResponse().setBody(basePackage()));
        MyMapDownloadActivity downloads = openDownloads();
        assertFalse(NewMapDownLoadUtils.isBasePackageExist());

        downloadMap101(downloads);
        File storage = new File(CommonApplication.keyDownloadStorageRoot + "/Android/data/com.synoria.worldlist");
        assertTrue("not unpacked", Backend.idleUntil(() -> new File(storage, "9/version.txt").isFile(), 10000));
        assertEquals(2048, new File(storage, "1/base.dat").length());
        assertTrue(NewMapDownLoadUtils.isBasePackageExist());
        assertNotNull(backend.request(BASE_PACKAGE));
    }

    @Test
    public void aBrokenTransferLeavesNoPackage() throws Exception {
        backend.answer(BASE_PACKAGE, new MockResponse().setBody(basePackage())
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        downloadMap101(openDownloads());
        assertTrue(Backend.idleUntil(() -> backend.request(BASE_PACKAGE) != null, 5000));
        Backend.idleUntil(() -> false, 1500);
        assertFalse(NewMapDownLoadUtils.isBasePackageExist());
        assertFalse(CommonSettingUtil.getInstance(app).getBool("basemap_download", false));
        assertFalse(new File(NewMapDownLoadUtils.getZipFolderPath() + "9999_5.zip").exists());
    }

    /** A map fetched before the app closed but not yet unpacked is unpacked on the next request, not fetched again. */
    @Test
    public void aFetchedMapIsUnpackedNotFetchedAgain() throws Exception {
        MyMapDownloadActivity downloads = openDownloads();
        CommonSettingUtil settings = CommonSettingUtil.getInstance(app);
        settings.putBool("basemap_download", true);
        settings.putBool("basemap_unzip", true);
        settings.putBool("101", true);
        com.common.beans.DownloadInfo map = new com.common.beans.DownloadInfo();
        map.setMapId(101);
        DownMapManger.getInstance().saveDownMap(NewMapDownLoadUtils.getDownBean(map));
        new File(NewMapDownLoadUtils.getZipFolderPath()).mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(NewMapDownLoadUtils.getZipFolderPath() + "101_3.zip"))) {
            zip.putNextEntry(new ZipEntry("0/101/nav.dat"));
            zip.write(new byte[512]);
        }

        NewMapDownLoadUtils.startDownloadMap(downloads, map);
        File unpacked = new File(NewMapDownLoadUtils.get0FolderPath() + "101/nav.dat");
        assertTrue("not unpacked", Backend.idleUntil(unpacked::isFile, 5000));
        assertEquals(null, backend.request("/zip/101-3.zip"));
    }

    /** A trip package of the same version as the map's paused navigation download leaves that partial file alone. */
    @Test
    public void aTripDownloadKeepsThePausedNavigationPart() throws Exception {
        CommonApplication.apkVersionInfo.getMapVersionInfos().get(0).setTourVersion("3");
        File naviPart = new File(NewMapDownLoadUtils.getZipFolderPath() + "101_3.ziptemp");
        naviPart.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(naviPart)) {
            out.write(new byte[100]);
        }
        backend.answer("/zip/101t-3.zip", new MockResponse().setBody(new Buffer().write(new byte[300])));
        com.common.beans.DownloadInfo trip = new com.common.beans.DownloadInfo();
        trip.setMapId(101);
        trip.setDownloadTrip(true);
        Robolectric.buildService(MapDownloadService.class,
                new Intent(app, MapDownloadService.class).putExtra("downloadInfo", trip)).create().startCommand(0, 1);
        assertTrue(Backend.idleUntil(() -> backend.request("/zip/101t-3.zip") != null, 5000));
        Backend.idleUntil(() -> false, 1000);
        assertEquals(100, naviPart.length());
    }

    /** Two unpack jobs queued one after the other: the first reports its own map as unpacked. */
    @Test
    public void aQueuedUnpackReportsItsOwnMap() throws Exception {
        CommonSettingUtil settings = CommonSettingUtil.getInstance(app);
        settings.putBool("101", true);
        new File(NewMapDownLoadUtils.getZipFolderPath()).mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(NewMapDownLoadUtils.getZipFolderPath() + "101_3.zip"))) {
            zip.putNextEntry(new ZipEntry("0/101/nav.dat"));
            zip.write(new byte[512]);
        }
        UnZipMapPackageRunnable first = new UnZipMapPackageRunnable(app, 101, 0);
        new UnZipMapPackageRunnable(app, 102, 0);
        first.run();
        assertFalse("map 101 still waits to be unpacked", settings.getBool("101", true));
    }

    /** The last downloaded map, deleted on its page, leaves the downloads list, which then says no map is there. */
    @Test
    public void aDeletedMapLeavesTheDownloadsList() throws Exception {
        // no other map on the phone: the records earlier cases of this run left are removed
        DownMapManger records = DownMapManger.getInstance();
        for (int left : records.findAllDownMapInt()) {
            records.deleteMapDown(left);
        }
        for (NewMapDownBean left : records.findAllDowning()) {
            records.deleteMapDown(left.getMapDownId());
        }
        com.common.beans.DownloadInfo map = new com.common.beans.DownloadInfo();
        map.setMapId(101);
        NewMapDownBean downloaded = NewMapDownLoadUtils.getDownBean(map);
        downloaded.setDownType("4");
        records.saveDownMap(downloaded);
        MapJobTest.showMenuRow(main, R.id.buz_map_download_view).performClick();
        ActivityController<MyMapDownloadActivity> downloads = Robolectric.buildActivity(MyMapDownloadActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        StartApp.idleAll();
        RecyclerView list = downloads.get().findViewById(R.id.recyclerView);
        // the "downloaded" header, the map and the list's foot
        assertEquals(3, list.getAdapter().getItemCount());

        // the user opens the map's page, deletes the map there and comes back
        downloads.pause();
        Intent row = new Intent(app, MapDetailActivity.class).putExtra("mapId", 101);
        MapDetailActivity page = Robolectric.buildActivity(MapDetailActivity.class, row).setup().get();
        page.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.common.utils.R.id.ok).performClick();
        downloads.resume();
        StartApp.idleAll();
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder foot = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(foot, 0);
        assertEquals(View.VISIBLE, foot.itemView.findViewById(R.id.textview_no_map).getVisibility());
    }

    @Test
    public void theWorldMapIsNotBoughtWithAnUnpaidPayment() throws Exception {
        MyMapDownloadActivity downloads = openDownloads();
        com.common.beans.DownloadInfo world = new com.common.beans.DownloadInfo();
        world.setMapId(101);

        // never bought: the user is told to try the navigation, no purchase page
        backend.answer("/purchase/queryExpireTime.do", "{\"code\":\"00\",\"infor\":[]}");
        CommonApplication.mapPurchaseCallBack.purchaseMap(world);
        assertTrue(Backend.idleUntil(() -> app.getString(com.login.R.string.sTryNavigation)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(null, shadowOf(downloads).getNextStartedActivity());

        // bought once, now expired: the purchase page offers the month at the server's price
        long expired = System.currentTimeMillis() - 24L * 3600 * 1000;
        backend.answer("/purchase/queryExpireTime.do", "{\"code\":\"00\",\"infor\":[{\"packageId\":\"0\",\"optionType\":0,"
                + "\"beginTime\":" + (expired - 30L * 24 * 3600 * 1000) + ",\"expireTime\":" + expired
                + ",\"type\":0,\"purchaseDays\":30}]}");
        backend.answer("/purchase/queryPriceV2.do", "{\"code\":\"00\",\"infor\":[{\"id\":101,\"price\":9.9}]}");
        CommonApplication.mapPurchaseCallBack.purchaseMap(world);
        assertTrue(Backend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(MapPurchaseActivity.class.getName(), page.getComponent().getClassName());
        MapPurchaseActivity purchase = Robolectric.buildActivity(MapPurchaseActivity.class, page).setup().get();
        ListView prices = purchase.findViewById(R.id.mlistview);
        assertTrue(Backend.idleUntil(() -> prices.getAdapter() != null && prices.getAdapter().getCount() == 1, 5000));
        TextView expiry = purchase.findViewById(R.id.textview_navi_expiretime);
        String expiredText = expiry.getText().toString();

        // the user pays: the payment (Alipay stand-in) is not paid, so nothing is bought
        View row = prices.getAdapter().getView(0, null, prices);
        prices.performItemClick(row, 0, 0);
        assertFalse("a purchase was recorded",
                Backend.idleUntil(() -> backend.request("/purchase/updatePurchaseRecord.do") != null, 2000));
        assertEquals(expiredText, expiry.getText().toString());
    }
}
