package com.synoria.map;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.db.UserInfoOperDb;
import com.synoria.map.adapters.CalendarAdapter;
import com.synoria.map.bean.ExpediaOrderBean;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.map.fragments.HotelOrderFragment;
import com.synoria.map.tablebean.UserInfo;
import com.google.gson.Gson;
import com.pulltorefresh.library.PullToRefreshListView;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import org.json.JSONObject;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The booking job: the side menu's orders screen lists the signed-in user's hotel bookings from
 * the order server; a booked room opens its details, one not paid yet opens the card payment.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BookingJobTest {

    private static final long USER = 77;
    static final String BOOKED = "{\"id\":9001,\"type\":\"Expedia\",\"createTime\":1760000000000,\"Expedia\":{\"hotelName\":\"Hotel Lutetia\","
            + "\"hotelAddress\":\"45 Boulevard Raspail\",\"reservationStatusCode\":\"CF\",\"itineraryId\":5550001,\"chargeableRate\":320.5,"
            + "\"chargeableCurrency\":\"EUR\",\"arrivalDate\":\"05/20/2026\",\"departureDate\":\"05/22/2026\",\"numberOfRoomsBooked\":1}}";
    static final String UNPAID = "{\"id\":9002,\"type\":\"Expedia\",\"createTime\":1760000000000,\"Expedia\":{\"hotelName\":\"Hotel Regina\","
            + "\"hotelAddress\":\"2 Place des Pyramides\",\"itineraryId\":0,\"chargeableRate\":210.0,"
            + "\"chargeableCurrency\":\"EUR\",\"arrivalDate\":\"06/01/2026\",\"departureDate\":\"06/02/2026\",\"numberOfRoomsBooked\":1}}";

    private Backend backend;
    /** The first page of hotel orders the order server answers (later pages are empty). */
    private volatile MockResponse firstPage;
    /** The order server's answers to the second page, in turn (then empty pages). */
    private final Queue<MockResponse> secondPages = new ConcurrentLinkedQueue<>();

    @Before
    public void startBackend() throws Exception {
        backend = new Backend() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("order/getOrderByTypeByPage.do") && "Expedia".equals(field(request, "type"))) {
                    requests.add(request);
                    MockResponse second = "1".equals(field(request, "pageNum")) ? secondPages.poll() : null;
                    return "0".equals(field(request, "pageNum")) ? firstPage
                            : second != null ? second : new MockResponse().setBody("{\"orderInfor\":[]}");
                }
                return super.dispatch(request);
            }
        };
    }

    @After
    public void stopBackend() throws Exception {
        backend.close();
    }

    /** The menu's orders, tab "my bookings": the user's hotel booking with its state and price. */
    @Test
    public void menuOrdersListTheHotelBookings() throws Exception {
        firstPage = orders(BOOKED);
        View bookings = openBookings();

        assertTrue("the booking is not listed", Backend.idleUntil(() -> shows(bookings, "Hotel Lutetia"), 5000));
        assertTrue(shows(bookings, "45 Boulevard Raspail"));
        StartApp.assertNoIdLabels(bookings.getRootView());
        assertTrue(shows(bookings, bookings.getContext().getString(com.login.R.string.sBookingSuccess)));
        ListView list = list(bookings);
        TextView price = (TextView) list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.textview_price);
        assertEquals(UnitConvert.getShowPriceWithUnit(320.5f, UnitConvert.getCurrencyByStr("EUR"), true, true), price.getText().toString());
        RecordedRequest request = firstPages().get(0);
        assertEquals(String.valueOf(USER), field(request, "userId"));
        assertEquals("login" + USER, field(request, "loginId"));
        assertTrue(StartApp.crashes.isEmpty());
    }

    /** A booked room opens its booking details; a room not paid yet opens the card payment for its price. */
    @Test
    public void orderRowsOpenDetailsOrPayment() throws Exception {
        firstPage = orders(BOOKED, UNPAID);
        View bookings = openBookings();
        ListView list = list(bookings);
        assertTrue(Backend.idleUntil(() -> list.getCount() >= list.getHeaderViewsCount() + 2, 5000));

        pick(list, 0);
        Intent detail = MapJobTest.nextStarted(HotelOrderDetailActivity.class);
        assertEquals("Hotel Lutetia", ((ExpediaOrderBean) detail.getSerializableExtra("expediaOrderBean")).getHotelName());
        StartApp.assertNoIdLabels(Robolectric.buildActivity(HotelOrderDetailActivity.class, detail).setup().get().getWindow().getDecorView());

        pick(list, 1);
        Intent pay = MapJobTest.nextStarted(CreditCardPayActivity.class);
        assertEquals(9002, ((MyOrderBean) pay.getSerializableExtra("orderInfor")).getId());
        assertEquals(210.0f, pay.getFloatExtra("price", 0), 0.001);
        assertEquals(UnitConvert.getCurrencyByStr("EUR"), pay.getIntExtra("unit", -1));
        assertTrue(pay.getBooleanExtra("FromOrderList", false));
    }

    /** A room not paid yet: its card form lists the card types, takes the one tapped and, filled in, stays unpaid. */
    @Test
    public void unpaidBookingsCardFormTakesACardTypeAndStaysUnpaid() throws Exception {
        firstPage = orders(UNPAID);
        ListView list = list(openBookings());
        assertTrue(Backend.idleUntil(() -> list.getCount() >= list.getHeaderViewsCount() + 1, 5000));
        pick(list, 0);
        CreditCardPayActivity pay = Robolectric.buildActivity(CreditCardPayActivity.class,
                MapJobTest.nextStarted(CreditCardPayActivity.class)).setup().get();

        pay.findViewById(R.id.card_type_layout).performClick();
        Intent typesIntent = MapJobTest.nextStarted(CreditCardListActivity.class);
        CreditCardListActivity types = Robolectric.buildActivity(CreditCardListActivity.class, typesIntent).setup().get();
        MapJobTest.settle(types);
        RecyclerView rows = (RecyclerView) types.findViewById(R.id.creditcard_recycler);
        assertEquals("the 11 card codes the app knows", 11, rows.getAdapter().getItemCount());
        assertTrue(shows(rows, "American Express"));
        assertEquals(View.GONE, types.findViewById(R.id.failed_layout).getVisibility());
        rows.getChildAt(2).performClick();
        assertTrue(types.isFinishing());
        shadowOf(pay).receiveResult(typesIntent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("American Express", ((TextView) pay.findViewById(R.id.card_type_tv)).getText().toString());

        ((TextView) pay.findViewById(R.id.first_name_et)).setText("Ana");
        ((TextView) pay.findViewById(R.id.last_name_et)).setText("Lima");
        ((TextView) pay.findViewById(R.id.card_number_et)).setText("378282246310005");
        ((TextView) pay.findViewById(R.id.card_expiry_et)).setText("09/29");
        ((TextView) pay.findViewById(R.id.card_security_et)).setText("1234");
        pay.findViewById(R.id.btn_pay).performClick();
        StartApp.idleAll();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), pay.getString(com.login.R.string.sPaymentFail)));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertFalse(pay.isFinishing());
    }

    /** A failed load shows the failure, which reloads when tapped; no bookings shows "no orders". */
    @Test
    public void failedLoadIsRetriedAndNoBookingsSaySo() throws Exception {
        firstPage = new MockResponse().setResponseCode(500);
        View bookings = openBookings();
        View fail = bookings.findViewById(R.id.layout_fail);
        assertTrue("no failure shown", Backend.idleUntil(() -> fail.isShown(), 5000));

        firstPage = orders();
        int sent = firstPages().size();
        fail.performClick();
        assertTrue(Backend.idleUntil(() -> firstPages().size() > sent, 5000));
        assertTrue("no \"no orders\"", Backend.idleUntil(() -> shows(bookings, bookings.getContext().getString(com.login.R.string.sNoOrder)), 5000));
        assertFalse(fail.isShown());
    }

    /** A next page that failed is asked for again when the list is scrolled to its end again; its booking is listed. */
    @Test
    public void aFailedNextPageIsAskedForAgain() throws Exception {
        String[] full = new String[10];
        for (int i = 0; i < full.length; i++) {
            full[i] = BOOKED.replace("9001", String.valueOf(8000 + i));
        }
        firstPage = orders(full);
        secondPages.add(new MockResponse().setResponseCode(500));
        secondPages.add(orders(UNPAID));
        ListView list = list(openBookings());
        assertTrue("the first page is not listed", Backend.idleUntil(() -> list.getCount() >= list.getHeaderViewsCount() + 10, 5000));

        // the user scrolls to the end again (a row is shown) until the page after the first one is listed
        assertTrue("the failed page's booking is not listed", Backend.idleUntil(() -> {
            list.getAdapter().getView(list.getHeaderViewsCount() + 9, null, list);
            for (int p = 0; p < list.getCount(); p++) {
                if (list.getItemAtPosition(p) instanceof MyOrderBean && ((MyOrderBean) list.getItemAtPosition(p)).getId() == 9002) {
                    return true;
                }
            }
            return false;
        }, 5000));
        assertTrue(StartApp.crashes.isEmpty());
    }

    /**
     * A tour's checkout asks for the hotel to be picked up at: the hotel screen offers its own
     * rows also when the server's data is one object rather than a list, and the row tapped goes
     * back to the checkout at once.
     */
    @Test
    public void aPickedPickupHotelGoesBackToTheCheckout() throws Exception {
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        backend.answer("viator/pickupHotels.do", "{\"response\":\"ok\",\"data\":{\"id\":\"h1\",\"name\":\"Hotel Lutetia\"}}");
        // as the checkout's hotel pick-up row opens it (ViatorCheckoutActivity)
        PickupHotelListActivity hotels = Robolectric.buildActivity(PickupHotelListActivity.class,
                new Intent(app, PickupHotelListActivity.class).putExtra("productCode", "5010P1")).setup().get();
        ListView list = ((PullToRefreshListView) hotels.findViewById(R.id.listview)).getRefreshableView();
        assertTrue("the hotels were not listed", Backend.idleUntil(() -> list.getCount() >= list.getHeaderViewsCount() + 3, 5000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());

        pick(list, 0);
        assertTrue("the hotel screen stayed open", hotels.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(hotels).getResultCode());
        assertEquals("I live locally / I'm staying with friends, relatives", shadowOf(hotels).getResultIntent().getStringExtra("hotel"));
    }

    /** A tour whose only age band is not flagged adult: a day picked on its calendar shows the day's price, the screen stays. */
    @Test
    public void tourDayPickedWithoutAnAdultBandShowsItsPrice() throws Exception {
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime());
        String month = "{\"data\":{\"dates\":[{\"tourGrades\":[{\"gradeCode\":\"DEFAULT\",\"pricingMatrix\":[{\"bookingDate\":\"" + day
                + "\",\"ageBandPrices\":[{\"bandId\":4,\"minimumCountRequired\":1,\"prices\":[{\"price\":45.0,\"currencyCode\":\"EUR\"}]}]}]}]}]}}";
        backend.answer("viator/tourgradesPricingmatrix.do", new JSONObject().put("response", month).toString());
        String product = "{\"data\":{\"ageBands\":[{\"bandId\":4,\"description\":\"Senior\",\"ageFrom\":65,\"ageTo\":99,\"adult\":false}]}}";
        backend.answer("viator/product.do", new JSONObject().put("code", "200").put("response", product).toString());

        ViatorPriceDisplayActivity tour = Robolectric.buildActivity(ViatorPriceDisplayActivity.class, new Intent(app, ViatorPriceDisplayActivity.class)
                .putExtra("productCode", "2280SEINE").putExtra("tripName", "Seine cruise")).setup().get();
        GridView days = (GridView) tour.findViewById(R.id.gridview);
        assertTrue("the tour did not load", Backend.idleUntil(() -> ((LinearLayout) tour.findViewById(R.id.layout_age_band)).getChildCount() == 1
                && dayOnCalendar(days, tomorrow).isClickable(), 5000));
        dayOnCalendar(days, tomorrow).performClick();
        StartApp.idleAll();

        assertFalse(tour.isFinishing());
        assertFalse(((TextView) tour.findViewById(R.id.textview_price_des)).getText().toString().isEmpty());
        assertTrue(StartApp.crashes.isEmpty());
    }

    /** A tour booking's details: its amendment row asks for an amendment, its cancellation row for a cancellation. */
    @Test
    public void tourBookingRowsAskForAnAmendmentOrACancellation() throws Exception {
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        String booking = "{\"voucherKey\":\"VK-61\",\"itineraryId\":5550002,\"itemSummaries\":[{\"itemId\":61,\"productTitle\":\"Seine cruise\","
                + "\"travellerAgeBands\":[],\"bookingStatus\":{\"text\":\"Confirmed\"}}]}";
        backend.answer("viator/bookPast.do", new JSONObject().put("code", "200").put("response", "{\"data\":" + booking + "}").toString());
        // as the orders' "all" tab opens a tour booking (AllOrderFragment)
        MyOrderBean order = new Gson().fromJson("{\"id\":9003,\"type\":\"Viator\",\"Viator\":" + booking + "}", MyOrderBean.class);
        AttractionOrderDetailActivity detail = Robolectric.buildActivity(AttractionOrderDetailActivity.class,
                new Intent(app, AttractionOrderDetailActivity.class).putExtra("MyOrderBean", order)).setup().get();
        TextView info = detail.findViewById(com.login.R.id.textview_content);
        assertTrue("the booking's details did not load", Backend.idleUntil(() -> info.getText().toString().contains("5550002"), 5000));

        detail.findViewById(R.id.layout_amendment).performClick();
        assertFalse(MapJobTest.nextStarted(AttractionCancellationActivity.class).getBooleanExtra("isCancel", false));
        detail.findViewById(R.id.layout_cancellation).performClick();
        assertTrue(MapJobTest.nextStarted(AttractionCancellationActivity.class).getBooleanExtra("isCancel", false));
    }

    /** The calendar's cell for this day, as the grid shows it. */
    private static View dayOnCalendar(GridView days, Calendar day) {
        CalendarAdapter calendar = (CalendarAdapter) days.getAdapter();
        return calendar.getView(calendar.getStartPositon() + day.get(Calendar.DAY_OF_MONTH) - 1, null, days);
    }

    /** The requests for the first page of the user's hotel bookings, in order (not the other tabs' nor a later page's). */
    private List<RecordedRequest> firstPages() {
        return backend.requests.stream().filter(r -> r.getPath().endsWith("order/getOrderByTypeByPage.do")
                && "Expedia".equals(field(r, "type")) && "0".equals(field(r, "pageNum"))).collect(Collectors.toList());
    }

    private static MockResponse orders(String... orders) {
        return new MockResponse().setBody("{\"orderInfor\":[" + String.join(",", orders) + "]}");
    }

    /**
     * Signed in, from the main map's side menu to the orders screen, on its "my bookings" tab;
     * returns that tab's page.
     */
    private View openBookings() throws Exception {
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        UserInfo user = new UserInfo();
        user.setUserId(USER);
        user.setLoginId("login" + USER);
        user.setNickName("Ana");
        UserInfoOperDb.getInstance().saveOrUpdateUser(user);
        Activity main = StartApp.followStart(app, System.out);
        MapJobTest.showMenuRow(main, R.id.buz_order_view).performClick();
        OrderFragmentActivity orders = Robolectric.buildActivity(OrderFragmentActivity.class,
                MapJobTest.nextStarted(OrderFragmentActivity.class)).setup().get();
        StartApp.idleAll();
        // the user swipes to the third tab, "my bookings"
        ((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(2);
        MapJobTest.settle(orders);
        for (Fragment page : orders.getSupportFragmentManager().getFragments()) {
            if (page instanceof HotelOrderFragment) {
                return page.getView();
            }
        }
        throw new AssertionError("no bookings page");
    }

    private static ListView list(View bookings) {
        return ((PullToRefreshListView) bookings.findViewById(R.id.refresh_list_view)).getRefreshableView();
    }

    /** Taps the booking at this position of the list (the list's first row is its pull header). */
    private static void pick(ListView list, int position) {
        int p = list.getHeaderViewsCount() + position;
        list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, list.getItemIdAtPosition(p));
        StartApp.idleAll();
    }

    private static boolean shows(View page, String text) {
        View view = withText(page, text);
        return view != null && view.isShown();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String field(RecordedRequest request, String name) {
        try {
            return Backend.form(request).get(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
