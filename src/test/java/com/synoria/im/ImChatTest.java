package com.synoria.im;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.Backend;
import com.synoria.StartApp;
import com.synoria.chat.activitys.AddFriendActivity;
import com.synoria.im.activity.ImActivity;
import com.synoria.im.activity.ImBuzSearchActivity;
import com.synoria.im.activity.ImCreateGroupActivity;
import com.synoria.im.activity.ImManageGroupActivity;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.fragment.ImBuzSearchContactFragment;
import com.synoria.im.fragment.ImBuzSearchGroupFragment;
import com.synoria.im.service.WSClientService;
import com.synoria.im.tablebean.GroupMemberBean;
import com.synoria.map.ArActivity;
import com.synoria.map.ForceLogoutActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.MapJobTest;
import com.synoria.map.logics.GroupQrCodeActivity;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * IM v2: once a signed-in user's app has started, WSClientService signs in to the chat server and
 * opens the websocket with the token it got; a pushed message is confirmed to the server, stored
 * and notified, its notification opens the chat that shows it, and a reply goes to the server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ImChatTest {

    private ImServers servers;
    private ServiceController<WSClientService> service;

    @Before
    public void startServers() throws Exception {
        servers = new ImServers();
    }

    @After
    public void stop() throws Exception {
        if (service != null) {
            service.destroy();
        }
        servers.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void afterTheStartAPushedMessageIsShownAndTheReplySent() throws Exception {
        Application app = StartApp.prepare(System.out);
        ImServers.signIn();
        servers.point();
        StartApp.onTop(StartApp.followStart(app, System.out));
        service = ImServers.startStartedService(app);

        assertEquals(String.valueOf(ImServers.USER_ID), Backend.form(servers.next("/u/loginById")).get("userid"));
        assertEquals("/socket?xAuthToken=token-" + ImServers.USER_ID, servers.awaitSocket());

        servers.push(1, message("m-1", 2002, "Bonjour"));
        assertEquals("m-1", Backend.form(servers.next("/im/receiptMessage")).get("msgid"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("no notification", Backend.idleUntil(() -> shadowOf(nm).getNotification(2002) != null, 10000));
        assertEquals(1, ImDb.getUnreadCountByRid(2002, 1));
        String[] texts = {"Bonjour", "Tu es où ?", "Au port", "À tout de suite"};
        for (int i = 1; i < texts.length; i++) {
            servers.push(1, message("m-" + (i + 3), 2002, texts[i]));
            servers.next("/im/receiptMessage");
        }
        assertTrue(Backend.idleUntil(() -> ImDb.isExistMsg("c-m-6"), 5000));

        // the user taps the notification: the conversation opens and shows the messages, each once
        // and whole between the title and the input (on a phone's screen)
        shadowOf(nm).getNotification(2002).contentIntent.send();
        Intent open = StartApp.nextScreen();
        assertEquals(ImTabChatActivity.class.getName(), open.getComponent().getClassName());
        // frames come at a display's pace: the chat screen asks for a new layout after each one
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Activity chat = Robolectric.buildActivity(ImTabChatActivity.class, open).setup().get();
        assertTrue(texts(chat), shows(chat, "Bonjour"));
        View title = chat.findViewById(com.login.R.id.title);
        int top = StartApp.screenTop(title) + title.getHeight();
        int input = StartApp.screenTop(chat.findViewById(R.id.ll_input));
        for (String text : texts) {
            List<TextView> shown = StartApp.shownWithText(chat.getWindow().getDecorView(), text);
            assertEquals(text, 1, shown.size());
            int at = StartApp.screenTop(shown.get(0));
            assertTrue(text + " is cut off", StartApp.whole(shown.get(0)) && at >= top && at + shown.get(0).getHeight() <= input);
        }

        // and sends a reply, which reaches the server and shows
        ((EditText) chat.findViewById(R.id.et_msg)).setText("Salut");
        assertTrue("no send button", chat.findViewById(R.id.btnSend).isShown());
        chat.findViewById(R.id.btnSend).performClick();
        assertEquals("Salut", Backend.form(servers.next("/im/sendMessage")).get("content"));
        assertTrue(texts(chat), shows(chat, "Salut"));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * A message is kept only once the server took its receipt; the push "signed in elsewhere"
     * opens the forced-logout screen, which signs the user out.
     */
    @Test
    public void unconfirmedMessagesAreDroppedAndAForcedLogoutSignsOut() throws Exception {
        Application app = StartApp.prepare(System.out);
        ImServers.signIn();
        servers.point();
        WSClientService.actionStart();
        service = ImServers.startStartedService(app);
        servers.awaitSocket();

        servers.refusedReceipts.add("m-2");
        servers.push(1, message("m-2", 2003, "lost"));
        servers.next("/im/receiptMessage");
        servers.push(1, message("m-3", 2003, "kept"));
        assertTrue(Backend.idleUntil(() -> ImDb.isExistMsg("c-m-3"), 10000));
        assertFalse(ImDb.isExistMsg("c-m-2"));

        servers.push(4, "{}");
        Intent next = StartApp.nextScreen();
        assertEquals(ForceLogoutActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(ForceLogoutActivity.class, next).setup();
        assertTrue(SettingUtil.getInstance().getUserId() <= 0);
    }

    /**
     * The chat hub, as the AR map's chat button opens it: "+" and "add people" list the users the
     * server recommends; a user's row opens the user's page on the map, whose Add asks the server
     * to make them friends.
     */
    @Test
    public void aRecommendedUserIsAskedToBeAFriend() throws Exception {
        Application app = StartApp.prepare(System.out);
        ImServers.signIn();
        servers.point();
        servers.http.answer("motion/recommendedFriends", "{\"code\":1,\"obj\":[{\"userid\":2005,\"nickName\":\"Noa\",\"image\":\"\",\"gender\":1}]}");
        Activity main = StartApp.followStart(app, System.out);
        main.findViewById(com.login.R.id.menu_list).performClick();
        MapJobTest.settle(main);
        main.findViewById(R.id.to_ar_img).performClick();
        MapJobTest.settle(main);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity ar = Robolectric.buildActivity(ArActivity.class, StartApp.nextScreen()).setup().get();
        ar.findViewById(R.id.chat_img).performClick();
        Intent opened = StartApp.nextScreen();
        assertEquals(ImActivity.class.getName(), opened.getComponent().getClassName());
        Activity hub = Robolectric.buildActivity(ImActivity.class, opened).setup().get();

        hub.findViewById(R.id.ll_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_add_people).performClick();
        Activity add = Robolectric.buildActivity(AddFriendActivity.class, StartApp.nextScreen()).setup().get();
        assertTrue("the recommended users are not listed", shows(add, "Noa"));
        ((RecyclerView) add.findViewById(R.id.rvRecommend)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent page = StartApp.nextScreen();
        assertEquals(MapActivity.class.getName(), page.getComponent().getClassName());
        Activity map = Robolectric.buildActivity(MapActivity.class, page).setup().get();
        StartApp.idleAll();
        View addButton = map.findViewById(R.id.layout_bottom_add);
        assertTrue("the user's page offers no Add", Backend.idleUntil(addButton::isShown, 5000));
        addButton.performClick();
        assertEquals("2005", Backend.form(servers.next("/im/sendaddGoodFriend")).get("jid"));
        assertTrue(texts(map), shows(map, map.getString(com.login.R.string.sAdded)));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * The IM hub's contacts tab turns its pager to the contacts the chat server gave at the
     * sign-in: several whole rows, with no failure line or warning.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // rows as high as their font makes them
    public void contactsPageListsTheServersContacts() throws Exception {
        startWithContacts();

        Activity hub = Robolectric.buildActivity(ImActivity.class).setup().get();
        tap((View) StartApp.shownWithText(hub.findViewById(com.login.R.id.slidingTabStrip), hub.getString(R.string.sContacts)).get(0).getParent());
        MapJobTest.settle(hub); // the pager slides to the page as frames are drawn
        assertEquals(1, ((ViewPager) hub.findViewById(R.id.viewpager)).getCurrentItem());
        for (String name : new String[]{"Noor", "Nils", "Nina"}) {
            assertTrue(name + " is not a whole row on the screen", Backend.idleUntil(() -> wholeRow(hub, name), 5000));
        }
        assertFalse(texts(hub).contains(hub.getString(R.string.lay_layout_fail)));
        assertFalse(texts(hub).contains(hub.getString(R.string.tip)));
    }

    /**
     * The hub's "+" makes a group of two contacts picked in its list: the server's answer names
     * the three members, which are kept; the group's chat opens with its input on the screen, and
     * a message typed there goes to the server.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the chat sizes its input row by the font's line height
    public void aGroupMadeFromTheHubKeepsItsMembersAndTakesMessages() throws Exception {
        Application app = startWithContacts();
        servers.http.answer("/im/createGroup", "{\"code\":1,\"obj\":{\"id\":3001,\"name\":\"Trip\",\"image\":\"\","
                + "\"ct\":1,\"owner\":1001,\"groupMem\":[{\"userid\":1001,\"userName\":\"Ana\"},"
                + "{\"userid\":2004,\"userName\":\"Noor\"},{\"userid\":2005,\"userName\":\"Nils\"}]}}");

        Activity hub = Robolectric.buildActivity(ImActivity.class).setup().get();
        tap(hub.findViewById(R.id.ll_more));
        shadowOf(Looper.getMainLooper()).idle();
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_create_group));
        Activity picker = Robolectric.buildActivity(ImCreateGroupActivity.class, StartApp.nextScreen()).setup().get();
        for (String name : new String[]{"Noor", "Nils", "Nina"}) {
            assertTrue(name + " is not a whole row on the screen", Backend.idleUntil(() -> wholeRow(picker, name), 5000));
        }
        for (String name : new String[]{"Noor", "Nils"}) {
            View row = StartApp.shownWithText(picker.getWindow().getDecorView(), name).get(0);
            while (!(row.getParent() instanceof ListView)) {
                row = (View) row.getParent();
            }
            ListView list = (ListView) row.getParent();
            list.performItemClick(row, list.getPositionForView(row), 0);
        }
        tap(picker.findViewById(R.id.send_btn));
        assertEquals("2004,2005", Backend.form(servers.next("/im/createGroup")).get("ids"));
        Intent open = StartApp.nextScreen();
        assertEquals(ImTabChatActivity.class.getName(), open.getComponent().getClassName());
        List<GroupMemberBean> members = ImDb.getGroupMemberList(3001);
        assertEquals(String.valueOf(members), 3, members.size());

        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Activity chat = Robolectric.buildActivity(ImTabChatActivity.class, open).setup().get();
        EditText field = chat.findViewById(R.id.et_msg);
        View send = chat.findViewById(R.id.btnSend);
        assertTrue("the empty input or its \"+\" is not whole on the screen", Backend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return StartApp.whole(field) && StartApp.whole(chat.findViewById(R.id.img_more));
        }, 5000));
        field.setText("Hallo");
        assertTrue("the input or send is not whole on the screen", Backend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return StartApp.whole(field) && StartApp.whole(send);
        }, 5000));
        tap(send);
        assertEquals("Hallo", Backend.form(servers.next("/im/sendMessage")).get("content"));

        // the group's settings show its QR code, whole on the screen
        tap(chat.findViewById(com.login.R.id.map_btn));
        Activity manage = Robolectric.buildActivity(ImManageGroupActivity.class, StartApp.nextScreen()).setup().get();
        assertTrue("no QR code row", Backend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return StartApp.whole(manage.findViewById(R.id.qr_code));
        }, 5000));
        tap(manage.findViewById(R.id.qr_code));
        ImageView code = Robolectric.buildActivity(GroupQrCodeActivity.class, StartApp.nextScreen()).setup().get().findViewById(R.id.imageview_preview);
        assertTrue("no QR code shown", Backend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return code.getDrawable() != null && StartApp.whole(code);
        }, 5000));
        RectF shown = new RectF(code.getDrawable().getBounds());
        code.getImageMatrix().mapRect(shown);
        assertTrue("the QR code is cropped: " + shown, shown.left >= 0 && shown.top >= 0
                && shown.right <= code.getWidth() - code.getPaddingLeft() - code.getPaddingRight()
                && shown.bottom <= code.getHeight() - code.getPaddingTop() - code.getPaddingBottom());
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * The picker of a share lists the contacts and groups; a group found by its name shows its
     * picture in the search list, also when the list is shown again for the next word typed.
     */
    @Test
    public void aGroupFoundInTheShareSearchShowsItsPicture() throws Exception {
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        servers.http.answer("/img/velo.png", new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        servers.http.answer("/im/getContacts", "{\"code\":1,\"obj\":[{\"rid\":2004,\"name\":\"Noor\",\"ctype\":1,\"relation\":3},"
                + "{\"rid\":3005,\"name\":\"Velo\",\"ctype\":2,\"relation\":3,\"image\":\"" + servers.http.url("/img/velo.png") + "\"}]}");
        Application app = StartApp.prepare(System.out);
        ImServers.signIn();
        servers.point();
        WSClientService.actionStart();
        service = ImServers.startStartedService(app);
        assertTrue(Backend.idleUntil(() -> ImDb.getContact(3005, 2) != null, 10000));

        Intent share = new Intent(app, ImCreateGroupActivity.class).putExtra("bPoi", true).putExtra("content", "{}");
        Activity picker = Robolectric.buildActivity(ImCreateGroupActivity.class, share).setup().get();
        assertTrue("Velo is not listed", Backend.idleUntil(() -> wholeRow(picker, "Velo"), 5000));
        EditText search = picker.findViewById(R.id.edit_search);
        ListView found = picker.findViewById(R.id.listView_search);
        for (String word : new String[]{"vel", "velo"}) {
            search.setText(word);
            assertTrue("the group's picture is not shown for " + word, Backend.idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                if (found.getChildCount() != 1) {
                    return false;
                }
                Drawable picture = ((ImageView) found.getChildAt(0).findViewById(R.id.imageview_avart)).getDrawable();
                return picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap().getPixel(4, 4) == Color.RED;
            }, 5000));
        }
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * A group's settings load its members from the server and keep them on the device, also when
     * the group has only one member.
     */
    @Test
    public void aGroupsSettingsKeepItsOnlyMember() throws Exception {
        Application app = StartApp.prepare(System.out);
        ImServers.signIn();
        servers.point();
        servers.http.answer("/im/getGroupMembers", "{\"code\":1,\"obj\":[{\"userid\":1001,\"groupid\":3002,\"userName\":\"Ana\",\"ct\":1}]}");
        Intent open = new Intent(app, ImManageGroupActivity.class).putExtra("rid", 3002L).putExtra("ctype", 2);
        Robolectric.buildActivity(ImManageGroupActivity.class, open).setup();
        servers.next("/im/getGroupMembers");
        assertTrue("the member is not kept", Backend.idleUntil(() -> {
            List<GroupMemberBean> members = ImDb.getGroupMemberList(3002);
            return members != null && members.size() == 1;
        }, 5000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /**
     * The contacts page's headers (the new friends, then the call centers) are no contacts: a
     * long press or a tap on the call-center block opens nothing.
     */
    @Test
    public void theCallCenterBlockAboveTheContactsOpensNothing() throws Exception {
        Application app = startWithContacts();
        Activity hub = Robolectric.buildActivity(ImActivity.class).setup().get();
        View block = (View) hub.findViewById(R.id.callcenter_recyclerview).getParent();
        assertTrue("the contacts are not listed", Backend.idleUntil(() -> block.getParent() instanceof ListView, 5000));
        ListView list = (ListView) block.getParent();
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, block, 1, 0));
        list.performItemClick(block, 1, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The hub's search, left before its search of the contacts ends for a word no contact has. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theSearchLeftBeforeItsContactsAreSearchedEndsQuietly() throws Exception {
        servers.http.answer("/im/getContacts", "{\"code\":1,\"obj\":[{\"rid\":2004,\"name\":\"Noor\",\"ctype\":1,\"relation\":3},"
                + "{\"rid\":3005,\"name\":\"Velo\",\"ctype\":2,\"relation\":3}]}");
        Application app = StartApp.prepare(System.out);
        ImServers.signIn();
        servers.point();
        WSClientService.actionStart();
        service = ImServers.startStartedService(app);
        assertTrue(Backend.idleUntil(() -> ImDb.getContact(3005, 2) != null, 10000));
        leaveSearch("Velo", ImBuzSearchContactFragment.class);
    }

    /** The hub's search, left before its search of the groups ends for a word no group has. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theSearchLeftBeforeItsGroupsAreSearchedEndsQuietly() throws Exception {
        startWithContacts();
        leaveSearch("Noor", ImBuzSearchGroupFragment.class);
    }

    /**
     * Types the word into the hub's search and leaves the search at once: the search of the page
     * ends after the screen is gone and only makes the page's no-result tip visible.
     */
    private static void leaveSearch(String word, Class<? extends Fragment> page) throws Exception {
        Activity hub = Robolectric.buildActivity(ImActivity.class).setup().get();
        tap(hub.findViewById(R.id.ll_search));
        ActivityController<ImBuzSearchActivity> search = Robolectric.buildActivity(ImBuzSearchActivity.class, StartApp.nextScreen()).setup();
        View tip = null;
        for (Fragment fragment : search.get().getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                tip = fragment.getView().findViewById(R.id.textview_tip);
            }
        }
        ((EditText) search.get().findViewById(com.login.R.id.search_edit)).setText(word);
        search.pause().stop().destroy();
        View noResult = tip;
        assertTrue("no search ended", Backend.idleUntil(() -> noResult.getVisibility() == View.VISIBLE, 5000));
        assertTrue(StartApp.crashes.toString(), StartApp.crashes.isEmpty());
    }

    /** Contacts the chat server gives at the sign-in. */
    private static final String CONTACTS = "{\"code\":1,\"obj\":[{\"rid\":2004,\"name\":\"Noor\",\"ctype\":1,\"relation\":3},"
            + "{\"rid\":2005,\"name\":\"Nils\",\"ctype\":1,\"relation\":3},{\"rid\":2006,\"name\":\"Nina\",\"ctype\":1,\"relation\":3}]}";

    /** A signed-in user's app, started, whose chat service got CONTACTS at the sign-in. */
    private Application startWithContacts() throws Exception {
        servers.http.answer("/im/getContacts", CONTACTS);
        Application app = StartApp.prepare(System.out);
        ImServers.signIn();
        servers.point();
        WSClientService.actionStart();
        service = ImServers.startStartedService(app);
        assertTrue(Backend.idleUntil(() -> ImDb.getContact(2006, 1) != null, 10000));
        return app;
    }

    /** A tap on a view the user sees whole on the screen. */
    private static void tap(View view) {
        assertTrue(view + " is not whole on the screen", StartApp.whole(view));
        view.performClick();
    }

    /** Whether the list row showing this name is whole on the screen. */
    private static boolean wholeRow(Activity activity, String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        List<TextView> shown = StartApp.shownWithText(activity.getWindow().getDecorView(), name);
        return !shown.isEmpty() && StartApp.whole((View) shown.get(0).getParent());
    }

    /** A single-chat text message as the server pushes it (id, and clientid "c-" + id). */
    private static String message(String id, long from, String text) throws Exception {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("clientid", "c-" + id);
        json.put("content", text);
        json.put("type", 1);
        json.put("ctype", 1);
        json.put("fromId", from);
        json.put("toId", ImServers.USER_ID);
        json.put("ct", System.currentTimeMillis());
        json.put("nickName", "Sam");
        json.put("image", "");
        return json.toString();
    }

    /** Whether the screen comes to show this text within 5 s (its frames drawn every 16 ms). */
    private static boolean shows(Activity activity, String text) throws InterruptedException {
        return Backend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return texts(activity).contains(text);
        }, 5000);
    }

    /** The texts the screen shows, one a line. */
    private static String texts(Activity activity) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StartApp.printTexts(activity.getWindow().getDecorView(), new PrintStream(out, true));
        return out.toString();
    }
}
