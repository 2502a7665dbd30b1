package com.synoria.tripsharing;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pulltorefresh.library.PullToRefreshListView;
import com.synoria.Backend;
import com.synoria.S3Server;
import com.synoria.StartApp;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.db.UserInfoOperDb;
import com.synoria.map.MapJobTest;
import com.synoria.map.PayActivity;
import com.synoria.map.SearchJobTest;
import com.synoria.map.SelectFromMapActivity;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.tripsharing.fragment.TripSharFragment;
import com.synoria.utils.Bimp;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.PoiDetailViews.TripSharingItemView;
import com.synoria.worldlist.R;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trip-sharing job: from the sharing list (opened as the moments page opens it) a logged-in
 * user reaches "my sharings", which lists what the server holds for the user; a new offer is not
 * sent without a photo.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TripSharingTest {

    private static final String MY_SHARINGS = "/tripsharing/querySellerTripShareingByUserId.do";
    private static final String MY_ORDERS = "/order/getOrderByTypeByPage.do";
    private static final String BUY = "/tripsharing/buyerBuyTripShareing.do";

    private Backend backend;
    private Application app;
    private TripSharListActivity list;

    /** The app has started, a user is logged in and the youth sharing list is open. */
    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        app = StartApp.prepare(System.out);
        backend.pointAppAt();
        UserInfoOperDb.getInstance().deleteUserInfo();
        Activity main = StartApp.followStart(app, System.out);
        assertNotNull(main);
        UserInfo user = new UserInfo();
        user.setUserId(4711);
        user.setLoginId("L-4711");
        UserLogic.loginSuccess(user);

        TripSharListActivity.actionStart(main, TripSharListActivity.PAGETYPE_YOUTH);
        list = Robolectric.buildActivity(TripSharListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        StartApp.idleAll();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
        Bimp.tempSelectBitmap.clear();
    }

    @ClassRule
    public static final S3Server s3 = new S3Server();

    private PublishMysharingsActivity openMySharings() {
        return mySharings().get();
    }

    private ActivityController<PublishMysharingsActivity> mySharings() {
        Intent started = openFromMenu(R.id.ll_my_sharing);
        assertEquals(PublishMysharingsActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PublishMysharingsActivity.class, started).setup();
    }

    /** The intent that an entry of the list's "more" menu started. */
    private Intent openFromMenu(int entry) {
        list.findViewById(R.id.publish_more_btn).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(entry).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    /** The first data row of a pull-to-refresh list of a screen, once the list holds one. */
    private static View firstRow(Activity screen) throws InterruptedException {
        ListView listView = ((PullToRefreshListView) screen.findViewById(R.id.refresh_list_view)).getRefreshableView();
        assertTrue(Backend.idleUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > listView.getHeaderViewsCount() + listView.getFooterViewsCount(), 5000));
        return listView.getAdapter().getView(listView.getHeaderViewsCount(), null, listView);
    }

    @Test
    public void mySharingsListsTheUsersOffers() throws Exception {
        backend.answer(MY_SHARINGS, "{\"code\":\"1\",\"sharingObjs\":[{\"oid\":\"901\",\"userId\":\"4711\","
                + "\"sharingType\":\"1\",\"sharingName\":\"Lakeside room\",\"sharingPrice\":\"45.5\",\"currency\":\"EUR\","
                + "\"checkInDate\":\"2025-07-01\",\"checkOutDate\":\"2025-07-03\",\"status\":\"2\",\"readNum\":\"3\","
                + "\"likeNum\":\"1\",\"additionInfo\":\"{\\\"yourOffer\\\":\\\"Breakfast included\\\"}\","
                + "\"photos\":\"[]\",\"updateTime\":1500000000000}]}");
        PublishMysharingsActivity mine = openMySharings();
        assertTrue(Backend.idleUntil(() -> backend.request(MY_SHARINGS) != null, 5000));
        String form = backend.request(MY_SHARINGS).getBody().readUtf8();
        assertTrue(form, form.contains("userId=4711") && form.contains("loginId=L-4711"));

        ListView listView = ((PullToRefreshListView) mine.findViewById(R.id.refresh_list_view)).getRefreshableView();
        assertTrue(Backend.idleUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > 1, 5000));
        int first = listView.getHeaderViewsCount();
        View row = listView.getAdapter().getView(first, null, listView);
        assertEquals("Lakeside room", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(mine.getString(com.login.R.string.sSharingStatus2),
                ((TextView) row.findViewById(R.id.tv_sharing_type)).getText().toString());
        String content = ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
        assertTrue(content, content.contains("2025-07-03") && content.endsWith("Breakfast included"));
        assertFalse("the check-in label and the code both add a colon: " + content, content.contains(": :"));
        StartApp.assertNoIdLabels(row);
    }

    @Test
    public void aTappedTabTurnsItsPage() throws Exception {
        ViewGroup tabs = list.findViewById(R.id.tab_layout);
        ViewPager pages = list.findViewById(R.id.viewpager);
        MapJobTest.settle(list);
        assertTrue(tabs.getChildCount() > 1);
        assertTrue("the second tab is whole on the screen", StartApp.whole(tabs.getChildAt(1)));
        tabs.getChildAt(1).performClick();
        MapJobTest.settle(list);
        assertEquals(1, pages.getCurrentItem());
    }

    /** Dates picked in the hotel calendar, posted as the calendar posts them, leave the list's guests as they were. */
    @Test
    public void pickedDatesKeepTheGuests() throws Exception {
        FilterConditionBean filter = ReflectionHelpers.getField(list, "filterBean");
        int adults = filter.getAdultCount();
        assertTrue(adults > 0);
        long checkIn = filter.getCheckIn() + 24L * 3600 * 1000;
        EventBus.getDefault().post(Arrays.asList(new Date(checkIn), new Date(checkIn + 24L * 3600 * 1000)));
        StartApp.idleAll();
        assertEquals(checkIn, filter.getCheckIn());
        assertEquals(adults, filter.getAdultCount());
    }

    @Test
    public void aRefusedListShowsTheNoDataTip() throws Exception {
        backend.answer(MY_SHARINGS, "{\"code\":\"0\"}");
        PublishMysharingsActivity mine = openMySharings();
        assertTrue(Backend.idleUntil(() -> mine.findViewById(R.id.refresh_list_view).getVisibility() == View.GONE, 5000));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.lin_no_more_data).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.progress_img).getVisibility());
        // the screen asks on opening and again on resume; both arrive here, not in the next test
        assertTrue(Backend.idleUntil(() -> backend.count(MY_SHARINGS) >= 2, 5000));
    }

    /** When a load was refused, coming back to "my sharings" shows the sharings the next load brings. */
    @Test
    public void mySharingsComeBackAfterARefusal() throws Exception {
        backend.answer(MY_SHARINGS, "{\"code\":\"0\"}");
        ActivityController<PublishMysharingsActivity> controller = mySharings();
        PublishMysharingsActivity mine = controller.get();
        // the screen asks on opening and again on resume; both are refused, and both refusals are
        // on their way to the screen (no call still running) before the next answer is set
        assertTrue(Backend.idleUntil(() -> backend.count(MY_SHARINGS) >= 2
                && OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0
                && mine.findViewById(R.id.refresh_list_view).getVisibility() == View.GONE, 5000));
        backend.answer(MY_SHARINGS, "{\"code\":\"1\",\"sharingObjs\":[{\"oid\":\"901\",\"userId\":\"4711\","
                + "\"sharingType\":\"1\",\"sharingName\":\"Lakeside room\",\"sharingPrice\":\"45.5\",\"currency\":\"EUR\","
                + "\"checkInDate\":\"2025-07-01\",\"status\":\"1\",\"readNum\":\"3\",\"likeNum\":\"1\","
                + "\"additionInfo\":\"{}\",\"photos\":\"[]\",\"updateTime\":1500000000000}]}");
        controller.pause().resume();
        assertTrue("the list stays hidden", Backend.idleUntil(() -> mine.findViewById(R.id.refresh_list_view).getVisibility() == View.VISIBLE
                && mine.findViewById(R.id.lin_no_more_data).getVisibility() == View.GONE, 5000));
        assertEquals("Lakeside room", ((TextView) firstRow(mine).findViewById(R.id.tv_title)).getText().toString());
    }

    /** A user who had liked a sharing and taps its like again sees one like less. */
    @Test
    public void takingBackALikeCountsOneLess() throws Exception {
        backend.answer(MY_SHARINGS, "{\"code\":\"1\",\"sharingObjs\":[{\"oid\":\"901\",\"userId\":\"4711\","
                + "\"sharingType\":\"1\",\"sharingName\":\"Lakeside room\",\"sharingPrice\":\"45.5\",\"currency\":\"EUR\","
                + "\"checkInDate\":\"2025-07-01\",\"status\":\"1\",\"readNum\":\"5\",\"likeNum\":\"3\","
                + "\"likedUserIds\":\"[{\\\"u\\\":4711}]\",\"additionInfo\":\"{}\",\"photos\":\"[]\","
                + "\"updateTime\":1500000000000}]}");
        PublishMysharingsActivity mine = openMySharings();
        firstRow(mine).findViewById(R.id.lin_item).performClick();
        Intent started = shadowOf(mine).getNextStartedActivity();
        assertEquals(PublishSharingDetailActivity.class.getName(), started.getComponent().getClassName());
        PublishSharingDetailActivity detail = Robolectric.buildActivity(PublishSharingDetailActivity.class, started).setup().get();
        TextView likes = detail.findViewById(R.id.tv_like_value);
        assertEquals("3", likes.getText().toString());
        detail.findViewById(R.id.im_fabulous).performClick();
        assertEquals("2", likes.getText().toString());
    }

    /** An order's detail shows its stay, and paying for it registers the purchase under the order's id. */
    @Test
    public void anOrderIsPaidUnderItsOwnId() throws Exception {
        backend.answer(MY_ORDERS, "{\"code\":\"00\",\"orderInfor\":[{\"id\":\"555\",\"payStatus\":\"2\","
                + "\"createTime\":1500000000000,\"TRIPSHARING\":{\"userId\":\"2002\",\"sharingName\":\"Lakeside room\","
                + "\"sharingPrice\":\"45.5\",\"currency\":\"EUR\",\"checkInDate\":\"2025-07-01\",\"checkOutDate\":\"2025-07-03\","
                + "\"updateTime\":1500000000000,\"photos\":[],\"additionInfo\":{}}}]}");
        backend.answer(BUY, "{\"code\":\"1\"}");
        Intent started = openFromMenu(R.id.ll_my_order);
        assertEquals(PublishMyOdersActivity.class.getName(), started.getComponent().getClassName());
        PublishMyOdersActivity orders = Robolectric.buildActivity(PublishMyOdersActivity.class, started).setup().get();
        firstRow(orders).findViewById(R.id.lin_item).performClick();
        started = shadowOf(orders).getNextStartedActivity();
        assertEquals(PublishOrderDetailActivity.class.getName(), started.getComponent().getClassName());
        PublishOrderDetailActivity detail = Robolectric.buildActivity(PublishOrderDetailActivity.class, started).setup().get();
        String content = ((TextView) detail.findViewById(R.id.tv_content)).getText().toString();
        assertTrue(content, content.contains("2025-07-01") && content.contains(detail.getString(com.login.R.string.sHotelCheckOut) + "2025-07-03"));

        detail.findViewById(R.id.ll_pay).performClick();
        assertTrue("no payment screen", Backend.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, 5000));
        assertEquals("555", Backend.form(backend.request(BUY)).get("sharingId"));
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.synoria.map.PayActivity.class.getName(), pay.getComponent().getClassName());
        Robolectric.buildActivity(com.synoria.map.PayActivity.class, pay).setup();
        StartApp.idleAll();
    }

    /** Fills in a new hotel offer's name, prices, place and dates, all but its photo. */
    private static void fillHotelForm(PublishHotelSharingActivity form) {
        ((EditText) form.findViewById(R.id.edit_name)).setText("Lakeside room");
        ((EditText) form.findViewById(R.id.edit_total_price)).setText("91"); // a share price of at most half the total
        ((EditText) form.findViewById(R.id.edit_share_price)).setText("45.5");
        SelectPosBean place = new SelectPosBean(); // as the map picker hands the place back
        place.setName("Lakeside Hotel");
        EventBus.getDefault().post(place);
        pickDates(form);
    }

    /** Picks the check-in and check-out dates in the calendar each date row of a form opens. */
    private static void pickDates(Activity form) {
        for (int id : new int[]{R.id.tv_check_in_date_value, R.id.tv_check_out_date_value}) {
            form.findViewById(id).performClick();
            Intent calendar = shadowOf(form).getNextStartedActivityForResult().intent;
            shadowOf(form).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("date", new Date()));
        }
    }

    /**
     * Taps "publish" on a form whose photo is picked and returns the offer's request: until the
     * photo's upload is back the form still asks for a photo; the user taps again.
     */
    private Map<String, String> publishOnceUploaded(Activity form) throws Exception {
        String noPhoto = form.getString(R.string.sPleaseSet) + form.getString(R.string.sOnlyPhoto);
        assertTrue("no upload", Backend.idleUntil(() -> {
            ShadowToast.reset();
            form.findViewById(R.id.btn_publish).performClick();
            return !noPhoto.equals(ShadowToast.getTextOfLatestToast());
        }, 20000));
        assertTrue("not sent", Backend.idleUntil(() -> backend.request("/tripsharing/addTripSharing.do") != null, 5000));
        return Backend.form(backend.request("/tripsharing/addTripSharing.do"));
    }

    /** A photo picked for an offer goes to S3 in the user's tripsharing folder; the offer's request carries its URL. */
    @Test
    public void anOfferWithAPhotoIsPublished() throws Exception {
        backend.answer("/tripsharing/addTripSharing.do", "{\"code\":\"1\",\"webPageURL\":\"" + backend.url("/sharing/1") + "\"}");
        list.findViewById(R.id.layout_release).performClick();
        ActivityController<PublishHotelSharingActivity> controller = Robolectric.buildActivity(PublishHotelSharingActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        PublishHotelSharingActivity form = controller.get();
        byte[] photo = S3Server.pickPhoto(app);
        controller.pause().resume();
        fillHotelForm(form);

        assertTrue("the publish button is cut off", StartApp.scrolledWhole(form.findViewById(R.id.btn_publish)));
        String url = new JSONArray(publishOnceUploaded(form).get("photos")).getJSONObject(0).getString("url");
        assertTrue(url, url.startsWith("http://resource.storage.example/4711/tripsharing/"));
        assertArrayEquals(photo, S3Server.object(url));
        assertTrue(Backend.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null, 5000));
        assertEquals(PublishShareSuccessActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /** The guest type the user picks on a new offer ("Male") is sent with it, as gender 1. */
    @Test
    public void aPickedGuestTypeIsSent() throws Exception {
        backend.answer("/tripsharing/addTripSharing.do", "{\"code\":\"1\",\"webPageURL\":\"" + backend.url("/sharing/1") + "\"}");
        list.findViewById(R.id.layout_release).performClick();
        ActivityController<PublishHotelSharingActivity> controller = Robolectric.buildActivity(PublishHotelSharingActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        PublishHotelSharingActivity form = controller.get();
        S3Server.pickPhoto(app);
        controller.pause().resume();
        fillHotelForm(form);
        assertTrue("the choice is cut off", StartApp.scrolledWhole(form.findViewById(R.id.male_btn)));
        form.findViewById(R.id.male_btn).performClick();

        String addition = publishOnceUploaded(form).get("additionInfo");
        assertEquals(addition, "1", new JSONObject(addition).optString("gender"));
    }

    /** A second offer published in the same session sends its own photo only, none of the first offer's. */
    @Test
    public void aSecondOfferSendsOnlyItsOwnPhoto() throws Exception {
        backend.answer("/tripsharing/addTripSharing.do", "{\"code\":\"1\",\"webPageURL\":\"" + backend.url("/sharing/1") + "\"}");
        for (int offer = 1; offer <= 2; offer++) {
            list.findViewById(R.id.layout_release).performClick();
            ActivityController<PublishHotelSharingActivity> controller = Robolectric.buildActivity(PublishHotelSharingActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup();
            PublishHotelSharingActivity form = controller.get();
            S3Server.pickPhoto(app);
            controller.pause().resume();
            fillHotelForm(form);
            List<?> uploaded = ReflectionHelpers.getField(form, "photoReturnBeanList");
            assertTrue("the upload did not end", Backend.idleUntil(() -> uploaded.size() == 1, 20000));
            form.findViewById(R.id.btn_publish).performClick();
            long sent = offer;
            assertTrue("not sent", Backend.idleUntil(() -> backend.count("/tripsharing/addTripSharing.do") == sent, 5000));
            controller.pause().stop().destroy();
        }
        RecordedRequest second = backend.requests.stream().filter(r -> r.getPath().contains("/tripsharing/addTripSharing.do")).reduce((a, b) -> b).get();
        assertEquals(1, new JSONArray(Backend.form(second).get("photos")).length());
    }

    /**
     * The form's location row, tapped right after two photos are picked, opens the map picker,
     * which shows the point under its flag; a place found through the picker's search bar comes
     * back into the form, also when the photos' uploads end while the picker is open.
     */
    @Test
    public void theLocationRowPicksAPlaceOnTheMap() throws Exception {
        list.findViewById(R.id.layout_release).performClick();
        ActivityController<PublishHotelSharingActivity> controller = Robolectric.buildActivity(PublishHotelSharingActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        PublishHotelSharingActivity form = controller.get();
        S3Server.pickPhoto(app);
        S3Server.pickPhoto(app);
        controller.pause().resume();
        form.findViewById(R.id.tv_loation_value).performClick();
        Intent started = shadowOf(form).getNextStartedActivity();
        assertEquals(SelectFromMapActivity.class.getName(), started.getComponent().getClassName());
        SelectFromMapActivity picker = Robolectric.buildActivity(SelectFromMapActivity.class, started).setup().get();
        StartApp.idleAll();
        assertEquals("the point under the flag", 1, ((ViewPager) picker.findViewById(R.id.detail_viewpager)).getAdapter().getCount());

        picker.findViewById(com.login.R.id.search_view).performClick();
        List<?> uploaded = ReflectionHelpers.getField(form, "photoReturnBeanList");
        assertTrue("the uploads did not end", Backend.idleUntil(() -> uploaded.size() == 2, 20000));
        SearchJobTest.pickFound(backend, shadowOf(picker).getNextStartedActivity(), "lakeside", "{\"objType\":\"poi\",\"id\":41,"
                + "\"adminId\":75,\"x\":261300,\"y\":6250300,\"type\":300,\"name\":\"Lakeside\",\"nameEN\":\"Lakeside Hotel\"}");
        assertEquals("Lakeside Hotel", ((TextView) form.findViewById(R.id.tv_loation_value)).getText().toString());
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    @Test
    public void anOfferWithoutAPhotoIsNotSent() throws Exception {
        // "publish" on the first youth tab opens the hotel sharing form
        list.findViewById(R.id.layout_release).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(PublishHotelSharingActivity.class.getName(), started.getComponent().getClassName());
        PublishHotelSharingActivity form = Robolectric.buildActivity(PublishHotelSharingActivity.class, started).setup().get();
        fillHotelForm(form); // all else is filled in: only the photo is missing
        form.findViewById(R.id.btn_publish).performClick();
        StartApp.idleAll();

        assertEquals("Please set the photo", ShadowToast.getTextOfLatestToast());
        assertNull(backend.request("/tripsharing/addTripSharing.do"));
        assertFalse(form.isFinishing());
    }

    /** The user's own sharing, listed in "my sharings", long-pressed and modified: the form the app opens for it. */
    private <T extends Activity> ActivityController<T> modifyMySharing(Class<T> form, String sharing) throws Exception {
        backend.answer(MY_SHARINGS, "{\"code\":\"1\",\"sharingObjs\":[" + sharing + "]}");
        PublishMysharingsActivity mine = openMySharings();
        firstRow(mine).findViewById(R.id.lin_item).performLongClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_modify_publish).performClick();
        Intent started = shadowOf(mine).getNextStartedActivity();
        assertEquals(form.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(form, started).setup();
    }

    /** A stored camping offer with a place count and no bed type opens for editing. */
    @Test
    public void aCampingOfferWithoutABedTypeOpensForEditing() throws Exception {
        PublishCampingSharingActivity form = modifyMySharing(PublishCampingSharingActivity.class, "{\"oid\":\"902\",\"userId\":\"4711\","
                + "\"sharingType\":\"6\",\"sharingName\":\"Pine camp\",\"sharingPrice\":\"20\",\"currency\":\"EUR\","
                + "\"checkInDate\":\"2025-07-01\",\"checkOutDate\":\"2025-07-03\",\"status\":\"1\",\"x\":\"261300\",\"y\":\"6250300\","
                + "\"additionInfo\":\"{\\\"offerPlace\\\":\\\"2\\\",\\\"totalPrice\\\":\\\"60\\\"}\",\"photos\":\"[]\",\"updateTime\":1500000000000}").get();
        assertEquals("Pine camp", ((EditText) form.findViewById(R.id.edit_name)).getText().toString());
    }

    /** A new apartment offer without a name is not sent, also once its photo is up. */
    @Test
    public void anApartmentOfferWithoutANameIsNotSent() throws Exception {
        ViewGroup tabs = list.findViewById(R.id.tab_layout);
        MapJobTest.settle(list);
        tabs.getChildAt(1).performClick(); // the youth list's second tab publishes apartments
        MapJobTest.settle(list);
        list.findViewById(R.id.layout_release).performClick();
        ActivityController<PublishApartmentSharingActivity> controller = Robolectric.buildActivity(PublishApartmentSharingActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        PublishApartmentSharingActivity form = controller.get();
        S3Server.pickPhoto(app);
        controller.pause().resume();
        ((EditText) form.findViewById(R.id.edit_total_price)).setText("90");
        ((EditText) form.findViewById(R.id.edit_sharing_price)).setText("40");
        SelectPosBean place = new SelectPosBean();
        place.setName("Old Town");
        EventBus.getDefault().post(place);
        pickDates(form);
        List<?> uploaded = ReflectionHelpers.getField(form, "photoReturnBeanList");
        assertTrue("the upload did not end", Backend.idleUntil(() -> uploaded.size() == 1, 20000));

        form.findViewById(R.id.btn_publish).performClick();
        assertEquals(form.getString(com.login.R.string.sPleaseInput) + " " + form.getString(com.login.R.string.sApartmentName),
                ShadowToast.getTextOfLatestToast());
        assertFalse(Backend.idleUntil(() -> backend.request("/tripsharing/addTripSharing.do") != null, 2000));
    }

    /** A car rental whose stored item is a video, modified and sent again, keeps its video. */
    @Test
    public void aModifiedCarRentalKeepsItsVideo() throws Exception {
        backend.answer("/tripsharing/updateTripSharing.do", "{\"code\":\"1\",\"webPageURL\":\"" + backend.url("/sharing/903") + "\"}");
        String video = backend.url("/video/1.mp4");
        PublishCarRentalSharingActivity form = modifyMySharing(PublishCarRentalSharingActivity.class, "{\"oid\":\"903\",\"userId\":\"4711\","
                + "\"sharingType\":\"7\",\"sharingName\":\"City car\",\"sharingPrice\":\"40\",\"currency\":\"EUR\","
                + "\"checkInDate\":\"2025-07-01\",\"checkOutDate\":\"2025-07-03\",\"status\":\"1\",\"x\":\"261300\",\"y\":\"6250300\","
                + "\"additionInfo\":\"{\\\"totalPrice\\\":\\\"100\\\"}\","
                + "\"photos\":\"[{\\\"url\\\":\\\"" + backend.url("/video/1.jpg") + "\\\",\\\"videoUrl\\\":\\\"" + video + "\\\"}]\",\"updateTime\":1500000000000}").get();
        StartApp.idleAll();
        form.findViewById(R.id.btn_publish).performClick();
        assertTrue("not sent", Backend.idleUntil(() -> backend.request("/tripsharing/updateTripSharing.do") != null, 5000));
        Map<String, String> sent = Backend.form(backend.request("/tripsharing/updateTripSharing.do"));
        assertEquals("903", sent.get("sharingId"));
        assertEquals(video, new JSONArray(sent.get("photos")).getJSONObject(0).getString("videoUrl"));
    }

    /** Sharing an own offer that has no details (no additionInfo) reaches the share step instead of crashing. */
    @Test
    public void anOfferWithoutDetailsIsShared() throws Exception {
        backend.answer(MY_SHARINGS, "{\"code\":\"1\",\"sharingObjs\":[{\"oid\":\"902\",\"userId\":\"4711\","
                + "\"sharingType\":\"1\",\"sharingName\":\"Lakeside room\",\"sharingPrice\":\"45.5\",\"currency\":\"EUR\","
                + "\"checkInDate\":\"2025-07-01\",\"status\":\"1\",\"readNum\":\"3\",\"likeNum\":\"1\","
                + "\"photos\":\"[]\",\"updateTime\":1500000000000}]}");
        PublishMysharingsActivity mine = openMySharings();
        firstRow(mine).findViewById(R.id.lin_item).performLongClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_share_publish).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.share_wx_friend).performClick();
        // no WeChat on this device: the app says so and closes the share dialog
        assertTrue(Backend.idleUntil(() -> !share.isShowing(), 5000));
        assertEquals(mine.getString(R.string.sNoWechat), ShadowToast.getTextOfLatestToast());
    }

    /** A taxi offer opened from "my sharings" for editing is saved as it was loaded. */
    @Test
    public void aTaxiOfferIsSavedAsLoaded() throws Exception {
        String photo = backend.url("/photo/903.jpg");
        backend.answer("/tripsharing/updateTripSharing.do", "{\"code\":\"1\",\"webPageURL\":\"" + backend.url("/sharing/903") + "\"}");
        // the "modify" entry opens the taxi form for sharing type 9
        PublishTaxiCarDriverSharingActivity form = modifyMySharing(PublishTaxiCarDriverSharingActivity.class, "{\"oid\":\"903\",\"userId\":\"4711\","
                + "\"sharingType\":\"9\",\"sharingName\":\"Airport ride\",\"sharingPrice\":\"20\",\"currency\":\"EUR\","
                + "\"checkInDate\":\"2025-07-01\",\"status\":\"1\",\"readNum\":\"0\",\"likeNum\":\"0\",\"x\":\"261300\",\"y\":\"6250300\","
                + "\"additionInfo\":\"{\\\"checkInTime\\\":\\\"10:30\\\",\\\"totalPrice\\\":\\\"60\\\","
                + "\\\"depLocationX\\\":\\\"261000\\\",\\\"depLocationY\\\":\\\"6250000\\\"}\","
                + "\"photos\":\"[{\\\"url\\\":\\\"" + photo + "\\\",\\\"thumUrl\\\":\\\"" + photo + "\\\",\\\"videoUrl\\\":\\\"\\\"}]\","
                + "\"updateTime\":1500000000000}").get();
        StartApp.idleAll();

        form.findViewById(R.id.btn_publish).performClick();
        assertTrue("not sent: " + ShadowToast.getTextOfLatestToast(),
                Backend.idleUntil(() -> backend.request("/tripsharing/updateTripSharing.do") != null, 5000));
        java.util.Map<String, String> sent = Backend.form(backend.request("/tripsharing/updateTripSharing.do"));
        assertEquals("903", sent.get("sharingId"));
        assertEquals("Airport ride", sent.get("sharingName"));
        assertEquals("2025-07-01", sent.get("checkInDate"));
        assertEquals("10:30", sent.get("checkInTime"));
        assertTrue(Backend.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null, 5000));
        assertEquals(PublishShareSuccessActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /** An order awaiting payment is paid from the long-press menu of "my orders": the buy request names that order. */
    @Test
    public void aWaitingOrderIsPaid() throws Exception {
        backend.answer(MY_ORDERS, "{\"code\":\"00\",\"orderInfor\":[{\"id\":\"5501\",\"payStatus\":\"2\",\"createTime\":1500000000000,"
                + "\"TRIPSHARING\":{\"userId\":\"77\",\"sharingName\":\"Lakeside room\",\"sharingPrice\":\"45.5\",\"currency\":\"EUR\","
                + "\"checkInDate\":\"2025-07-01\",\"photos\":[],\"additionInfo\":{\"yourOffer\":\"Breakfast included\"}}}]}");
        backend.answer(BUY, "{\"code\":\"1\"}");
        Intent started = openFromMenu(R.id.ll_my_order);
        assertEquals(PublishMyOdersActivity.class.getName(), started.getComponent().getClassName());
        PublishMyOdersActivity orders = Robolectric.buildActivity(PublishMyOdersActivity.class, started).setup().get();
        firstRow(orders).findViewById(R.id.lin_item).performLongClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_pay).performClick();
        assertTrue(Backend.idleUntil(() -> backend.request(BUY) != null, 5000));
        assertEquals("5501", Backend.form(backend.request(BUY)).get("sharingId"));
        assertTrue(Backend.idleUntil(() -> shadowOf(orders).peekNextStartedActivity() != null, 5000));
        assertEquals(PayActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
    }

    /** A sharing's detail page (type 904) whose sharing is not among the cached ones still builds. */
    @Test
    public void aSharingPageNotInTheCacheStillBuilds() {
        InfoBarItem item = new InfoBarItem();
        item.m_OrigPoitype = 904;
        item.experienceId = 999;
        SynoriaApplication.tripSharBeanList = null;
        assertNotNull(new TripSharingItemView(list, item, false, false, 0, false, 0, null, null));
    }

    /** The sharings a list shows stay when the next page the server sends is empty. */
    @Test
    public void anEmptyNextPageKeepsTheSharingsShown() throws Exception {
        backend.answer("tripsharing/queryTripSharingByRect.do", "{\"sharingObjs\":[{\"sharingId\":901,\"userId\":2002}]}");
        backend.answer("tripsharing/queryTripSharingByIds.do", "{\"sharingObjs\":[{\"sharingId\":901,\"userId\":2002,"
                + "\"sharingName\":\"Lakeside room\",\"currency\":\"EUR\",\"checkInDate\":\"2025-07-01\"}]}");
        backend.answer("search/getBoobuzInforList.do", "{\"code\":\"00\",\"boobuzInfo\":[{\"id\":2002,\"nickname\":\"Bob\",\"image\":\"\"}]}");
        TripSharFragment page = (TripSharFragment) ReflectionHelpers.<List<?>>getField(list, "mFragmentList").get(0);
        // the first load (before these answers) failed: the user taps the retry view
        View retry = page.getView().findViewById(R.id.layout_fail);
        assertTrue(Backend.idleUntil(() -> retry.getVisibility() == View.VISIBLE, 5000));
        retry.performClick();
        ListView listView = ((PullToRefreshListView) page.getView().findViewById(R.id.refresh_list_view)).getRefreshableView();
        assertTrue("no sharing shown", Backend.idleUntil(() -> listView.getAdapter() != null
                && listView.getAdapter().getCount() > listView.getHeaderViewsCount() + listView.getFooterViewsCount(), 5000));

        page.requestResult("{\"sharingObjs\":[]}", 4, 1); // the next page's answer (4: a page more)
        StartApp.idleAll();
        assertEquals(1, ((android.widget.BaseAdapter) ReflectionHelpers.getField(page, "mAdapter")).getCount());
    }
}
