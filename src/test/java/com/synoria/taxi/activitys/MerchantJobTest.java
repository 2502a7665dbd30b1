package com.synoria.taxi.activitys;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.Backend;
import com.synoria.S3Server;
import com.synoria.StartApp;
import com.synoria.buz.login.activitys.UserAccountActivity;
import com.synoria.utils.Bimp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

import static com.synoria.Backend.form;
import static com.synoria.StartApp.logIn;
import static com.synoria.StartApp.nextScreen;
import static com.synoria.taxi.activitys.TaxiPassengerJobTest.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The place owner's job: the places the owner claimed, editing one (the change goes to the
 * server), registering as an owner, and the product editor's categories and rules.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MerchantJobTest {

    private static final long OWNER = 66;

    private Application app;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        app = StartApp.prepare(System.out);
        Tools.setSysLan2DefLan(); // as the launcher does on a first start
        backend = new Backend();
        backend.pointAppAt();
        logIn(OWNER);
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
        Bimp.tempSelectBitmap.clear();
    }

    @ClassRule
    public static final S3Server s3 = new S3Server();

    @Test
    public void ownerEditsAClaimedPlace() throws Exception {
        backend.answer("offlinepoiinfor/getMyPOIs.action", "{\"code\":1,\"pois\":[{\"poiId\":31,\"poiName\":\"Cafe Lune\",\"summary\":\"Coffee by the river\","
                + "\"identify\":{\"poiName\":\"Cafe Lune\",\"poiLat\":4885000,\"poiLng\":235000,\"poiId\":31}}]}");
        backend.answer("offlinepoiinfor/getPOIInforListV2.action", "{\"code\":1,\"infor\":[{\"poiId\":31,\"genInfo\":{\"telephone\":\"0140000000\","
                + "\"email\":\"lune@cafe.example\",\"webSite\":\"cafe.example\"},\"profile\":{\"content\":\"Open since 1920\",\"summary\":\"Coffee by the river\"}}]}");
        backend.answer("offlinepoiproduct/getProduct.action", "{\"code\":1,\"products\":[]}");
        backend.answer("offlinepoiinfor/modifyPOIGenInfo.action", "{\"code\":1}");

        // the account page's "manage my places" row
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class,
                new Intent(app, UserAccountActivity.class).putExtra("isLogin", true)).setup().get();
        StartApp.idleAll(); // the engine's answer: no taxis in this city
        assertFalse("the Taxi driver row shows in a city without taxis", account.findViewById(R.id.driver_next).isShown());
        account.findViewById(R.id.rl_manage_place).performClick();
        ManagePlaceActivity places = Robolectric.buildActivity(ManagePlaceActivity.class, nextScreen()).setup().get();
        ListView list = places.findViewById(R.id.mListView);
        assertTrue("the places did not show", Backend.idleUntil(() -> list.getVisibility() == View.VISIBLE, 5000));
        assertEquals(String.valueOf(OWNER), form(backend.request("getMyPOIs.action")).get("userId"));
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).contains("Cafe Lune"));

        list.performItemClick(row, 0, 0);
        ShadowActivity.IntentForResult edit = shadowOf(places).getNextStartedActivityForResult();
        assertEquals(OwnPlaceEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        OwnPlaceEditActivity editor = Robolectric.buildActivity(OwnPlaceEditActivity.class, edit.intent).setup().get();
        TextView tel = editor.findViewById(R.id.textview_tel_info);
        assertTrue("the place's details did not load", Backend.idleUntil(() -> "0140000000".equals(tel.getText().toString()), 5000));
        assertEquals("Cafe Lune", title(editor));

        // the telephone as the single-field editor gives it back, then submit
        assertTrue("the phone row is cut off", StartApp.scrolledWhole(editor.findViewById(R.id.layout_tel)));
        editor.findViewById(R.id.layout_tel).performClick();
        ShadowActivity.IntentForResult telEdit = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(telEdit.intent, Activity.RESULT_OK, new Intent().putExtra("content", "0149999999"));
        assertTrue("the submit button is cut off", StartApp.scrolledWhole(editor.findViewById(com.login.R.id.send_btn)));
        editor.findViewById(com.login.R.id.send_btn).performClick();
        assertTrue("the edit was not saved", Backend.idleUntil(editor::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        java.util.Map<String, String> sent = form(backend.request("modifyPOIGenInfo.action"));
        assertEquals("Cafe Lune", sent.get("poiName"));
        assertEquals("0149999999", new JSONObject(sent.get("poiGenInfo")).getString("telephone"));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** The place's products: one renamed in the product editor, one long-pressed away; the submit sends both and the editor closes saved. */
    @Test
    public void ownerEditsAndDeletesProductsOfAPlace() throws Exception {
        backend.answer("offlinepoiinfor/getMyPOIs.action", "{\"code\":1,\"pois\":[{\"poiId\":31,\"poiName\":\"Cafe Lune\",\"summary\":\"Coffee by the river\","
                + "\"identify\":{\"poiName\":\"Cafe Lune\",\"poiLat\":4885000,\"poiLng\":235000,\"poiId\":31}}]}");
        backend.answer("offlinepoiinfor/getPOIInforListV2.action", "{\"code\":1,\"infor\":[{\"poiId\":31,\"profile\":{\"content\":\"Open since 1920\"}}]}");
        backend.answer("offlinepoiproduct/getProduct.action", "{\"code\":1,\"products\":["
                + "{\"id\":501,\"name\":\"Croissant\",\"description\":\"Butter\",\"orderNum\":1,\"productDetails\":[{\"price\":2.5,\"discount\":100,\"count\":9}],"
                + "\"photos\":[{\"url\":\"http://resource.storage.example/66/product/1.jpg\"}]},"
                + "{\"id\":502,\"name\":\"Espresso\",\"description\":\"Short\",\"orderNum\":2,\"productDetails\":[{\"price\":1.8,\"discount\":100,\"count\":9}],"
                + "\"photos\":[{\"url\":\"http://resource.storage.example/66/product/2.jpg\"}]}]}");
        backend.answer("offlinepoiproduct/updateProduct.action", "{\"code\":1}");
        backend.answer("offlinepoiproduct/deleteProduct.action", "{\"code\":1}");

        ManagePlaceActivity places = Robolectric.buildActivity(ManagePlaceActivity.class, new Intent(app, ManagePlaceActivity.class)).setup().get();
        ListView list = places.findViewById(R.id.mListView);
        assertTrue("the places did not show", Backend.idleUntil(() -> list.getVisibility() == View.VISIBLE, 5000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        OwnPlaceEditActivity editor = Robolectric.buildActivity(OwnPlaceEditActivity.class,
                shadowOf(places).getNextStartedActivityForResult().intent).setup().get();
        ListView products = editor.findViewById(R.id.pro_lv);
        assertTrue("the products did not load", Backend.idleUntil(() -> products.getAdapter().getCount() == 2, 5000));

        // the first product, renamed in the product editor
        products.performItemClick(products.getAdapter().getView(0, null, products), 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(editor).getNextStartedActivityForResult();
        ProductEditActivity2 product = Robolectric.buildActivity(ProductEditActivity2.class, open.intent).setup().get();
        product.findViewById(R.id.rl_name).performClick();
        shadowOf(product).receiveResult(shadowOf(product).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("content", "Almond croissant"));
        product.findViewById(com.login.R.id.send_btn).performClick();
        assertTrue(product.isFinishing());
        shadowOf(editor).receiveResult(open.intent, shadowOf(product).getResultCode(), shadowOf(product).getResultIntent());

        // the second one, long-pressed and deleted
        products.getOnItemLongClickListener().onItemLongClick(products, null, 1, 1);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.del_view).performClick();
        assertEquals(1, products.getAdapter().getCount());

        editor.findViewById(com.login.R.id.send_btn).performClick();
        assertTrue("the products were not saved", Backend.idleUntil(editor::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        java.util.Map<String, String> updated = form(backend.request("updateProduct.action"));
        assertEquals("501", updated.get("productId"));
        assertEquals("Almond croissant", updated.get("name"));
        assertEquals("502", form(backend.request("deleteProduct.action")).get("productId"));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** The back key on a place with an unsaved change asks first, and only a yes leaves. */
    @Test
    public void backWithAnUnsavedChangeAsksFirst() throws Exception {
        backend.answer("offlinepoiinfor/getMyPOIs.action", "{\"code\":1,\"pois\":[{\"poiId\":31,\"poiName\":\"Cafe Lune\","
                + "\"identify\":{\"poiName\":\"Cafe Lune\",\"poiLat\":4885000,\"poiLng\":235000,\"poiId\":31}}]}");
        backend.answer("offlinepoiinfor/getPOIInforListV2.action", "{\"code\":1,\"infor\":[{\"poiId\":31,\"genInfo\":{\"telephone\":\"0140000000\"}}]}");
        backend.answer("offlinepoiproduct/getProduct.action", "{\"code\":1,\"products\":[]}");
        ManagePlaceActivity places = Robolectric.buildActivity(ManagePlaceActivity.class, new Intent(app, ManagePlaceActivity.class)).setup().get();
        ListView list = places.findViewById(R.id.mListView);
        assertTrue("the places did not show", Backend.idleUntil(() -> list.getVisibility() == View.VISIBLE, 5000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        OwnPlaceEditActivity editor = Robolectric.buildActivity(OwnPlaceEditActivity.class,
                shadowOf(places).getNextStartedActivityForResult().intent).setup().get();
        TextView tel = editor.findViewById(R.id.textview_tel_info);
        assertTrue("the place's details did not load", Backend.idleUntil(() -> "0140000000".equals(tel.getText().toString()), 5000));
        editor.findViewById(R.id.layout_tel).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("content", "0149999999"));

        editor.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertFalse("the change was dropped without asking", editor.isFinishing());
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(com.login.R.string.sExitNoSaveTip), shadowOf(ask).getMessage().toString());
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertNull("nothing is sent", backend.request("modifyPOIGenInfo.action"));
    }

    /** A registration the server refuses says so, and the form stays for another try. */
    @Test
    public void aRefusedOwnerRegistrationStaysOpen() throws Exception {
        backend.answer("user/updatePOIOwnerGeneralInfor.do", "{\"code\":\"01\"}");
        backend.answer("offlinepoiinfor/getMyPOIs.action", "{\"code\":1,\"pois\":[]}");
        ManagePlaceActivity places = Robolectric.buildActivity(ManagePlaceActivity.class, new Intent(app, ManagePlaceActivity.class)).setup().get();
        places.findViewById(R.id.layout_owner).performClick();
        OwnerRegisterActivity form = Robolectric.buildActivity(OwnerRegisterActivity.class, nextScreen()).setup().get();
        ((EditText) form.findViewById(R.id.edittext_lastname)).setText("Martin");
        ((EditText) form.findViewById(R.id.edittext_firstname)).setText("Lea");
        ((EditText) form.findViewById(R.id.edittext_birthcity)).setText("Lyon");
        ((EditText) form.findViewById(R.id.edittext_id)).setText("ID-4411");
        ((TextView) form.findViewById(R.id.textview_date_value)).setText("14.07.1990");
        ((TextView) form.findViewById(R.id.textview_country_value)).setText("France");
        form.findViewById(R.id.textview_submit).performClick();
        assertTrue(Backend.idleUntil(() -> app.getString(com.login.R.string.sSendFail).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(form.isFinishing());
    }

    /** The owner form wants every field; a sent form makes the user an owner, whose page is then the owner info. */
    @Test
    public void registeringAsOwner() throws Exception {
        backend.answer("user/updatePOIOwnerGeneralInfor.do", "{\"code\":\"00\"}");
        backend.answer("offlinepoiinfor/getMyPOIs.action", "{\"code\":1,\"pois\":[]}");
        ManagePlaceActivity places = Robolectric.buildActivity(ManagePlaceActivity.class, new Intent(app, ManagePlaceActivity.class)).setup().get();
        assertTrue(Backend.idleUntil(() -> places.findViewById(com.login.R.id.no_result_view).getVisibility() == View.VISIBLE, 5000));
        places.findViewById(R.id.layout_owner).performClick();
        Intent register = nextScreen();
        assertEquals(OwnerRegisterActivity.class.getName(), register.getComponent().getClassName());
        OwnerRegisterActivity form = Robolectric.buildActivity(OwnerRegisterActivity.class, register).setup().get();

        ((EditText) form.findViewById(R.id.edittext_lastname)).setText("Martin");
        assertTrue("the submit button is cut off", StartApp.scrolledWhole(form.findViewById(R.id.textview_submit)));
        form.findViewById(R.id.textview_submit).performClick();
        assertEquals(app.getString(com.login.R.string.sAlertContentNotNull), ShadowToast.getTextOfLatestToast());
        assertNull(backend.request("updatePOIOwnerGeneralInfor.do"));

        ((EditText) form.findViewById(R.id.edittext_firstname)).setText("Lea");
        ((EditText) form.findViewById(R.id.edittext_birthcity)).setText("Lyon");
        ((EditText) form.findViewById(R.id.edittext_id)).setText("ID-4411");
        ((TextView) form.findViewById(R.id.textview_date_value)).setText("14.07.1990");
        ((TextView) form.findViewById(R.id.textview_country_value)).setText("France");
        form.findViewById(R.id.textview_submit).performClick();
        assertTrue(Backend.idleUntil(form::isFinishing, 5000));
        RecordedRequest sent = backend.request("updatePOIOwnerGeneralInfor.do");
        assertEquals("Martin", sent.getRequestUrl().queryParameter("lastName"));
        assertEquals("Lea", form(sent).get("firstName"));
        assertEquals("ID-4411", form(sent).get("IDNum"));
        assertTrue(SettingUtil.getInstance().isUserType(8));

        places.findViewById(R.id.layout_owner).performClick();
        assertEquals(OwnerInfoActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /** The product editor reads its categories from the app's assets and wants a photo, a name and a description. */
    @Test
    public void productEditorCategoriesAndRequiredFields() throws Exception {
        ProductEditActivity editor = Robolectric.buildActivity(ProductEditActivity.class,
                new Intent(app, ProductEditActivity.class).putExtra("type", "personal")).setup().get();
        editor.findViewById(R.id.rl_category).performClick();
        Intent categories = shadowOf(editor).getNextStartedActivityForResult().intent;
        java.util.List<?> groups = (java.util.List<?>) categories.getSerializableExtra("group");
        java.util.List<?> children = (java.util.List<?>) categories.getSerializableExtra("child");
        assertTrue(groups.size() > 1);
        assertEquals(groups.size(), children.size());
        for (Object group : children) {
            assertTrue(((java.util.List<?>) group).size() > 0);
            assertTrue(!((java.util.List<?>) group).get(0).toString().startsWith("\u2022"));
        }

        editor.findViewById(com.login.R.id.send_btn).performClick();
        assertEquals(app.getString(com.login.R.string.sPleaseEnter, app.getString(com.login.R.string.sProductPhoto)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(!editor.isFinishing());
        assertTrue(backend.requests.stream().noneMatch(r -> r.getPath().contains("/poiproduct/"))); // the send's product list and product
    }

    /** The place product editor's category row lists the shop categories that the mall answers. */
    @Test
    public void placeProductCategoriesAreTheShopCategories() throws Exception {
        backend.answer("shopCategory/getByPid", "{\"code\":1,\"success\":true,\"obj\":[{\"id\":3,\"name\":\"Bakery\",\"child\":[{\"id\":31,\"name\":\"Bread\"}]}]}");
        ProductEditActivity2 product = Robolectric.buildActivity(ProductEditActivity2.class, new Intent(app, ProductEditActivity2.class)).setup().get();
        product.findViewById(R.id.rl_category).performClick();
        com.synoria.buz.login.activitys.FirstCategoryActivity categories = Robolectric.buildActivity(
                com.synoria.buz.login.activitys.FirstCategoryActivity.class, nextScreen()).setup().get();
        assertTrue("the shop categories did not show", Backend.idleUntil(() -> categories.findViewById(R.id.list).getVisibility() == View.VISIBLE, 5000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** A new product with two photos: each photo goes to S3 in the user's product folder, the product's request carries their URLs. */
    @Test
    public void aProductWithTwoPhotosIsPublished() throws Exception {
        backend.answer("poiproduct/getProduct.action", "{\"code\":1,\"products\":[]}");
        backend.answer("poiproduct/addProduct.action", "{\"code\":1}");
        ActivityController<ProductEditActivity> controller = Robolectric.buildActivity(ProductEditActivity.class,
                new Intent(app, ProductEditActivity.class).putExtra("type", "personal")).setup();
        ProductEditActivity editor = controller.get();
        byte[] photo = S3Server.pickPhoto(app);
        byte[] second = S3Server.pickPhoto(app);
        controller.pause().resume();
        ((TextView) editor.findViewById(R.id.name_content)).setText("Lune mug");
        ((TextView) editor.findViewById(R.id.des_content)).setText("Stoneware, 300 ml");
        editor.findViewById(com.login.R.id.send_btn).performClick();

        assertTrue("not sent", Backend.idleUntil(() -> backend.request("poiproduct/addProduct.action") != null, 20000));
        JSONArray photos = new JSONArray(form(backend.request("poiproduct/addProduct.action")).get("photos"));
        String url = photos.getJSONObject(0).getString("url");
        assertTrue(url, url.startsWith("http://resource.storage.example/" + OWNER + "/product/"));
        assertArrayEquals(photo, S3Server.object(url));
        assertArrayEquals("both photos are sent", second, S3Server.object(photos.getJSONObject(1).getString("url")));
        assertTrue(Backend.idleUntil(editor::isFinishing, 5000));
    }

    /** The place's opening hours: a slot closing at half past midnight, the close wheel's first hour, is listed as 00:30. */
    @Test
    public void aSlotClosingAtHalfPastMidnight() throws Exception {
        com.synoria.map.HorairesActivity hours = Robolectric.buildActivity(com.synoria.map.HorairesActivity.class,
                new Intent(app, com.synoria.map.HorairesActivity.class)).setup().get();
        hours.findViewById(R.id.img_add_hour).performClick();
        android.app.Dialog days = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView dayList = days.findViewById(R.id.listview);
        dayList.getAdapter().getView(0, null, dayList).performClick(); // Monday
        days.findViewById(R.id.textview_next).performClick();
        android.app.Dialog open = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((kankan.wheel.widget.WheelView) open.findViewById(R.id.wheelview_month)).setCurrentItem(0); // opens at 00:00
        open.findViewById(R.id.btn_ok).performClick();
        android.app.Dialog close = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((kankan.wheel.widget.WheelView) close.findViewById(R.id.wheelview_month)).setCurrentItem(0); // minutes 30, 40, 50
        close.findViewById(R.id.btn_ok).performClick();
        ListView slots = hours.findViewById(R.id.listview_horaires);
        assertEquals("the slot was not added", 1, slots.getAdapter().getCount());
        View row = slots.getAdapter().getView(0, null, slots);
        assertEquals("00:30", ((TextView) row.findViewById(com.login.R.id.textview_close)).getText().toString());
    }

    /** The close wheel's last hour, 06 the next day, offers its minutes up to half past: the slot closes at 06:30. */
    @Test
    public void aSlotClosingAtHalfPastSixNextMorning() throws Exception {
        com.synoria.map.HorairesActivity hours = Robolectric.buildActivity(com.synoria.map.HorairesActivity.class,
                new Intent(app, com.synoria.map.HorairesActivity.class)).setup().get();
        hours.findViewById(R.id.img_add_hour).performClick();
        android.app.Dialog days = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView dayList = days.findViewById(R.id.listview);
        dayList.getAdapter().getView(0, null, dayList).performClick(); // Monday
        days.findViewById(R.id.textview_next).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(); // opens at 08:00
        android.app.Dialog close = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((kankan.wheel.widget.WheelView) close.findViewById(R.id.wheelview_month)).setCurrentItem(30); // 06 next day
        ((kankan.wheel.widget.WheelView) close.findViewById(R.id.wheelview_day)).setCurrentItem(3); // minutes 00, 10, 20, 30
        close.findViewById(R.id.btn_ok).performClick();
        ListView slots = hours.findViewById(R.id.listview_horaires);
        View row = slots.getAdapter().getView(0, null, slots);
        assertEquals("06:30", ((TextView) row.findViewById(com.login.R.id.textview_close)).getText().toString());
    }

    /** A product's price option: the discount is shown as its complement, price and stock must be above 0. */
    @Test
    public void priceOptionRules() throws Exception {
        com.synoria.taxi.bean.ProductDetail detail = new com.synoria.taxi.bean.ProductDetail();
        detail.setPrice(12.5f);
        detail.setDiscount(80);
        detail.setCount(3);
        java.util.ArrayList<com.synoria.taxi.bean.ProductDetail> details = new java.util.ArrayList<>();
        details.add(detail);
        // as the product editor opens it for a product with one price
        PriceOptionActivity price = Robolectric.buildActivity(PriceOptionActivity.class, new Intent(app, PriceOptionActivity.class)
                .putExtra("productDetails", details).putExtra("currency", SettingUtil.getInstance().getCurrency())).setup().get();
        EditText priceEt = price.findViewById(R.id.et_price);
        EditText discountEt = price.findViewById(R.id.et_discount);
        EditText stockEt = price.findViewById(R.id.et_stock);
        assertEquals("20", discountEt.getText().toString());
        assertEquals("3", stockEt.getText().toString());

        priceEt.setText("0");
        price.findViewById(com.login.R.id.send_btn).performClick();
        assertEquals(app.getString(com.login.R.string.sPriceNotEmpty), ShadowToast.getTextOfLatestToast());
        priceEt.setText("15");
        stockEt.setText("");
        price.findViewById(com.login.R.id.send_btn).performClick();
        assertEquals(app.getString(com.login.R.string.sStockNotEmpty), ShadowToast.getTextOfLatestToast());
        assertTrue(!price.isFinishing());

        stockEt.setText("7");
        discountEt.setText("10");
        price.findViewById(com.login.R.id.send_btn).performClick();
        assertTrue(price.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(price).getResultCode());
        com.synoria.taxi.bean.ProductDetail result = (com.synoria.taxi.bean.ProductDetail)
                ((java.util.List<?>) shadowOf(price).getResultIntent().getSerializableExtra("productDetails")).get(0);
        assertEquals(15f, result.getPrice(), 0.001f);
        assertEquals(90, result.getDiscount());
        assertEquals(7, result.getCount());
    }

    /** A photo of the product tapped on the price options page opens in the photo viewer. */
    @Test
    public void aPhotoOnThePriceOptionsPageOpensInTheViewer() throws Exception {
        ProductEditActivity2 product = Robolectric.buildActivity(ProductEditActivity2.class,
                new Intent(app, ProductEditActivity2.class)).setup().get();
        product.findViewById(R.id.rl_price_option).performClick();
        Intent options = shadowOf(product).getNextStartedActivityForResult().intent;
        Bimp.tempSelectBitmap.add(new com.synoria.map.bean.ImageItem()); // a photo picked for the product
        MultiplePriceActivity1 prices = Robolectric.buildActivity(MultiplePriceActivity1.class, options).setup().get();
        android.widget.GridView photos = prices.findViewById(R.id.grid_view);
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        Intent viewer = shadowOf(prices).getNextStartedActivity();
        assertNotNull("the photo viewer did not open", viewer);
        assertEquals(PoiPhotoImpreActivity.class.getName(), viewer.getComponent().getClassName());
    }

    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(texts(group.getChildAt(i)));
            }
        }
        return all.toString();
    }
}
