package com.synoria.shopplatform.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.shopping.ShoppingPayActivity;
import com.synoria.shopplatform.utils.Constant;
import com.synoria.worldlist.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import static com.synoria.Backend.form;
import static com.synoria.StartApp.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shopping mall: its home from the mall server (title, the menu bars as tabs, each tab's
 * goods), a goods' detail page, and the home kept for the next start.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallJobTest {

    private static final String HOME = "{\"code\":1,\"success\":true,\"obj\":{\"config\":{\"title\":\"Lune Market\"},"
            + "\"homeNavigation\":{\"homeNavigationItem\":[{\"name\":\"Arcade walk 360\",\"type\":1},{\"name\":\"Voice guide\",\"type\":3,\"url\":\"AppFuntion://VoiceAssistant\"}]},"
            + "\"menubar\":[{\"id\":7,\"keyword\":\"Fresh\"},{\"id\":8,\"keyword\":\"Crafts\"}]}}";
    private static final String HONEY = "{\"code\":1,\"success\":true,\"obj\":{\"id\":41,\"name\":\"Honey jar\",\"describe\":\"Chestnut honey, 250 g\",\"goodsShopInfo\":{\"name\":\"Lune Farm\",\"type\":1,\"puId\":\"5\"},"
            + "\"goodsSkuList\":[{\"id\":\"41-1\",\"price\":9.5,\"marketPrice\":12,\"details\":\"<p>From the hills</p>\",\"goodsSkuAlbum\":[{\"url\":\"album/41.png\"}]}]}}";
    private static final String FRESH = "{\"code\":1,\"success\":true,\"obj\":[{\"id\":41,\"name\":\"Honey jar\",\"price\":9.5,\"marketPrice\":12}]}";

    /** The mall's login answers the user's mall token in a header. */
    private static final MockResponse MALL_LOGIN = new MockResponse().addHeader("xAuthToken", "tok-77")
            .setBody("{\"code\":1,\"success\":true,\"obj\":{\"token\":\"tok-77\"}}");
    private static final String DONE = "{\"code\":1,\"success\":true}";

    private Application app;
    private Backend backend;
    /** The mall's homes this test opened: each asks home/data once. */
    private int homes;

    @Before
    public void setUp() throws Exception {
        app = StartApp.prepare(System.out);
        backend = new Backend();
        backend.pointAppAt();
        // a new start: the mall's token comes from the mall's login when the app needs it
        Constant.xAuthToken = "";
    }

    @After
    public void tearDown() throws Exception {
        // each home's ask arrives in this test, none is left on its way into the next one
        assertTrue(Backend.idleUntil(() -> backend.count("home/data") >= homes, 5000));
        backend.close();
    }

    /** The mall's home as the app opens it (CTopWnd, in the mall build). */
    private MainActivity openMall() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("mtype", Constant.SHOPPING_TYPE).putExtra("isHome", true);
        homes++;
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the goods tabs measure their words
    public void mallHomeListsGoodsAndOpensOne() throws Exception {
        backend.answer("home/data", HOME);
        backend.answer("menubar/getMenubarGoodsById", FRESH);
        backend.answer("goods/getById", HONEY);

        MainActivity mall = openMall();
        TextView title = mall.findViewById(R.id.tv_title);
        assertTrue("the mall's home did not show", Backend.idleUntil(() -> "Lune Market".equals(title.getText().toString()), 5000));
        TabLayout tabs = mall.findViewById(R.id.id_stickynavlayout_indicator);
        assertEquals(2, tabs.getTabCount());
        View bar = mall.findViewById(R.id.bottom_navigation_bar);
        assertEquals("the mall's bar is not at the bottom", mall.getResources().getDisplayMetrics().heightPixels, StartApp.screenTop(bar) + bar.getHeight());
        assertEquals("Fresh", String.valueOf(tabs.getTabAt(0).getText()));
        namesWhole(mall);

        RecyclerView goods = mall.findViewById(R.id.id_stickynavlayout_innerscrollview);
        assertNotNull(goods);
        assertTrue("the tab's goods did not show", Backend.idleUntil(() -> goods.getChildCount() > 1, 5000));
        assertTrue("the goods lie under the tabs", StartApp.screenTop(goods) >= StartApp.screenTop(tabs) + tabs.getHeight());
        // the first tab asks for its own goods (the pager's next tab asks for its own too, either first)
        assertTrue("the first tab's goods were not asked for", backend.sent("menubar/getMenubarGoodsById", "id=7&"));
        View item = goods.getChildAt(0);
        assertTrue(shownTexts(item).contains("Honey jar"));

        item.performClick();
        Intent detailIntent = nextScreen();
        assertEquals(ProductDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, detailIntent).setup().get();
        assertTrue("the goods' page did not load", Backend.idleUntil(() -> shownTexts(detail.getWindow().getDecorView()).contains("Chestnut honey, 250 g"), 5000));
        assertTrue(shownTexts(detail.getWindow().getDecorView()).contains("\u00A59.5"));
        assertTrue("the goods' description is cut", StartApp.whole(StartApp.shownWithText(detail.getWindow().getDecorView(), "Chestnut honey, 250 g").get(0)));
        assertEquals("41", form(backend.request("goods/getById")).get("id"));
        TabLayout pages = detail.findViewById(R.id.product_info_tab);
        String[] words = {"Information", "Details", "Reviews", "Recommended"};
        for (int i = 0; i < words.length; i++) {
            assertEquals(words[i], String.valueOf(pages.getTabAt(i).getText()));
            android.view.ViewGroup tab = (android.view.ViewGroup) ((android.view.ViewGroup) pages.getChildAt(0)).getChildAt(i);
            TextView word = (TextView) tab.getChildAt(tab.getChildCount() - 1);
            assertTrue(words[i] + " does not fit its tab", word.getLineCount() == 1 && word.getLayout().getEllipsisCount(0) == 0);
        }
        android.widget.RatingBar stars = detail.findViewById(R.id.shop_score);
        assertEquals("the shop's stars run past their five", stars.getNumStars() * stars.getProgressDrawable().getIntrinsicWidth(), stars.getWidth());
        assertTrue("the shop's stars can't be scrolled to", StartApp.scrolledWhole(stars));
        org.robolectric.RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        namesWhole(openMall());
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** Scrolling a tab's goods to their end again and again asks the next page each time: 0, 1, 2. */
    @Test
    public void eachScrollToTheEndLoadsTheNextPage() throws Exception {
        StringBuilder twenty = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            twenty.append(i == 0 ? "" : ",").append("{\"id\":").append(100 + i).append(",\"name\":\"Jar ").append(i).append("\",\"price\":2}");
        }
        backend.answer("home/data", HOME);
        backend.answer("menubar/getMenubarGoodsById", "{\"code\":1,\"success\":true,\"obj\":[" + twenty + "]}");
        MainActivity mall = openMall();
        RecyclerView goods = mall.findViewById(R.id.id_stickynavlayout_innerscrollview);
        assertTrue("the tab's goods did not show", Backend.idleUntil(() -> goods.getChildCount() > 1, 5000));
        for (int asked = 1; asked <= 2; asked++) {
            int more = asked;
            // the user swipes up on the home until the end of the goods asks for more
            for (int swipe = 0; swipe < 60 && morePagesAsked("7").size() < more; swipe++) {
                View window = goods.getRootView();
                StartApp.drag(window, window.getWidth() / 2, window.getHeight() * 3 / 4, -200);
                Backend.idleUntil(() -> morePagesAsked("7").size() >= more, 200);
            }
        }
        assertTrue("the end of the goods asked no more: " + morePagesAsked("7"), morePagesAsked("7").size() >= 2);
        assertEquals(java.util.Arrays.asList("1", "2"), morePagesAsked("7").subList(0, 2));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * The pages after the first (page 0) asked of the mall for this menu bar's goods, in order; the
     * first pages that the mall's other lists of the same menu bar ask are left out.
     */
    private List<String> morePagesAsked(String menubar) {
        List<String> pages = new java.util.ArrayList<String>();
        for (okhttp3.mockwebserver.RecordedRequest r : backend.requests) {
            try {
                java.util.Map<String, String> sent = form(r);
                if (r.getPath().endsWith("menubar/getMenubarGoodsById") && menubar.equals(sent.get("id")) && !"0".equals(sent.get("page"))) {
                    pages.add(sent.get("page"));
                }
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        return pages;
    }

    /** Each entry of the home's navigation shows its whole name, within its cell and the screen. */
    private static void namesWhole(MainActivity mall) throws InterruptedException {
        View nav = mall.findViewById(R.id.horizontal_pagenav_layout);
        for (String name : new String[]{"Arcade walk 360", "Voice guide"}) {
            assertTrue(name + " did not show", Backend.idleUntil(() -> !StartApp.shownWithText(nav, name).isEmpty(), 5000));
            TextView shown = StartApp.shownWithText(nav, name).get(0);
            android.text.Layout lines = shown.getLayout();
            assertTrue(name + " is cut", shown.getHeight() > 0 && shown.getBottom() <= ((View) shown.getParent()).getHeight() && StartApp.whole(shown)
                    && lines.getEllipsisCount(lines.getLineCount() - 1) == 0 && lines.getHeight() <= shown.getHeight() - shown.getCompoundPaddingTop() - shown.getCompoundPaddingBottom());
        }
    }

    /**
     * The goods page's "add to cart": the chosen SKU and count go into the user's cart on the mall
     * server, with the user's mall token.
     */
    @Test
    public void addToCartPutsTheChosenGoodsIntoTheCart() throws Exception {
        StartApp.logIn(77);
        backend.answer("home/data", HOME);
        backend.answer("menubar/getMenubarGoodsById", FRESH);
        backend.answer("goods/getById", "{\"code\":1,\"success\":true,\"obj\":{\"id\":41,\"name\":\"Honey jar\","
                + "\"attrList\":[{\"Size\":[{\"id\":1,\"name\":\"250 g\"},{\"id\":2,\"name\":\"500 g\"}]}],"
                + "\"goodsSkuList\":[{\"id\":\"41-1\",\"price\":9.5,\"goodsAttrId\":[1],\"goodsSkuAlbum\":[{\"url\":\"album/41.png\"}]},"
                + "{\"id\":\"41-2\",\"price\":17,\"goodsAttrId\":[2],\"goodsSkuAlbum\":[{\"url\":\"album/41.png\"}]}]}}");
        backend.answer("u/login", MALL_LOGIN);
        backend.answer("shopCart/addShopCart", DONE);
        MainActivity mall = openMall();
        RecyclerView goods = mall.findViewById(R.id.id_stickynavlayout_innerscrollview);
        assertTrue(Backend.idleUntil(() -> goods.getChildCount() > 1, 5000));
        goods.getChildAt(0).performClick();
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, nextScreen()).setup().get();
        assertTrue("the goods' page did not load", Backend.idleUntil(() -> shownTexts(detail.getWindow().getDecorView()).contains("\u00A59.5"), 5000));
        StartApp.idleAll();

        detail.findViewById(R.id.add_cart_btn).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.synoria.shopplatform.ui.views.CustomAddCartDialog);
        StartApp.idleAll();
        android.view.ViewGroup sizes = (android.view.ViewGroup) ((android.view.ViewGroup) dialog.findViewById(R.id.ll_add_cart_attrs)).getChildAt(1);
        for (int i = 0; i < sizes.getChildCount(); i++) {
            if ("500 g".equals(((TextView) sizes.getChildAt(i)).getText().toString())) {
                sizes.getChildAt(i).performClick();
            }
        }
        dialog.findViewById(R.id.tv_add_cart_plus).performClick();
        dialog.findViewById(R.id.btn_add_cart_confirm).performClick();

        assertTrue("nothing was added to the cart", Backend.idleUntil(() -> backend.request("shopCart/addShopCart") != null, 5000));
        java.util.Map<String, String> added = form(backend.request("shopCart/addShopCart"));
        assertEquals("41-2", added.get("goodsSkuId"));
        assertEquals("2", added.get("number"));
        assertEquals("tok-77", added.get("xAuthToken"));
        // the answer's toast shows (and no answer is left to arrive in the next test)
        assertTrue(Backend.idleUntil(() -> org.robolectric.shadows.ShadowToast.showedToast("添加成功"), 5000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * The cart's checked lines make the order: it is sent with their SKUs, the user's mall token
     * and the delivery address the order screen shows. The ordered lines then leave the mall's cart,
     * and the pay step offers the order's total, which the payment stand-in leaves unpaid.
     */
    @Test
    public void theOrderCarriesTheCheckedLinesTokenAndAddress() throws Exception {
        StartApp.logIn(77);
        backend.answer("home/data", HOME);
        backend.answer("menubar/getMenubarGoodsById", FRESH);
        backend.answer("shopCart/getShopCart", "{\"code\":1,\"success\":true,\"obj\":["
                + "{\"id\":41,\"goodsSkuId\":\"41-1\",\"name\":\"Honey jar\",\"price\":9.5,\"number\":1},"
                + "{\"id\":52,\"goodsSkuId\":\"52-1\",\"name\":\"Olive soap\",\"price\":4,\"number\":3}]}");
        backend.answer("u/login", MALL_LOGIN);
        backend.answer("order/findAddress", "{\"code\":1,\"success\":true,\"obj\":[{\"id\":301,\"name\":\"Mia\",\"phone\":\"600000077\",\"address\":\"3 Rue de la Lune\"}]}");
        backend.answer("order/save", DONE);
        backend.answer("shopCart/delShopCart", DONE);
        MainActivity mall = openMall();
        ((com.ashokvarma.bottomnavigation.BottomNavigationBar) mall.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        View[] soap = new View[1];
        assertTrue("the cart's lines did not show",
                Backend.idleUntil(() -> (soap[0] = rowNamed(mall.getWindow().getDecorView(), "Olive soap")) != null, 5000));
        soap[0].findViewById(R.id.cb_dingdan).performClick();
        mall.findViewById(R.id.buttonBuy).performClick();
        Intent orderIntent = nextScreen();
        assertEquals(OrderActivity.class.getName(), orderIntent.getComponent().getClassName());
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, orderIntent).setup().get();
        assertTrue("the address did not show", Backend.idleUntil(() -> shownTexts(order.getWindow().getDecorView()).contains("3 Rue de la Lune"), 5000));

        order.findViewById(R.id.buttonBuy).performClick();
        assertTrue("no order was sent", Backend.idleUntil(() -> backend.request("order/save") != null, 5000));
        java.util.Map<String, String> sent = form(backend.request("order/save"));
        assertEquals("the checked line only", "52-1", sent.get("goodsSkuList"));
        assertEquals("tok-77", sent.get("xAuthToken"));
        assertEquals("301", sent.get("addressId"));
        assertTrue(Backend.idleUntil(() -> backend.request("shopCart/delShopCart") != null, 5000));
        // only the ordered line leaves the cart; the unchecked one stays
        assertEquals("52", form(backend.request("shopCart/delShopCart")).get("ids"));

        backend.answer("/pay/addAlipayTrade.do", "{\"code\":\"00\",\"sign\":\"signed-order\",\"tradeId\":79}");
        ShoppingPayActivity pay = Robolectric.buildActivity(ShoppingPayActivity.class, nextScreen()).setup().get();
        assertEquals("12.0", ((TextView) order.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("12.0", ((TextView) pay.findViewById(R.id.textview_price_des)).getText().toString());
        pay.findViewById(R.id.textview_ali).performClick();
        assertTrue("the trade was not registered", Backend.idleUntil(() -> backend.request("/pay/addAlipayTrade.do") != null, 5000));
        assertTrue(backend.request("/pay/addAlipayTrade.do").getPath().contains("totalAmount=12.0"));
        pay.findViewById(R.id.textview_wechat).performClick();
        assertFalse("the pay-success page opened", Backend.idleUntil(() -> shadowOf(app).getNextStartedActivity() != null, 1000));
        assertFalse(pay.isFinishing());
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** Of two sizes of one goods in the cart, deleting the checked size takes only its SKU out of the mall's cart. */
    @Test
    public void deletingOneSizeOfAGoodsKeepsTheOther() throws Exception {
        StartApp.logIn(77);
        backend.answer("home/data", HOME);
        backend.answer("menubar/getMenubarGoodsById", FRESH);
        backend.answer("shopCart/getShopCart", "{\"code\":1,\"success\":true,\"obj\":["
                + "{\"id\":41,\"goodsSkuId\":\"41-1\",\"name\":\"Honey jar\",\"price\":9.5,\"number\":1},"
                + "{\"id\":42,\"goodsSkuId\":\"41-2\",\"name\":\"Honey jar\",\"price\":17,\"number\":1}]}");
        backend.answer("u/login", MALL_LOGIN);
        backend.answer("shopCart/delShopCart", DONE);
        MainActivity mall = openMall();
        ((com.ashokvarma.bottomnavigation.BottomNavigationBar) mall.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        View decor = mall.getWindow().getDecorView();
        assertTrue("the cart's lines did not show", Backend.idleUntil(() -> !StartApp.shownWithText(decor, "\u00A517.0").isEmpty(), 5000));
        View big = (View) StartApp.shownWithText(decor, "\u00A517.0").get(0).getParent().getParent().getParent();
        big.findViewById(R.id.cb_dingdan).performClick();
        mall.findViewById(R.id.tvEdit).performClick();
        mall.findViewById(R.id.tvDelete).performClick();

        assertTrue("nothing was deleted", Backend.idleUntil(() -> backend.request("shopCart/delShopCart") != null, 5000));
        assertEquals("the checked size only, once", "41-2", form(backend.request("shopCart/delShopCart")).get("ids"));
        assertEquals(1, StartApp.shownWithText(decor, "\u00A59.5").size());
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** The shown cart line (its checkbox's row) whose name is this, or null. */
    private static View rowNamed(View view, String name) {
        if (view.getId() == R.id.cb_dingdan && view.getParent() instanceof View) {
            View row = (View) view.getParent();
            TextView shown = row.findViewById(R.id.tv_dingdan_name);
            return shown != null && name.equals(shown.getText().toString()) ? row : null;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View row = rowNamed(((android.view.ViewGroup) view).getChildAt(i), name);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** The home is kept: without an answer from the server, the next start shows the last home. */
    @Test
    public void theLastHomeShowsWithoutTheServer() throws Exception {
        backend.answer("home/data", HOME);
        backend.answer("menubar/getMenubarGoodsById", FRESH);
        MainActivity first = openMall();
        TextView title = first.findViewById(R.id.tv_title);
        assertTrue(Backend.idleUntil(() -> "Lune Market".equals(title.getText().toString()), 5000));

        backend.answer("home/data", new MockResponse().setResponseCode(503));
        MainActivity again = openMall();
        assertEquals("Lune Market", ((TextView) again.findViewById(R.id.tv_title)).getText().toString());
        Backend.idleUntil(() -> backend.count("home/data") > 1, 2000);
        assertEquals("Lune Market", ((TextView) again.findViewById(R.id.tv_title)).getText().toString());

        // a home the server refuses (code other than 1) replaces nothing
        backend.answer("home/data", "{\"code\":0,\"success\":false,\"obj\":{\"config\":{\"title\":\"Other\"}}}");
        MainActivity third = openMall();
        Backend.idleUntil(() -> false, 1000);
        assertEquals("Lune Market", ((TextView) third.findViewById(R.id.tv_title)).getText().toString());
    }

    /** The goods page's cart button opens the cart: each goods of the cart once, whole on the screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void cartShowsEachGoodsOnce() throws Exception {
        backend.answer("home/data", HOME);
        backend.answer("menubar/getMenubarGoodsById", FRESH);
        backend.answer("goods/getById", HONEY);
        backend.answer("shopCart/getShopCart", "{\"code\":1,\"success\":true,\"obj\":["
                + "{\"id\":41,\"goodsSkuId\":\"41\",\"name\":\"Honey jar\",\"price\":9.5,\"number\":2},"
                + "{\"id\":42,\"goodsSkuId\":\"42\",\"name\":\"Olive soap\",\"price\":4,\"number\":1}]}");
        MainActivity mall = openMall();
        RecyclerView goods = mall.findViewById(R.id.id_stickynavlayout_innerscrollview);
        assertTrue(Backend.idleUntil(() -> goods.getChildCount() > 1, 5000));
        goods.getChildAt(0).performClick();
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, nextScreen()).setup().get();
        detail.findViewById(R.id.ll_cart).performClick();
        Intent cartIntent = nextScreen();
        assertEquals(CartActivity.class.getName(), cartIntent.getComponent().getClassName());
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, cartIntent).setup().get();
        View rows = cart.findViewById(R.id.recyclerView);
        assertTrue("the cart did not show", Backend.idleUntil(() -> !StartApp.shownWithText(rows, "Olive soap").isEmpty(), 5000));
        StartApp.idleAll();
        assertEquals("Edit", ((TextView) cart.findViewById(R.id.tvEdit)).getText().toString());

        int bottomBar = StartApp.screenTop(cart.findViewById(R.id.ll_bottom));
        for (String name : new String[]{"Honey jar", "Olive soap"}) {
            List<TextView> shown = StartApp.shownWithText(rows, name);
            assertEquals(name, 1, shown.size());
            View row = (View) shown.get(0).getParent().getParent();
            assertTrue(name + " is cut off", StartApp.whole(row) && StartApp.screenTop(row) + row.getHeight() <= bottomBar);
        }
        // below the cart, the goods the mall recommends
        assertTrue(Backend.idleUntil(() -> shownTexts(cart.findViewById(R.id.rv_recommend_rv)).contains("Honey jar"), 5000));
        TextView heading = StartApp.shownWithText(cart.getWindow().getDecorView(), cart.getString(R.string.sRecommended)).get(0);
        assertTrue(StartApp.screenTop(heading) >= StartApp.screenTop(rows) + rows.getHeight());
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * The mall's search (from the categories tab's search bar, as a user opens it): its toggle works on the first
     * tap, a key searches, and the sort pop-up's "Newest" row, touched on the screen, searches again.
     */
    @Test
    public void aSortRowOfTheSearchSearchesAgain() throws Exception {
        backend.answer("home/data", HOME);
        backend.answer("goods/getByKeyword", "{\"code\":1,\"success\":true,\"obj\":{\"searchGoods\":[{\"id\":41,\"name\":\"Honey jar\",\"price\":9.5}]}}");
        SearchActivity search = openSearch();
        touch(search.findViewById(R.id.tv_find_hint));
        assertEquals("the first tap hides the finds", View.GONE, search.findViewById(R.id.fl_search_find).getVisibility());
        ((TextView) search.findViewById(R.id.et_search)).setText("honey");
        touch(search.findViewById(R.id.tv_search));
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, nextScreen()).setup().get();
        assertTrue("the results did not show", Backend.idleUntil(() -> shownTexts(results.findViewById(R.id.rc_result)).contains("Honey jar"), 5000));

        touch(results.findViewById(R.id.rl_comprehensive));
        android.widget.PopupWindow sorts = shadowOf(app).getLatestPopupWindow();
        assertTrue(sorts != null && sorts.isShowing());
        touch(sorts.getContentView().findViewById(R.id.rl_new));
        assertTrue("Newest did not search again", Backend.idleUntil(() -> backend.sent("goods/getByKeyword", "type=2"), 5000));
        assertFalse(sorts.isShowing());
        // the typed word's suggestions ask (keyword=honey, as typingListsSuggestionsAndOneSearches asks) arrives here
        assertTrue(Backend.idleUntil(() -> backend.request("goods/dynamicSearch") != null, 5000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** Typing in the mall's search lists the mall's suggestions; a tapped one searches its words. */
    @Test
    public void typingListsSuggestionsAndOneSearches() throws Exception {
        backend.answer("home/data", HOME);
        backend.answer("goods/dynamicSearch", "{\"code\":1,\"success\":true,\"obj\":[\"honey\",\"honey jar\"]}");
        SearchActivity search = openSearch();
        ((TextView) search.findViewById(R.id.et_search)).setText("honey");
        View rows = search.findViewById(R.id.rc_result);
        assertTrue("no suggestions showed", Backend.idleUntil(() -> !StartApp.shownWithText(rows, "honey jar").isEmpty(), 5000));
        assertEquals("honey", form(backend.request("goods/dynamicSearch")).get("keyword"));
        touch(StartApp.shownWithText(rows, "honey jar").get(0));
        Intent intent = nextScreen();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("honey jar", intent.getStringExtra("key"));
        Robolectric.buildActivity(SearchResultActivity.class, intent).setup();
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** After the sort pop-up's "Newest", the sort tab stands for it: a second tap offers the choices again. */
    @Test
    public void theSortTabOffersItsChoicesAgainAfterNewest() throws Exception {
        backend.answer("home/data", HOME);
        backend.answer("goods/getByKeyword", "{\"code\":1,\"success\":true,\"obj\":{\"searchGoods\":[{\"id\":41,\"name\":\"Honey jar\",\"price\":9.5}]}}");
        SearchActivity search = openSearch();
        ((TextView) search.findViewById(R.id.et_search)).setText("honey");
        touch(search.findViewById(R.id.tv_search));
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, nextScreen()).setup().get();
        assertTrue(Backend.idleUntil(() -> shownTexts(results.findViewById(R.id.rc_result)).contains("Honey jar"), 5000));
        touch(results.findViewById(R.id.rl_comprehensive));
        touch(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_new));
        assertTrue(Backend.idleUntil(() -> backend.sent("goods/getByKeyword", "type=2"), 5000));
        StartApp.idleAll();

        android.widget.PopupWindow first = shadowOf(app).getLatestPopupWindow();
        touch(results.findViewById(R.id.rl_comprehensive));
        android.widget.PopupWindow again = shadowOf(app).getLatestPopupWindow();
        assertTrue("the sort tab searched again instead of offering its choices", again != first && again.isShowing());
        assertEquals("Newest is not the chosen sort", View.VISIBLE, again.getContentView().findViewById(R.id.iv_new).getVisibility());
        assertTrue(Backend.idleUntil(() -> backend.request("goods/dynamicSearch") != null, 5000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** A word typed and cleared before its suggestions arrive leaves the history shown, not the late suggestions. */
    @Test
    public void clearedSearchDoesNotShowLateSuggestions() throws Exception {
        backend.answer("home/data", HOME);
        backend.answer("goods/dynamicSearch", "{\"code\":1,\"success\":true,\"obj\":[\"honey\",\"honey jar\"]}");
        SearchActivity search = openSearch();
        TextView box = search.findViewById(R.id.et_search);
        box.setText("honey");
        box.setText("");
        assertTrue(Backend.idleUntil(() -> backend.request("goods/dynamicSearch") != null, 5000));
        View rows = search.findViewById(R.id.rl_search_result);
        assertFalse("the cleared word's suggestions showed", Backend.idleUntil(() -> rows.getVisibility() == View.VISIBLE, 2000));
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_history_find).getVisibility());
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** A history word long-pressed and then tapped away is gone from the history on the next visit too. */
    @Test
    public void aDeletedHistoryWordStaysDeleted() throws Exception {
        backend.answer("home/data", HOME);
        com.synoria.utils.SettingUtil.getInstance().saveSearchHistoryKey(false, "soap");
        com.synoria.utils.SettingUtil.getInstance().saveSearchHistoryKey(false, "honey");
        android.view.ViewGroup history = openSearch().findViewById(R.id.fl_history);
        View honey = StartApp.shownWithText(history, "honey").get(0);
        while (honey.getParent() != history) {
            honey = (View) honey.getParent();
        }
        honey.performLongClick();
        honey.performClick();
        android.view.ViewGroup again = openSearch().findViewById(R.id.fl_history);
        assertTrue(StartApp.shownWithText(again, "honey").isEmpty());
        assertEquals(1, StartApp.shownWithText(again, "soap").size());
        com.synoria.utils.SettingUtil.getInstance().saveSearchHistoryKey(true, ""); // the settings outlive the test
    }

    /** In the running flash sale, a tap on a goods' buy button opens that goods, as a tap on its row does. */
    @Test
    public void theFlashSaleBuyButtonOpensTheGoods() throws Exception {
        backend.answer("home/data", HOME.replace("\"menubar\"", "\"homeMs\":[{\"title\":\"Flash sale\",\"time\":1700000000000,\"type\":1,"
                + "\"homeMsItem\":[{\"id\":3,\"image\":\"ms/3.png\"}]}],\"menubar\""));
        backend.answer("menubar/getMenubarGoodsById", FRESH);
        backend.answer("goods/ms/getByMsId", "{\"code\":1,\"success\":true,\"obj\":[{\"time\":1700000000000,\"goodsMsItem\":["
                + "{\"goodsId\":41,\"name\":\"Honey jar\",\"msPrice\":6,\"price\":9.5,\"num\":10,\"salesNum\":2}]}]}");
        MainActivity mall = openMall();
        View sale = mall.findViewById(R.id.seckill_layout);
        assertTrue("the flash sale did not show", Backend.idleUntil(() -> sale.getVisibility() == View.VISIBLE, 5000));
        StartApp.idleAll();
        ((android.view.ViewGroup) mall.findViewById(R.id.ll_inner)).getChildAt(0).performClick();
        Intent saleIntent = nextScreen();
        assertEquals(SeckillListActivity.class.getName(), saleIntent.getComponent().getClassName());
        SeckillListActivity list = Robolectric.buildActivity(SeckillListActivity.class, saleIntent).setup().get();
        View[] buy = new View[1];
        assertTrue("the sale's goods did not show", Backend.idleUntil(() -> {
            List<TextView> shown = StartApp.shownWithText(list.getWindow().getDecorView(), "立即抢购");
            return !shown.isEmpty() && (buy[0] = shown.get(0)) != null;
        }, 5000));
        StartApp.idleAll();
        assertTrue(StartApp.scrolledWhole(buy[0]));
        touch(buy[0]);
        Intent detail = nextScreen();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** The mall's search as a user opens it, from the categories tab's search bar. */
    private SearchActivity openSearch() throws Exception {
        MainActivity mall = openMall();
        ((com.ashokvarma.bottomnavigation.BottomNavigationBar) mall.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        StartApp.idleAll();
        touch(mall.findViewById(com.login.R.id.title));
        return Robolectric.buildActivity(SearchActivity.class, nextScreen()).setup().get();
    }

    /** A finger's tap at the view's centre, through its window, once the view lies whole on the screen. */
    private static void touch(View view) {
        StartApp.tap(view);
        StartApp.idleAll();
    }

    /** The texts of the view's shown TextViews, one a line. */
    private static String shownTexts(View view) {
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        StartApp.printTexts(view, new java.io.PrintStream(buffer, true));
        return buffer.toString();
    }
}
