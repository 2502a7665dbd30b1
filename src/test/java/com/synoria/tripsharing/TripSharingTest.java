package com.synoria.tripsharing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pulltorefresh.library.PullToRefreshListView;
import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.db.UserInfoOperDb;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.worldlist.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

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
    }

    private PublishMysharingsActivity openMySharings() {
        list.findViewById(R.id.publish_more_btn).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.ll_my_sharing).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(PublishMysharingsActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PublishMysharingsActivity.class, started).setup().get();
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
        StartApp.assertNoIdLabels(row);
    }

    @Test
    public void aRefusedListShowsTheNoDataTip() throws Exception {
        backend.answer(MY_SHARINGS, "{\"code\":\"0\"}");
        PublishMysharingsActivity mine = openMySharings();
        assertTrue(Backend.idleUntil(() -> mine.findViewById(R.id.refresh_list_view).getVisibility() == View.GONE, 5000));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.lin_no_more_data).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.progress_img).getVisibility());
    }

    @Test
    public void anOfferWithoutAPhotoIsNotSent() throws Exception {
        // "publish" on the first youth tab opens the hotel sharing form
        list.findViewById(R.id.layout_release).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(PublishHotelSharingActivity.class.getName(), started.getComponent().getClassName());
        PublishHotelSharingActivity form = Robolectric.buildActivity(PublishHotelSharingActivity.class, started).setup().get();
        ((EditText) form.findViewById(R.id.edit_name)).setText("Lakeside room");
        ((EditText) form.findViewById(R.id.edit_share_price)).setText("45.5");
        form.findViewById(R.id.btn_publish).performClick();
        StartApp.idleAll();

        assertEquals(form.getString(R.string.sPleaseSet) + form.getString(R.string.sOnlyPhoto), ShadowToast.getTextOfLatestToast());
        assertNull(backend.request("/tripsharing/addTripSharing.do"));
        assertFalse(form.isFinishing());
    }
}
