package com.synoria.shopping;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.PullToRefreshListView;
import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.db.CartOperDb;
import com.synoria.map.BoobuzProductListActivity;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.utils.CartUtils;
import com.synoria.worldlist.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;

import static com.synoria.Backend.form;
import static com.synoria.StartApp.logIn;
import static com.synoria.StartApp.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop module: my shop (asked of the server), its orders (the cart's items), an order's
 * detail, the seller's order buttons, and the screens a shop without a shop offers.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShopJobTest {

    private static final long SELLER = 55;

    private Application app;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        app = StartApp.prepare(System.out);
        backend = new Backend();
        backend.pointAppAt();
        logIn(SELLER);
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void myShopShowsTheShopAndItsOrders() throws Exception {
        // the cart as the booking screens save it and the start loads it (CTopWnd.initNavSystem)
        CartBean item = new CartBean();
        item.setProductId(8801);
        item.setName("Lavender soap");
        item.setPrice(6.5f);
        item.setCount(2);
        CartOperDb.getInstance().saveAll(Collections.singletonList(item));
        CartUtils.getCartList();
        assertTrue(Backend.idleUntil(() -> CartUtils.cartBeanList != null, 5000));

        String poiId = Base64.encodeToString("31;4885000;Savon de Lune".getBytes(), Base64.NO_WRAP);
        backend.answer("poiinfor/getPoiIdByUid.action", "{\"code\":\"1\",\"poiId\":\"" + poiId + "\"}");
        // as the "my shop" entry of the user's menu (MineFragment) opens it
        MyShopActivity shop = Robolectric.buildActivity(MyShopActivity.class, new Intent(app, MyShopActivity.class)).setup().get();
        TextView name = shop.findViewById(R.id.tvShop);
        assertTrue("the shop did not show", Backend.idleUntil(() -> "Savon de Lune".equals(name.getText().toString()), 5000));
        assertEquals(String.valueOf(SELLER), form(backend.request("getPoiIdByUid.action")).get("userId"));
        assertTrue("the title is not on top", StartApp.screenTop(shop.findViewById(com.login.R.id.top_bar_title)) < StartApp.screenTop(name));
        assertEquals(View.GONE, shop.findViewById(R.id.rl_add).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.rl_setting).getVisibility());

        assertTrue("the orders row is not on the screen", StartApp.whole(shop.findViewById(R.id.rl_order)));
        shop.findViewById(R.id.rl_order).performClick();
        Intent ordersIntent = nextScreen();
        assertEquals(MySellOrderActivity.class.getName(), ordersIntent.getComponent().getClassName());
        MySellOrderActivity orders = Robolectric.buildActivity(MySellOrderActivity.class, ordersIntent).setup().get();
        StartApp.idleAll();
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.refresh_list_view)).getRefreshableView();
        int first = list.getHeaderViewsCount();
        assertTrue(list.getAdapter().getCount() > first);
        View row = list.getAdapter().getView(first, null, list);
        assertEquals("Lavender soap", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("\u00A5 6.5", ((TextView) row.findViewById(R.id.tvPrice)).getText().toString());
        View page = (View) list.getParent().getParent();
        assertEquals(View.GONE, page.findViewById(R.id.layout_fail).getVisibility());
        assertEquals(View.GONE, page.findViewById(com.login.R.id.no_result_view).getVisibility());

        row.performClick();
        Intent detailIntent = nextScreen();
        assertEquals(OrderDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, detailIntent).setup().get();
        assertEquals("Lavender soap", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());
        assertEquals("x2", ((TextView) detail.findViewById(R.id.tvNum)).getText().toString());
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** Pulling the shop's orders down while the server has orders keeps the orders listed. */
    @Test
    public void pullingTheOrdersDownKeepsThemListed() throws Exception {
        CartBean item = new CartBean();
        item.setProductId(8805);
        item.setName("Honey jar");
        item.setPrice(4f);
        item.setCount(1);
        CartOperDb.getInstance().saveAll(Collections.singletonList(item));
        CartUtils.getCartList();
        assertTrue(Backend.idleUntil(() -> CartUtils.cartBeanList != null && CartUtils.cartBeanList.size() == 1, 5000));
        backend.answer("order/getOrderByTypeByPage.do", "{\"orderInfor\":[{\"id\":901,\"type\":\"Ecab\"}]}");

        // as my shop's orders row opens it
        MySellOrderActivity orders = Robolectric.buildActivity(MySellOrderActivity.class, new Intent(app, MySellOrderActivity.class)).setup().get();
        StartApp.idleAll();
        PullToRefreshListView refresh = orders.findViewById(R.id.refresh_list_view);
        refresh.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("the refresh did not end", Backend.idleUntil(() -> backend.request("getOrderByTypeByPage.do") != null && !refresh.isRefreshing(), 5000));
        ListView list = refresh.getRefreshableView();
        int first = list.getHeaderViewsCount();
        assertTrue(list.getAdapter().getCount() > first);
        assertEquals("Honey jar", ((TextView) list.getAdapter().getView(first, null, list).findViewById(R.id.tvName)).getText().toString());
    }

    /** An order's buttons move it on: shipped, then cancelled (which opens the cancel form). */
    @Test
    public void orderButtonsMoveTheOrderOn() throws Exception {
        CartBean item = new CartBean();
        item.setProductId(8802);
        item.setName("Olive oil");
        item.setPrice(12f);
        item.setCount(1);
        CartOperDb.getInstance().saveAll(Collections.singletonList(item));
        CartUtils.getCartList();
        assertTrue(Backend.idleUntil(() -> CartUtils.cartBeanList != null && !CartUtils.cartBeanList.isEmpty(), 5000));

        // as the pay-success page's "look" button opens the buyer's orders
        PaySuccessActivity paid = Robolectric.buildActivity(PaySuccessActivity.class, new Intent(app, PaySuccessActivity.class)).setup().get();
        assertEquals(paid.getString(R.string.lay_check_my_order), ((TextView) paid.findViewById(R.id.tvLook)).getText().toString());
        paid.findViewById(R.id.tvLook).performClick();
        MyBuyOrderActivity orders = Robolectric.buildActivity(MyBuyOrderActivity.class, nextScreen()).setup().get();
        StartApp.idleAll();
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.refresh_list_view)).getRefreshableView();
        int first = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(first, null, list);
        assertEquals("Olive oil", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvSend).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tvCancel).getVisibility());

        row.findViewById(R.id.tvSend).performClick();
        row = list.getAdapter().getView(first, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.tvSend).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvCancel).getVisibility());

        row.findViewById(R.id.tvCancel).performClick();
        assertEquals(com.synoria.taxi.activitys.CancelOrderActivity.class.getName(), nextScreen().getComponent().getClassName());
        row = list.getAdapter().getView(first, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.tvCancel).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tvSend).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tvPay).getVisibility());
    }

    /** Without a shop (no id, or no answer) only "add a shop" is offered, and it opens the shop form. */
    @Test
    public void withoutAShopOnlyAddingIsOffered() throws Exception {
        backend.answer("poiinfor/getPoiIdByUid.action", "{\"code\":\"1\",\"poiId\":\"\"}");
        MyShopActivity shop = Robolectric.buildActivity(MyShopActivity.class, new Intent(app, MyShopActivity.class)).setup().get();
        View add = shop.findViewById(R.id.rl_add);
        assertTrue(Backend.idleUntil(() -> shop.findViewById(R.id.sv).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.rl_order).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.rl_wallet).getVisibility());

        backend.answer("poiinfor/getPoiIdByUid.action", new MockResponse().setResponseCode(500));
        MyShopActivity again = Robolectric.buildActivity(MyShopActivity.class, new Intent(app, MyShopActivity.class)).setup().get();
        assertTrue(Backend.idleUntil(() -> again.findViewById(R.id.sv).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, again.findViewById(R.id.rl_setting).getVisibility());

        add.performClick();
        Intent form = nextScreen();
        assertEquals(AddShopActivity.class.getName(), form.getComponent().getClassName());
        Robolectric.buildActivity(AddShopActivity.class, form).setup();
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * The shop's pay screen pays through the app's payment path (PayUtils, as PayActivity): the
     * trade goes to the server, then to Alipay, whose stand-in answers unpaid; WeChat is not
     * installed. Unpaid, the screen stays and the pay-success page never opens.
     */
    @Test
    public void cartPaidWithAlipayOrWeChatStaysUnpaid() throws Exception {
        CartBean item = new CartBean();
        item.setProductId(8803);
        item.setName("Linen scarf");
        item.setPrice(9f);
        item.setCount(2);
        CartOperDb.getInstance().saveAll(Collections.singletonList(item));
        CartUtils.getCartList();
        assertTrue(Backend.idleUntil(() -> CartUtils.cartBeanList != null && CartUtils.cartBeanList.size() == 1
                && "Linen scarf".equals(CartUtils.cartBeanList.get(0).getName()), 5000));
        backend.answer("/pay/addAlipayTrade.do", "{\"code\":\"00\",\"sign\":\"signed-order\",\"tradeId\":78}");

        // as the product list's buy button opens it (BoobuzProductListActivity)
        ShoppingPayActivity pay = Robolectric.buildActivity(ShoppingPayActivity.class, new Intent(app, ShoppingPayActivity.class)).setup().get();
        assertEquals("18.0", ((TextView) pay.findViewById(R.id.textview_price_des)).getText().toString());
        pay.findViewById(R.id.textview_ali).performClick();
        assertTrue("the trade was not registered", Backend.idleUntil(() -> backend.request("/pay/addAlipayTrade.do") != null, 5000));
        String query = backend.request("/pay/addAlipayTrade.do").getPath();
        assertTrue(query, query.contains("userId=" + SELLER) && query.contains("totalAmount=18.0"));
        assertFalse("the paid trade was checked", Backend.idleUntil(() -> backend.request("/pay/queryTradeStatus.do") != null, 2000));
        assertNull("the pay-success page opened", shadowOf(app).getNextStartedActivity());
        assertFalse(pay.isFinishing());

        pay.findViewById(R.id.textview_wechat).performClick();
        StartApp.idleAll();
        assertNull(backend.request("/pay/preWechatPay.do"));
        assertNull("the pay-success page opened", shadowOf(app).getNextStartedActivity());
        assertFalse(pay.isFinishing());
    }

    /** A product list opened with no products (a product's "other vendors" with none): its cart panel's "delete all" empties the cart. */
    @Test
    public void cartEmptiedFromAProductListWithoutProducts() throws Exception {
        CartBean item = new CartBean();
        item.setProductId(8804);
        item.setName("Olive oil");
        item.setPrice(12f);
        item.setCount(1);
        CartOperDb.getInstance().saveAll(Collections.singletonList(item));
        CartUtils.getCartList();
        assertTrue(Backend.idleUntil(() -> CartUtils.cartBeanList != null && CartUtils.cartBeanList.size() == 1, 5000));

        ProductIntentBean none = new ProductIntentBean();
        none.bookInfoBeans = new POIDetailBookInfoBean[0];
        BoobuzProductListActivity list = Robolectric.buildActivity(BoobuzProductListActivity.class,
                new Intent(app, BoobuzProductListActivity.class).putExtra("productIntentBean", none)).setup().get();
        list.findViewById(R.id.layout_price).performClick();
        list.findViewById(R.id.layout_delall).performClick();
        assertTrue(CartUtils.cartBeanList.isEmpty());
        assertEquals(0, CartUtils.cartCount);
    }

    /** Loading the cart again (a new login, a currency change) counts its items once, not on top of the last load. */
    @Test
    public void loadingTheCartAgainCountsItOnce() throws Exception {
        CartBean item = new CartBean();
        item.setProductId(8806);
        item.setName("Fig jam");
        item.setPrice(3f);
        item.setCount(2);
        CartOperDb.getInstance().saveAll(Collections.singletonList(item));
        CartUtils.getCartList();
        assertTrue(Backend.idleUntil(() -> CartUtils.cartBeanList != null && CartUtils.cartBeanList.size() == 1, 5000));
        java.util.List<CartBean> first = CartUtils.cartBeanList;
        CartUtils.getCartList();
        assertTrue(Backend.idleUntil(() -> CartUtils.cartBeanList != first, 5000));
        assertEquals(2, CartUtils.cartCount);
    }

    /** A product list whose pay mode is switched in its header still lists its product, in either mode. */
    @Test
    public void aProductListKeepsItsProductInEitherPayMode() throws Exception {
        CartUtils.getCartList();
        assertTrue(Backend.idleUntil(() -> CartUtils.cartBeanList != null, 5000));
        ProductIntentBean one = new ProductIntentBean();
        one.bookInfoBeans = new POIDetailBookInfoBean[] {new POIDetailBookInfoBean()};
        BoobuzProductListActivity list = Robolectric.buildActivity(BoobuzProductListActivity.class,
                new Intent(app, BoobuzProductListActivity.class).putExtra("productIntentBean", one)).setup().get();
        ListView rows = list.findViewById(R.id.listview_product);
        View payModes = list.findViewById(R.id.layout_pay_select);
        payModes.findViewById(R.id.textview_pay_later).performClick();
        assertEquals(1, rows.getCount() - rows.getHeaderViewsCount());
        payModes.findViewById(R.id.textview_pay_now).performClick();
        assertEquals(1, rows.getCount() - rows.getHeaderViewsCount());
        assertEquals(View.GONE, list.findViewById(R.id.textview_no_vacancy).getVisibility());
    }

    /** A shop whose id carries no name field still opens as the user's shop, with the layout's name. */
    @Test
    public void aShopIdWithoutANameStillOpensTheShop() throws Exception {
        String poiId = Base64.encodeToString("31;4885000".getBytes(), Base64.NO_WRAP);
        backend.answer("poiinfor/getPoiIdByUid.action", "{\"code\":\"1\",\"poiId\":\"" + poiId + "\"}");
        MyShopActivity shop = Robolectric.buildActivity(MyShopActivity.class, new Intent(app, MyShopActivity.class)).setup().get();
        assertTrue("the shop did not show", Backend.idleUntil(() -> shop.findViewById(R.id.rl_setting).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, shop.findViewById(R.id.rl_add).getVisibility());
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }
}
