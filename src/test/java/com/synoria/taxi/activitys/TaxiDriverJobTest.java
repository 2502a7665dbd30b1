package com.synoria.taxi.activitys;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.db.BillOperDb;
import com.synoria.db.TaxiOperDb;
import com.synoria.taxi.bean.DriverIncomeBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.logic.UserLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import static com.synoria.taxi.activitys.TaxiPassengerJobTest.DRIVER;
import static com.synoria.taxi.activitys.TaxiPassengerJobTest.ORDER;
import static com.synoria.taxi.activitys.TaxiPassengerJobTest.PASSENGER;
import static com.synoria.taxi.activitys.TaxiPassengerJobTest.logIn;
import static com.synoria.StartApp.nextScreen;
import static com.synoria.taxi.activitys.TaxiPassengerJobTest.order;
import static com.synoria.taxi.activitys.TaxiPassengerJobTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The driver's taxi job: from the driver's map to the orders around the car, taking one (the
 * take and the pay-for-take requests), picking the passenger up and reaching the destination;
 * the bills of the income screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TaxiDriverJobTest {

    private Application app;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        app = StartApp.prepare(System.out);
        backend = new Backend();
        backend.pointAppAt();
        // a certified driver, as the login stores the server's userType and certify
        logIn(DRIVER);
        SettingUtil.getInstance().saveBitUserType(2);
        SettingUtil.getInstance().saveUserCertify(1);
        TaxiOperDb.getInstance().delOrder(ORDER);
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void driverTakesAnOrderAroundAndDrivesIt() throws Exception {
        backend.answer("order/getOrderAroundNew.do", "{\"code\":\"00\",\"orders\":[{\"orderId\":" + ORDER + ",\"userId\":" + PASSENGER
                + ",\"orderType\":0,\"passengeNum\":2,\"depAdd\":\"Gare du Nord\",\"desAdd\":\"Orly\",\"depX\":2.355,\"depY\":48.88,\"desX\":2.379,\"desY\":48.728}]}");
        backend.answer("order/getTakenOrderlist.do", "{\"code\":\"00\",\"orders\":[]}");
        backend.answer("order/driverTakeOrderNew.do", "{\"code\":\"00\"}");
        backend.answer("order/payForTakeOrder.do", "{\"code\":\"00\"}");
        backend.answer("user/getPassengerInfor.do", "{\"code\":\"00\",\"nickName\":\"Julie\",\"gender\":2,\"countryCode\":\"33\",\"mobile\":\"698765432\"}");
        backend.answer("order/pickUpPassenger.do", "{\"code\":\"00\"}");
        backend.answer("order/arriveAtDestination.do", "{\"code\":\"00\"}");

        // after the login, UserLogic opens the driver's map
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        UserLogic.startActivity(login, false, false);
        nextScreen(); // the personal info page it opens over the map (the last opened comes first)
        Intent mapIntent = nextScreen();
        assertEquals(DriverMapMainActivity.class.getName(), mapIntent.getComponent().getClassName());
        DriverMapMainActivity map = Robolectric.buildActivity(DriverMapMainActivity.class, mapIntent).setup().get();
        assertTrue("the orders button is not on the map", StartApp.whole(map.findViewById(R.id.order_menu_btn)));
        // the driver holds a finger on the map: the panel of the place there opens
        View mapView = map.findViewById(R.id.map_container);
        long down = SystemClock.uptimeMillis();
        mapView.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, mapView.getWidth() / 2, mapView.getHeight() / 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue("no panel for the place held", Backend.idleUntil(() -> StartApp.whole(map.findViewById(R.id.info_detail_view)), 5000));
        map.findViewById(R.id.order_menu_btn).performClick();
        Intent listIntent = nextScreen();
        DriverMainListActivity list = Robolectric.buildActivity(DriverMainListActivity.class, listIntent).setup().get();

        ListView orders = list.findViewById(R.id.driver_order_list) == null ? null
                : ((com.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.driver_order_list)).getRefreshableView();
        assertNotNull(orders);
        assertTrue("the orders around did not show", Backend.idleUntil(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > orders.getHeaderViewsCount(), 5000));
        // the title names the place searched around, unnamed here (no map data), never "null"
        TextView aroundTitle = list.findViewById(com.login.R.id.nearby_title);
        assertTrue("no search-around title", Backend.idleUntil(() -> aroundTitle.getText().length() > 0, 5000));
        assertFalse(aroundTitle.getText().toString(), aroundTitle.getText().toString().contains("null"));
        RecordedRequest around = backend.request("order/getOrderAroundNew.do");
        assertEquals(String.valueOf(DRIVER), around.getRequestUrl().queryParameter("driverId"));
        assertEquals("10000", around.getRequestUrl().queryParameter("radius"));

        View row = orders.getAdapter().getView(orders.getHeaderViewsCount(), null, orders);
        row.findViewById(R.id.wantBtn).performClick();
        Intent operIntent = nextScreen();
        assertEquals(DriverOperMapActivity.class.getName(), operIntent.getComponent().getClassName());
        DriverOperMapActivity oper = Robolectric.buildActivity(DriverOperMapActivity.class, operIntent).setup().get();
        for (String shown : new String[]{"Gare du Nord", "Orly", "2 " + oper.getString(com.login.R.string.sPassengers)}) {
            assertTrue(shown, StartApp.whole(StartApp.shownWithText(oper.getWindow().getDecorView(), shown).get(0)));
        }

        // take the order: the take request, then the pay-for-take request; the order is kept as taken (12)
        oper.findViewById(R.id.picked_up_passenger_btn).performClick();
        String pickUp = oper.getString(com.login.R.string.sPickUP);
        assertTrue(Backend.idleUntil(() -> pickUp.equals(title(oper)), 5000));
        assertEquals(String.valueOf(ORDER), backend.request("order/driverTakeOrderNew.do").getRequestUrl().queryParameter("orderId"));
        assertNotNull(backend.request("order/payForTakeOrder.do"));
        OrderBean taken = TaxiOperDb.getInstance().getOrderById(ORDER, DRIVER);
        assertEquals(12, taken.getState());
        assertEquals(PASSENGER, taken.getFromUserId());
        // the pick-up panel shows the passenger, and Call and SMS hand on the passenger's number
        TextView passengerName = oper.findViewById(R.id.passenger_name);
        assertTrue("the passenger's name stayed blank", Backend.idleUntil(() -> "Julie".equals(passengerName.getText().toString()), 5000));
        StartApp.tap(oper.findViewById(R.id.call_img));
        assertEquals("tel:33698765432", nextScreen().getDataString());
        StartApp.tap(oper.findViewById(R.id.send_msg_img));
        assertEquals("smsto:33698765432", nextScreen().getDataString());

        // the passenger is on board (20); the driver navigates and reports the arrival: the fare screen opens
        oper.findViewById(R.id.picked_up_passenger_btn).performClick();
        assertTrue(Backend.idleUntil(() -> TaxiOperDb.getInstance().getOrderById(ORDER, DRIVER).getState() == 20, 5000));
        assertEquals(oper.getString(com.login.R.string.sOnGoing), title(oper));
        assertEquals(oper.getString(com.login.R.string.sNaviTaxiArrived), ((TextView) oper.findViewById(R.id.taxi_pay_btn)).getText().toString());
        oper.findViewById(R.id.navi_img).performClick();
        Intent naviIntent = nextScreen();
        assertEquals(TaxiNavigationActivity.class.getName(), naviIntent.getComponent().getClassName());
        TaxiNavigationActivity navi = Robolectric.buildActivity(TaxiNavigationActivity.class, naviIntent).setup().get();
        View arrived = navi.findViewById(R.id.taxi_pay_btn);
        assertEquals(View.VISIBLE, arrived.getVisibility());
        arrived.performClick();
        Intent fare = nextScreen();
        assertEquals(ReadyPayActivity.class.getName(), fare.getComponent().getClassName());
        assertNotNull(backend.request("order/arriveAtDestination.do"));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** The Orders tab of the driver's lists shows the orders the driver has taken. */
    @Test
    public void ordersTabListsTheTakenOrders() throws Exception {
        backend.answer("order/getTakenOrderlist.do", "{\"code\":\"00\",\"orders\":[{\"orderId\":" + ORDER + ",\"state\":12,\"depAdd\":\"Gare du Nord\",\"desAdd\":\"Orly\"},"
                + "{\"orderId\":" + (ORDER + 1) + ",\"state\":100,\"depAdd\":\"Bastille\",\"desAdd\":\"Roissy\"}]}");
        DriverMainListActivity list = Robolectric.buildActivity(DriverMainListActivity.class,
                new Intent(app, DriverMainListActivity.class)).setup().get();
        StartApp.tap(list.getTabLayout().getChildAt(1).findViewById(com.login.R.id.tab_name)); // the Orders tab
        ListView orders = ((com.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.my_order_flush_list)).getRefreshableView();
        assertTrue("the taken orders did not show", Backend.idleUntil(() ->
                orders.getAdapter().getCount() - orders.getHeaderViewsCount() - orders.getFooterViewsCount() == 2, 5000));
    }

    /** The take request's refusals: each code has its message and the order stays untaken. */
    @Test
    public void aRefusedTakeLeavesTheOrderUntaken() throws Exception {
        DriverOperMapActivity oper = Robolectric.buildActivity(DriverOperMapActivity.class,
                new Intent(app, DriverOperMapActivity.class).putExtra("orderBean", order(2))).setup().get();
        String[][] refusals = {{"05", app.getString(com.login.R.string.sAlertOrderCanceled)},
                {"96", app.getString(com.login.R.string.sAlertMissOrder)},
                {"03", app.getString(com.login.R.string.sAlertNoRight)}};
        for (String[] refusal : refusals) {
            backend.answer("order/driverTakeOrderNew.do", "{\"code\":\"" + refusal[0] + "\"}");
            oper.findViewById(R.id.picked_up_passenger_btn).performClick();
            assertTrue(refusal[0], Backend.idleUntil(() -> refusal[1].equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        }
        assertNull(backend.request("order/payForTakeOrder.do"));
        assertNull(TaxiOperDb.getInstance().getOrderById(ORDER, DRIVER));
        assertEquals(oper.getString(com.login.R.string.sOrderInfor), title(oper));
    }

    /** The sign-up takes the seat count as text: one given in words is refused with its message. */
    @Test
    public void aSeatCountInWordsIsRefused() throws Exception {
        // as the account page's Taxi driver row opens it
        CarDriverSignActivity sign = Robolectric.buildActivity(CarDriverSignActivity.class,
                new Intent(app, CarDriverSignActivity.class)).setup().get();
        for (int id : new int[]{R.id.last, R.id.first, R.id.dri_lis, R.id.dri_post, R.id.taxi_lis, R.id.taxi_post,
                R.id.plate, R.id.constructor, R.id.model, R.id.color}) {
            ((TextView) sign.findViewById(id)).setText("AB 12");
        }
        sign.findViewById(R.id.birth).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ((TextView) sign.findViewById(R.id.passenger_num)).setText("four");
        ((CheckBox) sign.findViewById(R.id.check)).setChecked(true);
        sign.findViewById(R.id.register_submit).performClick();
        assertEquals(sign.getString(com.login.R.string.sAlertInputPassengerNum), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertNull(backend.request("user/editDriverInfor.do"));
    }

    /** The fare screen after the arrival: the driver takes the fare in cash and the server refuses it. */
    @Test
    public void aRefusedCashPaymentIsReported() throws Exception {
        backend.answer("order/payTripByCash.do", "{\"code\":\"01\"}");
        ReadyPayActivity fare = Robolectric.buildActivity(ReadyPayActivity.class,
                new Intent(app, ReadyPayActivity.class).putExtra("orderBean", order(30))).setup().get();
        StartApp.tap(fare.findViewById(R.id.in_cash_btn));
        Dialog processing = ShadowDialog.getLatestDialog();
        String failed = app.getString(com.login.R.string.sAlertOperateFail);
        assertTrue("the refusal was not reported", Backend.idleUntil(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        assertFalse("the processing dialog stayed open", processing.isShowing());
        assertFalse(fare.isFinishing());
    }

    /** Taking an order costs the driver a bill, which the income screen lists. */
    @Test
    public void incomeScreenListsTheBills() throws Exception {
        backend.answer("order/driverTakeOrderNew.do", "{\"code\":\"00\"}");
        backend.answer("order/payForTakeOrder.do", "{\"code\":\"00\"}");
        DriverOperMapActivity oper = Robolectric.buildActivity(DriverOperMapActivity.class,
                new Intent(app, DriverOperMapActivity.class).putExtra("orderBean", order(2))).setup().get();
        int before = BillOperDb.getInstance().getBillInfoByUserId(DRIVER).size();
        oper.findViewById(R.id.picked_up_passenger_btn).performClick();
        assertTrue(Backend.idleUntil(() -> BillOperDb.getInstance().getBillInfoByUserId(DRIVER).size() == before + 1, 5000));

        DriverIncomeInfoActivity income = Robolectric.buildActivity(DriverIncomeInfoActivity.class,
                new Intent(app, DriverIncomeInfoActivity.class)).setup().get();
        ListView bills = income.findViewById(R.id.show_taxi_count_listview);
        assertEquals(before + 1, bills.getAdapter().getCount());
        List<DriverIncomeBean> stored = BillOperDb.getInstance().getBillInfoByUserId(DRIVER);
        assertEquals(DriverIncomeBean.STYLE_EXPENDITURE, stored.get(stored.size() - 1).getType());
    }
}
