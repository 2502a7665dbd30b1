package com.synoria.map;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.jnibean.SearchResultItem;
import com.dorlanor.bean.PoiBean;
import com.google.gson.Gson;
import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.bean.InformationJumpBean;
import com.synoria.db.UserInfoOperDb;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.POIOnlineDataLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RecommendationLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.services.LocationService;
import com.synoria.taxi.activitys.OwnPlaceEditActivity;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.PoiActionbarView;
import com.synoria.worldlist.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The poi job: a place picked in the search opens in the main map's POI panel, which shows the
 * place's online guide and asks the review server about it; a review is written from the panel.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PoiJobTest {

    static final String PHONE = "+33 1 40 20 50 50";
    static final String GUIDE = "{\"success\":true,\"obj\":{\"guidebasic\":{\"linkPoiId\":4711,\"summary\":\"Home of the Mona Lisa\","
            + "\"rank\":4.5,\"reviewNumber\":12,\"like\":30,\"readNumber\":41},\"guidedesc\":{\"openTime\":\"9:00-18:00\"},"
            + "\"poi\":{\"id\":4711,\"phone\":\"" + PHONE + "\"}}}";

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
    }

    @After
    public void stopBackend() throws Exception {
        backend.close();
        // the panels' review lists listen for reviews sent, and the panels and the information page for a
        // place's edit (a panel asks for its place's data again); the next start of the app has none
        RecommendationLogic.instance = null;
        POIOnlineDataLogic.instance = null;
    }

    /**
     * The panel shows the guide's telephone and read count, and asks the review server for the
     * place's likes and reviews by its position.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void pickedPlaceShowsItsGuideInThePanel() throws Exception {
        backend.answer("poi/guidDetailByPOIId", GUIDE);
        MapActivity map = openPanel(startMap());

        assertTrue("the guide's telephone is not shown", Backend.idleUntil(() -> shows(map, PHONE), 5000));
        assertTrue("read 41 times, and now once more", shows(map, "42"));
        dragOpen(map);
        assertTrue("the website row can't be reached", StartApp.scrolledWhole(map.findViewById(R.id.webSite)));
        assertTrue("Reviews is not on the screen", StartApp.whole(map.findViewById(R.id.layout_bottom_review)));
        StartApp.assertNoIdLabels(map.getWindow().getDecorView());
        assertEquals("4711", Backend.form(backend.request("poi/guidDetailByPOIId")).get("id"));
        assertTrue(Backend.idleUntil(() -> backend.request("offlinepoiinfor/getPOIInforListV2.action") != null, 5000));
        String places = Backend.form(backend.request("offlinepoiinfor/getPOIInforListV2.action")).get("idArray");
        assertTrue(places, places.contains("\"poiLat\":4904372") && places.contains("\"poiLng\":234461"));
        assertTrue(StartApp.crashes.isEmpty());
    }

    /** Without the guide (its server fails), the panel still opens with what the search found. */
    @Test
    public void panelOpensWithoutTheGuide() throws Exception {
        backend.answer("poi/guidDetailByPOIId", new MockResponse().setResponseCode(500));
        MapActivity map = openPanel(startMap());

        assertTrue(Backend.idleUntil(() -> backend.request("poi/guidDetailByPOIId") != null, 5000));
        Backend.idleUntil(() -> false, 500);
        assertEquals(View.VISIBLE, map.findViewById(R.id.info_detail_view).getVisibility());
        assertFalse(shows(map, PHONE));
        // the panel asks for the place's data once the guide failed; the same ask of another test is read
        Backend.idleUntil(() -> backend.request("offlinepoiinfor/getPOIInforListV2.action") != null, 5000);
        assertTrue(StartApp.crashes.isEmpty());
    }

    /**
     * A review is written only near the place: from afar the panel says so; near it, the review's
     * rating and text go to the review server with the place's position.
     */
    @Test
    public void reviewsAreWrittenNearThePlace() throws Exception {
        backend.answer("poi/guidDetailByPOIId", GUIDE);
        backend.answer("commentofflinePOI/submitComment.action", "{\"result\":true,\"commentId\":5,\"createTime\":1760000000000}");
        Activity main = startMap();
        UserInfo user = new UserInfo();
        user.setUserId(77);
        user.setLoginId("login77");
        user.setNickName("Ana");
        user.setImage("avatar77.jpg");
        UserInfoOperDb.getInstance().saveOrUpdateUser(user);

        SynoriaApplication.isPositionSuccess = true;
        LocationService.ptLocated = new com.common.jnibean.MPoint(900000f, 6000000f);
        MapActivity far = openPanel(main);
        Backend.idleUntil(() -> shows(far, PHONE), 5000);
        dragOpen(far);
        StartApp.tap(far.findViewById(R.id.layout_bottom_review));
        assertEquals(far.getString(com.login.R.string.sTooFar), ShadowToast.getTextOfLatestToast());

        LocationService.ptLocated = new com.common.jnibean.MPoint(261050f, 6250050f);
        MapActivity near = openPanel(main);
        Backend.idleUntil(() -> shows(near, PHONE), 5000);
        dragOpen(near);
        StartApp.tap(near.findViewById(R.id.layout_bottom_review));
        Intent write = MapJobTest.nextStarted(ImageTextActivity.class);
        ImageTextActivity review = Robolectric.buildActivity(ImageTextActivity.class, write).setup().get();
        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) review.findViewById(R.id.text_edit)).setText("Crowded but worth it");
        assertTrue("the send button is cut off", StartApp.scrolledWhole(review.findViewById(com.login.R.id.send_btn)));
        review.findViewById(com.login.R.id.send_btn).performClick();
        android.app.AlertDialog agreement = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("the user agrees to the terms of reviews", review.getString(R.string.sUserAgreementTip),
                org.robolectric.Shadows.shadowOf(agreement).getMessage().toString());
        agreement.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("no review sent", Backend.idleUntil(() -> backend.request("commentofflinePOI/submitComment.action") != null, 5000));
        Map<String, String> sent = Backend.form(backend.request("commentofflinePOI/submitComment.action"));
        assertEquals("Crowded but worth it", sent.get("content"));
        assertEquals("4", sent.get("rank"));
        assertEquals("4904372", sent.get("poiLat"));
        assertEquals("234461", sent.get("poiLng"));
        // both panels' asks for the place's data have arrived: another test reads the same ask
        Backend.idleUntil(() -> backend.count("offlinepoiinfor/getPOIInforListV2.action") >= 2, 5000);
        assertTrue(StartApp.crashes.isEmpty());
    }

    /**
     * A place without a summary: its information page lists the café nearby, and after the user
     * shares the place's information and a new phone from there, the page asks for both again and
     * shows them; the café's rows there open it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void informationPageListsNearbyPlacesAndFollowsAnEdit() throws Exception {
        backend.answer("poi/guidDetailByPOIId", GUIDE.replace("\"summary\":\"Home of the Mona Lisa\",", ""));
        backend.answer("poi/recommendedPOIAround", "{\"success\":true,\"obj\":{\"adminlist\":[{\"id\":75,\"provinceId\":7,\"name\":\"Paris\"}],"
                + "\"poilist\":[{\"objType\":\"poi\",\"id\":4801,\"adminId\":75,\"x\":261050,\"y\":6250050,\"type\":300,\"name\":\"Café Marly\",\"nameEN\":\"Cafe Marly\"}]}}");
        backend.answer("offlinepoiinfor/getPOIInforListV2.action", "{\"code\":1,\"infor\":[{\"poiId\":4711}]}");
        backend.answer("offlinepoiinfor/updatePOIInfor.action", "{\"code\":1}");
        backend.answer("offlinepoiinfor/getPOIFullInfor.action", "{\"code\":1,\"information\":{\"content\":\"Closed on Tuesdays\"}}");
        backend.answer("offlinepoiinfor/modifyPOIGenInfo.action", "{\"code\":1}");
        backend.answer("offlinepoiinfor/getPOIGenInfor.action", "{\"code\":1,\"information\":{\"telephone\":\"+33 1 40 20 53 17\"}}");
        Activity main = startMap();
        StartApp.logIn(77);
        MapActivity map = openPanel(main);
        Backend.idleUntil(() -> shows(map, PHONE), 5000);
        dragOpen(map);
        assertTrue(Backend.idleUntil(() -> shows(map, "Cafe Marly"), 5000));
        assertTrue(StartApp.scrolledWhole(map.findViewById(R.id.rl_more_info)));
        StartApp.tap(map.findViewById(R.id.rl_more_info));
        Intent page = MapJobTest.nextStarted(InformationActivity.class);
        // the engine stand-in finds no cafés (category 8): the café found online stands for one
        InformationJumpBean jump = (InformationJumpBean) page.getSerializableExtra("informationJumpBean");
        jump.setCoffeeBean(jump.getSomethingBean());
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class, page).setup().get();
        assertTrue("the café nearby is not listed", shows(info, "Cafe Marly"));

        assertTrue(StartApp.scrolledWhole(info.findViewById(R.id.share_information)));
        StartApp.tap(info.findViewById(R.id.share_information));
        OwnPlaceEditActivity editor = Robolectric.buildActivity(OwnPlaceEditActivity.class,
                org.robolectric.Shadows.shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        StartApp.tap(editor.findViewById(R.id.layout_info));
        Intent text = org.robolectric.Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(editor).receiveResult(text, Activity.RESULT_OK, new Intent().putExtra("detail", "Closed on Tuesdays"));
        assertTrue(StartApp.scrolledWhole(editor.findViewById(R.id.layout_tel)));
        StartApp.tap(editor.findViewById(R.id.layout_tel));
        Intent tel = org.robolectric.Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity phone = Robolectric.buildActivity(com.synoria.buz.login.activitys.ChangeSingleInfoActivity.class, tel).setup().get();
        ((EditText) phone.findViewById(R.id.singleinfo_et)).setText("+33 1 40 20 53 17");
        StartApp.tap(phone.findViewById(com.login.R.id.send_btn));
        org.robolectric.Shadows.shadowOf(editor).receiveResult(tel, org.robolectric.Shadows.shadowOf(phone).getResultCode(), org.robolectric.Shadows.shadowOf(phone).getResultIntent());
        assertTrue(StartApp.scrolledWhole(editor.findViewById(com.login.R.id.send_btn)));
        StartApp.tap(editor.findViewById(com.login.R.id.send_btn));
        assertTrue("the edit was not saved", Backend.idleUntil(editor::isFinishing, 5000));
        assertTrue("the page shows no new information", Backend.idleUntil(() -> shows(info, "Closed on Tuesdays"), 5000));
        assertEquals("Musée du Louvre", Backend.form(backend.request("offlinepoiinfor/getPOIFullInfor.action")).get("poiName"));
        assertTrue("the page shows no new phone", Backend.idleUntil(() -> shows(info, "+33 1 40 20 53 17"), 5000));
        opensFromItsRow(info, R.id.restaurant_container, R.id.layout_fooptprint_info, R.id.footprint_rating);
        opensFromItsRow(info, R.id.coffee_container, R.id.ll_restaurant_info, R.id.hotel_rating);
        // the panel's asks for the place's data, on opening and after the edit, have arrived: another test reads the same ask
        Backend.idleUntil(() -> backend.count("offlinepoiinfor/getPOIInforListV2.action") >= 2, 5000);
        assertTrue(StartApp.crashes.isEmpty());
    }

    /** The café's row fits the screen with its one line of five stars, and a tap on its texts opens the café on the map. */
    private static void opensFromItsRow(Activity info, int list, int texts, int stars) {
        View row = ((ViewGroup) info.findViewById(list)).getChildAt(0);
        RatingBar rating = row.findViewById(stars);
        assertTrue("the row is " + row.getHeight() + " px high", row.getHeight() < row.getRootView().getHeight() / 2);
        assertEquals(5, rating.getNumStars());
        assertTrue("the stars span the row", rating.getWidth() < row.getWidth() / 2);
        View second = row.findViewById(R.id.star_rating);
        assertTrue("a second star line shows", rating.getHeight() > 0 && (second == null || second.getHeight() == 0));
        assertEquals("the name is not in the info block", 1, StartApp.shownWithText(row.findViewById(texts), "Cafe Marly").size());
        assertTrue(StartApp.scrolledWhole(row.findViewById(texts)));
        StartApp.tap(row.findViewById(texts));
        Intent opened = org.robolectric.Shadows.shadowOf(info).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Cafe Marly", ((InfoBarItem) opened.getSerializableExtra("InfoBarItem")).m_strSimpleName);
    }

    /**
     * The nearby places of a category have their tabs only once the engine's types for it arrive,
     * and none when the map has no places of it: the map button then leaves the user on the list.
     */
    @Test
    public void nearbyMapButtonWithoutPlacesStays() throws Exception {
        Activity main = startMap();
        NewNearbyFragmentActivity nearby = Robolectric.buildActivity(NewNearbyFragmentActivity.class,
                new Intent(main, NewNearbyFragmentActivity.class).putExtra("poitype", 0).putExtra("category", 1)).setup().get();
        StartApp.idleAll();
        nearby.findViewById(R.id.map_btn).performClick();
        StartApp.idleAll();
        assertFalse(nearby.isFinishing());
        assertTrue(StartApp.crashes.isEmpty());
    }

    private Activity startMap() throws Exception {
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        return StartApp.followStart(app, System.out);
    }

    /** The POI action bar shows its buttons, and a tap on its navigation button reaches the screen. */
    @Test
    public void actionBarNavigationTapReachesTheScreen() throws Exception {
        PoiActionbarView bar = new PoiActionbarView(startMap());
        List<Integer> tapped = new ArrayList<Integer>();
        bar.setClickCallback(tapped::add);
        bar.findViewById(R.id.nav_layout).performClick();
        assertEquals(Collections.singletonList(R.id.nav_layout), tapped);
    }

    /**
     * The Louvre as the online search hands it over, picked on the main map the way the search
     * screen does it; returns the map screen it opens with the POI panel.
     */
    private static MapActivity openPanel(Activity main) throws Exception {
        PoiBean louvre = new Gson().fromJson(SearchJobTest.LOUVRE, PoiBean.class);
        List<SearchResultItem> found = PoiUtils.getSearchByTypeAroundBean(new HashMap<String, java.util.Map<String, String>>(),
                Collections.singletonList(louvre), null, main);
        InfoBarItem item = PoiLogic.getInstance().searchResult2Inforbar(found.get(0), 0, "");
        List<InfoBarItem> list = new ArrayList<InfoBarItem>();
        list.add(item);
        SynoriaApplication.currState = 0;
        SearchLogic.getInstance().clickItemShowFullPoiInfo(main, list, item, 1, 0);
        Intent intent = MapJobTest.nextStarted(MapActivity.class);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        StartApp.idleAll();
        assertNotNull(map.findViewById(R.id.layout_bottom_review));
        return map;
    }

    /** A finger drags the panel up to the top of the window, which opens it: its page is whole on the screen. */
    static void dragOpen(Activity map) throws InterruptedException {
        View panel = map.findViewById(R.id.info_detail_view);
        int top = StartApp.screenTop(panel);
        StartApp.drag(panel.getRootView(), panel.getWidth() / 2, top + 10, -top - 10);
        assertTrue("the panel did not open", Backend.idleUntil(() -> StartApp.whole(map.findViewById(R.id.poiinfo_viewpager)), 2000));
    }

    /** Whether a shown text of the screen is this one. */
    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
