package com.synoria.buz.login.activitys;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.httputils.LoginHttpImp;
import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.db.UserInfoOperDb;
import com.synoria.map.MapJobTest;
import com.synoria.taxi.bean.IDDCodeBean;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SHA1Util;
import com.synoria.worldlist.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login job: from the main map's menu, a user who is not logged in is sent to the login
 * screen; an account login there posts to user/loginV2.do and stores the user the server sends.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginActivityTest {

    private Backend backend;
    private Application app;

    /** The app is booted, its servers are here, and nobody is logged in (tests share the database). */
    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        app = StartApp.prepare(System.out);
        backend.pointAppAt();
        UserInfoOperDb.getInstance().deleteUserInfo();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void accountLoginFromTheMenuStoresTheUser() throws Exception {
        Activity main = StartApp.followStart(app, System.out);
        assertNotNull(main);
        backend.answer("/user/loginV2.do", "{\"code\":\"00\",\"userId\":4711,\"loginId\":\"L-4711\",\"nickName\":\"Tess\"}");

        MapJobTest.showMenuRow(main, R.id.buz_order_view).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        assertTrue(((TextView) login.findViewById(R.id.tv_agreement)).getText().toString().endsWith(" the user agreement"));
        login.findViewById(R.id.ll_account_login).performClick();
        ((EditText) login.findViewById(R.id.et_username)).setText("13800138000");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret12");
        login.findViewById(R.id.submit).performClick();

        assertTrue("the user was not stored", Backend.idleUntil(() -> SettingUtil.getInstance().getUserId() == 4711, 5000));
        RecordedRequest request = backend.request("/user/loginV2.do");
        String form = request.getBody().readUtf8();
        assertTrue(form, form.contains("mobile=13800138000"));
        assertTrue(form, form.contains("password=" + SHA1Util.Md5("secret12")));
        assertEquals("L-4711", SettingUtil.getInstance().getLoginId());
        assertTrue(Backend.idleUntil(login::isFinishing, 5000));
        assertTrue("the app crashed: " + StartApp.crashes, StartApp.crashes.isEmpty());
    }

    /** Logged in without a stored profile, a number coming back from the mobile editor of the personal page is taken without a crash. */
    @Test
    public void personalPageTakesANumberWithoutAStoredProfile() throws Exception {
        Activity main = StartApp.followStart(app, System.out);
        StartApp.logIn(4711);
        Activity personal = Robolectric.buildActivity(com.synoria.worldlist.login.activitys.LoginActivity.class,
                new Intent(main, com.synoria.worldlist.login.activitys.LoginActivity.class)).setup().get();
        StartApp.idleAll();
        personal.findViewById(R.id.rl_mobile).performClick();
        Intent editor = shadowOf(personal).getNextStartedActivityForResult().intent;
        shadowOf(personal).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("regionId", "33").putExtra("et_content", "612345678"));
        StartApp.idleAll();
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * The login's country banner lists the countries with their dialling codes, under its title
     * and the app's own country first; France, found by the index's F and picked in the list, puts
     * +33 before the number on the login screen.
     */
    @Test
    public void theCountryBannerPicksFrance() throws Exception {
        MapJobTest.showMenuRow(StartApp.followStart(app, System.out), R.id.buz_order_view).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View banner = login.findViewById(R.id.ll_banner);
        assertTrue("the banner is cut off", StartApp.whole(banner));
        banner.performClick();
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        IDDCodeActivity codes = Robolectric.buildActivity(IDDCodeActivity.class, pick).setup().get();
        ListView list = (ListView) ((ViewGroup) codes.findViewById(R.id.lv)).getChildAt(0);
        View title = codes.findViewById(R.id.top_bar_title);
        assertTrue("the title is not on top", StartApp.whole(title) && StartApp.screenTop(title) + title.getHeight() <= StartApp.screenTop(list));
        assertEquals("the app's own country is not first", "United States", ((IDDCodeBean) list.getAdapter().getItem(0)).getCountryName());
        assertEquals(1, StartApp.shownWithText(list, "Afghanistan").size());
        assertEquals(1, StartApp.shownWithText(list, "+93").size());

        int france = 0;
        while (!"France".equals(((IDDCodeBean) list.getAdapter().getItem(france)).getCountryName())) {
            france++;
        }
        // the index's F, touched: the list starts at F's header
        View index = ((ViewGroup) codes.findViewById(R.id.lv)).getChildAt(1);
        int[] xy = new int[2];
        index.getLocationInWindow(xy);
        StartApp.drag(index.getRootView(), xy[0] + index.getWidth() / 2, xy[1] + index.getHeight() * 11 / 54, 0);
        StartApp.idleAll();
        assertEquals("F", ((IDDCodeBean) list.getItemAtPosition(list.getFirstVisiblePosition())).getCountryName());
        list.setSelection(france);
        StartApp.idleAll();
        View row = list.getChildAt(france - list.getFirstVisiblePosition());
        assertEquals("+33", ((TextView) row.findViewById(R.id.codeTv)).getText().toString());
        assertTrue("France's row is cut off", StartApp.whole(row));
        list.performItemClick(row, france, 0);
        assertTrue(codes.isFinishing());
        shadowOf(login).receiveResult(pick, shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());
        assertEquals("+33", ((TextView) login.findViewById(R.id.tv_number_tip)).getText().toString());
    }

    /** The login screen as its starters open it (UserLogic.isLoginSuccess), on the account tab. */
    private LoginActivity openAccountLogin(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        login.findViewById(R.id.ll_account_login).performClick();
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        return login;
    }

    @Test
    public void refusedAccountLoginsStoreNoUser() throws Exception {
        // a wrong password: told so, the password field is emptied, nobody is logged in
        backend.answer("/user/loginV2.do", "{\"code\":\"05\"}");
        LoginActivity login = openAccountLogin("13800138000", "secret12");
        login.findViewById(R.id.submit).performClick();
        assertTrue(Backend.idleUntil(() -> login.getString(com.login.R.string.sToastincorrectpaswd)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
        assertFalse("logged in", SettingUtil.getInstance().getUserId() > 0);
        assertFalse(login.isFinishing());

        // an account with no password yet ("02"): the screen turns to the SMS-code login
        backend.answer("/user/loginV2.do", "{\"code\":\"02\"}");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret12");
        login.findViewById(R.id.submit).performClick();
        assertTrue(Backend.idleUntil(() -> login.findViewById(R.id.rl_code).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, login.findViewById(R.id.rl_psd).getVisibility());
        assertFalse("logged in", SettingUtil.getInstance().getUserId() > 0);

        // the server fails (HTTP 500): "login failed"
        backend.answer("/user/loginV2.do", new MockResponse().setResponseCode(500));
        login.findViewById(R.id.ll_account_login).performClick();
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret12");
        ShadowToast.reset();
        login.findViewById(R.id.submit).performClick();
        assertTrue(Backend.idleUntil(() -> login.getString(com.login.R.string.sAlertLoginFail)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse("logged in", SettingUtil.getInstance().getUserId() > 0);
    }

    @Test
    public void aPasswordWithSymbolsIsNotSent() throws Exception {
        LoginActivity login = openAccountLogin("13800138000", "secret-12");
        assertTrue(login.findViewById(R.id.submit).isEnabled());
        login.findViewById(R.id.submit).performClick();
        StartApp.idleAll();
        assertEquals(login.getString(com.login.R.string.sToastspecialsymbols), ShadowToast.getTextOfLatestToast());
        assertNull(backend.request("/user/loginV2.do"));
    }

    @Test
    public void smsLoginOfANewUserAsksForAPassword() throws Exception {
        backend.answer("/user/addUserWithPhoneV2.do", "{\"code\":\"00\",\"userId\":815,\"loginId\":\"L-815\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("13800138000");
        ((EditText) login.findViewById(R.id.code)).setText("123456");
        login.findViewById(R.id.submit).performClick();

        assertTrue(Backend.idleUntil(() -> SettingUtil.getInstance().getUserId() == 815, 5000));
        String form = backend.request("/user/addUserWithPhoneV2.do").getBody().readUtf8();
        assertTrue(form, form.contains("verifyCode=123456"));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800138000", next.getStringExtra("mobile"));
    }

    /** A password changed by SMS code reaches the account server under "password", with the phone and code. */
    @Test
    public void aChangedPasswordIsSentAsThePassword() throws Exception {
        backend.answer("/u/updateByPassword", "{\"code\":1}");
        LoginHttpImp.getInstance().baseUrl = backend.url("/auth/");
        LoginHttpImp.getInstance().modifyPassword("newSecret12", "13800138000", "123456", null);

        assertTrue("not sent", Backend.idleUntil(() -> backend.request("/u/updateByPassword") != null, 5000));
        java.util.Map<String, String> form = Backend.form(backend.request("/u/updateByPassword"));
        assertEquals("newSecret12", form.get("password"));
        assertEquals("13800138000", form.get("phone"));
        assertEquals("123456", form.get("smsCode"));
    }

    /** Retrieving the password after a login: the stored number is offered and sent as it was stored. */
    @Test
    public void passwordRetrievalSendsTheStoredNumber() throws Exception {
        StartApp.followStart(app, System.out);
        SettingUtil.getInstance().setDefaultMobile("US-+1-13800138000"); // as loginSuccess stores it
        backend.answer("/user/verifyCode.do", "{\"code\":\"00\"}");
        ChangeMobileInfoActivity page = Robolectric.buildActivity(ChangeMobileInfoActivity.class,
                new Intent(app, ChangeMobileInfoActivity.class).putExtra("pageType", 2)).setup().get();
        ((EditText) page.findViewById(R.id.sms_code)).setText("123456");
        page.findViewById(R.id.submit).performClick();

        assertTrue("not sent", Backend.idleUntil(() -> backend.request("/user/verifyCode.do") != null, 5000));
        java.util.Map<String, String> form = Backend.form(backend.request("/user/verifyCode.do"));
        assertEquals("+1", form.get("countryCode"));
        assertEquals("13800138000", form.get("mobile"));
    }
}
