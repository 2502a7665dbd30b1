package com.synoria.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.Backend;
import com.synoria.ShadowMapEngine;
import com.synoria.StartApp;
import com.synoria.jnibean.PublicRoadbookBean;
import com.synoria.jnibean.PublicStationBean;
import com.synoria.map.logics.RouteLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The nav job: the main map's route panel, where the kind of traffic is chosen and the start and
 * destination are picked, the simulated drive and its settings. The map screens save the
 * engine's position when they pause: ShadowMapEngine gives them one.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NavJobTest {

    /**
     * The route point pick mode and the map screens that wait for a picked point (each test's
     * main map stays open) are static state, which the test runner keeps for the next tests.
     */
    @After
    public void leaveRoutePickMode() {
        SynoriaApplication.currState = 0;
        ReflectionHelpers.setStaticField(RouteLogic.class, "instance", null);
    }

    /**
     * The route button opens the route panel in place of the search bar, with the kind of traffic
     * chosen last; choosing another one stores it; the destination row opens the search screen to
     * pick the place for the route.
     */
    @Test
    public void routeButtonOpensTheRoutePanel() throws Exception {
        Activity main = StartApp.followStart(System.out);
        SettingUtil.getInstance().saveTransSpecies(1);
        main.findViewById(com.login.R.id.itinerary).performClick();
        MapJobTest.settle(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.route_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_top_view).getVisibility());

        RecyclerView types = (RecyclerView) main.findViewById(R.id.traffic_type_recycleview_list);
        assertEquals("car, public transport, subway, walking, cycling", 5, types.getAdapter().getItemCount());
        assertTrue("walking is chosen", types.getChildAt(3).isSelected());
        types.getChildAt(0).performClick();
        MapJobTest.settle(main);
        assertTrue(types.getChildAt(0).isSelected());
        assertEquals(0, SettingUtil.getInstance().getTransSpecies());

        for (int[] row : new int[][]{{R.id.ll_start_position, R.id.start_position_tv, R.string.sSetDeparture},
                {R.id.ll_destination, R.id.destination_tv, R.string.sSetDestination}}) {
            TextView words = main.findViewById(row[1]);
            assertEquals("the row's own words", main.getString(row[2]), String.valueOf(words.getHint()));
            assertTrue("a route row is cut off", words.isShown() && StartApp.whole(main.findViewById(row[0])));
        }
        main.findViewById(R.id.ll_destination).performClick();
        StartApp.idleAll();
        MapJobTest.nextStarted(SearchActivity.class);
        assertEquals("the search screen picks a route point", 1, SynoriaApplication.currState);

        main.findViewById(R.id.route_back_btn).performClick();
        StartApp.idleAll();
        assertEquals(View.GONE, main.findViewById(R.id.route_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_top_view).getVisibility());
        assertTrue(StartApp.crashes.isEmpty());
    }

    /**
     * In a city with map data, the start and destination picked for the car, each found through
     * the search screen that its row opens, show in the route panel's rows.
     */
    @Test
    public void routeRowsShowThePickedStartAndDestination() throws Exception {
        try (Backend backend = new Backend()) {
            Application app = StartApp.prepare(System.out);
            backend.pointAppAt();
            Activity main = StartApp.followStart(app, System.out);
            ShadowMapEngine.taxiCity = true;
            main.findViewById(com.login.R.id.itinerary).performClick();
            MapJobTest.settle(main);
            RecyclerView types = (RecyclerView) main.findViewById(R.id.traffic_type_recycleview_list);
            types.getChildAt(1).performClick();
            MapJobTest.settle(main);
            assertEquals("the car, after the taxi", 0, SettingUtil.getInstance().getTransSpecies());

            pick(main, backend, R.id.ll_start_position, "spui", "{\"objType\":\"poi\",\"id\":31,\"adminId\":75,\"x\":544100,"
                    + "\"y\":6867300,\"type\":300,\"name\":\"Spui\",\"nameEN\":\"Spui\",\"addressEN\":\"Amsterdam\"}");
            pick(main, backend, R.id.ll_destination, "dam", "{\"objType\":\"poi\",\"id\":32,\"adminId\":75,\"x\":544400,"
                    + "\"y\":6868000,\"type\":300,\"name\":\"Dam\",\"nameEN\":\"Dam Square\",\"addressEN\":\"Amsterdam\"}");
            TextView start = (TextView) main.findViewById(R.id.start_position_tv);
            TextView destination = (TextView) main.findViewById(R.id.destination_tv);
            assertTrue(start.getText() + " / " + destination.getText(), Backend.idleUntil(() ->
                    "Spui, Amsterdam".equals(start.getText().toString())
                    && "Dam Square, Amsterdam".equals(destination.getText().toString()), 5000));
            MapJobTest.settle(main);
            assertEquals("the panel spans the screen", main.getWindow().getDecorView().getWidth(),
                    ((ViewGroup) main.findViewById(R.id.route_set_view)).getChildAt(0).getWidth());
            assertTrue(StartApp.whole(start) && StartApp.whole(destination) && StartApp.whole(main.findViewById(R.id.back_btn)));
            assertEquals(6, types.getChildCount());
            for (int i = 0; i < 6; i++) {
                assertTrue("kind " + i, StartApp.whole(types.getChildAt(i)));
            }
            assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
        } finally {
            ShadowMapEngine.reset();
        }
    }

    /** The route panel's row opens the search screen, where the place found for the words is picked. */
    private static void pick(Activity main, Backend backend, int row, String words, String place) throws Exception {
        main.findViewById(row).performClick();
        StartApp.idleAll();
        SearchJobTest.pickFound(backend, MapJobTest.nextStarted(SearchActivity.class), words, place);
    }

    /**
     * Without a network the subway data can't be fetched: choosing the subway says so. Public
     * transport is planned offline: its list comes over the map (no route here, the engine
     * answers none), and a change of the transport types chosen for it plans again.
     */
    @Test
    public void publicTransportAndSubwayWithoutNetwork() throws Exception {
        Activity main = StartApp.followStart(System.out);
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(com.login.R.id.itinerary).performClick();
        MapJobTest.settle(main);
        RecyclerView types = (RecyclerView) main.findViewById(R.id.traffic_type_recycleview_list);

        types.getChildAt(2).performClick();
        MapJobTest.settle(main);
        assertEquals(main.getString(com.login.R.string.sLoadFailed), ShadowToast.getTextOfLatestToast());

        types.getChildAt(1).performClick();
        MapJobTest.settle(main);
        assertEquals(main.getString(R.string.sAlertNetError), ShadowToast.getTextOfLatestToast());
        assertEquals(4, SettingUtil.getInstance().getTransSpecies());
        Dialog lookup = ShadowDialog.getLatestDialog();
        assertTrue("its routes are looked up, which the user may cancel", shadowOf(lookup).isCancelable()
                && main.getString(com.login.R.string.sProcessing).equals(shadowOf((AlertDialog) lookup).getMessage().toString()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.public_transport_container).getVisibility());
        assertEquals(1, StartApp.shownWithText(main.findViewById(R.id.no_data_prompt_tv), main.getString(R.string.sNoRouteExists)).size());
        assertEquals(View.GONE, main.findViewById(R.id.recycle_view).getVisibility());

        main.findViewById(R.id.transport_type_view).performClick();
        StartApp.idleAll();
        Intent select = MapJobTest.nextStarted(TransportSelectActivity.class);
        ActivityController<TransportSelectActivity> controller = Robolectric.buildActivity(TransportSelectActivity.class, select).setup();
        TransportSelectActivity selectScreen = controller.get();
        ListView list = (ListView) selectScreen.findViewById(R.id.transport_listview);
        List<Integer> checked = new ArrayList<Integer>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((CheckBox) list.getChildAt(i).findViewById(R.id.check_box)).isChecked()) {
                checked.add(i);
            }
        }
        assertTrue(checked.size() > 1);
        for (int i : checked) {
            list.performItemClick(list.getChildAt(i), i, i);
        }
        assertEquals("one kind of transport stays chosen", main.getString(R.string.sTransportSelectTip), ShadowToast.getTextOfLatestToast());
        int last = checked.get(checked.size() - 1);
        assertTrue(((CheckBox) list.getChildAt(last).findViewById(R.id.check_box)).isChecked());

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        int broadcasts = app.getBroadcastIntents().size();
        selectScreen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StartApp.idleAll();
        assertEquals("com.action.public.transport.type.cahnge", app.getBroadcastIntents().get(broadcasts).getAction());
        assertTrue(StartApp.crashes.isEmpty());
    }

    /**
     * The simulated drive as the map starts it: placeholders until the engine gives guidance; its
     * menu switches the route options of the car; its figures lead to the road book, where the
     * simulation starts again and both close; leaving asks first and ends the navigation.
     */
    @Test
    public void simulatedDrive() throws Exception {
        Activity main = StartApp.followStart(System.out);
        SettingUtil.getInstance().saveTransSpecies(0);
        Intent intent = new Intent(main, NavigationActivity.class);
        intent.putExtra("key", true);
        intent.putExtra("transport", 0);
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class, intent).setup();
        NavigationActivity nav = controller.get();
        StartApp.idleAll();
        assertEquals("---", ((TextView) nav.findViewById(R.id.nav_remain_dis_tv)).getText().toString());
        assertEquals("---", ((TextView) nav.findViewById(R.id.nav_speed_tv)).getText().toString());

        nav.findViewById(R.id.nav_more_btn).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.iv_path_setting_no_toll).performClick();
        assertEquals(1, SettingUtil.getInstance().getRoutePlanOption("PATHOPT_TOLL", 0));
        menu.findViewById(R.id.iv_path_setting_no_highway).performClick();
        assertEquals("no highways", 2, SettingUtil.getInstance().getRoutePlanOption("PATHOPT_HIGHWAY", 0));
        menu.findViewById(R.id.iv_path_setting_more_highway).performClick();
        assertEquals("highways first", 1, SettingUtil.getInstance().getRoutePlanOption("PATHOPT_HIGHWAY", 0));
        menu.findViewById(R.id.iv_path_setting_no_toll).performClick();
        assertEquals(0, SettingUtil.getInstance().getRoutePlanOption("PATHOPT_TOLL", 0));
        menu.findViewById(R.id.btn_done).performClick();
        assertFalse(menu.isShowing());

        nav.findViewById(R.id.nav_info_layout).performClick();
        Intent infoIntent = MapJobTest.nextStarted(NavInfoRealTimeActivity.class);
        assertTrue(infoIntent.getBooleanExtra("isAnalogNavi", false));
        NavInfoRealTimeActivity info = Robolectric.buildActivity(NavInfoRealTimeActivity.class, infoIntent).setup().get();
        StartApp.idleAll();
        assertEquals("no GPS fix", "---", ((TextView) info.findViewById(R.id.current_speed2)).getText().toString());
        assertTrue("the remaining distance is cut off", StartApp.scrolledWhole(info.findViewById(R.id.remaining_distance_lin)));
        info.findViewById(R.id.remaining_distance_lin).performClick();
        ShadowActivity.IntentForResult book = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(RouteBookActivity.class.getName(), book.intent.getComponent().getClassName());
        assertEquals("the simulation can start again", 3, book.intent.getIntExtra("fromFlag", 0));
        RouteBookActivity routeBook = Robolectric.buildActivity(RouteBookActivity.class, book.intent).setup().get();
        StartApp.idleAll();
        assertEquals(View.GONE, routeBook.findViewById(R.id.rel_btn).getVisibility());
        routeBook.findViewById(R.id.detail_iconbutton).performClick();
        assertTrue(routeBook.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(routeBook).getResultCode());
        shadowOf(info).receiveResult(book.intent, Activity.RESULT_OK, null);
        assertTrue(info.isFinishing());

        nav.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.sExitNavigationPrompt), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idleAll();
        assertTrue(nav.isFinishing());
        controller.pause().stop().destroy();
        StartApp.idleAll();
        assertTrue(NavigationActivity.isDestory);
        assertTrue(StartApp.crashes.isEmpty());
    }

    /**
     * A public transport plan in the road view, as its list opens it: a bus leg reads from its
     * first to its last stop, a walk by its name; the view opens on the leg that was tapped.
     */
    @Test
    public void publicTransportLegsInTheRoadView() throws Exception {
        Activity main = StartApp.followStart(System.out);
        PublicRoadbookBean walk = leg(0, 1, "Walk");
        PublicRoadbookBean bus = leg(1, 3, "Bus 38");
        bus.stations = new PublicStationBean[]{stop("Gare de l'Est"), stop("Chateau d'Eau"), stop("Chatelet")};
        List<PublicRoadbookBean> plan = Arrays.asList(walk, bus);
        Intent intent = new Intent(main, RoadViewActivity.class);
        intent.putExtra("roadBook", RouteLogic.getInstance().publicToRoadbook(bus));
        intent.putExtra("ResultList", (Serializable) RouteLogic.getInstance().publicToRoadbookList(plan));
        intent.putExtra("transport", 4);
        RoadViewActivity roadView = Robolectric.buildActivity(RoadViewActivity.class, intent).setup().get();
        StartApp.idleAll();

        ViewPager pages = (ViewPager) roadView.findViewById(R.id.roadview_viewpager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals("the tapped leg", 1, pages.getCurrentItem());
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            shown.add(((TextView) page.findViewById(R.id.tvStreetName)).getText() + "|"
                    + ((TextView) page.findViewById(R.id.tvStreetName1)).getText() + "|"
                    + ((TextView) page.findViewById(R.id.tvStreetName2)).getText());
        }
        assertTrue(shown.toString(), shown.contains("|Gare de l'Est|Chatelet"));
        assertTrue(shown.toString(), shown.contains("Walk||"));
        assertTrue(StartApp.crashes.isEmpty());
    }

    private static PublicRoadbookBean leg(int index, int modeType, String line) {
        PublicRoadbookBean leg = new PublicRoadbookBean();
        leg.nIndex = index;
        leg.nModeType = modeType;
        leg.strlinename = line;
        leg.nDistance = 400;
        leg.strModePic = "";
        return leg;
    }

    private static PublicStationBean stop(String name) {
        PublicStationBean stop = new PublicStationBean();
        stop.stationName = name;
        return stop;
    }
}
