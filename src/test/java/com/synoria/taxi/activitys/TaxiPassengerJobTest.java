package com.synoria.taxi.activitys;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.synoria.Backend;
import com.synoria.ShadowMapEngine;
import com.synoria.StartApp;
import com.synoria.buz.login.activitys.UserAccountActivity;
import com.synoria.db.TaxiOperDb;
import com.synoria.map.MapJobTest;
import com.synoria.map.SearchActivity;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.logics.RouteLogic;
import com.synoria.services.DealPushMsgService;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.taxi.logic.PaymentLogic;
import com.synoria.taxi.logic.PushLogic;
import com.synoria.utils.MathLib;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.SubmitTaxiOrderView;
import com.synoria.worldlist.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static com.synoria.StartApp.nextScreen;
import static com.synoria.StartApp.onTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The passenger's taxi job: the order goes out, the driver's moves arrive as pushes that the app's
 * push handling (PushLogic -> DealPushMsgService) turns into the order screen's state, and paying
 * never reports paid (the payment stand-ins answer unpaid).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TaxiPassengerJobTest {

    static final long PASSENGER = 77;
    static final long DRIVER = 88;
    static final long ORDER = 501;

    private Backend backend;

    @After
    public void tearDown() throws Exception {
        ShadowMapEngine.reset();
        SynoriaApplication.currState = 0;
        if (backend != null) {
            backend.close();
        }
    }

    /**
     * In a city with taxis the main map's route panel offers the taxi; its route gets the order
     * form, which shows the prices for the route, takes a message for the driver and submits the
     * ride with the kind of taxi chosen; the pay screen follows.
     */
    @Test
    public void passengerOrdersATaxiFromTheRoutePanel() throws Exception {
        Activity map = StartApp.followStart(System.out);
        startBackend();
        logIn(PASSENGER);
        ShadowMapEngine.taxiCity = true;
        // the account page the login opens (taxi UserLogic): in a taxi city its Taxi driver row leads to the driver's sign-up
        Activity account = Robolectric.buildActivity(UserAccountActivity.class, new Intent(map, UserAccountActivity.class).putExtra("isLogin", true)).setup().get();
        assertTrue("no Taxi driver row", Backend.idleUntil(() -> StartApp.whole(account.findViewById(R.id.rl_taxi_driver)), 5000));
        StartApp.tap(account.findViewById(R.id.rl_taxi_driver));
        assertEquals(CarDriverSignActivity.class.getName(), nextScreen().getComponent().getClassName());
        backend.answer("order/estimateECabRide.do", "{\"code\":\"00\",\"infor\":{\"costMax\":23.5,\"currency\":\"CNY\"}}");
        backend.answer("order/submitECabRide.do", "{\"code\":\"00\",\"orderId\":" + ORDER + ",\"rate\":\"23.5\"}");

        map.findViewById(com.login.R.id.itinerary).performClick();
        MapJobTest.settle(map);
        RecyclerView kinds = (RecyclerView) map.findViewById(R.id.traffic_type_recycleview_list);
        assertEquals("taxi, car, public transport, subway, walking, cycling", 6, kinds.getAdapter().getItemCount());
        kinds.getChildAt(0).performClick();
        MapJobTest.settle(map);
        SubmitTaxiOrderView form = (SubmitTaxiOrderView) map.findViewById(R.id.submit_taxi_order_view);
        assertEquals(View.VISIBLE, form.getVisibility());

        pickRoutePoint(map, R.id.ll_start_position, "Gare du Nord", 261900f, 6250900f);
        pickRoutePoint(map, R.id.ll_destination, "Orly", 264900f, 6229300f);
        assertTrue("no prices", Backend.idleUntil(() -> backend.requests.stream()
                .filter(r -> r.getPath().contains("estimateECabRide.do")).count() >= 2, 5000));
        View submit = form.findViewById(R.id.taxi_submit_btn);
        assertTrue("no taxi price shown", Backend.idleUntil(() -> ((TextView) form.findViewById(R.id.ordinary_taxi_price_tv)).getText().toString().matches(".*\\d.*"), 5000));
        assertFalse("submit waits for a kind of taxi", submit.isClickable());
        View kind = form.findViewById(R.id.ll_ordinary_taxi_view);
        assertTrue("the kinds of taxi can't be reached", StartApp.scrolledWhole(kind));
        StartApp.tap(kind);
        assertTrue(submit.isClickable());

        View message = form.findViewById(R.id.rl_leave_msg);
        assertTrue("the message row can't be reached", StartApp.scrolledWhole(message));
        StartApp.tap(message);
        Intent leave = nextScreen();
        assertEquals(LeaveMsgActivity.class.getName(), leave.getComponent().getClassName());
        shadowOf(map).receiveResult(leave, Activity.RESULT_OK, new Intent().putExtra("leaveMsg", "two bags"));
        assertEquals("two bags", ((TextView) form.findViewById(R.id.leave_msg_tv)).getText().toString());

        assertTrue("submit can't be reached", StartApp.scrolledWhole(submit));
        StartApp.tap(submit);
        Intent pay = nextScreen();
        assertEquals(ECabPayActivity.class.getName(), pay.getComponent().getClassName());
        RecordedRequest ride = backend.request("order/submitECabRide.do");
        assertEquals(String.valueOf(PASSENGER), ride.getRequestUrl().queryParameter("userId"));
        assertEquals("11", ride.getRequestUrl().queryParameter("orderedCarTypeID"));
        TextView price = (TextView) form.findViewById(R.id.ordinary_taxi_price_tv);
        assertEquals("the price shown for that taxi", "\u00A5" + price.getText(), ride.getRequestUrl().queryParameter("rate"));
        assertEquals(ORDER, ((ECabOrderBean) pay.getSerializableExtra("eCabOrderBean")).getOid());
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * A failed estimate turns the price into a retry; once a later estimate (a new destination)
     * brings the price, a tap on it picks that taxi like the rest of its row.
     */
    @Test
    public void aPriceThatFollowsAFailedEstimatePicksTheTaxi() throws Exception {
        Activity map = StartApp.followStart(System.out);
        startBackend();
        logIn(PASSENGER);
        ShadowMapEngine.taxiCity = true;
        backend.answer("order/estimateECabRide.do", "{\"code\":\"01\"}");
        map.findViewById(com.login.R.id.itinerary).performClick();
        MapJobTest.settle(map);
        ((RecyclerView) map.findViewById(R.id.traffic_type_recycleview_list)).getChildAt(0).performClick();
        MapJobTest.settle(map);
        SubmitTaxiOrderView form = (SubmitTaxiOrderView) map.findViewById(R.id.submit_taxi_order_view);
        TextView price = (TextView) form.findViewById(R.id.ordinary_taxi_price_tv);
        pickRoutePoint(map, R.id.ll_start_position, "Gare du Nord", 261900f, 6250900f);
        pickRoutePoint(map, R.id.ll_destination, "Orly", 264900f, 6229300f);
        assertTrue("no retry shown", Backend.idleUntil(() -> price.getText().toString().equals(map.getString(com.login.R.string.sClickToTryAgain)), 5000));
        backend.answer("order/estimateECabRide.do", "{\"code\":\"00\",\"infor\":{\"costMax\":23.5,\"currency\":\"CNY\"}}");
        pickRoutePoint(map, R.id.ll_destination, "Roissy", 276900f, 6271300f);
        assertTrue("no taxi price shown", Backend.idleUntil(() -> price.getText().toString().matches(".*\\d.*"), 5000));
        assertTrue("the price can't be reached", StartApp.scrolledWhole(price));
        StartApp.tap(price);
        StartApp.idleAll();
        assertTrue("the tap on the price did not pick the taxi", form.findViewById(R.id.taxi_submit_btn).isClickable());
    }

    /** The message for the driver goes with the order as typed when it can't be translated (no translation service here). */
    @Test
    public void theOrderCarriesTheMessageAsTyped() throws Exception {
        Activity map = StartApp.followStart(System.out);
        SubmitTaxiOrderView form = (SubmitTaxiOrderView) map.findViewById(R.id.submit_taxi_order_view);
        form.findViewById(R.id.rl_leave_msg).performClick();
        shadowOf(map).receiveResult(nextScreen(), Activity.RESULT_OK, new Intent().putExtra("leaveMsg", "two bags"));
        assertTrue("the order lost the message", Backend.idleUntil(() -> "two bags".equals(
                form.getOrderBean(java.util.Arrays.asList("Gare du Nord", "Orly")).getMessage()), 5000));
    }

    /** A row of the route panel opens the search screen, which hands the place picked to the route. */
    private static void pickRoutePoint(Activity map, int row, String name, float x, float y) throws Exception {
        map.findViewById(row).performClick();
        assertEquals(SearchActivity.class.getName(), nextScreen().getComponent().getClassName());
        RouteBean place = new RouteBean();
        place.setName(name);
        place.setX(x);
        place.setY(y);
        RouteLogic.getInstance().add(place);
        StartApp.idleAll();
    }

    @Test
    public void passengerOrdersARideAndTheDriverTakesIt() throws Exception {
        Activity map = StartApp.followStart(System.out);
        assertNotNull(map);
        while (shadowOf(map.getApplication()).getNextStartedActivity() != null) {
            // screens the start opened are behind us
        }
        startBackend();
        logIn(PASSENGER);
        backend.answer("order/submitOrderNew.do", "{\"code\":\"00\",\"id\":" + ORDER + "}");
        backend.answer("order/getOrderInforPassenger.do", "{\"code\":\"00\",\"userOrder\":" + orderJson(12) + "}");
        backend.answer("user/getDriverInfor.do", "{\"code\":\"00\",\"nickName\":\"Marc\",\"rank\":4.46,\"trades\":12,\"plateNum\":\"AB-123-CD\",\"countryCode\":\"33\",\"mobile\":\"612345678\"}");

        // what OrderLogic.submitOrderOld hands on once the map has given the two points
        OrderBean order = new OrderBean();
        order.setFromUserId(PASSENGER);
        order.setState(2);
        order.setPassengerNum(2);
        order.setDepAdd("Gare du Nord");
        order.setDesAdd("Orly");
        order.setDepX(2.355);
        order.setDepY(48.880);
        order.setDesX(2.379);
        order.setDesY(48.728);
        order.setMessage("Car driver order two bags");
        PaymentLogic.passengerPayForCreateOrder(map, order, null);

        Intent opened = nextScreen();
        assertEquals(ReceiveOrderInfoActivity.class.getName(), opened.getComponent().getClassName());
        RecordedRequest submit = backend.request("order/submitOrderNew.do");
        assertEquals(String.valueOf(PASSENGER), submit.getRequestUrl().queryParameter("userId"));
        assertEquals("2", submit.getRequestUrl().queryParameter("passengerNum"));
        assertEquals("Orly", submit.getRequestUrl().queryParameter("desAdd"));
        assertEquals("48.728", submit.getRequestUrl().queryParameter("desY"));
        assertEquals(2, TaxiOperDb.getInstance().getOrderById(ORDER, PASSENGER).getState());

        ReceiveOrderInfoActivity screen = Robolectric.buildActivity(ReceiveOrderInfoActivity.class, opened).setup().get();
        StartApp.idleAll();
        assertTrue("no route to the destination", asked(MathLib.LatLon2Mercat(48.728, 2.379)));
        onTop(screen);
        push("{\"msgType\":\"0012\",\"from\":" + DRIVER + ",\"to\":" + PASSENGER + ",\"orderId\":" + ORDER + "}");

        String waiting = screen.getString(com.login.R.string.sWaitingForPickup);
        assertTrue("the screen did not change to the pick-up", Backend.idleUntil(() -> waiting.equals(title(screen)), 5000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.driver_info_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.navi_img).getVisibility());
        assertEquals(String.valueOf(ORDER), backend.request("order/getOrderInforPassenger.do").getRequestUrl().queryParameter("orderId"));
        assertEquals(12, TaxiOperDb.getInstance().getOrderById(ORDER, PASSENGER).getState());
        TextView plate = screen.findViewById(R.id.license_plate_tv);
        assertTrue("the driver's row stayed blank", Backend.idleUntil(() -> "AB-123-CD".equals(plate.getText().toString()), 5000));
        assertEquals("Marc 4.5 12 trades", ((TextView) screen.findViewById(R.id.name_tv)).getText() + " "
                + ((TextView) screen.findViewById(R.id.score_tv)).getText() + " " + ((TextView) screen.findViewById(R.id.carry_passenger_count_tv)).getText());

        // the driver picked the passenger up: the ride's route shows, with no remaining distance (no route here)
        backend.answer("order/getOrderInforPassenger.do", "{\"code\":\"00\",\"userOrder\":" + orderJson(20) + "}");
        push("{\"msgType\":\"0013\",\"from\":" + DRIVER + ",\"to\":" + PASSENGER + ",\"orderId\":" + ORDER + "}");
        String onGoing = screen.getString(com.login.R.string.sOnGoing);
        assertTrue("the screen did not change to the ride", Backend.idleUntil(() -> onGoing.equals(title(screen)), 5000));
        assertEquals("Gare du Nord", ((TextView) screen.findViewById(R.id.route_dep_tv)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.navi_img).getVisibility());
        Backend.idleUntil(() -> false, 300);
        assertEquals("", ((TextView) screen.findViewById(R.id.taxi_speed_tv)).getText().toString());
        for (int id : new int[]{R.id.btnBack, R.id.navi_img, R.id.cancel_order_btn}) {
            assertTrue(screen.getResources().getResourceEntryName(id) + " is cut off", StartApp.whole(screen.findViewById(id)));
        }
        assertTrue("the map has no room", screen.findViewById(R.id.map_container).getHeight() > 0);
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** DealPushMsgService routes an order push by the order's new state and where the user is. */
    @Test
    public void orderPushesFollowTheStateAndTheScreenOnTop() throws Exception {
        Application app = StartApp.prepare(System.out);
        startBackend();
        logIn(PASSENGER);
        TaxiOperDb.getInstance().saveOrder(order(12));

        // the driver entered the fare while the passenger watches the ride: the pay screen opens
        backend.answer("order/getOrderInforPassenger.do", "{\"code\":\"00\",\"userOrder\":" + orderJson(60) + "}");
        ReceiveOrderInfoActivity screen = Robolectric.buildActivity(ReceiveOrderInfoActivity.class,
                new Intent(app, ReceiveOrderInfoActivity.class).putExtra("orderBean", order(12))).setup().get();
        assertEquals("the 0012 screen opens in its state", screen.getString(com.login.R.string.sWaitingForPickup), title(screen));
        assertTrue("the driver row is cut off", StartApp.whole(screen.findViewById(R.id.driver_info_view)));
        onTop(screen);
        push("{\"msgType\":\"0014\",\"to\":" + PASSENGER + ",\"orderId\":" + ORDER + "}");
        assertTrue(Backend.idleUntil(screen::isFinishing, 5000));
        Intent pay = nextScreen();
        assertEquals(ReadyPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(60, ((OrderBean) pay.getSerializableExtra("orderBean")).getState());

        // the same push with the app in the background becomes a notification
        SynoriaApplication.isBackgroud = true;
        push("{\"msgType\":\"0014\",\"to\":" + PASSENGER + ",\"orderId\":" + ORDER + "}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Backend.idleUntil(() -> shadowOf(nm).getNotification((int) ORDER) != null, 5000));
        assertNull(shadowOf(app).getNextStartedActivity());

        // a push for another user is dropped before the order's lookup (counted once the last push's are done;
        // the screen's poll of the taxi's position goes on meanwhile)
        Backend.idleUntil(() -> false, 300);
        long requests = orderRequests();
        push("{\"msgType\":\"0014\",\"to\":" + DRIVER + ",\"orderId\":" + ORDER + "}");
        Backend.idleUntil(() -> false, 300);
        assertEquals(requests, orderRequests());
    }

    /**
     * The eCab ride's navigation polls the ride and hands over to the pay screen when it is
     * finished; neither that screen nor the fare screen ever reports paid (their payment stand-ins
     * answer unpaid).
     */
    @Test
    public void finishedRideGoesToPayingWhichNeverReportsPaid() throws Exception {
        Application app = StartApp.prepare(System.out);
        startBackend();
        logIn(PASSENGER);
        backend.answer("order/queryECabRide.do", "{\"code\":\"00\",\"ride\":{\"state\":\"FINISHED\",\"fareAmount\":\"18.5\",\"currency\":\"CNY\",\"oid\":" + ORDER + ",\"driverId\":\"" + DRIVER + "\"}}");
        backend.answer("order/prePayECabRideSucceed.do", "{\"code\":\"00\",\"orderID\":\"X1\"}");

        // as ECabReceiveOrderInfoActivity's navigation button opens it
        ECabOrderBean ride = new ECabOrderBean();
        ride.setUserId(PASSENGER);
        ride.setOid(ORDER);
        ride.setRideReference("R" + ORDER);
        ride.setFareAmount("12");
        ECabTaxiNavigationActivity navigation = Robolectric.buildActivity(ECabTaxiNavigationActivity.class,
                new Intent(app, ECabTaxiNavigationActivity.class).putExtra("key", false).putExtra("transport", 9)
                        .putExtra("isTaxi", true).putExtra("eCabOrderBean", ride)).setup().get();
        assertTrue(Backend.idleUntil(navigation::isFinishing, 5000));
        Intent payIntent = nextScreen();
        assertEquals(ECabPayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertTrue(backend.sent("order/queryECabRide.do", "rideReference=R" + ORDER)); // not the ride screen's query by oid

        ECabPayActivity pay = Robolectric.buildActivity(ECabPayActivity.class, payIntent).setup().get();
        TextView amount = pay.findViewById(R.id.enter_pay);
        assertTrue(Backend.idleUntil(() -> amount.getText().toString().startsWith("18.5"), 5000));
        pay.findViewById(R.id.alipay).performClick();
        Backend.idleUntil(() -> false, 500);
        assertEquals(app.getString(com.login.R.string.sPaymentFail), ShadowToast.getTextOfLatestToast());
        assertNull(backend.request("prePayECabRideSucceed.do"));
        assertFalse(pay.isFinishing());

        ReadyPayActivity fare = Robolectric.buildActivity(ReadyPayActivity.class,
                new Intent(app, ReadyPayActivity.class).putExtra("orderBean", order(60)).putExtra("isPassengerPay", true)).setup().get();
        assertTrue("the confirm button is cut off", StartApp.scrolledWhole(fare.findViewById(R.id.comfirm_buttton)));
        fare.findViewById(R.id.comfirm_buttton).performClick();
        Backend.idleUntil(() -> false, 300);
        assertEquals(app.getString(com.login.R.string.sBuyNotSupport), ShadowToast.getTextOfLatestToast());
        assertFalse(fare.isFinishing());
    }

    /** The eCab ride screen, as the order list opens it for a ride on board, plans the route to the ride's destination. */
    @Test
    public void eCabRideOnBoardPlansTheRouteToItsDestination() throws Exception {
        Application app = StartApp.prepare(System.out);
        startBackend();
        logIn(PASSENGER);
        ECabOrderBean ride = new ECabOrderBean();
        ride.setUserId(PASSENGER);
        ride.setOid(ORDER);
        ride.seteCabOrderState("ONBOARD");
        ride.setDepStreetNum("12");
        ride.setDepStreetName("Rue de Dunkerque");
        ride.setDesStreetNum("0");
        ride.setDesStreetName("Orly");
        ride.setDesLat(48.728);
        ride.setDesLng(2.379);
        ActivityController<ECabReceiveOrderInfoActivity> controller = Robolectric.buildActivity(ECabReceiveOrderInfoActivity.class,
                new Intent(app, ECabReceiveOrderInfoActivity.class).putExtra("eCabOrderBean", ride)).setup();
        StartApp.idleAll();
        assertEquals(app.getString(com.login.R.string.sOnGoing), title(controller.get()));
        assertTrue("no route to the destination", asked(MathLib.LatLon2Mercat(48.728, 2.379)));
        controller.pause(); // its poll of the ride stops
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** A paid ride not sent yet goes out from its details, and the ride screen then waits for a driver's answer. */
    @Test
    public void aRideSentFromItsDetailsWaitsForADriver() throws Exception {
        Application app = StartApp.prepare(System.out);
        startBackend();
        logIn(PASSENGER);
        backend.answer("order/prePayECabRideSucceed.do", "{\"code\":\"00\",\"orderID\":\"X1\",\"rideReference\":\"R1\",\"rideReferencePartner\":\"P1\"}");
        // as the order list opens a paid ride that was not sent
        ECabOrderBean ride = new ECabOrderBean();
        ride.setUserId(PASSENGER);
        ride.setOid(ORDER);
        ride.seteCabOrderState("NOT_CREATE");
        ECabOrderDetailActivity detail = Robolectric.buildActivity(ECabOrderDetailActivity.class,
                new Intent(app, ECabOrderDetailActivity.class).putExtra("eCabOrderBean", ride)).setup().get();
        detail.findViewById(R.id.search_btn).performClick();
        assertTrue(Backend.idleUntil(detail::isFinishing, 5000));
        Intent sent = nextScreen();
        assertEquals(ECabReceiveOrderInfoActivity.class.getName(), sent.getComponent().getClassName());
        ECabReceiveOrderInfoActivity screen = Robolectric.buildActivity(ECabReceiveOrderInfoActivity.class, sent).setup().get();
        assertEquals(app.getString(com.login.R.string.sWaitingForResponse), title(screen));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** A cancel that doesn't reach the server is reported as failed, and the screen stays for another try. */
    @Test
    public void aFailedCancelIsNotReportedAsDone() throws Exception {
        Application app = StartApp.prepare(System.out);
        startBackend();
        logIn(PASSENGER);
        backend.answer("order/passengerCancleOrderNew.do", new MockResponse().setResponseCode(500));
        // as the ride screen's cancel button opens it
        CancelOrderActivity cancel = Robolectric.buildActivity(CancelOrderActivity.class,
                new Intent(app, CancelOrderActivity.class).putExtra("orderBean", order(12))).setup().get();
        cancel.findViewById(R.id.submit).performClick();
        String failed = app.getString(com.login.R.string.sAlertCancelFail);
        assertTrue(Backend.idleUntil(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        assertNotNull(backend.request("order/passengerCancleOrderNew.do"));
        assertFalse("the cancel was reported as done", ShadowToast.showedToast("取消成功"));
        assertFalse(cancel.isFinishing());
    }

    private static boolean asked(MPoint destination) {
        MPoint routeTo = ShadowMapEngine.routeTo;
        return routeTo != null && routeTo.x == destination.x && routeTo.y == destination.y;
    }

    private long orderRequests() {
        return backend.count("/order/getOrderInforPassenger.do");
    }

    private void startBackend() throws Exception {
        backend = new Backend();
        backend.pointAppAt();
    }

    /** The user as the login stores it, with no orders of an earlier test. */
    static void logIn(long userId) {
        StartApp.logIn(userId);
        TaxiOperDb.getInstance().deleteOrderById(userId);
    }

    static OrderBean order(int state) {
        OrderBean order = new OrderBean();
        order.setOrderId(ORDER);
        order.setFromUserId(PASSENGER);
        order.setToUserId(DRIVER);
        order.setState(state);
        order.setPrice(25.5f);
        order.setDepAdd("Gare du Nord");
        order.setDesAdd("Orly");
        order.setDepX(2.355);
        order.setDepY(48.880);
        return order;
    }

    static String orderJson(int state) {
        return "{\"orderId\":" + ORDER + ",\"fromUserId\":" + PASSENGER + ",\"toUserId\":" + DRIVER
                + ",\"state\":" + state + ",\"price\":25.5,\"depAdd\":\"Gare du Nord\",\"desAdd\":\"Orly\",\"depX\":2.355,\"depY\":48.88}";
    }

    /** A push message as the push connection hands it on: PushLogic starts DealPushMsgService with it. */
    static void push(String json) {
        PushLogic.startPushMsgServiec(json);
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("DealPushMsgService was not started", start);
        } while (!DealPushMsgService.class.getName().equals(start.getComponent().getClassName()));
        Robolectric.buildService(DealPushMsgService.class, start).create().startCommand(0, 1);
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(com.login.R.id.top_bar_title)).getText().toString();
    }
}
