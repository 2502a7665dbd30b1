package com.synoria.map;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import com.common.jnibean.MPoint;
import com.synoria.Backend;
import com.synoria.S3Server;
import com.synoria.StartApp;
import com.synoria.buz.login.activitys.MeActivity;
import com.synoria.chat.views.RecordButton;
import com.synoria.db.FriendMomentOperDb;
import com.synoria.db.MomentOperDb;
import com.synoria.db.SendReviewOperDb;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.utils.Bimp;
import com.synoria.views.ExperienceItemView;
import com.synoria.views.ShareAppDialog;
import com.synoria.views.PoiDetailViews.ExperienceTopView;
import com.synoria.worldlist.R;

import org.json.JSONArray;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The moments job: "my moments" of the me page lists the user's moments as the server sends them,
 * and a moment written from there is sent to the server and shows in the list.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MomentsJobTest {

    private static final long USER = 4242;
    private static final String NEW_MOMENTS = "Moment/getNewMomentsByUserlist.action";
    private static final String SUBMIT = "Moment/submitMoment.action";
    private static final String ONE_MOMENT = moments(501, "Sunrise over the harbour", 1765000000000L);

    private Backend backend;
    private Activity main;
    private ActivityController<MomentListActivty> list;

    @Before
    public void startApp() throws Exception {
        backend = new Backend();
        Application app = StartApp.prepare(System.out);
        backend.pointAppAt();
        StartApp.logIn(USER);
        main = StartApp.followStart(app, System.out);
    }

    @After
    public void stopBackend() throws Exception {
        if (list != null) list.pause().stop().destroy(); // the user leaves: no later test's post refreshes this list
        backend.close();
        Bimp.tempSelectBitmap.clear();
    }

    @ClassRule
    public static final S3Server s3 = new S3Server();

    /** "My moments" on the me page asks the server for the user's moments and lists them. */
    @Test
    public void myMomentsFromTheMePageAreListed() throws Exception {
        backend.answer(NEW_MOMENTS, ONE_MOMENT);
        MomentListActivty moments = openMyMoments();

        assertTrue("no request", Backend.idleUntil(() -> backend.request(NEW_MOMENTS) != null, 5000));
        assertTrue(Backend.form(backend.request(NEW_MOMENTS)).get("userInfo").contains(String.valueOf(USER)));
        assertTrue("not listed", Backend.idleUntil(() -> PoiJobTest.shows(moments, "Sunrise over the harbour"), 5000));
        assertEquals(View.GONE, moments.findViewById(R.id.failed_layout).getVisibility());
        assertTrue(StartApp.crashes.isEmpty());
    }

    /** Turning the phone builds the screen again: the moments are still listed once, not twice over each other. */
    @Test
    public void myMomentsAreListedOnceAfterTurningThePhone() throws Exception {
        backend.answer(NEW_MOMENTS, ONE_MOMENT);
        openMyMoments();
        MomentListActivty moments = list.recreate().get();
        StartApp.idleAll();
        assertTrue("not listed", Backend.idleUntil(() -> PoiJobTest.shows(moments, "Sunrise over the harbour"), 5000));
        Backend.idleUntil(() -> false, 500);
        assertEquals(1, StartApp.shownWithText(moments.getWindow().getDecorView(), "Sunrise over the harbour").size());
        assertTrue(StartApp.crashes.isEmpty());
        FriendMomentOperDb.getInstance().clearFriendMomentBean(); // the list keeps its moments on the device: the next test's list starts without them
    }

    /** A failed answer shows the failure view; tapping it asks again and lists the moments. */
    @Test
    public void failedAnswerShowsTheRetry() throws Exception {
        backend.answer(NEW_MOMENTS, new MockResponse().setResponseCode(500));
        MomentListActivty moments = openMyMoments();
        View failed = moments.findViewById(R.id.failed_layout);
        assertTrue("no failure view", Backend.idleUntil(() -> failed.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, moments.findViewById(R.id.friend_recycler).getVisibility());

        backend.answer(NEW_MOMENTS, ONE_MOMENT);
        failed.performClick();
        assertTrue("not listed", Backend.idleUntil(() -> PoiJobTest.shows(moments, "Sunrise over the harbour"), 5000));
        assertEquals(View.GONE, failed.getVisibility());
    }

    /** Cancelling the share menu of a moment's page shares nothing, so no share is counted on the server. */
    @Test
    public void cancelledShareOfAMomentIsNotCounted() throws Exception {
        MomentBean moment = new MomentBean();
        ReflectionHelpers.setField(moment, "momentId", 501L);
        ReflectionHelpers.setField(moment, "momentType", 2);
        moment.setContent("Sunrise over the harbour");
        ExperienceTopView page = new ExperienceTopView(main, new InfoBarItem(), moment);
        page.findViewById(R.id.layoutShare).performClick();
        assertTrue("no share menu", Backend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareAppDialog, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        Backend.idleUntil(() -> false, 500);
        assertEquals(0, backend.count("Moment/addShareNum.action"));
    }

    /** Two voice reviews recorded one after the other on a moment's page are both kept. */
    @Test
    public void twoVoiceReviewsOfAMomentAreBothKept() throws Exception {
        InfoBarItem item = new InfoBarItem();
        item.m_OrigPoitype = 903;
        item.experienceId = 501;
        ExperienceItemView page = new ExperienceItemView(main, item, false, false, 0, false, null, null, 0, 0);
        RecordButton.OnFinishedRecordListener recorded = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "imageReader"), "finishedListener");
        SendReviewOperDb.getInstance().clearAllReviewBean();
        recorded.onFinishedRecord("voice/1.amr", 4000); // the user holds the record button twice
        recorded.onFinishedRecord("voice/2.amr", 3000);
        assertEquals(2, SendReviewOperDb.getInstance().getAllReviewBean().size());
    }

    /**
     * A public moment shown on the map at the user's place needs a picture; without the place it
     * goes out as text, the server takes it, the device keeps no copy, and the list asks for the
     * moments newer than its first one and shows the new one.
     */
    @Test
    public void momentOnTheMapNeedsAPicture() throws Exception {
        backend.answer(NEW_MOMENTS, ONE_MOMENT).answer(SUBMIT, "{\"code\":1}");
        MomentListActivty moments = openMyMoments();
        assertTrue(Backend.idleUntil(() -> PoiJobTest.shows(moments, "Sunrise over the harbour"), 5000));
        moments.findViewById(R.id.layout_send_moment).performClick();
        EditMomentActivity edit = Robolectric.buildActivity(EditMomentActivity.class,
                shadowOf(moments).getNextStartedActivity()).setup().get();
        StartApp.idleAll();
        ((EditText) edit.findViewById(R.id.text_edit)).setText("  Fish market at noon ");

        edit.findViewById(com.login.R.id.send_btn).performClick();
        assertEquals(edit.getString(com.login.R.string.sAddPicture), ShadowToast.getTextOfLatestToast());
        java.util.List<?> stored = MomentOperDb.getInstance().getAllMomentList(); // null until a moment was ever stored
        assertTrue(stored == null || stored.isEmpty());
        assertEquals(null, backend.request(SUBMIT));

        backend.answer(NEW_MOMENTS, moments(502, "Fish market at noon", 1765000900000L));
        edit.findViewById(R.id.imageview_delete).performClick();
        edit.findViewById(com.login.R.id.send_btn).performClick();
        assertTrue("not sent", Backend.idleUntil(() -> backend.request(SUBMIT) != null, 5000));
        Map<String, String> sent = Backend.form(backend.request(SUBMIT));
        assertEquals("Fish market at noon", sent.get("content"));
        assertEquals(String.valueOf(USER), sent.get("userId"));
        assertTrue("not listed", Backend.idleUntil(() -> PoiJobTest.shows(moments, "Fish market at noon"), 5000));
        assertTrue(backend.sent(NEW_MOMENTS, "before=1765000000000"));
        assertTrue(MomentOperDb.getInstance().getAllMomentList().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(edit.isFinishing());
        assertTrue(StartApp.crashes.isEmpty());
    }

    /** A moment with a photo: the photo goes to S3 in the user's snapshot folder, the moment's request carries its URL. */
    @Test
    public void momentWithAPhotoIsPosted() throws Exception {
        backend.answer(NEW_MOMENTS, "{\"code\":1,\"momentObjs\":[]}").answer(SUBMIT, "{\"code\":1}");
        MomentListActivty moments = openMyMoments();
        moments.findViewById(R.id.layout_send_moment).performClick();
        ActivityController<EditMomentActivity> controller = Robolectric.buildActivity(EditMomentActivity.class,
                shadowOf(moments).getNextStartedActivity()).setup();
        EditMomentActivity edit = controller.get();
        byte[] photo = S3Server.pickPhoto(edit);
        controller.pause().resume();
        ((EditText) edit.findViewById(R.id.text_edit)).setText("Harbour at dusk");
        edit.findViewById(R.id.imageview_delete).performClick();
        edit.findViewById(com.login.R.id.send_btn).performClick();

        assertTrue("not sent", Backend.idleUntil(() -> backend.request(SUBMIT) != null, 20000));
        String url = new JSONArray(Backend.form(backend.request(SUBMIT)).get("photos")).getJSONObject(0).getString("url");
        assertTrue(url, url.startsWith("http://resource.storage.example/" + USER + "/snapshot/"));
        assertArrayEquals(photo, S3Server.object(url));
        // once the server took it, the device keeps no copy to send again
        assertTrue("kept", Backend.idleUntil(() -> MomentOperDb.getInstance().getAllMomentList().isEmpty(), 5000));
        // and the list asks again (first load and this refresh), so neither is left on its way into the next test
        assertTrue(Backend.idleUntil(() -> backend.count(NEW_MOMENTS) >= 2, 5000));
        assertTrue(StartApp.crashes.isEmpty());
    }

    /** The same photo picked twice: both uploads count, and the moment goes out with two photos. */
    @Test
    public void aPhotoPickedTwiceIsPosted() throws Exception {
        backend.answer(NEW_MOMENTS, "{\"code\":1,\"momentObjs\":[]}").answer(SUBMIT, "{\"code\":1}");
        MomentListActivty moments = openMyMoments();
        moments.findViewById(R.id.layout_send_moment).performClick();
        ActivityController<EditMomentActivity> controller = Robolectric.buildActivity(EditMomentActivity.class,
                shadowOf(moments).getNextStartedActivity()).setup();
        EditMomentActivity edit = controller.get();
        S3Server.pickPhoto(edit);
        Bimp.tempSelectBitmap.add(Bimp.tempSelectBitmap.get(0));
        controller.pause().resume();
        ((EditText) edit.findViewById(R.id.text_edit)).setText("Twice the harbour");
        edit.findViewById(R.id.imageview_delete).performClick();
        edit.findViewById(com.login.R.id.send_btn).performClick();

        assertTrue("not sent", Backend.idleUntil(() -> backend.request(SUBMIT) != null, 20000));
        assertEquals(2, new JSONArray(Backend.form(backend.request(SUBMIT)).get("photos")).length());
        assertTrue("kept", Backend.idleUntil(() -> MomentOperDb.getInstance().getAllMomentList().isEmpty(), 5000));
        assertTrue(Backend.idleUntil(() -> backend.count(NEW_MOMENTS) >= 2, 5000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** A photo already online has no thumbnail of its own: the moment still goes out with it. */
    @Test
    public void aMomentWithAnOnlinePhotoIsPosted() throws Exception {
        backend.answer(NEW_MOMENTS, "{\"code\":1,\"momentObjs\":[]}").answer(SUBMIT, "{\"code\":1}");
        MomentListActivty moments = openMyMoments();
        moments.findViewById(R.id.layout_send_moment).performClick();
        ActivityController<EditMomentActivity> controller = Robolectric.buildActivity(EditMomentActivity.class,
                shadowOf(moments).getNextStartedActivity()).setup();
        EditMomentActivity edit = controller.get();
        String online = "http://resource.storage.example/" + USER + "/snapshot/old.jpg";
        ImageItem item = new ImageItem();
        item.setSourcePath(online);
        item.setZipPath(online);
        Bimp.tempSelectBitmap.add(item);
        controller.pause().resume();
        ((EditText) edit.findViewById(R.id.text_edit)).setText("Harbour again");
        edit.findViewById(R.id.imageview_delete).performClick();
        edit.findViewById(com.login.R.id.send_btn).performClick();

        assertTrue("not sent", Backend.idleUntil(() -> backend.request(SUBMIT) != null, 20000));
        assertEquals(online, new JSONArray(Backend.form(backend.request(SUBMIT)).get("photos")).getJSONObject(0).getString("url"));
        assertTrue("kept", Backend.idleUntil(() -> MomentOperDb.getInstance().getAllMomentList().isEmpty(), 5000));
        assertTrue(Backend.idleUntil(() -> backend.count(NEW_MOMENTS) >= 2, 5000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** "My reviews" on the me page lists the user's reviews of snapshots, also of a snapshot without photos. */
    @Test
    public void myReviewsOfASnapshotWithoutPhotosAreListed() throws Exception {
        backend.answer("discover/discoverNewFriendsV2.action", "{\"code\":1,\"info\":[{\"objId\":77,\"objType\":2,\"processType\":1,"
                + "\"createTimeUTC\":1765000000000,\"userId\":" + USER + ",\"comment\":{\"id\":9,\"content\":\"Lovely evening light\",\"rank\":4}}]}")
                .answer("poiinfor/getPOIInforListV3.action", "{\"code\":1,\"infor\":[{\"poiId\":77,\"userId\":" + USER + ",\"poiPhotos\":[]}]}");
        MeActivity me = Robolectric.buildActivity(MeActivity.class, new Intent(main, MeActivity.class)).setup().get();
        StartApp.idleAll();
        RecyclerView entrances = me.findViewById(R.id.recycleview_about);
        entrances.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent started = shadowOf(me).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), started.getComponent().getClassName());
        ReviewActivity reviews = Robolectric.buildActivity(ReviewActivity.class, started).setup().get();

        assertTrue("not listed", Backend.idleUntil(() -> PoiJobTest.shows(reviews, "Lovely evening light"), 5000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** Leaving "my reviews" before the server's failed answer arrives closes the reviews without a crash. */
    @Test
    public void leavingMyReviewsBeforeAFailedAnswerArrives() throws Exception {
        backend.answer("discover/discoverNewFriendsV2.action", new MockResponse().setResponseCode(500).setHeadersDelay(500, TimeUnit.MILLISECONDS));
        MeActivity me = Robolectric.buildActivity(MeActivity.class, new Intent(main, MeActivity.class)).setup().get();
        StartApp.idleAll();
        RecyclerView entrances = me.findViewById(R.id.recycleview_about);
        entrances.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent started = shadowOf(me).getNextStartedActivity();
        ActivityController<ReviewActivity> reviews = Robolectric.buildActivity(ReviewActivity.class, started).setup();
        assertTrue("no request", Backend.idleUntil(() -> backend.request("discover/discoverNewFriendsV2.action") != null, 5000));
        reviews.pause().stop().destroy();

        Backend.idleUntil(() -> false, 1500);
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** The server's answer with one moment of the user. */
    private static String moments(long id, String content, long createTime) {
        return "{\"code\":1,\"momentObjs\":[{\"momentId\":" + id + ",\"userId\":" + USER + ",\"momentType\":2,\"content\":\""
                + content + "\",\"createTime\":" + createTime + ",\"updateTime\":" + createTime + ",\"likeNum\":3,\"viewNum\":12}]}";
    }

    private MomentListActivty openMyMoments() {
        MeActivity me = Robolectric.buildActivity(MeActivity.class, new Intent(main, MeActivity.class)).setup().get();
        StartApp.idleAll();
        RecyclerView entrances = me.findViewById(R.id.recycleview_about);
        entrances.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent started = shadowOf(me).getNextStartedActivity();
        assertEquals(MomentListActivty.class.getName(), started.getComponent().getClassName());
        list = Robolectric.buildActivity(MomentListActivty.class, started).setup();
        MomentListActivty moments = list.get();
        StartApp.idleAll();
        return moments;
    }

    /** The moments map, once left, no longer reloads its moments when a search moves the map centre. */
    @Test
    public void theMomentsMapLeftIgnoresALaterMapCentre() throws Exception {
        MapActivity.startMapActivityWithMoments(main);
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, MapJobTest.nextStarted(MapActivity.class)).setup();
        assertTrue("no moments searched", Backend.idleUntil(() -> backend.count("Moment/getWorldMomentPosByRect.action") > 0, 5000));
        map.pause().stop().destroy();
        StartApp.idleAll();
        long searched = backend.count("Moment/getWorldMomentPosByRect.action");
        MapCenterLogic.getInstance().notifyChange(new MPoint(261000, 6250000));
        Backend.idleUntil(() -> false, 500);
        assertEquals(searched, backend.count("Moment/getWorldMomentPosByRect.action"));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** The boobuz screen's matches tab lists the matches the server sends, also when it has no counts for them. */
    @Test
    public void aMatchWithoutCountsIsListed() throws Exception {
        backend.answer("search/getMatchList.do", "{\"code\":\"00\",\"results\":[{\"id\":77,\"nickName\":\"Marit\","
                + "\"lat\":59.91,\"lng\":10.75}]}")
                .answer("poiinfor/getPOIInforListV3.action", "{\"code\":1,\"infor\":[]}");
        Activity boobuz = Robolectric.buildActivity(BoobuzFragmentActivity.class,
                new Intent(main, BoobuzFragmentActivity.class)).setup().get();
        ViewGroup tabs = boobuz.findViewById(R.id.tab_layout);
        tabs.getChildAt(2).performClick();
        MapJobTest.settle(boobuz);
        assertTrue("not listed", Backend.idleUntil(() -> listsRow(boobuz.getWindow().getDecorView(), "Marit"), 5000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** Whether a list on the screen has a row showing this text (the rows as its adapter makes them). */
    private static boolean listsRow(View view, String text) {
        if (view instanceof AbsListView && view.isShown()) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                ArrayList<View> found = new ArrayList<View>();
                list.getAdapter().getView(i, null, list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (listsRow(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
