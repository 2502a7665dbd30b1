package com.synoria.map;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.Backend;
import com.synoria.CTopWnd;
import com.synoria.StartApp;
import com.synoria.baiduspeech.core.mini.ActivityMiniUnit;
import com.synoria.im.activity.ImActivity;
import com.synoria.map.bean.StreetScapeBean;
import com.synoria.map.jsbridge.jsWebActivity;
import com.synoria.services.AppStatusService;
import com.synoria.shopplatform.bean.HomeNavRsp;
import com.synoria.shopplatform.utils.ShoppingJumpUtils;
import com.synoria.taxi.activitys.DriverMapMainActivity;
import com.synoria.taxi.logic.UserLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map job: the main map's side menu switches its layers and opens the AR map; the street
 * view moves the map along with its page; the screens that read the map position open.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MapJobTest {

    /**
     * The drawer's normal and satellite buttons switch the map's ortho mode on and back off; its
     * AR button opens the AR map over the camera; the AR map's own button leaves it.
     */
    @Test
    public void drawerOpensTheArMap() throws Exception {
        Activity main = StartApp.followStart(System.out);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.findViewById(com.login.R.id.menu_list).performClick();
        settle(main);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals("the 2D layer shows chosen", R.drawable.layer_2d_selected, shadowOf(((ImageView) main.findViewById(R.id.iv_layer_2d)).getDrawable()).getCreatedFromResId());
        ImageView normal = main.findViewById(R.id.to_normal_map_img), satellite = main.findViewById(R.id.to_satellite_img);
        assertTrue("the normal map shows chosen", StartApp.whole(normal) && StartApp.whole(satellite) && normal.isSelected() && !satellite.isSelected());
        assertNotEquals("the chosen map mode looks apart", shownColour(normal), shownColour(satellite));
        StartApp.tap(satellite);
        settle(main);
        assertTrue("satellite is chosen", satellite.isSelected() && !normal.isSelected() && CTopWnd.GetOrthoMode());
        StartApp.tap(normal);
        settle(main);
        assertTrue("normal switches the map back", normal.isSelected() && !satellite.isSelected() && !CTopWnd.GetOrthoMode());

        main.findViewById(R.id.to_ar_img).performClick();
        settle(main);
        Intent started = nextStarted(ArActivity.class);
        assertTrue("the AR map names the package of the map centre", started.hasExtra("shoppinghelicopter"));
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ArActivity> controller = Robolectric.buildActivity(ArActivity.class, started).setup();
        StartApp.idleAll();
        ArActivity ar = controller.get();
        assertTrue("AR counts as navigation while it is shown", AppStatusService.bNavigation);
        ViewGroup camera = (ViewGroup) ar.findViewById(com.login.R.id.container);
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals("the camera preview lies under the map", 1, camera.getChildCount());

        ar.findViewById(R.id.btn_switch_ar_normal).performClick();
        StartApp.idleAll();
        assertTrue(ar.isFinishing());
        assertFalse(AppStatusService.bNavigation);
        assertTrue(StartApp.crashes.isEmpty());
    }

    /**
     * The toggles drawn as the same square each show a word of their own on its right or under it:
     * the side menu's map modes, and the street scape's tour reading and auto pilot (opened as a
     * place's panel opens it), whose other controls show whole and whose flight controls don't show.
     */
    @Test
    public void lookAlikeTogglesShowTheirOwnWords() throws Exception {
        Activity main = StartApp.followStart(System.out);
        main.findViewById(com.login.R.id.menu_list).performClick();
        settle(main);
        assertOwnWords(main.findViewById(R.id.menuView), R.id.to_normal_map_img, R.id.to_satellite_img, R.id.to_street_img,
                R.id.to_ar_img, R.id.to_helicopter_img, R.id.to_720_img, R.id.to_dem_img);

        Intent street = new Intent(main, StreetScapeActivity.class);
        street.putExtra("streetScapeBeans", new ArrayList<>(Collections.singletonList(new StreetScapeBean())));
        street.putExtra("dataUrl", "");
        Activity scape = Robolectric.buildActivity(StreetScapeActivity.class, street).setup().get();
        settle(scape);
        assertOwnWords(scape.getWindow().getDecorView(), R.id.iv_audio, R.id.auto_pilot_btn1);
        for (int id : new int[] {R.id.iv_audio, R.id.auto_pilot_btn1, R.id.iv_back, R.id.chat_img, R.id.rl_heli_look_more, R.id.top_map_mode_img}) {
            assertTrue(scape.getResources().getResourceEntryName(id) + " is whole on the screen", StartApp.whole(scape.findViewById(id)));
        }
        // The flight controls, which the page doesn't handle, sit in the hidden flight-mode toolbar.
        View toolbar = scape.findViewById(R.id.flight_control_layout);
        assertFalse("the flight-mode toolbar shows", toolbar.getGlobalVisibleRect(new Rect()));
        for (int id : new int[] {R.id.pause_btn, R.id.go_ahead_btn, R.id.go_back_btn, R.id.show_control, R.id.quit}) {
            assertTrue(scape.getResources().getResourceEntryName(id) + " is outside the toolbar", toolbar.findViewById(id) != null);
        }
        for (int word : new int[] {R.string.lay_pause_start, R.string.lay_detail_slide_right, R.string.lay_detail_slide_left}) {
            assertTrue(scape.getString(word) + " shows", StartApp.shownWithText(scape.getWindow().getDecorView(), scape.getString(word)).isEmpty());
        }
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** Each control shows one word on its right or under it, and no two controls the same word. */
    private static void assertOwnWords(View screen, int... ids) {
        Set<String> words = new HashSet<>();
        for (int id : ids) {
            Rect square = new Rect();
            String name = screen.getResources().getResourceEntryName(id);
            assertTrue(name + " is not shown", screen.findViewById(id).getGlobalVisibleRect(square));
            List<String> own = new ArrayList<>();
            wordsTouching(screen, square, own);
            assertEquals(name + " " + own, 1, own.size());
            words.add(own.get(0));
        }
        assertEquals("words alike: " + words, ids.length, words.size());
    }

    private static void wordsTouching(View view, Rect square, List<String> words) {
        Rect shown = new Rect();
        if (view instanceof TextView && ((TextView) view).length() > 0 && view.isShown() && view.getGlobalVisibleRect(shown)
                && (Rect.intersects(shown, new Rect(square.left, square.top, square.right + 1, square.bottom)) // on its right
                || Rect.intersects(shown, new Rect(square.left, square.top, square.right, square.bottom + 1)))) { // under it
            words.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wordsTouching(((ViewGroup) view).getChildAt(i), square, words);
            }
        }
    }

    /** The AR map's chat icon is whole on the screen; for a signed-in user it opens the chat hub. */
    @Test
    public void theArMapsChatIconOpensTheChatHub() throws Exception {
        try (Backend backend = new Backend()) {
            backend.answer("im/getContacts", "{\"code\":1}");
            Activity main = startMap(backend);
            StartApp.logIn(42);
            main.findViewById(com.login.R.id.menu_list).performClick();
            settle(main);
            main.findViewById(R.id.to_ar_img).performClick();
            settle(main);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            ArActivity ar = Robolectric.buildActivity(ArActivity.class, nextStarted(ArActivity.class)).setup().get();
            View chat = ar.findViewById(R.id.chat_img);
            assertTrue("the chat icon is whole on the screen", StartApp.whole(chat));
            chat.performClick();
            Intent hub = StartApp.nextScreen();
            assertEquals(ImActivity.class.getName(), hub.getComponent().getClassName());
            Robolectric.buildActivity(ImActivity.class, hub).setup();
            StartApp.idleAll();
            assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
        }
    }

    /**
     * Street view and the 720 pictures are exclusive layers; the street view choice is stored.
     * The 720 switch shows the pictures around the map position in a strip, and a picture opens
     * its panorama; the street view switch shows the street view of the map position instead.
     */
    @Test
    public void streetViewAnd720LayersExcludeEachOther() throws Exception {
        try (Backend backend = new Backend()) {
            backend.answer("realpic/streetViewNodebyPoly", STREET_NODE)
                    .answer("realpic/searchByPoly", "{\"code\":1,\"obj\":{\"realpic\":{\"item\":["
                            + "{\"itemNameZh\":\"Louvre\",\"itemNameEn\":\"Louvre\",\"x\":1300,\"y\":3500,\"idZh\":\"lv1\"},"
                            + "{\"itemNameZh\":\"Pont Neuf\",\"itemNameEn\":\"Pont Neuf\",\"x\":1310,\"y\":3510,\"idZh\":\"pn2\"}]}}}");
            Activity main = startMap(backend);
            main.findViewById(com.login.R.id.menu_list).performClick();
            StartApp.idleAll();
            View street = main.findViewById(R.id.to_street_img);
            View pictures = main.findViewById(R.id.to_720_img);

            street.performClick();
            assertTrue("no street view asked for", Backend.idleUntil(() -> backend.request("realpic/streetViewNodebyPoly") != null, 5000));
            float nodeX = (float) com.synoria.utils.MathLib.LatLon2Mercat(48.86, 2.34).x; // where the node was taken
            assertTrue("the map is not at the street view", Backend.idleUntil(() -> CTopWnd.GetPosition().x == nodeX, 5000));
            assertTrue(SettingUtil.getInstance().getShowStreetState());
            assertTrue(street.isSelected());
            assertTrue(main.findViewById(R.id.street_view).isShown());

            pictures.performClick();
            assertTrue("the 720 pictures are not shown", Backend.idleUntil(() -> !StartApp.shownWithText(main.getWindow().getDecorView(), "Pont Neuf").isEmpty(), 5000));
            assertTrue(pictures.isSelected());
            assertFalse(street.isSelected());
            assertFalse(SettingUtil.getInstance().getShowStreetState());
            assertFalse(main.findViewById(R.id.street_view).isShown());
            // the strip shows first; the map is moved to the first picture on the map thread after it
            assertTrue("the map is not at the first picture", Backend.idleUntil(() -> CTopWnd.GetPosition().x == 1300f, 5000));
            ((View) StartApp.shownWithText(main.getWindow().getDecorView(), "Louvre").get(0).getParent()).performClick();
            StartApp.idleAll();
            jsWebActivity panorama = Robolectric.buildActivity(jsWebActivity.class, nextStarted(jsWebActivity.class)).setup().get();
            String page = shadowOf((WebView) panorama.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue(page, page.startsWith(jsWebActivity.BASE_URL + "panorama720?lon=") && page.endsWith("&idZh=lv1"));

            street.performClick();
            StartApp.idleAll();
            assertTrue(street.isSelected());
            assertFalse(pictures.isSelected());
            assertTrue(StartApp.crashes.isEmpty());
        }
    }

    /**
     * The street view of the map position, opened from its picture under the map (the side
     * menu's street view switch): the map under it is put at the point, the street page is
     * loaded, and when the page walks to another point the map follows.
     */
    @Test
    public void streetViewMapFollowsThePage() throws Exception {
        try (Backend backend = new Backend()) {
            backend.answer("realpic/streetViewNodebyPoly", STREET_NODE);
            Activity main = startMap(backend);
            main.findViewById(com.login.R.id.menu_list).performClick();
            StartApp.idleAll();
            main.findViewById(R.id.to_street_img).performClick();
            assertTrue("no street view asked for", Backend.idleUntil(() -> backend.request("realpic/streetViewNodebyPoly") != null, 5000));
            Backend.idleUntil(() -> false, 300);
            main.findViewById(R.id.street_img).performClick();
            StreetViewActivity street = Robolectric.buildActivity(StreetViewActivity.class, nextStarted(StreetViewActivity.class)).setup().get();
            StartApp.idleAll();
            assertEquals(1200f, CTopWnd.GetPosition().x, 0f);
            assertEquals(3400f, CTopWnd.GetPosition().y, 0f);

            WebView page = (WebView) street.findViewById(R.id.street_webview);
            assertEquals("https://streetview.example/streetPage/streetPage.html", shadowOf(page).getLastLoadedUrl());
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            assertEquals("the page is not asked for street 12", "javascript: loadPanoramaByUrl(\"12\")", shadowOf(page).getLastEvaluatedJavascript());
            StreetViewActivity.JsInterface bridge = (StreetViewActivity.JsInterface) shadowOf(page).getJavascriptInterface("android");
            bridge.postCurrentStreetData("{\"x\":1250,\"y\":3390}");
            StartApp.idleAll();
            assertEquals(1250f, CTopWnd.GetPosition().x, 0f);
            assertEquals(3390f, CTopWnd.GetPosition().y, 0f);
            bridge.postCurrentStreetData("not json");
            StartApp.idleAll();
            assertEquals(1250f, CTopWnd.GetPosition().x, 0f);
            assertTrue(StartApp.crashes.isEmpty());
        }
    }

    /** Where the server knows no street view near the map position, the street view switch shows none and nothing crashes. */
    @Test
    public void streetViewWhereThereIsNone() throws Exception {
        try (Backend backend = new Backend()) {
            backend.answer("realpic/streetViewNodebyPoly", "{\"code\":1}");
            Activity main = startMap(backend);
            main.findViewById(com.login.R.id.menu_list).performClick();
            StartApp.idleAll();
            main.findViewById(R.id.to_street_img).performClick();
            ImageView picture = main.findViewById(R.id.street_img);
            assertTrue("the answer was not shown", Backend.idleUntil(() -> picture.getDrawable() != null, 5000));
            assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
        }
    }

    /** The street view point nearest the map position (node 12 at 1200, 3400). */
    private static final String STREET_NODE = "{\"code\":1,\"obj\":{\"streetViewNode\":{\"id\":12,\"x\":1200,\"y\":3400,"
            + "\"pictureSmall\":\"\",\"location\":{\"lat\":\"48.86\",\"lon\":\"2.34\"}}}}";

    private static Activity startMap(Backend backend) throws Exception {
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        return StartApp.followStart(app, System.out);
    }

    /**
     * The screens that read the map position as they open, from the main map: its recenter
     * button, the drawer's DEM map, a place's moments, the voice assistant (the mall's link) and,
     * for a driver, the driver's map.
     */
    @Test
    public void screensReadingTheMapPositionOpen() throws Exception {
        Activity main = StartApp.followStart(System.out);
        main.findViewById(com.login.R.id.recenter).performClick();
        StartApp.idleAll();
        main.findViewById(com.login.R.id.menu_list).performClick();
        settle(main);
        main.findViewById(R.id.to_dem_img).performClick();
        StartApp.idleAll();
        Robolectric.buildActivity(DemWebActivity.class, nextStarted(DemWebActivity.class)).setup();

        Intent moments = new Intent(main, JingdianMomentActivity.class); // as a place's panel opens them
        moments.putExtra("isRecentFragment", true);
        moments.putExtra("isMapActivityInto", true);
        Robolectric.buildActivity(JingdianMomentActivity.class, moments).setup();
        HomeNavRsp voice = new HomeNavRsp();
        voice.setType(3);
        voice.setUrl("AppFuntion://VoiceAssistant");
        ShoppingJumpUtils.jump(main, voice, null, null, null, 0, null);
        Robolectric.buildActivity(MapActivity.class, nextStarted(MapActivity.class)).setup();
        Robolectric.buildActivity(ActivityMiniUnit.class, nextStarted(ActivityMiniUnit.class)).setup();

        StartApp.logIn(42);
        SettingUtil.getInstance().saveBitUserType(2);
        SettingUtil.getInstance().saveUserCertify(1);
        UserLogic.startActivity(main, false, false);
        Robolectric.buildActivity(DriverMapMainActivity.class, nextStarted(DriverMapMainActivity.class)).setup();
        StartApp.idleAll();
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * The side menu from the menu button: it fills the drawer, and each of its rows scrolls whole
     * onto the screen; the rows that open a screen open it.
     */
    @Test
    public void everyMenuRowScrollsWholeOntoTheScreen() throws Exception {
        Activity main = StartApp.followStart(System.out);
        int[] rows = {R.id.top_view, R.id.to_normal_map_img, R.id.to_dem_img, R.id.ll_layer_2d, R.id.ll_layer_3d,
                R.id.rl_road_show, R.id.rl_local_info, R.id.rl_name_3DMap, R.id.rl_name_3DBuilding, R.id.rl_3Dlandmark,
                R.id.rl_boobuz, R.id.rl_snapshort, R.id.rl_world_moments, R.id.rl_map_photo, R.id.rl_sponsor_poi,
                R.id.rl_tour_tts, R.id.rl_map_download, R.id.ll_switch_to_trip, R.id.buz_order_view, R.id.buz_question_view,
                R.id.customer_service_chat, R.id.buz_map_download_view, R.id.buz_language_view, R.id.buz_currency_view,
                R.id.buz_public_view, R.id.buz_contact_view, R.id.map_wifi_auto_download_view, R.id.boobuz_on_map_view,
                R.id.moments_on_map_view, R.id.share_next_img, R.id.restore_view, R.id.about_view};
        int shown = 0;
        for (int id : rows) {
            if (showMenuRow(main, id) != null) {
                shown++;
            }
        }
        assertTrue(shown + " rows shown", shown >= rows.length - 2);
        View menu = main.findViewById(R.id.menuView);
        View root = ((ViewGroup) menu).getChildAt(0);
        assertEquals("the menu fills the drawer", menu.getWidth(), root.getWidth());
        assertEquals(menu.getHeight(), root.getHeight());
        assertEquals(1, StartApp.shownWithText(main.findViewById(R.id.rl_3Dlandmark), main.getString(R.string.sLayerShow3DLandmark)).size());
        assertEquals(1, StartApp.shownWithText(main.findViewById(R.id.ll_switch_to_trip), main.getString(R.string.sBoobuzTrip)).size());
        assertEquals("the share row's word, under its image", 1, StartApp.shownWithText(
                (View) main.findViewById(R.id.share_next_img).getParent(), main.getString(R.string.sShare)).size());

        showMenuRow(main, R.id.buz_currency_view).performClick();
        Intent currency = nextStarted(LanguageActivity.class);
        assertTrue(currency.getBooleanExtra("isCurrency", false));
        Robolectric.buildActivity(LanguageActivity.class, currency).setup();
        showMenuRow(main, R.id.share_next_img).performClick();
        Robolectric.buildActivity(ShareActivity.class, nextStarted(ShareActivity.class)).setup();
        StartApp.idleAll();
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * The side menu's Orders, for a user logged in: the orders screen's bar and tabs are whole
     * above its pages, and a tap on a tab turns the pager to that tab's page.
     */
    @Test
    public void aTappedOrdersTabTurnsItsPage() throws Exception {
        try (Backend backend = new Backend()) {
            Activity main = startMap(backend);
            StartApp.logIn(42);
            showMenuRow(main, R.id.buz_order_view).performClick();
            Activity orders = Robolectric.buildActivity(OrderFragmentActivity.class, nextStarted(OrderFragmentActivity.class)).setup().get();
            settle(orders);
            for (int id : new int[]{R.id.btnBack, R.id.linearlayout_search, R.id.map_btn, R.id.menu_list, R.id.slidingTabStrip}) {
                assertTrue(orders.getResources().getResourceEntryName(id), StartApp.whole(orders.findViewById(id)));
            }
            ViewGroup tabs = orders.findViewById(R.id.tab_layout);
            ViewPager pages = orders.findViewById(R.id.viewpager);
            assertEquals(3, tabs.getChildCount());
            assertTrue("the pages lie below the tabs", StartApp.screenTop(pages) >= StartApp.screenTop(tabs) + tabs.getHeight()
                    && pages.getHeight() > 0);
            assertTrue(StartApp.whole(tabs.getChildAt(1)));
            tabs.getChildAt(1).performClick();
            settle(orders);
            assertEquals(1, pages.getCurrentItem());
            assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
        }
    }

    /**
     * Opens the side menu from the menu button (unless it is open) and scrolls the row onto the
     * screen as a user does; fails unless the row is then whole on the screen. Null for a row the
     * app hides.
     */
    public static View showMenuRow(Activity main, int id) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(Gravity.LEFT)) {
            main.findViewById(com.login.R.id.menu_list).performClick();
            settle(main);
        }
        View row = main.findViewById(id);
        if (!row.isShown()) {
            return null;
        }
        assertTrue(main.getResources().getResourceEntryName(id) + " is not whole on the screen", StartApp.scrolledWhole(row));
        return row;
    }

    /** Lets the screen's animations run to their end (the drawer slides in as frames are drawn). */
    public static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        StartApp.idleAll();
    }

    /** The colour of an image view's plain placeholder in the view's present state. */
    static int shownColour(ImageView view) {
        return ((GradientDrawable) view.getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    /** The next screen the app opened of this class (others opened before it are skipped). */
    static Intent nextStarted(Class<? extends Activity> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not opened");
    }
}
