package com.synoria.map;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.RecommendPOIBean;
import com.dorlanor.bean.OnlineBatchFavoriteBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.timessquare.CalendarPickerView;
import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.db.UserInfoOperDb;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.fragments.water.WaterTourActivity;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.utils.OnlineRecordDbUtils;
import com.synoria.utils.OnlineRecordLogic;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The trip job: "my trips", opened from the search screen, lists the user's trips; a new trip is
 * stored on the device and synchronised with the server, which gives it its id there.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TripJobTest {

    private static final long USER = 77;
    private static final long SERVER_ID = 9001;

    private Backend backend;
    /** Whether the favourite server accepts what it is sent. */
    private volatile boolean accepting = true;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("favorite/syncronizeFavorite.do")) {
                    requests.add(request);
                    return accepting ? new MockResponse().setBody(accept(request)) : new MockResponse().setResponseCode(503);
                }
                return super.dispatch(request);
            }
        };
    }

    @After
    public void stopBackend() throws Exception {
        backend.close();
    }

    /**
     * The search screen's "my trips" shows none yet; a trip created there is stored, opened, listed
     * and sent to the server, whose id for it is kept.
     */
    @Test
    public void tripCreatedFromMyTripsIsStoredAndSynchronised() throws Exception {
        SearchActivity search = openSearch();
        assertTrue("the home row shows", StartApp.scrolledWhole(search.findViewById(R.id.rl_home)));
        search.findViewById(R.id.rl_myTrip).performClick();
        ActivityController<WaterTourActivity> trips = Robolectric.buildActivity(WaterTourActivity.class,
                MapJobTest.nextStarted(WaterTourActivity.class)).setup();
        StartApp.idleAll();
        assertEquals(View.VISIBLE, trips.get().findViewById(R.id.no_result_view).getVisibility());

        trips.get().findViewById(R.id.create_trip_btn).performClick();
        CreateMyTripActivity create = Robolectric.buildActivity(CreateMyTripActivity.class,
                MapJobTest.nextStarted(CreateMyTripActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.trip_edit_name)).setText("Provence in May");
        create.findViewById(com.login.R.id.send_btn).performClick();
        StartApp.idleAll();
        assertTrue(create.isFinishing());
        Intent detail = MapJobTest.nextStarted(MyTripDetailActivity.class);
        assertEquals("Provence in May", ((OnlineBatchFavoriteBean) detail.getSerializableExtra("onlineBatchFavorite")).getName());

        assertTrue("the trip was not sent", Backend.idleUntil(() -> backend.request("favorite/syncronizeFavorite.do") != null, 5000));
        assertTrue(Backend.form(backend.request("favorite/syncronizeFavorite.do")).get("ladd").contains("\"name\":\"Provence in May\""));
        assertTrue("the server's id is not kept", Backend.idleUntil(() -> myTrip().getOid() == SERVER_ID, 5000));
        assertEquals(1, myTrip().getUploadState());

        trips.pause().resume();
        RecyclerView list = (RecyclerView) trips.get().findViewById(R.id.trip_list_view);
        assertEquals(View.VISIBLE, trips.get().findViewById(R.id.trip_content).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(StartApp.crashes.isEmpty());
    }

    /** A trip needs a name: without one nothing is stored and the screen stays. */
    @Test
    public void tripWithoutNameIsRefused() throws Exception {
        startMap();
        CreateMyTripActivity create = Robolectric.buildActivity(CreateMyTripActivity.class,
                new Intent(CommonApplication.mContext, CreateMyTripActivity.class).putExtra("tripFlag", 1)).setup().get();
        create.findViewById(com.login.R.id.send_btn).performClick();
        StartApp.idleAll();
        assertEquals(create.getString(com.login.R.string.sEnterTripNameTip), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        assertEquals(null, OnlineRecordLogic.getAllMyTripFavorite());
    }

    /** A trip the server did not take stays pending on the device and goes with the next sync. */
    @Test
    public void tripNotTakenByTheServerIsSentAgain() throws Exception {
        startMap();
        accepting = false;
        CreateMyTripActivity create = Robolectric.buildActivity(CreateMyTripActivity.class,
                new Intent(CommonApplication.mContext, CreateMyTripActivity.class).putExtra("tripFlag", 1)).setup().get();
        ((EditText) create.findViewById(R.id.trip_edit_name)).setText("Lyon");
        create.findViewById(com.login.R.id.send_btn).performClick();
        assertTrue(Backend.idleUntil(() -> !syncs().isEmpty() && !CommonApplication.isSyncingFavorite, 5000));
        assertEquals(0, myTrip().getUploadState());

        accepting = true;
        int sent = syncs().size();
        OnlineRecordLogic.syncFavoriteRecord();
        assertTrue(Backend.idleUntil(() -> myTrip().getOid() == SERVER_ID, 5000));
        assertTrue(Backend.form(syncs().get(sent)).get("ladd").contains("\"name\":\"Lyon\""));
    }

    /**
     * My trips shows how many trips there are, and one less after a trip is deleted from its
     * long-press menu; a trip already on the server stays gone when My trips is reloaded, even
     * before the server has taken the delete.
     */
    @Test
    public void tripCountFollowsADelete() throws Exception {
        SearchActivity search = openSearch();
        for (String name : new String[]{"Lyon", "Nice"}) {
            CreateMyTripActivity create = Robolectric.buildActivity(CreateMyTripActivity.class,
                    new Intent(CommonApplication.mContext, CreateMyTripActivity.class).putExtra("tripFlag", 1)).setup().get();
            ((EditText) create.findViewById(R.id.trip_edit_name)).setText(name);
            create.findViewById(com.login.R.id.send_btn).performClick();
            assertTrue(name + " is not on the server", Backend.idleUntil(() -> OnlineRecordLogic.getAllMyTripFavorite().get(0).getUploadState() == 1, 5000));
        }
        search.findViewById(R.id.rl_myTrip).performClick();
        ActivityController<WaterTourActivity> controller = Robolectric.buildActivity(WaterTourActivity.class,
                MapJobTest.nextStarted(WaterTourActivity.class)).setup();
        WaterTourActivity trips = controller.get();
        StartApp.idleAll();
        TextView count = (TextView) trips.findViewById(R.id.trip_count_text);
        assertTrue("the count can't be read", StartApp.whole(count));
        assertEquals("Trips: 2", count.getText().toString());

        accepting = false;
        ((RecyclerView) trips.findViewById(R.id.trip_list_view)).getChildAt(0).performLongClick();
        StartApp.idleAll();
        StartApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.del_view));
        assertEquals("Trips: 1", count.getText().toString());
        assertTrue(Backend.idleUntil(() -> !CommonApplication.isSyncingFavorite, 5000));
        controller.pause().resume();
        assertEquals("Trips: 1", count.getText().toString());
        assertEquals(1, ((RecyclerView) trips.findViewById(R.id.trip_list_view)).getAdapter().getItemCount());
    }

    /** A synced trip deleted on My trips is deleted on the server by its id there, then on the device. */
    @Test
    public void deletedTripIsDeletedOnTheServer() throws Exception {
        SearchActivity search = openSearch();
        CreateMyTripActivity create = Robolectric.buildActivity(CreateMyTripActivity.class,
                new Intent(CommonApplication.mContext, CreateMyTripActivity.class).putExtra("tripFlag", 1)).setup().get();
        ((EditText) create.findViewById(R.id.trip_edit_name)).setText("Lyon");
        create.findViewById(com.login.R.id.send_btn).performClick();
        assertTrue("Lyon is not on the server", Backend.idleUntil(() -> myTrip().getUploadState() == 1, 5000));
        search.findViewById(R.id.rl_myTrip).performClick();
        WaterTourActivity trips = Robolectric.buildActivity(WaterTourActivity.class,
                MapJobTest.nextStarted(WaterTourActivity.class)).setup().get();
        StartApp.idleAll();
        int sent = syncs().size();
        ((RecyclerView) trips.findViewById(R.id.trip_list_view)).getChildAt(0).performLongClick();
        StartApp.idleAll();
        StartApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.del_view));
        assertTrue("the delete was not sent", Backend.idleUntil(() -> syncs().size() > sent, 5000));
        assertEquals("[{\"oid\":\"" + SERVER_ID + "\"}]", Backend.form(syncs().get(sent)).get("ldelete"));
        assertTrue("the trip stays on the device",
                Backend.idleUntil(() -> OnlineRecordDbUtils.getInstance().getAllFavoriteByUserId(USER, 5).isEmpty(), 5000));
        assertTrue(StartApp.crashes.isEmpty());
    }

    /**
     * A place added from its details to a trip the map data knows nothing of is stored in the
     * trip with its name and position.
     */
    @Test
    public void aPlaceAddedToATripIsStoredInIt() throws Exception {
        startMap();
        CreateMyTripActivity create = Robolectric.buildActivity(CreateMyTripActivity.class,
                new Intent(CommonApplication.mContext, CreateMyTripActivity.class).putExtra("tripFlag", 1)).setup().get();
        ((EditText) create.findViewById(R.id.trip_edit_name)).setText("Nimes");
        create.findViewById(com.login.R.id.send_btn).performClick();
        assertTrue("Nimes is not on the server", Backend.idleUntil(() -> myTrip().getUploadState() == 1, 5000));
        InfoBarItem place = new InfoBarItem();
        place.m_nPoiId = 55;
        place.m_strSimpleName = "Pont du Gard";
        place.m_fx = 300;
        place.m_fy = 400;
        ActivityController<AddToMyTripActivity> add = Robolectric.buildActivity(AddToMyTripActivity.class,
                new Intent(CommonApplication.mContext, AddToMyTripActivity.class).putExtra("infoBarItem", place)).setup();
        try {
            ListView trips = (ListView) add.get().findViewById(R.id.trip_list_view);
            trips.performItemClick(trips.getChildAt(0), 0, 0);
            StartApp.idleAll();
            assertTrue(add.get().isFinishing());
            assertTrue(Backend.idleUntil(() -> !CommonApplication.isSyncingFavorite, 5000));
            assertTrue(myTrip().getAddtionInfo(), myTrip().getAddtionInfo().contains("\"name\":\"Pont du Gard\",\"mercatX\":300.0,\"mercatY\":400.0"));
        } finally {
            add.pause().stop().destroy();
        }
    }

    /** The date picker opened on a trip dated yesterday shows that day chosen. */
    @Test
    public void datePickerOpensOnADayAlreadyPast() throws Exception {
        startMap();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        for (int field : new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
            yesterday.set(field, 0);
        }
        Intent open = new Intent(CommonApplication.mContext, TripCalendarActivity.class).putExtra("date", yesterday.getTime());
        TripCalendarActivity picker = Robolectric.buildActivity(TripCalendarActivity.class, open).setup().get();
        CalendarPickerView days = (CalendarPickerView) picker.findViewById(R.id.calendar_view);
        assertEquals(yesterday.getTime(), days.getSelectedDate());
        assertTrue(StartApp.crashes.isEmpty());
    }

    /** A trip whose details can't be loaded closes its progress and offers a retry. */
    @Test
    public void tripWhoseDetailsFailOffersARetry() throws Exception {
        startMap();
        RecommendPOIBean trip = new RecommendPOIBean();
        trip.m_lItemId = 42;
        trip.m_strTitle = "Provence in May";
        trip.isOnlineInfo = true;
        Intent open = new Intent(CommonApplication.mContext, TourRouteActivity.class).putExtra("isFromShop", true)
                .putExtra("bean", new ArrayList<>(Collections.singletonList(trip))).putExtra("position", 0);
        TourRouteActivity route = Robolectric.buildActivity(TourRouteActivity.class, open).setup().get();
        assertTrue("the details were not asked for", Backend.idleUntil(() -> backend.request("trip/tripDetailByID") != null, 5000));
        Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertFalse("the progress stays", ShadowDialog.getLatestDialog().isShowing());
        TextView retry = (TextView) route.findViewById(R.id.prompt_btn);
        assertTrue(retry.isShown());
        assertEquals(route.getString(com.login.R.string.sClickRetry), retry.getText().toString());
    }

    /** The main map with a signed-in user who has no trips yet. */
    private Activity startMap() throws Exception {
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        UserInfo user = new UserInfo();
        user.setUserId(USER);
        user.setLoginId("login" + USER);
        user.setNickName("Ana");
        UserInfoOperDb.getInstance().saveOrUpdateUser(user);
        OnlineRecordLogic.delAllFavorite();
        return StartApp.followStart(app, System.out);
    }

    private SearchActivity openSearch() throws Exception {
        Activity main = startMap();
        main.findViewById(com.login.R.id.searchtextview).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                MapJobTest.nextStarted(SearchActivity.class)).setup().get();
        StartApp.idleAll();
        MapJobTest.settle(search);
        return search;
    }

    /** The favourite syncs the server got, in order (not the app's other requests, some still on their way). */
    private List<RecordedRequest> syncs() {
        return backend.requests.stream().filter(r -> r.getPath().endsWith("favorite/syncronizeFavorite.do")).collect(Collectors.toList());
    }

    private static OnlineBatchFavoriteBean myTrip() {
        List<OnlineBatchFavoriteBean> trips = OnlineRecordLogic.getAllMyTripFavorite();
        assertTrue("not one trip: " + trips, trips != null && trips.size() == 1);
        return trips.get(0);
    }

    /** The server takes each added favourite and answers its id there, and lists each deletion. */
    private static String accept(RecordedRequest request) {
        JsonArray added = new JsonArray();
        JsonElement deleted = new JsonArray();
        try {
            String ldelete = Backend.form(request).get("ldelete");
            if (ldelete != null) {
                deleted = new JsonParser().parse(ldelete);
            }
            String ladd = Backend.form(request).get("ladd");
            if (ladd != null) {
                for (JsonElement e : new JsonParser().parse(ladd).getAsJsonArray()) {
                    JsonObject a = new JsonObject();
                    a.addProperty("code", "00");
                    a.addProperty("oid", String.valueOf(SERVER_ID));
                    a.addProperty("cId", e.getAsJsonObject().get("cId").getAsString());
                    added.add(a);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "00");
        answer.add("ladd", added);
        answer.add("ldelete", deleted);
        return answer.toString();
    }

    /**
     * The tours' list (no offline map here) whose area lookup fails: the loading ends and the
     * retry shows, not a spinner for ever.
     */
    @Test
    public void aTourListWhoseAreaLookupFailsOffersTheRetry() throws Exception {
        backend.answer("package/packageByPoint", new MockResponse().setResponseCode(500));
        Activity main = startMap();
        main.startActivity(new Intent(main, TripFragmentActivity.class).putExtra("currentItem", 1));
        ActivityController<TripFragmentActivity> tours = Robolectric.buildActivity(TripFragmentActivity.class,
                MapJobTest.nextStarted(TripFragmentActivity.class)).setup();
        try {
            View[] list = new View[1];
            assertTrue("no tours' list", Backend.idleUntil(() -> {
                for (android.support.v4.app.Fragment page : tours.get().getSupportFragmentManager().getFragments()) {
                    if (page instanceof com.synoria.map.fragments.RecommendFragment && page.getUserVisibleHint() && page.getView() != null) {
                        list[0] = page.getView();
                    }
                }
                return list[0] != null;
            }, 5000));
            assertTrue("still loading", Backend.idleUntil(() -> list[0].findViewById(com.login.R.id.progress_img).getVisibility() == View.GONE, 5000));
            assertTrue("no retry", list[0].findViewById(R.id.layout_fail).isShown());
            assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
        } finally {
            tours.pause().stop().destroy();
        }
    }

    /**
     * The travel books' list (no offline map here) whose area lookup fails: the loading ends, not
     * a spinner for ever.
     */
    @Test
    public void aTravelBookListWhoseAreaLookupFailsEndsTheLoading() throws Exception {
        backend.answer("package/packageByPoint", new MockResponse().setResponseCode(500));
        Activity main = startMap();
        main.startActivity(new Intent(main, TravelBookFragmentActivity.class));
        ActivityController<TravelBookFragmentActivity> books = Robolectric.buildActivity(TravelBookFragmentActivity.class,
                MapJobTest.nextStarted(TravelBookFragmentActivity.class)).setup();
        try {
            View[] list = new View[1];
            assertTrue("no travel books' list", Backend.idleUntil(() -> {
                for (android.support.v4.app.Fragment page : books.get().getSupportFragmentManager().getFragments()) {
                    if (page instanceof com.synoria.map.fragments.TravelBookRecommendFragment && page.getView() != null) {
                        list[0] = page.getView();
                    }
                }
                return list[0] != null;
            }, 5000));
            assertTrue("still loading", Backend.idleUntil(() -> list[0].findViewById(com.login.R.id.progress_img).getVisibility() == View.GONE, 5000));
            assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
        } finally {
            books.pause().stop().destroy();
        }
    }

    /**
     * The full trip list, opened from a trip's "trips" title, where the area of the map centre
     * can't be looked up: the loading ends, not a spinner for ever.
     */
    @Test
    public void theTripListEndsItsLoadingWhenTheAreaLookupFails() throws Exception {
        backend.answer("package/packageByPoint", new MockResponse().setResponseCode(500));
        startMap();
        RecommendPOIBean trip = new RecommendPOIBean();
        trip.m_lItemId = 42;
        trip.m_strTitle = "Provence in May";
        trip.isOnlineInfo = true;
        Intent open = new Intent(CommonApplication.mContext, TourRouteActivity.class).putExtra("isFromShop", true)
                .putExtra("bean", new ArrayList<>(Collections.singletonList(trip))).putExtra("position", 0);
        TourRouteActivity route = Robolectric.buildActivity(TourRouteActivity.class, open).setup().get();
        StartApp.idleAll();
        route.findViewById(R.id.travelbook_title_layout).performClick();
        WaterTourActivity trips = Robolectric.buildActivity(WaterTourActivity.class,
                MapJobTest.nextStarted(WaterTourActivity.class)).setup().get();
        View loading = trips.findViewById(R.id.progress_img);
        assertTrue("still loading", Backend.idleUntil(() -> loading.getVisibility() == View.GONE, 5000));
        assertTrue(StartApp.crashes.isEmpty());
    }
}
