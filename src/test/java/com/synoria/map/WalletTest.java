package com.synoria.map;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.db.PaymentOperDb;
import com.synoria.db.UserInfoOperDb;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.taxi.activitys.BalanceActivity;
import com.synoria.taxi.activitys.ChargeActivity;
import com.synoria.taxi.activitys.CreditCardBindActivity;
import com.synoria.taxi.activitys.CreditCardInfoActivity;
import com.synoria.taxi.activitys.MyPaymentActivity;
import com.synoria.taxi.activitys.OrangePayBindActivity;
import com.synoria.taxi.activitys.PaymentModeSettingActivity;
import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.utils.VersionDef;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet job: an order is paid through the payment screen; the payment channels here (the
 * Alipay and WeChat stand-ins) never pay, so the order stays unpaid and the paid path (the trade
 * check with the server, the paid order's screen) never runs. The wallet page shows the balance.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WalletTest {

    private Backend backend;
    private Application app;

    /** The app has started, a user is logged in. */
    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        app = StartApp.prepare(System.out);
        backend.pointAppAt();
        UserInfoOperDb.getInstance().deleteUserInfo();
        assertNotNull(StartApp.followStart(app, System.out));
        UserInfo user = new UserInfo();
        user.setUserId(4711);
        user.setLoginId("L-4711");
        UserLogic.loginSuccess(user);
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void anOrderPaidWithAlipayStaysUnpaid() throws Exception {
        backend.answer("/pay/addAlipayTrade.do", "{\"code\":\"00\",\"sign\":\"signed-order\",\"tradeId\":77}");
        // the payment screen as the trip-sharing order screen opens it
        NewOrderBean order = new NewOrderBean();
        order.setId(31);
        order.setOrderType("TRIPSHARING");
        order.setCurrency("CNY");
        order.setTotalAmount("128.0");
        order.setReceiptAmount("128.0");
        ArrayList<NewOrderBean> list = new ArrayList<NewOrderBean>();
        list.add(order);
        Intent intent = new Intent(app, PayActivity.class);
        intent.putExtra("list", list);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        assertEquals("128.0", ((TextView) pay.findViewById(R.id.textview_price_des)).getText().toString());

        pay.findViewById(R.id.textview_ali).performClick();
        assertTrue("the trade was not registered", Backend.idleUntil(() -> backend.request("/pay/addAlipayTrade.do") != null, 5000));
        String query = backend.request("/pay/addAlipayTrade.do").getPath();
        assertTrue(query, query.contains("userId=4711"));
        // the Alipay stand-in answers unpaid: the paid trade is never checked with the server and
        // the paid order's screen never opens
        assertFalse("the paid trade was checked",
                Backend.idleUntil(() -> backend.request("/pay/queryTradeStatus.do") != null, 2000));
        assertNull("the paid order's screen opened", shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());

        // WeChat is not installed here: no payment starts
        pay.findViewById(R.id.textview_wechat).performClick();
        StartApp.idleAll();
        assertNull(backend.request("/pay/preWechatPay.do"));
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    /** Two orders paid together: the screen shows and the trade asks for the sum of both. */
    @Test
    public void twoOrdersArePaidForTogether() throws Exception {
        ArrayList<NewOrderBean> list = new ArrayList<NewOrderBean>();
        for (String amount : new String[] {"128.0", "72.5"}) {
            NewOrderBean order = new NewOrderBean();
            order.setId(31 + list.size());
            order.setOrderType("TRIPSHARING");
            order.setCurrency("CNY");
            order.setTotalAmount(amount);
            order.setReceiptAmount(amount);
            list.add(order);
        }
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent(app, PayActivity.class).putExtra("list", list)).setup().get();
        assertEquals("200.5", ((TextView) pay.findViewById(R.id.textview_price_des)).getText().toString());

        pay.findViewById(R.id.textview_ali).performClick();
        assertTrue("the trade was not registered", Backend.idleUntil(() -> backend.request("/pay/addAlipayTrade.do") != null, 5000));
        String query = backend.request("/pay/addAlipayTrade.do").getPath();
        assertTrue(query, query.contains("totalAmount=200.5"));
    }

    @Test
    public void walletPageShowsTheBalanceAndAReleaseBuildSellsNothing() throws Exception {
        PaymentOperDb.getInstance().getBalance(4711);
        PaymentOperDb.getInstance().upDateBalance(4711, 25.5f, 1);
        MyPaymentActivity wallet = Robolectric.buildActivity(MyPaymentActivity.class,
                new Intent(app, MyPaymentActivity.class)).setup().get();
        String balance = ((TextView) wallet.findViewById(R.id.txt_balance)).getText().toString();
        assertTrue(balance, balance.startsWith("25.5 "));

        // the Application makes a release build: its wallet pages are closed
        assertTrue(VersionDef.RELEASE_VERSION);
        assertTrue("the balance row is not on the screen", StartApp.scrolledWhole(wallet.findViewById(R.id.rl_balance)));
        wallet.findViewById(R.id.rl_balance).performClick();
        assertEquals(wallet.getString(com.login.R.string.sBuyNotSupport), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wallet).getNextStartedActivity());
    }

    /** A user without a card tops up with the Alipay the top-up offers: the balance grows by the amount. */
    @Test
    public void topUpWithTheOfferedAlipayChargesTheBalance() throws Exception {
        float before = PaymentOperDb.getInstance().getBalance(4711);
        // the balance page, as the wallet's balance entry opens it in a build that sells
        BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class,
                new Intent(app, BalanceActivity.class)).setup().get();
        balance.findViewById(R.id.charge_layout).performClick();
        Intent intent = shadowOf(balance).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), intent.getComponent().getClassName());
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        assertEquals(app.getString(com.login.R.string.sAliPay),
                ((TextView) charge.findViewById(R.id.payment_name)).getText().toString());

        ((EditText) charge.findViewById(R.id.enter_pay)).setText("20");
        charge.findViewById(R.id.charge_btn).performClick();
        assertTrue("the top-up asked for a card: " + ShadowToast.getTextOfLatestToast(), charge.isFinishing());
        assertEquals(before + 20f, PaymentOperDb.getInstance().getBalance(4711), 0.001f);
        PaymentOperDb.getInstance().upDateBalance(4711, 20f, 0); // the database outlives the test
    }

    /** An Orange Cash account bound on the payment modes page is gone once its own page unbinds it. */
    @Test
    public void anOrangeCashAccountIsUnboundFromItsPage() throws Exception {
        ActivityController<PaymentModeSettingActivity> controller = Robolectric.buildActivity(PaymentModeSettingActivity.class,
                new Intent(app, PaymentModeSettingActivity.class)).setup();
        PaymentModeSettingActivity modes = controller.get();
        modes.findViewById(R.id.layout_orange_pay).performClick();
        OrangePayBindActivity bind = Robolectric.buildActivity(OrangePayBindActivity.class,
                shadowOf(modes).getNextStartedActivity()).setup().get();
        ((EditText) bind.findViewById(R.id.accountNumberEt)).setText("70123456");
        bind.findViewById(R.id.btnAddWallet).performClick();
        assertEquals(1, PaymentOperDb.getInstance().getAllPayment(4711).size());

        controller.pause().resume(); // back on the list, which shows the account first
        ListView list = modes.findViewById(R.id.mListView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent page = shadowOf(modes).getNextStartedActivity();
        assertEquals(CreditCardInfoActivity.class.getName(), page.getComponent().getClassName());
        CreditCardInfoActivity info = Robolectric.buildActivity(CreditCardInfoActivity.class, page).setup().get();
        info.findViewById(R.id.unBind).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.login.R.id.unbind).performClick();
        assertTrue(info.isFinishing());
        assertNull("the account is still bound", PaymentOperDb.getInstance().getAllPayment(4711));
    }

    /** A Visa card entered on the payment modes page is stored for the user. */
    @Test
    public void aNewCardIsStored() throws Exception {
        PaymentModeSettingActivity modes = Robolectric.buildActivity(PaymentModeSettingActivity.class,
                new Intent(app, PaymentModeSettingActivity.class)).setup().get();
        modes.findViewById(R.id.layout_visacard).performClick();
        CreditCardBindActivity bind = Robolectric.buildActivity(CreditCardBindActivity.class,
                shadowOf(modes).getNextStartedActivity()).setup().get();
        ((EditText) bind.findViewById(R.id.firstNameEt)).setText("Lea");
        ((EditText) bind.findViewById(R.id.LastNameEt)).setText("Martin");
        ((EditText) bind.findViewById(R.id.monthEt)).setText("3");
        ((EditText) bind.findViewById(R.id.yearEt)).setText("27");
        ((EditText) bind.findViewById(R.id.codeEt)).setText("123");
        ((EditText) bind.findViewById(R.id.cardEt)).setText("4111111111111111");
        bind.findViewById(R.id.add).performClick();
        assertTrue(bind.isFinishing());
        java.util.List<CreditCardBean> cards = PaymentOperDb.getInstance().getAllPayment2(4711);
        if (cards != null) {
            PaymentOperDb.getInstance().delPayment2FormLocalDB(cards.get(0)); // the database outlives the test
        }
        assertNotNull("the card was not stored", cards);
        assertEquals("4111111111111111", cards.get(0).getCardNum());
    }

    /** Two users on one phone each choose a payment mode: the first user's choice stays theirs. */
    @Test
    public void eachUserKeepsTheDefaultPaymentModeTheyChose() throws Exception {
        PaymentOperDb.getInstance().updateDefualtPayment(defaultMode(4711, 3));
        PaymentOperDb.getInstance().updateDefualtPayment(defaultMode(4712, 1));
        DefaultPaymentModeBean kept = PaymentOperDb.getInstance().getDefaultPayment(4711, true);
        PaymentOperDb.getInstance().deleteDefaultPayment(4711, 3, ""); // the database outlives the test
        PaymentOperDb.getInstance().deleteDefaultPayment(4712, 1, "");
        assertNotNull("the first user's default payment mode is gone", kept);
        assertEquals(3, kept.getStyle());
    }

    private static DefaultPaymentModeBean defaultMode(long userId, int style) {
        DefaultPaymentModeBean mode = new DefaultPaymentModeBean();
        mode.setUserId(userId);
        mode.setStyle(style);
        mode.setAccountNumber("");
        return mode;
    }
}
