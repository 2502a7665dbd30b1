package com.synoria;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.synoria.map.MapActivity;
import com.synoria.map.ShowInfoActivity;
import com.synoria.map.SplashActivity;
import com.synoria.map.Synoria;
import com.synoria.map.WelcomePageActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.MathLib;
import com.synoria.utils.OtherAppIntentUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.CusGLSurfaceView;
import com.synoria.worldlist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start job: from the manifest's launcher activity, the app opens its screens one after the
 * other until the main map shows (the welcome page passed with its own agree button), with the
 * engine's map surface in it and its bars on screen. The welcome page's links show its terms.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartAppTest {

    @Test
    public void launcherOpensTheMainMap() throws Exception {
        Activity main = StartApp.followStart(System.out);
        assertNotNull("the start stopped before the main screen", main);
        assertTrue("the app crashed on the way: " + StartApp.crashes, StartApp.crashes.isEmpty());
        assertTrue(main instanceof MapActivity);
        assertTrue(main.getWindow().getDecorView().isShown());

        ViewGroup mapContainer = (ViewGroup) main.findViewById(R.id.map_container);
        assertEquals(1, mapContainer.getChildCount());
        assertTrue(mapContainer.getChildAt(0) instanceof CusGLSurfaceView);
        assertTrue(main.findViewById(com.login.R.id.searchtextview).isShown());
        assertTrue(main.findViewById(com.login.R.id.menu_list).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.info_detail_view).getVisibility());
        // The splash's storage permissions are granted on Android 11+ only below target 30 (13+: 33), the
        // step counter's and foreground services' checks begin at 29.
        assertTrue(main.getApplicationInfo().targetSdkVersion <= android.os.Build.VERSION_CODES.P);
    }

    /** On a first start, the welcome page's disclaimer and privacy statement open their pages. */
    @Test
    public void welcomePageLinksOpenTheTerms() throws Exception {
        Application app = StartApp.prepare(System.out);
        Robolectric.buildActivity(Synoria.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Activity welcome = Robolectric.buildActivity(WelcomePageActivity.class, StartApp.nextScreen()).setup().get();

        welcome.findViewById(R.id.disclaimer).performClick();
        ShowInfoActivity disclaimer = Robolectric.buildActivity(ShowInfoActivity.class, StartApp.nextScreen()).setup().get();
        assertEquals("Disclaimer", ((TextView) disclaimer.findViewById(R.id.top_bar_title)).getText().toString());
        assertTrue(shadowOf((WebView) disclaimer.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("disclaimeravertissement.html?language=en"));

        welcome.findViewById(R.id.privacy_statement).performClick();
        ShowInfoActivity privacy = Robolectric.buildActivity(ShowInfoActivity.class, StartApp.nextScreen()).setup().get();
        assertEquals("Privacy statement", ((TextView) privacy.findViewById(R.id.top_bar_title)).getText().toString());
        assertTrue(shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("privacy.html?language=en"));
    }

    /** The welcome page's "don't show again" ticked, then the page made anew (the phone turned): it goes on to the splash. */
    @Test
    public void welcomePageTickedThenMadeAnewGoesOnToTheSplash() throws Exception {
        Application app = StartApp.prepare(System.out);
        Robolectric.buildActivity(Synoria.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ActivityController<WelcomePageActivity> welcome = Robolectric.buildActivity(WelcomePageActivity.class, StartApp.nextScreen()).setup();

        ((CheckBox) welcome.get().findViewById(R.id.check)).setChecked(true);
        welcome.recreate();
        assertEquals(SplashActivity.class.getName(), StartApp.nextScreen().getComponent().getClassName());
        assertTrue("the app crashed: " + StartApp.crashes, StartApp.crashes.isEmpty());
    }

    /** A notification's target handed to the launcher on a first start goes on through the welcome page to the splash. */
    @Test
    public void aNotificationsTargetGoesThroughTheWelcomePageToTheSplash() throws Exception {
        Application app = StartApp.prepare(System.out);
        Intent target = new Intent().setClassName(app, "com.synoria.chat.activitys.CustomerServiceChatActivity");
        Robolectric.buildActivity(Synoria.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("realIntent", target)).setup();
        WelcomePageActivity welcome = Robolectric.buildActivity(WelcomePageActivity.class, StartApp.nextScreen()).setup().get();
        welcome.findViewById(R.id.agree).performClick();

        Intent splash = StartApp.nextScreen();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(target.getComponent(), ((Intent) splash.getParcelableExtra("realIntent")).getComponent());
    }

    /** Another app hands the launcher a place as a geo URI with its accuracy (";u=") and name: the app starts and keeps the place's point. */
    @Test
    public void aGeoUriWithItsAccuracyStartsTheApp() throws Exception {
        Application app = StartApp.prepare(System.out);
        OtherAppIntentUtil.getInstance().setOtherAppItem(null); // kept in a static: none from an earlier test
        Activity main = StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .setData(Uri.parse("geo:48.8606,2.3376;u=35?q=Louvre")), System.out);
        assertTrue("the app crashed on the way: " + StartApp.crashes, main != null && StartApp.crashes.isEmpty());
        InfoBarItem place = OtherAppIntentUtil.getInstance().getOtherAppItem();
        assertNotNull("the place was dropped", place);
        MPoint point = MathLib.LatLon2Mercat(48.8606, 2.3376);
        assertEquals(point.x, place.m_fx, 0.01);
        assertEquals(point.y, place.m_fy, 0.01);
    }

    /** Another app's jump without an action: the app starts as usual and jumps nowhere. */
    @Test
    public void aJumpWithoutAnActionStartsTheApp() throws Exception {
        Application app = StartApp.prepare(System.out);
        try {
            Activity main = StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    .putExtra("jumpInfo", "{\"fromPackageName\":\"com.synoria.boobuz\"}"), System.out);
            assertTrue("the app crashed on the way: " + StartApp.crashes, main instanceof MapActivity && StartApp.crashes.isEmpty());
        } finally {
            SynoriaApplication.jumpInfoBean = null; // kept in a static: no later test starts with it
        }
    }
}
