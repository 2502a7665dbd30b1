package com.synoria.map;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.StaticStartRecordBean;
import com.common.db.StaticStartRecordDb;
import com.common.jnibean.SearchResultItem;
import com.common.staticrecord.SearchEvenLogic;
import com.common.utils.tools.CommonVersionDef;
import com.dorlanor.bean.OnlineBatchFavoriteBean;
import com.lzy.okgo.OkGo;
import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.fragments.CouponFragment;
import com.synoria.map.fragments.CampingFragment;
import com.synoria.map.fragments.DutyfreeFragment;
import com.synoria.map.fragments.water.WaterFallToDoListFragment;
import com.synoria.map.fragments.water.WaterPlaceBrandNearbyActivity;
import com.synoria.map.logics.RouteLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.R;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The search job: the main map's search bar opens the search screen, which looks up the area of
 * the map centre and searches the typed words online in it (the offline engine finds nothing
 * here); the places found are listed by name, and a picked one opens on the map and is kept in
 * the history.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SearchJobTest {

    /** The package of the map centre, with the area (city, province, country) it lies in. */
    static final String AREA = "{\"success\":true,\"obj\":{\"package\":{\"id\":12,\"adminId\":75,\"provinceId\":7,\"countryId\":1}}}";
    static final String LOUVRE = "{\"objType\":\"poi\",\"id\":4711,\"adminId\":75,\"x\":261000.5,\"y\":6250000.5,\"type\":300,\"name\":\"Musée du Louvre\",\"nameEN\":\"Louvre Museum\"}";
    static final String PYRAMID = "{\"objType\":\"poi\",\"id\":4712,\"adminId\":75,\"x\":261100,\"y\":6250100,\"type\":300,\"name\":\"Pyramide du Louvre\",\"nameEN\":\"Louvre Pyramid\"}";
    static final String LUCERNE = "{\"objType\":\"poi\",\"id\":5101,\"adminId\":75,\"x\":921000,\"y\":5950000,\"type\":902,\"name\":\"Luzern\",\"nameEN\":\"Lucerne\"}";
    static final String RIVOLI = "{\"objType\":\"address\",\"id\":88,\"adminId\":75,\"x\":261200,\"y\":6250200,\"name\":\"Rue de Rivoli\",\"HNFlag\":1}";

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
        backend.answer("package/packageByPoint", AREA);
    }

    @After
    public void stopBackend() throws Exception {
        backend.close();
    }

    static String found(String... results) {
        return "{\"success\":true,\"attributes\":{\"pageNo\":1},\"obj\":{\"adminlist\":[{\"id\":75,\"provinceId\":7,\"name\":\"Paris\"}],"
                + "\"olist\":[" + String.join(",", results) + "]}}";
    }

    /**
     * The search bar opens the search screen; the typed words are searched in the area of the map
     * centre; the places found are listed and the first one opens on the map, in its POI panel.
     */
    @Test
    public void searchBarFindsPlacesAndOpensThemOnTheMap() throws Exception {
        backend.answer("dynamic/searchByKWSortPA", found(LOUVRE, PYRAMID));
        SearchActivity search = openSearch();

        RecyclerView results = search("louvre", search);
        Map<String, String> form = searched("louvre");
        assertEquals("louvre", form.get("keyword"));
        assertEquals("the search is made in the area of the map centre", "75", form.get("adminId"));
        assertEquals("7", form.get("provinceId"));
        assertEquals("1", form.get("countryId"));
        assertEquals("two places and the list's footer", 3, results.getAdapter().getItemCount());
        assertTrue("the places are listed by their names in the app's language",
                PoiJobTest.shows(search, "Louvre Museum") && PoiJobTest.shows(search, "Louvre Pyramid"));
        StartApp.assertNoIdLabels(results);

        row(results, 0).performClick();
        StartApp.idleAll();
        Intent map = MapJobTest.nextStarted(MapActivity.class);
        assertEquals("search_result", map.getAction());
        InfoBarItem item = (InfoBarItem) map.getSerializableExtra("InfoBarItem");
        assertEquals(4711, item.m_nPoiId);
        assertEquals(261000.5, item.m_fx, 0.01);
        assertEquals(6250000.5, item.m_fy, 0.01);

        // the collapsed panel shows the place's name and its route button whole on the screen
        MapActivity shown = panelShows("Louvre Museum", map);
        View goThere = shown.findViewById(R.id.detail_iconbutton);
        assertTrue("the route button is cut off", goThere.isShown() && StartApp.whole(goThere));
        assertTrue(StartApp.crashes.isEmpty());
    }

    /** Lucerne's travel book: one part, whose directory holds two links (ShadowJniMethods reads them). */
    static final String LUCERNE_BOOK = "{\"success\":true,\"obj\":{\"poilist\":[],\"guidelist\":[],\"TB\":{\"id\":5101,\"TTS\":\"Lucerne\"},"
            + "\"TBlist\":[{\"id\":6001,\"adminId\":75,\"nameEN\":\"Old Town\",\"directory\":\"6002|Chapel Bridge|bridge;6003|Lion Monument|lion\"}]}}";

    /**
     * A city found (type 902) opens on the map in its own panel, which shows its name; its
     * details list the links of its travel book.
     */
    @Test
    public void aCityFoundOpensInItsPanel() throws Exception {
        backend.answer("dynamic/searchByKWSortPA", found(LUCERNE));
        backend.answer("travelbook/travelBookDetailByID", LUCERNE_BOOK);
        SearchActivity search = openSearch();

        row(search("lucerne", search), 0).performClick();
        StartApp.idleAll();
        MapActivity shown = panelShows("Lucerne", MapJobTest.nextStarted(MapActivity.class));
        View details = shown.findViewById(R.id.layoutSummary);
        assertTrue("the city's book did not arrive", Backend.idleUntil(details::hasOnClickListeners, 5000));
        PoiJobTest.dragOpen(shown);
        StartApp.tap(details);
        TravelBookDetailActivity book = Robolectric.buildActivity(TravelBookDetailActivity.class,
                MapJobTest.nextStarted(TravelBookDetailActivity.class)).setup().get();
        for (String link : new String[]{"Old Town", "- Chapel Bridge", "- Lion Monument"}) {
            List<TextView> shownLink = StartApp.shownWithText(book.getWindow().getDecorView(), link);
            assertTrue(link, !shownLink.isEmpty() && StartApp.whole(shownLink.get(0)));
        }
        assertTrue(StartApp.crashes.isEmpty());
    }

    /** The kind of place "car rental" (type 8), as the online search finds it. */
    static final String CAR_RENTAL = "{\"objType\":\"poitype\",\"id\":8,\"nameCN\":\"租车\",\"nameEN\":\"Car rental\",\"nameFR\":\"Location de voitures\"}";

    /**
     * While the app's car rental ad runs, a search that finds car rentals among fewer than three
     * results puts one ad row after the last result: the list shows without a crash.
     */
    @Test
    public void twoResultsWithTheCarRentalAdShowWithoutACrash() throws Exception {
        long day = TimeUnit.DAYS.toMillis(1), now = System.currentTimeMillis();
        backend.answer("user/getAppInfor.do", "{\"code\":\"00\",\"festivals\":[],\"rentCarSearchAds\":[{\"language\":\"en\",\"startTime\":"
                + (now - day) + ",\"endTime\":" + (now + day) + ",\"imgUrl\":\"" + backend.url("/files/rentcar.png") + "\",\"linkUrl\":\"\"}]}");
        backend.answer("dynamic/searchByKWSortPA", found(CAR_RENTAL, LOUVRE));
        SearchActivity search = openSearch();
        assertTrue("the app's ads were not asked for", backend.request("user/getAppInfor.do") != null);

        RecyclerView results = search("car", search);
        assertEquals("two results, the ad after the last and the list's footer", 4, results.getAdapter().getItemCount());
        assertTrue(PoiJobTest.shows(search, "Car rental") && PoiJobTest.shows(search, "Louvre Museum"));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * Opens the map the picked result started; its collapsed panel shows the name whole, and none
     * of the booking lines of a bookable place.
     */
    private static MapActivity panelShows(String name, Intent map) {
        MapActivity shown = Robolectric.buildActivity(MapActivity.class, map).setup().get();
        StartApp.idleAll();
        TextView title = shown.findViewById(R.id.detail_TextView);
        assertEquals(name, title.getText().toString());
        assertTrue("the name is cut off", title.isShown() && StartApp.whole(title));
        View panel = shown.findViewById(R.id.info_detail_view);
        for (String booking : new String[]{"√ " + shown.getString(com.login.R.string.sPayNow), shown.getString(R.string.lay_layout_checkin_instructions)}) {
            assertTrue(booking, StartApp.shownWithText(panel, booking).isEmpty());
        }
        return shown;
    }

    /** Nothing found: the no-result tip shows in place of a list. */
    @Test
    public void nothingFoundShowsTheTip() throws Exception {
        backend.answer("dynamic/searchByKWSortPA", found());
        SearchActivity search = openSearch();

        RecyclerView results = search("xyzzy", search);
        TextView tip = (TextView) search.findViewById(R.id.textview_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(search.getString(com.login.R.string.sNoResult), tip.getText().toString());
        assertEquals("only the list's footer", 1, results.getAdapter().getItemCount());
    }

    /**
     * A picked place or address is kept in the history; an address with house numbers opens the
     * list of its house numbers instead of the map.
     */
    @Test
    public void pickedResultsAreKeptInTheHistory() throws Exception {
        backend.answer("dynamic/searchByKWSortPA", found(RIVOLI, LOUVRE));
        SearchActivity search = openSearch();
        OnlineRecordLogic.deleteAllHistory();

        RecyclerView results = search("rivoli", search);
        row(results, 0).performClick();
        StartApp.idleAll();
        Intent houses = MapJobTest.nextStarted(SearchChildActivity.class);
        assertEquals("search_online_child", houses.getAction());
        assertEquals(88, ((SearchResultItem) houses.getSerializableExtra("SearchResultItem")).getTwoRoadId());

        row(results, 1).performClick();
        StartApp.idleAll();
        MapJobTest.nextStarted(MapActivity.class);

        List<OnlineBatchFavoriteBean> history = OnlineRecordLogic.getHistoryRecord();
        assertEquals(2, history.size());
        boolean louvreKept = false;
        for (OnlineBatchFavoriteBean bean : history) {
            louvreKept |= Math.abs(bean.getMercatX() - 261000.5) < 0.01 && Math.abs(bean.getMercatY() - 6250000.5) < 0.01;
        }
        assertTrue("the Louvre is not in the history", louvreKept);
    }

    /**
     * A search kept for the statistics is sent to the statistics server and, once the server took
     * it, no longer kept; the kept start records stay.
     */
    @Test
    public void aSearchTheStatisticsServerTookIsNoLongerKept() throws Exception {
        StartApp.prepare(System.out);
        backend.answer("event/addSearchEvent", "{\"success\":true}");
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        // the statistics host's requests go to this machine's backend, on the same path
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(backend.url(chain.request().url().encodedPath())).build())).build());
        CommonVersionDef.RELEASE_VERSION = true;
        try {
            StaticStartRecordDb.getInstance().insert(new StaticStartRecordBean());
            int starts = StaticStartRecordDb.getInstance().getAllRecords().size();
            SearchEvenLogic.getInstance().addRecord(true, "device-1", 1001, 48.86, 2.34, 75, 1, "google", "1.0", 1,
                    "louvre", "4711", System.currentTimeMillis(), "Louvre Museum");
            assertTrue("the search was not sent", Backend.idleUntil(() -> backend.sent("event/addSearchEvent", "keywords=louvre"), 5000));
            assertTrue("the search sent is still kept", Backend.idleUntil(() -> StaticStartRecordDb.getInstance().SearchEventRecords()
                    .stream().noneMatch(bean -> "louvre".equals(bean.getKeywords())), 5000));
            assertEquals(starts, StaticStartRecordDb.getInstance().getAllRecords().size());
        } finally {
            CommonVersionDef.RELEASE_VERSION = false;
            OkGo.getInstance().setOkHttpClient(client);
        }
    }

    /**
     * Typed letter by letter: each word is searched in turn, and the page shows the answer to the
     * last word, not the first word's page again.
     */
    @Test
    public void eachTypedWordIsSearchedAndTheLastOneShown() throws Exception {
        SearchActivity search = openSearch();
        EditText edit = search.findViewById(com.login.R.id.search_edit);
        for (String word : new String[]{"k", "ku", "kun", "kuns"}) {
            backend.answer("dynamic/searchByKWSortPA", found("kuns".equals(word) ? PYRAMID : LOUVRE));
            edit.append(word.substring(word.length() - 1));
            assertTrue("no search for " + word, Backend.idleUntil(() -> searched(word) != null, 5000));
        }
        final View progress = search.findViewById(R.id.progressBar);
        assertTrue("no answer shown", Backend.idleUntil(() -> progress.getVisibility() == View.GONE, 5000));
        RecyclerView results = (RecyclerView) search.findViewById(R.id.search_result_recycleview);
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1920);
        assertEquals("one place and the list's footer", 2, results.getAdapter().getItemCount());
        row(results, 0).performClick();
        StartApp.idleAll();
        InfoBarItem item = (InfoBarItem) MapJobTest.nextStarted(MapActivity.class).getSerializableExtra("InfoBarItem");
        assertEquals("the place found for the last word", 4712, item.m_nPoiId);
    }

    /**
     * The search screen's shortcuts: Stay, Food, Entertainment and Going out open the map with the
     * places of their kind around, Services and More the nearby screen; each shows its word on one
     * line and opens without a crash, and the engine thread still runs what is posted to it
     * afterwards. On a phone of 360×640 dp the nearby screen lays out its first category row
     * under its header.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the shortcuts are as wide as their words
    public void theShortcutsOpenTheirScreens() throws Exception {
        SearchActivity search = openSearch();
        for (int id : new int[]{R.id.ll_house, R.id.ll_food, R.id.ll_play, R.id.ll_out, R.id.ll_service, R.id.tv_more}) {
            View shortcut = search.findViewById(id);
            TextView word = (TextView) (shortcut instanceof TextView ? shortcut : ((ViewGroup) shortcut).getChildAt(0));
            assertEquals(word.getText() + " is wrapped", 1, word.getLineCount());
            StartApp.tap(shortcut);
            Intent screen = StartApp.nextScreen();
            Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup();
            StartApp.idleAll();
        }
        boolean[] ran = new boolean[1];
        CommonApplication.zorroHandler.post(() -> ran[0] = true);
        StartApp.idleAll();
        assertTrue("the engine thread died", ran[0]);
        assertTrue(StartApp.crashes.isEmpty());
    }

    /**
     * A category list's map button: the restaurants found online (no offline map here) open on
     * the map as one list. The list opens as a place's restaurant row opens it (RestaurantView),
     * which no screen of this version shows.
     */
    @Test
    public void aCategoryListOpensOnTheMap() throws Exception {
        // the first page holds two places (sent a moment late), the next one none
        backend.answer("poi/sortByReview", new MockResponse().setHeadersDelay(300, TimeUnit.MILLISECONDS)
                .setBody("{\"success\":true,\"obj\":{\"adminlist\":[{\"id\":75,\"provinceId\":7,\"name\":\"Paris\"}],\"poilist\":["
                + "{\"id\":61,\"adminId\":75,\"x\":261300,\"y\":6250300,\"type\":15243,\"name\":\"Chez Marie\",\"nameEN\":\"Chez Marie\"},"
                + "{\"id\":62,\"adminId\":75,\"x\":261400,\"y\":6250400,\"type\":15243,\"name\":\"Le Zinc\",\"nameEN\":\"Le Zinc\"}],"
                + "\"guidelist\":[{\"linkPoiId\":61,\"summary\":\"Bistro\"},{\"linkPoiId\":62,\"summary\":\"Wine bar\"}]}}"));
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        Activity main = StartApp.followStart(app, System.out);
        main.startActivity(new Intent(main, EatFragmentActivity.class));
        EatFragmentActivity eat = Robolectric.buildActivity(EatFragmentActivity.class, MapJobTest.nextStarted(EatFragmentActivity.class)).setup().get();
        assertTrue("no online search", Backend.idleUntil(() -> backend.request("poi/sortByReview") != null, 5000));
        backend.answer("poi/sortByReview", "{\"success\":true,\"obj\":{}}");
        assertTrue("no restaurants shown", Backend.idleUntil(() -> !StartApp.shownWithText(eat.getWindow().getDecorView(), "Chez Marie").isEmpty(), 5000));

        StartApp.tap(eat.findViewById(R.id.layout_map));
        Intent map = MapJobTest.nextStarted(MapActivity.class);
        Robolectric.buildActivity(MapActivity.class, map).setup();
        StartApp.idleAll();
        @SuppressWarnings("unchecked")
        List<InfoBarItem> list = (List<InfoBarItem>) map.getSerializableExtra("InfoBarList");
        assertEquals(2, list.size());
        assertEquals("Chez Marie", list.get(0).m_strSimpleName);
        assertEquals("Le Zinc", list.get(1).m_strSimpleName);
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * Opened from the route panel to pick the start, the results have a tab for each of their
     * pages: no contacts' or users' tab, whose pages only the main map's search has.
     */
    @Test
    public void theRoutePanelsSearchHasATabForEachPage() throws Exception {
        backend.answer("dynamic/searchByKWSortPA", found(LOUVRE));
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        Activity main = StartApp.followStart(app, System.out);
        try {
            main.findViewById(com.login.R.id.itinerary).performClick();
            MapJobTest.settle(main);
            main.findViewById(R.id.ll_start_position).performClick();
            StartApp.idleAll();
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class, MapJobTest.nextStarted(SearchActivity.class)).setup().get();
            ((EditText) search.findViewById(com.login.R.id.search_edit)).setText("louvre");
            StartApp.idleAll();

            int pages = ((android.support.v4.view.ViewPager) search.findViewById(R.id.result_viewpager)).getAdapter().getCount();
            assertEquals("the result pages", 10, pages);
            assertEquals(pages, ((RecyclerView) search.findViewById(R.id.rvTab)).getAdapter().getItemCount());
        } finally {
            // the route point pick mode is static state, which the runner keeps for the next tests
            SynoriaApplication.currState = 0;
            ReflectionHelpers.setStaticField(RouteLogic.class, "instance", null);
        }
    }

    /**
     * A shop picked in the shopping list opens on the map with the list's shops, each at the
     * distance its own row shows.
     */
    @Test
    @Config(qualifiers = "w360dp-h1280dp")
    public void aShoppingListOpensOnTheMapWithEachShopsDistance() throws Exception {
        // the first page holds two shops (sent a moment late), the next one none
        backend.answer("poi/sortByReview", new MockResponse().setHeadersDelay(300, TimeUnit.MILLISECONDS).setBody("{\"success\":true,\"obj\":{\"adminlist\":[{\"id\":75,\"provinceId\":7,\"name\":\"Paris\"}],\"poilist\":["
                + "{\"id\":71,\"adminId\":75,\"x\":261300,\"y\":6250300,\"type\":15008,\"name\":\"Galeries Lafayette\",\"nameEN\":\"Galeries Lafayette\"},"
                + "{\"id\":72,\"adminId\":75,\"x\":3261400,\"y\":6290400,\"type\":15008,\"name\":\"Le Bon Marche\",\"nameEN\":\"Le Bon Marche\"}],"
                + "\"guidelist\":[{\"linkPoiId\":71,\"summary\":\"Department store\"},{\"linkPoiId\":72,\"summary\":\"Left bank store\"}]}}"));
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        Activity main = StartApp.followStart(app, System.out);
        main.startActivity(new Intent(main, CouponFragmentActivity.class));
        CouponFragmentActivity shops = Robolectric.buildActivity(CouponFragmentActivity.class, MapJobTest.nextStarted(CouponFragmentActivity.class)).setup().get();
        assertTrue("no online search", Backend.idleUntil(() -> backend.request("poi/sortByReview") != null, 5000));
        backend.answer("poi/sortByReview", "{\"success\":true,\"obj\":{}}");
        View screen = shops.getWindow().getDecorView();
        assertTrue("no shops shown", Backend.idleUntil(() -> !StartApp.shownWithText(screen, "Le Bon Marche").isEmpty(), 5000));
        String secondShown = ((TextView) row(StartApp.shownWithText(screen, "Le Bon Marche").get(0)).findViewById(R.id.textview_distance)).getText().toString();

        StartApp.tap(row(StartApp.shownWithText(screen, "Galeries Lafayette").get(0)).findViewById(R.id.layout_fooptprint_info));
        Intent map = MapJobTest.nextStarted(MapActivity.class);
        @SuppressWarnings("unchecked")
        List<InfoBarItem> list = (List<InfoBarItem>) map.getSerializableExtra("InfoBarList");
        assertEquals("Le Bon Marche", list.get(1).m_strSimpleName);
        assertEquals(secondShown, list.get(1).poiDistance);
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** The outlet stores' list, whose online search fails, stops showing that it loads. */
    @Test
    public void aFailedOutletSearchEndsItsLoading() throws Exception {
        backend.answer("poi/sortByReview", new MockResponse().setResponseCode(500));
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        Activity main = StartApp.followStart(app, System.out);
        // the shopping screen opened on its outlet stores' tab
        main.startActivity(new Intent(main, CouponFragmentActivity.class).putExtra("showPos", 3));
        CouponFragmentActivity shops = Robolectric.buildActivity(CouponFragmentActivity.class, MapJobTest.nextStarted(CouponFragmentActivity.class)).setup().get();
        assertTrue("no online search", Backend.idleUntil(() -> backend.request("poi/sortByReview") != null, 5000));
        View loading = page(shops, CouponFragment.class).findViewById(R.id.progress_img);
        assertTrue("the list stays loading", Backend.idleUntil(() -> loading.getVisibility() == View.GONE, 5000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * A restaurant picked in the restaurant list opens on the map with the list's restaurants,
     * each at the distance its own row shows.
     */
    @Test
    @Config(qualifiers = "w360dp-h1280dp")
    public void aRestaurantListOpensOnTheMapWithEachRestaurantsDistance() throws Exception {
        // the first page holds two restaurants (sent a moment late), the next one none
        backend.answer("poi/sortByReview", new MockResponse().setHeadersDelay(300, TimeUnit.MILLISECONDS).setBody("{\"success\":true,\"obj\":{\"adminlist\":[{\"id\":75,\"provinceId\":7,\"name\":\"Paris\"}],\"poilist\":["
                + "{\"id\":61,\"adminId\":75,\"x\":261300,\"y\":6250300,\"type\":15243,\"name\":\"Chez Marie\",\"nameEN\":\"Chez Marie\"},"
                + "{\"id\":62,\"adminId\":75,\"x\":3261400,\"y\":6290400,\"type\":15243,\"name\":\"Le Zinc\",\"nameEN\":\"Le Zinc\"}],"
                + "\"guidelist\":[{\"linkPoiId\":61,\"summary\":\"Bistro\"},{\"linkPoiId\":62,\"summary\":\"Wine bar\"}]}}"));
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        Activity main = StartApp.followStart(app, System.out);
        main.startActivity(new Intent(main, EatFragmentActivity.class));
        EatFragmentActivity eat = Robolectric.buildActivity(EatFragmentActivity.class, MapJobTest.nextStarted(EatFragmentActivity.class)).setup().get();
        assertTrue("no online search", Backend.idleUntil(() -> backend.request("poi/sortByReview") != null, 5000));
        backend.answer("poi/sortByReview", "{\"success\":true,\"obj\":{}}");
        View screen = eat.getWindow().getDecorView();
        assertTrue("no restaurants shown", Backend.idleUntil(() -> !StartApp.shownWithText(screen, "Le Zinc").isEmpty(), 5000));
        String secondShown = ((TextView) row(StartApp.shownWithText(screen, "Le Zinc").get(0)).findViewById(R.id.textview_distance)).getText().toString();

        StartApp.tap(row(StartApp.shownWithText(screen, "Chez Marie").get(0)).findViewById(R.id.layout_fooptprint_info));
        Intent map = MapJobTest.nextStarted(MapActivity.class);
        @SuppressWarnings("unchecked")
        List<InfoBarItem> list = (List<InfoBarItem>) map.getSerializableExtra("InfoBarList");
        assertEquals("Le Zinc", list.get(1).m_strSimpleName);
        assertEquals(secondShown, list.get(1).poiDistance);
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * The attractions around, from the menu page's tile (MenuActivity, which no screen of this
     * version opens): an attraction picked in the list opens on the map with the list's
     * attractions, each at the distance its own row shows.
     */
    @Test
    @Config(qualifiers = "w360dp-h1280dp")
    public void attractionsAroundOpenOnTheMapWithEachOnesDistance() throws Exception {
        backend.answer("poi/sortByReview", "{\"success\":true,\"obj\":{\"adminlist\":[{\"id\":75,\"provinceId\":7,\"name\":\"Paris\"}],\"poilist\":["
                + "{\"id\":81,\"adminId\":75,\"x\":261300,\"y\":6250300,\"type\":15250,\"name\":\"Sainte-Chapelle\",\"nameEN\":\"Sainte-Chapelle\"},"
                + "{\"id\":82,\"adminId\":75,\"x\":3261400,\"y\":6290400,\"type\":15250,\"name\":\"Tour Eiffel\",\"nameEN\":\"Tour Eiffel\"}],"
                + "\"guidelist\":[{\"linkPoiId\":81,\"summary\":\"Chapel\"},{\"linkPoiId\":82,\"summary\":\"Tower\"}]}}");
        MapActivity map = openFromTheMenuPage(R.id.ll_menupage_attraction);
        View screen = map.getWindow().getDecorView();
        assertTrue("no attractions shown", Backend.idleUntil(() -> !StartApp.shownWithText(screen, "Tour Eiffel").isEmpty(), 5000));
        String secondShown = ((TextView) listRow(StartApp.shownWithText(screen, "Tour Eiffel").get(0)).findViewById(com.login.R.id.textview_distance)).getText().toString();

        listRow(StartApp.shownWithText(screen, "Sainte-Chapelle").get(0)).performClick();
        StartApp.idleAll();
        @SuppressWarnings("unchecked")
        List<InfoBarItem> list = (List<InfoBarItem>) MapJobTest.nextStarted(MapActivity.class).getSerializableExtra("InfoBarList");
        assertEquals("Tour Eiffel", list.get(1).m_strSimpleName);
        assertEquals(secondShown, list.get(1).poiDistance);
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** The shopping list's search failing on the server ends the loading: the list's spinner does not turn for ever. */
    @Test
    public void aFailedShoppingSearchEndsTheLoading() throws Exception {
        backend.answer("poi/sortByReview", new MockResponse().setResponseCode(500));
        try {
            View loading = shoppingList().findViewById(com.login.R.id.progress_img);
            assertTrue("no online search", Backend.idleUntil(() -> backend.request("poi/sortByReview") != null, 5000));
            assertTrue("still loading", Backend.idleUntil(() -> loading.getVisibility() == View.GONE, 5000));
            assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
        } finally {
            shops.pause().stop().destroy(); // the user leaves: no later test lays out this screen
        }
    }

    /** The popular hotels' list opened without places searches them online: a failed search ends the loading and says so. */
    @Test
    public void aFailedHotSearchEndsTheLoading() throws Exception {
        backend.answer("poi/hotPoi", new MockResponse().setResponseCode(500));
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        Activity main = StartApp.followStart(app, System.out);
        HotRecommendActivity hot = Robolectric.buildActivity(HotRecommendActivity.class,
                new Intent(main, HotRecommendActivity.class).putExtra(Constant.HOT_RECOMMEND_TYPE, 3002)).setup().get();
        assertTrue("no online search", Backend.idleUntil(() -> backend.request("poi/hotPoi") != null, 5000));
        View loading = hot.findViewById(R.id.progressBar);
        assertTrue("still loading", Backend.idleUntil(() -> loading.getVisibility() == View.GONE, 5000));
        assertEquals(hot.getString(com.login.R.string.sLoadFailed), ((TextView) hot.findViewById(R.id.tv_noResult)).getText().toString());
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** The area of the map centre can't be looked up: the shopping list still searches and shows the shops. */
    @Test
    public void theShoppingListLoadsWhenTheAreaLookupFails() throws Exception {
        backend.answer("package/packageByPoint", new MockResponse().setResponseCode(500));
        backend.answer("poi/sortByReview", "{\"success\":true,\"obj\":{\"adminlist\":[{\"id\":75,\"provinceId\":7,\"name\":\"Paris\"}],\"poilist\":["
                + "{\"id\":71,\"adminId\":75,\"x\":261300,\"y\":6250300,\"type\":15008,\"name\":\"Galeries Lafayette\",\"nameEN\":\"Galeries Lafayette\"}],"
                + "\"guidelist\":[{\"linkPoiId\":71,\"summary\":\"Department store\"}]}}");
        try {
            View screen = shoppingList();
            assertTrue("no shops shown", Backend.idleUntil(() -> !StartApp.shownWithText(screen, "Galeries Lafayette").isEmpty(), 5000));
            assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
        } finally {
            shops.pause().stop().destroy(); // the user leaves: no later test lays out this screen
        }
    }

    private org.robolectric.android.controller.ActivityController<CouponFragmentActivity> shops;

    /** From the main map to the shopping list (its first tab, the malls), as the main map opens it. */
    private View shoppingList() throws Exception {
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        Activity main = StartApp.followStart(app, System.out);
        main.startActivity(new Intent(main, CouponFragmentActivity.class));
        shops = Robolectric.buildActivity(CouponFragmentActivity.class, MapJobTest.nextStarted(CouponFragmentActivity.class)).setup();
        StartApp.idleAll();
        return page(shops.get(), com.synoria.map.fragments.FamousFragment.class);
    }

    /**
     * The shops' clothes tab (no offline map here) whose online search fails: the loading ends,
     * not a spinner for ever.
     */
    @Test
    public void aFailedShopSearchEndsTheLoading() throws Exception {
        backend.answer("poi/sortByReview", new MockResponse().setResponseCode(500));
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        Activity main = StartApp.followStart(app, System.out);
        main.startActivity(new Intent(main, CouponFragmentActivity.class).putExtra("showPos", 2));
        CouponFragmentActivity shops = Robolectric.buildActivity(CouponFragmentActivity.class, MapJobTest.nextStarted(CouponFragmentActivity.class)).setup().get();
        MapJobTest.settle(shops);
        View clothes = page(shops, DutyfreeFragment.class);
        assertTrue("no online search", Backend.idleUntil(() -> backend.request("poi/sortByReview") != null, 5000));
        assertTrue("still loading", Backend.idleUntil(() -> clothes.findViewById(R.id.progress_img).getVisibility() == View.GONE, 5000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * The hotels' camping tab (no offline map here) whose online search fails offers the retry,
     * and the retry shows the camp sites found.
     */
    @Test
    public void aFailedCampingSearchOffersTheRetry() throws Exception {
        backend.answer("poi/sortByReview", new MockResponse().setResponseCode(500));
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        Activity main = StartApp.followStart(app, System.out);
        main.startActivity(new Intent(main, HotelFragmentActivity.class).putExtra("showPos", 4));
        HotelFragmentActivity hotels = Robolectric.buildActivity(HotelFragmentActivity.class, MapJobTest.nextStarted(HotelFragmentActivity.class)).setup().get();
        MapJobTest.settle(hotels);
        View camping = page(hotels, CampingFragment.class);
        View retry = camping.findViewById(R.id.layout_fail);
        assertTrue("no retry offered", Backend.idleUntil(() -> retry.isShown(), 5000));
        assertEquals(View.GONE, camping.findViewById(R.id.progress_img).getVisibility());

        backend.answer("poi/sortByReview", "{\"success\":true,\"obj\":{\"adminlist\":[{\"id\":75,\"provinceId\":7,\"name\":\"Paris\"}],\"poilist\":["
                + "{\"id\":81,\"adminId\":75,\"x\":261300,\"y\":6250300,\"type\":15004,\"name\":\"Camping du Bois\",\"nameEN\":\"Camping du Bois\"}],"
                + "\"guidelist\":[{\"linkPoiId\":81,\"summary\":\"Camp site\"}]}}");
        StartApp.tap(retry);
        assertTrue("no camp sites shown", Backend.idleUntil(() -> !StartApp.shownWithText(camping, "Camping du Bois").isEmpty(), 5000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** The view of the screen's page of this kind, once its pager has made it. */
    private static View page(FragmentActivity screen, Class<? extends Fragment> kind) throws Exception {
        View[] found = new View[1];
        assertTrue("no " + kind.getSimpleName() + " page", Backend.idleUntil(() -> {
            for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
                if (kind.isInstance(page) && page.getView() != null) {
                    found[0] = page.getView();
                }
            }
            return found[0] != null;
        }, 5000));
        return found[0];
    }

    /** The places to visit around, from the menu page's tile: a search that fails ends the loading. */
    @Test
    public void aFailedSearchOfThePlacesAroundEndsTheLoading() throws Exception {
        backend.answer("poi/sortByReview", new MockResponse().setResponseCode(500));
        MapActivity map = openFromTheMenuPage(R.id.ll_menupage_visit);
        View list = map.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertTrue("no online search", Backend.idleUntil(() -> backend.request("poi/sortByReview") != null, 5000));
        assertTrue("still loading", Backend.idleUntil(() -> list.findViewById(com.login.R.id.progress_img).getVisibility() == View.GONE, 5000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** The map screen that a tile of the menu page opens, with its list of the places around. */
    private MapActivity openFromTheMenuPage(int tile) throws Exception {
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        Activity main = StartApp.followStart(app, System.out);
        main.startActivity(new Intent(main, MenuActivity.class));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, MapJobTest.nextStarted(MenuActivity.class)).setup().get();
        StartApp.idleAll();
        menu.findViewById(tile).performClick();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, MapJobTest.nextStarted(MapActivity.class)).setup().get();
        StartApp.idleAll();
        return map;
    }

    /** The row of a RecyclerView that holds this view. */
    private static View listRow(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The list row that holds this view. */
    private static View row(View view) {
        while (!(view.getParent() instanceof android.widget.ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The form of this test's search for the word (an earlier test's late search is for another word), or null. */
    private Map<String, String> searched(String word) {
        for (okhttp3.mockwebserver.RecordedRequest request : backend.requests) {
            try {
                if (request.getPath().contains("dynamic/searchByKWSortPA") && word.equals(Backend.form(request).get("keyword"))) {
                    return Backend.form(request);
                }
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    /** From the main map's search bar to the search screen, once the area of the map centre is known. */
    private SearchActivity openSearch() throws Exception {
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        Activity main = StartApp.followStart(app, System.out);
        main.findViewById(com.login.R.id.searchtextview).performClick();
        StartApp.idleAll();
        Intent intent = MapJobTest.nextStarted(SearchActivity.class);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        assertTrue("the area of the map centre was not looked up",
                Backend.idleUntil(() -> search.adminId > 0, 5000));
        Backend.idleUntil(() -> false, 300);
        return search;
    }

    /** Types the words; returns the list of the "All" page once the online answer is in it. */
    private RecyclerView search(String words, SearchActivity search) throws Exception {
        ((EditText) search.findViewById(com.login.R.id.search_edit)).setText(words);
        assertTrue("no online search", Backend.idleUntil(() -> searched(words) != null, 5000));
        final View progress = search.findViewById(R.id.progressBar);
        assertTrue("no answer shown", Backend.idleUntil(() -> progress.getVisibility() == View.GONE, 5000));
        RecyclerView results = (RecyclerView) search.findViewById(R.id.search_result_recycleview);
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1920);
        return results;
    }

    private static View row(RecyclerView results, int position) {
        RecyclerView.ViewHolder holder = results.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /**
     * The search screen another screen opened to pick a place: the words typed are searched in
     * the area of the map centre, the place (an online result) is found and the user taps it.
     */
    public static void pickFound(Backend backend, Intent screen, String words, String place) throws Exception {
        backend.answer("package/packageByPoint", AREA);
        backend.answer("dynamic/searchByKWSortPA", found(place));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, screen).setup().get();
        ((EditText) search.findViewById(com.login.R.id.search_edit)).setText(words);
        assertTrue("nothing found for " + words, Backend.idleUntil(() -> backend.sent("dynamic/searchByKWSortPA", "keyword=" + words)
                && search.findViewById(R.id.progressBar).getVisibility() == View.GONE, 5000));
        RecyclerView results = (RecyclerView) search.findViewById(R.id.search_result_recycleview);
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1920);
        row(results, 0).performClick();
        StartApp.idleAll();
    }

    /** A first page of fewer than ten places is the last: scrolled to its end, the list asks for no further page. */
    @Test
    public void aShortFirstPageIsTheLast() throws Exception {
        backend.answer("dynamic/searchByKWSortPA", found(LOUVRE, PYRAMID));
        SearchActivity search = openSearch();

        RecyclerView results = search("louvre", search);
        StartApp.drag(results, 540, 900, -200);
        Backend.idleUntil(() -> false, 1000);
        assertTrue("a further page was asked for", !backend.sent("dynamic/searchByKWSortPA", "pageNo=1"));
    }

    /**
     * The recommendations page of the results: a later page whose answer holds no places ends the
     * list, and the places of the first page stay listed.
     */
    @Test
    public void theRecommendationsStayListedWhenALaterPageHoldsNone() throws Exception {
        StringBuilder places = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            places.append(i == 0 ? "" : ",").append("{\"id\":").append(7000 + i).append(",\"adminId\":75,\"x\":261000,\"y\":6250000,\"type\":15001,\"name\":\"Bistro ")
                    .append(i).append("\",\"nameEN\":\"Bistro ").append(i).append("\"}");
        }
        backend.answer("poi/recommPOIByKWWithAdmin", "{\"success\":true,\"obj\":{\"adminlist\":[],\"guidelist\":[],\"poilist\":[" + places + "]}}");
        backend.answer("dynamic/searchByKWSortPA", found(LOUVRE));
        SearchActivity search = openSearch();
        search("bistro", search);

        ((android.support.v4.view.ViewPager) search.findViewById(R.id.result_viewpager)).setCurrentItem(4);
        StartApp.idleAll();
        Fragment page = ReflectionHelpers.<List<Fragment>>getField(search, "mResultFragments").get(4);
        assertTrue("no recommendations asked for", Backend.idleUntil(() -> backend.request("poi/recommPOIByKWWithAdmin") != null, 5000));
        final View list = page.getView().findViewById(R.id.refresh_list);
        assertTrue("no recommendations listed", Backend.idleUntil(() -> list.getVisibility() == View.VISIBLE
                && page.getView().findViewById(R.id.progress_img).getVisibility() == View.GONE, 5000));

        backend.answer("poi/recommPOIByKWWithAdmin", "{\"success\":true,\"obj\":{\"adminlist\":[],\"guidelist\":[]}}");
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        assertTrue("no further page asked for", Backend.idleUntil(() -> backend.count("poi/recommPOIByKWWithAdmin") == 2, 5000));
        Backend.idleUntil(() -> false, 500);
        assertEquals("the first page's places are hidden", View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.textview_tip).getVisibility());
    }

    /**
     * The night bars' tab (no offline map here): the first page is full (20 bars), the next one
     * can't be loaded, and the end of the list says so rather than "Loading…" for ever.
     */
    @Test
    @Config(qualifiers = "w360dp-h1280dp")
    public void aNightBarsPageThatFailsToLoadSaysSo() throws Exception {
        // a later page (start above 0) fails, whenever it is asked for
        backend = new Backend() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse answer = super.dispatch(request);
                return request.getPath().contains("poi/sortByReview") && !request.getBody().clone().readUtf8().contains("start=0")
                        ? new MockResponse().setResponseCode(500) : answer;
            }
        };
        backend.answer("package/packageByPoint", AREA);
        StringBuilder bars = new StringBuilder();
        StringBuilder guides = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            bars.append(i > 1 ? "," : "").append("{\"id\":" + (200 + i) + ",\"adminId\":75,\"x\":" + (261000 + 100 * i) + ",\"y\":6250300,"
                    + "\"type\":15007,\"name\":\"Bar " + i + "\",\"nameEN\":\"Bar " + i + "\"}");
            guides.append(i > 1 ? "," : "").append("{\"linkPoiId\":" + (200 + i) + ",\"summary\":\"Bar\"}");
        }
        backend.answer("poi/sortByReview", new MockResponse().setHeadersDelay(300, TimeUnit.MILLISECONDS)
                .setBody("{\"success\":true,\"obj\":{\"adminlist\":[{\"id\":75,\"provinceId\":7,\"name\":\"Paris\"}],"
                + "\"poilist\":[" + bars + "],\"guidelist\":[" + guides + "]}}"));
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        Activity main = StartApp.followStart(app, System.out);
        main.startActivity(new Intent(main, EatFragmentActivity.class).putExtra("showPos", 3));
        EatFragmentActivity eat = Robolectric.buildActivity(EatFragmentActivity.class, MapJobTest.nextStarted(EatFragmentActivity.class)).setup().get();
        assertTrue("no online search", Backend.idleUntil(() -> backend.request("poi/sortByReview") != null, 5000));
        View list = page(eat, com.synoria.map.fragments.NightBarsFragment.class);
        assertTrue("no bars shown", Backend.idleUntil(() -> !StartApp.shownWithText(list, "Bar 1").isEmpty(), 5000));
        assertTrue("no next page asked for", Backend.idleUntil(() -> backend.sent("poi/sortByReview", "start=20"), 5000));

        android.widget.ListView rows = ((com.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.refresh_list_view)).getRefreshableView();
        rows.setSelection(rows.getCount() - 1); // the user scrolls to the end
        assertTrue("the end of the list still says it loads", Backend.idleUntil(() -> !StartApp.shownWithText(list, "Loading failed").isEmpty(), 5000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * The night events' tab of the attractions screen (no offline map here): a price limit picked
     * in the filter screen leaves out the dearer event found online.
     */
    @Test
    @Config(qualifiers = "w360dp-h1280dp")
    public void theNightEventsFoundOnlineKeepToThePriceFilter() throws Exception {
        backend.answer("poi/sortByReview", "{\"success\":true,\"obj\":{\"adminlist\":[{\"id\":75,\"provinceId\":7,\"name\":\"Paris\"}],\"poilist\":["
                + "{\"id\":301,\"adminId\":75,\"x\":261300,\"y\":6250300,\"type\":15242,\"name\":\"Jazz club\",\"nameEN\":\"Jazz club\",\"price\":20,\"currencyUnit\":\"USD\"},"
                + "{\"id\":302,\"adminId\":75,\"x\":261400,\"y\":6250400,\"type\":15242,\"name\":\"Opera gala\",\"nameEN\":\"Opera gala\",\"price\":120,\"currencyUnit\":\"USD\"}],"
                + "\"guidelist\":[{\"linkPoiId\":301,\"summary\":\"Jazz\"},{\"linkPoiId\":302,\"summary\":\"Opera\"}]}}");
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        Activity main = StartApp.followStart(app, System.out);
        main.startActivity(new Intent(main, AttractionFragmentActivity.class).putExtra("showPos", 2));
        AttractionFragmentActivity attractions = Robolectric.buildActivity(AttractionFragmentActivity.class,
                MapJobTest.nextStarted(AttractionFragmentActivity.class)).setup().get();
        View list = page(attractions, com.synoria.map.fragments.NightFragment.class);
        assertTrue("no night events shown", Backend.idleUntil(() -> !StartApp.shownWithText(list, "Opera gala").isEmpty(), 5000));

        // the filter screen answers prices up to 50
        attractions.findViewById(R.id.layout_filter).performClick();
        Intent asked = org.robolectric.Shadows.shadowOf(attractions).getNextStartedActivityForResult().intent;
        com.synoria.map.bean.FilterConditionBean filter = (com.synoria.map.bean.FilterConditionBean) asked.getSerializableExtra("filterBean");
        filter.setMaxPrice(50);
        org.robolectric.Shadows.shadowOf(attractions).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("filterBean", filter));
        assertTrue("the dearer event is still shown", Backend.idleUntil(() -> !StartApp.shownWithText(list, "Jazz club").isEmpty()
                && StartApp.shownWithText(list, "Opera gala").isEmpty(), 5000));
        // the short list then asks for its next page; that request is let arrive before the test ends
        assertTrue("no next page asked for", Backend.idleUntil(() -> backend.count("poi/sortByReview") == 3, 5000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * The attractions' search bar (as the attractions screen opens it): a next page of the
     * attractions found that fails leaves the attractions shown, and scrolling on asks for that
     * page again.
     */
    @Test
    public void aFailedNextPageOfTheAttractionsFoundKeepsThemShown() throws Exception {
        StringBuilder pois = new StringBuilder();
        StringBuilder guides = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            pois.append(i > 1 ? "," : "").append("{\"id\":").append(900 + i).append(",\"adminId\":75,\"x\":").append(261000 + i * 100)
                    .append(",\"y\":6250300,\"type\":15250,\"name\":\"Chapel ").append(i).append("\",\"nameEN\":\"Chapel ").append(i).append("\"}");
            guides.append(i > 1 ? "," : "").append("{\"linkPoiId\":").append(900 + i).append(",\"summary\":\"Chapel\"}");
        }
        // the first page (sent a moment late) holds 20 attractions; the next one fails
        backend.answer("poi/recommPOIByKWWithAdmin", new MockResponse().setHeadersDelay(300, TimeUnit.MILLISECONDS).setBody(
                "{\"success\":true,\"obj\":{\"adminlist\":[{\"id\":75,\"provinceId\":7,\"name\":\"Paris\"}],\"poilist\":[" + pois
                + "],\"guidelist\":[" + guides + "]}}"));
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        Activity main = StartApp.followStart(app, System.out);
        Intent intent = new Intent(main, RecomendSearchActivity.class).putExtra("searchMode", 2)
                .putExtra("categoryList", new java.util.LinkedList<Integer>(java.util.Collections.singletonList(5))).putExtra("category", 5);
        RecomendSearchActivity search = Robolectric.buildActivity(RecomendSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(com.login.R.id.search_edit)).setText("chapel");
        assertTrue("no online search", Backend.idleUntil(() -> backend.request("poi/recommPOIByKWWithAdmin") != null, 5000));
        backend.answer("poi/recommPOIByKWWithAdmin", new MockResponse().setResponseCode(500));
        View screen = search.getWindow().getDecorView();
        assertTrue("no attractions shown", Backend.idleUntil(() -> !StartApp.shownWithText(screen, "Chapel 1").isEmpty(), 5000));
        // the user scrolls down the list
        android.widget.ListView list = (android.widget.ListView) row(StartApp.shownWithText(screen, "Chapel 1").get(0)).getParent();
        list.setSelection(10);
        View noResult = search.getSupportFragmentManager().findFragmentById(com.login.R.id.fragment_container).getView().findViewById(com.login.R.id.no_result_view);
        assertTrue("no next page asked for", Backend.idleUntil(() -> backend.count("poi/recommPOIByKWWithAdmin") >= 2, 5000));
        Backend.idleUntil(() -> noResult.isShown(), 1000); // its failure handled
        assertTrue("the attractions found are hidden", !noResult.isShown() && !StartApp.shownWithText(screen, "Chapel 10").isEmpty());
        list.setSelection(15);
        assertTrue("the next page is not asked for again", Backend.idleUntil(() -> backend.count("poi/recommPOIByKWWithAdmin") >= 3, 5000));
        int page = 0;
        for (okhttp3.mockwebserver.RecordedRequest request : backend.requests) {
            if (request.getPath().contains("poi/recommPOIByKWWithAdmin")) {
                assertEquals("the first page, then the second again", page++ == 0 ? "0" : "20", Backend.form(request).get("start"));
            }
        }
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * The things to do around, on the trips screen of the menu page (its third tab): a place found
     * alone is listed.
     */
    @Test
    public void aThingToDoFoundAloneIsListed() throws Exception {
        backend.answer("poi/recommendedPOIAround", "{\"success\":true,\"obj\":{\"adminlist\":[{\"id\":75,\"provinceId\":7,\"name\":\"Paris\"}],\"poilist\":["
                + "{\"id\":81,\"adminId\":75,\"x\":261300,\"y\":6250300,\"type\":15250,\"name\":\"Sainte-Chapelle\",\"nameEN\":\"Sainte-Chapelle\"}],"
                + "\"guidelist\":[{\"linkPoiId\":81,\"summary\":\"Chapel\"}]}}");
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        Activity main = StartApp.followStart(app, System.out);
        main.startActivity(new Intent(main, MenuActivity.class));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, MapJobTest.nextStarted(MenuActivity.class)).setup().get();
        StartApp.idleAll();
        menu.findViewById(R.id.ll_menupage_mytrip).performClick();
        WaterPlaceBrandNearbyActivity trips = Robolectric.buildActivity(WaterPlaceBrandNearbyActivity.class,
                MapJobTest.nextStarted(WaterPlaceBrandNearbyActivity.class)).setup().get();
        RecyclerView things = (RecyclerView) page(trips, WaterFallToDoListFragment.class).findViewById(R.id.friend_recycler);
        assertTrue("no things to do asked for", Backend.idleUntil(() -> backend.request("poi/recommendedPOIAround") != null, 5000));
        assertTrue("the place is not listed", Backend.idleUntil(() -> things.getAdapter().getItemCount() == 1, 5000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }
}
