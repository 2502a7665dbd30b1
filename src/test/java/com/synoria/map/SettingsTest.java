package com.synoria.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.buz.login.activitys.MeActivity;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.db.UserInfoOperDb;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings job: the language picked in the main map's menu becomes the app's language; the
 * about page (with the app's version), the me page and the settings screen follow the stored
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {

    private Backend backend;
    private Application app;
    private Activity main;

    /** The app has started to its main map, with nobody logged in. */
    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        app = StartApp.prepare(System.out);
        backend.pointAppAt();
        UserInfoOperDb.getInstance().deleteUserInfo();
        main = StartApp.followStart(app, System.out);
        assertNotNull(main);
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
        Locale.setDefault(defaultLocale);
    }

    private final Locale defaultLocale = Locale.getDefault();

    /** Taps a menu row of the main map (scrolled whole onto the screen) and opens the screen it starts. */
    private <T extends Activity> T openFromMenu(int row, Class<T> screen) {
        MapJobTest.showMenuRow(main, row).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void languagePickedInTheMenuBecomesTheAppLanguage() throws Exception {
        LanguageActivity languages = openFromMenu(R.id.buz_language_view, LanguageActivity.class);
        ListView list = (ListView) languages.findViewById(R.id.listView);
        StartApp.idleAll();
        View french = list.getChildAt(2);
        assertTrue("the language row is whole on the screen", StartApp.scrolledWhole(french.findViewById(R.id.item_layout)));
        assertEquals("French", ((TextView) french.findViewById(R.id.name)).getText().toString());
        french.findViewById(R.id.item_layout).performClick();
        StartApp.idleAll();

        assertEquals(2, SettingUtil.getInstance().getLanguage());
        assertEquals(Locale.FRANCE, Tools.getAppLocale());
        assertEquals("fr", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(((CheckBox) french.findViewById(R.id.check_box)).isChecked());
    }

    @Test
    public void aboutPageFollowsTheLanguage() throws Exception {
        // Chinese: the Weibo and WeChat rows show, the privacy page is asked for in Chinese
        SettingUtil.getInstance().saveLanguage(0);
        NewAboutActivity about = openFromMenu(R.id.about_view, NewAboutActivity.class);
        assertEquals(about.getString(com.login.R.string.sCurrentVersion) + ":16", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.rl_sina).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.rl_wechat).getVisibility());
        about.findViewById(R.id.rl_secret).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(ShowInfoActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getStringExtra("url"), privacy.getStringExtra("url").endsWith("language=cn"));

        // French: no Chinese social rows
        SettingUtil.getInstance().saveLanguage(2);
        about = openFromMenu(R.id.about_view, NewAboutActivity.class);
        assertEquals(View.INVISIBLE, about.findViewById(R.id.rl_sina).getVisibility());
        about.findViewById(R.id.rl_secret).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getStringExtra("url").endsWith("language=fr"));
    }

    @Test
    public void mePageShowsTheLoginOrTheUser() throws Exception {
        // nobody logged in: the page offers the login, and its name row opens it
        MeActivity me = Robolectric.buildActivity(MeActivity.class, new Intent(main, MeActivity.class)).setup().get();
        StartApp.idleAll();
        assertEquals(me.getString(R.string.sTipTop1Login), ((TextView) me.findViewById(R.id.user_name_tv)).getText().toString());
        assertEquals(View.GONE, me.findViewById(R.id.mine_entrance_layout).getVisibility());
        me.findViewById(R.id.name_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());

        // logged in: the user's name and the entrances to the user's own pages
        UserInfo user = new UserInfo();
        user.setUserId(4711);
        user.setNickName("Tess");
        UserLogic.loginSuccess(user);
        me = Robolectric.buildActivity(MeActivity.class, new Intent(main, MeActivity.class)).setup().get();
        StartApp.idleAll();
        assertEquals("Tess", ((TextView) me.findViewById(R.id.user_name_tv)).getText().toString());
        StartApp.assertNoIdLabels(me.getWindow().getDecorView());
        assertEquals(View.VISIBLE, me.findViewById(R.id.mine_entrance_layout).getVisibility());
        me.findViewById(R.id.name_layout).performClick();
        assertEquals(null, shadowOf(me).getNextStartedActivity());
    }

    /** Showing the user's avatar to the contacts sets each contact's permission for that contact. */
    @Test
    public void showingTheAvatarToContactsSetsEachContactsPermission() throws Exception {
        UserInfo user = new UserInfo();
        user.setUserId(4711);
        user.setNickName("Tess");
        UserLogic.loginSuccess(user);
        BaseContactBean friend = new BaseContactBean();
        friend.rid = 5150;
        friend.ctype = 1;
        friend.relation = 3;
        friend.name = "Ada";
        ImDb.insertContactList(Collections.singletonList(friend));
        backend.answer("im/setroster", "{\"code\":1}");

        MeActivity me = Robolectric.buildActivity(MeActivity.class, new Intent(main, MeActivity.class)).setup().get();
        StartApp.idleAll();
        // the row "show me on the map to my contacts", scrolled onto the screen
        RecyclerView list = me.findViewById(R.id.recycleview_list);
        List<TextView> rows = new ArrayList<TextView>();
        for (int i = 0; rows.isEmpty() && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            StartApp.idleAll();
            rows = StartApp.shownWithText(list, me.getString(R.string.sShowMyAvatarOnMapContact));
        }
        View item = rows.get(0);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        assertTrue("no permission sent", Backend.idleUntil(() -> backend.request("im/setroster") != null, 5000));
        assertEquals("5150", Backend.form(backend.request("im/setroster")).get("to"));
    }

    /** Going public from the menu while hidden from the contacts shows the user to the contacts too, once the server takes it. */
    @Test
    public void goingPublicInTheMenuAlsoShowsMeToTheContacts() throws Exception {
        backend.answer("user/getBoobuzInfor.do", "{\"code\":\"00\",\"city\":\"Oslo\",\"country\":\"NO\",\"language\":\"en\",\"avatar\":\"\",\"category\":\"1\"}")
                .answer("user/editBoobuzInfor.do", "{\"code\":\"00\"}");
        MapJobTest.showMenuRow(main, R.id.buz_contact_view).performClick();
        assertFalse(SettingUtil.getInstance().isShowMeOnMap());
        MapJobTest.showMenuRow(main, R.id.buz_public_view).performClick();
        assertTrue("not public", Backend.idleUntil(() -> SettingUtil.getInstance().getIsPublic(), 5000));
        assertTrue(SettingUtil.getInstance().isShowMeOnMap());
    }

    @Test
    public void restoringTheDefaultsUndoesTheUsersSwitches() throws Exception {
        NewSetActivity settings = Robolectric.buildActivity(NewSetActivity.class, new Intent(main, NewSetActivity.class)).setup().get();
        StartApp.assertNoIdLabels(settings.getWindow().getDecorView());
        // each row a user taps scrolls whole onto the screen; the language row opens the languages
        int[] rows = {R.id.rl_download, R.id.rl_wifi_auto_download, R.id.rl_share, R.id.home_item, R.id.company_item,
                R.id.languages, R.id.rl_local_info, R.id.rl_tour_ivb, R.id.rl_taxi_calculatin, R.id.rl_no_navigation_guide,
                R.id.rl_road_show, R.id.rl_snapshot_trafficshot_show, R.id.rl_pedestrian_positions, R.id.rl_taxi_positions,
                R.id.rl_photo_info_avis, R.id.buy, R.id.restore, R.id.about};
        for (int id : rows) {
            assertTrue(settings.getResources().getResourceEntryName(id), StartApp.scrolledWhole(settings.findViewById(id)));
        }
        assertEquals(1, StartApp.shownWithText(settings.findViewById(R.id.rl_photo_info_avis), settings.getString(R.string.lay_photo_info_avis)).size());
        settings.findViewById(R.id.languages).performClick();
        assertEquals(LanguageActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        boolean wifiAuto = SettingUtil.getInstance().isWifiAutoState();
        boolean guide = SettingUtil.getInstance().isShowNaviGuide();
        assertTrue("defaults", wifiAuto && guide);
        settings.findViewById(R.id.rl_wifi_auto_download).performClick();
        settings.findViewById(R.id.rl_no_navigation_guide).performClick();
        assertFalse(SettingUtil.getInstance().isWifiAutoState());
        assertFalse(SettingUtil.getInstance().isShowNaviGuide());

        // "restore" asks first; "no" keeps the user's choice, "yes" restores
        settings.findViewById(R.id.restore).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(SettingUtil.getInstance().isWifiAutoState());
        settings.findViewById(R.id.restore).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.idleAll();
        assertTrue(SettingUtil.getInstance().isWifiAutoState());
        assertTrue(SettingUtil.getInstance().isShowNaviGuide());
    }

    @Test
    public void settingsBackButtonAtTheTopClosesTheScreen() throws Exception {
        NewSetActivity settings = Robolectric.buildActivity(NewSetActivity.class, new Intent(main, NewSetActivity.class)).setup().get();
        View back = settings.findViewById(R.id.btnBack);
        View title = settings.findViewById(R.id.top_bar_title);
        assertEquals(settings.getString(R.string.sMyPreference), ((TextView) title).getText().toString());
        int firstRow = StartApp.screenTop(settings.findViewById(R.id.rl_download));
        assertTrue("title and back above the rows", StartApp.screenTop(title) < firstRow && StartApp.screenTop(back) < firstRow);
        // scrolled down to the last rows, the bar stays on the screen; tapping back closes Settings
        assertTrue(StartApp.scrolledWhole(settings.findViewById(R.id.about)));
        StartApp.tap(back);
        assertTrue(settings.isFinishing());
    }
}
