package com.synoria.map.image;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.buz.login.activitys.MeActivity;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.activitys.CameraActivity;
import com.synoria.chat.utils.CustomUrlSpan;
import com.synoria.db.UserInfoOperDb;
import com.synoria.map.BrowserActivity;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.utils.Bimp;
import com.synoria.worldlist.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media job: the photo picker lists the phone's photos from the media store; the user's pick
 * is compressed and handed back to the screen that asked (here the me page, for the avatar, which
 * then asks the phone's crop screen for it). A link opens the in-app browser on its address.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhotoPickerTest {

    /** The phone's media store: the photos it lists (one row each). */
    public static class PhoneMedia extends ContentProvider {
        static final List<Object[]> photos = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            if (uri.getPath().contains("/images/")) {
                for (Object[] photo : photos) {
                    cursor.addRow(photo);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Backend backend;
    private Application app;
    private File beach;
    private File harbour;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        app = StartApp.prepare(System.out);
        backend.pointAppAt();
        UserInfoOperDb.getInstance().deleteUserInfo();
        assertNotNull(StartApp.followStart(app, System.out));
        UserInfo user = new UserInfo();
        user.setUserId(4711);
        user.setNickName("Tess");
        UserLogic.loginSuccess(user);

        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        beach = photo(new File(camera, "beach.jpg"), Color.YELLOW);
        harbour = photo(new File(camera, "harbour.jpg"), Color.BLUE);
        PhoneMedia.photos.clear();
        PhoneMedia.photos.add(row(harbour, 1700000200L));
        PhoneMedia.photos.add(row(beach, 1700000100L));
        PhoneMedia.photos.add(row(new File(camera, "deleted.jpg"), 1700000000L));
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
        Bimp.tempSelectBitmap.clear();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
        Bimp.tempSelectBitmap.clear();
        Bimp.CAN_ADD_MAX_COUNT = 4;
    }

    private static File photo(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** DATA, SIZE, DATE_ADDED, WIDTH, HEIGHT, BUCKET_ID, BUCKET_DISPLAY_NAME */
    private static Object[] row(File file, long addedSeconds) {
        return new Object[]{file.getPath(), file.length(), addedSeconds, 640, 480, "camera", "Camera"};
    }

    /** The me page's avatar opens the picker for one photo. */
    private LocalImageListActivity openPickerFromTheMePage(MeActivity me) {
        me.findViewById(R.id.user_avatar_img).performClick();
        Intent started = shadowOf(me).getNextStartedActivity();
        assertEquals(LocalImageListActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LocalImageListActivity.class, started).setup().get();
    }

    /** Taps the select mark of the grid's cell at this position. */
    private static void select(LocalImageListActivity picker, int position) {
        GridView grid = picker.findViewById(R.id.myGrid);
        ViewGroup cell = (ViewGroup) grid.getAdapter().getView(position, null, grid);
        cell.getChildAt(cell.getChildCount() - 1).performClick();
    }

    @Test
    public void aPickedPhotoIsCompressedAndHandedBack() throws Exception {
        MeActivity me = Robolectric.buildActivity(MeActivity.class, new Intent(app, MeActivity.class)).setup().get();
        LocalImageListActivity picker = openPickerFromTheMePage(me);

        // the camera cell, then the photos that exist, newest first
        assertEquals(1 + 2, ((GridView) picker.findViewById(R.id.myGrid)).getAdapter().getCount());
        assertEquals(harbour.getPath(), LocalImageListActivity.dataList.get(0).getSourcePath());
        select(picker, 2);
        picker.findViewById(R.id.ok_button).performClick();

        assertTrue("not handed back", Backend.idleUntil(picker::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(beach.getPath(), Bimp.tempSelectBitmap.get(0).getSourcePath());
        File compressed = new File(Bimp.tempSelectBitmap.get(0).getZipPath());
        assertTrue(compressed.isFile() && compressed.length() > 0);

        // the me page takes the photo as the new avatar: it asks the crop screen for it
        Intent pick = shadowOf(me).peekNextStartedActivityForResult().intent;
        shadowOf(me).receiveResult(pick, Activity.RESULT_OK, null);
        Intent crop = shadowOf(me).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertTrue(crop.getData().toString(), crop.getData().toString().endsWith("beach.jpg"));
    }

    @Test
    public void onePhotoOnlyAndBackKeepsTheFormerPick() throws Exception {
        MeActivity me = Robolectric.buildActivity(MeActivity.class, new Intent(app, MeActivity.class)).setup().get();
        LocalImageListActivity picker = openPickerFromTheMePage(me);
        select(picker, 1);
        select(picker, 2);
        assertEquals(app.getString(com.login.R.string.sMaxPicture), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Bimp.tempSelectBitmap.size());
        assertEquals(harbour.getPath(), Bimp.tempSelectBitmap.get(0).getSourcePath());

        picker.findViewById(R.id.btnBack).performClick();
        assertTrue(picker.isFinishing());
        assertTrue(Bimp.tempSelectBitmap.isEmpty());
    }

    /** In the picker as the moment editor opens it, a photo picked and the camera left without one: the picker stays open with the pick. */
    @Test
    public void aCameraLeftWithoutAPhotoKeepsThePickerOpen() throws Exception {
        LocalImageListActivity picker = Robolectric.buildActivity(LocalImageListActivity.class,
                new Intent(app, LocalImageListActivity.class).putExtra("style", 9)).setup().get();
        select(picker, 2);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA); // the user allows the camera
        GridView grid = picker.findViewById(R.id.myGrid);
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        shadowOf(picker).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue("the pick was handed back", !Backend.idleUntil(picker::isFinishing, 3000));
        assertEquals(harbour.getPath(), Bimp.tempSelectBitmap.get(0).getSourcePath());
    }

    @Test
    public void aLinkOpensTheInAppBrowserOnItsAddress() throws Exception {
        String page = backend.url("/pages/harbour.html");
        backend.answer("/pages/harbour.html", "<html><title>Harbour</title><body>Boats</body></html>");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        new CustomUrlSpan(chat, page).onClick(new View(chat));
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
        WebView web = browser.findViewById(R.id.webView);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }
}
